/*
 * A status bar that shows a positioning icon, a count and a status text, with the colors, icon
 * index and text chosen by setState from a mode code and the count. setLayoutParams caches the
 * pixel width and height and derives the spacing unit Idn from the height, then calls setFrame.
 * setFrame centres the icon-plus-text group horizontally using the measured text width. setState
 * calls setFrame again after changing the text, because the new text width and the state both
 * change the geometry. The public state field records the last mode chosen.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.util.Locale;

public class lgStateBarView extends FrameLayout {
    private static final String TAG = "lgStateBarView";
    private Context Cntx;
    private lxTextImg StaIcon;
    private TextView StaNum, StaTx;
    public State state = State.NoGps;

    /**
     * These text colors are picked by index in setState. Index 1 is used for weak GPS and both
     * optical modes, and index 2 for normal GPS.
     */
    private int[] txtCor = new int[]{0xFFFF5B5B, 0xFFFFD800, 0xFF48FF00};
    /**
     * This array is given to StaIcon in Init. setState later passes StaIcon indices 1, 2 and 3 for
     * the weak, normal and optical cases, matching the order listed here.
     */
    private int[] ImgIds = new int[]{
            R.mipmap.no_gps
            , R.mipmap.weak_gps
            , R.mipmap.nor_gps
            , R.mipmap.optical_icon};

    /**
     * These hold -1 until setLayoutParams receives a non-negative size.
     */
    private float mWidth = -1, mHeight = -1, Idn = -1;

    public lgStateBarView(Context context) {
        super(context);
        Init(context);
    }

    public lgStateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lgStateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context cnt) {
        this.Cntx = cnt;
        View v = LayoutInflater.from(cnt).inflate(R.layout.lg_state_view, this, true);
        StaIcon = v.findViewById(R.id.lgStateIcon);
        StaIcon.Set(ImgIds);
        StaNum = v.findViewById(R.id.lgStateNum);
        StaTx = v.findViewById(R.id.lgStateTx);
    }

    /**
     * Modes 0 and 2 both set state to Optical and hide the count; they differ only in the status
     * string. In mode 1 the count is shown, and a count of 5 or less means weak while 6 or more
     * means normal. Any other mode changes only the count text before the relayout.
     */
    public void setState(int Mode, int num) {
        StaNum.setText(String.format(Locale.ENGLISH, "%d", num));
        if (Mode == 0) {
            state = State.Optical;
            StaTx.setTextColor(txtCor[1]);
            StaTx.setText(Cntx.getString(R.string.bar_state_NoOpt));
            StaIcon.setState(3);
            StaNum.setVisibility(View.GONE);
        }

        if (Mode == 1) {
            StaNum.setVisibility(View.VISIBLE);
            if (num <= 5) {
                state = State.WeakGps;
                StaTx.setTextColor(txtCor[1]);
                StaTx.setText(Cntx.getString(R.string.bar_state_WeakGps));
                StaIcon.setState(1);
                StaNum.setTextColor(txtCor[1]);
            } else {
                state = State.Normal;
                StaTx.setTextColor(txtCor[2]);
                StaTx.setText(Cntx.getString(R.string.bar_state_NorGps));
                StaIcon.setState(2);
                StaNum.setTextColor(txtCor[2]);
            }
        }

        if (Mode == 2) {
            state = State.Optical;
            StaTx.setTextColor(txtCor[1]);
            StaTx.setText(Cntx.getString(R.string.bar_state_Optical));
            StaIcon.setState(3);
            StaNum.setVisibility(View.GONE);
        }
        // The status text and icon size have just changed, so the frames are recomputed from the
        // cached size.
        setFrame(mWidth, mHeight);
    }

    /**
     * Example with mW 300, mH 40, Idn 6 in a non-optical state: iH is 40, iW is 60 and the text is
     * 16px. If txtW is 100, L is (300-60-100-6)/2 = 67, and the text starts at 67+60+18 = 145. The
     * count overlays the top half of the icon (height 20) at 12px. In the Optical state iH and iW
     * are 24, so the icon top is (40-24)/2 = 8.
     */
    private void setFrame(float mW, float mH) {
        StaTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, mH * 0.4f);
        float iH = state == State.Optical ? mH * 0.6f : mH;
        float iW = state == State.Optical ? iH * 1 : iH * 1.5f;
        // txtW is the width that cybeRel.RefitText reports for the current text, so the text size
        // must be set before this call.
        float txtW = cybeRel.RefitText(StaTx);
        float L = (mW - iW - txtW - Idn) / 2;
        Log.d(TAG, "setFrame: " + (state == State.Optical));
        Log.d(TAG, "setFrame: " + txtW);
        cybeRel.setViewFLayout(L, (mH - iH) / 2, iW, iH, StaIcon);
        cybeRel.setViewFLayout(L, 0, iW, iH * 0.5f, StaNum);
        cybeRel.setViewFLayout(L + (iW + Idn * 3), 0, txtW, mH, StaTx);
        StaNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, mH * 0.3f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        float mW = params.width;
        float mH = params.height;
        this.mWidth = mW;
        this.mHeight = mH;
        // Idn is 15% of the height. It is the gap unit in setFrame: it is subtracted once when
        // centring, and the text starts three units after the icon.
        Idn = mH * 0.15f;
        setFrame(mW, mH);
    }

    public enum State {
        Normal, WeakGps, NoGps, Optical
    }
}
