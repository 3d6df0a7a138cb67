package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.cybeRel;

/**
 * One item of the guide overlay: a hint label and a pointer line that runs from the label toward
 * the control it describes. LnDrct is the side the line leaves from, so Left points at a control
 * on the label's left. Needs Set and then exact LayoutParams (setViewFLayout).
 */
public class InstructionItemView extends FrameLayout {

    public enum LnDrct {
        Left, Top, Right, Bottom
    }

    private TextView TxView;
    private View LnView;
    private LnDrct Drct = LnDrct.Left;
    // Share of the item's length (width for Left/Right, height for Top/Bottom) given to the line.
    private float Lp = 0.35f;
    private float mWidth = -1, mHeight = -1;

    public InstructionItemView(Context context) {
        super(context);
        Init(context);
    }

    public InstructionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public InstructionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context cnt) {
        LnView = new View(cnt);
        LnView.setBackgroundColor(0xFFFFFFFF);
        TxView = new TextView(cnt);
        TxView.setTextColor(0xFFFFFFFF);
        addView(LnView);
        addView(TxView);
    }

    public void Set(int strRes, LnDrct drct) {
        // A label that ends at its line keeps a no-break space there, so its last letter isn't cut.
        TxView.setText(getContext().getString(strRes) + (drct == LnDrct.Right ? "\u00A0" : ""));
        Drct = drct;
        setFrame(mWidth, mHeight);
    }

    public void setLp(float lp) {
        Lp = lp;
        setFrame(mWidth, mHeight);
    }

    public void setTxSize(float px) {
        TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        mWidth = params.width;
        mHeight = params.height;
        setFrame(mWidth, mHeight);
    }

    /**
     * The line is 2 px thick and starts at the control's side; the label takes the rest. Example:
     * Left on 400x100 with Lp 0.35 gives a line 140 long at y 49 and the label from x 140, its text
     * at its start.
     */
    private void setFrame(float W, float H) {
        if (W < 0 || H < 0) return;
        float lw = 2;
        if (Drct == LnDrct.Left || Drct == LnDrct.Right) {
            float len = W * Lp;
            cybeRel.setViewFLayout(Drct == LnDrct.Left ? 0 : W - len, (H - lw) / 2, len, lw, LnView);
            cybeRel.setViewFLayout(Drct == LnDrct.Left ? len : 0, 0, W - len, H, TxView);
            TxView.setGravity((Drct == LnDrct.Left ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
            TxView.setPadding((int) (H * 0.1f), 0, (int) (H * 0.1f), 0);
        } else {
            float len = H * Lp;
            cybeRel.setViewFLayout((W - lw) / 2, Drct == LnDrct.Top ? 0 : H - len, lw, len, LnView);
            cybeRel.setViewFLayout(0, Drct == LnDrct.Top ? len : 0, W, H - len, TxView);
            TxView.setGravity(Gravity.CENTER_HORIZONTAL | (Drct == LnDrct.Top ? Gravity.TOP : Gravity.BOTTOM));
            TxView.setPadding(0, 0, 0, 0);
        }
    }
}
