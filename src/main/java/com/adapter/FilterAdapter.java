/*
 * Shows FilterBean images as a single-choice list. The constructor takes the last bean marked as
 * selected as selectPos. Tapping an image clears the old bean's flag, sets the new bean's flag and
 * rebinds both rows before passing the index to the listener. The bound position reaches the click
 * handler through the image's tag, so one listener per holder is enough. Rows past index 5 also
 * show a caption from textId, offset by six.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<FilterBean> mList;
    /**
     * A value of -1 means nothing is selected; it stays so when no bean arrives selected, and the
     * click handler then skips the clearing step.
     */
    private int selectPos = -1;
    private int[] textId = {R.string.nature, R.string.beauty, R.string.naughty, R.string.active, R.string.grace, R.string.cold};
    public OnItemClickListener mClickListener;

    public FilterAdapter(Context context,List<FilterBean> list){
        this.mContext = context;
        this.mList = list;
        for(int i=0;i<mList.size();i++){
            if(mList.get(i).isSelect()){
                selectPos = i;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        FilterItemHolder holder = new FilterItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_filter_item,viewGroup,false));
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int)v.getTag();
                Log.d("视频编辑","index: "+index+"   selectPos:"+selectPos);
                // Tapping the item that is already selected changes nothing but still reaches the
                // listener.
                if(selectPos!=index){
                    if(selectPos!=-1) {
                        mList.get(selectPos).setSelect(false);
                        notifyItemChanged(selectPos);
                    }
                    selectPos = index;
                    mList.get(selectPos).setSelect(true);
                    notifyItemChanged(selectPos);

                }
                if (mClickListener!=null){
                    mClickListener.onItemClick(index);
                }

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        FilterItemHolder holder = (FilterItemHolder)viewHolder;
        holder.mImage.setBackgroundResource(mList.get(i).getImgeId());
        Log.d("视频编辑","onBindViewHolder: "+i);
        // Position 6 shows textId[0], position 7 shows textId[1], and so on.
        if(i>5){
            holder.mText.setVisibility(View.VISIBLE);
            holder.mText.setText(cybeRel.getString(mContext,textId[i-6]));
        }else{
            holder.mText.setVisibility(View.GONE);
        }
        holder.mImage.setTag(i);
        // The highlight image follows selectPos rather than the bean's flag: the selected row gets
        // filterbntbg and the others get filterbntnorbg.
        if(selectPos == i){
            holder.mImage.setImageResource(R.drawable.filterbntbg);
        }else{
            holder.mImage.setImageResource(R.drawable.filterbntnorbg);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size()>0 ? mList.size():0;
    }

    public void setOnItemClick(OnItemClickListener click){
        this.mClickListener = click;
    }

    static class FilterItemHolder extends RecyclerView.ViewHolder{
        ImageView mImage;
        TextView mText;
        FilterItemHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.filterImage);
            mText = itemView.findViewById(R.id.filterText);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
