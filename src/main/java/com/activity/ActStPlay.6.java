package com.activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.FenriBex.InstructionItemView;
import com.FenriBex.lgSelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxTextImg;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.cybeRel.cybeRel;
import com.belbeNor.belbeNorUtil;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPtzSlider;
import java.util.Locale;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback{
    private belbeNorUtil          mMapUtil = belbeNorUtil.getInstance();
    private FrameLayout        CtrlView;
    private lxBtn              HomeBtn;
    private lxBtn              TakeOffLandBtn;
    private lgSelView          landBox;
    private lgYawTrackView     GpsStaIcon;
    private lxTextImg          gesTimer;
    private lxBtn              AlbumBtn;
    private lxBtn              ImgSetBtn;
    private lxBtn              CameraChangeBtn;
    private lxBtn              RecPhotoBtn;
    private lxBtn              RecPhotoMode;
    private lxBtn              EditBtn;
    private FrameLayout        funcView;
    private FrameLayout        TrkPotView;
    private View               TopLine;
    private FrameLayout        TopBarView;
    private lgStateBarView     StateImg;
    private lxBtn              ModelBtn;
    private lxTextImg          SigImg;
    private lxTextImg          batImg;
    private TextView           batTx;
    private lxImg              mReturnBtn;
    private lxImg              droneSet;
    private TextView           Speed;
    private TextView           lPowerTx;
    private lxHTextBtn         SpeedMode;
    private TextView           Vr3D;
    private TextView           RecText;
    private lxPtzSlider        mPtzSlider;
    private View               touchview;
    private lgHraeSlider       LHraeSl;
    private lgHraeSlider       RHraeSl;
    private FrameLayout        GpsEditView;
    private lxImg              GpsDeleteBtn;
    private lxImg              GpsSubmitBtn;
    private TextView           GpsPath;
    private TextView           TrackBtn;
    private TextView           PointBtn;
    private TextView           SearchBtn;
    private TextView           KnowBtn;
    private TextView           GpsTx;
    private TextView           followBtn;
    private TextView           CircleBtn;
    private TextView           ADTx;
    private lgXxhView          mPlyView;
    private TextView           SpeedTx;
    private TextView           Save;
    private TextView           SdCapacity;
    private TextView           debugtext;
    private lxImg              HDPoint;
    private lxBtn              MapClosBtn;
    private FrameLayout        ChanglView;
    private InstructionItemView RtrnIntrct;
    private InstructionItemView SpdIntrct;
    private InstructionItemView GpsStaIntrct;
    private InstructionItemView zidong;
    private InstructionItemView WFStaIntrct;
    private InstructionItemView BatStaIntrct;
    private InstructionItemView SetIntrct;
    private InstructionItemView PRSwtchIntrct;
    private InstructionItemView PicRecIntrct;
    private InstructionItemView PtzIntrct;
    private InstructionItemView AlbumIntrct;
    private InstructionItemView editIntrct;
    private TextView           Logcat;
    private lxImg              GestureBtn;
    private InstructionItemView     MapIntrct;
    private InstructionItemView     HomeIntrct;
    private InstructionItemView     TakeOffLandIntrct;
    private InstructionItemView     FCIntrct;
    private InstructionItemView     FenceIntrct;
    private InstructionItemView     YawIntrct;
    private InstructionItemView     FlyTipsIntrct;

    /**
     * Reads LitVH, LitVW and itH, which start at 0 and are set only by onsetMapViewLaout and
     * onSetTopBarViewLaout, so both must run first. Otherwise funcView gets zero width and the
     * guide rows zero height.
     */
    private void onSetCtrlViewLaout(){
        Log.d("ActStPlay", "onSetCtrlViewLaout: "+LitVH);
        float k = 7f;
        // Seven equal gaps share the height between the top bar and the minimap. Example: Vy 1080,
        // TopViewH 80 and LitVH 216 give btnVGap 112, btnHGap 168 and funcV 448.
        float btnVGap = (Vy - TopViewH - LitVH) / k;
        float btnHGap = btnVGap*1.5f;
        float funcV = btnVGap * 4f;
        float gesH = Vy * 0.12F;

        cybeRel.setViewFLayout(0, TopViewH, Vx, Vy - TopViewH, CtrlView);
        cybeRel.setViewFLayout(Vx * 0.1F, 0, Vx * 0.4F, Vy - TopViewH, LHraeSl);
        cybeRel.setViewFLayout(Vx * 0.45F, 0, Vx * 0.4F, Vy - TopViewH, RHraeSl);
        cybeRel.setViewFLayout(0, Vy - LitVH - btnVGap, Vx, Vy, lPowerTx);
        // Subtracting TopViewH offsets CtrlView's own top, so the timer is centred on the whole
        // screen. gesH is 12% of Vy and the width is 1.5 times that.
        cybeRel.setViewFLayout((Vx -  (gesH * 1.5F)) / 2F, ( Vy - gesH ) / 2F - TopViewH, gesH * 1.5F, gesH, gesTimer);
        float mVLeft = btnVGap * 2.4F;

        cybeRel.setViewFLayout(btnVGap *3, mVLeft - btnVGap, Vx * 0.6F, btnVGap, Logcat);

        cybeRel.setViewFLayout(btnVGap * 0.5F, mVLeft - btnVGap, btnVGap, btnVGap, ModelBtn);
        cybeRel.setViewFLayout(btnVGap * 0.5F, mVLeft + btnVGap, btnVGap, btnVGap, HomeBtn);
        cybeRel.setViewFLayout(btnVGap * 0.5F, mVLeft + btnVGap*3, btnVGap, btnVGap, TakeOffLandBtn);
        cybeRel.setViewFLayout(btnVGap*2, mVLeft + btnVGap*2, btnVGap * 5, btnVGap*2, landBox);

        // funcV is four gaps tall, so iconH equals btnVGap and the four rows below fill funcView
        // exactly.
        float iconH = funcV / 4F;

        float funcW = Vx * 0.22F;
        float funcVW = LitVW * 0.8F;

        cybeRel.setViewFLayout(Idn + btnHGap, btnVGap*0.2F, funcVW, funcV, funcView);

        // Guide items add TopViewH to the y of the control they describe, matching the offset
        // CtrlView itself starts at.
        cybeRel.setViewFLayout(Idn + btnHGap, TopViewH + btnVGap*1.4F, funcW, btnVGap, FCIntrct);
        cybeRel.setViewFLayout(Idn + btnHGap, TopViewH + btnVGap*3.4F, funcW, btnVGap, HomeIntrct);
        cybeRel.setViewFLayout(Idn + btnHGap, TopViewH + btnVGap*5.4F, funcW, btnVGap, TakeOffLandIntrct);

        cybeRel.setViewFLayout(0,0,funcVW,iconH, followBtn);
        cybeRel.setViewFLayout(0,iconH,funcVW,iconH, CircleBtn);
        cybeRel.setViewFLayout(0,iconH*2,funcVW,iconH, GpsPath);
        cybeRel.setViewFLayout(0,iconH*3,funcVW,iconH, Vr3D);
        cybeRel.setViewFLayout(Idn + btnHGap + funcVW, btnVGap * 2.6F, funcVW * 0.8F, btnVGap * 2F, TrkPotView);

        cybeRel.setViewFLayout(0,0,funcVW*0.8F,btnVGap, TrackBtn);
        cybeRel.setViewFLayout(0,btnVGap,funcVW*0.8F,btnVGap, PointBtn);

        cybeRel.setViewFLayout(Vx - Vx * 0.25F - btnVGap, btnVGap*0.25F, Vx * 0.25F, btnVGap, SdCapacity);
        cybeRel.setViewFLayout(Vx - btnHGap, btnVGap*0.25F, btnVGap, btnVGap,ImgSetBtn);
        cybeRel.setViewFLayout(Vx - btnHGap, btnVGap*0.25F, btnVGap, btnVGap,CameraChangeBtn);


        cybeRel.setViewFLayout(Vx - btnVGap*1.75F, btnVGap*1.5F, btnVGap, btnVGap,RecPhotoMode);

        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*1.5F, funcW, btnVGap, PRSwtchIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*2.25F, btnVGap*2.5F, btnVGap*2, btnVGap/2F, RecText);
        cybeRel.setViewFLayout(Vx - btnVGap*2, btnVGap*2.5F + btnVGap/2F, btnHGap, btnHGap, RecPhotoBtn);

        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*2.5F, funcW, btnVGap, PicRecIntrct);
        cybeRel.setViewFLayout(Vx - btnVGap*3.5F - funcW, TopViewH + btnVGap*3F, funcW, btnVGap*2F, PtzIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*1.75F, btnVGap*5F, btnVGap, btnVGap,AlbumBtn);
        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*5F, funcW, btnVGap, AlbumIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*1.75F, btnVGap*5F + btnHGap, btnVGap, btnVGap,EditBtn);
        cybeRel.setViewFLayout(Vx - btnVGap*2 - funcW, TopViewH + btnVGap*5F + btnHGap, funcW, btnVGap, editIntrct);

        cybeRel.setViewFLayout(Vx - btnVGap*6, btnVGap*5F + btnHGap, btnVGap*3, btnVGap,GpsEditView);
        cybeRel.setRadius(0xff3fb2dc, 0,0,btnVGap*0.2F,GpsEditView);
        cybeRel.setViewFLayout(0,0,btnVGap,btnVGap, GpsDeleteBtn);
        cybeRel.setViewFLayout(btnVGap*2,0,btnVGap,btnVGap, GpsSubmitBtn);

        cybeRel.setViewFLayout(Vx - btnVGap*3.5F, btnVGap*2.5F, btnVGap, btnVGap * 4, mPtzSlider);

        cybeRel.setViewFLayout(Vx - btnVGap*5.7F, TopViewH - btnVGap,btnVGap*4.5F,Vy - TopViewH, touchview);

        float gpsH = LitVH * 0.5F;
        float gpsW = LitVH * 0.75F;
        float funcW1 = gpsW*1.75F;
        // This is the width left to the right of the centred GpsStaIcon, less two gaps and one
        // Idn.
        float gpsPObjW = Vx/2F - funcW1/2F - btnVGap*2F - Idn;
        float hdH = gpsH*0.25F;
        float hdW = hdH*1.5F;
        // Splits the space between the minimap and the centred GpsStaIcon into two boxes, ADTx and
        // SpeedTx. Each is capped at three quarters of the minimap width.
        float gpsWW = ((Vx - funcW1)/2F - LitVW - idn*3F) / 2F;
        if(gpsWW > LitVW* 0.75F){
            gpsWW = LitVW* 0.75F;
        }
        // This is the y inside CtrlView at which a box of height gpsH ends at the screen bottom.
        // The 10 px below lifts the boxes slightly.
        float mapViewH = Vy - TopViewH - gpsH;

        cybeRel.setViewFLayout(LitVW+btnVGap*0.5F,mapViewH-10, gpsWW, gpsH, ADTx);
        cybeRel.setViewFLayout(LitVW+btnVGap*0.5F, Vy - itH- gpsH- 10, gpsWW, itH, FenceIntrct);

        cybeRel.setViewFLayout(LitVW+ btnVGap*0.5F + Idn + gpsWW, mapViewH-10, gpsWW, gpsH, SpeedTx);

        cybeRel.setViewFLayout((Vx -  funcW1)/2F, Vy - TopViewH - gpsW, funcW1, gpsW, GpsStaIcon);

        cybeRel.setViewFLayout((Vx -  funcW1)/2F -(funcW1 * 0.09f), Vy - gpsW -itH, funcW1, itH, YawIntrct);

        cybeRel.setViewFLayout((Vx - BtnH * 3)/2F, Vy - gpsW - itH -BtnH -Idn, BtnH*3, BtnH, KnowBtn);

        cybeRel.setViewFLayout(Idn + (Vx + funcW1)/2F, mapViewH - gpsW*0.1F, gpsPObjW, gpsH, GpsTx);
        cybeRel.setViewFLayout(Idn + (Vx + funcW1)/2F,
                Vy - gpsH - gpsW*0.1F - itH,
                gpsPObjW*0.5F,
                itH, FlyTipsIntrct);

        // Centres HDPoint horizontally over ADTx and places it directly above it.
        cybeRel.setViewFLayout(LitVW+btnVGap*0.5F + gpsWW*0.5F - hdW*0.5F, mapViewH-10 - hdH, hdW, hdH, HDPoint);

        RecText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnVGap * 0.35F);
        GpsTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, gpsH* 0.5F);
        float txSize = iconH*0.32F;
        CircleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        Vr3D.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        GpsPath.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        followBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        TrackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        PointBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        SearchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        Save.setTextSize(TypedValue.COMPLEX_UNIT_PX, txSize);
        lPowerTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH*0.4F);
        KnowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH*0.6F);
        RtrnIntrct.setTxSize(Vy*0.03F);
        SpdIntrct.setTxSize(Vy*0.03F);
        GpsStaIntrct.setTxSize(Vy*0.03F);
        zidong.setTxSize(Vy*0.03F);
        WFStaIntrct.setTxSize(Vy*0.03F);
        BatStaIntrct.setTxSize(Vy*0.03F);
        SetIntrct.setTxSize(Vy*0.03F);
        PRSwtchIntrct.setTxSize(Vy*0.03F);
        PicRecIntrct.setTxSize(Vy*0.03F);
        PtzIntrct.setTxSize(Vy*0.03F);
        AlbumIntrct.setTxSize(Vy*0.03F);
        editIntrct.setTxSize(Vy*0.03F);
        MapIntrct.setTxSize(Vy*0.03F);
        FenceIntrct.setTxSize(Vy*0.03F);
        YawIntrct.setTxSize(Vy*0.03F);
        FCIntrct.setTxSize(Vy*0.03F);
        HomeIntrct.setTxSize(Vy*0.03F);
        TakeOffLandIntrct.setTxSize(Vy*0.03F);
        FlyTipsIntrct.setTxSize(Vy*0.03F);

        cybeRel.setTextClickClr(this,CircleBtn,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,Vr3D,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,followBtn,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,GpsPath,Color.BLACK,0xffffa500);
        cybeRel.setTextClickClr(this,KnowBtn,Color.WHITE,Color.RED);
        cybeRel.setRadius(0, 10, Color.WHITE, BtnH * 0.2F,KnowBtn);

        float radius = gpsH*0.1F;

        cybeRel.setRadius(0x33ffffff, 1, 0x33ffffff, radius, ADTx);
        cybeRel.setRadius(0x5090c8fc, 1, 0x5090c8fc, radius, SdCapacity);

        LHraeSl.setMargin(new lgHraeSlider.lgf4(0, 0, btnVGap + idn * 2F, 0));
        LHraeSl.setOfst(new lgHraeSlider.lgf2(0, 0));
        LHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f, 0.06f));

        RHraeSl.setMargin(new lgHraeSlider.lgf4(0, 0, idn * 2F + btnHGap, 0));
        RHraeSl.setOfst(new lgHraeSlider.lgf2(0, 0));
        RHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f, 0.06f));

    }

    private void onSetTopBarViewLaout(){
        //Topbar
        float barH = TopViewH;
        float bImgW = BtnH+idn*2F;
        float txW = 2F * bImgW;
        // itH is read by onSetCtrlViewLaout for the fence, yaw and tips guides, so this method
        // must run before it.
        itH = TopViewH*1.5F;
        cybeRel.setViewFLayout(0, 0, Vx, barH, TopBarView);//Topbar
        cybeRel.setViewFLayout(0, barH-1F, Vx, 1F, TopLine);//Topbar
        cybeRel.setViewFLayout(0, 0, bImgW, barH, mReturnBtn);
        // Guide items start at 0.8 of the bar height so they overlap its lower edge, beneath the
        // control they describe.
        cybeRel.setViewFLayout(0, TopViewH * 0.8F, bImgW, itH, RtrnIntrct);

        // Centres Speed and SpeedMode in the space between the return button and Vx/3. Example: Vx
        // 1920, BtnH 60 and idn 10 give bImgW 80, txW 160 and wW 200.
        float wW = (Vx/3F - bImgW - txW) * 0.5F;
        cybeRel.setViewFLayout(bImgW + wW, barH, txW, barH, Speed);
        cybeRel.setViewFLayout(bImgW + wW, 0, txW, barH, SpeedMode);

        cybeRel.setViewFLayout(bImgW + wW, TopViewH * 0.8F, txW, itH, SpdIntrct);

        cybeRel.setViewFLayout(Vx/3F, 0, Vx/3F, barH, StateImg);//Topbar
        cybeRel.setViewFLayout(Vx/3F, TopViewH * 0.8F, Vx/3F, itH, GpsStaIntrct);

        float batW = barH*0.6F;
        float batTxW = batW*1.5F;
        // Works out to 7/9 of Vx minus one button width, e.g. about 1413 px at Vx 1920.
        float gesX = Vx/3F + (Vx/3F + (Vx/9F - bImgW));
        float sigX = gesX + barH;
        float batX = sigX + ((Vx/9F - batTxW)/2F + barH);
        cybeRel.setViewFLayout(gesX - batTxW*0.5F, TopViewH * 0.8F, batW + batTxW, itH, zidong);
        // (barH-barH) is 0, so these square icons fill the bar from its top.
        cybeRel.setViewFLayout(gesX, (barH-barH)*0.5F, barH, barH, GestureBtn);
        cybeRel.setViewFLayout(sigX, (barH-barH)*0.5F, barH*1.5F, barH, SigImg);
        cybeRel.setViewFLayout(sigX, TopViewH * 0.8F, barH*1.5F, itH, WFStaIntrct);
        cybeRel.setViewFLayout(batX, (barH-batW)*0.5F, batW, batW, batImg);
        cybeRel.setViewFLayout(batX, TopViewH * 0.8F, batW + batTxW, itH, BatStaIntrct);
        cybeRel.setViewFLayout(batX + batW, (barH-batW)*0.5F, batTxW, batW, batTx);

        cybeRel.setViewFLayout(Vx - bImgW, 0, bImgW, barH, droneSet);
        cybeRel.setViewFLayout(Vx - bImgW, TopViewH * 0.8F, bImgW, itH, SetIntrct);

        SpeedMode.setTextScl(1.0F);
        SpeedMode.setIndScl(0.3F);

        Speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, barH * 0.5F);
        batTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, batW * 0.5F);
        batTx.setPadding(0,(int) (batW * 0.25F),0,0);

        cybeRel.setRadius(0xff338aa5, 1, 0xff338aa5, new float[]{0, 0, 0, 0, barH * 0.2F,barH * 0.2F, barH * 0.2F, barH * 0.2F}, Speed);
    }

    private void onSetPlayViewLayout(){
        float h = Vy;
        float debugH = Vy*0.035F;
        cybeRel.setViewFLayout(0, 0, Vx, Vy, mPlyView);
        cybeRel.setViewFLayout(0, TopViewH, Vx, debugH*3F, debugtext);
        // Text is smaller on tablets. debugtext is three debugH tall.
        debugtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, debugH * (cybeRel.isPad(this) ? 0.5F : 0.7F));
        debugtext.setPadding((int)idn, 0, (int)idn, 0);
    }

    private void onsetMapViewLaout(){
        // The minimap takes a fifth of the height at a 3:2 ratio, e.g. 216 by 324 at Vy 1080.
        // LitVW and LitVH pass these sizes to the control layout.
        float mH = Vy*0.2F;
        float mW = mH * 1.5F;
        float btnW = mH*0.333F;
        LitVW = mW;
        LitVH = mH;
        cybeRel.setViewFLayout(0, Vy -mH, mW, mH, ChanglView);//MAP
        cybeRel.setViewFLayout(mW - btnW, 0, btnW, btnW, MapClosBtn);//MAP
        cybeRel.setViewFLayout(mW/4F, Vy -mH*2F, mW, mH, MapIntrct);//MAP
    }

    private void onSetGdMapType(boolean isWx) {
        mMapUtil.setMapMode(isWx);
    }

    // hs: horizontal speed, vs: vertical speed
    private String GpsSpeedHText = "N/A";
    private String GpsSpeedVText = "N/A";
    private void setGpsSpeedText(String hs, String vs) {
        // Null or empty input keeps the previous value, so one speed can be updated alone. Both
        // start as "N/A".
        if (!TextUtils.isEmpty(hs)) {
            GpsSpeedHText = hs;
        }

        if (!TextUtils.isEmpty(vs)) {
            GpsSpeedVText = vs;
        }
        float si = 12;
        // Pads each label so the values start near the same column, and the shorter value gets 2
        // extra spaces when the other is at least 2 longer. Example: "3.5" and "12.25" give len 7
        // + 2 = 9 and len1 4.
        int len = (int)(si - GpsSpeedHText.length() * 1.5F) + (GpsSpeedVText.length() - GpsSpeedHText.length()>=2 ? 2 : 0);
        int len1 = (int)(si - GpsSpeedVText.length() * 1.5F)+ (GpsSpeedHText.length() - GpsSpeedVText.length()>=2 ? 2 : 0);
        // A width of 0 or less makes the "%-Ns" pattern invalid for String.format, so each text
        // should stay at 7 characters or fewer. The "M/S" unit is left off while a value is still
        // "N/A".
        String text = String.format(Locale.ENGLISH, "%-" + len + "s%s" + ("N/A".equals(GpsSpeedHText)?"":"M/S") + "\n%-" + len1 + "s%s" + (("N/A".equals(GpsSpeedVText))?"":"M/S"), "HS:", GpsSpeedHText, "VS:", GpsSpeedVText);
        Spannable ssb = new SpannableStringBuilder(text);
        // The end index is indexOf plus one, so only the "H" of "HS:" is bold. The same holds for
        // the "V" below.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("HS:")+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("VS:"), text.indexOf("VS:")+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpeedTx.setText(ssb);
        SpeedTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016F);
    }

    private float TopViewH = 0F;
    private float idn = 0F;
    private float BtnH = 0F;
    private float LitVW = 0F;
    private float LitVH = 0F;
    private float itH = 0F;
}
