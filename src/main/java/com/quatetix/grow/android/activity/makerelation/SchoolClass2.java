package com.quatetix.grow.android.activity.makerelation;

/**
 * A row of a school's class list. type picks the row layout; the placeholder rows carry a negative
 * id.
 */
public class SchoolClass2 {
	private int type;
	private long id;
	private String name;
	private String gradeName;
	private int openStatus;

	public SchoolClass2(int type, long id, String name, String gradeName, int openStatus) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.gradeName = gradeName;
		this.openStatus = openStatus;
	}

	public int getType() {
		return type;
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
}
