/*
 * Shows a pull-to-refresh list of activity records for one subject, or for the current school
 * class when no subject id is passed, and keeps it in step with the server, the local database and
 * incoming broadcasts. A refresh while online posts to the server from an async handler, replaces
 * the locally stored rows for that subject or class, then reads a page back. Offline refreshes and
 * pull-up paging read pages of 21 rows from the database, offset by the list's current size.
 * Loaded pages and edits reach the screen through FreshMainEvent, which updates the shared list
 * and redraws the adapter. Upload-count broadcasts start MyUplodThread, which sends stepped
 * progress messages to the handler that paints each visible row's progress bar.
 */
package com.quatetix.grow.android.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.act.ActAddAndModifyActivity;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.adapter.SubjectActAdapter;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.SubjectDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActsActivity extends BaseActivity {

	private BaseApplication app;
	private TextView headTitle;
	private Button headBtnLeft, headBtnRight;
	private PullToRefreshListView refreshListView;
	private static final int ADD_RECORD = 1;
	private static final String TAG = "SubjectActsActivity";
	/**
	 * School class from the application; its id selects the rows whenever subjectId is not
	 * positive.
	 */
	private SchoolClass sc;
	/**
	 * Any value above zero selects subject mode; -1 or any other non-positive value selects class
	 * mode, which shows only activities without a subject.
	 */
	private Long subjectId = -1L;
	private SubjectActAdapter adapter;
	/**
	 * When true, the next loadMore is a full reload: a server fetch if online, and the list is
	 * cleared before the first page is read.
	 */
	private boolean firstTimeLoad = true;
	/**
	 * Backs the adapter and is changed only on the main thread; its size is the offset for the
	 * next database page.
	 */
	private ArrayList<Activiti> list = new ArrayList<Activiti>();
	/**
	 * Id of the record whose progress thread was last started, or -1 before the first upload-count
	 * event.
	 */
	private long upThreadObjectId = -1;
	/**
	 * Set by pull-down refresh so a running progress thread stops; cleared when a page arrives or
	 * an upload count is applied.
	 */
	private boolean flashIng = false;
	private final int REFRESH_VIEW = 0;
	private final int LOAD_DATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData registers the receiver and starts the first load, which
		// needs the views and adapter in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_acts);
		initView();
		setUpListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the clip dialog here keeps its window from outliving the activity; the
		// receiver registered in initData is released afterwards.
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	private void initView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// This layout is shown in place of the list whenever the adapter holds no rows.
		View noContentImageView = getLayoutInflater().inflate(
				R.layout.no_content_layout, null);
		refreshListView.setEmptyView(noContentImageView);
		headBtnRight.setBackgroundResource(R.drawable.record_add_btn);
	}

	private void setUpListener() {
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		refreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pull-to-refresh list counts its header as position 0, so the first
						// record is at position 1 and maps to list.get(0).
						if (!BtnClickUtils.isFastDoubleClick()) {
							Activiti act = list.get(position - 1);
							if (act != null) {
								Intent intent = new Intent(
										SubjectActsActivity.this,
										ActInfoDetailActivity.class);
								intent.putExtra("objectId", act.getId());
								// Type 2 is the same record type that the delete handler and the
								// unuploaded-count queries use for activities.
								intent.putExtra("objectType", 2);
								intent.putExtra("from", 11);
								startActivity(intent);
							}
						}
					}
				});
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> arg0) {
						// The flag is raised before reloading so that any progress animation stops
						// before the list is rebuilt.
						flashIng = true;
						refreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> arg0) {
						// Reads the next page from the database, because firstTimeLoad is false
						// after the first page.
						loadMore();
					}
				});
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		sc = app.getSchoolClass();

		subjectId = getIntent().getLongExtra("subjectId", -1);
		// With no subject, a fixed title is shown; a subject id missing from the database leaves
		// the title blank.
		if (subjectId > 0) {
			Subject subject = SubjectDBService.getInstance().findById(subjectId);
			if (subject != null) {
				headTitle.setText(subject.getName());
			} else {
				headTitle.setText("");
			}
		} else {
			headTitle.setText("\u65e0\u4e3b\u9898\u6d3b\u52a8");
		}
		// Both actions go to one receiver, which tells requests apart by their extras, not by the
		// action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quatetix.grow.android.activity.classspace.findIndex");
		filter.addAction("com.quatetix.grow.android.activity.broadcast.thumb");
		registerReceiver(myReceiver, filter);
		// BOTH turns on pull-down refresh and pull-up paging; the labels below are set for each
		// end.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"\u4e0a\u62c9\u52a0\u8f7d");
		refreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"\u4e0b\u62c9\u5237\u65b0");
		refreshListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				"\u52a0\u8f7d\u4e2d...");
		refreshListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
				"\u677e\u5f00\u52a0\u8f7d");
		// The adapter is given the same list instance that the event handlers change.
		adapter = new SubjectActAdapter(this, list);
		refreshListView.setAdapter(adapter);
		refreshData();
	}

	private void refreshData() {
		// Forces loadMore down the full-reload path.
		firstTimeLoad = true;
		loadMore();
	}

	private void loadMore() {
		// Online first loads go through the server, whose handler then calls loadLoaclData while
		// firstTimeLoad is still true. Offline refreshes and paging go straight to the database.
		if (firstTimeLoad && NetworkUtil.isNetworkAvailable(this)) {
			setRefreshing();
		} else {
			loadLoaclData();
		}
	}

	private void setRefreshing() {
		// The Handler binds to the caller's looper, the main thread here; after 300 ms it shows
		// the spinner and posts the server request.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshListView.setRefreshing(true);
				eventBus.post(new RequestDataEvent());
			}
		}, 300);
	}

	private void loadLoaclData() {
		// The clear must happen on the main thread before the event is posted, because the async
		// reader takes list.size() as its offset; later calls keep the rows and append.
		if (firstTimeLoad) {
			firstTimeLoad = false;
			list.clear();
		}
		eventBus.post(new LoadLocalDataEvent());
	}

	// Receives delete, update and upload-count broadcasts for activities
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first of the extras delete, update and count is acted on; each is turned
			// into an event so the work runs in the handlers below.
			if (intent.hasExtra("delete")) {
				long objectId = intent.getLongExtra("objectId", -1);
				int objectType = intent.getIntExtra("objectType", -1);
				eventBus.post(new DeleteActEvent(objectId, objectType));
			} else if(intent.hasExtra("update")){
				long objectId = intent.getLongExtra("objectId", -1);
				int objectType = intent.getIntExtra("objectType", -1);
				eventBus.post(new EditActEvent(objectId, objectType));
			} else if(intent.hasExtra("count")){
				// The count arrives as a long extra and is narrowed to int; the record id for this
				// case uses the key recordId, not objectId.
				int count = (int) intent.getLongExtra("count", -1);
				long objectId = intent.getLongExtra("recordId", -1);
				int objectType = intent.getIntExtra("objectType", -1);
				eventBus.post(new UplodCIREvent(count, objectId, objectType));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			// The add screen opens only when online; its result comes back through
			// onActivityResult under ADD_RECORD.
			if (NetworkUtil.isNetworkAvailable(this)) {
				Intent intent = new Intent(this, ActAddAndModifyActivity.class);
				intent.putExtra("subjectId", subjectId);
				startActivityForResult(intent, ADD_RECORD);
			}
			break;
		case R.id.btn_clip_board:
			// The copy button belongs to the clip dialog; the text copied is the text saved by its
			// last showClipDialog call.
			hideClipDialog();
			Utils.setClipboard(getApplicationContext(), clipBoardContent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add that carries the create extra inserts a row; the record itself is
		// read from the database by the event handler.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_RECORD:
				if (data.hasExtra("create")) {
					long objectId = data.getLongExtra("objectId", -1);
					int objectType = data.getIntExtra("objectType", -1);
					eventBus.post(new CreateActEvent(objectId, objectType));
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Carries an upload-count broadcast; its async handler re-posts the same values as
	 * UplodMainMySubject so the row update runs on the main thread.
	 */
	private class UplodCIREvent {
		public int count;
		public long objectId;
		public int objectType;
		public UplodCIREvent(int count, long objectId, int objectType) {
			this.count = count;
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	
	private class UplodMainMySubject {
		public int count;
		public long objectId;
		public int objectType;
		public UplodMainMySubject(int count, long objectId, int objectType) {
			this.count = count;
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	
	private class EditActEvent {
		public long objectId;
		public int objectType;
		public EditActEvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	private class DeleteActEvent {
		public long objectId;
		public int objectType;

		public DeleteActEvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	private class CreateActEvent {
		public long objectId;
		public int objectType;

		public CreateActEvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	/**
	 * Type 0 redraws the current list, and returnTop scrolls it to the first row; type 1 appends
	 * actList as a loaded page.
	 */
	private class FreshMainEvent {
		public int type;
		public List<Activiti> actList;
		public boolean returnTop;

		public FreshMainEvent(int type, List<Activiti> actList,
				boolean returnTop) {
			this.type = type;
			this.actList = actList;
			this.returnTop = returnTop;
		}
	}

	/**
	 * Marker event: triggers the server fetch.
	 */
	private class RequestDataEvent {
	}

	/**
	 * Marker event: triggers a database page read.
	 */
	private class LoadLocalDataEvent {
	}

	public void onEventMainThread(FreshMainEvent event) {
		List<Activiti> actList = event.actList;
		switch (event.type) {
		case 0:
			adapter.setList(list);
			if (event.returnTop) {
				refreshListView.getRefreshableView().setSelection(0);
			}
			break;
		case 1:// 上拉加载更多
			// Pages hold 20 rows but 21 are read. With 45 stored rows, offsets 0 and 20 each
			// return 21 and add 20; offset 40 returns 5, so the completion toast shows and the 5
			// rows are added.
			if ((actList == null || actList.isEmpty())) {
				ToastUtil
						.showToast(this, R.string.load_complete_tip,
								Toast.LENGTH_SHORT);
			} else {
				if (actList.size() <= 20) {
					ToastUtil
							.showToast(this, R.string.load_complete_tip,
									Toast.LENGTH_SHORT);
				} else {
					actList = actList.subList(0, 20);
				}
				list.addAll(actList);
			}
			// Every type-1 result ends the pull indicator and clears flashIng, even an empty page.
			adapter.setList(list);
			refreshListView.onRefreshComplete();
			flashIng = false;
			break;
		default:
			break;
		}
	}

	public void onEventAsync(RequestDataEvent event) {
		// The request is synchronous, which is acceptable only because async handlers run off the
		// main thread; the scope is sent as subjectId or as schoolClassId.
		String url = GrowBookUtils.getBaseUrl(this) + "activity/list";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (subjectId > 0) {
			values.add(new BasicNameValuePair("subjectId", String
					.valueOf(subjectId)));
		} else {
			values.add(new BasicNameValuePair("schoolClassId", String
					.valueOf(sc.getId())));
		}
		String str = BaseRequest.postRequest(url, values);
		// A failed request leaves the database untouched, and the local page is still shown.
		parseData(str);
		// loadLoaclData touches the list, so it is sent back to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadLoaclData();
			}
		});
	}

	private void parseData(String str) {
		try {
			// The result code and the data array are read before anything is deleted, so a
			// response lacking them leaves the stored rows unchanged.
			if (StringUtil.hasLength(str)) {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0 && !obj.isNull("data")) {
					List<Activiti> actList = JsonParseUtil
							.parseActivities(obj.getJSONArray("data"));
					// 数据保存本地
					if (subjectId > 0) {
						ActivityDBService.getInstance()
								.deleteAllBySubjectid(subjectId);
					} else {
						ActivityDBService
								.getInstance()
								.deleteAllBySchoolClassIdAndSubjectIsNull(
										sc.getId());
					}
					ActivityDBService.getInstance().saveActivities(actList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void onEventAsync(LoadLocalDataEvent event) {
		List<Activiti> actList;
		// one extra row is fetched to tell whether more pages exist
		if (subjectId > 0) {
			// The offset is the number of rows already shown; a fresh refresh reads from 0 because
			// the list was cleared first.
			actList = ActivityDBService.getInstance()
					.findPageByAndSubjectIdOrderByStartAtDesc(subjectId,
							list.size(), 21);
		} else {
			actList = ActivityDBService
					.getInstance()
					.findPageByAndSchoolClassIdAndSubjectIsNullOrderByStartAtDesc(
							sc.getId(), list.size(), 21);
		}

		// Only rows with resources get them attached, along with the number of their status-0 sync
		// actions of record type 2, which the progress UI uses as the total to upload.
		for (Activiti act : actList) {
			List<ActivityResource> arList = ActivityResourceDBService
					.getInstance().findLimitByActivityIdOrderByIdx(act.getId());
			if (!arList.isEmpty()) {
				act.setActivityResourceList(arList);
				int saList = (int) SynchronizeActionDBService.getInstance()
						.findCountByStatusAndRecordIdAndRecordType(0, act.getId(), 2);
				act.setUnUplodCount(saList);
			}
		}
		eventBus.post(new FreshMainEvent(1, actList, false));
	}

	public void onEventAsync(CreateActEvent event) {
		Activiti act = ActivityDBService.getInstance().findById(event.objectId);
		// The new record is shown only if it belongs to this screen: either its subject equals
		// subjectId, or it has no subject (null or not positive) and the screen is in class mode.
		if (act != null
				&& ((act.getSubjectId() != null && act.getSubjectId().equals(
						subjectId))
				|| ((act.getSubjectId() == null || act.getSubjectId() <= 0)
						&& this.subjectId <= 0))) {
			// A final copy so the Runnable can capture it; the list is changed on the UI thread.
			final Activiti newAct = act;
			List<ActivityResource> arList = ActivityResourceDBService
					.getInstance().findLimitByActivityIdOrderByIdx(
							event.objectId);
			if (!arList.isEmpty()) {
				act.setActivityResourceList(arList);
				int saList = (int) SynchronizeActionDBService.getInstance()
						.findCountByStatusAndRecordIdAndRecordType(0, act.getId(), 2);
				act.setUnUplodCount(saList);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// New records go to the top, so the offset for the next page grows by one.
					list.add(0, newAct);
					eventBus.post(new FreshMainEvent(0, null, false));
				}
			});
		}
	}

	public void onEventMainThread(DeleteActEvent event) {
		// Only activity records are handled; a redraw is posted even when no id matched.
		if (event.objectType == 2) {
			for (int i = 0; i < list.size(); i++) {
				Activiti act = list.get(i);
				if (act.getId() == event.objectId) {
					list.remove(i);
				}
			}
			eventBus.post(new FreshMainEvent(0, null, false));
		}
	}
	
	public void onEventMainThread(EditActEvent event) {
			// The record is reloaded from the database so the row shows its edited state.
			Activiti act = ActivityDBService
					.getInstance().findById(event.objectId);
			if (act != null) {
				for (int i = 0; i < list.size(); i++) {
					Activiti tempAct = list.get(i);
					if(act.getId().equals(tempAct.getId())){
						// The same scope test as on create: a record still in scope is replaced
						// with a fresh unuploaded count, and one that has moved to another subject
						// is removed.
						if ((act.getSubjectId() != null && act.getSubjectId().equals(
						subjectId))
				|| ((act.getSubjectId() == null || act.getSubjectId() <= 0)
						&& this.subjectId <= 0)) {
							int saList = (int) SynchronizeActionDBService.getInstance()
							.findCountByStatusAndRecordIdAndRecordType(0, act.getId(), 2);
							act.setUnUplodCount(saList);
							list.set(i, act);
						} else {
							list.remove(i);
						}
						eventBus.post(new FreshMainEvent(0, null, false));
						// Only the first row with a matching id is handled.
						break;
					}
				}
			}
	}

	/**
	 * Views of the row being painted, found again on each updateProgress call.
	 */
	private LinearLayout ll_uplod;
	private TextView tv_uplod_percent, tv_uplod_count;
	private ProgressBar uplod_progress_bar;
	
	public void onEventAsync(UplodCIREvent event) {
		eventBus.post(new UplodMainMySubject(event.count,event.objectId,event.objectType));
	}
	
	public void onEventMainThread(UplodMainMySubject event) {
		initData(event.count,event.objectId,event.objectType);
	}
	
	/**
	 * Applies an upload count to its row. The uploaded count is the total minus the broadcast
	 * count, so a total of 5 and a count of 2 give 3. The animation runs in hundredths of an item.
	 */
	private void initData(int count, long recordId, int objectType){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() != null
					&& (list.get(i).getId().longValue() == recordId)) {
				list.get(i).setIsUplodCount(list.get(i).getUnUplodCount() - count);
				// Cleared so that a thread started now is not stopped at once by an earlier
				// refresh.
				flashIng = false;
				// For a record other than the last animated one, a new thread runs from 0 up to
				// uploaded × 100; in the example, 0 up to 300.
				if (list.get(i).getId().longValue() != upThreadObjectId) {
					if(upThreadObjectId == -1) {
						upThreadObjectId = list.get(i).getId();
						myUplodThread = new MyUplodThread(0, list.get(i).getIsUplodCount() * 100,
								list.get(i).getId(),
								list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					} else {
						upThreadObjectId = list.get(i).getId();
						myUplodThread = new MyUplodThread(0, list.get(i).getIsUplodCount() * 100,
								list.get(i).getId(),
								list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					}
				} else {
					// For the same record, a live thread is retargeted; otherwise a new one starts
					// at the current value and setIndex sets its segment start.
					if (myUplodThread.isAlive()) {
						myUplodThread.setIndex(list.get(i).getIsUplodCount() * 100,
								list.get(i).getUnUplodCount() * 100);
					} else {
						myUplodThread = new MyUplodThread(list.get(i).getIsUplodCount() * 100, list.get(i)
								.getIsUplodCount() * 100, list.get(i).getId(), list
								.get(i).getUnUplodCount() * 100);
						myUplodThread.setIndex(list.get(i)
								.getIsUplodCount() * 100, list.get(i)
								.getUnUplodCount() * 100);
						myUplodThread.start();
					}
				}
				break;
			}
		}
	}

	private MyUplodThread myUplodThread;

	// Animates an item's upload progress in ten 100 ms steps via the handler
	public class MyUplodThread extends Thread {
		/**
		 * Start of the current segment; it stays 0 unless setIndex moves it.
		 */
		int isEndIndex = 0;
		/**
		 * Last value sent to the handler, in hundredths of an item.
		 */
		int isEndIndexOld = 0;
		/**
		 * Value reached on the tenth step.
		 */
		int isEndIndexNew = 100;
		int threadCount = 0;
		long threadObjectId;
		boolean threadFlag;
		int sum;

		public MyUplodThread(int isEndIndexOld, int isEndIndexNew,
				long threadObjectId, int sum) {
			this.threadObjectId = threadObjectId;
			this.threadFlag = true;
			this.isEndIndexOld = isEndIndexOld;
			this.isEndIndexNew = isEndIndexNew;
			this.sum = sum;
		}

		/**
		 * Restarts the ten steps toward a new target, beginning one item below it. A target of 300
		 * starts at 200 and sends 210, 220, and so on up to 300.
		 */
		public void setIndex(int isEndIndexNew, int sum) {
			Log.w(TAG, "setIndex.isEndIndexNew=="+isEndIndexNew);
			this.threadCount = 0;
			this.threadFlag = true;
			this.isEndIndexNew = isEndIndexNew;
			this.isEndIndex = isEndIndexNew - 100;
			this.sum = sum;
		}

		@Override
		public void run() {
			// Each pass sleeps 100 ms and checks flashIng before and after the sleep, so a refresh
			// abandons the animation without sending a message.
			while (threadFlag) {
				if(flashIng) {
					break;
				}
				Message message;
				try {
					if (threadCount < 9) {
						threadCount++;
						message = handler.obtainMessage();
						message.what = 1;
						Thread.sleep(100);
						if(flashIng) {
							break;
						}
					} else {
						// The tenth step clears threadFlag so the loop ends, and sends message
						// type 2 instead of 1.
						threadFlag = false;
						message = handler.obtainMessage();
						message.what = 2;
						threadCount++;
						Thread.sleep(100);
						if(flashIng) {
							break;
						}
					}
					// Linear step with integer division. From 0 toward 250, step 3 gives 0 + 3 ×
					// 250 / 10 = 75.
					isEndIndexOld = isEndIndex +  threadCount * (isEndIndexNew - isEndIndex) / 10;
					Log.w(TAG, "thread.isEndIndexOld=="+isEndIndexOld);
					message.arg1 = isEndIndexOld;
					message.obj = threadObjectId;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and the list.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int count,sum,isUplodNow,scale;
			switch (msg.what) {
			case 1:
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId() != null && list.get(i).getId() == (long) msg.obj) {

						count = list.get(i).getIsUplodCount();

						 isUplodNow = msg.arg1;
						 sum = list.get(i).getUnUplodCount();

						// The animated value is capped at the real uploaded count. With 3 of 5
						// uploaded, an arg1 of 210 shows 2/5 at 42%, and an arg1 of 350 is capped
						// to 3/5 at 60%.
						scale = toScale(isUplodNow, sum * 100);

						if (isUplodNow > count * 100) {
							scale = toScale(count * 100, sum * 100);
							updateProgress(i, count, scale);
						} else {
							updateProgress(i, isUplodNow / 100, scale);
						}
					}
				}

				break;
			// Type 2 is the final step and is painted the same way as type 1.
			case 2:
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId() != null && list.get(i).getId() == (long) msg.obj) {

						count = list.get(i).getIsUplodCount();
						sum = list.get(i).getUnUplodCount();
						isUplodNow = msg.arg1;

						scale = toScale(isUplodNow, sum * 100);

						if (isUplodNow > count * 100) {
							scale = toScale(count * 100, sum * 100);
							updateProgress(i, count, scale);
						} else {
							updateProgress(i, isUplodNow / 100, scale);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void updateProgress(int listViewItemPosition, int isUplodNow, int scale){
		// Only visible rows have child views, so the list index is turned into a child index.
		ListView listView = refreshListView.getRefreshableView();
		//first position in list
		final int firstPo = listView.getFirstVisiblePosition();
		//last position in list
		final int lastPo = listView.getLastVisiblePosition();
		//relative position
		final int relativePo = firstPo == 0 ? listViewItemPosition + 1 : listViewItemPosition - firstPo + 1;
		View view = listView.getChildAt(relativePo);
		// Rows that are off screen get no update; they are painted again only by later messages.
		if (view != null)  {
			ll_uplod = (LinearLayout) view.findViewById(R.id.ll_uplod);
			tv_uplod_percent = (TextView) view.findViewById(R.id.tv_uplod_percent);
			tv_uplod_count = (TextView) view.findViewById(R.id.tv_uplod_count);
			uplod_progress_bar = (ProgressBar) view.findViewById(R.id.uplod_progress_bar);
			uplod_progress_bar.setMax(100);
			// At 100% the progress area is hidden.
			if(scale < 100){
				ll_uplod.setVisibility(View.VISIBLE);
				tv_uplod_percent.setText(scale+"%");
				tv_uplod_count.setText(isUplodNow+"/"+list.get(listViewItemPosition).getUnUplodCount());
				uplod_progress_bar.setProgress(scale);
			}else{
				ll_uplod.setVisibility(View.GONE);
			}
		}
	}
	
	/* 四舍五入 */
	private static int toScale(int count, int sum) {
		// Returns count/sum as a whole percent, with the tenth digit deciding the rounding; equal
		// inputs, including 0 and 0, and any exception return 100.
		int i = 100;
		if (count == sum) {
			return i;
		} else {
			try {
				// US symbols make the decimal separator a dot, so parseDouble can read the text
				// back.
				DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
				Double v1 = Double.parseDouble(df.format((double) count / sum
						* 100));
				BigDecimal a = new BigDecimal(v1);
				float b = 0;
				// Rounding mode 1 truncates to one decimal. For example, 2/3 gives 66.67, then
				// "66.6"; the digit 6 rounds it up to 67, while 1/3 gives "33.3" and rounds down
				// to 33.
				String s = a.setScale(1, 1).toString();
				Integer integer = Integer.valueOf(s.substring(
						s.length() - 1, s.length()));
				if (integer >= 5) {
					b = (Float.parseFloat(a.setScale(0, BigDecimal.ROUND_CEILING).toString()));
				} else {
					b = (Float.parseFloat(a.setScale(0, BigDecimal.ROUND_DOWN).toString()));
				}

				return Integer.parseInt((b + "").split("\\.")[0]);
			} catch (Exception e) {
			}
			return i;
		}

	}

	/**
	 * Opens the detail screen with the same extras as the list's item click, except for from.
	 */
	private void startToActInfoDetailActivity(Activiti act) {
		if (act != null) {
			Intent intent = new Intent(SubjectActsActivity.this,
					ActInfoDetailActivity.class);
			intent.putExtra("objectId", act.getId());
			intent.putExtra("objectType", 2);
			startActivity(intent);
		}
	}

	private MyClipBoardLongClickListener clipBoardLongClickListener = null;

	/**
	 * Any TextView long-press opens the copy dialog with its text; returning true consumes the
	 * event, so no click follows.
	 */
	public class MyClipBoardLongClickListener implements
			View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (v instanceof TextView) {
				showClipDialog(((TextView) v).getText().toString());
			}
			return true;
		}
	}

	private Dialog clipDialog;
	private Button btnClipBoard;
	private String clipBoardContent;

	private void showClipDialog(String content) {
		// The dialog is built once, at 80% of the screen width, and reused afterwards; only the
		// saved content changes per call.
		if (clipDialog == null) {
			clipDialog = new Dialog(SubjectActsActivity.this);
			clipDialog.setContentView(R.layout.dialog_clip_board);
			Window window = clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			wl.width = (int) (ScreenUtil
					.screenWidthPixels(SubjectActsActivity.this) * 0.8);
			window.setAttributes(wl);
			btnClipBoard = (Button) clipDialog
					.findViewById(R.id.btn_clip_board);
			btnClipBoard.setOnClickListener(this);
		}
		clipBoardContent = content;
		clipDialog.show();
	}

	private void hideClipDialog() {
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
	}

	/**
	 * setPosition must run before a click; the index goes straight into list, with no header
	 * offset, unlike the list's own item click.
	 */
	public class MyContentClickListener implements View.OnClickListener {

		private int indexPosition;

		public void setPosition(int position) {
			indexPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				if (list.get(indexPosition) != null) {
					startToActInfoDetailActivity(list.get(indexPosition));
				}
			}
		}
	}

	/**
	 * Opens the detail screen for the stored row, whichever grid cell was tapped, and with no
	 * double-click guard.
	 */
	public class MyGridViewItemOnclickListener implements
			AdapterView.OnItemClickListener {
		private int indexPosition;

		public void setPosition(int position) {
			indexPosition = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			startToActInfoDetailActivity(list.get(indexPosition));
		}

	}

	/**
	 * A tap on the grid's blank area opens the stored row's detail screen.
	 */
	public class MyNoScrollGridViewBlankClickListener implements
			NoScrollGridView.OnNoItemClickListener {
		private int indexPosition;

		public void setPosition(int position) {
			indexPosition = position;
		}

		@Override
		public void onNoItemClick() {
			if (!BtnClickUtils.isFastDoubleClick()) {
				startToActInfoDetailActivity(list.get(indexPosition));
				Activiti activiti = list.get(indexPosition);
			}
		}
	}

	/**
	 * A tap on a single resource opens the stored row's detail screen, guarded against double
	 * clicks.
	 */
	public class MySingleResourceClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int position) {
			indexPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				startToActInfoDetailActivity(list.get(indexPosition));
			}
		}
	}
}
