package com.quatetix.grow.android.activity.makerelation;

/**
 * A row of the school search. type picks the row layout; the placeholder rows carry id -1.
 */
public class School {
	private int type;
	private long id;
	private String schoolName;
	private String province;
	private String city;
	private String area;

	public School(int type, long id, String schoolName, String province, String city, String area) {
		this.type = type;
		this.id = id;
		this.schoolName = schoolName;
		this.province = province;
		this.city = city;
		this.area = area;
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}
}
