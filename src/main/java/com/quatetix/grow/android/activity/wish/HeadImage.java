package com.quatetix.grow.android.activity.wish;

/**
 * A parent of the class who has already asked for the teacher to join.
 */
public class HeadImage {
	private String name;
	private String relation;
	private String headUrl;

	public HeadImage(String name, String relation, String headUrl) {
		this.name = name;
		this.relation = relation;
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public String getRelation() {
		return relation;
	}

	public String getHeadUrl() {
		return headUrl;
	}
}
