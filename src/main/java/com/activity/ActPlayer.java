/*
 * Full-screen landscape video player that reads a path and title from the launching intent, sizes
 * its overlays from the display metrics and starts the IjkVideoView 500 ms later. A background
 * MyThread wakes every 50 ms and posts to mHandler, which runs on the UI thread and copies the
 * player's position and duration into the time text, progress bar and lgTouchView. lgTouchView
 * callbacks go the other way, seeking or pausing the player, and taps on the video toggle the two
 * control bars. The thread's mTimeOut stamp hides those bars after four idle seconds. onResume and
 * onPause start and stop that thread and attach or detach callbacks; onDestroy releases the
 * player.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.FenriBex.IjkVideoView;
import com.cybeRel.cybeRel;
import com.elveNia.lgTouchView;

import java.text.SimpleDateFormat;
import java.util.Locale;

//=================================================================================================
//= 说    明： 本地or播放
//=================================================================================================
public class ActPlayer extends Activity implements View.OnClickListener,lgTouchView.lgTouchViewInterface,IjkVideoView.IjkVideoViewInterface {
    ////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "ActPlayer";
    /**
     * Extra names a caller puts on the launching intent; onCreate reads the path and title extras
     * once.
     */
    public static final String PLAY_PATH_KEY = "PlayPathKey";
    public static final String PLAY_TITLE_KEY = "PlayTitleKey";
    public static final String PLAY_DateTime_KEY = "PlayDateTimeKey";

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device language: folderFormat gives year,
     * month and day as eight digits, nameFormat gives hours, minutes, seconds and milliseconds as
     * nine.
     */
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat   = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**************************************************************************************/
    /** Func: activity onConfigurationChanged
     * Note：
     *************************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.w(TAG, "onConfigurationChanged: " );
        // dmSize is refreshed first because lgSetLayoutLand derives every overlay size from the
        // metrics it is given, so the bars follow the new width and height.
        dmSize = this.getResources().getDisplayMetrics();
        lgSetLayoutLand(  dmSize  );
        super.onConfigurationChanged(newConfig);
    }
    /**<PRE>
     * 函   数：onNewIntent
     * 函数说明：
     *</PRE>**/
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null)  {
            setIntent(intent); // 必须存在，才能获取到最后传的参数，否则还是去之前的那组参数
        }
    }
    /**<PRE>
     * 函   数：onCreate
     * 函数说明：
     *</PRE>**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeping the screen on stops the display from sleeping during playback.
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                 , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(0x00280000); //点亮屏幕并在锁屏上显示

        setContentView(R.layout.act_player);

        // Registers this instance with the application; onDestroy passes the same instance to
        // finishActivity, so the two calls stay paired.
        lgApplication.getInstance().addActivity(this);
        // Sensor landscape lets the device use either landscape side but never portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //屏幕方向设置

        //查找控件
        lgFindPlyView();

        //计算最大的区域
        dmSize = this.getResources().getDisplayMetrics();
        // lgFindPlyView must run first, because lgSetLayoutLand writes sizes into the view fields
        // that it fills.
        lgSetLayoutLand(dmSize);

        /////////////////////////////

        Intent mIntent = getIntent();
        // Both extras are read only here, so a later intent stored by onNewIntent changes
        // getIntent() but does not restart playback.
        final String playPath = mIntent.getStringExtra(PLAY_PATH_KEY);
        final String titleText = mIntent.getStringExtra(PLAY_TITLE_KEY);

        PlyTitle.setText(titleText);
        // The display starts zeroed; real values come from the first MSG_UpPlyTIme handled while
        // the player is playing.
        PlyTimeText.setText("00:00/00:00");
        PlyProgressBar.setProgress(0);
        PlyTouchView.Value = 0;


        // This Handler is created on the main thread, so initPlayer and SetPlayBtnState run on the
        // UI thread half a second after onCreate.
        Handler mHandler = new Handler();//延时初始化播放器
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls the view: a screen closed before this runs plays nothing.
                if (mXxhView == null) return;
                initPlayer(playPath);

                // Marks the state as playing, sets the play icon and re-arms the hide timer; it
                // also calls start again on the player initPlayer just started.
                SetPlayBtnState(true);
            }
        }, 500);

    }
    /**************************************************************************************/
    /** Func:
     * Note:
     *************************************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**<PRE>
     * 函   数：onResume
     * 函数说明：
     *</PRE>**/
    @Override
    protected void onResume() {
        super.onResume();

        //压屏返回后重新初始化view的Interface
        PlyTouchView.Interface = this;
        // The flag is true only while the user left playback running, so a video paused with the
        // button stays paused after the screen returns.
        if(mXxhView != null && PlyPlayBtnFlag ) {
            mXxhView.Interface  = this;
            // onPause paused the video; it plays on as the button shows.
            mXxhView.start();
        }
        //开启播放控制线程
        startMThread();
    }
    /**************************************************************************************/
    /** Func: onPostResume
     * Note：在onResume执行后加载
     *************************************************************************************/
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**<PRE>
     * 函   数：onPause
     * 函数说明：
     *</PRE>**/
    @Override
    protected void onPause() { 
        // The loop thread is stopped before the player pauses so it posts no new updates; onResume
        // creates a fresh thread.
        stopMThread();
        //压屏的时候置空view的Interface
        PlyTouchView.Interface = null;
        if(mXxhView != null ) {
            mXxhView.pause();
        }
        super.onPause();
    }
    /**************************************************************************************/
    /** Func: onStop
     * Note：
     *************************************************************************************/
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**<PRE>
     * 函   数：onDestroy
     * 函数说明：
     *</PRE>**/
    @Override
    protected void onDestroy() { 
        // Stopping, releasing and then nulling the field is what the delayed start in onCreate and
        // the MSG_UpPlyTIme handler check before touching the player.
        if(mXxhView != null) {
            mXxhView.stop();
            mXxhView.release();
            mXxhView = null;
        }

        cybeRel.lgMsgCancel();
        // Matches the addActivity call made in onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**<PRE>
     * 函   数：onBackPressed
     * 函数说明：
     *</PRE>**/ 
    @Override
    public void onBackPressed() {
        // Back finishes without calling onStopPlay; onDestroy then stops and releases the player.
        finish();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**************************************************************************************/
    /** Func:  查找控件
     * Note：
     *************************************************************************************/
    private IjkVideoView mXxhView = null; //IjkVideoView
    /**
     * LoadProgressBar is the centred spinner hidden in onPrepared; the Ply fields make up the top
     * bar (back, title, photo) and the bottom bar (play button, progress bar, touch strip, time
     * text).
     */
    private ProgressBar  LoadProgressBar = null;

    private FrameLayout  PlyTbrView = null;
    private Button       PlyBreakBtn = null;
    private TextView     PlyTitle = null;
    private Button       PlyPhotoBtn = null;

    private FrameLayout  PlyStateView = null;
    private Button       PlyPlayBtn = null;
    private lgTouchView  PlyTouchView = null;
    private TextView     PlyTimeText = null;
    private ProgressBar  PlyProgressBar = null;

    /**
     * Set only by SetPlayBtnState; onResume reads it to decide whether to start the player again.
     */
    private boolean PlyPlayBtnFlag = true; //true:play窗口为启动播放状态
    /**
     * Fills every view field, wires the play and back buttons to onClick and hides the photo
     * button. The touch strip and progress bar start on a 0 to 1000 range, which SetTimeText later
     * replaces with the duration in milliseconds.
     */
    private void lgFindPlyView() {
        mXxhView = findViewById(R.id.lgPlayerXxhView);
        LoadProgressBar = findViewById(R.id.lgPlayerLoadProgress);

        PlyTbrView  = findViewById(R.id.lgPlayerTobBar);
        PlyBreakBtn = findViewById(R.id.lgPlayerBreakBtn);
        PlyTitle    = findViewById(R.id.lgPlayerTitle);
        PlyPhotoBtn = findViewById(R.id.lgPlayerPhotoBtn);
        PlyStateView = findViewById(R.id.lgPlayerStateView);
        PlyPlayBtn   = findViewById(R.id.lgPlayerPlayBtn);
        PlyTouchView = findViewById(R.id.lgPlayerTouchView);

        PlyTimeText = findViewById(R.id.lgPlayerTimeText);
        PlyProgressBar = findViewById(R.id.lgPlayerTimeProgress);

        //初始化 控件
        PlyBreakBtn.setOnClickListener(this); //退出
        PlyPhotoBtn.setVisibility(View.GONE);
        PlyPlayBtn.setOnClickListener(this);

        PlyTouchView.MaxValue = 1000.0f; //默认最大值为1000
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = 0;

        PlyProgressBar.setMax(1000);
        PlyProgressBar.setProgress(0);
    }
    private DisplayMetrics dmSize = null;
    private int PWidth = 0;
    private int PHeight = 0;
    /**
     * Non-null only between startMThread and stopMThread.
     */
    private MyThread mThread = null;

    /**
     * Every size comes from the display height: margin is 2.5% of it and the bar thickness llWidth
     * is 11%. For 1920x1080 that gives margin 27 and llWidth 118.8, so the title gets 1920 - 2 x
     * 118.8 = 1682.4 between the back and photo squares.
     */
    private void lgSetLayoutLand(DisplayMetrics dm) {

        float dmWidth = dm.widthPixels;
        float dmHeight= dm.heightPixels;
        float margin = dmHeight * 0.025f;
        float llWidth= dmHeight * 0.11f;

        //视频
        cybeRel.setViewFLayout(0,0, dmWidth,dmHeight, mXxhView);

        //中间 进度条
        cybeRel.setViewFLayout((dmWidth - llWidth)/2,(dmHeight - llWidth)/2, llWidth,llWidth,LoadProgressBar);

        /////////
        cybeRel.setViewFLayout(0,0, dmWidth,llWidth, PlyTbrView);
        cybeRel.setViewFLayout(0,0, llWidth,llWidth, PlyBreakBtn);
        cybeRel.setViewFLayout(llWidth,0, dmWidth-llWidth*2,llWidth, PlyTitle);
        cybeRel.setViewFLayout(dmWidth - llWidth,0, llWidth,llWidth, PlyPhotoBtn);

        //底部状态
        cybeRel.setViewFLayout(0,dmHeight - llWidth, dmWidth,llWidth, PlyStateView);
        cybeRel.setViewFLayout(margin/2,0, llWidth,llWidth, PlyPlayBtn);
        // The progress bar and touch strip share the area to the right of the play button. For
        // 1920x1080 that area starts at 118.8 + 27 = 145.8 and is 1920 - 27 - 118.8 - 27 = 1747.2
        // wide. The bar is 118.8/8 = 14.85 tall with a top of (118.8 - 14.85)/2, which centres it
        // in the strip.
        cybeRel.setViewFLayout(llWidth+margin,(llWidth-llWidth/8)/2, dmWidth - margin - llWidth - margin,llWidth/8,PlyProgressBar);
        cybeRel.setViewFLayout(llWidth+margin,0, dmWidth - margin - llWidth - margin,llWidth, PlyTouchView);
        // The time text covers the lower half of the bottom bar across the full width.
        cybeRel.setViewFLayout(0, llWidth/2, dmWidth,llWidth/2, PlyTimeText);

        /////////
        PlyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,llWidth*0.4f);
        // Text sizes are raw pixels tied to llWidth: 40% for the title (47.52 px at 118.8) and 30%
        // for the time (35.64 px).
        PlyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,llWidth*0.5f*0.6f);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // The play button inverts the current flag through SetPlayBtnState; the back button tries
        // to stop playback before finishing.
        switch(v.getId()) {
            case R.id.lgPlayerPlayBtn:
                SetPlayBtnState(!PlyPlayBtnFlag);

                break;

            case R.id.lgPlayerBreakBtn:	  //退出
                // onStopPlay releases only a player that is playing; a paused player is released
                // later in onDestroy.
                onStopPlay();
                finish();
                break;

        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**************************************************************************************/
    /** Func: 初始化player
     * Note：
     *************************************************************************************/
    private void initPlayer(String path) {
        // Every event is logged; only prepare and error change what is on screen.
        mXxhView.setListener(new IjkVideoView.VideoPlayerListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Log.d("视频播放监听", "onSeekComplete: " + mediaPlayer.getCurrentPosition());
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("视频播放监听", "onPrepared: ");
                // Playback begins once the source is prepared, and only then is the spinner
                // hidden, so it stays visible through loading and after a failure.
                mp.start();

                LoadProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("视频播放监听", "onCompletion: " + mp.getCurrentPosition());
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("视频播放监听", "onError: " + what + "  ," + extra);
                // A failed open shows a message but leaves the spinner up and the activity open.
                cybeRel.lgShowMsg(ActPlayer.this,getString(R.string.ShowMsg_OpenFail));
                return false;
            }
        });
        // Start is requested at once; onPrepared calls start again when the source is ready.
        mXxhView.setPath(path);
        mXxhView.start();
    }
    //关闭视频播放
    private void onStopPlay() {
        if(mXxhView != null && mXxhView.isPlaying() ) {
            mXxhView.stop();
            mXxhView.release();
            // With the field nulled, the update handler and the delayed start skip the player from
            // then on.
            mXxhView = null;
            Log.i(TAG, "onStopVodPlay: 停止播放");
        }
    }
    /**************************************************************************************/
    /** Func: 设置播放按钮状态
     * Note：
     *************************************************************************************/
    private void SetPlayBtnState(boolean isplay) {
        // Keeps flag, player and icon in step: true starts the player and shows horizontal_play,
        // false pauses it and shows horizontal_stop. Any change re-arms the thread's four-second
        // hide timer while the thread exists.
        PlyPlayBtnFlag = isplay;
        if(isplay){
            mXxhView.start();
            PlyPlayBtn.setBackgroundResource(R.mipmap.horizontal_play);
        }
        else {
            mXxhView.pause();
            PlyPlayBtn.setBackgroundResource(R.mipmap.horizontal_stop);
        }
        if(mThread != null) mThread.mTimeOut = System.currentTimeMillis();
    }
    /**<PRE>
     * 函   数：lgTouchViewCallback
     * 函数说明：
     *</PRE>**/
    @Override
    public void lgTouchViewCallback(float value, int env) {
        // env 3 seeks to the chosen point. A value at or past the end is pulled back one second,
        // so MaxValue 60000 with Value 60000 seeks to 59000, while a MaxValue of 1000 or less is
        // used unchanged. Playback then resumes and the hide timer restarts.
        if(env == 3){  //点播
            if(PlyTouchView.Value >= PlyTouchView.MaxValue){
                PlyTouchView.Value = PlyTouchView.MaxValue > 1000 ? PlyTouchView.MaxValue-1000
                        : PlyTouchView.MaxValue;
            }

            mXxhView.seekTo((long) PlyTouchView.Value);

            SetPlayBtnState(true);
            mThread.mTimeOut = System.currentTimeMillis();

            Log.i(TAG, "点播偏移: "+  ((long) PlyTouchView.Value) +"    env:"+ env);
        }
        else if(env == 2){
            // env 2 updates while the value is changing: the bar takes the callback value, while
            // the time text and the seek use the view's own Value.
            PlyProgressBar.setProgress((int)value); //点击后背景相应时间改变

            SetTimeText((int) PlyTouchView.Value, (int) PlyTouchView.MaxValue);

            mXxhView.seekTo((long) PlyTouchView.Value);
        }
        else if(env == 1){ //点击暂停
            mThread.mTimeOut = -1; // 置负数取消计时 timeout
            SetPlayBtnState(false);
        }
    }
    /**************************************************************************************/
    /** Func: SetTimeText
     * Note：
     *************************************************************************************/
    private void SetTimeText(int curTimeMs,int durTimeMs) {
        // Does nothing until all three views exist. Milliseconds become minutes and seconds with
        // no hour field, then the touch strip and bar take the duration as their range. For 125500
        // and 3605000 the text is 02:05/60:05 and both ranges become 0 to 3605000.
        if(PlyTimeText != null && PlyTouchView != null  && PlyProgressBar != null) {
            int curSecond = curTimeMs / 1000 % 60;
            int curMinute = curTimeMs / 1000 / 60;
            int durSecond = durTimeMs / 1000 % 60;
            int durMinute = durTimeMs / 1000 / 60;
            String tempString = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", curMinute, curSecond, durMinute, durSecond);
            PlyTimeText.setText(tempString);

            PlyTouchView.Enable = true;
            PlyTouchView.MaxValue = durTimeMs;  //单位毫秒
            PlyTouchView.MinValue = 0;
            PlyTouchView.Value = curTimeMs;

            PlyProgressBar.setMax(durTimeMs);
            PlyProgressBar.setProgress(curTimeMs);
        }
    }

    /**************************************************************************************/
    /** Func: startMThread stopMThread
     * Note：
     *************************************************************************************/
    private void startMThread() {
        // Starts at most one loop thread; a call while one is running is ignored.
        if(mThread == null){
            mThread = new MyThread();
            mThread.start();
        }
    }
    private void stopMThread() {
        // IsExit ends the loop at its next check, and interrupt cuts the 50 ms sleep short so
        // run() returns. The field is cleared at once so the next start builds a new thread,
        // because a Thread can be started only once.
        if(mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }
    /**************************************************************************************/
    /** Func: 线程中处理 定时器 回复init
     * Note：
     *************************************************************************************/
    private static final int MSG_GONE_TIMEOUT = 0x0001;
    private static final int MSG_Exit = 0x0002;

    private static final int MSG_UpPlyTIme = 0x0003;

    /**
     * Built during construction on the activity's thread, so MyThread's messages are handled on
     * the UI thread, where views may be changed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_GONE_TIMEOUT: // 回复GONE
                    //隐藏控制view
                    setPlayGoneView(View.GONE);
                    break;

                case MSG_UpPlyTIme:

                    if(mXxhView == null) return false;
                    // Updates stop once the player is released, and a paused player leaves the
                    // display as it is.
                    if (mXxhView.isPlaying()) {
                        SetTimeText((int)mXxhView.getCurPos(),(int)mXxhView.getDuration());
                    }
                    break;

                case MSG_Exit:
                    break;
            }
            return false;
        }
    });
    /**<PRE>
     * 自己定义的线程处理
     * 函数说明：
     *</PRE>**/
    private class MyThread extends Thread {
        /**
         * mTimeOut is when the bars were last shown or touched, or -1 while no hide is pending. It
         * starts at creation, so the bars hide four seconds after the loop starts unless it is
         * reset. Because upTimems starts at 0, the first pass posts an update at once.
         */
        public long mTimeOut = System.currentTimeMillis();
        public boolean IsExit = false;
        public long upTimems = 0;
        @Override
        public void run() {
            // Each 50 ms pass posts a position update if more than 200 ms have gone by since the
            // last one, then checks the hide timer.
            while(!IsExit) {
                //延时50ms
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                //获取时间
                long NowTime = System.currentTimeMillis();
                //发送更新
                if((NowTime - upTimems) > 200) {
                    upTimems = NowTime;
                    mHandler.sendEmptyMessage(MSG_UpPlyTIme);
                }
                //timeout
                if(mTimeOut > 0) {
                    // If the wall clock moved back, the mark is reset to now so the wait is
                    // measured from the jump instead of coming out negative.
                    if(NowTime < mTimeOut) mTimeOut = NowTime;

                    // After more than 4000 ms the timer is disarmed before posting, so the hide is
                    // sent only once.
                    if((NowTime - mTimeOut) > 4*1000) {
                        mTimeOut = -1;
                        mHandler.sendEmptyMessage(MSG_GONE_TIMEOUT); //回复GONE
                    }
                }
            }
        }
    }
    /**************************************************************************************/
    /** Func:  onIjkVideoViewCallbackTouchEven
     * Note：
     *************************************************************************************/
    @Override
    public void IjkVideoViewCallbackTouchEven(IjkVideoView plyView, int even) {
        Log.d(TAG, "IjkVideoViewCallbackTouchEven: " + even);
        if (even != 1) return; //仅处理 单次点击
        if (mXxhView != plyView) return;  ////仅处理vod

        // The top bar's visibility decides the toggle; setPlayGoneView always changes both bars
        // together.
        setPlayGoneView(PlyTbrView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }
    /**************************************************************************************/
    /** Func:  Show or Hide view ....
     * Note：
     *************************************************************************************/
    private void setPlayGoneView(int visble) {
        // Returns while the bars are not yet found. Showing arms the hide timer from now and
        // hiding disarms it, so bars shown by a tap disappear after four idle seconds.
        if (PlyTbrView == null || PlyStateView == null) return;

        PlyTbrView.setVisibility(visble);
        PlyStateView.setVisibility(visble);

        if(mThread != null) mThread.mTimeOut = visble == View.VISIBLE ? System.currentTimeMillis() : -1; //超时处理-隐藏
    }
}
