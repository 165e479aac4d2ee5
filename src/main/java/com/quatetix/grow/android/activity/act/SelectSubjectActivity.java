/*
 * Lets the user pick the subject an activity comes from, or the trailing "无主题活动" row for none, and
 * returns the pick. The passed-in selection and subject list fill the adapter. judgeSubject
 * derives isNoneSubject from the selection at startup and after each tap. The adapter draws check
 * marks from selectSubject and isNoneSubject. Leaving through the left button or back always
 * returns RESULT_OK, with the subject only when one is chosen and not flagged as none.
 */
package com.quatetix.grow.android.activity.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Subject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择主题
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SelectSubjectActivity.class.getSimpleName();

	private Button headBtnLeft;
	private TextView headTitle;
	private Button headBtnRight;
	private ListView listView;
	
	// Subjects plus a trailing null for the none row, so positions match the list rows.
	private List<Subject> subList = new ArrayList<Subject>();
	private Subject selectSubject;
	private MyAdapter myAdapter;
	
	// When true, the none row is shown checked and no subject is returned.
	private boolean isNoneSubject = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_subject);
		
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
		
		headBtnRight.setVisibility(View.GONE);
		headTitle.setText("来自主题");
		headBtnLeft.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row yields null; judgeSubject leaves the flag untouched then, but a
				// null selection already counts as none in both the adapter and
				// backAndCommitEvent.
				selectSubject = subList.get(position);
				judgeSubject();
				myAdapter.notifyDataSetChanged();
			}
		});
	}
	
	// A selection with an id of zero or below sets isNoneSubject. A positive id walks the entries
	// before the trailing null and stops early once the comparison in the loop succeeds. A null
	// selection leaves the flag unchanged.
	private void judgeSubject(){
		if(selectSubject!=null){
			if(selectSubject.getId()>0){
				for(int i=0;i<subList.size()-1;i++){
					if(subList.get(i).equals(selectSubject.getId())){
						isNoneSubject =true;
						break;
					}
					isNoneSubject =false;
				}
			}
			else{
				isNoneSubject = true;
			}
			
		} 
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		BaseApplication myapp = (BaseApplication)getApplication();
		Intent intent = getIntent();

		Serializable ser = intent.getSerializableExtra("subject");
		if(ser != null){
			selectSubject = (Subject)ser;
		}
		Log.i(TAG, "selectSubject=="+selectSubject);
		//接收subList列表
		ser = intent.getSerializableExtra("subjectList");
		if(ser != null){
			subList.addAll((List<Subject>)ser);
		}
		// Added after the passed subjects so the none row is always last.
		subList.add(null);
		
		// Run before the adapter is set so the first draw already knows whether the selection
		// counts as none.
		judgeSubject();
		
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		
	}
	
	private class FreshMainEvent{}
	
	public void onEventMainThread(FreshMainEvent event){	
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
		}
	}

	/**
	 * 提交事件
	 */
	public void backAndCommitEvent() {
		// Example: a passed subject with id 0 sets isNoneSubject, so the result carries no subject
		// extra.
		Intent intent = new Intent();
		Log.i(TAG, "backAndCommitEvent.selectSubject=="+selectSubject);
		if(selectSubject!=null){
			if(!isNoneSubject){
				intent.putExtra("subject", selectSubject);}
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
			return subList.size();
		}
		@Override
		public Subject getItem(int position) {
			return subList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Subject subject = getItem(position);
		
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

			if(subject != null){
				holder.checkedTextView.setText(subject.getName());
			
				
				// No choice mode is set on this list, so each row's check mark comes only from
				// these setChecked calls. Copying the name keeps the returned subject's name in
				// line with the list entry.
				if(selectSubject != null){
					if(selectSubject.getId().equals(subject.getId())){
						selectSubject.setName(subject.getName());
						holder.checkedTextView.setChecked(true);	
					}else{
						holder.checkedTextView.setChecked(false);
						}
				}else{
					holder.checkedTextView.setChecked(false);
					}
			}else{
				holder.checkedTextView.setText("无主题活动");	
				// Checked when nothing is selected or the selection was judged to be none.
				if(selectSubject == null||isNoneSubject ){
					holder.checkedTextView.setChecked(true);
				}else{
					holder.checkedTextView.setChecked(false);
				}
			}
			return convertView;
		}
	}
	
}
