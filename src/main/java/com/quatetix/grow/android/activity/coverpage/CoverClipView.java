/*
 * Draws a crop overlay over its whole area: a translucent black mask covering everything except a
 * horizontal band 140 dp tall, centred vertically and inset SX pixels from the left and EX from
 * the right. A blue outline is then drawn on the edges of that clear band. The view keeps no state
 * between draws beyond the context it needs for the dp conversion.
 */
package com.quatetix.grow.android.activity.coverpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.Utils;

public class CoverClipView extends View {

    /**
     * Left and right insets, in pixels, of the clear band; the side mask strips are exactly this
     * wide.
     */
    public static final int SX = 5;
    public static final int EX = 5;
    private static final String LOG_TAG = CoverClipView.class.getSimpleName();
    private Context context;


    public CoverClipView(Context context) {
        super(context);
        this.context = context;
    }

    public CoverClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CoverClipView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        DebugUtils.d(LOG_TAG, "canvase width: =====" + width);
        DebugUtils.d(LOG_TAG, "canvase height: =====" + height);

        Paint paint = new Paint(); //设置画笔
        // Alpha 0xAA leaves the mask partly see-through, so the content outside the band stays
        // faintly visible.
        paint.setColor(0xAA000000);

        // Band height is the pixel value Utils.dip2px returns for 140, so the band keeps the same
        // physical size across screen densities.
        int coverHeight = Utils.dip2px(context, 140);

        //上方
        canvas.drawRect(0, 0, width, (height - coverHeight) / 2, paint);
        // Each side strip spans only the band's vertical range, so it meets the top and bottom
        // strips without overlapping them. For a height of 800 and a coverHeight of 280, the band
        // runs from y=260 to y=540.
        canvas.drawRect(0, (height - coverHeight) / 2, SX, (height + coverHeight) / 2, paint);
        canvas.drawRect(width - EX, (height - coverHeight) / 2, width, (height + coverHeight) / 2, paint);
        canvas.drawRect(0, (height + coverHeight) / 2, width, height, paint);

        //画边框
        Paint paintLine = new Paint(); //设置画笔
        paintLine.setColor(0xFF3AB2EA);
        // The four lines trace the band's edges at the same coordinates the mask uses, so the
        // outline sits on the boundary between the mask and the clear area.
        canvas.drawLine(SX, (height - coverHeight) / 2, width - EX, (height - coverHeight) / 2, paintLine);
        canvas.drawLine(SX, (height - coverHeight) / 2, SX, (height + coverHeight) / 2, paintLine);
        canvas.drawLine(SX, (height + coverHeight) / 2, width - EX, (height + coverHeight) / 2, paintLine);
        canvas.drawLine(width - EX, (height - coverHeight) / 2, width - EX, (height + coverHeight) / 2, paintLine);
    }
}
