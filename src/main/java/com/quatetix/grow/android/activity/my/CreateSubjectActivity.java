/*
 * Shows the subjects already set up for a school class so the user can either start a new subject
 * or base one on an existing subject. initData works out the class id, binds an empty adapter and,
 * if the network is up, starts AsyncRequestData. That task POSTs in the background, parses the
 * "data" array into otherSubjects and then hands it to the adapter on the main thread. Search text
 * changes post MainEvent or MainThreadEvent on eventBus, and the two onEventMainThread overloads
 * receive them by type. The adapter is switched between the full list and the filtered tempList.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.myentity.OtherSubject;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateSubjectActivity extends BaseActivity{

	private Button headBtnLeft;
	private Button headBtnRight;
	private TextView headTitle;
	private EditText search;
	
	private BaseApplication app;
	private ListView subjectList;
	
	/**
	 * Full, unfiltered list; the background task replaces it with a new list rather than filling
	 * it in place.
	 */
	private List<OtherSubject> otherSubjects;
	private existSub adapter;
	/**
	 * Class whose subjects are requested; sent as the schoolclassId POST parameter.
	 */
	private long schoolClassId;
	/**
	 * Id of the last tapped row, passed on to step two.
	 */
	private long subjectId;
	/**
	 * Holds the prefix-filter results; the same list is cleared and refilled on each search.
	 */
	private List<OtherSubject> tempList;
	
	private Button clearSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_subject_step_one);
		// initViews must run first, because initData calls setAdapter on the ListView that
		// initViews looks up.
		initViews();
		initData();
	}
	
	//请求数据
	private void requestData(){
		String url = GrowBookUtils.getBaseUrl(this)+"subject/grade/all";
	    List<NameValuePair> values = new ArrayList<NameValuePair>();
	    values.add(new BasicNameValuePair("schoolclassId", String.valueOf(schoolClassId))); 
		AsyncRequestData asyncRequestData = new AsyncRequestData(url,values);
		asyncRequestData.execute();
	}
	//检索输入
	private String input;
	private void initViews(){
		headBtnLeft = (Button)findViewById(R.id.head_btn_left);
		headBtnRight = (Button)findViewById(R.id.next_step_btn);
		headTitle = (TextView)findViewById(R.id.head_title);
		headTitle.setText(R.string.createSubTitle);
		subjectList = (ListView)findViewById(R.id.exist_subject);
		search = (EditText)findViewById(R.id.search_subject);
		// The search box gets two watchers: this one drives filtering, and the one below only
		// shows or hides the clear button.
		search.addTextChangedListener(mTextWatcher);
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		clearSearch = (Button)findViewById(R.id.clear_search_subject);
		clearSearch.setOnClickListener(this);
		//搜索框监听器
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.hasLength(s.toString())){
					clearSearch.setVisibility(View.VISIBLE);
				}else{
					clearSearch.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
	    //搜索框焦点监听器
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText)v;
				// Losing focus hides the clear button even when text remains.
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clearSearch.setVisibility(View.VISIBLE);
				}else{
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void initData(){
		app = (BaseApplication)getApplication();
		// Java evaluates the default before the call, so app.getSchoolClass() must return non-null
		// even when the intent carries the extra.
		schoolClassId = getIntent().getLongExtra("schoolClassId", app.getSchoolClass().getId());
		otherSubjects = new ArrayList<OtherSubject>();
		adapter = new existSub(this,otherSubjects);
		subjectId = 0;
		// With no network nothing is requested and the list stays empty.
		if(NetworkUtil.isNetworkAvailable(this)){
			requestData();
		}
		// This runs before onPostExecute can, because that callback is queued on this same main
		// thread, so the filter always finds tempList ready.
		tempList = new ArrayList<OtherSubject>();
		subjectList.setAdapter(adapter);
		
	}
    //监听输入
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
	    private int editStart;
	    private int editEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// An empty box restores the full list, and any text runs the filter.
			if(s.length()==0){
				eventBus.post(new MainEvent());
			}else{
				search.setVisibility(View.VISIBLE);
				eventBus.post(new MainThreadEvent());				
			}
			
		}
	};
	
    //整体检索,在主线程进行
	private class MainThreadEvent{
		
	}

	/**
	 * Keeps subjects whose name and input agree on their first min(name length, input length)
	 * characters, compared case-sensitively. For input "Mu" and name "Math", 'M' matches but 'u'
	 * differs from 'a', so Math is excluded. For input "Math" and name "Ma", only two characters
	 * are compared, so a name that is a prefix of the input also matches.
	 */
	public void onEventMainThread(MainThreadEvent event) {
		input = search.getText().toString();
		Log.i("TAG", "输入的字符串为 ： "+input+"输入的长度为："+input.length());
		tempList.clear();
		
		for(OtherSubject o : otherSubjects){			
			int length =0;
			if(o.getSubjectName().length()>input.length()){
				length = input.length();
			}else{
				length =o.getSubjectName().length();
			}
			boolean bl = true;
			int i=0;
			while(i<length){
				if(o.getSubjectName().charAt(i)!=input.charAt(i)){
					  bl=false;
				}
				i++;
			}
			if(bl){
				tempList.add(o);
			}
		}
		// The adapter now references tempList itself, so the clear on the next search empties what
		// the adapter shows; the notify call below redraws it.
		adapter.setOtherSubjects(tempList);
		adapter.notifyDataSetInvalidated();
	}
    
	private class MainEvent{
		
	}
	public void onEventMainThread(MainEvent event) {
		
		// Points the adapter back at the full list when the search box is emptied.
		adapter.setOtherSubjects(otherSubjects);
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When step two reports success, this screen closes too and passes RESULT_OK back to its
		// own caller.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		Intent intent;
		switch(id){
		//下一步，创建主题
		case R.id.next_step_btn:	
			// flag 0 starts a blank subject; row taps send flag 1 with a subjectId. Both use
			// request code 1.
			intent = new Intent(this,CreateSubjectStepTwo.class);
			intent.putExtra("flag", 0);
			if(NetworkUtil.isNetworkAvailable(this)){
				this.startActivityForResult(intent, 1);
			}
			break;
		case R.id.head_btn_left:
			finish();
			break;
		// Clearing the text fires both watchers: the list returns to the full set and the clear
		// button hides.
		case R.id.clear_search_subject:
			search.getText().clear();
			
		}
	}
	
	/**
	 * Binds each OtherSubject to a row showing grade and class, teacher, subject title and dates.
	 * setOtherSubjects swaps the list reference without copying it.
	 */
	private class existSub extends BaseAdapter{

		private Context context;
		private List<OtherSubject> otherSubjects;
		private LayoutInflater inflater;
		/**
		 * These view fields are overwritten on every getView call, so they only ever point at the
		 * most recently bound row.
		 */
		private TextView className;
		private TextView teacherName;
		private TextView subTitle;
		private TextView startDate;
		private TextView endDate;
		private SimpleDateFormat sdf;
		
		public existSub(Context context,List<OtherSubject> otherSubjects){
			this.context = context;
			this.otherSubjects = otherSubjects;
			inflater = LayoutInflater.from(context);
			sdf = new SimpleDateFormat("yyyy/MM/dd");
		}
		
		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		
		public List<OtherSubject> getOtherSubjects() {
			return otherSubjects;
		}

		public void setOtherSubjects(List<OtherSubject> otherSubjects) {
			this.otherSubjects = otherSubjects;
		}

		@Override
		public int getCount() {
			return otherSubjects.size();
		}

		@Override
		public Object getItem(int position) {
			return otherSubjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final OtherSubject otherSubject = otherSubjects.get(position);
			// Reuses the recycled row when there is one and inflates a new one otherwise.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.new_subject_item, null);
			}
			className = (TextView) convertView.findViewById(R.id.className);
			teacherName = (TextView) convertView.findViewById(R.id.teacherName);
			subTitle = (TextView) convertView.findViewById(R.id.subjectName);
			startDate = (TextView) convertView.findViewById(R.id.startDate);
			endDate = (TextView) convertView.findViewById(R.id.endDate);
			
			//className过长时末尾省略
			className.setEllipsize(TextUtils.TruncateAt.END);
			className.setText(otherSubject.getGradeName()+otherSubject.getClassName());
			String teName;
			// An empty teacher name stays empty; otherwise a two-character suffix is added and the
			// result is cut to 6 characters. A 5-character name therefore becomes 7 characters and
			// keeps only its first 6.
			if("".equals(otherSubject.getTeacherName())){
			    teName = otherSubject.getTeacherName();
			}else{
				teName = otherSubject.getTeacherName()+"老师";
			}
			if(teName.length()>6){
				teName = teName.substring(0, 6);
			}
			teacherName.setText(teName);
			subTitle.setText(otherSubject.getSubjectName()+" 主题");
			// Dates are shown as yyyy/MM/dd.
			startDate.setText(sdf.format(otherSubject.getStartDate()));
			endDate.setText(sdf.format(otherSubject.getEndDate()));
			
			// The listener is created again on every bind, so a recycled row opens the subject it
			// currently shows.
			convertView.setOnClickListener(
					
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(NetworkUtil.isNetworkAvailable(context)){
								
								subjectId = otherSubject.getId();
								
								Intent intent = new Intent(CreateSubjectActivity.this,CreateSubjectStepTwo.class);
								intent.putExtra("subjectId", subjectId);
								intent.putExtra("flag",1);
								startActivityForResult(intent, 1);
							}
						}
					
					}
					);
			
			return convertView;
		}
	}
	private class AsyncRequestData extends AsyncTask<Void, Void, Void>{
		private String url;
		private List<NameValuePair> values;
		
		public AsyncRequestData(String url,List<NameValuePair> values){
			this.url = url;
			this.values = values;
		}
		
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public List<NameValuePair> getValues() {
			return values;
		}

		public void setValues(List<NameValuePair> values) {
			this.values = values;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String res = BaseRequest.postRequest(url, values);
			// A null response or any parse error leaves otherSubjects as it was, so the list stays
			// empty.
			if(res!=null){
				try {
					JSONObject jsonObject = new JSONObject(res);
					// The field is reassigned on the background thread; the adapter keeps its old
					// list until onPostExecute passes it the new one.
					otherSubjects = JsonParseUtil.otherSubjects(jsonObject.getJSONArray("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.setOtherSubjects(otherSubjects);
			adapter.notifyDataSetInvalidated();
			// Runs the filter again when the user typed before the data arrived, so the list
			// matches the search text.
			if(search.getText().length()>0){
				onEventMainThread(new MainThreadEvent());
			}
		}
	}

}
