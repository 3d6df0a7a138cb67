/*
 * Builds a page with a picture above a white centred name. setVwh splits a given height 85 to 15
 * between them, and setSel restyles the page's own frame, so the constructor's sel sets only the
 * starting look.
 */
package com.FenriBex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.cybeRel;

/** One page of ActMain's model pager: the drone's picture and name, framed when selected. */
public class DronePager extends FrameLayout {
    public TextView DName;
    private final ImageView Icon;

    public DronePager(Context context, int iconRes, String name, boolean sel) {
        super(context);
        Icon = new ImageView(context);
        Icon.setImageResource(iconRes);
        Icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(Icon);
        DName = new TextView(context);
        DName.setText(name);
        DName.setTextColor(Color.WHITE);
        DName.setGravity(Gravity.CENTER);
        addView(DName);
        setSel(sel);
    }

    /**
     * For example, h = 200 puts the picture in the top 170 and the name in a 30-high strip
     * starting at y 170.
     */
    public void setVwh(int w, int h) {
        cybeRel.setViewFLayout(0, 0, w, h * 0.85f, Icon);
        cybeRel.setViewFLayout(0, h * 0.85f, w, h * 0.15f, DName);
    }

    public void setSel(boolean sel) {
        cybeRel.setRadius(sel ? 0x40FFFFFF : 0, sel ? 4 : 0, 0xFF2196F3, 20, this);
    }
}
