/*
 * Builds a help and settings screen that opens document screens, switches the app language and
 * picks a Wi-Fi band by country. The band rows come from the WFChannel.json asset. The saved index
 * under the Channel key marks the checked row, and tapping a row sends that row's channel to the
 * device through the shared lgPro instance. The activity registers itself as that instance's
 * callback and connects when the state is 0. Whenever the state is 5, on resume or from
 * onCntStateCbk, onGetDevConfig asks the device for its settings. On first launch it also picks
 * the band whose Country contains the first country in the lxGps list.
 */
package com.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adapter.BandListAdapter;
import com.adapter.Bean;
import com.adapter.LanguageListAdapter;
import com.adapter.WifiChannelBean;
import com.alibaba.fastjson.JSONArray;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgLocal;
import com.cybeRel.cybeRel;
import com.belbeNor.lxGps;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Of the lgPro.Callback methods, only onCntStateCbk acts and onCfgCbk logs its JSON; the others
 * have empty bodies, so broadcasts, streams and file lists are ignored here.
 */
public class ActDTeach extends ActBasic implements lgPro.Callback {
    private static final String TAG="ActDTeach";
    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;
    private View line;
    private FrameLayout ctrlView;
    private FrameLayout languagebg, languagebg1;
    private TextView languageTx;
    private lxHTextBtn languageBtn;
    private lxHTextBtn StPlayDoc, CtrlDoc, OperaDoc, BandDoc, AppUpgrade;
    private TextView bandTx;
    private TextView bandBtn;
    private RecyclerView bandList;
    private BandListAdapter bandAdapter;
    private List<WifiChannelBean> channelBeans;
    private PlyaViedo mp4;
    /**
     * Shared logic instance from lxSigPro; onCreate points its Interface at this activity so its
     * callbacks land here.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();
    private boolean isEn;
    private boolean isDe;
    /**
     * Storage keys: Channel holds an index into channelBeans, and FirstLoadAPP stays true until a
     * country match has set the band once.
     */
    private static final String Channel = "Channel";
    private static final String FirstLoadAPP = "FirstLoadAPP";
    /**
     * CheckedPosition is the checked band row and must stay within channelBeans; lastCheck keeps
     * the previous row so its check mark can be cleared.
     */
    private int CheckedPosition;
    private int lastCheck;
    private ScrollView scrollView;
    private ListView Lguage;
    private List<Bean> language = new ArrayList<>();

