/*
 * A bar that shows one image from a list of drawable ids, optionally with a text label; setState
 * picks which image is shown and clamps the index into range. Set loads the label and the image
 * list and shows the first image, and setLayoutParams records the pixel size. setFrame then sizes
 * the image as a square and either centres it or, when there is text, places it left of centre
 * with the text padded to start past the middle. The setters for text, text scale and indicator
 * offset each re-run setFrame, which does nothing until a non-negative size is known.
 */
package com.FenriBex;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.util.ArrayList;
import java.util.List;

/**
 * 横条
 *
 *  需 调用set() 且 重新设置 setLayoutParams
 *
 * 多图提示状态使用
 */
public class lxTextImg extends FrameLayout {

    private static final String TAG="lxTextImg";

    private Context Cntx=null;
    private View MainView=null;
    private ImageView BtnImg=null;
    private TextView TxView=null;
    private int State=0;
    /**
     * Drawable ids in display order; State indexes into this list.
     */
    private final List<Integer> ImgRids=new ArrayList<>();
    /**
     * Width and height start at -1 so setFrame stays idle until exact sizes arrive; ih is the
     * image side and th the text band height.
     */
    private float mWidth=-1,mHeight=-1,ih=0,th=0;
    /**
     * TextScl sets the text size as a fraction of ih; IndScl shifts the centred image sideways.
     */
    private float TextScl=0.28f,IndScl=0.00f;


    public lxTextImg(Context context) {
        super(context);
        Init(context);
    }

    public lxTextImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxTextImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context cnx){
        Cntx=cnx;
        View view = LayoutInflater.from(cnx).inflate(R.layout.lx_h_text_btn,this,true);
        MainView=view.findViewById(R.id.lxHTextBtn_mainView);
        BtnImg=view.findViewById(R.id.lxHTextBtn_img);
        TxView=view.findViewById(R.id.lxHTextBtn_text);
        MainView.setPadding(0,0,0,0);
        TxView.setGravity(Gravity.START|Gravity.BOTTOM);
    }

    public String GetText(){
        if (TxView==null) return "";
        return TxView.getText().toString();
    }

    /**
     * 第几张图
     */
    public int GetState(){
        return State;
    }

    public void Set(String Text,int TextColor,int... ImgResID){
        if (BtnImg==null) return;
        if (TxView==null) return;
        TxView.setText(Text);
        TxView.setTextColor(TextColor);
        // The list is replaced, not appended; a null array leaves it empty, and setState then
        // returns without changing the image.
        ImgRids.clear();
        if (ImgResID!=null)
        for (int IRID:ImgResID){
            ImgRids.add(IRID);
        }
        setState(0);
    }

    public void Set(int... ImgResID){
        if (BtnImg==null) return;
        if (TxView==null) return;
        // Clearing the label sends setFrame down the centred-image branch.
        TxView.setText(null);
        TxView.setTextColor(Color.TRANSPARENT);
        ImgRids.clear();
        if (ImgResID!=null)
            for (int IRID:ImgResID){
                ImgRids.add(IRID);
            }
        setState(0);
    }

    public void setState(int ste){
        if (ImgRids.size()<1) return;
        // With three images, -2 shows index 0 and 7 shows index 2.
        if (ste<0) ste=0;
        else if (ste>=ImgRids.size()) ste=ImgRids.size()-1;
        State=ste;
        BtnImg.setImageResource(ImgRids.get(ste));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if ((params.width<0)||(params.height<0)) return;
        mWidth=params.width;
        mHeight=params.height;

        setFrame(mWidth,mHeight);
    }

    public void setText(String text){
        TxView.setText(text);
        setFrame(mWidth,mHeight);

    }

    public void setTextScl(float TScl){
        TextScl=TScl;
        setFrame(mWidth,mHeight);
    }

    /**
     * Indicator 偏移
     * >0 偏左
     * <0 偏右
     * */
    public void setIndScl(float IScl){
        IndScl=IScl;
        setFrame(mWidth,mHeight);
    }

    private void setFrame(float mWidth,float mHeight){
        if (BtnImg==null) return;
        if (TxView==null) return;
        if ((mWidth<0)||(mHeight<0)) return;
        // Every caller passes the fields themselves, so ih is the smaller of width and height;
        // 300×80 gives ih 80 and th 40.
        ih =Math.min(this.mWidth,Math.min(mWidth,mHeight));
        th =ih*0.5f;
        cybeRel.setViewFLayout(0,(mHeight-th)/2,mWidth,th,TxView);


        if (TextUtils.isEmpty(TxView.getText())){
            // With no text the image is centred, then moved left by ih*IndScl/2; width 300, ih 80
            // and IndScl 0.5 put it at 110 − 20 = 90.
            cybeRel.setViewFLayout((mWidth - ih)/2 - ih *IndScl/2,(mHeight-ih)/2,
                    ih,ih,BtnImg);
        }else {
            // The image ends 0.3*ih past the centre, where the text padding begins; width 300 and
            // ih 80 give an image spanning 94 to 174 and a padding of 174.
            cybeRel.setViewFLayout(mWidth/2-ih*0.7f,
                    (mHeight-ih)/2,
                    ih,ih,BtnImg);
            TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ih*TextScl);
            cybeRel.RefitText(TxView);
            TxView.setPadding((int) (mWidth/2+ih*0.3f),0,0,0);
        }
    }
}
