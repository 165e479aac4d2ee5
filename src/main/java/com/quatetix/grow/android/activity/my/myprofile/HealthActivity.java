/*
 * Edits one height or weight value for the current child and uploads it with a chosen date.
 * initData reads the MyProfileItem extra and the current Child to set the mode, sex and starting
 * value. initView then shows the matching layout and has the DivideRule ruler write its value into
 * the EditText. The save button posts SaveAsyncEvent. Its handler sends the typed value to the
 * server, updates the item, stores the returned index records locally and posts FreshMainEvent.
 * That event's handler returns the item to the caller and closes the screen.
 */
package com.quatetix.grow.android.activity.my.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.GrowDataDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.myentity.MyProfileItem;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.DivideRule;
import com.quatetix.grow.android.widget.MyDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthActivity extends BaseActivity {
    private static final String LOG_TAG = HealthActivity.class.getName();
    private BaseApplication app;
    private TextView headTitle;
    private Button leftBtn, rightBtn;
    private TextView dateText;
    private EditText editText;
    private ImageButton dateImg;
    private TextView healthText;
    private ImageView childImg;
    /**
     * True when the profile item has type 6. It switches the views, units, display format and
     * request field between height and weight.
     */
    boolean isHeight = false;//是否是身高
    DivideRule rule;
    /**
     * Starting value taken from the item; 0 when the item's value is empty.
     */
    private float value;
    /**
     * Child's sex, 0 when unset; the value 1 selects the girl pictures.
     */
    private int sex;
    /**
     * Measurement date sent with the upload; it defaults to now and is replaced by the date
     * picker.
     */
    private Date date = new Date();
    private long childId;
    private long roleId;
    private int roleType;
    private long parentId;
    private MyProfileItem item;
    private MyDatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        // initData must run first, because initView reads the isHeight, sex and value fields that
        // initData sets.
        initData();
        initView();
    }

    private void initView() {
        headTitle = (TextView) findViewById(R.id.head_title);
        leftBtn = (Button) findViewById(R.id.head_btn_left);
        rightBtn = (Button) findViewById(R.id.head_btn_right);
        dateText = (TextView) findViewById(R.id.date_textview);
        editText = (EditText) findViewById(R.id.health_edittext);
        dateImg = (ImageButton) findViewById(R.id.date_imgview);
        healthText = (TextView) findViewById(R.id.health_textview);
        dateImg.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        if (isHeight) {
            // Height is shown truncated to whole centimetres, e.g. 172.6 shows "172"; weight keeps
            // the float text, such as "12.5".
            editText.setText("" + (int) value);
            rule = (DivideRule) findViewById(R.id.height_rule);
            // Both rulers live in one layout; the unused container is hidden and the matching
            // ruler is kept in rule.
            findViewById(R.id.weight_layout).setVisibility(View.GONE);
            headTitle.setText("身高");
            healthText.setText("cm");
            childImg = (ImageView) findViewById(R.id.height_boy_img);
            if (sex == 1) {
                childImg.setImageResource(R.drawable.height_girl_pic);
            }
        } else {
            editText.setText("" + value);
            rule = (DivideRule) findViewById(R.id.weight_rule);
            findViewById(R.id.height_layout).setVisibility(View.GONE);
            headTitle.setText("体重");
            healthText.setText("kg");
            childImg = (ImageView) findViewById(R.id.weight_boy_img);
            if (sex == 1) {
                childImg.setImageResource(R.drawable.weight_girl_pic);
            }
        }
        // The ruler drives the text box, using the same format as the initial value for each mode.
        rule.setValueChangeListener(new DivideRule.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                if (isHeight) {
                    editText.setText("" + (int) value);
                } else {
                    editText.setText("" + value);
                }
            }
        });
        editText.setFilters(new InputFilter[]{new HealthInputFilter(this)});
        rule.setValue(value);
        dateText.setText(DateUtil.parseDateToString(date, "yyyy年MM月dd日"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_imgview:
                showDate();
                break;
            case R.id.head_btn_left:
                finish();
                break;
            case R.id.head_btn_right:
                // Without a network the save button does nothing. Otherwise the upload runs in
                // onEventAsync rather than in the click itself.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    eventBus.post(new SaveAsyncEvent());
                }
                break;
        }
    }

    private void showDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The picker is built once and reused; later opens only pass the current date to it
        // through setCalendar.
        if (dialog == null) {
            dialog = new MyDatePickerDialog(this, R.style.myDialogTheme, "创建日期", calendar,
                    new MyDatePickerDialog.MyDatePickerDialogListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.sure_btn:
                                    // Only the confirm button copies the picked date into date and
                                    // the label; any other way of closing the picker leaves date
                                    // unchanged.
                                    date = dialog.getSetCalendar().getTime();
                                    String dateStr = DateUtil.parseDateToString(date, "yyyy年MM月dd日");
                                    dateText.setText(dateStr);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            window.setWindowAnimations(R.style.dateDialogStyle);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.setCalendar(calendar);
        }
        dialog.show();
    }

    private void initData() {
        app = (BaseApplication) getApplication();
        roleId = app.getIdentityId();
        roleType = app.getIdentityType();
        childId = app.getChildId();
        item = (MyProfileItem) getIntent().getSerializableExtra("myProfileItem");
        // The parentId extra is read but is replaced by the child's own parentId whenever the item
        // is present.
        parentId = getIntent().getLongExtra("parentId", -1);
        if (item == null) {
            // finish does not stop onCreate, so initView still runs with the defaults: weight mode
            // and value 0.
            finish();
        } else {
            if (item.getType() == 6) {
                isHeight = true;
            }
            BaseApplication app = (BaseApplication) getApplication();
            // Casts the current identity to Child and calls refresh on it before its parentId and
            // sex are read.
            Child child = (Child) app.getCurrentIdentity();
            child.refresh();
            parentId = child.getParentId();
            sex = child.getSex() == null ? 0 : child.getSex();
            // e.g. an empty value gives 0, and "15.2" gives 15.2f.
            value = !StringUtil.hasLength(item.getValue()) ? 0 : Float.parseFloat(item.getValue());
        }
    }

    /**
     * 在后台提交身高或体重数据
     *
     * @param event
     */
    public void onEventAsync(SaveAsyncEvent event) {
        // The request carries parentId, either height or weight as typed, and date as epoch
        // milliseconds; e.g. 12.5 typed in weight mode is sent as weight=12.5.
        String url = GrowBookUtils.getBaseUrl(this) + "child/addGrowData";
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("parentId", String.valueOf(parentId)));
        // Stays "0" only if the box returns null text.
        String valueString = "0";
        if (editText.getText() != null) {
            valueString = editText.getText().toString();
        }
        if (isHeight) {
            values.add(new BasicNameValuePair("height", valueString));
        } else {
            values.add(new BasicNameValuePair("weight", valueString));
        }
        values.add(new BasicNameValuePair("date", date.getTime() + ""));
        String str = BaseRequest.postRequest(url, values);
        int res;
        try {
            if (StringUtil.hasLength(str)) {
                JSONObject obj = new JSONObject(str);
                res = obj.getInt("result");
                // Only result 0 counts as success. Any other result, an empty reply or a
                // JSONException leaves the screen open and saves nothing locally.
                if (res == 0) {
                    Date createAt = JsonUtil.getDate(obj, "requestDate");
                    JSONObject dataObj = obj.getJSONObject("data");
                    // When present, newestDate holds the server's latest value for the mode; it
                    // replaces the item's value, which is what the caller receives.
                    if (dataObj.has("newestDate")) {
                        JSONObject newestdataObj = dataObj.getJSONObject("newestDate");
                        if (isHeight) {
                            item.setValue(newestdataObj.getString("height"));
                        } else {
                            item.setValue(newestdataObj.getString("weight"));
                        }
                    }
                    // Index records are written before FreshMainEvent is posted, so they are
                    // stored before the screen closes.
                    createIndexRecord(dataObj, createAt);
                    eventBus.post(new FreshMainEvent());
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "error:", e);
        }
    }

    /**
     * Saves the class index record from growIndex and the child's own record from childIndex, each
     * only when present and parsed. If both parse, the childIndex GrowData replaces the other, and
     * only that one is saved through GrowDataDBService.
     */
    private void createIndexRecord(JSONObject obj, Date createAt) throws JSONException {
        GrowData growData = null;
        if (obj.has("growIndex")) {
            // The class record is built with the role and the school class derived from the
            // current identity; the child record uses the role and childId.
            ClassIndexRecord cir = JsonParseUtil.parseClassIndexRecord(obj.getJSONObject("growIndex"), roleId, roleType, GrowBookUtils.getIndexSchoolClassId(app.getCurrentIdentity(), app.getSchoolClass()));
            if (cir != null) {
                ClassIndexRecordDBService.getInstance().saveOrUpdate(cir);
                growData = cir.getGrowData();
            }
        }
        if (obj.has("childIndex")) {
            MyIndexRecord mir = JsonParseUtil.parseMyIndexRecord(obj.getJSONObject("childIndex"), roleId, roleType, childId);
            if (mir != null) {
                MyIndexRecordDBService.getInstance().saveOrUpdate(mir);
                growData = mir.getGrowData();
            }
        }
        if (growData != null) {
            GrowDataDBService.getInstance().saveOrUpdate(growData);
        }
    }

    /**
     * Handles FreshMainEvent, which only a successful save posts. It returns the possibly updated
     * item with RESULT_OK and closes the screen.
     */
    public void onEventMainThread(FreshMainEvent event) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("myProfileItem", item);
        finish();
    }

    /**
     * Marker event with no fields; its type alone routes the post to onEventMainThread after a
     * successful save.
     */
    private class FreshMainEvent {
    }

    /**
     * Marker event with no fields; posting it starts the upload in onEventAsync.
     */
    private class SaveAsyncEvent {
    }
}
