/*
 * FrameLayout subclass whose three constructors only pass their arguments to FrameLayout; its own
 * code assigns no value to either TextView field.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextStyleView extends FrameLayout {

    private TextView text1;
    private TextView text2;


    public TextStyleView(Context context) {
        super(context);
    }

    public TextStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
