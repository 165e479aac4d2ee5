package com.quatetix.grow.android.activity.readinfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Read;
import com.quatetix.grow.android.dbservice.ReadDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows who has and hasn't viewed one object (objectId/objectType in schoolClassId) and lets the
 * user remind those who haven't. When online it loads from the server. When offline it reads the
 * local cache.
 */
public class ReadActivity extends BaseActivity {
	
	private Button headLeft = null;
	private Button headRight = null;
	private TextView headTitle = null;
	private ListView lvInfo = null; 
	
	private ListAdapter adapter = null;
	
	private long schoolClassId;
	private int objectType;
	private long objectId;
	
	private List<Read> localdataList = null;
	private List<ReadInfoRecord> readInfoList = null;
	
	private int unReadNum = 0;	
	private int readNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_info);		
		// initViews must run first, because the offline branch of initdata sets the adapter on
		// lvInfo straight away.
		initViews();
		initdata();
	}

	private void initViews() {		
		headLeft = (Button) findViewById(R.id.head_btn_left);
		headLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headRight = (Button) findViewById(R.id.head_btn_right);
		headRight.setVisibility(View.GONE);
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("浏览");
		lvInfo = (ListView) findViewById(R.id.id_lv_readinfo);		
	}

	private void initdata() {		
		Intent intent = getIntent();
		// Missing extras default to 0. That value is sent to the server and used as the cache key
		// as it is.
		schoolClassId = intent.getLongExtra("schoolClassId",0);
		objectType = intent.getIntExtra("objectType", 0);
		objectId = intent.getLongExtra("objectId", 0);
		Log.d("TomL", "schoolClassId : " + schoolClassId + ", objectType : "
				+ objectType + ", objectId : " + objectId);
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The list stays empty until onEventAsync(LoadReadInfoAsyncEvent) finishes. It stays
			// empty for good if the response is empty, unparsable or has a result other than 0.
			eventBus.post(new LoadReadInfoAsyncEvent());
		} else {
			localdataList = ReadDBService.getInstance().findAllByTargetId(
					objectId);
			readInfoList = read2ReadRecord(localdataList);
			adapter = new ReadListAdapter(ReadActivity.this, readInfoList,
					unReadNum, readNum);
			lvInfo.setAdapter(adapter);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Marker events, routed by their type to the matching onEventAsync overload.
	 */
	class LoadReadInfoAsyncEvent{}
	@SuppressWarnings("unused")
	class LocalDataAsyncEvent{}
	
	class RemindEventAsync{
		private ReadInfoRecord mRecord = null;
		public RemindEventAsync(ReadInfoRecord record){
			mRecord = record;
		}
		public ReadInfoRecord getmRecord() {
			return mRecord;
		}
	}
	
	/**
	 * 
	 * @Title: read2ReadRecord
	 * @Description: 实体转换DATAlIST-->READINFOLIST
	 * @param datalist
	 * @return List<ReadInfoRecord>
	 */
	private List<ReadInfoRecord> read2ReadRecord(List<Read> datalist) {
		// A null input gives null, which ReadListAdapter shows as zero rows.
		if (datalist == null) {
			return null;
		}
		// Rows come out in display order: title, unread rows, title, read rows. An empty group is
		// left out along with its title, so an empty input gives an empty list. The counters feed
		// the adapter's title and divider positions.
		List<ReadInfoRecord> readlist = new ArrayList<ReadInfoRecord>();
		List<ReadInfoRecord> unreadlist = new ArrayList<ReadInfoRecord>();
		List<ReadInfoRecord> list = new ArrayList<ReadInfoRecord>();
		// Example output: "03月05日 14:30".
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");		
		String time = null;
		for (int i = 0; i < datalist.size(); i++) {
			Read r = datalist.get(i);
			time = null;
			if (r.getUdpateAt() != null) {
				time = sdf.format(r.getUdpateAt());
			}
			ReadInfoRecord rr = new ReadInfoRecord(r.getTargetHeadUrl(),
					r.getTargetName(), r.getSourceId(), r.getSourceType(),
					time, 0);
			// Only status 1 counts as unread. Every other status goes to the read group.
			if(r.getStatus() == 1){
				rr.setmRecordType(ReadInfoRecord.UNREAD);
				unreadlist.add(rr);
				unReadNum++;
			}else{
				rr.setmRecordType(ReadInfoRecord.READ);
				readlist.add(rr);
				readNum++;
			}
		}
		
		if (unreadlist == null || unreadlist.size() == 0)
			;
		else {
			list.add(new ReadInfoRecord(ReadInfoRecord.TITLE));
			list.addAll(unreadlist);
		}
		if (readlist == null || readlist.size() == 0)
			;
		else {
			list.add(new ReadInfoRecord(ReadInfoRecord.TITLE));
			list.addAll(readlist);
		}		
		
		
		return list;
	}
	
	/**
	 * 
	 * @Title: inform  
	 * @Description: 未读人家长-》提醒--异步消息发送
	 * @param index 
	 */
	public void inform(int index){		
		// index is an adapter position. It lines up with readInfoList because the adapter is built
		// from this same list, title rows included.
		ReadInfoRecord record = readInfoList.get(index);
		if(record != null){
			if(NetworkUtil.isNetworkAvailable(this)){
				eventBus.post(new RemindEventAsync(record));				
			}else{
				showMsg(getString(R.string.net_disconnect_tip));
			}
		}
	}	
	
	/**
	 * 
	 * @Title: onEventAsync  
	 * @Description: 从服务器加载已读/未读列表并保存到本地
	 * @param event 
	 */
	public void onEventAsync(LoadReadInfoAsyncEvent event) {
		// Runs off the UI thread, so views are touched only inside runOnUiThread.
		String url = GrowBookUtils.getBaseUrl(this) + "read/getReaders";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", ""+schoolClassId));
		values.add(new BasicNameValuePair("objectId", ""+objectId));
		values.add(new BasicNameValuePair("objectType", ""+objectType));
		String str = BaseRequest.postRequest(url, values);
		Log.d("TomL", str);
		JSONObject obj = null;
		if (StringUtil.hasLength(str)) {
			try {
				obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					obj = obj.getJSONObject("data");
					// Readers are parsed with 2 and unreaders with 1. read2ReadRecord puts only
					// status 1 into the unread group.
					List<Read> readList = JsonParseUtil.parseRead(obj
							.getJSONArray("readers"), 2, objectId);
					List<Read> unReadList = JsonParseUtil.parseRead(
							obj.getJSONArray("unreaders"), 1,
							objectId);
					// Unread entries come first, then read ones, each in server order.
					unReadList.addAll(readList);
					// This object's cached rows are cleared before saving, so the cache holds only
					// the latest response. An empty response leaves nothing cached.
					ReadDBService.getInstance().deleteAllByTargetId(objectId);
					if(unReadList != null && unReadList.size() > 0){
						ReadDBService.getInstance().saveOrUpdate(unReadList);
					}
					localdataList = unReadList;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// read2ReadRecord runs on the UI thread, so the counters it raises are
							// already set when the adapter constructor reads them on the next
							// line.
							readInfoList = read2ReadRecord(localdataList);
							adapter = new ReadListAdapter(ReadActivity.this, readInfoList, unReadNum, readNum);
							lvInfo.setAdapter(adapter);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	public void onEventAsync(LocalDataAsyncEvent event) {
		
	}	
	
	public void onEventAsync(RemindEventAsync event) {
		final ReadInfoRecord record = event.getmRecord();
		String url = GrowBookUtils.getBaseUrl(this) + "read/remind";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("objectId", ""+objectId));
		values.add(new BasicNameValuePair("objectType", ""+objectType));
		// The target id and type come from the Read's sourceId and sourceType.
		values.add(new BasicNameValuePair("targetId", ""+record.getmTtargetId()));
		values.add(new BasicNameValuePair("targetType", ""+record.getmTtargetType()));
		String result = BaseRequest.postRequest(url, values);
		// An empty or unparsable response shows no toast at all.
		if (StringUtil.hasLength(result)) {
			try {
				JSONObject obj  = new JSONObject(result);
				int res = obj.getInt("result");
				if(res == 0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.ImageToast(
									ReadActivity.this,
									0,
									getString(R.string.remind_success),
									0);
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.ImageToast(
									ReadActivity.this,
									0,
									getString(R.string.remind_fail),
									0);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
