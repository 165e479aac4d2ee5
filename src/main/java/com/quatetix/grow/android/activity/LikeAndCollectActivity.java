/*
 * Runs like, mark and collect actions for the screens that extend this activity, using the
 * EventBus handler naming (onEventAsync, onEventMainThread) on the inherited eventBus. A caller
 * builds a Syn event, and its constructor tags the clicked view with the target object. The async
 * handler posts a request, updates the local database rows, and posts a main-thread event that
 * redraws the icon and count and re-enables the view. The like path also updates the parent record
 * and the class, find and personal index records. The TimeOutFlag field is set by zan and read
 * right after the request to choose the failure message.
 */
package com.quatetix.grow.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.Record;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeAndCollectActivity extends BaseActivity {
	private static final String LOG_TAG = LikeAndCollectActivity.class.getName();

	/**
	 * Result codes of zanRequest: ZAN_ADD and ZAN_DELETE give the like state after a successful
	 * request, and ZAN_DISMISS covers every failed request.
	 */
	private final static int ZAN_ADD = 0;
	private final static int ZAN_DELETE = 1;
	private final static int ZAN_DISMISS = 9;

	private final static int ZAN_KIND_RECORD = 0;
	private final static int ZAN_KIND_RESOURSE = 1;

	private int zanKind = ZAN_KIND_RECORD;
	/**
	 * Written by zan on every call: false when the server answered result 0 or 9, and true for an
	 * empty or unparsable response or any other result. onEventAsync(ZanSynEvent) reads it right
	 * after zanRequest returns.
	 */
	private boolean TimeOutFlag = false;
	/**
	 * Holds the click view of the last failed like so that the UI runnable posted from the
	 * background thread can re-enable it.
	 */
	private View clickView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// like and collect and click fresh function
	public void onEventAsync(ZanSynEvent event) {
		// Called in a background thread
		if (event.activity.equals(this)) {
			// Every subscribed activity receives this event; only the one that posted it handles
			// it. This runs on an EventBus background thread, so the view is disabled through a
			// main-thread event before the blocking request, once the id is known to be sent. It
			// is enabled again by the FreshZanMainEvent handler or by the ZAN_DISMISS runnables.
			String url = GrowBookUtils.getBaseUrl(this);
			// sourceId is not added here; it is appended after the switch, once the object id is
			// known.
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("sourceType", "" + event.type));
			values.add(new BasicNameValuePair("targetId", "" + event.roleId));
			values.add(new BasicNameValuePair("targetType", ""
					+ event.roleType));

			// These defaults stay in place for a type that no case handles: id 0, count 0, not
			// liked.
			boolean iLike = false;
			long objectId = 0;
			int likeNum = 0;
			// get id, like count and like state of the object from sourceType
			switch (event.type) {
			// In each case the values come from the typed entity when the object is one. Otherwise
			// the object must be a LikeObject, and any other type makes the cast throw
			// ClassCastException.
			case 3:
				if (event.object instanceof Notice) {
					Notice like_notice = (Notice) event.object;
					objectId = like_notice.getId();
					likeNum = like_notice.getLikeCount();
					iLike = like_notice.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				break;

			case 2:
				if (event.object instanceof Activiti) {
					Activiti like_activity = (Activiti) event.object;
					objectId = like_activity.getId();
					likeNum = like_activity.getLikeCount();
					iLike = like_activity.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				break;

			case 1:
				if (event.object instanceof Album) {
					Album like_album = (Album) event.object;
					objectId = like_album.getId();
					likeNum = like_album.getLikeCount();
					iLike = like_album.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				break;
			case 4:
				zanKind = ZAN_KIND_RESOURSE;
				if (event.object instanceof AlbumResource) {
					AlbumResource like_album_resource = (AlbumResource) event.object;
					objectId = like_album_resource.getId();
					likeNum = like_album_resource.getLikeCount();
					iLike = like_album_resource.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				// Ids of data that exists only locally are not sent. The method returns before the
				// view is disabled, before any request and before any refresh event is posted.
				if (Utils.isLocalData(objectId)) {
					return;
				}
				break;

			case 5:
				zanKind = ZAN_KIND_RESOURSE;
				if (event.object instanceof ActivityResource) {
					ActivityResource like_activity_resource = (ActivityResource) event.object;
					objectId = like_activity_resource.getId();
					likeNum = like_activity_resource.getLikeCount();
					iLike = like_activity_resource.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				if (Utils.isLocalData(objectId)) {
					return;
				}
				break;
			case 6:
				zanKind = ZAN_KIND_RESOURSE;
				if (event.object instanceof NoticeResource) {
					NoticeResource like_News_resource = (NoticeResource) event.object;
					objectId = like_News_resource.getId();
					likeNum = like_News_resource.getLikeCount();
					iLike = like_News_resource.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				if (Utils.isLocalData(objectId)) {
					return;
				}
				break;
				
			case 10:
				if (event.object instanceof Blog) {
					Blog like_Blog = (Blog) event.object;
					objectId = like_Blog.getId();
					likeNum = like_Blog.getLikeCount();
					iLike = like_Blog.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				break;
			case 11:
				zanKind = ZAN_KIND_RESOURSE;
				if (event.object instanceof BlogResource) {
					BlogResource like_Blog_resource = (BlogResource) event.object;
					objectId = like_Blog_resource.getId();
					likeNum = like_Blog_resource.getLikeCount();
					iLike = like_Blog_resource.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				if (Utils.isLocalData(objectId)) {
					return;
				}
				break;
				
			case 12:
				if (event.object instanceof CookBook) {
					CookBook like_CookBook= (CookBook) event.object;
					objectId = like_CookBook.getId();
					likeNum = like_CookBook.getLikeCount();
					iLike = like_CookBook.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				break;
			case 13:
				zanKind = ZAN_KIND_RESOURSE;
				if (event.object instanceof CookBookResource) {
					CookBookResource like_cook_resource = (CookBookResource) event.object;
					objectId = like_cook_resource.getId();
					likeNum = like_cook_resource.getLikeCount();
					iLike = like_cook_resource.getILike();
				} else {
					LikeObject like_object = (LikeObject) event.object;
					objectId = like_object.id;
					likeNum = like_object.likeNum;
					iLike = like_object.iLike;
				}
				if (Utils.isLocalData(objectId)) {
					return;
				}
				break;
			
			// Types 7 and 8 have no entity form and accept only a LikeObject.
			case 7:
			case 8:
				LikeObject like_object = (LikeObject) event.object;
				objectId = like_object.id;
				likeNum = like_object.likeNum;
				iLike = like_object.iLike;
				break;
			// An unlisted type keeps id 0 and not-liked, so the code below still sends like/add
			// with sourceId 0 and a count of 1.
			default:
				break;
			}
			// The view is disabled through the main thread before the blocking request, so
			// repeated taps cannot start a second request for the same view.
			eventBus.post(new DisenableMainEvent(event.clickView));
			values.add(new BasicNameValuePair("sourceId", "" + objectId));

			// The count is adjusted before the request and written back only on success. For
			// example, a liked object with 5 likes goes to like/delete with likeNum 4, and an
			// unliked one with 5 goes to like/add with likeNum 6.
			if (iLike) {
				url = url + "like/delete";
				likeNum--;
			} else {
				url = url + "like/add";
				likeNum++;
			}
			
			// Blocks this background thread for the network call. event.roleId and event.roleType
			// are passed as the owner keys used to find the index records.
			int iLikeInt = zanRequest(url, values, iLike, likeNum, objectId, event.indexType, event.type, event.object, event.roleId, event.roleType);
			if (iLikeInt == ZAN_ADD) {
				iLike = true;
				eventBus.post(new FreshZanMainEvent(event.clickView,
						event.heartView, event.textView, event.object, iLike,
						likeNum, event.activity));
				// The listener runs on this background thread, not on the main thread.
				if (event.likeListener != null) {
					event.likeListener.callback(event.object, iLike);
				}
			} else if (iLikeInt == ZAN_DELETE) {
				iLike = false;
				eventBus.post(new FreshZanMainEvent(event.clickView,
						event.heartView, event.textView, event.object, iLike,
						likeNum, event.activity));
				if (event.likeListener != null) {
					event.likeListener.callback(event.object, iLike);
				}
			} else if (iLikeInt == ZAN_DISMISS) {
				clickView = event.clickView;
				// A false flag here means the server answered result 9, so the resource-deleted
				// message is shown. Any other failure shows the response error string.
				if (TimeOutFlag == false) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (clickView != null) {
								clickView.setEnabled(true);
							}
							showMsg("该资源已被删除");
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (clickView != null) {
								clickView.setEnabled(true);
							}
							showMsg(getString(R.string.response_data_errer_tip));
						}
					});
				}

			}
		}
	}

	/**
	 * 点赞或者取消点赞
	 * 
	 * @return ZAN_ADD, ZAN_DELETE or ZAN_DISMISS
	 */
	private int zanRequest(String url, List<NameValuePair> params,
			boolean iLike, int likeCount, long recordId, int indexType, int sourceType, Object object, long dataRecordId, int dataRecordType) {
		
		// Stays ZAN_DISMISS whenever zan returns false, and in that case no local data is touched.
		int iLikeInt = ZAN_DISMISS;
		if (zan(url, params)) {
			// The parameter is flipped locally; the caller keeps its own copy and sets its iLike
			// from the returned code.
			iLike = !iLike;
			// update the record
			switch (sourceType) {
			case 3:
				if (object instanceof Notice) {	
					Notice like_notice = (Notice) object;
					like_notice.setILike(iLike);
					like_notice.setLikeCount(likeCount);
					NoticeDBService.getInstance().saveOrUpdate(like_notice);
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					Notice like_notice = NoticeDBService.getInstance().findById(recordId);
					if (like_notice != null) {
						like_notice.setILike(iLike);
						like_notice.setLikeCount(likeCount);
						like_notice.update();
					}
				}
				break;

			case 2:
				if (object instanceof Activiti) {
					Activiti like_activity = (Activiti) object;
					like_activity.setILike(iLike);
					like_activity.setLikeCount(likeCount);
					ActivityDBService.getInstance().saveOrUpdate(like_activity);
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					Activiti act = ActivityDBService.getInstance().findById(recordId);
					if (act != null) {
						act.setILike(iLike);
						act.setLikeCount(likeCount);
						act.update();
					}
				}
				break;

			case 1:
				if (object instanceof Album) {
					Album like_album = (Album) object;
					like_album.setILike(iLike);
					like_album.setLikeCount(likeCount);
					AlbumDBService.getInstance().saveOrUpdate(like_album);
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					Album album = AlbumDBService.getInstance().findById(recordId);
					if (album != null) {
						album.setILike(iLike);
						album.setLikeCount(likeCount);
						album.update();
					}
				}
				break;
			case 4:
				if (object instanceof AlbumResource) {
					AlbumResource like_album_resource = (AlbumResource) object;
					like_album_resource.setILike(iLike);
					like_album_resource.setLikeCount(likeCount);
					AlbumResourceDBService.getInstance().saveOrUpdate(
							like_album_resource);
					// For resource types recordId is replaced by the parent's id (album, activity,
					// notice, blog or cookbook). The parent record update and the index lookups
					// below then act on the parent, not on the resource.
					recordId = like_album_resource.getAlbumId();
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					// If no stored resource row is found, recordId keeps the resource id for the
					// later steps.
					AlbumResource ar = AlbumResourceDBService.getInstance().findById(recordId);
					if (ar != null) {
						recordId = ar.getAlbumId();
						ar.setILike(iLike);
						ar.setLikeCount(likeCount);
						ar.update();
					}
				}
				break;
			case 5:
				if (object instanceof ActivityResource) {
					ActivityResource like_activity_resource = (ActivityResource) object;
					like_activity_resource.setILike(iLike);
					like_activity_resource.setLikeCount(likeCount);
					ActivityResourceDBService.getInstance().saveOrUpdate(
							like_activity_resource);
					recordId = like_activity_resource.getActivityId();
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					ActivityResource ar = ActivityResourceDBService.getInstance().findById(recordId);
					if (ar != null) {
						recordId = ar.getActivityId();
						ar.setILike(iLike);
						ar.setLikeCount(likeCount);
						ar.update();
					}
				}
				break;
			case 6:
				if (object instanceof NoticeResource) {
					NoticeResource like_News_resource = (NoticeResource) object;
					like_News_resource.setILike(iLike);
					like_News_resource.setLikeCount(likeCount);
					NoticeResourceDBService.getInstance().saveOrUpdate(
							like_News_resource);
					recordId = like_News_resource.getNoticeId();
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					NoticeResource ar = NoticeResourceDBService.getInstance().findById(recordId);
					if (ar != null) {
						recordId = ar.getNoticeId();
						ar.setILike(iLike);
						ar.setLikeCount(likeCount);
						ar.update();
					}
				}
				break;
			case 10:
				if (object instanceof Blog) {
					Blog like_blog = (Blog) object;
					like_blog.setILike(iLike);
					like_blog.setLikeCount(likeCount);
					BlogDBService.getInstance().saveOrUpdate(like_blog);
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					Blog blog = BlogDBService.getInstance().findById(recordId);
					if (blog != null) {
						blog.setILike(iLike);
						blog.setLikeCount(likeCount);
						blog.update();
					}
				}
				break;
			case 11:
				if (object instanceof BlogResource) {
					BlogResource like_blog_resource = (BlogResource) object;
					like_blog_resource.setILike(iLike);
					like_blog_resource.setLikeCount(likeCount);
					BlogResourceDBService.getInstance().saveOrUpdate(
							like_blog_resource);
					recordId = like_blog_resource.getBlogId();
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					BlogResource ar = BlogResourceDBService.getInstance().findById(recordId);
					if (ar != null) {
						recordId = ar.getBlogId();
						ar.setILike(iLike);
						ar.setLikeCount(likeCount);
						ar.update();
					}
				}
				break;
			case 12:
				if (object instanceof CookBook) {
					CookBook like_cookbook = (CookBook) object;
					like_cookbook.setILike(iLike);
					like_cookbook.setLikeCount(likeCount);
					CookBookDBService.getInstance().saveOrUpdate(like_cookbook);
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					CookBook blog = CookBookDBService.getInstance().findById(recordId);
					if (blog != null) {
						blog.setILike(iLike);
						blog.setLikeCount(likeCount);
						blog.update();
					}
				}
				break;
			case 13:
				if (object instanceof CookBookResource) {
					CookBookResource like_cookbook_resource = (CookBookResource) object;
					like_cookbook_resource.setILike(iLike);
					like_cookbook_resource.setLikeCount(likeCount);
					CookBookResourceDBService.getInstance().saveOrUpdate(
							like_cookbook_resource);
					recordId = like_cookbook_resource.getCookBookId();
				} else {
					LikeObject like_object = (LikeObject) object;
					like_object.iLike = iLike;
					like_object.likeNum = likeCount;
					CookBookResource ar = CookBookResourceDBService.getInstance().findById(recordId);
					if (ar != null) {
						recordId = ar.getCookBookId();
						ar.setILike(iLike);
						ar.setLikeCount(likeCount);
						ar.update();
					}
				}
				break;
			// Types 7 and 8 change only the in-memory LikeObject; no database row is written for
			// them.
			case 7:
			case 8:
				LikeObject like_object = (LikeObject) object;
				like_object.iLike = iLike;
				like_object.likeNum = likeCount;
				break;
			default:
				break;
			}
			// Runs after the switch so that recordId already holds the parent id for resource
			// types.
			updateRecordILike(iLike, sourceType, recordId);
			updateIndexRecordsAndMyGrowRecords(dataRecordId, dataRecordType, getIndexSchoolClassId(), recordId, indexType, likeCount, iLike, sourceType);
			
			// Maps the new state to a code, e.g. a successful like/add gives iLike true and
			// ZAN_ADD.
			iLikeInt = iLike ? ZAN_ADD : ZAN_DELETE;
		}
		return iLikeInt;
	}
	
	// a liked resource also marks its parent record as liked
	private void updateRecordILike(boolean iLike, int sourceType, long recordId){
		// Only a like affects the parent; unliking a resource leaves the parent record's count and
		// state unchanged.
		if (iLike) {
			Record record = null;
			// Only the resource types 4, 5, 6, 11 and 13 are looked up here; every other type
			// leaves record null and nothing is written.
			switch (sourceType) {
			case 4:
				record = AlbumDBService.getInstance().findById(recordId);
				break;
			case 5:
				record = ActivityDBService.getInstance().findById(recordId);
				break;
			case 6:
				record = NoticeDBService.getInstance().findById(recordId);
				break;
			case 11:
				record = BlogDBService.getInstance().findById(recordId);
				break;
			case 13:
				record = CookBookDBService.getInstance().findById(recordId);
				break;
			}
			// The parent is counted once: a parent with 3 likes and iLike false becomes 4 and
			// true, and a parent that is already liked is not changed again.
			if (record != null && !record.getILike()) {
				record.setLikeCount(record.getLikeCount() + 1);
				record.setILike(iLike);
				record.update();
			}
		}
	}
	
	// this method is to update ClassIndexRecord FindIndexRecord and MyIndexRecord .
	private void updateIndexRecordsAndMyGrowRecords(long roleId, int roleType, long schoolClassId, long objectId, int indexType, int likeCount, boolean iLike, int sourceType) {
		// class index record , add/delete the like count 
		ClassIndexRecord ciRecord = ClassIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(roleId, roleType, schoolClassId, objectId, indexType);
		// Every lookup matches on owner id and type, on objectId (the parent id for resources) and
		// on indexType; a missing record is skipped in updatetIndexRecordLikeCount.
		updatetIndexRecordLikeCount(ciRecord, sourceType, likeCount, iLike);
		
		// find index record , add/delete the like count
		FindIndexRecord fiRecord = FindIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, objectId, indexType);
		updatetIndexRecordLikeCount(fiRecord, sourceType, likeCount, iLike);
		
		// Personal index records exist only for index types 1, 7 and 8; other types update just
		// the class and find records.
		switch(indexType) {
		case 1:
		case 7:
		case 8:
			// my grow record , add/delete the like count
			MyIndexRecord miRecord = MyIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(roleId, roleType, ((BaseApplication)this.getApplication()).getViewChildId(), objectId, indexType);
			updatetIndexRecordLikeCount(miRecord, sourceType, likeCount, iLike);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Applies one like result to an index record; a null record is ignored. Resource likes only
	 * mark the parent entry, while direct likes copy the new count and state.
	 */
	private void updatetIndexRecordLikeCount(IndexRecord indexRecord, int sourceType, int likeCount, boolean iLike) {
		if (indexRecord != null) {
			switch(sourceType){
				case 4:
				case 5:
				case 6:
				case 11:
				case 13:
					// A resource like adds one only to an entry not yet liked. For example, count
					// 3 and not liked becomes 4 and liked; unliking a resource or liking again
					// changes nothing.
					if (!indexRecord.getILike() && iLike) {
						indexRecord.setLikeCount(indexRecord.getLikeCount() + 1);
						indexRecord.setILike(iLike);
					}
					break;
				default:
					// For direct likes the server-confirmed count and state replace the stored
					// ones.
					indexRecord.setLikeCount(likeCount);
					indexRecord.setILike(iLike);
					break;
			}
			// Saved whenever the record exists, even when the resource branch changed nothing.
			indexRecord.update();
		}
	}
	
	
	// get indexSchoolClassId from schoolClass or identity
	private long getIndexSchoolClassId() {
		// The index school class and the current identity both come from the application;
		// GrowBookUtils combines them into the id used for the class index lookup.
		SchoolClass sc = ((BaseApplication) getApplication())
				.getIndexSchoolClass();
		Identity identity = ((BaseApplication) getApplication())
				.getCurrentIdentity();
		return GrowBookUtils.getIndexSchoolClassId(identity, sc);
	}

	/**
	 * Posts the like request and reports true only for result 0. It also sets TimeOutFlag, so the
	 * caller can tell a result-9 answer from a failed or unreadable one.
	 */
	private boolean zan(String url, List<NameValuePair> params) {
		String str = BaseRequest.postRequest(url, params);

		if (StringUtil.hasLength(str)) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				// getInt throws JSONException when "result" is missing or not a number. The catch
				// logs it, and the method then falls through to set TimeOutFlag to true.
				int res = jsonObject.getInt("result");
				if (res == 0) {
					TimeOutFlag = false;
					return true;
				}
				else if (res == 9) {
					TimeOutFlag = false;
					return false;
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "", e);
			}
		}
		// Reached for an empty response, a JSON error, or any result other than 0 and 9.
		TimeOutFlag = true;
		return false;
	}

	/*
	 * mark and collect function
	 * */
	// MARK Method
	public void onEventAsync(MarkSynEvent event) {
		// Only the activity that posted the event handles it. The mark state is flipped on the
		// server and then saved locally.
		if (event.activity.equals(this)) {
			// Disabled before the request; FreshMarkMainEvent enables the view again.
			eventBus.post(new DisenableMainEvent(event.view));
			boolean mark = event.resource.getIMark();
			String url = GrowBookUtils.getBaseUrl(this);
			if (mark) {
				url = url + "album/resource/unmark";
			} else {
				url = url + "album/resource/mark";
			}
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", "" + event.resource.getId()));
			// The local mark flag is flipped and saved only when mark returns true.
			if (mark(url, values)) {
				event.resource.setIMark(!mark);
				AlbumResourceDBService.getInstance().saveOrUpdate(
						event.resource);
			}
			// Posted whether or not the request succeeded. This re-enables the view, but after a
			// failure it redraws the unchanged state and shows that state's toast.
			eventBus.post(new FreshMarkMainEvent(event.view, event.markImg,
					event.resource, event.resource.getIMark(), event.activity));
		}
	}

	// COLLECT Method
	public void onEventAsync(CollectSynEvent event) {
		// Unlike the like and mark paths, this handler does not disable the view before its
		// request.
		if (event.activity.equals(this)) {
			String url = GrowBookUtils.getBaseUrl(this);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			// The two endpoints take different parameters: cancelStore sends resourceId,
			// activityId and childId, while store sends the row id as activityResourceId together
			// with parentId.
			if (event.resource.getIStore()) {
				url = url + "activity/resource/cancelStore";
				values.add(new BasicNameValuePair("resourceId", ""
						+ event.resource.getResourceId()));
				values.add(new BasicNameValuePair("activityId", ""
						+ event.resource.getActivityId()));
				values.add(new BasicNameValuePair("childId", "" + event.childId));
			} else {
				url = url + "activity/resource/store";
				values.add(new BasicNameValuePair("activityResourceId", ""
						+ event.resource.getId()));
				values.add(new BasicNameValuePair("parentId", "" + event.parentId));
			}
			// On failure nothing is posted, so the icon and the stored flag keep their old values.
			if (collect(url, values)) {
				event.resource.setIStore(!event.resource.getIStore());
				ActivityResourceDBService.getInstance().saveOrUpdate(
						event.resource);
				eventBus.post(new FreshCollectMainEvent(event.view,
						event.collectImg, event.resource,
						event.resource.getIStore(), event.activity));
			}
		}
	}

	/**
	 * 收藏
	 * 
	 * @return true if the server answered result 0
	 */
	private boolean collect(String url, List<NameValuePair> params) {
		String str = BaseRequest.postRequest(url, params);
		Log.i("TAG", "url  " + url);
		Log.i("TAG", "params  " + params);
		Log.i("TAG", "str  " + str);
		// Succeeds only when the response parses and result is 0; an empty body, a JSON error or
		// any other result returns false.
		if (StringUtil.hasLength(str)) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				int res = jsonObject.getInt("result");
				if (res == 0) {
					return true;
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "", e);
			}
		}
		return false;
	}

	/**
	 * 精选
	 * 
	 * @return true if the server answered result 0
	 */
	private boolean mark(String url, List<NameValuePair> params) {
		String str = BaseRequest.postRequest(url, params);
		// Same result check as collect: only result 0 is a success.
		if (StringUtil.hasLength(str)) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				int res = jsonObject.getInt("result");
				if (res == 0) {
					return true;
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "", e);
			}
		}
		return false;
	}

	// refresh the like view, only if it still shows the same object
	public void onEventMainThread(FreshZanMainEvent event) {
		if (event.activity.equals(this)) {
			// The like_tag was set to this object when the event was built. If the view now
			// carries a different object, only its enabled state is restored.
			if (event.object.equals(event.clickView.getTag(R.id.like_tag))) {
				if (event.isLike) {
					if (event.heartView != null) {
						event.heartView.setImageResource(R.drawable.like_count_bottom_solid);
					}
				} else if (event.heartView != null) {
					event.heartView.setImageResource(R.drawable.like_count_bottom);
				}
				if (event.textView != null) {
					// A count of zero or less hides the text but keeps its space in the layout,
					// since INVISIBLE is used rather than GONE.
					if (event.count > 0) {
						event.textView.setVisibility(View.VISIBLE);
						event.textView.setText("" + event.count);
					} else {
						event.textView.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Runs even when the tag no longer matches, so the view disabled before the request
			// never stays disabled.
			event.clickView.setEnabled(true);
		}
	}

	public void onEventMainThread(FreshCollectMainEvent event) {
		if (event.activity.equals(this)) {
			// Set on every collect refresh for this activity, before and regardless of the tag
			// check.
			Flag.canClick = true;
			// The collect_tag is set in the CollectSynEvent constructor, so a view that now shows
			// another resource keeps its current icon.
			if (event.object.equals(event.view.getTag(R.id.collect_tag))) {
				if (event.isCollect) {
					event.collectImg.setBackgroundResource(R.drawable.add_favorite_active_btn);
					ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right,
							"收藏成功", 0);
				} else {
					event.collectImg.setBackgroundResource(R.drawable.collect_btn);
					ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right,
							"已取消收藏", 0);
				}
			}
		}
	}

	public void onEventMainThread(FreshMarkMainEvent event) {
		if (event.activity.equals(this)) {
			// The mark_tag is set in the MarkSynEvent constructor; if it no longer matches, the
			// icon and toast are skipped.
			if (event.object.equals(event.view.getTag(R.id.mark_tag))) {
				if (event.isMark) {
					event.markImg.setBackgroundResource(R.drawable.mark_solid);
					ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right,
							"已加入精选", 0);
				} else {
					event.markImg.setBackgroundResource(R.drawable.mark_btn);
					ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right,
							"已取消精选", 0);
				}
			}
			// Re-enables the view that onEventAsync(MarkSynEvent) disabled, whether or not the
			// request succeeded.
			event.view.setEnabled(true);
		}
	}

	public void onEventMainThread(DisenableMainEvent event) {
		// There is no activity check here, so every subscribed activity disables the posted view;
		// setting it disabled again has no further effect.
		event.view.setEnabled(false);
	}

	// ****************click like view event*************************
	protected class FreshZanMainEvent {
		public View clickView;
		public ImageView heartView;
		public TextView textView;
		public Object object;
		public boolean isLike;
		public int count;
		public Activity activity;

		public FreshZanMainEvent(View clickView, ImageView heartView, TextView textView, Object object, boolean isLike, int count, Activity activity) {
			this.clickView = clickView;
			this.heartView = heartView;
			this.textView = textView;
			this.object = object;
			this.isLike = isLike;
			this.count = count;
			this.activity = activity;
		}
	}

	/**
	 * Generic like target used by types 7 and 8, and by any other type when the caller has no
	 * entity object; zanRequest writes the new state and count back into it.
	 */
	public class LikeObject {
		public boolean iLike;
		public long id;
		public int likeNum;
	}

	/**
	 * Called after a successful like or unlike with the object and its new state, on the
	 * background thread that ran the request.
	 */
	public interface LikeListener {
		public void callback(Object object, boolean iLike);
		
	}

	/**
	 * Request for one like or unlike. type selects the entity kind in the async handler, while
	 * roleId and roleType are sent as targetId and targetType and also key the index records.
	 */
	public class ZanSynEvent {
		public int type;
		public Object object;
		public View clickView;
		public ImageView heartView;
		public TextView textView;
		public long roleId;
		public int roleType;
		private LikeListener likeListener;
		public Activity activity;
		public int indexType;

		public ZanSynEvent(int type, Object object, View clickView,
				ImageView heartView, TextView textView, long roleId,
				int roleType, Activity activity, int indexType) {
			// Builds the same event without a listener.
			this(type, object, clickView, heartView, textView, roleId,
					roleType, null, activity, indexType);
		}

		public ZanSynEvent(int type, Object object, View clickView,
				ImageView heartView, TextView textView, long roleId,
				int roleType, LikeListener likeListener, Activity activity, int indexType) {
			this.type = type;
			this.object = object;
			this.clickView = clickView;
			this.heartView = heartView;
			this.textView = textView;
			this.roleId = roleId;
			this.roleType = roleType;
			this.likeListener = likeListener;
			this.activity = activity;
			this.indexType = indexType;

			// Tags the view with its object so the main-thread refresh can tell whether the view
			// still shows it; a null clickView is not tagged.
			if (this.clickView != null) {
				this.clickView.setTag(R.id.like_tag, this.object);
			}
		}
	}

	/**
	 * Carries the mark state back to the main thread after a mark request, successful or not.
	 */
	protected class FreshMarkMainEvent {
		public View view;
		public ImageView markImg;
		public Object object;
		public boolean isMark;
		public Activity activity;
		public FreshMarkMainEvent(View view, ImageView markImg,
				Object object, boolean isMark, Activity activity) {
			this.view = view;
			this.markImg = markImg;
			this.object = object;
			this.isMark = isMark;
			this.activity = activity;
		}
	}

	/**
	 * Request to mark or unmark one album resource; the current IMark value decides which endpoint
	 * is called.
	 */
	public class MarkSynEvent {
		public AlbumResource resource;
		public View view;
		public ImageView markImg;
		public Activity activity;
		public MarkSynEvent(AlbumResource resource,
				View view, ImageView markImg, Activity activity) {
			this.resource = resource;
			this.view = view;
			this.markImg = markImg;
			this.activity = activity;
			// The view must be non-null, because the constructor tags it for the refresh check.
			this.view.setTag(R.id.mark_tag, resource);
		}
	}

	/**
	 * Request to store or cancel storing one activity resource; childId and parentId are sent only
	 * with the endpoint that uses them.
	 */
	public class CollectSynEvent {
		public ActivityResource resource;
		public View view;
		public ImageView collectImg;
		public long childId;
		public long parentId;
		public Activity activity;
		public CollectSynEvent(ActivityResource resource,
				View view, ImageView collectImg, long childId, long parentId, Activity activity) {
			this.resource = resource;
			this.view = view;
			this.collectImg = collectImg;
			this.childId = childId;
			this.parentId = parentId;
			this.activity = activity;
			// Tags the view for the refresh check; a null view throws NullPointerException here.
			this.view.setTag(R.id.collect_tag, resource);
		}
	}

	/**
	 * Carries the new collect state to the main thread; it is posted only after a successful
	 * request.
	 */
	protected class FreshCollectMainEvent {
		public View view;
		public ImageView collectImg;
		public Object object;
		public boolean isCollect;
		public Activity activity;
		
		public FreshCollectMainEvent(View view,
				ImageView collectImg, Object object, boolean isCollect, Activity activity) {
			this.view = view;
			this.collectImg = collectImg;
			this.object = object;
			this.isCollect = isCollect;
			this.activity = activity;
		}
	}

	// ****************disable the click view****************
	protected class DisenableMainEvent {
		public View view;

		public DisenableMainEvent(View view) {
			this.view = view;
		}
	}
}
