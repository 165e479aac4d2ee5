/*
 * Shows one editable row per activity or blog type and sends the whole edited list to the server
 * on save. Rows are built on the main thread through a RefreshMainEvent that is posted to the
 * event bus at startup. Each edit or delete in a row updates the shared map of row id to name and
 * the list of ids to delete. Saving posts snapshot copies of both to a background handler. That
 * handler builds the JSON request, posts it and reports back through another RefreshMainEvent,
 * which either returns the server's list to the caller or re-enables the save button.
 */
package com.quatetix.grow.android.activity.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.ActivityType;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑活动类型
 */
@SuppressWarnings("rawtypes")
public class EditActivityTypeActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = EditActivityTypeActivity.class.getName();

	/** 临时id前缀 */
	private static final String TEMP_KEY = "temp_";

	private static final int REFRESH_VIEW = 2;
	private static final int ERROR = -1;
	private static final int QUERY_LOCAL_DATA = 1;
	private static final int SAVE_ACTIVITY_TYPE = 3;
	
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	
	/**
	 * List passed in by the caller; a successful save with data replaces it with the server's
	 * types, and this list is what goes back in the result.
	 */
	private List<ActivityType> atParamList;
	/**
	 * Working copy used only to build the rows when the screen opens.
	 */
	private List<ActivityType> atList = new ArrayList<ActivityType>();
	/**
	 * Maps each row's id to its current text. The id is a real type id, or "temp_" plus the time
	 * in milliseconds for new rows. LinkedHashMap keeps row order, which becomes the order of the
	 * JSON array sent on save.
	 */
	private Map<String, String> map = new LinkedHashMap<String, String>();
	/**
	 * Real ids of rows removed with a row's delete button; temp ids never enter it.
	 */
	private List<String> delList = new ArrayList<String>();
	
	private long schoolClassId = -1L;
	/**
	 * -1 selects activity types and 5 selects blog types; it picks the title, add-button text,
	 * endpoint and request parameter name.
	 */
	private int indexType = -1;
	
	private LinearLayout linearLayout;
	/**
	 * One shared params instance is used for every row and for the add button: full width, height
	 * wrapping the content.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_activity_type);
		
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
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		schoolClassId = getIntent().getLongExtra("schoolClassId", -1L);
		
		if(getIntent().hasExtra("activityTypeList")){
			atParamList = (List<ActivityType>)getIntent().getSerializableExtra("activityTypeList");
			atList.addAll(atParamList);
		}
		
		if(getIntent().hasExtra("indexType")){
			indexType = getIntent().getIntExtra("indexType", -1);
		}
		
		switch (indexType) {
		case -1:
			headTitle.setText("编辑活动类型");
			break;
		case 5:
			headTitle.setText("编辑博客类型");
			break;
		}
		// Rows are built by this event's handler, onEventMainThread, which calls
		// addLinearLayoutViews on the main thread.
		eventBus.post(new RefreshMainEvent(REFRESH_VIEW));
	}
	
	private class LoadDBAsyncEvent{}
	
	/**
	 * Carries copies made in saveActivityType, so the background thread reads a snapshot while the
	 * UI keeps editing the live map.
	 */
	private class SaveAsyncEvent{
		public final Map<String, String> map;
		public final List<String> delList;
		public SaveAsyncEvent(Map<String, String> map, List<String> delList){
			this.map = map;
			this.delList = delList;
		}
	}
	
	private class RefreshMainEvent{
		public int type;
		public RefreshMainEvent(int type){
			this.type = type;
		}
	}
	
	/**
	 * By the event bus's onEventAsync naming this runs off the main thread, which is why the
	 * blocking POST is done here; results return through RefreshMainEvent.
	 */
	public void onEventAsync(SaveAsyncEvent event){
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject obj = null;
			for (Map.Entry<String, String> entity : event.map.entrySet()) {
				obj = new JSONObject();
				String id = entity.getKey();
				String name = entity.getValue();
				// A non-empty name goes into the payload, with an id only for existing types; an
				// empty name queues an existing id for deletion and drops a temp row. Example:
				// {"12":"Art", temp row:"Music", "15":""} gives
				// [{"id":"12","name":"Art",...},{"name":"Music",...}] and adds 15 to delIds.
				if(StringUtil.hasLength(name)){
					if(!id.startsWith(TEMP_KEY)){
						obj.put("id", id);
					}
					obj.put("name", name);
					obj.put("schoolClassId", schoolClassId);
					jsonArray.put(obj);
				}else{
					if(!id.startsWith(TEMP_KEY)){
						// Adds to the event's copy, so the activity's own delList is not changed
						// here.
						event.delList.add(id);
					}
				}
			}
			
			String url = "";
			// Only -1 and 5 choose an endpoint; the same values choose the JSON parameter name
			// below.
			switch (indexType) {
			case -1:
				url = GrowBookUtils.getBaseUrl(this) + "activitytype/editType";
				break;
			case 5:
				url = GrowBookUtils.getBaseUrl(this) + "blogType/editType";
				break;
			}
			
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("schoolClassId", String.valueOf(schoolClassId)));
			if(indexType == -1){
				values.add(new BasicNameValuePair("activityTypeJsonList", jsonArray.toString()));
			}else if(indexType == 5){
				values.add(new BasicNameValuePair("blogTypeJsonList", jsonArray.toString()));
			}
			// delIds is sent only when something is queued, as the list's toString form passed
			// through GrowBookUtils.trimTargetName.
			if(event.delList.size() > 0){
				values.add(new BasicNameValuePair("delIds", GrowBookUtils.trimTargetName(event.delList.toString())));
			}
			String response = BaseRequest.postRequest(url, values);
			// parseData gives 0 only when the server's result field is 0, and -1 otherwise.
			int result = parseData(response);
			if(result == 0){
				eventBus.post(new RefreshMainEvent(SAVE_ACTIVITY_TYPE));
			}else{
				eventBus.post(new RefreshMainEvent(ERROR));
			}
		} catch (JSONException e) {
			// On a JSON failure no RefreshMainEvent is posted.
			Log.e(LOG_TAG, "", e);
		}
	}
	
	public void onEventMainThread(RefreshMainEvent event){
		switch (event.type) {
		case QUERY_LOCAL_DATA:
			eventBus.post(new LoadDBAsyncEvent());
			break;
		case REFRESH_VIEW:
			addLinearLayoutViews();
			break;
		case ERROR:
			// Re-enables the button disabled in saveActivityType so the user can retry.
			headBtnRight.setEnabled(true);
			showMsg(getString(R.string.response_data_errer_tip));
			break;
		case SAVE_ACTIVITY_TYPE:
			Intent intent = new Intent();
			// Holds the server's parsed list when the response carried data, otherwise the list
			// the caller passed in.
			if(atParamList != null){
				intent.putExtra("activityTypeList", (Serializable)atParamList);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	/**
	 * 解析数据
	 */
	private int parseData(String response){
		int result = -1;
		if(StringUtil.hasLength(response)){
			try {
				JSONObject obj = new JSONObject(response);
				int res = obj.getInt("result");
				if(res == 0){
					if(!obj.isNull("data")){
						atParamList = JsonParseUtil.parseActivityTypes(obj.getJSONObject("data").getJSONArray("types"));
					}
					result = res;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 初始化linearLayout的view
	 */
	private void addLinearLayoutViews(){
		// Rows are appended in list order with flag false, then the add button is added last so it
		// sits at the bottom.
		for(ActivityType at : atList){
			addViewItem(String.valueOf(at.getId()), at.getName(),false);
		}
		addButtonView();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			// Finishes without setResult, so the caller gets a cancelled result and the edits are
			// dropped.
			finish();
			break;
		case R.id.head_btn_right:
			saveActivityType();
			break;
		}
	}
	
	/**
	 * 保存活动类型
	 */
	private void saveActivityType(){
		// Without a network nothing happens and no message is shown.
		if(NetworkUtil.isNetworkAvailable(this)){
			// Disabled to block a second submit; only the ERROR event turns it back on.
			headBtnRight.setEnabled(false);
			eventBus.post(new SaveAsyncEvent(new LinkedHashMap<String, String>(map), new ArrayList<String>(delList)));
		}
	}
	
	/**
	 * 添加View
	 */
	private void addViewItem(final String id, String name, boolean flag){
		final View view = getLayoutInflater().inflate(R.layout.edit_delete, null);
		Button deleteBtn = (Button)view.findViewById(R.id.delete_btn);
		final EditText editText = (EditText)view.findViewById(R.id.editText);
		final Button clearBtn = (Button)view.findViewById(R.id.clear_btn);
		// Registering here puts untouched rows in the map too, so unchanged names are also sent on
		// save.
		map.put(id, name);
		view.setTag(id);
		editText.setText(name);
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which stores "" for this id; on save
				// an existing id with an empty name is deleted.
				editText.setText("");
			}
		});
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText)v;
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable editable) {
				String id = (String) view.getTag();
				// Keeps the map in step with every keystroke.
				map.put(id, editable.toString());
				
				if(StringUtil.hasLength(editable.toString())){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) view.getTag();
				// Removing from the map drops the row from the payload; only real ids, never temp
				// ones, are queued for deletion.
				map.remove(id);
				if(!TextUtils.isEmpty(id) && !id.startsWith(TEMP_KEY)){
					delList.add(id);
				}
				linearLayout.removeView(view);
			}
		});
		
		// flag true inserts at childCount-1, just above the add button: with 3 rows plus the
		// button the count is 4, so the row goes to index 3.
		if(flag){
			linearLayout.addView(view, linearLayout.getChildCount()-1, params);
		}else{
			linearLayout.addView(view, params);
		}
	}
	
	/**
	 * 新增加按钮
	 */
	private void addButtonView(){
		View addNew = getLayoutInflater().inflate(R.layout.activity_edit_activity_type_add_btn, null);
		linearLayout.addView(addNew, params);
		// Found through the activity because addNew was just attached to linearLayout.
		Button button = (Button)findViewById(R.id.bt_addNewActivityType);
		switch (indexType) {
		case -1:
			button.setText("新增活动类型");
			break;
		case 5:
			button.setText("新增博客类型");
			break;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New rows get "temp_" plus the current milliseconds. The prefix keeps them from
				// being sent as an id or queued for deletion.
				addViewItem(TEMP_KEY+System.currentTimeMillis(), "", true);
			}
		});
	}

}
