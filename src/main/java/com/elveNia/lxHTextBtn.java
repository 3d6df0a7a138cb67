/*
 * A composite button that inflates a layout with a clickable container, an image and a text, and
 * then positions the image and text itself. The Set overloads store normal and selected image ids
 * and text colors, then call Select with the current state. Select hands these values to cybeRel
 * in an order that depends on the state, then recomputes the frame. Nothing is laid out until
 * setLayoutParams records a non-negative width and height, and later scale changes reuse that
 * stored size.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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

public class lxHTextBtn extends FrameLayout implements View.OnClickListener,View.OnLongClickListener  {

    private static final String TAG = "lxVTextBtn";
    private Context Cntx=null;

    private View MainView=null;
    private ImageView BtnImg=null;
    private TextView TxView=null;

    /**
     * True puts a full-width text band in the middle with the image beside it; false puts the text
     * at the left and the image near the right edge.
     */
    private boolean isCenter=true;
    private boolean Select=false;
    private int NorImgId=-1;
    private int SelImgId=-1;
    private int NorTCol=0;
    private int SelTCol=0;

    public interface OnClick{
        void lxHTextBtnOnClick(lxHTextBtn btn);
    }
    public interface OnLongClick{
        boolean lxHTextBtnOnLongClick(lxHTextBtn imgBtnText);
    }

    public OnClick Interface=null;
    public OnLongClick mLongCbk=null;
    public void setOnClick(OnClick mcbk){
        Interface=mcbk;
    }
    public void setOnLongClick(OnLongClick cbk){
        mLongCbk=cbk;
    }

    public lxHTextBtn(Context cntx) {
        super(cntx);
        Init(cntx);
    }

    public lxHTextBtn(Context cntx, AttributeSet attrs) {
        super(cntx, attrs);
        Init(cntx);
    }

    public lxHTextBtn(Context cntx, AttributeSet attrs, int defStyleAttr) {
        super(cntx, attrs, defStyleAttr);
        Init(cntx);
    }

    private void Init(Context context) {
        Cntx=context;
        // With attachToRoot true the inflater returns this frame, so the lookups below search the
        // inflated children.
        View view= LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn,this,true);

        MainView=view.findViewById(R.id.lxHTextBtn_mainView);
        BtnImg=view.findViewById(R.id.lxHTextBtn_img);
        TxView=view.findViewById(R.id.lxHTextBtn_text);

        // The listeners go on the inner container rather than on this frame, which is why onClick
        // compares against the container id.
        MainView.setOnClickListener(this);
        MainView.setOnLongClickListener(this);

    }
    public void setEnableTouch(boolean enable){
        if(MainView!=null) {
            MainView.setAlpha(enable ? 1f : 0.3f);
            // Disabling dims the container to 30% and removes the click listener, so taps are no
            // longer forwarded.
            MainView.setOnClickListener(enable ? this : null);
        }
        if(TxView!=null)    TxView.setEnabled(enable);
        if(BtnImg!=null)    BtnImg.setEnabled(enable);
    }
    public String GetText(){
        if(TxView==null) return "";
        return TxView.getText().toString();
    }
    public void Set(int norImg,int selImg,String text,int norTclor,int selTclor){
        if(BtnImg==null||TxView==null) return;

        NorImgId=norImg;
        SelImgId=selImg;
        NorTCol=norTclor;
        SelTCol=selTclor;

        TxView.setText(text);
        // Passing the current state reapplies drawables and colors with the new values without
        // changing the selection.
        Select(Select);
    }
    /**
     * The stored image ids are kept; only the text and colors change.
     */
    public void Set(String text,int norTclor,int selTclor){
        if(TxView==null) return;
        NorTCol=norTclor;
        SelTCol=selTclor;

        TxView.setText(text);
        Select(Select);
    }
    public void Set(int Img,String text,int tcolor,boolean isCenter){
        if(BtnImg==null||TxView==null) return;

        this.isCenter=isCenter;

        // Both states get the same image and color, so selecting this variant changes nothing
        // visually.
        NorImgId=Img;
        SelImgId=Img;
        NorTCol=tcolor;
        SelTCol=tcolor;

        TxView.setText(text);
        Select(Select);
        Log.i(TAG, "Set: "+text);
    }
    /**
     * The stored text colors are kept.
     */
    public void Set(int norImg,int selImg,String text){
        if(BtnImg==null||TxView==null) return;
        NorImgId=norImg;
        SelImgId=selImg;
        TxView.setText(text);
        Select(Select);
        Log.i(TAG, "Set: "+text);
    }

    public boolean isSelect(){
        return Select;
    }
    /**
     * When selected, the selected resources are passed to cybeRel first and the normal ones second;
     * otherwise the order is reversed.
     */
    public void Select(boolean yes){
        Select=yes;
        if(Select){
            cybeRel.setViewClickBg(Cntx,BtnImg,SelImgId,NorImgId);
            cybeRel.setTextClickClr(Cntx,TxView,SelTCol,NorTCol);
        }else{
            cybeRel.setViewClickBg(Cntx,BtnImg,NorImgId,SelImgId);
            cybeRel.setTextClickClr(Cntx,TxView,NorTCol,SelTCol);
        }
        // This re-lays out with the last recorded size and does nothing until setLayoutParams has
        // stored one.
        setFrame(mWidth,mHeight);
    }

    /**
     * -1 means no size yet; setFrame returns early while either value is negative.
     */
    private float mWidth=-1;
    private float mHeight=-1;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params are applied but not recorded
        // and trigger no layout.
        if(params.width>=0&&params.height>=0){
            mWidth=params.width;
            mHeight=params.height;
            setFrame(mWidth,mHeight);
        }
    }

    public void setText(String text){
        TxView.setText(text);
    }
    /**
     * The value goes straight to TextView.setTextColor, which takes a color value, not a resource
     * id.
     */
    public void setTextColor(int cId){
        TxView.setTextColor(cId);
    }

    private float ih=0;
    private float th=0;
    private float TextScl=0.55f;
    /**
     * In centered mode this is the image offset as a fraction of the image height; otherwise it is
     * the text indent as a fraction of the shorter side.
     */
    private float IndScl=0.25f;
    public void setTextScl(float scl){
        TextScl=scl;
        setFrame(mWidth,mHeight);
    }
    public void setIndScl(float scl){
        IndScl=scl;
        setFrame(mWidth,mHeight);
    }
    private void setFrame(float W,float H){
        if(BtnImg==null||TxView==null) return;
        if(W<0||H<0) return;

        // Sizes follow the shorter side, so the square image fits in either orientation.
        float ScrW=Math.min(W,H);

        if(isCenter){
            // For a 300x100 frame, ih and th are both 50, and the default 0.55 scale gives 27.5 px
            // text.
            ih=Math.min(mWidth*0.5f, ScrW*0.5f);
            th=ih;
            TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ih*TextScl);
            // The text size is set before this call so RefitText starts from the scaled value, and
            // its result positions the image.
            float tsize=cybeRel.RefitText(TxView);
            float i=ih*IndScl;
            // For 300x100 the text band spans x 0 to 300 at y 25 with height 50.
            cybeRel.setViewFLayout(0,
                (H-th)*0.5f,W,th,
                TxView);
            // With the defaults the image starts 12.5 (0.25 of 50) right of the midpoint, plus
            // half the returned size, and is vertically centered.
            cybeRel.setViewFLayout(
                    i+(W+tsize)*0.5f,
                    (H-ih)*0.5f,
                    ih,ih,
                    BtnImg);
            TxView.setGravity(Gravity.CENTER);
            // The negative top padding lifts the text; with th 50 and scale 0.55 it is -5.5,
            // truncated to -5.
            TxView.setPadding(0,
                (int)(-(th*0.2f)*TextScl),
            0,0);
        }else{
            // indent taken from the shorter side before it is reduced
            float ind=IndScl*ScrW;
            // For 300x100 at the default 0.25, ind is 25 and the image side ih becomes 75.
            ScrW-=ind;
            ih=ScrW;
            cybeRel.setViewFLayout(0,
                    (H-ih)*0.5f,
                   -2,ih,
                    TxView);
            // The image starts 1.5 image widths from the right edge, which leaves a half-width
            // margin; for width 300 and ih 75 that is x 187.5.
            cybeRel.setViewFLayout(W-ih*1.5f,
                    (H-ih)*0.5f,
                    ih,ih,
                    BtnImg);
            TxView.setGravity((Gravity.START|Gravity.CENTER_VERTICAL));
            TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ih*TextScl);
            // The indent becomes left padding, so in the 300x100 case the text starts 25 px in.
            TxView.setPadding((int)ind,0,0,0);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.lxHTextBtn_mainView){
            if(Interface!=null) Interface.lxHTextBtnOnClick(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a callback this returns false, so the long press is not consumed.
        return mLongCbk!=null&&mLongCbk.lxHTextBtnOnLongClick(this);
    }
}
