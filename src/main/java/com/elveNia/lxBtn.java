/*
 * Keeps a selected flag and two background resource ids, and repaints the background when the
 * selection, the mode or the enabled state changes. Init stores the ids and the state, setSel
 * records when the button was last selected, and chanMode picks the background from the two flags.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.cybeRel.cybeRel;

/**
 * Button that shows NorId or SelId as its background depending on Sel. With isNorMode true, the
 * matching id is set directly. Otherwise both ids go to cybeRel.setViewClickBg, with the current
 * state's id first.
 */
public class lxBtn extends Button{
    private final static String TAG      = "lxBtn";// 设置TAG
    private Context Cntx                 = null;
    private boolean Sel                  = false;
    private boolean isNorMode            = false;// false 表示 反向
    private boolean isEnable             = true;
    /**
     * Both ids start at 0, and setSel leaves the background alone until both are non-zero.
     */
    private int  NorId,SelId             = 0;
    /**
     * Time in milliseconds of the latest selection; it is reset to 0 on deselection.
     */
    public  long CikTimes                = 0;
    public boolean Flag                  = false;
    public Object mObj                   = null;
    public  lxBtn(Context cntx, AttributeSet set) {
        super(cntx, set);
        Cntx = cntx;
    }
    public  lxBtn(Context cntx) {
        super(cntx);
        Cntx = cntx;
    }
    public  lxBtn(Context cntx, AttributeSet set, int index) {
        super(cntx, set,index);
        Cntx = cntx;
    }
    // ---------------------------------------------------------------------------------------------
    // 初始化
    // ---------------------------------------------------------------------------------------------
    public  void Init(boolean onoff,int norid,int selid){
        // Repeating the same arguments returns early, so CikTimes keeps the earlier selection
        // time.
        if(Sel == onoff && NorId == norid && SelId == selid)return;
        NorId = norid;
        SelId = selid;
        setSel(onoff);
    }
    public  void Init(boolean onoff,boolean isNorMode,int norid,int selid){
        // This overload also compares the mode, so a change of mode alone still repaints.
        if(Sel == onoff && NorId == norid && SelId == selid && this.isNorMode == isNorMode)return;
        NorId = norid;
        SelId = selid;
        this.isNorMode = isNorMode;
        setSel(onoff);
    }
    public boolean getSel(){ return Sel; }
    /**
     * Flips the state and returns the new one.
     */
    public  boolean  turnSel(){ setSel(!Sel);return Sel;}
    public  void setSel(boolean onoff){
        Sel = onoff;
        CikTimes = onoff ? System.currentTimeMillis() : 0;
        // Repaints through setMode with the current mode, which stores the mode unchanged.
        if(Cntx != null && NorId!=0 && SelId!=0)setMode(isNorMode);
    }
    // ---------------------------------------------------------------------------------------------
    // 是否启用
    // ---------------------------------------------------------------------------------------------
    public  boolean getIsEnable(){ return  isEnable; }
    public  void setEnable(boolean enable){
        // isNorMode picks the branch in chanMode, so the background keeps its mode.
        isEnable = enable;setClickable(enable);setAlpha(enable ? 1f : 0.3f);chanMode(isNorMode);
    }
    // ---------------------------------------------------------------------------------------------
    // 模式
    // ---------------------------------------------------------------------------------------------
    public  void  setMode(boolean isnor) {
        isNorMode = isnor;chanMode(isNorMode);
    }
    private void chanMode(boolean isnor){
        if (isnor) {
            if (Sel) {
                setBackgroundResource(SelId);
            } else {
                setBackgroundResource(NorId);
            }
        } else {
            if (Sel) {
                cybeRel.setViewClickBg(Cntx,this,SelId, NorId);
            } else {
                cybeRel.setViewClickBg(Cntx,this,NorId, SelId);
            }
        }
    }
}
