package com.quatetix.grow.android.activity.makerelation;

/**
 * A class of the school with its grade, as offered when choosing who a notice goes to.
 */
public class SchoolClass3 {
	private int type;
	private long id;
	private String name;
	private String gradeName;
	private long gradeId;
	private int openStatus;

	public SchoolClass3(int type, long id, String name, String gradeName, long gradeId, int openStatus) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.gradeName = gradeName;
		this.gradeId = gradeId;
		this.openStatus = openStatus;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGradeName() {
		return gradeName;
	}

	public long getGradeId() {
		return gradeId;
	}
}
