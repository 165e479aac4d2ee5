/*
 * Holds one activity as the server describes it and tracks whether all of its pictures are
 * selected. Each ImageItem it observes calls update, which rechecks the whole picture list and
 * compares the result with the remembered selectType. Because of that comparison, the handler
 * hears only transitions, not every change. The picture list and the handler must be set before
 * any picture notifies it.
 */
package com.quatetix.grow.android.activity.blog.entity;

import android.os.Handler;

import com.quatetix.grow.android.activity.selectimage.ImageItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An activity offered when picking pictures for a blog. It watches its pictures: when the last one
 * gets checked it sends what 1 to the handler, and when one is unchecked after all were it sends
 * what 2, both with its id, so the screen can relabel the row's "select all".
 */
public class BlogActiviti implements Observer {
	private Long id;
	private String name;
	private String content;
	private long activityTypeId;
	private String activityTypeName;
	private long subjectId;
	private String subjectName;
	private long schoolClassId;
	private long teacherId;
	private int commentCount;
	private int likeCount;
	private boolean iLike;
	private String startAt;
	private String createAt;
	private int auditStatus;
	private int selectType;
	private List<ImageItem> activityResourceImageItemList;
	private Handler mHandler;

	public BlogActiviti(long id, String name, String content, long activityTypeId, String activityTypeName,
			long subjectId, String subjectName, long schoolClassId, long teacherId, int commentCount, int likeCount,
			boolean iLike, String startAt, String createAt, int auditStatus) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.activityTypeId = activityTypeId;
		this.activityTypeName = activityTypeName;
		this.subjectId = subjectId;
		this.subjectName = subjectName;
		this.schoolClassId = schoolClassId;
		this.teacherId = teacherId;
		this.commentCount = commentCount;
		this.likeCount = likeCount;
		this.iLike = iLike;
		this.startAt = startAt;
		this.createAt = createAt;
		this.auditStatus = auditStatus;
	}

	@Override
	public void update(Observable observable, Object data) {
		// An empty list never counts as all selected, so an activity without pictures sends no
		// message.
		boolean allSelected = !activityResourceImageItemList.isEmpty();
		for (ImageItem item : activityResourceImageItemList) {
			if (item.getSelectType() != 1) {
				allSelected = false;
				break;
			}
		}
		// selectType remembers the last state sent. With 3 pictures, checking the third sends what
		// 1 once, and unchecking any of them afterwards sends what 2 once.
		if (allSelected && selectType != 1) {
			selectType = 1;
			mHandler.obtainMessage(1, id).sendToTarget();
		} else if (!allSelected && selectType == 1) {
			selectType = 0;
			mHandler.obtainMessage(2, id).sendToTarget();
		}
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStartAt() {
		return startAt;
	}

	public int getSelectType() {
		return selectType;
	}

	/**
	 * Setting 1 here directly means a later all-checked notification sends nothing until the state
	 * drops back to 0.
	 */
	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public List<ImageItem> getActivityResourceImageItemList() {
		return activityResourceImageItemList;
	}

	public void setActivityResourceImageItemList(List<ImageItem> activityResourceImageItemList) {
		this.activityResourceImageItemList = activityResourceImageItemList;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
}
