/*
 * Shows one pupil's evaluation as a scrolling list: a teacher's remark text box, then grouped
 * rating rows, with stored ratings loaded off the UI thread and edits written back to the
 * database. newInstance packs the result item and the group map into the arguments, and
 * onActivityCreated unpacks them through initData. AsyncInitLocalData then builds eiList and map
 * before refreshListView attaches the adapter. The adapter reads both structures, and its
 * listeners change erItem and the entries of map in place. AsyncSaveData later persists erItem and
 * every value in map, on each pause unless a saveData call has cleared saveDataFlag.
 */
package com.quatetix.grow.android.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.dbservice.EvalResultItemDBService;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides hosting the list, the fragment is the touch listener for the remark text box, so it can
 * share touch handling with the surrounding list.
 */
public class EvalResultItemFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = EvalResultItemFragment.class.getSimpleName();
    /** Placeholder ids go on from here, so pupils' pages built within the same milliseconds do not share ids. */
    private static long nextTempId;
    private Activity parentActivity;

    private ListView listView;
    private MyAdapter adapter;

    private List<EvalItem> eiList = new ArrayList<EvalItem>();

    /**
     * Rating results keyed by evaluation item id, holding both stored rows and placeholders. It is
     * filled in the background, read by the adapter and saved as a whole by AsyncSaveData.
     */
    private Map<Long, EvalResultItem> map = new HashMap<Long, EvalResultItem>();

    /**
     * When false, onPause skips saving; only the second argument of saveData changes it.
     */
    private boolean saveDataFlag = true;
    /**
     * The remark result item from the arguments; its results field holds the teacher's text and
     * its subject, pupil and evaluator fields key the rating query.
     */
    private EvalResultItem erItem;

    /**
     * 静态工厂方法，用评价结果项和评价项分组创建 fragment 的实例
     */
    public static EvalResultItemFragment newInstance(EvalResultItem eri, LinkedHashMap<String, List<EvalItem>> map) {
        // Arguments go in a Bundle as serializable values so the fragment can be rebuilt with them
        // by the framework; initData reads them back under the same keys.
        EvalResultItemFragment fragment = new EvalResultItemFragment();

        Bundle args = new Bundle();
        args.putSerializable("erItem", eri);
        args.putSerializable("map", map);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        Log.d(TAG, "onInflate------");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach------");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate------");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView-------");
        View view = null;
        // Without a parent container no view is inflated and listView is never assigned.
        if (container == null) {
            return null;
        }

        view = inflater.inflate(R.layout.eval_result_item_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated------");
        parentActivity = getActivity();
        // Tapping any row except the remark text box hides the soft keyboard.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EvalItem evalItem = eiList.get(position);
                if (evalItem.getId() != MyAdapter.TYPE_EVAL_CONTENT_ID) {
                    GrowBookUtils.hideSoftInput(parentActivity, view);
                }
            }
        });

        initData();
    }

    private void initData() {
        // Expects the arguments set by newInstance; the cast of "map" relies on that same type
        // having been stored.
        erItem = (EvalResultItem) getArguments().getSerializable("erItem");
        LinkedHashMap<String, List<EvalItem>> evalItemMap = (LinkedHashMap<String, List<EvalItem>>) getArguments()
                .getSerializable("map");

        AsyncInitLocalData task = new AsyncInitLocalData(evalItemMap);
        task.execute();
    }

    /**
     * Both lists are built in doInBackground and the adapter is attached only in onPostExecute on
     * the UI thread, so the list appears once eiList and map are complete.
     */
    private class AsyncInitLocalData extends AsyncTask<Void, Void, Void> {

        LinkedHashMap<String, List<EvalItem>> evalItemMap;

        public AsyncInitLocalData(LinkedHashMap<String, List<EvalItem>> evalItemMap) {
            this.evalItemMap = evalItemMap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            initEvalItemList(erItem, evalItemMap);
            initEvalResultMap();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshListView();
        }

    }

    /**
     * The adapter is made once and reused; calling setAdapter again makes the list redraw from the
     * current eiList and map.
     */
    private void refreshListView() {
        if (adapter == null) {
            adapter = new MyAdapter(parentActivity);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Chooses one of three row layouts by sentinel ids in eiList: -1 marks a heading, -2 the
     * remark box, and real evaluation items have positive ids.
     */
    private class MyAdapter extends BaseAdapter {
        // 类型序列ID
        public static final long TYPE_NAME_ID = -1;
        public static final long TYPE_EVAL_CONTENT_ID = -2;

        // 类型序列
        private final int LAYOUT_TYPE_NAME = 0;
        private final int LAYOUT_TYPE_EVAL_CONTENT = 1;
        private final int LAYOUT_TYPE_MAIN = 2;
        private final int LAYOUT_COUNT = 3;

        private LayoutInflater inflater;

        public MyAdapter(Context ctx) {
            super();
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return eiList.size();
        }

        @Override
        public EvalItem getItem(int position) {
            return eiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids shift if eiList changes.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return LAYOUT_COUNT;
        }

        /**
         * For example, id -1 gives layout 0, id -2 gives layout 1, and an item with id 42 gives
         * layout 2.
         */
        @Override
        public int getItemViewType(int position) {
            EvalItem evalItem = getItem(position);
            if (evalItem.getId() == TYPE_NAME_ID) {
                return LAYOUT_TYPE_NAME;
            } else if (evalItem.getId() == TYPE_EVAL_CONTENT_ID) {
                return LAYOUT_TYPE_EVAL_CONTENT;
            }

            return LAYOUT_TYPE_MAIN;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EvalItem evalItem = getItem(position);
            int type = getItemViewType(position);

            // convertView is always replaced by a fresh inflation, so every call wires new
            // listeners onto a new view.
            switch (type) {
                case LAYOUT_TYPE_NAME:
                    convertView = inflater.inflate(R.layout.eval_result_fragment_item_style_name, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                    textView.setText(evalItem.getName());
                    break;
                case LAYOUT_TYPE_EVAL_CONTENT:
                    convertView = inflater.inflate(R.layout.eval_result_fragment_item_content, null);
                    EditText editText = (EditText) convertView.findViewById(R.id.edit_text);
                    editText.setText(erItem.getResults());

                    editText.setOnTouchListener(EvalResultItemFragment.this);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Each edit changes only the in-memory erItem and sets its sync status
                            // to 1; nothing reaches the database until AsyncSaveData runs.
                            erItem.setResults(s.toString());
                            erItem.setSyncStatus(1);
                        }
                    });

                    break;
                case LAYOUT_TYPE_MAIN:
                    convertView = inflater.inflate(R.layout.eval_result_fragment_item, null);
                    TextView textView1 = (TextView) convertView.findViewById(R.id.text_view);
                    RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);

                    textView1.setText(evalItem.getName());
                    // Stored results are rating strings such as "4.0" and are parsed to floats;
                    // when no entry exists the bar shows 3 stars.
                    EvalResultItem eri = map.get(evalItem.getId());
                    if (eri != null) {
                        ratingBar.setRating(Float.parseFloat(eri.getResults()));
                    } else {
                        ratingBar.setRating(3.0f);
                    }

                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // 数据存入集合
                            for (EvalResultItem erItem : map.values()) {
                                if (evalItem.getId().equals(erItem.getEvalItemId())) {
                                    erItem.setSyncStatus(1);
                                    if (rating < 1) {
                                        rating = 1f;
                                        ratingBar.setRating(rating);
                                    }
                                    erItem.setResults(rating + "");
                                }
                            }
                        }
                    });

                    break;
            }

            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart------");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume------");

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause------");
        // Saves on every pause without sending the broadcast, unless a prior saveData call turned
        // saving off.
        if (saveDataFlag) {
            saveData(false, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy------");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach------");

    }

    /**
     * flag asks for a broadcast after saving; saveDataFlag is kept for later pauses. For example,
     * saveData(true, false) saves and notifies once, and later pauses then skip saving.
     */
    public void saveData(boolean flag, boolean saveDataFlag) {
        this.saveDataFlag = saveDataFlag;
        AsyncSaveData task = new AsyncSaveData(flag);
        task.execute();
    }

    private class AsyncSaveData extends AsyncTask<Void, Void, Void> {

        private boolean flag = false;

        public AsyncSaveData(boolean flag) {
            this.flag = flag;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Writes the remark item first, then saves or replaces every rating in map, including
            // placeholders made during loading.
            erItem.update();
            EvalResultItemDBService.getInstance().saveOrReplaceEvalResultItems(map.values());
            if (flag) { // doNotify
                // Tells listeners for this action that the evaluation has been saved.
                Intent intent = new Intent("com.quatetix.grow.android.activity.act.TeacherEvaluateReceiver");
                parentActivity.sendBroadcast(intent);
            }

            return null;
        }
    }

    /**
     * Rebuilds eiList in display order: a "老师的话" heading and the remark box if erItem is present,
     * then for each group in insertion order a heading with the group name followed by its items.
     * Groups A:[x, y] and B:[z] with erItem present give 7 rows.
     */
    private void initEvalItemList(EvalResultItem erItem, LinkedHashMap<String, List<EvalItem>> evalItemMap) {
        eiList.clear();
        if (erItem != null) {
            eiList.add(new EvalItem(MyAdapter.TYPE_NAME_ID, "老师的话", null, null, null, null));
            eiList.add(new EvalItem(MyAdapter.TYPE_EVAL_CONTENT_ID, null, null, null, null, null));
        }

        if (evalItemMap != null) {
            for (Map.Entry<String, List<EvalItem>> entity : evalItemMap.entrySet()) {
                eiList.add(new EvalItem(MyAdapter.TYPE_NAME_ID, entity.getKey(), null, null, null, null));
                eiList.addAll(entity.getValue());
            }
        }
    }

    private void initEvalResultMap() {
        // Fetches this pupil's non-comment ratings for the subject and evaluator type; the loop
        // checks the comment flag again before keying each row by its evaluation item id.
        List<EvalResultItem> eriList = EvalResultItemDBService.getInstance()
                .getAllBySubjectIdAndStudentIdAndEvalutorTypeAndIsComment(erItem.getSubjectId(), erItem.getStudentId(),
                        erItem.getEvalutorType(), false);
        for (EvalResultItem eri : eriList) {
            if (!eri.getIsComment()) {
                map.put(eri.getEvalItemId(), eri);
            }
        }

        // 初始化本地数据
        long tempId = Math.max(System.currentTimeMillis(), nextTempId);
        for (EvalItem evalItem : eiList) {
            if (evalItem.getId() != null) {
                if (evalItem.getId() > 0) {
                    long id = evalItem.getId();
                    if (map.get(id) == null) {
                        EvalResultItem eri = new EvalResultItem(tempId, id, "3.0", erItem.getSubjectId(),
                                erItem.getStudentId(), erItem.getStudentName(), erItem.getStudentNo(),
                                erItem.getEvalutorType(), false, 0);
                        map.put(id, eri);
                    }
                }
            }

            tempId += 1;
        }
        nextTempId = tempId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false in every case, so the text box still receives the event and handles typing
        // and cursor moves as usual.
        switch (v.getId()) {
            case R.id.edit_text:
                // 当手按在EditText的时候请求父布局不要拦截触摸事件。
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // 当手离开EditText的时候，让父布局继续拦截触摸事件
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
                break;

            default:
                break;
        }
        return false;
    }
}
