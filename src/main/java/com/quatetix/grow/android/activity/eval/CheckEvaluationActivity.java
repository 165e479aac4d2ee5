/*
 * Shows one student's evaluation for one subject as a single scrolling list, from the teacher when
 * evalutorType is 1 or from the parent when it is 2. onCreate binds the header views, then
 * initData seeds the row list with a heading row and posts AsyncEvent when the network is
 * reachable, or LocalEvent when it is not. The AsyncEvent handler fetches the comment, items and
 * item results from the server and stores them through the DB services, while the LocalEvent
 * handler reads the same data back from those services. Both handlers fill the shared
 * evalResultItemsList and then post EvalMainEvent, whose handler hands that list to EvalAdapter.
 * Long-pressing the comment row opens a dialog whose button copies the comment to the clipboard
 * through onClick.
 */
package com.quatetix.grow.android.activity.eval;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.db.entity.EvalType;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.EvalResultItemDBService;
import com.quatetix.grow.android.myentity.EvaItemResults;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckEvaluationActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Comment row, set by both load handlers. initData builds its heading row in a local variable
	 * of the same name, so this field is not set there.
	 */
	private EvalResultItem evalContent;
	private EvalAdapter adapter;
	/**
	 * Result rows, one for each item and result pair whose ids match; they are merged into
	 * evalResultItemsList only after the tag rows exist.
	 */
	private List<EvalResultItem> evalResultItems;
	private Button headBtnLeft;
	private Button headBtnRight;
	private TextView headTitle;
	private int evalutorType;
	private long studentId;
	private long subjectId;
	private EvalResultItemDBService evalResultItemDBService;
	private EvalItemDBService evalItemDBService;
	private String studentName;
	private String contents;
	private long contentId;
	private List<EvalItem> evalItems;
	/**
	 * Row order the adapter relies on: index 0 is the heading row, then the comment row (always
	 * when online, only when stored text exists when offline), then one tag row per evaluation
	 * type, each followed by that type's result rows.
	 */
	private List<EvalResultItem> evalResultItemsList;// 最终各个元素的合集
	/**
	 * Per-item results parsed from the server response, or given default values; they are matched
	 * to items by item id.
	 */
	private List<EvaItemResults> eir;
	public static final int HAS_SUBMIT = 0;
	public static final int NO_SUBMIT = 1;
	/**
	 * The clip dialog is built once and reused; clipBoardContent holds the text of the last
	 * long-pressed comment and is what the dialog button copies.
	 */
	private MyClipBoardLongClickListener clipBoardLongClickListener = null;
	private Dialog clipDialog;
	private Button btnClipBoard;
	private String clipBoardContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkevaluation);
		initViews();
		initData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.check_eval_list);
		headBtnLeft = (Button) findViewById(R.id.check_eval_head_btn_left);
		headBtnRight = (Button) findViewById(R.id.check_eval_next_step_btn);
		headTitle = (TextView) findViewById(R.id.check_eval_head_title);
		headBtnRight.setText(R.string.my_evaluation);
		headTitle.setText(R.string.check_evaluation_title);
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		headTitle.setEllipsize(TextUtils.TruncateAt.END);

	}

	private void initData() {
		// A missing extra defaults to the teacher (1); only 1 and 2 get a heading caption and a
		// request path below. subjectId and studentId default to 0.
		evalutorType = getIntent().getIntExtra("evalutorType", 1);
		evalItemDBService = EvalItemDBService.getInstance();
		evalResultItemDBService = EvalResultItemDBService.getInstance();
		contents = "";
		subjectId = getIntent().getLongExtra("subjectId", 0);
		studentId = getIntent().getLongExtra("studentId", 0);
		if (evalutorType == 2) {
			studentName = getIntent().getStringExtra("studentName");
			headTitle.setText(studentName + "的评估");
		}
		evalItems = new ArrayList<EvalItem>();
		eir = new ArrayList<EvaItemResults>();
		evalResultItemsList = new ArrayList<EvalResultItem>();
		// The heading row has id -1L and no item id, so the adapter draws it as a tag showing its
		// results text, the teacher's or the parent's words caption.
		EvalResultItem evalContent = null;
		if (evalutorType == 1) {
			evalContent = new EvalResultItem(-1L, null, "老师的话", subjectId,
					studentId, null, null, evalutorType, false, 0);
		} else if (evalutorType == 2) {
			evalContent = new EvalResultItem(-1L, null, "家长的话", subjectId,
					studentId, null, null, evalutorType, false, 0);
		}
		evalResultItemsList.add(evalContent);
		evalResultItems = new ArrayList<EvalResultItem>();
		// The data source is chosen once: a reachable network fetches the data and refreshes the
		// local copy, otherwise the stored copy is shown.
		if (NetworkUtil.isNetworkAvailableNoTip(this)) {
			eventBus.post(new AsyncEvent());
		} else {
			eventBus.post(new LocalEvent());
		}
	}

	@Override
	public void onEventAsync(AsyncEvent event) {
		super.onEventAsync(event);
		// Posts subjectId and studentId to the teacher or parent endpoint under the base URL.
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (evalutorType == 1) {
			url += "evalresult/teacher/eval";
		} else if (evalutorType == 2) {
			url += "evalresult/parent/eval";
		}
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		values.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));

		String res = BaseRequest.postRequest(url, values);
		// A null response leaves every list as initData left it and posts no EvalMainEvent.
		if (res != null) {
			
			JSONObject jsonObject1;
			try {
				jsonObject1 = new JSONObject(res);
				JSONObject jsonObjectData=jsonObject1.getJSONObject("data");
				JSONObject jsonObjectResult=jsonObjectData.getJSONObject("results");
				contents=jsonObjectResult.getString("contents");
			} catch (JSONException e) {
				e.printStackTrace();
				contents="";
			}
			// 评语条目的本地 id:由科目、学生和评估者类型拼接后取负
			contentId=-Long.valueOf(String.valueOf(subjectId)+String.valueOf(studentId)+String.valueOf(evalutorType));
			// isComment is true, so the adapter shows this row at index 1 as the scrollable
			// comment; it is saved before being listed.
			evalContent = new EvalResultItem(contentId, null, contents, subjectId,
					studentId, null, null, evalutorType, true, 1);
			evalResultItemDBService.saveOrReplaceEvalResultItem2(evalContent, subjectId, studentId, evalutorType);
			evalResultItemsList.add(evalContent);
			JSONObject jsonObject=null;
			try {
				// If parsing fails here, the empty object makes every lookup below throw and be
				// caught, leaving evalItems and eir as the empty lists from initData.
				jsonObject = new JSONObject(res);
				
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
			try {
				evalItems = JsonParseUtil
						.parseEvalItems(jsonObject.getJSONObject("data")
								.getJSONArray("items"), subjectId);
				// Items are saved before any row is built because the tag and insertion code
				// below, and the adapter, look items up by id through evalItemDBService.
				evalItemDBService.saveOrReplaceEvalItems(evalItems);

			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONArray ja=null;
			try {
				ja = jsonObject.getJSONObject("data")
						.getJSONObject("results").getJSONArray("itemResults");
				eir = JsonParseUtil.parseEvaIetmResults(ja,
						subjectId);
			} catch (JSONException e) {
				e.printStackTrace();
				// When itemResults is absent, every item gets a default result with id 0: "0" for
				// a parent and "3" for a teacher.
				if (ja==null) {
					for (EvalItem evalItem : evalItems) {
						EvaItemResults evaItemResult=null;
						if (evalutorType == 2) {
							evaItemResult=new EvaItemResults(0L, evalItem.getId(), String
									.valueOf(0));
						} else {
							evaItemResult=new EvaItemResults(0L, evalItem.getId(), String
									.valueOf(3));
						}
						eir.add(evaItemResult);
					}
				}
			}
			
			
			// Pads missing results with "0" for each item that has no result, before sorting.
			if (eir.size()<evalItems.size()) {
				for (EvalItem evalItem : evalItems) {
					boolean found=false;
					for (EvaItemResults r : eir) {
						if (r.getItemId() == evalItem.getId().longValue()) {
							found=true;
							break;
						}
					}
					if (found) {
						continue;
					}
					EvaItemResults evaItemResult=null;
					evaItemResult=new EvaItemResults(0L, evalItem.getId(), String
								.valueOf(0));
					eir.add(evaItemResult);
				}
			}

			
			// Descending idx is needed: result rows are built in this order, and each is later
			// inserted directly after its type's tag, which reverses them. Building idx 5 then idx
			// 2 ends as tag, idx 2, idx 5.
			for (int i = 0; i < evalItems.size(); i++) {  
                  
                for (int j = i + 1; j < evalItems.size(); j++) {  
                    if (evalItems.get(j).getIdx() > evalItems.get(i).getIdx()) {  
                        EvalItem temp = evalItems.get(i);  
                        evalItems.set(i, evalItems.get(j));  
                        evalItems.set(j, temp);//降序排列
                    }  
  
                }  
            }  
			
			
			// An item with several matching results gets one row for each; an item with none gets
			// no row.
			for (EvalItem evalItem : evalItems) {
				for (EvaItemResults e : eir) {
					if (e.getItemId() == evalItem.getId().longValue()) {
						EvalResultItem evalResultItem=new EvalResultItem(null, evalItem.getId(), e.getResult(), subjectId, studentId, null, null, evalutorType, false, 0);
						evalResultItems.add(evalResultItem);
					}
				}
			}
			
			evalResultItemDBService.saveOrReplaceEvalResultItems(evalResultItems);

			// The list is sorted back to ascending idx so that the tag rows below follow the
			// items' idx order.
			for (int i = 0; i < evalItems.size(); i++) {  
	              
	                for (int j = i + 1; j < evalItems.size(); j++) {  
	                    if (evalItems.get(j).getIdx() < evalItems.get(i).getIdx()) {  
	                        EvalItem temp = evalItems.get(i);  
	                        evalItems.set(i, evalItems.get(j));  
	                        evalItems.set(j, temp);//升序排列
	                    }  
	                }  
	            } 
			
			// 每种评估类型的第一项前插入类型标签
			for(int i=0;i<evalItems.size();i++){
				boolean isFirst=true;
			for(int j=0;j<i;j++){
				// This scans only earlier items, so the tag is made at the first item of each
				// type. evalTypeId is compared with equals, not identity.
				if(evalItems.get(j).getEvalTypeId().equals(evalItems.get(i).getEvalTypeId())){
					isFirst=false;
					break;
				}
			}
			if (isFirst) {
				// The tag row's id is -1L so the adapter draws it as a tag; it carries that first
				// item's id, from which the adapter looks up the type name.
				EvalResultItem e=new EvalResultItem(-1L, evalItems.get(i).getId(), null, subjectId, studentId, null, null, evalutorType, true, null);
				evalResultItemsList.add(e);
			}
			}
			
			// 把评估结果插到同类型标签之后
			for (EvalResultItem e : evalResultItems) {
				// The scan starts at 2 to pass the heading and comment rows, whose item ids are
				// null. Each type's tag precedes its results, so the first match is the tag. Every
				// comparison reads both items through evalItemDBService.
				for (int j = 2; j < evalResultItemsList.size(); j++) {
					if (evalItemDBService.getEvalItemById(e.getEvalItemId()).getEvalTypeId()
							.equals(evalItemDBService.getEvalItemById(evalResultItemsList.get(j).getEvalItemId()).getEvalTypeId())) {
						// The scan breaks right after the insert, so indexes shifted by it are
						// never read.
						evalResultItemsList.add(j+1, e);
						break;
					}
				}
			}
			eventBus.post(new EvalMainEvent());
		}
	}

	public class LocalEvent {
	}

	public void onEventAsync(LocalEvent event) {
		// Offline path: items come from the local store only, with no default results or padding,
		// so items without a stored result get no row.
		evalItems=evalItemDBService.getEvalItems(subjectId);
		// Items are sorted descending here too, but there is no ascending pass afterwards. Tag
		// rows therefore follow descending idx, and each tag carries the highest-idx item of its
		// type.
		for (int i = 0; i < evalItems.size(); i++) {  
            for (int j = i + 1; j < evalItems.size(); j++) {  
                if (evalItems.get(j).getIdx() > evalItems.get(i).getIdx()) {  
                    EvalItem temp = evalItems.get(i);  
                    evalItems.set(i, evalItems.get(j));  
                    evalItems.set(j, temp);//降序排列
                }
            }  
        }  
		evalResultItems=evalResultItemDBService.getEvalResultItems(subjectId, studentId, evalutorType);
		evalContent=evalResultItemDBService.getEvalResultContent(subjectId, studentId, evalutorType);
		// The stored comment is listed only when its text is non-null.
		if (evalContent.getResults()!=null) {
			evalResultItemsList.add(evalContent);
		}
		// Counted after the optional comment row: 1 without it, 2 with it.
		int firstTagIndex = evalResultItemsList.size();
		for(int i=0;i<evalItems.size();i++){
			boolean isFirst=true;
		for(int j=0;j<i;j++){
			if(evalItems.get(j).getEvalTypeId().equals(evalItems.get(i).getEvalTypeId())){
				isFirst=false;
				break;
			}
		}
		if (isFirst) {
			EvalResultItem e=new EvalResultItem(-1L, evalItems.get(i).getId(), null, subjectId, studentId, null, null, evalutorType, true, null);
			evalResultItemsList.add(e);
		}
		}
		// Rows inserted after a tag end up in the reverse of the order in which getEvalResultItems
		// returned them.
		for (EvalResultItem e : evalResultItems) {
			// Same insertion rule as the online path: skip the heading and any comment row and
			// insert after the first row of the same type.
			for (int j = firstTagIndex; j < evalResultItemsList.size(); j++) {
				if (evalItemDBService.getEvalItemById(e.getEvalItemId()).getEvalTypeId()
						.equals(evalItemDBService.getEvalItemById(evalResultItemsList.get(j).getEvalItemId()).getEvalTypeId())) {
					evalResultItemsList.add(j+1, e);
					break;
				}
			}
		}
		eventBus.post(new EvalMainEvent());
	}

	public class EvalMainEvent {
	}

	/**
	 * A new adapter is built over the same row list object each time; the constructor keeps the
	 * reference.
	 */
	public void onEventMainThread(EvalMainEvent event) {
		adapter = new EvalAdapter(this, evalResultItemsList);
		listView.setAdapter(adapter);
	}

	/**
	 * Draws evalResultItemsList as three kinds of row: tag, comment and rated item.
	 */
	private class EvalAdapter extends BaseAdapter {
		private static final int TYPE_TAG = -1;
		private static final int TYPE_CONTENT = 0;
		private static final int TYPE_ITEM = 1;
		private Context context;
		List<EvalType> tags;
		List<EvalResultItem> evalItems;
		private LayoutInflater inflater;

		public EvalAdapter(Context context, List<EvalResultItem> evalItems) {
			this.context = context;
			this.evalItems = evalItems;
			inflater = LayoutInflater.from(context);
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public List<EvalResultItem> getEvalItems() {
			return evalItems;
		}

		public void setEvalItems(List<EvalResultItem> evalItems) {
			this.evalItems = evalItems;
		}

		@Override
		public int getCount() {
			return evalItems.size();
		}

		@Override
		public Object getItem(int position) {
			return evalItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int result = 0;
			// Id -1L is checked before isComment, so tag rows, which also have isComment true, and
			// the heading row draw as tags; other comment rows draw as content, and everything
			// else as a rated item.
			if (evalItems.get(position).getId()==-1L) {
				result = TYPE_TAG;
			} else if (evalItems.get(position).getIsComment()) {
				result = TYPE_CONTENT;
			} else {
				result = TYPE_ITEM;
			}
			return result;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EvalResultItem evalResultItem = evalItems.get(position);
			int type = getItemViewType(position);
			EvalContentViewHold evalContentViewHold = null;
			EvalResultItemViewHold evalResultItemViewHold = null;
			EvalTypeViewHold evalTypeViewHold= null;
			// Each row kind is inflated once and its holder stored in the view's tag; a recycled
			// view is reused with the holder for this position's kind.
			if (convertView == null) {
				switch (type) {
				case TYPE_TAG:
					convertView = inflater.inflate(
							R.layout.eval_result_type, null);
					evalTypeViewHold = new EvalTypeViewHold();
					evalTypeViewHold.tag = (TextView) convertView
							.findViewById(R.id.eval_type);
					convertView.setTag(evalTypeViewHold);
					break;
				case TYPE_CONTENT:
					convertView = inflater.inflate(
							R.layout.eval_result_content, null);
					evalContentViewHold = new EvalContentViewHold();
					evalContentViewHold.content = (TextView) convertView
							.findViewById(R.id.eval_result_content);
					convertView.setTag(evalContentViewHold);
					break;
				case TYPE_ITEM:
					convertView = inflater.inflate(
							R.layout.eval_result_item, null);
					evalResultItemViewHold = new EvalResultItemViewHold();
					evalResultItemViewHold.name = (TextView) convertView
							.findViewById(R.id.eval_item_name);
					evalResultItemViewHold.result = (RatingBar) convertView
							.findViewById(R.id.itemResult);
					convertView.setTag(evalResultItemViewHold);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_TAG:
					evalTypeViewHold = (EvalTypeViewHold) convertView.getTag();
					break;
				case TYPE_CONTENT:
					evalContentViewHold = (EvalContentViewHold) convertView
							.getTag();
					break;
				case TYPE_ITEM:
					evalResultItemViewHold = (EvalResultItemViewHold) convertView
							.getTag();
					break;
				default:
					break;
				}
			}
			switch (type) {
			case TYPE_TAG:
				// Tag rows built from an item show that item's type name; the heading row has no
				// item id and shows its own results text.
				if (evalResultItem.getEvalItemId()!=null) {
						evalTypeViewHold.tag.setText(evalItemDBService.getEvalItemById(evalResultItem.getEvalItemId().longValue()).getEvalTypeName());
				}else {
					evalTypeViewHold.tag.setText(evalResultItem.getResults());
				}
				break;
			case TYPE_CONTENT:
				evalContentViewHold.content.setText(evalResultItem
						.getResults());
				evalContentViewHold.content
						.setMovementMethod(ScrollingMovementMethod.getInstance());
				evalContentViewHold.content
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// While a finger is on the comment, the ListView is told not to
								// intercept, so drags scroll the text instead of the list;
								// ACTION_UP allows interception again. Returning false leaves the
								// touch to the TextView's own scrolling and long-press handling.
								v.getParent().requestDisallowInterceptTouchEvent(
										true);
								int action = event.getAction();
								switch (action) {
								case MotionEvent.ACTION_UP:
									v.getParent().requestDisallowInterceptTouchEvent(
											false);
									break;
								}
								return false;
							}
						});
				// A new listener is created at each bind and kept in the field.
				clipBoardLongClickListener = new MyClipBoardLongClickListener();
				evalContentViewHold.content
						.setOnLongClickListener(clipBoardLongClickListener);
				break;
			case TYPE_ITEM:
				evalResultItemViewHold.name.setText(evalItemDBService.getEvalItemById(evalResultItem.getEvalItemId().longValue()).getName());
				// results must be a numeric string such as "3"; Float.valueOf parses it into the
				// star rating and throws NumberFormatException otherwise.
				evalResultItemViewHold.result.setRating(Float
						.valueOf(evalResultItem.getResults()));
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * 内容长按事件监听,弹出剪贴板选项
	 */
	public class MyClipBoardLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Only a TextView has text to copy; returning true consumes the long press in every
			// case.
			if (v instanceof TextView) {
				showClipDialog(((TextView) v).getText().toString());
			}
			return true;
		}

	}

	private void showClipDialog(String content) {
		// The dialog is built only on the first call, centred and 0.8 of the screen width,
		// truncated to int: a 1080-pixel screen gives 864.
		if (null == clipDialog) {
			clipDialog = new Dialog(this);
			clipDialog.setContentView(R.layout.dialog_clip_board);
			Window window = clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			wl.width = (int) (ScreenUtil.screenWidthPixels(this) * 0.8);
			window.setAttributes(wl);

			btnClipBoard = (Button) clipDialog.findViewById(R.id.btn_clip_board);
			// The copy button reports to this activity's onClick, which copies clipBoardContent.
			btnClipBoard.setOnClickListener(this);
		}
		// Updated on every call, so the reused dialog copies the latest long-pressed text.
		clipBoardContent = content;

		clipDialog.show();
	}

	private void hideClipDialog() {
		if (null != clipDialog) {
			clipDialog.dismiss();
		}
	}

	private class EvalTypeViewHold{
		TextView tag;
	}
	private class EvalResultItemViewHold{
		TextView name;
		RatingBar result;
	}
	private class EvalContentViewHold{
		TextView content;
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity's handling runs before the cases below.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.check_eval_head_btn_left:
			finish();
			break;
		case R.id.check_eval_next_step_btn:
			// The teacher view opens MakeEvalActivity and any other type opens
			// TeacherEvaluteActivity; both receive the same subject and student ids.
			if (evalutorType == 1) {
				intent = new Intent(this, MakeEvalActivity.class);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("studentId", studentId);
				startActivity(intent);
			} else {
				intent = new Intent(this, TeacherEvaluteActivity.class);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("studentId", studentId);
				startActivity(intent);
			}
			break;
		case R.id.btn_clip_board:
			// Dismisses the dialog, then copies the text saved by the last showClipDialog call.
			hideClipDialog();
			Utils.setClipboard(getApplicationContext(), clipBoardContent);
			break;
		default:
			break;
		}
	}

}
