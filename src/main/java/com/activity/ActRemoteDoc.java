/*
 * Shows a document image chosen by the app's language code under a rounded top bar whose back
 * button finishes the screen. onCreate finds the views and picks the image, then sizes everything
 * from Vx, Vy and Idn taken from ActBasic.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgLocal;
import com.cybeRel.cybeRel;
import com.elveNia.lxImg;

public class ActRemoteDoc extends ActBasic {
    private FrameLayout     TopBar = null;
    private lxImg           backBtn = null;
    private TextView        title = null;
    private ImageView       DocImg = null;

    private String lan = null;

    /**************************************************************************************/
    /** Func:
     * Note：
     *************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remotedoc);
        onFindView();
        onSetLayout();

    }
    /**************************************************************************************/
    /** Func: onFindView
     * Note：
     *************************************************************************************/
    private void onFindView()
    {
        TopBar   = findViewById(R.id.ActRemoteDocTopBar);
        backBtn  = findViewById(R.id.ActRemoteDocBackBtn);
        backBtn.Init(false,R.mipmap.stplaydoc_back_nor,R.mipmap.stplaydoc_back_nor);
        title	 = findViewById(R.id.ActRemoteDocTitle);
        DocImg   = findViewById(R.id.ActRemoteDocDocImg);

        lan = lgLocal.getLanguage(this);
        // Only en, de and zh set an image here; any other code leaves DocImg without a background
        // from this method.
        switch (lan){
            case "en":
                DocImg.setBackgroundResource(R.mipmap.rtca_cbg_en);
                break;
            case "de":
                DocImg.setBackgroundResource(R.mipmap.rtca_cbg_de);
                break;
            case "zh":
                DocImg.setBackgroundResource(R.mipmap.remote_doc);
                break;
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**************************************************************************************/
    /** Func: onSetLayout
     * Note：
     *************************************************************************************/
    private void onSetLayout()
    {
        // HMargin takes 7% of Vx on each side; the bar is 11% of Vy tall and is placed half a bar
        // down.
        float HMargin = Vx*0.07f;
        float HWidth  = Vx-HMargin*2;
        float Height  = Vy * 0.11f;

        // The image takes the height left below the bar and its gaps, has a 3:2 width to height
        // ratio and is centred by (Vx - DocImgW)/2. For Vy 1080 and Idn 10: Height 118.8, DocImgH
        // = 1080 - 178.2 - 60 = 841.8, DocImgW = 1262.7.
        float DocImgH = Vy-Height*1.5f-Idn*6;
        float DocImgW = DocImgH*1.5f;
        float DocImgT = (Vx-DocImgW)/2;

        //////////////////////////////////////////////////////////////////////
        cybeRel.setViewFLayout(HMargin,Height*0.5f,HWidth,Height,TopBar);
        cybeRel.setViewFLayout(Idn,0,Height,Height,backBtn);
        // The title spans the whole bar width, so it overlaps the back button's square.
        cybeRel.setViewFLayout(0,0,HWidth,Height,title);
        cybeRel.setViewFLayout(DocImgT,Height*1.5f+Idn*3,DocImgW,DocImgH,DocImg);

        //
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Height*0.5f);
        //////////////////////////////////////////////////////////////////////
        //设置顶栏圆角背景
        cybeRel.setRadius(0xFF338DA8,0,0xFF338DA8,
                Height*0.15f*2f,TopBar);
    }

}
