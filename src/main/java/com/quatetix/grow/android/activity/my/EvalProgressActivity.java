package com.quatetix.grow.android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.eval.CheckEvaluationActivity;
import com.quatetix.grow.android.activity.eval.TeacherEvaluteActivity;
import com.quatetix.grow.android.db.entity.EvalProgress;
import com.quatetix.grow.android.dbservice.EvalProgressDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a subject's evaluation progress as one list: a subject title row, then a grid row of the
 * students not yet evaluated, then one row per evaluated student. The data comes from the server
 * when online, otherwise from the local cache.
 */
public class EvalProgressActivity extends BaseActivity {
    private ListView lv_seeEva;
    private TextView head_title, tv_next;
    private Button btn_back;
    private ImageLoader imageLoader;
    private EvalProgressAdapter evalProgressAdapter;
    private GridViewAdapter gridViewAdapter;
    private long schoolClassId;
    private long subjectId;
    private EvalProgressDBService evalProgressDBService;
    private List<EvalProgress> allevalEvalProgresses;
    private List<EvalProgress> unEvalProgresses;//unevalList
    private List<EvalProgress> evaledProgresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_progress_of_evalution);
        initView();
        initData();
    }

    private void initView() {
        lv_seeEva = (ListView) findViewById(R.id.lv_seeEva);
        head_title = (TextView) findViewById(R.id.head_title);
        btn_back = (Button) findViewById(R.id.btn_theme_evaluation_back);
        tv_next = (TextView) findViewById(R.id.head_btn_right);

        head_title.setText("评估");
        tv_next.setText("打评估   ");

			/*
			 * type==0 - 主题标题 type==1 - 未评价的学生的头像列表 type==2 - 已经评价的学生的评估情况
			 */
        btn_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        // Only title rows (type 0) and evaluated rows (type 2) react to taps. The type 1 grid row
        // is ignored here. The type is worked out the same way as in getItemViewType.
        lv_seeEva.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                EvalProgress eval = (EvalProgress) parent.getItemAtPosition(position);

                int type;
                if (eval.getStudentHeadUrl() == null) {
                    type = 0;
                } else if (eval.getContent() == null) {
                    type = 1;
                } else {
                    type = 2;
                }
                Log.i("json", "type" + type);

                if (type == 0) {
                    Intent intent = new Intent(EvalProgressActivity.this,
                            ThemeEvaluationDetailsActivity.class);
                    intent.putExtra("subjectId", eval.getSubjectId());
                    startActivity(intent);
                } else if (type == 2) {
                    Intent intent = new Intent(EvalProgressActivity.this,
                            CheckEvaluationActivity.class);
                    intent.putExtra("subjectId", eval.getSubjectId());
                    intent.putExtra("studentId", eval.getStudentId());
                    intent.putExtra("studentName", eval.getStudentName());
                    intent.putExtra("evalutorType", 2);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {

        imageLoader = BaseApplication.getInstance().getImageLoader();
        evalProgressAdapter = new EvalProgressAdapter();

        // Missing extras default to schoolClassId 0 and subjectId -1. The -1 is then used for the
        // server request or the cache query as it stands.
        schoolClassId = this.getIntent().getLongExtra("schoolClassId", 0);
        subjectId = this.getIntent().getLongExtra("subjectId", -1);
        Log.i("json","subjectId"+subjectId);

        evalProgressDBService = EvalProgressDBService.getInstance();
        // The lists must exist before either event is posted, because both async handlers append
        // to allevalEvalProgresses and may pass unEvalProgresses on unchanged.
        allevalEvalProgresses = new ArrayList<EvalProgress>();
        unEvalProgresses = new ArrayList<EvalProgress>();
        evaledProgresses = new ArrayList<EvalProgress>();

        // The event type decides which onEventAsync overload handles the load. When the network is
        // up, the local cache is not read at all.
        if (NetworkUtil.isNetworkAvailableNoTip(this)) {
            eventBus.post(new getDataAsyncEvent());
        } else {
            eventBus.post(new getDataFromDBAsyncEvent());
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_theme_evaluation_back:
                this.finish();
                break;
            case R.id.head_btn_right:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this,
                            TeacherEvaluteActivity.class);
                    intent.putExtra("schoolClassId", schoolClassId);
                    intent.putExtra("subjectId", subjectId);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds the offline list from the cache. The subject name is taken from the first cached row.
     * If both cached lists are empty, nothing is posted and the list view never gets an adapter.
     */
    public void onEventAsync(getDataFromDBAsyncEvent event) {

        unEvalProgresses = evalProgressDBService.searchUneval(subjectId);
        evaledProgresses = evalProgressDBService.searchEvaled(subjectId);

        if (unEvalProgresses != null && unEvalProgresses.size() > 0) {
            String subjectName = unEvalProgresses.get(0).getSubjectName();
            // Synthetic subject title row. The subject name comes from a cached row.
            allevalEvalProgresses.add(new EvalProgress((long) 1,
                    subjectId, subjectName, (long) -1, null, null, null));

            // Synthetic second row, built from subjectId and subjectName. It is added only when
            // there are unevaluated students.
            allevalEvalProgresses.add(new EvalProgress((long) 1,
                    subjectId, subjectName, (long) -1, "type2",
                    "aaaa", null));

            allevalEvalProgresses.addAll(evaledProgresses);

            eventBus.post(new passDataToMain(allevalEvalProgresses,
                    unEvalProgresses));

        } else if (evaledProgresses != null && evaledProgresses.size() > 0) {
            String subjectName = evaledProgresses.get(0).getSubjectName();
            allevalEvalProgresses.add(new EvalProgress((long) 1,
                    subjectId, subjectName, (long) -1, null, null, null));

            allevalEvalProgresses.addAll(evaledProgresses);
            eventBus.post(new passDataToMain(allevalEvalProgresses,
                    unEvalProgresses));

        }

    }

    /**
     * Fetches the subject's progress, posts it to the UI, then replaces the cached rows for the
     * subject. If the request returns null or the JSON fails to parse, nothing is posted and there
     * is no fallback to the cache.
     */
    public void onEventAsync(getDataAsyncEvent event) {

        String url = GrowBookUtils.getBaseUrl(this) + "evalresult/detail";

        List<NameValuePair> values = new ArrayList<NameValuePair>();

        values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
        String res = BaseRequest.postRequest(url, values);

        if (res != null) {
            try {

                JSONObject jsonObject = (JSONObject) new JSONObject(res)
                        .get("data");
                Log.i("json", jsonObject.toString());

                String subjectName = jsonObject.getString("subjectName");
                // This local subjectId from the response shadows the field. The title row, the
                // parsing and the cache replacement below all use the server's value.
                Long subjectId = jsonObject.getLong("subjectId");

                allevalEvalProgresses.add(new EvalProgress((long) 1,
                        subjectId, subjectName, (long) -1, null, null, null));


                // Without an "uneval" key, unEvalProgresses keeps the empty list from initData.
                // The grid row below is still added, but getView then leaves its grid without an
                // adapter.
                if (jsonObject.has("uneval")) {
                    unEvalProgresses = JsonParseUtil.pareseEvalProgresses(
                            jsonObject.getJSONArray("uneval"), subjectName,
                            subjectId, false);
                    Log.i("json", "unEvalProgresses" + unEvalProgresses.size());
                }

                // Synthetic second row, added on this path whether or not "uneval" is present.
                allevalEvalProgresses.add(new EvalProgress((long) 1,
                        subjectId, subjectName, (long) -1, "type2",
                        "aaaa", null));


                if (jsonObject.has("evaled")) {
                    Log.i("json", "evaled");
                    evaledProgresses = JsonParseUtil.pareseEvalProgresses(
                            jsonObject.getJSONArray("evaled"), subjectName,
                            subjectId, true);
                    allevalEvalProgresses.addAll(evaledProgresses);
                }
                // This is posted before the cache is written, so the UI does not wait on the
                // database. The adapter receives the same list instances that are saved below.
                eventBus.post(new passDataToMain(allevalEvalProgresses, unEvalProgresses));

                // The cache is replaced, not merged: everything for the subject is deleted, then
                // only the non-empty lists are saved. A response with no students leaves the
                // subject's cache empty.
                evalProgressDBService.deleteAllEvalBySubjectId(subjectId);
                if (unEvalProgresses != null && unEvalProgresses.size() > 0) {
                    evalProgressDBService.saveEvalProgresss(unEvalProgresses);
                }
                if (evaledProgresses != null && evaledProgresses.size() > 0) {
                    evalProgressDBService.saveEvalProgresss(evaledProgresses);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread. A new adapter is set on every delivery, so each load redraws the
     * whole list.
     */
    public void onEventMainThread(passDataToMain event) {
        Log.i("json", "event.alllist   " + event.alllist.size() + "   event.unevallist   " + event.unevallist.size());
        evalProgressAdapter.setEvalProgressList(event.alllist);
        evalProgressAdapter.setUnevallist(event.unevallist);


        lv_seeEva.setAdapter(evalProgressAdapter);

    }

    /**
     * Marker event that selects the network load.
     */
    private class getDataAsyncEvent {

    }

    /**
     * Marker event that selects the cache load.
     */
    private class getDataFromDBAsyncEvent {

    }

    private class passDataToMain {
        List<EvalProgress> alllist;

        List<EvalProgress> unevallist;


        public passDataToMain(List<EvalProgress> alllist, List<EvalProgress> unevallist) {

            this.alllist = alllist;
            this.unevallist = unevallist;
        }
    }

    /**
     * Renders the three row kinds. evalProgressList gives the row order, and unevallist feeds the
     * grid inside the type 1 row.
     */
    public class EvalProgressAdapter extends BaseAdapter {

        private Context context;

        List<EvalProgress> evalProgressList;
        List<EvalProgress> unevallist;

        public EvalProgressAdapter() {

            context = EvalProgressActivity.this;
        }

        public EvalProgressAdapter(List<EvalProgress> evalProgressList,
                                   List<EvalProgress> unevallist) {

            context = EvalProgressActivity.this;
            this.evalProgressList = evalProgressList;
            this.unevallist = unevallist;
        }

        public List<EvalProgress> getEvalProgressList() {
            return evalProgressList;
        }

        public void setEvalProgressList(List<EvalProgress> evalProgressList) {
            this.evalProgressList = evalProgressList;
        }

        public List<EvalProgress> getUnevallist() {
            return unevallist;
        }

        public void setUnevallist(List<EvalProgress> unevallist) {
            this.unevallist = unevallist;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before any data is set.
            return evalProgressList != null && evalProgressList.size() > 0 ? evalProgressList
                    .size() : 0;
        }

        @Override
        public EvalProgress getItem(int position) {

            return evalProgressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            EvalProgress evalProgress = getItem(position);

			/*
             * type==0 - 主题标题 type==1 - 未评价的学生的头像列表 type==2 - 已经评价的学生的评估情况
			 */

            return evalProgress.getStudentHeadUrl() == null ? 0 : (evalProgress
                    .getContent() == null ? 1 : 2);

        }

        @Override
        public int getViewTypeCount() {
            // This must match the three values getItemViewType can return (0 to 2). ListView only
            // hands back a convertView of the same type, which is why the inflate switch runs only
            // when convertView is null.
            return 3;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EvalProgress eval = getItem(position);

			/*
			 * type==0 - 主题标题 type==1 - 未评价的学生的头像列表 type==2 - 已经评价的学生的评估情况
			 */
            int type = getItemViewType(position);
            Log.i("json", "type" + type);
            if (convertView == null) {
                switch (type) {
                    case 0:

                        convertView = LayoutInflater
                                .from(context)
                                .inflate(
                                        R.layout.progress_of_evalution_subjectname,
                                        null);
                        break;
                    case 1:
                        convertView = LayoutInflater
                                .from(context)
                                .inflate(
                                        R.layout.progress_of_evalution_headimage_item,
                                        null);
                        break;

                    case 2:
                        convertView = LayoutInflater
                                .from(context)
                                .inflate(
                                        R.layout.progress_of_evalution_item,
                                        null);
                        break;

                    default:
                        break;
                }

            }
            switch (type) {
                case 0:

                    TextView tv_eva_subjectName = (TextView) convertView
                            .findViewById(R.id.tv_eva_subjectName);

                    String subjectName = "来自  " + eval.getSubjectName() + " 的主题评估";

                    tv_eva_subjectName.setText(subjectName);

                    break;
                case 1:


                    if (unevallist != null && unevallist.size() > 0) {
                        // A fresh GridViewAdapter is built each time this row is bound. Only a
                        // non-empty list is passed, which GridViewAdapter.getCount relies on.
                        gridViewAdapter = new GridViewAdapter(unevallist, context);
                        GridView gridView1 = (GridView) convertView
                                .findViewById(R.id.gridView1);
                        gridView1.setAdapter(gridViewAdapter);

                    }
                    break;
                case 2:
                    ImageView iv_identHead = (ImageView) convertView
                            .findViewById(R.id.iv_eva_identHead);
                    TextView tv_name = (TextView) convertView
                            .findViewById(R.id.tv_eva_identName);
                    TextView tv_comment = (TextView) convertView
                            .findViewById(R.id.eva_comment);
                    View view = convertView.findViewById(R.id.eval_line);

                    String headUrl = eval.getStudentHeadUrl();
                    String name = eval.getStudentName();
                    String comment = eval.getContent();

                    // The head URL is appended directly to a fixed host, so stored values are
                    // expected to be paths on that host.
                    imageLoader.displayImage("http://www.server.example"
                                    + headUrl,
                            iv_identHead, BaseApplication.getInstance()
                                    .getHeadImageOptions());

                    tv_name.setText(name);
                    tv_comment.setText(comment);

                    // The divider is hidden for the first evaluated row, the one right after the
                    // title row or the grid row, whichever sits directly above it.
                    if (position == 0 || getItemViewType(position - 1) != 2) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }

                    break;

                default:
                    break;
            }

            return convertView;
        }

    }

    /**
     * Grid of head images for students not yet evaluated. unEvalList must not be null, because
     * getCount reads its size directly.
     */
    public class GridViewAdapter extends BaseAdapter {

        List<EvalProgress> unEvalList;
        private Context mContext;

        public List<EvalProgress> getUnEvalList() {
            return unEvalList;
        }

        public void setUnEvalList(List<EvalProgress> unEvalList) {
            this.unEvalList = unEvalList;
        }

        public GridViewAdapter(List<EvalProgress> unEvalList, Context mContext) {
            super();
            this.unEvalList = unEvalList;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {

            return unEvalList.size();
        }

        @Override
        public Object getItem(int position) {

            return unEvalList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EvalProgress eval = (EvalProgress) getItem(position);
            if (convertView == null) {

                convertView = LayoutInflater
                        .from(mContext)
                        .inflate(
                                R.layout.progress_of_evalution_gridview_headimage_item,
                                null);

            }
            ImageView iv_unevalhead = (ImageView) convertView
                    .findViewById(R.id.iv_un_eval_headimg);

            String headUrl = eval.getStudentHeadUrl();

            imageLoader.displayImage("http://www.server.example" + headUrl,
                    iv_unevalhead, BaseApplication.getInstance()
                            .getHeadImageOptions());

            return convertView;
        }

    }
}
