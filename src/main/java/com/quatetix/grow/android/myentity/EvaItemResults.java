/*
 * Pairs an evaluation item id with its result text and keeps a record id alongside; all three are
 * set once in the constructor.
 */
package com.quatetix.grow.android.myentity;

/**
 * The result given for one evaluation item.
 */
public class EvaItemResults {
	private long id;
	private long itemId;
	private String result;

	/**
	 * itemId arrives boxed and is unboxed into a long, so a null itemId throws
	 * NullPointerException.
	 */
	public EvaItemResults(long id, Long itemId, String result) {
		this.id = id;
		this.itemId = itemId;
		this.result = result;
	}

	public long getItemId() {
		return itemId;
	}

	public String getResult() {
		return result;
	}
}
