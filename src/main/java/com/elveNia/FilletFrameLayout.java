/*
 * On each pass, draw rebuilds a rounded-rectangle path from the view's current size, clips the
 * canvas to it around super.draw, and then restores the canvas.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose background and children are clipped to a rounded rectangle. The corner radii
 * (px) come from setRound; until then nothing is clipped.
 */
public class FilletFrameLayout extends FrameLayout {
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float Rx = 0, Ry = 0;

    public FilletFrameLayout(Context context) {
        super(context);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRound(float rx, float ry) {
        Rx = rx;
        Ry = ry;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping starts only when at least one radius is positive, so the default zero radii
        // draw the normal way.
        if (Rx <= 0 && Ry <= 0) {
            super.draw(canvas);
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, Rx, Ry, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from reaching whatever the parent draws
        // after this view.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
