/*
 * Shows video frames in a SurfaceView with OpenGL ES 2.0 through an EGL environment. Frames arrive
 * as YUV420 planar byte arrays or as bitmaps and are drawn by the rectangle program onto the
 * window surface; while a hardware encoder is recording, each frame is first drawn untransformed
 * onto the encoder's input surface. A second path feeds H.264 to a hardware decoder that writes
 * into a SurfaceTexture, whose frame callback draws through an OES program. Touches pan, fling and
 * pinch-zoom by changing the rectangle program's offsets and scale, then post a redraw that
 * repeats the last frame. Nothing draws until surfaceCreated has made the window surface current
 * and created the program.
 */
package com.talviVan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import com.MiladRc.R;
import com.garsaTro.lgEglEnv;
import com.garsaTro.lgHwDecoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Acts as its own SurfaceHolder callback (registered in init) and as the frame listener of the
 * decoder's SurfaceTexture (registered in InitHwDecoder).
 */
public class lgXxhView extends SurfaceView implements lgHwDecoder.lgHwDecoderInterface, SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "lgXxhView";
    /**
     * Message codes for mHandler. A single tap is posted 300 ms late so that a second tap can
     * cancel it; the redraw code is posted by lgRequestRander.
     */
    private static final int MSG_SingleClick = 0x5555;
    private static final int MSG_UpdataDraw = 0X5556;

    /**
     * Bit flags that are tested with & against EnableGesture. ALL is H|V|Z, that is 1|2|4 = 7.
     */
    public static final int LGEYE_ENGESTURE_NULL = 0X0;       //不允许手势
    public static final int LGEYE_ENGESTURE_H = 0X1;          //允许横向手势
    public static final int LGEYE_ENGESTURE_V = 0X2;          //允许纵向手势
    public static final int LGEYE_ENGESTURE_Z = 0X4;          //允许缩放手势
    public static final int LGEYE_ENGESTURE_All = 0X7;        //允许全部手势

    //VR模式
    public boolean EnableVR = false;
    //镜像反转模式
    public int Mirror = 0;

    //解码渲染
    private static final int UpDataTexture = 1;

    private boolean IsReady = false;
    private Context mContext = null;
    /**
     * When true, the next completed draw calls lgXxhViewCallbackScaleChange once and clears it.
     * surfaceChanged and setDefScale set it.
     */
    private boolean isScaleChange = true;

    public lgXxhViewInterface Interface = null;

    /**
     * init sets this to null when eglInit fails, and destroy sets it to null too. The GL paths
     * check for null and then do nothing.
     */
    private lgEglEnv EglEnv = new lgEglEnv();
    private EGLSurface mWindowSurface = null;
    /**
     * Filled by surfaceChanged. lgSetScale uses it to turn pixel offsets into fractions of the
     * window, and the pinch listener uses its center.
     */
    private lgSize WinSize = new lgSize();

    //离屏渲染ID
    private int mOffscreenTid = -1;

    /**
     * Names of the offscreen framebuffer and depth renderbuffer made by createdFramebuffer; -1
     * means none exists.
     */
    private int mFramebuffer = -1;
    private int mDepthBuffer = -1;

    //YUV数据缓存
    private lgYUV mYUV = new lgYUV();

    //YUV 绘制纹理
    private lgRectangle mRectPrgm = null;         //纹理绘制程序
    /**
     * The array last given to the YUV onDrawFrame. A redraw message hands it back, together with
     * the width and height held in mYUV.
     */
    private byte[] mYUVBuf = null;
    /**
     * Decoded from a resource when the view is built, so a redraw in bitmap mode has something to
     * show before any frame arrives. Each bitmap onDrawFrame replaces it.
     */
    private Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ctrl_bg);

    //渲染YUV
    //录相压缩相关
    private lgHwEncoder mHwEncoder = null;
    /**
     * EGL window surface over the encoder's input surface. Recording draws go here, at
     * RecWidth×RecHeight.
     */
    private EGLSurface mHwEncoderSerface = null;
    private int RecWidth = 0;
    private int RecHeight = 0;
    private String mRecPath = null;
    /**
     * A value of zero means no frame has been recorded yet. DurRecTimeNs is the time since the
     * first recorded frame, and getRecTimeMs reads it.
     */
    private long StartRecTimeNs = 0;
    private long DurRecTimeNs = 0;


    //硬解码相关
    private lgHwDecoder mHwDecoder = null;
    /**
     * Receives the decoder's output. IsUpdateSurface marks that a new image is waiting to be
     * latched.
     */
    private SurfaceTexture mDecoderSft = null;
    private boolean IsUpdateSurface = false;
    private lgOesProgram mOesProgram = null;

    //解码渲染
    private Handler lgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message Msg) {
            super.handleMessage(Msg);
            Msg.getData();
            switch (Msg.what) {
                case UpDataTexture:
                    // The texture is latched before drawing and the flag is cleared afterwards, so
                    // a repeated message draws nothing until a new frame is flagged.
                    if(IsUpdateSurface) {
                        mDecoderSft.updateTexImage();
                        onDrawSftFrame(mDecoderSft);
                        IsUpdateSurface = false;
                    }
                    break;
            }
        }
    };

    //======================手势跟踪============================
    //参数调节
    public boolean EnableTouches = true;
    /**
     * Gesture mask. Without H, horizontal drag and horizontal glide are zeroed; without V, the
     * vertical ones are; without Z, pinch events never reach the scale detector.
     */
    public int EnableGesture = LGEYE_ENGESTURE_All;

    //格式大小
    public class lgPoint {
        public float    x = 0;
        public float    y = 0;

        public lgPoint() {
            x = 0;
            y = 0;
        }
        public lgPoint(float xvl, float yvl) {
            x = xvl;
            y = yvl;
        }

        public void set(float xvl, float yvl) {
            x = xvl;
            y = yvl;
        }
    }

    //变量
    private lgPoint MoveVtPt = new lgPoint();
    /**
     * MovePt holds the release velocity in px/s, with y flipped so that up is positive. MoveVtPt
     * holds the velocity after the latest glide step. A glide goes on while the two keep the same
     * sign.
     */
    private lgPoint MovePt = new lgPoint();
    /**
     * Fed every touch event, so the velocity computed at ACTION_UP reflects the moves just before
     * release.
     */
    private VelocityTracker mTracker = VelocityTracker.obtain();


    //事件监测
    private long ClickOldTime = 0L;
    /**
     * isPointer is 1 from a second finger going down until a pointer goes up. OldpointerCount
     * becomes 2 once a pinch starts, which blocks drag and fling until the next ACTION_DOWN resets
     * it.
     */
    private int isPointer = 0;
    private int OldpointerCount = 0;
    /**
     * mMoveCount counts move events since the finger went down; 10 or fewer still count as a tap.
     * mClickCount counts taps that come less than 300 ms apart.
     */
    private int mMoveCount = 0;
    private int mClickCount = 0;
    private lgPoint oldPoint = new lgPoint();
    private lgPoint newPoint = new lgPoint();
    private lgPoint dPoint = new lgPoint();
    /**
     * Set during a pinch so that the following release sends attribute 5 to the interface once.
     */
    private boolean isScaleUp = false;
    //缩放相关
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Scratch values for lgSetScale. SclCpt keeps the last zoom focus, which setScale uses again.
     */
    lgSize  Slpt = new lgSize();
    lgSize  ICpt = new lgSize();
    lgSize  SclCpt = new lgSize();

    /**
     * A Handler built without a Looper is bound to the looper of the thread that constructs the
     * view. Redraws and the delayed single-tap callback therefore run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UpdataDraw:
                    if(mRectPrgm == null) break;
                    // Picks the input that matches the program's current draw mode. A redraw
                    // therefore repeats the last frame with the current pan and zoom.
                    switch (mRectPrgm.getDrawSelfMode()) {
                        case lgRectangle.ModeRGB:               //位图模式
                            if(mBitmap != null) {
                                Log.d(TAG, "sendbitmap");
                                onDrawFrame(mBitmap);
                            }
                            break;
                        case lgRectangle.ModeYUV:               //YUV模式
                            if(mYUVBuf != null) {
                                onDrawFrame(mYUVBuf,mYUV.W(),mYUV.H());
                            }
                            break;
                    }
                    break;
                case MSG_SingleClick:                           //单击
                    // Drops any other pending single-tap messages, so one tap reports only once.
                    mHandler.removeMessages(MSG_SingleClick);   //清除 - 信号
                    if (Interface != null) {
                        Interface.lgXxhViewCallbackTouchEven(lgXxhView.this, 1);
                    }
                    break;
            }
        }
    };


    /**
     * Per-tick offset that the glide thread applies about every 20 ms until setMoveAxexOfs reports
     * no change. Any touch resets it to zero.
     */
    public float MoveActX = 0;
    public float MoveActY = 0;
    private Decelerate mTthread = null;

    public void setInterface( lgXxhViewInterface cbk) {
        Interface = cbk;
    }

    //============================接口函数==========================================//
    public lgXxhView(Context context) {
        super(context);
        init(context);
    }

    public lgXxhView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    /**
     * If eglInit fails, init returns early: there is no holder callback, no scale detector and no
     * glide thread, and mContext stays null.
     */
    private void init(Context context) {
        if(EglEnv.eglInit() != 0) {
            EglEnv = null;
            return;
        }
        //创建显示的绘图环境时启动检测
        getHolder().addCallback(this); //设置回调函数监听SurfaceHolder的状态。

        mContext = context;
        //缩放手势监测
        scaleGestureDetector = new ScaleGestureDetector(context, new  MyScaleGestureDetector());
        //创建一个线程来处理自动滑行逻辑
        mTthread = new Decelerate();
        mTthread.start();
    }

    /**
     * 释放显示资源。
     */
    public void destroy() {
        // Holds the same lock as the synchronized draw methods, so a draw never runs halfway
        // through a release. The glide thread stops because its loop flag is cleared and its sleep
        // is interrupted. The program is destroyed before the EGL environment.
        synchronized (this) {
            mContext = null;
            WinSize = null;

            if(mTthread != null) {
                mTthread.flag=false;
                mTthread.interrupt();
                mTthread = null;
            }
            if(mRectPrgm != null) {
                mRectPrgm.destroy();
                mRectPrgm = null;
            }
            if(EglEnv != null) {
                EglEnv.destroySurface(mWindowSurface);
                EglEnv.destroy();
                EglEnv = null;
            }

            mYUV.clear();

            Log.i(TAG, "destroy: 释放 lgXxhView !");
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Ignores every SurfaceTexture except the decoder's own.
        if(mDecoderSft != null && surfaceTexture == mDecoderSft) {
            onDecoderSftFrameAvailable();
        }
    }

    /**
     * Returns false if the environment or surface is missing, if the framebuffer id is negative,
     * or if makeCurrent fails. On true, the surface is current, the framebuffer is bound, the
     * viewport covers the whole surface, and colour and depth are cleared. Callers pass 0, the
     * surface's own framebuffer.
     */
    private boolean lgCleanColor(int Framebuffer, EGLSurface mWinSruface, float r, float g, float b) {
        if(EglEnv == null || mWinSruface == null) return false;
        if(Framebuffer < 0) return false;;
        if(!EglEnv.makeCurrent(mWinSruface)) return false;
        //设置帧缓冲区 //注意：如果帧缓冲区ID为0 该函数后续的所有渲染会渲染到默认窗口
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, Framebuffer);
        //绑定渲染的视区
        GLES20.glViewport(0, 0, EglEnv.getWidth(mWinSruface), EglEnv.getHeight(mWinSruface));
        //清除颜色缓冲区
        GLES20.glClearColor(r, g, b, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        return true;
    }

    /**
     * Needs IsReady and the OES program from InitHwDecoder. The caller must already have called
     * updateTexImage, because this only clears the window to black, draws the texture and swaps.
     */
    public synchronized void onDrawSftFrame(SurfaceTexture  mSft) {
        if(mSft == null) return;
        if(!IsReady || mOesProgram == null) return;

        if(!lgCleanColor(0, mWindowSurface, 0f, 0f, 0f)) return;
        mOesProgram.drawFrame(mSft);
        //绑定窗口
        EglEnv.swapBuffers(mWindowSurface);
    }

    //////////////////////////////////////////////////////////////////////////////
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(EglEnv == null) return;

        // IsReady becomes true only after the window surface is current and the rectangle program
        // exists, and every draw path checks it. The surface and program of an earlier surface
        // are released first.
        EglEnv.destroySurface(mWindowSurface);
        mWindowSurface = EglEnv.createWindowSurface(holder);
        if(!EglEnv.makeCurrent(mWindowSurface)) return;
        Log.i(TAG, "surfaceCreated 创建------"+EglEnv.getWidth(mWindowSurface)+"  "+EglEnv.getHeight(mWindowSurface));

        // A new program is built for every created surface.
        if(mRectPrgm != null) mRectPrgm.destroy();
        mRectPrgm = new lgRectangle(null);
        IsReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(EglEnv == null) return;
        // The viewport applies to whichever context is current. The stored size drives the zoom
        // math. Marking the scale as changed and asking for a redraw makes the next frame report
        // the new size.
        GLES20.glViewport(0, 0, width, height);
        WinSize.set(width, height);

        if(mRectPrgm != null) {
            Log.i(TAG, "surfaceCreated: 设置窗口:w=" + width + "  h=" + height);
        }
        isScaleChange = true;
        lgRequestRander();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only logs. The EGL window surface stays until the next surfaceCreated replaces it or
        // destroy releases it.
        Log.d(TAG, "destroy");
    }

    //==============================内部函数=======================================//

    //创建帧缓冲区和绑定纹理。
    private void createdFramebuffer(int width, int height)
    {
        // Existing objects are deleted first, so a second call replaces the buffers instead of
        // adding more. A GL context must be current.
        destroyFramebuffer();

        //生成纹理
        int[] ids = new int[1];

        GLES20.glGenTextures(1, ids, 0);
        mOffscreenTid = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffscreenTid);
        // Null data allocates the RGBA storage for width×height without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        /*
        GLES20.GL_TEXTURE_MAG_FILTER 用来指定放大功能的函数
        GLES20.GL_TEXTURE_MIN_FILTER 用来指定缩小功能的函数
        GLES20.GL_NEAREST 表示使用距离当前渲染像素中心最近的纹理像素
        GLES20.GL_LINEAR 表示使用距离当前渲染像素中心最近的四个纹理像素的加权平均值
        GLES20.GL_TEXTURE_WRAP_S 用来指定 s 轴的环绕方式
        GLES20.GL_TEXTURE_WRAP_T 用来指定 t 轴的环绕方式
        GLES20.GL_CLAMP_TO_EDGE 表示将纹理坐标限定在 0.0 到 1.0 的范围之内
        */
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

        //创建帧缓冲区
        /*
         glGenFramebuffers(int n,int[] framebuffers, int offset)
         glGenFramebuffers需要和glDeleteFramebuffers配套使用，
         n 指定要求返回的缓冲区对象名称个数，
         framebuffers　指定存放返回的缓冲区对象名称的数组，
         Offset 偏移
         注意：glGenFramebuffers并不保证返回的缓冲区对象名称是连续的整数值。
         glBindFramebuffer （int target ,int framebuffer）
         该函数有两个参数，一个是target 表示目标，取值为 GL_FRAMEBUFFER.
         第二个参数表示绑定的帧缓冲区对象的名称。
         */
        GLES20.glGenFramebuffers(1, ids, 0);
        mFramebuffer = ids[0];
        //绑定帧缓冲区 //注意：如果帧缓冲区ID为0 该函数后续的所有渲染会渲染到默认窗口
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);

        // The same ids array is reused. Each glGen call overwrites ids[0] after the earlier name
        // has been saved in a field.
        GLES20.glGenRenderbuffers(1, ids, 0);
        mDepthBuffer = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBuffer);
        //分配深度缓冲区的内存
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        //glFramebufferRenderbuffer：把深度缓冲区和帧缓冲区绑定
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mDepthBuffer);
        //glFramebufferTextrue2D把纹理图像绑定到帧缓冲区
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D, mOffscreenTid, 0);

        //检查帧缓冲区的完整性。
        int Status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (Status != GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            throw new RuntimeException("Framebuffer not complete, status=" + Status);
        }
        //恢复到窗口显示帧缓冲区
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Only positive ids are deleted, so -1 (none) and 0 are skipped. Each field returns to -1
     * afterwards.
     */
    private void destroyFramebuffer()
    {
        int[] ids = new int[1];
        if (mOffscreenTid > 0)
        {
            ids[0] = mOffscreenTid;
            GLES20.glDeleteTextures(1, ids, 0);
            mOffscreenTid = -1;
        }

        if (mFramebuffer > 0)
        {
            ids[0] = mFramebuffer;
            // 删除帧缓冲区对象, 使缓冲区对象名无效.
            // 如果当前绑定到该帧缓冲区, 则将该缓冲区绑定0.
            GLES20.glDeleteFramebuffers(1, ids, 0);
            mFramebuffer = -1;
        }

        if (mDepthBuffer > 0)
        {
            ids[0] = mDepthBuffer;
            GLES20.glDeleteRenderbuffers(1, ids, 0);
            mDepthBuffer = -1;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////

    public synchronized void onDrawFrame(byte[] yuvData, int w, int h) {
        // Draws one YUV420 planar frame: it copies the planes into mYUV, runs the recording pass
        // if one is active, then draws to the screen. Exceptions go to Interface.Geterrors. A zero
        // width or height gets past the check below, but setYUV then rejects the data and leaves
        // mYUV cleared with size 0.
        Log.d(TAG, "onDrawFrame  "+ w+"  "+h);
        //================更新实时绘制缓冲区===================//
        if(yuvData == null) return;

        if (!IsReady) return;
        if (mRectPrgm == null) return;

        if(w < 0 || h < 0) return;

        try {
            //当前渲染数
            mYUVBuf = yuvData;

            //============更新当前帧 =====================//
            synchronized (mYUV) {
                // Copies into the direct buffers under the mYUV lock, because setEnableVR and
                // setMirror read the planes under the same lock.
                mYUV.clear();
                mYUV.setYUV(yuvData, w, h);
            }

            //===============录像渲染===============//
            mRectPrgm.Mirror = Mirror;
            //如果当前正在录制，则绘制到录制表面
            if (mHwEncoder != null && mHwEncoder.getRecordState() > 0 && mHwEncoder.EncoderCount < 4) {
                // Recording runs only while the encoder state is positive and EncoderCount is
                // below 4. Each recorded frame adds one, so frames skip recording whenever the
                // count has reached 4.
                long CurrentTimeNs = System.nanoTime();
                // Timing starts at the first recorded frame. A frame 33 ms later gives
                // DurRecTimeNs = 33,000,000, and getRecTimeMs returns 33.
                if (StartRecTimeNs == 0) {
                    StartRecTimeNs = CurrentTimeNs;
                }
                DurRecTimeNs = CurrentTimeNs - StartRecTimeNs;

                // If the encoder surface cannot be made current, the whole call returns and the
                // screen is not updated for this frame.
                if(!lgCleanColor(0, mHwEncoderSerface, 0f, 0f, 0f)) return;

                // Replaces the surface-sized viewport that lgCleanColor set with the recording
                // size.
                GLES20.glViewport(0, 0, RecWidth, RecHeight);

                // Saves the screen transform and draws with no fit mode, no move and scale 1, so
                // the recording ignores pan, zoom and VR. The transform is restored right after.
                final int ScaleFit = mRectPrgm.ScaleFit;
                final float MoveY = mRectPrgm.MoveY;
                final float MoveX = mRectPrgm.MoveX;
                final float lgScaleY = mRectPrgm.lgScaleY;
                final float lgScaleX = mRectPrgm.lgScaleX;
                mRectPrgm.ScaleFit = 0;
                mRectPrgm.MoveY = 0;
                mRectPrgm.MoveX = 0;
                mRectPrgm.lgScaleY = 1f;
                mRectPrgm.lgScaleX = 1f;

                synchronized (mYUV) {
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
                //绑定窗口
                EglEnv.swapBuffers(mHwEncoderSerface);
                mHwEncoder.EncoderCount++;

                mRectPrgm.ScaleFit = ScaleFit;
                mRectPrgm.MoveY = MoveY;
                mRectPrgm.MoveX = MoveX;
                mRectPrgm.lgScaleY = lgScaleY;
                mRectPrgm.lgScaleX = lgScaleX;
            }

            //==================绘制到屏幕===================================
            //清除颜色缓冲区
            if(!lgCleanColor(0, mWindowSurface, 0f, 0f, 0f)) return;

            // Screen pass. lgCleanColor made the window surface current again after any recording
            // draw.
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));

            // VR draws the frame twice, side by side at half width, with MoveX at -0.25 and +0.25.
            // lgScaleY keeps the aspect ratio: a 2000×1000 window and a 1920×1080 frame give
            // 2000·1080/1920/1000·0.5 = 0.5625.
            if (EnableVR) {
                mRectPrgm.MoveY = 0;
                mRectPrgm.ScaleFit = 3;
                float Width = EglEnv.getWidth(mWindowSurface);
                float Height = EglEnv.getHeight(mWindowSurface);
                mRectPrgm.lgScaleX = 0.5f;
                mRectPrgm.lgScaleY = Width * h / w / Height * mRectPrgm.lgScaleX;
                mRectPrgm.MoveX = -0.25f;
                synchronized (mYUV) {
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
                mRectPrgm.MoveX = 0.25f;
                synchronized (mYUV) {
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
            } else {
                // MoveX and MoveY are reset on every normal draw. Pan from setMoveAxexOfs is kept
                // in the separate Mx and My fields, which this does not touch.
                mRectPrgm.MoveY = 0;
                mRectPrgm.MoveX = 0;

                mRectPrgm.ScaleFit = 0;
                mRectPrgm.lgScaleY = 1f;
                mRectPrgm.lgScaleX = 1f;

                synchronized (mYUV) {
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
            }

            //绑定窗口
            EglEnv.swapBuffers(mWindowSurface);

            // The scale-change callback fires at most once per flag, and only after a frame has
            // been swapped to the screen.
            if (isScaleChange) {
                isScaleChange = false;
                if (Interface != null) {
                    Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
                }
            }
        }catch (Exception e) {
            if (Interface != null) {
                Interface.Geterrors(e.toString());
            }
        }
    }

    /**
     * Works like the YUV overload but draws a Bitmap. It has no try/catch, so exceptions reach the
     * caller. The bitmap is stored for later redraws and for mode toggles.
     */
    public void onDrawFrame(Bitmap bitmap) {
        synchronized (this) {
            Log.d(TAG, "ONDRAWFRAME - bitmap");
            if (bitmap == null) return;
            if (!IsReady) return;
            if (mRectPrgm == null) return;

            //当前渲染数
            mBitmap = bitmap;
            mRectPrgm.Mirror = Mirror;
            //如果当前正在录制，则绘制到录制表面
            if (mHwEncoder != null && mHwEncoder.getRecordState() > 0 && mHwEncoder.EncoderCount < 4) {
                long CurrentTimeNs = System.nanoTime();
                if (StartRecTimeNs == 0) {
                    StartRecTimeNs = CurrentTimeNs;
                }
                DurRecTimeNs = CurrentTimeNs - StartRecTimeNs;

                if (!lgCleanColor(0, mHwEncoderSerface, 0f, 0f, 0f)) return;

                GLES20.glViewport(0, 0, RecWidth, RecHeight);

                final int ScaleFit = mRectPrgm.ScaleFit;
                final float MoveY = mRectPrgm.MoveY;
                final float MoveX = mRectPrgm.MoveX;
                final float lgScaleY = mRectPrgm.lgScaleY;
                final float lgScaleX = mRectPrgm.lgScaleX;
                mRectPrgm.ScaleFit = 0;
                mRectPrgm.MoveY = 0;
                mRectPrgm.MoveX = 0;
                mRectPrgm.lgScaleY = 1f;
                mRectPrgm.lgScaleX = 1f;

                mRectPrgm.drawSelf(bitmap);
                //绑定窗口
                EglEnv.swapBuffers(mHwEncoderSerface);
                mHwEncoder.EncoderCount++;

                mRectPrgm.ScaleFit = ScaleFit;
                mRectPrgm.MoveY = MoveY;
                mRectPrgm.MoveX = MoveX;
                mRectPrgm.lgScaleY = lgScaleY;
                mRectPrgm.lgScaleX = lgScaleX;
            }

            //==================绘制到屏幕===================================
            //清除颜色缓冲区
            if (!lgCleanColor(0, mWindowSurface, 0f, 0f, 0f)) return;

            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));

            if (EnableVR) {
                mRectPrgm.MoveY = 0;
                mRectPrgm.ScaleFit = 3;
                // In VR the aspect ratio comes from the stored bitmap's size; 1920×1080 on
                // 2000×1000 gives lgScaleY 0.5625.
                float w = mBitmap.getWidth();
                float h = mBitmap.getHeight();
                float Width = EglEnv.getWidth(mWindowSurface);
                float Height = EglEnv.getHeight(mWindowSurface);
                mRectPrgm.lgScaleX = 0.5f;
                mRectPrgm.lgScaleY = Width * h / w / Height * mRectPrgm.lgScaleX;
                mRectPrgm.MoveX = -0.25f;
                mRectPrgm.drawSelf(bitmap);
                mRectPrgm.MoveX = 0.25f;
                mRectPrgm.drawSelf(bitmap);
            } else {
                mRectPrgm.MoveY = 0;
                mRectPrgm.MoveX = 0;

                mRectPrgm.ScaleFit = 0;
                mRectPrgm.lgScaleY = 1f;
                mRectPrgm.lgScaleX = 1f;
                mRectPrgm.drawSelf(bitmap);
            }

            //绑定窗口
            EglEnv.swapBuffers(mWindowSurface);

            if (isScaleChange) {
                isScaleChange = false;
                if (Interface != null) {
                    Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
                }
            }
        }
    }

    /**
     * 设置VR
     */
    public synchronized void setEnableVR(boolean enable){
        // Acts only when the program exists and the value really changes, then redraws the last
        // content at once. In YUV mode the redraw goes through upDataDrawSelf from the stored
        // planes, so no recording pass happens.
        if(mRectPrgm!=null&& EnableVR !=enable) {
            EnableVR =enable;
            if(mRectPrgm.getDrawSelfMode() == lgRectangle.ModeRGB) {
                onDrawFrame(mBitmap);
            } else if(mRectPrgm.getDrawSelfMode() == lgRectangle.ModeYUV) {
                synchronized (mYUV) {
                    upDataDrawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
            }
            Log.i(TAG, "setEnableVR: "+mRectPrgm.getDrawSelfMode());
        }
    }

    /**
     * 设置镜像反转
     */
    public synchronized void setMirror(int mirror){
        // The mirror value is stored only when a program exists. It is pushed to the program by
        // the immediate redraw below.
        if (mRectPrgm == null) return;
        Mirror = mirror;
        if(mRectPrgm.getDrawSelfMode() == lgRectangle.ModeRGB) {
            onDrawFrame(mBitmap);
        }else if(mRectPrgm.getDrawSelfMode() == lgRectangle.ModeYUV) {
            synchronized (mYUV) {
                upDataDrawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
            }
        }
    }

    /**
     * Redraws from planes that are already filled, without copying anything. It uses fit mode 2 in
     * VR (drawing twice) and 0 otherwise, keeps whatever move and scale the program already has,
     * and rejects sizes below 1.
     */
    private void upDataDrawSelf(Buffer Y,Buffer U,Buffer V,int w,int h) {
        if (Y == null || U == null || V == null) return;

        if (!IsReady) return;
        if (mRectPrgm == null) return;

        if (w < 1 || h < 1) return;

        if(!lgCleanColor(0, mWindowSurface, 0f, 0f, 0f)) return;
        mRectPrgm.ScaleFit = 0;
        if (EnableVR) mRectPrgm.ScaleFit = 2;
        mRectPrgm.Mirror = Mirror;
        mRectPrgm.drawSelf(Y,U,V,w,h);
        if (EnableVR) {
            mRectPrgm.drawSelf(Y,U,V,w,h);
        }
        //绑定窗口
        EglEnv.swapBuffers(mWindowSurface);

        if (isScaleChange) {
            isScaleChange = false;
            if (Interface != null) {
                Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
            }
        }
    }

    // 截图
    public long lxSnapshot(int w, int h, String FileName) {
        // Reads w×h pixels from the bottom-left of the framebuffer bound in the current context
        // and saves them as a quality-100 JPEG. It returns -1 for bad arguments, -3 if writing
        // fails, and otherwise the total milliseconds taken.
        if((w <= 0) || (h <= 0) || (FileName == null))
        {
            return -1;
        }

        long ts1 = System.currentTimeMillis();

        long t1 = System.currentTimeMillis();

        // One int per pixel, since glReadPixels writes 4 RGBA bytes per pixel.
        IntBuffer intBuffer = IntBuffer.allocate(w * h);

        intBuffer.clear();
        long t2 = System.currentTimeMillis();

        //从当前读取帧缓冲区的像素，将它们复制到客户端的内存。
        EglEnv.mGL.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
        long t3 = System.currentTimeMillis();

        // GL rows start at the bottom, so they are copied in reverse into the top-first bitmap.
        int[] src = new int[w * h];
        for (int row = 0; row < h; row++) {
            // With h = 3, output row 0 reads from position 2·w, the top GL row, and row 2 reads
            // from position 0.
            intBuffer.position((h - 1 - row) * w);
            intBuffer.get(src, row * w, w);
        }
        long t4 = System.currentTimeMillis();

        Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        IntBuffer pixel = IntBuffer.wrap(src);
        // The ints are copied unchanged, so the RGBA bytes from GL land directly in the ARGB_8888
        // bitmap's memory.
        finalBitmap.copyPixelsFromBuffer(pixel);
        long t5 = System.currentTimeMillis();

        long t6;
        long t7 = 0;
        // try-with-resources closes the stream on success and on failure alike.
        try (FileOutputStream out = new FileOutputStream(FileName))
        {
            t6 = System.currentTimeMillis();

            //将Bitmap压缩成JPEG编码,质量为100%存储
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            t7 = System.currentTimeMillis();
            out.flush();
        } catch (Exception e)
        {
            e.printStackTrace();
            return -3;
        }

        long t8 = System.currentTimeMillis();

        Log.i(TAG, String.format(Locale.ENGLISH, "截图成功: %3d = %3d+%3d+%3d+%3d+%3d+%3d  %3d",
                (t8 - ts1),
                (t1 - ts1),
                (t2 - t1),
                (t3 - t2),
                (t4 - t3),
                (t5 - t4),
                (t8 - t5),
                (t7 - t6)));

        //这句通知系统刷新相册数据库
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + FileName)));

        // Total time since entry, which the log above also breaks down by step.
        return (t8 - ts1);
    }


    ///////////////////////////////////录像相关接口/////////////////////////////////////////////
    public String getRecPath() {
        return mRecPath;
    }

    public int getRecState() {
        if (mHwEncoder != null) {
            return mHwEncoder.getRecordState();
        } else {
            return 0;
        }
    }

    public long getRecTimeMs() {
        // Converts nanoseconds to whole milliseconds; 1,500,000,000 ns gives 1500.
        return DurRecTimeNs / 1000000;
    }

    /**
     * Passes a null file name and gives the callback to the encoder. startARecord does the
     * opposite: a file name and no callback.
     */
    public int startLRecord(int w, int h, lgHwEncoder.lgHwEncoderInterface Interface) {
        return createEncoder(w, h, null, Interface);
    }

    public int startARecord(int w, int h, String FileName) {
        return createEncoder(w, h, FileName, null);
    }

    /**
     * Starts only when no encoder exists and the surface is ready. It returns 0 when started, -1
     * when busy or not ready, and -2 when the encoder constructor throws IOException. Timing
     * resets, so the duration counts from the first frame drawn after the start.
     */
    public int createEncoder(int w, int h, String FileName, lgHwEncoder.lgHwEncoderInterface Interface) {
        Log.d(TAG, "mHwEncoder=="+(mHwEncoder != null)+"isready="+!IsReady+" pathName "+FileName);
        if (mHwEncoder == null && IsReady) {
            StartRecTimeNs = 0;
            DurRecTimeNs = 0;
            mRecPath = null;

            try {
                mHwEncoder = new lgHwEncoder(w, h, FileName);
            } catch (IOException e) {
                e.printStackTrace();
                mHwEncoder = null;
                return -2;
            }
            mRecPath = FileName;
            RecWidth = w;
            RecHeight = h;

            mHwEncoder.Interface = Interface;
            // Wraps the encoder's input surface in an EGL window surface, so the draw methods can
            // render recorded frames into it.
            mHwEncoderSerface = EglEnv.createWindowSurface(mHwEncoder.getInputSurface());
            mHwEncoder.start();
            Log.i("FboSurfaceCreated", "开始录像 Close: "+FileName);
            return 0;
        } else {
            Log.i("FboSurfaceCreated", "开始录像 Close: "+FileName);
            return -1;
        }
    }

    /**
     * Synchronized, so a draw never sees a half-cleared encoder. Errors while destroying the
     * encoder are only printed. After this, getRecState returns 0 and the record fields are zero
     * or null.
     */
    public void stopRecord() {
        Log.i(TAG, "停止录像: "+mRecPath);
        synchronized (this) {
            if (mHwEncoder == null) {
                return;
            }

            try {
                mHwEncoder.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHwEncoder=null;
            mHwEncoderSerface = null;

            StartRecTimeNs = 0;
            DurRecTimeNs = 0;
            RecWidth = 0;
            RecHeight = 0;
            mRecPath=null;
        }
    }
    
    //************************** MediaCodec 相关操作***************************

    /*
     * 功能: 初始化硬解码组件，系统后台处理硬解码。
     * 参数: 无
     * 返回值：返回true。
     */
    public boolean InitHwDecoder() {
        // The SurfaceTexture wraps the OES program's texture, and the decoder writes into a
        // Surface built on it. Each decoded frame therefore raises onFrameAvailable here. The
        // method returns true in every case.
        mOesProgram = new lgOesProgram();
        mOesProgram.surfaceCreated();
        mDecoderSft = new SurfaceTexture(mOesProgram.getTextureId());
        mDecoderSft.setOnFrameAvailableListener(this);

        mHwDecoder = new lgHwDecoder(new Surface(mDecoderSft));
        return true;
    }

    @Override
    public void lgHwDecoderOutput() {
        Log.i(TAG, "onFrameDecod: 解码输出");
    }

    /**
     * Runs on the thread that delivers the frame callback. It latches and draws at once instead of
     * posting to lgHandler.
     */
    private synchronized void  onDecoderSftFrameAvailable() {
        Log.i(TAG, "onFrameDecod: ------2");
        IsUpdateSurface = true;
        if(mDecoderSft != null) {
            mDecoderSft.updateTexImage();
            onDrawSftFrame(mDecoderSft);
        }
        Log.i(TAG, "onFrameDecod: ------3");
    }

    /*
     * 功能: 通过对 h264 数据解码，然后渲染到显示上。
     * 参数:
     *      h264    -   h264 数据存放区域。
     *      w       -   宽度。
     *      h       -   高度。
     *      ptsUs   -   时间戳(微秒)。
     * 返回值：无
     */
    public void lgHwDecoderH264(byte[] h264, int w, int h, long ptsUs) {
      Log.i(TAG, "onFrameDecod: ------4");
        // Frames are dropped without notice until InitHwDecoder has created the decoder.
        if (mHwDecoder != null) {
            mHwDecoder.onFrameDecod(h264, w, h, ptsUs);
        }
    }

    //===========================mView 参数调节============================
    //手势监测
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dCount is the attribute sent to the interface: 2 for a double tap, 4 while pinching, 5
        // on a release after a tap, drag or fling, and -1 when nothing is sent. A single tap
        // arrives later as 1 through MSG_SingleClick.
        int dCount = -1;
        int pointerCount = -1;

        // No glide thread after destroy() or a failed EGL setup, so touches are ignored then.
        if (!EnableTouches || mTthread == null) return true;

        // Any touch stops an automatic move in progress.
        resetActMove();

        //********手势移动
        pointerCount = event.getPointerCount();
        newPoint.set(event.getX(), event.getY());
        mTracker.addMovement(event);

        // The action is not masked, so the pointer-index cases below match only the exact
        // second-pointer down and the pointer-up codes listed.
        switch (event.getAction()) {
            //拖动
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a glide in progress.
                mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
                oldPoint.set(newPoint.x, newPoint.y);
                isPointer = 0;
                OldpointerCount = 0;
                mMoveCount = 0;
                Date d = new Date();
                long s = d.getTime();

                // Taps less than 300 ms apart add to the same click count. A down at 1000 ms and
                // another at 1250 ms keep counting toward a double tap.
                if ((s - ClickOldTime) >= 300) {
                    mClickCount = 0;
                }
                ClickOldTime = s;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                isPointer = 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isPointer = 0;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                isPointer = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (OldpointerCount == 0) {
                    mMoveCount++;
                    // A drag moves a quarter of the finger's movement with y flipped, then divides
                    // by 200. A 100 px move right gives dPoint.x = 25, so the offset grows by
                    // 0.125.
                    dPoint.set((newPoint.x - oldPoint.x) * 0.25f, (oldPoint.y - newPoint.y) * 0.25f);
                    if ((EnableGesture & LGEYE_ENGESTURE_H) != LGEYE_ENGESTURE_H) {
                        dPoint.x = 0;
                    }
                    if ((EnableGesture & LGEYE_ENGESTURE_V) != LGEYE_ENGESTURE_V) {
                        dPoint.y = 0;
                    }
                    setMoveAxexOfs(dPoint.x / 200, dPoint.y / 200);
                    oldPoint.set(newPoint.x, newPoint.y);
                    lgRequestRander();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (OldpointerCount == 0) {
                    // Ten or fewer move events count as a tap. A second quick tap cancels the
                    // pending single tap and reports a double; a first tap posts the single tap
                    // 300 ms later.
                    if (mMoveCount <= 10) {
                        dCount = 5;
                        mClickCount++;
                        if (mClickCount >= 2) {
                            mHandler.removeMessages(MSG_SingleClick);
                            mClickCount = 0;
                            lgOnDoubleClick();
                            dCount = 2;
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_SingleClick, 300);
                        }
                    } else {
                        dCount = 5;
                    }
                    //非双击时计算滑行速度
                    if (dCount == 5) {
                        // Velocity in px/s, capped at 8000. Above 400 px/s on either axis a glide
                        // starts and any pending single tap is cancelled. MoveVtPt is set equal to
                        // MovePt so that the first glide tick passes the same-sign check.
                        mTracker.computeCurrentVelocity(1000, 8000);
                        float xSpeed = mTracker.getXVelocity();
                        float ySpeed = mTracker.getYVelocity();
                        MovePt.set(xSpeed, ySpeed * -1); //Android坐标系y轴向下，所以需要取反
                        if ((Math.abs(MovePt.x) > 400) || (Math.abs(MovePt.y) > 400)) {
                            mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_SLIDE;
                        } else {
                            mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
                        }

                        if (mTthread.lgEyeGesture == Decelerate.LGEYE_GESTURE_SLIDE) {
                            mHandler.removeMessages(MSG_SingleClick);
                            MoveVtPt.set(MovePt.x, MovePt.y);
                        }
                    }
                } else {
                    dCount = 5;
                }
                break;
        }

        //********手势缩放
        Log.d(TAG, "缩放入口: " + event.getAction());
        // A pinch is handled only while the second finger is down and exactly two pointers are
        // present. OldpointerCount = 2 stops the rest of this gesture from also dragging or
        // flinging.
        if (isPointer == 1 && pointerCount == 2) {
            isScaleUp = true;
            Log.d(TAG, "缩放入口: ");
            OldpointerCount = 2;
            mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
            if ((EnableGesture & LGEYE_ENGESTURE_Z) == LGEYE_ENGESTURE_Z) {
                scaleGestureDetector.onTouchEvent(event);
            }
            dCount = 4;
        }

        // The double-tap report comes separately from the pinch and release reports below.
        if (Interface != null) {
            if (dCount == 2) {
                Interface.lgXxhViewCallbackTouchEven(lgXxhView.this, 2);
            }
        }

        if (Interface != null) {
            if (isPointer == 1 && pointerCount == 2) {
                Interface.lgXxhViewCallbackTouchEven(lgXxhView.this, dCount);
            }
        }

        // After a pinch, the release reports attribute 5 once, and isScaleUp is cleared so the
        // report is not repeated.
        if (Interface != null) {
            if (dCount == 5) {
                if (isScaleUp) {
                    isScaleUp = false;
                    Interface.lgXxhViewCallbackTouchEven(lgXxhView.this, dCount);
                }
            }
        }

        // Always consumes the event, including when touches are disabled.
        return true;
    }

    //事件函数
    private void lgOnDoubleClick() {
    }

    //===========================内部定义格式定义=========================
    //格式大小
    public static class lgSize {
        /**
         * Package-private float fields. The view's zoom math reads them directly.
         */
        float w = 0;
        float h = 0;

        public lgSize() {
            w = 0;
            h = 0;
        }

        public lgSize(float wvl, float hvl) {
            w = wvl;
            h = hvl;
        }

        public void set(float wl, float hl) {
            w = wl;
            h = hl;
        }

        public void set(lgSize pt) {
            w = pt.w;
            h = pt.h;
        }


        /**
         * For a 1080×1920 size this returns (540, 960).
         */
        public lgSize getCenter() {
            return new lgSize(w / 2, h / 2);
        }
    }

    //自动滑行过程
    public class Decelerate extends Thread {
        /**
         * Glide constants: a deceleration of 1500 px/s² opposes the velocity, and lgEyeDsSclec
         * scales each step's displacement before it becomes an offset.
         */
        private static final float lgEyeDsSclec = 0.05f;
        private static final int lgEyeAcceleration = 1500;
        private static final int LGEYE_GESTURE_NULL = 0;
        private static final int LGEYE_GESTURE_SLIDE = 1;
        private static final int LGEYE_GESTURE_ZOOM = 2;
        private static final int LGEYE_GESTURE_SCLICK = 3;
        private static final int LGEYE_GESTURE_ENLARGE = 4;
        private static final int LGEYE_GESTURE_NARROW = 5;

        /**
         * onTouchEvent sets this to SLIDE to start a glide or NULL to stop one. The loop sets it
         * back to NULL once neither axis keeps gliding.
         */
        public int lgEyeGesture = 0;
        /**
         * The loop runs while this is true. destroy clears it and also interrupts the sleep.
         */
        public boolean flag = true;

        private long dOldTimeMs = 0;
        private long MoveTimeMs = 0;

        @Override
        public void run() {
            // Each pass handles the automatic move, then one glide step, then sleeps 20 ms.
            while (flag) {
                long CurrentTimeMs = System.currentTimeMillis();

                //自身移动
                if ((MoveActX != 0) || (MoveActY != 0)) {
                    // Automatic moves step at most once every 20 ms and stop when the offset clamp
                    // stops any change.
                    if (CurrentTimeMs - MoveTimeMs >= 20) {
                        MoveTimeMs = CurrentTimeMs;
                        if (setMoveAxexOfs(MoveActX, MoveActY)) {
                            lgRequestRander();
                        } else {
                            MoveActX = 0;
                            MoveActY = 0;
                        }
                    }
                }

                // The first pass acts as if 1 ms had passed, so dt is never zero there.
                if (dOldTimeMs == 0) dOldTimeMs = CurrentTimeMs - 1;

                // tt is the reciprocal of the elapsed milliseconds; a 20 ms pass gives tt = 0.05,
                // which is used as the glide time step.
                float dt = (float) (CurrentTimeMs - dOldTimeMs);
                float tt = 1 / dt;
                dOldTimeMs = CurrentTimeMs;

                switch (lgEyeGesture) {
                    case LGEYE_GESTURE_SLIDE:
                        boolean xGliding = false;
                        boolean yGliding = false;
                        if ((EnableGesture & LGEYE_ENGESTURE_H) == LGEYE_ENGESTURE_H) {
                            xGliding = isDecelerationing(0, tt);
                        }
                        if ((EnableGesture & LGEYE_ENGESTURE_V) == LGEYE_ENGESTURE_V) {
                            yGliding = isDecelerationing(1, tt);
                        }
                        if ((!xGliding) && (!yGliding)) {
                            lgEyeGesture = LGEYE_GESTURE_NULL;
                        }
                        break;

                    default:
                        lgEyeGesture = LGEYE_GESTURE_NULL;
                        break;
                }

                //请求重绘
                if (lgEyeGesture != LGEYE_GESTURE_NULL) lgRequestRander();

                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    // An interrupt from destroy ends the thread.
                    break;
                }
            }
        }

        /**
         * The acceleration opposes the velocity's sign. New velocity v' = v + ft·a and
         * displacement = (v'² − v²)/(2a). With v = 1000, ft = 0.05 and a = -1500: v' = 925 and s =
         * 48.125.
         */
        private float GetDisplacement(int Dir, float ft) {
            float  a = 0;
            if (Dir==0) {
                if (MovePt.x>0) {
                    a= (float) (lgEyeAcceleration*-1.0);
                } else {
                    a= lgEyeAcceleration ;
                }
                MoveVtPt.x=MovePt.x+ft*a;
                return (float) ((Math.pow(MoveVtPt.x,2)-Math.pow(MovePt.x,2))/(2*a));
            } else {
                if (MovePt.y>0){
                    a= (float) (lgEyeAcceleration*-1.0);
                } else {
                    a= lgEyeAcceleration ;
                }
                MoveVtPt.y=MovePt.y+ft*a;
                return (float) ((Math.pow(MoveVtPt.y,2)-Math.pow(MovePt.y,2))/(2*a));
            }
        }

        /**
         * Stops an axis once the new velocity's sign differs from the previous one, meaning it has
         * passed zero. Otherwise it moves by s·0.05/200; s = 48.125 gives an offset of about
         * 0.012. A clamped offset also ends the axis.
         */
        private boolean  isDecelerationing(int Dir, float ft) {
            boolean  gliding = false;
            if (Dir==0) {
                gliding =IsSameSign(MoveVtPt.x, MovePt.x);
                if (gliding) {
                    MovePt.x=MoveVtPt.x;
                    float s = GetDisplacement(Dir,ft);
                    gliding = setMoveAxexOfs(s * lgEyeDsSclec / 200.0f, 0);
                }
            } else {
                gliding = IsSameSign(MoveVtPt.y, MovePt.y);
                if (gliding) {
                    MovePt.y=MoveVtPt.y;
                    float s = GetDisplacement(Dir,ft);
                    gliding= setMoveAxexOfs(0, s * lgEyeDsSclec / 200f);
                }
            }
            return gliding;
        }
        /**
         * Two zeros also count as the same sign.
         */
        private boolean IsSameSign(float v1, float v2) {
            if ((v1 > 0 && v2 > 0) || (v1 < 0 && v2 < 0) || (v1==0 && v2 == 0)) {
                return true;
            } else {
                return false;
            }
        }

    }

    //================lgXxh 功能扩展============================//
    public void lgRequestRander() {
        //发送渲染请求
        mHandler.sendEmptyMessage(MSG_UpdataDraw);
    }

    /**
     * Roll accumulates without wrapping. lgGetRoll reduces it modulo 360.
     */
    public void lgSetRoll(float a) {
        synchronized (this) {
            if (mRectPrgm == null) return;
            mRectPrgm.Roll += a;
            lgRequestRander();
        }
    }

    public float lgGetScalePercent() {
        if (mRectPrgm == null) return 0;

        // Position of the current scale within its range: min 1, max 4 and scale 2.5 give 0.5.
        return (mRectPrgm.lgScale-mRectPrgm.SclMin)/(mRectPrgm.SclMax-mRectPrgm.SclMin);
    }

    public float lgGetScale() {
        if (mRectPrgm == null) return 1;

        return mRectPrgm.lgScale;
    }

    public float lgGetXScale() {
        if (mRectPrgm == null) return 1;

        return mRectPrgm.getSclX();
    }

    public float lgGetYScale() {
        if (mRectPrgm == null) return 1;

        return mRectPrgm.getSclY();
    }

    public int lgGetRoll() {
        if(mRectPrgm == null) return 0;

        // Java % keeps the sign, so 450 gives 90 and -90 stays -90.
        return (int) (mRectPrgm.Roll % 360);
    }

    /**
     * Vpt is the focus in pixels from the window center, with y up. The scale step is clamped to
     * [SclMin, SclMax], and the pan is shifted so the focus stays still. It returns false when the
     * new scale sits within 0.00001 of either limit.
     */
    public boolean lgSetScale(float a, lgSize Vpt) {
        if (mRectPrgm == null) return false;

        //锁定中心偏移
        SclCpt.set(Vpt);
        //===========锁定缩放中心================//
        float Scl = a;
        float minScl = mRectPrgm.SclMin;
        Log.d(TAG, "lgSetScale: "+minScl+"  scale:"+mRectPrgm.lgScale+Scl);
        // Clamps the step. With scale 3.8, maximum 4 and a step of 0.5, the step becomes 0.2.
        if ((mRectPrgm.lgScale + Scl) <= minScl) {
            Scl = minScl - mRectPrgm.lgScale;
        } else if ((mRectPrgm.lgScale + Scl) >= mRectPrgm.SclMax) {

            Scl = mRectPrgm.SclMax - mRectPrgm.lgScale;
        }
        // Pan correction exists only for rolls of exactly 0, 90, 180 and 270. Any other value,
        // including negative ones, scales without moving.
        switch ((int) (mRectPrgm.Roll % 360)) {
            case 0:
                //当前偏移像素
                ICpt.set(mRectPrgm.getMoveX() * WinSize.w, mRectPrgm.getMoveY() * WinSize.h);
                Slpt.set(ICpt.w - Vpt.w, ICpt.h - Vpt.h);
                // Window 1000×1000, no move, Vpt.w = 200, scale 1 and step 0.5: Slpt.w = -200, so
                // the x offset changes by (-200·0.5/1)/1000 = -0.1.
                setMoveAxexOfs((Slpt.w * Scl / mRectPrgm.lgScale) / WinSize.w, (Slpt.h * Scl / mRectPrgm.lgScale) / WinSize.h);
                break;
            case 90:
                //当前偏移像素
                ICpt.set(mRectPrgm.getMoveY() * WinSize.w, mRectPrgm.getMoveX() * WinSize.h);
                Slpt.set(-Vpt.w - ICpt.w, ICpt.h - Vpt.h);
                setMoveAxexOfs((Slpt.w * Scl / mRectPrgm.lgScale) / WinSize.w, (Slpt.h * Scl / mRectPrgm.lgScale) / WinSize.h);
                break;
            case 180:
                //当前偏移像素
                ICpt.set(mRectPrgm.getMoveX() * WinSize.w, mRectPrgm.getMoveY() * WinSize.h);
                Slpt.set(-ICpt.w - Vpt.w, -ICpt.h - Vpt.h);
                setMoveAxexOfs((Slpt.w * Scl / mRectPrgm.lgScale) / WinSize.w, (Slpt.h * Scl / mRectPrgm.lgScale) / WinSize.h);
                break;
            case 270:
                //当前偏移像素
                ICpt.set(mRectPrgm.getMoveY() * WinSize.w, mRectPrgm.getMoveX() * WinSize.h);
                Slpt.set(-Vpt.w - ICpt.w, -ICpt.h - Vpt.h);
                setMoveAxexOfs((Slpt.w * Scl / mRectPrgm.lgScale) / WinSize.w, (Slpt.h * Scl / mRectPrgm.lgScale) / WinSize.h);
                break;
        }

        // Clamped again after adding, so floating-point rounding cannot leave the range.
        mRectPrgm.lgScale += Scl;
        if ((mRectPrgm.lgScale) <= minScl) {
            mRectPrgm.lgScale = minScl;
        } else if ((mRectPrgm.lgScale) >= mRectPrgm.SclMax) {
            mRectPrgm.lgScale = mRectPrgm.SclMax;
        }
        Log.d(TAG, "放大比例: "+mRectPrgm.lgScale+"  mRectPrgm.SclMin:"+mRectPrgm.SclMin);
        //回调函数
        if (Interface != null) {
            Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
        }

        return (!(Math.abs(mRectPrgm.lgScale - minScl) < 0.00001f) && !(Math.abs(mRectPrgm.lgScale - mRectPrgm.SclMax) < 0.00001f));
    }

    //自动放缩方向
    private boolean bEnlarge = true;

    /**
     * 自动放缩
     */
    public void lgAutoScale(float dsl) {
        // Zooms about the center by dsl in the current direction and reverses the direction on
        // reaching either limit, so repeated calls zoom in and out. The interface gets the scale
        // callback twice per call, once from lgSetScale.
        if (mRectPrgm == null) return;

        float minScl = mRectPrgm.SclMin;
        float Scl = 0f;
        if (bEnlarge) Scl = dsl;
        else Scl = - dsl;
        lgSetScale(Scl, new lgSize(0,0));

        if (mRectPrgm.lgScale >= mRectPrgm.SclMax || mRectPrgm.lgScale <= minScl) {
            bEnlarge = !bEnlarge;
        }

        lgRequestRander();

        //回调函数
        if (Interface != null) {
            Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
        }
    }

    public void setDefScale() {
        // Sets the program's DefShow flag and marks the scale as changed. It does not request a
        // redraw itself.
        if (mRectPrgm == null) return;
        mRectPrgm.DefShow=true;
        isScaleChange=true;
    }

    public void setScale(float sclperctn) {
        if (mRectPrgm == null) return;
        // Turns a fraction into a step: target = min + (max − min)·p. With min 1, max 4, p 0.5 and
        // current scale 1, the step is 1.5, applied about the last zoom focus.
        lgSetScale((mRectPrgm.SclMax-mRectPrgm.SclMin)*sclperctn+mRectPrgm.SclMin-mRectPrgm.lgScale,SclCpt);
        lgRequestRander();
        if (Interface != null) {
            Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
        }
    }

    public void setMaxScale(float MaxScale) {
        if (mRectPrgm == null) return;
        // A maximum below SclMin is ignored. The current scale is not clamped to the new maximum
        // until the next lgSetScale.
        if(MaxScale<mRectPrgm.SclMin) return;
        mRectPrgm.SclMax = MaxScale;
    }

    /**
     * Clamps Mx + dx to ±getOftDX() and My + dy to ±getOftDY(). With limit 0.3, Mx 0.25 and dx
     * 0.1, only 0.05 is applied. It returns true only if an applied step is larger than 0.0001,
     * which ends glides and automatic moves once they hit an edge.
     */
    public boolean setMoveAxexOfs(float dx, float dy) {
        if (mRectPrgm == null) return false;

        float OfsDX = mRectPrgm.getOftDX();
        float OfsDY = mRectPrgm.getOftDY();

        //限制偏移范围
        if (mRectPrgm.Mx + dx <= -OfsDX) {
            dx = -OfsDX - mRectPrgm.Mx;
        } else if (mRectPrgm.Mx + dx >= OfsDX) {
            dx = OfsDX - mRectPrgm.Mx;
        }

        if (mRectPrgm.My + dy <= -OfsDY) {
            dy = -OfsDY - mRectPrgm.My;
        } else if (mRectPrgm.My + dy >= OfsDY) {
            dy = OfsDY - mRectPrgm.My;
        }

        mRectPrgm.Mx = mRectPrgm.Mx + dx;
        mRectPrgm.My = mRectPrgm.My + dy;
        return (Math.abs(dx - 0) > 0.0001 || Math.abs(dy - 0) > 0.0001);
    }

    public void resetActMove() {
        MoveActX = 0;
        MoveActY = 0;
    }

    private class MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * OldDp is the finger span at the previous callback. mVSlpt is the focus measured from the
         * window center with y up: a 1000×2000 window and focus (700, 500) give (200, 500).
         */
        float OldDp = 0.0f;
        lgSize mVSlpt = new lgSize();

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            resetActMove();
            //ScaleGestureDetector.getCurrentSpan():获取两根手指之间的距离
            OldDp = detector.getCurrentSpan();
            lgSize centerPts = WinSize.getCenter();
            mVSlpt.set(detector.getFocusX() - centerPts.w, centerPts.h - detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float NewDp = detector.getCurrentSpan();
            // Each callback turns the change in span into a scale step: fingers spreading 60 px
            // add 0.2.
            lgSetScale((NewDp - OldDp) * 1.0f / 300, mVSlpt);
            Log.d(TAG, "onScale: "+(NewDp - OldDp) * 1.0f / 300);
            OldDp = NewDp;
            lgRequestRander();
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * lgXxhViewCallbackTouchEven receives 1 for a single tap, 2 for a double tap, 4 during a pinch
     * and 5 on release. Geterrors receives the text of exceptions caught while drawing YUV frames.
     */
    public interface lgXxhViewInterface {
        void lgXxhViewCallbackScaleChange(lgXxhView mView);

        void lgXxhViewCallbackTouchEven(lgXxhView mView, int attrib);

        void Geterrors(String msg);
    }

    /**
     * Fixed direct buffers for planar YUV420. Y holds 4096·3072 bytes and U and V a quarter of
     * that each, so the largest frame is 4096×3072 pixels; larger frames overflow during put.
     */
    private class lgYUV {
        private final lgSize mSize = new lgSize();
        public ByteBuffer Y = ByteBuffer.allocateDirect(4096 * 3072);
        public ByteBuffer U = ByteBuffer.allocateDirect(1024 * 3072);
        public ByteBuffer V = ByteBuffer.allocateDirect(1024 * 3072);

        public lgYUV() {
            mSize.set(0, 0);
            Y.order(ByteOrder.nativeOrder());
            U.order(ByteOrder.nativeOrder());
            V.order(ByteOrder.nativeOrder());
        }

        public void clear() {
            mSize.set(0, 0);
            Y.clear();
            U.clear();
            V.clear();
        }

        public int setYUV(byte[] YUV, int Width, int Height) {
            // The data must hold W·H·3/2 bytes; 640×480 needs 460,800.
            if (YUV == null || Width < 1 || Height < 1) return -1;
            //帧数据长度检查
            if (YUV.length < Width * Height * 3 / 2) {
                return -1;
            }

            clear();
            //设置图像大小
            mSize.set(Width, Height);

            //读取数据到缓存
            int Offset = 0;
            // Expected layout: W·H luma bytes, then W·H/4 bytes of U, then W·H/4 bytes of V. The
            // quarter uses integer division.
            int dLen = Width * Height;

            Y.put(YUV, Offset, dLen);
            Offset += dLen;
            dLen = Width * Height / 4;
            U.put(YUV, Offset, dLen);
            Offset += dLen;
            V.put(YUV, Offset, dLen);

            return 0;
        }

        /**
         * Width and height are kept as floats and truncated back to int here.
         */
        public int W() {
            return (int) mSize.w;
        }

        public int H() {
            return (int) mSize.h;
        }
    }
}
