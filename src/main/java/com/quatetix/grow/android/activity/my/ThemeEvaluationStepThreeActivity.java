/*
 * Shows a subject's evaluation items in a ListView, grouped by evaluation type, lets the user add,
 * edit, clear or delete them, and then uploads the result. The intent extra "isrefer" picks the
 * mode: 10 refers to another subject's items, 11 adds new ones and 12 edits existing ones. The
 * completion button posts an event through eventBus to the matching onEventAsync handler. That
 * handler posts JSON to the server, parses the reply, saves the returned items through a second
 * event, and finally finishes with result code 5 on the main thread. The static dataMap is shared
 * by the adapter, the button-state checks and the uploads, and holds the real items keyed by ID;
 * delList collects IDs to delete.
 */
package com.quatetix.grow.android.activity.my;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.SubjectDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeEvaluationStepThreeActivity extends BaseActivity {
	private ListView lv;
	private EvaluationItemAdapter myadapter=null;
	private LayoutInflater inflater;
	private View view=null;
	private EvalItemDBService evalItemDBService;
	private long maxId;//新增编辑项时为列表元素分配唯一ID，每次添加加1
	private static StringBuilder type=null;//存储评价分类ID
	private static StringBuilder eva_class_name=null;
	/**
	 * Holds only real items, with no header or add-button rows; during an upload it is replaced by
	 * the parsed server reply.
	 */
	private static List<EvalItem> data=null;
	/**
	 * The list the adapter actually shows: real items interleaved with header rows (ID -1) and
	 * add-button rows (ID -2).
	 */
	private static List<EvalItem> finaldata=null;
	private static Map<Long,EvalItem> dataMap=new LinkedHashMap<Long,EvalItem>();//按ID存取评估项的中介map容器
	private static List<Long> delList=null;//存储需要删除的项目id值，在修改的时候需要
	private long referSubjectId;//引用ID
	private static long subjectId;
	private static int isrefer;
	/**
	 * Static so that the static judgeButtonStatus methods can enable or disable it.
	 */
	private static TextView btn_next;
	private TextView tv_title;
	private  Button btn_back;
	/**
	 * Read from the intent; zero selects judgeButtonStatus2, which ignores delList, and any other
	 * value selects judgeButtonStatus.
	 */
	private static int invalidLength;
	private int validLength;
	private static SubjectDBService subjectDBService;
	/**
	 * Largest item ID seen when data was loaded; items with an ID at or below it already exist on
	 * the server, and IDs above it were created locally by the add button.
	 */
	private  long tempMaxId;
	/**
	 * Set when an upload starts and cleared only on the failure paths, so repeated taps cannot
	 * start a second upload.
	 */
	private volatile boolean uploading;
	/**
	 * A copy of dataMap taken on the click, so the background handler walks a fixed set of entries
	 * even if the UI changes dataMap meanwhile; the EvalItem objects themselves are still shared.
	 */
	private Map<Long,EvalItem> uploadMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_evaluation_step2);
		// initView must run first because initData binds the adapter to lv, sets tv_title and
		// updates btn_next.
		initView();
		initData();
	}
	@Override
	protected void onResume() {
		Log.i("TAG", "onResume() ");
		super.onResume();
	}
	@Override
	protected void onRestart() {
		Log.i("TAG", "onRestart() ");
		super.onRestart();
	}
	@Override
	protected void onPause() {
		Log.i("TAG", "onPause() ");
		super.onPause();
	}
	private void initView() {
		lv=(ListView) findViewById(R.id.lv_eva_items);
		btn_next=(TextView) findViewById(R.id.head_btn_right);
		tv_title=(TextView) findViewById(R.id.head_title);
		btn_back=(Button) findViewById(R.id.btn_theme_evaluation_back);
		btn_next.setText("完成   ");
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id=v.getId();
		switch (id) {
		case R.id.btn_theme_evaluation_back:
			finish();
			break;
		case R.id.head_btn_right:
			// Ignores taps while an earlier upload is still in progress.
			if(uploading){
				break;
			}
			uploading=true;
			uploadMap=new LinkedHashMap<Long,EvalItem>(dataMap);
        // Posts a different event type for each mode so that the matching onEventAsync handler
        // performs the upload.
        switch (isrefer) {
		case 10:
			Log.i("json", "eventBus.post(new referAsyncEvent());");
			eventBus.post(new referAsyncEvent());
			break;
		case 11:
			Log.i("json", "post(new newAsyncEvent();");
			eventBus.post(new newAsyncEvent());
			break;
		case 12:
			eventBus.post(new editAsyncEvent());
			break;
		default:
			break;
		}
		
		break;
			
			
        default:
			break;
		}
	}
	/**
	 * Resets the static state on every creation because static fields outlive earlier instances of
	 * this activity.
	 */
	private void initData() {
		inflater=LayoutInflater.from(this);
		myadapter=new EvaluationItemAdapter();
		delList=new ArrayList<Long>();
		dataMap.clear();
		maxId=0;
		type=new StringBuilder();
		eva_class_name=new StringBuilder();
		data=new ArrayList<EvalItem>();
		finaldata=new ArrayList<EvalItem>();
		isrefer = getIntent().getIntExtra("isrefer", -1);
		referSubjectId = getIntent().getLongExtra("referSubjectId", -1);
		subjectId = getIntent().getLongExtra("subjectId", -1);
		invalidLength=getIntent().getIntExtra("invalidLength", -1);
		evalItemDBService=EvalItemDBService.getInstance();
		subjectDBService=SubjectDBService.getInstance();
		Log.i("TAG", "referSubjectId        "+referSubjectId+"      subjectId       "+subjectId);
		Log.i("TAG", "isrefer:  " +isrefer);
		// In modes 10 and 12 transData arrives already laid out with header and button rows; in
		// mode 11 it holds only real items and the layout is built here.
		switch (isrefer) {
		case 10://进行 引用操作
			finaldata=(List<EvalItem>) getIntent().getSerializableExtra("transData");
			Log.i("TAG", "finalData.size():"+finaldata.size());
			myadapter.setData(finaldata);
			lv.setAdapter(myadapter);
			for(int i=0;i<finaldata.size();i++){
				Log.i("TAG", " i的值"+i);
				Log.i("TAG", "id:   "+finaldata.get(i).getId());
				// Header (-1) and add-button (-2) rows are kept out of data and dataMap, so only
				// real items are uploaded or used to judge the button.
				if(finaldata.get(i).getId()!=-2&&finaldata.get(i).getId()!=-1){
					Log.i("TAG", "if中 i的值"+i);
					Log.i("TAG", "添加次数第——————》》》》");
					data.add(finaldata.get(i));
					dataMap.put(finaldata.get(i).getId(),finaldata.get(i));
				}
			}
			Log.i("TAG", "接受数据，过滤后data的大小"+data.size());
			break;
         case 11://进行 新增子项操作
			// In mode 11 every incoming item is real, so all of them go into dataMap before the
			// display list is built.
			data=(List<EvalItem>) getIntent().getSerializableExtra("transData");
			for(int i=0;i<data.size();i++){
				dataMap.put(data.get(i).getId(), data.get(i));
			}
			Log.i("TAG", "data=(List<EvalItem>) getIntent().getSerializableExtra(\"transData\");"+data.size());
			dealDataFromStepOneOfTwo(data);
             myadapter.setData(finaldata);
    		lv.setAdapter(myadapter);
			break;
			
         case 12://进行编辑操作
        	 tv_title.setText("编辑评价项");
			finaldata=(List<EvalItem>) getIntent().getSerializableExtra("transData");
			Log.i("TAG", "finalData.size():"+finaldata.size());
			myadapter.setData(finaldata);
			validLength=getIntent().getIntExtra("validLength", 0);
			lv.setAdapter(myadapter);
			for(int i=0;i<finaldata.size();i++){
				Log.i("DealData", " i的值"+i);
				Log.i("DealData", "id:   "+finaldata.get(i).getId());
				if(finaldata.get(i).getId()!=-2&&finaldata.get(i).getId()!=-1){
					Log.i("DealData", "if中 i的值"+i);
					Log.i("DealData", "添加次数第——————》》》》");
					data.add(finaldata.get(i));
					dataMap.put(finaldata.get(i).getId(),finaldata.get(i));
				}
			}
			Log.i("TAG", "接受数据，过滤后data的大小"+data.size());
			// The largest incoming ID becomes the starting point for new IDs. For example, IDs 3,
			// 7 and 5 give maxId 7, so the first added item gets 8 and anything above 7 counts as
			// new.
			maxId=0;
			for(int i=0;i<data.size();i++){
				long temp=data.get(i).getId();
				if (temp>maxId){
					maxId=temp;
				}
			}
			tempMaxId=maxId;
			break;
			
		default:
			break;
		}
		// Sets the completion button's initial state from the items just loaded.
		if(invalidLength==0){
			judgeButtonStatus2();
    	}else {
    		judgeButtonStatus();
		}
	}
	/**
	 * Replaces data with the event's list, recomputes maxId and tempMaxId, indexes the items, and
	 * appends the grouped layout to finaldata before rebinding the adapter.
	 */
	public  void onEventMainThread(PassDataToMain event){
		data=event.getList();
		 maxId=0;
		for(int i=0;i<data.size();i++){
			long temp=data.get(i).getId();
			if (temp>maxId){
				maxId=temp;
			}
		}
		tempMaxId=maxId;
		Log.i("TAG", "引用是数据的大小"+data.size());
		for(int i=0;i<data.size();i++){
			dataMap.put(data.get(i).getId(), data.get(i));
		}
		dealData(data);
		myadapter.setData(finaldata);
		lv.setAdapter(myadapter);
			
	}
	/**
	 * Appends to finaldata one block per distinct evalTypeId, in order of first appearance: a
	 * header row, that type's items, then an add-button row. finaldata is not cleared here.
	 */
	private static void dealData(List<EvalItem> data) {
		type.delete(0, type.length());
		eva_class_name.delete(0, eva_class_name.length());
		List<EvalItem>temp=new ArrayList<EvalItem>();
		Log.i("TAG", "data.size"+data.size());
		temp.addAll(data);
		for(EvalItem eva:temp){
				long evaTypeId=eva.getEvalTypeId();
				Log.i("dealData", "temp  idx["+evaTypeId+"]"+eva.getIdx());
				// Wrapping the ID in commas prevents partial matches. For example, with type "12,"
				// and an ID of 2, ",12," does not contain ",2,", so type 2 is still added.
				if(!(","+type).contains(","+evaTypeId+",")){
					type.append(evaTypeId+",");
					eva_class_name.append(eva.getEvalTypeName()+ "!@<##~#>!");
				}
			}

			Log.i("TAG", "typeId:" + type.toString());
			Log.i("TAG", "eva_class_name:" + eva_class_name.toString());
			//将typeId 和eva_class_name 分别取出
			String strarray[]=type.toString().split(",");
			String namelist[]=eva_class_name.toString().split("!@<##~#>!");
			Log.i("TAG", "strarray: length    "+ strarray.length);
			Log.i("TAG", "namelist: length    "+ namelist.length);
			for(int k=0;k<strarray.length;k++){
				Log.i("TAG", "starry["+k+"]:"+strarray[k]);
				}	
		// Both split arrays follow the same first-appearance order, so namelist[k] is the name of
		// type strarray[k].
		for(int k=0;k<strarray.length;k++){				
				for(int j=0;j<temp.size();j++){
					if(temp.get(j).getEvalTypeId()==Long.parseLong(strarray[k])){
						// Because earlier types' items were already removed from temp, the first
						// remaining item is always of type k, so the header goes in front of it
						// exactly once.
						if(j==0){
							Log.i("dealData", "idx:-->>"+temp.get(j).getIdx());
							finaldata.add(new EvalItem((long)-1, null, (long)0, namelist[k], subjectId,temp.get(j).getIdx()));
						}
						finaldata.add(temp.get(j));
					}
				}
			// The add-button row takes the type's ID and the idx of the last row just added, which
			// is the last item of this type.
			int idx=finaldata.get(finaldata.size()-1).getIdx();
			finaldata.add(new EvalItem((long)-2, null, Long.parseLong(strarray[k]), namelist[k], subjectId,idx));
			// Removes the rows already placed so that the next type's first item sits at index 0.
			temp.removeAll(finaldata);}
		Log.i("TAG", "finaldata:size"+finaldata.size());
		for(int k=0;k<finaldata.size();k++){
			Log.i("dealData", "finaldata idx["+k+"]:  "+finaldata.get(k).getIdx());
		}
			
		}
	/**
	 * Builds the mode-11 layout without headers: each item is followed by its own add-button row,
	 * whose idx is the item's position i.
	 */
	private static void dealDataFromStepOneOfTwo(List<EvalItem> data) {
		for(int i=0;i<data.size();i++){
			EvalItem temp= data.get(i);
		    finaldata.add(temp);
			long typeId=temp.getEvalTypeId();
			String name=temp.getEvalTypeName();
			finaldata.add(new EvalItem((long)-2, null, typeId, name, subjectId,i));
		}
	}
	/**
	 * Upload for mode 11: sends every named item in the snapshot with idx, content and typeId,
	 * along with subjectId.
	 */
	public void onEventAsync(newAsyncEvent event){
		Log.i("json", "onEventAsync(newAsyncEvent event)");
		try {
			String url="http://m.evalserver.example/mobile/evalitem/modify";
			JSONArray jsonArray=new JSONArray();
			for(Map.Entry<Long, EvalItem> entity:uploadMap.entrySet()){
				JSONObject obj=new JSONObject();
				long id=entity.getKey();
				EvalItem eva=entity.getValue();
				// Entries with empty names, such as items that were added but never filled in, are
				// left out of the request.
				if(StringUtil.hasLength(eva.getName())){
					obj.put("idx", eva.getIdx());
					obj.put("content", eva.getName());
					obj.put("typeId", eva.getEvalTypeId());
					jsonArray.put(obj);
				}
				
			}	
			List<NameValuePair>values=new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("subjectId",String.valueOf(subjectId)));
			values.add(new BasicNameValuePair("jsonList", jsonArray.toString()));
			Log.i("json", "----jsonArray>>>>"+jsonArray.toString()+"----subjectId>>>>"+subjectId);
			Log.i("json", "----values>>>>"+values.toString()+"----subjectId>>>>"+subjectId);
			
			String str=BaseRequest.postRequest(url, values);
			// On a non-empty parsed reply, saving continues in another handler and uploading stays
			// set, because the activity then finishes.
			if(str!=null){
				data.clear();
				Log.i("json", "进行解析");
				data=parseResult(str);
				if(data!=null&&data.size()>0){
					Log.i("json", "将数据保存到数据库");
					eventBus.post(new saveEvaItemAsyncEvent(data));
					return;
				}
					
			}	
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a null reply, an unparsable reply, an empty item list or a JSON error, and
		// lets the user tap the completion button again.
		uploading=false;
	}
	/**
	 * Upload for mode 10: like the new-item upload, but it also sends referSubjectId, the subject
	 * the items were referred from.
	 */
	public void onEventAsync(referAsyncEvent event){
		Log.i("json", "onEventAsync(referAsyncEvent event)");
		JSONArray jsonArray=new JSONArray();
		String url="http://m.evalserver.example/mobile/evalitem/refer";
		Log.i("json", "tempMaxId:"+tempMaxId);
		try {
			for(Map.Entry<Long, EvalItem>entity:uploadMap.entrySet())
			{
				JSONObject obj=new JSONObject();
				long id=entity.getKey();
				EvalItem eva=entity.getValue();
				if(StringUtil.hasLength(eva.getName())){
						obj.put("content", eva.getName());
						obj.put("typeId", eva.getEvalTypeId());
						obj.put("idx", eva.getIdx());
						jsonArray.put(obj);
				}
				Log.i("json", "id:"+eva.getId()+"content:"+eva.getName()+"Name:"+eva.getEvalTypeName()
						+"typeId"+eva.getEvalTypeId());
					
			}
			
			List<NameValuePair>values=new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("referSubjectId",String.valueOf(referSubjectId)));
			values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
			values.add(new BasicNameValuePair("jsonList", jsonArray.toString()));
			Log.i("json", "values:"+values.toString());
			String str=BaseRequest.postRequest(url, values);
			if(StringUtil.hasLength(str)){
				if(data.size()>0){
					data.clear();
				}
				data=parseResult(str);
				if(data!=null&&data.size()>0){
					eventBus.post(new saveEvaItemAsyncEvent(data));
					return;
				}	
			}
			Log.i("json", "values.toString()\n"+values.toString());
			Log.i("json", "----jsonArray>>>>"+jsonArray.toString()+"----subjectId>>>>"+subjectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		uploading=false;
	}
	/**
	 * Upload for mode 12: existing items (ID at or below tempMaxId) are sent with their ID so they
	 * are updated, and new ones are sent without an ID so they are created.
	 */
	public void onEventAsync(editAsyncEvent event){
		Log.i("json", "onEventAsync(editAsyncEvent event)");
		JSONArray jsonArray=new JSONArray();
		String url="http://m.evalserver.example/mobile/evalitem/modify";
		Log.i("json", "tempMaxId:"+tempMaxId);
		try {
			for(Map.Entry<Long, EvalItem> entity:uploadMap.entrySet()){
				JSONObject obj=new JSONObject();
				long key=entity.getKey();
				EvalItem eva=entity.getValue();
				if(StringUtil.hasLength(eva.getName())){
					if(eva.getId()<=tempMaxId){
						obj.put("id", eva.getId());
						obj.put("content", eva.getName());
						obj.put("typeId", eva.getEvalTypeId());
						obj.put("idx", eva.getIdx());
					}else if(eva.getId()>tempMaxId){
						obj.put("content", eva.getName());
						obj.put("typeId", eva.getEvalTypeId());
						obj.put("idx", eva.getIdx());
					}  
					jsonArray.put(obj);// 处理有值时的情况
				}else if(eva.getName().length()==0 && key<=tempMaxId){
					delList.add(eva.getId());
				}
				Log.i("json", "id:"+eva.getId()+"content:"+eva.getName()+"Name:"+eva.getEvalTypeName()
						+"typeId"+eva.getEvalTypeId());	
			}	
		
		  List<NameValuePair> values = new ArrayList<NameValuePair>();
		  values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		  values.add(new BasicNameValuePair("jsonList", jsonArray.toString()));
		  // The first validLength entries of the intent's delIds array are also marked for
		  // deletion, as IDs removed before reaching this screen.
		  if(validLength>0){
			  long delIds[]=getIntent().getLongArrayExtra("delIds");
			  for(int i=0;i<validLength;i++){
				  delList.add(delIds[i]);
			  }
			  Log.i("update","传过来的ID："+"delist.tostring"+delList.toString());
		  }
		  // delIds is sent only when something is to be deleted; its value is the list's toString
		  // form passed through trimTargetName.
		  if(delList.size()>0){
			  values.add(new BasicNameValuePair("delIds", GrowBookUtils.trimTargetName(delList.toString())));
			  Log.i("json", "delist.tostring"+delList.toString());
		  }
		   Log.i("json", "values:"+values.toString());
		String str=BaseRequest.postRequest(url, values);
		if(StringUtil.hasLength(str)){
			data.clear();
			data=parseResult(str);
			if(data!=null&&data.size()>0){
				eventBus.post(new saveEvaItemAsyncEvent(data));
				return;
			}
	
		}
		Log.i("json", "values.toString()\n"+values.toString());
		Log.i("json", "----jsonArray>>>>"+jsonArray.toString()+"----subjectId>>>>"+subjectId);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	uploading=false;
}
	/**
	 * Runs after a successful upload: it saves the parsed items through saveAfterDelEvalItems for
	 * this subject, then hands control back to the main thread.
	 */
	public void onEventAsync(ThemeEvaluationStepThreeActivity.saveEvaItemAsyncEvent event){
		evalItemDBService.saveAfterDelEvalItems(subjectId, event.evaItemList);
		eventBus.post(new backToMainThread());
	}
	/**
	 * Clears the static dataMap so the next creation starts empty, and returns result code 5 to
	 * the caller.
	 */
	public void onEventMainThread(backToMainThread event){
		if(!dataMap.isEmpty()){
			dataMap.clear();
		}
		setResult(5);
		finish();
	}
	private class backToMainThread {}
	/**
	 * Draws the three row kinds of the list and applies each edit directly to both its list and
	 * the static dataMap.
	 */
	public class EvaluationItemAdapter extends BaseAdapter{
		/**
		 * This field shadows the activity's static data, so inside the adapter data means the
		 * bound list, which is finaldata.
		 */
		List<EvalItem> data;
        /**
         * Position of the row whose EditText should get focus when rows are rebuilt; -1 means
         * none.
         */
        int index = -1;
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
		public int getItemViewType(int position){
			EvalItem temp=data.get(position);
			long typeId=temp.getId();
	        return typeId==-1?0:(typeId==-2?1:2);	//id为-1是分类标题，-2是添加按钮，其余为具体评估项
		}
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Inflates a fresh view on each call without reusing convertView, and stores it in the
		 * activity's view field.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			final EvalItem evaItem=data.get(position);
			switch (getItemViewType(position)) {
			case 0:
				view=inflater.inflate(R.layout.theme_evaluation_step2_spactor_item, null);
				break;
			case 1:
				view=inflater.inflate(R.layout.theme_evaluation_step2_button_item, null);
				break;
			case 2:
				view=inflater.inflate(R.layout.edit_delete, null);
				break;
			default:
				break;
			}
			switch(getItemViewType(position)){
			case 0:
				TextView tv=(TextView) view.findViewById(R.id.tv_evaClassName);
				tv.setText(evaItem.getEvalTypeName());
				break;
			case 1:
				Button btn_add=(Button) view.findViewById(R.id.btn_addEvaItem);
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picks the next ID above maxId that is not already a key in dataMap, so a
						// new item never collides with an existing one.
						maxId++;
						while(dataMap.containsKey(maxId)){
							maxId++;
						}
						Log.i("edit", "maxId:"+"最大ID"+maxId+"");
						// Inserting at the button's own position places the new empty item just
						// above the button, in the same type and with the same idx.
						data.add(position, new EvalItem(maxId,"",evaItem.getEvalTypeId(),evaItem.getEvalTypeName(),subjectId,evaItem.getIdx()));
						judgeButtonStatus();
						myadapter.setData(data);
						myadapter.notifyDataSetChanged();
					}
					
				});
				break;
			case 2:
				final Button delete_btn=(Button) view.findViewById(R.id.delete_btn);
				delete_btn.setFocusable(false);
				final Button clear_btn=(Button) view.findViewById(R.id.clear_btn);
				final EditText ed_name=(EditText) view.findViewById(R.id.editText);
				ed_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});//限制输入长度
				ed_name.setSingleLine(false);
				ed_name.setText(evaItem.getName());		
				// This compares references, so only a name that is the same String instance as the
				// literal "", such as the one given to new items, marks the row for focus.
				if(evaItem.getName()==""){
					index=position;
				}
				clear_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Setting the text also fires afterTextChanged below; the following lines
						// repeat the same update explicitly.
						ed_name.setText("");
						evaItem.setName("");
						dataMap.put(evaItem.getId(), evaItem);
						if(invalidLength==0){
							judgeButtonStatus2();
						}else {
							judgeButtonStatus();
						}
					}
				});
				//点击对输入焦点设定监听,默认只对最后点击的输入焦点聚焦
				ed_name.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){//手指离开后才进行相应
							index=position;
						}
						return false;
					}
				});
			
				//对输入焦点设定监听
				ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText et=(EditText)v;
						if(hasFocus&&StringUtil.hasLength(et.getText().toString())){
							clear_btn.setVisibility(View.VISIBLE);
							
						}else {
							clear_btn.setVisibility(View.INVISIBLE);
							String temp=ed_name.getText().toString();
							Log.i("edit", ed_name.getText().toString()+"dataMap.size:"+dataMap.size());
							Log.i("edit", ed_name.getText().toString()+"data.size:"+data.size());
						}
						
					}
				});
				ed_name.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						if(StringUtil.hasLength(s.toString())){
							clear_btn.setVisibility(View.VISIBLE);
						}else {
							clear_btn.setVisibility(View.INVISIBLE);	
						}
						// Each keystroke writes the text back into the shared item, into dataMap
						// and into the list, so the upload always reads the latest text.
						evaItem.setName(s.toString());
						dataMap.put(evaItem.getId(), evaItem);
						data.set(position, evaItem);
						if(invalidLength==0){
							Log.i("tag", "judgeButtonStatus2");
							Log.i("tag", "dataMap.size"+dataMap.size());
							judgeButtonStatus2();
						}else {
							judgeButtonStatus();
						}
						Log.i("json", "length:"+s.toString().length());
					}
				});
			
			delete_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("edit", "onClick(View v");
					// Removes the row by its position at the time it was drawn, and removes the
					// item from dataMap by its ID.
					data.remove(position);
					dataMap.remove(evaItem.getId());//直接用键值移除
	                Log.i("edit", "删除元素后的data.size" + data.size());
					// In edit mode, deleting an item that already exists on the server queues its
					// ID for delIds.
					if (isrefer == 12) {
						if(evaItem.getId()<=tempMaxId){
							delList.add(evaItem.getId());
						}
						if(invalidLength==0){
							Log.i("update", "执行按钮判断 + 更新操作");
							judgeButtonStatus2();
						}
					}else if(evaItem.getId()>tempMaxId){
						judgeButtonStatus();
					}
					// Rebinds the adapter to finaldata and redraws.
					myadapter.setData(finaldata);
					Log.i("edit", "finaldata:"+finaldata.size());
					myadapter.notifyDataSetChanged();
				}
			 });
			// Because every notifyDataSetChanged rebuilds the rows, this gives focus back to the
			// EditText that was touched last or was just added.
			if (index != -1) {//EditText控件的点击无效的属性解决方案  
	            if (index == position) {
	                ed_name.requestFocus();
	            }
	        }
				
			default:
				break;
			}
			return view;
		}	
	}
	private class newAsyncEvent {}//用于事件触发后对接口的异步操作
	private class editAsyncEvent {}
	private class referAsyncEvent {}
	private class PassDataToMain{
		List<EvalItem> list;

		public List<EvalItem> getList() {
			return list;
		}

		public void setList(List<EvalItem> list) {
			this.list = list;
		}

		public PassDataToMain(List<EvalItem> list) {
			super();
			this.list = list;
		}
		
	}
	private class saveEvaItemAsyncEvent{
		public List<EvalItem> evaItemList;
		public saveEvaItemAsyncEvent(List<EvalItem> evaItemList) {
			super();
			this.evaItemList = evaItemList;
		}
	}
	//判断完成按钮是否可点击
	public static void judgeButtonStatus(){
		// Changes the button only while delList is empty. It walks dataMap in insertion order:
		// each empty name disables the button, and the first non-empty name ends the walk. That
		// name enables the button unless it is only whitespace, in which case the state is left as
		// it was. For example, [A:"", B:"x"] disables and then enables, and an empty map disables.
		Log.i("update", "delList的长度"+delList.size());
		if(delList.size()==0){
			if(dataMap.size()>0){
				for(Map.Entry<Long,EvalItem>entity:dataMap.entrySet()){
					EvalItem eva=entity.getValue();
					if(StringUtil.hasLength(eva.getName())){
						if(!eva.getName().trim().isEmpty()&&delList.size()==0){
							btn_next.setTextColor(Color.parseColor("#FFFFFF"));
							btn_next.setClickable(true);
						}
						return;
					}else {
						btn_next.setTextColor(Color.parseColor("#cccccc"));
						btn_next.setClickable(false);
					}
				}
			}else {
				btn_next.setTextColor(Color.parseColor("#cccccc"));
				btn_next.setClickable(false);
			}
		}
	}
	/**
	 * Same check as judgeButtonStatus but without the delList condition, used when invalidLength
	 * is zero.
	 */
	private static void judgeButtonStatus2(){
		Log.i("tag", "判断方法内部  "+"dataMap.size()"+dataMap.size());
		if(dataMap.size()>0){
			for(Map.Entry<Long,EvalItem>entity:dataMap.entrySet()){
				EvalItem eva=entity.getValue();
				if(StringUtil.hasLength(eva.getName())){
					if(!eva.getName().trim().isEmpty()){
						btn_next.setTextColor(Color.parseColor("#FFFFFF"));
						btn_next.setClickable(true);
					}
					return;
				}else {
					btn_next.setTextColor(Color.parseColor("#cccccc"));
					btn_next.setClickable(false);
				}
			}
		}else {
			btn_next.setTextColor(Color.parseColor("#cccccc"));
			btn_next.setClickable(false);
		}
	}
	/**
	 * Parses the server reply: items from the "data" array are built for subjectId, and "result"
	 * equal to 0 sets the subject's eval status to true. It returns null for a null reply or on a
	 * JSON error.
	 */
	public static List<EvalItem> parseResult(String res) {
		List<EvalItem> list = null;
		if(res != null){
			try {
				if(StringUtil.hasLength(res)){
					Log.i("json", res);
				}
				JSONObject jsonObject = new JSONObject(res);
				list = new ArrayList<EvalItem>();
				list = JsonParseUtil.parseEvalItems(jsonObject.getJSONArray("data"), subjectId);
				
				int result = jsonObject.getInt("result");
				Log.i("json", "hasEval Result:  "+result);
				subjectDBService.setEvalStatus(subjectId, result==0);
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	
	}

}
