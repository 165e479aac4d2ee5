/*
 * Lets the user pick a visibility level on a WheelView2 and converts between the caller's range
 * codes and wheel positions. Codes 3, 2 and 1 map to positions 0, 1 and 2 in both constructors and
 * in setDate, and getRange maps the selected position back. onCreate inflates the layout, then
 * initData loads the labels and selects the stored position. The confirm button forwards its click
 * to the listener.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.WheelView.WheelView2;

import java.util.Arrays;

public class MyShowRangeDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "MyShowRangeDialog";
    private Context context;
    private String title;
    private WheelView2 wv2;
    /**
     * After construction this holds the wheel position, not the code; getRange rewrites it in code
     * form. Example: a code of 1 is stored as 2.
     */
    private int range = 3;   //range :3公开，2同学可见，1私密   seletionIndex  0，1，2

    /**
     * Moves the wheel directly, so it needs the view found in onCreate; a code other than 1 to 3
     * leaves both the field and the wheel unchanged.
     */
    public MyShowRangeDialog setDate(int range) {
        switch (range){
            case 1: this.range = 2;wv2.setSeletion(2);break;
            case 2:this.range = 1; wv2.setSeletion(1);break;
            case 3:this.range = 0; wv2.setSeletion(0);break;
        }
        return this;
    }

    private String [] array;
    private MyShowRangeDialogListener listener;

    private Button sureBtn;
    private TextView dialogTitle;


    public MyShowRangeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyShowRangeDialog(Context context, int theme, String title,int range,String [] arry,MyShowRangeDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        switch (range){
            case 1: this.range = 2;break;
            case 2:this.range = 1; break;
            case 3:this.range = 0;break;
        }
        this.array = arry;
        this.listener = listener;
    }

    public MyShowRangeDialog(Context context, String title,int range,MyShowRangeDialogListener listener) {
        this(context);
        this.context = context;
        this.title = title;
        switch (range){
            case 1: this.range = 2;break;
            case 2:this.range = 1; break;
            case 3:this.range = 0;break;
        }
        // Default labels in position order, so position 0 is the entry for code 3.
        this.array = new String[]{"公开", "同学可见", "私密"};
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_range);
        initViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {

        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        sureBtn = (Button) findViewById(R.id.sure_btn);
        wv2 = (WheelView2)findViewById(R.id.wv2);

        sureBtn.setOnClickListener(this);
    }

    private void initData() {
        wv2.setVisibility(View.VISIBLE);
        // array comes from the caller or the default list, and its order must match the
        // code-to-position mapping.
        wv2.setItems(Arrays.asList(array));
        wv2.setOffset(1);
        wv2.setSeletion(range);

    }

    /**
     * Only stores the text; it reaches the title view when initViews runs during onCreate.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {

        listener.onClick(v);
    }

    /**
     * Example: selected position 1 returns code 2. The result is also written back into range.
     */
    public int getRange() {
        //选择的序号，返回到0，1，2 -》 3,2,1
        switch (wv2.getSeletedIndex()){
            case 0: range = 3;break;
            case 1: range = 2;break;
            case 2: range = 1;break;
        }
        return range;
    }


    /**
     * Receives the confirm button's view; the chosen code is read with getRange.
     */
    public interface MyShowRangeDialogListener {
        public void onClick(View v);
    }
}
