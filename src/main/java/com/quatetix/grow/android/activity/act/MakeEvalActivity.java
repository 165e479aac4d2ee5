/*
 * Builds a paged screen where a parent rates each evaluation item of one subject for one student,
 * writes a closing comment, then submits both. On start, a background load fetches items and past
 * results from the server when a network is available and stores them, then always runs the local
 * load; without a network the local load runs directly. The local load builds one rating page per
 * item plus a final comment page, with a matching EvalResultItem at the same index in results,
 * then asks the main thread to attach the pager adapter. Rating changes and page switches save
 * results locally, and the right header button submits everything.
 */
package com.quatetix.grow.android.activity.act;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.EvalResultItemDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeEvalActivity extends BaseActivity{
	
	private static final String LOG_TAG = MakeEvalActivity.class.getName();

	public static final int HAS_SUBMIT = 0;
	public static final int NO_SUBMIT = 1;
	
	private Button rightBtn;
	private Button leftBtn;
	private TextView eval_type;
	private TextView eval_item;
	private TextView say;
	private ViewPager viewpager;
	private List<View> views;
	private LayoutInflater inflater;
	private View view;
	private View viewSay;
	/**
	 * One-based index of the selected page; listeners read results.get(currentPager - 1), so it
	 * must stay in step with the pager.
	 */
	private int currentPager;
	/**
	 * Set from results.size(), which counts the item pages plus the comment page.
	 */
	private int size; // 总共有几页
	private TextView pagerNumber;
	private RatingBar ratingbar;
	private RelativeLayout rootView;
	private long studentId;
	private long subjectId;
	/**
	 * Fixed at 2 in initData and used in every result query, save and new placeholder.
	 */
	private int evalutorType;
	private long contentId;
	private adapter myAdapter;
	
	private List<EvalItem> evalItems;
	/**
	 * One entry per page in page order; the last entry is always the comment, which the submit
	 * code relies on.
	 */
	private List<EvalResultItem> results; // 最近一次的评估结果
	private List<EvalResultItem> evalResultItems; //当前系统的评估结果记录
	
	private EvalItemDBService evalItemDBService;
	private EvalResultItemDBService evalResultItemDBService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_eval);
		initViews();
		initData();
	}
	
	private void initData() {
		evalutorType = 2;
		evalResultItems = new ArrayList<EvalResultItem>();
		evalItemDBService  = EvalItemDBService.getInstance();
		evalResultItemDBService = EvalResultItemDBService.getInstance();
		// A missing extra leaves the id at 0.
		studentId = getIntent().getLongExtra("studentId", 0l);
		subjectId = getIntent().getLongExtra("subjectId", 0l);
		// 内容 id 为 subjectId 重复拼接后取负
		contentId = -Long.valueOf(String.valueOf(subjectId) + String.valueOf(subjectId));
		evalItems = new ArrayList<EvalItem>();
		views = new ArrayList<View>();
		// Starts at 1 so the first page label reads "1/size".
		currentPager = 1;
		
		viewpager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
		viewpager.setOffscreenPageLimit(3);
		
		if(NetworkUtil.isNetworkAvailableNoTip(this)){
			eventBus.post(new LoadHttpAsyEvent());
		}else{
			eventBus.post(new LoadLocalAsyEvent());
		}
	}
	
	private void initViews() {
		inflater = LayoutInflater.from(this);
		rightBtn = (Button) findViewById(R.id.head_btn_right);
		leftBtn = (Button) findViewById(R.id.head_btn_left);
		((TextView) findViewById(R.id.head_title)).setText("我的评估");
		pagerNumber = (TextView) findViewById(R.id.pager_number);
		viewpager = (ViewPager) findViewById(R.id.inputEval);

		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);

		// The comment page is inflated only once here, so each local load after views.clear()
		// appends this same view and keeps the typed text.
		viewSay = inflater.inflate(R.layout.make_eval_item2, null);
		say = (TextView) viewSay.findViewById(R.id.eval_say);
		
		rootView = (RelativeLayout) findViewById(R.id.root_layout);
		rootView.setOnClickListener(this);
	}
	
	/**
	 * Runs off the main thread. Each page's result is matched to its EvalItem by id, and the
	 * adapter is installed later by MakeEvalMainEvent.
	 */
	public void onEventAsync(LoadLocalAsyEvent event){
		evalItems = evalItemDBService.getEvalItems(subjectId);
		evalResultItems = evalResultItemDBService.getAllEvalResultItems(
				subjectId, studentId, evalutorType);
		views.clear();
		results = new ArrayList<EvalResultItem>();
		
		//构造评价项列表
		EvalResultItem result;
		for (int i = 0; i < evalItems.size(); i++) {
			EvalItem item = evalItems.get(i);
			view = inflater.inflate(R.layout.make_eval_item1, null);
			eval_type = (TextView) view.findViewById(R.id.eval_type);
			eval_type.setText(item.getEvalTypeName());
			eval_item = (TextView) view.findViewById(R.id.eval_item);
			eval_item.setText(item.getName());
			ratingbar = (RatingBar) view.findViewById(R.id.ratingBar);
			
			result = null;
			// The inner loop has no break, so when several stored results share an item id, the
			// last one sets both the rating and result.
			if(evalResultItems.size() > 0){
				for(EvalResultItem r : evalResultItems){
					if(item.getId().equals(r.getEvalItemId())){
						// Scores are stored as strings, so "4" becomes a rating of 4.0.
						ratingbar.setRating(Float.valueOf(r.getResults()));
						result = r;
					}
				}
			}
			
			// With no stored result, the item gets a placeholder scored "0".
			if(result == null){
				result = new EvalResultItem(
						new Date().getTime(),
						item.getId(), 
						"0", 
						subjectId, 
						studentId, 
						"", 
						0, 
						evalutorType, 
						true, 
						1);
			}
			result.setSyncStatus(1);
			results.add(result);

			ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					// Uses the selected page rather than the loop index, so it assumes the touched
					// bar is on the current page. The cast truncates: a rating of 3.5 is saved as
					// "3".
					EvalResultItem result = results.get(currentPager - 1);
					result.setResults(String.valueOf((int)rating));
					result.setSyncStatus(1);
					evalResultItemDBService.saveOrReplaceEvalResultItem(result);
					// Moves focus forward after each rating so the user is taken toward the next
					// item.
					viewpager.arrowScroll(View.FOCUS_FORWARD);
				}
			});
			views.add(view);
		}
		
		//构造评语
		result = null;
		// Only the first stored result flagged as a comment is used.
		for(EvalResultItem r : evalResultItems){
			if(r.getIsComment()){
				result = r;
				break;
			}
		}
		if(result == null){
			result = new EvalResultItem(
					new Date().getTime(),
					0l, 
					"0", 
					subjectId, 
					studentId, 
					"", 
					0, 
					evalutorType, 
					false, 
					1);
		}
		// Appended after the item results, so its index equals the item count and matches the
		// index of viewSay in views.
		results.add(result);
		say.setText(result.getResults());
		views.add(viewSay);
		size = results.size();
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPager = arg0 + 1;
				EvalResultItem result = results.get(currentPager - 1);
				// Saves the newly selected page's result: swiping from page 1 to page 2 gives arg0
				// = 1, so currentPager is 2 and results.get(1) is saved.
				evalResultItemDBService.saveOrReplaceEvalResultItem(result);
				pagerNumber.setText(currentPager + "/" + size);
				GrowBookUtils.hideSoftInput(MakeEvalActivity.this, viewpager);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// View attachment must happen on the main thread, so it is handed off here.
		eventBus.post(new MakeEvalMainEvent());
	}
	
	/**
	 * A null reply, a non-zero result code or any parse error skips the stores, and local data is
	 * then shown as it was.
	 */
	public void onEventAsync(LoadHttpAsyEvent event){
		String url = "http://m.grow.example/mobile/";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "evalresult/parent/eval";
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		values.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
		String res = BaseRequest.postRequest(url, values);
		if(res!=null){
			try {
				final JSONObject jsonObject = new JSONObject(res);
				final int result = jsonObject.getInt("result");
				if(result == 0){
					final JSONObject dataObject = jsonObject.getJSONObject("data");
					
					final List<EvalItem> tempItems = JsonParseUtil.parseEvalItems(JsonUtil.getArray(dataObject, "items"), subjectId);
					evalItemDBService.saveAfterDelEvalItems(subjectId, tempItems);
					
					final JSONObject resultObject = dataObject.getJSONObject("results");
					// This local results shadows the field, so the page list is not touched here.
					final List<EvalResultItem> results = JsonParseUtil.parseStudentEvalResults(resultObject, subjectId, contentId, evalutorType);
					evalResultItemDBService.saveAfterDelResults(subjectId, studentId, results, evalutorType);
				}
				
			} catch (Exception e) {
				Log.e(LOG_TAG, "", e);
			}
		}
		// Runs in every case, so the screen is always built from the database.
		eventBus.post(new LoadLocalAsyEvent());
	}

	public void onEventMainThread(MakeEvalMainEvent event){
		// The adapter copies the list, so a later views.clear() does not change pages that are
		// already installed.
		myAdapter = new adapter(views);
		viewpager.setAdapter(myAdapter);
		pagerNumber.setText(currentPager + "/" + size);
	}
	
	/**
	 * Runs on a background thread after the right header button is pressed.
	 */
	public void onEventAsync(SubmitEvalAsyEvent event){
		String url = "http://m.grow.example/mobile/";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "evalresult/parent/save";
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		values.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
		String content = "";
		if(say.getText() != null)
			content =  say.getText().toString();
		
		// The last entry holds the comment, so it takes the comment page text.
		EvalResultItem evaResult = results.get(results.size()-1);
		evaResult.setResults(content);
		evalResultItemDBService.saveOrReplaceEvalResultItem(evaResult);//保存评语信息
		
		values.add(new BasicNameValuePair("parentEval", content));
		List<Long> ids = new ArrayList<Long>();
		List<String> scores = new ArrayList<String>();
		// Collects ids and scores from every entry except the last, which is the comment. Every
		// entry, the comment included, gets sync status 0 in memory, but this is saved only after
		// a successful reply.
		for(int i = 0;i < results.size() ;i++)
		{
			EvalResultItem er = results.get(i);
			if(i<results.size()-1){ //少一个评语
				ids.add(results.get(i).getEvalItemId());
				scores.add(results.get(i).getResults());
			}
			er.setSyncStatus(0);
		}
		
		// The List.toString form, such as "[1, 2]", is passed through trimTargetName before it is
		// sent.
		values.add(new BasicNameValuePair("evalItemIds", GrowBookUtils.trimTargetName(ids.toString())));
		values.add(new BasicNameValuePair("results", GrowBookUtils.trimTargetName(scores.toString())));
		String res = BaseRequest.postRequest(url, values);
		try {
			// A null or unparsable reply ends up in the catch, and the screen stays open with the
			// new statuses not saved.
			int r = new JSONObject(res).getInt("result");
			if(r == 0){
				evalResultItemDBService.saveOrReplaceEvalResultItems(results); //同步完保存
				finish();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.root_layout:
			GrowBookUtils.hideSoftInput(this, v);
			break;
		case R.id.head_btn_right:
			// Without a network the button does nothing.
			if(NetworkUtil.isNetworkAvailable(this)){
				eventBus.post(new SubmitEvalAsyEvent());
			}
			break;
		case R.id.head_btn_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	public class FinishMain {
		String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public FinishMain(String text) {
			this.text = text;
		}
	}
	
	/**
	 * Shows a fixed list of pre-built views, and each view is also its own page key.
	 */
	private class adapter extends PagerAdapter {

		private List<View> views = new ArrayList<View>();

		public adapter(List<View> views) {
			this.views.addAll(views);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position from the adapter's own copy, so positions must match the list
			// given at construction.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Index 0 places the view first among the container's children, and the same view is
			// returned as the key that isViewFromObject compares.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

	}

	/**
	 * Empty marker types that are routed by parameter type to the matching onEvent methods above.
	 */
	public class LoadLocalAsyEvent {}
	public class LoadHttpAsyEvent {}
	public class MakeEvalMainEvent {}
	public class SubmitEvalAsyEvent {}

}
