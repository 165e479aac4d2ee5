/*
 * Abstract dialog that either lets the user pick a number from 1 to a given count on a wheel or,
 * with no count, offers a scan action; subclasses supply what each button does. onCreate inflates
 * the layout, sizes the top area by type, then calls setItem, which fills the wheel or shows the
 * empty panel, and finally wires the buttons. Every button handler runs its abstract callback and
 * then dismisses the dialog.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.WheelView.WheelViewFlower;
import com.quatetix.grow.android.WheelView.adapters.ArrayWheelAdapter;
import com.quatetix.grow.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FlowerDialog extends Dialog {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_HAVE = 1;

    private int size;
    private Button negativeBtn;
    private Button positiveBtn;
    private Context context;
    private String[] items;
    private int type=TYPE_NONE;
    private LinearLayout dialog;
    private WheelViewFlower wv;
    private int height0;
    private int height1;
    private LinearLayout top;
    private String updateContant;
    private TextView flower_dialog_count;
    private LinearLayout dialog_none;
    private TextView flower_dialog_scan;

    public String getUpdateContant() {
        return updateContant;
    }

    public void setUpdateContant(String updateContant) {
        this.updateContant = updateContant;
    }

    public FlowerDialog(Context context,int type,int size) {
        // Type and size are only stored here; they take effect in onCreate.
        super(context, R.style.FullHeightDialog);
        this.type=type;
        this.size=size;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_flower_select);
        top = (LinearLayout) findViewById(R.id.ll_top);
        // The top area's height is chosen once, here: the 200 figure for TYPE_HAVE, 172 for any
        // other type; setItem does not revisit it, so a later type change keeps this height.
        height0 = ScreenUtil.dip2px(context, 172);
        height1 = ScreenUtil.dip2px(context, 200);
        ViewGroup.LayoutParams linearParams =top.getLayoutParams(); //取控件top当前的布局参数



        if (type == FlowerDialog.TYPE_NONE) {
            linearParams.height = height0;
        }else {
            linearParams.height = height1;
        }
        positiveBtn= (Button) findViewById(R.id.positiveBtn);
        negativeBtn= (Button) findViewById(R.id.negativeBtn);
        dialog_none= (LinearLayout) findViewById(R.id.dialog_none);
        dialog= (LinearLayout) findViewById(R.id.dialog);
        flower_dialog_count= (TextView) findViewById(R.id.flower_dialog_count);
        flower_dialog_scan= (TextView) findViewById(R.id.flower_dialog_scan);
        wv= (WheelViewFlower) findViewById(R.id.wv);
        // setItem reads the views looked up above, so it must come after them; calling it before
        // the dialog has been created finds those fields null.
        initData();
        setItem(type,size);
        setUpListeners();

    }

    private void initData() {

    }

    /**
     * Installs the listeners to respond to button clicks
     */
    private void setUpListeners() {
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a count the positive button acts as the scan action; otherwise it passes
                // the selected wheel entry to positiveBtnClick. Either way dismiss runs after the
                // subclass callback returns.
                if (type == FlowerDialog.TYPE_NONE) {
                    scanBtnClick(v);
                }else {
                    // items is filled only by setItem's TYPE_HAVE branch, which is the only case
                    // that reads it here.
                    String currentStr=items[wv.getCurrentItem()];
                    positiveBtnClick(v,type,currentStr);
                }
                dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeBtnClick(v);
                dismiss();
            }
        });
        flower_dialog_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBtnClick(v);
                dismiss();
            }
        });
    }
    /**
     * 设置相应的display
     * @param type
     */
    public void setItem(int type,int counts) {
        this.type=type;
        this.size=counts;
        // The wheel gets the strings 1 to counts and starts on the last: with counts 3 it holds
        // "1", "2", "3" and shows "3". Any other type shows the empty panel instead.
        if (type == FlowerDialog.TYPE_HAVE){
            dialog_none.setVisibility(View.GONE);
            dialog.setVisibility(View.VISIBLE);
            positiveBtn.setText("献出");
            flower_dialog_count.setText(counts+"");
            int size = counts;
            items = new String[size];
            List<String> lists = new ArrayList<>();
            for (int i = 1; i <= size; i++) {
                lists.add(i + "");
                items[i - 1] = i + "";
            }
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(items);
            wv.setAdapter(adapter);
            wv.setVisibleItems(3);
            wv.setCurrentItem(items.length - 1);
        }else {
            dialog_none.setVisibility(View.VISIBLE);
            dialog.setVisibility(View.GONE);
            positiveBtn.setText("查看小花园");
        }
    }
    @Override
    protected  void onStop(){
        Log.d("TAG","+++++++++++++++++++++++++++");
    }
    /**
     * Each callback runs on its click before dismiss; nuber is the chosen wheel string.
     */
    public abstract void positiveBtnClick(View v,int type,String nuber);

    public abstract void negativeBtnClick(View v);
    public abstract void scanBtnClick(View v);
}
