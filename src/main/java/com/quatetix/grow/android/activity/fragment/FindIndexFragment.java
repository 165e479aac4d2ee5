/*
 * Shows a pull-to-refresh feed of FindIndexRecord entries for the current identity, with one
 * header record first and the loaded records after it. Loading runs through greenrobot EventBus.
 * With a network, a background request fetches a page, rewrites that page window in the local
 * database, and then the page is read back from the database; offline, only the database read
 * runs. The onEventAsync handlers do database and network work off the UI thread and hand results
 * back through runOnUiThread or FreshMainEvent, which onEventMainThread applies to the adapter.
 * Broadcasts and a creation result become delete, edit and create events that patch recordList and
 * the database together; like, comment and share clicks on rows arrive as events too.
 */
package com.quatetix.grow.android.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ActInfoActivity;
import com.quatetix.grow.android.activity.act.CommentActivity;
import com.quatetix.grow.android.activity.adapter.FindListAdapter;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.my.upload.BaseFragment;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Resource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.GrowDataDBService;
import com.quatetix.grow.android.myentity.MyGrowData;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindIndexFragment extends BaseFragment implements
		OnClickListener {

	private static final String TAG = FindIndexFragment.class.getSimpleName();

	private TextView headTitle;
	private Button headBtnRight;

	/**
	 * Request code for the album creation screen, matched in onActivityResult.
	 */
	private static final int ADD_RECORD = 1;

	/**
	 * Broadcast action registered in onCreate; intents with a delete or update extra become
	 * DeleteFIREvent or EditFIREvent.
	 */
	public static final String FIND_INDEX_RECEIVER = "com.quatetix.android.grow.activity.classspace.findIndex";

	private BaseApplication app;
	private PullToRefreshListView refreshListView;

	private Activity parentActivity;

	/**
	 * Identity data copied from the application in onActivityCreated; roleId and identityType
	 * select whose records are requested, stored and queried.
	 */
	private Identity currentIdentity;
	private SchoolClass sc;
	private long roleId;
	private int identityType;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private EventBus eventBus = EventBus.getDefault();

	private ShareDialog shareDialog;

	private FindListAdapter findListAdapter;

	/**
	 * True while the next load should start again from offset 0 without a paging cursor; set by
	 * refreshData and cleared by firstTimeLoadData once the first page is read from the database.
	 */
	private boolean firstTimeLoad = true;

	/**
	 * list is what the adapter shows: topList (the single header record) followed by recordList
	 * (the loaded records), rebuilt by resetList after every change to either.
	 */
	private ArrayList<FindIndexRecord> list = new ArrayList<FindIndexRecord>();
	private ArrayList<FindIndexRecord> topList = new ArrayList<FindIndexRecord>();
	private ArrayList<FindIndexRecord> recordList = new ArrayList<FindIndexRecord>();

	/**
	 * Like animation created in onCreate and replayed on each like click.
	 */
	private Animation an = null;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		Log.d(TAG, "onInflate------");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach------");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate------");
		// The receiver registered below is unregistered in onDestroy through the same
		// parentActivity.
		parentActivity = getActivity();
		app = (BaseApplication) parentActivity.getApplication();

		IntentFilter filter = new IntentFilter(FIND_INDEX_RECEIVER);
		parentActivity.registerReceiver(findIndexReceiver, filter);

		an = GrowBookUtils.getLikeAnimation(parentActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView-------");
		View view = inflater.inflate(R.layout.find_room_layout, container,
				false);

		headTitle = (TextView) view.findViewById(R.id.head_title);
		headBtnRight = (Button) view.findViewById(R.id.head_btn_right);

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		headTitle.setText("发现");
		setUpListener();

		// Subscribing here pairs with the unregister in onDestroyView, so events that touch the
		// list views stop arriving once those views are gone.
		eventBus.register(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated------");

		// These values must be read before clearList, which builds the header record from
		// currentIdentity.
		currentIdentity = app.getCurrentIdentity();
		sc = app.getSchoolClass();
		roleId = app.getIdentityId();
		identityType = app.getIdentityType();

		headBtnRight.setVisibility(View.GONE);

		mImageLoader = app.getImageLoader();
		options = app.getHeadImageOptions();

		// clearList builds the header record and resetList copies it into list, so the adapter
		// starts with just the header until data arrives.
		clearList();
		resetList();

		findListAdapter = new FindListAdapter(parentActivity, this, list,
				identityType, roleId);
		refreshListView.setAdapter(findListAdapter);

		// BOTH enables pull-down (refreshData) and pull-up (loadMore); only the pull-up labels are
		// customised here.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多...");

		refreshData();
	}

	private void setUpListener() {
		refreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position handed to this listener is one higher than the index into
						// list, so position 1 maps to the header record at index 0, whose
						// objectType of -1 opens nothing; a null placeholder row is skipped by the
						// null check below.
						FindIndexRecord fir = (FindIndexRecord) list
								.get(position - 1);
					System.out.println("list item position:" + position);
						// album
						if (fir != null && fir.getObjectType() == 1) {
							// Only album records (objectType 1) open a detail screen, passing the
							// object id and type.
							Intent intent = new Intent(parentActivity,
									ActInfoActivity.class);
							intent.putExtra("objectId", fir.getObjectId());
							intent.putExtra("objectType", fir.getObjectType());
							startActivity(intent);
						}
					}
				});

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> arg0) {
						refreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> arg0) {
						loadMore();
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart------");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume------");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause------");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop------");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView------");
		eventBus.unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy------");
		// Pairs with the registerReceiver in onCreate.
		if (findIndexReceiver != null) {
			parentActivity.unregisterReceiver(findIndexReceiver);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach------");
	}

	/**
	 * A refresh reuses the paging path: setting firstTimeLoad makes the next request and database
	 * read start from offset 0 and drop the cursor.
	 */
	private void refreshData() {
		firstTimeLoad = true;
		loadMore();
	}

	/**
	 * Online, the server page is fetched first and queryLocalData follows once it is stored;
	 * offline, the list is filled only from what the database already holds.
	 */
	private void loadMore() {
		if (NetworkUtil.isNetworkAvailable(parentActivity)) {
			requestData();
		} else {
			queryLocalData();
		}
	}

	private void requestData() {
		// The network call runs in onEventAsync(RequestDataEvent) on a background thread, not here
		// on the UI thread.
		eventBus.post(new RequestDataEvent());
	}

	private void queryLocalData() {
		// On a refresh the cursor, the end flag and all three lists are cleared, header included;
		// firstTimeLoadData rebuilds the header before the new page is merged.
		if (firstTimeLoad) {
			lastSyncFindIndex = null;
			listEnd = false;

			list.clear();
			topList.clear();
			recordList.clear();
		}
		eventBus.post(new LoadLocalDataEvent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_right: {
			// Opening the album editor needs a network; offline the click does nothing. Its result
			// comes back to onActivityResult under ADD_RECORD.
			if (NetworkUtil.isNetworkAvailable(parentActivity)) {
				Intent intent = new Intent(parentActivity,
						AlbumAddAndModifyActivity.class);
				startActivityForResult(intent, ADD_RECORD);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result carrying a create extra adds a record; missing ids default to
		// -1.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_RECORD:
				if (data.hasExtra("create")) {
					long objectId = data.getLongExtra("objectId", -1);
					int objectType = data.getIntExtra("objectType", -1);
					// Building and storing the new record runs in onEventAsync(CreateFIREvent) off
					// the UI thread.
					eventBus.post(new CreateFIREvent(objectId, objectType));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Empties all three lists and puts back one header record with objectType -1: a teacher
	 * identity gets its name and empty content, a child gets its name with its head URL stored in
	 * content, and any other identity gets an unnamed record.
	 */
	private void clearList() {
		list.clear();
		topList.clear();
		recordList.clear();

		FindIndexRecord fir = new FindIndexRecord();
		fir.setObjectType(-1);
		if (currentIdentity instanceof TeacherClassRelation) {
			fir.setName(currentIdentity.getName());
			fir.setContent("");
		} else if (currentIdentity instanceof Child) {
			fir.setName(currentIdentity.getName());
			fir.setContent(currentIdentity.getHeadUrl());
		}
		fir.setLikeCount(0);

		topList.add(fir);
	}

	/**
	 * Rebuilds list in display order, header first and then records; it is refilled in place, so
	 * the adapter that was given this list sees the new contents.
	 */
	private void resetList() {
		list.clear();
		if (!topList.isEmpty()) {
			list.addAll(topList);
		}
		if (!recordList.isEmpty()) {
			list.addAll(recordList);
		}
	}

	/**
	 * Runs on the UI thread. REFRESH_VIEW hands the current list to the adapter and, when
	 * returnTop is set, scrolls to the first row.
	 */
	public void onEventMainThread(FreshMainEvent event) {
		switch (event.type) {
		case FreshMainEvent.REFRESH_VIEW:
			findListAdapter.setList(list);

			if(event.returnTop){			
				refreshListView.getRefreshableView().setSelection(0);
			}

			break;
		case FreshMainEvent.LOAD_DATA: {
			List<FindIndexRecord> firList = event.firList;
			if (firList == null || firList.isEmpty()) {
				listEnd = true;
				Utils.showToast(parentActivity, "已全部加载");
			} else {
				// The database read asks for 21 rows, so more than 20 means another page exists:
				// 21 rows are trimmed to 20 and paging continues, while 15 rows are all kept and
				// listEnd is set.
				if (firList.size() <= 20) {
					listEnd = true;
					Utils.showToast(parentActivity, "已全部加载");
				} else {
					firList = firList.subList(0, 20);
				}
				// The last kept record becomes the cursor whose start time and index id page the
				// next request.
				lastSyncFindIndex = firList.get(firList.size() - 1);

				recordList.addAll(firList);

			}
			resetList();
			// With no records only the header remains, so a null entry is appended as an extra
			// row; the item click listener skips it.
			if (list.size() <= 1) {
				list.add(null);
			}
			findListAdapter.setList(list);
			// Ends the pull animation for both refresh and load-more.
			refreshListView.onRefreshComplete();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * listEnd is set when a page comes back with 20 or fewer records; lastSyncFindIndex is the
	 * last record shown, used as the paging cursor. Both are read and written on the UI thread and
	 * on background threads.
	 */
	private boolean listEnd = false;
	private FindIndexRecord lastSyncFindIndex;

	/**
	 * Runs on an EventBus background thread. The class id is sent when a class is set; targetType
	 * is the identity type and targetId the identity id, read from the application again for type
	 * 3.
	 */
	public void onEventAsync(RequestDataEvent e) {
		String url = "http://m.kidspace.example/mobile/spaceindex/discover";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (sc != null) {
			values.add(new BasicNameValuePair("schoolClassId", String
					.valueOf(sc.getId())));
		}
		values.add(new BasicNameValuePair("targetType", String
				.valueOf(identityType)));
		if (identityType == 3) {
			values.add(new BasicNameValuePair("targetId", String.valueOf(app
					.getIdentityId())));
		} else {
			values.add(new BasicNameValuePair("targetId", String
					.valueOf(roleId)));
		}
		// Paging parameters go only on load-more: the cursor's start time in milliseconds as
		// createAt, plus indexId when set. A refresh sends neither, so the server returns its
		// first page.
		if (!firstTimeLoad && lastSyncFindIndex != null) {
			values.add(new BasicNameValuePair("createAt", String
					.valueOf(lastSyncFindIndex.getStartAt().getTime())));
			if (lastSyncFindIndex.getIndexId() != null) {
				values.add(new BasicNameValuePair("indexId", String
						.valueOf(lastSyncFindIndex.getIndexId())));
			}
		}

		// The response is stored by parseData before the local read, and queryLocalData runs
		// whether the request succeeded or not, so the list shows database rows.
		String result = BaseRequest.postRequest(url, values);
		parseData(result);
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryLocalData();
			}
		});
	}

	/**
	 * Runs on a background thread and reads the page newest first, from offset 0 on a refresh or
	 * from the number of records already in recordList otherwise.
	 */
	public void onEventAsync(LoadLocalDataEvent e) {
		// one more than a page, to tell whether more records follow
		final List<FindIndexRecord> firList = FindIndexRecordDBService.getInstance()
				.findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(
						roleId, identityType,
						firstTimeLoad ? 0 : recordList.size(),
						21);

		// Each album record gets its ordered resources and each type 7 or 8 record its GrowData;
		// empty or missing lookups leave the record unchanged.
		for (FindIndexRecord fir : firList) {
			if (fir.getObjectType() == 1) {
				List<AlbumResource> srrList = AlbumResourceDBService
						.getInstance().findLimitByAlbumIdOrderByIdx(
								fir.getObjectId());
				if (!srrList.isEmpty()) {
					fir.setResourceList(srrList);
				}
			} else if (fir.getObjectType() == 7
					|| fir.getObjectType() == 8) {
				GrowData growData = GrowDataDBService.getInstance()
						.findByObjectIdAndFindType(fir.getObjectId(),
								fir.getObjectType());
				if (growData != null) {
					fir.setGrowData(growData);
				}
			}
		}
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// firstTimeLoadData must run before LOAD_DATA merges the page, because
				// queryLocalData cleared the header on a refresh and this restores it.
				firstTimeLoadData();
				eventBus.post(new FreshMainEvent(FreshMainEvent.LOAD_DATA,
						firList, false));
			}
		});
	}

	/**
	 * Stores the server page only when the response has result 0 and a non-null data array: the
	 * same window of up to 21 rows the local read will use is deleted, then the parsed records are
	 * saved. Empty text, other result codes or malformed JSON leave the database as it was.
	 */
	private void parseData(String str) {
		try {
			if (StringUtil.hasLength(str)) {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					if (!obj.isNull("data")) {

						List<FindIndexRecord> firList = JsonParseUtil
								.parseFindIndexRecords(obj
										.getJSONArray("data"), roleId,
										identityType);
						FindIndexRecordDBService
								.getInstance()
								.deleteByPageAndOwnerIdAndOwnerTypeAndSchoolClassId(
										roleId,
										identityType,
										firstTimeLoad ? 0 : recordList.size(),
										21);

						FindIndexRecordDBService.getInstance()
								.saveFindIndexRecords(firList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the UI thread after a database read; only the first read after a refresh clears
	 * the flag and rebuilds the header, so later loads append to recordList.
	 */
	private void firstTimeLoadData() {
		if (firstTimeLoad) {
			firstTimeLoad = false;
			clearList();
		}
	}

	/**
	 * Only a new album created while the identity is a child produces a record: it is built from
	 * the stored album with the child as sender, and the album's resources are attached. Any other
	 * type or identity leaves fir null and nothing happens.
	 */
	public void onEventAsync(CreateFIREvent e) {
		long objectId = e.objectId;
		int objectType = e.objectType;
		FindIndexRecord fir = null;
		if (objectType == 1) {
			if (currentIdentity instanceof Child) {
				Album album = AlbumDBService.getInstance().findById(objectId);
				if (album != null) {
					Child child = (Child) currentIdentity;
					fir = new FindIndexRecord(null, roleId, identityType,
							objectId, objectType, album.getName(), album.getContent(),
							album.getCommentCount(), album.getLikeCount(),
							album.getILike(), album.getStartAt(), album.getStartAt(), null,
							roleId, child.getName(), child.getRelation(), child.getHeadUrl(),
							1, null, null, null, null, 0);
					List<AlbumResource> arList = AlbumResourceDBService
							.getInstance().findLimitByAlbumIdOrderByIdx(
									fir.getObjectId());
					fir.setResourceList(arList);
				}
			}
		}
		if (fir != null) {
			// The id returned by the database is copied onto the record, which EditFIREvent later
			// uses to find it in recordList.
			long id = FindIndexRecordDBService.getInstance().saveOrUpdate(fir);
			fir.setId(id);

			final FindIndexRecord newFir = fir;
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The new record becomes the cursor when none exists, or when every page has
					// loaded and the cursor is newer than the new record.
					if (lastSyncFindIndex == null
							|| (listEnd && lastSyncFindIndex.getStartAt().after(
									newFir.getStartAt()))) {
						lastSyncFindIndex = newFir;
					}

					// Prepended so it shows first under the header, and the refresh posted below
					// scrolls back to the top.
					recordList.add(0, newFir);
					resetList();
					eventBus.post(new FreshMainEvent(
							FreshMainEvent.REFRESH_VIEW, null, true));
				}
			});
		}
	}

	/**
	 * Removes the record from the database on this background thread, then drops matching entries
	 * from recordList on the UI thread, adding the null row again if only the header is left.
	 */
	public void onEventAsync(DeleteFIREvent e) {
		FindIndexRecordDBService
				.getInstance()
				.deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId,
						identityType, e.objectId, e.objectType);

		final DeleteFIREvent deleted = e;
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < recordList.size(); i++) {
					FindIndexRecord fir = recordList.get(i);
					if (fir.getObjectType() == deleted.objectType
							&& fir.getObjectId() == deleted.objectId) {
						recordList.remove(i);
					}
				}
				resetList();
				if (list.size() <= 1) {
					list.add(null);
				}
				eventBus.post(new FreshMainEvent(
						FreshMainEvent.REFRESH_VIEW, null, false));
			}
		});
	}

	/**
	 * Reloads the stored record and, for albums, copies name, content, counts, like state, start
	 * time and resources from the album. The loaded entry with the same database id is swapped for
	 * it; if none matches, the list is rebuilt unchanged, and a record missing from the database
	 * does nothing.
	 */
	public void onEventAsync(EditFIREvent e) {
		long objectId = e.objectId;
		int objectType = e.objectType;
		FindIndexRecord fir = FindIndexRecordDBService.getInstance()
				.findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId,
						identityType, objectId, objectType);
		if (fir != null) {
			if (objectType == 1) {
				Album album = AlbumDBService.getInstance().findById(objectId);
				if (album != null) {
					fir.setName(album.getName());
					fir.setContent(album.getContent());
					fir.setCommentCount(album.getCommentCount());
					fir.setLikeCount(album.getLikeCount());
					fir.setILike(album.getILike());
					fir.setStartAt(album.getStartAt());

					fir.setResourceList(album.getAlbumResourceList());
				}
			}

			final FindIndexRecord editedFir = fir;
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < recordList.size(); i++) {
						if (editedFir.getId().equals(recordList.get(i).getId())) {
							recordList.set(i, editedFir);
							break;
						}
					}
					resetList();
					eventBus.post(new FreshMainEvent(
							FreshMainEvent.REFRESH_VIEW, null, false));
				}
			});
		}
	}

	/**
	 * Toggles the like on a background thread: the record changes first and the request is sent
	 * last. For example, 3 likes with iLike true calls like/delete and leaves 2 likes with iLike
	 * false; a count that would drop below 0 is kept at 0.
	 */
	public void onEventAsync(ZanSynEvent event) {
		FindIndexRecord fir = event.fir;

		String url = "http://m.kidspace.example/mobile/";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("sourceId", ""
				+ fir.getObjectId()));

		values.add(new BasicNameValuePair("sourceType", ""
				+ GrowBookUtils.convertIndexTypeToSourceType(fir
						.getObjectType())));

		// A child identity is sent as its parent's id; other identities use roleId.
		if (currentIdentity instanceof Child) {
			values.add(new BasicNameValuePair("targetId", ""
					+ ((Child) currentIdentity).getParentId()));
		} else {
			values.add(new BasicNameValuePair("targetId", ""
					+ roleId));
		}

		values.add(new BasicNameValuePair("targetType", ""
				+ identityType));

		int likeNum = fir.getLikeCount();

		if (fir.getILike()) {
			url += "like/delete";
			likeNum--;
		} else {
			url += "like/add";
			likeNum++;
		}
		if (likeNum < 0) {
			likeNum = 0;
		}

		// The record is the same object held in list, so the REFRESH_VIEW posted below shows the
		// new count without reloading.
		fir.setLikeCount(likeNum);
		fir.setILike(!fir.getILike());
		fir.update();

		updateRecordLikeCount(fir);
		eventBus.post(new FreshMainEvent(
				FreshMainEvent.REFRESH_VIEW, null, false));
		GrowBookUtils.zan(url, values);

	}

	/**
	 * Mirrors the record's like count and state onto the stored album with the same id; other
	 * object types are not touched.
	 */
	private void updateRecordLikeCount(FindIndexRecord fir) {
		switch (fir.getObjectType()) {
		case 1: {
			Album album = AlbumDBService.getInstance().findById(
					fir.getObjectId());
			if (album != null) {
				album.setLikeCount(fir.getLikeCount());
				album.setILike(fir.getILike());
				album.update();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the comment screen with the object id and type, the current like state and a text of
	 * the name followed by the content in 【】 when present, so name Trip and content beach give
	 * Trip【beach】.
	 */
	public void onEventMainThread(CommentMainEvent event) {
		FindIndexRecord fir = event.fir;

		Intent intent = new Intent(parentActivity, CommentActivity.class);
		intent.putExtra("objectId", fir.getObjectId());
		intent.putExtra("objectType", fir.getObjectType());

		// The preview is the first resource at size m; type 7 and 8 records without resources send
		// an empty url, and others send none.
		if (fir.getResourceList() != null && !fir.getResourceList().isEmpty()) {
			Resource r = (Resource) fir.getResourceList().get(0);
			intent.putExtra("url", GrowBookUtils.getImageUrl(getActivity(), r.getResourceUrl(),
					"m", r.getRotate()));
		} else if (fir.getObjectType() == 7
				|| fir.getObjectType() == 8) {

			intent.putExtra("url", "");
		}
		intent.putExtra("content", fir.getName()
				+ (StringUtil.hasLength(fir.getContent()) ? "【"
						+ fir.getContent() + "】" : ""));
		intent.putExtra("likeNum", fir.getLikeCount());
		intent.putExtra("iLike", fir.getILike());

		// Growth records also carry their data, sender name and head URL as a MyGrowData extra
		// when their GrowData was loaded.
		if (fir.getObjectType() == 7
				|| fir.getObjectType() == 8) {

			GrowData gData = fir.getGrowData();
			if (gData != null) {
				intent.putExtra(
						"object",
						new MyGrowData(fir.getSenderName(), GrowBookUtils
								.getHeadUrl(getActivity(), fir.getSenderHeadUrl()), null, gData
								.getType(), gData.getValue(), fir.getStartAt()));
			}
		}

		startActivity(intent);
	}

	/**
	 * Sharing is offered only for a child identity; the dialog is created once and reused.
	 */
	public void onEventMainThread(ShareMainEvent event) {
		FindIndexRecord fir = event.fir;
		if (currentIdentity instanceof Child) {
			final Child child = (Child) currentIdentity;
			if (shareDialog == null) {
				shareDialog = new ShareDialog(parentActivity);
			}
			Bitmap bitmap = null;

			if (fir.getObjectType() == 1) {
				// Albums are shared as a web page addressed by object id, with a text of the name
				// plus the content in 【】.
				String url = "http://m.kidspace.example/mobile/wx/share/album/";

				url += fir.getObjectId();
				List<AlbumResource> arList = (List<AlbumResource>) fir
						.getResourceList();
				AlbumResource ar = null;
				if (arList != null && !arList.isEmpty()) {
					ar = arList.get(0);
				}

				String content = "";
				if (StringUtil.hasLength(fir.getName())) {
					content += fir.getName();
				}
				if (StringUtil.hasLength(fir.getContent())) {
					content += "【" + fir.getContent() + "】";
				}
				if (ar != null) {
					// The first picture is loaded in the background; the dialog opens once it
					// arrives, or without it if it cannot be loaded.
					final String shareUrl = url;
					final String shareContent = content;
					mImageLoader.loadImage(GrowBookUtils
							.getImageUrl(getActivity(), ar.getResourceUrl(), "s", ar
									.getRotate()), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							shareDialog.showWithWebPage(shareUrl, loadedImage, shareContent, ShareDialog.WEIXIN_FLAG_NONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							onLoadingComplete(imageUri, view, null);
						}
					});
				} else {
					// With no resource to load, the dialog opens straight away without a picture.
					shareDialog.showWithWebPage(url, bitmap, content, ShareDialog.WEIXIN_FLAG_NONE);
				}
			} else if (fir.getObjectType() == 7
					|| fir.getObjectType() == 8) {
				GrowData gd = fir.getGrowData();
				if (gd != null) {
					// The head picture is loaded in the background; the picture is drawn and
					// shared once it arrives, or without the head if it cannot be loaded.
					shareDialog.showGrowDataOnceLoaded(parentActivity, GrowBookUtils.getHeadUrl(getActivity(), currentIdentity
							.getHeadUrl()), options, gd, child.getName(), fir.getStartAt());
				}
			}
		}
	}

	/**
	 * The delete extra is checked first, so an intent with both delete and update is treated as a
	 * delete; ids default to -1 when absent.
	 */
	private BroadcastReceiver findIndexReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("delete")) {
				long objectId = intent.getLongExtra("objectId", -1);
				int objectType = intent.getIntExtra("objectType", -1);

				eventBus.post(new DeleteFIREvent(objectId, objectType));
			} else if (intent.hasExtra("update")) {
				long objectId = intent.getLongExtra("objectId", -1);
				int objectType = intent.getIntExtra("objectType", -1);

				eventBus.post(new EditFIREvent(objectId, objectType));
			}
		}
	};

	/**
	 * Marker events: each class selects one handler, the network fetch or the database read.
	 */
	private class RequestDataEvent {
	}

	private class LoadLocalDataEvent {
	}

	/**
	 * Carries UI updates to onEventMainThread: REFRESH_VIEW redraws list, optionally scrolling to
	 * the top, and LOAD_DATA merges firList, which only that type sets.
	 */
	private class FreshMainEvent {
		public static final int REFRESH_VIEW = 0;
		public static final int LOAD_DATA = 1;

		public int type;
		public List<FindIndexRecord> firList;
		public boolean returnTop;

		public FreshMainEvent(int type, List<FindIndexRecord> firList, boolean returnTop) {
			this.type = type;
			this.firList = firList;
			this.returnTop = returnTop;
		}
	}

	/**
	 * Create, delete and edit events carry the object id and type that identify a record of the
	 * current identity.
	 */
	private class CreateFIREvent {
		public long objectId;
		public int objectType;

		public CreateFIREvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	private class DeleteFIREvent {
		public long objectId;
		public int objectType;

		public DeleteFIREvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	private class EditFIREvent {
		public long objectId;
		public int objectType;

		public EditFIREvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	/**
	 * Events carrying a row's record to the like, comment and share handlers.
	 */
	private class ZanSynEvent {
		public FindIndexRecord fir;

		public ZanSynEvent(FindIndexRecord fir) {
			this.fir = fir;
		}
	}

	private class CommentMainEvent {
		public FindIndexRecord fir;
		public CommentMainEvent(FindIndexRecord fir){
			this.fir = fir;
		}
	}

	private class ShareMainEvent {
		public FindIndexRecord fir;
		public ShareMainEvent(FindIndexRecord fir){
			this.fir = fir;
		}
	}

	/**
	 * Row button listeners: position is an index straight into list, with no offset, and must be
	 * set with setPosition before a click. Share and comment do nothing offline.
	 */
	public class MyShareClickListener implements OnClickListener {// 分享

		private int position;

		public void setPosition(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			if (NetworkUtil.isNetworkAvailable(parentActivity)) {
				eventBus.post(new ShareMainEvent(list.get(position)));
			}
		}
	}

	public class MyCommentClickListener implements OnClickListener {// 评论

		private int position;

		public void setPosition(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			if (NetworkUtil.isNetworkAvailable(parentActivity)) {
				eventBus.post(new CommentMainEvent(list.get(position)));
			}
		}
	}

	public class MyLikeOnClickListener implements OnClickListener {// 赞

		private int position;

		public void setPosition(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			// The animation plays even offline, but the like event is posted only with a network.
			ImageView imageView = (ImageView) v
					.findViewById(R.id.like_item_img);
			imageView.startAnimation(an);

			if (NetworkUtil.isNetworkAvailable(parentActivity)) {
				eventBus.post(new ZanSynEvent(list.get(position)));
			}
		}
	}
}
