/*
 * Serializable category of evaluation items holding an id, a name and a boolean status; only the
 * name can change after construction.
 */
package com.quatetix.grow.android.myentity;

import java.io.Serializable;

/**
 * A category of evaluation items.
 */
public class EvaluationClass implements Serializable {
	private long id;
	private String evaluationName;
	private boolean status;

	public EvaluationClass(long id, String evaluationName, boolean status) {
		this.id = id;
		this.evaluationName = evaluationName;
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public String getEvaluationName() {
		return evaluationName;
	}

	public void setEvaluationName(String evaluationName) {
		this.evaluationName = evaluationName;
	}
}
