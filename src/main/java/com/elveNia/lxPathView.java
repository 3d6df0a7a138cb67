/*
 * A drawing surface that records a finger stroke twice: as a smoothed Path for display and as a
 * point list for animation. While the user draws, the point list is filled in so neighbouring
 * points are no more than about 20 px apart. A worker thread walks the list every 50 ms, moving a
 * red marker and reporting each step's offset through CmdCbk. It posts redraw and reset requests
 * through a handler that holds the view weakly. A new touch stops any running thread before the
 * shared point list is reset.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxPathView extends View {
    public static final String TAG = "lxPathView";
    /**
     * The minimum movement per axis before a touch sample is recorded, and also the spacing used
     * when filling gaps between points.
     */
    public static final float eStep = 20.0F;


    public interface CmdCbk {
        void onlxPathViewTouchEvent(lxPathView pathView, int event);
        void onlxPathViewCmdCbk(lxPathView pathView, PointF pointF);
    }
    public CmdCbk mCmdCbk = null;


    /**
     * Runs invalidate and clean on the thread whose looper created it rather than on the animation
     * thread; a message that arrives after the view has been collected does nothing.
     */
    private static class lxHandler extends Handler {
        private WeakReference<lxPathView> mWeakView;
        private static final String TagLong = "TAGLONG";
        private static final int eMsgTimeOut = 1;
        private static final int eMsgClean   = 2;

        private lxHandler(lxPathView view) {
            mWeakView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle=msg==null?null:msg.getData();
            long ExTime=bundle==null?0:bundle.getLong(TagLong);
            lxPathView mView = mWeakView.get();
            if (msg == null || mView == null) return;
            switch (msg.what) {
                case eMsgTimeOut: mView.invalidate(); break;
                case eMsgClean: mView.clean();  break;
            }
        }
        public void SendMsg(int what, Object obj, long ExTime) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            Bundle bundle = new Bundle();
            bundle.putLong(TagLong, ExTime);
            message.setData(bundle);
            lxHandler.this.sendMessage(message);
        }
    }

    // 自定义几何数据类
    private class Custom {
        /**
         * Running sum of the straight-line distances between raw samples, not between the inserted
         * points.
         */
        private double distance = 0;
        public boolean IsGo = false;
        /**
         * Index of the next point the animation thread will show.
         */
        public  int Ofx = 0;//运行偏移坐标
        public PointF oPt=null;//上一个像素点
        public PointF DrawPt=new PointF();
        private final List<PointF> mList = new ArrayList<>();// 轨迹数据

        public void reset() {
            distance = 0;
            IsGo = false;
            Ofx = 0;
            mList.clear();
        }

        public void add(float x, float y)
        {
            // On the first call the list is empty, so get returns null and the point is simply
            // added.
            PointF p0 = get(mList.size() - 1);
            PointF mp = new PointF(x, y);

            if (p0 != null) {
                double dfx = Math.pow(mp.x - p0.x, 2);
                double dfy = Math.pow(mp.y - p0.y, 2);
                double d = Math.sqrt(dfx + dfy);
                distance += d;
                if (d > eStep * 2 + 2) // 调整采样精度，增加坐标密度，平滑轨迹
                {
                    // Example: from (0,0) to (100,0), d is 100, which is over 42, so cnt is 5 and
                    // each step is 20; (20,0) to (80,0) are inserted, then (100,0) is added below.
                    // A gap of 42 or less is added without fill.
                    int cnt = (int) (d / eStep);

                    float xstp = (mp.x - p0.x) / cnt;
                    float ystp = (mp.y - p0.y) / cnt;

                    PointF pt = new PointF(p0.x + xstp, p0.y + ystp); // 新的坐标点
                    for (int n = 1; n < cnt; n++)
                    {
                        mList.add(new PointF(pt.x, pt.y));
                        pt.set(pt.x + xstp, pt.y + ystp);
                    }

                    Log.i("dfe", String.format(Locale.ENGLISH, "count:    %6.2f  %3d/%-3d", d, cnt, mCustom.size()));
                }
            }
            mList.add(mp);
        }

        public PointF get(int idx) {
            return (idx < 0 || idx >= mList.size()) ? null : mList.get(idx);
        }
        public int size() {
            return mList.size();
        }
    }

    // 动画线程
    private class MyThread extends Thread {
        private static final long T1000ms = 1200;
        private static final double pxPs = 0.001;
        public boolean IsExit = false;
        private long Tms;
        private double distance = 0;
        private double dtDist = 0;
        private long Delay = 1;
        private long TimeOut = 0;
        private long OldTimeOut=0;

        @Override
        public void run() {
            // mSleep returns true when the thread is interrupted, so setThread can stop the loop
            // as well as set IsExit.
            while (!IsExit&&!mSleep(50))
            {
                long TMs=System.currentTimeMillis();
                if(mCustom.IsGo&&mCustom.Ofx>=0&&mCustom.Ofx<mCustom.size())
                {
                    PointF pt=mCustom.get(mCustom.Ofx);
                    mCustom.DrawPt.set(pt.x,pt.y);
                    // The first point has no predecessor, so no command is sent for it.
                    if(mCustom.Ofx==0){
                        Delay=1;
                    }else if(mCustom.Ofx>0){
                        Delay=50;
                        dtDist=onSendCmd(mCustom);
                        distance += dtDist;
                    }
                    mCustom.Ofx++;
                    mCustom.oPt=pt;
                    // The redraw goes through the handler because invalidate belongs to the UI
                    // thread, not this worker.
                    mHdl.sendEmptyMessage(lxHandler.eMsgTimeOut);
                }else{
                    // Once the index passes the end, or IsGo is false, the thread stops, posts a
                    // reset and reports a zero offset. Callbacks here run on this worker thread.
                    IsExit=true;
                    mHdl.sendEmptyMessage(lxHandler.eMsgClean);
                    if(mCmdCbk!=null) mCmdCbk.onlxPathViewCmdCbk(lxPathView.this,new PointF(0,0));
                }
            }
        }
        private boolean mSleep(long mTimeout) {
            try {
                Thread.sleep(mTimeout);
            } catch (InterruptedException ex) {
                return true;
            }
            return false;
        }
        private double onSendCmd(Custom custom) {
            if (custom.Ofx < 0 || custom.Ofx >= custom.size()) return 0;
            // Y is reversed so that a positive value means upward on screen; from (100,200) to
            // (120,180) the offset is (20,20) with a length of about 28.3.
            PointF PtDis = new PointF(
                    custom.DrawPt.x-custom.oPt.x,
                    custom.oPt.y-custom.DrawPt.y
            );

            if(mCmdCbk!=null) mCmdCbk.onlxPathViewCmdCbk(lxPathView.this,PtDis);
            return Math.sqrt(
                    Math.pow(PtDis.x, 2) +
                    Math.pow(PtDis.y, 2)
            );
        }
    }

    public lxPathView(Context cntx) {
        super(cntx);
        Init(cntx);
    }

    public lxPathView(Context cntx, AttributeSet attrs) {
        super(cntx, attrs);
        Init(cntx);
    }

    public lxPathView(Context cntx, AttributeSet attrs, int defStyleAttr) {
        super(cntx, attrs, defStyleAttr);
        Init(cntx);
    }

    private final Custom mCustom = new Custom();
    private final Paint mGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final lxHandler mHdl = new lxHandler(this);
    /**
     * mGPaint draws the stroke; with round caps and a 50 px width, mTPaint makes drawPoint render
     * a 50 px red dot.
     */
    public void Init(Context context) {
        mGPaint.setAntiAlias(true);
        mGPaint.setStyle(Paint.Style.STROKE);
        mGPaint.setStrokeWidth(8);
        mGPaint.setColor(Color.BLACK);

        mTPaint.setColor(Color.RED);
        mTPaint.setStrokeJoin(Paint.Join.ROUND);
        mTPaint.setStrokeCap(Paint.Cap.ROUND);
        mTPaint.setStrokeWidth(50);
    }

    private boolean IsClean=false;
    public void clean() {
        // Clearing IsTouch makes the rest of the current gesture be ignored until the next down.
        IsTouch=false;
        IsClean=true;
        mPath.reset();
        mCustom.reset();

        invalidate();
        Log.i(TAG, "clean: ");
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // After clean, exactly one frame is skipped and the flag is cleared for later draws.
        if(IsClean){
            IsClean=false;
            return;
        }
        canvas.drawPath(mPath, mGPaint);
        if (mCustom.IsGo) canvas.drawPoint(mCustom.DrawPt.x, mCustom.DrawPt.y, mTPaint);
    }

    private PointF OldPt=new PointF();
    private boolean IsTouch=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any running animation thread is stopped before the shared point list is reset.
                setThread(false);
                OldPt.set(x,y);
                mPath.reset();
                mPath.moveTo(OldPt.x, OldPt.y);
                mCustom.reset();
                mCustom.add(x, y);
                invalidate();
                IsTouch=true;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!IsTouch) break;
                float dx = Math.abs(x - OldPt.x);
                float dy = Math.abs(y - OldPt.y);
                // Samples closer than 20 px on both axes are dropped; from (0,0), a move to
                // (15,25) passes because of y.
                if (dx >= eStep || dy >= eStep)
                {
                    float mx=(OldPt.x+x)/2;
                    float my=(OldPt.y+y)/2;
                    // Using the previous sample as the control point and the midpoint as the end
                    // gives a smooth curve through successive midpoints.
                    mPath.quadTo(OldPt.x, OldPt.y, mx,my);
                    OldPt.set(x,y);
                    mCustom.add(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(!IsTouch) break;
                IsTouch=false;
                // A straight segment joins the last midpoint to the point where the finger lifted.
                mPath.lineTo(x, y);
                mCustom.add(x, y);
                if(mCustom.size()>0){
                    // The animation marker starts at the first recorded point.
                    mCustom.DrawPt.set(mCustom.get(0).x,mCustom.get(0).y);
                }
                invalidate();
                break;
        }
        // Every action is reported with its raw code, including ones ignored above.
        if(mCmdCbk !=null) mCmdCbk.onlxPathViewTouchEvent(this,event.getAction());
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * Returns the internal list itself, so later touches and resets change what the caller holds.
     */
    public List<PointF> getPointList(){
        return mCustom.mList;
    }

    // 控制动画线程状态
    private MyThread mThread=null;
    /**
     * An existing thread is always flagged and interrupted before it is dropped; passing true then
     * starts a new one.
     */
    private void setThread(boolean open){
        if(mThread!=null){
            mThread.IsExit=true;
            mThread.interrupt();
            mThread=null;
        }
        if(open){
            mThread=new MyThread();
            mThread.start();
        }
    }
}
