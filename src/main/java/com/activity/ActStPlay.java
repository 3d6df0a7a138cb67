/*
 * Runs the live flight screen: it connects through lgPro, draws incoming video frames in
 * lgXxhView, and feeds serial replies into lxSMRule, whose callbacks (mSMRuleCmk for telemetry,
 * mSetCfigCbk for command replies) refresh the status bar, map, battery and recording controls.
 * Button handlers either raise one-shot boolean flags or queue lxCmdInFo packets in mCmdList;
 * CmdThread sends the queue head at that entry's cycle and, only while the queue is empty, a
 * stick-and-flags control packet every 50 ms. MyThread polls every 10 ms, runs gesture detection
 * about once a second and refreshes recording time, voice prompts and debug text every 250 ms, all
 * on the UI thread. onResume installs the callbacks and starts both threads; onPause removes the
 * callbacks and onStop stops the threads.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import com.belbeNor.belbeNorUtil;
import com.belbeNor.lxGps;
import com.cybeRel.AngleUtil;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.cybeRel.PlyaViedo;
import com.cybeRel.RecorderUtil;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.cybeRel.lxAnimation;
import com.cybeRel.lxWiFiUtil;
import com.elveNia.lgHraeSlider;
import com.elveNia.lx2ImgSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;
import com.google.android.gms.maps.MapView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.talviVan.lgHwEncoder;
import com.talviVan.lgRectangle;
import com.talviVan.lgXxhView;
import com.zalmeRa.lxSMRule;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives device callbacks through lgPro.Callback (connection state, stream frames, config JSON,
 * serial data) and prompt results through lxDialog.Callback, where the integer ids declared below
 * tell the dialogs apart.
 */
