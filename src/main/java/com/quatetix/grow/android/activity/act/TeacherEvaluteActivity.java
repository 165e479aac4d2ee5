/*
 * Loads a teacher's evaluations for one subject and shows one page per result item in a ViewPager,
 * then uploads all results. When the network is up, onCreate's data request fetches the subject's
 * items and results from the server and stores them in the local database. The screen is then
 * always rebuilt from that database, whether or not the fetch ran. Work hops between background
 * and main-thread handlers by posting small private event objects on the shared eventBus. A
 * broadcast with TEACHER_EVALUATE_RECEIVER's action starts the upload, and success finishes the
 * activity.
 */
package com.quatetix.grow.android.activity.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.fragment.EvalResultItemFragment;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.EvalResultItemDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TeacherEvaluteActivity extends BaseActivity {

    private static final String TAG = TeacherEvaluteActivity.class.getSimpleName();

    /**
     * Intent action for the receiver registered in initData; each matching broadcast posts a
     * SubmitDataEvent, which uploads every student's results.
     */
    public static final String TEACHER_EVALUATE_RECEIVER = "com.quatetix.grow.android.activity.act.TeacherEvaluateReceiver";
    
	private RelativeLayout rootView;
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	
	private ViewPager viewPager;
	
	private MyPagerAdapter pagerAdapter;
	
	/**
	 * Filled by the local load; the map below groups these same items by their type name for every
	 * page fragment.
	 */
	private List<EvalItem> eiList = new ArrayList<EvalItem>();	//评价项目列表
	/**
	 * One entry per page, in page order; getCount, titles and the upload all read this list.
	 */
	private List<EvalResultItem> erItemList = new ArrayList<EvalResultItem>();
	
	/**
	 * Insertion order keeps type groups in the order their first item appears in eiList.
	 */
	private LinkedHashMap<String, List<EvalItem>> map = new LinkedHashMap<String, List<EvalItem>>();

	private long subjectId;
	
	private long studentId;

	private boolean receiverRegistered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_make_eval);
		initViews();
		setUpListeners();
		initData();
	}

	private void initViews() {
		rootView = (RelativeLayout) this.findViewById(R.id.root_layout);
		headTitle = (TextView) this.findViewById(R.id.head_title);
		headBtnLeft = (Button) this.findViewById(R.id.head_btn_left);
		headBtnRight = (Button) this.findViewById(R.id.head_btn_right);

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		// Android's ViewPager raises a limit below 1 to 1, so neighbouring pages are still built.
		viewPager.setOffscreenPageLimit(0);
		
		// Stays disabled until onEventMainThread(FreshMainEvent) creates pagerAdapter, since
		// saveEvalResults dereferences it.
		headBtnRight.setEnabled(false);
		
	}

	private void setUpListeners() {
		rootView.setOnClickListener(this);
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
	}

	private void initData() {
	    
	    studentId = this.getIntent().getLongExtra("studentId", -1);
		subjectId = this.getIntent().getLongExtra("subjectId", -1);
		
		// A missing extra gives -1, so the screen closes without registering the receiver;
		// onDestroy's receiverRegistered check covers that path.
		if(subjectId <= 0) {
		    finish();
		}  else {
		    IntentFilter filter = new IntentFilter(TEACHER_EVALUATE_RECEIVER);
		    this.registerReceiver(myBroadcastReceiver, filter);
		    receiverRegistered = true;
		    
			requestData();
		}
		
	}
	
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            eventBus.post(new SubmitDataEvent());
        }
    };
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myBroadcastReceiver != null && receiverRegistered) {
            this.unregisterReceiver(myBroadcastReceiver);
            receiverRegistered = false;
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_layout:
			GrowBookUtils.hideSoftInput(this, v);
			break;
		case R.id.head_btn_left:
			this.finish();
			break;

		case R.id.head_btn_right:
			saveEvalResults();
			break;
		default:
			break;
		}
	}
	
	private void requestData() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new RequestDataEvent());
		} else {
			queryLocalData();
		}
	}

	private void queryLocalData() {
		eventBus.post(new LoadLocalDataEvent());
	}
	
	/**
	 * Offline the click does nothing; online it asks the visible page's fragment to save with
	 * saveData(true).
	 */
	private void saveEvalResults() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			pagerAdapter.saveCurrentItemData();
		}
	}
	
	/* 请求NET数据*/
	public void onEventAsync(final RequestDataEvent event) {
		// Handlers named onEventAsync follow the EventBus convention of running off the main
		// thread, so this blocking POST does not stall the UI.
		String url = "http://m.eval-service.example/mobile/evalresult/teacher/allevals";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		String str = BaseRequest.postRequest(url, values);
		parseData(str);
		
		// Runs even when the request or parsing fails, so the screen falls back to whatever the
		// database already holds.
		queryLocalData();
	}

	private class RequestDataEvent {	}

	private void parseData(String str) {
		if (str != null) {
			try {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					// The local eiList here is separate from the field; the field is only filled
					// by the later local load.
					List<EvalResultItem> eriList = JsonParseUtil.parseEvalResultItems(dataObj.getJSONArray("results"), subjectId, 1);
					List<EvalItem> eiList = JsonParseUtil.parseEvalItems(dataObj.getJSONArray("items") , subjectId);
					// Items are replaced for the subject, while results are saved or updated with
					// evaluator type 1, the same value used when marking them synced after upload.
					EvalItemDBService.getInstance().saveAfterDelEvalItems(subjectId, eiList);
					EvalResultItemDBService.getInstance().saveOrUpdate(subjectId, 1, eriList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* 取出数据 */
	public void onEventAsync(LoadLocalDataEvent event) {
		
		eiList = EvalItemDBService.getInstance().getEvalItems(subjectId);
		erItemList = EvalResultItemDBService.getInstance().getEvalCommentsBySubject(subjectId);
		
		//组装items
		for (Iterator<EvalItem> iterator = eiList.iterator(); iterator.hasNext();) {
			EvalItem evalItem = (EvalItem) iterator.next();
			List<EvalItem> evalItemList = map.get(evalItem.getEvalTypeName());
			if(evalItemList == null) {
				evalItemList = new ArrayList<EvalItem>();
				map.put(evalItem.getEvalTypeName(), evalItemList);
			}
			evalItemList.add(evalItem);
		}
		
		eventBus.post(new FreshMainEvent());
	}

	private class LoadLocalDataEvent {
	}

	/* 更新主界面控件 */
	public void onEventMainThread(FreshMainEvent event) {
		if(pagerAdapter == null) {
			pagerAdapter = new MyPagerAdapter(this.getSupportFragmentManager(), viewPager);
		}
		
		viewPager.setAdapter(pagerAdapter);
		int item = 0;
		for (int i=0; i<erItemList.size(); i++) {
		    if (studentId > 0) {
    			if(erItemList.get(i).getStudentId().equals(studentId)) {
    				item = i;
    				break;
    			}
		    } else {
		        if(!StringUtil.hasLength(erItemList.get(i).getResults())) {
                    item = i;
                    break;
                }
		    }
		}
		viewPager.setCurrentItem(item);
		// The title is guarded because an empty list leaves item 0 with nothing to index.
		if (!erItemList.isEmpty()) {
			headTitle.setText(erItemList.get(item).getStudentName() + "的评估");
		}
		headBtnRight.setEnabled(true);
	}

	private class FreshMainEvent {
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter implements
			ViewPager.OnPageChangeListener {

		private int currentPageIndex = 0;

		private ViewPager viewPager;

		public MyPagerAdapter(FragmentManager fm, ViewPager viewPager) {
			super(fm);
			this.viewPager = viewPager;
			this.viewPager.setOnPageChangeListener(this);
		}

		@Override
		public EvalResultItemFragment getItem(int position) {
		    EvalResultItemFragment fragment = EvalResultItemFragment.newInstance(erItemList.get(position), map);
			return fragment;
		}

		@Override
		public int getCount() {
			return erItemList.size();
		}

		/**
		 * instantiateItem returns the fragment the adapter already holds for that position, or
		 * builds one through getItem.
		 */
		private EvalResultItemFragment getItemFragment(int position) {
			return (EvalResultItemFragment) pagerAdapter.instantiateItem(viewPager, position);
		}
		
		public void saveCurrentItemData() {
			EvalResultItemFragment fragment = getItemFragment(currentPageIndex);
			if (fragment != null) {
				fragment.saveData(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		/**
		 * The previous page is reached through currentPageIndex before it is overwritten, so it is
		 * paused first and the new page is resumed afterwards.
		 */
		@Override
		public void onPageSelected(int position) {
			Log.d(TAG, "view page onPageSelected position: " + position);
			headTitle.setText(erItemList.get(position).getStudentName() + "的评估");
			EvalResultItemFragment fragment = getItemFragment(currentPageIndex);
			Log.d(TAG, "========== preview fragment:" + currentPageIndex);
			if (fragment != null) {
				Log.d(TAG, "============preview fragment not null");
				fragment.onPause();
			}
			EvalResultItemFragment current = getItemFragment(position);
			// isAdded skips resuming a fragment that is not yet attached to the activity.
			if (current != null && current.isAdded()) {
				current.onResume();
			}
			currentPageIndex = position;
		}

	}
	
/**
 * Sends every item in erItemList as one JSON array. On success it marks the subject's
 * evaluator-type-1 results as synced. The result is handed to the main-thread handler below.
 */
public void onEventAsync(SubmitDataEvent event) {
		
		String url = "http://m.eval-service.example/mobile/evalresult/teacher/save";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("subjectId", subjectId + ""));
		values.add(new BasicNameValuePair("jsonList", convertResultsToJson().toString()));
		boolean flag = false;
		if (GrowBookUtils.zan(url, values)) {
			EvalResultItemDBService.getInstance().updateSyncStatusBySubjectIdAndEvalutorType(subjectId, 1);
			flag = true;
		}
		eventBus.post(new SubmitDataMainEvent(flag));
	}

private class SubmitDataEvent {}
private class SubmitDataMainEvent {
    public boolean flag;
    public SubmitDataMainEvent(boolean flag) {
        this.flag = flag;
    }
}
	
/**
 * On success it shows a confirmation toast and closes the screen. On failure it shows the network
 * tip, and the data stays unsynced locally.
 */
public void onEventMainThread(SubmitDataMainEvent event) {
	boolean flag = event.flag;
	if(flag) {
		ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "评估成功", Toast.LENGTH_SHORT);
		this.finish();
	} else {
		Utils.showToast(this, R.string.net_disconnect_tip);
	}
}

/***
 * 转换json
 * @return
 */
private JSONArray convertResultsToJson() {
	// A JSONException from any student stops the loop, so the array then holds only the students
	// before it.
	JSONArray array = new JSONArray();
	try {
		for (EvalResultItem evalResultItem : erItemList) {
			array.put(convertStudentResultToJson(evalResultItem));
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return array;
}

/**
 * Builds a student object with the optional free-text contents, plus the per-item scores read
 * fresh from the database rather than from erItemList.
 */
private JSONObject convertStudentResultToJson(EvalResultItem eri) throws JSONException {
	JSONObject obj = new JSONObject();
	if (eri != null) {
		obj.put("studentId", eri.getStudentId());
		if (StringUtil.hasLength(eri.getResults())) {
            obj.put("contents", eri.getResults());
		}
		JSONArray array = new JSONArray();
		obj.put("itemResults", array);
		List<EvalResultItem> erItemList = EvalResultItemDBService.getInstance().getAllBySubjectIdAndStudentIdAndEvalutorTypeAndIsComment(subjectId, eri.getStudentId(), eri.getEvalutorType(), false);
		if (!erItemList.isEmpty()) {
			for (EvalResultItem evalResultItem : erItemList) {
				JSONObject erObj = new JSONObject();
				erObj.put("itemId", evalResultItem.getEvalItemId());
				// Scores are stored as strings and truncated toward zero, so "4.0" becomes 4 and
				// "3.7" becomes 3.
				erObj.put("result", (int)Float.parseFloat(evalResultItem.getResults()));
				array.put(erObj);
			}
		}
	}
	return obj;
}

	
}
