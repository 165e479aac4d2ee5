/*
 * Draws a horizontally scrollable line chart of GrowData values, one dot per record, with the
 * points spaced so that six intervals fill one screen width. setData stores the records, builds
 * month labels and picks colours, number format and value range from the type. onMeasure widens
 * the view to fit every label. onLayout computes the axis origin and lengths and calls initData,
 * which gives each record a MyPoint in view pixels and selects the default record. onDraw paints
 * axes, line, fill, dots and the selected dot. Touches select a dot on release unless the press
 * lasted 300 ms. setData must run before a layout for the point positions to reflect its range.
 */
package com.quatetix.grow.android.activity.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MyChartView extends View {
    private static final String TAG = "myChartView";
    private Paint axisPaint = null;
    private Paint labelPaint = null;
    private Paint linePaint = null;
    private Paint mPaintLineFill = null;
    private Paint mPaintDotFill = null;
    private Paint dotLabelPaint = null;
    /**
     * "#0.#" prints at most one decimal and "#0.0" always one, so 70 becomes "70" for height and
     * "70.0" for weight.
     */
    private DecimalFormat dfHeight = new DecimalFormat("#0.#");
    private DecimalFormat dfWeight = new DecimalFormat("#0.0");
    /**
     * Stays null until setData picks one of the two formats; drawing only formats values when
     * dataList is non-empty, which also needs setData.
     */
    private DecimalFormat df = null;

    /**
     * These hold colour resource ids, not colours; the draw methods resolve them with
     * getResources().getColor at each draw.
     */
    private int lineColor = R.color.chart_weight_line_color;
    private int lineFillColor = R.color.chart_weight_line_fill_color;
    private int dotLabelColor = R.color.chart_weight_dot_text_color;
    /**
     * Span between the largest and smallest value; 0 marks a flat or single-value series, which
     * initData turns into a zero yStep.
     */
    private float yMaxValue = 1;
    /**
     * Number of x intervals that fit across one screen width; xStep is derived from it in init.
     */
    private final int screenMonthLineNum = 6;

    private int mWidth;
    private int mHeight;
    private int screenWidth;

    // 坐标轴
    private int axisLineStrokeWidth = 3;
    private int axisLineLabelTextSize = getResources().getDimensionPixelOffset(R.dimen.chart_axis_line_label_text_size);

    private int dotLabelTextSize = getResources().getDimensionPixelOffset(R.dimen.chart_dot_label_text_size);

    // dot 半径
    private final int DOT_RADIUS = getResources().getDimensionPixelOffset(R.dimen.chart_dot_radius);

    // x坐标水平距离,y坐标垂直距离,
    // 一屏幕6个间隔
    private float horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_space);
    /**
     * Takes the same dimension resource as horizontalSpace.
     */
    private float verticalSpace = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_space);
    /**
     * xPoint and yPoint are the chart origin in view pixels, the left inset and the x-axis height,
     * set in onLayout.
     */
    private float xStep = 0, xPoint = 0, yPoint = 0;

    private OnChartDotClickListener mChartDotListener;
    /**
     * One entry per record, padded to at least seven; its size, not dataList's, sets the view
     * width and the number of grid lines.
     */
    private List<String> labelList = new ArrayList<String>();
    private List<GrowData> dataList = Collections.emptyList();
    /**
     * Record drawn with inverted colours on top of the normal dots.
     */
    private GrowData clickedPoint = null;
    /**
     * Record to select and scroll to at the next initData, matched by objectId and findType rather
     * than by reference.
     */
    private GrowData defaultGrowData = null;

    private float xLength = 0;
    private float yLength = 0;
    /**
     * 1 selects the height colours and format; any other value selects weight.
     */
    private int dataType = 1;
    /**
     * After setData these are the lowest and highest values seen; minValue is the offset
     * subtracted before scaling to pixels.
     */
    private double minValue = 0;
    private double maxValue = 0;

    // 长按效果实现：
    private boolean mHasPerformedLongPress = false;
    /**
     * Set on ACTION_DOWN only when the touch lands on a dot; required for ACTION_UP to fire a
     * click.
     */
    private boolean mHasPerformedClickPress = false;

    /**
     * Record hit on ACTION_DOWN; the release must land inside the same record's area to count as a
     * click.
     */
    private GrowData clickableArea = null;

    public MyChartView(Context context) {
        super(context);
        init(null);
    }

    public MyChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        screenWidth = ScreenUtil.screenWidthPixels(getContext().getApplicationContext());
        // With a screen of 1080 px and a 40 px inset this gives (1080 - 80) / 6 ≈ 166.7 px per
        // record.
        xStep = (screenWidth - horizontalSpace * 2) / screenMonthLineNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DebugUtils.d(TAG, "-----------onMeasure----------");
        // With no labels the incoming width spec is passed to setMeasuredDimension unchanged; the
        // height spec is passed through in both cases.
        if (labelList.size() > 0) {
            xLength = (labelList.size() - 1) * xStep;
            // Width is the label span plus an inset on each side; seven labels give 6 * xStep + 2
            // * horizontalSpace, exactly the screen width, so the chart never measures narrower
            // than the screen.
            widthMeasureSpec = Math.round(xLength + horizontalSpace * 2);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 在onMeasure和onDraw之间
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DebugUtils.d(TAG, "-----------onLayout----------");
        mWidth = getWidth();
        mHeight = getHeight();
        // The top dot centre then sits at verticalSpace + DOT_RADIUS from the top, and the lowest
        // one DOT_RADIUS above the axis.
        yLength = mHeight - verticalSpace * 3 - DOT_RADIUS * 2;
        xPoint = horizontalSpace;
        yPoint = mHeight - verticalSpace * 2;
        // Points are placed here because yLength and the origin only exist once the height is
        // known; a later setData without a new layout leaves stale positions.
        initData();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DebugUtils.d(TAG, "-----------onDraw----------");
        // 轴
        drawAxisLine(canvas, labelList, xPoint, yPoint, xLength, yLength + DOT_RADIUS * 2, xStep);
        // 线
        drawLineRender(canvas, xPoint, yPoint, dataList);
        // Drawn last so the selected dot covers its ordinary dot; it also reuses the shared
        // paints, so their colours are reset here.
        drawClickedPoint(canvas);
    }

    public void initData() {
        DebugUtils.d(TAG, "-----------initData----------");
        if (dataList.size() > 0) {
            float yStep = 0;
            // When yMaxValue is 0, yStep stays 0 and getMyPoint centres every dot vertically.
            if (yMaxValue > 0) {
                yStep = yLength / yMaxValue;
            }
            DebugUtils.d(TAG, "----------yStep:" + yStep);
            GrowData firstData = dataList.get(0);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(firstData.getCreateAt());

            for (int i = 0; i < dataList.size(); i++) {
                GrowData growData = dataList.get(i);
                // The base is lifted by DOT_RADIUS so a dot at the minimum value does not overlap
                // the x axis.
                growData.setMyPoint(getMyPoint(growData, xPoint, yPoint - DOT_RADIUS, xStep, yStep, i));
                if (defaultGrowData != null && defaultGrowData.getObjectId().equals(growData.getObjectId()) && defaultGrowData.getFindType().equals(growData.getFindType())) {
                    if (mChartDotListener != null && mWidth > screenWidth) {
                        // Aims to centre the dot on screen but stops at the right edge: with
                        // screen 1080, width 3000 and x 1500 the result is 1500 + 540 - 1080 =
                        // 960; with x 2800 it is 2800 + 200 - 1080 = 1920, aligning the view's
                        // right edge. Dots near the left give negative values.
                        float scrollX = growData.getMyPoint().getX() + Math.min(screenWidth / 2, mWidth - growData.getMyPoint().getX()) - screenWidth;
                        mChartDotListener.scrollPosition(Math.round(scrollX), dataType);
                    }
                    // Selection happens on every layout while defaultGrowData is set, so the
                    // listener can be notified repeatedly until clearClickPoint runs.
                    performPointClick(growData);
                }
            }
        }
    }

    public void setData(List<GrowData> dataList, int type) {
        DebugUtils.d(TAG, "-----------setData----------");
        this.dataType = type;
        this.dataList = dataList;
        initLabelList(dataList);
        if (type == 1) {
            lineColor = R.color.chart_height_line_color;
            lineFillColor = R.color.chart_height_line_fill_color;
            dotLabelColor = R.color.chart_height_dot_text_color;
            df = dfHeight;
            // The loop below lowers minValue to any smaller value and raises maxValue to any
            // larger one.
            minValue = 200;
            maxValue = 0;
        } else {
            lineColor = R.color.chart_weight_line_color;
            lineFillColor = R.color.chart_weight_line_fill_color;
            dotLabelColor = R.color.chart_weight_dot_text_color;
            df = dfWeight;
            minValue = 100;
            maxValue = 0;
        }
        for (GrowData growData : dataList) {
            if (growData.getValue() < minValue) {
                minValue = growData.getValue();
            }
            if (growData.getValue() > maxValue) {
                maxValue = growData.getValue();
            }
        }
        // For values 50, 55 and 60 the range is 10; equal values give 0.
        if (maxValue - minValue > 0) {
            yMaxValue = (float) (maxValue - minValue);
        } else {
            yMaxValue = 0;
        }
    }

    private void initLabelList(List<GrowData> dataList) {
        labelList.clear();
        String lastMonthStr = "";
        for (GrowData growData : dataList) {
            String monthStr = DateUtil.parseDateToString(growData.getCreateAt(), "yyyy-MM");
            // A month label appears only where the month differs from the previous record's, so
            // records on Jan 3, Jan 20 and Feb 1 give "1月", "" and "2月", then four empty entries
            // as padding.
            if (lastMonthStr.equals(monthStr)) {
                labelList.add("");
            } else {
                labelList.add(DateUtil.parseDateToString(growData.getCreateAt(), "M月"));
            }
            lastMonthStr = monthStr;
        }
        // 不足7个刻度时补空标签
        while (labelList.size() < 7) {
            // Seven labels span six intervals, one full screen of grid lines, as onMeasure relies
            // on.
            labelList.add("");
        }
    }

    private MyPoint getMyPoint(GrowData growData, float xPoint, float yPoint, float xStep, float yStep, int i) {
        float x = xPoint + i * xStep;
        // Fallback vertical centre, used when the values have no range.
        float y = yPoint - yLength / 2;
        if (yStep > 0) {
            // yStep is yLength / range, so the minimum maps to the base and the maximum to base -
            // yLength; with range 10 and yLength 400, a value 55 sits 200 px up.
            y = yPoint - (growData.getValue().floatValue() - (float) minValue) * yStep;
        }
        return new MyPoint(x, y, growData.getValue().floatValue(), DOT_RADIUS);
    }

    /**
     * 画坐标轴
     */
    private void drawAxisLine(Canvas canvas, List<String> labelList, float xPoint, float yPoint, float xLength, float yLength, float xStep) {
        // Draws nothing at all when there are no labels; setData always leaves at least seven.
        if (labelList != null && labelList.size() > 0) {
            // 水平轴
            canvas.drawLine(0, yPoint,
                    // ＊ 注意 这里的坐标系是左顶点为原点
                    xPoint + xLength + horizontalSpace, yPoint,
                    getAxisPaint());

            // One grid line per label, padding included, so grid lines extend past the last data
            // point when there are fewer than seven records.
            for (int i = 0; i < labelList.size(); i++) {
                // 垂直轴
                float xPo = xPoint + i * xStep;
                // yLength here is the plot height plus two dot radii, so each line reaches
                // verticalSpace from the top.
                canvas.drawLine(xPo, yPoint, xPo, yPoint - yLength, getAxisPaint());
                // 绘制文字
                canvas.drawText(labelList.get(i), xPo, yPoint + verticalSpace + 10, getLabelPaint());
            }
        }
    }

    /**
     * 画线和画点
     *
     * @param canvas
     * @param data
     */
    private void drawLineRender(Canvas canvas, float xPoint, float yPoint, List<GrowData> data) {
        if (!data.isEmpty()) {
            Paint linePaint = getLinePaint(getResources().getColor(lineColor));
            Paint lineFillPaint = getLineInnerFillPaint(getResources().getColor(lineFillColor));
            Paint dotLabelPaint = getDotLabelPaint(getResources().getColor(dotLabelColor));
            Paint dotInnerFillPaint = getDotInnerFillPaint(Color.WHITE);
            drawLineRender(canvas, linePaint, lineFillPaint, data, xPoint, yPoint, dotLabelPaint, dotInnerFillPaint);
        }
    }

    /**
     * The second path outlines the area under the line for the fill; the dots are drawn last so
     * they sit above both.
     */
    private void drawLineRender(Canvas canvas, Paint linePaint, Paint lineFillPaint, List<GrowData> data, float xPoint, float yPoint, Paint dotLabelPaint, Paint dotInnerFillPaint) {
        if (data.size() > 0) {
            // 画折线Path
            Path path = new Path();
            Path path2 = new Path();
            path.moveTo(xPoint, data.get(0).getMyPoint().getY());
            // The fill path starts on the axis, climbs to the first dot, follows all dots and
            // drops back to the axis under the last one; FILL style closes it back to the start.
            path2.moveTo(xPoint, yPoint);
            for (int i = 0; i < data.size(); i++) {
                path.lineTo(data.get(i).getMyPoint().getX(), data.get(i).getMyPoint().getY());
                // 注意 这里的坐标系是左顶点为原点
                path2.lineTo(data.get(i).getMyPoint().getX(), data.get(i).getMyPoint().getY());
            }
            // 注意 这里的坐标系是左顶点为原点
            path2.lineTo(data.get(data.size() - 1).getMyPoint().getX(), yPoint);

            canvas.drawPath(path, linePaint);

            // 填充
            canvas.drawPath(path2, lineFillPaint);

            // 画点
            drawDot(canvas, linePaint, data, dotLabelPaint, dotInnerFillPaint);
        }
    }

    // 画点
    private void drawDot(Canvas canvas, Paint linePaint, List<GrowData> data, Paint dotLabelPaint, Paint dotInnerFillPaint) {
        for (int i = 0; i < data.size(); i++) {
            renderRing(canvas, linePaint, dotLabelPaint, dotInnerFillPaint, DOT_RADIUS, data.get(i).getMyPoint().getX(), data.get(i).getMyPoint().getY(),
                    df.format(data.get(i).getValue()));
        }
    }

    /**
     * 画点和相关数值
     *
     * @param canvas
     * @param linePaint
     * @param paint
     * @param dotInnerFillPaint
     * @param cX
     * @param cy
     */
    private void renderRing(Canvas canvas, Paint linePaint, Paint paint, Paint dotInnerFillPaint, float radius, float cX, float cy, String value) {
        // 绘制圆点
        canvas.drawCircle(cX, cy, radius, dotInnerFillPaint);
        // Filled disc first, then the stroked ring, so the outline stays visible over the fill.
        canvas.drawCircle(cX, cy, radius, linePaint);
        // 添加相关数值
        canvas.drawText(value, cX, cy + 5, paint);
    }

    private void drawClickedPoint(Canvas canvas) {
        if (clickedPoint != null && clickedPoint.getMyPoint() != null) {
            // Uses the same Paint instances as drawLineRender with swapped colours: white text on
            // a disc in the dot-label colour.
            Paint linePaint = getLinePaint(getResources().getColor(lineColor));
            Paint dotLabelPaint = getDotLabelPaint(Color.WHITE);
            Paint dotInnerFillPaint = getDotInnerFillPaint(getResources().getColor(dotLabelColor));
            renderRing(canvas, linePaint, dotLabelPaint, dotInnerFillPaint, DOT_RADIUS, clickedPoint.getMyPoint().getX(), clickedPoint.getMyPoint().getY(),
                    df.format(clickedPoint.getValue()));
        }
    }

    /**
     * Each getter creates its Paint once and reuses it; the colour-taking getters overwrite the
     * colour on every call, so the colour in force is whatever the most recent caller set.
     */
    private Paint getAxisPaint() {
        if (axisPaint == null) {
            axisPaint = new Paint();
            axisPaint.setColor(getResources().getColor(R.color.grey_dash_line));
            axisPaint.setAntiAlias(true);
            axisPaint.setStyle(Style.STROKE);
            axisPaint.setStrokeWidth(axisLineStrokeWidth);
        }
        return axisPaint;
    }

    private Paint getLabelPaint() {
        if (labelPaint == null) {
            labelPaint = new Paint();
            labelPaint.setTextSize(axisLineLabelTextSize);
            labelPaint.setTextAlign(Align.CENTER);
            labelPaint.setColor(Color.BLACK);
            labelPaint.setAntiAlias(true);
        }
        return labelPaint;
    }

    private Paint getLinePaint(int color) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(Color.BLUE);
            linePaint.setStyle(Style.STROKE);
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(axisLineStrokeWidth);
        }
        linePaint.setColor(color);
        return linePaint;
    }

    private Paint getLineInnerFillPaint(int color) {
        if (mPaintLineFill == null) {
            mPaintLineFill = new Paint();
            mPaintLineFill.setColor(Color.BLUE);
            mPaintLineFill.setStyle(Style.FILL);
            mPaintLineFill.setAntiAlias(true);
        }
        mPaintLineFill.setColor(color);
        return mPaintLineFill;
    }

    private Paint getDotInnerFillPaint(int color) {
        if (mPaintDotFill == null) {
            mPaintDotFill = new Paint();
            mPaintDotFill.setColor(Color.WHITE);
            mPaintDotFill.setStyle(Style.FILL);
            mPaintDotFill.setAntiAlias(true);
        }
        mPaintDotFill.setColor(color);
        return mPaintDotFill;
    }

    private Paint getDotLabelPaint(int color) {
        if (dotLabelPaint == null) {
            dotLabelPaint = new Paint();
            dotLabelPaint.setColor(getResources().getColor(R.color.chart_weight_line_color));
            dotLabelPaint.setAntiAlias(true);
            dotLabelPaint.setTextAlign(Align.CENTER);
            dotLabelPaint.setTextSize(dotLabelTextSize);
        }
        dotLabelPaint.setColor(color);
        return dotLabelPaint;
    }

    private void performPointClick(GrowData growData) {
        if (mChartDotListener != null) {
            // Nothing is stored or redrawn when no listener is registered, so selection needs
            // setOnChartDotClickListener first.
            clickedPoint = growData;
            mChartDotListener.onDotClick(clickedPoint);
            // 重绘以显示选中的点
            invalidate();
        }
    }

    /**
     * 长按效果实现：
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DebugUtils.d(TAG, "-----------action down X:" + x + "------Y:" + y);
                mHasPerformedLongPress = false;
                // Posted on every press; after 300 ms it marks a long press if a dot press is
                // still flagged.
                postDelayed(runable, 300);
                clickableArea = checkClickable(x, y);
                if (clickableArea != null) {
                    mHasPerformedClickPress = true;
                    // Returning true only for dot hits means ACTION_UP is delivered to this view
                    // only when the press started on a dot.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                DebugUtils.d(TAG, "-----------action up X:" + x + "------Y:" + y);
                if (!mHasPerformedLongPress) {
                    // Only perform take click actions if we were in the
                    // pressed state
                    if (mHasPerformedClickPress) {
                        // The release must fall inside the same dot's area; sliding off cancels
                        // the click.
                        if (checkClickable(clickableArea, x, y)) {
                            performPointClick(clickableArea);
                        }
                    }
                }
                // Reset so the next gesture starts without a pending dot or long-press flag.
                clickableArea = null;
                mHasPerformedLongPress = false;
                mHasPerformedClickPress = false;
                break;
            default:
                break;
        }
        return false;
    }

    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (mHasPerformedClickPress) {
                mHasPerformedLongPress = true;
            }
        }
    };

    private GrowData checkClickable(float x, float y) {
        if (!dataList.isEmpty()) {
            for (GrowData growData : dataList) {
                // Returns the first record in list order whose area holds the touch; each record
                // needs a MyPoint from initData.
                RectF rectF = growData.getMyPoint().getClickableArea();
                if (rectF != null && rectF.contains(x, y)) {
                    return growData;
                }
            }
        }
        return null;
    }

    private boolean checkClickable(GrowData growData, float x, float y) {
        if (growData != null && growData.getMyPoint() != null) {
            RectF rectF = growData.getMyPoint().getClickableArea();
            if (rectF != null) {
                return rectF.contains(x, y);
            }
        }
        return false;
    }

    /**
     * No redraw here; the highlight disappears on the next invalidate or layout.
     */
    public void clearClickPoint() {
        clickedPoint = null;
        defaultGrowData = null;
    }

    /**
     * Only read by initData, so it applies at the next layout.
     */
    public void setDefaultData(GrowData myGrowData) {
        defaultGrowData = myGrowData;
    }

    public void setOnChartDotClickListener(OnChartDotClickListener listener) {
        mChartDotListener = listener;
    }

    public interface OnChartDotClickListener {
        /**
         * Receives the horizontal offset computed in initData together with the chart's dataType.
         */
        void scrollPosition(int x, int dataType);

        void onDotClick(GrowData growData);
    }
}
