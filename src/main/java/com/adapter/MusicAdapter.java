/*
 * RecyclerView adapter that fills each row with a Music item's cover, name, singer and track
 * length, and keeps a single "chosen" row whose play toggle is on. Binding reads the length by
 * opening the item's media resource, then sets the toggle from choose, because holders are
 * recycled between positions. Click handlers are attached only when a listener is already set.
 * Toggle taps switch choose and report the row's path to the listener, with a flag saying whether
 * it is now playing.
 */
package com.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;
import com.elveNia.lxBtn;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private LayoutInflater mInflater;  // 布局填充器（将一个 xml 填充到一个控件）
    private Context ctn;
    private boolean playing=false;
    /**
     * Position of the row whose toggle is on, or -1 when none; at most one row holds it.
     */
    private int choose=-1;
    private float initialDistance, velocityX, velocityY;
    private  MediaPlayer mediaPlayer;

    public interface OnItemClickLitener {  // 自定义的监听器 OnItemClickLitener
        void onItemClick(View view, int position,boolean isPlay,String path);
        void onItemLongClick(View view, int position);
        void onItemSet(View view, int position);
    }

    // Construct the adapter
    public MusicAdapter(Context context, List<Music> objects) {
        mInflater = LayoutInflater.from(context);
        mDatas=objects;
        ctn=context;
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Set this before rows are bound: onBindViewHolder attaches handlers only when a listener
     * exists, so rows bound earlier get none until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    private List<Music> mDatas;


    @Override
    public MusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("RECYCLEVIEW==",String.valueOf(viewType));
        // The row is inflated with parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(ctn).inflate(R.layout.music_adapter, parent, false));
    }


    @Override
    public void onBindViewHolder(final MusicAdapter.ViewHolder holder, final int i) {
        final Music bean=mDatas.get(i);
        // A player is built from the item's resource id on every bind, only to read the track
        // length in milliseconds, and released again.
        mediaPlayer=MediaPlayer.create(ctn,bean.getid());
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        // Seconds are what is left after whole minutes, e.g. 185000 ms gives 3 minutes and 185 -
        // 180 = 5 seconds, shown as "03:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minutes);

        // 格式化时间显示
        String timeString = String.format("%02d:%02d", minutes, seconds);
        holder.ms_time.setText(timeString);
        holder.bg.setBackgroundResource(bean.getbg());
        holder.ms_name.setText(bean.getName());
        holder.singer.setText(bean.getsinger());
        // Recycled holders keep the previous row's toggle state, so every bind sets it explicitly
        // from choose.
        if(choose==i){
            holder.sel.setSel(true);
        }else{
            holder.sel.setSel(false);
        }

        if(mOnItemClickLitener!=null){
            holder.bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.Set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemSet(v,i);
                }
            });

            holder.sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a new row: if row 2 was chosen and row 5 is tapped, choose becomes
                    // 5 and the full refresh rebinds row 2 with its toggle off, then the listener
                    // gets isPlay true.
                    if(choose!=i){
                        choose=i;
                        notifyDataSetChanged();
                        mOnItemClickLitener.onItemClick(v,i,true,bean.getPath());
                    }else{
                        // Tapping the chosen row again clears choose and updates only this holder,
                        // with no refresh, then reports isPlay false.
                        choose=-1;
                        holder.sel.setSel(false);
                        mOnItemClickLitener.onItemClick(v,i,false,bean.getPath());
                    }


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();  // 总的条数
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever items move.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder { // 内部类的形式
        private ImageView bg;
        private lxBtn sel;
        private TextView ms_name,Set,ms_time;
        private TextView singer;


        /**
         * Views are looked up once per inflated row, and the toggle is given its off state and two
         * icons here, so binding only updates text, images and state.
         */
        public ViewHolder(View view){
            super(view);
            ms_time=view.findViewById(R.id.ms_time);
            ms_name=view.findViewById(R.id.ms_name);
            singer=view.findViewById(R.id.singer);
            bg=view.findViewById(R.id.cover);
            sel=view.findViewById(R.id.ms_play);
            sel.Init(false,R.mipmap.mv_play,R.mipmap.mv_play_stop);
            Set=view.findViewById(R.id.ms_set);
            cybeRel.setRadius(0xFF30A4FD,0,0,25.f,Set);
        }
        

    }

}
