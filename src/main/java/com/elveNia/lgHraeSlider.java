package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybeRel.cybeRel;

/**
 * Virtual joystick: a base image with a thumb that follows the finger and springs back to the
 * centre on release. xPercent/yPercent run 0..1 (left/bottom small, right/top big) and are exactly
 * 0.5 at rest. Needs exact LayoutParams (setViewFLayout).
 */
public class lgHraeSlider extends FrameLayout {
    private static final String TAG = "lgHraeSlider";

    /** Four flags in the order left, top, right, bottom. */
    public static class lgb4 {
        public boolean l, t, r, b;

        public lgb4(boolean l, boolean t, boolean r, boolean b) {
            this.l = l;
            this.t = t;
            this.r = r;
            this.b = b;
        }
    }

    /** Four values in the order left, top, right, bottom. */
    public static class lgf4 {
        public float l, t, r, b;

        public lgf4(float l, float t, float r, float b) {
            this.l = l;
            this.t = t;
            this.r = r;
            this.b = b;
        }
    }

    public static class lgf2 {
        public float x, y;

        public lgf2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private ImageView BgImg;
    private View ThView;

    private lgb4 EnMg = new lgb4(true, true, true, true);   // which margins apply
    private lgf4 Margin = new lgf4(0, 0, 0, 0);             // px kept free at each edge
    private lgf2 Ofst = new lgf2(0, 0);                     // px shift of the base from the centre
    private lgf2 Virtual = new lgf2(0, 0);                  // dead zone per axis, share of 0..1
    private boolean UpTouchHidden = false;

    private volatile float xPer = 0.5f, yPer = 0.5f;
    private float mW = -1, mH = -1;
    private float Cx = 0, Cy = 0, tCx = 0, tCy = 0, BgS = 0, ThS = 0, R = 0;
    private boolean isTouch = false;
    private int PointerId = -1;

    public lgHraeSlider(Context context) {
        super(context);
        Init(context);
    }

    public lgHraeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lgHraeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context cnt) {
        BgImg = new ImageView(cnt);
        BgImg.setScaleType(ImageView.ScaleType.FIT_XY);
        ThView = new View(cnt);
        addView(BgImg);
        addView(ThView);
    }

    public float xPercent() {
        return xPer;
    }

    public float yPercent() {
        return yPer;
    }

    public void setBgImg(int res) {
        BgImg.setImageResource(res);
    }

    public void setEnMg(lgb4 en) {
        EnMg = en;
        setFrame();
    }

    public void setMargin(lgf4 mg) {
        Margin = mg;
        setFrame();
    }

    public void setOfst(lgf2 of) {
        Ofst = of;
        setFrame();
    }

    public void setVirtual(lgf2 vr) {
        Virtual = vr;
    }

    /**
     * true: the stick is hidden until touched and appears where the finger lands; false: it stays
     * at its place and is grabbed by touching its base.
     */
    public void setEnableUpTouchHidden(boolean enable) {
        UpTouchHidden = enable;
        onShow(!UpTouchHidden || isTouch);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        mW = params.width;
        mH = params.height;
        setFrame();
    }

    /**
     * The base is a square of 0.6 of the free area's shorter side, centred in the area and moved by
     * Ofst; the thumb is 0.4 of the base and travels R = (base - thumb) / 2 each way. Example: a
     * 700x900 view without margins gives a 420 px base at (140,240), a 168 px thumb and R 126.
     */
    private void setFrame() {
        if (mW < 0 || mH < 0) return;
        float l = EnMg.l ? Margin.l : 0, t = EnMg.t ? Margin.t : 0;
        float r = EnMg.r ? Margin.r : 0, b = EnMg.b ? Margin.b : 0;
        float aW = Math.max(0, mW - l - r), aH = Math.max(0, mH - t - b);
        BgS = Math.min(aW, aH) * 0.6f;
        ThS = BgS * 0.4f;
        R = (BgS - ThS) / 2f;
        Cx = l + aW / 2f + Ofst.x;
        Cy = t + aH / 2f + Ofst.y;
        cybeRel.setRadius(0xCCFFFFFF, 2, 0xFF3FB2DC, ThS / 2f, ThView);
        onPlace(Cx, Cy, 0, 0);
        onShow(!UpTouchHidden);
    }

    private void onPlace(float cx, float cy, float dx, float dy) {
        tCx = cx;
        tCy = cy;
        cybeRel.setViewFLayout(cx - BgS / 2f, cy - BgS / 2f, BgS, BgS, BgImg);
        cybeRel.setViewFLayout(cx + dx - ThS / 2f, cy + dy - ThS / 2f, ThS, ThS, ThView);
    }

    private void onShow(boolean show) {
        BgImg.setVisibility(show ? VISIBLE : INVISIBLE);
        ThView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Each axis is clamped on its own, so both reach 0 and 1 (a square gate). A value within
     * Virtual of the centre reads as exactly 0.5.
     */
    private void onMoveTo(float x, float y) {
        if (R <= 0) return;
        float dx = Math.max(-R, Math.min(R, x - tCx));
        float dy = Math.max(-R, Math.min(R, y - tCy));
        float xp = 0.5f + dx / (2f * R);
        float yp = 0.5f - dy / (2f * R);
        xPer = Math.abs(xp - 0.5f) < Virtual.x ? 0.5f : xp;
        yPer = Math.abs(yp - 0.5f) < Virtual.y ? 0.5f : yp;
        onPlace(tCx, tCy, dx, dy);
    }

    private void onRelease() {
        isTouch = false;
        PointerId = -1;
        xPer = 0.5f;
        yPer = 0.5f;
        onPlace(Cx, Cy, 0, 0);
        onShow(!UpTouchHidden);
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX(), y = event.getY();
                if (R <= 0) return false;
                if (UpTouchHidden) {
                    // Floating stick: it appears where the finger lands.
                    onPlace(x, y, 0, 0);
                    onShow(true);
                } else if (Math.abs(x - Cx) > BgS / 2f || Math.abs(y - Cy) > BgS / 2f) {
                    // Outside the base: leave the touch to the views underneath.
                    return false;
                }
                isTouch = true;
                PointerId = event.getPointerId(0);
                getParent().requestDisallowInterceptTouchEvent(true);
                onMoveTo(x, y);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isTouch) return false;
                int idx = event.findPointerIndex(PointerId);
                if (idx < 0) return true;
                onMoveTo(event.getX(idx), event.getY(idx));
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (isTouch && event.getPointerId(event.getActionIndex()) == PointerId) onRelease();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouch) onRelease();
                return true;
        }
        return isTouch;
    }
}
