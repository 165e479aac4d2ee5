/*
 * Shows the evaluation items recorded for one subject as a list grouped by evaluation type, with a
 * header row before each group. On start it loads the items from the server when the network is
 * up: the async handler posts the request, hands the parsed list to the main thread and then
 * overwrites the local database copy. Offline, it reads the database instead. dealData rebuilds
 * the grouped list into the static finaldata, which the adapter shows; the edit button passes the
 * raw list, type ids and highest index on to the step-two screen.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectEvaluationDetailsActivity extends BaseActivity {
	private String url = "";
	private ListView lv_eval_details;
	private List<EvalItem> data;
	/**
	 * Static, so it is shared by every instance of this screen; dealData only appends to it, so
	 * each reload clears it first.
	 */
	private static List<EvalItem> finaldata;
	private Button btn_back;
	private Button btn_edit;
	private TextView tv_head;
	private EvaluationItemAdapter myadapter;
	private LayoutInflater inflater;
	private EvalItemDBService evalItemDBService;

	/**
	 * These static values are overwritten by initData and dealData, and the type and name builders
	 * are emptied when the back button is pressed.
	 */
	private static long subjectId;
	private static StringBuilder type;
	private static StringBuilder eva_class_name;
	/**
	 * Highest getIdx() seen among the grouped items, passed to the edit screen as "maxIdx".
	 */
	private static int maxIdx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_evaluation_details);
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 returns the edited list in the "finalData" extra and is regrouped in place;
		// result 5 reloads the list from the database.
		switch (resultCode) {
		case 4:
			this.data.clear();
			finaldata.clear();
			this.data = (List<EvalItem>) data.getSerializableExtra("finalData");
			dealData(this.data);
			// The adapter holds a reference to finaldata, so refilling that list and notifying is
			// enough; no new adapter is needed.
			myadapter.setData(finaldata);
			myadapter.notifyDataSetChanged();
			break;
		case 5:
			if (this.data.size() > 0) {
				this.data.clear();
			}
			finaldata.clear();
			getDataFromDb();
			break;
		}
	}

	private void initView() {
		tv_head = (TextView) findViewById(R.id.head_title);
		tv_head.setText("评估详情");
		btn_back = (Button) findViewById(R.id.head_btn_left);
		btn_edit = (Button) findViewById(R.id.head_btn_right);

		lv_eval_details = (ListView) findViewById(R.id.lv_eval_details);
		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.head_btn_left:
			// Empties the shared lists and builders before finishing, so a later instance does not
			// start with this subject's leftovers.
			if (!data.isEmpty()) {
				data.clear();
			}
			if (!finaldata.isEmpty()) {
				finaldata.clear();
			}
			type.delete(0, type.length());
			eva_class_name.delete(0, eva_class_name.length());
			finish();
			break;
		case R.id.head_btn_right:
			// Editing is only started when the network is available; otherwise the click does
			// nothing.
			if (!NetworkUtil.isNetworkAvailable(this)) {
			} else {
				edit();
			}
			break;
		}
	}

	private void edit() {
		// isrefer 12 tells the step-two screen it is editing existing details; the type ids go as
		// a comma-separated string such as "3,7,".
		Intent editEvaluationDetail = new Intent(this,SubjectEvaluationStepTwoActivity.class);
		editEvaluationDetail.putExtra("isrefer", 12);
		editEvaluationDetail.putExtra("subjectId", subjectId);
		editEvaluationDetail.putExtra("transData", (Serializable) data);
		editEvaluationDetail.putExtra("typeIds", new String(type));
		editEvaluationDetail.putExtra("maxIdx", maxIdx);
		startActivityForResult(editEvaluationDetail, 34);
	}

	private void initData() {
		url = GrowBookUtils.getBaseUrl(this);
		url += "evalitem/list";
		type = new StringBuilder();
		eva_class_name = new StringBuilder();
		subjectId = getIntent().getLongExtra("subjectId", -1);
		data = new ArrayList<EvalItem>();
		finaldata = new ArrayList<EvalItem>();
		inflater = LayoutInflater.from(this);
		myadapter = new EvaluationItemAdapter();
		evalItemDBService = EvalItemDBService.getInstance();
		// Online loads go through the event bus so the request runs off the main thread; offline
		// loads read the database directly.
		if (NetworkUtil.isNetworkAvailableNoTip(this)) {
			eventBus.post(new getEvaDetailsAsycnEvent());
		} else {
			getDataFromDbWithNoNetWork();
		}
	}

	public void getDataFromDb() {
		// Attaches the adapter, since the first load may not have attached it to the list.
		data = evalItemDBService.getEvalItems(subjectId);
		dealData(data);
		myadapter.setData(finaldata);
		lv_eval_details.setAdapter(myadapter);
	}

	public void getDataFromDbWithNoNetWork() {
		data = evalItemDBService.getEvalItems(subjectId);
		// When the database holds nothing, no adapter is attached and the list stays empty.
		if (data.size() > 0) {
			dealData(data);
			myadapter.setData(finaldata);
			lv_eval_details.setAdapter(myadapter);
		}
	}

	/**
	 * Runs on a background thread because of the onEventAsync name the event bus dispatches on; a
	 * null response or bad JSON leaves the screen unchanged.
	 */
	public void onEventAsync(getEvaDetailsAsycnEvent event) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		String res = BaseRequest.postRequest(url, values);

		if (res != null) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				List<EvalItem> ss = new ArrayList<EvalItem>();
				ss = JsonParseUtil.parseEvalItems(jsonObject.getJSONArray("data"), subjectId);
				// The UI gets its own copy of the parsed list before the same items are written to
				// the database for this subject.
				eventBus.post(new PassDataToMain(new ArrayList<EvalItem>(ss)));
				evalItemDBService.saveAfterDelEvalItems(subjectId, ss);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread, so the list view can be updated here.
	 */
	public void onEventMainThread(PassDataToMain event) {
		this.data = event.getList();
		dealData(this.data);
		myadapter.setData(finaldata);
		lv_eval_details.setAdapter(myadapter);
	}

	/*************** 评估数据处理************************************/

	private static void dealData(List<EvalItem> data2) {
		// Works on a copy so that entries already placed into finaldata can be removed from it
		// without touching the caller's list.
		List<EvalItem> temp = new ArrayList<EvalItem>();
		temp.addAll(data2);
		maxIdx = 0;
		type.delete(0, type.length());
		eva_class_name.delete(0, eva_class_name.length());
		for (EvalItem eva : temp) {
			long i = eva.getEvalTypeId();
			int j = 0;
			// Each type id is added once, in the order it first appears; the leading comma keeps
			// ids such as 3 and 13 apart. For types 3,3,7 the builders end as "3,7," and "name3"
			// and "name7", each followed by the separator.
			if (!("," + type).contains("," + i + ",")) {
				type.append(i + ",");
				eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
				j++;
			}
		}

		// Both arrays share one index per type, so strarray[i] and namelist[i] describe the same
		// group.
		String[] strarray = type.toString().split(",");
		String[] namelist = eva_class_name.toString().split("!@<##~#>!");
		for (int i = 0; i < namelist.length; i++) {
			for (int j = 0; j < temp.size(); j++) {
				if (temp.get(j).getEvalTypeId() == Integer.parseInt(strarray[i])) {
					// Earlier groups have already been removed from temp, so each group's first
					// item sits at index 0, and a header is added only there. For types 3,3,7:
					// pass one adds a header, then both 3s; pass two finds the 7 at index 0 and
					// adds its header and item.
					if (j == 0) {
						// The -1 passed first marks this entry as a header, which the adapter
						// detects through getId().
						finaldata.add(new EvalItem(new Long(-1), null, (long) 0, namelist[i], subjectId, temp.get(j).getIdx()));
					}
					if (temp.get(j).getIdx() > maxIdx)
						maxIdx = temp.get(j).getIdx();
					finaldata.add(temp.get(j));
				}
			}
			// Removes the entries just placed so that the next type's first item moves to index 0.
			temp.removeAll(finaldata);
		}
	}

	@SuppressWarnings("unused")
	private class PassDataToMain {
		List<EvalItem> list;

		public List<EvalItem> getList() {
			return list;
		}

		public void setList(List<EvalItem> list) {
			this.list = list;
		}

		public PassDataToMain(List<EvalItem> list) {
			this.list = list;
		}
	}

	@SuppressWarnings("unused")
	private class getEvaDetailsAsycnEvent {
	}

	public class EvaluationItemAdapter extends BaseAdapter {
		List<EvalItem> data;

		public List<EvalItem> getData() {
			return data;
		}

		public void setData(List<EvalItem> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			EvalItem temp = data.get(position);
			// Header entries use view type 0 and item entries type 1. Because getViewTypeCount
			// returns 2, a recycled view always has the layout of its own type.
			return temp.getId() == -1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EvalItem evaItem = data.get(position);
			// A view is inflated only when none is recycled; the text is set again on every call.
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case 0:
					convertView = inflater.inflate(R.layout.theme_evaluation_step2_spactor_item, null);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.theme_evaluation_details_item, null);
					break;
				default:
					break;
				}
			}
			switch (getItemViewType(position)) {
			case 0:
				TextView tv = (TextView) convertView.findViewById(R.id.tv_evaClassName);
				tv.setText(evaItem.getEvalTypeName());
				break;
			case 1:
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_evla_detail_item_name);
				tv_name.setText(evaItem.getName());
				break;
			default:
				break;
			}
			return convertView;
		}
	}
}
