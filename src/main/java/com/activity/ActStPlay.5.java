package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lxImgSetView;
import com.talviVan.lgHwEncoder;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.cybeRel.RecorderUtil;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.cybeRel.lxAnimation;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {

    /**
     * Static, so its contents outlive this activity and are shared by every instance.
     */
    public static List<lxSMRule.lxPt> pointed = new ArrayList<lxSMRule.lxPt>();


    private FrameLayout CtrlMainView;
    private lgHDPanelView HDPanel;
    private lxImg HDPoint;

    private lgXxhView mPlyView;
    private ImageView mCapturedView;
    private FrameLayout IntrcutView;
    private TextView RecText;

    private Handler Errhandler;
    private boolean isSDRec, isSDPhoto;
    private lxImgSetView ImgSetView;
    private int Pix;
    private lgPro mPro = lxSigPro.getLogicInstance();
    public final lxSMRule mRule = new lxSMRule();


    int retSize = 0;


    private boolean havalocated = false;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private boolean isWeiLanIsOpen = false;
    private int RecSet = 0;
    private long UpCruiseTimeMs = 0L;
    private float TopViewH = 0.0F;
    private float idn = 0.0F;
    private float BtnH = 0.0F;
    private lxDialog mDialog = lxDialog.getInstance();

    private void onWeiLanVisit(boolean IsOpen) {
        isWeiLanIsOpen = IsOpen;
        HDPanel.setVisibility(IsOpen ? View.VISIBLE : View.GONE);

        // The panel button's selection is the inverse of the panel's visibility.
        HDPoint.setSel(IsOpen ? false : true);

    }

    private boolean onCheckConnect() {
        // The link counts as connected only when CntState() is 5; every capture, record and
        // waypoint path below tests the same value.
        return mPro.CntState() == 5;
    }

    private boolean onCheckIsPointMode(int type) {
        if (!mRule.mGpsInFo.isGpsPosition()) {
            cybeRel.lgShowMsg(this,
                    (type == 0) ? getString(R.string.set_tip_FollowOrGpsLow) :
                            (type == 1 ? getString(R.string.set_tip_CircleOrGpsLow) :
                                    getString(R.string.set_tip_TheModeNeedPointMode)));
            return false;
        }
        // Point modes also wait until the map has located once.
        if (!havalocated) {
            cybeRel.lgShowMsg(this, "\u5730\u56fe\u52a0\u8f7d\u672a\u5b8c\u6210\uff0c\u65e0\u6cd5\u542f\u7528\u529f\u80fd\uff01");
            return false;
        }

        return true;
    }

    private boolean onCheckCanLanding() {
        if (mRule.mGpsInFo.isLanding()) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_unLanding));
            return false;
        }

        // Landing is allowed only when not already landing, flight mode is 0 and the craft has
        // taken off.
        if (mRule.mGpsInFo.getFlight_mode() == 0 && mRule.mGpsInFo.isTakeOff()) {
            return true;
        }

        cybeRel.lgShowMsg(this, getString(R.string.bar_state_unLanding));
        return false;
    }

    private boolean onCheckCanUse() {
        if (mRule.mGpsInFo.isLanding()) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_Landing_notUse));
            return false;
        }
        if (mRule.mGpsInFo.isRtrnSta()) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_returning_notUse));
            return false;
        }

        // Lpower values 1 and 2 both block these functions.
        if (mRule.mGpsInFo.getLpower() == 1 || mRule.mGpsInFo.getLpower() == 2) {
            cybeRel.lgShowMsg(this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        return true;
    }

    private boolean onCheckCanPoint() {

        // A missing connection returns false with no message, unlike the later checks.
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

        // The callback stores each submitted point in the static list, which this method never
        // clears, and queues it with a 250 ms interval.
        this.retSize = mMapUtil.submitGpsPointDada(1, new belbeNorUtil.OnSubmitGpsDadaListenr() {
            @Override
            public void OnSubmitGpsDadaCbk(int size, int num, lxSMRule.lxPt... lxPts) {
                Log.d("ActStPlay", "OnSubmitGpsDadaCbk: num" + size);
                pointed.add(lxPts[0]);
                onAddCmdInFoTime("提交航点数据", 250, 1, lxSMRule.MsgId.SetCruise, mRule.sendPointData(lxPts[0], size, mSetCfigCbk, 100, 50, 0));
            }
        });
        Log.d("ActStPlay", "航点数: " + retSize);
        UpCruiseTimeMs = System.currentTimeMillis();
        // Reset before the upload dialog opens, so counting starts from zero for this submission.
        PointNum = 0;
        // The load dialog's timeout grows with the waypoint count, 450 ms each plus 2000 ms; five
        // points give 4250 ms.
        mDialog.showLoad(ActStPlay.this, ActStPlay.this,
                107, retSize * 450 + 2000,
                getString(R.string.ShowMsg_Setting)
        );
    }

    private String getDocumentPath(boolean isRec) {
        Date date = new Date();
        String path;


        // Below API 29 files go to the app's own LC path, creating it first. From API 29 on they
        // go to the app-specific external Pictures directory.
        boolean isSaveAppLibPath = Build.VERSION.SDK_INT < 29;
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
        // A screenshot needs a connection (5), active video (PlayState 1) and at least one
        // received frame, because the app-side capture reads lastFrame.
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
        // 0 means the card can take the photo, so the device captures it. Any other value,
        // including 1 for full, saves the photo in the app instead.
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
                // The gallery insert runs 500 ms later whatever onAppTakerPhoto returned, as long
                // as the path is not null.
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        if (PicPath != null) {
                            MediaUtils.saveImageToGallery(ActStPlay.this, PicPath);
                        }
                    }
                }, 500);
            }
        }
        isSDPhoto = true;
        // Flash the capture overlay: fade in, then out again
        lxAnimation.Animator(300, (valueAnimator) -> {
                    // Only x of each keyframe drives the alpha, 0 to 0.8 and back to 0 over 300
                    // ms.
                    Object animatedValue = valueAnimator.getAnimatedValue();
                    if (animatedValue instanceof lxAnimation.Anim) {
                        lxAnimation.Anim Anim = (lxAnimation.Anim) animatedValue;
                        mCapturedView.setAlpha(Anim.x);
                    }
                },
                null
                , new lxAnimation.Anim(0, 0), new lxAnimation.Anim(0.8f, 0.8f), new lxAnimation.Anim(0, 0));


    }


    private int onAppTakerPhoto(String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if ((mPro.CntState() != 5) || (mPro.PlayState() != 1) || mPro.lastFrame == null || TextUtils.isEmpty(path)) {
            return -2;
        }

        long eid = -1;
        // FrameType picks the capture source: 2 goes to mPro.Capture, 1 holds an encoded still
        // that BitmapFactory decodes, and any other type is snapshotted from the play view. A bad
        // eid is only logged; the method still returns 0.
        if (mPro.lastFrame.FrameType == 2) {
            // Java evaluates arguments left to right, so Pix is read after getW, which may have
            // reset it to 1080.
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

    private String mRecPath = null;

    private synchronized void onStopRecode(boolean runSound) {
        if (mPro != null) {
            // The card recorder is stopped only when the card is not full, matching the condition
            // that started it in onStartRecode.
            if (mPro.sdCarIsFull() == 0 ) {
                mPro.SdRecode(false);
                isSDRec = false;
            }
        }
        Log.d("ActStPlay", "Output-- onStopRecode 停止录像: " + mRecPath);
        if (runSound) {
            VPlayer.playRecS(R.raw.recording_end);
        }

        // The media scan runs only for an app-side recording, the only case where mRecPath was
        // set.
        if (mPlyView.getRecState() != 0) {
            mPlyView.stopRecord();
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mRecPath )));
        }
    }

    /**
     * Synchronized with onStopRecode so a start and a stop cannot interleave.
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
        // Cleared so that a card recording leaves no path for onStopRecode to scan.
        mRecPath = null;
        Log.d("ActStPlay", "onStartRecode: " + w + "   h:" + Pix + "   ," + sdCarIsFull);
        // Card recording shows a "TF" timer; app recording shows a plain one.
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
                // The muxer is opened when SPS/PPS first arrive, at the encoder's own width and
                // height, and only if no recording is active. The codec config is written only if
                // SlRecStart returned 0.
                if ((sps == null) || (pps == null)) {
                    return;
                }
                Log.d("ActStPlay", "startRec 停止录像: " + mRecPath);
                if (mPro.RecState() == 0) {
                    // mRecPath is used here; it equals path when called from onStartRecode.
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
                // Frames are written only while RecState is 2 and RecMode is 1; all others are
                // dropped.
                if ((mPro.RecState() == 2) && (mPro.RecMode() == 1)) {
                    mPro.RecH264(data, pts, keyFrame);
                }
            }

            @Override
            public void lgHwEncoderStop() {
                // RecStop is called only when a recording is active, so a repeated stop callback
                // does nothing.
                if (mPro.RecState() != 0) {
                    int stop = mPro.RecStop();
                    // With RecSet 1 the separate audio recorder is stopped too, and message 100
                    // follows after 500 ms; start sends 101 after 300 ms.
                    if (RecSet == 1) {
                        RecorderUtil.stopRecord();
                        Errhandler.sendEmptyMessageDelayed(100, 500);
                    }
                    android.util.Log.d("lgHwEncoderStop", "停止录像:" + stop);
                }
            }

            @Override
            public void lgHwEncoderError() {
                android.util.Log.d("ActStPlay", "不支持的分辨率--");
                cybeRel.lgShowMsg(ActStPlay.this, "设备不支持改分辨率录像，请尝试修改其他分辨率进行录像!");
                // An unsupported resolution ends the view's recording right away.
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
                // 2160 maps to 4096, not 3840.
                w = 4096;
                break;
            default:
                w = 1920;
                break;
        }

        // Side effect: any height that maps to 1920, including unknown ones, forces Pix to 1080.
        // For example, Pix 900 returns 1920 and leaves Pix at 1080.
        if (w == 1920)
            Pix = 1080;
        return w;
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn() {
        finish();
    }

    private byte PointNum;

    private void initLgLib() {
        mPro.Interface = this;
        Log.d("ActStPlay", "mpro create");
        // Interface is assigned before Connect so any callback raised by connecting reaches this
        // activity.
        Log.d("ActStPlay", "建立连接：" + mPro.Connect("172.16.11.1"));

    }






    private void onSetLayout() {
        // Sizes scale with screen height: the top bar is 9%, the spacing is 2% and buttons are
        // 122/1063. At Vy 1063, BtnH is 122 and TopViewH is about 95.7.
        TopViewH = Vy * 0.09f;
        idn = Vy * 0.02f;
        BtnH = Vy * 122f / 1063f;


        // The full-screen layers are sized before the map, top bar, play and control layouts run.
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

}
