/*
 * A composite view that stacks a message label above a selection button and passes the button's
 * selected index on to an optional listener. Set hands the styles and texts to the button and the
 * message text to the label. setLayoutParams lays out both children from the explicit pixel size
 * it receives.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

public class lgSelView extends FrameLayout {
    private FrameLayout MainV;
    private TextView Msg;
    private lxSelBtn SelBtn;
    private Context Cntx;

    public interface onSelBtnClick {
        void onClick(int selPos);
    }

    private onSelBtnClick Interface;

    /**
     * This replaces any earlier listener. Passing null silences clicks, because the forwarding
     * callback checks for null at click time.
     */
    public void setOnBtnClick(onSelBtnClick interf) {
        this.Interface = interf;
    }

    public lgSelView(Context context) {
        super(context);
        Init(context);
    }

    public lgSelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lgSelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Every constructor runs this, so the children and the forwarding listener exist however the
     * view is created. The layout is inflated with this view as its parent, so the lookups below
     * search this view's own subtree.
     */
    private void Init(Context cnt) {
        Cntx = cnt;
        View v = LayoutInflater.from(cnt).inflate(R.layout.lgsel_view, this, true);
        MainV = v.findViewById(R.id.lgSelViewMianV);
        Msg = v.findViewById(R.id.lgSelViewMsg);
        SelBtn = v.findViewById(R.id.lgSelViewSelBtn);
        // The forwarding listener is installed once and reads Interface only when a click happens,
        // so setOnBtnClick may be called before or after construction.
        SelBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int selPos) {
                if (Interface != null) {
                    Interface.onClick(selPos);
                }
            }
        });
    }

    /**
     * This only sets styles and texts. Positions and the message text size come from
     * setLayoutParams.
     */
    public void Set(int HruBg, int[] HruTxStyle, int[] SelectTxStyle, String Hru, String Tx1, String Tx2, String msg) {
        SelBtn.Set(HruBg, HruTxStyle, SelectTxStyle, Hru, Tx1, Tx2);
        Msg.setText(msg);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative values are the MATCH_PARENT and WRAP_CONTENT constants rather than pixel sizes,
        // so layout is skipped and the children keep their earlier frames.
        if (params.width < 0 || params.height < 0) return;
        float mW = params.width;
        float mH = params.height;
        // L is a 2% left inset and W the remaining width. For 400x100, L is 8 and W is 392, so L
        // plus W reaches the right edge. The message fills the top half (0 to 50) and the button
        // the bottom half (from 50), and the message text is 25px.
        float L = mW * 0.02f;
        float W = mW - L;
        cybeRel.setViewFLayout(L, 0, W, mH / 2, Msg);
        cybeRel.setViewFLayout(L, mH / 2, W, mH / 2, SelBtn);
        Msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, mH * 0.25f);
    }

}
