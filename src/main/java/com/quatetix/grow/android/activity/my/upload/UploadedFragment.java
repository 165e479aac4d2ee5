/*
 * Shows uploads that have already been synchronized, grouped by the record they belong to, in a
 * sticky-header grid. initData loads every uploaded SynchronizeAction from the database and passes
 * each one to addSynchronizedMedia, which groups actions in map under a recordId_recordIndexType
 * key and gives each new group the next section number. resetAdapterList then orders the groups
 * newest record first and flattens their actions into saList, the list the adapter shows. Two
 * receivers keep the view current: myReceiver adds one action when an upload reports success, and
 * clearReceiver deletes all uploaded rows. Both are registered in onCreate and removed in
 * onDestroy.
 */
package com.quatetix.grow.android.activity.my.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.adapter.UploadedFragmentGridAdapter;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.myentity.UploadingMedia;
import com.quatetix.grow.android.util.DebugUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists finished uploads grouped per record. Each group is one UploadingMedia holding its
 * SynchronizeActions, and is shown as one section of the sticky-header grid.
 */
public class UploadedFragment extends BaseFragment {
	private static final String TAG = "UploadedFragment";
	/**
	 * One action string serves both the app-wide receiver and the local clear broadcast that
	 * UploadFragmentActivity sends.
	 */
	public static final String UPLOADED_RECEIVER="com.quatetix.grow.android.activity.my.upload.uploadedReceiver";
	private StickyGridHeadersGridView mGridView;
	private LinearLayout  noContentLayout;
	private UploadedFragmentGridAdapter adapter;
	/**
	 * Groups keyed by recordId_recordIndexType; resetAdapterList sorts them again, so insertion
	 * order does not decide what is displayed.
	 */
	private LinkedHashMap<String, UploadingMedia> map=new LinkedHashMap<String, UploadingMedia>();
	private ArrayList<UploadingMedia> umList=new ArrayList<UploadingMedia>();
	/**
	 * This same instance is handed to the adapter in initData and refilled in place by
	 * resetAdapterList, so replacing it would cut the adapter off from updates.
	 */
	private List<SynchronizeAction> saList=new ArrayList<SynchronizeAction>();
	
