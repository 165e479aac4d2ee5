package com.quatetix.grow.android.activity.selectimage;

import java.util.ArrayList;

/**
 * A folder of the device's media. Buckets sort by size, largest first, so the bucket holding every
 * item leads.
 */
public class ImageBucket implements Comparable<ImageBucket> {
	private String bucketId;
	private String bucketName;
	private int count;
	private ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ImageItem> getImageList() {
		return imageList;
	}

	@Override
	public int compareTo(ImageBucket another) {
		return another.count - count;
	}
}
