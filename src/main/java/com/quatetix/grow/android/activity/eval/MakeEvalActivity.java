/*
 * Lets an evaluator score each of a subject's evaluation items for one student and send the scores
 * to the server. Each item gets one ViewPager page, and a final page holds a comment. With a
 * network, an HTTP load replaces the stored items and results and then runs the local load;
 * without one, the local load runs directly. The local load builds the pages and a results list in
 * the same order, then posts MakeEvalMainEvent to attach the adapter. Each rating and page change
 * saves the current entry locally, and submitting sends every score plus the comment.
 */
package com.quatetix.grow.android.activity.eval;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

/** 
 * 填写评价
 */
public class MakeEvalActivity extends BaseActivity{

	private static final String LOG_TAG = MakeEvalActivity.class.getName();
	/**
	 * 无提交状态
	 */
	public static final int NO_SUBMIT = 1;
	/**
	 * 已经提交状态
	 */
	public static final int HAS_SUBMIT = 0;
	
	private TextView say,  pagerNumber;
	private ViewPager viewpager;
	private EvalItemDBService evalItemDBService;
	private EvalResultItemDBService evalResultItemDBService;
	private List<EvalItem> evalItems;
	/**
	 * results holds one entry per page in page order: index i belongs to evalItems i, and the last
	 * index is the comment entry. evalResultItems holds the raw rows read from the database.
	 */
	private List<EvalResultItem> evalResultItems,results;
	
