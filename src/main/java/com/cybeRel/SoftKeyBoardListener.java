/*
 * Each call to setListener makes its own instance to hold the last visible height, and hooks a
 * global-layout listener on the decor view. The first layout only records the height.
 */
package com.cybeRel;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Tells when the soft keyboard opens (with its height) and closes, from the window's visible height. */
public class SoftKeyBoardListener {
    private int visibleHeight;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide();
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        final SoftKeyBoardListener state = new SoftKeyBoardListener();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            if (state.visibleHeight == 0) {
                state.visibleHeight = height;
            } else if (state.visibleHeight - height > 200) {
                listener.keyBoardShow(state.visibleHeight - height);
                state.visibleHeight = height;
            } else if (height - state.visibleHeight > 200) {
                listener.keyBoardHide();
                state.visibleHeight = height;
            }
        });
    }
}
