/*
 * Runs the second step of creating, referring or editing a subject evaluation: a grid of
 * evaluation classes for the current school class, each selectable and editable, ending in an add
 * tile. The intent's isrefer value picks the mode (11 new, 10 refer, 12 edit), which decides what
 * is fetched at start and which of next(), refer() or update() the Next button calls. Network
 * calls run in onEventAsync handlers, which post marker events whose onEventMainThread handlers
 * fill the grid. The static selectedEvaClass and totalData maps are shared by the grid callbacks,
 * the result handler and the Next builders, which turn them into the item list sent to step three.
 */
package com.quatetix.grow.android.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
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

public class SubjectEvaluationStepTwoActivity extends BaseActivity{
	/**
	 * Used both as request codes when opening AddEvaClassActivity and as values onActivityResult
	 * compares with the returned result code, not the request code.
	 */
	private final int ADD_EVA_CLASS = 1;
	private final int EDIT_EVA_CLASS = 2;
	/**
	 * Holds the row last inflated by getView; it is reassigned on each call and only used as that
	 * call's return value.
	 */
	private View view = null;
	private GridView gv;
	private TextView tv_title;
	private TextView btn_next;
	private Button btn_back;
	private ThemeEvaluationAdapter myadapter;
	private BaseApplication app;
	private List<EvaluationClass> evaluationClasses;
	private long subjectId;//科目分类id
	private long schoolclassid;
	private long referSubjectId;
	/**
	 * Evaluation class ids parsed from the comma-separated typeIds extra in edit mode; update()
	 * also uses its length to derive invalidLength.
	 */
	private long [] typeId;
	/**
	 * Mode from the intent: 10 refers another subject's items, 11 starts a new evaluation, 12
	 * edits; any other value loads nothing, and Next stays inert because nothing can be selected.
	 */
	private int isrefer;
	/**
	 * In edit mode, the ids from typeId that matched a loaded class; filled by the passDataMain
	 * handler and only read afterwards.
	 */
	private List<Long> validIds;
	private List<Long> invalIds;
	/**
	 * Set by update(): validLength counts the filled slots of delIds, and invalidLength counts
	 * incoming type ids that matched no loaded class.
	 */
	private int validLength;
	private int invalidLength;
	/**
	 * Static, so selections outlive this activity instance. Each flow starts with it cleared, and
	 * the back button and every class-list reload clear it. The Next button acts only while it is
	 * non-empty, and LinkedHashMap keeps the selection order that next() turns into idx values.
	 */
	private static Map<Long,EvaluationClass> selectedEvaClass = new LinkedHashMap<Long, EvaluationClass>();
	/**
	 * Evaluation items for this screen: the referred subject's items in mode 10, the incoming
	 * items of matched classes in mode 12, plus the item pair appended for each newly added class.
	 * update() searches it for ids to delete.
	 */
	private List<EvalItem> data;
	/**
	 * Static map from class id to the evaluation items sent to step three when that class is
	 * selected. Each flow starts with it cleared; the add, edit and reload paths overwrite keys.
	 */
	private static Map<Long,List<EvalItem>> totalData = new  LinkedHashMap<Long,List<EvalItem>>();
	private List<EvalItem> notInEvalClassData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_evaluation_step1_2);
		// initView must run first because initData's mode branches touch btn_next and tv_title.
		initView();
		initData();
	}
	
	@Override
	protected void onRestart() {
		DebugUtils.d("TAG", "Step 2 :onRestart() ");
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		DebugUtils.d("TAG", "Step 2 :onPause() ");
		super.onPause();
	}

	@Override
	protected void onResume() {
		DebugUtils.d("TAG", "Step 2 :onResume() ");
		super.onResume();
	}
	
	private void initView() {
		this.tv_title = (TextView) this.findViewById(R.id.head_title);
		gv = (GridView)this.findViewById(R.id.gridView1);
		btn_back = (Button)this.findViewById(R.id.btn_theme_evaluation_back);
		btn_next = (TextView)this.findViewById(R.id.head_btn_right);
		// Created here but attached to the grid only once class data has arrived on the main
		// thread.
		myadapter = new ThemeEvaluationAdapter();
		btn_next.setText("下一步");
		// Both buttons route to onClick, which dispatches on the view id.
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	
	private void initData() {
		app = BaseApplication.getInstance();
		selectedEvaClass.clear();
		totalData.clear();
		evaluationClasses = new ArrayList<EvaluationClass>();
		data = new ArrayList<EvalItem>();
		// The school class id drives the class-list request and is passed to the add and edit
		// screens.
		schoolclassid = app.getSchoolClass().getId();
		subjectId = this.getIntent().getLongExtra("subjectId", -1); 
		isrefer = this.getIntent().getIntExtra("isrefer", -1);
		// Refer mode loads the other subject's items first, and the grid is built from them.
		if(isrefer==10){
			referSubjectId = this.getIntent().getLongExtra("referSubjectId", -1);;
			eventBus.post(new getReferItemAsyncEvent());
		}else if(isrefer==11){
			// Nothing is selected yet, so Next starts gray.
			btn_next.setTextColor(Color.parseColor("#cccccc"));
			eventBus.post(new requestDataAsyncEvent());
		}else if(isrefer==12){
			fromupdate();
		}
	}
	
	private void fromupdate(){//从编辑过来
		this.tv_title.setText("编辑评估");
		// typeIds is comma separated, e.g. "3,7" gives typeId {3, 7}; a missing extra or a
		// non-numeric entry throws here.
		String [] tempTypeId = this.getIntent().getStringExtra("typeIds").split(",");
		typeId = new long[tempTypeId.length];
		// Created before the request so the passDataMain handler can fill validIds.
		validIds = new ArrayList<Long>();
		invalIds = new ArrayList<Long>();
		for(int i=0;i<tempTypeId.length;i++){
			typeId[i] = Long.parseLong(tempTypeId[i]);
		}
		eventBus.post(new requestDataAsyncEvent());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch(id){
		case R.id.btn_theme_evaluation_back:
			// The shared selection is cleared on leaving so it does not carry into another flow.
			selectedEvaClass.clear();
			finish();
			break;
		case R.id.head_btn_right:
			// The gray Next color is only visual; this size check is what blocks Next when nothing
			// is selected.
			if(selectedEvaClass.size()>0){
				if(isrefer==11){
					next();
				}else if(isrefer==10){
					refer();
				}else if(isrefer==12){
					update();
				}
			}
			break;
		}
	}
	
	private void update(){
		// Concatenates the stored items of every selected class, then collects the ids of existing
		// items whose class was deselected so step three can delete them.
		List<EvalItem> transData = new ArrayList<EvalItem>();
		// data.size() slots bound the ids that can be collected; only the first validLength are
		// filled, and the rest stay 0.
		long [] delIds = new long[data.size()];
		validLength = 0;
		invalidLength = typeId.length-validIds.size();
		// A copy, so dropping still-selected ids leaves the field intact for a later call after
		// returning from step three.
		List<Long> validIds = new ArrayList<Long>(this.validIds);
		for(Map.Entry<Long, EvaluationClass> entry:selectedEvaClass.entrySet()){
			long k = entry.getKey();
			transData.addAll(totalData.get(k));
			for(int i=0;i<validIds.size();i++){
				if(k==validIds.get(i)){
					validIds.remove(i);
				}
			}
		}
		// Whatever remains was preselected and is no longer chosen. Example: typeId {3,7,9} with
		// loaded classes 3 and 7 gives validIds [3,7] and invalidLength 1; deselecting 7 leaves
		// [7], and each item in data with evalTypeId 7 has its id put in delIds.
		if(validIds.size()>0){
			for(int i=0;i<validIds.size();i++){
				for(int j=0;j<data.size();j++){
					if(validIds.get(i).equals(data.get(j).getEvalTypeId())){ 
						long id = data.get(j).getId();
						delIds[validLength] = id;
						validLength++;
					}
				}
			}
		}
		Intent referintent = new Intent(SubjectEvaluationStepTwoActivity.this,SubjectEvaluationStepThreeActivity.class);
		referintent.putExtra("subjectId", subjectId);
		referintent.putExtra("transData", (Serializable)transData);
		referintent.putExtra("isrefer", 12);
		referintent.putExtra("delIds", delIds);
		referintent.putExtra("validLength", validLength);
		referintent.putExtra("invalidLength", invalidLength);
		// onActivityResult ignores request code 6 and reacts only to the result code.
		startActivityForResult(referintent,6);
	}
	
	private void refer(){
		// Sends the stored items of each selected class in selection order, together with both
		// subject ids.
		List<EvalItem> transData = new ArrayList<EvalItem>();
		for(Map.Entry<Long, EvaluationClass> entry:selectedEvaClass.entrySet()){
			long k = entry.getKey();
			transData.addAll(totalData.get(k));
		}
		Intent referintent = new Intent(SubjectEvaluationStepTwoActivity.this,SubjectEvaluationStepThreeActivity.class);
		referintent.putExtra("subjectId", subjectId);
		referintent.putExtra("referSubjectId", referSubjectId);
		referintent.putExtra("transData", (Serializable)transData);
		referintent.putExtra("isrefer", 10);
		startActivityForResult(referintent,6);
	}
	private void next(){
		// Builds one item per selected class, with idx equal to its selection order: choosing
		// class 4 then class 2 gives items (type 4, idx 0) and (type 2, idx 1).
		List<EvalItem> transData = new ArrayList<EvalItem>();
		int i=0;
		for(Map.Entry<Long, EvaluationClass> entry:selectedEvaClass.entrySet()){
			long k = entry.getKey();
			EvaluationClass temp = entry.getValue();
			long typeId = temp.getId();
			String name = temp.getEvaluationName();
			transData.add(new EvalItem(-1L, null,typeId,name, subjectId, i));
			i++;
		}
		Intent toStepThree = new Intent(SubjectEvaluationStepTwoActivity.this,SubjectEvaluationStepThreeActivity.class);
		toStepThree.putExtra("subjectId", subjectId);
		toStepThree.putExtra("transData", (Serializable)transData);
		toStepThree.putExtra("isrefer", 11);
		startActivityForResult(toStepThree,6);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// size is read before any change. The parameter data shadows the item field, which is why
		// the item list is reached as this.data below.
		int size = evaluationClasses.size();
		switch (resultCode){
		case ADD_EVA_CLASS:
			long id = data.getLongExtra("id",-1);
			String eav_name = data.getStringExtra("eva_name");
			EvaluationClass newEvaluationClass = new EvaluationClass(id,eav_name,false);
			// The list always ends with a null placeholder for the add tile, so the new class
			// takes that slot and a fresh null is appended; with an empty list, remove(-1) throws.
			evaluationClasses.remove(size - 1);//先删除最后一个占位空格，后添加新增主题班
			evaluationClasses.add(newEvaluationClass);
			evaluationClasses.add(null);
			// Outside new mode, Next sends totalData entries, so the new class gets an item pair
			// with idx one past the highest in this.data (highest 4 gives 5); appending the pair
			// to this.data makes the next add use 6.
			if(isrefer==10||isrefer==12){
				int idx = getMaxIdx(this.data)+1;
				List<EvalItem> temp = new ArrayList<EvalItem>();
				temp.add(new EvalItem(-1L, null,0L,eav_name, subjectId, idx));
				temp.add(new EvalItem(-2L, null,id,eav_name, subjectId, idx));
				this.data.addAll(temp);
				totalData.put(id,temp);
			}
			btn_next.setTextColor(Color.parseColor("#FFFFFF"));
			selectedEvaClass.put(id, newEvaluationClass);//主题班被添加并被选中
			myadapter.setEvaluationClassList(evaluationClasses); 
			myadapter.notifyDataSetChanged();
			break; 
		case EDIT_EVA_CLASS:
			int position = data.getIntExtra("position", -1);
			eav_name = data.getStringExtra("eva_name");
			// Renames the class object in place; the adapter holds the same list, so the refresh
			// shows the new name.
			EvaluationClass updateEvaluationClass = evaluationClasses.get(position);
			id = updateEvaluationClass.getId();
			updateEvaluationClass.setEvaluationName(eav_name);
			evaluationClasses.set(position, updateEvaluationClass);
			myadapter.setEvaluationClassList(evaluationClasses);
			myadapter.notifyDataSetChanged();
			for(Map.Entry<Long, List<EvalItem>> entry:totalData.entrySet()){
				Long key = entry.getKey();
				List<EvalItem> value = entry.getValue();
			}
			if(isrefer!=11){//引用或编辑评估时，同步更新该主题班下评估项的名称
				List<EvalItem> temp = totalData.get(id);
				if(temp.size() > 0){
					for(int i=0;i<temp.size();i++){
						temp.get(i).setEvalTypeName(eav_name);
					}
					totalData.put(id, temp);
				}
			// put on an existing key keeps its LinkedHashMap position, so a selected class keeps
			// its place in the order and an unselected one is added at the end. Mode 11 skips
			// this, leaving the selection unchanged.
			selectedEvaClass.put(id, updateEvaluationClass);//选中并更新selectedEvaClass
			}
			
			break;
		case 3:
			position = data.getIntExtra("position",-1);
			// Result 3 deletes the class at the returned position; Next turns gray once nothing
			// remains selected.
			id = evaluationClasses.get(position).getId();
			evaluationClasses.remove(position);
			selectedEvaClass.remove(id);
			if(selectedEvaClass.size()==0){
				btn_next.setTextColor(Color.parseColor("#cccccc"));
			}
			myadapter.setEvaluationClassList(evaluationClasses);
			myadapter.notifyDataSetChanged();
			break;
		case 5:
			// Result 5 is passed up to this screen's caller, and the step closes.
			this.setResult(5);
			finish();
			break;
		}	
	}
	
	public void onEventAsync(getReferItemAsyncEvent event){
		//获取被引用科目的评估项
		String url = GrowBookUtils.getBaseUrl(this);
		url += "evalitem/list";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("subjectId", String.valueOf(referSubjectId)));
		// Runs off the main thread. A null response or bad JSON leaves this.data as the empty list
		// from initData, so no class is built and the grid never gets its adapter.
		String res = BaseRequest.postRequest(url, values);
		if (res != null) {
			try {
				JSONObject js = new JSONObject(res);
				// Items are parsed against the current subjectId, not the referred one.
				this.data = JsonParseUtil.parseEvalItems(js.getJSONArray("data"),this.subjectId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(data!=null&&data.size()>0){
			DealEvaItemDataUtil.dealDataforStep2(data,evaluationClasses,totalData,subjectId);
			// After the helper has worked on the lists, every class in evaluationClasses is
			// preselected, so refer mode starts with all of them chosen.
			for(EvaluationClass evaclass:evaluationClasses){
				selectedEvaClass.put(evaclass.getId(), evaclass);
			}
			for(Map.Entry<Long, List<EvalItem>> entry:totalData.entrySet()){
				Long key = entry.getKey();
				List<EvalItem> value = entry.getValue();
			}
			eventBus.post(new refreshMainEvent());
		}
	}
	
	public void onEventMainThread(refreshMainEvent event){
		// Appends the add-tile placeholder after the classes, then attaches the adapter.
		evaluationClasses.add(null);
		myadapter.setEvaluationClassList(evaluationClasses); 
		gv.setAdapter(myadapter);
	}
	
	public void onEventAsync(requestDataAsyncEvent event){
		String url = GrowBookUtils.getBaseUrl(this);
		url += "eval/type/list";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", String.valueOf(schoolclassid)));
		List<EvaluationClass> evaluationClassList = null;
		// Runs off the main thread; a null response or a JSON error posts nothing, so the grid
		// stays empty.
		String res = BaseRequest.postRequest(url, values);
		if (res != null) {
			try {
				JSONObject js = new JSONObject(res);
				evaluationClassList = new ArrayList<EvaluationClass>();
				evaluationClassList = JsonParseUtil.parseEvaluationClasses(js.getJSONArray("data"));
				eventBus.post(new passDataMain(evaluationClassList));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onEventMainThread(passDataMain event){
		if(!selectedEvaClass.isEmpty())selectedEvaClass.clear();
		// The fetched list replaces the old one, and a null is appended so the adapter renders the
		// add tile last.
		evaluationClasses = event.getEvalist();
		evaluationClasses.add(null);
		if(isrefer==11){
			myadapter.setEvaluationClassList(evaluationClasses);
			gv.setAdapter(myadapter);
		}else if(isrefer==12){
			List<EvaluationClass> temp = new ArrayList<EvaluationClass>();
			// New item pairs start one past the caller's maxIdx extra, or at 0 when it is absent,
			// and rise by one for each typeId pass.
			int maxIdx = this.getIntent().getIntExtra("maxIdx", -1)+1;
			List<EvalItem> temp2 = (List<EvalItem>) this.getIntent().getSerializableExtra("transData");
			myadapter.setEvaluationClassList(evaluationClasses);
			for(int i=0;i<typeId.length;i++){
				// size()-1 skips the placeholder. Example: typeId {3}, classes [3, 5] and maxIdx
				// extra 4: class 3 is selected, recorded in validIds and its incoming items are
				// copied into data, while class 5 gets a fresh item pair with idx 5 in totalData.
				for(int j=0;j<evaluationClasses.size()-1;j++){
					if(typeId[i]==evaluationClasses.get(j).getId()){
						selectedEvaClass.put(typeId[i], evaluationClasses.get(j));
						validIds.add(typeId[i]);
						for(int k=0;k<temp2.size();k++){
							if(typeId[i]==temp2.get(k).getEvalTypeId()){
								data.add(temp2.get(k));
							}
						}
					}else{
						List<EvalItem> tempfinal = new ArrayList<EvalItem>();
						tempfinal.add(new EvalItem(-1L, null,0L,evaluationClasses.get(j).getEvaluationName(), subjectId, maxIdx));
						tempfinal.add(new EvalItem(-2L, null,evaluationClasses.get(j).getId(),evaluationClasses.get(j).getEvaluationName(), subjectId, maxIdx));
						totalData.put(evaluationClasses.get(j).getId(), tempfinal);
					}
				}
				maxIdx++;
			}
			// The helper runs only when some incoming items matched a loaded class.
			if(data.size()>0){
				DealEvaItemDataUtil.dealDataforUpdate(data,evaluationClasses,totalData,subjectId);
			}
			gv.setAdapter(myadapter);
		}
	}
	
	/**
	 * Returns the largest idx in the list, floored at 0: idx 0, 2, 1 gives 2, and an empty list or
	 * one with only negative idx gives 0.
	 */
	private int getMaxIdx(List<EvalItem> temp) {//获取列表中最大的idx
		int maxIdx = 0;
		if (temp.size() > 0) {
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).getIdx() > maxIdx) {
					maxIdx = temp.get(i).getIdx();
				}
			}
		} else {
			maxIdx = 0;
		}
		return maxIdx;
	}
	
	/**
	 * Shows evaluation classes in the grid, rendering a null entry as the add tile. It keeps the
	 * list reference it is given, so changes to evaluationClasses appear after
	 * notifyDataSetChanged.
	 */
	@SuppressLint("ViewHolder")
	public class ThemeEvaluationAdapter extends BaseAdapter{
		private LayoutInflater infalterAda;
		private List<EvaluationClass> evaluationClassList;
		public ThemeEvaluationAdapter(){
			infalterAda = LayoutInflater.from(SubjectEvaluationStepTwoActivity.this);
		}
		
		public List<EvaluationClass> getEvaluationClassList() {
			return evaluationClassList;
		}
		
		public void setEvaluationClassList(List<EvaluationClass> evaluationClassList) {
			this.evaluationClassList = evaluationClassList;
		}
		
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
		
		/**
		 * Null marks the add-tile placeholder (type 1); any class is type 0.
		 */
		@Override
		public int getItemViewType(int position) {
			return getItem(position) != null?0:1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so no state from a recycled
			// row survives; judge only ever turns the checked and edit-button state on.
			final EvaluationClass evaclass = evaluationClassList.get(position);
			/**
			 * 获取显示的类型
			 */
			int type = getItemViewType(position);
			/**
			 * 加载布局文件
			 */
			switch(type){
			case 0:
				view = infalterAda.inflate(R.layout.theme_evaluation_step1_2_item, parent, false);
			    break;
			case 1:
				view = infalterAda.inflate(R.layout.theme_evaluation_step1_2_button_item, parent,false);
				break;
			}
			switch (type) {
			case 0:
				final TextView tv_evaluationName = (TextView) view.findViewById(R.id.tv_evaluation_Item);
				final CheckBox btn_choose = (CheckBox) view.findViewById(R.id.ck_choose);
				final Button btn_edit = (Button) view.findViewById(R.id.btn_edit);
				tv_evaluationName.setText(evaclass.getEvaluationName());
				judge(evaclass,btn_choose,btn_edit);//判断evaclass是否在列表中，来分别加载不同的样式
				btn_choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles membership in the shared selection, then forces the box to match
						// the map, showing the edit button and whitening Next while the class is
						// selected.
						if (selectedEvaClass.get(evaclass.getId()) == null) {
							selectedEvaClass.put(evaclass.getId(), evaclass);
							((CheckBox)v).setChecked(true);
							btn_edit.setVisibility(View.VISIBLE);
							btn_next.setTextColor(getResources().getColor(R.color.white));
							tv_evaluationName.setTextColor(getResources().getColor(R.color.text_color_edit)); 
						}else {
							selectedEvaClass.remove(evaclass.getId());
							((CheckBox)v).setChecked(false);
							if(selectedEvaClass.size()==0){
								btn_next.setTextColor(Color.parseColor("#cccccc"));
							}
							tv_evaluationName.setTextColor(getResources().getColor(R.color.text_color_block));
							btn_edit.setVisibility(View.GONE);
						}						
					}
				});//使得按钮具有选择功能
				btn_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent editEvaClass = new Intent(SubjectEvaluationStepTwoActivity.this,AddEvaClassActivity.class);
						editEvaClass.putExtra("IS_CREATE", 0);
						long id = evaclass.getId();
						editEvaClass.putExtra("id", id);
						// onActivityResult renames the class at the position in the returned
						// intent, so the list order must not change while the edit screen is open.
						editEvaClass.putExtra("position", position);
						editEvaClass.putExtra("schoolclassid", schoolclassid);
						editEvaClass.putExtra("subjectId", subjectId);
						editEvaClass.putExtra("content", evaclass.getEvaluationName());
						editEvaClass.putExtra("data", (Serializable) evaluationClassList);
						SubjectEvaluationStepTwoActivity.this.startActivityForResult(editEvaClass, EDIT_EVA_CLASS);
					}
				});
				break;
			case 1:
				ImageView imageview = (ImageView) view.findViewById(R.id.btn_add_evaluation);
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The add screen gets the current list, including the null placeholder; a
						// result of 1 appends and selects the new class.
						Intent newEvaClass = new Intent(SubjectEvaluationStepTwoActivity.this,AddEvaClassActivity.class);
						newEvaClass.putExtra("schoolclassid", schoolclassid);
						newEvaClass.putExtra("IS_CREATE", 1);
						newEvaClass.putExtra("data", (Serializable) evaluationClassList);
						SubjectEvaluationStepTwoActivity.this.startActivityForResult(newEvaClass, ADD_EVA_CLASS);
					}
				});
				break;
			}
			return view;
		}
	}
	
	public static class  Imageviewholder{
		ImageView imageview;
	}
	
	/**
	 * Marks the row as selected when its class id is a key of the shared selection; it never
	 * unchecks.
	 */
	private static void judge(EvaluationClass evaclass,CheckBox ck_box,Button btn_edit){//判断evaclass是否在列表中，来分别加载不同的样式
		for(Map.Entry<Long, EvaluationClass> entry:selectedEvaClass.entrySet()){
			long k = entry.getKey();
			if(k==evaclass.getId()){
				btn_edit.setVisibility(View.VISIBLE);
				ck_box.setChecked(true);
			}
		}
	}
		
	/**
	 * Marker events: each one only picks which handler runs, async for network work and main
	 * thread for view updates.
	 */
	private class refreshMainEvent{
	}
	
	private class requestDataAsyncEvent{
	}
	
	private class getReferItemAsyncEvent{
	}
	
	/**
	 * Carries the parsed class list from the background request to the main-thread handler.
	 */
	private class passDataMain{
		public List<EvaluationClass> evalist;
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
	}
}
