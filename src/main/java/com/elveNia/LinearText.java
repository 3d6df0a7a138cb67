/*
 * Single-line TextView that scrolls its own text sideways and fades back in after each text
 * change. init() sets single-line marquee mode, posts run() to the view's message queue and
 * attaches the text watcher. run() then reposts itself every 20 ms while the cached text width is
 * larger than the cached view width, and every 500 ms otherwise. onDraw() refreshes those cached
 * widths once after each text change, because afterTextChanged clears isMeasure.
 */
package com.elveNia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * @explain: 单行滚动文字，文字变化时先隐藏再淡入
 */
public class LinearText extends TextView implements Runnable {
    private final static String TAG = "LinearText";
    private int textWidth;
    private int viewWidth;

    boolean isFirst = true;
    ObjectAnimator animator1;
    ObjectAnimator animator2;

    public LinearText(Context context) {
        super(context);
        init();
        isFirst = true;
    }

    public LinearText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        isFirst = true;
    }

    public LinearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        isFirst = true;
    }

    void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();//在xml中也有属性
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        startScroll();
        addTextChangedListener(textWatcher);

        // Both animators are reused for every text change; the watcher sets their timing again
        // before each run.
        animator1 = ObjectAnimator.ofFloat(LinearText.this, "alpha", 0f);
        animator2 = ObjectAnimator.ofFloat(LinearText.this, "alpha", 1f);
    }

    public int getTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        return (int) paint.measureText(str);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Widths are cached on the first draw after each text change, and run() compares these
        // cached values.
        if (!isMeasure) {
            textWidth = getTextWidth();
            viewWidth = this.getWidth();
            isMeasure = true;
        }
    }

    /**
     * Offset kept between run() calls; it is not reset when the text becomes short enough to fit.
     */
    private int currentScrollX = 0;// 初始滚动位置x
    private boolean isMeasure = false;// 测量开关位
    private boolean isRoll = false;// 滚动开关位

    @Override
    public void run() {
        // Example: with text 500 px wide in a 300 px view, the offset grows 3 px every 20 ms. Once
        // scrollX passes 500 it jumps to -300, so the text re-enters from the right edge.
        if (textWidth > viewWidth) {
            currentScrollX += 3;// 滚动速度
            scrollTo(currentScrollX, 0);
            if (getScrollX() > textWidth) {
                currentScrollX = -viewWidth;
                scrollTo(currentScrollX, 0);
            }
            postDelayed(this, 20);
        } else {// 文字长度小于控件的情况
            scrollTo(0, 0);
            postDelayed(this, 500);// 每500毫秒检测一次
        }
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // 开始滚动
        post(this);
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        // 停止滚动
        removeCallbacks(this);
    }

    /**
     * Reports focus at all times, whatever the real focus state, so focus checks inside TextView
     * treat the view as focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged: ");
            // Zero duration hides the view at once; the fade-in then waits 2 s and lasts 2 s, so
            // new text is fully visible about 4 s after the change.
            animator1.setDuration(0);
            animator2.setStartDelay(2000);
            animator2.setDuration(2000);
            animator2.setInterpolator(new LinearInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(animator1, animator2);
            set.start();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: ");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged: ");
            // The next draw measures the new text again.
            isMeasure = false;
        }
    };
}
