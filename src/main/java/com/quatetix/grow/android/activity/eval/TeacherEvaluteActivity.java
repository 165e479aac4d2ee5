/*
 * Lets a teacher write evaluations for each student of one subject, one student per page of a
 * ViewPager. On start it fetches the subject's evaluation items and results from the server when
 * online and merges them into the local database. It then reloads the items, grouped by type name,
 * and the per-student comment rows from the database and builds the pager. Save asks the visible
 * page's fragment to save, and any broadcast with the TEACHER_EVALUATE_RECEIVER action posts the
 * upload of every row for the subject. Steps are chained by posted event objects: network and
 * database work runs in the onEventAsync handlers, and view updates run in the onEventMainThread
 * ones.
 */
package com.quatetix.grow.android.activity.eval;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.fragment.EvalResultItemFragment;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.EvalResultItemDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师写评语
 */
public class TeacherEvaluteActivity extends BaseActivity {
    private static final String TAG = TeacherEvaluteActivity.class.getSimpleName();
    /**
     * Action the receiver below is registered for; a broadcast with it starts the upload of the
     * subject's results.
     */
    public static final String TEACHER_EVALUATE_RECEIVER = "com.quatetix.grow.android.activity.act.TeacherEvaluateReceiver";
    private RelativeLayout rootView;
    private TextView headTitle;
    private Button headBtnLeft;
    private Button headBtnRight;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private long studentId;
    private long subjectId;
    /**
     * Items of the subject as last read from the local database.
     */
    private List<EvalItem> eiList = new ArrayList<>();
    /**
     * Comment rows, one per student; each row is one pager page, so its size is the page count.
     */
    private List<EvalResultItem> erItemList = new ArrayList<>();
    /**
     * Items grouped by type name, in first-seen order, and passed to every page fragment.
     */
    private LinkedHashMap<String, List<EvalItem>> map = new LinkedHashMap<>();

    /**
     * Only posts the upload event, so the network call runs off the main thread in its async
     * handler.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            eventBus.post(new SubmitDataEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_make_eval);
        initViews();
        setUpListeners();
        initData();
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.root_layout);
        headTitle = (TextView) findViewById(R.id.head_title);
        headBtnLeft = (Button) findViewById(R.id.head_btn_left);
        headBtnRight = (Button) findViewById(R.id.head_btn_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // kept.
        viewPager.setOffscreenPageLimit(0);
        // Stays disabled until the pager has at least one student page.
        headBtnRight.setEnabled(false);
    }

    private void setUpListeners() {
        rootView.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
    }

    private void initData() {
        // Both extras default to -1 when absent; a studentId of -1 means no student was asked for.
        studentId = getIntent().getLongExtra("studentId", -1);
        subjectId = getIntent().getLongExtra("subjectId", -1);
        // Without a subject the screen closes before the receiver is registered, which is why
        // onDestroy checks subjectId too.
        if (subjectId <= 0) {
            finish();
        } else {
            IntentFilter filter = new IntentFilter(TEACHER_EVALUATE_RECEIVER);
            registerReceiver(myBroadcastReceiver, filter);

            requestData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered when a valid subject was given
        if (myBroadcastReceiver != null && subjectId > 0) {
            unregisterReceiver(myBroadcastReceiver);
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
                // Ignores a second tap that comes too soon after the first, so one save does not
                // run twice.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    saveEvalResults();
                }
                break;
            default:
                break;
        }
    }

    private void requestData() {
        // Offline, the server fetch is skipped and only the cached data is shown.
        if (NetworkUtil.isNetworkAvailable(this)) {
            eventBus.post(new RequestDataEvent());
        } else {
            queryLocalData();
        }
    }

    private void queryLocalData() {
        eventBus.post(new LoadLocalDataEvent());
    }

    private void saveEvalResults() {
        // Offline, the tap does nothing; online, the visible fragment saves its own data.
        if (NetworkUtil.isNetworkAvailable(this)) {
            pagerAdapter.saveCurrentItemData();
        }
    }

    public void onEventAsync(RequestDataEvent event) {
        String urlStr = GrowBookUtils.getBaseUrl(this) + "evalresult/teacher/allevals";
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
        // A null response is skipped by parseData, and local data is loaded either way.
        String response = BaseRequest.postRequest(urlStr, values);
        parseData(response);
        queryLocalData();
    }

    private void parseData(String json) {
        if (json != null) {
            try {
                JSONObject responseObj = new JSONObject(json);
                int result = responseObj.getInt("result");
                // Only a result of 0 changes the database; any other value leaves it as it was.
                if (result == 0) {
                    JSONObject data = responseObj.getJSONObject("data");
                    List<EvalResultItem> eriList = JsonParseUtil.parseEvalResultItems(data.getJSONArray("results"), subjectId, 1);
                    List<EvalItem> evalItems = JsonParseUtil.parseEvalItems(data.getJSONArray("items"), subjectId);
                    // The order matters: replace the items, drop results whose item is gone, then
                    // merge the results.
                    EvalItemDBService.getInstance().saveAfterDelEvalItems(subjectId, evalItems);
                    EvalResultItemDBService.getInstance().deleteAllDeleteEvalItemResults(subjectId, getEvalItemIds(evalItems));
                    saveOrUpdateEvalResultItems(eriList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the teacher's unsynced rows before deleting every evaluator-type-1 row of the subject,
     * because the delete would wipe them. Server rows are keyed by student and item, e.g. student
     * 12 and item 5 give "12_5". A local row with a matching key copies its results and sync
     * status onto the server row, and a local row with no match is appended, so edits not yet
     * uploaded survive the refresh. The merged list is then written back.
     */
    private void saveOrUpdateEvalResultItems(List<EvalResultItem> eriList) {
        List<EvalResultItem> erItemList = EvalResultItemDBService.getInstance().getTeacherUnSyncEvalResultItemsBySubjectId(subjectId);
        EvalResultItemDBService.getInstance().deleteAllBySubjectAndEvalutorType(subjectId, 1);
        Map<String, EvalResultItem> map = new HashMap<>();
        for (EvalResultItem eri : eriList) {
            map.put(eri.getStudentId() + "_" + eri.getEvalItemId(), eri);
        }
        List<EvalResultItem> tempList = new ArrayList<>();
        for (EvalResultItem eri : erItemList) {
            EvalResultItem erItem = map.get(eri.getStudentId() + "_" + eri.getEvalItemId());
            if (erItem != null) {
                erItem.setResults(eri.getResults());
                erItem.setSyncStatus(eri.getSyncStatus());
            } else {
                tempList.add(eri);
            }
        }

        if (!tempList.isEmpty()) {
            eriList.addAll(tempList);
        }
        EvalResultItemDBService.getInstance().saveOrReplaceEvalResultItems(eriList);
    }

