package com.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lxTextImg;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.cybeRel;
import com.cybeRel.lxAnimation;
import com.cybeRel.lxWiFiUtil;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;
import java.util.Locale;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {

    /**
     * Static, so the value outlives this activity instance and is shared by every instance in the
     * process.
     */
    private static boolean isFirstLoadAPP = true; //是否为第一次打开APP

    private TextView Logcat;//调试信息，测试用

    private boolean IsFirstStart = true;//是否首次开始

    private Animation animation;    //提示文本的闪烁动画
    private lgStateBarView StateImg;    //电量、连接状态、录像状态
    private lgXxhView mPlyView;//视频源

    private FrameLayout ChanglView; //视频模式-大小图切换
    private FrameLayout GpsEditView;//图模式下图名称,删除和导航按钮
    private FrameLayout funcView;  //功能控制布局
    private FrameLayout TrkPotView;//起飞,返航,巡航点布局
    private FrameLayout HraeView; //模拟手柄

    private lxBtn RecPhotoMode, RecPhotoBtn, AlbumBtn, HomeBtn;//拍照,录像,图传
    private lxBtn TakeOffLandBtn, ModelBtn, EditBtn; //起飞/降落,模式,录像/拍照
    private lxTextImg batImg, SigImg, gesTimer; //电池,信号,手势拍照计时
    private lxImg GpsDeleteBtn, GpsSubmitBtn;//GPS标注按钮
    private lgHraeSlider LHraeSl, RHraeSl; //控制左右摇杆
    private lgHDPanelView HDPanel;  //地面风格的设置控件

    private lxPathView mPathView;   //绘制路径的视图
    private enum PathModel { Close, Point, Track, Back }; //标记模式
    private PathModel mPathModel = PathModel.Close;//当前标注的类型
    private boolean PathModeIsOpen = false;//标注是否开启

    private TextView lPowerTx, SearchBtn, GpsPath, ADTx, Save;  //标注，状态，图切换
    private lxPtzSlider mPtzSlider; //云台俯仰调节
    private int Type = 0;  //提示文本类型

    private int CtrlSet = 0;    //控制方式, 2: 显示模拟摇杆
    private View touchview;   //手势控制云台
    private lgPro mPro = lxSigPro.getLogicInstance();       //逻辑单例
    public final lxSMRule mRule = new lxSMRule();   //得到私有规则;

    //图切换相关
    private boolean isShowDefBg = false;
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();
    private FrameLayout mMapView;
    private boolean isMapMode = false;
    private boolean isFirstlow=true;
    private enum PlayMapMode { Play, Map }
    /**
     * Size of the small corner view. It stays 0 until set, and the map-mode layout is skipped
     * while either value is 0.
     */
    private float LitVW = 0.0f, LitVH = 0.0f;

    //gps
    private String GpsDistanceText = "N/A", GpsHeightText = "N/A";

    //手势拍照/录像
    private boolean enableHand = true;
    private boolean isHandPhoto = false;
    private long HandTs = 0L;
    private int Count = 0;
    private int mFlipCount = 0;
    private int mW = 0, mH = 0;

    private int isSetCfigFlag = 1;
    private int setFenceNum = 0; //SetFence


    /**
     * Null or empty arguments keep the previous text, so a caller can update just one of the two
     * values.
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
        // Each label is padded by 12 minus 1.5 per value character, plus 2 when the other value is
        // longer. With both values "N/A": pad = (int)(12 - 4.5) = 7, which gives "H:     N/A".
        hPad = (int) (textSize - GpsHeightText.length() * 1.5f) + (GpsDistanceText.length() - GpsHeightText.length() >= 1 ? 2 : 0);
        dPad = (int) (textSize - GpsDistanceText.length() * 1.5f) + (GpsHeightText.length() - GpsDistanceText.length() >= 1 ? 2 : 0);
        // The unit "M" is added only to real values, never to "N/A".
        String sText = "%-" + dPad + "s%s" + (!"N/A".equals(GpsDistanceText) ? "M" : "");
        String infoStr = String.format(Locale.ENGLISH, "%-" + hPad + "s%s" + ("N/A".equals(GpsHeightText) ? "" : "M") + "\n" + sText, "H:", GpsHeightText, "D:", GpsDistanceText);

        SpannableStringBuilder infoSpann = new SpannableStringBuilder(infoStr);

        // The span covers only the letter, not the colon.
        infoSpann.setSpan(new StyleSpan(Typeface.BOLD), infoStr.indexOf("H:"), infoStr.indexOf("H:") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        infoSpann.setSpan(new StyleSpan(Typeface.BOLD), infoStr.indexOf("D:"), infoStr.indexOf("D:") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ADTx.setText(infoSpann);
        // The text size follows Vx, so it scales with the screen width.
        ADTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016f);
    }

    //PlayMapMode.Play  PlayMapMode.Map
    private void onSetPlayMapMode(PlayMapMode mode, boolean isCameraDef) {
        // The tag is the only record of the current mode, and onCheckPlayAndMapMode reads it back.
        ChanglView.setTag(mode);
        isMapMode = mode.equals(PlayMapMode.Map);

        if (isMapMode) {
            if (LitVW > 0 && LitVH > 0) {
                // Example: LitVH 200 gives buttons 80 high and 200 wide. Save sits 1.5 heights
                // above SearchBtn, which leaves half a height between them.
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
            // The video is placed on top of the full-screen map as the corner view.
            mPlyView.bringToFront();
        } else {
            float targetSize = LitVH * 0.45F;
            cybeRel.setViewFLayout(0, 0, Vx, Vy, mPlyView);
            cybeRel.setViewFLayout(0.0f, Vy - LitVH, LitVW, LitVH, mMapView);
            // A zero size hides SearchBtn and Save in play mode.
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

        // Only leaving map mode closes the path mode. onSetGpsPathModelOpen switches to map only
        // when opening, so the two methods never call each other in a loop.
        if (!isMapMode) {
            onSetGpsPathModelOpen(mPathModel, false);
        }

        Log.i("ActStPlay", "当前大图模式为: " + mode + "  isCameraDef:" + isCameraDef + "  isFollow:" + !isMapMode);
    }

    private void onSetRightBtnVit(boolean isMapMode) {
        mPtzSlider.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        RecPhotoBtn.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        RecPhotoMode.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        AlbumBtn.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        EditBtn.setVisibility(!isMapMode ? View.VISIBLE : View.GONE);
    }

    // 显示隐藏轨迹(Gps线路) 与 标注(flagView)视图
    private void onSetGpsPathModelOpen(PathModel lineType, boolean isOpen) {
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

        // The path drawing view appears only in map mode, for a track, before any mark has been
        // placed.
        mPathView.setVisibility(onCheckPlayAndMapMode(PlayMapMode.Map) && mPathModel == PathModel.Track && mMapUtil.getMarksCount() == 0 ? View.VISIBLE : View.GONE);

        // 显示/隐藏 巡航起飞/降落按钮 (开启标注模式,巡航模式下显示)
        boolean isGpsPath = onCheckPlayIsGpsPath();

        // Opening a path mode forces map mode first. isMap below is read after this switch.
        if (!onCheckPlayAndMapMode(PlayMapMode.Map) && isOpen) {
            onSetPlayMapMode(PlayMapMode.Map, true);
            Log.d("ActStPlay", "openmapplay");
        }

        boolean isMap = onCheckPlayAndMapMode(PlayMapMode.Map);
        TrkPotView.setVisibility((isGpsPath || isMap) && isOpen && (mPathModel != PathModel.Point || mPathModel != PathModel.Track) ? View.VISIBLE : View.GONE);
    }


    // 退出巡航模式
    private void onSetExitCruiseMode() {
        Log.w("ActStPlay", "退出 " + mPathModel + " 模式, 清除标注");

        onSetCleanMarkerList();
        onSetGpsPathModelOpen(PathModel.Close, false);
        onSetModelBtnState(false);

        // Only while cruising is the cancel message shown and isCancel set.
        if (mRule.mGpsInFo.getFlight_mode() == 4) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_CancelTrack));
            isCancel = true;
        }

    }
    private void onSetCleanMarkerList() {
        mMapUtil.setCleanMarkerList();
        onSetGpsEditEnable(false);
    }

    /* 标注模式布局设置 */
    private void onSetGpsEditViewState() {
        boolean isPlayMode = onCheckPlayAndMapMode(PlayMapMode.Play);
        // Flight mode 4 is treated as cruising throughout this class.
        boolean isCurise = mRule.mGpsInFo.getFlight_mode() == 4;

        // 当前标注模式，并显示图模式且不在巡航时   显示标注工具
        GpsEditView.setVisibility(!isPlayMode && mPathModel != PathModel.Close && !isCurise ? View.VISIBLE : View.GONE);
        // Delete and submit are enabled only when at least one mark exists.
        onSetGpsEditEnable(mMapUtil.getMarksCount() > 0);
    }

    // 设置标注按钮是否可用
    private void onSetGpsEditEnable(boolean isEnable) {
        GpsDeleteBtn.setEnable(isEnable);
        GpsSubmitBtn.setEnable(isEnable);
    }

    private boolean onCheckPlayIsGpsPath() {
        boolean playMode = onCheckPlayAndMapMode(PlayMapMode.Play);
        return mRule.mGpsInFo.getFlight_mode() == 4;
    }

    private boolean onCheckPlayAndMapMode(PlayMapMode desMode) {
        // Before the first mode is set, the tag is not a PlayMapMode, so both the Play and the Map
        // checks return false.
        Object obj = ChanglView.getTag();
        return obj instanceof PlayMapMode && ((PlayMapMode) obj).equals(desMode);
    }


    //up btn img
    private void onUpPower(int power, int rth) {
        // Power below 40 leaves the previous state unchanged. Because it is checked last, rth == 1
        // overrides any level with state 3.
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
        this.Type = Type;
        try {
            // Flashing starts only if no animation exists. cancelSpark clears the animation, so
            // the next warning starts a new one.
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
        // Types other than 1 and 2 get color 0, which is fully transparent.
        lPowerTx.setTextColor(Type == 1 ? Color.BLACK : Type == 2 ? Color.RED : 0);
        // The home button shows as selected only while returning.
        HomeBtn.Init(Type == 1, Type == 1 ? R.mipmap.return_sel : R.mipmap.gohome_nor, Type == 1 ? R.mipmap.return_sel : R.mipmap.gohome_sel);
    }

    private void onSetTakeOffLandState(boolean FlyState, boolean isAuto,boolean can) {
        TakeOffLandBtn.Flag = FlyState;
        // On the ground, the takeoff icon or the lock icon is chosen by can.
        int nNor = FlyState ? R.mipmap.land_nor : can ? R.mipmap.takeoff : R.mipmap.takeoff_lock;
        int Sel = FlyState ? R.mipmap.land_sel : can ? R.mipmap.takeoff : R.mipmap.takeoff_lock;
        // The button is selected only when flying under auto control.
        TakeOffLandBtn.Init(isAuto && FlyState, nNor, Sel);
    }


    private void onSetModelBtnState(boolean IsPlay) {
        ModelBtn.Flag = IsPlay;
        int Sel = IsPlay ? R.mipmap.founctionbtn_sel : R.mipmap.founctionbtn_nor;
        int nNor = !IsPlay ? R.mipmap.founctionbtn_n : R.mipmap.founctionbtn_sel;
        ModelBtn.Init(IsPlay, Sel, nNor);
    }

    private void onSetHraeSlBgImg(int setMode){
        // Mode 1 swaps the left and right backgrounds.
        LHraeSl.setBgImg(setMode==1 ? R.mipmap.slider_rbg : R.mipmap.slider_lbg);
        RHraeSl.setBgImg(setMode==1 ? R.mipmap.slider_lbg : R.mipmap.slider_rbg);
    }

    private boolean onSliderChange(){
        // This is an exact compare against the center 0.5, so any stick off center counts as a
        // change.
        if (RHraeSl.xPercent() != 0.5f || LHraeSl.xPercent() != 0.5f || RHraeSl.yPercent() != 0.5f || LHraeSl.yPercent() != 0.5f)
            return true;
        return false;
    }

    private void onGetDevConfig() {

        isSetCfigFlag = 1;

        // 当前参数  玩机模式 白平衡 (3因子加载)
        String nval = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet, cybeRel.TimeLong2Str("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs()));
        mPro.SetCfg(lgPro.lgExtendCfg.getKId(), nval);
        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId()); // 网络信息    在线 离线 配对
        mPro.GetCfg(lgPro.lgStrSet.getKId());// 返航距离 返航高度
    }

    private void onParseSrlDataCbk(byte[] data) {

        // Null packets are dropped before logging or parsing.
        if (data == null) return;

        cybeRel.lgShowByteArray("回传", true, data, data.length);
        mRule.onParseAckData(data);
    }

    private boolean isCancel = false;

    private boolean checkRecStateIsStart(){
        Log.d("recstate", "recstate=="+mPro.RecState());
        // Any nonzero record state counts as recording.
        return mPro!=null  &&  (mPro.RecState() != 0);
    }

    //获取当前机载录像时间
    private long getRecTimeMs() {
        return mPro!=null? mPro.RecTimes() : 0L;
    }

    //文本闪烁
    private void onTextSpark(TextView tvText) {
        animation = lxAnimation.Alpha(1, 0.0f, 1000L, tvText, null);
    }

    private void cancelSpark(){
        if(animation == null) return;
        animation.cancel();
        animation = null;
    }

    // 手势拍照/录像
    private void onGestureRecPhoto(String ret) {
        if (ret == null) return;

        Log.d("ActStPlay", "onGestureRecPhoto: " + ret + "  ," + Count);
        long nowTs = System.currentTimeMillis();
        // 拍照倒计时中
        if (isHandPhoto) {
            RecPhotoMode.setSel(false);
            RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
            int timerState = gesTimer.GetState();
            Log.d("ActStPlay", "handleMessage: " + timerState);
            // At 0 the screenshot is taken and the timer is put back to idle state 3.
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
            enableHand = true;
            Count = 0;
        }
        if (!enableHand) return;

        // 开始拍照倒计时
        if (ret.equals(lxGesture.lxBox.classNamestrs[3]) && gesTimer.GetState() == 3 && !isHandPhoto) {
            enableHand = false;
            isHandPhoto = true;
            HandTs = nowTs;
            gesTimer.setVisibility(View.VISIBLE);
            Log.d("ActStPlay", "onGestureRecPhoto: " + gesTimer.GetState());
        }
        // 开始/停止录像
        if (ret.equals(lxGesture.lxBox.classNamestrs[2])) {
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
        Log.d("ActStPlay", "onCntStateCbk: " + state);
        // State 5 opens the stream. Every other state resets the indicators to their disconnected
        // look.
        if (state == 5) {
            Log.i("ActStPlay", "打开流: " + dev.StPlay(-1));
            isShowDefBg = true;
            mPlyView.setDefScale();
            mMapUtil.searchAircraftClean();
            isFirstlow = true;
        } else {
            // 连接断开 恢复默认显示
            batImg.setState(4);
            // The next connection is handled as a first start again.
            IsFirstStart = true;
            SigImg.setState(2);
            setGpsSpeedText("N/A", "N/A");
            setGpsHDText("N/A", "N/A");
            onSetTipsText(0);
            StateImg.setState(2, 0);
        }
    }

    @Override
    public void onStreamCbk(lgPro dev, lgPro.lgFrameInFo fif) {
        if (dev != null && fif != null && mPlyView != null) {
            Log.d("ActStPlay", "onStreamCbk: " + fif.FrameType);
            // 首次出流时设置围栏
            if (isFirstLoadAPP && setFenceNum == 0) {
                setFenceNum++;
                HDPanel.getLocalValue(HDPanel.oldValue);
                onAddCmdInFoTime("设置围栏", 350L, 2, lxSMRule.MsgId.SetFence,
                        mRule.setFence(HDPanel.oldValue.Height, HDPanel.oldValue.Distance, null, (byte) -56, mSetCfigCbk));
            }
            try {
                // Frames are dropped while mFlipCount is positive. This happens after the fence
                // check, so skipped frames can still trigger it.
                if (mFlipCount > 0) {
                    mFlipCount--;
                    return;
                }
                // A resolution change resets the view scale.
                if (mW != fif.W || mH != fif.H) {
                    mW = fif.W;
                    mH = fif.H;
                    mPlyView.setDefScale();
                }
                // Type 0 is H.264 for the hardware decoder, type 1 an encoded image for
                // BitmapFactory, and type 2 a raw buffer with its size.
                if (fif.FrameType == 0) {
                    mPlyView.lgHwDecoderH264(fif.FrameBuf, fif.W, fif.H, fif.Pts);
                } else if (fif.FrameType == 1) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(fif.FrameBuf, 0, fif.FrameBuf.length);
                    mPlyView.onDrawFrame(bitmap);
                } else if (fif.FrameType == 2) {
                    mPlyView.onDrawFrame(fif.FrameBuf, fif.W, fif.H);
                    if (mWifiUtil != null) {
                        // The WiFi signal icon is refreshed only on type 2 frames.
                        SigImg.setState(mWifiUtil.checkWifiState());
                    }
                }
            } catch (Exception e) {
                // A frame that throws is logged to the debug view and skipped.
                Logcat.append("4:" + e.toString() + "\n");
            }
            Log.d("ActStPlay", "frametype==" + fif.FrameType);
        }
    }

}
