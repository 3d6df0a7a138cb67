package com.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.FenriBex.lxImgSetView;
import com.FenriBex.lxTextImg;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lx2ImgSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The numeric ids passed to mDialog, such as 101, 105, 110 and 116, tell the prompts apart.
 */
public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {

    /**
     * This is static, so it is shared by every instance. It is false for 2000 ms after a recording
     * is stopped, and during that time the record button ignores taps.
     */
    private static boolean startClickRec = true;

    /**
     * These two static lists outlive any single instance. Save writes both and then clears them.
     */
    public static List<lxGps.lxLoc> point = new ArrayList<lxGps.lxLoc>();
    public static List<lxSMRule.lxPt> pointed = new ArrayList<lxSMRule.lxPt>();

    private TextView SdCapacity;    //SD
    private TextView CircleBtn, GpsPath, PointBtn, KnowBtn;
    private TextView TrackBtn, Save, Speed, Vr3D, ADTx;
    private TextView Logcat, SearchBtn;

    private lxImg GestureBtn;
    private lxBtn EditBtn, RecPhotoMode,
            AlbumBtn, ImgSetBtn, RecPhotoBtn/*拍摄*/,
            HomeBtn;

    private lgSelView landBox;
    private lxBtn ModelBtn;
    private lxBtn TakeOffLandBtn;
    private lgXxhView mPlyView;
    private FrameLayout CtrlMainView, funcView;
    private FrameLayout ChanglView, IntrcutView;
    private lxImg droneSet;
    private lxImg GpsDeleteBtn, GpsSubmitBtn;//轨迹删除，提交轨迹
    private lxHTextBtn SpeedMode;
    private lxImgSetView ImgSetView;

    private lxTextImg SigImg;
    /**
     * These flags are only set by the handlers in this file. Nothing here sends a command for them
     * directly.
     */
    private boolean cancelLand, unLock;//取消降落,未解锁
    private boolean isHome;
    private boolean isCancel;
    private boolean isLand;

    private boolean mHasGpsSingal, isWeiLanIsOpen, havalocated;
    private boolean isGPSOnOff, isSDRec;
    private boolean isMapMode;
    private lxPathView mPathView;
    private lxImg mReturnBtn;

    private TextView followBtn;
    private PlyaViedo mp4;
    private View touchview;

    private PathModel mPathModel = PathModel.Close;
    private boolean PathModeIsOpen = false;
    private SpMode spMode = SpMode.Low;

    private lgPro mPro = lxSigPro.getLogicInstance();

    private double localon, localat;
    public final lxSMRule mRule = new lxSMRule();

    private lgHDPanelView HDPanel;//围栏面板
    private int distance = 0;
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();


    private FlyLog mFlyLog = FlyLog.getInstance();
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();

    private int count = 0;
    private long clkTS = 0L;
    private final MyHandler mHandler = new MyHandler(this);
    private boolean isCheckMapType = true;
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();
    private lxDialog mDialog = lxDialog.getInstance();


    private enum PathModel {
        Close, Point, Track, Back
    }

    private enum SpMode {
        Low, Mid, Fast
    }

    private enum PlayMapMode {
        Play, Map
    }

    /**
     * This wires every listener, so all the view fields must already be assigned. Calling
     * setOnClickListener on a null field throws.
     */
    private void onClick() {
        Save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is written unless both lists hold at least one entry.
                if ((point.size() == 0) || (pointed.size() == 0)) {
                    return;
                }
                Log.d("ActStPlay", "日志路线==" + getApplicationContext().getPackageResourcePath());
                LgFile.createFile(lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"));
                LgFile.writefile(point, pointed, lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"), cybeRel.TimeLong2Str(null, System.currentTimeMillis()));
                cybeRel.lgShowMsg(ActStPlay.this, "坐标数据保存成功！请不要重复保存！");
                // Clearing after the write stops the same points from being appended again on the
                // next save.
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
        SigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fifth tap that comes within 500 ms of the one before it sends message 0x1001
                // and resets the counters. For example, taps at 0, 200, 400, 600 and 800 ms fire
                // it. A gap of 500 ms or more sets the count back to 1.
                long ts = System.currentTimeMillis();
                // A zero clkTS means no tap is being timed, so this tap becomes the reference and
                // its gap is 0.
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
                    mHandler.sendEmptyMessage(0x1001);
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

        ChanglView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // VR and the map view exclude each other. This check blocks the map while VR is
                // on, and Vr3D refuses VR while the map is shown.
                if(mPlyView.EnableVR){
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.noopenmap));
                    return;
                }
                Log.i("ActStPlay", "onClick: 切换视图");
                Object tag = ChanglView.getTag();
                // Only a tag equal to Play switches to Map. Any other tag, including null,
                // switches to Play.
                onSetPlayMapMode(tag instanceof PlayMapMode && PlayMapMode.Play.equals(tag) ? PlayMapMode.Map : PlayMapMode.Play, true);

            }
        });

        Log.d("ActStPlay", "mMaputil==null?  " + (mMapUtil == null));

        mMapUtil.setOnMapListener(new belbeNorUtil.OnMapListener() {
            @Override
            public void onMapClick(double lat, double lon) {
                // While the controls are hidden, a map tap only shows them again and adds no
                // point.
                if (CtrlMainView.getVisibility() != View.VISIBLE) {
                    CtrlMainView.setVisibility(View.VISIBLE);
                    return;
                }
                // Taps are ignored while flight mode is 4. The delete button refuses in the same
                // mode.
                if (mRule.mGpsInFo.getFlight_mode() == 4) {
                    return;
                }
                switch (mPathModel) {
                    case Point:
                        // At most 10 markers are allowed.
                        if (mMapUtil.getMarksCount() >= 10) {
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_Point_Max));
                            return;
                        }
                        // The phone position comes from the last onLocationChanged call.
                        double onlon = localon;
                        double onlat = localat;
                        //保留六位小数
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMaximumFractionDigits(6);
                        double nlon = Double.parseDouble(nf.format(lon));
                        double nlat = Double.parseDouble(nf.format(lat));

                        // The unrounded tap is logged to point before the distance test, so it is
                        // kept even when the marker is refused.
                        point.add(new lxGps.lxLoc(lon, lat));
                        Log.d("ActStPlay", "点击坐标-距离=-=" + lon + "，" + lat);
                        Log.d("ActStPlay", "通过LatLng对象计算：两个点之间的距离为：" + (lxGps.Distance(new lxGps.lxLoc(onlon, onlat), new lxGps.lxLoc(nlon, nlat))) + " 米");
                        // A marker is added only when the tap is strictly closer to the phone than
                        // distance. The log above treats that value as metres.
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
                // This is set on every callback, even when state is false. GpsPath only checks
                // that a callback has happened.
                havalocated = true;
                localat = lat;
                localon = lon;

                Log.d("ActStPlay", "onLocationChanged: " + isCheckMapType + "  state:" + state);
                // The map type is checked once, on the first fix that has state true and a
                // positive lat and lon. Coordinates at or below zero never trigger it.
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

                // The path edit buttons stay enabled while at least one marker exists.
                onSetGpsEditEnable(c > 0);
            }

            @Override
            public void onMapTypeChange(belbeNorUtil.MapType mapType) {

            }

        });
        RecPhotoMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                RecPhotoMode.setSel(!RecPhotoMode.getSel());
                // In the selected state the button is the video button; otherwise it takes photos.
                RecPhotoBtn.Init(false, RecPhotoMode.getSel() ? R.mipmap.rec_nor : R.mipmap.pic_nor,
                        RecPhotoMode.getSel() ? R.mipmap.recsta_sel : R.mipmap.pic_sel);

            }
        });
        RecPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                getPixNewStau();
                setRecVoice();
                if (RecPhotoMode.getSel()) {//录像模式

                    // This gate is checked before the start/stop branch. Because of it, a start is
                    // refused during the 2000 ms that follow a stop.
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
        AlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);

                Bundle bd = new Bundle();
                bd.putInt("AlbumFromAct", 1);
                bd.putInt("AlbumTypeKey", 0);
                cybeRel.GotoActivityRs(ActStPlay.this, ActAlbumSel.class, bd, 100);
            }
        });
        EditBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // While recording, the user must confirm. Recording is then stopped, and the
                // editor opens 500 ms after the stop is issued.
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
                // The speed picker opens only when getSpdMode() returns 3.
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
                // Only Low and Fast alternate here; Mid is never chosen. Speed always shows the
                // option that is not currently active.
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
                // If the button is already selected, a tap just deselects it. Otherwise the prompt
                // with id 116 is shown.
                if (GestureBtn.getSel()) {
                    GestureBtn.setSel(!GestureBtn.getSel());
                    return;
                }
                mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 116, "温馨提示",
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
                if (!onCheckConnect()) return;
                // Flag is read before the state checks below. It matters only when the drone is
                // neither locked, idling nor landing.
                boolean unLand = TakeOffLandBtn.Flag;

                // The checks run in priority order: locked shows the unlock prompt, idling shows
                // the take-off prompt, landing requests a cancel, and otherwise the land box is
                // toggled.
                if (mRule.mGpsInFo.isLock()) {/*非解锁状态，点击飞机图标后，弹出提示框：当前已锁定，是否解锁*/

                    unLock = true;
                    mDialog.showPrompt4(ActStPlay.this, ActStPlay.this, 112, getString(R.string.ShowMsg_unLockTips));
                    return;
                }

                if (mRule.mGpsInFo.isIdling()) {

                    mDialog.showPrompt1(ActStPlay.this, ActStPlay.this, 105, getString(R.string.ShowMsg_TakeOff));
                } else if (mRule.mGpsInFo.isLanding()) {

                    // This handler only sets the flag and sends no command.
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
                // Position 1 requests a landing, 2 cancels a landing that is in progress, and 3
                // asks for confirmation of an emergency stop.
                if (selPos == 1) {
                    isLand = true;
                    landBox.setVisibility(View.GONE);
                } else if (selPos == 2) {
                    landBox.setVisibility(View.GONE);
                    if (mRule.mGpsInFo.isLanding()) cancelLand = true;
                } else if (selPos == 3) {// 急停
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 115, getString(R.string.stop));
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
                // When Flag is set, an active Track or Point mode is exited; any other mode is
                // cancelled through isCancel. When Flag is clear, the function panel is toggled
                // and the path mode is closed.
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
                if (!onCheckConnect()) return;
                // In flight mode 2, a tap turns following off instead of opening the prompt.
                if (mRule.mGpsInFo.getFlight_mode() == 2) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                    isCancel = true;
                    isGPSOnOff = false;
                } else {
                    if (!onCheckCanUse()) return;
                    if (!onCheckIsPointMode(0)) return;
                    // Follow needs an altitude above 3 and a distance above 3, and both must stay
                    // below 50. For example, altitude 10 with distance 20 passes, while distance
                    // 50 is refused.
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
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 101,
                            getString(R.string.ShowMsg_openFollow));/*跟随*/
                }
            }
        });
        CircleBtn.setOnClickListener(new View.OnClickListener() { //环绕设置

            @Override
            public void onClick(View v) {
                //app环绕
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) return;
                if (mRule.mGpsInFo.getFlight_mode() == 3) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelCircle));
                    isCancel = true;
                } else {
                    if (!onCheckCanUse()) return;
                    if (!onCheckIsPointMode(2)) return;
                    // Circling needs an altitude above 3. The centre is the phone's current
                    // location.
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_circle));
                        return;
                    }
                    Log.d("ActStPlay", "onlxDialogCommit: lat:" + mMapUtil.getCurLocation().lat + "   lon:" + mMapUtil.getCurLocation().lon);
                    onAddCmdInFoTime("进入环绕", 350, lxCmdInFo.eSendCount, lxSMRule.MsgId.SetCircle,
                            mRule.sendCircleData(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon, 5, 0, 10, 0, mSetCfigCbk));
                    // The loading dialog lasts as long as all the repeated sends, plus 100 ms. For
                    // example, 3 sends at 350 ms each give 1150 ms.
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, lxCmdInFo.eSendCount * 350 + 100, getString(R.string.ShowMsg_Setting));
                }
            }
        });


        HomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) return;
                // A selected HomeBtn means a return is in progress, so a tap cancels it. Starting
                // a return needs a GPS position.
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

            // Opening a path mode needs onCheckCanUse. Closing one needs only a connection.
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
            // A tap while Track or Point is active exits that mode. Otherwise the map is shown and
            // Point mode opens.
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

            // Track and Point only switch modes while a path mode is open. Otherwise a tap exits
            // cruise mode.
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
                // Only event codes 1 and 3 pass the drawn path to the map. The view is then
                // cleared and hidden, so each stroke is used once.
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
                if (mRule.mGpsInFo.getFlight_mode() == 4) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DontDelPoint));
                    return;
                }
                mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 110,
                        getString(R.string.ShowMsg_delPoint));/*删除航点？*/
            }
        });
        ADTx.setOnClickListener(view -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            isWeiLanIsOpen = !isWeiLanIsOpen;
            Log.d("ActStPlay", "onClick: ");

            // The panel is treated as connected only when CntState returns 5.
            boolean isOpen = mPro.CntState() == 5;
            HDPanel.OnUpdateData(mRule.mGpsInFo, isOpen);
            onWeiLanVisit(isWeiLanIsOpen);
        });
        HDPanel.setCallback(new lgHDPanelView.Callback() {
            @Override
            public void onSaveData(lgHDPanelView hd, boolean isSend) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (isSend) {
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);
                    // The fence is sent 5 times, 350 ms apart. That takes 1750 ms, which fits
                    // inside the 2000 ms loading dialog.
                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 0xc8, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000,
                            getString(R.string.ShowMsg_Setting));
                }
                // The panel closes whether or not the values were sent.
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
                // With more than 5 satellites, the live aircraft position is used. Otherwise the
                // first FlyLog entry is used, and an empty log does nothing.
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
                ImgSetView.onSetDataInFo(mSetCfig, mPro);
                ImgSetView.setVisibility(View.VISIBLE);

            }
        });
        ImgSetView.setCallback(new lxImgSetView.Callback() {
            @Override
            public void onlxSettingViewCmdCbk(lxImgSetView tb, int id, String opt) {

                // After any setting is written, both config groups are read back.
                int ret = mPro.SetCfg(id, opt);
                mPro.GetCfg(lgPro.lgStrSet.getKId());
                mPro.GetCfg(lgPro.lgExtendCfg.getKId());

                Log.d("ActStPlay", String.format(Locale.ENGLISH, "发送命令:0x%08x kid:0x%08x  %s", ret, id, opt));

            }

            @Override
            public void onlxSettingSliderCbk(lxImgSetView tv, lx2ImgSlider tb, lx2ImgSlider.Ev s) {
                // The slider value is truncated to an int.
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

        SdCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                mDialog.showPrompt3(ActStPlay.this, ActStPlay.this, 111,
                        getString(R.string.ShowMsg_Format),
                        getString(R.string.lgDBtn_format));
            }
        });


    }

}
