/*
 * Mutable holder for a subject with its class, grade and teacher names and a start and end date.
 * It has no explicit constructor, so a new object has id 0 and every other field null until the
 * setters fill it.
 */
package com.quatetix.grow.android.myentity;

import java.util.Date;

/**
 * A subject of another class that a teacher can copy when creating one.
 */
public class OtherSubject {
	private long id;
	private String subjectName;
	private String className;
	private String gradeName;
	private String teacherName;
	private Date startDate;
	private Date endDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Stores the Date object passed in, so changing that Date later also changes this field.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
