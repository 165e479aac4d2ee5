/*
 * Lets a child apply to join a class by sending the child's ID, the class ID and an editable
 * student name to the server, then shows a confirmation dialog and returns a result to the caller
 * on success. Setup reads the two IDs from the launching intent and fills the name field from the
 * application's current identity. A click on the join button copies the field text into the shared
 * name field and posts a RegisterAsyncEvent on the event bus. The async handler posts the request
 * and reports back through a BackToMainEvent carrying SUCCESS or ERROR. The main-thread handler
 * then opens the dialog, whose OK button closes the screen.
 */
package com.quatetix.grow.android.activity.makerelation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.MyConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小孩申请加入班级（activity_choose_student）
 *
 */
public class RegisterJoinIn extends BaseActivity {

    private TextView tv_head;
    private Button btn_back;
    private Button btn_joinin;
    private long childId;//小孩Id
    private long classId;//班级ID
    private MyConfirmDialog registerSuccessDialog;   //dialog
    private EditText ed_stuname;
    private Button btn_stuName_clear;
    /**
     * Copied from the text field just before the request is posted, so the background handler
     * sends the text as it was at click time.
     */
    private String name;
    private long accountId;

    /**
     * Passed from the request handler to the main-thread handler inside BackToMainEvent.
     */
    private static final int SUCCESS = 0;  // 申请加入成功
    private static final int ERROR = 1;  // 申请加入失败


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);
        initView();
        intiData();
    }

    private void initView() {
        tv_head = (TextView) findViewById(R.id.head_title);
        btn_joinin = (Button) findViewById(R.id.btn_join_in);
        btn_back = (Button) findViewById(R.id.head_btn_left);
        ed_stuname = (EditText) findViewById(R.id.et_stu_name);
        btn_stuName_clear = (Button) findViewById(R.id.btn_stuName_clear);
        tv_head.setText("学生姓名");
        btn_joinin.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_stuName_clear.setOnClickListener(this);
    }

    private void intiData() {
        // 获取小孩Id
        Intent intent = getIntent();
        // The default of -1 marks a missing extra, so the check below catches both IDs being
        // absent.
        childId = intent.getLongExtra("childId", -1);
        //获取班级ID
        classId = intent.getLongExtra("classId", -1);
        // finish() only asks for the screen to close, so the remaining setup in this method still
        // runs.
        if (childId == -1 || classId == -1) {
            finish();
        }

        // 获得当前身份的名字
        BaseApplication app = (BaseApplication) getApplication();
        // The field is filled before the watcher below is attached, so this first text does not
        // pass through the watcher; the check after it sets the button state instead.
        name = app.getCurrentIdentity().getName();
        ed_stuname.setText(name);
        //判断确认按钮是否能按下
        if (ed_stuname.getText().toString().trim().length() > 0) {
            btn_joinin.setEnabled(true);
        } else {
            btn_joinin.setEnabled(false);
        }
        ed_stuname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the trimmed text is non-empty and the field has
                // focus; a change while the field is unfocused disables joining even when text
                // remains.
                if (StringUtil.hasLength(s.toString().trim()) && ed_stuname.isFocused()) {
                    btn_stuName_clear.setVisibility(View.VISIBLE);
                    btn_joinin.setEnabled(true);
                } else {
                    btn_stuName_clear.setVisibility(View.INVISIBLE);
                    btn_joinin.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first, then the click is dispatched by view ID.
        super.onClick(v);
        int click_id = v.getId();
        if (click_id == R.id.btn_join_in) {//申请加入按钮
            // With no network the click does nothing here.
            if (NetworkUtil.isNetworkAvailable(this)) {
                registerJoinIn();
            }
        } else if (click_id == R.id.head_btn_left) {// 返回
            finish();
        } else if (click_id == R.id.btn_stuName_clear) {//清除姓名文本
            // Setting the empty text runs the watcher, which hides the clear button and disables
            // the join button.
            name = "";
            ed_stuname.setText(name);
        }
    }

    /**
     * 申请加入班级
     */
    private void registerJoinIn() {
        name = ed_stuname.getText().toString();
        eventBus.post(new RegisterAsyncEvent());
    }

    //申请加入班级的服务器交互
    public void onEventAsync(RegisterAsyncEvent event) {
        String url = GrowBookUtils.getBaseUrl(this);
        // The request goes to the base URL with this school path appended, as form name-value
        // pairs.
        url = url + "school/serchStudent";
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("childId", String.valueOf(childId)));
        values.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        values.add(new BasicNameValuePair("name", String.valueOf(name)));
        DebugUtils.d("TAG", values.toString());
        String res = BaseRequest.postRequest(url, values);
        DebugUtils.d("TAG", "---申请加入班级>>>" + res);
        // A null response or unparseable JSON posts no event, so the screen stays as it is.
        if (res != null) {
            try {
                JSONObject obj = new JSONObject(res);
                // A result of 0 counts as success; any other value posts ERROR.
                int result = obj.getInt("result");
                //申请加入请求成功
                if (result == 0) {
                    eventBus.post(new BackToMainEvent(SUCCESS));
                    DebugUtils.d("TAG", "111");
                    // Called with the child ID and the value 2 only after a successful result,
                    // following the SUCCESS post.
                    Refresh.ResetChild(childId, 2);
                } else {
                    eventBus.post(new BackToMainEvent(ERROR));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //与服务器交互完成
    public void onEventMainThread(BackToMainEvent event) {
        // Only SUCCESS opens the dialog; an ERROR event leads to no visible change on this screen.
        if (event.status == SUCCESS) {
            showdialog();
        }
    }

    //申请加入班级成功的对话框--用户确认即可
    private void showdialog() {
        // The dialog is built and shown on the first success; later calls reuse it and only show
        // it again.
        if (registerSuccessDialog == null) {
            registerSuccessDialog = new MyConfirmDialog(this);
            registerSuccessDialog.showDialog(R.layout.dialog_register_school_class, 0, 0);
            // With cancelling turned off, the OK button is the only way out of the dialog.
            registerSuccessDialog.setCancelable(false);
            Button btn_ok = (Button) registerSuccessDialog.findViewById(R.id.btn_resigter_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {    //设置返回结果并关闭界面
                @Override
                public void onClick(View v) {
                    registerSuccessDialog.dismiss();
                    // The caller receives RESULT_OK with a "relate" extra before this screen
                    // closes.
                    Intent it = new Intent();
                    it.putExtra("relate", "relate");
                    setResult(RESULT_OK, it);
                    RegisterJoinIn.this.finish();
                }
            });
        } else {
            registerSuccessDialog.show();
        }
    }

    //申请加入班级请求，服务器交互事件
    private class RegisterAsyncEvent {
    }

    //与服务器交互完成事件
    private class BackToMainEvent {
        /**
         * Holds SUCCESS or ERROR.
         */
        public int status;

        public BackToMainEvent(int status) {
            this.status = status;
        }
    }

}
