package com.quatetix.grow.android.myentity;

import com.quatetix.grow.android.db.entity.Subject;

/**
 * One row of the teacher's plan list: a subject (type 1), the cover row (-1) or the row for
 * activities without a subject (2).
 */
public class SubjectObj {
	private Subject subject;
	private int type;
	private String coverUrl;

	public SubjectObj(Subject subject, int type, String coverUrl) {
		this.subject = subject;
		this.type = type;
		this.coverUrl = coverUrl;
	}

	public Subject getSubject() {
		return subject;
	}

	public int getType() {
		return type;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
