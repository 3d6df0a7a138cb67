/*
 * Turns horizontal finger drags into a float Value kept between MinValue and MaxValue, and reports
 * each step to the registered Interface. A drag moves the value by the dragged distance as a share
 * of the view's width, so a drag across the full width spans the whole range. The width comes from
 * the layout params when they give a fixed size, and otherwise from the laid-out width on the
 * first move.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.MiladRc.R;

public class lgTouchView extends FrameLayout {
    public  interface lgTouchViewInterface{
        void lgTouchViewCallback(float Value,int TouchEvent);
    }
    public  lgTouchViewInterface Interface = null;
    public  boolean Enable = true;
    public  int TouchEvent = 0;
    public  float MaxValue = 1.0f, MinValue = 0.0f, Value = 0.0f;
    private float width  = 0.0f, height = 0.0f;
    private FrameLayout thView = null;
    private float OldOfx = 0.0f;
    public  lgTouchView(Context cntx, AttributeSet set) {
        super(cntx, set);
        thView = (FrameLayout) LayoutInflater.from(cntx).inflate(R.layout.view_touch,this,true).findViewById(R.id.View_TouchLayout);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so they leave any earlier fixed size in
        // place.
        if(params.width < 0 || params.height < 0)return;
        width = params.width;
        height = params.height;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!Enable)return true;
        float ofx = event.getX();
        switch (event.getAction()){
            // Codes are 1 for down, 2 for move and 3 for up; any other action sets 0, which sends
            // no callback.
            case MotionEvent.ACTION_DOWN:TouchEvent = 1; OldOfx = ofx;break;
            case MotionEvent.ACTION_MOVE:TouchEvent = 2;
                // No fixed width was given, so the laid-out width is used.
                if(width <= 0)width = getWidth();
                // current position in pixels plus the finger's movement, mapped back to the value range
                float tmp  = ((Value - MinValue) / (MaxValue - MinValue) * width) + (ofx - OldOfx);
                // Example: range 0..1, Value 0.5, width 200, finger moved 20 px right gives tmp
                // 120 and Value 0.6.
                Value = (tmp / width) * (MaxValue - MinValue) + MinValue;
                if(Value  < MinValue)Value = MinValue;
                else if(Value > MaxValue)Value = MaxValue;
                // Storing the new x means the next move adds only its own step.
                OldOfx = ofx;
                break;
            case MotionEvent.ACTION_UP:TouchEvent = 3;break;
            default:TouchEvent = 0;break;
        }
        if(Interface!= null && TouchEvent > 0)Interface.lgTouchViewCallback(Value,TouchEvent);
        return true;
    }
}
