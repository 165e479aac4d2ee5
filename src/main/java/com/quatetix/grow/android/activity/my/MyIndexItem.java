/*
 * Plain holder. A menu entry keeps the id, name and drawable id set by the three-argument
 * constructor, while a row is built empty and given its entries through setMyIndexItemList, which
 * stores the list reference itself.
 */
package com.quatetix.grow.android.activity.my;

import java.util.ArrayList;

/**
 * An entry of the "my" menu, or a row of three entries held in myIndexItemList.
 */
public class MyIndexItem {
	private int id;
	private String name;
	private int drawableId;
	private ArrayList<MyIndexItem> myIndexItemList;

	public MyIndexItem() {
	}

	public MyIndexItem(int id, String name, int drawableId) {
		this.id = id;
		this.name = name;
		this.drawableId = drawableId;
	}

	public int getId() {
		return id;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public ArrayList<MyIndexItem> getMyIndexItemList() {
		return myIndexItemList;
	}

	public void setMyIndexItemList(ArrayList<MyIndexItem> myIndexItemList) {
		this.myIndexItemList = myIndexItemList;
	}
}
