package com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiladRc.R;
import com.cybeRel.LgFile;
import com.cybeRel.cybeRel;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Album grid over the caller's list of lxFileItem, showing only pictures (filter 0) or videos
 * (filter 1). The caller keeps filling its list; the shown part is rebuilt by upFilter on the UI
 * thread and is never changed in place, so the download loop and the callbacks can read it from
 * other threads.
 */
public class lgGridApt extends BaseAdapter {
    private static final String TAG = "lgGridApt";

    public interface DlBtnClick {
        void onlgGridAptDlBtnClick(lgGridApt gapt, lxFileItem fitem);

        /** A video from the card has been downloaded completely. */
        void ondown(String name);
    }

    public interface FilterCbk {
        void onFilterResults(int nCnt);
    }

    /** 1 while an item of the grid is being downloaded. */
    public static int downstate = -1;

    public DlBtnClick mDlBtnCbk = null;
    private FilterCbk mFilterCbk = null;

    private final Context mCntx;
    private final GridView mGridView;
    private final LayoutInflater mInflater;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final lgPro mPro = lxSigPro.getLogicInstance();

    private List<lxFileItem> mList = null;
    private volatile List<lxFileItem> mShowList = new ArrayList<>();
    private volatile List<lxFileItem> mAllSnap = new ArrayList<>();
    private int mFilter = 0;
    private boolean mIsEdit = false;
    private float mVw = 0;
    /** Local videos whose thumbnail has been asked for once. */
    private final Set<String> mThumbAsked = new HashSet<>();

    public lgGridApt(Context cntx, GridView gridView) {
        mCntx = cntx;
        mGridView = gridView;
        mInflater = LayoutInflater.from(cntx);
    }

    public void setFilterCbk(FilterCbk cbk) {
        mFilterCbk = cbk;
    }

    /** Holds list itself, not a copy. bUpFilter shows its current content at once. */
    public void setList(List<lxFileItem> list, boolean bUpFilter) {
        mList = list;
        if (bUpFilter) {
            upFilter(mFilter);
        }
    }

