/*
 * Shows a static help page: a rounded title bar whose back button just finishes the activity, and
 * two text blocks filled from string resources. onCreate binds the views, then sizes everything
 * from the Vx, Vy and Idn values that ActBasic computes.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.cybeRel;
import com.elveNia.lxImg;

public class ActBandDoc extends ActBasic {

    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;

    private TextView tx1;
    private TextView tx2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_banddoc);
        onFindView();
        onSetLayout();
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActBandDocTopBar);

        backBtn = findViewById(R.id.ActBandDocBackBtn);
        // Both states get the same image, so a press shows no visual change.
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);

        title = findViewById(R.id.ActBandDocTitle);

        tx1 = findViewById(R.id.ActBandDocDoctx1);
        tx1.setText(R.string.doc_band_tx1);

        tx2 = findViewById(R.id.ActBandDocDoctx2);
        tx2.setText(R.string.doc_band_tx2);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void onSetLayout() {
        // Widths come from the long side Vx and heights from the short side Vy. At 1920x1080 this
        // gives a margin of 134.4, a bar height of 118.8 and a column 1651.2 wide.
        float margin = Vx * 0.07f;
        float mWidth = Vx - 2.0f * margin;
        float mItemHeight = Vy * 0.11f;


        float width = Vx - 2.0f * margin;
        float height = Vy * 0.4f;

        cybeRel.setViewFLayout(margin, mItemHeight * 0.5f, mWidth, mItemHeight, TopBar);
        // The back button is a square of bar height at x = Idn, and the title spans the full bar
        // width.
        cybeRel.setViewFLayout(Idn, 0f, mItemHeight, mItemHeight, backBtn);
        cybeRel.setViewFLayout(0f, 0f, mWidth, mItemHeight, title);

        // The text starts 1.5 bar heights down (the bar's top offset of 0.5 plus its own height),
        // plus three Idn. tx2 follows directly below tx1, and each block is 40% of Vy tall.
        cybeRel.setViewFLayout(margin, mItemHeight * 1.5f + Idn * 3.0f, width, height, tx1);
        cybeRel.setViewFLayout(margin, mItemHeight * 1.5f + Idn * 3.0f + height, width, height, tx2);


        // Text sizes are in pixels and scale with the bar height: 59.4, 41.6 and 35.6 px at a
        // height of 1080.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemHeight * 0.5f);
        tx1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemHeight * 0.35f);
        tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemHeight * 0.3f);
        // Passes 30% of the bar height (35.6 px in that example) as the radius value for TopBar.
        cybeRel.setRadius(0xff338da8, 0, 0xff338da8, mItemHeight * 0.3f, TopBar);
    }
}