	private UploadedMediaComparator umComparator;
	private SynchronizeActionComparator saComparator;
	/**
	 * Next section number, starting at 1 and advanced once per new group.
	 */
	private int section=1;
	
	
    @Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		DebugUtils.d(TAG, "------onInflate");
	}
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtils.d(TAG, "------onAttach");
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtils.d(TAG, "------onCreate");
		IntentFilter filter=new IntentFilter(UPLOADED_RECEIVER);
		// Each receiver checks its own extra, success or clearData, so it ignores intents meant
		// for the other.
		parentActivity.registerReceiver(myReceiver, filter);
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(clearReceiver, new IntentFilter(UPLOADED_RECEIVER));
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtils.d(TAG, "------onCreateView");
		View view=inflater.inflate(R.layout.fragment_uploading, container,false);
		mGridView=(StickyGridHeadersGridView) view.findViewById(R.id.asset_gird);
    	noContentLayout= (LinearLayout) view.findViewById(R.id.no_content);
    	return view;
	}
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DebugUtils.d(TAG, "------onViewCreated");
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugUtils.d(TAG, "------onActivityCreated");
		// With no positive account id initData never runs, adapter stays null, and
		// resetAdapterList and myReceiver then do nothing.
		if(accountId>0){
			initData();
		}
	}
    
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		DebugUtils.d(TAG, "------onViewStateRestored");
	}
    
	@Override
	public void onStart() {
		super.onStart();
		DebugUtils.d(TAG, "------onStart");
	}
    
	@Override
	public void onResume() {
		super.onResume();
		DebugUtils.d(TAG, "------onResume");
		
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugUtils.d(TAG, "------onSaveInstanceState");
	}
    
	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.d(TAG, "------onPause");
	}
    
	@Override
	public void onStop() {
		super.onStop();
		DebugUtils.d(TAG, "------onStop");
	}
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugUtils.d(TAG, "------onDestroyView");
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtils.d(TAG, "------onDestroy");
		// Unregisters from both the activity and the local manager to match the two registrations
		// in onCreate.
		if (myReceiver != null) {
			parentActivity.unregisterReceiver(myReceiver);
		}
		if (clearReceiver != null) {
			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(clearReceiver);
		}
	}
    
	@Override
	public void onDetach() {
		super.onDetach();
		DebugUtils.d(TAG, "------onDetach");
	}

	private void initData() {
		umComparator=new UploadedMediaComparator();
		saComparator=new SynchronizeActionComparator();
		// With these flags Universal Image Loader keeps loading during a slow scroll and pauses
		// only during a fling.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mGridView.setAreHeadersSticky(false);
		adapter=new UploadedFragmentGridAdapter(parentActivity,saList,accountId);
		mGridView.setAdapter(adapter);
		
		
		// Actions are added in the query's order without sorting each group, which is what passing
		// false means.
		List<SynchronizeAction> list=SynchronizeActionDBService.getInstance().findAllUploadedOrderByDataTypeAndRecordCreateAtDesc();
		map.clear();
		for(SynchronizeAction sa:list){
			addSynchronizedMedia(sa,false);
		}
	
		  resetAdapterList();
	}

	
	/**
	 * Example key: recordId 42 with type 2 gives "42_2". The first action for a key builds its
	 * group from the album (type 1), activity (type 2) or notice (types 3 and 4) name and start
	 * time; if the type is not listed or the record is not found, it uses the action's own
	 * recordName and recordCreateAt. Every action takes its group's section number, and when flag
	 * is true the group's actions are sorted by id again.
	 */
	private void addSynchronizedMedia(SynchronizeAction sa,boolean flag){
		if(null!=sa){
			String key=sa.getRecordId()+"_"+sa.getRecordIndexType();
			UploadingMedia um=map.get(key);
			if(null==um){
				switch (sa.getRecordIndexType()) {
				case 1:
					Album album=AlbumDBService.getInstance().findById(sa.getRecordId());
					if(album!=null){
						um=new UploadingMedia(sa.getRecordId(),sa.getRecordIndexType(),album.getName(),album.getStartAt(), section);
					}
					break;
				case 2:
					Activiti act=ActivityDBService.getInstance().findById(sa.getRecordId());
					if(act!=null){
						um=new UploadingMedia(sa.getRecordId(),sa.getRecordIndexType(),act.getName(),act.getStartAt(), section);
					}
					break;
				case 3:
				case 4:
					Notice notice=NoticeDBService.getInstance().findById(sa.getRecordId());
					if(notice!=null){
						um=new UploadingMedia(sa.getRecordId(),sa.getRecordIndexType(),notice.getName(),notice.getStartAt(), section);
					}
					break;
				default:
					break;
				}
				
				if(null==um){
					um=new UploadingMedia(sa.getRecordId(),sa.getRecordIndexType(),sa.getRecordName(),sa.getRecordCreateAt(), section);
				}
				map.put(key,um );
				// The counter moves only when a new group is made, so every action of one record
				// shares a single section number.
				section++;
			}
			
			sa.setSection(um.getSection());
			um.getSaList().add(sa);
			if(flag){
				Collections.sort(um.getSaList(), saComparator);
			}
		}
	}
	
	
	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The rows are deleted from the database before the map is emptied, so a later
			// initData does not bring them back.
			if(intent.hasExtra("clearData")){
				SynchronizeActionDBService.getInstance().deleteAllUploaded();
				map.clear();
				resetAdapterList();
			}
		}
	};
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.hasExtra("success")){
				// The action is read again from the database by its id extra; nothing changes
				// unless it is found and initData has already created the adapter.
				long saId=intent.getLongExtra("id", -1l);
				SynchronizeAction sa=SynchronizeActionDBService.getInstance().findById(saId);
				if(sa!=null&&adapter!=null){
					addSynchronizedMedia(sa, true);
					resetAdapterList();
				}
				
			}
			
		}
	};
	
	private class SynchronizeActionComparator implements  Comparator<SynchronizeAction>{

		@Override
		public int compare(SynchronizeAction lhs, SynchronizeAction rhs) {
			// Actions within a group are ordered by ascending id.
			return lhs.getId().compareTo(rhs.getId());
		}
	}
	
	private class UploadedMediaComparator implements Comparator<UploadingMedia> {
		@Override
		public int compare(UploadingMedia lhs, UploadingMedia rhs) {
			// The arguments are reversed so that a later recordCreateAt sorts first.
			return rhs.getRecordCreateAt().compareTo(lhs.getRecordCreateAt());
		}
	}
	
	/**
	 * Rebuilds the adapter's list: the empty view is shown only when no group exists, the groups
	 * are sorted newest first and their actions are joined in that order. Example: group A,
	 * created later with actions A1 and A2, and group B with B1 give saList A1, A2, B1.
	 */
	private void resetAdapterList(){
		if(adapter==null){
			return;
		}
		if(map.isEmpty()){
			noContentLayout.setVisibility(View.VISIBLE);
		}else{
			noContentLayout.setVisibility(View.GONE);
		}
		
		umList.clear();
		saList.clear();
		if(map!=null){
			for(UploadingMedia uploadedMedia:map.values()){
				umList.add(uploadedMedia);
			}
		}
		
		Collections.sort(umList,umComparator);
		
		for(UploadingMedia um:umList){
			if(!um.getSaList().isEmpty()){
				saList.addAll(um.getSaList());
			}
		}
		
		adapter.notifyDataSetChanged();
		
		
	}
}