    /**
     * Ids of the items kept; results pointing to any other item are deleted.
     */
    private List<Long> getEvalItemIds(List<EvalItem> evalItems) {
        List<Long> evalItemIds = new ArrayList<>();
        for (EvalItem ei : evalItems) {
            evalItemIds.add(ei.getId());
        }
        return evalItemIds;
    }

    /**
     * 加载本地数据
     */
    public void onEventAsync(LoadLocalDataEvent event) {
        eiList = EvalItemDBService.getInstance().getEvalItems(subjectId);
        erItemList = EvalResultItemDBService.getInstance().getEvalTeacherCommentsBySubject(subjectId);
        // Items with the same type name end up in one list, in the order the database returned
        // them.
        for (EvalItem evalItem : eiList) {
            List<EvalItem> evalItemList = map.get(evalItem.getEvalTypeName());
            if (evalItemList == null) {
                evalItemList = new ArrayList<>();
                map.put(evalItem.getEvalTypeName(), evalItemList);
            }
            evalItemList.add(evalItem);
        }
        eventBus.post(new FreshMainEvent());
    }

    /**
     * 刷新数据
     */
    public void onEventMainThread(FreshMainEvent event) {
        // Built once and reused when the data is refreshed again.
        if (pagerAdapter == null) {
            pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), viewPager);
        }
        viewPager.setAdapter(pagerAdapter);

        // Picks the start page: the row of the requested student, or else the first row with empty
        // results, or else page 0. With rows A (written), B (empty) and C and no student given,
        // page 1 (B) opens.
        int item = 0;
        for (int i = 0; i < erItemList.size(); i++) {
            if (studentId > 0) {
                if (erItemList.get(i).getStudentId().equals(studentId)) {
                    item = i;
                    break;
                }
            } else {
                if (TextUtils.isEmpty(erItemList.get(i).getResults())) {
                    item = i;
                    break;
                }
            }
        }
        viewPager.setCurrentItem(item);
        // The title is left unchanged when there are no rows, since item 0 would not exist.
        if (!erItemList.isEmpty()) {
            headTitle.setText(erItemList.get(item).getStudentName() + "的评估");
        }
        headBtnRight.setEnabled(!erItemList.isEmpty());
    }

    public void onEventAsync(SubmitDataEvent event) {
        String urlStr = GrowBookUtils.getBaseUrl(TeacherEvaluteActivity.this) + "evalresult/teacher/save";
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("subjectId", subjectId + ""));
        // Every comment row of the subject is sent as one JSON array.
        values.add(new BasicNameValuePair("jsonList", convertResultsToJson().toString()));
        boolean flag = false;
        // Only a true result marks the subject's evaluator-type-1 rows as synced; the outcome goes
        // back to the main thread.
        if (GrowBookUtils.zan(urlStr, values)) {
            EvalResultItemDBService.getInstance().updateSyncStatusBySubjectIdAndEvalutorType(subjectId, 1);
            flag = true;
        }
        eventBus.post(new SubmitDataMainEvent(flag));
    }

    public void onEventMainThread(SubmitDataMainEvent event) {
        if (event.flag) {
            // Success shows a toast and closes the screen; failure keeps it open with the network
            // tip.
            ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "评估成功", 0);
            finish();
        } else {
            showMsg(getString(R.string.net_disconnect_tip));
        }
    }

    /**
     * Empty event types; the handler whose parameter type matches is the one that runs.
     */
    private class RequestDataEvent {
    }

    private class LoadLocalDataEvent {

    }

    private class FreshMainEvent {
    }

    private class SubmitDataEvent {

    }

    /**
     * Carries the upload outcome from the async handler to the main-thread one.
     */
    private class SubmitDataMainEvent {
        public SubmitDataMainEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean flag;
    }


    /**
     * Builds one fragment per comment row and also listens for page changes, so it knows which
     * page's fragment to save.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private ViewPager viewPager;
        /**
         * Page whose fragment gets saved; it starts at 0 and changes only in onPageSelected.
         */
        private int currentPageIndex = 0;

        public MyPagerAdapter(FragmentManager fm, ViewPager viewPager) {
            super(fm);
            this.viewPager = viewPager;
            viewPager.setOnPageChangeListener(this);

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

        private EvalResultItemFragment getItemFragment(int position) {
            // FragmentStatePagerAdapter returns the fragment it still holds for the position, or
            // builds one through getItem.
            return (EvalResultItemFragment) pagerAdapter.instantiateItem(viewPager, position);
        }

        public void saveCurrentItemData() {
            EvalResultItemFragment fragment = getItemFragment(currentPageIndex);
            if (fragment != null) {
                fragment.saveData(true, false);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            headTitle.setText(erItemList.get(i).getStudentName() + "的评估");
            // Pauses the old page's fragment before resuming the new one, then records the new
            // index, so only the visible page acts as resumed.
            EvalResultItemFragment fragment = getItemFragment(currentPageIndex);
            if (fragment != null) {
                fragment.onPause();
            }
            EvalResultItemFragment lastFragment = getItemFragment(i);
            boolean isAdd = lastFragment.isAdded();
            if (lastFragment != null && isAdd) {
                lastFragment.onResume();
            }
            currentPageIndex = i;

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * One object per row; a JSONException stops the loop and the objects built so far are
     * returned.
     */
    private JSONArray convertResultsToJson() {
        JSONArray array = new JSONArray();
        try {
            for (EvalResultItem eri : erItemList) {
                array.put(convertStudentResultToJson(eri));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Builds the upload object for one student: the id, the comment text under "contents" only
     * when it is non-empty, and "itemResults" holding the non-comment rows stored for that student
     * and evaluator type. Each stored result is parsed as a float and cut to an int, so "4.5" is
     * sent as 4. A null row gives an empty object.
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
            List<EvalResultItem> eriList = EvalResultItemDBService.getInstance().getAllBySubjectIdAndStudentIdAndEvalutorTypeAndIsComment(subjectId, eri.getStudentId(), eri.getEvalutorType(), false);
            if (!erItemList.isEmpty()) {
                for (EvalResultItem evalResultItem : eriList) {
                    JSONObject erObj = new JSONObject();
                    erObj.put("itemId", evalResultItem.getEvalItemId());
                    erObj.put("result", (int) Float.parseFloat(evalResultItem.getResults()));
                    array.put(erObj);
                }
            }
        }
        return obj;
    }

}
