/*
 * Shows each element of the caller's list as one fixed-size text row and reports taps by row
 * position. A row is sized only when it is first inflated; recycled rows keep that size, while
 * getView resets the text size, the text and the click listener on every call.
 */
package com.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.util.List;
import java.util.Locale;

/**
 * The video resolutions of ActSet (a list of Integer), one row of itemH by itemW pixels each. A
 * tap on a row goes to OnItemClick with its position.
 */
public class lgResltionAdapter extends BaseAdapter {
    public interface OnItemClick {
        void OnItemClick(View v, int pos);
    }

    private final LayoutInflater mInflater;
    /**
     * Kept as the caller passed it, so getCount and getView always read the caller's current list;
     * changes show once notifyDataSetChanged is called.
     */
    private final List mList;
    private final float itemH, itemW;
    private OnItemClick mOnItemClick = null;

    public lgResltionAdapter(Context context, List list, float itemH, float itemW) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        this.itemH = itemH;
        this.itemW = itemW;
    }

    public void setOnItemClick(OnItemClick click) {
        mOnItemClick = click;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.resolution_list_item, parent, false);
            // Only a freshly inflated row is sized here; a recycled convertView already carries
            // the itemW by itemH size.
            cybeRel.setViewALLayout(0, 0, itemW, itemH, convertView);
        }
        TextView tx = convertView.findViewById(R.id.resolutionItemTx);
        // Text height is half the row height, e.g. itemH 80 px gives 40 px text.
        tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemH * 0.5f);
        // "%s" uses the element's toString, so an Integer 1080 shows as "1080".
        tx.setText(String.format(Locale.ENGLISH, "%s", mList.get(position)));
        // A new listener on every bind makes a recycled row report its current position, not the
        // one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so setOnItemClick still takes effect for rows
                // that already exist.
                if (mOnItemClick != null) {
                    mOnItemClick.OnItemClick(v, position);
                }
            }
        });
        return convertView;
    }
}
