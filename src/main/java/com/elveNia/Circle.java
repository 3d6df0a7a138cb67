package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: SetCircleNum dots side by side, spread evenly over the width and centred in the
 * height; the one given to choose is drawn in the selected colour.
 */
public class Circle extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int CircleNum = 0;
    private int SelIndex = 0;
    private int NorColor = 0xFFB0BEC5;
    private int SelColor = 0xFF3FB2DC;

    public Circle(Context context) {
        super(context);
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void SetCircleNum(int num) {
        CircleNum = num;
        invalidate();
    }

    public void choose(int index) {
        SelIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (CircleNum < 1) return;
        // Each dot gets an equal cell of the width; its radius is a quarter of the cell or of the
        // height, whichever is smaller. With 5 dots on 400x80 the cells are 80 wide and r is 20.
        float cellW = getWidth() / (float) CircleNum;
        float r = Math.min(cellW, getHeight()) * 0.25f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < CircleNum; i++) {
            mPaint.setColor(i == SelIndex ? SelColor : NorColor);
            canvas.drawCircle(cellW * i + cellW / 2f, cy, r, mPaint);
        }
    }
}
