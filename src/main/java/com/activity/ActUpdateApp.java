/*
 * Shows the app name with its version name and version code, and lays out a header bar, a back
 * control, a version label and a bottom button using sizes derived from Vx and Vy. It also wires
 * the two clickable views. onCreate inflates the layout first, then onFindView fills the fields,
 * and only then do onSetLayout and onClick use them. That order must hold, or the later steps
 * would see null views.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.cybeRel;
import com.elveNia.lxImg;

public class ActUpdateApp extends ActBasic {
    private TextView AppVer;
    private TextView UpdateTx;
    private ImageView UpdateImg;

    private FrameLayout UpdateBtn;//升级按钮
    private FrameLayout TopBar;//标题栏
    private lxImg backBtn;//返回按钮
    private TextView title;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_updateapp);
        onFindView();//findViewById
        onSetLayout();//初始化layout布局
        onClick();//设置点击(非按下)触发事件
    }

    private void onClick() {
        UpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap shows the same fixed message; no version check happens here.
                cybeRel.lgShowMsg(ActUpdateApp.this, "已经是最新版本!");
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActUpdateApp.this.finish();
            }
        });
    }

    private void onSetLayout() {
        // The side margin is 7% of Vx and the header spans the rest; for Vx = 1000, utnW = 70 and
        // topW = 860.
        float utnW = Vx * 0.07f, topW = Vx - 2 * utnW;
        float topH = Vy * 0.11f;
        //topbar
        cybeRel.setViewFLayout(utnW, topH / 2, topW, topH, TopBar);
        cybeRel.setViewFLayout(Idn, 0, topH, topH, backBtn);
        cybeRel.setViewFLayout(0, 0, topW, topH, title);//标题

        cybeRel.setViewFLayout(0, (Vy - topH) / 2, Vx, topH, AppVer);//版本显示

        // The button is four times as wide as it is tall, centered horizontally and raised by two
        // button heights; for Vy = 1000, btnH = 100, btnW = 400 and its top value is 800.
        float btnH = Vy * 0.1f;
        float btnW = btnH * 4;
        cybeRel.setViewFLayout((Vx - btnW) / 2, Vy - btnH * 2, btnW, btnH, UpdateBtn);//版本更新按钮

        cybeRel.setRadius(0xFF338DA8, 0, 0xFF338DA8, topH * 0.3f, TopBar);//topbar背景
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.5f);
        AppVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.5f);
        UpdateTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.3f);
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActUpdateAppTopBar);
        backBtn = findViewById(R.id.ActUpdateAppBackBtn);
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);//设置背景图
        title = findViewById(R.id.ActUpdateAppTitle);

        AppVer = findViewById(R.id.ActUpdateAppAppVer);
        UpdateBtn = findViewById(R.id.ActUpdateAppUpdateBtn);
        UpdateTx = findViewById(R.id.ActUpdateAppUpdateTx);
        UpdateImg = findViewById(R.id.ActUpdateAppUpdateImg);
        // Joins app_name, two spaces, VERSION_NAME and VERSION_CODE in parentheses, so name "2.1"
        // and code 8 give "<app name>  2.1(8)".
        String ver = getString(R.string.app_name)+"  "+BuildConfig.VERSION_NAME+"("+BuildConfig.VERSION_CODE+")";
        AppVer.setText(ver);
    }

}
