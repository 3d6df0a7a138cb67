/*
 * Builds a settings screen whose three two-way selectors, resolution picker and hidden reset
 * button write their choices to local storage and read them back on every create and resume.
 * onCreate fills the resolution list, finds and sizes the views, wires the listeners, loads the
 * saved values, then registers itself with the shared device object and connects it. The device is
 * only used here to send a reset. The list drop-down and its button are kept in step through the
 * isListVisit flag.
 */
package com.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.FenriBex.lxSelBtn;
import com.adapter.lgResltionAdapter;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActSet extends ActBasic implements lgPro.Callback{
    /**
     * Created in onSetLayout, so onClick must run after it or setOnItemClick would hit a null
     * adapter.
     */
    private lgResltionAdapter adapter;
    /**
     * Keys for values stored through cybeRel.saveDataInLocal; eRSKey holds the chosen pixel value
     * such as 1080, not a list index.
     */
    public static final String eCapKey = "eCapKey";
    public static final String eRecKey = "eRecKey";
    public static final String eCtrlKey = "eCtrlKey";
    public static final String eRSKey = "eRSKey";

    private FrameLayout TopBar, Setting;
    private View Line;
    private lxImg backBtn;
    private TextView title, CapTx, RecTx, CtrlTx, ReslutionTx, LogTx;
    private lxHTextBtn ReslutionBtn, LogGoBtn,reset;
    private ListView VideoListView;
    private lxSelBtn CapBtn, RecBtn, CtrlBtn;
    /**
     * Shared instance from lxSigPro, so the reset sent here goes to the same object other screens
     * use.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();
    private PlyaViedo mp4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set);
        // The list must be filled before onSetLayout hands it to the adapter and before InitSPData
        // reads index 3 as its default.
        PixList.add(480);
        PixList.add(720);
        PixList.add(1080);
        PixList.add(1440);
        PixList.add(2160);
        // Order matters: views are found, then laid out (which creates the adapter), then
        // listeners are wired, then saved values are applied over the defaults.
        onFindView();
        onSetLayout();
        onClick();
        InitSPData();
        mp4 = new PlyaViedo();
        // The callback is set before Connect so no event raised during connection finds it unset.
        mPro.Interface = this;
        mPro.Connect("172.16.11.1");

    }

    /**
     * One flag drives both the resolution button's selected look and the list's visibility; every
     * place that changes it updates both.
     */
    private boolean isListVisit = false;
    private List PixList = new ArrayList();

    private void onFindView() {
        reset = findViewById(R.id.reset);
        TopBar = findViewById(R.id.ActSetTopBar);
        backBtn = findViewById(R.id.ActSetBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        title = findViewById(R.id.ActSetTitle);
        Line = findViewById(R.id.ActSetLine);
        Setting = findViewById(R.id.ActSetSetting);
        CapTx = findViewById(R.id.ActSetCaptionTx);
        RecTx = findViewById(R.id.ActSetRecTx);
        CtrlTx = findViewById(R.id.ActSetCtrlTx);
        LogTx = findViewById(R.id.ActSetFlyLogTx);
        ReslutionTx = findViewById(R.id.ActSetResolutionTx);

        CapBtn = findViewById(R.id.ActSetCaptionBtn);
        RecBtn = findViewById(R.id.ActSetRecBtn);
        CtrlBtn = findViewById(R.id.ActSetCtrlBtn);
        LogGoBtn = findViewById(R.id.ActSetLogGoBtn);
        ReslutionBtn = findViewById(R.id.ActSetResolutionBtn);
        ReslutionBtn.Select(isListVisit);
        VideoListView = findViewById(R.id.ActSetVideoList);
        VideoListView.setVisibility(isListVisit ? View.VISIBLE : View.GONE);
        // This default label is overwritten by InitSPData with the saved or default pixel value.
        ReslutionBtn.Set(R.mipmap.speedmodel_nor, R.mipmap.speedmodel_sel,
                getString(R.string.set_1080P),
                Color.WHITE, 0xFFDADAEA);
        ReslutionBtn.setTextScl(0.7f);
        ReslutionBtn.setIndScl(0.3f);

        LogGoBtn.Set(R.mipmap.btn_v_nor, R.mipmap.btn_v_sel, getString(R.string.set_Log),
                Color.WHITE, 0xFFDADAEA);
        reset.Set(getString(R.string.reset),
            Color.WHITE, 0xFFDADAEA);

        LogGoBtn.setTextScl(0.7f);
        LogGoBtn.setIndScl(0.3f);
        reset.setTextScl(0.7f);
        reset.setIndScl(0.3f);

        {
            int[] colors = new int[]{0xFFBA9FEC, 0xFFFBA09D};
            int[] radiusSize = new int[]{0, 0};
            CapBtn.Set(0xFF33778C, colors, radiusSize,
                    getString(R.string.set_on),
                    getString(R.string.set_off));
            RecBtn.Set(0xFF33778C, colors, radiusSize,
                    getString(R.string.set_on),
                    getString(R.string.set_off));
            CtrlBtn.Set(0xFF33778C, colors, radiusSize,
                    getString(R.string.set_ctrl_Control),
                    getString(R.string.set_ctrl_APP));
        }
    }

    private void onSetLayout() {
        // Example with Vx 2000 and Vy 1000: bar height 140, margin 140, label 168 by 84, selector
        // 336 by 84, left selectors at x 392, right labels at x 1272, right selectors at x 1524.
        float TopBarHeight = Vy * 0.14f;
        float margin = Vx * 0.07f;

        float TbtnWidth = TopBarHeight * 0.6f * 2f;
        float TbtnHeight = TopBarHeight * 0.6f;

        float BRowStart = margin;
        float SbtnWidth = TbtnWidth * 2f;
        float SbtnHeight = TbtnHeight;

        float centerLineX = Vx / 2f;
        // x of the buttons in the left column
        float SLeftBx = margin + (TbtnWidth + TbtnHeight);
        // x of the labels in the right column, mirrored around the center line
        float SRLx = (centerLineX - SLeftBx - SbtnWidth) * 2 + SbtnWidth + SLeftBx;
        // Right selectors always end at Vx minus margin, for instance 1524 + 336 = 1860 = 2000 -
        // 140, mirroring the left margin.
        float SRightBx = SRLx + (TbtnWidth + TbtnHeight);
        cybeRel.setViewFLayout(0, 0, Vx, TopBarHeight, TopBar);
        cybeRel.setViewFLayout(margin, (TopBarHeight - TbtnHeight) / 2, TbtnWidth, TbtnHeight, backBtn);
        cybeRel.setViewFLayout(0, 0, Vx, TopBarHeight, title);
        cybeRel.setViewFLayout(0, TopBarHeight - 1, Vx, 1, Line);

        cybeRel.setViewFLayout(0, TopBarHeight, Vx, Vy - TopBarHeight, Setting);

        cybeRel.setViewFLayout(margin, BRowStart, TbtnWidth, TbtnHeight, CapTx);

        cybeRel.setViewFLayout(SLeftBx, BRowStart, SbtnWidth, SbtnHeight, CapBtn);

        cybeRel.setViewFLayout(SRLx, BRowStart, TbtnWidth, TbtnHeight, RecTx);

        cybeRel.setViewFLayout(SRightBx, BRowStart, SbtnWidth, SbtnHeight, RecBtn);
        // Each new row starts one button height plus one margin lower: 140, then 140 + 84 + 140 =
        // 364.
        BRowStart = BRowStart + SbtnHeight + margin;
        cybeRel.setViewFLayout(margin, BRowStart, TbtnWidth, TbtnHeight, CtrlTx);

        cybeRel.setViewFLayout(SLeftBx, BRowStart, SbtnWidth, SbtnHeight, CtrlBtn);

        cybeRel.setViewFLayout(SRLx, BRowStart, TbtnWidth, TbtnHeight, ReslutionTx);

        cybeRel.setViewFLayout(SRightBx, BRowStart, SbtnWidth, SbtnHeight, ReslutionBtn);

        // The drop-down sits 5 px under the resolution button and is four buttons tall, so when
        // shown it spans 453 to 789 in the example and covers the right side of the third row.
        BRowStart = BRowStart + (SbtnHeight + 5);
        cybeRel.setViewFLayout(SRightBx, BRowStart, SbtnWidth, SbtnHeight * 4, VideoListView);
        // Adding margin - 5 puts the third row one margin below the second row's buttons, the same
        // gap as between the first two rows.
        BRowStart = BRowStart + (margin - 5);
        cybeRel.setViewFLayout(margin, BRowStart, TbtnWidth, TbtnHeight, LogTx);
        cybeRel.setViewFLayout(SLeftBx, BRowStart, SbtnWidth, SbtnHeight, LogGoBtn);
        // This x works out to SRightBx, so reset lines up under the resolution button in the right
        // column.
        cybeRel.setViewFLayout(SLeftBx + ((centerLineX - SLeftBx - SbtnWidth) * 2 + SbtnWidth + TbtnWidth + TbtnHeight), BRowStart, SbtnWidth, SbtnHeight, reset);

        // Text is sized in pixels from the bar height, 35 px when the bar is 140.
        float textSize = 0.25f * TopBarHeight;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        CapTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        RecTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        CtrlTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ReslutionTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LogTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        float radiusSize = 0.3f * TbtnHeight;
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C , radiusSize, ReslutionBtn);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, radiusSize, LogGoBtn);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, radiusSize, reset);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, 0.1f * TbtnHeight, VideoListView);
        // Each list row is sized from a label's height and a selector's width so it matches the
        // button above it.
        adapter = new lgResltionAdapter(this, PixList, TbtnHeight, SbtnWidth);
        VideoListView.setAdapter(adapter);
    }

    private void onClick() {
        reset.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                // Reset is visible only after the hidden title tap sequence reveals it.
                mPro.DevReset();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps on the title count toward revealing the reset button.
                continuousClick(5, DURATION);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActSet.this);
                Log.d("QQQQQQQQQQQ", "返回");
                finish();
            }
        });
        CapBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int selPos) {
                mp4.play(R.raw.btnclick, ActSet.this);
                cybeRel.saveDataInLocal(ActSet.this, eCapKey, selPos);
            }
        });
        RecBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int selPos) {
                mp4.play(R.raw.btnclick, ActSet.this);
                // Position 1 calls the base class's record permission helpers before the choice is
                // saved.
                if (selPos == 1) {
                    hasRecordEnablePermission();
                    checkRecordEnablePermission(true);
                }
                Log.d("  dd", "onClick: " + selPos);
                cybeRel.saveDataInLocal(ActSet.this, eRecKey, selPos);
            }
        });
        CtrlBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int selPos) {
                mp4.play(R.raw.btnclick, ActSet.this);
                cybeRel.saveDataInLocal(ActSet.this, eCtrlKey, selPos);
            }
        });
        ReslutionBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActSet.this);
                // Each tap flips the drop-down open or shut.
                isListVisit = !isListVisit;
                ReslutionBtn.Select(isListVisit);
                VideoListView.setVisibility(isListVisit ? View.VISIBLE : View.GONE);
            }
        });
        adapter.setOnItemClick(new lgResltionAdapter.OnItemClick() {
            @Override
            public void OnItemClick(View v, int pos) {
                mp4.play(R.raw.btnclick, ActSet.this);
                Log.d("ddd", "OnItemClick: " + pos);
                isListVisit = false;
                ReslutionBtn.Select(false);
                // Picking an item closes the list and shows and stores the picked pixel value
                // itself.
                ReslutionBtn.setText(String.format(Locale.ENGLISH, "%s", PixList.get(pos)));
                VideoListView.setVisibility(View.GONE);
                cybeRel.saveDataInLocal(ActSet.this, eRSKey, (int) PixList.get(pos));
            }
        });
        LogGoBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActSet.this);
                cybeRel.GotoActivity(ActSet.this, ActFlyLog.class, null);
            }
        });
    }

    private void InitSPData() {
        // Each selector falls back to position 1 when nothing has been saved yet.
        CapBtn.setSelPos(cybeRel.getDataInLocal(this, eCapKey, 1));
        RecBtn.setSelPos(cybeRel.getDataInLocal(this, eRecKey, 1));
        CtrlBtn.setSelPos(cybeRel.getDataInLocal(this, eCtrlKey, 1));
        // With no saved resolution the fourth entry, 1440, is shown.
        int pixData = cybeRel.getDataInLocal(this, eRSKey, (int) PixList.get(3));
        ReslutionBtn.setText(String.format(Locale.ENGLISH, "%s", pixData));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after onCreate and on every return, for example from the flight log screen,
        // so the controls show what is currently stored.
        InitSPData();
    }

    static final int COUNTS = 4;//点击次数
    static final long DURATION = 1000;//规定有效时间
    /**
     * Holds the times of the last COUNTS taps, oldest first.
     */
    long[] mHits = new long[COUNTS];//记录要进行连击的数字

    //    利用数组实现点击功能：
    private void continuousClick(int count, long time) {
        // Shifts the history one slot left, dropping the oldest tap time.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);//把从第二位至最后一位之间的数字复制到第一位至倒数第二位
        mHits[mHits.length - 1] = System.currentTimeMillis();//为数组最后一位赋值
        // Taps at 0, 200, 500 and 900 ms give mHits[0] = 0 ≥ 900 - 1000, so four taps within
        // DURATION show reset and clear the history so the next sequence starts fresh.
        if (mHits[0] >= (System.currentTimeMillis() - DURATION)) {//连续点击4次
            mHits = new long[COUNTS];//重新初始化数组
            reset.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The device callbacks are left empty; this screen ignores the events the device reports.
     */
    @Override
    public void onHwInFoCbk(lgPro dev, lgPro.lgHwInFo HwInFo) {
    }

    @Override
    public void onSrlDataCbk(lgPro dev, byte[] Data) {
    }

    @Override
    public void onStreamCbk(lgPro dev, lgPro.lgFrameInFo frameInFo) {
    }

    @Override
    public void onCntStateCbk(lgPro dev, int state) {
    }

    @Override
    public void onBoradCackCbk(lgPro dev, lgPro.lgBroadCast BdInfo) {
    }

    @Override
    public void onCaptureCbk(lgPro dev, int state, String FileName) {
    }

    @Override
    public void onDevInFoCbk(lgPro dev, lgPro.lgDevInFo DevInFo) {
    }

    @Override
    public void onCfgCbk(lgPro dev, int State, int Kid, String JSonStr) {
    }

    @Override
    public void onDlStateCbk(lgPro dev, int State, lgPro.lgDlState DlState) {
    }

    @Override
    public void onFileListCbk(lgPro dev, int State, int Pkgt, lgPro.lgFileItem[] FileList) {
    }
}
