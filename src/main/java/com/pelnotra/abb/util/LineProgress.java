/*
 * Draws a filled rectangle from the left edge whose width is the stored percent of the view's
 * width. setProgress clamps the value and requests a redraw.
 */
package com.pelnotra.abb.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar under the toolbar filled to the overall download percent.
 */
public class LineProgress extends View {
    private final Paint paint = new Paint();
    private int progress;

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7D32);
    }

    public void setProgress(int progress) {
        // 150 draws a full bar and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Float division keeps partial widths: at 37 on a 300 px view the bar is 111 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
