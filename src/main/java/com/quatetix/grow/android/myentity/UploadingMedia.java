/*
 * Holds one record's upload state: its id, type, name, creation time, the number of media batches
 * in its metadata, and a list of SynchronizeAction entries. The full constructor sets everything
 * except the action list. That list starts as an empty ArrayList and is filled through getSaList
 * or replaced through setSaList.
 */
package com.quatetix.grow.android.myentity;

import com.quatetix.grow.android.db.entity.SynchronizeAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadingMedia {
	public UploadingMedia() {
		
	}
	
	public UploadingMedia(long recordId, int recordType, String recordName,
			Date recordCreateAt,  int section) {
		super();
		this.recordId = recordId;
		this.recordType = recordType;
		this.recordName = recordName;
		this.recordCreateAt = recordCreateAt;
		this.section = section;
	}
	
	public long getRecordId() {
		return recordId;
	}
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	public int getRecordType() {
		return recordType;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public Date getRecordCreateAt() {
		return recordCreateAt;
	}
	public void setRecordCreateAt(Date recordCreateAt) {
		this.recordCreateAt = recordCreateAt;
	}
	public List<SynchronizeAction> getSaList() {
		return saList;
	}
	public void setSaList(List<SynchronizeAction> saList) {
		this.saList = saList;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	private long recordId;

    private int recordType;

    private String recordName;

    private Date recordCreateAt;

    /**
     * setSaList swaps the whole list reference, so a list fetched earlier with getSaList no longer
     * belongs to this object afterwards.
     */
    private List<SynchronizeAction> saList = new ArrayList<SynchronizeAction>();   
    /**
     * 当前元数据包括几批媒体
     */
    private int section;
}
