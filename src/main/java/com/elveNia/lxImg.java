/*
 * An image view that shows one of two drawables depending on a selection flag, and shows the other
 * drawable while it is pressed. setSel stores the flag and the time it was selected, then rebuilds
 * a state list. Init skips the rebuild when nothing has changed. setEnable dims the view, and when
 * disabling it swaps in a plain image.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class lxImg extends ImageView {
    private static final String TAG = "lxBtn";
    private Context Cntx=null;
    private boolean Sel=false;
    private int NorId=0;
    private int SelId=0;
    /**
     * Set to the current time in milliseconds on selection and reset to 0 on deselection.
     */
    public long CikTimes=0;


    public lxImg(Context cntx) {
        super(cntx);
        Cntx=cntx;
    }

    public lxImg(Context cntx, AttributeSet attrs) {
        super(cntx, attrs);
        Cntx=cntx;
    }

    public lxImg(Context cntx, AttributeSet attrs, int defStyleAttr) {
        super(cntx, attrs, defStyleAttr);
        Cntx=cntx;
    }

    public void Init(boolean onoff,int norid,int selid){
        // Identical arguments return early, so repeated calls do not rebuild the drawable.
        if(Sel==onoff&&NorId==norid&&SelId==selid) return;
        NorId=norid;
        SelId=selid;
        setFocusable(true);
        setClickable(true);
        setSel(onoff);
    }

    public boolean getSel(){
        return Sel;
    }
    public boolean turnSel(){
        setSel(!Sel);
        return Sel;
    }
    public void setSel(boolean onoff){
        Sel=onoff;
        CikTimes=onoff?System.currentTimeMillis():0;
        // The flag and time are stored even when an id is 0; only the drawable update is skipped.
        if(Cntx==null||NorId==0||SelId==0) return;
        if(Sel){
            setViewClickBg(Cntx,SelId,NorId);
        }else{
            setViewClickBg(Cntx,NorId,SelId);
        }
    }
    public void setEnable(boolean enable) {
        setClickable(enable);
        setAlpha(enable?1f:0.3f);
        if(enable) {
            if (Sel) {
                setViewClickBg(Cntx, SelId,NorId);
            } else {
                setViewClickBg(Cntx, NorId,SelId);
            }
        }else{
            // A plain resource replaces the state list, so pressing the disabled view shows no
            // second image.
            if(Sel) setImageResource(SelId);
            else setImageResource(NorId);
        }
    }


    public void setViewClickBg(Context Ctx, int norRid, int preRid) {
        if(Ctx==null||norRid==0||preRid==0) return;
        StateListDrawable drawable=new StateListDrawable();
        Drawable DrawablePre=null;
        Drawable DrawableNor=null;
        // A negative id gives a null drawable for that state.
        DrawableNor=norRid<0?null: Ctx.getResources().getDrawable(norRid);
        DrawablePre=preRid<0?null: Ctx.getResources().getDrawable(preRid);

        // A StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the plain enabled one or it would never show.
        drawable.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled
        },DrawablePre);

        drawable.addState(new int[]{
                android.R.attr.state_enabled
        },DrawableNor);

        // The empty state set matches any state, so the disabled view also shows the normal
        // drawable.
        drawable.addState(new int[]{
        },DrawableNor);

        this.setImageDrawable(drawable);
    }
}
