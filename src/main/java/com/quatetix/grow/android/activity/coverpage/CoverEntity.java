package com.quatetix.grow.android.activity.coverpage;

/**
 * A cover picture offered by the server. kind 0 is the picker row, kind 1 a picture row.
 */
public class CoverEntity {
	private long id;
	private String coverUrl;
	private int status;
	private int kind = 1;
	private boolean select;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
