/*
 * Shows a single-wheel picker over a String array and returns the selected string through
 * getResult. onCreate inflates the layout, sets the visible row count and font sizes, fills the
 * wheel from items and selects the starting index. The confirm button forwards its click to the
 * listener, which can then call getResult.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.WheelView.WheelView;
import com.quatetix.grow.android.WheelView.adapters.ArrayWheelAdapter;

public class MyRelationDialog extends Dialog implements View.OnClickListener{
    private Context context;
    /**
     * Number of rows the wheel shows; the shorter constructor leaves it at 0.
     */
    private int visableCount;
    private String title;
    private String [] items;
    private MyPickerDialogListener listener;
    private Button sureBtn;
    private TextView dialogTitle;
    private WheelView wheelView;
    private int index;
    private int itemsPaintSize =0;
    private int valuePaintSize = 0;

    public MyRelationDialog(Context context) {
        super(context);
    }

    public MyRelationDialog(Context context,int theme,int visableCount,String title,String [] items,int index, MyPickerDialogListener listener){
        super(context,theme);
        this.context = context;
        this.visableCount = visableCount;
        this.title = title;
        this.items = items;
        this.index = index;
        this.listener = listener;
    }

    public MyRelationDialog(Context context,String title,String [] items,int index,MyPickerDialogListener listener){
        this(context);
        this.context = context;
        this.title = title;
        this.items = items;
        this.index = index;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_relation_picker);
        initViews();
        initData();
        setSelectIndex(index);
    }

    private void initViews() {
        sureBtn = (Button) findViewById(R.id.sure_btn);
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        wheelView = (WheelView)findViewById(R.id.wheel_view);
        wheelView.setVisibleItems(visableCount);
        adjustView();
        sureBtn.setOnClickListener(this);
    }

    private void initData() {
        dialogTitle.setText(title);
        // The adapter wraps the items array, and getResult indexes the same array with the wheel's
        // current item, so the two stay aligned.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(items);
        wheelView.setAdapter(adapter);
        Log.i("tag","index   :"+index);


        wheelView.setCurrentItem(index);

    }


    /**
     * Same density scaling as the date picker: 14 at density 1.5 gives 14*1.5+0.5 = 21.5,
     * truncated to 21.
     */
    public static int pixelsToDip(Resources res, int pixels) {
        final float scale = res.getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }



    /**
     * 调整WheelView
     */
    private void adjustView() {
        //设置字体大小
        itemsPaintSize = pixelsToDip(context.getResources(), 14);
        valuePaintSize = pixelsToDip(context.getResources(), 18);

        wheelView.setItemsPaintSize(itemsPaintSize);
        wheelView.setValuePaintSize(valuePaintSize);

    }

    /**
     * Uses the wheel found in onCreate, so it only works after the dialog has been created; index
     * must lie within items.
     */
    public void setSelectIndex(int index){
        this.index = index;
        wheelView.setCurrentItem(index);
    }

    /**
     * Example: with items {a, b, c} and current item 2 this returns c.
     */
    public String getResult(){
        return items[wheelView.getCurrentItem()];
    }

    @Override
    public void onClick(View v) {
        // The listener is called directly, so any dialog whose confirm button is pressed needs a
        // non-null one.
        listener.onClick(v);
    }


    public interface MyPickerDialogListener {
        public void onClick(View v);
    }
}
