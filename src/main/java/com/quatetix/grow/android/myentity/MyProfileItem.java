package com.quatetix.grow.android.myentity;

import java.io.Serializable;

/**
 * One row of the child's profile: its type, label and current value.
 */
public class MyProfileItem implements Serializable {
	private int type;
	private String name;
	private String value;

	public MyProfileItem(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
