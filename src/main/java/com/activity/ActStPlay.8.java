package com.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.RecorderUtil;
import com.cybeRel.cybeRel;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {

    private final List<lxCmdInFo> mCmdList = new ArrayList<>();
    private enum PathModel { Close,Point,Track,Back }
    private PathModel mPathModel = PathModel.Close;
    private lgPro mPro = lxSigPro.getLogicInstance();
    private lxPathView mPathView;
    public final lxSMRule mRule = new lxSMRule();
    private boolean dialogflag=true;
    private long UpCruiseTimeMs;
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private boolean unLock;
    private boolean TakeOff;
    private boolean isTrack;
    private boolean isFollow;
    private boolean isCapFlag = true;
    private final MyHandler mHandler = new MyHandler(this);
    private byte PointNum ;

    private boolean isLand;
    private boolean isGPSOnOff;

    private lxImg GestureBtn;
    private lgHDPanelView HDPanel;
    private lxBtn ModelBtn;
    private TextView SdCapacity;
    private int distance = 0;
    private boolean errflag = true;
    private lxDialog mDialog = lxDialog.getInstance();

    public interface SendCmdEndCbk{
        void onSendCmdEndCbk(lxCmdInFo cmdInFo);
    }

    private int mFlipCount = 0;

    // 拓展参数设置
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();

    @Override
    public void onCfgCbk(lgPro Dev, int State, int Kid, String JSonStr) {
        Log.d("ActStPlay", "onCfgCbk: " + JSonStr);
        // Callbacks with a nonzero State or an empty payload are dropped before any Kid dispatch.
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
                    // A missing result key leaves result at -1, so an incomplete reply is ignored
                    // like a failed one.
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
                // Every stream-setting reply resets mFlipCount to 6, whether or not EIS data was
                // applied.
                mFlipCount = 6;
            }else if( Kid == lgPro.lgSdCarCfg.getKId() ){
                try {
                    JSONObject mJObject=new JSONObject(JSonStr);
                    int Format=-1;
                    if(mJObject.has(lgPro.lgSdCarCfg.KeyFormat))Format=mJObject.getInt(lgPro.lgSdCarCfg.KeyFormat);
                    Log.d("ActStPlay", "onCfgCbk: "+Format);
                    if(mDialog.isShowing()){
                        // Only Format 1 counts as success. Any other value, including -1 from a
                        // missing key, shows the error. Nothing is shown unless the loading dialog
                        // from case 111 is still open.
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


    private lgSelView landBox;
    private Handler Errhandler;
    Handler handlertimer;

    @Override
    public void onDevInFoCbk(lgPro Dev, lgPro.lgDevInFo DevInFo) {
        if(DevInFo == null) return;
        Log.d("ActStPlay", "SdUse: "+DevInFo.SdUse+"  SdCap:"+ DevInFo.SdCap);
        SdCapacity.setVisibility(View.VISIBLE);
        // The format prompt fires when this quotient is below 50. For example, SdCap =
        // 32*1024*1024 gives 32. isCapFlag makes it a one-time prompt.
        float zhi=(DevInFo.SdCap)/ (1024 * 1024);
        Log.d("ActStPlay", "onDevInFoCbk: "+zhi);
        if(   (zhi<50) && isCapFlag&&mPro.sdCarIsOnline()){
            Log.d("ActStPlay","SD卡不支持存储，请格式化SD卡!");
            isCapFlag=false;
            mDialog.showPrompt3(this,this, 111, getString(R.string.ShowMsg_memoryErr) ,getString(R.string.lgDBtn_format));
        }
        Log.d("ActStPlay", "SD卡--"+mPro.sdCarIsOnline());
        if(!mPro.sdCarIsOnline()){
            SdCapacity.setText(getString(R.string.nosd));
        }else {
            SdCapacity.setText(String.format(Locale.ENGLISH,"SD:%s/%s",(mPro.sdCarIsOnline())?cybeRel.getSizeStr(DevInFo.SdUse):"N",(mPro.sdCarIsOnline())?cybeRel.getSizeStr(DevInFo.SdCap):"A" ));
        }
    }

    private void startMThread() {
        // Restarting always stops the old thread first. Stopping clears IsRun and interrupts the
        // thread, but does not wait for it, so the old loop may run briefly after a new one
        // starts.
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

    private void createCmdThread(){
        destroyCmdThread();
        if(mCmdThread == null) {
            mCmdThread = new CmdThread();
            mCmdThread.start();
        }
    }
    /**
     * Same stop pattern as stopMThread: the flag is cleared and the thread interrupted, with no
     * join.
     */
    private void destroyCmdThread(){
        if(mCmdThread != null) {
            mCmdThread.IsRun = false;
            mCmdThread.interrupt();
            mCmdThread = null;
        }
    }

    private CmdThread mCmdThread = null;

    private MyThread mThread = null;

    public class MuxAudio extends  Thread{
        @Override
        public void run() {
            super.run();
            muxVideoAudio(mRecPath
                    ,voicepath, getDocumentPath(true), ActStPlay.this );
        }
    }



    private void onAddCmdInFoTime(String msg, long TimeMs,int Count,Object uobj,byte[] Data ){
        lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Count,uobj);
        cmdinfo.init(Count,TimeMs,msg,Data,null);
        // This log reads mData[0] and mData[1], so this overload needs at least two bytes of data.
        Log.d("ActStPlay", "cmdinfo"+ cmdinfo.mMsg +" mData "+cmdinfo.mData[0] +" "+cmdinfo.mData[1]);
        // Every addition locks mCmdList, so commands queued from UI callbacks and the handler keep
        // their order.
        synchronized (mCmdList){
            mCmdList.add(cmdinfo);
        }
    }

    private void onAddCmdInFoTime(String msg, long TimeMs,Object uobj,byte[] Data ){
        lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Count,uobj);
        // Same as above, but the send count is fixed at lxCmdInFo.eSendCount.
        cmdinfo.init(lxCmdInFo.eSendCount,TimeMs,msg,Data,null);
        synchronized (mCmdList){
            mCmdList.add(cmdinfo);
        }
    }

    private void onAddCmdInFo(String msg, int Count , long TimeMs,Object uobj,byte[] Data,SendCmdEndCbk cbk ){
        lxCmdInFo cmdinfo=new lxCmdInFo(lxCmdInFo.SMode.Count,uobj);
        cmdinfo.init(Count,TimeMs,msg,Data,cbk);
        synchronized (mCmdList){
            mCmdList.add(cmdinfo);
        }
    }



    /**
     * This resets the cruise timer and point count before prompt 103. Committing that prompt sets
     * isTrack.
     */
    private void    onSubmitGpsPointCbk(){
        UpCruiseTimeMs = 0;
        mDialog.showPrompt(this,this, 103, getString(R.string.ShowMsg_upCrusie));
        PointNum = 0;
    }

    /**
     * Gives the relative angle from PTHA to FTHA and folds it into 0..180. PTHA=100 and FTHA=40
     * give 300, then 30. PTHA=90 and FTHA=100 give 10, then 100. A PTHA outside 0..360 leaves
     * angle at 0, so the result is 90.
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
        // Only one wrap is done. PTHA=200 and FTHA=300 give 460, which becomes 100 and then maps
        // to 180.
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

    @Override
    public void onlxDialogTimeOut(int Id) {
        mDialog.close();
        switch(Id){
            case 107:
                cybeRel.lgShowMsg(this,getString(R.string.ShowMsg_Timeout));
                break;
            case 113:
                // Only a follow timeout (113) clears isGPSOnOff. Id 107 just reports the timeout.
                isGPSOnOff=false;
                cybeRel.lgShowMsg(this,getString(R.string.ShowMsg_Timeout));
                break;
        }
    }

    @Override
    public void onlxDialogCancel(int Id) {
        switch(Id) {
            case 105:
                // Cancelling the takeoff prompt still sets unLock, just as committing prompt 104
                // does.
                unLock = true;
                break;
        }
    }

    @Override
    public void onlxDialogCommit(int Id) {
        switch(Id) {
            case 101:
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
                // Timeout id 113 allows (3*80+1100)*2 = 2680 ms for the three follow sends.
                // isFollow becomes true only in the send-end callback.
                mDialog.showLoad(this,this,113,(3 * 80 + 1100) * 2 ,getString(R.string.ShowMsg_Setting));;
                break;
            case 102:
                mDialog.close();
                Log.d("ActStPlay", "onlxDialogCommit: lat:"+mMapUtil.getCurLocation().lat+"   lon:"+mMapUtil.getCurLocation().lon);
                onAddCmdInFoTime("进入环绕",350, lxCmdInFo.eSendCount,lxSMRule.MsgId.SetCircle,
                        mRule.sendCircleData(mMapUtil.getCurLocation().lat,
                                mMapUtil.getCurLocation().lon,
                                5,0,10,0,mSetCfigCbk)
                );
                // The loading timeout covers every send at 350 ms each, plus 100 ms.
                mDialog.showLoad(this,this,107,350*lxCmdInFo.eSendCount+100,getString(R.string.ShowMsg_Setting));



                break;
            case 103:
                isTrack = true;
                mDialog.close();
                break;
            case 104:
                unLock = true;
                mDialog.close();
                break;
            case 105:
                // A Lpower state of 1 or 2 blocks takeoff. TakeOff is set only in the other
                // branch.
                if((mRule.mGpsInFo.getLpower() == 1) || ((mRule.mGpsInFo.getLpower() == 2) )){
                    cybeRel.lgShowMsg(this,getString(R.string.bar_state_Lpower_notUse));
                    mDialog.close();
                }else {
                    cybeRel.lgShowMsg(this,getString(R.string.set_tip_TakeOffNote));
                    TakeOff = true;
                    mDialog.close();
                }
                break;

            case 106:
                lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                        mRule.setFence(value.Height, value.Distance
                                , null, (byte) 0xC8, mSetCfigCbk));

                mDialog.close();
                // Five sends at 350 ms take 1750 ms, which fits inside the 2000 ms loading
                // timeout.
                mDialog.showLoad(this,this,107,2000,getString(R.string.ShowMsg_Setting));
                break;
            case 108:
                mDialog.close();
                break;
            case 110:
                mDialog.close();
                onSetCleanMarkerList();
                ModelBtn.setSel(false);
                // Only Track mode clears and reshows the path view. Other modes just drop the
                // markers.
                if(mPathModel == PathModel.Track ) {
                    mPathView.clean();
                    mPathView.setVisibility(View.VISIBLE);
                }
                break;
            case 111:
                mDialog.close();
                int ret = mPro.SdFormat();
                // This dialog stays open for up to 60 s. It is closed early when the SD format
                // reply arrives in onCfgCbk.
                mDialog.showLoad(this,this,107,60*1000,getString(R.string.ShowMsg_Setting));
                Log.i("ActStPlay", String.format(Locale.ENGLISH,"mPro.SdFormat(): ret = 0x%08x", ret));
                break;
            case 116:
                //开启/关闭
                mDialog.close();
                mp4.play(R.raw.btnclick,this);
                GestureBtn.setSel(!GestureBtn.getSel());
                break;
            case 114:
                // Stops the looping alarm and sets errflag again, so the pending 10 s reset in
                // Errwarn has nothing left to do.
                btnPause();
                errflag=true;
                mp4.play(R.raw.btnclick,this);
                mDialog.close();
                break;
            case 115:
                isLand=true;
                landBox.setVisibility(View.GONE);
                mDialog.close();
                break;


        }
    }

    private MediaPlayer mediaPlayer;
    private PlyaViedo mp4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ActStPlay", "onActivityResult: 请求:"+requestCode+"  结果:"+resultCode);
        // Request 100 returning result 1 closes this screen as well.
        if( (requestCode ==100) && (resultCode==1) ){
            finish();
        }
    }



    private void releaseImageView(lxImg imageView) {
        Drawable mDrawable = imageView.getDrawable();
        if(mDrawable != null) {
            // Detaching the callback keeps the drawable from holding a reference to the view after
            // it is cleared.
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
                        // Each new message 1 or 3 removes any pending message 2, so only one 10 s
                        // reset is ever queued.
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
                        // errflag stays false until message 2 fires, which blocks repeat handling
                        // of the same fault. The prompt closes after 5 s only while dialogflag is
                        // true.
                        errflag=false;
                        mDialog.showSelBtn1(ActStPlay.this,ActStPlay.this, 114, getString(R.string.mgeer));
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
                    case 100:
                        if(muxAudio == null){
                            muxAudio = new MuxAudio();
                            muxAudio.start();
                            Log.d("ActStPlay", "合成音频1--");
                        }else {
                            muxAudio.run();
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


    private boolean stop_flag=true;
    private void btnPlay() {
        // stop_flag is true whenever no player exists. btnPlay creates one only then, and btnPause
        // releases it only when one exists, so release never runs twice.
        if (stop_flag){
            mediaPlayer = MediaPlayer.create(this, R.raw.center);
            mediaPlayer.setLooping(true);// 单曲循环
            mediaPlayer.start();// 启动音乐
           stop_flag = false;
        }
    }

    private void btnPause() {
       if (!stop_flag){
            // After release the player cannot be reused. The next btnPlay creates a new one.
            mediaPlayer.stop();
            mediaPlayer.release();
            stop_flag = true;
        }
    }
    private static boolean isFirstLoadAPP=true;

    private void setfence() {
        int Height;
        int realdistance;
        lgHDPanelView.WeiLanValue value = new lgHDPanelView.WeiLanValue();
        getLocalValue(value);
            // Stored values above 50 are compressed before sending. Distance 210 becomes
            // (160/1.6)+50 = 150, and Height 150 becomes (100/2)+50 = 100. The int casts truncate,
            // so the new-hand default Distance 100 becomes 81.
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
        // isFirstLoadAPP is static, so this check holds for the whole process, not for one
        // activity instance.
        if(!isFirstLoadAPP) {
            onAddCmdInFoTime("设置围栏", 350, 2, lxSMRule.MsgId.SetFence,
                    mRule.setFence(Height, distance
                            , null, (byte) 0xC8, null));
        }
    }

    public void getLocalValue(lgHDPanelView.WeiLanValue vl)
    {
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults depend on the NewHand flag: 30/100 for a new hand, 100/500 otherwise. Values
        // saved earlier override both.
        vl.isNewHand = mSp.getBoolean( "NewHand", true );
        vl.Height=mSp.getInt("Height",(vl.isNewHand) ? 30 : 100);
        vl.Distance=mSp.getInt("Distance",(vl.isNewHand) ? 100 : 500);
    }


    MuxAudio muxAudio=null;

        //1.定义⼀个录⾳标志位

        boolean isRecording = false;

        //2.定义AudioRecord对象

        AudioRecord audioRecord = null;

        //3.定义缓冲区

         int bufferSize = 0;

         File parent = null;
        //4.设置⾳频的录制的采样率

         int sampleRateInHz = 11025;

        //5.设置录制环境？这⾥设置为单声道
         int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        //6.设置录制的数据格式？这⾥设置为PCM 16
         int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        File recordingFile;
        private void rec_voice(){
            audioRecord = null;
            // The buffer is the minimum size for 11025 Hz mono 16-bit, so the file grows by 22050
            // bytes for each second recorded.
            bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
            // parent starts as null and must be assigned before this is called.
            if(!parent.exists())parent.mkdirs();
            isRecording = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isRecording = true;
                    recordingFile = new File(parent,"audiotest.pcm");
                    // Each recording replaces audiotest.pcm. The output is raw PCM with no header.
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
                        // The loop ends only when isRecording is set false from elsewhere. A
                        // negative read result writes nothing, and the loop keeps reading.
                        while(isRecording){
                            int rs = audioRecord.read(buffer, 0, bufferSize);
                            for(int i = 0; i < rs; i ++){
                                dataOutputStream.write(buffer[i]);
                            }
                        }
                        audioRecord.stop();
                        dataOutputStream.close();
                    }catch (Throwable t){
                        Log.e("ActStPlay", "Recording Failed");
                    }
                }
            }).start();

    }
}
