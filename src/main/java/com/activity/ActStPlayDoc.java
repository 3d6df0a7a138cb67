/*
 * Shows a five-page picture guide whose images follow the app language, with back and next buttons
 * that step through the pages in a loop and a row of dots marking the current page. The language
 * is read once when the views are found; each later page change picks the image from that
 * language's array at curPosition. The home button returns result 1 to the caller and closes the
 * screen.
 */
package com.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.PlyaViedo;
import com.cybeRel.lgLocal;
import com.cybeRel.cybeRel;
import com.elveNia.Circle;
import com.elveNia.lxImg;

public class ActStPlayDoc extends ActBasic{

    private lxImg backBtn,nextBtn,ReturnBtn;
    private FrameLayout TopBar;
    private TextView title;
    private ImageView DocImg;
    private Circle dotView;
    private String lan;
    private PlyaViedo mp4;
    /**
     * Each language array has five images in the same order, so one curPosition indexes them all.
     */
    private int[]imgIds= new int[]{R.mipmap.stplay_doc_all,R.mipmap.stplay_doc_01,R.mipmap.stplay_doc_02,
            R.mipmap.stplay_doc_03,R.mipmap.stplay_doc_04};
    private int[]imgIdsen= new int[]{R.mipmap.main_cbg1_en,R.mipmap.main_cbg2_en,R.mipmap.main_cbg3_en,
            R.mipmap.main_cbg4_en,R.mipmap.main_cbg5_en};
    private int[]imgIdsde= new int[]{R.mipmap.main_cbg1_de,R.mipmap.main_cbg2_de,R.mipmap.main_cbg3_de,
            R.mipmap.main_cbg4_de,R.mipmap.main_cbg5_de};
    /**
     * Kept within 0 to 4 by the button handlers, matching the five array entries.
     */
    private int curPosition =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stplaydoc);
        onFindView();
        onSetLayout();
        mp4 = new PlyaViedo();
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActStPlayDocTopBar);
        backBtn = findViewById(R.id.ActStPlayDocBackBtn);
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);
        nextBtn = findViewById(R.id.ActStPlayDocNextBtn);
        nextBtn.Init(false, R.mipmap.stplaydoc_next_nor, R.mipmap.stplaydoc_next_nor);
        title = findViewById(R.id.ActStPlayDocTitle);
        DocImg = findViewById(R.id.ActStPlayDocDocImg);
        dotView = findViewById(R.id.ActStPlayDocdotView);
        // The dot count comes from the image count, so the dots always match the pages.
        dotView.SetCircleNum(imgIds.length);
        ReturnBtn = findViewById(R.id.ActStPlayDocReturnBtn);
        ReturnBtn.Init(false, R.mipmap.home_nor, R.mipmap.home_sel);

        dotView.choose(curPosition);
        // Only "zh", "en" and "de" set an image; any other language code leaves DocImg without a
        // background from these arrays.
        lan =  lgLocal.getLanguage(this);
        switch (lan){
            case "zh" :
             DocImg.setBackgroundResource(imgIds[curPosition]);
                break;
            case "en" :
                DocImg.setBackgroundResource(imgIdsen[curPosition]);
                break;
            case "de" :
                DocImg.setBackgroundResource(imgIdsde[curPosition]);
            default:
                break;
        }

        Log.d("TAG","LAN=="+lan);
        onClick();
    }

    private void onClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlayDoc.this);
                // Stepping back from page 0 wraps to page 4, the last index.
                if (curPosition-1>=0){
                    curPosition--;
                }else {
                    curPosition = 4;
                }
                dotView.choose(curPosition);
                switch (lan){
                    case "zh" :
                        DocImg.setBackgroundResource(imgIds[curPosition]);
                        break;
                    case "en" :
                        DocImg.setBackgroundResource(imgIdsen[curPosition]);
                        break;
                    case "de" :
                        DocImg.setBackgroundResource(imgIdsde[curPosition]);
                    default:
                        break;
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlayDoc.this);
               // Stepping forward from page 4 wraps to page 0.
               if (curPosition+1 <=4){
                   curPosition++;
               }else {
                   curPosition=0;
               }
                dotView.choose(curPosition);
                switch (lan){
                    case "zh" :
                        DocImg.setBackgroundResource(imgIds[curPosition]);
                        break;
                    case "en" :
                        DocImg.setBackgroundResource(imgIdsen[curPosition]);
                        break;
                    case "de" :
                        DocImg.setBackgroundResource(imgIdsde[curPosition]);
                    default:
                        break;
                }
            }
        });
        ReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlayDoc.this);
                onReturn();
            }
        });
    }
    private void onReturn(){
        // Result code 1 tells the calling screen that the user went home from here.
        setResult(1, null);
        finish();
    }

    private void onSetLayout() {
        // Example with Vx 2000 and Vy 1000: width 200, height 110, so the top bar is 1600 by 110
        // placed at (200, 110).
        float width = Vx*0.1f;
        float height = Vy*0.11f;

        // Room for five dots, each 0.08 of Vy wide, 80 in the example giving 400.
        float dotRx = Vy*0.08f *5;


        cybeRel.setViewFLayout(width,height,Vx-width*2,height,TopBar);
        cybeRel.setViewFLayout(Vx - ((width+height)/2),0,height,height,ReturnBtn);
        cybeRel.setViewFLayout(Idn,0,height,height,backBtn);
        cybeRel.setViewFLayout(0,0,Vx-width*2,height,title);
        cybeRel.setViewFLayout(Vx-(width*2)-Idn-height,0,height,height,nextBtn);

        float DRx =Vx-width*2;
        // The image fills the space between the bar and the dot row, leaving margins measured in
        // Idn steps.
        float DRy =Vy-height*1.5f-Idn*6-Vy*0.08f;
        cybeRel.setViewFLayout(width,(height*2+Idn*3),DRx,DRy,DocImg);
        // The dot row is centred horizontally and sits on the bottom strip, 0.08 of Vy tall.
        cybeRel.setViewFLayout((Vx-dotRx)/2,Vy-Vy*0.08f,dotRx,Vy*0.08f,dotView);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.5f);
        cybeRel.setRadius(0xFF338DA8,0,0xFF338DA8,height*0.3f,TopBar);
    }
}
