/*
 * Builds a horizontal slider with a tappable image-and-text area on the left and a track with a
 * draggable thumb on the right, and keeps one Value in MinValue..MaxValue. The same position is
 * also shown as tValue in a second range, tMinValue..tMaxValue, so one drag drives an upper and a
 * lower reading. All sizes follow from the layout params: setLayoutParams stores them, onSetFrame
 * places every child from them, and setValue moves the thumb, resizes the filled line and rewrites
 * the labels. Touches on the thumb and taps on the left text reach the Callback as Ev codes.
 */
package com.elveNia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.util.Locale;

public class lx2ImgSlider extends FrameLayout implements View.OnClickListener {
    private final static String TAG = "lx2bSlider";// 设置TAG
    private Context Cntx            = null;        // 内容
    private View   MainV            = null;        // 主View
    private FrameLayout SlMView     = null;        // Slider
    private FrameLayout SlView      = null;
    private View  BgSl              = null;
    private View QjSl               = null;        // 滑块
    private FrameLayout ThView      = null;
    private ImageView ThImg         = null;
    private TextView ThTText        = null;        // 滑块Text;
    private TextView ThBText        = null;        // 滑块Text;
    private TextView TLText         = null;        // 上 左
    private TextView TRText         = null;        // 上 右
    private TextView BLText         = null;        // 下 左
    private TextView BRText         = null;        // 下 右
    private FrameLayout mLView      = null;        // 左 背景
    private ImageView mLImg         = null;        // 左 图片
    private TextView   mLText       = null;        // 左 Text

    public  Callback Interface       = null;        // 接口
    private boolean  TopIsFloat      = false;
    private boolean  BomIsFloat      = false;

    /**
     * Last fixed size from setLayoutParams; every size in onSetFrame scales from these.
     */
    float MainW      = 0,MainH      = 0;// MainView 宽高
    /**
     * Track length, its start offset past the left end label, its height and the filled line's
     * thickness, all computed in onSetFrame.
     */
    float SlW        = 0,SlX        = 0,SlH       = 0,SlLH = 0;// 滑块条宽高
    /**
     * Thumb width, 1.2 times the end-label width.
     */
    float ThW        = 0;
    /**
     * The upper reading: setValue derives tValue from Value's share of the lower range, so with
     * the defaults Value 50 of 0..100 gives tValue 100 of 0..200.
     */
    public  float tMaxValue  = 200, tMinValue  = 0, tValue = (tMaxValue-tMinValue)/2;// 浮动值
    /**
     * Value is the one stored position; setValue and setOfsetX clamp it to MinValue..MaxValue.
     */
    public  float MaxValue   = 100 , MinValue  = 0, Value  = (MaxValue-MinValue)/2;  // 底部设置值
    public  boolean Enable   = true;
    /**
     * Set on each press to whether it landed on the thumb; while it is false, moves, releases and
     * callbacks are ignored.
     */
    public  boolean isTouch  = false;
    private String TopMinSuf = null;
    private String TopMaxSuf = null;
    private String BomMinSuf = null;
    private String BomMaxSuf = null;
    /**
     * Share of the total width given to the left image-and-text area; the slider takes the rest.
     */
    private float LViewSel   = 0.2f;          // 左侧占比
    /**
     * Nil means no callback; LBtn is the left-text tap; TDown, TMove and TUp follow a drag that
     * began on the thumb.
     */
    public enum Ev{
        Nil,
        LBtn,
        Add,            // 上调
        Sub,            // 下调
        TDown,
        TMove,
        TUp,
    }
    public  interface Callback{//滑块回调
        void onlx2bSliderValueChange(lx2ImgSlider sl, Ev m);
    }

