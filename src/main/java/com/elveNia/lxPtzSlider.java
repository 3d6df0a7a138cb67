/*
 * A vertical slider whose thumb tracks a value between two limits. setLayoutParams sets the track
 * length to the view height and the square thumb side to three quarters of the width. setValue
 * clamps the value, places the thumb in proportion to it and notifies the callback. Dragging maps
 * the finger's y to a value, and releasing snaps the thumb back to the midpoint.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

public class lxPtzSlider extends FrameLayout {    private static final String TAG = "lxPtzSlider";
    private Context Cntx=null;
    private View MainV =null;
    private FrameLayout BgV =null;
    private FrameLayout ThView =null;

    public enum Ev{Down,Up}

    public interface Callback{
        void onlxSclSliderValueChange(lxPtzSlider scrl, Ev ev);
    }

    public Callback Interface =null;

    public lxPtzSlider(Context cntx) {
        super(cntx);
        Init(cntx);
    }

    public lxPtzSlider(Context cntx, AttributeSet attrs) {
        super(cntx, attrs);
        Init(cntx);
    }

    public lxPtzSlider(Context cntx, AttributeSet attrs, int defStyleAttr) {
        super(cntx, attrs, defStyleAttr);
        Init(cntx);
    }

    private void Init(Context context){
        Cntx=context;

        MainV =LayoutInflater.from(Cntx).inflate(R.layout.lx_ptzslder,this,true);
        BgV =MainV.findViewById(R.id.lxPtzSliderBgView);
        ThView=MainV.findViewById(R.id.lxPtzSliderThView);
    }


    public float SlLen=0;
    public float ThW=40;
    public float ThH=40;

    float mW,mH;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width<0||params.height<0) return;
        this.mW=params.width;
        this.mH=params.height;

        // For a 60x300 view the track is 300 long, the thumb is 45 square, and the background is
        // 30 wide.
        SlLen=mH;
        ThW=this.mW*0.75f;
        ThH=this.mW*0.75f;

        cybeRel.setViewFLayout(0,0,
                this.mW*0.5f,
                SlLen,
                BgV);
       setValue(Value);
    }

    private float MaxValue=1;
    private float MinValue=0;
    private float Value=0.5f;

    public boolean Enable=true;
    public boolean isEnable(){
        return Enable;
    }
    public void setEnable(boolean enable){
        Enable=enable;
        setAlpha(enable?1f:0.3f);
    }

    private float OldValue=0;
    private float OldOfx=0;

    public float getMidValue(){
        return (MaxValue-MinValue)/2f+MinValue;
    }

    public void setLimit(float a,float b){
        // The limits may be passed in either order, and the current value is clamped to the new
        // range.
        MinValue=Math.min(a,b);
        MaxValue=Math.max(a,b);
        setValue(Value);
    }

    public float getPercent(){
        // Gives the value's position within the range, from 0 to 1; for example 0.5 in 0..1 gives
        // 0.5.
        return (Value-MinValue)/(MaxValue-MinValue);
    }

    public void setValue(float v){
        v=v<=MinValue?MinValue:(v>=MaxValue?MaxValue:v);
        Value =v;
        cybeRel.setViewFLayout(
                0,
                (SlLen-ThH)*getPercent(),
                ThW,ThH,
                ThView);
        // Every call reports Ev.Down, including programmatic ones.
        if(Interface!=null) Interface.onlxSclSliderValueChange(this,Ev.Down);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // When disabled the method returns false, so the event is not consumed; super still sees
        // it first.
        if(!Enable) return false;

        // Subtracting half the thumb centers it under the finger; ThW equals ThH here.
        float ofy=event.getY()-BgV.getTop()-ThW/2f;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // With the track at top 0, a touch at y 150 gives ofy 127.5 and 127.5/255 = 0.5 of
                // the range. Out-of-range values are clamped by setValue.
                setValue(MinValue+(MaxValue-MinValue)*(ofy/(SlLen-ThW)));
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling always returns the slider to the midpoint, for example 0
                // for limits of -1 and 1.
                setValue(getMidValue());
                break;
        }
        return true;
    }

}
