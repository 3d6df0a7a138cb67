/*
 * Shows a panel for editing a height and a distance, each through a numeric field with plus and
 * minus steppers, with two mode tabs and Save and Cancel buttons. Init inflates the layout,
 * registers the listeners and loads the stored values. OnUpdateData rereads the default
 * SharedPreferences into oldValue, applies the stored mode through onHandSel and fills both
 * fields. setLayoutParams computes every child's pixel geometry from the size it is given, and the
 * soft-keyboard listener reuses those sizes to move the panel. Save only reports through Callback
 * whether the fields differ from oldValue; saveData does the storing, and getValue builds a
 * rescaled WeiLanValue from the fields.
 */
package com.FenriBex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.SoftKeyBoardListener;
import com.cybeRel.cybeRel;
import com.zalmeRa.lxSMRule;
import com.elveNia.RegionNumEditText;
import com.elveNia.lxImg;

import java.util.Locale;

/*
* 围栏 高度/距离 设置的弹出View
* */
public class lgHDPanelView extends FrameLayout {
    public static final String TAG = "lgHDPanelView";

    private Context Cntx;
    /**
     * CtrlV is the panel that gets moved and given a background; Height and Distance are row
     * containers whose children are positioned in each row's own coordinates.
     */
    private FrameLayout MainV, CtrlV, Height, Distance;

    private TextView NewHand, OldHand;
    private TextView SaveBtn, CancleBtn;

    private View line;
    private TextView HeightTx, DisTx, HUnit, DisUnit;
    private RegionNumEditText HeightEd, DisEd;
    private lxImg HAddBtn, HSubBtn, DAddBtn, DSubBtn;

    private int MaxH = 100, MinH = 0;
    private int MaxD = 100 * 5, Min = 0;

    private enum HandMode {
        New, Old
    }

    /**
     * Selected tab. onHandSel sets it on tab taps and getLocalValue sets it from the stored flag;
     * isChange, getValue and saveData read it.
     */
    public HandMode Mode = HandMode.New;//当前状态

    /**
     * Snapshot of the persisted values, refilled by getLocalValue on each OnUpdateData. isChange
     * compares the fields against it, and onHandSel uses its flag to decide which tab shows the
     * stored numbers.
     */
    public final WeiLanValue oldValue = new WeiLanValue();

    /**
     * Returns the snapshot, not the field contents; the current edits are read through getValue.
     */
    public int getValueHeight() {
        return oldValue.Height;
    }

    public int getValueDis() {
        return oldValue.Distance;
    }

    /**
     * Every constructor funnels into Init, so the panel works whether it is built in code or
     * inflated from XML.
     */
    public lgHDPanelView(Context context) {
        super(context);
        Init(context);
    }

