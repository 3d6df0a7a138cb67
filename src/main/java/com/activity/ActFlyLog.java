/*
 * Loads the flight records once at creation: it reopens the log store, takes a copy of its list,
 * sizes a top bar and a list to fractions of the screen, and fills the list through an inner
 * adapter. Because mRecs is a copy, flights saved while this screen is open don't show until it is
 * created again. Vx, Vy and Idn are inherited rather than declared here.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.cybeRel.cybeRel;
import com.elveNia.lxImg;

import java.util.List;
import java.util.Locale;

/**
 * The flight log, opened from ActSet: one row per recorded flight, newest first, with its start
 * time, the drone's distance and its height.
 */
public class ActFlyLog extends ActBasic {

    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;
    private ListView LogList;
    private List<FlyLog.RecInFo> mRecs;
    private float mItemTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flylog);
        FlyLog mFlyLog = FlyLog.getInstance();
        // init clears the log's list and reloads it from its database, so getList returns every
        // stored flight.
        mFlyLog.init(this);
        mRecs = mFlyLog.getList();
        onFindView();
        onSetLayout();
        LogList.setAdapter(new LogAdapter());
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActFlyLogTopBar);
        title = findViewById(R.id.ActFlyLogTitle);
        LogList = findViewById(R.id.ActFlyLogList);

        backBtn = findViewById(R.id.ActFlyLogBackBtn);
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void onSetLayout() {
        float margin = Vx * 0.07f;
        float mWidth = Vx - 2.0f * margin;
        // For example, a 1000 by 600 screen gives a margin of 70, a bar width of 860 and a bar
        // height of 66.
        float mItemHeight = Vy * 0.11f;

        cybeRel.setViewFLayout(margin, mItemHeight * 0.5f, mWidth, mItemHeight, TopBar);
        cybeRel.setViewFLayout(Idn, 0f, mItemHeight, mItemHeight, backBtn);
        cybeRel.setViewFLayout(0f, 0f, mWidth, mItemHeight, title);
        // The list fills the rest of the screen below the bar.
        float listTop = mItemHeight * 1.5f + Idn * 3.0f;
        cybeRel.setViewFLayout(margin, listTop, mWidth, Vy - listTop - Idn * 3.0f, LogList);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemHeight * 0.5f);
        mItemTextSize = mItemHeight * 0.35f;
        cybeRel.setRadius(0xff338da8, 0, 0xff338da8, mItemHeight * 0.3f, TopBar);
    }

    private class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecs.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView reuses rows, so text, size and padding are set again on every call rather
            // than only when a row is inflated.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(ActFlyLog.this).inflate(R.layout.act_flylog_item, parent, false);
            TextView time = v.findViewById(R.id.ActFlyLogItemTime);
            TextView dis = v.findViewById(R.id.ActFlyLogItemDistance);
            TextView high = v.findViewById(R.id.ActFlyLogItemHigh);
            FlyLog.RecInFo rec = mRecs.get(position);
            time.setText(cybeRel.TimeLong2Str("yyyy-MM-dd HH:mm:ss", rec.getStartTimeMs()));
            // Formatting uses the English locale, so the decimal mark is always a point whatever
            // the phone's language, e.g. 12.5m.
            dis.setText(String.format(Locale.ENGLISH, "%s: %.1fm", getString(R.string.HD_Distance), rec.Distance));
            high.setText(String.format(Locale.ENGLISH, "%s: %.1fm", getString(R.string.HD_Height), rec.High));
            for (TextView t : new TextView[]{time, dis, high}) {
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
                t.setPadding((int) Idn, (int) Idn, (int) Idn, (int) Idn);
            }
            return v;
        }
    }
}
