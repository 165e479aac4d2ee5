/*
 * Shows one child's height and weight history as two scrollable charts, one visible at a time,
 * opened for the single stored record found by the objectId/objectType extras. Loading goes
 * through eventBus: with a network, onEventAsync(RequesetDataAsyncEvent) replaces the child's
 * stored records with the server's copy and then posts LocalDBAsyncEvent, and without one only the
 * local event is posted. The local handler splits the stored records into heightList and
 * weightList, and FreshMainEvent pushes both lists into the charts. Tapping a dot fills the
 * comparison text row and opens a popup beside it. The popup's delete button removes the record on
 * the server, locally and from the lists, and then triggers another refresh.
 */
package com.quatetix.grow.android.activity.chart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.dbservice.GrowDataDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChartActivity extends BaseActivity implements
        MyChartView.OnChartDotClickListener {

    private static final String TAG = "MyChartActivity";

    /**
     * The only message the handler acts on; any other what value is ignored.
     */
    private static final int MSG_UPDATE = 1;

    private RadioGroup radioGroup;
    private RadioButton rbHeight;
    private RadioButton rbWeight;
    private TextView headTitle;
    private Button headBtnLeft;
    private HorizontalScrollView hsvHeight;
    private HorizontalScrollView hsvWeight;
    private MyChartView heightChartView;
    private MyChartView weightChartView;
    private View topGreyLine;
    private LinearLayout rootLayout;

    private LinearLayout textLayout;
    private ImageView imgLast;
    private TextView tvGrowThanLast;
    private TextView tvUnitLast;
    private ImageView imgLast3Month;
    private TextView tvGrowThanLast3Month;
    private TextView tvUnitLast3Month;
    private TextView tvBMI;

    /**
     * Points at whichever chart is shown, so the popup's dismiss listener clears the dot on the
     * chart the user is looking at. It stays null until setFirstChartView or a tab change sets it.
     */
    private MyChartView currentChartView;

    private PopupWindow popupWindow;
    private TextView popupGrowValueTV;
    private TextView popupUnitTV;
    private TextView popupAgeTV;
    private TextView popupDateTV;
    private ImageButton deleteBtn;

    private Identity identity;
    private BaseApplication app;

    /**
     * The record the activity was opened for. Its childId scopes every query and request, and its
     * type (1 height, otherwise weight) picks the first tab and the refresh target.
     */
    private GrowData myGrowData;
    /**
     * Filled only by the local-load handler and trimmed by the delete handler; they are handed
     * straight to the charts on each refresh.
     */
    private List<GrowData> heightList = new ArrayList<GrowData>();
    private List<GrowData> weightList = new ArrayList<GrowData>();

    /**
     * Height keeps at most one decimal and drops a trailing zero: 105.0 prints "105" and 105.5
     * prints "105.5".
     */
    private DecimalFormat dfHeight = new DecimalFormat("#0.#");
    /**
     * Weight and BMI always show one decimal: 18 prints "18.0".
     */
    private DecimalFormat dfWeight = new DecimalFormat("#0.0");

    private int screenWidth;
    /**
     * Cached in initData and used by growInfoPopupShowPosition to place the popup above the dot
     * and to decide when it would run off the right edge.
     */
    private int popupWindowWidth;
    private int popupWindowHeight;
    private LinearLayout infoLayout;

    /**
     * Cleared by setFirstChartView, so only the first refresh picks the tab and default dot. Later
     * refreshes, after a delete, go through mHanlder instead.
     */
    private boolean firstTimeLoadViewFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugUtils.d(TAG, "-------onCreate--------");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_my);

        initViews();
        setUpListeners();

        // 按照growData对象的findType和objectId查找
        long objectId = getIntent().getLongExtra("objectId", -1);
        int objectType = getIntent().getIntExtra("objectType", -1);

        // Missing or unparsable extras fall back to -1. If no record matches, the activity closes
        // before initData, so nothing is loaded.
        myGrowData = GrowDataDBService.getInstance().findByObjectIdAndFindType(
                objectId, objectType);
        if (myGrowData == null) {
            finish();
        } else {
            initData();
        }
    }

    @Override
    protected void onStart() {
        DebugUtils.d(TAG, "-------onStart--------");
        super.onStart();
    }

    @Override
    protected void onResume() {
        DebugUtils.d(TAG, "-------onResume--------");
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here also runs the popup's dismiss listener, which clears the selected dot
        // and hides the text row.
        hidePopupWindow();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        headTitle = (TextView) findViewById(R.id.head_title);
        headBtnLeft = (Button) findViewById(R.id.head_btn_left);

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        rbHeight = (RadioButton) findViewById(R.id.rb_tab_height);
        rbWeight = (RadioButton) findViewById(R.id.rb_tab_weight);

        hsvHeight = (HorizontalScrollView) findViewById(R.id.hsv_height);
        hsvWeight = (HorizontalScrollView) findViewById(R.id.hsv_weight);

        heightChartView = (MyChartView) findViewById(R.id.chart_view_height);
        weightChartView = (MyChartView) findViewById(R.id.chart_view_weight);

        topGreyLine = findViewById(R.id.top_grey_line);

        textLayout = (LinearLayout) findViewById(R.id.ll_text_layout);
        imgLast = (ImageView) findViewById(R.id.img_last);
        tvGrowThanLast = (TextView) findViewById(R.id.tv_last);
        tvUnitLast = (TextView) findViewById(R.id.tv_unit_last);
        imgLast3Month = (ImageView) findViewById(R.id.img_last_3_month);
        tvGrowThanLast3Month = (TextView) findViewById(R.id.tv_last_3_month);
        tvUnitLast3Month = (TextView) findViewById(R.id.tv_unit_last_3_month);
        tvBMI = (TextView) findViewById(R.id.tv_bmi);
    }

    private void setUpListeners() {
        // The activity's onClick handles both this back button and the popup's delete button.
        headBtnLeft.setOnClickListener(this);
        heightChartView.setOnChartDotClickListener(this);
        weightChartView.setOnChartDotClickListener(this);

        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        tabChartView(checkedId);
                    }
                });
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden scroll view's space, so switching tabs does not
     * shift the layout. Unknown ids leave the current chart as it is.
     */
    private void tabChartView(int checkedId) {
        switch (checkedId) {
        case R.id.rb_tab_height:
            currentChartView = heightChartView;

            hsvHeight.setVisibility(View.VISIBLE);
            hsvWeight.setVisibility(View.INVISIBLE);
            break;
        case R.id.rb_tab_weight:
            currentChartView = weightChartView;

            hsvHeight.setVisibility(View.INVISIBLE);
            hsvWeight.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    private void initData() {
        app = (BaseApplication) getApplication();
        identity = app.getCurrentIdentity();

        screenWidth = ScreenUtil.screenWidthPixels(this);

        popupWindowWidth = getResources().getDimensionPixelOffset(
                R.dimen.popupwindow_grow_info_width);
        popupWindowHeight = getResources().getDimensionPixelOffset(
                R.dimen.popupwindow_grow_info_height);

        // A Child identity viewing its own data gets the fixed title. Anyone else sees the name
        // from the first student record for that child; with no student record, the title keeps
        // its layout text.
        if (identity instanceof Child
                && myGrowData.getChildId().equals(identity.getId())) {
            headTitle.setText("我的成长数据");
        } else {
            List<Student> stuList = StudentDBService.getInstance()
                    .findByChildIdOrderBySchoolClass(myGrowData.getChildId());
            if (!stuList.isEmpty()) {
                headTitle.setText(stuList.get(0).getName() + "的成长数据");
            }
        }

        requestData();
    }

    private void requestData() {
        // The network path ends by posting the local load itself, so either branch ends with the
        // charts filled from the database.
        if (NetworkUtil.isNetworkAvailable(this)) {
            eventBus.post(new RequesetDataAsyncEvent());
        } else {
            loadLocalData();
        }
    }

    private void loadLocalData() {
        eventBus.post(new LocalDBAsyncEvent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_btn_left:
            finish();
            break;
        case R.id.delete_btn:
            deleteGrowData();
            break;
        default:
            break;
        }
    }

    private class RequesetDataAsyncEvent {
    }

    public void onEventAsync(RequesetDataAsyncEvent event) {
        // 处理异步任务
        final String url = GrowBookUtils.getBaseUrl(this)
                + "child/getAllGrowData";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the child id is sent; the reply is expected to hold "result" and a "data" object
        // with "weight" and "height" arrays.
        params.add(new BasicNameValuePair("childId", myGrowData.getChildId()
                .toString()));

        String res = BaseRequest.postRequest(url, params);
        try {
            if (!TextUtils.isEmpty(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {

                    JSONObject dataObj = obj.getJSONObject("data");
                    // These locals hide the fields of the same name. The parsed lists only go to
                    // the database, and the fields are filled later by the local load. Weight is
                    // tagged type 2 and height type 1.
                    List<GrowData> weightList = JsonParseUtil
                            .parseGrowDataArray(
                                    dataObj.getJSONArray("weight"),
                                    myGrowData.getChildId(),
                                    2,
                                    "weight");
                    List<GrowData> heightList = JsonParseUtil
                            .parseGrowDataArray(
                                    dataObj.getJSONArray("height"),
                                    myGrowData.getChildId(),
                                    1,
                                    "height");

                    // Both arrays are parsed before this delete, so a missing key throws a
                    // JSONException before any stored rows are removed. On success, the child's
                    // rows are replaced wholesale by the server's copy.
                    GrowDataDBService.getInstance().deleteAllByChildId(
                            myGrowData.getChildId());

                    if (!weightList.isEmpty()) {
                        GrowDataDBService.getInstance().saveOrUpdate(
                                weightList);
                    }
                    if (!heightList.isEmpty()) {
                        GrowDataDBService.getInstance().saveOrUpdate(
                                heightList);
                    }
                }
            } else {
                // Only an empty reply triggers the message. A non-zero result is dropped without
                // notice.
                showMsg(getString(R.string.net_disconnect_tip));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The local load runs whatever the reply, so a refused, empty or malformed one still
        // shows the stored data.
        loadLocalData();
    }

    private class LocalDBAsyncEvent {
    }

    public void onEventAsync(LocalDBAsyncEvent event) {
        // Sorted by creation time ascending, so each list reaches the chart in date order.
        List<GrowData> growDataList = GrowDataDBService.getInstance()
                .findAllByChildIdOrderByCreateAtAsc(myGrowData.getChildId());

        heightList.clear();
        weightList.clear();
        for (GrowData growData : growDataList) {
            // Anything whose type is not 1 counts as weight.
            if (growData.getType() == 1) {
                heightList.add(growData);
            } else {
                weightList.add(growData);
            }
        }

        // Carries the opening record's type, so a later refresh of this kind redraws that record's
        // chart.
        eventBus.post(new FreshMainEvent(myGrowData.getType()));
    }

    private class FreshMainEvent {
        private int type;

        public FreshMainEvent(int type) {
            this.type = type;
        }
    }

    public void onEventMainThread(FreshMainEvent event) {
        // Both charts are always reloaded, whichever type the event names.
        heightChartView.setData(heightList, 1);
        weightChartView.setData(weightList, 2);

        if (firstTimeLoadViewFlag) {
            setFirstChartView();
        } else {
            // Later refreshes hide the popup and text row, then reset the layout params of the
            // chart named by the event. setLayoutParams requests a fresh layout, so the chart is
            // measured again for its changed data before invalidate redraws it.
            Message msg = mHanlder.obtainMessage();
            msg.what = MSG_UPDATE;
            Bundle data = new Bundle();
            data.putInt("type", event.type);
            msg.setData(data);

            mHanlder.sendMessage(msg);
        }
    }

    /**
     * Created with no Looper argument during activity construction, so it posts to the thread that
     * built the activity.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE:
                hidePopupWindow();

                textLayout.setVisibility(View.INVISIBLE);
                // A missing "type" reads as -1 and falls to the weight branch, like any other
                // non-1 value.
                int type = msg.getData().getInt("type", -1);
                if (type == 1) {
                    heightChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    heightChartView.invalidate();
                } else {
                    weightChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    weightChartView.invalidate();
                }
                break;
            }
        }
    };

    private void setFirstChartView() {
        firstTimeLoadViewFlag = false;
        if (myGrowData.getType() == 1) {
            // The opening record becomes the chart's preselected dot. Checking the radio button
            // also fires the tab listener, which repeats the visibility and currentChartView
            // setup.
            heightChartView.setDefaultData(myGrowData);
            currentChartView = heightChartView;

            hsvHeight.setVisibility(View.VISIBLE);
            rbHeight.setChecked(true);
        } else {
            weightChartView.setDefaultData(myGrowData);
            currentChartView = weightChartView;

            hsvWeight.setVisibility(View.VISIBLE);
            rbWeight.setChecked(true);
        }
    }

    @Override
    public void onDotClick(GrowData growData) {
        // The text row is filled before the popup opens, and both are cleared together by the
        // popup's dismiss listener.
        setTextLayout(growData);
        showPopupWindow(growData);
    }

    @Override
    public void scrollPosition(int scrollX, int type) {
        if (type == 1) {
            hsvHeight.scrollTo(scrollX, 0);
        } else {
            hsvWeight.scrollTo(scrollX, 0);
        }
    }

    // popup-window
    private void deleteGrowData() {
        // The tag holds the record last shown in the popup, set in showPopupWindow.
        GrowData growData = (GrowData) deleteBtn.getTag();
        if (growData != null) {
            // Without a network the tap does nothing. With one, the button is disabled until the
            // popup is shown again, so the same record cannot be sent twice.
            if (NetworkUtil.isNetworkAvailable(this)) {
                deleteBtn.setEnabled(false);
                eventBus.post(new DeleteDataAsyncEvent(growData));
            }
        } else {
            showMsg("成长记录不存在");
        }
    }

    private class DeleteDataAsyncEvent {
        GrowData growData;

        public DeleteDataAsyncEvent(GrowData growData) {
            this.growData = growData;
        }
    }

    public void onEventAsync(DeleteDataAsyncEvent event) {
        GrowData growData = event.growData;
        // 处理异步任务
        final String url = GrowBookUtils.getBaseUrl(this)
                + "child/deleteGrowData";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The server identifies a record by objectId plus findType, the same pair onCreate uses
        // for its lookup.
        params.add(new BasicNameValuePair("id", growData.getObjectId() + ""));
        params.add(new BasicNameValuePair("type", growData.getFindType() + ""));

        String res = BaseRequest.postRequest(url, params);
        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                // Only a zero result changes anything locally. Other replies, empty replies and
                // JSON errors leave the list, the database and the button state as they were.
                if (result == 0) {
                    if (growData.getType() == 1) {
                        // Removed from the in-memory list as well as the database, because the
                        // refresh that follows reuses these lists without re-querying.
                        heightList.remove(growData);
                    } else {
                        weightList.remove(growData);
                    }
                    deleteIndexRecord(growData);
                    eventBus.post(new FreshMainEvent(event.growData.getType()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteIndexRecord(GrowData growData) {
        // Removes the stored record through the entity itself, then broadcasts the same
        // objectId/objectType key with a "delete" flag so listeners of that action can drop their
        // copy.
        growData.delete();

        // 发送广播同步数据
        Intent intent = new Intent("com.quatetix.grow.android.activity.classspace.findIndex");
        intent.putExtra("delete", "delete");
        intent.putExtra("objectId", growData.getObjectId());
        intent.putExtra("objectType", growData.getFindType());
        sendBroadcast(intent);
    }

    private void setTextLayout(GrowData growData) {
        // 1.找上一条
        GrowData lastGrowData = GrowDataDBService.getInstance()
                .findLastDataByGrowData(growData);
        // 2.找3个月前的那一条数据
        GrowData last3MonthGrowData = GrowDataDBService.getInstance()
                .findLast3MonthDataByGrowData(growData);
        // 3.找相关的身高或体重数据进行BMI计算
        GrowData bmiData = GrowDataDBService.getInstance().findBMIGrowData(
                growData);

        double growThanLast = growData.getValue();
        double growThanLast3Month = 0;
        double bmiValue = 0;

        if (lastGrowData != null) {
            // Example: height 110 after 107.5 gives 2.5, shown as "2.5" with the up icon.
            growThanLast = growData.getValue() - lastGrowData.getValue();
        }
        if (last3MonthGrowData != null) {
            growThanLast3Month = growData.getValue()
                    - last3MonthGrowData.getValue();
        }
        if (bmiData != null) {
            // getBMI takes weight first. For a height record the partner is the weight, so the
            // arguments swap, and a zero height is skipped to avoid dividing by it.
            if (growData.getType() == 1) {
                if (growData.getValue() > 0) {
                    bmiValue = getBMI(bmiData.getValue(), growData.getValue());
                }
            } else {
                if (bmiData.getValue() > 0) {
                    bmiValue = getBMI(growData.getValue(), bmiData.getValue());
                }
            }
        }

        // 单位
        String unitStr = getString(R.string.kg);
        if (growData.getType() == 1) {
            unitStr = getString(R.string.cm);
        }
        this.tvUnitLast.setText(unitStr);
        this.tvUnitLast3Month.setText(unitStr);

        // Magnitudes are shown without sign; direction comes only from the icons set below. Weight
        // 19.2 after 19.8 gives -0.6, shown as "0.6" with the down icon.
        if (growData.getType() == 1) {
            this.tvGrowThanLast.setText(dfHeight.format(Math
                    .abs(growThanLast)));
            this.tvGrowThanLast3Month.setText(dfHeight.format(Math
                    .abs(growThanLast3Month)));
        } else {
            this.tvGrowThanLast.setText(dfWeight.format(Math
                    .abs(growThanLast)));
            this.tvGrowThanLast3Month.setText(dfWeight.format(Math
                    .abs(growThanLast3Month)));
        }
        this.tvBMI.setText(dfWeight.format(bmiValue));
        
        setInfoImageView(imgLast, growThanLast);
        setInfoImageView(imgLast3Month, growThanLast3Month);
        textLayout.setVisibility(View.VISIBLE);
    }

    // 体质量指数(BMI) kg/m^2
    private double getBMI(double weight, double height) {
        // Height is in centimetres, so multiplying by 10000 converts cm² to m². Example: 20 kg at
        // 110 cm gives 20 / 12100 × 10000 ≈ 16.53, shown as "16.5".
        return weight / Math.pow(height, 2) * 10000;
    }

    /**
     * 设置指示图标
     */
    private void setInfoImageView(ImageView imgView, double value) {
        int resId;
        // Only an exact zero difference gets the flat line; any positive or negative difference,
        // however small, picks an arrow.
        if (value > 0) {
            resId = R.drawable.weight_up;
        } else if (value == 0) {
            resId = R.drawable.balance_yellow_line;
        } else {
            resId = R.drawable.height_down;
        }
        imgView.setImageResource(resId);
    }

    private void showPopupWindow(GrowData growData) {
        // Built once and reused for every dot; later calls only refill the text and reposition it.
        if (popupWindow == null) {
            View view = this.getLayoutInflater().inflate(
                    R.layout.popupwindow_grow_info, null);

            popupWindow = new PopupWindow(
                    view,
                    getResources().getDimensionPixelOffset(
                            R.dimen.popupwindow_grow_info_width),
                    getResources().getDimensionPixelOffset(
                            R.dimen.popupwindow_grow_info_height), true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);

            // Gives the window a background drawable that draws nothing, which outside-touch
            // dismissal relies on.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(
                    getResources(), (Bitmap) null));

            infoLayout = (LinearLayout) view
                    .findViewById(R.id.ll_grow_info_layout);
            popupGrowValueTV = (TextView) view.findViewById(R.id.tv_grow_value);
            popupUnitTV = (TextView) view.findViewById(R.id.tv_unit);
            popupAgeTV = (TextView) view.findViewById(R.id.tv_age);
            popupDateTV = (TextView) view.findViewById(R.id.tv_date);
            deleteBtn = (ImageButton) view.findViewById(R.id.delete_btn);
            deleteBtn.setOnClickListener(this);
            // The delete button's visibility is decided once, when the popup is first built, from
            // the record tapped then.
            if (identity instanceof Child
                    && identity.getId().equals(growData.getChildId())) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // currentChartView is set before any dot can be tapped, by setFirstChartView
                    // or a tab change.
                    currentChartView.clearClickPoint();
                    currentChartView.invalidate();

                    textLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        popupGrowValueTV.setText(growData.getType() == 1 ? dfHeight
                .format(growData.getValue()) : dfWeight.format(growData
                .getValue()));
        popupUnitTV
                .setText(getString(growData.getType() == 1 ? R.string.cm
                        : R.string.kg));
        popupAgeTV.setText(growData.getAge());
        popupDateTV.setText(DateUtil.parseDateToString(growData.getCreateAt(),
                "yyyy年MM月dd日"));

        // Re-enabled on every show because deleteGrowData disables it while a delete is in flight.
        deleteBtn.setEnabled(true);
        deleteBtn.setTag(growData);

        growInfoPopupShowPosition(popupWindow, growData);
    }

    // 显示
    private void growInfoPopupShowPosition(PopupWindow popup, GrowData growData) {
        // A record with no computed point on the chart is not shown; the popup stays closed.
        if (growData == null || growData.getMyPoint() == null) {
            return;
        }

        // Point coordinates are in the chart's full scrollable width, so the scroll offset is
        // subtracted to get an on-screen x.
        int scrollX = 0;
        if (growData.getType() == 1) {
            scrollX = hsvHeight.getScrollX();
        } else {
            scrollX = hsvWeight.getScrollX();
        }

        MyPoint myPoint = growData.getMyPoint();
        DebugUtils.d(TAG, "--------point x:" + myPoint.getX() + "-----y:"
                + myPoint.getY());
        // Offsets are relative to topGreyLine because of showAsDropDown: x starts at the dot's
        // left edge and y lifts the popup a full height plus the radius above the dot.
        int x = Math.round(myPoint.getX()) - scrollX - myPoint.getRadius();// 弹窗的x坐标
        int y = Math.round(myPoint.getY()) - popupWindowHeight
                - myPoint.getRadius();// 弹窗的y坐标
        // Example: point x 900, scroll 300, radius 10 gives x 590. With a 720 px screen and a 200
        // px popup, only 130 px remain, so x becomes 590 − 200 + 20 plus the right margin. The
        // popup is flipped to end at the dot and uses the left-pointing background.
        if (screenWidth - x < popupWindowWidth) {
            x = x - popupWindowWidth + myPoint.getRadius()
                    * 2
                    + getResources().getDimensionPixelOffset(
                            R.dimen.popupwindow_grow_info_margin_right);

            infoLayout
                    .setBackgroundResource(growData.getType() == 1 ? R.drawable.popup_height_bg_left
                            : R.drawable.popup_weight_bg_left);
        } else {
            infoLayout
                    .setBackgroundResource(growData.getType() == 1 ? R.drawable.popup_height_bg_right
                            : R.drawable.popup_weight_bg_right);
        }
        DebugUtils.d(TAG, "------------pop x:" + x + "----------y:" + y);
        popup.showAsDropDown(topGreyLine, x, y);
    }

    private void hidePopupWindow() {
        // Safe to call before the popup exists, as onPause may do.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
