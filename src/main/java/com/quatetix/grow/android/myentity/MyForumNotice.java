/*
 * Holds a banner's picture and link with a target and a sort index. It is compared only by index,
 * so Collections.sort puts lower indexes first and keeps equal ones in their existing order.
 */
package com.quatetix.grow.android.myentity;

/**
 * One banner of the forum notice pager. Banners sort by their index.
 */
public class MyForumNotice implements Comparable<MyForumNotice> {
	private String picUrl;
	private String linkUrl;
	private long targetId;
	private int targetType;
	private int index;

	public MyForumNotice(String picUrl, String linkUrl, long targetId, int targetType, int index) {
		this.picUrl = picUrl;
		this.linkUrl = linkUrl;
		this.targetId = targetId;
		this.targetType = targetType;
		this.index = index;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public int compareTo(MyForumNotice another) {
		// Compares with < and == instead of subtraction, so extreme indexes cannot overflow.
		// Example: index 2 against 5 gives -1, and 5 against 5 gives 0.
		return index < another.index ? -1 : (index == another.index ? 0 : 1);
	}
}
