/*
 * A settings panel with a title, a divider, brightness and saturation sliders limited to 0..100,
 * and a back button that hides the panel. Slider events arrive in onlx2bSliderValueChange. When a
 * command string can be built from the slider value, it is sent through Callback only for Ev.TUp;
 * otherwise the raw slider event is forwarded. onSetDataInFo loads the current slider values from
 * an lgPro stream config. setLayoutParams centres a 3:2 panel that is 60% of the view's height and
 * stacks the children inside it.
 */
package com.FenriBex;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.ixviVan.lgPro;
import com.cybeRel.cybeRel;
import com.elveNia.FilletFrameLayout;
import com.elveNia.lx2ImgSlider;

public class lxImgSetView extends FrameLayout implements lx2ImgSlider.Callback {
    private static final String TAG = "lxImgSetView";
    private FrameLayout MainView;
    private FilletFrameLayout CtrlView;
    private TextView title, backBtn;
    private lx2ImgSlider Brightness, Saturation;
    private View line;
    private Context Cntx;

    /**
     * onlxSettingSliderCbk receives raw slider events when no command can be built.
     * onlxSettingViewCmdCbk receives a finished command string together with its key id.
     */
    public interface Callback {
        void onlxSettingSliderCbk(lxImgSetView view, lx2ImgSlider slider, lx2ImgSlider.Ev ev);

        void onlxSettingViewCmdCbk(lxImgSetView view, int KId, String Cmd);
    }

    /**
     * This field is public, and every use checks it for null first.
     */
    public Callback Interface = null;

    public void setCallback(Callback cbk) {
        this.Interface = cbk;
    }

    public lxImgSetView(Context context) {
        super(context);
        Init(context);
    }

    public lxImgSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxImgSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * The sliders must be found before onClick() runs, because it sets this view as their
     * Interface. line is looked up on this view, which finds it in the same tree because the
     * layout is inflated into this view.
     */
    private void Init(Context cnt) {
        this.Cntx = cnt;
        View view = LayoutInflater.from(cnt).inflate(R.layout.lx_imgset_view, this, true);
        MainView = view.findViewById(R.id.lxImgSetViewMainView);
        CtrlView = view.findViewById(R.id.lxImgSetViewCtrlView);
        title = view.findViewById(R.id.lxImgSetViewTitle);
        Brightness = view.findViewById(R.id.lxImgSetViewBrightness);
        Brightness.Init2Img(R.mipmap.set_brig_icon, Cntx.getString(R.string.set_Brightness), 1);
        Saturation = view.findViewById(R.id.lxImgSetViewSaturation);
        Saturation.Init2Img(R.mipmap.set_saturation_icon, Cntx.getString(R.string.set_Saturation), 1);
        backBtn = view.findViewById(R.id.lxImgSetViewbackBtn);
        line = findViewById(R.id.lxImgSetViewLine);
        Brightness.setBomLimit(0, 100, null, null);
        Saturation.setBomLimit(0, 100, null, null);
        title.setText(cnt.getString(R.string.set_Title));
        backBtn.setText(cnt.getString(R.string.set_back));

        onClick();
    }

    private void onClick() {
        Brightness.Interface = this;
        Saturation.Interface = this;
        // The empty listener makes the backdrop clickable, so taps on it are consumed here instead
        // of reaching views behind the panel.
        MainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden rather than removed, so setting it back to VISIBLE shows it
                // again with its current state.
                setVisibility(GONE);
            }
        });
    }

    /**
     * Both arguments must be non-null, but mDataInFo only guards the call; the slider values are
     * read from lgpro.mStreamCfig. Contrast is logged but has no slider.
     */
    public void onSetDataInFo(lgPro.lgExtendCfg.Mjx mDataInFo, lgPro lgpro) {
        if (mDataInFo != null && lgpro != null) {
            Brightness.setValue(lgpro.mStreamCfig.StBrightness);
            Saturation.setValue(lgpro.mStreamCfig.StSaturation);
            Log.d(TAG, "onSetDataInFo: Brightness:" + lgpro.mStreamCfig.StBrightness + "   Contrast:" + lgpro.mStreamCfig.StContrasts + "   Saturation:" + lgpro.mStreamCfig.StSaturation);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        float mW = params.width;
        float mH = params.height;
        // Example for 1000x500: ctrH is 300, ctrlW 450, titH 75, Spa 12, SliH 60, btnH 45 and btnW
        // 90. The panel sits at (275, 100). The divider is at 75, brightness at 87 and saturation
        // at 159. The back button is at (180, 232.5). Text sizes are 26.25px for the title and
        // 18.75px for the button.
        float ctrH = mH * 0.6f;
        float ctrlW = ctrH * 1.5f;
        float titH = ctrH * 0.25f;
        float Spa = ctrH * 0.04f;
        float SliH = ctrH * 0.2f;
        float btnH = ctrH * 0.15f;
        float btnW = btnH * 2;
        // The corner radii are 10% of the panel's width and height.
        CtrlView.setRound(ctrlW * 0.1f, ctrH * 0.1f);
        cybeRel.setViewFLayout((mW - ctrlW) * 0.5f, (mH - ctrH) * 0.5f, ctrlW, ctrH, CtrlView);
        cybeRel.setViewFLayout(0, 0, ctrlW, titH, title);
        cybeRel.setViewFLayout(0, 0 + titH, ctrlW, 2, line);
        cybeRel.setViewFLayout(0, 0 + titH + Spa, ctrlW, SliH, Brightness);
        cybeRel.setViewFLayout(0, 0 + titH + Spa + SliH + Spa, ctrlW, SliH, Saturation);
        cybeRel.setViewFLayout((ctrlW - btnW) / 2, ctrH - btnH * 1.5f, btnW, btnH, backBtn);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titH * 0.35f);
        backBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, titH * 0.25f);
        cybeRel.setRadius(0x55FFFFFF, 0, 0x55FFFFFF, btnH * 0.2f, backBtn);
        cybeRel.setTextClickClr(Cntx, backBtn, 0xFFEAEAEA, 0x55EAEAEA);


    }


    @Override
    public void onlx2bSliderValueChange(lx2ImgSlider Tb, lx2ImgSlider.Ev ev) {
        // The slider is matched by identity, and its Value is truncated to int before the command
        // is built.
        String Cmd = null;
        if (Brightness == Tb) {
            Cmd = lgPro.lgStrSet.getSetBrightnessCmd((int) Tb.Value);
        }
        if (Saturation == Tb) {
            Cmd = lgPro.lgStrSet.getSetSaturationCmd((int) Tb.Value);
        }
        Log.d(TAG, "onlx2bSliderValueChange: " + TextUtils.isEmpty(Cmd));
        // If neither slider matched or the built command is empty, the raw event is forwarded,
        // whatever its type.
        if (TextUtils.isEmpty(Cmd)) {
            if (Interface != null) {
                this.Interface.onlxSettingSliderCbk(lxImgSetView.this, Tb, ev);
            }
            return;
        }

        // A command is sent only for Ev.TUp. Any other event from a slider that has a command is
        // dropped, so intermediate values produce no command.
        if (ev == lx2ImgSlider.Ev.TUp) {
            if (Interface != null) {
                Log.i(TAG, "自定义效果: " + Cmd);
                this.Interface.onlxSettingViewCmdCbk(lxImgSetView.this, lgPro.lgStrSet.getKId(), Cmd);
            }
        }
    }
}