	private List<View> views;
	private LayoutInflater inflater;
	private TextView eval_item,eval_type;
	private View view;
	private adapter myAdapter;
	/**
	 * Equals results.size(), which is the item count plus one for the comment page, and is shown
	 * as the page total.
	 */
	private int size;
	/**
	 * One-based, so the entry for the shown page is always results.get(currentPager - 1).
	 */
	private int currentPager; 	//记录评价页码
	private long studentId;
	private Button rightBtn,leftBtn;
	private View viewSay;
	private long subjectId;
	private int evalutorType;
	private RelativeLayout rootView;
	private long contentId;  //学生评价contentId规则  subjectId+subjectId的负数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_eval);
		initViews();
		initData();
	}

	private void initData() {
		// This fixed evaluator type filters the stored results and stamps new entries and the
		// results parsed from the server.
		evalutorType = 2;
		evalResultItems = new ArrayList<EvalResultItem>();
		evalItemDBService = EvalItemDBService.getInstance();
		evalResultItemDBService = EvalResultItemDBService.getInstance();
		studentId = getIntent().getLongExtra("studentId", 0);
		subjectId = getIntent().getLongExtra("subjectId", 0);
		// The subjectId digits are written twice and negated, so subjectId 12 gives "1212" and
		// contentId -1212. A negative subjectId, or one of ten or more digits, makes Long.valueOf
		// throw NumberFormatException, because the doubled string is not a valid long.
		contentId = -Long.valueOf(String.valueOf(subjectId)+String.valueOf(subjectId));
		evalItems = new ArrayList<EvalItem>();
		views = new ArrayList<View>();
		currentPager=1;
		viewpager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
		// Keeps up to three pages on each side of the shown page attached, instead of letting
		// destroyItem remove them.
		viewpager.setOffscreenPageLimit(3);
		if(NetworkUtil.isNetworkAvailableNoTip(this)) {
			// The HTTP load always posts the local load afterwards, so a null reply, a nonzero
			// result or an exception falls back to the stored rows.
			eventBus.post(new LoadHttpAsyEvent());
		} else {
			eventBus.post(new LoadLocalAsyEvent());
		}
	}
	
	private void initViews() {
		inflater = LayoutInflater.from(MakeEvalActivity.this);
		rightBtn = (Button)this.findViewById(R.id.head_btn_right);
		leftBtn = (Button)this.findViewById(R.id.head_btn_left);
		TextView title = (TextView)findViewById(R.id.head_title);
		title.setText("我的评估");
		pagerNumber=(TextView)findViewById(R.id.pager_number);
		viewpager = (ViewPager)findViewById(R.id.inputEval);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		// The comment page is inflated once and appended as the last page by the local load. Its
		// text is read again when submitting.
		viewSay = inflater.inflate(R.layout.make_eval_item2, null);
		say=(TextView)viewSay.findViewById(R.id.eval_say);
		rootView = (RelativeLayout)findViewById(R.id.root_layout);	
		rootView.setOnClickListener(this);
	}
	
	public void onEventAsync(LoadLocalAsyEvent event) {
		evalItems = evalItemDBService.getEvalItems(subjectId);
		evalResultItems = evalResultItemDBService.getAllEvalResultItems(subjectId, studentId, evalutorType);
		// Cleared first so that a repeated load rebuilds the page list instead of appending to it.
		views.clear();
		results= new ArrayList<EvalResultItem>();
		for (int i = 0; i < evalItems.size(); i++) {
			EvalItem item = evalItems.get(i);
			view = inflater.inflate(R.layout.make_eval_item1, null);
			eval_type = (TextView) view.findViewById(R.id.eval_type);
			eval_type.setText(item.getEvalTypeName());
			eval_item = (TextView) view.findViewById(R.id.eval_item);
			eval_item.setText(item.getName());
			final RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingBar);
			EvalResultItem result = null;
			// Saved ratings are applied whenever any result row was loaded.
			if(evalResultItems.size() > 0) {
				// If several rows share this item id, the last match sets both the shown rating
				// and the entry.
				for (EvalResultItem r : evalResultItems) {
					if(item.getId().equals(r.getEvalItemId())) {
						ratingbar.setRating(Float.valueOf(r.getResults()));
						result = r;
					}
				}
			}
			if(result == null) {
				// Adding i to the current time keeps the ids created in one pass distinct. The new
				// entry's result starts as "0".
				result = new EvalResultItem(new Date().getTime() + i, item.getId(), "0", subjectId, studentId, "", 0, evalutorType, false, 1);
			}
			
			// Every entry, whether loaded or new, is marked NO_SUBMIT when the pages are built.
			result.setSyncStatus(NO_SUBMIT);
			results.add(result);
			ratingbar.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
			              float touchPositionX = event.getX();
			              float width = ratingbar.getWidth();
			              // Maps the touch to whole stars. On a 500-pixel bar with 5 stars, x =
			              // 230 gives 2.3, truncation gives 2, and adding 1 gives 3 stars.
			              float starsf = touchPositionX / width * ratingbar.getNumStars();
			              int stars = (int) starsf + 1;//转int会把小数部分去掉
			              ratingbar.setRating(stars);
			              // Stores the rating into the entry for currentPager, not into the bar's
			              // own index, so the touched bar must be on the shown page.
			              setEvalItemRating(stars);
			              v.setPressed(false);
			          }
			          if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              v.setPressed(true);
			          }
			          if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			              v.setPressed(false);
			          }
			          // Returning true consumes every event, so only the star count computed above
			          // reaches the bar.
			          return true;
				}});
		views.add(view);
		}
		/** 评估人对学生的评论 */
		EvalResultItem result = null;
		// Takes the first stored row flagged as a comment, if any.
		for (EvalResultItem r : evalResultItems) {
			if(r.getIsComment()) {
				result = r;
				break;
			}
		}
		if(result == null) {
			// The id offset evalItems.size() continues after the item entries. Item id 0 and the
			// true flag mark this entry as the comment.
			result = new EvalResultItem(new Date().getTime() + evalItems.size(), 0l, "0", subjectId, studentId, "", 0, evalutorType, true, 1);
		}
		
		results.add(result);
		// Shows the stored comment text, or "0" for a newly created entry.
		say.setText(result.getResults());
		views.add(viewSay);
		size = results.size();
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				currentPager=arg0+1;
				// Saves the entry of the page just selected, so moving between pages persists it
				// even without a rating touch.
				EvalResultItem evaResult   = results.get(currentPager-1);
				evalResultItemDBService.saveOrReplaceEvalResultItem(evaResult);
				pagerNumber.setText(currentPager+"/"+size);
				GrowBookUtils.hideSoftInput(MakeEvalActivity.this, viewpager);
			}
			
		});
		eventBus.post(new MakeEvalMainEvent());
	}
	
	private void setEvalItemRating(int rating ) {
		// The entry's result becomes the star count as text, and the entry is saved as NO_SUBMIT.
		EvalResultItem result = results.get(currentPager-1);
		result.setResults(""+rating);
		result.setSyncStatus(NO_SUBMIT);
		evalResultItemDBService.saveOrReplaceEvalResultItem(result);
		// Direction 2 is View.FOCUS_FORWARD, so after a rating the pager moves on to the next
		// page.
		viewpager.arrowScroll(2);
	}
	
	public void onEventAsync(LoadHttpAsyEvent event) {
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "evalresult/parent/eval";
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		values.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
		String res = BaseRequest.postRequest(url, values);
		if(res != null) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				int result = jsonObject.getInt("result");
				if(result == 0) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					// The stored items for this subject are replaced only when the reply's result
					// is 0.
					List<EvalItem> tempItems = JsonParseUtil.parseEvalItems(JsonUtil.getArray(dataObject, "items"), subjectId);
					evalItemDBService.saveAfterDelEvalItems(subjectId, tempItems);
					
					JSONObject resultObject = dataObject.getJSONObject("results");
					// The server results are stamped with contentId and evalutorType before they
					// replace the stored rows for this subject, student and type.
					List<EvalResultItem> results = JsonParseUtil.parseStudentEvalResults(resultObject, subjectId,contentId, evalutorType);
					evalResultItemDBService.saveAfterDelResults(subjectId, studentId, results, evalutorType);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "", e);
			}
		}
		eventBus.post(new LoadLocalAsyEvent());
	}
	
	public class LoadHttpAsyEvent {}
	
	public class LoadLocalAsyEvent {}

	public void onEventMainThread(MakeEvalMainEvent event) {
		myAdapter = new adapter(views);
		viewpager.setAdapter(myAdapter);
		pagerNumber.setText(currentPager+"/"+size);  //设置第一个试图的页码
	}
	
	public class MakeEvalMainEvent{}
	
	public class SubmitEvalAsyEvent {}
	
	/**
	 * Sends every rating and the comment in one request. The last results entry is treated as the
	 * comment.
	 */
	public void onEventAsync(SubmitEvalAsyEvent event) {
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "evalresult/parent/save";
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		values.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
		String content = "";
		if(say.getText() != null) {
			content = say.getText().toString();
		}
		// Returns before saving or posting anything when no pages were loaded.
		if(results == null || results.isEmpty()) {
			return;
		}
		EvalResultItem evaResult = results.get(results.size()-1);
		// The comment text overwrites the last entry's result and is saved locally before the
		// request.
		evaResult.setResults(content);
		evalResultItemDBService.saveOrReplaceEvalResultItem(evaResult);
		values.add(new BasicNameValuePair("parentEval", content));
		List<Long> ids=new ArrayList<Long>();
		List<String> scores=new ArrayList<String>();
		for(int i=0; i< results.size();i++){
			EvalResultItem er=results.get(i);
			// The comment entry is left out of ids and scores. Every entry, the comment
			// included, is marked HAS_SUBMIT once the server accepts the submit.
			if(i < results.size() - 1) {
				ids.add(results.get(i).getEvalItemId());
				scores.add(results.get(i).getResults());
			}
		}
		// With item ids 7 and 9 and scores "4" and "2", the lists print as "[7, 9]" and "[4, 2]"
		// before trimTargetName is applied.
		values.add(new BasicNameValuePair("evalItemIds", GrowBookUtils.trimTargetName( ids.toString())));
		values.add(new BasicNameValuePair("results", GrowBookUtils.trimTargetName( scores.toString())));
		String res = BaseRequest.postRequest(url, values);
		if(res != null) {
			try {
				int r= new JSONObject(res).getInt("result");
				if(r == 0) {						
					for (EvalResultItem er : results) {
						er.setSyncStatus(HAS_SUBMIT);
					}
					evalResultItemDBService.saveOrReplaceEvalResultItems(results);
					// On a null reply, a nonzero result or a JSONException, the entries keep
					// NO_SUBMIT and the activity stays open.
					finish();
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "", e);
			}
		}
	}
	
	public class FinishMain{
		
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.root_layout:
			GrowBookUtils.hideSoftInput(this, v);
			break;
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			// Submitting needs a network. The left button closes without submitting, although
			// earlier ratings are already saved locally.
			if(NetworkUtil.isNetworkAvailable(this)) {
				eventBus.post(new SubmitEvalAsyEvent());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves a fixed list of prebuilt pages. Each page's view is also its key object.
	 */
	private class adapter extends PagerAdapter{
		private List<View> views=new ArrayList<View>();
		public adapter(List<View> views){
			// Copies the references into the adapter's own list, so a later views.clear() in the
			// activity does not change the pages shown.
			this.views.addAll(views);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position)); 
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance comes back each time its page is shown, so ratings set on it
			// survive destroyItem and re-adding.
			container.addView(views.get(position), 0);
			return views.get(position);
		}
	}
	
}