    /** 0 shows the pictures, 1 the videos. Runs on the UI thread. */
    public void upFilter(int filter) {
        mFilter = filter;
        List<lxFileItem> all = new ArrayList<>();
        List<lxFileItem> show = new ArrayList<>();
        if (mList != null) {
            synchronized (mList) {
                all.addAll(mList);
            }
        }
        for (lxFileItem it : all) {
            if ((filter == 0 ? it.isPic() : it.isRec()) == 1) {
                show.add(it);
            }
        }
        mAllSnap = all;
        mShowList = show;
        upDownState();
        notifyDataSetChanged();
        if (mFilterCbk != null) {
            mFilterCbk.onFilterResults(show.size());
        }
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    /** Entering or leaving edit mode starts with nothing selected. */
    public void setEdit(boolean en) {
        mIsEdit = en;
        for (lxFileItem it : mShowList) {
            it.IsSel = false;
        }
        notifyDataSetChanged();
    }

    public boolean hasSel() {
        for (lxFileItem it : mShowList) {
            if (it.IsSel) return true;
        }
        return false;
    }

    /** Selects every shown item of the types in ftypes: 1 pictures, 2 videos. */
    public void setAllSel(int ftypes) {
        for (lxFileItem it : mShowList) {
            int ft = it.getFtype();
            if (ft >= 0 && (ftypes & (1 << ft)) != 0) {
                it.IsSel = true;
            }
        }
        notifyDataSetChanged();
    }

    /** The selected files that are on the phone: pictures into img, videos into rec. */
    public void getSelPath(ArrayList<String> img, ArrayList<String> rec) {
        for (lxFileItem it : mShowList) {
            if (!it.IsSel || !it.isLocal()) continue;
            if (it.isPic() == 1) {
                img.add(it.fPath);
            } else if (it.isRec() == 1) {
                rec.add(it.fPath);
            }
        }
    }

    /** The grid's width; each cell takes its column's share, at 4:3. */
    public void setVw(float vw) {
        mVw = vw;
        notifyDataSetChanged();
    }

    /** A stop of the card download has been confirmed: the stopped items may start again. */
    public void resetStopingItem() {
        for (lxFileItem it : mAllSnap) {
            if (it.IsStopDl) {
                it.IsStopDl = false;
            }
        }
        upDownState();
        notifyDataSetChanged();
    }

    /** The card item a download event names. */
    public lxFileItem getDlItem(String name) {
        if (name == null) return null;
        for (lxFileItem it : mAllSnap) {
            if (!it.IsLcd && name.equals(it.fName)) {
                return it;
            }
        }
        return null;
    }

    /** Redraws the item's cell if it is on screen. */
    public void updataRlvItem(lxFileItem fitem) {
        if (fitem == null) return;
        for (int i = 0; i < mGridView.getChildCount(); i++) {
            Object tag = mGridView.getChildAt(i).getTag();
            if (tag instanceof ViewHolder && ((ViewHolder) tag).item == fitem) {
                onBind((ViewHolder) tag, fitem);
            }
        }
        upDownState();
        if (!fitem.IsLcd && fitem.DlState == 2 && fitem.isRec() == 1 && mDlBtnCbk != null) {
            mDlBtnCbk.ondown(fitem.fName);
        }
    }

    /** Image loading stops while the grid scrolls. */
    public void pause() {
        Picasso.with(mCntx).pauseTag(this);
    }

    public void resume() {
        Picasso.with(mCntx).resumeTag(this);
    }

    /**
     * Deletes the selected files: a copy on the phone from storage, a file only on the card from
     * the card. Runs on a worker thread; the list changes on the UI thread.
     */
    public void delSelItem() {
        final List<lxFileItem> dels = new ArrayList<>();
        for (lxFileItem it : mShowList) {
            if (!it.IsSel) continue;
            if (it.isLocal()) {
                LgFile.deleteFileUp(mCntx, it.fPath);
            } else {
                mPro.SdFileDel(it.SdFType, it.fName);
            }
            dels.add(it);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeItems(dels);
            }
        });
    }

    /** Drops the items whose files ActPhoto has deleted. */
    public void delItem(String[] paths) {
        if (paths == null || paths.length == 0) return;
        List<lxFileItem> dels = new ArrayList<>();
        for (String p : paths) {
            for (lxFileItem it : mAllSnap) {
                if (p != null && p.equals(it.fPath)) {
                    dels.add(it);
                }
            }
        }
        removeItems(dels);
    }

    private void removeItems(List<lxFileItem> dels) {
        if (mList != null) {
            synchronized (mList) {
                mList.removeAll(dels);
            }
        }
        upFilter(mFilter);
    }

    /** The shown files that are on the phone, as full paths, for ActPhoto. */
    public Serializable getPathArray() {
        ArrayList<String> paths = new ArrayList<>();
        for (lxFileItem it : mShowList) {
            if (it.isLocal()) {
                paths.add(it.fPath);
            }
        }
        return paths;
    }

    /** Called by the download loop's thread: the next shown card item to fetch. */
    public lxFileItem getNeedDlItem() {
        for (lxFileItem it : mShowList) {
            if (it.IsLcd) continue;
            if (mFilter == 0) {
                if (it.isPic() == 1 && it.checkFlDl()) return it;
            } else {
                if (it.isRec() == 1 && (it.checkThDl() || it.checkFlDl())) return it;
            }
        }
        return null;
    }

    private void upDownState() {
        int st = 0;
        for (lxFileItem it : mAllSnap) {
            if (it.DlState == 1) {
                st = 1;
                break;
            }
        }
        downstate = st;
    }

    @Override
    public int getCount() {
        return mShowList.size();
    }

    @Override
    public lxFileItem getItem(int position) {
        List<lxFileItem> show = mShowList;
        return position >= 0 && position < show.size() ? show.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lg_grid_apt_item, parent, false);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.lgGridAptImg);
            holder.video = convertView.findViewById(R.id.lgGridAptVideo);
            holder.name = convertView.findViewById(R.id.lgGridAptName);
            holder.state = convertView.findViewById(R.id.lgGridAptState);
            holder.sel = convertView.findViewById(R.id.lgGridAptSel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        onLayout(holder, convertView);
        holder.item = getItem(position);
        if (holder.item != null) {
            onBind(holder, holder.item);
        }
        return convertView;
    }

    private void onLayout(ViewHolder holder, View cell) {
        int cols = Math.max(1, mGridView.getNumColumns());
        float w = (mVw - mGridView.getHorizontalSpacing() * (cols - 1)) / cols;
        float h = w * 0.75f;
        if (w <= 0 || holder.w == w) return;
        holder.w = w;
        cybeRel.setViewALLayout(0, 0, w, h, cell);
        cybeRel.setViewFLayout(0, 0, w, h, holder.img);
        float vs = h * 0.35f;
        cybeRel.setViewFLayout((w - vs) / 2, (h - vs) / 2, vs, vs, holder.video);
        cybeRel.setViewFLayout(0, h * 0.8f, w, h * 0.2f, holder.name);
        cybeRel.setViewFLayout(0, h * 0.6f, w, h * 0.2f, holder.state);
        float ss = h * 0.25f;
        cybeRel.setViewFLayout(w - ss, 0, ss, ss, holder.sel);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.1f);
        holder.state.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.12f);
    }

    private void onBind(ViewHolder holder, lxFileItem it) {
        holder.name.setText(it.fName + "  " + it.SizeStr);
        holder.video.setVisibility(it.isRec() == 1 ? View.VISIBLE : View.GONE);
        holder.sel.setVisibility(mIsEdit && it.IsSel ? View.VISIBLE : View.GONE);
        if (it.isLocal()) {
            holder.state.setVisibility(View.GONE);
        } else {
            holder.state.setVisibility(View.VISIBLE);
            if (it.DlState == 1) {
                holder.state.setText(String.format(Locale.ENGLISH, "%.0f%%", it.DlPercent));
            } else if (it.DlState == 0) {
                holder.state.setText(R.string.screens_dl_wait);
            } else {
                holder.state.setText(R.string.screens_dl_sd);
            }
        }

        String imgPath = it.getImgPath();
        if (it.IsLcd && it.isRec() == 1 && cybeRel.checkFType(it.fName, "mov", "mp4")
                && !LgFile.IsExists(imgPath) && mThumbAsked.add(it.fPath)) {
            final String path = it.fPath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (cybeRel.createVideoThumb(path)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }
        if (imgPath != null && LgFile.IsExists(imgPath)) {
            Picasso.with(mCntx).load(new File(imgPath)).tag(this).fit().centerCrop().into(holder.img);
        } else {
            Picasso.with(mCntx).cancelRequest(holder.img);
            holder.img.setImageDrawable(null);
        }
    }

    static class ViewHolder {
        ImageView img, video, sel;
        TextView name, state;
        lxFileItem item;
        float w = -1;
    }
}