    public lx2ImgSlider(Context cntx) {
        super(cntx);
        Init(cntx);
    }
    public lx2ImgSlider(Context cntx, AttributeSet set) {
        super(cntx, set);
        Init(cntx);
    }
    public lx2ImgSlider(Context cntx, AttributeSet set, int index) {
        super(cntx, set,index);
        Init(cntx);
    }
    /**
     * Shared by all three constructors; the layout is inflated straight into this view, and the
     * placeholder label texts stay until setValue first runs with a positive track length.
     */
    private void Init(Context cntx){
        Cntx = cntx;
        MainV      = LayoutInflater.from(Cntx).inflate(R.layout.lx_2img_slder,this,true);
        SlMView    = MainV.findViewById(R.id.lx2imgSlderMainView);
        SlView     = MainV.findViewById(R.id.lx2imgSlderView);
        BgSl       = MainV.findViewById(R.id.lx2imgSlderViewBg);
        QjSl       = MainV.findViewById(R.id.lx2imgSlderViewQj);
        ThView     = MainV.findViewById(R.id.lx2imgSlderThView);
        ThImg      = MainV.findViewById(R.id.lx2imgSlderViewThImg);
        ThTText    = MainV.findViewById(R.id.lx2imgSlderViewThTText);
        ThBText    = MainV.findViewById(R.id.lx2imgSlderViewThBText);
        TLText     = MainV.findViewById(R.id.lx2imgSlderViewTLText);
        TRText     = MainV.findViewById(R.id.lx2imgSlderViewTRText);
        BLText     = MainV.findViewById(R.id.lx2imgSlderViewBLText);
        BRText     = MainV.findViewById(R.id.lx2imgSlderViewBRText);
        mLView     = MainV.findViewById(R.id.lx2ImgSlderViewLView);
        mLImg      = MainV.findViewById(R.id.lx2ImgSlderViewLViewImg);
        mLText     = MainV.findViewById(R.id.lx2ImgSlderViewLViewText);
        TLText.setText("Tl");TRText.setText("Tr");BLText.setText("Bl");BRText.setText("Br");ThTText.setText("Tht");ThBText.setText("Thb");
        // onClick turns this tap into Ev.LBtn.
        mLText.setOnClickListener(this);
    }
    // ---------------------------------------------------------------------------------------------
    // 设置float
    // ---------------------------------------------------------------------------------------------
    public void setTopIsFloat(boolean isfloat){ TopIsFloat = isfloat;setValue(Value);  }
    /**
     * Both switches change only how many decimals the labels show, so they re-run setValue on the
     * current Value to redraw the text.
     */
    public void setBomIsFloat(boolean isfloat){ BomIsFloat = isfloat;setValue(Value); }
    // ---------------------------------------------------------------------------------------------
    // 初始化图片
    // 图片id
    // textMode  0 : 顶部显示，1:底部显示
    // ---------------------------------------------------------------------------------------------
    public  void   Init2Img(int lrid,CharSequence ltext,int textMode){
        // textMode 0 shows the top labels and pins the bottom ones to the bottom edge; any other
        // value hides ThTText, TLText and TRText and centres BLText and BRText, while ThBText
        // stays visible in both modes.
        mLText.setText(ltext);mLImg.setImageResource(lrid);mLText.setTextColor(Color.WHITE);
        ThTText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        ThBText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        ThTText.setVisibility(textMode == 0 ? VISIBLE : GONE);TLText.setVisibility(textMode == 0 ? VISIBLE : GONE);TRText.setVisibility(textMode == 0 ? VISIBLE : GONE);
        TLText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        TRText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        BLText.setGravity(textMode == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);
        BRText.setGravity(textMode == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);
    }
    /**
     * Same steps as the CharSequence overload; a String argument picks this one.
     */
    public  void   Init2Img(int lrid,String ltext,int textMode){
        mLText.setText(ltext);mLImg.setImageResource(lrid);mLText.setTextColor(Color.WHITE);
        ThTText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        ThBText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        ThTText.setVisibility(textMode == 0 ? VISIBLE : GONE);TLText.setVisibility(textMode == 0 ? VISIBLE : GONE);TRText.setVisibility(textMode == 0 ? VISIBLE : GONE);
        TLText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        TRText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        BLText.setGravity(textMode == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);
        BRText.setGravity(textMode == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);
    }
    // ---------------------------------------------------------------------------------------------
    // Param
    // ---------------------------------------------------------------------------------------------
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only fixed pixel sizes are taken; without
        // one, MainW and MainH stay 0.
        if(params.width <   0 || params.height <  0)return;
        MainW = params.width;  MainH = params.height;
        // With MainH 100 the image gets 15 px above and 30 px below, and the text starts 70 px
        // down, so the text sits under the image.
        mLImg.setPadding(0,(int)(MainH * 0.15f),0,(int)(MainH * 0.3f));
        mLText.setPadding(0,(int)(MainH * 0.7f),0,0);
        // Re-laying out also calls setValue, which moves the thumb to the stored Value once SlW is
        // known.
        onSetFrame();
    }
    // ---------------------------------------------------------------------------------------------
    private void onSetFrame(){
        // Worked with MainW 1000, MainH 100 and LViewSel 0.2: left area 200, slider 800, end
        // labels 110 each, track 580, thumb 132, thumb image about 33.
        float lx2BtnW = MainW * LViewSel;
        float sliderW = MainW - lx2BtnW;
        float BtnW    = MainH * 1.1f; //滑块 按钮 宽度
        float imgH = MainH / 3.0f;
        // The end labels sit at both ends of the slider area, so the track is what remains between
        // them; a slider narrower than 2.2 times MainH gives SlW at or below 0, and setValue then
        // does nothing.
        float tmpW = (sliderW) - (BtnW * 2f);
        ThW        = BtnW * 1.2f;
        SlW        = tmpW;
        SlX        = BtnW;
        SlH        = MainH;
        SlLH       = 2.0f;//线条
        // -----------------------------------------------------------------------------------------
        // 布局
        // -----------------------------------------------------------------------------------------
        cybeRel.setViewFLayout(0,0,lx2BtnW,MainH,mLView);
        cybeRel.setViewFLayout(0,0,lx2BtnW,MainH,mLImg);
        cybeRel.setViewFLayout(0,0,lx2BtnW,MainH,mLText);
        cybeRel.setViewFLayout(lx2BtnW,0,sliderW,MainH,SlMView);
        cybeRel.setViewFLayout(BtnW,0,tmpW,MainH,SlView);
        // The background line and the filled line are both 2 px high and centred vertically;
        // setValue later sets the filled line's length to po.
        cybeRel.setViewFLayout(0,(MainH - 2f) / 2f,tmpW,2f,BgSl);
        cybeRel.setViewFLayout(0,(MainH - 2f) / 2f,tmpW,2f,QjSl);
        cybeRel.setViewFLayout(0,0,ThW,MainH,ThView);
        cybeRel.setViewFLayout((ThW - imgH) / 2f,(MainH - imgH) / 2f,imgH,imgH,ThImg);
        cybeRel.setViewFLayout(0,0,ThW,MainH,ThTText);
        cybeRel.setViewFLayout(0,0,ThW,MainH,ThBText);
        cybeRel.setViewFLayout(0,0,BtnW,MainH,TLText);
        // The right end labels start one label width before the slider's right end, mirroring
        // TLText and BLText at 0.
        cybeRel.setViewFLayout(sliderW - BtnW,0,BtnW,MainH,TRText);
        cybeRel.setViewFLayout(0,0,BtnW,MainH,BLText);
        cybeRel.setViewFLayout(sliderW - BtnW,0,BtnW,MainH,BRText);
        // Text sizes are raw pixels at a fifth of the height, so they scale with MainH and not
        // with the user's font setting.
        ThTText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        ThBText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        TLText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        TRText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        BLText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        BRText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        mLText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainH * 0.2f);
        // -----------------------------------------------------------------------------------------
        cybeRel.setRadius(Color.GREEN,  0,0,imgH / 2.0f,ThImg);
        cybeRel.setRadius(0xFFB6B6B6,0,0,1.0f,BgSl);cybeRel.setRadius(0xFFB6B6B6,0,0,1.0f,QjSl);
        // Refreshes the thumb position, the filled line and the labels for the new sizes.
        setValue(Value);
    }
    // ---------------------------------------------------------------------------------------------
    // OnClick
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Taps are dropped while disabled; the left-text tap is reported as Ev.LBtn and does not
        // change Value.
        if (v.getId() == R.id.lx2ImgSlderViewLViewText && Enable) {
            if(Interface != null)Interface.onlx2bSliderValueChange(this,Ev.LBtn);  // 选中
        }
    }
    // ---------------------------------------------------------------------------------------------
    // Touch
    // ---------------------------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false when disabled lets the press pass on to the parent.
        if(!Enable)return false;
        Ev ev      = Ev.Nil;
        // Ofx is the touch x minus the slider area's left edge, and the hit test below compares it
        // with the thumb's x.
        float Ofx       = event.getX() - SlMView.getLeft();
        switch (event.getAction()){
            // -------------------------------------------------------------------------------------
            case MotionEvent.ACTION_DOWN: float thw = ThView.getWidth();
                                          float thx = ThView.getX() + (thw / 2f);
                                          // thx is the thumb's centre, so the test is Ofx strictly
                                          // between the thumb's left and right edges; with the
                                          // thumb at x 334 and width 132, a press at 400 hits.
                                          isTouch   = (Ofx > (thx - (thw / 2f))) && (Ofx < (thx + (thw / 2f)));
                                          Log.i(TAG,String.format(Locale.ENGLISH,"按下 %d  %6.1f [%5.1f, %5.1f|%5.1f,%5.1f] %5.1f",isTouch?1:0,Ofx,thx-(2f*thw),ThView.getX(),thx,thx + (thw / 2f),thw));
                                          // While the press is on the thumb the parent may not
                                          // intercept, so a scrolling parent does not take over
                                          // the horizontal drag.
                                          getParent().requestDisallowInterceptTouchEvent(isTouch);
                                          ev        =  Ev.TDown;break;
            // -------------------------------------------------------------------------------------
            case MotionEvent.ACTION_MOVE: if(!isTouch)return true;setOfsetX(Ofx);ev = Ev.TMove;break;
            case MotionEvent.ACTION_UP:
            // The release position is applied once more so the final value matches where the
            // finger left, and the parent may then intercept again.
            case MotionEvent.ACTION_CANCEL: if(!isTouch)return true;setOfsetX(Ofx);this.getParent().requestDisallowInterceptTouchEvent(false);ev = Ev.TUp;break;
            // -------------------------------------------------------------------------------------
        }
        // TDown reaches the callback only for a press on the thumb, because isTouch is already
        // updated; actions outside the switch leave ev as Nil.
        if(Interface != null && isTouch && ev != Ev.Nil){ Interface.onlx2bSliderValueChange(this,ev); }
        return true;
    }
    // ---------------------------------------------------------------------------------------------
    //  更多设置
    // ---------------------------------------------------------------------------------------------
    public  void   setTopLimit(float minLimit,float maxLimit,String MinUnit,String MaxUnit){
        TopMinSuf = MinUnit; TopMaxSuf = MaxUnit;
        // The two limits may come in either order; max and min sort them, and setValue then
        // rewrites the labels.
        tMaxValue = Math.max(minLimit, maxLimit);tMinValue = Math.min(minLimit, maxLimit);setValue(Value);
    }// 最小值，最大值
    public  void   setBomLimit(float minLimit,float maxLimit,String MinUnit,String MaxUnit){
        BomMinSuf = MinUnit; BomMaxSuf = MaxUnit;
        // Changing the lower range re-clamps the stored Value into it and moves the thumb,
        // provided the track has a length.
        MaxValue = Math.max(minLimit, maxLimit);MinValue = Math.min(minLimit, maxLimit);setValue(Value);
    }// 最小值，最大值
    public  void   setSliderBgColor(int color){ SlMView.setBackgroundColor(color); }
    public  void   setLViewW(float sel){
        // Re-lays out with the last stored sizes, which are 0 before any fixed layout params
        // arrive.
        LViewSel = sel;onSetFrame();
    }
    public  ImageView getLImg(){return mLImg;}
    public  TextView  getLText(){return  mLText;}
    public  boolean isEnable() { return Enable; }
    public  void    setEnable(boolean enable){
        // Dimmed to 30% when disabled; Enable also gates onTouchEvent and onClick.
        Enable = enable;setAlpha(Enable ? 1f : 0.3f);setClickable(Enable);
    }
    // ---------------------------------------------------------------------------------------------
    private void setOfsetX(float ofsx){
        // -----------------------------------------------------------------------------------------
        ofsx -= SlView.getLeft();
        // The background line's laid-out width serves as the track length.
        float  DfW   = BgSl.getWidth() - 0.0f;
        // Positions left or right of the track pin to its ends.
        if(ofsx <= 0){ ofsx = 0; }
        else if(ofsx >= DfW) {ofsx = DfW;}
        // Example: Ofx 500 with SlView left 110 gives 390; on a 580 px track that is about 0.67,
        // so Value becomes about 67 of 0..100.
        float p =  (ofsx - 0.0f) / DfW;
        setValue(MinValue + (p * (MaxValue - MinValue)));
    }
    // ---------------------------------------------------------------------------------------------
    // 0 - 1 % 值
    // ---------------------------------------------------------------------------------------------
    public  float getPercent(){ return (Value - MinValue) / (MaxValue - MinValue); }
    // ---------------------------------------------------------------------------------------------
    // setValue
    // ---------------------------------------------------------------------------------------------
    public  void  setValue(float vl){
        // Until onSetFrame has produced a positive track length the call is ignored, so Value
        // keeps its old number.
        if(SlW <=0)return;
        if(vl <= MinValue){Value = MinValue;}else if(vl >= MaxValue){Value = MaxValue;}else Value = vl;
        // -------------------------------------------------------------------------------------
        // The thumb is centred on the value's point on the track. Value 50 of 0..100 on a 580 px
        // track gives po 290 and x 110 + 290 - 66 = 334.
        float po  = ((SlW * ((Value - MinValue)/ (MaxValue - MinValue))));
        ThView.setX(SlX + po - (ThW / 2.0f)  );
        // -------------------------------------------------------------------------------------
        tValue =  ((Value - MinValue) / (MaxValue - MinValue) * (tMaxValue - tMinValue) + tMinValue);
        // -------------------------------------------------------------------------------------
        // 顶部
        // -------------------------------------------------------------------------------------
        if(TopIsFloat){
            // Labels are formatted with Locale.ENGLISH so the decimal mark is a dot; a null suffix
            // prints nothing.
            ThTText.setText(String.format(Locale.ENGLISH,"%.1f",tValue));
            TLText.setText(String.format(Locale.ENGLISH,"%.1f%s",(tMinValue),TopMinSuf != null ? TopMinSuf :""));
            TRText.setText(String.format(Locale.ENGLISH,"%.1f%s",(tMaxValue  ),TopMaxSuf != null ? TopMaxSuf :""));
        }
        else{
            ThTText.setText(String.format(Locale.ENGLISH,"%.0f",tValue));
            TLText.setText(String.format(Locale.ENGLISH,"%.0f%s",(tMinValue),TopMinSuf != null ? TopMinSuf :""));
            TRText.setText(String.format(Locale.ENGLISH,"%.0f%s",(tMaxValue  ),TopMaxSuf != null ? TopMaxSuf :""));
        }
        // -------------------------------------------------------------------------------------
        // 底部
        // -------------------------------------------------------------------------------------
        if(BomIsFloat){
            ThBText.setText(String.format(Locale.ENGLISH,"%.1f",Value));
            BLText.setText(String.format(Locale.ENGLISH,"%.1f%s",MinValue,BomMinSuf != null ? BomMinSuf :""));
            BRText.setText(String.format(Locale.ENGLISH,"%.1f%s",MaxValue,BomMaxSuf != null ? BomMaxSuf :""));
        }
        else{
            ThBText.setText(String.format(Locale.ENGLISH,"%.0f",Value));
            BLText.setText(String.format(Locale.ENGLISH,"%.0f%s",MinValue,BomMinSuf != null ? BomMinSuf :""));
            BRText.setText(String.format(Locale.ENGLISH,"%.0f%s",MaxValue,BomMaxSuf != null ? BomMaxSuf :""));
        }
        // The filled line runs from the track start to the thumb's centre and is po pixels long.
        cybeRel.setViewFLayout(0,(SlH - SlLH) / 2f,po,SlLH,QjSl);
    }

    }
