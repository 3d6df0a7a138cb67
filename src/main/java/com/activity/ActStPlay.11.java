package com.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lxTextImg;
import com.talviVan.lgRectangle;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.cybeRel.PlyaViedo;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.lxWiFiUtil;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import java.lang.ref.WeakReference;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback
{
    private lgXxhView mPlyView;

    private Bitmap mBitmap;
    private boolean isShowDefBg = false;

    private enum PathModel
    {
        Close, Point, Track, Back
    }

    private enum SpMode
    {
        Low, Mid, Fast
    }

    private enum PlayMapMode
    {
        Play, Map
    }

    private final MyHandler mHandler = new MyHandler(this);

    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();

    private FlyLog mFlyLog = FlyLog.getInstance();

    private TextView debugtext;
    private lxGesture mGesture;
    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();
    private lxTextImg gesTimer;
    private lxBtn RecPhotoBtn;
    private PlyaViedo mp4;
    //线程

    private class Createthread extends Thread
    {
        /**
         * Runs off the UI thread. It decodes the control background and records the full display
         * size in pixels for lgRectangle.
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
     * Static, and holds the activity only weakly, so queued or delayed messages do not keep a
     * finished activity alive.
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
            // The activity may already be collected when a delayed message arrives; drop the
            // message then.
            if (lObj == null || msg == null) return;

            Bundle bundle = msg.getData();
            if (bundle != null) bundle.getByteArray(elxBufKey);

            switch (msg.what)
            {

                case elxMsgLongClick:
                    Log.w("ActStPlay", "handleMessage: 长按");
                    lObj.debugtext.setVisibility(lObj.debugtext.getVisibility() == View.VISIBLE
                            ? View.GONE : View.VISIBLE);
                    // Passes the visibility just set by the toggle above.
                    lObj.setDebugIsVisb(lObj, lObj.debugtext.getVisibility() == View.VISIBLE);
                    break;

                case elxMsgShowDefBg:

                    Log.d("ActStPlay", "isshowdefbg=" + lObj.isShowDefBg + "  " + (lObj.mPlyView != null));

                    if (lObj.isShowDefBg && lObj.mPlyView != null)
                    {
                        // Clear the flag before drawing, so the default background is drawn once
                        // per request.
                        lObj.isShowDefBg = false;
                        lObj.mPlyView.onDrawFrame(lObj.mBitmap);
                    }
                    break;

                case elxMsgSetDefScale:
                    lObj.mPlyView.setDefScale();
                    break;

                case elxMsgSetGesTimer:
                    lObj.RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);

                    int visb = lObj.gesTimer.GetState();
                    Log.d("ActStPlay", "handleMessage: " + visb);
                    // At zero, take the shot and reset the state to 3, so the next countdown
                    // starts full.
                    if (visb == 0)
                    {
                        lObj.onScreenShot();
                        lObj.gesTimer.setState(3);
                        lObj.gesTimer.setVisibility(View.GONE);
                    } else
                    {
                        lObj.gesTimer.setState(visb - 1);
                        // Countdown: each tick lowers the state by one and reposts itself after
                        // 1000 ms. From state 3 the screenshot fires on the fourth message, about
                        // 3 s after the first.
                        lObj.mHandler.sendEmptyMessageDelayed(elxMsgSetGesTimer, 1000);
                    }
                    break;
            }
        }
        /**
         * Builds and posts a message with optional byte data. The buffer is stored only when it is
         * non-null and non-empty, but a bundle is always attached.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj,
                                  byte[] bdBuffer)
        {
            // Takes a pooled message instead of allocating a new one.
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
