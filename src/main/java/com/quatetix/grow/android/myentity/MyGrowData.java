package com.quatetix.grow.android.myentity;

import java.io.Serializable;
import java.util.Date;

/**
 * A height (type 1) or weight (type 2) entry with the child it belongs to, passed to the comment
 * screen to draw its picture.
 */
public class MyGrowData implements Serializable {
	private String name;
	private String headUrl;
	private Integer sex;
	private Integer type;
	private Double value;
	private Date startAt;

	public MyGrowData(String name, String headUrl, Integer sex, Integer type, Double value, Date startAt) {
		this.name = name;
		this.headUrl = headUrl;
		this.sex = sex;
		this.type = type;
		this.value = value;
		this.startAt = startAt;
	}

	public String getName() {
		return name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public Integer getSex() {
		return sex;
	}

	public Integer getType() {
		return type;
	}

	public Double getValue() {
		return value;
	}

	public Date getStartAt() {
		return startAt;
	}
}