    public lgHDPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lgHDPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context cxt) {
        Cntx = cxt;
        // With attachToRoot true, the layout's children go inside this FrameLayout and the call
        // returns this view, so the lookups below search its subtree.
        View v = LayoutInflater.from(cxt).inflate(R.layout.lg_hdpanel_view, this, true);

        MainV = v.findViewById(R.id.lgHDPanelViewMainV);
        MainV.setAlpha(0.8f);
        CtrlV = v.findViewById(R.id.lgHDPanelViewCtrlV);
        Height = v.findViewById(R.id.lgHDPanelViewHeight);
        Distance = v.findViewById(R.id.lgHDPanelViewDistance);
        NewHand = v.findViewById(R.id.lgHDPanelViewNewHand);
        OldHand = v.findViewById(R.id.lgHDPanelViewOldHand);
        SaveBtn = v.findViewById(R.id.lgHDPanelViewSaveBtn);
        CancleBtn = v.findViewById(R.id.lgHDPanelViewCancelBtn);
        line = v.findViewById(R.id.lgHDPanelViewLine);

        HeightTx = v.findViewById(R.id.lgHDPanelViewHeightTx);
        DisTx = v.findViewById(R.id.lgHDPanelViewDisTx);
        HUnit = v.findViewById(R.id.lgHDPanelViewHeightUnit);
        DisUnit = v.findViewById(R.id.lgHDPanelViewDisUnit);
        HeightEd = v.findViewById(R.id.lgHDPanelViewHeightEd);
        DisEd = v.findViewById(R.id.lgHDPanelViewDisEd);

        HAddBtn = v.findViewById(R.id.lgHDPanelViewHAddBtn);
        HAddBtn.Init(false, R.mipmap.add_btn_nor, R.mipmap.add_btn_pre);
        HSubBtn = v.findViewById(R.id.lgHDPanelViewHSubBtn);
        HSubBtn.Init(false, R.mipmap.sub_btn_nor, R.mipmap.sub_btn_pre);
        DAddBtn = v.findViewById(R.id.lgHDPanelViewDAddBtn);
        DAddBtn.Init(false, R.mipmap.add_btn_nor, R.mipmap.add_btn_pre);
        DSubBtn = v.findViewById(R.id.lgHDPanelViewDSubBtn);
        DSubBtn.Init(false, R.mipmap.sub_btn_nor, R.mipmap.sub_btn_pre);

        NewHand.setText(Cntx.getString(R.string.HD_NewHand));
        OldHand.setText(Cntx.getString(R.string.HD_OldHand));
        HeightTx.setText(Cntx.getString(R.string.HD_Height));
        DisTx.setText(Cntx.getString(R.string.HD_Distance));
        DisUnit.setText(Cntx.getString(R.string.HD_Unit));
        HUnit.setText(Cntx.getString(R.string.HD_Unit));
        // OnUpdateData with a null fix loads the stored values, so the panel shows them from
        // construction on.
        onClick();
        OnUpdateData(null, false);
    }

    /**
     * Holder for the mode flag and the two numbers; the key constants name the SharedPreferences
     * entries used by getLocalValue and saveData. The no-argument form is filled field by field,
     * while the three-argument form rescales its inputs.
     */
    public static class WeiLanValue {
        public static final String keyNewHand = "NewHand";
        public static final String keyHeight = "Height";
        public static final String keyDistance = "Distance";
        public boolean isNewHand;
        public int Distance, Height;

        public WeiLanValue() {
        }

        public WeiLanValue(boolean isNH, int D, int H) {
            isNewHand = isNH;
            // Values above 50 are compressed: the first 50 are kept and the excess is divided by
            // 1.6. D=100 gives 50 + 50/1.6 = 81.25, truncated to 81; D of 50 or less passes
            // through unchanged.
            if (D > 50)
                Distance = (int) (50 + (D - 50) / 1.6f);
            else Distance = D;
            // Height divides its excess by 2, so H=100 gives 75 and H=30 stays 30. Only this
            // constructor scales; saveData writes the raw field values.
            if (H > 50)
                Height = (int) (50 + (H - 50) / 2.0f);
            else Height = H;
            Log.d(TAG, "DISTANCE==" + Distance);
            Log.d(TAG, "heighet==" + Height);
        }
    }

    /**
     * getLocalValue must run first, because it sets both oldValue and Mode, which onHandSel then
     * reads to choose the limits and the shown values. The GPS fix appears only in log output; the
     * fields end up showing the stored values whatever gps and isMulty are.
     */
    public void OnUpdateData(lxSMRule.GpsInfo gps, boolean isMulty) {
        getLocalValue(oldValue);
        onHandSel(Mode);
        if (gps != null && isMulty)
            Log.d(TAG, "OnUpdateData:   hei:" + (int) (gps.getFence_Altitude()) + "   d:" + (int) (gps.getFence_Distance()));
        Log.d(TAG, "getLocalValue:    Height:" + (gps != null && isMulty ? (int) gps.getFence_Altitude() : oldValue.Height) + "    Distance:" + (gps != null && isMulty ? (int) gps.getFence_Distance() : oldValue.Distance) + "   Mode:" + (Mode == HandMode.New) + "");
        // Writes the stored numbers again as text with English digits, after onHandSel has already
        // set them through setVl.
        HeightEd.setText(String.format(Locale.ENGLISH, "%s", oldValue.Height));
        DisEd.setText(String.format(Locale.ENGLISH, "%s", oldValue.Distance));
    }

    /**
     * Tab taps call onHandSel, the four steppers change their field by 1, Save and Cancel go to
     * mCallback, and the keyboard listener repositions CtrlV.
     */
    private void onClick() {
        HeightEd.setTextWatcher();
        DisEd.setTextWatcher();
        /*mainv 拦截点击事件*/
        MainV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        NewHand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHandSel(HandMode.New);
            }
        });
        OldHand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHandSel(HandMode.Old);
            }
        });
        HAddBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each stepper first requires both fields to lie within their current min and max.
                // Height is checked first; if a field is out of range, its range message is shown
                // instead of stepping.
                if (HeightEd.getVl() <= HeightEd.max && HeightEd.getVl() >= HeightEd.min)
                    if (DisEd.getVl() <= DisEd.max && DisEd.getVl() >= DisEd.min)
                        HeightEd.EdVlChange(true, 1);
                    else
                        cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_DisErr), DisEd.min, DisEd.max));
                else
                    cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_HeightErr), HeightEd.min, HeightEd.max));
            }
        });
        HSubBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeightEd.getVl() <= HeightEd.max && HeightEd.getVl() >= HeightEd.min)
                    if (DisEd.getVl() <= DisEd.max && DisEd.getVl() >= DisEd.min)
                        HeightEd.EdVlChange(false, 1);
                    else
                        cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_DisErr), DisEd.min, DisEd.max));
                else
                    cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_HeightErr), HeightEd.min, HeightEd.max));

            }
        });
        // Same range checks as the height steppers, but only DisEd is stepped.
        DAddBtn.setOnClickListener(v -> {
            if (HeightEd.getVl() <= HeightEd.max && HeightEd.getVl() >= HeightEd.min)
                if (DisEd.getVl() <= DisEd.max && DisEd.getVl() >= DisEd.min)
                    DisEd.EdVlChange(true, 1);
                else
                    cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_DisErr), DisEd.min, DisEd.max));
            else
                cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_HeightErr), HeightEd.min, HeightEd.max));

        });
        DSubBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeightEd.getVl() <= HeightEd.max && HeightEd.getVl() >= HeightEd.min)
                    if (DisEd.getVl() <= DisEd.max && DisEd.getVl() >= DisEd.min)
                        DisEd.EdVlChange(false, 1);
                    else
                        cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_DisErr), DisEd.min, DisEd.max));
                else
                    cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_HeightErr), HeightEd.min, HeightEd.max));

            }
        });
        SaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save stores nothing itself. With both values in range, it reports through
                // onSaveData whether anything differs from oldValue, and it does nothing when no
                // callback is set.
                if (HeightEd.getVl() <= HeightEd.max && HeightEd.getVl() >= HeightEd.min)
                    if (DisEd.getVl() <= DisEd.max && DisEd.getVl() >= DisEd.min) {
                        if (mCallback != null)
                            mCallback.onSaveData(lgHDPanelView.this, isChange());

                    } else
                        cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_DisErr), DisEd.min, DisEd.max));
                else
                    cybeRel.lgShowMsg(Cntx, String.format(Locale.ENGLISH, Cntx.getString(R.string.set_tip_HeightErr), HeightEd.min, HeightEd.max));
            }
        });
        CancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only notifies; the fields keep their edited values until the next
                // OnUpdateData reloads them.
                if (mCallback != null)
                    mCallback.onBtnMiss(lgHDPanelView.this);
            }
        });

        // The cast requires the view to be created with an Activity context; any other Context
        // throws ClassCastException here, during construction.
        SoftKeyBoardListener.setListener((Activity) Cntx, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.d(TAG, "keyBoardShow: " + height);
                // Lifts the panel using the sizes from setLayoutParams. With Vh=1000, Ch=450,
                // BtnH=90 and a 400 px keyboard, top = (1000 - 400 + 90 - 450) / 2 = 120, against
                // 275 when centred; the horizontal position stays centred.
                float VY = (Vh - height + BtnH - Ch) / 2;
                cybeRel.setViewFLayout((Vw - Cw) / 2, VY, Cw, Ch, CtrlV);
            }

            @Override
            public void keyBoardHide() {
                Log.d(TAG, "keyBoardHide: ");
                // Restores the centred top, (Vh - Ch) / 2.
                cybeRel.setViewFLayout((Vw - Cw) / 2, (Vh - Ch) / 2, Cw, Ch, CtrlV);
            }
        });
    }

    /**
     * May stay null, in which case Save and Cancel do nothing after their range checks.
     */
    public Callback mCallback = null;

    public void setCallback(Callback cbk) {
        mCallback = cbk;
    }

    /**
     * Layout sizes in pixels. All stay 0 until setLayoutParams receives a fixed width and height,
     * so keyboard events before that place CtrlV using zeros.
     */
    float BtnH = 0, Ch = 0, Cw = 0, Vh = 0, Vw = 0;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes are the MATCH_PARENT and WRAP_CONTENT markers, not pixels; in that case
        // the params are still applied, but no child geometry is computed.
        if (params.width >= 0 && params.height >= 0) {

            Vw = params.width;
            Vh = params.height;
            // The panel takes 45% of the view height, with width 2.1 times its height. For a 1000
            // px tall view, Ch=450, Cw=945 and BtnH=90, and most text is 0.38 * 90 = 34.2 px.
            Ch = Vh * 0.45f;
            Cw = Ch * 2.1f;
            cybeRel.setViewFLayout((Vw - Cw) / 2, (Vh - Ch) / 2, Cw, Ch, CtrlV);
            BtnH = Ch * 0.2f;
            // Continuing the 1000 px example: the tabs sit at 0 with height CtrlH=135, and each
            // row plus the gap Lt2=13.5 advances fl_T. Height starts at 148.5, Distance at 252 and
            // the Save/Cancel row at 355.5, ending at 445.5, inside Ch=450.
            float Lt = Cw * 0.07f, CtrlH = Ch * 0.3f, Lt2 = Ch * 0.03f, fl_T = 0;
            NewHand.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            OldHand.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            HeightTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            DisTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            DisUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            HUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            HeightEd.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.28f);
            DisEd.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.28f);
            SaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);
            CancleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.38f);

            cybeRel.setViewFLayout(0, fl_T, Cw / 2, CtrlH, NewHand);
            cybeRel.setViewFLayout(Cw / 2, fl_T, Cw / 2, CtrlH, OldHand);
            fl_T += CtrlH + Lt2;

            cybeRel.setViewFLayout(0, fl_T, Cw, BtnH, Height);
            fl_T += BtnH + Lt2;

            cybeRel.setViewFLayout(0, fl_T, Cw, BtnH, Distance);
            fl_T += BtnH + Lt2;

            // Save and Cancel split the width around a 2 px divider at Cw / 2.
            cybeRel.setViewFLayout(0, fl_T, Cw / 2 - 1, BtnH, SaveBtn);
            cybeRel.setViewFLayout(Cw / 2 - 1, fl_T, 2, BtnH, line);
            cybeRel.setViewFLayout(Cw / 2 + 1, fl_T, Cw / 2 - 1, BtnH, CancleBtn);

            // Each RefitText result is used as that label's width. Both rows place their steppers,
            // editor and unit at the same x offsets, so the controls line up in columns.
            float HTxLen = cybeRel.RefitText(HeightTx);
            float DTxLen = cybeRel.RefitText(DisTx);
            float Ed_W = Cw * 0.25f;
            float Ed_H = BtnH * 0.65f;
            float Btn_W = Ed_H * 1.5f;
            float Txunit = cybeRel.RefitText(DisUnit);

            cybeRel.setViewFLayout(Lt, 0, HTxLen, BtnH, HeightTx);
            // Each control starts 1 px before the previous one ends, so neighbouring borders
            // overlap. Steppers and editors are centred vertically in the row at (BtnH - Ed_H) /
            // 2.
            cybeRel.setViewFLayout(Lt + HTxLen + Lt, (BtnH - Ed_H) / 2, Btn_W, Ed_H, HAddBtn);//button 1
            cybeRel.setViewFLayout(Lt + HTxLen + Lt + (Btn_W - 1), (BtnH - Ed_H) / 2, Ed_W, Ed_H, HeightEd);
            cybeRel.setViewFLayout(Lt + HTxLen + Lt + (Btn_W - 1) + (Ed_W - 1), (BtnH - Ed_H) / 2, Btn_W, Ed_H, HSubBtn);//button 2
            cybeRel.setViewFLayout(Lt + HTxLen + Lt + (Btn_W - 1) + (Ed_W - 1) + (Btn_W + Lt), 0, Txunit, BtnH, HUnit);

            cybeRel.setViewFLayout(Lt, 0, DTxLen, BtnH, DisTx);
            cybeRel.setViewFLayout(Lt + HTxLen + Lt, (BtnH - Ed_H) / 2, Btn_W, Ed_H, DAddBtn);//button 1
            cybeRel.setViewFLayout(Lt + HTxLen + Lt + (Btn_W - 1), (BtnH - Ed_H) / 2, Ed_W, Ed_H, DisEd);
            cybeRel.setViewFLayout(Lt + HTxLen + Lt + (Btn_W - 1) + (Ed_W - 1), (BtnH - Ed_H) / 2, Btn_W, Ed_H, DSubBtn);//button 2
            cybeRel.setViewFLayout(Lt + HTxLen + Lt + (Btn_W - 1) + (Ed_W - 1) + (Btn_W + Lt), 0, Txunit, BtnH, DisUnit);

            // Dt is the width left over at the right of the rows. It becomes OldHand's right
            // padding, while NewHand gets Lt as its left padding.
            float Dt = Cw - (Lt + HTxLen + Lt + (Btn_W - 1) + (Ed_W - 1) + (Btn_W + Lt) + Txunit);


            // Save and Cancel place a rounding of 0.2 * BtnH in different slots of the radius
            // array, so each rounds a different corner of the bottom row.
            cybeRel.setRadius(0xFF3FB2DC, 1, 0, new float[]{0, 0, 0, 0, 0, 0, 0.2f * BtnH, 0.2f * BtnH}, SaveBtn);
            cybeRel.setRadius(0xFF3FB2DC, 0, 0, new float[]{0, 0, 0, 0, 0.2f * BtnH, 0.2f * BtnH, 0, 0}, CancleBtn);
            cybeRel.setTextClickClr(Cntx, SaveBtn, 0xFFFFFFFF, 0xFFFFA500);
            cybeRel.setTextClickClr(Cntx, CancleBtn, 0xFFFFFFFF, 0xFFFFA500);
            NewHand.setPadding((int) Lt, 0, 0, 0);
            OldHand.setPadding(0, 0, (int) Dt, 0);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    /**
     * Switching tabs resets both fields rather than keeping edits. The limits become 30 and 100 on
     * the new tab, or 100 and 500 on the old one. The tab matching the stored flag shows the
     * stored numbers; the other shows the same numbers it passes to setRegion. For example, with a
     * stored old-mode height of 60, the new tab shows 30 and 100 and the old tab shows 60.
     */
    private void onHandSel(HandMode Mod) {
        Mode = Mod;
        NewHand.setTextColor(Mod == HandMode.New ? 0xffffffff : 0xff8aa6b2);
        OldHand.setTextColor(Mod == HandMode.Old ? 0xffffffff : 0xff8aa6b2);
        CtrlV.setBackgroundResource(Mod == HandMode.New ? R.mipmap.weilan_bg_new : R.mipmap.weilan_bg_old);
        HeightEd.setRegion(Mod == HandMode.New ? 30 : 100, 0);
        DisEd.setRegion(Mod == HandMode.New ? 100 : 500, 0);
        if (oldValue.isNewHand) {
            HeightEd.setVl(Mod == HandMode.New ? oldValue.Height : 100);
            DisEd.setVl(Mod == HandMode.New ? oldValue.Distance : 500);
        } else {
            HeightEd.setVl(Mod == HandMode.New ? 30 : oldValue.Height);
            DisEd.setVl(Mod == HandMode.New ? 100 : oldValue.Distance);
        }
    }

    /**
     * Reads the default SharedPreferences; an absent flag counts as new mode. For a missing
     * number, the default depends on the flag just read: 30 and 100 for new mode, 100 and 500
     * otherwise. It also overwrites Mode, so calling it discards an unsaved tab choice.
     */
    public void getLocalValue(WeiLanValue vl) {
        SharedPreferences Sp = PreferenceManager.getDefaultSharedPreferences(Cntx);
        vl.isNewHand = Sp.getBoolean(WeiLanValue.keyNewHand, true);
        vl.Height = Sp.getInt(WeiLanValue.keyHeight, vl.isNewHand ? 30 : 100);
        vl.Distance = Sp.getInt(WeiLanValue.keyDistance, vl.isNewHand ? 100 : 500);
        Mode = vl.isNewHand ? HandMode.New : HandMode.Old;
    }

    /**
     * True when either field or the selected tab differs from the snapshot taken at the last
     * OnUpdateData, not from what is in storage now.
     */
    public boolean isChange() {
        return oldValue.Distance != DisEd.getVl() || oldValue.Height != HeightEd.getVl() || oldValue.isNewHand != (Mode == HandMode.New);
    }

    /**
     * Goes through the scaling constructor, so a distance field of 100 comes back as 81.
     */
    public WeiLanValue getValue() {
        return new WeiLanValue(Mode == HandMode.New, DisEd.getVl(), HeightEd.getVl());
    }

    /**
     * Persists the raw field values and the tab without updating oldValue, so isChange keeps
     * comparing against the old snapshot until OnUpdateData runs again. commit writes
     * synchronously and returns whether it succeeded.
     */
    public boolean saveData() {
        SharedPreferences.Editor Sp = PreferenceManager.getDefaultSharedPreferences(Cntx).edit();
        Sp.putInt(WeiLanValue.keyDistance, DisEd.getVl());
        Sp.putInt(WeiLanValue.keyHeight, HeightEd.getVl());
        Sp.putBoolean(WeiLanValue.keyNewHand, Mode == HandMode.New);
        Log.d(TAG, "saveData: d:" + DisEd.getVl() + "   h:" + HeightEd.getVl());
        return Sp.commit();
    }

    /**
     * NeedSave carries the isChange result at the moment Save was tapped; onBtnMiss is fired by
     * Cancel.
     */
    public interface Callback {
        void onSaveData(lgHDPanelView view, boolean NeedSave);

        void onBtnMiss(lgHDPanelView view);
    }
}
