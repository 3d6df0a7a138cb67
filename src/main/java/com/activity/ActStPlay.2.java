package com.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxTextImg;
import com.google.android.gms.maps.MapView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.AngleUtil;
import com.cybeRel.PlyaViedo;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.cybeRel.lxWiFiUtil;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/* Stream playback / GPS map page. */
public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {
    private static boolean isFirstLoadAPP = true;
    /**
     * Static, so these point lists outlive the activity and are shared by every instance.
     */
    public static List<lxGps.lxLoc> point = new ArrayList<>();
    public static List<lxSMRule.lxPt> pointed = new ArrayList<>();

    private int CtrlSet;
    private int CapSet;
    private int RecSet;
    private int Pix;
    private Handler Errhandler;

    private enum PathModel {
        Close, Point, Track, Back
    }

    private FlyLog mFlyLog = FlyLog.getInstance();
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();
    private lgHDPanelView HDPanel;
    private boolean IsFirstStart = true;

    private enum PlayMapMode {
        Play, Map
    }

    private MapView gdMapView;
    private FrameLayout mMapView;
    private lxBtn RecPhotoMode;
    private lxBtn RecPhotoBtn;
    private boolean mHasGpsSingal = false;
    private lxTextImg batImg;
    private TextView GpsTx;
    private lgYawTrackView GpsStaIcon;
    private FrameLayout HraeView;

    private FrameLayout funcView;

    private PathModel mPathModel = PathModel.Close;

    private enum SpMode {
        Low, Mid, Fast
    }

    private SpMode spMode = SpMode.Low;

    private TextView Speed;
    private lxHTextBtn SpeedMode;
    private lgStateBarView StateImg;

    private boolean isCancel;

    private lxGesture mGesture;

    private boolean isGPSOnOff;
    private lgPro mPro = lxSigPro.getLogicInstance();

    private lgXxhView mPlyView;

    private Bitmap mBitmap;

    private PlyaViedo mp4;


    public final lxSMRule mRule = new lxSMRule();

    private boolean isShowDefBg = false;

    float distanceRec = 0.0F;
    float heightRec = 0.0F;
    private int distance = 0;
    private String voicepath = "";
    private boolean errflag = true;
    private long homeTimeMs = 0L;
    private boolean isFirstlow = true;
    private final MyHandler mHandler = new MyHandler(this);
    private boolean firstUp = true;
    private float lyaw = -1.0F;
    private float lFence = -1.0F;
    private double lLat = -1.0;
    private double lLon = -1.0;

    /**
     * 协议回调
     */
    private lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {
        Message message = new Message();
        private boolean isPhotoFlag;
        private boolean isRecFlag;
        private boolean isAplyLineFlag;
        private boolean isGps = true;
        private boolean isWeak = true;
        private int LogState = 0;

        private int GpsPathFlag = -1;

        @Override
        public void onGpsInFo(lxSMRule.GpsInfo gps) {
            if (gps == null) return;
            boolean isUnLock = gps.isLock();
            boolean isTakeOff = gps.isTakeOff();
            boolean isLanding = gps.isLanding();
            boolean isIdling = gps.isIdling();
            boolean isPhoto = gps.isPhoto();
            boolean isRec = gps.isRec();
            gps.isOptical();
            gps.getFlight_mode();
            // Flight modes: 1 return-to-home, 2 normal, 3 manual, 4 break.
            boolean isRt2HomeFlag = gps.getFlight_mode() == 1;
            boolean isNormalFly = gps.getFlight_mode() == 2;
            boolean isBreakFly = gps.getFlight_mode() == 4;
            boolean isManualFly = gps.getFlight_mode() == 3;
            boolean ishEight = gps.getmagErr() == 0;
            byte mSpeed = gps.getSpdMode();
            byte mVSpeedLimit = gps.getNumSV();
            int mVoltage = gps.getPower();
            byte mPower = gps.getLpower();
            float mLhSpeedvalue = gps.gethSpeed();
            float mLvSpeedvalue = gps.getvSpeed();
            float mHeightvalue = gps.getAltitude();
            float mLDevalue = gps.getDistance();
            double mAngle = AngleUtil.getAngle(
                    new AngleUtil.MyLatLng(mMapUtil.getCurLocation().lon, mMapUtil.getCurLocation().lat),
                    new AngleUtil.MyLatLng(gps.getLon(), gps.getLat()));
            double mLocationErr = lxGps.Distance(mMapUtil.getCurLocation(), new lxGps.lxLoc(gps.getLon(), gps.getLat()));
            float mYaw = gps.getYaw();

            StateImg.setState(gps.getPosMode(), mVSpeedLimit);//设置GPS

            onSetTakeOffLandState(isTakeOff, isLanding, isIdling);

            // The direction icon is updated only with a GPS signal and at least 5 satellites.
            if (mHasGpsSingal && mVSpeedLimit >= 5) {
                GpsStaIcon.setRadius((float) mLocationErr);
                GpsStaIcon.setDYaw(mYaw - mMapUtil.getBearing());
                GpsStaIcon.setPYaw((float) getRAngle(mMapUtil.getBearing(), mAngle));
            }

            double mLocationErr1 = lxGps.Distance(mMapUtil.getCurLocation(), new lxGps.lxLoc(gps.getLon(), gps.getLat()));
            float mBearing = mMapUtil.getBearing();
            Log.d("ActStPlay",
                    "回传GPS1: " + mAngle + "  距离：" + mLocationErr1 + "  飞机YAW:" + mYaw
                            + "    地图偏角：" + mBearing + "   显示方位角度：" + getRAngle(mMapUtil.getBearing(), mAngle));

            // The magnetometer dialog appears at most once per activity instance, because errflag
            // is never set back to true.
            if (!ishEight && errflag) {
                errflag = false;
                btnPlay();
                mDialog.showSelBtn1(ActStPlay.this, ActStPlay.this, 114, getString(R.string.mgeer));

            }

            onSetTakeOffLandState(isTakeOff, isLanding, isIdling);

            if (mLDevalue > 50) {
                // Beyond 50 the distance readout is stretched by 1.6 and capped at 500, so 100
                // shows as 130 and anything from about 331 up shows as 500.
                distanceRec = (mLDevalue - 50) * 1.6f + 50;
                if (distanceRec > 500) {
                    distanceRec = 500;
                }

            } else {
                distanceRec = mLDevalue;
            }

            float FHDstr = distanceRec;

            // Beyond 50 the height readout is doubled and capped at 100, so 60 shows as 70 and
            // anything from 75 up shows as 100.
            if (mHeightvalue > 50) {
                heightRec = (mHeightvalue - 50) * 2 + 50;
                if (heightRec > 100) {
                    heightRec = 100;
                }

            } else {
                heightRec = mHeightvalue;
            }

            Log.d("ActStPlay", "value=" + HDPanel.getValueHeight() + "   " + HDPanel.getValueDis());
            Log.d("ActStPlay", "显示高度--" + heightRec + "  " + isTakeOff);

            // Speeds, distance and height read 0 until the aircraft reports take-off.
            setGpsSpeedText(
                    String.format(Locale.ENGLISH, "%.1f", isTakeOff ? mLhSpeedvalue : 0),
                    String.format(Locale.ENGLISH, "%.1f", isTakeOff ? mLvSpeedvalue : 0)
            );
            setGpsHDText(
                    String.format(Locale.ENGLISH, "%.1f", isTakeOff ? distanceRec : 0),
                    String.format(Locale.ENGLISH, "%.1f", isTakeOff ? heightRec : 0)
            );

            /**处理飞行记录**/
            if (isTakeOff && LogState == 0) {
                LogState = 1;
                mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());
            }

            // Because && binds tighter than ||, idling always ends the flight record, while unlock
            // ends it only while one is open.
            if (isIdling || isUnLock && LogState == 1) {
                LogState = 0;
                mFlyLogRecInFo.setEndTimeMs(System.currentTimeMillis());
            }
            // Power flag 1 is passed as 1, flag 2 as 0, and any other value as 2.
            onUpPower(mVoltage, mPower == 1 || mPower == 2 ? (mPower == 1 ? 1 : 0) : 2);
            if (mPower == 2) {
                // The low-battery message and icon fire once; onResume re-arms isFirstlow.
                if (isFirstlow) {
                    Log.d("ActStPlay", "\u53d1\u900111111111111\uff1a");
                    handler1.sendEmptyMessage(100);
                    batImg.setState(4);
                    isFirstlow = false;
                }
            }
            // Return-to-home takes priority and gives 1; otherwise a power flag of 0 gives 0 and
            // any other value gives 2.
            int mWarring = mPower == 0 && !isRt2HomeFlag ? 0 : isRt2HomeFlag ? 1 : 2;
            onSetTipsText(mWarring);

            Log.d("ActStPlay", "返航：" + isRt2HomeFlag + " 状态：=" + String.valueOf(mPathModel));
            boolean isModelSel;
            // Return-to-home clears the turn-back flag and home timer, switches the path model to
            // Back and always deselects the mode button.
            if (isRt2HomeFlag) {
                mRule.mCtrl.isTrunBack = false;
                homeTimeMs = 0L;
                mPathModel = PathModel.Back;
                isModelSel = false;
            } else {
                isModelSel = isManualFly || isNormalFly || mPathModel == PathModel.Track || mPathModel == PathModel.Point;
            }
            onSetModelBtnState(isModelSel);


            if (isManualFly || isNormalFly || isBreakFly) {
                funcView.setVisibility(View.GONE);
            }


            // Speed mode 3 leaves the display unchanged; 0 is low and any other value is fast. The
            // two labels always show opposite strings.
            if (mSpeed != 3) {
                SpeedMode.setText(getString(mSpeed == 0 ? R.string.bar_state_lowSpeed : R.string.bar_state_highSpeed));
                Speed.setText(getString(mSpeed == 0 ? R.string.bar_state_highSpeed : R.string.bar_state_lowSpeed));
                spMode = mSpeed == 0 ? SpMode.Low : SpMode.Fast;
            }

            if (isPhoto) {
                // Acts only when the photo flag turns on after a report without it, so one press
                // takes one screenshot; a flag already on in the first report is ignored.
                if (isPhotoFlag) {
                    RecPhotoMode.setSel(false);
                    RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
                    isPhotoFlag = false;
                    onScreenShot();
                }

            } else {
                isPhotoFlag = true;
            }
            if (isRec) {
                // Same edge rule for recording: each rising edge toggles between stopping and
                // starting the recording.
                if (isRecFlag) {
                    RecPhotoMode.setSel(true);
                    RecPhotoBtn.Init(RecPhotoBtn.getSel(), R.mipmap.rec_nor, R.mipmap.recsta_sel);
                    isRecFlag = false;
                    if (RecPhotoBtn.getSel()) {
                        onStopRecode(true);
                    } else {
                        onStartRecode(true);
                    }
                }
            } else {
                isRecFlag = true;
            }

            if (isBreakFly && isAplyLineFlag) {
                isAplyLineFlag = false;
            } else {
                isAplyLineFlag = true;
            }

            if (isNormalFly) {
                mDialog.close();
                if (!isGPSOnOff) {
                    isGPSOnOff = true;
                }
            } else {
                if (isGPSOnOff) {
                    isGPSOnOff = false;
                }

            }
            // Fresh position is sent only above 5 satellites and cached; with fewer, the last
            // cached fix is resent, but only once a fix has been cached.
            if (mRule.mGpsInFo.getNumSV() > 5) {
                mMapUtil.setAircraftLatLng(gps.getLat(), gps.getLon(),gps.getFence_Distance(), mYaw);
                lLat = gps.getLat();
                lLon = gps.getLon();
                lFence = gps.getFence_Distance();
                lyaw = mYaw;
                firstUp = false;

            } else {
                if (!firstUp) {
                    mMapUtil.setAircraftLatLng(lLat, lLon,lFence, lyaw);
                }
            }

            /** 处理飞行记录的高度等参数更新 **/
            if (mFlyLogRecInFo.check(gps.getLat(), gps.getLon(), gps.getAltitude(), gps.getDistance(), gps.gethSpeed())) {
                mFlyLog.update(mFlyLogRecInFo);
            }

            /** 第一次连上飞机，是否清除设置点或轨迹 */
            if (IsFirstStart) {
                IsFirstStart = false;
                Log.d("ActStPlay", "进入判断");
                if (isManualFly || isNormalFly || isBreakFly) {
                    isCancel = true;
                }
            }

            onSetGpsEditViewState();

            // GpsPathFlag starts at -1, so the first report always lands here; markers and both
            // shared point lists are cleared then and whenever break mode ends.
            if (GpsPathFlag != (isBreakFly ? 1 : 0)) {
                GpsPathFlag = isBreakFly ? 1 : 0;
                if (!isBreakFly) {
                    Log.d("ActStPlay", "退出轨迹自动清除");
                    onSetCleanMarkerList();
                    point.clear();
                    pointed.clear();
                }
            }
        }

        @Override
        public void onPhoto(byte vl) {
        }

        @Override
        public void onRecord(byte vl) {
        }

        @Override
        public void onWiFiCnl(byte vl) {
        }


    };
    private lxDialog mDialog = lxDialog.getInstance();
    MuxAudio muxAudio = null;
    boolean isRecording = false;
    AudioRecord audioRecord = null;
    File parent = null;
    int bufferSize = 0;
    int sampleRateInHz = 11025;
    int channelConfig = 2;
    int audioFormat = 2;


    /**
     * Muxes the recorded video with the voice track on its own thread, keeping the work off the UI
     * thread.
     */
    public class MuxAudio extends Thread {
        @Override
        public void run() {
            super.run();
            muxVideoAudio(mRecPath, voicepath, getDocumentPath(true), ActStPlay.this);
        }
    }

    public void setDebugIsVisb(Context cntx, boolean isVisb) {
        try {
            SharedPreferences sp = cntx.getSharedPreferences("eDebugKey", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isVisit", isVisb);
            // commit() writes synchronously, so the value is on disk when this returns.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getDebugIsVisb(Context cntx) {
        // Without a stored value, or if reading fails, the debug view stays hidden.
        boolean isVisb = false;
        try {
            SharedPreferences sp = cntx.getSharedPreferences("eDebugKey", MODE_PRIVATE);
            isVisb = sp.getBoolean("isVisit", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isVisb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stplay);
        Createthread thread1 = new Createthread();
        thread1.start();
        onFindView();
        this.mMapUtil.onCreate(getApplicationContext(), savedInstanceState, mMapView, gdMapView, Vy);
        Log.d("ActStPlay", "oncreate-actstplay");
        mPlyView.EnableTouches = true;
        mFlyLogRecInFo.clean();
        // The flight record starts timing at creation; the first take-off report in onGpsInFo
        // restarts it.
        mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());
        onSetLayout();
        initLgLib();

        onSetGdMapType(false);
        onSetPlayMapMode(PlayMapMode.Play, true);
        cybeRel.lgShowMsg(this, getString(R.string.set_tip_KeepSafe));
        voicepath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/voice2.m4a";
    }

    //设置声音
    private void setRecVoice() {
        // Settings are reapplied only when the stored value differs; RecSet starts at 0, so a
        // stored 1 (the default) applies on the first call.
        int recSet = cybeRel.getDataInLocal(this, "eRecKey", 1);
        if (RecSet != recSet) {

            RecSet = cybeRel.getDataInLocal(this, "eRecKey", 1);
            mPro.AStCapture = RecSet == 1 ? 1 : 0;
            mPro.AStRecType = RecSet == 1 ? 2 : 0;
            // Only setting 1 turns capture on and clears the empty-capture state.
            if (RecSet == 1) {
                mPro.setCptEmpty(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapUtil.onStart();
    }

    @Override
    protected void onResume() {
        mMapUtil.onResume();
        VPlayer.onResume();
        InitSPData();
        initLgLib();
        if (mWifiUtil != null) {
            mWifiUtil.onResume();
        }

        // Both callbacks are attached before the stream is opened so its reports reach this
        // activity; onPause detaches them again.
        mRule.cmdCbk = mSMRuleCmk;
        mPro.Interface = this;
        mPro.DecodeType = 0;
        HraeView.setVisibility(CtrlSet == 2 && onCheckPlayAndMapMode(PlayMapMode.Play) ? View.VISIBLE : View.GONE);

        GpsTx.setVisibility(CapSet == 1 ? View.VISIBLE : View.GONE);
        Log.d("ActStPlay", "---onResume---: " + mPro.StState() + "    " + mPro.CntState());

        // The stream is reopened when CntState is 5 or StState is not 2.
        if (mPro.CntState() == 5 || mPro.StState() != 2) {
            int InitCode = mPro.StPlay(-1);

            mPlyView.setDefScale();
            Log.d("ActStPlay", "onResume打开流: " + InitCode);
        }
        isShowDefBg = true;
        isFirstlow = true;
        Log.d("ActStPlay", "onResume: " + (mPro.CntState() != 5 || mPro.StState() != 2));
        if (mPro.CntState() != 5 || mPro.StState() != 2) {

            mHandler.sendEmptyMessage(4098);
        }

        Errwarn();
        createCmdThread();
        startMThread();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("ActStPlay", "onPause:1111 ");
        this.mMapUtil.onPause();
        this.VPlayer.onPause();
        // After this, protocol and stream reports are no longer delivered to this page.
        mRule.cmdCbk = null;

        if (mWifiUtil != null) {
            mWifiUtil.onPause();
        }
        mPro.Interface = null;

        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mMapUtil.onLowMemory();
    }

    @Override
    protected void onStop() {
        Log.d("ActStPlay", "onPause-onStop:1111 ");
        // Recording is stopped here so it does not keep running while the page is hidden.
        if (mPlyView.getRecState() != 0) {
            mPlyView.stopRecord();
        }
        this.mMapUtil.onStop();
        cybeRel.lgMsgCancel();
        // Queued messages are dropped so none run after the command threads are torn down below.
        mHandler.removeCallbacksAndMessages(null);
        Errhandler.removeCallbacksAndMessages(null);
        destroyCmdThread();
        stopMThread();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.mMapUtil.onDestroy();
        this.VPlayer.onDestroy();
        if (mWifiUtil != null) {
            Log.d("ActStPlay", "ONDestoy--");
            mWifiUtil.onDestroy();
        }
        if (mPro != null) {
            mPro.StStop();
        }


        mPlyView.onfinish();
        // The bitmap is recycled once and the field cleared, so it cannot be recycled twice.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mGesture != null) {
            mGesture.Destroy();
        }

        mp4 = null;

        System.gc();
        super.onDestroy();
    }

    private void getPixNewStau() {
        Pix = cybeRel.getDataInLocal(this, "eRSKey", 1440);
    }

    private void InitSPData() {
        // Capture and control settings default to 1 and resolution to 1440 when nothing is stored.
        CapSet = cybeRel.getDataInLocal(this, "eCapKey", 1);
        CtrlSet = cybeRel.getDataInLocal(this, "eCtrlKey", 1);
        getPixNewStau();
        isFirstLoadAPP = cybeRel.getDataInLocal(this, "eISFIRSTKey", true);
        Log.d("ActStPlay", "InitSPData22: " + isFirstLoadAPP);
        Log.d("ActStPlay", "InitSPData:  CtrlSet:" + CtrlSet + "   RecSet:" + RecSet + "    CapSet:" + CapSet);
//录像设备
        setRecVoice();

    }

}
