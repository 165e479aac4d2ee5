/*
 * Lets the user pick their relation to the child from two fixed labels or a custom text, and
 * returns the choice to the caller. The incoming "relation" extra decides which of the three
 * checkable views starts checked. After that, clicks update the shared relation string and
 * tempposition, which remembers the option to fall back to. Choosing the third option opens
 * RelationDialog, whose buttons rewrite relation and the checked state. Only the back button ends
 * the screen: it puts relation into the result with RESULT_OK.
 */
package com.quatetix.grow.android.activity.my.myprofile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改个人信息——修改与孩子的关系
 */
public class ChooseRelationActivity extends BaseActivity {
    private Button btn_back;
    private TextView head_title;
    /**
     * Current answer; starts as the "relation" extra, or empty when the extra is absent, and is
     * what the back button returns after the placeholder fallback.
     */
    private String relation;
    private CheckedTextView ck_mother, ck_father, ck_other;
    /**
     * Holds ck_mother, ck_father and ck_other in that order, so list indices match the positions
     * passed to judgeStatus and stored in tempposition.
     */
    private List<CheckedTextView> tv_relations;
    private Dialog relationDialog;
    /**
     * Index of the option to fall back to: 0 or 1 for a fixed choice, or 2 when the screen opened
     * on a custom value. Clicking the third option leaves it unchanged, so it keeps pointing at
     * the last fixed choice.
     */
    private int tempposition;
    private boolean hasEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_relation);
        // initView must run before initData, which checks the views that initView finds and builds
        // tv_relations from them.
        initView();
        setUpListener();
        initData();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        ck_mother = (CheckedTextView) findViewById(R.id.ck_mother);
        ck_father = (CheckedTextView) findViewById(R.id.ck_father);
        ck_other = (CheckedTextView) findViewById(R.id.ck_other);
        btn_back = (Button) findViewById(R.id.head_btn_left);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("选择与宝宝的关系");
    }

    private void setUpListener() {
        ck_mother.setOnClickListener(this);
        ck_father.setOnClickListener(this);
        ck_other.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    private void initData() {
        relation = getIntent().getStringExtra("relation");
        tv_relations = new ArrayList<>();
        if (relation == null) {
            relation = "";
        }
        // Any value other than the two fixed labels checks the third option and shows the value as
        // its label. This includes the empty string from a missing extra, which gives a blank
        // label and tempposition 2.
        if (relation.equals("妈妈")) {
            ck_mother.setChecked(true);
            tempposition = 0;
        } else if (relation.equals("爸爸")) {
            ck_father.setChecked(true);
            tempposition = 1;
        } else {
            ck_other.setChecked(true);
            ck_other.setText(relation);
            tempposition = 2;
        }
        // Added after the checks in index order 0, 1, 2; onClick and the dialog both rely on this
        // list being filled.
        tv_relations.add(ck_mother);
        tv_relations.add(ck_father);
        tv_relations.add(ck_other);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.ck_mother:
                relation = "妈妈";
                judgeStatus(0);
                tempposition = 0;
                break;
            case R.id.ck_father:
                relation = "爸爸";
                judgeStatus(1);
                tempposition = 1;
                break;
            case R.id.ck_other:
                // Takes the option's current label, which is either the last custom text or the
                // placeholder. tempposition is left alone so that a cancelled dialog can restore
                // the earlier fixed choice.
                relation = ck_other.getText().toString();
                judgeStatus(2);
                showDialog();
                break;
            case R.id.head_btn_left:
                Intent intent = new Intent();
                // An empty or placeholder relation falls back to the last fixed choice's label (the
                // first option's when there is none) instead of being returned as is.
                if (relation.length() == 0 || relation.equals("其他")) {
                    relation = tv_relations.get(tempposition < 2 ? tempposition : 0).getText().toString().trim();
                }
                intent.putExtra("relation", relation);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 判断checkedtextview的选中状态
     * @param position
     */
    private void judgeStatus(int position) {
        // Checks exactly the view at position and unchecks the others, so passing 2 selects the
        // custom option; a position outside 0..2 unchecks all three.
        int size = tv_relations.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                tv_relations.get(i).setChecked(true);
            } else {
                tv_relations.get(i).setChecked(false);
            }
        }
    }

    /**
     * 显示dialog
     */
    private void showDialog() {
        RelationDialog rd = new RelationDialog(ChooseRelationActivity.this);
        rd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = rd.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width, e.g. a 1080 px wide screen gives 864.
        // requestWindowFeature comes before show because show triggers the dialog's onCreate,
        // which sets its content.
        wl.width = (int) (ScreenUtil.screenWidthPixels(this) * 0.8);
        window.setAttributes(wl);
        rd.show();
        // Non-cancelable, so back presses and outside touches don't dismiss it; only its OK and
        // Cancel buttons close it.
        rd.setCancelable(false);
    }

    class RelationDialog extends Dialog {

        public RelationDialog(Context context) {
            super(context, R.style.FullHeightDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.select_relation_pop);
            Button buttonYes = (Button) findViewById(R.id.btn_ok);
            Button buttonNo = (Button) findViewById(R.id.btn_cancel);
            final Button btn_clear = (Button) findViewById(R.id.relation_clear);
            final EditText ed_relation = (EditText) findViewById(R.id.ed_relation);

            // Snapshot of relation when the dialog opens; Cancel compares it with the placeholder
            // to decide whether to restore the fixed choice.
            final String temp = relation;
            // The placeholder is not prefilled, so an empty box means there is no custom text yet.
            if (relation.equals("其他")) {
                ed_relation.setText("");
            } else {
                ed_relation.setText(relation);
            }
            buttonYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Trimmed input becomes the answer, e.g. "  aunt " becomes "aunt" and the
                    // third option stays checked. Typing the placeholder itself moves the check
                    // back to tempposition. An empty box sets the placeholder and selects option
                    // 0, and the back button then swaps it for option 0's label.
                    relation = ed_relation.getText().toString().trim();
                    if (StringUtil.hasLength(relation)) {
                        if (relation.equals("其他")) {
                            judgeStatus(tempposition);
                        }
                    } else {
                        relation = "其他";
                        tempposition = 0;
                        judgeStatus(0);
                    }
                    RelationDialog.this.dismiss();
                    // After confirming, the third option's label always mirrors relation, so an
                    // empty input shows the placeholder there.
                    ck_other.setText(relation);
                }
            });
            buttonNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel keeps the typed text out of relation. It only reselects tempposition
                    // when the current or the opening value was the placeholder. When the box is
                    // empty and the dialog opened on the placeholder, it also takes relation from
                    // that option's label.
                    String temp2 = ed_relation.getText().toString().trim();
                    if (StringUtil.hasLength(temp2)) {
                        if (relation.equals("其他")) {
                            judgeStatus(tempposition);
                        }
                        if (temp.equals("其他")) {
                            judgeStatus(tempposition);
                        }
                    } else {
                        if (temp.equals("其他")) {
                            judgeStatus(tempposition);
                            relation = tv_relations.get(tempposition).getText().toString().trim();
                        }
                    }

                    RelationDialog.this.dismiss();
                }
            });
            ed_relation.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button shows only while the box has text.
                    if (!TextUtils.isEmpty(s.toString())) {
                        btn_clear.setVisibility(View.VISIBLE);
                    } else {
                        btn_clear.setVisibility(View.INVISIBLE);
                    }
                }
            });
            ed_relation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText et = (EditText) v;
                    // On a focus change, the clear button is visible only for a focused, non-empty
                    // box.
                    if (hasFocus && !TextUtils.isEmpty(et.getText().toString())) {
                        btn_clear.setVisibility(View.VISIBLE);
                    } else {
                        btn_clear.setVisibility(View.INVISIBLE);
                    }
                }
            });

            btn_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing empties relation immediately rather than on confirm. Unless Cancel
                    // then restores a label, the back button's fallback applies to the empty
                    // value.
                    ed_relation.setText("");
                    relation = "";
                }
            });
        }


    }
}
