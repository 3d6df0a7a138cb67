/*
 * A segmented selector of text cells inside a rounded frame: clicking a cell marks it selected,
 * clears the others and reports its 1-based index to the registered onBtnClick. Set picks how many
 * cells stay visible and stores the colors. setLayoutParams then records the pixel size, lays the
 * cells out through onSetFrame, draws the frame background and selects the first cell. The layout
 * and the corner radius read Sel3's visibility and the stored colors, which is why Set has to come
 * before setLayoutParams.
 */
package com.FenriBex;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

/**
 * 两选 三选 选择按钮
 * 需 setLayoutParams
 *
 * 先 Set  后 setLayoutParams 否则界面可能无效
 */
public class lxSelBtn extends FrameLayout {

    private static final String TAG="lxSelBtn";
    private Context Cntx=null;

    private FrameLayout MainV;

    private TextView Sel1,Sel2,Sel3;
    /**
     * Pixel size from the last non-negative layout params; both stay 0 until then, so any layout
     * or radius computed earlier comes out zero.
     */
    private float mWidth,mHeight;
    private int bgColor=0x55ffffff;
    /**
     * Two-color arrays passed to cybeRel.setRadius for selected and unselected cells; null makes
     * onBtnSelState use its built-in pairs.
     */
    private int[] SelColors,NorColors;

    public lxSelBtn(Context context) {
        super(context);
        Init(context);
    }

    public lxSelBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxSelBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Optional listener; clicks still update the selection while it is null.
     */
    private onBtnClick Interface;
    public interface onBtnClick{
        void onClick(int which);
    }
    public void setOnBtnClick(onBtnClick Inter){
        Interface = Inter;
    }

    private void Init(Context cnx){
        View v = LayoutInflater.from(cnx).inflate(R.layout.lx_sel_btn,this,true);
        MainV=v.findViewById(R.id.lxSelBtnMainV);
        Sel1=v.findViewById(R.id.lxSelBtnSel1);
        Sel2=v.findViewById(R.id.lxSelBtnSel2);
        Sel3=v.findViewById(R.id.lxSelBtnSel3);
        Sel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler sets all three cells, so only the clicked one shows as selected,
                // then reports 1, 2 or 3.
                onBtnSelState(Sel1,true);
                onBtnSelState(Sel2,false);
                onBtnSelState(Sel3,false);
                if (Interface!=null)
                Interface.onClick(1);
            }
        });
        Sel2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnSelState(Sel1,false);
                onBtnSelState(Sel2,true);
                onBtnSelState(Sel3,false);
                if (Interface!=null)
                Interface.onClick(2);
            }
        });
        Sel3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnSelState(Sel1,false);
                onBtnSelState(Sel2,false);
                onBtnSelState(Sel3,true);
                if (Interface!=null)
                Interface.onClick(3);
            }
        });
    }

    public void Set(int BgColor,int[] SelColor,int[] NorColor,String txt1){
        // An empty text makes the whole call a no-op, keeping the previous texts, colors and
        // visibility.
        if (TextUtils.isEmpty(txt1)) return;
        bgColor=BgColor;
        Sel1.setText(txt1);
        // Hiding Sel3 switches onSetFrame to the even two-column split and the frame radius to 0.2
        // of the height.
        Sel2.setVisibility(GONE);
        Sel3.setVisibility(GONE);
        SelColors=SelColor;
        NorColors=NorColor;
    }
    public void Set(int BgColor,int[] SelColor,int[] NorColor,String txt1,String txt2){
        if ((TextUtils.isEmpty(txt1))||(TextUtils.isEmpty(txt2))) return;
        bgColor=BgColor;
        Sel1.setText(txt1);
        Sel2.setText(txt2);
        Sel3.setVisibility(GONE);
        SelColors=SelColor;
        NorColors=NorColor;
    }
    public void Set(int BgColor,int[] SelColor,int[] NorColor,String txt1,String txt2,String txt3){
        if ((TextUtils.isEmpty(txt1))||(TextUtils.isEmpty(txt2))||(TextUtils.isEmpty(txt3))) return;
        bgColor=BgColor;
        Sel1.setText(txt1);
        Sel2.setText(txt2);
        Sel3.setText(txt3);
        SelColors=SelColor;
        NorColors=NorColor;
    }

    /**
     * Positions outside 1..3 leave every cell unselected.
     */
    public void setSelPos(int pos){
        onBtnSelState(Sel1,pos==1);
        onBtnSelState(Sel2,pos==2);
        onBtnSelState(Sel3,pos==3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onSetFrame();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as MATCH_PARENT or WRAP_CONTENT are skipped, so only exact pixel
        // sizes update the stored size.
        if ((params.width>=0)&&(params.height>=0)){
            float xl =params.width;
            float yl =params.height;
            mWidth =params.width;
            mHeight=params.height;

            Log.d(TAG, "setLayoutParams: x:"+xl+"   y:"+yl);
            onSetFrame();
            // The radius factor depends on Sel3's visibility: a height of 100 gives 30 with three
            // cells and 20 with two.
            cybeRel.setRadius(bgColor,0,bgColor,
                    (Sel3.getVisibility()==GONE?0.2f:0.3f)*mHeight,MainV);

            // Every size change resets the selection to the first cell, so setSelPos has to be
            // called after setLayoutParams.
            onBtnSelState(Sel1,true);
            onBtnSelState(Sel2,false);
            onBtnSelState(Sel3,false);
        }
    }

    //摆放位置和字体大小
    private void onSetFrame(){

        // Width 400 gives Sel1 at 0 and Sel2 at 200, each 200 wide.
        if (Sel3.getVisibility()==GONE){
            cybeRel.setViewFLayout(0,0,mWidth,mHeight,MainV);
            cybeRel.setViewFLayout(0,0,mWidth /2,mHeight,Sel1);
            cybeRel.setViewFLayout(mWidth /2,0,mWidth /2,mHeight,Sel2);
        }else{
            cybeRel.setViewFLayout(0,0,mWidth ,mHeight,MainV);

            // The text size is set before RefitText so the measured width uses the final font.
            Sel3.setTextSize(TypedValue.COMPLEX_UNIT_PX,mHeight*0.35f);
            float ww =cybeRel.RefitText(Sel3);
            ww +=(mWidth *0.05f);
            // Sel3 gets its text width plus 5% of the total, and Sel1 and Sel2 split the rest;
            // width 400 and text 60 give ww 80 and WW 160, so the cells start at 0, 160 and 320.
            float WW =(mWidth -ww)/2;


            cybeRel.setViewFLayout(0,0,WW,mHeight,Sel1);
            cybeRel.setViewFLayout(WW ,0,WW ,mHeight,Sel2);
            cybeRel.setViewFLayout(WW *2,0,ww ,mHeight,Sel3);
        }
        Sel1.setTextSize(TypedValue.COMPLEX_UNIT_PX,mHeight*0.35f);
        Sel2.setTextSize(TypedValue.COMPLEX_UNIT_PX,mHeight*0.35f);
    }

    private void onBtnSelState(View V,boolean is){
        // Null color arrays fall back to these defaults.
        int[] Col=SelColors!=null?SelColors:new int[]{0xFFBA9FEC,0xFFFBA09D};
        int[] NN=NorColors!=null?NorColors:new int[]{0x00,0x00};
        cybeRel.setRadius(is?Col:NN,0,bgColor,
                0.2f*mHeight,V);
    }
}
