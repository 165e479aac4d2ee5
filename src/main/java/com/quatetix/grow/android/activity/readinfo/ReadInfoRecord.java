package com.quatetix.grow.android.activity.readinfo;

/**
 * One row of the viewed/not-viewed list: either a group title or a person.
 */
public class ReadInfoRecord {
	/**
	 * These record types double as ReadListAdapter view types, so they must stay numbered 0 to
	 * READ with no gaps.
	 */
	public static final int TITLE = 0;
	public static final int UNREAD = 1;
	public static final int READ = 2;	
	private String mHeadUrl = null;
	private String mName = null;
	private long mTtargetId;
	private int mTtargetType;
	private String mTime = null;
	private int mRecordType = 0;	
	
	/**
	 * Used for title rows. The person fields stay null or 0.
	 */
	public ReadInfoRecord(int recordType){
		this.mRecordType = recordType;
	}
	
	public ReadInfoRecord(String headUrl, String name, long targetId,
			int targetType, String time, int recordType) {
		this.mHeadUrl = headUrl;
		this.mName = name;
		this.mTtargetId = targetId;
		this.mTtargetType = targetType;
		this.mTime = time;
		this.mRecordType = recordType;
	}

	public String getmHeadUrl() {
		return mHeadUrl;
	}

	public void setmHeadUrl(String mHeadurl) {
		this.mHeadUrl = mHeadurl;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public long getmTtargetId() {
		return mTtargetId;
	}

	public void setmTtargetId(long mTtargetId) {
		this.mTtargetId = mTtargetId;
	}

	public int getmTtargetType() {
		return mTtargetType;
	}

	public void setmTtargetType(int mTtargetType) {
		this.mTtargetType = mTtargetType;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public int getmRecordType() {
		return mRecordType;
	}

	public void setmRecordType(int mRecordType) {
		this.mRecordType = mRecordType;
	}
	
}
