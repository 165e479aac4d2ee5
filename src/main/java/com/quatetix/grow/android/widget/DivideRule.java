/*
 * Scrollable ruler view whose tick under a fixed pointer selects a value. Position is kept as a
 * whole cell index mValue from 0 to mMaxValue plus a sub-cell pixel offset mMove. Drags from
 * onTouchEvent and fling steps from computeScroll both feed changeMoveAndValue, which moves whole
 * cells from the offset into the index and clamps it, while countMoveEnd snaps to the nearest cell
 * when a gesture or fling ends. onDraw paints ticks outward from the pointer, and the listener
 * receives (mMaxValue - mValue) * mUnitValue / mUnitSize, so index 0 is the largest reading.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.quatetix.grow.android.R;

/**
 * 数字滚动尺子控件
 */
public class DivideRule extends View {

    /**
     * 横向尺子
     */
    public static final int ORIENTATION_H = 0x0001;

    /**
     * 竖向尺子
     */
    public static final int ORIENTATION_V = 0x0000;

    /**
     * 尺子的方向--横向or竖向
     */
    private int mOrientation; //属性

    /**
     * 尺子变化数据监听
     */
    private OnValueChangeListener mListener;

    /**
     * 最小惯性滑动速度, 用来控制灵敏度
     */
    private int mMinVelocity;

    /**
     * 惯性滚动
     */
    private Scroller mScroller;

    /**
     * 尺子小格刻度的高度
     */
    private float mCellLineHeight; //属性

    /**
     * 尺子整格刻度的高度
     */
    private float mUnitLineHeight; //属性

    /**
     * 每个整格刻度代表的值
     */
    private float mUnitValue; //属性

    /**
     * 每个整格包含的小格数
     */
    private float mUnitSize; //属性

    /**
     * 指针所在位置, 默认为视图中间
     */
    private float mPosition; //属性

    /**
     * 每小格的宽度
     */
    private float mcellWidth;   //属性

    /**
     * 跟踪手指滑动的速度
     */
    private VelocityTracker mVelocityTracker;

    /**
     * 尺子绘制文本的大小
     */
    private float mTextSize; //属性

    /**
     * 尺子绘制文本的颜色
     */
    private int mTextColor; //属性

    /**
     * 尺子刻度的颜色
     */
    private int mLineColor; //属性

    /**
     * 尺子刻度线条的宽度
     */
    private float mLineWidth; //属性

    /**
     * 尺子刻度最大值
     */
    private int mMaxValue; //属性

    /**
     * 尺子半格刻度的高度
     */
    private float mHalfLineHeight; //属性

    /**
     * 尺子半格刻度所在的倍数,默认0不绘制半格刻度
     * if mUnitSize=10  mHalfSize=5;
     */
    private float mHalfSize; //属性

    /**
     * 视图的宽高
     * width--->view width
     * height--->view height
     */
    private int mWidth, mHeight;

    /**
     * 手指移动的距离
     */
    private int mMove;

    /**
     * 记录上次触摸的位置
     */
    private int mLastX;

    /**
     * 当前所在的格数
     */
    private int mValue = 0;

    /**
     * Only this constructor exists, so creating the view needs an AttributeSet, as XML inflation
     * supplies; the fling threshold is the platform's scaled minimum fling velocity, compared in
     * pixels per second in countVelocityTracker.
     */
    public DivideRule(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        mScroller = new Scroller(getContext());
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

    }

    public void init(AttributeSet attrs) {

        // Attributes are read by position in the DivideRule styleable array, so each index below
        // must match the order in which its attribute is declared there.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.DivideRule);

        mTextSize = array.getDimension(1, 30);
        mTextColor = array.getColor(0, Color.BLACK);
        mOrientation = array.getInt(4, ORIENTATION_V);

        mLineWidth = array.getDimension(2, 2);
        mLineColor = array.getColor(3, Color.BLACK);

        mUnitValue = array.getFloat(5, 1f);
        mUnitSize = array.getInt(6, 10);

        mUnitLineHeight = array.getDimension(7, 0);
        if (array.getBoolean(8, false)) {
            // With the default 10 cells per unit, half ticks fall on cells 5, 15, 25 and so on;
            // with mHalfSize 0 the float modulo in the draw methods gives NaN, so no half tick is
            // drawn.
            mHalfSize = mUnitSize / 2;
        } else {
            mHalfSize = 0;
        }
        mHalfLineHeight = array.getDimension(9, 0);
        mCellLineHeight = array.getDimension(10, 0);
        mcellWidth = array.getDimension(11, 10);
        mPosition = array.getDimension(12, -1f);
        float maxNum = array.getFloat(13, 100);
        array.recycle();
        // mMaxValue counts cells, not readings: with 10 cells per unit, 1 per unit and a maximum
        // of 100 it is 10 * 100 / 1 = 1000; the cast drops any fraction.
        mMaxValue = (int) (mUnitSize * maxNum / mUnitValue);
    }

