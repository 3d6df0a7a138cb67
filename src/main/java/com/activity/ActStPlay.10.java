package com.activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.FenriBex.lgYawTrackView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import java.util.Locale;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback
{
    public interface SendCmdEndCbk {
        void onSendCmdEndCbk(lxCmdInFo info);
    }

    /**
     * Describes one command to be sent repeatedly: payload, message text, repeat cycle and a
     * callback for when sending ends. It stops either after a count or after a timeout, depending
     * on SMode.
     */
    public static class lxCmdInFo {
        /**
         * Default values shared by every instance. mCycleTms starts from eCycleTime, so changing
         * the static value only affects commands created afterwards.
         */
        public static int eCycleTime = 350;
        public static int eSendCount = 5;
        public long mCycleTms = lxCmdInFo.eCycleTime;
        public Object mUObj = null;
        public byte[] mData = null;
        public String mMsg = null;
        public SendCmdEndCbk Cbk = null;
        /**
         * Count is the default mode; a mode passed to the constructor replaces it.
         */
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
            // Only the limit for the current mode is stored; the other limit keeps its previous
            // value, initially 0.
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
            // The cycle passed in always replaces the default 350 ms.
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
     * Polling thread that, while IsRun stays true, queues gesture detection and status-view
     * refreshes onto the UI thread. Each pass starts with a 10 ms sleep.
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

                // An interrupted sleep ends the loop the same way clearing IsRun does, and the
                // thread is not restarted here.
                try {
                    sleep(10);
                } catch (Exception e) {
                    break;
                }

                // ts is taken once per pass and then read by both UI runnables, so both compare
                // against the same instant.
                ts = System.currentTimeMillis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Gesture detection runs at most once per second. upHandtextTime only
                        // advances when detection actually runs, so selecting GestureBtn triggers
                        // a detection on the next pass.
                        if ((ts - upHandtextTime > 1000))
                        {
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

                        // The foreground and background colors swap depending on whether EnableVR
                        // is set.
                        cybeRel.setTextClickClr(ActStPlay.this, Vr3D, mPlyView.EnableVR ? 0xffffa500 : 0xff000000, mPlyView.EnableVR ? 0xff000000 : 0xffffa500);

                        // Type 1 plays the voice prompt every 2 s and Type 2 every 1 s; any other
                        // Type keeps it silent. The intervals are only checked on refresh, so a
                        // prompt fires on the first refresh after the interval passes.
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

                        // With a GPS signal but fewer than 5 satellites, the yaw icon shows no
                        // radius and takes its heading from the map bearing.
                        if (mHasGpsSingal && (mRule.mGpsInFo.getNumSV() < 5)) {
                            GpsStaIcon.setRadius(0.0f);
                            GpsStaIcon.setDYaw(mMapUtil.getBearing());
                            GpsStaIcon.setPYaw((float) getRAngle(mMapUtil.getBearing(), 0.0));
                        }


                        mPro.CntState();
                        int mW = (mPro.lastFrame == null ? 0 : mPro.lastFrame.W);
                        int mH = (mPro.lastFrame == null ? 0 : mPro.lastFrame.H);
                        // A default location stands in when none is known, so the coordinates in
                        // the text below always have an object to read.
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
                        // The same status text is also logged on every refresh, about four times a
                        // second.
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

                        // UpCruiseTimeMs of 0 means no cruise upload is pending. The wait grows
                        // with the point count: 450 ms per point plus 2 s, so retSize 10 times out
                        // after 6500 ms. A timeout clears the pending state and the point count,
                        // then closes the dialog.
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

                        // Any connection state other than 5 resets StEis to -1.
                        if (mPro.CntState() != 5) {
                            mPro.mStreamCfig.StEis = -1;
                        }

                        // RecEnableTime holds the last refresh at which the button was seen
                        // disabled. setEnable(true) is only reapplied once the button has stayed
                        // enabled for over a second.
                        if (RecPhotoBtn.getIsEnable()) {
                            if (curts - RecEnableTime > 1000) {
                                RecPhotoBtn.setEnable(true);
                            }
                        } else
                            RecEnableTime = curts;

                        // Device-side recording counts only when the SD card is online, StState()
                        // is 2 and the last frame reports a positive RecTimes. RecTimes is in
                        // seconds, so 125 shows as "TF 02:05".
                        isSdRecing = mPro.sdCarIsOnline() && mPro.StState() == 2 && mPro.lastFrame != null && mPro.lastFrame.RecTimes > 0;
                        isSDRec = isSdRecing || checkRecStateIsStart();
                        Log.d("ActStPlay", "isSdRecing: " + isSDRec);
                        if (isSdRecing) {
                            RecPhotoBtn.setEnable(true);
                            ts1 = mPro.lastFrame.RecTimes;
                            s = ts1 % 60;
                            m = ts1 / 60;
                            Log.d("ActStPlay", "TF====");
                            RecText.setText(String.format(Locale.ENGLISH, "TF %02d:%02d", m, s));
                            // If the connection leaves state 5 during device recording, any local
                            // recording is stopped. The media scanner is then told about mRecPath
                            // so the file becomes visible to other apps.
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

                            // A local recording stops on disconnect or once it reaches 5 minutes.
                            // Only the 5-minute case sets isStop, which schedules an automatic
                            // restart.
                            if (mPro.CntState() != 5 ||
                                    m >= 5) {
                                Log.d("ActStPlay", "isLocationRecing22: " + m);
                                if (RecText.getVisibility() == View.VISIBLE) {
                                    RecText.setVisibility(View.GONE);
                                }

                                // Stop is only sent if something is actually recording: device
                                // RecState() of 2 or a nonzero view record state.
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

                            // Restart happens only after a 5-minute stop and only while connected
                            // in state 5. recordNextTime counts refreshes, so 8 of them is about 2
                            // s at the 250 ms rate.
                            if (isStop && mPro.CntState() == 5) {
                                recordNextTime++;
                                // wait a few refresh cycles before recording again
                                if (recordNextTime >= 8)
                                {
                                    recordNextTime = 0;
                                    isStop = false;
                                    //重启录像
                                    if (!RecPhotoBtn.getSel() || !RecPhotoMode.getSel())
                                        RecPhotoBtn.setSel(true);
                                    Log.d("ActStPlay", "isLocationRecing22: " +isStop + "RecPhotoBtn.getSel()" + RecPhotoBtn.getSel());

                                    // onStartRecode runs only if the button ended up selected
                                    // after the line above.
                                    if (RecPhotoBtn.getSel()) {
                                        onStartRecode(false);
                                    }

                                }
                            } else {
                                // When nothing is recording, a selected button in record mode is
                                // cleared so it shows idle.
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

    private lxImg GestureBtn;
    private lgYawTrackView GpsStaIcon;
    private byte PointNum;
    private lxBtn RecPhotoBtn;
    private lxBtn RecPhotoMode;
    private TextView RecText;
    private TextView Vr3D;
    private TextView debugtext;
    private boolean isFollow;
    private boolean isGPSOnOff;
    private boolean isSDRec;
    private lxGesture mGesture;
    private lgXxhView mPlyView;
    private int Type = 0;
    private lgPro mPro = lxSigPro.getLogicInstance();
    public final lxSMRule mRule = new lxSMRule();
    int retSize = 0;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private boolean mHasGpsSingal = false;
    private String Cmdmsg = "";
    private long UpCruiseTimeMs = 0;
    private String mRecPath = null;
    private int Count = 0;
    private lxDialog mDialog = lxDialog.getInstance();
}