public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {
    private static final String TAG = "ActStPlay";
    /**
     * Request code for the album picker; onActivityResult closes this screen when that picker
     * returns result code 1.
     */
    private static final int eRequestCodeActAlbumSel = 100;
    private static final String ePrefsDebugKey = "eDebugKey";
    public static final String eISFIRSTKey = "eISFIRSTKey";
    /**
     * Shared by all instances; InitSPData reloads it from "eISFIRSTKey" (default true). While
     * true, the first stream frame sends the stored fence and setfence skips its own send; the
     * first FenceInFo reply sets it false and saves that.
     */
    private static boolean isFirstLoadAPP = true;
    /**
     * Ids handed to mDialog and passed back to onlxDialogCommit, onlxDialogCancel and
     * onlxDialogTimeOut, which switch on them to decide what a confirmed, cancelled or timed-out
     * prompt does.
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
    /**
     * Static gate for the record button: stopping a recording clears it and handler1 sets it again
     * 2000 ms later, so a tap in that window is ignored instead of starting a new recording at
     * once.
     */
    private static boolean startClickRec = true;

    /**
     * Map taps made in Point mode, stored as (lon, lat); written together with pointed by the Save
     * button and cleared there or when the aircraft leaves flight mode 4.
     */
    public static List<lxGps.lxLoc> point = new ArrayList();
    /**
     * Waypoints as handed to the sender by submitGpsPointDada, one per marker; paired with point
     * when the route log is saved.
     */
    public static List<lxSMRule.lxPt> pointed = new ArrayList();

    private enum SpMode {
        Low, Mid, Fast
    }

    private enum PathModel {
        Close, Point, Track, Back
    }

    private enum PlayMapMode {
        Play, Map
    }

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
    /**
     * Outgoing command queue. The adders and CmdThread's send step synchronize on the list itself
     * because the UI thread adds entries while CmdThread reads, sends and removes them; while it
     * holds entries CmdThread sends no control packet.
     */
    private final List<lxCmdInFo> mCmdList = new ArrayList();
    private FrameLayout GpsEditView;
    private boolean IsFirstStart = true;
    /**
     * Current route-editing mode; Back is set when the aircraft reports return-home, and Point or
     * Track make the mode button show as active.
     */
    private PathModel mPathModel = PathModel.Close;
    private TextView GpsPath;
    private TextView GpsTx;
    private boolean PathModeIsOpen = false;
    private int Type = 0;
    /**
     * Set by mSetCfigCbk on each waypoint acknowledgement and consumed by
     * CmdThread.onSendCmdEndCbk, which only then removes the waypoint entry that it would
     * otherwise send again.
     */
    private boolean CruiseOk = false;
    /**
     * Speed choice sent to the aircraft as mCtrl.isFast in every control packet; changed by the
     * Speed popup and overwritten from telemetry unless the aircraft reports speed mode 3.
     */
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
    /**
     * Whether the phone's own location is fixed, as reported by the map's onLocationChanged; the
     * yaw indicator follows the aircraft and the flight log stores the phone position only while
     * this is true.
     */
    private boolean mHasGpsSingal = false;
    private boolean isWeiLanIsOpen = false;
    private boolean hadEnadbleVoice = false;
    private boolean havalocated = false;
    private String voicepath = "";
    /**
     * Magnetometer alarm latch: cleared when the alarm plays and the prompt opens, set again when
     * that prompt is confirmed or by Errhandler message 2, so a stream of error reports starts the
     * alarm only once.
     */
    private boolean errflag = true;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private boolean isShowDefBg = false;
    /**
     * Waypoint count returned by submitGpsPointDada; the upload is treated as failed after retSize
     * * 450 + 2000 ms, checked both by the loading dialog and by MyThread.
     */
    int retSize = 0;
    private boolean dialogflag = true;
    /**
     * Display values derived from raw telemetry in onGpsInFo: distance stretched above 50 m and
     * capped at 500, height stretched above 50 m and capped at 100.
     */
    float distanceRec = 0;
    float heightRec = 0;
    /**
     * Radius in metres that a map tap may lie from the phone; setfence fills it from the stored
     * fence after undoing the display scaling, and a later FenceInFo reply replaces it with the
     * panel's Distance.
     */
    private int distance = 0;
    private boolean unLock = false;

    private lxBtn AlbumBtn;
    private InstructionItemView AlbumIntrct;
    private InstructionItemView BatStaIntrct;
    private lxBtn CameraChangeBtn;
    private int CapSet;
    private FrameLayout ChanglView;
    private FrameLayout CtrlMainView;
    private int CtrlSet = 0;    //控制方式, 2: 显示模拟摇杆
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
    /**
     * Waypoint acknowledgements counted so far; compared with the map's marker count to know when
     * the whole route has been accepted, and reset to 0 on each submit, on completion and on
     * timeout.
     */
    private byte PointNum;
    private InstructionItemView PtzIntrct;
    private lxBtn RecPhotoBtn;
    private InstructionItemView RtrnIntrct;
    private TextView SdCapacity;
    private InstructionItemView SetIntrct;
    private lxTextImg SigImg;
    private InstructionItemView SpdIntrct;
    private TextView SpeedTx;
    /**
     * One-shot request set by the take-off prompt; CmdThread turns it into a take-off flag held
     * for 1 s in the control packets.
     */
    private boolean TakeOff;
    private InstructionItemView TakeOffLandIntrct;
    private TextView Vr3D;
    private InstructionItemView WFStaIntrct;
    private InstructionItemView YawIntrct;
    private lxTextImg batImg;
    private lxImg droneSet;
    private InstructionItemView editIntrct;
    Handler handlertimer;
    private boolean isCancel = false;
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
    /**
     * Kept on the activity rather than in CmdThread because onGpsInFo zeroes it when the aircraft
     * reports return-home, ending the app's own 1 s return request early.
     */
    private long homeTimeMs = 0L;

    /**
     * Result callback passed to each queued settings packet; lxSMRule calls it when a reply
     * arrives, which both removes the matching queued command and updates the UI.
     */
    private lxSMRule.ResultCbk mSetCfigCbk = new lxSMRule.ResultCbk() {
        // Last reply id and its arrival time, used to drop a repeat of the same reply that arrives
        // within one and a half send cycles.
        private lxSMRule.MsgId oldMsg = null;
        private long timeMs = 0;

        @Override
        public void onCmdResultCbk(lxSMRule.MsgId mid, boolean isOk, byte vl) {
            if (mCmdThread != null && mid != lxSMRule.MsgId.CruiseRecOk) {
                // A reply's id is its request's id with the top bit set (FenceInFo 0x8A for SetFence 0x0A).
                // Waypoints are all queued at once and taken off one by one through CruiseOk.
                mCmdThread.stopCmd(lxSMRule.MsgId.valueOf((byte) (mid.getVl() & 0x7F)));
            }
            // Time since the previous reply of any id; timeMs is updated on every call, so the
            // repeat check below only compares neighbouring replies.
            final long tc = System.currentTimeMillis();
            final long dt = tc - timeMs;
            timeMs = tc;
            Log.d(TAG, "onCmdResultCbk: " + mid);
            // With eCycleTime at 350 the window is 525 ms: a second FenceInFo 400 ms after the
            // first returns here, one 600 ms later is handled again. Waypoint acknowledgements
            // bypass the check because each point is acknowledged on its own.
            if (oldMsg == mid && dt < lxCmdInFo.eCycleTime * 1.5f && mid != lxSMRule.MsgId.CruiseRecOk) {
                //相同指令上一次未收到回码 或 回码太晚
                return;
            }
            oldMsg = mid;
            // Any reply other than a waypoint acknowledgement closes the loading dialog opened
            // when the command was queued.
            if (mid != lxSMRule.MsgId.CruiseRecOk) {
                mDialog.close();
            }
            if (mid == lxSMRule.MsgId.CruiseRecOk) {
                CruiseOk = true;
                Log.d(TAG, "航点编号: " + vl);
                // With three markers on the map, the third acknowledgement makes PointNum 3 and
                // opens the prompt to start the route; fewer acknowledgements leave the upload to
                // the 450 ms-per-point timeout.
                PointNum++;
                if (mMapUtil.getMarksCount() == PointNum) {

                    mDialog.close();

                    onSubmitGpsPointCbk();

                }
            } else {
                if (mid == lxSMRule.MsgId.FenceInFo) {
                    // On the first run the fence reply only records that the default fence has
                    // been sent; on later runs the panel's value becomes the tap limit and the
                    // user is told the setting succeeded.
                    if (isFirstLoadAPP) {
                        Log.d(TAG, "设置围栏: oK");
                        isFirstLoadAPP = false;
                        cybeRel.saveDataInLocal(ActStPlay.this, eISFIRSTKey, isFirstLoadAPP);
                    } else {
                        lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                        distance = value.Distance;
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Ok));
                    }
                    // Both branches save the panel and redraw it with the latest telemetry,
                    // passing whether the connection is in state 5.
                    HDPanel.saveData();
                    HDPanel.OnUpdateData(mRule.mGpsInFo, mPro.CntState() == 5);
                }
                Log.d(TAG, "onCmdResultCbk: " + mid);
                // Circle reply: isCircle is only a request flag, which CmdThread turns into a
                // circle flag held for 1 s in the control packets.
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
    /**
     * Tap counter and time of the last tap on the signal icon, used to detect the five quick taps
     * that toggle the debug text.
     */
    private int count = 0;
    private long clkTS = 0L;
    /**
     * Start time of the current waypoint upload, or 0 when none is pending; MyThread reports a
     * track error when it stays non-zero past the upload window.
     */
    private long UpCruiseTimeMs = 0;
    /**
     * Local MP4 path of the phone-side recording; set to null while the device records to its own
     * card.
     */
    private String mRecPath = null;

    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();

    private float TipImgH = 40;

    /**
     * Last shown telemetry strings; the setters keep them when given an empty string and show
     * "N/A" without a unit.
     */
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
    /**
     * Number of incoming frames to drop; onCfgCbk sets it to 6 after a stream-settings reply, and
     * onStreamCbk counts it down before drawing anything.
     */
    private int mFlipCount = 0;

    private static final int eDialogFollowCmdTimeOut = 113;
    /**
     * Last frame size; a change of either dimension rescales the video view to its default.
     */
    private int mW = 0, mH = 0;
    private int isSetCfigFlag = 1;
    private int streamFlag = 1;
    /**
     * Camera extension settings filled from onCfgCbk and handed to the settings panel each time it
     * opens.
     */
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();
    /**
     * Ensures the first-run fence is queued at most once per activity instance even though every
     * frame passes the check.
     */
    private int setFenceNum = 0;
    /**
     * Lets the small-card format prompt in onDevInFoCbk appear only once per activity instance.
     */
    private boolean isCapFlag = true;

    private MyThread mThread = null;

    /**
     * Created in onResume and destroyed in onStop; mSetCfigCbk uses it to stop retrying a command
     * once its reply arrives.
     */
    private CmdThread mCmdThread = null;
    /**
     * Shared handler that muxVideoAudio uses to add the finished video to the album 500 ms after
     * muxing.
     */
    private static Handler uihandler = new Handler();

    private int cmdState = 0;
    private final static int eDialogCancel = 112;
    private final static int eDialogMgeer = 114;


    // 100: toggle the battery icon after a delay; 103: re-enable GPS search
    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Message 100 toggles the battery icon 1500 ms later and sets isFirstlow again, so
            // while telemetry keeps reporting power byte 2 the next report sends 100 again and the
            // icon keeps blinking.
            if (msg.what == 100) {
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

            // Message 103 only re-arms searchgps and firstlight.
            if (msg.what == 103) {
                searchgps = true;
                firstlight = true;
            }


            return false;
        }
    });

    /**
     * Allows one low-battery blink step per toggle; cleared when a step starts and set again by
     * handler1, on resume and on connect.
     */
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
    /**
     * Layout sizes computed in onSetLayout from Vy; LitVW and LitVH (the small-window size) and
     * itH must be set before onSetCtrlViewLaout reads them.
     */
    private float TopViewH = 0;
    private float idn = 0;
    private float BtnH = 0;
    private float LitVW = 0;
    private float LitVH = 0;
    private float itH = 0;
    /**
     * Lets the first valid phone fix choose the map type, once.
     */
    private boolean isCheckMapType = true;
    private TextView RecText;
    private TextView Save;
    private int[] tColors = {0xFF48FF00, 0xFFFFD800, 0xFFFF5B5B};
    private lxHTextBtn SpeedMode;
    /**
     * True while the map fills the screen; the VR button refuses to switch while it is set.
     */
    private boolean isMapMode = false;
    private boolean stop_flag = true;
    private View TopLine;
    private FrameLayout funcView;
    private TextView SearchBtn;
    private FrameLayout TopBarView;
    private lgYawTrackView GpsStaIcon;
    /**
     * Last aircraft position, fence and yaw reported with more than 5 satellites; reused to place
     * the marker while reception is weak, but only after one good fix has cleared firstUp.
     */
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

    /**
     * 协议回调
     */
    private lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {
        Message message = new Message();
        // Both start false, so a photo or record bit already set in the first report does nothing;
        // only a change from off to on acts, once per change.
        private boolean isPhotoFlag;
        private boolean isRecFlag;
        private boolean isAplyLineFlag;
        private boolean isGps = true;
        private boolean isWeak = true;
        // 0 while no flight is being logged, 1 between the first airborne report and idling or
        // lock.
        private int LogState = 0;

        // Starts at -1 so the first report always counts as a change; since that report is
        // normally not in mode 4, it clears old markers and both point lists.
        private int GpsPathFlag = -1;

        @Override
        public void onGpsInFo(lxSMRule.GpsInfo gps) {
            // Reports can be null; nothing is updated then.
            if (gps == null) return;
            boolean isLock = gps.isLock();
            boolean isTakeOff = gps.isTakeOff();
            boolean isLanding = gps.isLanding();
            boolean isIdling = gps.isIdling();
            boolean isPhoto = gps.isPhoto();
            boolean isRec = gps.isRec();
            gps.isOptical();
            gps.getFlight_mode();
            // The screen reads flight mode 1 as return-home and 4 as route cruise; the follow
            // button treats 2 as following and the circle button treats 3 as circling.
            boolean isRt2HomeFlag = gps.getFlight_mode() == 1;
            boolean isNormalFly = gps.getFlight_mode() == 2;
            boolean isBreakFly = gps.getFlight_mode() == 4;
            boolean isManualFly = gps.getFlight_mode() == 3;
            boolean isMagOk = gps.getmagErr() == 0;
            byte mSpeed = gps.getSpdMode();
            byte mNumSV = gps.getNumSV();
            int mVoltage = gps.getPower();
            byte mPower = gps.getLpower();
            float mLhSpeedvalue = gps.gethSpeed();
            float mLvSpeedvalue = gps.getvSpeed();
            float mHeightvalue = gps.getAltitude();
            float mLDevalue = gps.getDistance();
            // Direction from the phone to the aircraft, combined with the map bearing to point the
            // yaw indicator.
            double mAngle = AngleUtil.getAngle(
                    new AngleUtil.MyLatLng(mMapUtil.getCurLocation().lon, mMapUtil.getCurLocation().lat),
                    new AngleUtil.MyLatLng(gps.getLon(), gps.getLat()));
            // Distance from the phone to the aircraft, shown as the indicator's radius.
            double mLocationErr = lxGps.Distance(mMapUtil.getCurLocation(), new lxGps.lxLoc(gps.getLon(), gps.getLat()));
            float mYaw = gps.getYaw();

            StateImg.setState(gps.getPosMode(), mNumSV);//设置GPS

            onSetTakeOffLandState(isTakeOff, isLanding, isIdling);

            // The indicator only follows the aircraft with a phone fix and at least 5 satellites;
            // MyThread resets it when satellites drop below 5.
            if (mHasGpsSingal && mNumSV >= 5) {
                GpsStaIcon.setRadius((float) mLocationErr);
                GpsStaIcon.setDYaw(mYaw - mMapUtil.getBearing());
                GpsStaIcon.setPYaw((float) getRAngle(mMapUtil.getBearing(), mAngle));
            }

            double mLocationErr1 = lxGps.Distance(mMapUtil.getCurLocation(), new lxGps.lxLoc(gps.getLon(), gps.getLat()));
            float mBearing = mMapUtil.getBearing();
            Log.d("ActStPlay",
                    "回传GPS1: " + mAngle + "  距离：" + mLocationErr1 + "  飞机YAW:" + mYaw
                            + "    地图偏角：" + mBearing + "   显示方位角度：" + getRAngle(mMapUtil.getBearing(), mAngle));

            // A magnetometer error starts the looping alarm and the calibration prompt once;
            // confirming the prompt (eDialogMgeer) stops the alarm and re-arms errflag.
            if (!isMagOk && errflag) {
                errflag = false;
                btnPlay();
                mDialog.showSelBtn1(ActStPlay.this, ActStPlay.this, eDialogMgeer, getString(R.string.mgeer));

            }

            onSetTakeOffLandState(isTakeOff, isLanding, isIdling);

            // Distance is stretched above 50 m: display = (d - 50) * 1.6 + 50, capped at 500. For
            // d = 100 the display is 130; any d from about 331 m upward shows 500. setfence
            // applies the inverse to the stored value.
            if (mLDevalue > 50) {
                distanceRec = (mLDevalue - 50) * 1.6f + 50;
                if (distanceRec > 500) {
                    distanceRec = 500;
                }

            } else {
                distanceRec = mLDevalue;
            }

            float FHDstr = distanceRec;

            // Height is doubled above 50 m: display = (h - 50) * 2 + 50, capped at 100. For h = 60
            // the display is 70; any h from 75 m upward shows 100.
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

            // Speeds, distance and height read 0.0 while the aircraft is not airborne.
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
                // Opens a flight record at the first airborne report; LogState keeps later reports
                // from moving the start time.
                LogState = 1;
                mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());
            }

            // Because && binds tighter than ||, idling always ends the flight record, while a lock
            // ends it only while one is open.
            if (isIdling || isLock && LogState == 1) {
                LogState = 0;
                mFlyLogRecInFo.setEndTimeMs(System.currentTimeMillis());
            }
            // Maps the power byte to rth: 1 gives 1, 2 gives 0, anything else gives 2; onUpPower
            // only reacts to rth 1, so power byte 1 forces battery state 3.
            onUpPower(mVoltage, mPower == 1 || mPower == 2 ? (mPower == 1 ? 1 : 0) : 2);
            // Power byte 2 shows battery state 4 and starts the blink through handler1 message
            // 100.
            if (mPower == 2) {
                if (isFirstlow) {
                    Log.d("ActStPlay", "\u53d1\u900111111111111\uff1a");
                    handler1.sendEmptyMessage(100);
                    batImg.setState(4);
                    isFirstlow = false;
                }
            }
            // The tip is 0 (none) only when the power byte is 0 and not returning; return-home
            // wins with 1; otherwise 2 (low power). Power byte 1 without return-home gives 2.
            int mWarring = mPower == 0 && !isRt2HomeFlag ? 0 : isRt2HomeFlag ? 1 : 2;
            onSetTipsText(mWarring);

            Log.d("ActStPlay", "返航：" + isRt2HomeFlag + " 状态：=" + String.valueOf(mPathModel));
            boolean isModelSel;
            // During return-home the app stops asserting its own return flag (isTrunBack and
            // homeTimeMs cleared), marks the path mode Back and shows the mode button as inactive.
            if (isRt2HomeFlag) {
                mRule.mCtrl.isTrunBack = false;
                homeTimeMs = 0L;
                mPathModel = PathModel.Back;
                isModelSel = false;
            } else {
                // The mode button shows as active while in flight mode 2 or 3 or while a route
                // mode is being edited.
                isModelSel = isManualFly || isNormalFly || mPathModel == PathModel.Track || mPathModel == PathModel.Point;
            }
            onSetModelBtnState(isModelSel);


            // The function menu is hidden whenever the aircraft runs mode 2, 3 or 4.
            if (isManualFly || isNormalFly || isBreakFly) {
                funcView.setVisibility(View.GONE);
            }


            // Speed mode 3 leaves the choice to the app (the speed button only works then);
            // otherwise 0 means low and other values fast, and the popup button shows the other
            // option.
            if (mSpeed != 3) {
                SpeedMode.setText(getString(mSpeed == 0 ? R.string.bar_state_lowSpeed : R.string.bar_state_highSpeed));
                Speed.setText(getString(mSpeed == 0 ? R.string.bar_state_highSpeed : R.string.bar_state_lowSpeed));
                spMode = mSpeed == 0 ? SpMode.Low : SpMode.Fast;
            }

            // A photo report triggers one app-side screenshot per rising edge.
            if (isPhoto) {
                if (isPhotoFlag) {
                    RecPhotoMode.setSel(false);
                    RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
                    isPhotoFlag = false;
                    onScreenShot();
                }

            } else {
                isPhotoFlag = true;
            }
            // A record report toggles recording once per rising edge, starting or stopping
            // depending on the record button's current selection.
            if (isRec) {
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

            // isGPSOnOff follows flight mode 2; while true CmdThread sends the phone position
            // every cycle in place of the queued command.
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
            // The aircraft marker only moves with more than 5 satellites, counted from
            // mRule.mGpsInFo.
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
                // check decides whether the new position, altitude or speed is worth logging; only
                // then is the record stored.
                mFlyLog.update(mFlyLogRecInFo);
            }

            /** 第一次连上飞机，是否清除设置点或轨迹 */
            if (IsFirstStart) {
                // On the first report after connecting, an aircraft already in mode 2, 3 or 4 gets
                // a cancel request, which CmdThread sends for 1 s. onCntStateCbk re-arms this
                // check on disconnect.
                IsFirstStart = false;
                Log.d("ActStPlay", "进入判断");
                if (isManualFly || isNormalFly || isBreakFly) {
                    isCancel = true;
                }
            }

            onSetGpsEditViewState();

            // Runs on the first report and whenever flight mode 4 starts or ends; leaving mode 4
            // clears the route markers and both point lists.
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
    /**
     * Phone-side audio state: muxAudio is the latest muxing thread, and the recorder fields are
     * used only by rec_voice.
     */
    MuxAudio muxAudio = null;
    boolean isRecording = false;
    AudioRecord audioRecord = null;
    File parent = null;
    int bufferSize = 0;
    int sampleRateInHz = 11025;
    int channelConfig = 2;
    int audioFormat = 2;


    /**
     * Merges the local video at mRecPath with the phone recording at voicepath into a new
     * timestamped MP4; Errhandler starts it 500 ms after the encoder stops when RecSet is 1.
     */
    public class MuxAudio extends Thread {
        @Override
        public void run() {
            super.run();
            muxVideoAudio(mRecPath, voicepath, getDocumentPath(true), ActStPlay.this);
        }
    }

    /**
     * Persists the debug-text visibility in the "eDebugKey" preferences under "isVisit";
     * onFindView reads it back through getDebugIsVisb, which defaults to hidden.
     */
    public void setDebugIsVisb(Context cntx, boolean isVisb) {
        try {
            SharedPreferences sp = cntx.getSharedPreferences("eDebugKey", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isVisit", isVisb);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getDebugIsVisb(Context cntx) {
        boolean isVisb = false;
        try {
            SharedPreferences sp = cntx.getSharedPreferences("eDebugKey", MODE_PRIVATE);
            isVisb = sp.getBoolean("isVisit", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isVisb;
    }

    /**
     * Createthread loads the background bitmap, preferences, voice player, gesture detector, fence
     * and click player in parallel with view setup, so click handlers that play mp4 depend on it
     * having run. Layout needs the view references first, and initLgLib starts the connection
     * before the first display mode is applied.
     */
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
        mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());
        onSetLayout();
        initLgLib();

        onSetGdMapType(false);
        onSetPlayMapMode(PlayMapMode.Play, true);
        cybeRel.lgShowMsg(this, getString(R.string.set_tip_KeepSafe));
        // Phone audio file read by MuxAudio; its name matches the one passed to
        // RecorderUtil.startRecord.
        voicepath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/voice2.m4a";
    }

    //设置声音
    private void setRecVoice() {
        // "eRecKey" defaults to 1 and is only applied when it changed: 1 enables capture with
        // audio type 2 and clears the empty-capture flag, any other value sets both to 0. RecSet 1
        // also makes the encoder callbacks record and mux phone audio.
        int recSet = cybeRel.getDataInLocal(this, "eRecKey", 1);
        if (RecSet != recSet) {

            RecSet = cybeRel.getDataInLocal(this, "eRecKey", 1);
            mPro.AStCapture = RecSet == 1 ? 1 : 0;
            mPro.AStRecType = RecSet == 1 ? 2 : 0;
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

    /**
     * Reconnects and reinstalls callbacks before restarting the threads. Errwarn recreates
     * Errhandler, which recording callbacks and onStop use, and both thread helpers stop any
     * thread left from an earlier resume before starting a new one.
     */
    @Override
    protected void onResume() {
        mMapUtil.onResume();
        VPlayer.onResume();
        InitSPData();
        initLgLib();
        if (mWifiUtil != null) {
            mWifiUtil.onResume();
        }

        mRule.cmdCbk = mSMRuleCmk;
        mPro.Interface = this;
        mPro.DecodeType = 0;
        HraeView.setVisibility(CtrlSet == 2 && onCheckPlayAndMapMode(PlayMapMode.Play) ? View.VISIBLE : View.GONE);

        GpsTx.setVisibility(CapSet == 1 ? View.VISIBLE : View.GONE);
        Log.d("ActStPlay", "---onResume---: " + mPro.StState() + "    " + mPro.CntState());

        // Restarts the stream when connected or when the stream is not running (StState not 2),
        // and resets the zoom.
        if (mPro.CntState() == 5 || mPro.StState() != 2) {
            int InitCode = mPro.StPlay(-1);

            mPlyView.setDefScale();
            Log.d("ActStPlay", "onResume打开流: " + InitCode);
        }
        isShowDefBg = true;
        isFirstlow = true;
        Log.d("ActStPlay", "onResume: " + (mPro.CntState() != 5 || mPro.StState() != 2));
        // Without a verified connection and a running stream, the placeholder bitmap is drawn once
        // through elxMsgShowDefBg.
        if (mPro.CntState() != 5 || mPro.StState() != 2) {

            mHandler.sendEmptyMessage(MyHandler.elxMsgShowDefBg);
        }

        Errwarn();
        createCmdThread();
        startMThread();
        super.onResume();
    }

    /**
     * Detaches telemetry and device callbacks so replies stop updating this screen; the threads
     * keep running until onStop.
     */
    @Override
    protected void onPause() {
        Log.d("ActStPlay", "onPause:1111 ");
        this.mMapUtil.onPause();
        this.VPlayer.onPause();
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

    /**
     * Stops a phone-side recording, clears pending handler messages and stops both threads;
     * onResume recreates them.
     */
    @Override
    protected void onStop() {
        Log.d("ActStPlay", "onPause-onStop:1111 ");
        if (mPlyView.getRecState() != 0) {
            mPlyView.stopRecord();
        }
        this.mMapUtil.onStop();
        cybeRel.lgMsgCancel();
        mHandler.removeCallbacksAndMessages(null);
        Errhandler.removeCallbacksAndMessages(null);
        destroyCmdThread();
        stopMThread();
        super.onStop();
    }

    /**
     * Stops the stream and releases the video view, the bitmap and the gesture detector.
     */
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


        mPlyView.destroy();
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

    /**
     * Video height from "eRSKey", default 1440; getW turns it into a width.
     */
    private void getPixNewStau() {
        Pix = cybeRel.getDataInLocal(this, "eRSKey", 1440);
    }

    /**
     * Reads capture, control and resolution settings and the first-run flag; called from
     * Createthread and again on each resume so settings changed on other screens apply.
     */
    private void InitSPData() {
        CapSet = cybeRel.getDataInLocal(this, "eCapKey", 1);
        CtrlSet = cybeRel.getDataInLocal(this, "eCtrlKey", 1);
        getPixNewStau();
        isFirstLoadAPP = cybeRel.getDataInLocal(this, "eISFIRSTKey", true);
        Log.d("ActStPlay", "InitSPData22: " + isFirstLoadAPP);
        Log.d("ActStPlay", "InitSPData:  CtrlSet:" + CtrlSet + "   RecSet:" + RecSet + "    CapSet:" + CapSet);
//录像设备
        setRecVoice();

    }

    private void onFindView() {

        Save = findViewById(R.id.save_point);

        touchview = findViewById(R.id.touchview);
        Logcat = findViewById(R.id.Logcat);
        Logcat.setVisibility(View.GONE);
        debugtext = findViewById(R.id.ActStPlayDebugText);
        debugtext.setVisibility(getDebugIsVisb(this)?View.VISIBLE:View.GONE);
        mCapturedView = findViewById(R.id.ActStPlayCapturedView);
        mPlayMapView  = (FrameLayout )           findViewById(R.id.ActStPLayAndMapView);
        mMapView  = (FrameLayout )           findViewById(R.id.ActStPLayMapView);
        mPathView = findViewById(R.id.ActStPlayPathView);

        mPathView.setVisibility(View.GONE);
        ChanglView = findViewById(R.id.ActStPlayChanglView);
        MapClosBtn = findViewById(R.id.ActStPlayMapClosBtn);
        MapClosBtn.Init(false,R.mipmap.mapb_btn_nor,R.mipmap.mapb_btn_sel);
        SearchBtn = findViewById(R.id.ActStPlayMapSearchBtn);
        gdMapView=findViewById(R.id.ActStPlayGDMapView);
        mPlyView = findViewById(R.id.ActStPLaylgXxhViewView);

        IntrcutView = findViewById(R.id.ActStPlayInstructionView);

        //左
        FCIntrct        = findViewById(R.id.ActStPlayFunctionIntrct);             FCIntrct.Set(R.string.Intrct_Function, InstructionItemView.LnDrct.Left);
        HomeIntrct      = findViewById(R.id.ActStPlayHomeIntrct);                 HomeIntrct.Set(R.string.Intrct_Home, InstructionItemView.LnDrct.Left);
        TakeOffLandIntrct      = findViewById(R.id.ActStPlayTakeOffLandIntrct);  TakeOffLandIntrct.Set(R.string.Intrct_TakeOffLand, InstructionItemView.LnDrct.Left);
        //上
        RtrnIntrct      = findViewById(R.id.ActStPlayReturnIntrct);               RtrnIntrct.Set(R.string.Intrct_Rtrn, InstructionItemView.LnDrct.Top);
        zidong = findViewById(R.id.zidong);               zidong.Set(R.string.Intrct_pt, InstructionItemView.LnDrct.Top);
        SpdIntrct       = findViewById(R.id.ActStPlaySpedIntrct);                 SpdIntrct.Set(R.string.Intrct_Spd, InstructionItemView.LnDrct.Top);
        GpsStaIntrct    = findViewById(R.id.ActStPlayGpsStateIntrct);             GpsStaIntrct.Set(R.string.Intrct_GpsSta, InstructionItemView.LnDrct.Top);
        WFStaIntrct     = findViewById(R.id.ActStPlayWFStaIntrct);                WFStaIntrct.Set(R.string.Intrct_WFSta, InstructionItemView.LnDrct.Top);
        BatStaIntrct    = findViewById(R.id.ActStPlayBatStaIntrct);               BatStaIntrct.Set(R.string.Intrct_BatSta, InstructionItemView.LnDrct.Top);
        SetIntrct       = findViewById(R.id.ActStPlaySetIntrct);                  SetIntrct.Set(R.string.Intrct_Set, InstructionItemView.LnDrct.Top);

        //右
        PRSwtchIntrct   = findViewById(R.id.ActStPlayPRSwitchIntrct);             PRSwtchIntrct.Set(R.string.Intrct_PR, InstructionItemView.LnDrct.Right);
        PicRecIntrct    = findViewById(R.id.ActStPlayPicRecIntrct);               PicRecIntrct.Set(R.string.Intrct_PRBtn, InstructionItemView.LnDrct.Right);
        PtzIntrct       = findViewById(R.id.ActStPlayPtzIntrct);                  PtzIntrct.Set(R.string.Intrct_Ptz, InstructionItemView.LnDrct.Right);
        AlbumIntrct     = findViewById(R.id.ActStPlayAlbumIntrct);                AlbumIntrct.Set(R.string.Intrct_album, InstructionItemView.LnDrct.Right);
        editIntrct     = findViewById(R.id.ActStPlayEditIntrct);                editIntrct.Set(R.string.Intrct_edit, InstructionItemView.LnDrct.Right);
        //下
        MapIntrct    = findViewById(R.id.ActStPlayMapIntrct);                   MapIntrct.Set(R.string.Intrct_map, InstructionItemView.LnDrct.Bottom);
        MapIntrct.setLp(0.7f);
        FenceIntrct    = findViewById(R.id.ActStPlayFenceIntrct);                   FenceIntrct.Set(R.string.Intrct_fence, InstructionItemView.LnDrct.Bottom);
        YawIntrct        = findViewById(R.id.ActStPlayYawIntrct);                  YawIntrct.Set(R.string.Intrct_Yaw, InstructionItemView.LnDrct.Bottom);
        FlyTipsIntrct    = findViewById(R.id.ActStPlayTipsIntrct);                 FlyTipsIntrct.Set(R.string.Intrct_Tip, InstructionItemView.LnDrct.Bottom);

        KnowBtn          = (TextView )              findViewById(R.id.ActStPlayKnowBtn);

        CtrlMainView = findViewById(R.id.ActStPlayCtrlMainView);
        //正上方文本
        TopBarView = findViewById(R.id.ActStPlayTopBarView);
        TopLine = findViewById(R.id.ActStPlayTopBarViewLine);
        mReturnBtn = findViewById(R.id.ActStPlayReturnBtn);                    mReturnBtn.Init(false, R.mipmap.back_nor_icon,     R.mipmap.back_sel_icon);
        SpeedMode = findViewById(R.id.ActStPlaySpeedSel);	                  SpeedMode.Set(R.mipmap.speedmodel_nor, R.mipmap.speedmodel_sel, getString(R.string.bar_state_lowSpeed), 0xFFFFFFFF, 0xFFDADAEA);
        Speed = findViewById(R.id.ActStPlaySpeed);
        StateImg = findViewById(R.id.ActStPlayFlyStateImg);	                  StateImg.setState(2, 0);
        SigImg	= findViewById(R.id.ActStPlaySigStateImg);
        SigImg.Set(new int[]{R.mipmap.nor_sig,R.mipmap.weak_sig,R.mipmap.no_sig});
        SigImg.setState(2);
        GestureBtn = findViewById(R.id.ActStPlayGestureBtn);              GestureBtn.Init(false, R.mipmap.ges_nor, R.mipmap.ges_sel);
        gesTimer = findViewById(R.id.ActStPlayGesTimer);
        gesTimer.Set(new int[]{R.mipmap.countdown_1, R.mipmap.countdown_2, R.mipmap.countdown_3,R.mipmap.countdown_4});
        gesTimer.setState(3);
        batImg = findViewById(R.id.ActStPlayBattreyImg);
        batImg.Set(new int[]{R.mipmap.battok_icon,R.mipmap.battmid_icon,R.mipmap.battlow_icon,R.mipmap.battlow1_icon,R.mipmap.battlow2_icon});
        batTx = findViewById(R.id.ActStPlayBattreyTx);                    batTx.setVisibility(View.GONE);
        lPowerTx = findViewById(R.id.ActStPlayTipsTx);
        droneSet = findViewById(R.id.ActStPlayDroneSetBtn);                  droneSet.Init(false, R.mipmap.set_nor_icon, R.mipmap.set_sel_icon);

        //左下方：摇杆
        CtrlView = findViewById(R.id.ActStPlayCtrlView);
        HraeView = findViewById(R.id.ActStPlayHraeView);
        LHraeSl  = (lgHraeSlider )          findViewById(R.id.ActStPlayCtrlLHraeSl);
        RHraeSl  = (lgHraeSlider )          findViewById(R.id.ActStPlayCtrlRHraeSl);
        ModelBtn = findViewById(R.id.ActStPlayModelBtn);                     onSetModelBtnState(false);
        HomeBtn  = (lxBtn )                 findViewById(R.id.ActStPlayHomeBtn);                      HomeBtn.Init(false, R.mipmap.gohome_nor, R.mipmap.gohome_sel);
        TakeOffLandBtn = (lxBtn )           findViewById(R.id.ActStPlayTakeOffLandBtn);               onSetTakeOffLandState(false, false, false);
        landBox = findViewById(R.id.ActStPlayLandBox);                      landBox.setVisibility(View.GONE);

        //(1) 摄像头
        CameraChangeBtn = findViewById(R.id.ActStPlayCameraChangeBtn);           CameraChangeBtn.Init(false, R.mipmap.carmer_nor, R.mipmap.carmer_sel);
        ImgSetBtn 		= findViewById(R.id.ActStPlayImgSetBtn);                 ImgSetBtn.Init(false, R.mipmap.caomerset_nor, R.mipmap.caomerset_sel);
        ImgSetView		= findViewById(R.id.ActStPlayImgSetView);

        //(2) 拍照 + 录像 + 云台控件
        RecPhotoMode = findViewById(R.id.ActStPlayRecPhotoMode);              RecPhotoMode.Init(false, R.mipmap.photo_sel, R.mipmap.rec_sel);
        RecPhotoBtn = findViewById(R.id.ActStPlayRecPhotoBtn);               RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
        mPtzSlider = findViewById(R.id.ActStPlayPtzSlider);
        RecText = findViewById(R.id.ActStPlayRecText);

        //相册
        AlbumBtn 		= findViewById(R.id.ActStPlayAlbumBtn);                  AlbumBtn.Init(false, R.mipmap.file_nor, R.mipmap.file_sel);
        EditBtn 		= findViewById(R.id.ActStPlayEditBtn);                   EditBtn.Init(false, R.mipmap.edic_sel, R.mipmap.edic_nor);

        SpeedTx = findViewById(R.id.ActStPlaySpeedTx);

        //右上方：航向
        ADTx = findViewById(R.id.ActStPlayADTx);
        HDPanel  = (lgHDPanelView )         findViewById(R.id.ActStPlayHDPanel);
        HDPoint  = findViewById(R.id.ActStPlayHDPoint); 	                  HDPoint.Init(false, R.mipmap.weilan_bg_point_sel,     R.mipmap.weilan_bg_point_nor);
        GpsStaIcon = (lgYawTrackView )      findViewById(R.id.ActStPlayGpsStaIcon);
        GpsTx = findViewById(R.id.ActStPlayGpsTx);
        SdCapacity = findViewById(R.id.ActStPlaySdCapacity);
       //功能模式
        funcView = findViewById(R.id.ActStPlayFunctionMode);
        funcView.setVisibility(View.GONE);

        followBtn = findViewById(R.id.ActStPlayFollow);
        CircleBtn = findViewById(R.id.ActStPlayCircle); //环绕
        GpsPath = findViewById(R.id.ActStPlayGpsPath); //航点
        Vr3D    = findViewById(R.id.ActStPlayVR3D);
        //航点
        TrkPotView = findViewById(R.id.ActStPlayTrackPointView);
        TrkPotView.setVisibility(View.GONE);
        PointBtn = findViewById(R.id.ActStPlayPointBtn);
        TrackBtn = findViewById(R.id.ActStPlayTrackBtn);
        //航点--gps编辑
        GpsEditView = findViewById(R.id.ActStPlayGpsEditView);

        GpsDeleteBtn = findViewById(R.id.ActStPlayGpsDeleteBtn);
        GpsDeleteBtn.Init(false, R.mipmap.gps_delete_nor, R.mipmap.gps_delete_sel);
        GpsSubmitBtn = findViewById(R.id.ActStPlayGpsSubmitBtn);
        GpsSubmitBtn.Init(false, R.mipmap.submit_nor, R.mipmap.submit_sel);

        //////////////////////////初始化设置//////////////////////////////
        onSetHraeSlBgImg(2);
        LHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, false, true));
        RHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, true, false));
        LHraeSl.setEnableUpTouchHidden(false);
        RHraeSl.setEnableUpTouchHidden(false);

        int[]     mColor = new int[]{0xFFBA9FEC, 0xFFFBA09D};
        int[]    mOffset = new int[]{0x0, 0x0};
        landBox.Set(0xFF5C8D9C, mColor, mOffset, getString(R.string.lgDBtn_Determine), getString(R.string.lgDBtn_Cancel), getString(R.string.ShowMsg_stop), getString(R.string.ShowMsg_land));

        // Starts with the fence panel hidden, matching isWeiLanIsOpen's initial false.
        onWeiLanVisit(isWeiLanIsOpen);
        onClick();
    }

    /**
     * Wires every control; most handlers play the click sound, check the connection and aircraft
     * state, then set a request flag, queue a packet or open a prompt.
     */
    private void onClick() {
        // Saves the tapped points and submitted waypoints to logpoint.txt with a timestamp, only
        // when both lists hold entries; they are cleared afterwards so the same route is not
        // written twice.
        Save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((point.size() == 0) || (pointed.size() == 0)) {
                    return;
                }
                Log.d("ActStPlay", "日志路线==" + getApplicationContext().getPackageResourcePath());
                LgFile.createFile(lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"));
                LgFile.writefile(point, pointed, lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"), cybeRel.TimeLong2Str(null, System.currentTimeMillis()));
                cybeRel.lgShowMsg(ActStPlay.this, "坐标数据保存成功！请不要重复保存！");
                pointed.clear();
                point.clear();
            }
        });
        touchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mPlyView.setInterface(new lgXxhView.lgXxhViewInterface() {
            @Override
            public void lgXxhViewCallbackTouchEven(lgXxhView eyeView, int even) {
            }

            @Override
            public void lgXxhViewCallbackScaleChange(lgXxhView eyeView) {

            }

            @Override
            public void Geterrors(String error) {
                Logcat.append("1:" + error + "\n");

            }
        });
        // Five taps, each under 500 ms after the previous, toggle the debug text. A slower tap
        // resets count to 1 and clkTS to 0, so the tap after it sets clkTS afresh and counts as
        // the second.
        SigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long ts = System.currentTimeMillis();
                if (clkTS == 0)
                    clkTS = ts;
                Log.d("ActStPlay", "onClick: " + (ts - clkTS));
                if (ts - clkTS < 500) {
                    count++;
                    clkTS = ts;
                } else {
                    clkTS = 0;
                    count = 1;
                }
                Log.d("ActStPlay", "onClick: " + count);
                if (count == 5) {
                    mHandler.sendEmptyMessage(MyHandler.elxMsgLongClick);
                    clkTS = 0;
                    count = 0;
                }
            }
        });


        IntrcutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Swaps full-screen video and map; refused while VR is on. The current mode lives in the
        // view tag.
        ChanglView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if(mPlyView.EnableVR){
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.noopenmap));
                    return;
                }
                Log.i("ActStPlay", "onClick: 切换视图");
                Object tag = ChanglView.getTag();
                onSetPlayMapMode(tag instanceof PlayMapMode && PlayMapMode.Play.equals(tag) ? PlayMapMode.Map : PlayMapMode.Play, true);

            }
        });

        Log.d("ActStPlay", "mMaputil==null?  " + (mMapUtil == null));

        mMapUtil.setOnMapListener(new belbeNorUtil.OnMapListener() {
            @Override
            public void onMapClick(double lat, double lon) {
                // With the controls hidden, the first map tap only shows them again.
                if (CtrlMainView.getVisibility() != View.VISIBLE) {
                    CtrlMainView.setVisibility(View.VISIBLE);
                    return;
                }
                // No markers can be added while the aircraft flies a route (mode 4).
                if (mRule.mGpsInFo.getFlight_mode() == 4) {
                    return;
                }
                switch (mPathModel) {
                    case Point:
                        // At most 10 markers per route.
                        if (mMapUtil.getMarksCount() >= 10) {
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_Point_Max));
                            return;
                        }
                        double onlon = localon;
                        double onlat = localat;
                        //保留六位小数
                        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
                        // The tapped position is rounded to 6 decimals for the distance check; the
                        // point list keeps the unrounded value.
                        nf.setMaximumFractionDigits(6);
                        double nlon = Double.parseDouble(nf.format(lon));
                        double nlat = Double.parseDouble(nf.format(lat));

                        point.add(new lxGps.lxLoc(lon, lat));
                        Log.d("ActStPlay", "点击坐标-距离=-=" + lon + "，" + lat);
                        Log.d("ActStPlay", "通过LatLng对象计算：两个点之间的距离为：" + (lxGps.Distance(new lxGps.lxLoc(onlon, onlat), new lxGps.lxLoc(nlon, nlat))) + " 米");
                        // A marker is only added within distance metres of the phone's last
                        // reported position; with distance 100 a tap 120 m away shows the fence
                        // error instead.
                        if (lxGps.Distance(new lxGps.lxLoc(onlon, onlat), new lxGps.lxLoc(nlon, nlat)) < distance) {
                            mMapUtil.addMarkerAndUpLine(lat, lon);
                        } else {
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_ErrFence));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onMapScaleChanged(double lat, double lon, float zoom, float ag) {

            }

            @Override
            public void onLocationChanged(double lat, double lon, boolean state) {
                // Any location callback marks the map as located, which route and follow functions
                // require.
                havalocated = true;
                localat = lat;
                localon = lon;

                Log.d("ActStPlay", "onLocationChanged: " + isCheckMapType + "  state:" + state);
                // The map type is chosen from the first fix with positive coordinates and a good
                // state, then never again.
                if (isCheckMapType && lat > 0 && lon > 0 && state) {
                    isCheckMapType = false;
                    mMapUtil.checkAndSetMapType(lat, lon);
                }
                mHasGpsSingal = state;
                if (mHasGpsSingal)
                    mFlyLogRecInFo.setPhone(lat, lon);

            }

            @Override
            public void onMapMarkSumChange(int c) {

                // Delete and submit buttons follow whether any marker exists.
                onSetGpsEditEnable(c > 0);
            }

            @Override
            public void onMapTypeChange(belbeNorUtil.MapType mapType) {

            }

        });
        // Selected means video mode; the record button's images change to match and start
        // unselected.
        RecPhotoMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                RecPhotoMode.setSel(!RecPhotoMode.getSel());
                RecPhotoBtn.Init(false, RecPhotoMode.getSel() ? R.mipmap.rec_nor : R.mipmap.pic_nor,
                        RecPhotoMode.getSel() ? R.mipmap.recsta_sel : R.mipmap.pic_sel);

            }
        });
        RecPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Resolution and audio settings are re-read before every capture so changes made
                // in settings apply.
                getPixNewStau();
                setRecVoice();
                if (RecPhotoMode.getSel()) {//录像模式

                    // Ignores taps during the 2 s lock that follows a stop.
                    if (!startClickRec) {//不可多次启用。。

                        return;
                    }

                    if (RecPhotoBtn.getSel()) {//停止录像
                        Log.d("ActStPlay", "停止录像");
                        onStopRecode(true);
                        startClickRec = false;
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startClickRec = true;//2秒后可录像。
                            }
                        }, 2000);

                    } else {
                        Log.d("ActStPlay", "开始录像");
                        onStartRecode(true);
                    }
                } else {//截屏模式

                    onScreenShot();

                }
            }
        });
        // Opens the album picker for pictures and waits for its result.
        AlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);

                Bundle bd = new Bundle();
                bd.putInt("AlbumFromAct", ActAlbum.eAlbumFromPlay);
                bd.putInt("AlbumTypeKey", ActAlbum.eAlbumModelPic);
                cybeRel.GotoActivityRs(ActStPlay.this, ActAlbumSel.class, bd, eRequestCodeActAlbumSel);
            }
        });
        EditBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // While recording, editing asks to stop first; the editor opens 500 ms after the
                // stop.
                if (isSDRec) {
                    AlertDialog.Builder bd = new AlertDialog.Builder(ActStPlay.this);
                    bd.setTitle(getString(R.string.lgDTitle_Prompt));//提示
                    bd.setMessage(getString(R.string.irec1));
                    bd.setNegativeButton(getString(R.string.lgDBtn_Cancel), new DialogInterface.OnClickListener() {//取消
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    bd.setPositiveButton(getString(R.string.lgDBtn_Determine), new DialogInterface.OnClickListener() {//确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onStopRecode(true);
                            Log.d("ActStPlay", "跳转停止录像");
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cybeRel.GotoActivity(ActStPlay.this, ActMV.class, null); //编辑跳转
                                }
                            }, 500);
                        }
                    });
                    bd.create();
                    bd.show();
                } else {
                    cybeRel.GotoActivity(ActStPlay.this, ActMV.class, null); //编辑跳转
                }
            }
        });
        SpeedMode.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // The speed choice is only offered when the aircraft reports speed mode 3 and the
                // connection is verified.
                if (mRule.mGpsInFo.getSpdMode() != 3) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_ReCtrlFirst));
                    return;
                }
                if (!onCheckConnect()) return;
                SpeedMode.Select(!SpeedMode.isSelect());
                Speed.setVisibility(SpeedMode.isSelect() ? View.VISIBLE : View.GONE);
            }
        });
        Speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Flips between Low and Fast and closes the popup; CmdThread sends the choice with
                // the next control packet.
                if (spMode == SpMode.Low) spMode = SpMode.Fast;
                else spMode = SpMode.Low;
                Log.d("ActStPlay", "onClick: " + (spMode));
                SpeedMode.setText(getString(spMode == SpMode.Low ? R.string.bar_state_lowSpeed : R.string.bar_state_highSpeed));
                Speed.setText(getString(spMode == SpMode.Low ? R.string.bar_state_highSpeed : R.string.bar_state_lowSpeed));
                Speed.setVisibility(View.GONE);
                SpeedMode.Select(false);
            }
        });
        GestureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning gestures off is immediate; turning them on goes through the eDialogges
                // prompt, whose confirm toggles the button.
                if (GestureBtn.getSel()) {
                    GestureBtn.setSel(!GestureBtn.getSel());
                    return;
                }
                mDialog.showPrompt(ActStPlay.this, ActStPlay.this, eDialogges, "温馨提示",
                        "请在光线充足,摄像光顺光,3米范围内操作,手掌为录像,YES为拍照",
                        "بله");

            }
        });
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onReturn();
            }
        });

        //app起飞
        TakeOffLandBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                Log.i("ActStPlay", "onClick: 起飞/降落");
                // Checks run in this order: a locked aircraft asks to unlock; an idling one asks
                // to take off; one already landing requests a landing cancel; an airborne one
                // (Flag set by onSetTakeOffLandState) toggles the land/stop box.
                if (!onCheckConnect()) return;
                boolean unLand = TakeOffLandBtn.Flag;

                if (mRule.mGpsInFo.isLock()) {/*非解锁状态，点击飞机图标后，弹出提示框：当前已锁定，是否解锁*/

                    unLock = true;
                    mDialog.showPrompt4(ActStPlay.this, ActStPlay.this, 112, getString(R.string.ShowMsg_unLockTips));
                    return;
                }

                if (mRule.mGpsInFo.isIdling()) {

                    mDialog.showPrompt1(ActStPlay.this, ActStPlay.this, eDialogTakeOff, getString(R.string.ShowMsg_TakeOff));
                } else if (mRule.mGpsInFo.isLanding()) {

                    cancelLand = true;
                } else if (unLand) {

                    if (!onCheckCanLanding()) return;
                    landBox.setVisibility(landBox.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }


            }
        });
        landBox.setOnBtnClick(new lgSelView.onSelBtnClick() {
            @Override
            public void onClick(int selPos) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Choice 1 lands, 2 closes the box and cancels a landing in progress, 3 asks to
                // confirm an emergency stop.
                if (selPos == 1) {
                    isLand = true;
                    landBox.setVisibility(View.GONE);
                } else if (selPos == 2) {
                    landBox.setVisibility(View.GONE);
                    if (mRule.mGpsInFo.isLanding()) cancelLand = true;
                } else if (selPos == 3) {// 急停
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, eDialogstop, getString(R.string.stop));
                }
            }
        });
        droneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                cybeRel.GotoActivity(ActStPlay.this, ActSet.class, null);
            }
        });


        ModelBtn.setOnClickListener(new View.OnClickListener() {//模式设置

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // An active mode button cancels: a route mode is left and cleared, otherwise a
                // cancel is requested. When inactive it toggles the function menu and resets the
                // path mode.
                if (ModelBtn.Flag) {
                    if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {
                        onSetExitCruiseMode();

                    } else {//取消gps模式

                        if (mRule.mGpsInFo.getFlight_mode() == 2) {//取消跟随
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                            isGPSOnOff = false;
                        }
                        isCancel = true;
                    }

                } else {
                    funcView.setVisibility(funcView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {

                        onSetExitCruiseMode();
                    } else {
                        onSetGpsPathModelOpen(PathModel.Close, false);
                    }

                }
            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Follow is cancelled when mode 2 is reported. Starting it needs GPS position
                // mode, a located map, altitude and distance above 3 and both under 50; altitude
                // 20 with distance 60 is refused.
                if (!onCheckConnect()) return;
                if (mRule.mGpsInFo.getFlight_mode() == 2) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                    isCancel = true;
                    isGPSOnOff = false;
                } else {
                    if (!onCheckCanUse()) return;
                    if (!onCheckIsPointMode(0)) return;
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_follow));
                        return;
                    }
                    if (mRule.mGpsInFo.getDistance() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_follow1));
                        return;
                    }

                    if (mRule.mGpsInFo.getDistance() >= 50 || mRule.mGpsInFo.getAltitude() >= 50) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err0_follow));
                        return;
                    }
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, eDialogFollow,
                            getString(R.string.ShowMsg_openFollow));/*跟随*/
                }
            }
        });
        CircleBtn.setOnClickListener(new View.OnClickListener() { //环绕设置

            @Override
            public void onClick(View v) {
                //app环绕
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Circling is cancelled in mode 3; otherwise the phone position is sent as the
                // centre, five times 350 ms apart, with a loading timeout of 5 * 350 + 100 = 1850
                // ms.
                if (!onCheckConnect()) return;
                if (mRule.mGpsInFo.getFlight_mode() == 3) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelCircle));
                    isCancel = true;
                } else {
                    if (!onCheckCanUse()) return;
                    // Passing 2 makes onCheckIsPointMode show its generic mode message on failure.
                    if (!onCheckIsPointMode(2)) return;
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_circle));
                        return;
                    }
                    Log.d("ActStPlay", "onlxDialogCommit: lat:" + mMapUtil.getCurLocation().lat + "   lon:" + mMapUtil.getCurLocation().lon);
                    onAddCmdInFoTime("进入环绕", 350, lxCmdInFo.eSendCount, lxSMRule.MsgId.SetCircle,
                            mRule.sendCircleData(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon, 5, 0, 10, 0, mSetCfigCbk));
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, eDialogSendCmdTimeOut, lxCmdInFo.eSendCount * 350 + 100, getString(R.string.ShowMsg_Setting));
                }
            }
        });


        HomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) return;
                // Return-home needs GPS position mode; pressing while the button is selected
                // requests a cancel instead.
                if (!HomeBtn.getSel()) {
                    if (!mRule.mGpsInFo.isGpsPosition()) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
                        return;
                    }
                    isHome = true;
                } else {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Cancelreturning));
                    isCancel = true;

                }
            }
        });

        Vr3D.setOnClickListener(view -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            // VR is refused in map mode; toggling it hides the function menu.
            if (isMapMode) {
                cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ismap));
            } else {
                boolean vr = !mPlyView.EnableVR;
                mPlyView.setEnableVR(vr);
                funcView.setVisibility(View.GONE);
            }
        });


        GpsPath.setOnClickListener(view -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);

            // Before route mode is open onCheckCanUse must pass; once open only a verified
            // connection is needed. Both cases then need the aircraft airborne, onCheckCanPoint
            // and a located map.
            if (!PathModeIsOpen) {
                if (!onCheckCanUse()) return;
            } else {
                if (!onCheckConnect()) return;
            }
            if (!mRule.mGpsInFo.isTakeOff()) {
                cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.take_off));
                return;
            }
            if (!onCheckCanPoint()) return;
            if (!havalocated) {
                cybeRel.lgShowMsg(ActStPlay.this, "地图加载未完成，无法启用功能！");
                return;
            }
            Log.d("ActStPlay", "BtnOnClick: " + (mPathModel == PathModel.Track || mPathModel == PathModel.Point));
            // A second press while a route mode is active exits and clears it; otherwise the map
            // opens in Point mode.
            if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {
                onSetExitCruiseMode();
            } else {
                onSetPlayMapMode(PlayMapMode.Map, true);
                onSetGpsPathModelOpen(PathModel.Point, false);

            }


        });

        TrackBtn.setOnClickListener(view -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            Log.d("ActStPlay", "onClick: " + PathModeIsOpen);

            // PathModeIsOpen decides whether the button selects its mode or exits route editing.
            if (PathModeIsOpen) {
                onSetGpsPathModelOpen(PathModel.Track, false);
            } else {
                onSetExitCruiseMode();
            }
        });
        PointBtn.setOnClickListener(view -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            if (PathModeIsOpen) {
                onSetGpsPathModelOpen(PathModel.Point, false);
                Object tag = ChanglView.getTag();
                onSetPlayMapMode(tag instanceof PlayMapMode && PlayMapMode.Play.equals(tag) ? PlayMapMode.Map : PlayMapMode.Play, true);

            } else {
                onSetExitCruiseMode();
            }
        });


        mPathView.mCmdCbk = new lxPathView.CmdCbk() {
            @Override
            public void onlxPathViewTouchEvent(lxPathView pv, int ev) {
                // Only events 1 and 3 finish a drawn path: its points become a map line and the
                // drawing is cleared and hidden.
                if (ev != 3 && ev != 1)
                    return;
                List<PointF> pf = pv.getPointList();
                if (pf == null) return;
                mMapUtil.setPathLine(pf);
                pv.clean();
                pv.setVisibility(View.GONE);

            }

            @Override
            public void onlxPathViewCmdCbk(lxPathView pv, PointF pf) {

            }
        };


        GpsSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);

                onSubmitGpsPointDada();
            }
        });
        GpsDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Markers cannot be deleted while the aircraft flies the route.
                if (mRule.mGpsInFo.getFlight_mode() == 4) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DontDelPoint));
                    return;
                }
                mDialog.showPrompt(ActStPlay.this, ActStPlay.this, eDialogDelPoint,
                        getString(R.string.ShowMsg_delPoint));/*删除航点？*/
            }
        });
        ADTx.setOnClickListener(view -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            // Toggles the fence panel, refreshing it first with current telemetry.
            isWeiLanIsOpen = !isWeiLanIsOpen;
            Log.d("ActStPlay", "onClick: ");

            boolean isOpen = mPro.CntState() == 5;
            HDPanel.OnUpdateData(mRule.mGpsInFo, isOpen);
            onWeiLanVisit(isWeiLanIsOpen);
        });
        HDPanel.setCallback(new lgHDPanelView.Callback() {
            @Override
            public void onSaveData(lgHDPanelView hd, boolean isSend) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Saving with send queues the fence five times 350 ms apart; the FenceInFo reply
                // stops the retries and closes the 2000 ms loading dialog. The panel is hidden
                // either way.
                if (isSend) {
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);
                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 0xc8, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, eDialogSendCmdTimeOut, 2000,
                            getString(R.string.ShowMsg_Setting));
                }
                onWeiLanVisit(false);

            }

            @Override
            public void onBtnMiss(lgHDPanelView hd) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onWeiLanVisit(false);
            }
        });
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // With more than 5 satellites the map centres on the aircraft; otherwise it
                // searches around the first flight-log position, if one exists.
                if (mRule.mGpsInFo.getNumSV() > 5) {
                    mMapUtil.searchAircraftClean();
                    mMapUtil.moveCameraAir();
                } else {
                    if (mFlyLog.getList().size() == 0) return;
                    if (mFlyLog.getList().get(0) != null)
                        mMapUtil.searchAircraftLatLng(mFlyLog.getList().get(0));
                }
            }
        });
        ImgSetBtn.setOnClickListener(new View.OnClickListener() {//相机设置

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // The panel is refreshed from mSetCfig before it is shown.
                ImgSetView.onSetDataInFo(mSetCfig, mPro);
                ImgSetView.setVisibility(View.VISIBLE);

            }
        });
        ImgSetView.setCallback(new lxImgSetView.Callback() {
            @Override
            public void onlxSettingViewCmdCbk(lxImgSetView tb, int id, String opt) {

                // After each change both setting groups are requested again so onCfgCbk refreshes
                // mSetCfig.
                int ret = mPro.SetCfg(id, opt);
                mPro.GetCfg(lgPro.lgStrSet.getKId());
                mPro.GetCfg(lgPro.lgExtendCfg.getKId());

                Log.d("ActStPlay", String.format(Locale.ENGLISH, "发送命令:0x%08x kid:0x%08x  %s", ret, id, opt));

            }

            @Override
            public void onlxSettingSliderCbk(lxImgSetView tv, lx2ImgSlider tb, lx2ImgSlider.Ev s) {
                // The slider value becomes the stream buffer length.
                mPro.ListCount = (int) tb.tValue;
                Log.i("ActStPlay", "缓存设置: " + mPro.ListCount);
            }
        });

        KnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                IntrcutView.setVisibility(View.GONE);
            }
        });

        // Tapping the card info offers formatting; the result arrives through onCfgCbk.
        SdCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                mDialog.showPrompt3(ActStPlay.this, ActStPlay.this, eDialogSdFormat,
                        getString(R.string.ShowMsg_Format),
                        getString(R.string.lgDBtn_format));
            }
        });


    }

    /**
     * Keeps isWeiLanIsOpen, the panel visibility and the fence icon selection in step; the icon is
     * selected while the panel is closed.
     */
    private void onWeiLanVisit(boolean IsOpen) {
        isWeiLanIsOpen = IsOpen;
        HDPanel.setVisibility(IsOpen ? View.VISIBLE : View.GONE);

        HDPoint.setSel(IsOpen ? false : true);

    }

    /**
     * State 5 is the only connection state this screen accepts for commands.
     */
    private boolean onCheckConnect() {
        return mPro.CntState() == 5;
    }

    /**
     * Needs GPS position mode and a located map. type 0 and 1 pick the follow or circle message,
     * any other value the generic one.
     */
    private boolean onCheckIsPointMode(int type) {
        if (!mRule.mGpsInFo.isGpsPosition()) {
            cybeRel.lgShowMsg(this,
                    (type == 0) ? getString(R.string.set_tip_FollowOrGpsLow) :
                            (type == 1 ? getString(R.string.set_tip_CircleOrGpsLow) :
                                    getString(R.string.set_tip_TheModeNeedPointMode)));
            return false;
        }
        if (!havalocated) {
            cybeRel.lgShowMsg(this, "\u5730\u56fe\u52a0\u8f7d\u672a\u5b8c\u6210\uff0c\u65e0\u6cd5\u542f\u7528\u529f\u80fd\uff01");
            return false;
        }

        return true;
    }

    /**
     * Landing is only allowed when airborne in flight mode 0 and not already landing.
     */
    private boolean onCheckCanLanding() {
        if (mRule.mGpsInFo.isLanding()) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_unLanding));
            return false;
        }

        if (mRule.mGpsInFo.getFlight_mode() == 0 && mRule.mGpsInFo.isTakeOff()) {
            return true;
        }

        cybeRel.lgShowMsg(this, getString(R.string.bar_state_unLanding));
        return false;
    }

    /**
     * Refuses during landing, return-home or at power byte 1 or 2, showing the reason.
     */
    private boolean onCheckCanUse() {
        if (mRule.mGpsInFo.isLanding()) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_Landing_notUse));
            return false;
        }
        if (mRule.mGpsInFo.isRtrnSta()) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_returning_notUse));
            return false;
        }

        if (mRule.mGpsInFo.getLpower() == 1 || mRule.mGpsInFo.getLpower() == 2) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        return true;
    }

    /**
     * Checks connection, fine-location permission, location service, power byte and GPS position
     * mode in that order; only the connection failure is silent.
     */
    private boolean onCheckCanPoint() {

        if (!onCheckConnect()) {
            return false;
        }

        if (!hasAccessFineLocationPermission()) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_PlsEnableLocationPermission));
            return false;
        }

        if (!lxGps.isOPen(this)) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_PlsOpenLocationService));
            return false;
        }

        if (mRule.mGpsInFo.getLpower() == 1 || mRule.mGpsInFo.getLpower() == 2) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }

        if (!mRule.mGpsInFo.isGpsPosition()) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_TheModeNeedPointMode));
            return false;
        }

        return true;
    }

    private void onSubmitGpsPointDada() {
        if (!onCheckCanUse()) return;
        if (!onCheckCanPoint()) return;

        if (mMapUtil.getMarksCount() == 0) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_SetPointFirst));
            return;
        }

        // Each marker becomes one waypoint packet queued with count 1 and a 250 ms cycle;
        // CmdThread keeps resending it until its acknowledgement sets CruiseOk.
        this.retSize = mMapUtil.submitGpsPointDada(1, new belbeNorUtil.OnSubmitGpsDadaListenr() {
            @Override
            public void OnSubmitGpsDadaCbk(int index, int num, lxSMRule.lxPt... lxPts) {
                Log.d("ActStPlay", "OnSubmitGpsDadaCbk: num" + index);
                pointed.add(lxPts[0]);
                onAddCmdInFoTime("提交航点数据", 250, 1, lxSMRule.MsgId.SetCruise, mRule.sendPointData(lxPts[0], index, mSetCfigCbk, 100, 50, 0));
            }
        });
        Log.d("ActStPlay", "航点数: " + retSize);
        UpCruiseTimeMs = System.currentTimeMillis();
        PointNum = 0;
        // The window grows with the route: 4 waypoints give 4 * 450 + 2000 = 3800 ms.
        mDialog.showLoad(ActStPlay.this, ActStPlay.this,
                eDialogSendCmdTimeOut, retSize * 450 + 2000,
                getString(R.string.ShowMsg_Setting)
        );
    }

    /**
     * Before Android 10 files go to lgPro.getLCPath (created first), otherwise to the app's
     * external pictures directory; the name is the current time through dateTimeFormat with .mp4
     * or .jpg.
     */
    private String getDocumentPath(boolean isRec) {
        Date date = new Date();
        String path;


        boolean isSaveAppLibPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        if (isSaveAppLibPath) {
            LgFile.createDir(lgPro.getLCPath(this) );
            path =
                    isRec ?
                            (lgPro.getLCPath(this) + dateTimeFormat.format(date) + ".mp4") :
                            (lgPro.getLCPath(this) + dateTimeFormat.format(date) + ".jpg");
        } else {
            path =
                    isRec ?
                            (getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + dateTimeFormat.format(date) + ".mp4") :
                            (getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + dateTimeFormat.format(date) + ".jpg");
        }
        Log.i("ActStPlay", " " + isSaveAppLibPath + " getLCPath11:" + path);
        return path;
    }

    private void onScreenShot() {
        // Needs a verified connection, play state 1 and a received frame.
        if ((mPro.CntState() != 5) || (mPro.PlayState() != 1) || (mPro.lastFrame == null)) {
            Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_Disconnect));
            return;
        }
        int sdCarIsFull = mPro.sdCarIsFull();

        if (sdCarIsFull == 1) {
            cybeRel.lgShowMsg(this, getString(R.string.stPlay_TF_full));
        }

        Log.d("ActStPlay", "onScreenShot: " + sdCarIsFull + "w " + getW(Pix));
        String PicPath = getDocumentPath(false);
        // sdCarIsFull 0 lets the device take the photo on its card; 1 (full) or any other value
        // takes it in the app and copies it to the gallery 500 ms later, with the success message
        // delayed 500 ms when the card is full.
        if (sdCarIsFull == 0) {
            if (mPro.SdCapture(1) > 0) {
                cybeRel.lgShowMsg(this, getString(R.string.stPlay_TF_photo));
            }
        } else {
            {
                int ret = onAppTakerPhoto(PicPath);
                if (ret == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_APP_photo));
                        }
                    }, sdCarIsFull == 1 ? 500 : 0);
                }
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        if (PicPath != null) {
                            MediaUtils.saveImageToGallery(ActStPlay.this, PicPath);
                        }
                    }
                }, 500);
            }
        }
        // Also asks CmdThread to hold the photo flag for 1 s.
        isSDPhoto = true;
        // Flash the capture overlay: fade in, then out again
        lxAnimation.Animator(300, (valueAnimator) -> {
                    Object animatedValue = valueAnimator.getAnimatedValue();
                    if (animatedValue instanceof lxAnimation.Anim) {
                        lxAnimation.Anim Anim = (lxAnimation.Anim) animatedValue;
                        mCapturedView.setAlpha(Anim.x);
                    }
                },
                null
                , new lxAnimation.Anim(0, 0), new lxAnimation.Anim(0.8f, 0.8f), new lxAnimation.Anim(0, 0));


    }


    /**
     * Returns -1 without write permission, -2 without a stream or path, else 0. Frame type 2 is
     * captured by mPro, type 1 is a JPEG decoded and saved, any other type is snapshotted from the
     * view.
     */
    private int onAppTakerPhoto(String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if ((mPro.CntState() != 5) || (mPro.PlayState() != 1) || mPro.lastFrame == null || TextUtils.isEmpty(path)) {
            return -2;
        }

        long eid = -1;
        if (mPro.lastFrame.FrameType == 2) {
            eid = mPro.Capture(getW(Pix), Pix, path);
        } else if (mPro.lastFrame.FrameType == 1) {
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(mPro.lastFrame.FrameBuf, 0, mPro.lastFrame.FrameBuf.length);
            cybeRel.saveImageToGallery(this, decodeByteArray, path);
        } else {
            eid = mPlyView.lxSnapshot(getW(Pix), Pix, path);
        }
        Log.i("ActStPlay", "onScreenshot: " + lgPro.GetEidInFo((int) eid) + "  " + path + "  FrameType:" + mPro.lastFrame.FrameType);
        return 0;
    }

    private synchronized void onStopRecode(boolean runSound) {
        if (mPro != null) {
            // The card recorder is stopped when the card is not full, matching the condition that
            // started it in onStartRecode, or while it records (the card may have filled since).
            if (mPro.sdCarIsFull() == 0 || isSDRec) {
                mPro.SdRecode(false);
                isSDRec = false;
            }
        }
        Log.d("ActStPlay", "Output-- onStopRecode 停止录像: " + mRecPath);
        if (runSound) {
            VPlayer.playRecS(R.raw.recording_end);
        }

        // A running phone-side recording is stopped and its file handed to the media scanner.
        if (mPlyView.getRecState() != 0) {
            mPlyView.stopRecord();
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mRecPath )));
        }
    }

    /**
     * Needs write permission, audio permission (requested when missing), a verified connection and
     * play state 1.
     */
    private synchronized void onStartRecode(boolean toPlay) {
        if (!checkWriteExternalPermission(true)) {
            return;
        }
        if (!hasRecordEnablePermission())
            if (!checkRecordEnablePermission(true)) {
                return;
            }

        if (mPro != null) {
            if ((mPro.CntState() == 5) && (mPro.PlayState() == 1)) {

            } else {
                Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
                cybeRel.lgShowMsg(this, getString(R.string.set_tip_Disconnect));
                return;
            }
        } else {
            Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_Disconnect));
            return;
        }

        int w = getW(Pix);

        if (toPlay) {
            VPlayer.playRecS(R.raw.recording_star);
        }

        int sdCarIsFull = mPro.sdCarIsFull();
        if (sdCarIsFull == 1) {
            cybeRel.lgShowMsg(this, getString(R.string.stPlay_TF_full));
        }
        mRecPath = null;
        Log.d("ActStPlay", "onStartRecode: " + w + "   h:" + Pix + "   ," + sdCarIsFull);
        // A card that is not full records on the device under a "TF" label; otherwise the phone
        // records the stream to mRecPath.
        if (sdCarIsFull == 0) {
            mPro.SdRecode(true);
            RecText.setText("TF 00:00");
        } else {
            mRecPath = getDocumentPath(true);
            int onAppStartRecord = onAppStartRecord(mRecPath);
            RecText.setText(("00:00"));
            Log.d("ActStPlay", "onAppStartRecord: " + onAppStartRecord + " mPro.AStCapture " + mPro.AStCapture+" mPro.AStRecType"+mPro.AStRecType);
        }
    }

    /**
     * Returns -1 on missing permissions or when a phone recording is already running, -2 without a
     * stream or path, else the view's startLRecord result.
     */
    private int onAppStartRecord(final String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if (!checkRecordEnablePermission(true)) {
            return -1;
        }

        if ((mPro.CntState() != 5) || (mPro.PlayState() != 1) || mPro.lastFrame == null || TextUtils.isEmpty(path)) {
            return -2;
        }
        if (mPlyView.getRecState() != 0) {
            return -1;
        }
        return mPlyView.startLRecord(getW(Pix), Pix, new lgHwEncoder.lgHwEncoderInterface() {
            @Override
            public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
                // The encoder reports SPS/PPS first: mPro then starts an MP4 at mRecPath with that
                // size and stores them, and with RecSet 1 the phone microphone starts 300 ms later
                // through Errhandler message 101.
                if ((sps == null) || (pps == null)) {
                    return;
                }
                Log.d("ActStPlay", "startRec 停止录像: " + mRecPath);
                if (mPro.RecState() == 0) {
                    int ret = mPro.SlRecStart(w, h, true, mRecPath, 0);
                    Log.d("ActStPlay", "是否卡顿录制: " + path + "state " + ret);
                    if (ret == 0) {
                        mPro.RecSpsPps(sps, pps);
                    }
                    if (RecSet == 1) {
                        Errhandler.sendEmptyMessageDelayed(101, 300);
                    }
                } else {
                    android.util.Log.e("lgHwEncoderSpsPps", "  mPro.RecState() :" + mPro.RecState() + "  w:" + w + "  h:" + h);
                }
            }

            @Override
            public void lgHwEncoderH264(byte[] data, long pts, int keyFrame) {
                if (data == null) {
                    return;
                }
                android.util.Log.d("lgHwEncoderH264", "keyFrame: " + keyFrame + "  pts:" + pts + " us" + " " + " recstate:" + mPro.RecState() + "  " + mPro.RecMode());
                // Encoded frames are written only once recording runs (state 2) in mode 1; earlier
                // frames are dropped.
                if ((mPro.RecState() == 2) && (mPro.RecMode() == 1)) {
                    mPro.RecH264(data, pts, keyFrame);
                }
            }

            @Override
            public void lgHwEncoderStop() {
                // On stop, with RecSet 1 the microphone recording ends and muxing is scheduled 500
                // ms later so the audio file is complete first.
                if (mPro.RecState() != 0) {
                    int stop = mPro.RecStop();
                    if (RecSet == 1) {
                        RecorderUtil.stopRecord();
                        Errhandler.sendEmptyMessageDelayed(MyHandler.muxmp4, 500);
                    }
                    android.util.Log.d("lgHwEncoderStop", "停止录像:" + stop);
                }
            }

            @Override
            public void lgHwEncoderError() {
                android.util.Log.d("ActStPlay", "不支持的分辨率--");
                cybeRel.lgShowMsg(ActStPlay.this, "设备不支持改分辨率录像，请尝试修改其他分辨率进行录像!");
                mPlyView.stopRecord();
            }
        });
    }

    // Maps a video height to its frame width; unknown heights fall back to 1080p
    private int getW(int w) {
        switch (w) {
            case 480:
                w = 640;
                break;
            case 720:
                w = 1280;
                break;
            case 1080:
                w = 1920;
                break;
            case 1440:
                w = 2560;
                break;
            case 2160:
                w = 4096;
                break;
            default:
                w = 1920;
                break;
        }

        // Keeps Pix matched to the fallback width: an unknown height such as 900 returns 1920 and
        // sets Pix to 1080.
        if (w == 1920)
            Pix = 1080;
        return w;
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    /**
     * Closes the screen; the back key does the same.
     */
    private void onReturn() {
        finish();
    }

    /**
     * Registers this activity for callbacks and starts the device connection; called on create and
     * on each resume.
     */
    private void initLgLib() {
        mPro.Interface = this;
        Log.d("ActStPlay", "mpro create");
        Log.d("ActStPlay", "建立连接：" + mPro.Connect("172.16.11.1"));

    }






    /**
     * Order matters: the map window sets LitVW and LitVH, the top bar sets itH, and the control
     * layout reads all three.
     */
    private void onSetLayout() {
        TopViewH = Vy * 0.09f;
        idn = Vy * 0.02f;
        BtnH = Vy * 122f / 1063f;


        cybeRel.setViewFLayout(0, 0,
                Vx, Vy, CtrlMainView);
        cybeRel.setViewFLayout(0, 0,
                Vx, Vy, mCapturedView);

        cybeRel.setViewFLayout(0, 0,
                Vx, Vy, ImgSetView);
        cybeRel.setViewFLayout(0, 0,
                Vx, Vy, IntrcutView);

        cybeRel.setViewFLayout(0, 0, Vx, Vy, HDPanel);

        onsetMapViewLaout();


        onSetTopBarViewLaout();
        onSetPlayViewLayout();
        onSetCtrlViewLaout();

    }

    /**
     * Button size comes from the height left after the top bar and the small window, split into 7.
     * With Vy = 1000: TopViewH 90, LitVH 200, btnVGap (1000 - 90 - 200) / 7 ≈ 101.4, btnHGap ≈
     * 152.1, funcV ≈ 405.7.
     */
    private void onSetCtrlViewLaout(){
        Log.d("ActStPlay", "onSetCtrlViewLaout: "+LitVH);
        float k = 7f;
        float btnVGap = (Vy - TopViewH - LitVH) / k;
        float btnHGap = btnVGap*1.5f;
        float funcV = btnVGap * 4f;
        float gesH = Vy * 0.12F;

        cybeRel.setViewFLayout(0, TopViewH, Vx, Vy - TopViewH, CtrlView);
        cybeRel.setViewFLayout(Vx * 0.1F, 0, Vx * 0.4F, Vy - TopViewH, LHraeSl);
        cybeRel.setViewFLayout(Vx * 0.45F, 0, Vx * 0.4F, Vy - TopViewH, RHraeSl);
        cybeRel.setViewFLayout(0, Vy - LitVH - btnVGap, Vx, Vy, lPowerTx);
        cybeRel.setViewFLayout((Vx -  (gesH * 1.5F)) / 2F, ( Vy - gesH ) / 2F - TopViewH, gesH * 1.5F, gesH, gesTimer);
        float mVLeft = btnVGap * 2.4F;

        cybeRel.setViewFLayout(btnVGap *3, mVLeft - btnVGap, Vx * 0.6F, btnVGap, Logcat);

        cybeRel.setViewFLayout(btnVGap * 0.5F, mVLeft - btnVGap, btnVGap, btnVGap, ModelBtn);
        cybeRel.setViewFLayout(btnVGap * 0.5F, mVLeft + btnVGap, btnVGap, btnVGap, HomeBtn);
        cybeRel.setViewFLayout(btnVGap * 0.5F, mVLeft + btnVGap*3, btnVGap, btnVGap, TakeOffLandBtn);
        cybeRel.setViewFLayout(btnVGap*2, mVLeft + btnVGap*2, btnVGap * 5, btnVGap*2, landBox);

        // Each of the four function buttons gets a quarter of the menu height.
        float iconH = funcV / 4F;

        float funcW = Vx * 0.22F;
        float funcVW = LitVW * 0.8F;

        cybeRel.setViewFLayout(Idn + btnHGap, btnVGap*0.2F, funcVW, funcV, funcView);

        cybeRel.setViewFLayout(Idn + btnHGap, TopViewH + btnVGap*1.4F, funcW, btnVGap, FCIntrct);
        cybeRel.setViewFLayout(Idn + btnHGap, TopViewH + btnVGap*3.4F, funcW, btnVGap, HomeIntrct);
        cybeRel.setViewFLayout(Idn + btnHGap, TopViewH + btnVGap*5.4F, funcW, btnVGap, TakeOffLandIntrct);

        cybeRel.setViewFLayout(0,0,funcVW,iconH, followBtn);
        cybeRel.setViewFLayout(0,iconH,funcVW,iconH, CircleBtn);
        cybeRel.setViewFLayout(0,iconH*2,funcVW,iconH, GpsPath);
        cybeRel.setViewFLayout(0,iconH*3,funcVW,iconH, Vr3D);
        cybeRel.setViewFLayout(Idn + btnHGap + funcVW, btnVGap * 2.6F, funcVW * 0.8F, btnVGap * 2F, TrkPotView);

        cybeRel.setViewFLayout(0,0,funcVW*0.8F,btnVGap, TrackBtn);
        cybeRel.setViewFLayout(0,btnVGap,funcVW*0.8F,btnVGap, PointBtn);

        cybeRel.setViewFLayout(Vx - Vx * 0.25F - btnVGap, btnVGap*0.25F, Vx * 0.25F, btnVGap, SdCapacity);
        cybeRel.setViewFLayout(Vx - btnHGap, btnVGap*0.25F, btnVGap, btnVGap,ImgSetBtn);
        cybeRel.setViewFLayout(Vx - btnHGap, btnVGap*0.25F, btnVGap, btnVGap,CameraChangeBtn);


        cybeRel.setViewFLayout(Vx - btnVGap*1.75F, btnVGap*1.5F, btnVGap, btnVGap,RecPhotoMode);

        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*1.5F, funcW, btnVGap, PRSwtchIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*2.25F, btnVGap*2.5F, btnVGap*2, btnVGap/2F, RecText);
        cybeRel.setViewFLayout(Vx - btnVGap*2, btnVGap*2.5F + btnVGap/2F, btnHGap, btnHGap, RecPhotoBtn);

        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*2.5F, funcW, btnVGap, PicRecIntrct);
        cybeRel.setViewFLayout(Vx - btnVGap*3.5F - funcW, TopViewH + btnVGap*3F, funcW, btnVGap*2F, PtzIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*1.75F, btnVGap*5F, btnVGap, btnVGap,AlbumBtn);
        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*5F, funcW, btnVGap, AlbumIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*1.75F, btnVGap*5F + btnHGap, btnVGap, btnVGap,EditBtn);
        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*5F + btnHGap, funcW, btnVGap, editIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*6, btnVGap*5F + btnHGap, btnVGap*3, btnVGap,GpsEditView);
        cybeRel.setRadius(0xff3fb2dc, 0,0,btnVGap*0.2F,GpsEditView);
        cybeRel.setViewFLayout(0,0,btnVGap,btnVGap, GpsDeleteBtn);
        cybeRel.setViewFLayout(btnVGap*2,0,btnVGap,btnVGap, GpsSubmitBtn);

        cybeRel.setViewFLayout(Vx - btnVGap*3.5F, btnVGap*2.5F, btnVGap, btnVGap * 4, mPtzSlider);

        cybeRel.setViewFLayout(Vx - btnVGap*5.7F, TopViewH - btnVGap,btnVGap*4.5F,Vy - TopViewH, touchview);

        float gpsH = LitVH * 0.5F;
        float gpsW = LitVH * 0.75F;
        float funcW1 = gpsW*1.75F;
        float gpsPObjW = Vx/2F - funcW1/2F - btnVGap*2F - Idn;
        float hdH = gpsH*0.25F;
        float hdW = hdH*1.5F;
        // Width of each telemetry box, from the space beside the centre indicator, capped at 0.75
        // of LitVW.
        float gpsWW = ((Vx - funcW1)/2F - LitVW - idn*3F) / 2F;
        if(gpsWW > LitVW* 0.75F){
            gpsWW = LitVW* 0.75F;
        }
        float mapViewH = Vy - TopViewH - gpsH;

        cybeRel.setViewFLayout(LitVW+btnVGap*0.5F,mapViewH-10, gpsWW, gpsH, ADTx);
        cybeRel.setViewFLayout(LitVW+btnVGap*0.5F, Vy - itH- gpsH- 10, gpsWW, itH, FenceIntrct);

        cybeRel.setViewFLayout(LitVW+ btnVGap*0.5F + Idn + gpsWW, mapViewH-10, gpsWW, gpsH, SpeedTx);

        cybeRel.setViewFLayout((Vx -  funcW1)/2F, Vy - TopViewH - gpsW, funcW1, gpsW, GpsStaIcon);

        cybeRel.setViewFLayout((Vx -  funcW1)/2F -(funcW1 * 0.09f), Vy - gpsW -itH, funcW1, itH, YawIntrct);

        cybeRel.setViewFLayout((Vx - BtnH * 3)/2F, Vy - gpsW - itH -BtnH -Idn, BtnH*3, BtnH, KnowBtn);

        cybeRel.setViewFLayout(Idn + (Vx + funcW1)/2F, mapViewH - gpsW*0.1F, gpsPObjW, gpsH, GpsTx);
        cybeRel.setViewFLayout(Idn + (Vx + funcW1)/2F,
                Vy - gpsH - gpsW*0.1F - itH,
                gpsPObjW*0.5F,
                itH, FlyTipsIntrct);

        cybeRel.setViewFLayout(LitVW+btnVGap*0.5F + gpsWW*0.5F - hdW*0.5F, mapViewH-10 - hdH, hdW, hdH, HDPoint);

        RecText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnVGap * 0.35F);
        GpsTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, gpsH* 0.5F);
        float txSize = iconH*0.32F;
        CircleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        Vr3D.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        GpsPath.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        followBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        TrackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        PointBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        SearchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        Save.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        lPowerTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH*0.4F);
        KnowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH*0.6F);
        RtrnIntrct.setTxSize(Vy*0.03F);
        SpdIntrct.setTxSize(Vy*0.03F);
        GpsStaIntrct.setTxSize(Vy*0.03F);
        zidong.setTxSize(Vy*0.03F);
        WFStaIntrct.setTxSize(Vy*0.03F);
        BatStaIntrct.setTxSize(Vy*0.03F);
        SetIntrct.setTxSize(Vy*0.03F);
        PRSwtchIntrct.setTxSize(Vy*0.03F);
        PicRecIntrct.setTxSize(Vy*0.03F);
        PtzIntrct.setTxSize(Vy*0.03F);
        AlbumIntrct.setTxSize(Vy*0.03F);
        editIntrct.setTxSize(Vy*0.03F);
        MapIntrct.setTxSize(Vy*0.03F);
        FenceIntrct.setTxSize(Vy*0.03F);
        YawIntrct.setTxSize(Vy*0.03F);
        FCIntrct.setTxSize(Vy*0.03F);
        HomeIntrct.setTxSize(Vy*0.03F);
        TakeOffLandIntrct.setTxSize(Vy*0.03F);
        FlyTipsIntrct.setTxSize(Vy*0.03F);

        cybeRel.setTextClickClr(this,CircleBtn,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,Vr3D,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,followBtn,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,GpsPath,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,KnowBtn,Color.WHITE,Color.RED);
        cybeRel.setRadius(0, 10, Color.WHITE, BtnH * 0.2F,KnowBtn);

        float radius = gpsH*0.1F;

        cybeRel.setRadius(0x33ffffff, 1, 0x33ffffff, radius, ADTx);
        cybeRel.setRadius(0x5090c8fc, 1, 0x5090c8fc, radius, SdCapacity);

        LHraeSl.setMargin(new lgHraeSlider.lgf4(0, 0, btnVGap + idn * 2F, 0));
        LHraeSl.setOfst(new lgHraeSlider.lgf2(0, 0));
        LHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f, 0.06f));

        RHraeSl.setMargin(new lgHraeSlider.lgf4(0, 0, idn * 2F + btnHGap, 0));
        RHraeSl.setOfst(new lgHraeSlider.lgf2(0, 0));
        RHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f, 0.06f));

    }

    /**
     * Splits the bar into thirds: return and speed controls in the first, flight state in the
     * second, gesture, signal and battery in the last, settings at the right edge.
     */
    private void onSetTopBarViewLaout(){
        //Topbar
        float barH = TopViewH;
        // With Vy = 1000, BtnH is about 114.8 and idn 20, so bImgW is about 154.8 and the speed
        // text area twice that.
        float bImgW = BtnH+idn*2F;
        float txW = 2F * bImgW;
        itH = TopViewH*1.5F;
        cybeRel.setViewFLayout(0, 0, Vx, barH, TopBarView);//Topbar
        cybeRel.setViewFLayout(0, barH-1F, Vx, 1F, TopLine);//Topbar
        cybeRel.setViewFLayout(0, 0, bImgW, barH, mReturnBtn);
        cybeRel.setViewFLayout(0, TopViewH * 0.8F, bImgW, itH, RtrnIntrct);

        float wW = (Vx/3F - bImgW - txW) * 0.5F;
        cybeRel.setViewFLayout(bImgW + wW, barH, txW, barH, Speed);
        cybeRel.setViewFLayout(bImgW + wW, 0, txW, barH, SpeedMode);

        cybeRel.setViewFLayout(bImgW + wW, TopViewH * 0.8F, txW, itH, SpdIntrct);

        cybeRel.setViewFLayout(Vx/3F, 0, Vx/3F, barH, StateImg);//Topbar
        cybeRel.setViewFLayout(Vx/3F, TopViewH * 0.8F, Vx/3F, itH, GpsStaIntrct);

        float batW = barH*0.6F;
        float batTxW = batW*1.5F;
        float gesX = Vx/3F + (Vx/3F + (Vx/9F - bImgW));
        float sigX = gesX + barH;
        float batX = sigX + ((Vx/9F - batTxW)/2F + barH);
        cybeRel.setViewFLayout(gesX - batTxW*0.5F, TopViewH * 0.8F, batW + batTxW, itH, zidong);
        cybeRel.setViewFLayout(gesX, (barH-barH)*0.5F, barH, barH, GestureBtn);
        cybeRel.setViewFLayout(sigX, (barH-barH)*0.5F, barH*1.5F, barH, SigImg);
        cybeRel.setViewFLayout(sigX, TopViewH * 0.8F, barH*1.5F, itH, WFStaIntrct);
        cybeRel.setViewFLayout(batX, (barH-batW)*0.5F, batW, batW, batImg);
        cybeRel.setViewFLayout(batX, TopViewH * 0.8F, batW + batTxW, itH, BatStaIntrct);
        cybeRel.setViewFLayout(batX + batW, (barH-batW)*0.5F, batTxW, batW, batTx);

        cybeRel.setViewFLayout(Vx - bImgW, 0, bImgW, barH, droneSet);
        cybeRel.setViewFLayout(Vx - bImgW, TopViewH * 0.8F, bImgW, itH, SetIntrct);

        SpeedMode.setTextScl(1.0F);
        SpeedMode.setIndScl(0.3F);

        Speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, barH * 0.5F);
        batTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, batW * 0.5F);
        batTx.setPadding(0,(int) (batW * 0.25F),0,0);

        cybeRel.setRadius(0xff338aa5, 1, 0xff338aa5, new float[]{0, 0, 0, 0, barH * 0.2F,barH * 0.2F, barH * 0.2F, barH * 0.2F}, Speed);
    }

    /**
     * Video fills the screen; the debug text sits under the top bar, three rows of 0.035 * Vy,
     * with a smaller font on tablets.
     */
    private void onSetPlayViewLayout(){
        float h = Vy;
        float debugH = Vy*0.035F;
        cybeRel.setViewFLayout(0, 0, Vx, Vy, mPlyView);
        cybeRel.setViewFLayout(0, TopViewH, Vx, debugH*3F, debugtext);
        debugtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, debugH * (cybeRel.isPad(this) ? 0.5F : 0.7F));
        debugtext.setPadding((int)idn, 0, (int)idn, 0);
    }

    /**
     * The small window is 0.2 * Vy high and 1.5 times as wide; with Vy = 1000 that is 200 by 300,
     * and its close button is a third of its height.
     */
    private void onsetMapViewLaout(){
        float mH = Vy*0.2F;
        float mW = mH * 1.5F;
        float btnW = mH*0.333F;
        LitVW = mW;
        LitVH = mH;
        cybeRel.setViewFLayout(0, Vy -mH, mW, mH, ChanglView);//MAP
        cybeRel.setViewFLayout(mW - btnW, 0, btnW, btnW, MapClosBtn);//MAP
        cybeRel.setViewFLayout(mW/4F, Vy -mH*2F, mW, mH, MapIntrct);//MAP
    }

    private void onSetGdMapType(boolean isWx) {
        mMapUtil.setMapMode(isWx);
    }

    /**
     * Pads labels to line up values: for HS "12.5" and VS "0.0", len = 12 - 6 = 6 and len1 =
     * (int)(12 - 4.5) = 7, giving "HS:   12.5M/S" and "VS:    0.0M/S". The spans bold the first
     * letter of each label.
     */
    private void setGpsSpeedText(String hs, String vs) {
        if (!TextUtils.isEmpty(hs)) {
            GpsSpeedHText = hs;
        }

        if (!TextUtils.isEmpty(vs)) {
            GpsSpeedVText = vs;
        }
        float si = 12;
        int len = (int)(si - GpsSpeedHText.length() * 1.5F) + (GpsSpeedVText.length() - GpsSpeedHText.length()>=2 ? 2 : 0);
        int len1 = (int)(si - GpsSpeedVText.length() * 1.5F)+ (GpsSpeedHText.length() - GpsSpeedVText.length()>=2 ? 2 : 0);
        String text = String.format(Locale.ENGLISH, "%-" + len + "s%s" + ("N/A".equals(GpsSpeedHText)?"":"M/S") + "\n%-" + len1 + "s%s" + (("N/A".equals(GpsSpeedVText))?"":"M/S"), "HS:", GpsSpeedHText, "VS:", GpsSpeedVText);
        Spannable ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("HS:")+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("VS:"), text.indexOf("VS:")+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpeedTx.setText(ssb);
        SpeedTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016F);
    }


    /**
     * Same alignment for height and distance with a one-character threshold: H "70.0" and D
     * "130.0" give hPad 6 + 2 = 8 and dPad 4, so "H:" gets six spaces and "D:" two.
     */
    private void setGpsHDText(String distance, String height) {
        if (!TextUtils.isEmpty(distance)) {
            GpsDistanceText = distance;
        }
        if (!TextUtils.isEmpty(height)) {
            GpsHeightText = height;
        }

        float textSize = 12;
        int hPad = 0, dPad = 0;
        hPad = (int) (textSize - GpsHeightText.length() * 1.5f) + (GpsDistanceText.length() - GpsHeightText.length() >= 1 ? 2 : 0);
        dPad = (int) (textSize - GpsDistanceText.length() * 1.5f) + (GpsHeightText.length() - GpsDistanceText.length() >= 1 ? 2 : 0);
        String sText = "%-" + dPad + "s%s" + (!"N/A".equals(GpsDistanceText) ? "M" : "");
        String infoStr = String.format(Locale.ENGLISH, "%-" + hPad + "s%s" + ("N/A".equals(GpsHeightText) ? "" : "M") + "\n" + sText, "H:", GpsHeightText, "D:", GpsDistanceText);

        SpannableStringBuilder infoSpann = new SpannableStringBuilder(infoStr);

        infoSpann.setSpan(new StyleSpan(Typeface.BOLD), infoStr.indexOf("H:"), infoStr.indexOf("H:") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        infoSpann.setSpan(new StyleSpan(Typeface.BOLD), infoStr.indexOf("D:"), infoStr.indexOf("D:") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ADTx.setText(infoSpann);
        ADTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016f);
    }

    //PlayMapMode.Play  PlayMapMode.Map
    private void onSetPlayMapMode(PlayMapMode mode, boolean isCameraDef) {
        // Map mode fills the screen with the map and puts the video in the lower-left window; Play
        // mode swaps them and shrinks Save and Search to zero size. The map layout only runs once
        // LitVW and LitVH are set.
        ChanglView.setTag(mode);
        isMapMode = mode.equals(PlayMapMode.Map);

        if (isMapMode) {
            if (LitVW > 0 && LitVH > 0) {
                float btnHeight = LitVH * 0.4f, btnWidth = btnHeight * 2.5f;
                cybeRel.setViewFLayout(0, 0, Vx, Vy, mMapView);
                cybeRel.setViewFLayout(0.0f, Vy - LitVH, LitVW, LitVH, mPlyView);
                cybeRel.setViewFLayout(Vx - btnWidth - Idn, (Vy - btnHeight) / 2 - btnHeight * 1.5f, btnWidth, btnHeight, Save);
                cybeRel.setRadius(0xff3fb2dc, 0, 0, btnHeight * 0.2f, Save);
                cybeRel.setViewFLayout(Vx - btnWidth - Idn, (Vy - btnHeight) / 2, btnWidth, btnHeight, SearchBtn);
                cybeRel.setRadius(0xff3fb2dc, 0, 0, btnHeight * 0.2f, SearchBtn);

                cybeRel.setTextClickClr(ActStPlay.this, SearchBtn, Color.BLACK, Color.RED);
                touchview.setVisibility(View.GONE);
            }
            mPlyView.bringToFront();
        } else {
            float targetSize = LitVH * 0.45F;
            cybeRel.setViewFLayout(0, 0, Vx, Vy, mPlyView);
            cybeRel.setViewFLayout(0.0f, Vy - LitVH, LitVW, LitVH, mMapView);
            cybeRel.setViewFLayout(LitVW - targetSize, Vy - targetSize, 0, 0, SearchBtn);
            cybeRel.setViewFLayout(Vx - 0 - Idn, (Vy - targetSize) / 2 - targetSize * 1.5F, 0, 0, Save);
            touchview.setVisibility(View.VISIBLE);
            mMapView.bringToFront();

        }

        HraeView.setVisibility(CtrlSet == 2 && !isMapMode ? View.VISIBLE : View.GONE);
        mPlyView.setDefScale();
        if (isCameraDef) {
            mMapUtil.moveCameraDef();
        }
        mMapUtil.setLocationType(!isMapMode);

        onSetRightBtnVit(isMapMode);
        onSetGpsEditViewState();

        // Returning to video re-applies the path mode with isOpen false, which cannot switch back
        // to the map, so the two methods do not call each other in a loop.
        if (!isMapMode) {
            onSetGpsPathModelOpen(mPathModel, false);
        }

        Log.i("ActStPlay", "当前大图模式为: " + mode + "  isCameraDef:" + isCameraDef + "  isFollow:" + !isMapMode);
    }

    /**
     * Hides the camera controls in map mode and shows them with the video.
     */
    private void onSetRightBtnVit(boolean isMapMode) {
        mPtzSlider.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        RecPhotoBtn.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        RecPhotoMode.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        AlbumBtn.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        EditBtn.setVisibility(!isMapMode ? View.VISIBLE : View.GONE);
    }

    // 显示隐藏轨迹(Gps线路) 与 标注(flagView)视图
    private void onSetGpsPathModelOpen(PathModel lineType, boolean isOpen) {
        // Sets the mode, then refreshes the edit tools, the menu and mode button, the drawing
        // overlay and the route controls; with isOpen true it first switches to map mode.
        mPathModel = lineType;
        PathModeIsOpen = isOpen;

        Log.d("ActStPlay", "onSetGpsPathModelOpen: " + isOpen);

        //显示隐藏 标注模式视图
        onSetGpsEditViewState();
        // 标注按钮 状态切换
        cybeRel.setTextClickClr(ActStPlay.this, GpsPath, Color.BLACK, 0XFFFFA500);
        // 标注轨迹 隐藏功能控制布局
        if (mPathModel == PathModel.Track) {
            funcView.setVisibility(View.GONE);
            onSetModelBtnState(true);
        }
        // 标注航点 隐藏功能控制布局
        if (mPathModel == PathModel.Point) {
            funcView.setVisibility(View.GONE);
            onSetModelBtnState(true);
        }

        // The drawing overlay only appears in map mode for Track with no markers yet.
        mPathView.setVisibility(onCheckPlayAndMapMode(PlayMapMode.Map) && mPathModel == PathModel.Track && mMapUtil.getMarksCount() == 0 ? View.VISIBLE : View.GONE);

        // 显示/隐藏 巡航起飞/降落按钮 (开启标注模式,巡航模式下显示)
        boolean isGpsPath = onCheckPlayIsGpsPath();

        if (!onCheckPlayAndMapMode(PlayMapMode.Map) && isOpen) {
            onSetPlayMapMode(PlayMapMode.Map, true);
            Log.d("ActStPlay", "openmapplay");
        }

        boolean isMap = onCheckPlayAndMapMode(PlayMapMode.Map);
        TrkPotView.setVisibility((isGpsPath || isMap) && isOpen && (mPathModel != PathModel.Point || mPathModel != PathModel.Track) ? View.VISIBLE : View.GONE);
    }


    // 退出巡航模式
    private void onSetExitCruiseMode() {
        // Clears markers, resets the path mode and, when the aircraft already flies the route
        // (mode 4), requests a cancel.
        Log.w("ActStPlay", "退出 " + mPathModel + " 模式, 清除标注");

        onSetCleanMarkerList();
        onSetGpsPathModelOpen(PathModel.Close, false);
        onSetModelBtnState(false);

        if (mRule.mGpsInFo.getFlight_mode() == 4) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_CancelTrack));
            isCancel = true;
        }

    }
    /**
     * Clears map markers and disables delete and submit.
     */
    private void onSetCleanMarkerList() {
        mMapUtil.setCleanMarkerList();
        onSetGpsEditEnable(false);
    }

    /* 标注模式布局设置 */
    private void onSetGpsEditViewState() {
        // Edit tools show only on the map, in a route mode and while the aircraft is not cruising.
        boolean isPlayMode = onCheckPlayAndMapMode(PlayMapMode.Play);
        boolean isCurise = mRule.mGpsInFo.getFlight_mode() == 4;

        // 当前标注模式，并显示图模式且不在巡航时   显示标注工具
        GpsEditView.setVisibility(!isPlayMode && mPathModel != PathModel.Close && !isCurise ? View.VISIBLE : View.GONE);
        onSetGpsEditEnable(mMapUtil.getMarksCount() > 0);
    }

    // 设置标注按钮是否可用
    private void onSetGpsEditEnable(boolean isEnable) {
        GpsDeleteBtn.setEnable(isEnable);
        GpsSubmitBtn.setEnable(isEnable);
    }

    /**
     * True only while the aircraft reports flight mode 4.
     */
    private boolean onCheckPlayIsGpsPath() {
        boolean playMode = onCheckPlayAndMapMode(PlayMapMode.Play);
        return mRule.mGpsInFo.getFlight_mode() == 4;
    }

    /**
     * The tag is set by onSetPlayMapMode; before its first call neither mode matches.
     */
    private boolean onCheckPlayAndMapMode(PlayMapMode desMode) {
        Object obj = ChanglView.getTag();
        return obj instanceof PlayMapMode && ((PlayMapMode) obj).equals(desMode);
    }


    //up btn img
    private void onUpPower(int power, int rth) {
        // Sets the icon from voltage bands: 80 and above gives 0, 60 to 79 gives 1, 40 to 59 gives
        // 2; below 40 the icon keeps its state. rth 1 then overrides with 3, so 70 with rth 1 ends
        // as 3.
        if (power >= 80) {
            batImg.setState(0);
        }
        if (power < 80 && power >= 60) {
            batImg.setState(1);
        }
        if (power < 60 && power >= 40) {
            batImg.setState(2);
        }
        if (rth == 1) {
            batImg.setState(3);
        }
    }

    //up ab
    private void onSetTipsText(int Type) {
        // 0 hides the tip and stops its blinking; 1 shows the black return text and the return
        // icon on the home button; 2 shows the red low-power text. The blink animation is created
        // once and reused until cancelled.
        this.Type = Type;
        try {
            if (Type != 0) {
                if (animation == null)
                    onTextSpark(lPowerTx);
            }
            if (Type == 0) {
                if (animation != null && animation.hasStarted()) {
                    cancelSpark();
                }
            }
        } catch (Exception e) {
            Logcat.append("2:" + e.toString() + "\n");
        }
        lPowerTx.setVisibility(Type == 0 ? View.GONE : View.VISIBLE);
        lPowerTx.setText(getString(Type == 1 ? R.string.set_tip_returning : Type == 2 ? R.string.set_tip_LowPower : R.string.set_tip_nor));
        lPowerTx.setTextColor(Type == 1 ? Color.BLACK : Type == 2 ? Color.RED : 0);
        HomeBtn.Init(Type == 1, Type == 1 ? R.mipmap.return_sel : R.mipmap.gohome_nor, Type == 1 ? R.mipmap.return_sel : R.mipmap.gohome_sel);
    }

    /**
     * FlyState is whether the aircraft is airborne: the button shows land images then, the
     * take-off image when idling (can), the locked image otherwise, and is selected while landing
     * in the air.
     */
    private void onSetTakeOffLandState(boolean FlyState, boolean isAuto,boolean can) {
        TakeOffLandBtn.Flag = FlyState;
        int nNor = FlyState ? R.mipmap.land_nor : can ? R.mipmap.takeoff : R.mipmap.takeoff_lock;
        int Sel = FlyState ? R.mipmap.land_sel : can ? R.mipmap.takeoff : R.mipmap.takeoff_lock;
        TakeOffLandBtn.Init(isAuto && FlyState, nNor, Sel);
    }


    /**
     * Flag drives the mode button's click behaviour; the images follow it.
     */
    private void onSetModelBtnState(boolean IsPlay) {
        ModelBtn.Flag = IsPlay;
        int Sel = IsPlay ? R.mipmap.founctionbtn_sel : R.mipmap.founctionbtn_nor;
        int nNor = !IsPlay ? R.mipmap.founctionbtn_n : R.mipmap.founctionbtn_sel;
        ModelBtn.Init(IsPlay, Sel, nNor);
    }

    /**
     * Mode 1 swaps the two slider backgrounds; any other mode uses the default sides.
     */
    private void onSetHraeSlBgImg(int setMode){
        LHraeSl.setBgImg(setMode==1 ? R.mipmap.slider_rbg : R.mipmap.slider_lbg);
        RHraeSl.setBgImg(setMode==1 ? R.mipmap.slider_lbg : R.mipmap.slider_rbg);
    }

    /**
     * True when any stick axis is off its 0.5 centre.
     */
    private boolean onSliderChange(){
        if (RHraeSl.xPercent() != 0.5f || LHraeSl.xPercent() != 0.5f || RHraeSl.yPercent() != 0.5f || LHraeSl.yPercent() != 0.5f)
            return true;
        return false;
    }

    /**
     * Called on each verified connection: sends the phone time with a realtime-settings command,
     * then requests supported extension states, card info and stream settings, whose replies
     * arrive in onCfgCbk.
     */
    private void onGetDevConfig() {

        isSetCfigFlag = 1;

        // 当前参数  玩机模式 白平衡 (3因子加载)
        String nval = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet, cybeRel.TimeLong2Str("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs()));
        mPro.SetCfg(lgPro.lgExtendCfg.getKId(), nval);
        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId()); // 网络信息    在线 离线 配对
        mPro.GetCfg(lgPro.lgStrSet.getKId());// 返航距离 返航高度
    }

    /**
     * Parsed replies reach mSMRuleCmk and the result callbacks of queued commands.
     */
    private void onParseSrlDataCbk(byte[] data) {

        if (data == null) return;

        cybeRel.lgShowByteArray("回传", true, data, data.length);
        mRule.onParseAckData(data);
    }

    /**
     * True when mPro reports a non-zero recording state; MyThread combines it with the card state
     * to recognise a phone-side recording.
     */
    private boolean checkRecStateIsStart(){
        Log.d("recstate", "recstate=="+mPro.RecState());
        return mPro!=null  &&  (mPro.RecState() != 0);
    }

    //获取当前机载录像时间
    private long getRecTimeMs() {
        return mPro!=null? mPro.RecTimes() : 0L;
    }

    //文本闪烁
    private void onTextSpark(TextView tvText) {
        // Creates and starts a one-second alpha blink on the tip text.
        animation = lxAnimation.Alpha(1, 0.0f, 1000L, tvText, null);
    }

    private void cancelSpark(){
        if(animation == null) return;
        animation.cancel();
        animation = null;
    }

    // 手势拍照/录像
    private void onGestureRecPhoto(String ret) {
        // Called about once a second by MyThread with the detected class name. A countdown steps
        // gesTimer from 3 towards 0 on each later call and shoots on the call that finds 0, about
        // four calls after the gesture. After any action gestures stay disabled until class 0 has
        // been seen twice.
        if (ret == null) return;

        Log.d("ActStPlay", "onGestureRecPhoto: " + ret + "  ," + Count);
        long nowTs = System.currentTimeMillis();
        // 拍照倒计时中
        if (isHandPhoto) {
            RecPhotoMode.setSel(false);
            RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
            int timerState = gesTimer.GetState();
            Log.d("ActStPlay", "handleMessage: " + timerState);
            if (timerState == 0) {
                onScreenShot();
                gesTimer.setState(3);
                gesTimer.setVisibility(View.GONE);
                HandTs = 0L;
                isHandPhoto = false;
            } else {
                gesTimer.setState(timerState - 1);
                HandTs = nowTs;
            }
        }
        // 连续两次识别到该手势后重新允许手势操作
        if (ret.equals(lxGesture.lxBox.classNamestrs[0]) && !isHandPhoto && ++Count == 2) {
            // The increment only runs when the gesture is class 0 and no countdown is active, and
            // Count resets only on reaching 2.
            enableHand = true;
            Count = 0;
        }
        if (!enableHand) return;

        // 开始拍照倒计时
        if (ret.equals(lxGesture.lxBox.classNamestrs[3]) && gesTimer.GetState() == 3 && !isHandPhoto) {
            // Class 3 starts the photo countdown, only when the timer is idle at state 3.
            enableHand = false;
            isHandPhoto = true;
            HandTs = nowTs;
            gesTimer.setVisibility(View.VISIBLE);
            Log.d("ActStPlay", "onGestureRecPhoto: " + gesTimer.GetState());
        }
        // 开始/停止录像
        if (ret.equals(lxGesture.lxBox.classNamestrs[2])) {
            // Class 2 switches to video mode and starts or stops recording depending on the
            // button's selection.
            enableHand = false;
            RecPhotoMode.setSel(true);
            Log.d("ActStPlay", "isHandRec" + RecPhotoBtn.getSel() + "  ," + RecPhotoMode.getSel());
            RecPhotoBtn.Init(RecPhotoBtn.getSel(), RecPhotoMode.getSel() ? R.mipmap.rec_nor : R.mipmap.pic_nor,
                    RecPhotoMode.getSel() ? R.mipmap.recsta_sel : R.mipmap.pic_sel);
            if (RecPhotoBtn.getSel()) {
                onStopRecode(true);
            } else {
                onStartRecode(true);
            }
        }
    }

    /*------------->>> 视频流(图传) <<<---------------*/

    @Override
    public void onCntStateCbk(lgPro dev, int state) {
        // State 5 starts the stream, requests device configuration and resets the view; any other
        // state resets the status widgets and sets IsFirstStart so the next connection's first
        // report is checked again.
        Log.d("ActStPlay", "onCntStateCbk: " + state);
        if (state == 5) {
            Log.i("ActStPlay", "打开流: " + dev.StPlay(-1));
            onGetDevConfig();
            isShowDefBg = true;
            mPlyView.setDefScale();
            mMapUtil.searchAircraftClean();
            isFirstlow = true;
        } else {
            // 连接断开 恢复默认显示
            batImg.setState(4);
            IsFirstStart = true;
            SigImg.setState(2);
            setGpsSpeedText("N/A", "N/A");
            setGpsHDText("N/A", "N/A");
            onSetTipsText(0);
            StateImg.setState(2, 0);
        }
    }

    /**
     * Frames are drawn by type: 0 is H.264 passed to the hardware decoder, 1 a JPEG decoded to a
     * bitmap, 2 a raw buffer, which also refreshes the Wi-Fi signal icon.
     */
    @Override
    public void onStreamCbk(lgPro dev, lgPro.lgFrameInFo fif) {
        if (dev != null && fif != null && mPlyView != null) {
            Log.d("ActStPlay", "onStreamCbk: " + fif.FrameType);
            // 首次出流时设置围栏
            if (isFirstLoadAPP && setFenceNum == 0) {
                setFenceNum++;
                HDPanel.getLocalValue(HDPanel.oldValue);
                // (byte) -56 is the same byte as the (byte) 0xC8 used by the other fence sends;
                // the stored values go out twice, 350 ms apart.
                onAddCmdInFoTime("设置围栏", 350L, 2, lxSMRule.MsgId.SetFence,
                        mRule.setFence(HDPanel.oldValue.Height, HDPanel.oldValue.Distance, null, (byte) -56, mSetCfigCbk));
            }
            try {
                // Dropping frames here also skips the size check, so a size change is picked up on
                // the first frame after the skip.
                if (mFlipCount > 0) {
                    mFlipCount--;
                    return;
                }
                if (mW != fif.W || mH != fif.H) {
                    mW = fif.W;
                    mH = fif.H;
                    mPlyView.setDefScale();
                }
                if (fif.FrameType == 0) {
                    mPlyView.lgHwDecoderH264(fif.FrameBuf, fif.W, fif.H, fif.Pts);
                } else if (fif.FrameType == 1) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(fif.FrameBuf, 0, fif.FrameBuf.length);
                    mPlyView.onDrawFrame(bitmap);
                } else if (fif.FrameType == 2) {
                    mPlyView.onDrawFrame(fif.FrameBuf, fif.W, fif.H);
                    if (mWifiUtil != null) {
                        SigImg.setState(mWifiUtil.checkWifiState());
                    }
                }
            } catch (Exception e) {
                Logcat.append("4:" + e.toString() + "\n");
            }
            Log.d("ActStPlay", "frametype==" + fif.FrameType);
        }
    }

    /**
     * Handles three setting groups: extension settings (parsed or updated by cmd), stream settings
     * (which also drop the next 6 frames) and card info (which closes a pending format dialog with
     * success when Format is 1).
     */
    @Override
    public void onCfgCbk(lgPro Dev, int State, int Kid, String JSonStr) {
        Log.d("ActStPlay", "onCfgCbk: " + JSonStr);
        if(State == 0 && !TextUtils.isEmpty(JSonStr)){
            if( lgPro.lgExtendCfg.getKId() == Kid) {
                try {
                    int cmd = -1;
                    int result = -1;
                    JSONObject json = new JSONObject(JSonStr);
                    JSONObject data = null;
                    if(json.has(lgPro.lgExtendCfg.keyCmd)) cmd = json.getInt(lgPro.lgExtendCfg.keyCmd);
                    if(json.has(lgPro.lgExtendCfg.keyResult)) result = json.getInt(lgPro.lgExtendCfg.keyResult);
                    if(json.has(lgPro.lgExtendCfg.keyData)) data = json.getJSONObject(lgPro.lgExtendCfg.keyData);
                    // A non-zero result is ignored, as are parsing errors.
                    if(result != 0 ) return;
                    if(cmd == lgPro.lgExtendCfg.eSupState){
                        mSetCfig.parse(data);
                    }else if( cmd == lgPro.lgExtendCfg.eSetState ){
                        mSetCfig.updata(JSonStr);
                    }
                }catch (Exception e){}
            }else if(lgPro.lgStrSet.getKId() == Kid ){
                int VDmirror = Dev.mStreamCfig.StMirrorImg;
                if(!TextUtils.isEmpty(JSonStr) && mPro.mStreamCfig.hasEis() ){
                    mSetCfig.updata(JSonStr);
                }
                mFlipCount = 6;
            }else if( Kid == lgPro.lgSdCarCfg.getKId() ){
                try {
                    JSONObject mJObject=new JSONObject(JSonStr);
                    int Format=-1;
                    if(mJObject.has(lgPro.lgSdCarCfg.KeyFormat))Format=mJObject.getInt(lgPro.lgSdCarCfg.KeyFormat);
                    Log.d("ActStPlay", "onCfgCbk: "+Format);
                    // Only answers a format in progress; with no dialog showing, the card info is
                    // ignored.
                    if(mDialog.isShowing()){
                        if(Format==1){
                            mDialog.close();
                            cybeRel.lgShowMsg(this, getString(R.string.set_Format_Ok));
                        }else{
                            mDialog.close();
                            cybeRel.lgShowMsg(this, getString(R.string.set_Format_Err));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onSrlDataCbk(lgPro Dev, byte[] Data) {
        this.onParseSrlDataCbk(Data);
    }

    /**
     * Shows card usage; when SdCap / (1024 * 1024) is below 50 while the card is online,
     * formatting is offered once, for example at 32 when SdCap is 32 * 1024 * 1024.
     */
    @Override
    public void onDevInFoCbk(lgPro Dev, lgPro.lgDevInFo DevInFo) {
        if(DevInFo == null) return;
        Log.d("ActStPlay", "SdUse: "+DevInFo.SdUse+"  SdCap:"+ DevInFo.SdCap);
        SdCapacity.setVisibility(View.VISIBLE);
        float zhi=(DevInFo.SdCap)/ (1024 * 1024);
        Log.d("ActStPlay", "onDevInFoCbk: "+zhi);
        if(   (zhi<50) && isCapFlag&&mPro.sdCarIsOnline()){
            Log.d("ActStPlay","SD卡不支持存储，请格式化SD卡!");
            isCapFlag=false;
            mDialog.showPrompt3(this,this, eDialogSdFormat, getString(R.string.ShowMsg_memoryErr) ,getString(R.string.lgDBtn_format));
        }
        Log.d("ActStPlay", "SD卡--"+mPro.sdCarIsOnline());
        if(!mPro.sdCarIsOnline()){
            SdCapacity.setText(getString(R.string.nosd));
        }else {
            SdCapacity.setText(String.format(Locale.ENGLISH,"SD:%s/%s",(mPro.sdCarIsOnline())?cybeRel.getSizeStr(DevInFo.SdUse):"N",(mPro.sdCarIsOnline())?cybeRel.getSizeStr(DevInFo.SdCap):"A" ));
        }
    }

    /**
     * Stops any running status thread before starting a new one so only one polls.
     */
    private void startMThread() {
        stopMThread();
        if(mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }
    private void stopMThread(){
        if(mThread != null) {
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Same replacement rule for the command thread; mCmdList itself is not cleared here.
     */
    private void createCmdThread(){
        destroyCmdThread();
        if(mCmdThread == null) {
            mCmdThread = new CmdThread();
            mCmdThread.start();
        }
    }
    private void destroyCmdThread(){
        if(mCmdThread != null) {
            mCmdThread.IsRun = false;
            mCmdThread.interrupt();
            mCmdThread = null;
        }
    }



    /**
     * Count sends at a TimeMs cycle. The log reads the first two data bytes, so Data needs at
     * least two.
     */
    private void onAddCmdInFoTime(String msg, long TimeMs,int Count,Object uobj,byte[] Data ){
        lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Count,uobj);
        cmdinfo.init(Count,TimeMs,msg,Data,null);
        Log.d("ActStPlay", "cmdinfo"+ cmdinfo.mMsg +" mData "+cmdinfo.mData[0] +" "+cmdinfo.mData[1]);
        synchronized (mCmdList){
            mCmdList.add(cmdinfo);
        }
    }

    /**
     * Uses the default eSendCount (5) sends.
     */
    private void onAddCmdInFoTime(String msg, long TimeMs,Object uobj,byte[] Data ){
        lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Count,uobj);
        cmdinfo.init(lxCmdInFo.eSendCount,TimeMs,msg,Data,null);
        synchronized (mCmdList){
            mCmdList.add(cmdinfo);
        }
    }

    /**
     * Same, with an end callback run on the UI thread after the last send.
     */
    private void onAddCmdInFo(String msg, int Count , long TimeMs,Object uobj,byte[] Data,SendCmdEndCbk cbk ){
        lxCmdInFo cmdinfo=new lxCmdInFo(lxCmdInFo.SMode.Count,uobj);
        cmdinfo.init(Count,TimeMs,msg,Data,cbk);
        synchronized (mCmdList){
            mCmdList.add(cmdinfo);
        }
    }



    /**
     * Clears the upload timer and asks whether to start the route; confirming sets isTrack, which
     * CmdThread holds for 1 s.
     */
    private void    onSubmitGpsPointCbk(){
        UpCruiseTimeMs = 0;
        mDialog.showPrompt(this,this, eDialogTrack, getString(R.string.ShowMsg_upCrusie));
        PointNum = 0;
    }

    /**
     * Turns the map bearing (PTHA) and the phone-to-aircraft direction (FTHA) into the indicator
     * angle. angle is FTHA - PTHA in 0..360; 270..360 maps to angle - 270, 0..90 to angle + 90,
     * 90..180 to 180 and 180..270 to 0. Bearing 30 and direction 100 give 70, then 160; bearing 10
     * and direction 300 give 290, then 20.
     */
    private double getRAngle(double PTHA, double FTHA){
        double angle=0;
        if( PTHA >= 180  && PTHA <= 360 ){
            angle=360-PTHA+FTHA;
        }else if(PTHA >= 0  && PTHA < 180 ){
            if(PTHA > FTHA){
                angle=-(PTHA-FTHA);
                angle+=360;
            }else if(PTHA <= FTHA){
                angle=-(PTHA-FTHA);
            }
        }
        if(angle>360){
            angle-=360;
        }
        double Rangle=0;
        Log.d("ActStPlay", "getRAngle: "+angle);
        if(angle >= 270 &&angle <= 360){
            Rangle=-(360-angle);
            Rangle+=90;
        }else if(angle >= 0 &&angle <= 90){
            Rangle=angle+90;
        }else if(angle < 180&&angle > 90){
            Rangle=180;
        }else if(angle >= 180&&angle < 270){
            Rangle=0;
        }else {
            Rangle=angle;
        }
        return Rangle;
    }

    /**
     * Closes the loading dialog; a follow timeout also stops sending the phone position.
     */
    @Override
    public void onlxDialogTimeOut(int Id) {
        mDialog.close();
        switch(Id){
            case eDialogSendCmdTimeOut:
                cybeRel.lgShowMsg(this,getString(R.string.ShowMsg_Timeout));
                break;
            case eDialogFollowCmdTimeOut:
                isGPSOnOff=false;
                cybeRel.lgShowMsg(this,getString(R.string.ShowMsg_Timeout));
                break;
        }
    }

    /**
     * Cancelling the take-off prompt still requests an unlock.
     */
    @Override
    public void onlxDialogCancel(int Id) {
        switch(Id) {
            case eDialogTakeOff:
                unLock = true;
                break;
        }
    }

    @Override
    public void onlxDialogCommit(int Id) {
        switch(Id) {
            // Follow: the follow command goes out three times 350 ms apart; after the last send
            // its callback sets isFollow, which CmdThread holds as a 1 s follow flag and which
            // turns on position streaming 120 ms later. The timeout is (3 * 80 + 1100) * 2 = 2680
            // ms.
            case eDialogFollow:
                mp4.play(R.raw.btnclick,this);
                mDialog.close();
                Log.d("ActStPlay", "eDialogFollow: ");
                onAddCmdInFo("跟随数据",3, 350, lxSMRule.MsgId.FollowCmd,
                        mRule.sendFollowGpsInFo(mMapUtil.getCurLocation().lat,mMapUtil.getCurLocation().lon),
                        new SendCmdEndCbk() {
                            @Override
                            public void onSendCmdEndCbk(lxCmdInFo cmdInFo) {
                                isFollow=true;
                            }
                        });
                mDialog.showLoad(this,this,eDialogFollowCmdTimeOut,(3 * 80 + 1100) * 2 ,getString(R.string.ShowMsg_Setting));;
                break;
            case eDialogCircle:
                mDialog.close();
                Log.d("ActStPlay", "onlxDialogCommit: lat:"+mMapUtil.getCurLocation().lat+"   lon:"+mMapUtil.getCurLocation().lon);
                onAddCmdInFoTime("进入环绕",350, lxCmdInFo.eSendCount,lxSMRule.MsgId.SetCircle,
                        mRule.sendCircleData(mMapUtil.getCurLocation().lat,
                                mMapUtil.getCurLocation().lon,
                                5,0,10,0,mSetCfigCbk)
                );
                mDialog.showLoad(this,this,eDialogSendCmdTimeOut,350*lxCmdInFo.eSendCount+100,getString(R.string.ShowMsg_Setting));



                break;
            case eDialogTrack:
                isTrack = true;
                mDialog.close();
                break;
            case eDialogUnLock:
                unLock = true;
                mDialog.close();
                break;
            case eDialogTakeOff:
                // Take-off is refused at power byte 1 or 2; otherwise TakeOff is handed to
                // CmdThread.
                if((mRule.mGpsInFo.getLpower() == 1) || ((mRule.mGpsInFo.getLpower() == 2) )){
                    cybeRel.lgShowMsg(this,getString(R.string.bar_state_Lpower_notUse));
                    mDialog.close();
                }else {
                    cybeRel.lgShowMsg(this,getString(R.string.set_tip_TakeOffNote));
                    TakeOff = true;
                    mDialog.close();
                }
                break;

            case eDialogSetFence:
                lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                        mRule.setFence(value.Height, value.Distance
                                , null, (byte) 0xC8, mSetCfigCbk));

                mDialog.close();
                mDialog.showLoad(this,this,eDialogSendCmdTimeOut,2000,getString(R.string.ShowMsg_Setting));
                break;
            case eDialogTipError:
                mDialog.close();
                break;
            // Deleting clears markers; in Track mode the drawing overlay is reopened empty.
            case eDialogDelPoint:
                mDialog.close();
                onSetCleanMarkerList();
                ModelBtn.setSel(false);
                if(mPathModel == PathModel.Track ) {
                    mPathView.clean();
                    mPathView.setVisibility(View.VISIBLE);
                }
                break;
            // Formatting gets a 60 s loading dialog; onCfgCbk closes it with the result.
            case eDialogSdFormat:
                mDialog.close();
                int ret = mPro.SdFormat();
                mDialog.showLoad(this,this,eDialogSendCmdTimeOut,60*1000,getString(R.string.ShowMsg_Setting));
                Log.i("ActStPlay", String.format(Locale.ENGLISH,"mPro.SdFormat(): ret = 0x%08x", ret));
                break;
            case eDialogges:
                //开启/关闭
                mDialog.close();
                mp4.play(R.raw.btnclick,this);
                GestureBtn.setSel(!GestureBtn.getSel());
                break;
            // Stops the magnetometer alarm and allows the next one.
            case eDialogMgeer:
                btnPause();
                errflag=true;
                mp4.play(R.raw.btnclick,this);
                mDialog.close();
                break;
            // Confirmed emergency stop; CmdThread holds the stop flag for 1 s.
            case eDialogstop:
                isStop=true;
                landBox.setVisibility(View.GONE);
                mDialog.close();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ActStPlay", "onActivityResult: 请求:"+requestCode+"  结果:"+resultCode);
        if( (requestCode ==eRequestCodeActAlbumSel) && (resultCode==1) ){
            finish();
        }
    }



    /**
     * Detaches the drawable's callback and clears the image and background of the view.
     */
    private void releaseImageView(lxImg imageView) {
        Drawable mDrawable = imageView.getDrawable();
        if(mDrawable != null) {
            mDrawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);

    }

    private void outofmemory() {
        Map<String, String> map=new HashMap<String, String>();
        int i=10;
        Vector v=new Vector(i);
        for(;;){
            v.add(new Object());
        }
    }

    /**
     * Logs connection, play and stream state after 1 s and then every second, the repeats running
     * on mHandler.
     */
    private void timer(){
        handlertimer=new  Handler();
        Runnable myRunnable=new Runnable(){
            public void run(){
                Log.d("ActStPlay", "流连接状态="+mPro.CntState()+"流播放状态="+mPro.PlayState()+"流传输=="+mPro.StState());
                mHandler.postDelayed(this, 1000);
            }
        };
        handlertimer.postDelayed(myRunnable,1000);
    }


    /**
     * Recreated on each resume. 1 closes an open dialog and, with the alarm latched, re-arms it 10
     * s later through 2; 3 shows the calibration prompt and closes it after 5 s; muxmp4 starts a
     * MuxAudio thread; 101 starts the phone microphone recording.
     */
    private void Errwarn(){
        Errhandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case 1:
                        Log.d("00000000000==1", String.valueOf(mDialog.isShowing()));
                        if(mDialog.isShowing()){
                            mDialog.close();
                        }
                        if(!errflag){
                            Errhandler.removeMessages(2);
                            Errhandler.sendEmptyMessageDelayed(2,1000*10);
                        }
                        break;
                    case 2:
                        if (!errflag){
                            errflag=true;
                            dialogflag=true;
                            Log.d("00000000000==","10S重置");
                        }
                        break;
                    case 3:
                        errflag=false;
                        mDialog.showSelBtn1(ActStPlay.this,ActStPlay.this, eDialogMgeer, getString(R.string.mgeer));
                        new Handler() .postDelayed(new Runnable() {
                            public void run() {
                                Log.d("00000000000==", String.valueOf(mDialog.isShowing()));
                                if(mDialog.isShowing()&&dialogflag)
                                {
                                    mDialog.close();
                                }
                                if(!errflag){
                                    Errhandler.removeMessages(2);
                                    Errhandler.sendEmptyMessageDelayed(2,1000*10);
                                }
                            }
                        }, 5000);
                        break;
                    case MyHandler.muxmp4:
                        // Both branches start a fresh thread; the field only keeps the latest one.
                        if(muxAudio == null){
                            muxAudio = new MuxAudio();
                            muxAudio.start();
                            Log.d("ActStPlay", "合成音频1--");
                        }else {
                            muxAudio = new MuxAudio();
                            muxAudio.start();
                            Log.d("ActStPlay", "合成音频--");
                        }

                        break;
                    case 101:
                        RecorderUtil.startRecord(ActStPlay.this, "voice2.m4a");
                        break;



                }
            }
        };
    }

    /**
     * stop_flag true means no alarm is playing; play and stop each run only in the matching state,
     * so the player is created once per alarm and released once.
     */
    private void btnPlay() {
        if (stop_flag){
            mediaPlayer = MediaPlayer.create(this, R.raw.center);
            mediaPlayer.setLooping(true);// 单曲循环
            mediaPlayer.start();// 启动音乐
           stop_flag = false;
        }
    }

    private void btnPause() {
       if (!stop_flag){
            mediaPlayer.stop();
            mediaPlayer.release();
            stop_flag = true;
        }
    }

    /**
     * Turns the stored display values back into raw metres, the inverse of onGpsInFo's scaling: a
     * stored distance of 130 becomes 80 / 1.6 + 50 = 100, a height of 70 becomes 10 + 50 = 60.
     * distance gets the raw radius; the fence is only sent from here after the first run.
     */
    private void setfence() {
        int Height;
        int realdistance;
        lgHDPanelView.WeiLanValue value = new lgHDPanelView.WeiLanValue();
        getLocalValue(value);
            if(value.Distance>50){
               realdistance=(int)((value.Distance-50)/1.6f)+50;
                distance=realdistance;
            }else {
                distance=value.Distance;
            }
            if(value.Height>50){
                Height=(int)((value.Height-50)/2f)+50;
            }else {
                Height=value.Height;
            }
        if(!isFirstLoadAPP) {
            onAddCmdInFoTime("设置围栏", 350, 2, lxSMRule.MsgId.SetFence,
                    mRule.setFence(Height, distance
                            , null, (byte) 0xC8, null));
        }
    }

    /**
     * Defaults depend on the "NewHand" flag (default true): height 30 and distance 100 for new
     * users, 100 and 500 otherwise.
     */
    public void getLocalValue(lgHDPanelView.WeiLanValue vl)
    {
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
        vl.isNewHand = mSp.getBoolean( "NewHand", true );
        vl.Height=mSp.getInt("Height",(vl.isNewHand) ? 30 : 100);
        vl.Distance=mSp.getInt("Distance",(vl.isNewHand) ? 100 : 500);
    }

        /**
         * Records microphone PCM byte by byte into audiotest.pcm under parent until isRecording is
         * cleared; parent must be set before calling.
         */
        private void rec_voice(){
            audioRecord = null;
            bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
            if(!parent.exists())parent.mkdirs();
            isRecording = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isRecording = true;
                    recordingFile = new File(parent,"audiotest.pcm");
                    if(recordingFile.exists()){
                        recordingFile.delete();
                    }
                    try{
                        recordingFile.createNewFile();
                    }catch (IOException e){
                        e.printStackTrace();
                        Log.e("ActStPlay", "创建储存音频文件出错");
                    }
                    try{
                        // 这⾥开始录⾳，通过输⼊流写⼊到PCM⽂件⾥面去
                        DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(recordingFile)));
                        byte[] buffer = new byte[bufferSize];
                        audioRecord.startRecording();
                        while(isRecording){
                            int rs = audioRecord.read(buffer, 0, bufferSize);
                            for(int i = 0; i < rs; i ++){
                                dataOutputStream.write(buffer[i]);
                            }
                        }
                        audioRecord.stop();
                        audioRecord.release();
                        dataOutputStream.close();
                    }catch (Throwable t){
                        Log.e("ActStPlay", "Recording Failed");
                    }
                }
            }).start();

    }

    /**
     * Copies all video samples and then all audio samples into a new MP4, each read at offset 100
     * in a 256 KB buffer and stopping at the first negative read. The source video is deleted,
     * retrying until the delete succeeds, and the result is added to the album 500 ms later on
     * uihandler.
     */
    public static void muxVideoAudio(String videoFilePath, String audioFilePath, String outputFile,Context ctn) {
        try {
            MediaExtractor videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoFilePath);

            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioFilePath);

            MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            int videoTrack = muxer.addTrack(videoFormat);

            audioExtractor.selectTrack(0);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
            int audioTrack = muxer.addTrack(audioFormat);

            Log.d(TAG, "Video Format " + videoFormat.toString());
            Log.d(TAG, "Audio Format " + audioFormat.toString());

            ByteBuffer video_buf = ByteBuffer.allocate(256 * 1024);
            ByteBuffer audio_buf = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo video_bufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audio_bufferInfo = new MediaCodec.BufferInfo();
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            muxer.start();
            boolean sawEOS = false;
            int offset = 100;

            while (!sawEOS) {
                video_bufferInfo.offset = offset;
                video_bufferInfo.size = videoExtractor.readSampleData(video_buf, offset);

                // The audio size is still 0 from construction during the video loop, so only the
                // video read ends it.
                if (video_bufferInfo.size < 0 || audio_bufferInfo.size < 0) {
                    sawEOS = true;
                    video_bufferInfo.size = 0;

                } else {
                    video_bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    video_bufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrack, video_buf, video_bufferInfo);
                    videoExtractor.advance();
                }
            }

            boolean sawEOS2 = false;
            while (!sawEOS2) {
                audio_bufferInfo.offset = offset;
                audio_bufferInfo.size = audioExtractor.readSampleData(audio_buf, offset);

                if (video_bufferInfo.size < 0 || audio_bufferInfo.size < 0) {
                    sawEOS2 = true;
                    audio_bufferInfo.size = 0;
                } else {
                    audio_bufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audio_bufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrack, audio_buf, audio_bufferInfo);
                    audioExtractor.advance();
                }
            }

            muxer.stop();
            muxer.release();

            Log.d(TAG, "Output--: " +outputFile);
            while (!LgFile.deleteFile(videoFilePath)){
                Log.d(TAG, "Output--未删除");
            }
            uihandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (outputFile!=null){
                        MediaUtils.saveVideoToAlbumIfNeed(ctn,outputFile);
                    }
                }
            },500);

        } catch (IOException e) {
            Log.d(TAG, "Mixer Error 1 " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Mixer Error 2 " + e.getMessage());
        }
    }

    @Override
    public void onBoradCackCbk(lgPro dev, lgPro.lgBroadCast BdInfo) {}

    @Override
    public void onCaptureCbk(lgPro dev, int state, String path) {}

    @Override
    public void onDlStateCbk(lgPro dev, int State, lgPro.lgDlState DlState) {}

    @Override
    public void onFileListCbk(lgPro dev, int State, int Pkgt, lgPro.lgFileItem[] FileList) {}

    @Override
    public void onHwInFoCbk(lgPro dev, lgPro.lgHwInFo HwInFo) {}

    @Override
    public void onlxDialogDismiss(int what) {}

    @Override
    public void onlxDialotChose(int what, Map.Entry<String, Integer> mapEntry) {}

    /**
     * Sends to the aircraft on a loop of about 5 ms ticks: queued packets at their own cycle and,
     * only while the queue is empty, a control packet every 50 ms. Flags set on the UI thread
     * become 1 s windows here.
     */
    private class CmdThread extends Thread {

        public  boolean IsRun = true;
        private int CmdIndx = -1;
        private long cycleTimeMs = 0;
        private long oldTimeMs = 0;
        private long ctrlTimeMs = 0;
        private long calXTimeMs = 0;
        private long calYTimeMs = 0;
        private long tkOfTimeMs = 0;
        private long landTimeMs = 0;
        private long unLockTimeMs = 0;
        private long stopTimeMs = 0;
        private long rollTimesMs = 0;
        private long sdPicTimeMs = 0;
        private long sdRecTimeMs = 0;
        private long followTimeMs = 0;
        private long cancelTimeMs = 0;
        private long CancelLandTimeMs = 0;
        private long TrackTimeMs = 0;
        private long CircleTimeMs = 0;
        private long DelayFollowTs = 0;

        boolean isCtrl;

        private long ts, cmdTs = 0;

        @Override
        public void run(){

            while (IsRun) {
                try {
                    Thread.sleep(5);
                } catch (Exception ex) {
                    return;
                }
                ts = System.currentTimeMillis();

                // 跟随开启后延时再发送GPS数据
                if (isFollow)DelayFollowTs = ts;
                // While isFollow stays set the timestamp keeps moving; 120 ms after the control
                // section clears it, isGPSOnOff turns on.
                if (DelayFollowTs!=0){
                    if (ts - DelayFollowTs>=120 ){
                        isGPSOnOff = true;
                        DelayFollowTs = 0;
                    }
                }

                // cycleTimeMs comes from the last sent entry, so the next queued send waits one
                // cycle of the previous entry.
                if (ts - oldTimeMs >= cycleTimeMs) {
                    oldTimeMs = ts;

                    synchronized (mCmdList) {

                        lxCmdInFo cmdinfo = null;
                        if (mCmdList.size() > 0) {
                            cmdinfo = mCmdList.get(0);
                        }


                        // When the queue size changes the head's timer restarts, which is where a
                        // Times entry's timeout is measured from.
                        if (CmdIndx != mCmdList.size()) {
                            CmdIndx = mCmdList.size();
                            if (cmdinfo != null) {
                                cmdinfo.mTimmingMs = System.currentTimeMillis();
                            }
                        }

                        // Position streaming overrides the queue head with a fresh Times entry
                        // that is never queued and has timeout 0, so it never ends; it uses a 120
                        // ms cycle, or keeps the default 350 ms without data when the location is
                        // invalid, and onSendCmdData then sends nothing.
                        if (isGPSOnOff) {
                            cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Times, lxSMRule.MsgId.FollowCmd);
                            lxGps.lxLoc loc = mMapUtil.getCurLocation();
                            if (loc == null){
                                loc = new lxGps.lxLoc();
                            }
                            if (loc.isInvalid()!=true) {
                                cmdinfo.init(0, 120, "跟随数据", mRule.sendFollowGpsInFo(loc.lat, loc.lon), null);
                            }
                        }
                        if (cmdinfo != null) {
                            cycleTimeMs = cmdinfo.mCycleTms;  //  访问应用控制参数;
                            switch (cmdinfo.mSMode) {
                                case Count:
                                    onSendModeCount(cmdinfo);
                                    break;
                                case Times:
                                    onSendModeTime(cmdinfo);
                                    break;
                            }
                        }
                    }
                }
                isCtrl = mCmdList.size() == 0;
                if (isCtrl && (ts - ctrlTimeMs) >= 50) {
                    // Each request flag becomes a start time and is cleared; the matching bit
                    // stays on in control packets for 1 s. A take-off at time t is sent in packets
                    // up to t + 1000, about 20 of them at 50 ms.
                    ctrlTimeMs = ts;
                    // 标志位置位

                    if (cancelLand && CancelLandTimeMs == 0){
                        cmdState = 1;
                        CancelLandTimeMs = ts;
                        cancelLand = false;
                    }
                    if (TakeOff && tkOfTimeMs == 0) {
                        cmdState = 1;
                        tkOfTimeMs = ts;
                        TakeOff = false;
                    }
                    if (isLand && landTimeMs == 0) {
                        cmdState = 1;
                        landTimeMs = ts;
                        isLand = false;
                    }
                    if (isStop && stopTimeMs == 0) {
                        cmdState = 1;
                        stopTimeMs = ts;
                        isStop = false;
                    }
                    if (isFollow && followTimeMs == 0) {
                        cmdState = 1;
                        followTimeMs = ts;
                        isFollow = false;
                    }
                    if (isHome && homeTimeMs == 0) {
                        cmdState = 1;
                        homeTimeMs = ts;
                        isHome = false;
                    }
                    if (isSDPhoto && sdPicTimeMs == 0) {
                        cmdState = 1;
                        sdPicTimeMs = ts;
                        isSDPhoto = false;
                    }
                    if (isCancel && cancelTimeMs == 0) {
                        cmdState = 1;
                        cancelTimeMs = ts;
                        isCancel = false;
                    }
                    if (unLock && unLockTimeMs == 0) {
                        cmdState = 1;
                        unLockTimeMs = ts;
                        unLock = false;
                    }
                    if (isTrack && TrackTimeMs == 0) {
                        cmdState = 1;
                        TrackTimeMs = ts;
                        isTrack = false;
                    }
                    if (isCircle && CircleTimeMs == 0) {
                        cmdState = 1;
                        CircleTimeMs = ts;
                        isCircle = false;
                    }

                    mRule.mCtrl.Aile = RHraeSl.xPercent();
                    mRule.mCtrl.Leve = RHraeSl.yPercent();
                    mRule.mCtrl.Rudd = LHraeSl.xPercent();
                    // A landing cancel forces full throttle for 100 ms, then the left stick's y
                    // value is used again.
                    if ((ts - CancelLandTimeMs) <= 100){
                        mRule.mCtrl.Htro = 1.f;
                    }else {
                        CancelLandTimeMs = 0;
                        mRule.mCtrl.Htro = LHraeSl.yPercent();
                    }
                    mRule.mCtrl.tAile = 32;
                    mRule.mCtrl.tLeve = 32;
                    mRule.mCtrl.isFast = (spMode == SpMode.Fast);
                    mRule.mCtrl.CFMode = false;

                    if ((ts - calXTimeMs) <= 1000) {
                        mRule.mCtrl.LevelCor = true;
                    } else {
                        calXTimeMs = 0;
                        mRule.mCtrl.LevelCor = false;
                    }
                    if ((ts - calYTimeMs) <= 1000) {
                        mRule.mCtrl.MagCor = true;
                    } else {
                        calYTimeMs = 0;
                        mRule.mCtrl.MagCor = false;
                    }
                    if ((ts - unLockTimeMs) <= 1000) {
                        mRule.mCtrl.unLock = true;

                    } else {
                        mRule.mCtrl.unLock = false;
                        unLockTimeMs = 0;
                    }
                    if (ts - tkOfTimeMs <= 1000) {
                        mRule.mCtrl.isTakeOff = true;

                    } else {
                        mRule.mCtrl.isTakeOff = false;
                        tkOfTimeMs = 0;
                    }
                    if (ts - CircleTimeMs <= 1000) {
                        mRule.mCtrl.isCircle = true;

                    } else {
                        mRule.mCtrl.isCircle = false;
                        CircleTimeMs = 0;
                    }
                    if (ts - landTimeMs <= 1000) {
                        mRule.mCtrl.isLand = true;

                    } else {
                        mRule.mCtrl.isLand = false;
                        landTimeMs = 0;
                    }
                    if (ts - stopTimeMs <= 1000) {
                        mRule.mCtrl.isStop = true;

                    } else {
                        mRule.mCtrl.isStop = false;
                        stopTimeMs = 0;
                    }
                    if (ts - homeTimeMs <= 1000) {
                        mRule.mCtrl.isTrunBack = true;

                    } else {
                        mRule.mCtrl.isTrunBack = false;
                        homeTimeMs = 0;
                    }
                    if (ts - cancelTimeMs <= 1000) {
                        mRule.mCtrl.Cancel = true;

                    } else {
                        mRule.mCtrl.Cancel = false;
                        cancelTimeMs = 0;
                    }
                    if (ts - TrackTimeMs <= 1000) {
                        mRule.mCtrl.isTrack = true;

                    } else {
                        mRule.mCtrl.isTrack = false;
                        TrackTimeMs = 0;
                    }

                    if (ts - rollTimesMs <= 2000 && onSliderChange() != true) {
                        mRule.mCtrl.FlipMode = true;
                    } else {
                        mRule.mCtrl.FlipMode = false;
                        rollTimesMs = 0;
                    }

                    if (ts - sdPicTimeMs <= 1000) {
                        mRule.mCtrl.Photo = true;
                    } else {
                        mRule.mCtrl.Photo = false;
                        sdPicTimeMs = 0;
                    }
                    if (ts - followTimeMs <= 1000) {
                        mRule.mCtrl.isFollow = true;
                    } else {
                        mRule.mCtrl.isFollow = false;
                        followTimeMs = 0;
                    }
                    mRule.mCtrl.Video = isSDRec;
                    // Gimbal direction from the slider: above 0.55 sends 1, below 0.45 sends 2,
                    // the band between sends 0.
                    mRule.mCtrl.isPTZ_V = (byte) (mPtzSlider.getPercent() > .55f ? 1 : (mPtzSlider.getPercent() < 0.45f ? 2 : 0));
                    mRule.mCtrl.FDis = 0;
                    // cmdState is recomputed from the timers here, replacing the 1 set above.
                    cmdState = (calXTimeMs != 0 || calYTimeMs != 0 || tkOfTimeMs != 0 || landTimeMs != 0 || stopTimeMs != 0 || rollTimesMs != 0) ? 1 : 0;
                    byte[] data = mRule.setCtrlCmd(mRule.mCtrl);
                    final String msg = String.format(Locale.ENGLISH,"发码[%d] 操控", 0);
                    if (mPro!=null) {
                        mPro.DataForward(data, 0, msg);
                    }
                }

            }
        }



        /**
         * Sends every cycle until the timeout passes; then the timeout becomes -1, the end
         * callback runs, and later calls return early.
         */
        private void onSendModeTime(lxCmdInFo cmdinfo) {

            if (cmdinfo == null) return;
            if (cmdinfo.mTimeOutMs < 0) return;
            long ms = System.currentTimeMillis();
            Log.i(TAG, "run: " + cmdinfo.mMsg + "  " + cmdinfo.mTimeOutMs + " " + cmdinfo.mTimmingMs + " " + (ms - cmdinfo.mTimmingMs));
            //启动设定标志 大于0 执行定时，等于0 不用定时，小于0 定时结束
            if (cmdinfo.mTimeOutMs != 0 && ms - cmdinfo.mTimmingMs > cmdinfo.mTimeOutMs) {
                // 发送超时事件
                cmdinfo.mTimeOutMs = -1;
                Log.d(TAG, "跟随发码回调 sendmodetime");
                onSendCmdEndCbk(cmdinfo);
            } else {
                onSendCmdData(cmdinfo);
            }

        }

        /**
         * With maxCount 5 the packet goes out five times, one per cycle, then maxCount becomes -1
         * and the end callback runs.
         */
        private void onSendModeCount(lxCmdInFo cmdinfo) {

            if (cmdinfo == null) return;
            if (cmdinfo.maxCount < 0) return;
            //启动设定标志 大于0 执行发码，等于0 无限发送
            if (cmdinfo.maxCount > 0) {

                cmdinfo.maxCount--;
                onSendCmdData(cmdinfo);

                // 发送结束事件
                if (cmdinfo.maxCount == 0) {
                    cmdinfo.maxCount = -1;
                    onSendCmdEndCbk(cmdinfo);
                    Log.d(TAG, "跟随发码回调 sendmodecount");
                }
            } else {
                onSendCmdData(cmdinfo);
            }

        }

        /**
         * Removes every queued entry with that id, or all entries when mid is null.
         */
        public void stopCmd(lxSMRule.MsgId mid) {

            synchronized (mCmdList) {
                if (mid != null) {
                    Iterator<lxCmdInFo> iterator = mCmdList.iterator();

                    while (iterator.hasNext()) {
                        lxCmdInFo cmdInfo = iterator.next();
                        if (mid.equals(cmdInfo.mUObj)) {
                            // 删除当前元素
                            iterator.remove();
                            Log.i(TAG, "stopCmd: "+mid);
                        }
                    }
                } else {
                    mCmdList.clear();
                }
            }
        }

        /**
         * Queues a Times entry whose timeout is time and whose cycle is eCycleTime.
         */
        public void sendTime(long time, String msg, Object Obj, byte[] data, SendCmdEndCbk cbk) {
            synchronized (mCmdList) {
                lxCmdInFo fo = new lxCmdInFo(lxCmdInFo.SMode.Times, Obj);
                fo.init(time, lxCmdInFo.eCycleTime, msg, data, cbk);
                mCmdList.add(fo);
            }
        }

        /**
         * Queues a Count entry that is sent count times.
         */
        public void sendCount(int count, String msg, Object Obj, byte[] data, SendCmdEndCbk cbk) {
            synchronized (mCmdList) {
                lxCmdInFo fo = new lxCmdInFo(lxCmdInFo.SMode.Count, Obj);
                fo.init(count, lxCmdInFo.eSendCount, msg, data, cbk);
                mCmdList.add(fo);
            }
        }

        /**
         * Empty packets are skipped; the last sent message is kept for the debug text.
         */
        private void onSendCmdData(lxCmdInFo cmdinfo) {
            if (cmdinfo == null || cmdinfo.mData == null || cmdinfo.mData.length == 0) return;
            final String msg = String.format(Locale.ENGLISH,"发码[%d] %s", 0, cmdinfo.mMsg);
            Cmdmsg = msg;
            Log.d(TAG, "onSendCmdData: "+(mPro == null ? -1 : mPro.DataForward(cmdinfo.mData, 0, msg)) + " msg" + msg);
        }

        /**
         * Packets whose second byte is 4 stay queued with one more send until CruiseOk confirms
         * one, so each waypoint repeats until acknowledged; all others are removed. The entry's
         * own callback runs on the UI thread.
         */
        private void onSendCmdEndCbk(final lxCmdInFo cmdinfo) {
            synchronized (mCmdList) {
                if (cmdinfo != null && mCmdList.size() > 0) {
                    if (cmdinfo.mData != null && cmdinfo.mData[1]==4){
                        if (CruiseOk) {
                            CruiseOk = false;
                            mCmdList.remove(cmdinfo);
                        }
                        cmdinfo.maxCount = 1;
                    } else {
                        mCmdList.remove(cmdinfo);
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (cmdinfo != null && cmdinfo.Cbk != null) {
                        cmdinfo.Cbk.onSendCmdEndCbk(cmdinfo);
                    }
                }
            });
        }
    }

    /**
     * Called on the UI thread when a queued command has finished sending.
     */
    public interface SendCmdEndCbk {
        void onSendCmdEndCbk(lxCmdInFo cmdInfo);
    }

    /**
     * One queued packet. Count mode sends maxCount times (0 means without end, -1 done); Times
     * mode sends until mTimeOutMs has passed since mTimmingMs (0 means no limit, -1 expired).
     */
    public static class lxCmdInFo {
        public static int eCycleTime = 350;
        public static int eSendCount = 5;
        public long mCycleTms = lxCmdInFo.eCycleTime;
        public Object mUObj = null;
        public byte[] mData = null;
        public String mMsg = null;
        public SendCmdEndCbk Cbk = null;
        public SMode mSMode = SMode.Count;
        private long maxCount = 0;
        private long mTimeOutMs = 0;
        private long mTimmingMs = 0;

        public lxCmdInFo(SMode mode, Object uObj) {
            mSMode = mode;
            mUObj = uObj;
        }

        // value is a send count in Count mode and a timeout in ms in Times mode
        public void init(long value, long cycle, String msg, byte[] data, SendCmdEndCbk cbk) {
            switch (mSMode) {
                case Count:
                    maxCount = value;
                    break;
                case Times:
                    mTimeOutMs = value;
                    break;
                default:
                    break;
            }
            mCycleTms = cycle;
            mMsg = msg;
            mData = data;
            Cbk = cbk;
        }

        public enum SMode {
            Times,
            Count
        }
    }

    /**
     * Polls every 10 ms on a worker thread but does all view work on the UI thread: gesture
     * detection at most once a second and the status refresh every 250 ms.
     */
    private class MyThread extends Thread {
        public boolean IsRun = true;

        private long updebugtextTime = 0;
        private long upHandtextTime = 0;
        private long RecEnableTime = 0;
        private long upVoiceTime = 0, recordNextTime=0;
        private boolean isStop = false;

        private final String[] cntstr = {"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        private long ts;
        private long curts;
        String ret;
        private long ts1;
        private long m;
        private long s;
        boolean isSdRecing;
        private boolean isPlay;
        lxGps.lxLoc curloc;

        @Override
        public void run() {
            while (IsRun) {

                try {
                    sleep(10);
                } catch (Exception e) {
                    break;
                }

                ts = System.currentTimeMillis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if ((ts - upHandtextTime > 1000))
                        {
                            // Gesture detection needs the gesture button on and a received frame.
                            if (GestureBtn.getSel() && mPro != null && mPro.lastFrame != null)
                            {
                                ret = mGesture.onGestureDetect(new lxGesture.lxByteArray(mPro.lastFrame.FrameBuf), mPro.lastFrame.W, mPro.lastFrame.H, mPro.lastFrame.FrameNum);
                                upHandtextTime = ts;
                                Log.d("ActStPlay", "upHandtextTime: ");
                                onGestureRecPhoto(ret);
                            }
                        }
                    }
                });

                // refresh the status views every 250 ms
                if (ts - updebugtextTime > (1000 / 4)) {
                    updebugtextTime = ts;
                    Runnable upTextView = () -> {
                        curts = System.currentTimeMillis();
                        if (mPro == null) {
                            return;
                        }

                        cybeRel.setTextClickClr(ActStPlay.this, Vr3D, mPlyView.EnableVR ? 0xffffa500 : 0xff000000, mPlyView.EnableVR ? 0xff000000 : 0xffffa500);

                        // The voice prompt repeats every 2 s during return-home (Type 1) and every
                        // 1 s on low power (Type 2).
                        if (Type == 1){
                            if (curts - upVoiceTime > 2000 )
                            {
                                upVoiceTime = System.currentTimeMillis();
                                isPlay = true;

                            }
                        }
                        else if (Type == 2){
                            if(curts - upVoiceTime > 1000)
                            {
                                upVoiceTime = System.currentTimeMillis();
                                isPlay = true;
                            }
                        }
                        else
                        {
                            isPlay = false;
                        }

                        if (isPlay)
                        {
                            VPlayer.play();
                            isPlay = false;
                        }

                        // With a phone fix but fewer than 5 satellites the indicator resets to
                        // zero radius and the map bearing.
                        if (mHasGpsSingal && (mRule.mGpsInFo.getNumSV() < 5)) {
                            GpsStaIcon.setRadius(0.0f);
                            GpsStaIcon.setDYaw(mMapUtil.getBearing());
                            GpsStaIcon.setPYaw((float) getRAngle(mMapUtil.getBearing(), 0.0));
                        }


                        mPro.CntState();
                        int mW = (mPro.lastFrame == null ? 0 : mPro.lastFrame.W);
                        int mH = (mPro.lastFrame == null ? 0 : mPro.lastFrame.H);
                        curloc = mMapUtil.getCurLocation();
                        if (curloc == null) {
                            curloc = new lxGps.lxLoc();
                        }
                        debugtext.setText(
                                String.format(Locale.ENGLISH,
                                        "flightMode:%s， " +
                                                " flySta:%2s, " +
                                                "收星数:%2s, " +
                                                " 电量:%2s, " +
                                                " 围栏高度:%2s, " +
                                                " 围栏距离:%2s， " +
                                                " 定点模式：%2s， " +
                                                " 人机夹角：%2s, " +
                                                "  飞机坐标(经纬度)：（%s,%2s)， \n" +
                                                "定位坐标:（%s,%2s)    " +
                                                "固件版本号:%2s, " +
                                                " SDCard离线：%2s " +
                                                " 设备温度:%s "+
                                                "Yaw:%s    " +
                                                "跟随开关：（%s,%2s), " +
                                                " 地磁错误:%2s " +
                                                " \n发码数据：（%s）",
                                        mRule.mGpsInFo.getFlightmodeStr(mRule.mGpsInFo.getFlight_mode()),
                                        mRule.mGpsInFo.getFlysta(),
                                        mRule.mGpsInFo.getNumSV(),
                                        mRule.mGpsInFo.getPower(),
                                        mRule.mGpsInFo.getFence_Altitude(),
                                        mRule.mGpsInFo.getFence_Distance(),
                                        mRule.mGpsInFo.getPosMode(),
                                        lxGps.getAngle(new lxGps.lxLoc(mRule.mGpsInFo.getLon(), mRule.mGpsInFo.getLat()), mMapUtil.getCurLocation()),
                                        mRule.mGpsInFo.getLon(),
                                        mRule.mGpsInFo.getLat(),
                                        curloc.lon,
                                        curloc.lat,
                                        (mPro.mHwInFo == null ? null : mPro.mHwInFo.getFmtVer()),
                                        (mPro.sdCarIsOnline() ? "在线" : "离线"),
                                        (mPro != null && mPro.mDevInFo != null ? mPro.mDevInFo.DevTemp : 0),
                                        mRule.mGpsInFo.getYaw(),
                                        isGPSOnOff, isFollow,
                                        mRule.mGpsInFo.getmagErr(),
                                        Cmdmsg
                                )
                        );
                        Log.e("ActStPlay",
                                String.format(Locale.ENGLISH,
                                        "flightMode:%s， " +
                                                " flySta:%2s, " +
                                                "收星数:%2s, " +
                                                " 电量:%2s, " +
                                                " 围栏高度:%2s, " +
                                                " 围栏距离:%2s， " +
                                                " 定点模式：%2s， " +
                                                " 人机夹角：%2s, " +
                                                "  飞机坐标(经纬度)：（%s,%2s)， \n" +
                                                "定位坐标:（%s,%2s)    " +
                                                "固件版本号:%2s, " +
                                                " SDCard离线：%2s " +
                                                " 设备温度:%s "+
                                                "Yaw:%s    " +
                                                "跟随开关：（%s,%2s), " +
                                                " 地磁错误:%2s " +
                                                " \n发码数据：（%s）",
                                        mRule.mGpsInFo.getFlightmodeStr(mRule.mGpsInFo.getFlight_mode()),
                                        mRule.mGpsInFo.getFlysta(),
                                        mRule.mGpsInFo.getNumSV(),
                                        mRule.mGpsInFo.getPower(),
                                        mRule.mGpsInFo.getFence_Altitude(),
                                        mRule.mGpsInFo.getFence_Distance(),
                                        mRule.mGpsInFo.getPosMode(),
                                        lxGps.getAngle(new lxGps.lxLoc(mRule.mGpsInFo.getLon(), mRule.mGpsInFo.getLat()), mMapUtil.getCurLocation()),
                                        mRule.mGpsInFo.getLon(),
                                        mRule.mGpsInFo.getLat(),
                                        curloc.lon,
                                        curloc.lat,
                                        (mPro.mHwInFo == null ? null : mPro.mHwInFo.getFmtVer()),
                                        (mPro.sdCarIsOnline() ? "在线" : "离线"),
                                        (mPro != null && mPro.mDevInFo != null ? mPro.mDevInFo.DevTemp : 0),
                                        mRule.mGpsInFo.getYaw(),
                                        isGPSOnOff, isFollow,
                                        mRule.mGpsInFo.getmagErr(),
                                        Cmdmsg
                                )
                        );

                        // Same window as the upload dialog: 4 waypoints without full
                        // acknowledgement give a track error 3800 ms after submit.
                        if (UpCruiseTimeMs > 0 && (ts - UpCruiseTimeMs) >= retSize * 450 + 2000)
                        {
                            UpCruiseTimeMs = 0;
                            PointNum = 0;
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_TrackError));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                }
                            });
                        }

                        // Without a verified connection the stored EIS state is reset to -1.
                        if (mPro.CntState() != 5) {
                            mPro.mStreamCfig.StEis = -1;
                        }

                        if (RecPhotoBtn.getIsEnable()) {
                            if (curts - RecEnableTime > 1000) {
                                RecPhotoBtn.setEnable(true);
                            }
                        } else
                            RecEnableTime = curts;

                        // Device recording is detected from a non-zero record time in the latest
                        // frame; isSDRec also covers a phone-side recording.
                        isSdRecing = mPro.sdCarIsOnline() && mPro.StState() == 2 && mPro.lastFrame != null && mPro.lastFrame.RecTimes > 0;
                        isSDRec = isSdRecing || checkRecStateIsStart();
                        Log.d("ActStPlay", "isSdRecing: " + isSDRec);
                        // The device time is in seconds: 75 shows "TF 01:15". On disconnect the
                        // label hides and a phone recording is stopped.
                        if (isSdRecing) {
                            RecPhotoBtn.setEnable(true);
                            ts1 = mPro.lastFrame.RecTimes;
                            s = ts1 % 60;
                            m = ts1 / 60;
                            Log.d("ActStPlay", "TF====");
                            RecText.setText(String.format(Locale.ENGLISH, "TF %02d:%02d", m, s));
                            if (mPro.CntState() != 5) {
                                RecText.setVisibility(View.GONE);
                                if(mPlyView.getRecState() != 0 && mPro.CntState() != 5)
                                {
                                    mPlyView.stopRecord();
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mRecPath)));
                                }
                            } else {
                                if (RecText.getVisibility() != View.VISIBLE)
                                    RecText.setVisibility(View.VISIBLE);
                                if (!RecPhotoBtn.getSel() && RecPhotoMode.getSel())
                                    RecPhotoBtn.setSel(true);
                            }
                        } else if (checkRecStateIsStart() && (!mPro.sdCarIsOnline() || mPro.sdCarIsFull() == 1)) {
                            // Phone recording, used when there is no card or it is full; the time
                            // is in ms, so 75000 shows "01:15".
                            Log.d("ActStPlay", "NO TF====");
                            ts1 = getRecTimeMs() / 1000;
                            s = ts1 % 60;
                            m = ts1 / 60;
                            RecText.setText(String.format(Locale.ENGLISH, "%02d:%02d", m, s));
                            if (RecText.getVisibility() != View.VISIBLE) {
                                RecText.setVisibility(View.VISIBLE);
                            }

                            if (!RecPhotoBtn.getSel() && RecPhotoMode.getSel())
                                RecPhotoBtn.setSel(true);

                            Log.d("ActStPlay", "isLocationRecing11: " + m);

                            // A disconnect or 5 minutes stops it; at 5 minutes isStop is set so
                            // recording restarts in a new file.
                            if (mPro.CntState() != 5 ||
                                    m >= 5) {
                                Log.d("ActStPlay", "isLocationRecing22: " + m);
                                if (RecText.getVisibility() == View.VISIBLE) {
                                    RecText.setVisibility(View.GONE);
                                }

                                if (RecPhotoBtn.getSel() && (mPro.RecState() == 2 || mPlyView.getRecState() != 0)) {
                                    onStopRecode(false);
                                    RecPhotoBtn.setSel(false);
                                }

                                if (m >= 5) {
                                    isStop = true;
                                    recordNextTime = 0;
                                } else {
                                    isStop = false;
                                }
                            }

                        } else {
                            if (RecText.getVisibility() == View.VISIBLE) {
                                RecText.setVisibility(View.GONE);
                            }

                            // With isStop and a connection, 8 refreshes of 250 ms (about 2 s) pass
                            // before recording restarts, if video mode is still selected.
                            if (isStop && mPro.CntState() == 5) {
                                recordNextTime++;
                                // wait a few refresh cycles before recording again
                                if (recordNextTime >= 8)
                                {
                                    recordNextTime = 0;
                                    isStop = false;
                                    //重启录像
                                    if (!RecPhotoBtn.getSel() && RecPhotoMode.getSel())
                                        RecPhotoBtn.setSel(true);
                                    Log.d("ActStPlay", "isLocationRecing22: " +isStop + "RecPhotoBtn.getSel()" + RecPhotoBtn.getSel());

                                    if (RecPhotoBtn.getSel()) {
                                        onStartRecode(false);
                                    }

                                }
                            } else {
                                // Otherwise a selected state left from an ended recording is
                                // cleared.
                                if (RecPhotoBtn.getSel() && RecPhotoMode.getSel())
                                    RecPhotoBtn.setSel(false);
                            }
                        }

                    };
                    runOnUiThread(upTextView);
                }
            }
        }

    }

    //线程

    private class Createthread extends Thread
    {
        /**
         * Background setup started in onCreate; mp4, mGesture and the fence read here are used by
         * later handlers.
         */
        @Override
        public void run()
        {
            super.run();
            mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ctrl_bg);
            InitSPData();
            mFlyLog.init(ActStPlay.this);

            VPlayer.init(ActStPlay.this);

            if (mWifiUtil != null) mWifiUtil.onCreate(ActStPlay.this);

            mGesture = new lxGesture(getApplicationContext());

            setfence();


            mp4=new PlyaViedo();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            lgRectangle.ViewSizeW = dm.widthPixels;
            lgRectangle.ViewSizeH = dm.heightPixels;

        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; messages arriving after
     * it is gone are ignored.
     */
    private static class MyHandler extends Handler
    {
        public static final int elxMsgLongClick = 4097;
        public static final int elxMsgShowDefBg = 4098;
        public static final int elxMsgSetDefScale = 4099;
        public static final int elxMsgSetGesTimer = 4100;
        public static final int muxmp4 = 100;
        private static final String elxBufKey = "elxBufKey";

        private static final String elxLongKey = "elxLongKey";

        private WeakReference<ActStPlay> mObj = null;

        private MyHandler(ActStPlay obj)
        {
            mObj = new WeakReference<ActStPlay>(obj);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ActStPlay lObj = mObj.get();
            if (lObj == null || msg == null) return;

            Bundle bundle = msg.getData();
            if (bundle != null) bundle.getByteArray(elxBufKey);

            switch (msg.what)
            {

                case elxMsgLongClick:
                    Log.w("ActStPlay", "handleMessage: 长按");
                    lObj.debugtext.setVisibility(lObj.debugtext.getVisibility() == View.VISIBLE
                            ? View.GONE : View.VISIBLE);
                    lObj.setDebugIsVisb(lObj, lObj.debugtext.getVisibility() == View.VISIBLE);
                    break;

                case elxMsgShowDefBg:

                    Log.d("ActStPlay", "isshowdefbg=" + lObj.isShowDefBg + "  " + (lObj.mPlyView != null));

                    if (lObj.isShowDefBg && lObj.mPlyView != null)
                    {
                        lObj.isShowDefBg = false;
                        lObj.mPlyView.onDrawFrame(lObj.mBitmap);
                    }
                    break;

                case elxMsgSetDefScale:
                    lObj.mPlyView.setDefScale();
                    break;

                // Countdown step: state 0 shoots and resets to 3; otherwise it drops one state and
                // repeats 1 s later.
                case elxMsgSetGesTimer:
                    lObj.RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);

                    int visb = lObj.gesTimer.GetState();
                    Log.d("ActStPlay", "handleMessage: " + visb);
                    if (visb == 0)
                    {
                        lObj.onScreenShot();
                        lObj.gesTimer.setState(3);
                        lObj.gesTimer.setVisibility(View.GONE);
                    } else
                    {
                        lObj.gesTimer.setState(visb - 1);
                        lObj.mHandler.sendEmptyMessageDelayed(elxMsgSetGesTimer, 1000);
                    }
                    break;
            }
        }
        /**
         * Sends a message with optional bytes in the bundle under elxBufKey; null or empty arrays
         * are left out.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj,
                                  byte[] bdBuffer)
        {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;

            Bundle bundle = new Bundle();
            if (bdBuffer != null && bdBuffer.length > 0)
            {
                bundle.putByteArray(elxBufKey, bdBuffer);
            }

            msg.setData(bundle);

            sendMessage(msg);
        }
    }
}
