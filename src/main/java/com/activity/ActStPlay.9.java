package com.activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Log;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxDialog;
import com.elveNia.lxPtzSlider;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {
    private static final String TAG = "ActStPlay";
    private final List<lxCmdInFo> mCmdList = new ArrayList<>(); //数据发送列表
    private boolean unLock;
    private boolean TakeOff;
    private boolean isLand;
    private boolean isGPSOnOff;
    private boolean cancelLand;
    private boolean isStop;
    private boolean isHome;
    private boolean isCancel;
    private boolean isSDPhoto;
    private boolean isSDRec;
    private boolean isFollow;
    private boolean isTrack;
    private boolean isCircle;
    private enum SpMode {Low, Mid, Fast}
    private SpMode spMode = SpMode.Low;
    private boolean CruiseOk = false;
    private lgPro mPro = lxSigPro.getLogicInstance();           // 广播控制器
    private lgHraeSlider LHraeSl;
    private lgHraeSlider RHraeSl;
    public final lxSMRule mRule = new lxSMRule();
    private String voicepath = "";
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private long homeTimeMs = 0;
    private lxPtzSlider mPtzSlider;
    private String Cmdmsg = "";
    private int count = 0;
    private String mRecPath = null;
    private int Count =0;
    private int cmdState = 0;
    private static Handler uihandler = new Handler();

    /**
     * Runs the mux off the UI thread. It combines the recorded video at mRecPath with the audio at
     * voicepath into a new document path.
     */
    public class MuxAudio extends Thread {
        @Override
        public void run() {
            super.run();
            muxVideoAudio(mRecPath, voicepath, getDocumentPath(true),ActStPlay.this);
        }
    }

    /**
     * Copies track 0 of each input into one MP4 file. All video samples are written first, then
     * all audio samples. The video input is deleted afterwards. Failures are only logged, and no
     * output is saved to the album.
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

            // Each 256 KB buffer must hold one whole sample plus the 100-byte offset used below.
            ByteBuffer video_buf = ByteBuffer.allocate(256 * 1024);
            ByteBuffer audio_buf = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo video_bufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audio_bufferInfo = new MediaCodec.BufferInfo();
            // Both inputs start from their first sync sample, so leading non-key frames are not
            // written.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // Both tracks must be added before start. The muxer rejects addTrack after it has
            // started.
            muxer.start();
            boolean sawEOS = false;
            int offset = 100;

            while (!sawEOS) {
                // Samples are read into the buffer at offset 100, and bufferInfo.offset tells the
                // muxer where the data begins.
                video_bufferInfo.offset = offset;
                video_bufferInfo.size = videoExtractor.readSampleData(video_buf, offset);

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

            // stop writes out the MP4 container, so the file is complete only after this call.
            muxer.stop();
            muxer.release();

            Log.d(TAG, "Output--: " +outputFile);
            // Retries until the source video is gone. If the delete keeps failing, this thread
            // never finishes.
            while (!LgFile.deleteFile(videoFilePath)){
                Log.d(TAG, "Output--未删除");
            }
            // The album save is posted through uihandler 500 ms later, after the muxer has been
            // released.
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
     * Single sender loop. It polls every 5 ms, sends the head of mCmdList at that command's own
     * cycle time, and otherwise sends a control frame built from the sliders and the pulse flags.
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

            // An interrupt during sleep ends the thread. Clearing IsRun also stops it after the
            // current pass.
            while (IsRun) {
                try {
                    Thread.sleep(5);
                } catch (Exception ex) {
                    return;
                }
                ts = System.currentTimeMillis();

                // 跟随开启后延时再发送GPS数据
                if (isFollow)DelayFollowTs = ts;
                // DelayFollowTs is refreshed on every 5 ms pass while isFollow is still set, so
                // GPS sending starts only once isFollow has been consumed by the control block and
                // 120 ms have passed with no refresh.
                if (DelayFollowTs!=0){
                    if (ts - DelayFollowTs>=120 ){
                        isGPSOnOff = true;
                        DelayFollowTs = 0;
                    }
                }

                if (ts - oldTimeMs >= cycleTimeMs) {
                    oldTimeMs = ts;

                    // List access is locked so that sendTime, sendCount, stopCmd and the end
                    // callback cannot change the head while it is being sent.
                    synchronized (mCmdList) {

                        lxCmdInFo cmdinfo = null;
                        if (mCmdList.size() > 0) {
                            cmdinfo = mCmdList.get(0);
                        }


                        // The head's timeout clock restarts whenever the list size changes. A
                        // Times command's timeout is therefore measured from the last add or
                        // remove, not from when it was queued.
                        if (CmdIndx != mCmdList.size()) {
                            CmdIndx = mCmdList.size();
                            if (cmdinfo != null) {
                                cmdinfo.mTimmingMs = System.currentTimeMillis();
                            }
                        }

                        // While isGPSOnOff is set, a new follow-GPS Times command is built here
                        // and replaces the list head for this pass. Its cycle of 120 ms then sets
                        // the send period.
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
                // Control frames go out only while no queued command is pending, and at most every
                // 50 ms. Queued commands therefore pause stick output.
                isCtrl = mCmdList.size() == 0;
                if (isCtrl && (ts - ctrlTimeMs) >= 50) {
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
                    // For 100 ms after a cancel-land request, throttle is forced to full (1.0)
                    // instead of the left stick's y value.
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

                    // Flip mode is held for up to 2000 ms but drops at once if a slider reports a
                    // change.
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
                    // The gimbal slider has a dead band between 0.45 and 0.55. Above 0.55 sends 1,
                    // below 0.45 sends 2, and inside it sends 0. For example, 0.60 gives 1 and
                    // 0.50 gives 0.
                    mRule.mCtrl.isPTZ_V = (byte) (mPtzSlider.getPercent() > .55f ? 1 : (mPtzSlider.getPercent() < 0.45f ? 2 : 0));
                    mRule.mCtrl.FDis = 0;
                    // This overwrites every cmdState set above. It ends as 1 only while a
                    // calibration, take-off, land, stop or flip window is still open.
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
         * Sends a Times command until its timeout elapses. For example, with mTimeOutMs 500 and
         * mTimmingMs 1000, sending continues until ms passes 1500. It then sets mTimeOutMs to -1
         * and fires the end event once.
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
         * Sends a Count command maxCount times. For example, 3 sends three frames, then sets -1
         * and fires the end event once. 0 sends forever, and a negative value sends nothing.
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
         * A null mid clears every queued command. Otherwise it removes each entry whose mUObj
         * equals mid.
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

        public void sendTime(long time, String msg, Object Obj, byte[] data, SendCmdEndCbk cbk) {
            synchronized (mCmdList) {
                lxCmdInFo fo = new lxCmdInFo(lxCmdInFo.SMode.Times, Obj);
                fo.init(time, lxCmdInFo.eCycleTime, msg, data, null);
                mCmdList.add(fo);
            }
        }

        public void sendCount(int count, String msg, Object Obj, byte[] data, SendCmdEndCbk cbk) {
            synchronized (mCmdList) {
                lxCmdInFo fo = new lxCmdInFo(lxCmdInFo.SMode.Count, Obj);
                fo.init(count, lxCmdInFo.eSendCount, msg, data, null);
                mCmdList.add(fo);
            }
        }

        private void onSendCmdData(lxCmdInFo cmdinfo) {
            // Commands with no payload are skipped without sending, and their counters are not
            // touched here.
            if (cmdinfo == null || cmdinfo.mData == null || cmdinfo.mData.length == 0) return;
            final String msg = String.format(Locale.ENGLISH,"发码[%d] %s", 0, cmdinfo.mMsg);
            Cmdmsg = msg;
            Log.d(TAG, "onSendCmdData: "+(mPro == null ? -1 : mPro.DataForward(cmdinfo.mData, 0, msg)) + " msg" + msg);
        }

        private void onSendCmdEndCbk(final lxCmdInFo cmdinfo) {
            synchronized (mCmdList) {
                if (cmdinfo != null && mCmdList.size() > 0) {
                    // When byte 1 of the payload is 4, the command stays queued until CruiseOk is
                    // set. maxCount is reset to 1 so that one more frame goes out and the end
                    // event fires again. CruiseOk is cleared once it has been used.
                    if (cmdinfo.mData[1]==4){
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
            // The caller's callback always runs on the UI thread, whether or not the command was
            // removed.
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

    public interface SendCmdEndCbk {
        void onSendCmdEndCbk(lxCmdInFo cmdInfo);
    }
}
