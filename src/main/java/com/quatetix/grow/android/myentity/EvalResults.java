/*
 * Collects one student's evaluation record, its creation time as a long and the list of item
 * results, all set once through the constructor.
 */
package com.quatetix.grow.android.myentity;

import java.util.List;

/**
 * One student's evaluation with the results of its items.
 */
public class EvalResults {
	private long id;
	private long createAt;
	private String contents;
	private long studentId;
	private String studentName;
	private int snum;
	private List<EvaItemResults> evaItemResults;

	public EvalResults(long id, long createAt, String contents, long studentId, String studentName, int snum,
			List<EvaItemResults> evaItemResults) {
		this.id = id;
		this.createAt = createAt;
		this.contents = contents;
		this.studentId = studentId;
		this.studentName = studentName;
		this.snum = snum;
		// Keeps the caller's list itself, so later changes to that list show here.
		this.evaItemResults = evaItemResults;
	}
}