    /**
     * 设置尺子变化数据监听
     *
     * @param listener
     */
    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = getWidth();
        mHeight = getHeight();
        // Only the -1 default is replaced, so an explicit pointer position survives later layouts;
        // the centre uses integer division, e.g. 150 for a 301-px wide view.
        if (mPosition == -1) {
            if (mOrientation == ORIENTATION_H) {
                mPosition = mWidth / 2;
            } else {
                mPosition = mHeight / 2;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    /**
     * 绘制横向刻度
     *
     * @param canvas
     */
    private void drawHorizontaline(Canvas canvas, TextPaint textPaint, Paint mLinePaint) {
        //文字居中
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Upper bound on cells tried on each side of the pointer; the bounds tests below skip
        // ticks outside the padding or the 0..mMaxValue range.
        int cellNum = mWidth / 2;
        float startY = getPaddingTop();
        float startX = 0;
        float value;
        String mTextValue = "0";
        for (int i = 0; i <= cellNum; i++) {
            // Readings fall as the index grows: with mMaxValue 1000, 10 cells per unit and 1 per
            // unit, cell 10 reads (1000 - 10) / 10 * 1 = 99; whole readings print without a
            // decimal point.
            value = (mMaxValue - (mValue + i)) / mUnitSize * mUnitValue;
            if (value % 1 == 0) {
                mTextValue = String.valueOf((int) value);
            } else {
                mTextValue = String.valueOf(value);
            }
            int length = mTextValue.length();
            // Ticks are laid out from the pointer, pulled back by the sub-cell offset: with 10-px
            // cells and mMove 7, cell mValue sits 7 px before the pointer and cell mValue + 1 sits
            // 3 px after it.
            startX = mPosition - mMove + i * mcellWidth;
            if (startX + getPaddingRight() < mWidth && mValue + i <= mMaxValue) {
                // Unit ticks are tested first, so a cell on both a unit and a half-unit multiple
                // gets the long tick and a label, whose baseline sits below the tick by the cell
                // tick height plus the text size.
                if ((mValue + i) % mUnitSize == 0) {
                    canvas.drawLine(startX, startY, startX, mUnitLineHeight, mLinePaint);
                    canvas.drawText(mTextValue, startX, startY + mUnitLineHeight + mCellLineHeight + textPaint.getTextSize(), textPaint);
                } else if ((mValue + i) % mHalfSize == 0) {
                    canvas.drawLine(startX, startY, startX, mHalfLineHeight, mLinePaint);
                } else {
                    canvas.drawLine(startX, startY, startX, mCellLineHeight, mLinePaint);
                }

            }
            value = (mMaxValue - (mValue - i)) / mUnitSize * mUnitValue;
            if (value % 1 == 0) {
                mTextValue = String.valueOf((int) value);

            } else {
                mTextValue = String.valueOf(value);
            }
            length = mTextValue.length();
            startX = mPosition - mMove - i * mcellWidth;
            if (startX> getPaddingLeft() && mValue - i >= 0) {
                if ((mValue - i) % mUnitSize == 0) {
                    canvas.drawLine(startX, startY, startX, mUnitLineHeight, mLinePaint);
                    canvas.drawText(mTextValue, startX, startY + mUnitLineHeight + mCellLineHeight + textPaint.getTextSize(), textPaint);
                } else if ((mValue - i) % mHalfSize == 0) {
                    canvas.drawLine(startX, startY, startX, mHalfLineHeight, mLinePaint);
                } else {
                    canvas.drawLine(startX, startY, startX, mCellLineHeight, mLinePaint);
                }
            }
        }
    }

    /**
     * 绘制竖向刻度
     *
     * @param canvas
     */
    private void drawVerticalLine(Canvas canvas, TextPaint mTextPaint, Paint mLinePaint) {

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontHeight = mTextPaint.getTextSize();
        int cellNum = mHeight / 2;
        float startY = 0;
        float startX = getPaddingLeft();
        float value;
        String feet;
        for (int i = 0; i <= cellNum; i++) {
            // Same reading rule and tick choice as the horizontal ruler, with ticks drawn
            // rightward from the left padding and cells stacked along y.
            value = (mMaxValue - (mValue + i)) / mUnitSize * mUnitValue;
            if (value % 1 == 0) {
                feet = String.valueOf((int) value);
            } else {
                feet = String.valueOf(value);
            }

            startY = mPosition - mMove + i * mcellWidth;
            if (startY + getPaddingBottom() < mHeight && mValue + i <= mMaxValue) {
                if ((mValue + i) % mUnitSize == 0) {
                    canvas.drawLine(startX, startY, startX + mUnitLineHeight, startY, mLinePaint);
                    canvas.drawText(feet, startX + mUnitLineHeight + mCellLineHeight, startY + fontHeight / 2, mTextPaint);
                } else if ((mValue + i) % mHalfSize == 0) {
                    canvas.drawLine(startX, startY, startX + mHalfLineHeight, startY, mLinePaint);
                } else {
                    canvas.drawLine(startX, startY, startX + mCellLineHeight, startY, mLinePaint);
                }
            }
            value = (mMaxValue - (mValue - i)) / mUnitSize * mUnitValue;
            if (value % 1 == 0) {
                feet = String.valueOf((int) value);
            } else {
                feet = String.valueOf(value);
            }
            startY = mPosition - mMove - i * mcellWidth;
            if (startY > getPaddingTop() && mValue - i >= 0) {
                if ((mValue - i) % mUnitSize == 0) {
                    canvas.drawLine(startX, startY, startX + mUnitLineHeight, startY, mLinePaint);
                    canvas.drawText(feet, startX + mUnitLineHeight + mCellLineHeight, startY + fontHeight / 2, mTextPaint);
                } else if ((mValue - i) % mHalfSize == 0) {
                    canvas.drawLine(startX, startY, startX + mHalfLineHeight, startY, mLinePaint);
                } else {
                    canvas.drawLine(startX, startY, startX + mCellLineHeight, startY, mLinePaint);
                }
            }
        }
    }

    /**
     * 绘制刻度
     *
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        //创建画笔
        Paint mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setColor(mLineColor);

        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        if (isVertical()) {
            drawVerticalLine(canvas, mTextPaint, mLinePaint);
        } else {
            drawHorizontaline(canvas, mTextPaint, mLinePaint);
        }
        canvas.restore();
    }

    private boolean isVertical() {
        return mOrientation == ORIENTATION_V;
    }

    /**
     * 移动中的实现
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //得到event事件的action
        int action = event.getAction();
        //得到event事件所触发的作用于的x值
        int mMovedX;
        if (isVertical()) {
            mMovedX = (int) event.getY();
        } else {
            mMovedX = (int) event.getX();
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:  //手指按下
                //强制完成当前scroller的滚动。
                mScroller.forceFinished(true);
                mLastX = mMovedX;
                mMove = 0;
                break;
            case MotionEvent.ACTION_UP: //手指松开
            case MotionEvent.ACTION_CANCEL: //事件取消
                // The leftover offset is snapped before any fling starts, and countMoveEnd resets
                // mLastX to 0, matching the fling's start coordinate of 0 that computeScroll
                // measures from.
                countMoveEnd();
                countVelocityTracker(event);
                return false;
            case MotionEvent.ACTION_MOVE:  //手指移动时
                // Moving toward smaller coordinates makes mMove positive, which raises mValue and
                // so lowers the reported reading.
                mMove += (mLastX - mMovedX);
                changeMoveAndValue();
                break;
        }
        mLastX = mMovedX;
        return true;

    }

    /**
     * 抬手速度大于mMinVelocity时触发惯性滚动
     *
     * @param event
     */
    private void countVelocityTracker(MotionEvent event) {

        //计算每1000毫秒的速度值
        mVelocityTracker.computeCurrentVelocity(1000);
        //得到沿x,y轴实时速度
        float xVelocity;
        if (isVertical()) {
            xVelocity = mVelocityTracker.getYVelocity();
        } else {
            xVelocity = mVelocityTracker.getXVelocity();
        }
        // Flings are unbounded along the axis; the range is kept by changeMoveAndValue, which
        // stops the scroller at either end.
        if (Math.abs(xVelocity) > mMinVelocity) {
            if (isVertical()) {
                mScroller.fling(0, 0, 0, (int) xVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            } else {
                mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0); //在一个由(startX, startY)开始，起初速度为(velocityX, velocityY)的fling中移动。
            }
        }
    }

    /**
     * 改变移动和结果值
     */
    private void changeMoveAndValue() {
        // Whole cells move from the pixel offset into the index, truncating toward zero: with
        // 10-px cells, 27 px adds 2 cells and leaves 7 px, and -13 px subtracts 1 cell and leaves
        // -3 px.
        int tValue = (int) (mMove / mcellWidth);
        if (Math.abs(tValue) > 0) {
            mValue += tValue;
            mMove -= tValue * mcellWidth;
            // At either end the offset is dropped and any fling stopped; landing exactly on 0 also
            // takes this path.
            if (mValue <= 0 || mValue > mMaxValue) {    //mValue 尺子滑动的值
                //当到0或者最大值的时候,尺子不执行滑动动画
                mValue = mValue <= 0 ? 0 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            // The listener hears only whole-cell changes, but a redraw is posted on every call so
            // sub-cell offsets still shift the ticks.
            notifyValueChange();
        }
        postInvalidate();
    }

    private void countMoveEnd() {
        // Snaps to the nearest cell: with 10-px cells an offset of 6 px advances one cell and 4 px
        // stays put, then the index is clamped to 0..mMaxValue.
        int roundMove = Math.round(mMove / mcellWidth);
        mValue += roundMove;
        mValue = mValue <= 0 ? 0 : mValue;
        mValue = mValue > mMaxValue ? mMaxValue : mValue;
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            // Index 400 with mMaxValue 1000, 1 per unit and 10 cells per unit reports (1000 - 400)
            // * 1 / 10 = 60.
            mListener.onValueChange((mMaxValue - mValue) * mUnitValue / mUnitSize);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each fling step pushes the distance since the previous step through changeMoveAndValue,
        // whose posted redraw leads to the next computeScroll; at the final position countMoveEnd
        // snaps and reports instead.
        if (mScroller.computeScrollOffset()) {
            if (isVertical()) {
                if (mScroller.getCurrY() == mScroller.getFinalY()) {
                    countMoveEnd();
                } else {
                    int currX = mScroller.getCurrY();
                    mMove += (mLastX - currX);
                    changeMoveAndValue();
                    mLastX = currX;
                }
            } else {
                if (mScroller.getCurrX() == mScroller.getFinalX()) {
                    countMoveEnd();
                } else {
                    int currX = mScroller.getCurrX();
                    mMove += (mLastX - currX);
                    changeMoveAndValue();
                    mLastX = currX;
                }
            }
        }
    }

    /**
     * 状态改变接口
     */
    public interface OnValueChangeListener {
        /**
         * @param value
         */
        void onValueChange(float value);
    }

    /***
     * 重置最大值
     *
     * @param maxValue 尺子最大值
     */
   public void setMaxValue(float maxValue) {
        // mValue is left as is, and since readings count down from the maximum, index 400 with a
        // new maximum of 50 (500 cells) reads (500 - 400) / 10 = 10.
        mMaxValue = (int) (mUnitSize * maxValue / mUnitValue);
    }

    /**
     * 设置尺子值
     * <p>
     * 先要设置最大值
     *
     * @param value
     */
    public void setValue(float value) {
        // Uses the current mMaxValue, hence setting the maximum first: with 1000 cells, 10 cells
        // and 1 per unit, value 60 gives index 1000 - 600 = 400; out-of-range values are ignored.
        int curValue = mMaxValue - (int) (mUnitSize * value / mUnitValue);
        if (curValue <= mMaxValue && curValue >= 0) {
            mValue = curValue;
        }
        // Triggers the redraw; it notifies the listener only if mMove holds a whole cell, so a
        // value set here is normally not reported.
        changeMoveAndValue();
    }

    /**
     * 获取尺子的最大值
     *
     * @return 尺子的最大值
     */
    public float getMaxValue() {
        // Inverse of the cell conversion, so truncation shows: a maximum of 12.34 with 10 cells
        // per unit is stored as 123 cells and read back as 12.3.
        return mMaxValue * mUnitValue / mUnitSize;
    }
}
