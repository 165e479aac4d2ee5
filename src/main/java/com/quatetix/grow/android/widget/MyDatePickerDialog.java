/*
 * Shows a three-wheel year/month/day picker in a dialog and lets the caller read the chosen date
 * back as a Calendar. onCreate inflates the layout, sets up the wheels, attaches change listeners
 * and then applies the starting Calendar through setDate. Moving the year or month wheel rebuilds
 * the day wheel's adapter so that it lists 28 to 31 days for that month and year. Wheel positions
 * are indexes: the year index is the year minus START_YEAR, the month index is zero-based like
 * Calendar.MONTH, and the day index is the day minus one. The confirm button only forwards its
 * click to the listener, and the caller reads the date with getSetCalendar.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.WheelView.OnWheelChangedListener;
import com.quatetix.grow.android.WheelView.WheelView;
import com.quatetix.grow.android.WheelView.adapters.ArrayWheelAdapter;
import com.quatetix.grow.android.WheelView.adapters.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;

public class MyDatePickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Every index-to-year conversion in this class adds or subtracts START_YEAR, so a Calendar
     * year outside START_YEAR..END_YEAR maps to an index outside the wheel.
     */
    private int START_YEAR = 1990;
    private int END_YEAR = 2040;
    /**
     * Both arrays are searched with Arrays.binarySearch, so they must stay in ascending order; a
     * month found in neither one is February.
     */
    private int[] monthsBig = new int[]{1, 3, 5, 7, 8, 10, 12};
    private int[] monthsSmall = new int[]{4, 6, 9, 11};

    private Context context;
    private String title;
    private Calendar calendar;
    private MyDatePickerDialogListener listener;

    private Button sureBtn;
    private TextView dialogTitle;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;

    /**
     * Leaves title and listener null, so confirm clicks are not forwarded, and the title view is
     * empty unless setTitle runs before the dialog is created.
     */
    public MyDatePickerDialog(Context context) {
        super(context);
        this.context = context;
        this.calendar = Calendar.getInstance();
    }

    public MyDatePickerDialog(Context context, int theme, String title, Calendar calendar, MyDatePickerDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.calendar = calendar;
        this.listener = listener;
    }

    public MyDatePickerDialog(Context context, String title, Calendar calendar, MyDatePickerDialogListener listener) {
        this(context);
        this.context = context;
        this.title = title;
        this.calendar = calendar;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the wheels must be found before listeners are attached, and setDate runs
        // last because it needs the wheels and builds the day adapter itself before selecting the
        // day.
        setContentView(R.layout.dialog_my_date_picker);
        initViews();
        initData();
        setUpListeners();
        setDate(this.calendar);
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

        wv_year = (WheelView) findViewById(R.id.wv_year);
        wv_year.setAdapter(new DateNumericAdapter(START_YEAR, END_YEAR,START_YEAR));

        wv_year.setCyclic(true);

        wv_month = (WheelView) findViewById(R.id.wv_month);
        wv_month.setAdapter(new DateNumericAdapter( 1, 12,1));

        wv_month.setCyclic(true);

        // The day wheel gets no adapter here; wvDaySetAdapter supplies one once the year and month
        // are known.
        wv_day = (WheelView) findViewById(R.id.wv_day);
        wv_day.setCyclic(true);
        adjustView();


        sureBtn = (Button) findViewById(R.id.sure_btn);
    }

    /**
     * 调整WheelView
     */
    private void adjustView() {
        //设置条目字体大小
        int itemsPaintSize = pixelsToDip(context.getResources(), 16);
        wv_day.setItemsPaintSize(itemsPaintSize);
        wv_month.setItemsPaintSize(itemsPaintSize);
        wv_year.setItemsPaintSize(itemsPaintSize);
        //设置选中值字体大小
        int valuePaintSize = pixelsToDip(context.getResources(), 20);
        wv_day.setValuePaintSize(valuePaintSize);
        wv_month.setValuePaintSize(valuePaintSize);
        wv_year.setValuePaintSize(valuePaintSize);
    }

    /**
     * Multiplies by the display density and rounds to the nearest integer: 16 at density 2.0 gives
     * 16*2+0.5 = 32.5, truncated to 32.
     */
    public static int pixelsToDip(Resources res, int pixels) {
        final float scale = res.getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    private void initData() {

    }

    private void setUpListeners() {

        // Only year and month are watched, because they are the only wheels that change how many
        // days the day wheel must list.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        sureBtn.setOnClickListener(this);
    }

    private OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The wheel reports indexes, so index 25 becomes year 2015; the month is read from its
            // wheel as a zero-based index.
            int year = newValue + START_YEAR;
            int month = wv_month.getCurrentItem();
            wvDaySetAdapter(year, month);
        }
    };

    /**
     * month is zero-based, hence the +1 before searching the one-based tables. Example: month 1
     * (February) in 2000 passes the divisible-by-400 test and gets 29 days, while in 2023 it gets
     * 28.
     */
    private void wvDaySetAdapter(int year, int month) {
        if (Arrays.binarySearch(monthsBig, month + 1) >= 0) {
            wv_day.setAdapter(new DateNumericAdapter(1, 31,1));
        } else if (Arrays.binarySearch(monthsSmall, month + 1) >= 0) {
            wv_day.setAdapter(new DateNumericAdapter(1, 30,1));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new DateNumericAdapter(1, 29,1));
            else
                wv_day.setAdapter(new DateNumericAdapter(1, 28,1));
        }
    }

    private OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int year = wv_year.getCurrentItem() + START_YEAR;
            int month = newValue;
            wvDaySetAdapter(year, month);
        }
    };

    /**
     * Needs the wheels found in onCreate. Example: 15 March 2015 gives year index 25, month index
     * 2 and day index 14; the day adapter is rebuilt before the day is selected so that index 14
     * falls inside its list.
     */
    private MyDatePickerDialog setDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wv_year.setCurrentItem(year - START_YEAR);
        wv_month.setCurrentItem(month);
        wvDaySetAdapter(year, month);
        wv_day.setCurrentItem(day - 1);

        return this;
    }

    /**
     * Only stores the text; initViews copies it to the title view during onCreate, so a call after
     * that does not change what is shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Moves the wheels at once through setDate, so it can only be called after the dialog has been
     * created.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;

        setDate(calendar);
    }

    public Calendar getSetCalendar() {
        // Starts from the current moment and overwrites only year, month and day, so the
        // time-of-day fields stay those of now. Wheel indexes 25, 0 and 14 give 15 January 2015.
        Calendar c = Calendar.getInstance();
        c.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
        return c;
    }

    @Override
    public void onClick(View v) {

        // The listener is optional; without one the confirm click has no effect here.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * The numeric wheel adapter.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {

        public DateNumericAdapter(int minValue, int maxValue, int current) {
            super(minValue, maxValue);
        }

        @Override
        public String getItem(int index) {
            return super.getItem(index);
        }
    }

    private class DateArrayAdapter extends ArrayWheelAdapter<String> {

        public DateArrayAdapter(String[] items, int length) {
            super(items, length);
        }

        @Override
        public String getItem(int index) {
            return super.getItem(index);
        }
    }

    /**
     * Receives the confirm button's view; the date itself is read with getSetCalendar.
     */
    public interface MyDatePickerDialogListener {
        public void onClick(View v);
    }
}
