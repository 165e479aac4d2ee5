/*
 * Lets the user search schools by name and either pick one, declare the child is not a school
 * student, or apply for a school that is not listed. The search button posts a RequestDataEvent;
 * the background handler sends the query and posts the parsed schools back as a BackToMainEvent,
 * whose main-thread handler rebuilds the shared mainData list. mainData always ends with the
 * NOTSTU row, and after a search the NOTFOUND row sits just before it. The not-student and apply
 * paths call the server, store a relate status for childId through Refresh.ResetChild, then close
 * the page or show a dialog. Picking a school opens ActivityChooseClass, and its OK result is
 * passed straight back to this page's caller.
 */
package com.quatetix.grow.android.activity.makerelation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.MyConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChooseSchool extends BaseActivity {
	private EditText ed_input;
	private Button btn_search, btn_back, btn_search_clear;
	private String input;
	private TextView tv_head;
	private SchoolListAdapter myAdapter;
	private List<School> mainData;
	private long childId;
	private ListView lv_schoolList;
	private LayoutInflater inflater;
	private String schoolName;
	//弹出框
	private MyConfirmDialog registerSuccessDialog;
	/**
	 * Row type codes, also returned by the adapter as Android view types, so they must stay within
	 * 0..3 to match getViewTypeCount.
	 */
	private static final int NOTSTU = 0;
	private static final int XUEXIAO = 1;
    private static final int NORESULT = 2;
    private static final int NOTFOUND = 3;
	
	
	/**
	 * Index of the last school row after a search, or -1 before any result. Example: 3 schools
	 * give schoolSize 2, with schools at 0..2, NOTFOUND at 3 and NOTSTU at 4. With no schools the
	 * list starts with one NORESULT row, so schoolSize is 0.
	 */
	private int schoolSize = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_kindergarden);
		initView();
		initData();
		setupListener();
	}

	// 控件初始化
	private void initView() {
		ed_input = (EditText) findViewById(R.id.ed_searchinput);
		btn_search = (Button) findViewById(R.id.search_btn);
		btn_back = (Button) findViewById(R.id.head_btn_left);
		btn_search_clear = (Button) findViewById(R.id.btn_search_clear);
		tv_head = (TextView) findViewById(R.id.head_title);
		lv_schoolList = (ListView) findViewById(R.id.lv_schoollist);
		tv_head.setText("选择幼儿园");
		
	}

	private void setupListener() {
		// Clicks on these three buttons go to onClick below, which tells them apart by view id.
		btn_search.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_search_clear.setOnClickListener(this);
		ed_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText ed = (EditText) v;
				// The clear button shows only when the box has focus and holds non-blank text.
				// afterTextChanged applies the same rule as the user types.
				if (hasFocus && StringUtil.hasLength(ed.getText().toString().trim())) {
					btn_search_clear.setVisibility(View.VISIBLE);
				} else {
					btn_search_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		ed_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.hasLength(s.toString().trim()) && ed_input.isFocused()) {
					btn_search_clear.setVisibility(View.VISIBLE);
				}else {
					btn_search_clear.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		lv_schoolList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mainData directly, which is the same list object the adapter
				// holds, so rows and items line up.
				School item = mainData.get(position);
				int type = item.getType();
				switch (type) {
				case NOTSTU:
					if (NetworkUtil.isNetworkAvailable(ActivityChooseSchool.this))
						eventBus.post(new NotStudent());
					break;
				case XUEXIAO:
					if(NetworkUtil.isNetworkAvailable(ActivityChooseSchool.this)){
						Intent intent = new Intent();
						intent.setClass(ActivityChooseSchool.this, ActivityChooseClass.class);
						intent.putExtra("schoolId", item.getId());
						intent.putExtra("childId", childId);
						// Request code 2 is the one onActivityResult forwards.
						startActivityForResult(intent, 2);
					}
					break;

				// NORESULT and NOTFOUND rows ignore taps; the NOTFOUND row handles its own input
				// controls in getView.
				default:
					break;
				}
			}
		});
	}

	
	private void initData() {
		inflater = LayoutInflater.from(this);
		mainData = new ArrayList<School>();
		myAdapter = new SchoolListAdapter();

		BaseApplication app = (BaseApplication) getApplication();
		// childId is read once here and sent with every later request and with the class pick.
		childId = app.getChildId();

		// Before any search the list holds only the NOTSTU row, so not-student can be chosen
		// without searching.
		mainData.add(new School(NOTSTU, -1, "不是学校学生","不是学校学生","不是学校学生","不是学校学生"));

		// setData keeps this reference, so later clear and add calls on mainData change what the
		// adapter shows.
		myAdapter.setData(mainData);

		lv_schoolList.setAdapter(myAdapter);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		if (vId == R.id.search_btn) {
			if (NetworkUtil.isNetworkAvailable(ActivityChooseSchool.this))
				search();
		} else if (vId == R.id.head_btn_left) {
			finish();
		} else if (vId == R.id.btn_search_clear) {
			// Clearing the text also fires afterTextChanged, which hides the clear button.
			input="";
			ed_input.setText(input);
		}

	}

	public void search() {
		// The query is stored in a field because the background handler reads it from there, not
		// from the view.
		input = ed_input.getText().toString().trim();
		// A blank query does nothing.
		if (!StringUtil.hasLength(input)) return;
		
		//判断网络是否可用
		if(NetworkUtil.isNetworkAvailableNoTip(this)){
			// Resetting schoolName stops a rebuilt NOTFOUND row from restoring text typed before
			// this search.
			schoolName = "";
			eventBus.post(new RequestDataEvent());
		}else {
			// When the check fails, no request is sent and a local list of NORESULT, NOTFOUND and
			// NOTSTU is shown. schoolSize keeps its old value.
			mainData.clear();
			mainData.add(new School(NORESULT, -1, "没有结果","没有结果","没有结果","没有结果"));// 没有结果layout
			mainData.add(new School(NOTFOUND, -1, "没有找到","没有找到","没有找到","没有找到"));// 没有找到
			mainData.add(new School(NOTSTU, -1, "不是学校学生","不是学校学生","不是学校学生","不是学校学生"));// 不是学校学生
			myAdapter.setData(mainData);
			myAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * 按名称搜索学校
	 * 参数：name
	 * 返回：列表
	 */
	public void onEventAsync(RequestDataEvent event){
	    // Runs off the main thread. It posts the name to the search endpoint, and only result 0
	    // posts rows back. A null reply, a nonzero result or bad JSON leaves the list as it was.
	    String url = GrowBookUtils.getBaseUrl(this);
		url += "school/serchSchool";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("name", input));
		String res = BaseRequest.postRequest(url, values);
		if (res != null) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				int result = jsonObject.getInt("result");
				if (result == 0) {//成功
					List<School> searchResults = new ArrayList<School>();
					// Each parsed school is tagged XUEXIAO so the adapter draws it as a school
					// row.
					searchResults = JsonParseUtil.pareseSchools(jsonObject.getJSONArray("data"), XUEXIAO);
					if (searchResults.size() == 0) {
						searchResults.add(new School(NORESULT, -1, "没有结果","没有结果","没有结果","没有结果"));// 没有结果layout
					}
					// The list and adapter are changed only in the main-thread handler, so the
					// results go back through the bus.
					eventBus.post(new BackToMainEvent(searchResults));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class BackToMainEvent{
		public List<School> schools;
		public BackToMainEvent(List<School> schools){
			this.schools = schools;
		} 
	}
	
	private class RequestDataEvent{
		
	}
	
	/***
	 * 主线程刷新数据
	 * @param event
	 */
	public void onEventMainThread(BackToMainEvent event){
		mainData.clear();
		mainData.addAll(event.schools);
		// The size minus one is the last school's index, which the adapter uses to hide that row's
		// divider.
		schoolSize = event.schools.size() - 1 ;
		Log.i("TAG", "schoolSize" + schoolSize);
		mainData.add(new School(NOTFOUND, -1, "没有找到","没有找到","没有找到","没有找到"));// 没有找到
		mainData.add(new School(NOTSTU, -1, "不是学校学生","不是学校学生","不是学校学生","不是学校学生"));// 不是学校学生
		myAdapter.setData(mainData);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 提交“不是学校学生”，成功后更新孩子关联状态并关闭页面
	 */
	public void onEventAsync(NotStudent event) {
		// Runs off the main thread. On result 0 it stores relate status 3 for the child, then
		// posts EndActivityEvent so the page closes on the main thread.
		String url = GrowBookUtils.getBaseUrl(this);
		url += "school/notStudent";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("childId", String
				.valueOf(childId)));
		String res = BaseRequest.postRequest(url, values);
		try {
			JSONObject resJson = new JSONObject(res);
			int result = resJson.getInt("result");
			if (result == 0) {
				Refresh.ResetChild(childId, 3);
				eventBus.post(new EndActivityEvent());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class SchoolListAdapter extends BaseAdapter {
		private List<School> data;

		public List<School> getData() {
			return data;
		}

		public void setData(List<School> data) {
			this.data = data;
		}

		@Override
		public int getCount() {

			return data.size();
		}

		public School getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The item's type picks the layout and is also the view type, so ListView only passes in a
		 * recycled view built for the same type.
		 */
		@Override
		public int getItemViewType(int position) {
			School current = getItem(position);
			return current.getType();
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		private class ViewHolder1 {
			TextView tv_not_stu;
			View school_top_line;
		}

		private class ViewHolder2 {
			TextView tv_school_name, tv_school_details;
			LinearLayout linelayout_school;
			View line_school;
		}

		private class ViewHolder3 {

		}
		private class ViewHolder4 {
			Button btn_register, btn_register_clear;
			EditText ed_input_register;

		}
        /**
         * Position of the NOTFOUND row whose input was last touched, or -1. A later rebind of that
         * row uses it to restore focus and the typed text.
         */
        int index = -1;
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder1 viewHolder1 = null;
			ViewHolder2 viewHolder2 = null;
			ViewHolder3 viewHolder3 = null;
			
			final School item = getItem(position);
			int type = getItemViewType(position);
			// 判断是否是第一次配置
			if (view == null) {
				switch (type) {
				case NOTSTU:
					view = inflater.inflate(R.layout.search_school_not_stu_item, null);
					viewHolder1 = new ViewHolder1();
					viewHolder1.tv_not_stu = (TextView) view.findViewById(R.id.tv_not_stu);
					viewHolder1.school_top_line = view.findViewById(R.id.school_top_line);
					view.setTag(viewHolder1);
					break;
				case XUEXIAO:
					view = inflater.inflate(R.layout.search_school_list_item, null);
					viewHolder2 = new ViewHolder2();
					viewHolder2.linelayout_school = (LinearLayout) view.findViewById(R.id.linelayout_school);
					viewHolder2.tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
					viewHolder2.tv_school_details = (TextView) view.findViewById(R.id.tv_school_details);
					viewHolder2.line_school = view.findViewById(R.id.line_school);
					// The divider under the last school row is hidden so it does not sit against
					// the NOTFOUND row.
					if(position == schoolSize){
						viewHolder2.line_school.setVisibility(View.INVISIBLE);
					}else{
						viewHolder2.line_school.setVisibility(View.VISIBLE);
					}
					view.setTag(viewHolder2);
					break;
				case NORESULT:
					view = inflater.inflate(R.layout.search_school_null_item, null);
					viewHolder3 = new ViewHolder3();
					view.setTag(viewHolder3);
					break;
				case NOTFOUND:
					view = inflater.inflate(R.layout.search_school_notfound_item, null);
					break;
				default:
					break;
				}

			} else {
				// For a recycled view the tag holds the holder made for this type, so the cast
				// matches.
				switch (type) {
				case NOTSTU:
					viewHolder1 = (ViewHolder1) view.getTag();
					break;
				case XUEXIAO:
					viewHolder2 = (ViewHolder2) view.getTag();
					if(position == schoolSize){
						viewHolder2.line_school.setVisibility(View.INVISIBLE);
					}else{
						viewHolder2.line_school.setVisibility(View.VISIBLE);
					}
					break;
				case NORESULT:
					viewHolder3 = (ViewHolder3) view.getTag();
					break;
				default:
					break;
				}
			}

			switch (type) {
			case NOTSTU:
			    // The NOTSTU row's top line appears once a search result has set schoolSize.
			    if(schoolSize != -1 )
				   viewHolder1.school_top_line.setVisibility(View.VISIBLE);
				
				break;
			case XUEXIAO:
				viewHolder2.tv_school_name.setText(item.getSchoolName());
				viewHolder2.tv_school_details.setText(
						item.getProvince() + "  " + item.getCity() + "  " + item.getArea());
				break;

			case NORESULT:
				break;
			case NOTFOUND:
			     // These views are found and their listeners set again on each bind, because this
			     // row keeps no holder.
			     final EditText ed_input_register = (EditText) view.findViewById(R.id.ed_input_register);
			     final Button btn_register = (Button) view.findViewById(R.id.btn_register);
			     final Button btn_register_clear = (Button) view.findViewById(R.id.btn_register_clear);
			     ed_input_register.setHint("请输入例如：阳光幼儿园  小1班  王小明");
			     ed_input_register.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch that ends on the box records this row, so a rebind after the
						// keyboard opens restores focus here.
						if(event.getAction() == MotionEvent.ACTION_UP){
							index = position;
						}
						return false;
					}
				});
			     ed_input_register.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							if (StringUtil.hasLength(s.toString().trim()) ) {
								btn_register_clear.setVisibility(View.VISIBLE);
								btn_register.setEnabled(true);
							}else {
								btn_register_clear.setVisibility(View.INVISIBLE);
								btn_register.setEnabled(false);
							}
							// schoolName keeps the typed text so the row can be refilled when it
							// is rebuilt.
							schoolName=s.toString();
						}
					});
			     ed_input_register.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText ed = (EditText) v;
						if (hasFocus && StringUtil.hasLength(ed.getText().toString())) {
							btn_register_clear.setVisibility(View.VISIBLE);
						} else {
							btn_register_clear.setVisibility(View.INVISIBLE);
						}
					}
				});
			     // Focus is requested before setText, so the text change runs with this box
			     // focused and the clear and register buttons update.
			     if(index!=-1&&index == position){
			    	ed_input_register.requestFocus();
			    	ed_input_register.setText(schoolName);
			     }
			     btn_register.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (NetworkUtil.isNetworkAvailable(ActivityChooseSchool.this)) {
							// The button travels with the event so the background handler can
							// enable it again on the main thread.
							eventBus.post(new RegisterSchool(ed_input_register.getText().toString(),btn_register));
							// Disabled at once so repeated taps cannot send duplicate
							// applications. It is enabled again once a parseable response, or none, arrives.
							btn_register.setEnabled(false);
						}
					}
				});
			     btn_register_clear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Emptying the box fires afterTextChanged, which hides this button and
						// disables register.
						ed_input_register.setText("");
					}
				});
				break;
			}

			return view;
		}

	}

	/**
	 * 将申请创建事件以及点击button实践传递
	 */
	private class RegisterSchool{
		public String schoolName;
		public Button btn_register;
		public RegisterSchool(String schoolName,Button btn_register){
			this.schoolName = schoolName;
			this.btn_register = btn_register;
		}
	}
	/**
	 * 不是学校学生
	 */
	private class NotStudent{
		
	}
	
	/**
	 * 关闭该页面
	 */
	private class EndActivityEvent{
		
	}
	/**
	 * Posted by the apply handler on success so the dialog is shown on the main thread.
	 */
	private class ShowDiaLogInMain{
		
	}
	/**
	 * 返回结果并关闭页面
	 * @param event
	 */
	public void onEventMainThread(EndActivityEvent event){
		// Returns RESULT_OK with a "relate" category, the same result the success dialog's OK
		// button returns.
		Intent intent = new Intent();
		intent.addCategory("relate");
		setResult(Activity.RESULT_OK, intent); 
		finish();
	}

	/**
	 * Runs off the main thread. On result 0 it shows the success dialog and stores relate status 2
	 * locally. No reply counts as a refusal. The button is re-enabled for any parsed result.
	 */
	public void onEventAsync(RegisterSchool event) {
		// Sends childId, the typed text as contents, and XUEXIAO as types to the apply endpoint.
		String url = GrowBookUtils.getBaseUrl(this);
		url += "school/apply";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("childId", String
				.valueOf(childId)));
		values.add(new BasicNameValuePair("contents", event.schoolName));
		values.add(new BasicNameValuePair("types", String.valueOf(XUEXIAO)));
		Log.i("TAG", values.toString());
		String res = BaseRequest.postRequest(url, values);
		Log.i("TAG", "--z-申请创建学校>>>" + res);
		try {
			int result = res == null ? -1 : new JSONObject(res).getInt("result");
			if (result == 0) {
				eventBus.post(new ShowDiaLogInMain());
				// Stores relate status 2 for the child in the local database.
				Refresh.ResetChild(childId, 2);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMsg(getString(R.string.net_disconnect_tip));
					}
				});
			}
			final Button btn_register = event.btn_register;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btn_register.setEnabled(true);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public class NotStuListenner implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Posts NotStudent only when the network check passes, the same as tapping the NOTSTU
			// row.
			if (NetworkUtil.isNetworkAvailable(ActivityChooseSchool.this)) {
				eventBus.post(new NotStudent());
			}
			
		}
		
	}
	public void onEventMainThread(ShowDiaLogInMain event){
        showdialog();
	}
	
	private void showdialog() {
		// The dialog is built on first success. Later successes show the same instance again. It
		// cannot be cancelled, so its OK button, which finishes with RESULT_OK, is the only way
		// out.
		if (registerSuccessDialog == null ) {
			registerSuccessDialog = new MyConfirmDialog(ActivityChooseSchool.this);
		    registerSuccessDialog.showDialog(R.layout.dialog_register_school_class, 0, 0);
		    registerSuccessDialog.setCancelable(false);
		    Button btn_ok = (Button) registerSuccessDialog.findViewById(R.id.btn_resigter_ok);
		    btn_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.addCategory("relate");
					setResult(Activity.RESULT_OK, intent); 
					finish();
					
				}
			});
		}else{
        		registerSuccessDialog.show();
        		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2, the class pick, is handled: its data is passed on as this page's result
		// and the page closes, so the caller gets it directly.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}
		}
	}
	
	
	
	
}
