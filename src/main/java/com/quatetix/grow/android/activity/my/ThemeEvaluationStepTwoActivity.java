/*
 * Runs the second step of setting up a theme's evaluation: a grid of evaluation classes where the
 * user picks, adds, renames or removes classes before moving on to step three. The intent extra
 * isrefer picks the mode: 10 refers to another subject, 11 creates and 12 updates. initData posts
 * an event-bus request whose background handler fetches server data and posts a result to the main
 * thread, which appends a trailing null as the "+" tile and attaches the adapter. Selection lives
 * in the static selectedEvaClass map and per-class items in the static totalData map. The next
 * button passes the chosen classes' items to ThemeEvaluationStepThreeActivity, and results come
 * back through onActivityResult.
 */
package com.quatetix.grow.android.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.eval.AddEvaClassActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.myentity.EvaluationClass;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DealEvaItemDataUtil;
import com.quatetix.grow.android.util.JsonParseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Func编辑评估数据
 *       此时GridView中的adapter分为两种类型,type由getItemViewType来表示。
 * 
 *       1、如果item是评估类,使用的布局是theme_evaluation_step1_2_item.xml
 * 
 *       2、如果item是“+”,使用的布局是 theme_evaluation_step1_2_button_item.xml
 * 
 * 
 */

@SuppressLint("UseSparseArrays")
public class ThemeEvaluationStepTwoActivity extends BaseActivity {
	private TextView tv_title; // 设置主题名称
	private TextView btn_next; // 下一步按钮
	private Button btn_back; // 返回按钮
	private GridView gv;
	private BaseApplication app; // 获取班级的缓存
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call, which overwrites it with a freshly inflated row each time.
	 */
	private View view = null;
	private ThemeEvaluationAdapter myadapter;
	/**
	 * Holds the real classes followed by one trailing null, which the adapter draws as the "+"
	 * tile; code that edits this list keeps that null last.
	 */
	private List<EvaluationClass> evaluationClasses; // 所有的评估类
	private long subjectId; // 主题ID
	private long referSubjectId;// 若是引用，引用主题的ID号
	private long schoolclassid; // 班级ID
	/**
	 * In refer mode this is replaced by the parsed server items; in update mode it collects the
	 * incoming items whose type is still a known class.
	 */
	private List<EvalItem> data;// 查询数据
	private List<EvalItem> notInEvalClassData; // 为了是要更新评估数据而假设的参数，用以存放不在评估类中的数据。
	private final int ADD_EVA_CLASS = 1; // 跳转到添加评估类
	private final int EDIT_EVA_CLASS = 2; // 跳转到编辑评估类
	/**
	 * Maps each class id to its evaluation items. Being static, it is shared by all instances and
	 * outlives the activity, and nothing in this class ever clears it, so entries from earlier
	 * visits remain.
	 */
	private static Map<Long, List<EvalItem>> totalData = new LinkedHashMap<Long, List<EvalItem>>(); // 封装评估项
	/**
	 * Static and insertion-ordered, so iteration follows the order in which classes were selected;
	 * next() uses that order for the idx of each placeholder item.
	 */
	private static Map<Long, EvaluationClass> selectedEvaClass = new LinkedHashMap<Long, EvaluationClass>(); // 存放最终选择的分类,便于保存操作
	private int isrefer; // 标识是否是引用 10(引用)和11（创建）和12（更新操作）
	/**
	 * Filled only in update mode, from the comma-separated typeIds extra; update() reads its
	 * length, so it must be set before the next button is used in that mode.
	 */
	private long[] typeId; // 存放typeId(更新的时候使用)
	/**
	 * Original type ids that still match a class fetched from the server; update() works on a copy
	 * so this list stays intact.
	 */
	private List<Long> validIds; // 存放有效ID （更新数据的时候使用）
	private List<Long> invalIds; // 存放无效ID（更新的时候你有用）(暂时没用)
	private int validLength; // 有效长度
	private int invalidLength; // 无效长度

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG", "step Two:onCreate()");
		setContentView(R.layout.activity_theme_evaluation_step1_2);
		// initView must run first: initData and fromupdate set the next button's colour and the
		// title, and the async handlers use myadapter, all of which are created there.
		initView();
		initData();
		Log.i("TAG", "isrefer:   " + isrefer);

	}

	@Override
	protected void onRestart() { // 在用户按home键后重启
		Log.i("TAG", "Step 2 :onRestart() ");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		Log.i("TAG", "Step 2 :onPause() ");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("TAG", "Step 2 :onResume() ");
		super.onResume();
	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.head_title);
		gv = (GridView) findViewById(R.id.gridView1);
		btn_back = (Button) findViewById(R.id.btn_theme_evaluation_back);
		btn_next = (TextView) findViewById(R.id.head_btn_right);

		myadapter = new ThemeEvaluationAdapter();
		btn_next.setText("下一步   ");
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	private void initData() {
		app = BaseApplication.getInstance();
		inflater = LayoutInflater.from(this);
		evaluationClasses = new ArrayList<EvaluationClass>();
		data = new ArrayList<EvalItem>();
		schoolclassid = app.getSchoolClass().getId(); // 班级ID
		subjectId = getIntent().getLongExtra("subjectId", -1); // 获取主题的id号
		isrefer = getIntent().getIntExtra("isrefer", -1); // 是否是引用选项，若是，下一步变为引用
															// 若为10表示引用、11表示创建、12表示更新操作
		if (isrefer == 10) { // referSubjectId 引用主题ID号

			referSubjectId = getIntent().getLongExtra("referSubjectId", -1);
			eventBus.post(new getReferItemAsyncEvent()); // 请求评估类下评估项
		} else if (isrefer == 11) {
			// Create mode starts with nothing selected, so the next button is shown grey until a
			// class is picked.
			btn_next.setTextColor(Color.parseColor("#cccccc"));
			eventBus.post(new requestDataAsyncEvent()); // 请求评估类数据
		} else if (isrefer == 12) { // 来自更新操作
			fromupdate();
		}

	}

	private void fromupdate() {

		tv_title.setText("编辑评估");
		// For example, "3,7,9" gives typeId {3, 7, 9}. A missing extra or a non-numeric entry
		// throws here, because getStringExtra and Long.parseLong do not accept them.
		String[] tempTypeId = getIntent().getStringExtra("typeIds").split(","); // 获取所有的typeid
		typeId = new long[tempTypeId.length];
		validIds = new ArrayList<Long>();
		invalIds = new ArrayList<Long>();

		for (int i = 0; i < tempTypeId.length; i++) {
			typeId[i] = Long.parseLong(tempTypeId[i]);
		}

		Log.i("TAG", "typeId.size()" + typeId.length);
		for (int i = 0; i < typeId.length; i++) {
			Log.i("TAG", "typeId: typeId[" + i + "]:" + typeId[i]);
		}
		// Update mode loads the class list like create mode; the passDataMain handler then matches
		// it against typeId.
		eventBus.post(new requestDataAsyncEvent());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_theme_evaluation_back: // 返回评估主题页面
			// The static selection would otherwise carry over into the next time this screen
			// opens.
			selectedEvaClass.clear();
			finish();
			break;
		case R.id.head_btn_right: // 下一步
			// With no class selected the tap does nothing, matching the grey next button.
			if (selectedEvaClass.size() > 0) { // 下一步必须是选择了下面的评估类
				if (isrefer == 11) {
					next();
				} else if (isrefer == 10) {
					refer();
				} else if (isrefer == 12) {
					update();
				}

			}
			break;
		default:
			break;

		}
	}

	/**
	 * Sends step three the items of every selected class, plus the ids of original items whose
	 * class was deselected, so they can be removed.
	 */
	private void update() {

		List<EvalItem> transData = new ArrayList<EvalItem>();
		Log.i("update", "update方法中data的大小" + data.size());
		// Sized to data, which bounds how many item ids can be marked for deletion; validLength
		// counts the filled slots.
		long[] delIds = new long[data.size()]; // 用来存放删除的评估项ID
		validLength = 0;
		// Counts original type ids that no longer match any class from the server. For example,
		// typeId {3,7,9} with validIds {3,7} gives 1.
		invalidLength = typeId.length - validIds.size();
		List<Long> validIds = new ArrayList<Long>(this.validIds);
		Log.i("update", "typeid的长度  :" + typeId.length);
		Log.i("update", "validIds的长度  :" + validIds.size());
		for (int i = 0; i < validIds.size(); i++) {
			Log.i("update", "共同的typeId" + String.valueOf(validIds.get(i)));
		}

		for (int i = 0; i < data.size(); i++) {
			Log.i("update", "① data中的typids " + data.get(i).getEvalTypeId());
		}

		Log.i("update", "无效ID的长度" + invalidLength);

		// Relies on totalData holding a list for every selected id. Ids that stay selected are
		// removed from the copy, so what remains are original classes the user unselected.
		for (Map.Entry<Long, EvaluationClass> me : selectedEvaClass.entrySet()) { // 处理选中评估类的数据
			long key = me.getKey(); // 每个选中的评估类的ID
			Log.i("update", "map中的KEY" + key);
			transData.addAll(totalData.get(key));
			for (int z = 0; z < validIds.size(); z++) {

				if (key == validIds.get(z)) {
					Log.i("update", "删除的共有的typeId  : " + key);
					validIds.remove(z); // 删除所有前后都含有的typeId号

				}
			}

		}

		for (int j = 0; j < validIds.size(); j++) {

			Log.i("update", "最终validIds中保留的 typeId" + String.valueOf(validIds.get(j)));
		}

		// For example, validIds {3,7} with selection {3,5} leaves {7}. Every item in data with
		// evalTypeId 7 has its id written into delIds, and validLength rises by one for each.
		if (validIds.size() > 0) {
			for (int j = 0; j < validIds.size(); j++) {

				for (int g = 0; g < data.size(); g++) {

					if (validIds.get(j).equals(data.get(g).getEvalTypeId())) {
						Log.i("update", "② data中的typeIds" + data.get(g).getEvalTypeId());
						long id = data.get(g).getId();
						delIds[validLength] = id;
						validLength++;
					}

				}
			}

		}

		Intent referintent = new Intent(ThemeEvaluationStepTwoActivity.this, ThemeEvaluationStepThreeActivity.class);
		referintent.putExtra("subjectId", subjectId);
		referintent.putExtra("transData", (Serializable) transData);
		referintent.putExtra("isrefer", 12);
		referintent.putExtra("delIds", delIds);
		referintent.putExtra("validLength", validLength);
		referintent.putExtra("invalidLength", invalidLength);
		Log.i("update", "数组有效长度" + validLength);
		for (int j = 0; j < validLength; j++) {
			Log.i("update", "未选中的评估项ID" + delIds[j]);

		}
		// Request code 6 is not checked when the result returns; onActivityResult dispatches only
		// on the result code.
		startActivityForResult(referintent, 6);
	}

	/**
	 * Refer mode passes the items already copied from the referred subject, grouped by selected
	 * class in selection order, along with the referred subject id.
	 */
	private void refer() {
		List<EvalItem> transData = new ArrayList<EvalItem>();

		for (Map.Entry<Long, EvaluationClass> me : selectedEvaClass.entrySet()) { // 处理选中评估类的数据
			long key = me.getKey(); // 每个选中的评估类的ID
			Log.i("TAG", "选中的大小" + totalData.get(key).size());
			transData.addAll(totalData.get(key));
		}
		Intent referintent = new Intent(ThemeEvaluationStepTwoActivity.this, ThemeEvaluationStepThreeActivity.class);
		referintent.putExtra("subjectId", subjectId);
		referintent.putExtra("referSubjectId", referSubjectId);
		referintent.putExtra("transData", (Serializable) transData);
		referintent.putExtra("isrefer", 10);
		startActivityForResult(referintent, 6);

	}

	/**
	 * Create mode has no items yet, so each selected class becomes one placeholder item built from
	 * the class id, its name, the subject id and a running index: 0, 1, 2… in selection order.
	 */
	private void next() {
		/**
		 * 此时整理数据，存放在transData
		 */
		List<EvalItem> transData = new ArrayList<EvalItem>();
		int i = 0;
		for (Map.Entry<Long, EvaluationClass> me : selectedEvaClass.entrySet()) { // 处理选中评估类的数据
			long key = me.getKey(); // 每个选中的评估类的ID
			EvaluationClass temp = me.getValue();
			long typeId = temp.getId();
			String name = temp.getEvaluationName();
			transData.add(new EvalItem(-1l, null, typeId, name, subjectId, i));

			i++;
		}

		Log.i("TAG", "transData:lengeth:  " + transData.size());
		Log.i("TAG", "selectedEvaClass:length  " + selectedEvaClass.size());
		for (EvalItem d : transData) {
			Log.i("TAG", "id: " + d.getId() + "  content:  " + d.getName() + "  typeId:  " + d.getEvalTypeId()
					+ "  name:  " + d.getEvalTypeName());
		}

		/**
		 * 跳转到第三步
		 */

		Intent toStepThree = new Intent(ThemeEvaluationStepTwoActivity.this, ThemeEvaluationStepThreeActivity.class);
		toStepThree.putExtra("subjectId", subjectId);
		toStepThree.putExtra("transData", (Serializable) transData);
		toStepThree.putExtra("isrefer", 11);
		startActivityForResult(toStepThree, 6);

	}

	/**
	 * The switch keys on resultCode, not requestCode, so the value the returning screen passes to
	 * setResult alone picks the branch.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Counts the trailing "+" null, so size - 1 is its index.
		int size = evaluationClasses.size(); // 反馈类别总数量
		switch (resultCode) {
		case ADD_EVA_CLASS: // 反馈新建成功,resultCode==1
			long id = data.getLongExtra("id", -1); // 获取评估类ID
			Log.i("TAG", "新增评估类ID" + id);
			String eav_name = data.getStringExtra("eva_name"); // 获得评估类名称
			EvaluationClass newEvaluationClass = new EvaluationClass(id, eav_name, false);
			// The "+" null is removed and re-added after the new class so it stays the last tile.
			evaluationClasses.remove(size - 1); // 注意移除最后的加号，才能添加
			evaluationClasses.add(newEvaluationClass);
			evaluationClasses.add(null); // 注意添加null，作为末尾的加号
			// 当是引用或者是更新的时候

			if (isrefer == 10 || isrefer == 12) {
				// In refer and update modes the new class needs items that step three can receive.
				// For example, a highest idx of 4 in data gives both new items idx 5.
				int idx = getMaxIdx(this.data) + 1;
				List<EvalItem> temp = new ArrayList<EvalItem>();
				temp.add(new EvalItem(-1l, null, 0l, eav_name, subjectId, idx));
				// The pair uses ids -1 and -2; only the second carries the new class id as its
				// type. Storing it under that id lets refer() and update() find it through
				// totalData.
				temp.add(new EvalItem(-2l, null, id, eav_name, subjectId, idx));
				this.data.addAll(temp);
				totalData.put(id, temp); // 注意要新建，否则会NULL

			}

			btn_next.setTextColor(Color.parseColor("#FFFFFF"));
			// A newly added class starts selected, so the next button turns white.
			selectedEvaClass.put(id, newEvaluationClass);
			myadapter.setEvaluationClassList(evaluationClasses);
			myadapter.notifyDataSetChanged();
			break;

		case EDIT_EVA_CLASS: // 反馈编辑成功resultCode==2

			int position = data.getIntExtra("position", -1); // 编辑评估项在gridview中的位置
			eav_name = data.getStringExtra("eva_name");
			// The position comes back from the edit screen and must still index a real class in
			// evaluationClasses.
			EvaluationClass updateEvaluationClass = evaluationClasses.get(position);
			Log.i("TAG", "eva_name" + eav_name + "oldName" + updateEvaluationClass.getEvaluationName());

			long key = updateEvaluationClass.getId(); // 获得原始的ID
			updateEvaluationClass.setEvaluationName(eav_name); // 修改评估类名称
			evaluationClasses.set(position, updateEvaluationClass); // 更新到源数据
			myadapter.setEvaluationClassList(evaluationClasses);
			myadapter.notifyDataSetChanged();

			for (Map.Entry<Long, List<EvalItem>> entry : totalData.entrySet()) { // 遍历
				Long key11 = entry.getKey();
				List<EvalItem> value = entry.getValue();
				Log.i("TAG", "Map:  key:" + key11);
				Log.i("TAG", "Map: valuesize" + value.size());
				for (int i = 0; i < value.size(); i++) {
					Log.i("TAG", "Name   " + value.get(i).getName() + "   typeName   " + value.get(i).getEvalTypeName());

				}

			}

			Log.i("TAG", "key" + key);
			// In create mode totalData is never filled, so only the grid name changes. In the
			// other modes every item of that class takes the new type name, and the selection
			// entry is refreshed.
			if (isrefer != 11) { // 若是引用或者更新的时候，修改totalData中的相对应的属性typeName

				List<EvalItem> temp = totalData.get(key);
				Log.i("TAG", "totalData.size   " + totalData.size() + "   temp.size   " + temp.size());
				if (temp.size() > 0) {
					for (int i = 0; i < temp.size(); i++) {

						Log.i("TAG", "修改前" + temp.get(i).getEvalTypeName());
						temp.get(i).setEvalTypeName(eav_name);
						Log.i("TAG", "修改后" + temp.get(i).getEvalTypeName());

					}
					totalData.put(key, temp);
				}

				selectedEvaClass.put(key, updateEvaluationClass);
			}

			break;

		case 3: // 删除成功的反馈

			position = data.getIntExtra("position", -1);
			// Only the grid list and the selection are changed; totalData keeps its entry for the
			// deleted id.
			long delId = evaluationClasses.get(position).getId();
			evaluationClasses.remove(position); // 从gridview中移除要删除的评估类
			selectedEvaClass.remove(delId);
			// Removing the last selected class greys the next button again, matching the check in
			// onClick.
			if (selectedEvaClass.size() == 0) {
				btn_next.setTextColor(Color.parseColor("#cccccc"));
			}
			myadapter.setEvaluationClassList(evaluationClasses);
			myadapter.notifyDataSetChanged(); // 此时，更新adapter
			break;
		// Result 5 is passed back to this screen's caller before closing, so the whole flow can
		// close in one chain.
		case 5:
			setResult(5);
			finish();
			break;

		default:
			break;
		}

	}

	private class getReferItemAsyncEvent {

	} // 获取评估项的EVENT

	/**
	 * 异步获取引用主题下的评估项
	 * 
	 * @param event
	 */
	public void onEventAsync(getReferItemAsyncEvent event) {
		String url = "http://api.example/mobile/"; // 这是每次请求必须要申明的
		Log.i("json", "引用别的主题，获取其主题下的评估分类");
		url += "evalitem/list"; // 获取某各主题的评估数据
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("subjectId", String.valueOf(referSubjectId)));
		String res = BaseRequest.postRequest(url, values); // 申明JSON结果

		if (res != null) { // 在获得JSON数据，解析JSON 并对其数据处理（即转化成显示名称）

			try {

				// Parsed items are tied to this screen's subjectId rather than the referred one.
				// If the response is null or fails to parse, data keeps its previous value, which
				// is the empty list set up in initData.
				data = JsonParseUtil.parseEvalItems(new JSONObject(res).getJSONArray("data"), subjectId); // 从服务器中获取的数据
				for (int i = 0; i < data.size(); i++) {
					Log.i("dealData", "ss:  idx[" + i + "]-->>" + data.get(i).getIdx());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (data != null && data.size() > 0) {
			Log.i("json", "Before dealData:data.size():  " + data.size());
			// Fills evaluationClasses and totalData from the parsed items; the grid is built from
			// these two structures.
			DealEvaItemDataUtil.dealDataforStep2(data, evaluationClasses, totalData, subjectId); // 调用处理double数据


			// In refer mode every class taken from the referred subject starts selected.
			selectedEvaClass.clear();
			for (EvaluationClass evaclass : evaluationClasses) { // 将从服务器获取出来的评估类添加进去
				selectedEvaClass.put(evaclass.getId(), evaclass); // 每次打开页面（无论是创建或者引用）。
			}
			Log.i("TAG", "处理完数据");
			for (Map.Entry<Long, List<EvalItem>> entry : totalData.entrySet()) { // 遍历
				Long key = entry.getKey();
				List<EvalItem> value = entry.getValue();
				Log.i("TAG", "Map:  key:" + key);
				Log.i("TAG", "Map: valuesize" + value.size());
				for (int i = 0; i < value.size(); i++) {
					Log.i("TAG", "Name   " + value.get(i).getName() + "   typeName   " + value.get(i).getEvalTypeName());

				}

			}
			Log.i("json", "After dealData:data.size():  " + data.size());

			// Posted only when items were found; with none, the grid never gets an adapter.
			eventBus.post(new refreshMainEvent());

		}

	}

	private class refreshMainEvent {
	}

	public void onEventMainThread(refreshMainEvent event) {

		Log.i("json", "evaluationClasses.size()" + evaluationClasses.size());
		// Appended here rather than in the background handler, so the list is only changed on the
		// main thread right before it is attached.
		evaluationClasses.add(null); // 这个null表用来添加按钮跳转
		myadapter.setEvaluationClassList(evaluationClasses);
		gv.setAdapter(myadapter);
		Log.i("TAG", "totalData.size" + totalData.size());

	}

	/**
	 * Fetches the class list for the current school class. If the response is null or fails to
	 * parse, no passDataMain is posted and the grid stays empty.
	 */
	public void onEventAsync(requestDataAsyncEvent event) { // 请求评估类分类
		String url = "http://api.example/mobile/"; // 这是每次请求必须要申明的
		url += "eval/type/list"; // 获取评估分类
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", String.valueOf(schoolclassid)));
		String res = BaseRequest.postRequest(url, values); // 申明JSON结果
		if (res != null) { // 在获得JSON数据，解析JSON

			try {
				JSONObject jsonObject = new JSONObject(res);
				List<EvaluationClass> classes = new ArrayList<EvaluationClass>();
				classes = JsonParseUtil.parseEvaluationClasses(jsonObject.getJSONArray("data"));
				eventBus.post(new passDataMain(classes));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class passDataMain { // 传递类

		public List<EvaluationClass> getEvalist() {
			return evalist;
		}

		public void setEvalist(List<EvaluationClass> evalist) {
			this.evalist = evalist;
		}

		public passDataMain(List<EvaluationClass> evalist) {
			super();
			this.evalist = evalist;
		}

		public List<EvaluationClass> evalist;

	}

	/**
	 * Runs on the main thread with the fetched classes; it rebuilds the selection from scratch, so
	 * the static map's earlier contents are dropped first.
	 */
	public void onEventMainThread(passDataMain event) {
		if (!selectedEvaClass.isEmpty()) {
			Log.i("TAG", "map.clear()");
			selectedEvaClass.clear(); // 清空一开始map中本身存在的数据
		}

		evaluationClasses = event.getEvalist(); // 传递数据
		Log.i("TAG", "分类数量" + evaluationClasses.size());
		evaluationClasses.add(null); // 这个null表用来添加按钮跳转
		if (isrefer == 11) {
			myadapter.setEvaluationClassList(evaluationClasses); // 更新adapter中的数据

			gv.setAdapter(myadapter);
		} else if (isrefer == 12) { // 更新的情况
			List<EvalItem> temp = new ArrayList<EvalItem>();
			// One more than the highest idx step one passed in; the -1 default becomes 0.
			int maxIdx = getIntent().getIntExtra("maxIdx", -1);
			maxIdx += 1;

			temp = (List<EvalItem>) getIntent().getSerializableExtra("transData");
			Log.i("update", "接收到的评估项总大小" + temp.size());
			myadapter.setEvaluationClassList(evaluationClasses);
			// For each original type id, the matching class is selected, recorded in validIds, and
			// its incoming items are copied into data. The loop over i stops at size - 1 to skip
			// the "+" null.
			for (int j = 0; j < typeId.length; j++) {
				for (int i = 0; i < evaluationClasses.size() - 1; i++) {
					if (typeId[j] == (evaluationClasses.get(i).getId())) {
						selectedEvaClass.put(typeId[j], evaluationClasses.get(i)); // 将本来存在的数据再存一遍
						validIds.add(typeId[j]);
						for (int z = 0; z < temp.size(); z++) {

							Log.i("update", "temp中的ID temp[" + z + "]" + temp.get(z).getEvalTypeId());

							if (typeId[j] == temp.get(z).getEvalTypeId()) {
								data.add(temp.get(z));
							}

						}

					} else { // 处理新增的评估类数据

						// Classes that do not match the current typeId get a placeholder pair in
						// totalData, like a class added from this screen, so they can be selected
						// and passed on.
						List<EvalItem> tempfinal = new ArrayList<EvalItem>();
						tempfinal.add(new EvalItem(-1l, null, 0l, evaluationClasses.get(i).getEvaluationName(),
								subjectId, maxIdx));
						tempfinal.add(new EvalItem(-2l, null, evaluationClasses.get(i).getId(),
								evaluationClasses.get(i).getEvaluationName(), subjectId, maxIdx));
						totalData.put(evaluationClasses.get(i).getId(), tempfinal);

					}

				}
				// Placeholders built for later type ids get a higher idx.
				maxIdx++;
				Log.i("update", "处理后的数据大小    data：" + data.size());

			}

			if (data.size() > 0) {

				// Groups the kept items into totalData; skipped when none of the original types
				// matched.
				DealEvaItemDataUtil.dealDataforUpdate(data, evaluationClasses, totalData, subjectId);
			}

			gv.setAdapter(myadapter);

		}

	}

	public static class Imageviewholder {
		ImageView imageview;
	}

	/**
	 * Every call to getView inflates a new row and ignores convertView, so no checkbox or button
	 * state is carried over from a recycled row.
	 */
	public class ThemeEvaluationAdapter extends BaseAdapter {
		public List<EvaluationClass> getEvaluationClassList() {
			return evaluationClassList;
		}

		public void setEvaluationClassList(List<EvaluationClass> evaluationClassList) {
			this.evaluationClassList = evaluationClassList;
		}

		private List<EvaluationClass> evaluationClassList;
		private LayoutInflater infalterAda = LayoutInflater.from(ThemeEvaluationStepTwoActivity.this);

		@Override
		public int getCount() {
			return evaluationClassList.size();
		}

		@Override
		public Object getItem(int position) {

			return evaluationClassList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the trailing null gets type 1, the "+" tile; every real class gets type 0.
			return getItem(position) != null ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final EvaluationClass evaclass = evaluationClassList.get(position);
			int type = getItemViewType(position);

			switch (type) {
			case 0:
				view = infalterAda.inflate(R.layout.theme_evaluation_step1_2_item, null); // 这个方法不解析标签
				break;
			case 1:
				view = infalterAda.inflate(R.layout.theme_evaluation_step1_2_button_item, null); // 这个方法不解析标签
			default:
				break;
			}
			switch (type) {
			case 0: // 此时每一项都是评估类的显示

				final Viewholder holder = new Viewholder();
				holder.tv_evaluationName = (TextView) view.findViewById(R.id.tv_evaluation_Item);
				holder.btn_choose = (CheckBox) view.findViewById(R.id.ck_choose);
				holder.btn_edit = (Button) view.findViewById(R.id.btn_edit);

				holder.tv_evaluationName.setText(evaclass.getEvaluationName());

				// Marks the row checked with its edit button visible when the class is already in
				// the selection.
				judge(evaclass, holder.btn_choose, holder.btn_edit);

				holder.btn_choose.setOnClickListener(new View.OnClickListener() { // 每个item中点选按钮的实现

							@Override
							public void onClick(View v) {

								Log.i("TAG", "public void onClick(View v) {");
								// Toggles membership in the shared selection. The edit button
								// shows only for selected classes, and the next button turns grey
								// when the last class is unselected.
								if (selectedEvaClass.get(evaclass.getId()) == null) { // 点选

									selectedEvaClass.put(evaclass.getId(), evaclass);
									((CheckBox) v).setChecked(true);
									holder.btn_edit.setVisibility(View.VISIBLE);
									btn_next.setTextColor(Color.parseColor("#FFFFFF"));

								} else { // 取消点选

									selectedEvaClass.remove(evaclass.getId());
									((CheckBox) v).setChecked(false);
									if (selectedEvaClass.size() == 0) {
										btn_next.setTextColor(Color.parseColor("#cccccc"));
									}
									holder.btn_edit.setVisibility(View.GONE);

								}
							}
						});
				holder.btn_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent editEvaClass = new Intent(ThemeEvaluationStepTwoActivity.this, // 跳转到添加和编辑页面
								AddEvaClassActivity.class);
						editEvaClass.putExtra("IS_CREATE", 0); // 表示是编辑评估类
						long id = evaclass.getId();
						editEvaClass.putExtra("id", id); // 评估类ID
						editEvaClass.putExtra("position", position); // 要编辑的评估类的位置
						editEvaClass.putExtra("schoolclassid", schoolclassid);
						editEvaClass.putExtra("subjectId", subjectId);
						editEvaClass.putExtra("content", evaclass.getEvaluationName());
						// Gives the add/edit screen the whole grid list, including the "+" null.
						editEvaClass.putExtra("data", (Serializable) evaluationClassList);
						startActivityForResult(editEvaClass, EDIT_EVA_CLASS);
					} // 编辑评估项
				});

				break;

			case 1: // 此时是“+”的显示
				final Imageviewholder holder_image = new Imageviewholder();
				holder_image.imageview = (ImageView) view.findViewById(R.id.btn_add_evaluation);
				holder_image.imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.i("TAG", "imageview.setOnClickListener :startActivity");
						Intent newEvaClass = new Intent(ThemeEvaluationStepTwoActivity.this,
								AddEvaClassActivity.class);
						newEvaClass.putExtra("schoolclassid", schoolclassid);
						newEvaClass.putExtra("IS_CREATE", 1); // 表示是创建评估类
						newEvaClass.putExtra("data", (Serializable) evaluationClassList);
						startActivityForResult(newEvaClass, ADD_EVA_CLASS);
					}
					// 新建评估项
				});

				break;
			default:
				break;
			}

			return view;
		}

	}

	/**
	 * Only ever checks the box and shows the edit button; it relies on the freshly inflated row
	 * for the unselected look.
	 */
	private static void judge(EvaluationClass evaclass, CheckBox ck_box, Button btn_edit) {
		for (Map.Entry<Long, EvaluationClass> me : selectedEvaClass.entrySet()) {
			long key = me.getKey();

			if (key == evaclass.getId()) {

				btn_edit.setVisibility(View.VISIBLE);
				ck_box.setChecked(true);
			}

		}

	}

	// 存放ListView Item中text_item的holder.
	public static class Viewholder {
		TextView tv_evaluationName;
		CheckBox btn_choose;
		Button btn_edit;
	}

	private class requestDataAsyncEvent {

	} // 获取评估类的EVENT

	/**
	 * Returns the largest idx, or 0 when the list is empty or every idx is 0 or less. For example,
	 * idx values {2, 5, 3} give 5.
	 */
	private int getMaxIdx(List<EvalItem> temp) {
		int maxIdx = 0;
		if (temp.size() > 0) { // 列表非空时取最大的idx
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).getIdx() > maxIdx) {
					maxIdx = temp.get(i).getIdx();
				}
			}
			return maxIdx;
		}
		return 0;
	}
}
