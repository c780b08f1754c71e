package com.dornenex.militarybinoculars.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The zoom roller: a row of ridges that moves with the drag.
 */
public class RollerView extends View {

    private static final float RIDGE_SPACING = 24;

    private final Paint paint = new Paint();
    private float offset;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    /**
     * Moves the ridges by the drag step.
     */
    public void setStep(float step) {
        // Java's % keeps the sign, so the sum is taken modulo twice to stay within [0, 24).
        // Example: offset 10 and step -30 give -20 % 24 = -20, plus 24 is 4, and 4 % 24 = 4.
        offset = ((offset + step) % RIDGE_SPACING + RIDGE_SPACING) % RIDGE_SPACING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);
        paint.setColor(Color.LTGRAY);
        for (float x = offset; x < getWidth(); x += RIDGE_SPACING) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
