package com.activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.InstructionItemView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxImgSetView;
import com.FenriBex.lxTextImg;
import com.google.android.gms.maps.MapView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.cybeRel.lxWiFiUtil;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {
    private static final String TAG = "ActStPlay";
    private static final int eRequestCodeActAlbumSel = 100;
    private static final String ePrefsDebugKey = "eDebugKey";
    public static final String eISFIRSTKey = "eISFIRSTKey";
    /**
     * Static, so the value is shared by every instance of this activity within the process and
     * survives activity recreation.
     */
    private static boolean isFirstLoadAPP = true;
    /**
     * Dialog ids passed to lxDialog. Each must stay distinct, and some are declared further down
     * (108, 112 to 116).
     */
    private static final int eDialogFollow = 101;
    private static final int eDialogCircle = 102;
    private static final int eDialogTrack = 103;
    private static final int eDialogUnLock = 104;
    private static final int eDialogTakeOff = 105;
    private static final int eDialogSetFence = 106;
    private static final int eDialogSendCmdTimeOut = 107;
    private static final int eDialogDelPoint = 110;
    private static final int eDialogSdFormat = 111;
    private static final int eDialogges = 116;
    private lxDialog mDialog = lxDialog.getInstance();
    private static boolean startClickRec = true;

    /**
     * Static lists are shared across activity instances and keep their contents after the activity
     * is destroyed.
     */
    public static List<lxGps.lxLoc> point = new ArrayList();
    public static List<lxSMRule.lxPt> pointed = new ArrayList();

    private enum SpMode {
        Low, Mid, Fast,
    }

    private enum PathModel {Close, Point, Track, Back}

    private MapView gdMapView;
    private static final int eDialogTipError = 108;
    private TextView CircleBtn;
    private TextView ADTx;
    private TextView KnowBtn;
    private PlyaViedo mp4;
    private lxTextImg gesTimer;
    private lxBtn HomeBtn;
    private lxBtn RecPhotoMode;
    private lxPathView mPathView;
    private View touchview;
    private FrameLayout TrkPotView;
    private lgSelView landBox;
    private lxPtzSlider mPtzSlider;
    private Animation animation;
    private MediaPlayer mediaPlayer;
    private double localat;
    private double localon;
    private lxImgSetView ImgSetView;
    private lxBtn TakeOffLandBtn;
    private lxBtn ModelBtn;
    private lxBtn MapClosBtn;
    private FrameLayout mPlayMapView;
    private FrameLayout mMapView;
    private final List<lxCmdInFo> mCmdList = new ArrayList();
    private FrameLayout GpsEditView;
    private boolean IsFirstStart = true;
    private PathModel mPathModel = PathModel.Close;
    private TextView GpsPath;
    private TextView GpsTx;
    private boolean PathModeIsOpen = false;
    private int Type = 0;
    private boolean CruiseOk = false;
    private SpMode spMode = SpMode.Low;
    private lxGesture mGesture;
    private TextView Speed;
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private TextView PointBtn;
    private TextView TrackBtn;
    private lgXxhView mPlyView;
    private lgPro mPro = lxSigPro.getLogicInstance();
    public final lxSMRule mRule = new lxSMRule();
    private FlyLog mFlyLog = FlyLog.getInstance();
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
    private boolean mHasGpsSingal = false;
    private boolean isWeiLanIsOpen = false;
    private boolean hadEnadbleVoice = false;
    private boolean havalocated = false;
    private String voicepath = "";
    private boolean errflag = true;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private boolean isShowDefBg = false;
    int retSize = 0;
    private boolean dialogflag = true;
    float distanceRec = 0;
    float heightRec = 0;
    private int distance = 0;
    private boolean unLock = false;

    private lxBtn AlbumBtn;
    private InstructionItemView AlbumIntrct;
    private InstructionItemView BatStaIntrct;
    private lxBtn CameraChangeBtn;
    private int CapSet;
    private FrameLayout ChanglView;
    private FrameLayout CtrlMainView;
    private int CtrlSet;
    private FrameLayout CtrlView;
    private lxBtn EditBtn;
    private Handler Errhandler;
    private InstructionItemView FCIntrct;
    private InstructionItemView FenceIntrct;
    private InstructionItemView FlyTipsIntrct;
    private lxImg GestureBtn;
    private lxImg GpsDeleteBtn;
    private InstructionItemView GpsStaIntrct;
    private lxImg GpsSubmitBtn;
    private lxImg HDPoint;
    private InstructionItemView HomeIntrct;
    private FrameLayout HraeView;
    private lxBtn ImgSetBtn;
    private FrameLayout IntrcutView;
    private InstructionItemView MapIntrct;
    private InstructionItemView PRSwtchIntrct;
    private InstructionItemView PicRecIntrct;
    private int Pix;
    private byte PointNum;
    private InstructionItemView PtzIntrct;
    private lxBtn RecPhotoBtn;
    private InstructionItemView RtrnIntrct;
    private TextView SdCapacity;
    private InstructionItemView SetIntrct;
    private lxTextImg SigImg;
    private InstructionItemView SpdIntrct;
    private TextView SpeedTx;
    private boolean TakeOff;
    private InstructionItemView TakeOffLandIntrct;
    private TextView Vr3D;
    private InstructionItemView WFStaIntrct;
    private InstructionItemView YawIntrct;
    private lxTextImg batImg;
    private lxImg droneSet;
    private InstructionItemView editIntrct;
    Handler handlertimer;
    private boolean isCancel;
    private boolean isCircle;
    private boolean isFollow;
    private boolean isGPSOnOff;
    private boolean isHome;
    private boolean isSDPhoto;
    private boolean isSDRec;
    private boolean isTrack;
    private ImageView mCapturedView;
    private lxImg mReturnBtn;
    File recordingFile;
    private InstructionItemView zidong;
    private int RecSet = 0;
    private long homeTimeMs = 0L;

    private lxSMRule.ResultCbk mSetCfigCbk = new lxSMRule.ResultCbk() {
        private lxSMRule.MsgId oldMsg = null;
        private long timeMs = 0;

        @Override
        public void onCmdResultCbk(lxSMRule.MsgId mid, boolean isOk, byte vl) {
            if (mCmdThread != null) {
                mCmdThread.stopCmd(mid);
            }
            // timeMs is updated even for replies dropped below, so a run of closely spaced repeats
            // keeps being dropped. It starts at 0, so the first reply always passes.
            final long tc = System.currentTimeMillis();
            final long dt = tc - timeMs;
            timeMs = tc;
            Log.d(TAG, "onCmdResultCbk: " + mid);
            // A repeat of the previous MsgId arriving within 1.5 send cycles is ignored. At 1.2
            // cycles it is dropped; at 1.6 it is handled. CruiseRecOk is exempt because one reply
            // comes back per waypoint.
            if (oldMsg == mid && dt < lxCmdInFo.eCycleTime * 1.5f && mid != lxSMRule.MsgId.CruiseRecOk) {
                //相同指令上一次未收到回码 或 回码太晚
                return;
            }
            oldMsg = mid;
            // Every reply except a waypoint ack closes the pending dialog; during a waypoint
            // upload the dialog stays open until all marks are acknowledged.
            if (mid != lxSMRule.MsgId.CruiseRecOk) {
                mDialog.close();
            }
            if (mid == lxSMRule.MsgId.CruiseRecOk) {
                CruiseOk = true;
                Log.d(TAG, "航点编号: " + vl);
                // Counts acknowledged waypoints. The upload finishes only when this equals the
                // number of map marks.
                PointNum++;
                if (mMapUtil.getMarksCount() == PointNum) {

                    mDialog.close();

                    onSubmitGpsPointCbk();

                }
            } else {
                if (mid == lxSMRule.MsgId.FenceInFo) {
                    // The first fence reply for this install is not shown to the user. It only
                    // clears the flag and stores it under eISFIRSTKey so later launches skip this
                    // branch.
                    if (isFirstLoadAPP) {
                        Log.d(TAG, "设置围栏: oK");
                        isFirstLoadAPP = false;
                        cybeRel.saveDataInLocal(ActStPlay.this, eISFIRSTKey, isFirstLoadAPP);
                    } else {
                        // Later fence replies take the distance from the panel's current value and
                        // confirm success.
                        lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                        distance = value.Distance;
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Ok));
                    }
                    // In both cases the panel saves its data and refreshes from the latest GPS
                    // info, passing whether CntState() equals 5.
                    HDPanel.saveData();
                    HDPanel.OnUpdateData(mRule.mGpsInFo, mPro.CntState() == 5);
                }
                Log.d(TAG, "onCmdResultCbk: " + mid);
                // isOk is only checked for the circle reply; vl is only logged.
                if (mid == lxSMRule.MsgId.CircleRecOk) {
                    if (isOk) {
                        isCircle = true;
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Ok));

                    } else {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Err));
                    }
                }
            }

        }
    };
    private int count = 0;
    private long clkTS = 0L;
    private long UpCruiseTimeMs = 0;
    private String mRecPath = null;

    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();

    private float TipImgH = 40;

    private String GpsDistanceText = "N/A";
    private String GpsHeightText = "N/A";
    private String GpsSpeedHText = "N/A";
    private String GpsSpeedVText = "N/A";
    private static final int eDialogstop = 115;


    private final MyHandler mHandler = new MyHandler(this);
    private boolean isStop = false;
    private boolean isLand = false;
    private boolean cancelLand = false;
    private int gestureCoutTime = 3;
    private boolean enableHand = true;
    private boolean isHandPhoto = false;
    private boolean isHandRec = false;
    private long HandTs = 0;
    private int Count = 0;
    private int mFlipCount = 0;

    private static final int eDialogFollowCmdTimeOut = 113;
    private int mW = 0, mH = 0;
    private int isSetCfigFlag = 1;
    private int streamFlag = 1;
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();
    private int setFenceNum = 0;
    private boolean isCapFlag = true;

    private MyThread mThread = null;

    private CmdThread mCmdThread = null;
    /**
     * Created when the class is loaded, so it binds to the Looper of the thread that first loads
     * ActStPlay.
     */
    private static Handler uihandler = new Handler();

    private int cmdState = 0;
    private final static int eDialogCancel = 112;
    private final static int eDialogMgeer = 114;


    // 100: toggle the battery icon after a delay; 103: re-enable GPS search
    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 100) {
                // Each message 100 schedules exactly one visibility flip after 1500 ms, so the
                // icon keeps blinking only while 100 keeps being posted.
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (batImg.getVisibility() == View.VISIBLE) {
                            batImg.setVisibility(View.GONE);
                        } else {
                            batImg.setVisibility(View.VISIBLE);
                        }
                        isFirstlow = true;
                    }
                }, 1500);
            }

            if (msg.what == 103) {
                searchgps = true;
                firstlight = true;
            }


            // Returning false lets the message fall through to Handler.handleMessage as well.
            return false;
        }
    });

    private boolean isFirstlow = true;

    private TextView debugtext;
    private TextView batTx;
    private lgStateBarView StateImg;
    private TextView Logcat;
    private lgHraeSlider LHraeSl;
    private lgHraeSlider RHraeSl;
    private lgHDPanelView HDPanel;
    private Bitmap mBitmap;
    private TextView lPowerTx;
    private float TopViewH = 0;
    private float idn = 0;
    private float BtnH = 0;
    private float LitVW = 0;
    private float LitVH = 0;
    private float itH = 0;
    private boolean isCheckMapType = true;
    private TextView RecText;
    private TextView Save;
    /**
     * Fully opaque ARGB colours (alpha 0xFF).
     */
    private int[] tColors = {0xFF48FF00, 0xFFFFD800, 0xFFFF5B5B};
    private lxHTextBtn SpeedMode;
    private boolean isMapMode = false;
    private boolean stop_flag = true;
    private View TopLine;
    private FrameLayout funcView;
    private TextView SearchBtn;
    private FrameLayout TopBarView;
    private lgYawTrackView GpsStaIcon;
    private boolean firstUp = true;
    private float lyaw = -1.0f;
    private float lFence = -1.0f;
    private double lLat = -1.0;
    private double lLon = -1.0;
    private boolean searchgps = true;
    private boolean firstlight = true;
    private TextView followBtn;
    private String Cmdmsg = "";

    private boolean isSendMsg = false;

}
