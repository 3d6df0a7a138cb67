/*
 * Shows a list of WifiChannelBean entries by their Country text, with a check image visible only
 * on the row at CheckedPosition. Row taps go to an OnItemCLickLitener together with the row's
 * holder. Row, text and check sizes are computed from the height and width given to the
 * constructor. addAdapterList replaces the data and refreshes all rows, but SetCheckedPosition
 * only stores the index, so the check moves only when rows are bound again.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandListAdapter extends RecyclerView.Adapter<BandListAdapter.ListViewHolder> {
    private static final String TAG = "BandListAdapter";
    private List<WifiChannelBean> datas;
    private Context context;
    public OnItemCLickLitener listener;
    /**
     * Starts at 0, so the first row shows the check until the value is changed.
     */
    public int CheckedPosition;

    private float width;
    private float height;
    /**
     * Keyed by position and overwritten on each bind, so an entry holds the holder most recently
     * bound at that position.
     */
    private Map<Integer, ListViewHolder> viewHolderMap = new HashMap<>();

    public BandListAdapter(Context context, float height, float width) {
        this.context = context;
        this.height = height;
        this.width = width;
    }

    public ListViewHolder getViewHolder(int position) {
        return viewHolderMap.get(position);
    }

    public void setOnItemClickListener(OnItemCLickLitener listener) {
        this.listener = listener;
    }

    public void addAdapterList(List<WifiChannelBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View channelView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.band_list, parent, false);
        Log.d(TAG, "onBindViewHolder: ");
        ListViewHolder listViewHolder = new ListViewHolder(channelView);
        // Each row is a tenth of the given height. For height 800 and width 400, h = 80, the text
        // gets a 40 px inset and a 40 px size, and the 40 px check sits at 400 - 120 = 280 with
        // (80 - 40) / 2 = 20 above it.
        float h = height / 10.0f, w = width;
        cybeRel.setViewFLayout(0, 0, w, h, channelView);

        float margint = h / 2;
        cybeRel.setViewFLayout(margint, 0, w, h, listViewHolder.tv_area);
        cybeRel.setViewFLayout(w-3*margint, (h-margint)/2, margint, margint, listViewHolder.btn_checked);

        listViewHolder.tv_area.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.5f);
        return listViewHolder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // The listener is set on every bind so it reports the position this holder currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnItemClick(position, holder);
                }
            }
        });
        Log.d(TAG, "onBindViewHolder: " + position);
        if (CheckedPosition == position) {
            holder.btn_checked.setVisibility(View.VISIBLE);
        } else {
            holder.btn_checked.setVisibility(View.GONE);
        }
        viewHolderMap.put(position, holder);
        holder.tv_area.setText(datas.get(position).Country);

    }

    public void SetCheckedPosition(int position) {
        CheckedPosition = position;
    }

    @Override
    public int getItemCount() {
        return datas.isEmpty() ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_area;
        public ImageView btn_checked;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_area = itemView.findViewById(R.id.tv_area);
            btn_checked = itemView.findViewById(R.id.btn_check);//被选择
            // Hidden by default; onBindViewHolder decides visibility on every bind.
            btn_checked.setVisibility(View.GONE);
        }

    }

    public interface OnItemCLickLitener {
        void OnItemClick(int position, ListViewHolder holder);
    }
}
