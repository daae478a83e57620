/*
 * Draws a grey disc with a green pie slice over it whose sweep follows a stored percentage.
 * setPercentage clamps the value and asks for a redraw, and onDraw fits the circle into the
 * largest centred square of the view.
 */
package de.lanribex.beacon.basis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle in the action bar that is filled in proportion to the solved challenges (0..100).
 */
public class PercentageFilledCircle extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percentage = 0;

    public PercentageFilledCircle(Context context) {
        this(context, null);
    }

    public PercentageFilledCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.rgb(67, 160, 71));
    }

    public void setPercentage(int percentage) {
        // For example, 150 draws a full circle and -5 an empty one.
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Centred square: in a 200 x 100 view, size is 100 and the oval spans 50..150 across and
        // 0..100 down.
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        canvas.drawOval(oval, backgroundPaint);
        // The slice starts at 12 o'clock and sweeps clockwise, with useCenter making it a pie
        // wedge; 25 percent gives 90 degrees.
        canvas.drawArc(oval, -90f, 360f * percentage / 100f, true, fillPaint);
    }
}
