/*
 * Draws a ring sized to the view. setProgress only stores the value and invalidates, so the next
 * onDraw paints the grey full circle and then the blue progress arc over it.
 */
package com.ralvidor.forever.free.vpn.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The connect button's ring: a grey track and the progress (0 to 100) drawn over it. */
public class TasksCompletedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one sixteenth of the shorter side, and the oval is inset by it on every
        // edge. For example, a 160 by 200 view gives stroke 10 and an oval from (10,10) to
        // (150,190).
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The sweep is 360 * progress / 100, starting at -90, which is 12 o'clock, and running
        // clockwise. Progress 25 gives a 90-degree arc ending at 3 o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
