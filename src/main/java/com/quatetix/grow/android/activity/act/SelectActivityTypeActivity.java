/*
 * Lets the user pick one activity or blog type, or none, from a single-choice list and returns the
 * choice to the caller. The list holds the passed-in types plus a trailing null row that means no
 * type. The right header button opens EditActivityTypeActivity with the current types. When it
 * returns OK, the list is rebuilt and the selection is matched again by id. Leaving by the left
 * button or back always returns RESULT_OK, carrying the selection and, after an edit, the new
 * list.
 */
package com.quatetix.grow.android.activity.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.ActivityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择活动类型
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class SelectActivityTypeActivity extends BaseActivity {
	
	private static final int EDIT_ACTIVITY_TYPE = 1;

	private Button headBtnLeft;
	private TextView headTitle;
	private Button headBtnRight;
	private ListView listView;
	
	// Types plus a trailing null for the "无" row, so positions match the ListView rows.
	private List<ActivityType> atList = new ArrayList<ActivityType>();
	// null means the "无" row is selected.
	private ActivityType selectActiType;
	// Types without the null row; this is what is passed to the editor and returned after an edit.
	private List<ActivityType> atParamList = null;
	// Set once the editor returns OK; afterwards the edited list is sent back to the caller.
	private boolean hasEdit = false;
	private MyAdapter myAdapter;
	private int indexType = -1;
	
	private long schoolClassId = -1L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_activity_type);
		
		initViews();
		initData();
	}

	/**
	 * 初始化views
	 */
	private void initViews(){
		headTitle = (TextView)findViewById(R.id.head_title);
		headBtnLeft = (Button)findViewById(R.id.head_btn_left);
		headBtnRight = (Button)findViewById(R.id.head_btn_right);
		listView = (ListView)findViewById(R.id.list_view);
		
		headBtnRight.setBackgroundResource(R.drawable.edit_record);
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置listview单选效果
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the last row stores null, which means no type.
				selectActiType = atList.get(position);
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent = getIntent();
		schoolClassId = intent.getLongExtra("schoolClassId", -1);
		
		Serializable ser = intent.getSerializableExtra("activityType");
		if(ser != null){
			selectActiType = (ActivityType)ser;
		}
		
		if(intent.hasExtra("indexType")){
			indexType = intent.getIntExtra("indexType", -1);
		}
		
		switch (indexType) {
		case -1:
			headTitle.setText("选择活动类型");
			break;
		case 5:
			headTitle.setText("选择博客类型");
			break;
		}
		
		ser = intent.getSerializableExtra("activityTypeList");
		if(ser != null){
			atParamList = (List<ActivityType>)ser;
			atList.addAll(atParamList);
		}
		
		// Trailing null for the "无" row, added after the real types.
		atList.add(null);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
	}
	
	private class FreshMainEvent{}
	
	// After an edit, the selection is matched to the new list by id. If no entry matches, it falls
	// back to the first entry; for example, selecting id 7 when the list becomes [3, 9] gives 3.
	// An empty new list gives null, meaning none.
	public void onEventMainThread(FreshMainEvent event){
		if(hasEdit){
			if(selectActiType != null){
				ActivityType at = null;
				for(int i=0; i < atList.size(); i++){
					if(i == 0){
						at = atList.get(i);
					}
					
					long atId = atList.get(i).getId();
					if(atId == selectActiType.getId()){
						at = atList.get(i);
						break;
					}
				}
				selectActiType = at;
			}
		}
		// onActivityResult cleared the list, so the "无" row is added again here before redrawing.
		atList.add(null);
		myAdapter.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			backAndCommitEvent();
			break;
		case R.id.head_btn_right:
			// indexType is forwarded only when it is 5, since the editor defaults to -1 for
			// activity types.
			Intent intent = new Intent(this, EditActivityTypeActivity.class);
			intent.putExtra("schoolClassId", schoolClassId);
			if(atParamList != null){
				intent.putExtra("activityTypeList", (Serializable)atParamList);
			}
			if(indexType ==5){
				intent.putExtra("indexType", 5);
			}
			startActivityForResult(intent, EDIT_ACTIVITY_TYPE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case EDIT_ACTIVITY_TYPE:
				hasEdit = true;
				// If the result has no list, nothing is refreshed even though hasEdit is now set.
				if(data.hasExtra("activityTypeList")){
					atParamList = (List<ActivityType>)data.getSerializableExtra("activityTypeList");
					atList.clear();
					atList.addAll(atParamList);
					// Called directly rather than through the bus, so the refresh runs
					// immediately.
					onEventMainThread(new FreshMainEvent());
				}
				break;
			}
		}
	}

	/**
	 * 提交事件
	 */
	public void backAndCommitEvent(){
		Intent intent = new Intent();
		if(selectActiType != null){
			intent.putExtra("activityType", selectActiType);
		}
		if(hasEdit){
			intent.putExtra("activityTypeList", (Serializable)atParamList);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		backAndCommitEvent();
	}
	
	private class ViewHolder {
		CheckedTextView checkedTextView;
	}
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public MyAdapter(Context ctx){
			inflater = LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return atList.size();
		}
		@Override
		public ActivityType getItem(int position) {
			return atList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ActivityType actiType = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				int layoutId = R.layout.select_activity_type_list_item;
				
				convertView = inflater.inflate(layoutId, null);
				holder = new ViewHolder();
				holder.checkedTextView = (CheckedTextView)convertView.findViewById(R.id.checkedTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Check state is set through the ListView's single-choice mode. Copying the name onto
			// the selection lets a rename made in the editor reach the caller.
			if(actiType != null){
				holder.checkedTextView.setText(actiType.getName());
				
				if(selectActiType != null){
					if(actiType.getId().equals(selectActiType.getId())){
						selectActiType.setName(actiType.getName());
						listView.setItemChecked(position, true);
					}else{
						listView.setItemChecked(position, false);
					}
				}else{
					listView.setItemChecked(position, false);
				}
			}else{
				// The null row is checked exactly when nothing is selected.
				holder.checkedTextView.setText("无");
				
				if(selectActiType == null){
					listView.setItemChecked(position, true);
				}else{
					listView.setItemChecked(position, false);
				}
			}
			
			return convertView;
		}
	}
	
}
