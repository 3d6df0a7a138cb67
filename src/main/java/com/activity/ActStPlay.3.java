package com.activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.FenriBex.InstructionItemView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxImgSetView;
import com.FenriBex.lxTextImg;
import com.google.android.gms.maps.MapView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;

/**
 * Player screen. It implements the lgPro and lxDialog callbacks, and its views are bound in
 * onFindView.
 */
public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback{

    /**
     * Only read at the end of onFindView, to set the starting fence view.
     */
    private  boolean                  isWeiLanIsOpen   =false;
    private    FrameLayout              HraeView;
    private    lgHraeSlider             LHraeSl,RHraeSl;
    private    lxImg                    droneSet;
    private    FrameLayout              CtrlView;
    private    lxBtn                    ModelBtn,HomeBtn,TakeOffLandBtn,CameraChangeBtn,ImgSetBtn,RecPhotoMode,RecPhotoBtn,AlbumBtn,EditBtn;
    private    lgSelView                landBox;
    private    lxImgSetView             ImgSetView;
    private    lxPtzSlider              mPtzSlider;
    private    TextView                 RecText;
    private    TextView                 SpeedTx;
    private    TextView ADTx;

    private    FrameLayout              TopBarView;
    private    View                     TopLine;
    private    lxImg                    mReturnBtn;
    private    lxHTextBtn               SpeedMode;
    private    TextView                 Speed,debugtext;
    private    lgStateBarView           StateImg;
    private    lxTextImg                SigImg,gesTimer;
    private    lxImg                    GestureBtn;

    private    lxTextImg                batImg;
    private    TextView                 batTx;
    private    TextView                 lPowerTx;//电池低电量
    private TextView followBtn;   //follow me 跟随

    private    lgHDPanelView            HDPanel;
    private TextView CircleBtn;//环绕
    private TextView GpsPath;//航点
    private lgYawTrackView GpsStaIcon;
    private    lxImg                    HDPoint;
    private    TextView                 GpsTx,SdCapacity;

    private  FrameLayout               IntrcutView;
    private  InstructionItemView       FCIntrct , HomeIntrct , TakeOffLandIntrct , RtrnIntrct,
            SpdIntrct ,zidong, GpsStaIntrct , WFStaIntrct , BatStaIntrct , SetIntrct,
            PRSwtchIntrct , PicRecIntrct ,PtzIntrct,AlbumIntrct,FenceIntrct,YawIntrct,
            FlyTipsIntrct,editIntrct,MapIntrct;
    private  TextView                  KnowBtn , TrackBtn , PointBtn;

    private   FrameLayout              CtrlMainView;
    private   FrameLayout              funcView;

    private FrameLayout GpsEditView;
    private TextView  Save ;
    private lxImg GpsDeleteBtn, GpsSubmitBtn;
    private View touchview;

    private TextView Vr3D;
    private    ImageView                mCapturedView;
    private FrameLayout              mPlayMapView;
    private FrameLayout              mMapView;
    private MapView                  gdMapView;
    private lxBtn                    MapClosBtn ;
    private TextView                 SearchBtn ;  //附近搜索旁边的搜索按钮

    private  lxPathView     mPathView;
    private   FrameLayout    TrkPotView;
    private   TextView         Logcat;
    private   FrameLayout     ChanglView;

    private lgXxhView mPlyView;
    /**
     * Binds every view field from the current layout and sets its starting state. It must run
     * after the content view is set, because findViewById returns null before that and the first
     * method call on a field would then throw. Each cast must match the element type in the
     * layout, or a ClassCastException is thrown here at startup.
     */
    private void onFindView() {

        Save = (TextView) findViewById(R.id.save_point);

        touchview = findViewById(R.id.touchview);
        Logcat = (TextView) findViewById(R.id.Logcat);
        // The log view is always hidden here, whatever the debug setting.
        Logcat.setVisibility(View.GONE);
        debugtext = (TextView) findViewById(R.id.ActStPlayDebugText);
        // Visibility is decided once, here, from getDebugIsVisb. A later change to that setting is
        // not picked up by this line.
        debugtext.setVisibility(getDebugIsVisb(this)?View.VISIBLE:View.GONE);
        mCapturedView = (ImageView)              findViewById(R.id.ActStPlayCapturedView);
        mPlayMapView  = (FrameLayout )           findViewById(R.id.ActStPLayAndMapView);
        mMapView  = (FrameLayout )           findViewById(R.id.ActStPLayMapView);
        mPathView = (lxPathView)                 findViewById(R.id.ActStPlayPathView);

        // The path view starts hidden.
        mPathView.setVisibility(View.GONE);
        ChanglView = (FrameLayout) findViewById(R.id.ActStPlayChanglView);
        MapClosBtn = (lxBtn) findViewById(R.id.ActStPlayMapClosBtn);
        MapClosBtn.Init(false,R.mipmap.mapb_btn_nor,R.mipmap.mapb_btn_sel);
        SearchBtn = (TextView) findViewById(R.id.ActStPlayMapSearchBtn);
        gdMapView=(MapView)findViewById(R.id.ActStPlayGDMapView);
        mPlyView = (lgXxhView) findViewById(R.id.ActStPLaylgXxhViewView);

        IntrcutView = (FrameLayout)   findViewById(R.id.ActStPlayInstructionView);

        //左
        FCIntrct        = (InstructionItemView)    findViewById(R.id.ActStPlayFunctionIntrct);             FCIntrct.Set(R.string.Intrct_Function, InstructionItemView.LnDrct.Left);
        HomeIntrct      = (InstructionItemView)    findViewById(R.id.ActStPlayHomeIntrct);                 HomeIntrct.Set(R.string.Intrct_Home, InstructionItemView.LnDrct.Left);
        TakeOffLandIntrct      = (InstructionItemView)    findViewById(R.id.ActStPlayTakeOffLandIntrct);  TakeOffLandIntrct.Set(R.string.Intrct_TakeOffLand, InstructionItemView.LnDrct.Left);
        //上
        RtrnIntrct      = (InstructionItemView)    findViewById(R.id.ActStPlayReturnIntrct);               RtrnIntrct.Set(R.string.Intrct_Rtrn, InstructionItemView.LnDrct.Top);
        zidong = (InstructionItemView)    findViewById(R.id.zidong);               zidong.Set(R.string.Intrct_pt, InstructionItemView.LnDrct.Top);
        SpdIntrct       = (InstructionItemView)    findViewById(R.id.ActStPlaySpedIntrct);                 SpdIntrct.Set(R.string.Intrct_Spd, InstructionItemView.LnDrct.Top);
        GpsStaIntrct    = (InstructionItemView)    findViewById(R.id.ActStPlayGpsStateIntrct);             GpsStaIntrct.Set(R.string.Intrct_GpsSta, InstructionItemView.LnDrct.Top);
        WFStaIntrct     = (InstructionItemView)    findViewById(R.id.ActStPlayWFStaIntrct);                WFStaIntrct.Set(R.string.Intrct_WFSta, InstructionItemView.LnDrct.Top);
        BatStaIntrct    = (InstructionItemView)    findViewById(R.id.ActStPlayBatStaIntrct);               BatStaIntrct.Set(R.string.Intrct_BatSta, InstructionItemView.LnDrct.Top);
        SetIntrct       = (InstructionItemView)    findViewById(R.id.ActStPlaySetIntrct);                  SetIntrct.Set(R.string.Intrct_Set, InstructionItemView.LnDrct.Top);

        //右
        PRSwtchIntrct   = (InstructionItemView)    findViewById(R.id.ActStPlayPRSwitchIntrct);             PRSwtchIntrct.Set(R.string.Intrct_PR, InstructionItemView.LnDrct.Right);
        PicRecIntrct    = (InstructionItemView)    findViewById(R.id.ActStPlayPicRecIntrct);               PicRecIntrct.Set(R.string.Intrct_PRBtn, InstructionItemView.LnDrct.Right);
        PtzIntrct       = (InstructionItemView)    findViewById(R.id.ActStPlayPtzIntrct);                  PtzIntrct.Set(R.string.Intrct_Ptz, InstructionItemView.LnDrct.Right);
        AlbumIntrct     = (InstructionItemView)    findViewById(R.id.ActStPlayAlbumIntrct);                AlbumIntrct.Set(R.string.Intrct_album, InstructionItemView.LnDrct.Right);
        editIntrct     = (InstructionItemView)    findViewById(R.id.ActStPlayEditIntrct);                editIntrct.Set(R.string.Intrct_edit, InstructionItemView.LnDrct.Right);
        //下
        MapIntrct    = (InstructionItemView)    findViewById(R.id.ActStPlayMapIntrct);                   MapIntrct.Set(R.string.Intrct_map, InstructionItemView.LnDrct.Bottom);
        // Only the map hint gets this extra setting; the other hints use just Set.
        MapIntrct.setLp(0.7f);
        FenceIntrct    = (InstructionItemView)    findViewById(R.id.ActStPlayFenceIntrct);                   FenceIntrct.Set(R.string.Intrct_fence, InstructionItemView.LnDrct.Bottom);
        YawIntrct        = (InstructionItemView)    findViewById(R.id.ActStPlayYawIntrct);                  YawIntrct.Set(R.string.Intrct_Yaw, InstructionItemView.LnDrct.Bottom);
        FlyTipsIntrct    = (InstructionItemView)    findViewById(R.id.ActStPlayTipsIntrct);                 FlyTipsIntrct.Set(R.string.Intrct_Tip, InstructionItemView.LnDrct.Bottom);

        KnowBtn          = (TextView )              findViewById(R.id.ActStPlayKnowBtn);

        CtrlMainView = (FrameLayout) findViewById(R.id.ActStPlayCtrlMainView);
        //正上方文本
        TopBarView = (FrameLayout)          findViewById(R.id.ActStPlayTopBarView);
        TopLine = (View)                    findViewById(R.id.ActStPlayTopBarViewLine);
        mReturnBtn = (lxImg)                findViewById(R.id.ActStPlayReturnBtn);                    mReturnBtn.Init(false, R.mipmap.back_nor_icon,     R.mipmap.back_sel_icon);
        // Colors are opaque ARGB values (0xFF alpha). The initial label is the low-speed string.
        SpeedMode = (lxHTextBtn)            findViewById(R.id.ActStPlaySpeedSel);	                  SpeedMode.Set(R.mipmap.speedmodel_nor, R.mipmap.speedmodel_sel, getString(R.string.bar_state_lowSpeed), 0xFFFFFFFF, 0xFFDADAEA);
        Speed = (TextView)                  findViewById(R.id.ActStPlaySpeed);
        StateImg = (lgStateBarView)         findViewById(R.id.ActStPlayFlyStateImg);	                  StateImg.setState(2, 0);
        SigImg	= (lxTextImg)               findViewById(R.id.ActStPlaySigStateImg);
        // The images are ordered normal, weak, none. The starting state 2 is the last index of
        // this three-entry array.
        SigImg.Set(new int[]{R.mipmap.nor_sig,R.mipmap.weak_sig,R.mipmap.no_sig});
        SigImg.setState(2);
        GestureBtn = (lxImg)               		     findViewById(R.id.ActStPlayGestureBtn);              GestureBtn.Init(false, R.mipmap.ges_nor, R.mipmap.ges_sel);
        gesTimer = (lxTextImg)	                     findViewById(R.id.ActStPlayGesTimer);
        // Four countdown images. The starting state 3 is the last index of this array.
        gesTimer.Set(new int[]{R.mipmap.countdown_1, R.mipmap.countdown_2, R.mipmap.countdown_3,R.mipmap.countdown_4});
        gesTimer.setState(3);
        batImg = (lxTextImg)                findViewById(R.id.ActStPlayBattreyImg);
        // Five battery images, ordered from ok to the lowest level. No starting state is set here.
        batImg.Set(new int[]{R.mipmap.battok_icon,R.mipmap.battmid_icon,R.mipmap.battlow_icon,R.mipmap.battlow1_icon,R.mipmap.battlow2_icon});
        // The battery text starts hidden; only the icon shows at first.
        batTx = (TextView)					findViewById(R.id.ActStPlayBattreyTx);                    batTx.setVisibility(View.GONE);
        lPowerTx = (TextView)		 	    findViewById(R.id.ActStPlayTipsTx);
        droneSet = (lxImg)                  findViewById(R.id.ActStPlayDroneSetBtn);                  droneSet.Init(false, R.mipmap.set_nor_icon, R.mipmap.set_sel_icon);

        //左下方：摇杆
        CtrlView = (FrameLayout)            findViewById(R.id.ActStPlayCtrlView);
        HraeView = (FrameLayout)            findViewById(R.id.ActStPlayHraeView);
        LHraeSl  = (lgHraeSlider )          findViewById(R.id.ActStPlayCtrlLHraeSl);
        RHraeSl  = (lgHraeSlider )          findViewById(R.id.ActStPlayCtrlRHraeSl);
        // The starting look comes from the helper rather than Init, so the button's initial state
        // is kept in one place.
        ModelBtn = (lxBtn)                  findViewById(R.id.ActStPlayModelBtn);                     onSetModelBtnState(false);
        HomeBtn  = (lxBtn )                 findViewById(R.id.ActStPlayHomeBtn);                      HomeBtn.Init(false, R.mipmap.gohome_nor, R.mipmap.gohome_sel);
        // Starts with all three state flags false.
        TakeOffLandBtn = (lxBtn )           findViewById(R.id.ActStPlayTakeOffLandBtn);               onSetTakeOffLandState(false, false, false);
        // Hidden until a land or stop choice has to be confirmed; its texts are set at the end of
        // this method.
        landBox = (lgSelView)               findViewById(R.id.ActStPlayLandBox);                      landBox.setVisibility(View.GONE);

        //(1) 摄像头
        CameraChangeBtn = (lxBtn)           findViewById(R.id.ActStPlayCameraChangeBtn);           CameraChangeBtn.Init(false, R.mipmap.carmer_nor, R.mipmap.carmer_sel);
        ImgSetBtn 		= (lxBtn)	        findViewById(R.id.ActStPlayImgSetBtn);                 ImgSetBtn.Init(false, R.mipmap.caomerset_nor, R.mipmap.caomerset_sel);
        ImgSetView		= (lxImgSetView)    findViewById(R.id.ActStPlayImgSetView);

        //(2) 拍照 + 录像 + 云台控件
        RecPhotoMode = (lxBtn)              findViewById(R.id.ActStPlayRecPhotoMode);              RecPhotoMode.Init(false, R.mipmap.photo_sel, R.mipmap.rec_sel);
        RecPhotoBtn = (lxBtn)		 	    findViewById(R.id.ActStPlayRecPhotoBtn);               RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
        mPtzSlider = (lxPtzSlider)          findViewById(R.id.ActStPlayPtzSlider);
        RecText = (TextView)                findViewById(R.id.ActStPlayRecText);

        //相册
        AlbumBtn 		= (lxBtn)		    findViewById(R.id.ActStPlayAlbumBtn);                  AlbumBtn.Init(false, R.mipmap.file_nor, R.mipmap.file_sel);
        EditBtn 		= (lxBtn)		    findViewById(R.id.ActStPlayEditBtn);                   EditBtn.Init(false, R.mipmap.edic_sel, R.mipmap.edic_nor);

        SpeedTx = (TextView)      findViewById(R.id.ActStPlaySpeedTx);

        //右上方：航向
        ADTx = (TextView) findViewById(R.id.ActStPlayADTx);
        HDPanel  = (lgHDPanelView )         findViewById(R.id.ActStPlayHDPanel);
        HDPoint  = (lxImg)                  findViewById(R.id.ActStPlayHDPoint); 	                  HDPoint.Init(false, R.mipmap.weilan_bg_point_sel,     R.mipmap.weilan_bg_point_nor);
        GpsStaIcon = (lgYawTrackView )      findViewById(R.id.ActStPlayGpsStaIcon);
        GpsTx = (TextView)                  findViewById(R.id.ActStPlayGpsTx);
        SdCapacity = (TextView)             findViewById(R.id.ActStPlaySdCapacity);
       //功能模式
        funcView = (FrameLayout) findViewById(R.id.ActStPlayFunctionMode);
        // The function-mode panel starts hidden.
        funcView.setVisibility(View.GONE);

        followBtn = (TextView) findViewById(R.id.ActStPlayFollow);
        CircleBtn = (TextView) findViewById(R.id.ActStPlayCircle); //环绕
        GpsPath = (TextView) findViewById(R.id.ActStPlayGpsPath); //航点
        Vr3D    = (TextView)             findViewById(R.id.ActStPlayVR3D);
        //航点
        TrkPotView = (FrameLayout) findViewById(R.id.ActStPlayTrackPointView);
        // The track/point chooser starts hidden.
        TrkPotView.setVisibility(View.GONE);
        PointBtn = (TextView) findViewById(R.id.ActStPlayPointBtn);
        TrackBtn = (TextView) findViewById(R.id.ActStPlayTrackBtn);
        //航点--gps编辑
        GpsEditView = (FrameLayout) findViewById(R.id.ActStPlayGpsEditView);

        GpsDeleteBtn = (lxImg) findViewById(R.id.ActStPlayGpsDeleteBtn);
        GpsDeleteBtn.Init(false, R.mipmap.gps_delete_nor, R.mipmap.gps_delete_sel);
        GpsSubmitBtn = (lxImg) findViewById(R.id.ActStPlayGpsSubmitBtn);
        GpsSubmitBtn.Init(false, R.mipmap.submit_nor, R.mipmap.submit_sel);

        //////////////////////////初始化设置//////////////////////////////
        onSetHraeSlBgImg(2);
        // The two sliders get mirrored flags: the left one sets only the fourth flag to true, the
        // right one only the third. Keep them paired when changing either.
        LHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, false, true));
        RHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, true, false));
        // Both sliders get the same setting here, so a change to one should be checked against the
        // other.
        LHraeSl.setEnableUpTouchHidden(false);
        RHraeSl.setEnableUpTouchHidden(false);

        // Two ARGB colors and two zero offsets. The landBox call below also takes two button
        // labels and two messages, so keep these pairs together when editing.
        int[]     mColor = new int[]{0xFFBA9FEC, 0xFFFBA09D};
        int[]    mOffset = new int[]{0x0, 0x0};
        landBox.Set(0xFF5C8D9C, mColor, mOffset, getString(R.string.lgDBtn_Determine), getString(R.string.lgDBtn_Cancel), getString(R.string.ShowMsg_stop), getString(R.string.ShowMsg_land));

        // Runs after every lookup, so all fields are assigned when it is called. isWeiLanIsOpen
        // still holds its initial false unless it was changed before onFindView.
        onWeiLanVisit(isWeiLanIsOpen);
        // Kept as the last step, after every view is found and configured.
        onClick();
    }
}