    private LanguageListAdapter languageAdapter;
    private lxGps area = new lxGps();
    /**
     * Loaded from storage in onCreate; while true, onGetDevConfig may pick the band automatically.
     */
    private boolean isFirst = true;
    /**
     * Gap of 8 pixels around band rows; it is applied to bandList in onFindView.
     */
    public final SpacesItemDecoration spaceD = new SpacesItemDecoration(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dteach);
        area.init(this);
        // With nothing saved, the first JSON row (index 0) is checked.
        CheckedPosition = cybeRel.getDataInLocal(this, Channel, 0);
        isFirst = cybeRel.getDataInLocal(this, FirstLoadAPP, true);
        // The order matters: onFindView reads channelBeans for the band label, and onSetLayout
        // creates bandAdapter, which onClick then uses.
        onLoadJson();
        onFindView();
        onSetLayout();
        onClick();
        // Set before Connect so the state callbacks that follow reach this activity.
        mPro.Interface = this;
        // Connects only from state 0, so coming back to this screen while connected does not
        // reconnect.
        if (mPro.CntState() == 0) {
            mPro.Connect("172.16.11.1");
        }
        mp4 = new PlyaViedo();
        // languageAdapter is created here, before onResume and the language list listener use it.
        Initlanguage();
    }

    private void onLoadJson() {
        String s = LgFile.loadFromAssetsFile("WFChannel.json", getResources());
        // An empty or missing asset leaves channelBeans unset, and onFindView needs it.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Each WifiChannelBean supplies the Country shown on bandBtn and the Channel sent by
        // onSetWFChannel.
        channelBeans = JSONArray.parseArray(s, WifiChannelBean.class);
        Log.d(TAG, "onLoadJson: " + channelBeans.size());
    }

    private void onFindView() {
        scrollView = findViewById(R.id.scrollView);
        Lguage = findViewById(R.id.chooselanguage);
        languagebg = findViewById(R.id.languagebg);
        languagebg1 = findViewById(R.id.languagebg1);
        TopBar = findViewById(R.id.ActDTeachTopBar);
        backBtn = findViewById(R.id.ActDTeachBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        title = findViewById(R.id.ActDTeachTitle);
        line = findViewById(R.id.ActDTeachLine);
        ctrlView = findViewById(R.id.ActDTeachCtrlView);
        languageTx = findViewById(R.id.ActDTeachLanguageTx);
        languageBtn = findViewById(R.id.ActDTeachLanguageBtn);
        StPlayDoc = findViewById(R.id.ActDTeachStPlayDoc);
        StPlayDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_StPlayDoc), -1, false);
        CtrlDoc = findViewById(R.id.ActDTeachCtrlDoc);
        CtrlDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_CtrlDoc), -1, false);
        OperaDoc = findViewById(R.id.ActDTeachOperaDoc);
        OperaDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_OperaDoc), -1, false);

        BandDoc = findViewById(R.id.ActDTeachBandDoc);
        BandDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_BandDoc), -1, false);

        AppUpgrade = findViewById(R.id.ActDTeachAPPUpgrade);
        AppUpgrade.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_AppUpgrade), -1, false);

        bandTx = findViewById(R.id.ActDTeachBandTx);
        bandBtn = findViewById(R.id.ActDTeachBandBtn);
        // Needs the JSON loaded and CheckedPosition less than channelBeans.size().
        bandBtn.setText(channelBeans.get(CheckedPosition).Country);
        bandList = findViewById(R.id.ActDTeachBandList);
        // Stays hidden until bandBtn is tapped, and hides again once a row is chosen.
        bandList.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        bandList.setLayoutManager(layoutManager);
        bandList.setHasFixedSize(true);
        bandList.addItemDecoration(spaceD);
    }

    private void onSetLayout() {
        // Every size derives from Vx and Vy. With Vx 2000 and Vy 1000, titleHeight is 140, margin
        // is 140, _btHeight is 84 and _btWidth is 210.
        float titleHeight = 0.14f * Vy;
        float margin = 0.07f * Vx;
        float _btHeight = 0.6f * titleHeight;
        float _btWidth = 2.5f * _btHeight;
        cybeRel.setViewFLayout(0, 0, Vx, titleHeight, TopBar);
        cybeRel.setViewFLayout(margin, (titleHeight - _btHeight) / 2f, _btWidth, _btHeight, backBtn);
        cybeRel.setViewFLayout(0, 0, Vx, titleHeight, title);

        cybeRel.setViewFLayout(0, titleHeight - 1, Vx, 1, line);
        float ctrlViewHeight = Vy - titleHeight;
        float ctrlBtnW = _btWidth * 3f;
        cybeRel.setViewFLayout(0, titleHeight, Vx, ctrlViewHeight, ctrlView);
        float languageW = _btWidth * 1.5f;
        cybeRel.setViewFLayout(margin, margin, languageW, _btHeight, languageTx);
        float languageW1 = _btWidth * 2f;
        // a is spare width on the left half. With the example numbers it is 1000 - 350 - 420 =
        // 230, so bandTx starts at 1230 and bandBtn at 1440. bandBtn's right edge is always Vx -
        // margin (1860).
        float a = (Vx / 2f - (margin + _btWidth) - languageW1);
        cybeRel.setViewFLayout(margin + _btWidth, margin, languageW1, _btHeight, languageBtn);
        cybeRel.setViewFLayout(Vx / 2f - _btWidth, 2 * margin, languageW1, ctrlViewHeight, languagebg1);
        cybeRel.setViewFLayout(margin + _btWidth + (a * 2 + languageW1), margin, _btWidth, _btHeight, bandTx);
        cybeRel.setViewFLayout(margin + _btWidth + (a * 2 + languageW1) + _btWidth, margin, languageW1, _btHeight, bandBtn);
        // Row pitch of two button heights, 168 in the example, used for the first and second rows
        // of doc buttons.
        float Langu_Band_Tx_W = _btHeight * 2;
        cybeRel.setViewFLayout(margin, margin + Langu_Band_Tx_W, ctrlBtnW, _btHeight, StPlayDoc);

        // With languageW1 = 2 * _btWidth, CtrlDoc starts at Vx - margin - ctrlBtnW. In the example
        // a1 is 440 and x is 1230, so its right edge also meets Vx - margin.
        float a1 = (Vx / 2f - (margin + languageW1));
        cybeRel.setViewFLayout(_btWidth + a1 * 2 + margin, margin + Langu_Band_Tx_W, ctrlBtnW, _btHeight, CtrlDoc);
        // Only StPlayDoc, CtrlDoc and AppUpgrade show; the hidden buttons still get listeners in
        // onClick.
        BandDoc.setVisibility(View.GONE);
        OperaDoc.setVisibility(View.GONE);
        cybeRel.setViewFLayout(margin, margin + Langu_Band_Tx_W + Langu_Band_Tx_W, ctrlBtnW, _btHeight, AppUpgrade);

        // Band list height is Vy less 1.5 title heights, 790 in the example.
        float bandListH = Vy - titleHeight * 1.5f;
        cybeRel.setViewFLayout(margin, titleHeight, Vx - 2 * margin, bandListH, bandList);
        // Text sizes are in raw pixels: 0.35 of titleHeight for the title (49 in the example) and
        // 0.25 for the labels (35).
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * titleHeight);
        languageTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * titleHeight);
        bandTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * titleHeight);
        bandBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * titleHeight);
        // Corner radius is 0.3 of the button height, 25.2 in the example.
        float btnCorner = 0.3f * _btHeight;
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, bandBtn);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, StPlayDoc);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, languageBtn);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, CtrlDoc);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, OperaDoc);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, BandDoc);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, btnCorner, AppUpgrade);

        // The adapter gets the list's height and width, and is handed channelBeans on either
        // locale branch.
        bandAdapter = new BandListAdapter(this, bandListH, Vx - 2 * margin);
        if (lgLocal.isEn(this)) {
            bandAdapter.addAdapterList(channelBeans);
        } else {
            bandAdapter.addAdapterList(channelBeans);
        }
        bandList.setAdapter(bandAdapter);
        // Marks the saved row as checked before the list is first shown.
        bandAdapter.SetCheckedPosition(CheckedPosition);

    }

    private void onClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                finish();
            }
        });
        languageBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                // Both language backgrounds show here; the language list's item click hides them
                // again.
                languagebg.setVisibility(View.VISIBLE);
                languagebg1.setVisibility(View.VISIBLE);
            }
        });
        bandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                bandList.setVisibility(View.VISIBLE);
            }
        });
        bandAdapter.setOnItemClickListener(new BandListAdapter.OnItemCLickLitener() {
            @Override
            public void OnItemClick(int index, BandListAdapter.ListViewHolder v) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                bandList.setVisibility(View.GONE);
                // A band can only change while the connection state is 5; otherwise a disconnect
                // message shows and the saved index stays as it was.
                if (mPro.CntState() != 5) {
                    cybeRel.lgShowMsg(ActDTeach.this, getString(R.string.set_tip_Disconnect));
                } else {
                    lastCheck = CheckedPosition;
                    CheckedPosition = index;
                    v.btn_checked.setVisibility(View.VISIBLE);
                    Log.d(TAG, "OnItemClick: "+index+"  last:"+lastCheck+"    "+(bandAdapter.getViewHolder(lastCheck)!=null));
                    // getViewHolder can return null for a row the adapter does not hold, and
                    // tapping the checked row again must not hide the mark just shown.
                    if (lastCheck!=CheckedPosition&&bandAdapter.getViewHolder(lastCheck) != null) {
                        bandAdapter.getViewHolder(lastCheck).btn_checked.setVisibility(View.GONE);
                    }
                    bandAdapter.SetCheckedPosition(index);
                    // The index is saved before the channel is sent, so it persists whatever
                    // SetCfg returns.
                    cybeRel.saveDataInLocal(ActDTeach.this, Channel, CheckedPosition);

                    bandBtn.setText(channelBeans.get(CheckedPosition).Country);
                    onSetWFChannel(channelBeans.get(CheckedPosition).Channel);
                }
            }
        });
        StPlayDoc.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                // Each doc button plays the click sound and opens its screen with no extras.
                cybeRel.GotoActivity(ActDTeach.this, ActStPlayDoc.class, null);
            }
        });

        BandDoc.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                cybeRel.GotoActivity(ActDTeach.this, ActBandDoc.class, null);
            }
        });
        CtrlDoc.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                cybeRel.GotoActivity(ActDTeach.this, ActRemoteDoc.class, null);
            }
        });

        AppUpgrade.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                cybeRel.GotoActivity(ActDTeach.this, ActUpdateApp.class, null);
            }
        });
        Lguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//菜单项
                // Position 0 sets the Chinese language code and position 1 sets English. Any other
                // position changes no language but still updates the selection and closes the
                // list.
                switch (position) {
                    case 0:
                        setAppLanguage(Locale.CHINESE.getLanguage());

                        break;
                    case 1:
                        setAppLanguage(Locale.ENGLISH.getLanguage());
                        break;
                }
                Log.d(TAG, "选中==" + position);
                languageAdapter.setSelect(position);
                languagebg.setVisibility(View.GONE);
                // setSelect alone does not redraw the rows, so the adapter is told its data
                // changed.
                languageAdapter.notifyDataSetChanged();
                languagebg1.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds the set-channel command with lgPro.lgWiFi and sends it under that config's key id. It
     * returns SetCfg's result, which the callers do not use.
     */
    private int onSetWFChannel(int WFChannel) {
        String cmd = lgPro.lgWiFi.getSetChannelCmd(WFChannel);
        int a = mPro.SetCfg(lgPro.lgWiFi.getKId(), cmd);
        Log.d(TAG, "onSetWFChannel     cmd:" + cmd + "  ret:" + a);
        return a;
    }

    private void onGetDevConfig() {
        // Sends the current time from lgPro.SystemTimeMs, formatted as yyyyMMdd-HHmmssSS, as the
        // realtime setting before the reads below.
        String cmd = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet
                , cybeRel.TimeLong2Str("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs()));
        mPro.SetCfg(lgPro.lgExtendCfg.getKId(), cmd);
        int a = mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        // Replies to these reads arrive through onCfgCbk, which only logs them.
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId());
        //获取图传设置
        mPro.GetCfg(lgPro.lgStrSet.getKId());
        mPro.GetCfg(lgPro.lgWiFi.getKId());
        Log.d(TAG, "onGetDevConfig: "+area.getList().size());
        // Auto-selection needs at least one lxGps entry and isFirst still true; either early
        // return also skips the final log.
        if (area.getList().size() == 0){
            return;
        }
        if (!isFirst){
            return;
        }
        Log.d(TAG, "onGetDevConfig: "+area.getList().get(0).Country);
        // Matching is a substring test on Country, and every matching row is applied in turn. If
        // rows 2 and 5 both contain the country, both are saved and sent, and row 5 ends up
        // checked.
        for (int i = 0; i < channelBeans.size(); i++) {
            Log.d(TAG, "onGetDevConfig: "+channelBeans.get(i).Country);
            if (channelBeans.get(i).Country.contains(area.getList().get(0).Country)){
                Log.d(TAG, "onLoadJson: "+ channelBeans.get(i).Country);
                // Clearing the flag in memory and in storage keeps later connections and launches
                // from choosing the band again.
                isFirst = false;
                cybeRel.saveDataInLocal(this, Channel, i);
                cybeRel.saveDataInLocal(this, FirstLoadAPP, false);
                CheckedPosition = i;
                bandBtn.setText(channelBeans.get(i).Country);
                bandAdapter.SetCheckedPosition(i);
                onSetWFChannel(channelBeans.get(i).Channel);

            }
            
        }

        Log.i(TAG, "获取配置:  " + a + " " + cmd);
    }

    @Override
    public void onBoradCackCbk(lgPro dev, lgPro.lgBroadCast BdInfo) {

    }

    @Override
    public void onCaptureCbk(lgPro dev, int State, String sFileName) {

    }

    @Override
    public void onCntStateCbk(lgPro dev, int State) {
        // This covers a connection that reaches state 5 after onResume has already checked the
        // state.
        if (State == 5) {
            onGetDevConfig();
        }
    }

    @Override
    public void onCfgCbk(lgPro dev, int State, int Kid, String JSonStr) {
        Log.d(TAG, "onCfgCbk: "+JSonStr);
    }

    @Override
    public void onDevInFoCbk(lgPro dev, lgPro.lgDevInFo DevInFo) {

    }

    @Override
    public void onDlStateCbk(lgPro dev, int State, lgPro.lgDlState DlState) {

    }

    @Override
    public void onFileListCbk(lgPro dev, int State, int Pkgt, lgPro.lgFileItem[] Items) {

    }

    @Override
    public void onHwInFoCbk(lgPro dev, lgPro.lgHwInFo HwInFo) {

    }

    @Override
    public void onSrlDataCbk(lgPro dev, byte[] Data) {

    }

    @Override
    public void onStreamCbk(lgPro dev, lgPro.lgFrameInFo FrameInFo) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the language button label follows the current locale.
        isEn = lgLocal.isEn(this);
        isDe = lgLocal.isDe(this);
        Log.d(TAG, "onGetDevConfig: " + mPro.CntState());
        // Already connected: fetch the device settings now rather than wait for a state callback.
        if (mPro.CntState() == 5) {
            onGetDevConfig();
        }
        // English gets the English label and list row 1; every other locale gets the fixed label
        // and row 0.
        if (isEn) {
            languageBtn.Set(R.mipmap.drone_teach_btn, getResources().getString(R.string.english), -1, false);
            languageAdapter.setSelect(1);
        } else {
            languageBtn.Set(R.mipmap.drone_teach_btn, "فارسی\u200e", -1, false);
            languageAdapter.setSelect(0);
        }

    }

    /**
     * Row order must match the positions used in the list click handler and the setSelect indices
     * in onResume.
     */
    private void Initlanguage() {

        Bean bean = new Bean("فارسی\u200e");

        Bean bean1 = new Bean(getResources().getString(R.string.english));
        language.add(bean);
        language.add(bean1);
        languageAdapter = new LanguageListAdapter(this, language);
        Lguage.setAdapter(languageAdapter);
    }

    /**
     * Inner rather than static because getItemOffsets reads the activity's channelBeans.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Assumes the adapter rows are exactly channelBeans, so the last row gets no bottom
            // gap and row 0 gets a top offset of 0.
            if (parent.getChildPosition(view) == channelBeans.size() - 1) {
                outRect.bottom = 0;
            }
            if (parent.getChildPosition(view) == 0) {
                outRect.top = 0;
            }
        }
    }

}
