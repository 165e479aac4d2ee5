/*
 * Serializable, read-only description of an evaluation theme: its id, the class and teacher names
 * and the theme name, all set only by the constructor.
 */
package com.quatetix.grow.android.myentity;

import java.io.Serializable;

/**
 * An earlier evaluation theme that a new one can be based on.
 */
public class Evaluation implements Serializable {
	private long id;
	private String schoolClassName;
	private String teacherName;
	private String themeName;

	/**
	 * Three String names arrive in a row, so swapping them compiles silently.
	 */
	public Evaluation(long id, String schoolClassName, String teacherName, String themeName) {
		this.id = id;
		this.schoolClassName = schoolClassName;
		this.teacherName = teacherName;
		this.themeName = themeName;
	}

	public long getId() {
		return id;
	}

	public String getSchoolClassName() {
		return schoolClassName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getThemeName() {
		return themeName;
	}
}
