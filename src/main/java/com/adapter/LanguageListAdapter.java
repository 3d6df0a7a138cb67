/*
 * Shows each Bean's language in a recycled row. At most one row, the one set by setSelect, gets a
 * coloured background and white text, while the others get a clear background and dark grey text.
 * mSelect starts at -1, so no row is marked until setSelect is called.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MiladRc.R;

import java.util.List;

/**
 * The language list of ActDTeach: one row per Bean, the selected row highlighted.
 */
public class LanguageListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Bean> mList;
    private int mSelect = -1;

    public LanguageListAdapter(Context context, List<Bean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /** The row shown as the current language; the caller notifies. */
    public void setSelect(int position) {
        mSelect = position;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Bean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.language_list_item, parent, false);
        }
        TextView tx = convertView.findViewById(R.id.languageItemTx);
        tx.setText(mList.get(position).getLanguage());
        // Both colours are set on every call, because a recycled row could still carry another
        // row's highlight.
        boolean sel = position == mSelect;
        tx.setBackgroundColor(sel ? 0xFF33778C : 0x00000000);
        tx.setTextColor(sel ? 0xFFFFFFFF : 0xFF333333);
        return convertView;
    }
}
