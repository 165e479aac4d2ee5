/*
 * Lets the user pick the school class a child belongs to, or apply to create a missing one.
 * onCreate reads schoolId and childId and posts a request event. The background handler fetches
 * and parses the classes, putting a placeholder row in an empty list. The main-thread handler then
 * adds a final create-class row and attaches the adapter. Tapping a normal row opens
 * RegisterJoinIn with request code 3, whose RESULT_OK is forwarded back. Submitting the create row
 * posts an apply request, and on success a dialog whose OK button returns RESULT_OK.
 */
package com.quatetix.grow.android.activity.makerelation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class ActivityChooseClass extends BaseActivity {
	
	private TextView       tv_head;
	private Button         btn_back;
	private ListView       lv_schoolclass;
	private ClassListAdapter myAdapter;
	private List<SchoolClass2> mainData;
	
	private long           schoolId;
	private long           childId;
	private LayoutInflater inflater;
	private MyConfirmDialog  registerSuccessDialog;
	
	/**
	 * These row kinds double as adapter view types. getViewTypeCount returns 3, so they must stay
	 * within 0..2.
	 */
	private static final int       NORESULT = 0;
	private static final int       NORMAL   = 1;
	private static final int       NOTFOUND = 2;
	
	/**
	 * Position of the last row that came from the server, which hides its class_buttom view. It is
	 * -1 until data arrives. Example: 4 classes give 3. A lone NORESULT placeholder gives 0, but
	 * that row is not NORMAL, so nothing is hidden.
	 */
	private              int       size     = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_choose_schoolclass);
		 initView();
		 initData();
		 setUpListener();
	}

	private void initView() {
		tv_head    = (TextView) findViewById(R.id.head_title);
		btn_back   = (Button) findViewById(R.id.head_btn_left);
		
		tv_head.setText("选择班级");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_schoolclass = (ListView) findViewById(R.id.lv_schoolclass);
	}

	private void initData() {
		myAdapter  = new ClassListAdapter();
		
		mainData   = new ArrayList<SchoolClass2>();
		
		// -1 marks a missing extra.
		schoolId   = getIntent().getLongExtra("schoolId", -1);
		childId    = getIntent().getLongExtra("childId", -1);
		if(schoolId == -1 || childId == -1){
			finish();
		}
		
		inflater   = LayoutInflater.from(this);
		
		requestData();
	}
	
	/**
	 * 从服务器请求班级列表
	 */
	private void requestData() {
		// The handler named onEventAsync for this event type runs the network call off the main
		// thread.
		eventBus.post(new RequestDataEvent());
	}

	private void setUpListener() {
		
		
		lv_schoolclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mainData, the same list object the adapter was given.
				SchoolClass2 item  = mainData.get(position);
				int type = item.getType();
				
				switch (type) {
					// Only server classes open the join screen, and only when the network is
					// available. The placeholder and create rows ignore taps here.
					case NORMAL:
						if(NetworkUtil.isNetworkAvailable(ActivityChooseClass.this)){
							Intent intent = new Intent();
							intent.setClass(ActivityChooseClass.this, RegisterJoinIn.class);
							intent.putExtra("childId", childId);
							intent.putExtra("classId", item.getId());
							//注册申请成为班级家长 requestCode 为3--如果注册成功，finish掉自己
							startActivityForResult(intent, 3);
						}
						
						break;
					default:
						break;
				}
				
			}
			
		});
	}
	
	/** 1、从服务器请求班级数据事件*/
	private class RequestDataEvent{
		
	}
	
	/** 
	 * 请求班级数据
	 */
	public void onEventAsync(RequestDataEvent event){
		// Posts schoolId to school/serchSchoolClass and expects a result field and a data array.
		String url   = GrowBookUtils.getBaseUrl(this);
		url += "school/serchSchoolClass";
		
		List<NameValuePair>   values = new ArrayList<NameValuePair>();
	    values.add(new BasicNameValuePair("schoolId", String.valueOf(schoolId)));
	    
	    String res = BaseRequest.postRequest(url, values);
	    
	    if(res != null){
	    	try {
	    		JSONObject jsonObject = new JSONObject(res);
	    		int result = jsonObject.getInt("result");
	    		
	    		// A null response, a non-zero result or a JSON error posts nothing, so the list is
	    		// never filled and no adapter is set.
	    		if (result == 0) {
	    			List<SchoolClass2> classList = new ArrayList<SchoolClass2>();
	    			// Each parsed class is tagged with the NORMAL type. The empty list created on
	    			// the previous line is replaced.
	    			classList = JsonParseUtil.parseSchoolClass2s(jsonObject.getJSONArray("data"), NORMAL);

	    			//没有结果也显示
	    			int classSize = classList.size();
	    			if(classSize == 0){
	    				// Keeps the list from being empty.
	    				classList.add(new SchoolClass2(NORESULT, -1L, "没有结果", "没有结果", 0));
	    			}

	    			//传递给main主线程
	    			eventBus.post(new PassDataToMain(classList));
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    
	    }
	}
	
	/** 2、传递给主线程*/
	private class PassDataToMain{
		public List<SchoolClass2> classLists;
		public PassDataToMain(List<SchoolClass2> classLists) {
			super();
			this.classLists = classLists;
		}
	}
	
	/** 2、主线程执行 */
	public void onEventMainThread(PassDataToMain event){
		// Rows are appended to the existing list, not swapped in.
		mainData.addAll(event.classLists);
		
		// Computed before the create row is added, so it points at the last server or placeholder
		// row.
		size = event.classLists.size() -1;
		
		// The create-class input row is always last.
		mainData.add(new SchoolClass2(NOTFOUND, -2L, "没有找到", "没有找到", 0));
		
		myAdapter.setData(mainData);
		
		// The adapter is attached only after setData, because getCount reads data.size() and data
		// is null until then.
		lv_schoolclass.setAdapter(myAdapter);
	}
	
	/**
	 * listview 适配器
	 *
	 */
	public  class ClassListAdapter extends BaseAdapter{
		/**
		 * The same list object as mainData, shared by reference.
		 */
		private List<SchoolClass2> data;
		
		/**
		 * Latest text typed in the create row, written back when that row is rebound.
		 */
		private String className;
		
		public List<SchoolClass2> getData() {
			return data;
		}

		public void setData(List<SchoolClass2> data) {
			this.data = data;
		}

		 
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SchoolClass2 getItem(int position) {
			return data.size() > 0? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The row type is returned as the view type, which is why the constants must stay
			// below getViewTypeCount.
			return getItem(position).getType();
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		/**
		 * Position of the create row the user last touched. With className it lets getView refocus
		 * and refill the field when the ListView rebuilds that row.
		 */
		int index = -1;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			SchoolClass2     schoolClass2 = getItem(position);
			int                       type  = getItemViewType(position);

			ViewHolder2        viewHolder2 = null;
			ViewHolder1        viewHolder1 = null;
			
			// New views are inflated with no parent. NORESULT and NORMAL rows keep holders in the
			// tag, while the NOTFOUND row looks up its children on every bind.
			if(convertView == null){
				switch (type) {
					case NOTFOUND:
						convertView = inflater.inflate(R.layout.search_school_notfound_item, null);
						break;
					case NORESULT:
						convertView = inflater.inflate(R.layout.search_school_null_item, null);
						viewHolder1 =new ViewHolder1();
						viewHolder1.tv = (TextView) convertView.findViewById(R.id.tv_noresult);
						convertView.setTag(viewHolder1);
						break;
					case NORMAL:
						convertView = inflater.inflate(R.layout.search_class_list_item, null);
						viewHolder2 = new ViewHolder2();
						viewHolder2.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
						viewHolder2.class_buttom  = convertView.findViewById(R.id.class_buttom);
						
						// Hides class_buttom only on the last server row.
						if(position == ActivityChooseClass.this.size){
							viewHolder2.class_buttom.setVisibility(View.INVISIBLE);
						}else{
							viewHolder2.class_buttom.setVisibility(View.VISIBLE);
						}
						
						convertView.setTag(viewHolder2);
						break;

					default:
						break;
				}
				
			}else{
				switch (type) {
					case NOTFOUND:
						break;
					case NORESULT:
						viewHolder1 = (ViewHolder1) convertView.getTag();
						break;
					case NORMAL:
						viewHolder2 = (ViewHolder2) convertView.getTag();
						// A recycled view may have served another position, so the visibility is
						// set again each time.
						if(position == ActivityChooseClass.this.size){
							viewHolder2.class_buttom.setVisibility(View.INVISIBLE);
						}else{
							viewHolder2.class_buttom.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
				}
				
			}
	
			switch (type) {
				case NOTFOUND:
					TextView        tv_default       = (TextView) convertView.findViewById(R.id.tv_default);
					final EditText       ed_input_register = (EditText) convertView.findViewById(R.id.ed_input_register);
					final Button         btn_register      = (Button) convertView.findViewById(R.id.btn_register);
					final Button         btn_register_clear= (Button) convertView.findViewById(R.id.btn_register_clear);
					tv_default.setText("没有找到孩子的班级？申请创建");
					
					// Records the row only when the finger lifts. Returning false lets the
					// EditText still handle the touch and take focus.
					ed_input_register.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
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
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							Log.i("TAG", "---viewHolder3.ed_input_register>>>>" + StringUtil.hasLength(s.toString().trim()));
							// The trimmed text decides the button states, but className keeps the
							// untrimmed text.
							if(StringUtil.hasLength(s.toString().trim())){
								btn_register_clear.setVisibility(View.VISIBLE);
								btn_register.setEnabled(true);
								
							}else{
								btn_register_clear.setVisibility(View.INVISIBLE);
								btn_register.setEnabled(false);
							}
							
							className = s.toString();
							
						}
					});
					ed_input_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							EditText ed = (EditText)v;
							// The clear button shows only while the field is focused and not
							// empty.
							if(hasFocus && StringUtil.hasLength(ed.getText().toString())){
								btn_register_clear.setVisibility(View.VISIBLE);
							}else{
								btn_register_clear.setVisibility(View.INVISIBLE);
							}
						}
					});
					// Restores focus and the saved text on the touched create row after the
					// ListView rebuilds it.
					if(index != -1 && index == position){
						ed_input_register.requestFocus();
						ed_input_register.setText(className);
					}
					btn_register.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(NetworkUtil.isNetworkAvailable(ActivityChooseClass.this)){
								// The button travels with the event so the background handler can
								// re-enable it on the main thread.
								eventBus.post(new RegisterSchoolClass(ed_input_register.getText().toString(), btn_register));
								// The button stays disabled until the request below fails or gets
								// a reply that parses as JSON.
								btn_register.setEnabled(false);
							}
						}
					});
					btn_register_clear.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ed_input_register.setText("");
						}
					});
					break;
				case NORESULT:
					// The placeholder row always shows this fixed message.
					viewHolder1.tv.setText("该幼儿园在系统中暂未创建班级");
					break;
				case NORMAL:
					// Grade name and class name are joined with no separator.
					viewHolder2.tv_class_name.setText(schoolClass2.getGradeName() + schoolClass2.getName());
					break;
				default:
					break;
			}
			
			
			return convertView;
		}
		
		
		
	}
	
	private class ViewHolder1{
		public TextView tv;
	}
	
	private class ViewHolder2{
		public TextView tv_class_name;
		public View     class_buttom;
	}
	
	private class ViewHolder3{
		public TextView       tv_default;
		public EditText       ed_input_register;
		public Button         btn_register;
	}
	
	/**
	 * 申请创建班级事件
	 *
	 */
	private class RegisterSchoolClass{
		/**
		 * Raw text from the field, sent untrimmed as contents.
		 */
		public String className;
		public Button btn_register;
		public RegisterSchoolClass(String className, Button btn_register) {
			super();
			this.className = className;
			this.btn_register = btn_register;
		}
		
	}
	
	/** 申请创建班级事件执行*/
	public void onEventAsync(RegisterSchoolClass event){
		
		String contents = event.className;
		
		String url = GrowBookUtils.getBaseUrl(this);
		url += "school/apply";
		
		List<NameValuePair>   values = new ArrayList<NameValuePair>();
	    values.add(new BasicNameValuePair("childId", String.valueOf(childId)));
	    values.add(new BasicNameValuePair("types", String.valueOf(2)));
	    values.add(new BasicNameValuePair("contents", contents));
	    values.add(new BasicNameValuePair("schooolId", String.valueOf(schoolId)));
	    
	    String res = BaseRequest.postRequest(url, values);
	    int result;
		try {
			// A null response becomes -1 and takes the same failure path as any non-zero result.
			result = res == null ? -1 : new JSONObject(res).getInt("result");
			if(result == 0){
				
				//注册成功，通知主线程显示弹出框
				eventBus.post(new ShowDiaLogInMain());
				
				Refresh.ResetChild(childId, 2);
				
			}else{
				// This handler runs off the main thread, so the failure message is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMsg(getString(R.string.net_disconnect_tip));
					}
				});
			}
			
			// Re-enabled after any parsed reply, whether or not it succeeded, and after no reply. A
			// JSON error leaves the button disabled.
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
	
	
	/** 显示注册成功，给主线程*/
	private class ShowDiaLogInMain{
		
	}
	
	/** 显示注册成功，显示注册成功弹出框*/
	public void onEventMainThread(ShowDiaLogInMain event){
		showdialog();
	}
	
	private void showdialog() {

		// The dialog is built and wired once. Later successes only show it again.
		if (registerSuccessDialog == null) {
			registerSuccessDialog = new MyConfirmDialog(ActivityChooseClass.this);
			registerSuccessDialog.showDialog(R.layout.dialog_register_school_class, 0, 0);
			
			// 防止点击手机返回键取消
			registerSuccessDialog.setCancelable(false);
			
			Button btn_ok = (Button) registerSuccessDialog.findViewById(R.id.btn_resigter_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//注册成功，返回结果并finish掉自己
					Intent intent = new Intent();
					// The result intent carries the "relate" category and RESULT_OK for the
					// calling screen.
					intent.addCategory("relate");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else {

			registerSuccessDialog.show();

		}
	}
	/**
	 * Request code 3 is the join request started from a tapped class. Its RESULT_OK and data
	 * intent are passed on to this screen's caller before it finishes.
	 */
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		//申请加入班级成功，finish掉自己
		if (arg1 == RESULT_OK && arg0 == 3) {
			setResult(RESULT_OK, arg2);
			finish();
		}
	}
	
	
}
