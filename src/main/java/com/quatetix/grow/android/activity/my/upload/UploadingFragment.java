/*
 * Shows the pending upload actions in a sticky-header grid, grouped by the record they belong to,
 * and keeps each row's progress current from broadcasts. initData reads every uploading
 * SynchronizeAction and groups actions sharing a record id and record index type into one
 * UploadingMedia with its own section number. sortSynList then orders the groups by record
 * creation time and flattens their actions into synList, the list handed to the grid adapter. A
 * receiver registered in onCreate and unregistered in onDestroy matches each upload event to an
 * entry in synList, then redraws that row or, on success, drops it. Nothing is loaded unless
 * accountId is positive when the activity is created.
 */
package com.quatetix.grow.android.activity.my.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.adapter.UploadingFragmentGridAdapter;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.myentity.UploadingMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class UploadingFragment extends BaseFragment {

	private static final String TAG = "UploadingFragment";
	/**
	 * Action name of one of the two broadcasts the receiver listens for; the receiver picks its
	 * branch from the extras, not from which action arrived.
	 */
	public static final String UPLOADING_RECEIVER = "com.quatetix.grow.android.activity.my.upload.uploadingReceiver";

	/**
	 * Groups keyed as recordId_recordIndexType, so record 7 of type 1 gives "7_1". The linked map
	 * keeps groups in the order they were first met, which is also the order of their section
	 * numbers.
	 */
	private LinkedHashMap<String, UploadingMedia> map = new LinkedHashMap<String, UploadingMedia>();
	/**
	 * Scratch list used only to sort the groups in sortSynList; it is rebuilt on each call.
	 */
	private ArrayList<UploadingMedia> umList = new ArrayList<UploadingMedia>();
	private UploadingMediaComparator umComparator;

	private UploadingFragmentGridAdapter adapter;
	private StickyGridHeadersGridView mGridView;
	
	
	private LinearLayout noContentLayout;

	Toast toast;

	/**
	 * Flat list of actions in display order, one grid item each. It is given to the adapter once
	 * and afterwards only cleared, refilled and trimmed in place, and its indexes are the ones
	 * updateProgress translates.
	 */
	private ArrayList<SynchronizeAction> synList= new ArrayList<SynchronizeAction>();
	
	/**
	 * Outcome codes that updateSynchronizeActionProgress switches on.
	 */
	private static final int PROGRESS = 1;
	private static final int UPLOAD_SUCCESS= 2;
	private static final int UPLOAD_FAILD = 3;
	

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		Log.d(TAG, "------onInflate" );
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "------onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "------onCreate");
		
		// register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPLOADING_RECEIVER);
		filter.addAction("com.quatetix.grow.android.activity.broadcast.thumb");
		// Registered here and unregistered in onDestroy, so it spans the whole fragment lifetime
		// and can fire before initData has built the grid.
		parentActivity.registerReceiver(myReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "------onCreateView");
		View view = inflater.inflate(R.layout.fragment_uploading, container,
				false);

		mGridView = (StickyGridHeadersGridView) view
				.findViewById(R.id.asset_gird);
		noContentLayout = (LinearLayout) view.findViewById(R.id.no_content);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "------onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "------onActivityCreated");

		// 加载数据
		if (accountId > 0) {
			// With a non-positive accountId this is skipped, adapter stays null and the receiver
			// ignores every broadcast.
			initData();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, "------onViewStateRestored");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "------onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "------onResume");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "------onSaveInstanceState");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "------onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "------onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "------onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "------onDestroy");
		// Unregister
		if (myReceiver != null) {
			parentActivity.unregisterReceiver(myReceiver);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "------onDetach");
	}

	private void initData() {
		umComparator = new UploadingMediaComparator();

		// Image loading continues during a slow scroll but pauses during a fling.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		mGridView.setAreHeadersSticky(false);
		// The adapter is built around synList while it is still empty; sortSynList fills it
		// afterwards.
		adapter = new UploadingFragmentGridAdapter(
				parentActivity, synList, accountId,mGridView);
		
		mGridView.setAdapter(adapter);
		
		List<SynchronizeAction> saList = SynchronizeActionDBService
				.getInstance().findAllUploadingOrderByDataTypeAndRecordCreateAt();
		
		UploadingMedia um;

		// Sections start at 1 and rise once per new group, following the order the query returns
		// actions, not the later sorted order.
		int section = 1;

		map.clear();
		for (SynchronizeAction sa : saList) {
			String key = sa.getRecordId() + "_" + sa.getRecordIndexType();
			um = map.get(key);
			if (um == null) {
				// record index type: 1 album, 2 activity, 3/4 notice, 5 blog
				switch (sa.getRecordIndexType()) {
				case 1:
					Album album = AlbumDBService.getInstance().findById(
							sa.getRecordId());
					if (album != null)
						um = new UploadingMedia(sa.getRecordId(), sa
								.getRecordIndexType(), album.getName(), album
								.getStartAt(), section);
					break;
				case 2:
					Activiti act = ActivityDBService.getInstance().findById(
							sa.getRecordId());
					if (act != null)
						um = new UploadingMedia(sa.getRecordId(), sa
								.getRecordIndexType(), act.getName(), act
								.getStartAt(), section);
					break;
				case 3:
				case 4:
					Notice notice = NoticeDBService.getInstance().findById(
							sa.getRecordId());
					if (notice != null)
						um = new UploadingMedia(sa.getRecordId(), sa
								.getRecordIndexType(), notice.getName(), notice
								.getStartAt(), section);
					break;
				case 5:
					Blog blog = BlogDBService.getInstance().findById(
							sa.getRecordId());
					if (blog != null)
						um = new UploadingMedia(sa.getRecordId(), sa
								.getRecordIndexType(), blog.getName(), blog
								.getStartAt(), section);
					break;
				default:
					break;
				}

				// Falls back to the action's own name and creation time when the record's row is
				// missing or the index type is outside 1 to 5, so every action still gets a group.
				if (um == null) {
					um = new UploadingMedia(sa.getRecordId(), sa
							.getRecordIndexType(), sa.getRecordName(), sa
							.getRecordCreateAt(), section);
				}

				map.put(key, um);
				section++;
			}

			// Example: actions for record 7 type 1, record 7 type 1 and record 3 type 5 give keys
			// 7_1, 7_1, 3_5 and sections 1, 1, 2, and each action is stamped with its group's
			// section.
			sa.setSection(um.getSection());
			um.getSaList().add(sa);
		}

		sortSynList();
	}

	private void sortSynList() {
		// Visibility follows whether any group was built; the list is refilled below either way.
		if(map.isEmpty()){
			noContentLayout.setVisibility(View.VISIBLE);
		}else{
			noContentLayout.setVisibility(View.GONE);
		}
		umList.clear();
		synList.clear();
		if (map != null) {			
			for (UploadingMedia um : map.values()) {
				umList.add(um);
			}
		}

		// Ascending by getRecordCreateAt; Collections.sort is stable, so groups with equal values
		// keep their first-appearance order.
		Collections.sort(umList, umComparator);

		// Each group's actions stay together and in their query order, so synList reads group by
		// group.
		for (UploadingMedia um : umList) {
			if (!um.getSaList().isEmpty()) {
				synList.addAll(um.getSaList());
			}
		}

		adapter.notifyDataSetChanged();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing is listed before initData has run.
			if (adapter == null) {
				return;
			}
			// Missing ids default to -1; objectType is compared with each action's record index
			// type.
			long recordId = intent.getLongExtra("recordId", -1L);
			int objectType = intent.getIntExtra("objectType", -1);
			long objectId = intent.getLongExtra("objectId", -1L);
			// Only the first extra present among progress, success, faild and reloadImage is acted
			// on, checked in that order.
			if (intent.hasExtra("progress")) {
				int progress = intent.getIntExtra("progress", 0);
				updateSynchronizeActionProgress(progress,recordId,objectType,objectId,PROGRESS);
			}else if (intent.hasExtra("success")) {
				
				updateSynchronizeActionProgress(100,recordId,objectType,objectId,UPLOAD_SUCCESS);
			}else if (intent.hasExtra("faild")) {
				// A failure sets the row's progress to 0 but keeps it listed.
				updateSynchronizeActionProgress(0,recordId,objectType,objectId,UPLOAD_FAILD);
			}else if (intent.hasExtra("reloadImage")) {
				adapter.notifyDataSetChanged();//这时候要确保缩略图已经生成了。
			}

		}
	};

	private void updateSynchronizeActionProgress(int progress, long recordId,
			int recordIndexType, long objectId, int type) {
		// If no action matches, tempSa stays null and gridItemIndex stays 0, and that pair is what
		// the progress and failure branches pass on.
		int gridItemIndex = 0;
		SynchronizeAction tempSa = null;
		// Linear search for the first action with the same object id, record id and record index
		// type; its progress is set here, before the branch below runs.
		for (int i = 0; i < synList.size(); i++) {
			SynchronizeAction sa = synList.get(i);
			if (sa.getObjectId() == objectId && sa.getRecordId() == recordId
					&& sa.getRecordIndexType() == recordIndexType) {
				tempSa = sa;
				sa.setProgress(progress);
				gridItemIndex = i;
				break;
			}
		}
		switch(type){
		case PROGRESS:
			updateProgress(gridItemIndex,tempSa);
			break;
		case UPLOAD_SUCCESS:
			// Only a matched action is removed. Removal shifts later items up by one, so a full
			// notify redraws the grid instead of a single row.
			if(tempSa != null && synList.size() > gridItemIndex){
				synList.remove(gridItemIndex);
			}
			// The empty layout is shown once the last action leaves; it is not hidden again here.
			if(synList.isEmpty()){
				noContentLayout.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			break;
		case UPLOAD_FAILD:
			updateProgress(gridItemIndex,tempSa);
			break;
		}
	}

	private void updateProgress(int gridItemIndex,SynchronizeAction sa) {
		// Converts the index in synList into the position the sticky-header grid uses, then asks
		// the adapter to redraw just that item.
		int stickyGridItemPosition = mGridView
				.translateAdapterPosition(gridItemIndex);
		adapter.updateItemView(stickyGridItemPosition, sa);
	}



	/**
	 * Orders groups ascending by getRecordCreateAt, the value sortSynList relies on.
	 */
	private class UploadingMediaComparator implements Comparator<UploadingMedia> {

		@Override
		public int compare(UploadingMedia lhs, UploadingMedia rhs) {
			return lhs.getRecordCreateAt().compareTo(rhs.getRecordCreateAt());
		}

	}
}
