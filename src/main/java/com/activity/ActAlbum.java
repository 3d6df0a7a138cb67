/*
 * Shows an album grid of pictures and videos found in phone folders and on a connected device's SD
 * card, and fetches card files in the background. onCreate builds the views, starts MyThread
 * paused, registers with the shared lgPro and then connects or requests the card directory. A
 * loader thread fills mLcList and mSdList from local folders and merges them into mAllList.
 * onFileListCbk rebuilds mAllList from those lists plus the card listing, and the adapter is
 * rebound on the UI thread. MyThread picks items needing a transfer and calls SdDlStart, and
 * onDlStateCbk writes progress back into the same items; wherever both locks are taken, DlLock
 * comes before mAllList.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.lgGridApt;
import com.adapter.lxFileItem;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.torsavik.ActPhoto;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own listener for grid taps, scrolling, adapter download and filter callbacks, dialog
 * results and lgPro events, so all of these land on one shared state.
 */
public class ActAlbum extends ActBasic implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, lgGridApt.DlBtnClick, lxDialog.Callback, lgGridApt.FilterCbk,
        lgPro.Callback {
    private static final String TAG = "ActAlbum";
    /**
     * Created on the main thread in onCreate, so its messages are handled there; message 110 only
     * closes the dialog.
     */
    mhandler mhandler;

    private PlyaViedo mp4;

    /**
     * Pic makes the adapter filter with 0 and MyThread start picture transfers; Rec filters with 1
     * and starts thumbnail or video transfers.
     */
    public enum AlbumModel {Pic, Rec}

    /**
     * Read by MyThread on every pass, so a tab change also changes which kind of item the worker
     * fetches next.
     */
    public AlbumModel mAlbumModel = AlbumModel.Pic;

    /**
     * Intent extra key read into AlbumFromAct in onCreate; a missing extra leaves -1.
     */
    public static final String eAlbumFromKey = "AlbumFromAct";
    /**
     * Intent extra key for the opening tab: eAlbumModelPic selects Pic and any other int selects
     * Rec.
     */
    public static final String eAlbumModelKey = "AlbumTypeKey";
    public static final int eAlbumModelPic = 0;
    public static final int eAlbumModelRec = 1;
    /**
     * These two values also serve as the result codes that onReturn and the stop-download dialogs
     * pass to setResult.
     */
    public static final int eAlbumFromMain = 0;
    public static final int eAlbumFromPlay = 1;
    private int AlbumFromAct = -1;
    public static final int GotoCntWiFiRequestCode = 108;
    public static final int ShareRequestCode = 200;
    public static final int ShareLogRequestCode = 201;
    /**
     * Request code for the ActPhoto viewer, whose result may carry a "DelPaths" array of deleted
     * files.
     */
    public static final int ActPhotoRequestCode = 202;

    private lxImg mBackBtn;
    private lxImg mReturnBtn;
    private lxHTextBtn mRecBtn;
    private lxHTextBtn mPicBtn;
    private View mLine;
    public GridView mGridView = null;
    private lxImg mDeleteBtn;
    private lxImg mShareBtn;
    private lxImg mEditBtn;

    private lgGridApt mGridApt = null;
    /**
     * Dialog codes that come back in onlxDialogCommit, where each one picks the action taken on
     * confirm.
     */
    private static final int eDialogMsgDel = 300;
    private static final int eDialogWaitDel = 301;
    public static final int eDialogStopDown = 302;
    public static final int eDialogStopDown1 = 303;

    /**
     * Files from the phone folders: cleared and refilled by the first load, then extended by the
     * camera folder.
     */
    private final List<lxFileItem> mLcList = new ArrayList<>();
    /**
     * Files already present in the folder returned by getSDPath; a card listing entry with the
     * same name is not added again.
     */
    private final List<lxFileItem> mSdList = new ArrayList<>();
    /**
     * The merged list handed to the adapter; every rebuild holds its monitor so the loader,
     * onFileListCbk's worker and MyThread never interleave.
     */
    private final List<lxFileItem> mAllList = new ArrayList<>();

    /**
     * The shared instance from lxSigPro; onCreate sets its Interface to this activity, which
     * routes the lgPro callbacks below here.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();
   private final ArrayList<String> avEditPaths = new ArrayList<String>();
    /**
     * Filled by getSelPath when sharing, then cleared by onShareFile once used.
     */
    private final ArrayList<String> imgPaths = new ArrayList<String>();
    private final ArrayList<String> recPaths = new ArrayList<String>();

    private MyThread mThread = null;
    /**
     * Guards the adapter's items: download answers, MyThread, taps and delete all mutate
     * lxFileItem fields under it.
     */
    private final Object DlLock = new Object();
    /**
     * Remembers the last name passed to ondown, so that name is not saved to the album twice in a
     * row.
     */
    private String last_name="";
    private Handler UI_Handler = new Handler();
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_album);
        mp4 = new PlyaViedo();
        mhandler = new mhandler();

        // Extras are optional; without them the activity opens on the Pic tab and AlbumFromAct
        // stays -1.
        Bundle bundle = getIntent().getExtras();
        int state;
        if (bundle != null) {
            AlbumFromAct = bundle.getInt(eAlbumFromKey, -1);
            mAlbumModel = bundle.getInt(eAlbumModelKey, eAlbumModelPic) == eAlbumModelPic ?
                    AlbumModel.Pic : AlbumModel.Rec;
        }

        // onFindView must run first, because it creates mGridApt and the views that the listeners
        // and lgSetLayout use.
        onFindView();
        onSetListenerCbk();
        lgSetLayout();

        // The worker starts with isPause true and only begins fetching after onResume clears it.
        startMThread();

        mPro.Interface = this;
        state = -1;
        // A CntState of 0 leads to Connect; a CntState of 5 leads to GetSdDir only while the card
        // is online; in any other case state stays -1 and is only logged.
        if (mPro.CntState() == 0){
            String LocalIP = "172.16.11.1";
            state = mPro.Connect(LocalIP);
        }else if (mPro.CntState() == 5){
            if (mPro.sdCarIsOnline()) {
                state = mPro.GetSdDir(3);
            }
        }
        Log.i(TAG,"onCreate: "+ mPro.CntState()+"   " + state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // downstate is static on lgGridApt, so this reset affects every adapter; onReturn checks
        // it for the value 1 before leaving.
        lgGridApt.downstate = -1;
        mGridApt.notifyDataSetChanged();
        // The edit button is usable only when the filtered grid has items; disabling it also
        // leaves edit mode.
        onSetEditBtnEnable(mGridApt.getCount() > 0);
        mThread.isPause = false;

    }

    @Override
    protected void onPause() {
        // Pausing before super stops new transfers from starting while another screen is on top.
        mThread.isPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The running transfer is stopped before the worker thread, so no new download is started
        // against a stopped one.
        mPro.SdDlStop();
        stopMThread();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onReturn(false);
    }

    /**
     * Edit mode is left first, so one press only ends selection. Otherwise, when downstate is 1 a
     * confirm dialog appears whose code records whether home was pressed; if not, the activity
     * finishes with eAlbumFromPlay for home and eAlbumFromMain for back.
     */
    private void onReturn(boolean isHome) {
        if (mGridApt.isEdit()) {
            onSetGridAptEditState(false);
        } else {
            if (lgGridApt.downstate == 1 && isHome) {
                mDialog.showPrompt5(this, this, eDialogStopDown,
                        getString(R.string.stopdown));
            } else if (lgGridApt.downstate == 1 && !isHome) {
                mDialog.showPrompt5(this, this, eDialogStopDown1,
                        getString(R.string.stopdown));
            } else {
                setResult(isHome ? eAlbumFromPlay : eAlbumFromMain, null);
                finish();
            }
        }
    }

    private void onFindView() {
        mBackBtn = findViewById(R.id.ActLcAlbumBackBtn);
        mBackBtn.Init(false, R.mipmap.home_nor, R.mipmap.home_sel);
        mReturnBtn = findViewById(R.id.ActLcAlbumReturnBtn);
        mReturnBtn.Init(false, R.mipmap.folderbackbtn_nor, R.mipmap.folderbackbtn_sel);

        mPicBtn = findViewById(R.id.ActLcAlbumPicBtn);
        mPicBtn.Set(R.mipmap.pic_h_icon, R.mipmap.pic_l_icon, null, 0x99666666, -1);
        mRecBtn = findViewById(R.id.ActLcAlbumRecBtn);
        mRecBtn.Set(R.mipmap.video_h_icon, R.mipmap.video_l_icon, null, 0x99666666, -1);
        mLine = findViewById(R.id.ActLcAlbumLine);

        mDeleteBtn = findViewById(R.id.ActLcAlbumItemDel);
        mDeleteBtn.Init(false, R.mipmap.file_delete_nor, R.mipmap.file_delete_sel);
        mShareBtn = findViewById(R.id.ActLcAlbumItemShare);
        mShareBtn.Init(false, R.mipmap.setup_shear_nor, R.mipmap.setup_shear_sel);
        mEditBtn = findViewById(R.id.ActLcAlbumItemEdit);
        mEditBtn.Init(false, R.mipmap.file_edit_nor, R.mipmap.file_edit_sel);

        mGridView = findViewById(R.id.ActLcAlbumGridView);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
        // The adapter is bound to mAllList while it is still empty; the loader thread refills the
        // list and calls onSetAptList.
        mGridApt = new lgGridApt(this, mGridView);
        mGridApt.mDlBtnCbk = this;
        mGridApt.setFilterCbk(this);
        mGridApt.setList(mAllList, false);
        mGridView.setAdapter(mGridApt);
        Log.w(TAG, "InitGridView: [" + mAlbumModel + "] 加载列表:" + mGridApt.getCount());
        // Applies the opening tab's filter and leaves edit mode before any files arrive.
        onSetAlbumModel(mAlbumModel);
        onSetEditBtnEnable(false);
        // The wait dialog stays up until the loader thread closes it after the merge.
        mDialog.showLoad(this, this, eDialogWaitDel, 10000, null);

        // Load local and SD copies in the background, then refresh the grid
        new Thread(() -> {
            // Before Android Q, the folders come from lgPro's paths. From Q on, they are
            // app-specific directories under the external pictures directory. The MV folder loads
            // with IsClean true, so it replaces mLcList's contents, and the camera folder only
            // appends. All three loads use filter 2, so pictures and videos are both taken.
            String lc_MVPath = "";
            String lc_CamPath = "";
            String sdPath = "";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                lc_MVPath = lgPro.getMVPath(this);
                onLoadLcFile(mLcList, lc_MVPath, true, 2);
                sdPath = lgPro.getSdPath(this);
                onLoadLcFile(mSdList, sdPath, false, 2);
                // The camera folder is read only when sdCarIsFull returns something other than 0
                // or 1; it is called twice, so both calls must agree.
                if (mPro.sdCarIsFull() != 0 && mPro.sdCarIsFull() != 1) {
                    lc_CamPath = lgPro.getLCPath(this);
                    onLoadLcFile(mLcList, lc_CamPath, false, 2);
                }
            } else {
                lc_MVPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/MV/";
                onLoadLcFile(mLcList, lc_MVPath, true, 2);
                sdPath = getSDPath(this);
                onLoadLcFile(mSdList, sdPath, false, 2);
                if (mPro.sdCarIsFull() != 0 && mPro.sdCarIsFull() != 1) {
                    lc_CamPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
                    onLoadLcFile(mLcList, lc_CamPath, false, 2);
                }
            }
            Log.e(TAG, "getSDPath22：" + sdPath);
            synchronized (mAllList) {
                // onFileListCbk's worker may have built the list already, from these lists still
                // loading: what it took from them goes, and so does a card entry that a phone copy
                // now stands for, as the worker's own rule has it.
                Iterator<lxFileItem> it = mAllList.iterator();
                while (it.hasNext()) {
                    lxFileItem f = it.next();
                    if (mLcList.contains(f) || checkIsExists(mSdList, f.fName) != 0) it.remove();
                }
                mAllList.addAll(mLcList);
                mAllList.addAll(mSdList);
            }
            // The dialog is closed twice, once through mhandler and once in the posted runnable;
            // both run on the main thread.
            mhandler.obtainMessage(110).sendToTarget();
            runOnUiThread(() -> {
                onSetAptList();
                mDialog.close();
            });

        }).start();

    }
    /**
     * Before Q, this returns lgPro.getSdPath only if the app's external pictures directory exists,
     * and null otherwise. From Q on, it returns the app-specific "Picture_SD" directory. The
     * directory is created if missing, and callers then list files in it or build file paths from
     * it.
     */
    private String getSDPath(Context context){
        String sdPath=null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
                sdPath = lgPro.getSdPath(this);
                File file = new File(sdPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }else {
            sdPath = getExternalFilesDir("Picture_SD").getAbsolutePath();
            File file = new File(sdPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        Log.d(TAG, "LU1111"+ sdPath);
        return sdPath;
    }
    /**
     * Returns -1 for a null or empty path, -2 when it does not exist, -3 when it is not a
     * directory, -4 when listing fails, and 0 after adding matching names. synchronized(this)
     * keeps concurrent loads from interleaving. A name already in the target list is skipped, so
     * a.mp4 in both the MV and camera folders appears once in mLcList.
     */
    public int onLoadLcFile(List<lxFileItem> al, String lc_path, boolean IsClean, int filter) {
        synchronized (this) {
            String root_path;
            if (lc_path == null || lc_path.equals("")) return -1;
            // A fresh list here is local to the call, so whatever is added never reaches the
            // caller.
            if (al == null) {
                al = new ArrayList<>();
            }
            // Only the first load of a list passes true; later folders append to what it left.
            if (IsClean) {
                al.clear();
            }

            root_path = lc_path;
            Log.i(TAG, "路径: " + lc_path + " [" + root_path + "]");

            if (!LgFile.IsExists(lc_path)) {
                Log.e(TAG, "件夹路径 异常/不存在：" + lc_path);
                return -2;
            }

            File f = new File(lc_path);
            if (!f.isDirectory()) {
                Log.e(TAG, "不是文件夹路径：" + lc_path);
                return -3;
            }

            String[] names = f.list();
            if (names == null) {
                return -4;
            }
            Log.i(TAG, "   文件夹: [" + names.length + "] : " + lc_path);
            for (String name : names) {
                boolean ckok;
                // 0: pictures, 1: videos, otherwise both
                if (filter == 0) {
                    ckok = cybeRel.checkFType1(name, ".jpg", ".jpeg", ".png");
                } else if (filter == 1) {
                    ckok = cybeRel.checkFType1(name, ".mov", ".mp4");
                } else {
                    ckok = cybeRel.checkFType1(name, ".mov", ".mp4", ".avi", ".jpg", ".jpeg", ".png");
                }

                if (ckok) {
                    Log.i(TAG, String.format(Locale.ENGLISH, "      ++> Name:%s  %s", name, LgFile.fileSize(cybeRel.getFolderPath(lc_path, name))));
                    // The item remembers the folder it came from, so the same name in different
                    // folders keeps its first folder.
                    lxFileItem fi = new lxFileItem(name, lc_path);
                    if (checkIsExists(al, name) == 0) {
                        al.add(fi);
                    }
                }
            }
        }
        Log.i(TAG, "list.size(): " + al.size());
        return 0;
    }

    /**
     * Returns 1 when a name matches, 0 when none does, and -1 for a null list or empty name.
     * Callers that test for 0 therefore treat a nameless entry as already present.
     */
    private int checkIsExists(List<lxFileItem> list, String filename) {
        if (list == null || TextUtils.isEmpty(filename)) {
            return -1;
        }
        for (lxFileItem f : list) {
            if (filename.equals(f.fName)) {
                return 1;
            }
        }
        return 0;
    }

    private void onSetAlbumModel(AlbumModel model) {
        mAlbumModel = model;
        mPicBtn.Select(mAlbumModel == AlbumModel.Pic);
        mRecBtn.Select(mAlbumModel == AlbumModel.Rec);

        // The adapter filters by 0 for pictures and 1 for videos; switching tabs also ends edit
        // mode, so no selection crosses tabs.
        mGridApt.upFilter(mAlbumModel == AlbumModel.Pic ? 0 : 1);
        onSetGridAptEditState(false);
    }

    private void onSetListenerCbk() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                // The home-icon button passes true, which selects eDialogStopDown or the
                // eAlbumFromPlay result in onReturn.
                onReturn(true);
            }
        });
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                onReturn(false);
            }
        });

        mPicBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                // A tap on the tab already shown does nothing, not even the click sound.
                if (mAlbumModel != AlbumModel.Pic) {
                    mp4.play(R.raw.btnclick, ActAlbum.this);
                    onSetAlbumModel(AlbumModel.Pic);
                }
            }
        });

        mRecBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn tb) {
                if (mAlbumModel != AlbumModel.Rec) {
                    mp4.play(R.raw.btnclick, ActAlbum.this);
                    onSetAlbumModel(AlbumModel.Rec);
                }
            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                // The first tap only enters edit mode; while editing, the tap asks for
                // confirmation, and the delete itself runs in onlxDialogCommit.
                if (mGridApt.isEdit()) {
                    mDialog.showPrompt(ActAlbum.this, ActAlbum.this, eDialogMsgDel,
                            getString(R.string.lgDPrompt_MakeSureDelFile));
                } else {
                    onSetGridAptEditState(true);
                }
            }
        });

        mDeleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                Log.d(TAG,"分享");
                imgPaths.clear();
                recPaths.clear();
                // Images and videos go into separate lists, because onShareFile shares either all
                // images or one video.
                mGridApt.getSelPath(imgPaths, recPaths);
                onShareFile();
                onSetGridAptEditState(false);
            }
        });

        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                onSetGridAptEditState(!mEditBtn.getSel());
            }
        });

        mEditBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mGridApt.isEdit()) {
                    // In edit mode the long press passes 3 to setAllSel and then refreshes delete
                    // and share from the new selection. Outside edit mode it returns false, so the
                    // press is not consumed.
                    mGridApt.setAllSel(2 + 1);
                    onSetDelShareBtnState(mGridApt.hasSel());
                    return true;
                }
                return false;
            }
        });
    }



    /**
     * Images take priority: when any image is selected, the selected videos are not shared. Only
     * the first selected video is sent, with its file name in the chooser title.
     */
    private void onShareFile() {
        if (imgPaths.size() > 0) {
            cybeRel.ShareImages(this, imgPaths, getString(R.string.AlbumChooserTitle_ShareImg) + " : " + imgPaths.size(), ShareRequestCode);
            imgPaths.clear();
        } else if (recPaths.size() > 0){
            String path = recPaths.get(0);
            try {
                File file = new File(path);
                cybeRel.ShareVideos(this, path, getString(R.string.AlbumChooserTitle_ShareRec) +" : "+file.getName(), ShareRequestCode);
            } catch (Exception e) {
            }
            recPaths.clear();
        }
    }

    private void onSetEditBtnEnable(boolean en) {
        mEditBtn.setEnable(en);
        // Turning the edit button off also leaves edit mode, so no hidden selection stays active
        // once the grid is empty.
        if (!en) {
            onSetGridAptEditState(false);
        }
    }

    private void onSetDelShareBtnState(boolean en) {
        mDeleteBtn.setEnable(en);
        mShareBtn.setEnable(en);
    }

    /**
     * Edit mode disables the home button and shows delete and share. Those two are enabled only
     * while something is selected, so entering edit mode with nothing selected leaves them
     * disabled.
     */
    private void onSetGridAptEditState(boolean en) {
        mGridApt.setEdit(en);
        mBackBtn.setEnable(!en);
        mDeleteBtn.setVisibility(en ? View.VISIBLE : View.GONE);
        mShareBtn.setVisibility(en ? View.VISIBLE : View.GONE);
        mEditBtn.setSel(en);
        onSetDelShareBtnState(mGridApt.hasSel());
    }

    /**
     * Lays views out by hand from Vy, Vx and Idn. For example, with Vx 2000 and Vy 1000: h is 100
     * and btnw is 130. The tabs are each (2000-260)*0.6/2 = 522 wide and meet at x 1000. Delete
     * sits at x 15, share at x 110 and edit at x 1885. The grid starts at 110, 210 and is 1780 by
     * 680.
     */
    private void lgSetLayout() {
        float w;
        float h = Vy * 0.1f;
        float btnw = 1.3f * h;

        w = btnw;
        cybeRel.setViewFLayout(0, 0, w, h, mBackBtn);
        cybeRel.setViewFLayout(Vx - w, 0, w, h, mReturnBtn);
        w = (Vx - btnw * 2) * 0.6f / 2;
        cybeRel.setViewFLayout(Vx / 2.0f - w, 0, w, h, mRecBtn);
        cybeRel.setViewFLayout(Vx / 2.0f, 0, w, h, mPicBtn);
        cybeRel.setViewFLayout(0, h - 1, Vx, 1, mLine);

        float px;
        px = (btnw - h) / 2;
        cybeRel.setViewFLayout(px, Vy - h, h, h, mDeleteBtn);
        px = 1.1f * h;
        cybeRel.setViewFLayout(px, Vy - h, h, h, mShareBtn);
        px = (btnw - h) / 2;
        cybeRel.setViewFLayout(Vx - h - px, Vy - h, h, h, mEditBtn);

        px = 1.1f * h;
        float py =h+px;
        cybeRel.setViewFLayout(px, py,
                Vx - 2 * px, Vy - h - 2 * px, mGridView);
        // Tablets get four columns and phones three; the adapter is told the grid width so it can
        // size cells to match.
        mGridView.setNumColumns(cybeRel.isPad(this) ? 4 : 3);
        mGridView.setHorizontalSpacing((int) px);
        mGridView.setVerticalSpacing((int) (Idn * 2));

        mGridApt.setVw(Vx - 2 * px);
        px = Idn / 2.0f;
        mDeleteBtn.setPadding((int) px, (int) px, (int) px, (int) px);
    }

    private void onSetAptList() {
        synchronized (mAllList) {
            Log.w(TAG, "onFileListCbk: 前"+mAllList.size() + " " + mLcList.size() + " " + mSdList.size());
            // The filter is applied again after setList, so the visible items always match the
            // current tab.
            mGridApt.setList(mAllList, false);
            mGridApt.upFilter(mAlbumModel == AlbumModel.Pic ? 0 : 1);
            onSetEditBtnEnable(mGridApt.getCount() > 0);

            Log.w(TAG, "onFileListCbk: 后" +mAllList.size() + " " + mLcList.size() + " " + mSdList.size());
        }
    }

    /**
     * Returns true only when the sleep was interrupted; MyThread treats that as the signal to
     * stop.
     */
    private boolean delay(long Time) {
        boolean ret = false;
        try {
            Thread.sleep(Time);
        } catch (InterruptedException e) {
            ret = true;
        }
        return ret;
    }

    /**
     * Stopping first sets mThread to null, so a fresh thread is always created and at most one is
     * referenced.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            // Both are needed: IsExit ends the loop between passes, and interrupt wakes a sleeping
            // delay so the loop stops at once.
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    public void onlgGridAptDlBtnClick(lgGridApt gapt, lxFileItem fitem) {
        Log.w(TAG, "onlgGridAptDlBtnClick: " + fitem.toString());
    }

    @Override
    public void ondown(String name) {
        // Only video files are handed to the system album, once per name
        if (!last_name.equals(name) && cybeRel.checkFType1(name, ".mov", ".mp4")) {
            // For example, a.mp4 then a.mp4 saves once, and a.mp4, b.mp4, a.mp4 saves three times.
            // The save runs on the main thread 1500 ms later, with the path rebuilt from
            // getSDPath.
            last_name = name;
            UI_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (name != null) {
                        String path = getSDPath(ActAlbum.this) + "/" + name;
                        Log.d(TAG, "已下载--" + name + "  " + path);
                        MediaUtils.saveVideoToAlbumIfNeed(ActAlbum.this, path);
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onCntStateCbk(lgPro dev, int state) {
        // Each state 5 report while the card is online requests the directory with 2, which leads
        // back into onFileListCbk.
        if (state == 5) {
            if (mPro.sdCarIsOnline()) {
                mPro.GetSdDir(2);
            }
        }
        // Only a changed state is logged, so repeated reports stay quiet.
        if (oldState != state) {
            oldState = state;
            Log.e(TAG, "onCntStateCbk: " + state);
        }
    }

    private int oldState = -1;
    @Override
    public void onFileListCbk(lgPro dev, final int State, final int Pkgt, final lgPro.lgFileItem[] FileList) {
        if (dev == null) return;
        // Only a State of 0 with Pkgt 2 or 3 rebuilds the grid; every other listing is ignored.
        if ((State != 0) || ((Pkgt != 3) && (Pkgt != 2))) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker takes DlLock and then mAllList, the same order as MyThread, so the
                // two cannot deadlock on each other.
                synchronized (DlLock) {
                    List<String> namesInFolder=null;
                    long t0 = System.currentTimeMillis();
                    // The names already in the card download folder go to each new lxFileItem; if
                    // the folder cannot be listed, the value is null.
                    File f = new File(getSDPath(ActAlbum.this));
                    if (f.isDirectory()) {
                        String[] names = f.list();
                        if (names != null) {
                            namesInFolder = Arrays.asList(names);
                        }
                        Log.d(TAG, "onFileListCbk: "+ (namesInFolder == null ? -1 :namesInFolder.size()));
                    } else {
                        Log.e(TAG, "不是文件夹路径：" +getSDPath(ActAlbum.this));
                    }
                    synchronized (mAllList) {
                        long t1 = System.currentTimeMillis();
                        // The list is rebuilt from scratch each time, so a repeated listing never
                        // duplicates entries; it reads mPro.mFileList, not the FileList argument.
                        mAllList.clear();
                        mAllList.addAll(mLcList);
                        mAllList.addAll(mSdList);
                        Log.d(TAG, "onFileListCbk: 添加前：    :" + mAllList.size());
                        for (lgPro.lgFileItem item : mPro.mFileList) {
                            String name = item.Name;
                            long flsize = item.Size;
                            Log.d(TAG, "onFileListCbk:FileName: "+name+"   FlSize:"+flsize +"   IsExist:"+checkIsExists(mSdList, item.Name));
                                // A card file already present locally is skipped, so each name
                                // shows once, as its phone copy.
                                if (checkIsExists(mSdList, item.Name) == 0) {
                                    mAllList.add(new lxFileItem(item.Name, item.Size, getSDPath(ActAlbum.this), item, namesInFolder));
                                }
                        }
                        Log.d(TAG, "onFileListCbk: 添加后：    :" + mAllList.size());
                        long t2 = System.currentTimeMillis();
                        Log.d(TAG, "onFileListCbk 0: " + (t1 - t0) + "  " + (t2 - t1) + "  " + (t2 - t0));
                    }
                    runOnUiThread(() -> onSetAptList());
                }
            }
        }).start();
    }

    @Override
    public void onDlStateCbk(lgPro dev, int State, lgPro.lgDlState DlState) {
        if (mGridApt == null) {
            return;
        }
        synchronized (DlLock) {
            String pname = null;
            String errmsg = null;
            int fType = -1;
            // A stop result only resets the item being stopped; no item is looked up by name.
            if(State == lgPro.eidStopDownload()){
                mGridApt.resetStopingItem();
                errmsg = String.format(Locale.ENGLISH, "Error:%s", lgPro.GetEidInFo(State));
            } else {
                pname = DlState != null ? DlState.Name : null;
                // Items are matched by the name in the download state; an unknown name or an item
                // the user stopped is ignored.
                lxFileItem fitem = mGridApt.getDlItem(pname);
                Log.d(TAG, "onDlStateCbk:  state:" + State + "   DlState:" + (DlState == null));

                if (fitem == null || fitem.IsStopDl) {
                    return;
                }

                if (State == 0 && DlState != null) {
                    // PkgType 2 or 3 is treated as the end of a transfer: the path is refreshed,
                    // the item shows 100%, and a running state of 1 becomes 2.
                    if ((DlState.PkgType == 2) || (DlState.PkgType == 3)) {
                        if ((DlState.FType == 1) || (DlState.FType == 2)) {
                            fitem.updataPath(this);
                        }
                        // A picture joins the gallery once its file is complete.
                        if (DlState.FType == 1) {
                            MediaUtils.saveImageToGallery(this, fitem.fPath);
                        }
                        fitem.DlPercent = 100f;
                        if (fitem.DlState == 1) {
                            fitem.DlState = 2;
                        }
                        if (fitem.ThumState == 1) {
                            fitem.ThumState = 2;
                        }
                    } else {
                        // Other package types report progress; for example, Receive 250 of Size
                        // 1000 gives 25%.
                        fitem.DlPercent = DlState.Receive * 100.0f / DlState.Size;
                    }
                    // Size, offset and IsContinue are kept from the answer, so a later SdDlStart
                    // can pass fOffset to continue.
                    if ((DlState.FType == 1) || (DlState.FType == 2)) {
                        fitem.fSize = DlState.Size;
                        fitem.SizeStr = cybeRel.getSizeStr(fitem.fSize);
                        fitem.fOffset = DlState.Offset;
                        fitem.IsContinue = DlState.IsContinue;
                    }
                } else {
                    // On an error, a running item goes back by type: type 0 from 1 to 0; type 1
                    // from 1 to -1, with a thumbnail state of 1 going back to 0.
                    fType = fitem.getFtype();
                    if (fType == 0) {
                        if (fitem.DlState == 1) {
                            fitem.DlState = 0;
                        }
                    } else if (fType == 1) {
                        if (fitem.DlState == 1) {
                            fitem.DlState = -1;
                        }
                        if (fitem.ThumState == 1) {
                            fitem.ThumState = 0;
                        }
                    }

                    errmsg = String.format(Locale.ENGLISH, "Error:%s", lgPro.GetEidInFo(State));
                }
                // Redrawn under DlLock, so MyThread cannot pick the item again between the state
                // change and the refresh.
                mGridApt.updataRlvItem(fitem);
            }
            if (!TextUtils.isEmpty(errmsg)) {
                Log.d(TAG, "onDlStateCbk: " + errmsg);
            }
        }
    }

    @Override
    public void onBoradCackCbk(lgPro dev, lgPro.lgBroadCast BdInfo) {
    }

    @Override
    public void onCaptureCbk(lgPro dev, int state, String IP) {
    }

    @Override
    public void onCfgCbk(lgPro dev, int State, int Kid, String JSonStr) {
    }

    @Override
    public void onDevInFoCbk(lgPro dev, lgPro.lgDevInFo DevInFo) {
    }

    @Override
    public void onHwInFoCbk(lgPro dev, lgPro.lgHwInFo HwInFo) {
    }

    @Override
    public void onSrlDataCbk(lgPro dev, byte[] Data) {
    }

    @Override
    public void onStreamCbk(lgPro dev, lgPro.lgFrameInFo frameInFo) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Adapter work is paused while the grid scrolls and resumes when scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mGridApt.resume();
        } else {
            mGridApt.pause();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onlxDialogCancel(int dialogCode) {
    }

    @Override
    public void onlxDialogDismiss(int dialogCode) {
    }

    @Override
    public void onlxDialogCommit(int dId) {
        switch (dId) {
            case eDialogMsgDel: {
                Log.i(TAG, "lxHTextBtnOnClick: 删除");
                // The items are removed on a worker under DlLock; the UI part then trims mLcList
                // and mSdList to what remains in mAllList.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DlLock) {
                            mGridApt.delSelItem();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (DlLock) {
                                    // A card listing rebuilds the grid from these lists: they drop the deleted items too.
                                    mLcList.retainAll(mAllList);
                                    mSdList.retainAll(mAllList);
                                    onSetGridAptEditState(false);
                                    onSetEditBtnEnable(mGridApt.getCount() > 0);
                                    mDialog.close();
                                }
                            }
                        });
                    }
                }).start();
                // The load dialog opens after the thread starts, but its close is posted to this
                // same main thread, so it can only run after this call returns.
                mDialog.showLoad(this, this, eDialogWaitDel, 6 * 60000, null);
            }
            break;
            // Confirming the stop dialog leaves with the result matching the button that asked;
            // eDialogStopDown1 returns eAlbumFromMain.
            case eDialogStopDown:{
                mDialog.close();
                setResult(eAlbumFromPlay, null);
                finish();
            }
            break;
            case eDialogStopDown1:{
                mDialog.close();
                setResult(eAlbumFromMain, null);
                finish();
            }
            break;
            default: {
                mDialog.close();
            }
            break;
        }
    }

    @Override
    public void onlxDialotChose(int DailogCode, Map.Entry<String, Integer> map) {
    }

    @Override
    public void onlxDialogTimeOut(int DialogCode) {
    }

    @Override
    public void onFilterResults(int nCnt) {
        // The adapter reports the filtered count, so the edit button follows what is visible and
        // not the whole list.
        onSetEditBtnEnable(nCnt > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long rowId) {
        mp4.play(R.raw.btnclick, this);
        synchronized (DlLock) {
            lxFileItem fileitem = (lxFileItem) (adapterView.getAdapter().getItem(position));
            // In edit mode a tap only flips the item's selection and updates delete and share.
            if(mGridApt.isEdit()){
                fileitem.IsSel = !fileitem.IsSel;
                mGridApt.updataRlvItem(fileitem);
                onSetDelShareBtnState(mGridApt.hasSel());
                Log.i(TAG, "GridAdp 编辑: " + position + "  " + fileitem.toString());
            }else {
                Log.w(TAG, "onItemClick 1: " + fileitem.toString());
                // A local file or an item with DlState 2 opens the viewer with the full path list.
                // The worker is paused here and resumed by onResume on return.
                if (fileitem.IsLcd || fileitem.DlState == 2) {
                    mThread.isPause = true;

                    Bundle bundle = null;
                    try {
                        bundle = new Bundle();
                        bundle.putBoolean("eHasBtmBtnKey", false);
                        bundle.putBoolean("eIsLocadFile", true);
                        bundle.putString("eCurSelItem", fileitem.fPath);
                        bundle.putSerializable("ePathListKey", mGridApt.getPathArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cybeRel.GotoActivityRs(ActAlbum.this, ActPhoto.class, bundle, ActPhotoRequestCode);
                }else {
                    // Toggle the download state of a file that is only on the SD card
                    if (fileitem.DlState == -1) {
                        // A card-only item cycles by tap: -1 becomes 0 and clears IsStopDl, 0
                        // becomes -1, and 1 becomes -1 with IsStopDl set and the transfer stopped.
                        fileitem.IsStopDl = false;
                        fileitem.DlState = 0;
                        mGridApt.updataRlvItem(fileitem);
                    } else if (fileitem.DlState == 0) {
                        fileitem.DlState = -1;
                        mGridApt.updataRlvItem(fileitem);
                    } else if (fileitem.DlState == 1) {
                        fileitem.IsStopDl = true;
                        fileitem.DlState = -1;
                        mPro.SdDlStop();
                        mGridApt.updataRlvItem(fileitem);
                    }
                }
                Log.w(TAG, "onItemClick 2: " + fileitem.toString());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // In edit mode this flips the selection of every item in the adapter, not only the pressed
        // one; outside edit mode it only logs. It always consumes the long press.
        int i, count = adapterView.getAdapter().getCount();
        for (i = 0; i < count; i++) {
            lxFileItem fileitem = (lxFileItem) (adapterView.getAdapter().getItem(i));
            Log.w(TAG, "LongClick: " + fileitem.toString());
            if(mGridApt.isEdit()) {
                fileitem.IsSel = !fileitem.IsSel;
                mGridApt.updataRlvItem(fileitem);
                onSetDelShareBtnState(mGridApt.hasSel());
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: "+resultCode+"   requestCode:"+requestCode);
        switch (requestCode) {
            // This case has no break and falls into the share case, which does nothing.
            case GotoCntWiFiRequestCode: {
            }
            case ShareRequestCode:
                break;
            case ShareLogRequestCode:
                break;


            case ActPhotoRequestCode: {
                String[] pnames = null;
                if (data != null) {
                    // A missing result intent leaves pnames null for delItem; the lists are then
                    // trimmed to match mAllList.
                    pnames = data.getStringArrayExtra("DelPaths");
                }
                mGridApt.delItem(pnames);
                mLcList.retainAll(mAllList);
                mSdList.retainAll(mAllList);
            }
            break;
        }
    }

    // Background loop that starts downloads of pending SD card items
    public class MyThread extends Thread {
        /**
         * A busy answer is followed by a 100 ms wait; otherwise passes run 10 ms apart.
         */
        private static final long eDlayTime = 100;
        public boolean IsExit = false;
        public boolean HasSdCar = false;
        /**
         * Starts paused; onResume clears it and onPause or opening the viewer sets it again.
         */
        public boolean isPause = true;

        @Override
        public void run() {
            boolean oldHasSdCar,NewHasSdCar;
            lxFileItem tmp;
            boolean busy = false;
            // The loop ends when IsExit is set or when delay() reports an interrupt, which is how
            // stopMThread ends it. After a busy answer the pass waits eDlayTime here, outside the
            // locks, so download answers and taps go on meanwhile.
            while ((!IsExit)) {
                if (delay(busy ? eDlayTime : 10)) {
                    break;
                }
                busy = false;
                oldHasSdCar = HasSdCar;
                // The card state is read every pass, and nothing is fetched while the card is
                // offline.
                NewHasSdCar = mPro.sdCarIsOnline();
                if (NewHasSdCar != oldHasSdCar) {
                    HasSdCar = NewHasSdCar;
                }
                if (isPause || !HasSdCar) {
                    continue;
                }
                // No transfer starts in edit mode, so selection and delete never race with a new
                // download.
                if (mGridApt == null || mGridApt.isEdit()) {
                    continue;
                }
                // DlLock is taken before mAllList, the order of onFileListCbk's worker and of delete,
                // and held until a started download's state is written, so its answers wait for it.
                synchronized (DlLock) { synchronized (mAllList) {
                    // In the Pic tab only a needed picture starts with type 1. On success DlState
                    // becomes 1 and the grid is redrawn; on failure it becomes 0.
                    if (mAlbumModel == AlbumModel.Pic) {
                        tmp = mGridApt.getNeedDlItem();
                        if (tmp != null && tmp.isPic() == 1) {
                            tmp.dlRet = mPro.SdDlStart(1, tmp.fName, tmp.fPath, tmp.fOffset);
                            if (tmp.dlRet == lgPro.eidDownloadBusy()) {
                                busy = true;
                            } else {
                                tmp.DlState = tmp.dlRet >= 0 ? 1 : 0;
                                Log.i(TAG, "PIC 需下载文件:  " + tmp.toString());
                                synchronized (DlLock) {
                                    final lxFileItem DlFitem = tmp.dlRet >= 0 ? tmp : null;
                                    if (DlFitem != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mGridApt.updataRlvItem(DlFitem);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } else if (mAlbumModel == AlbumModel.Rec) {
                        tmp = mGridApt.getNeedDlItem();
                        // In the Rec tab a thumbnail is fetched with type 0 before the file itself
                        // with type 2. A failed thumbnail sets ThumState 0 and a failed file sets
                        // DlState -1. continue leaves both synchronized blocks and releases them.
                        if (tmp != null && tmp.isRec() ==1) {
                            if (tmp.checkThDl()) {
                                tmp.dlRet = mPro.SdDlStart(0, tmp.fName, tmp.fPath, tmp.fOffset);
                                if (tmp.dlRet == lgPro.eidDownloadBusy()) {
                                    busy = true;
                                    continue;
                                } else {
                                    tmp.ThumState = tmp.dlRet >= 0 ? 1 : 0;
                                    Log.i(TAG, "THI 需下载文件:  " + tmp.toString());
                                }
                            } else if (tmp.checkFlDl()) {
                                tmp.dlRet = mPro.SdDlStart(2, tmp.fName, tmp.fPath, tmp.fOffset);
                                if (tmp.dlRet == lgPro.eidDownloadBusy()) {
                                    busy = true;
                                    continue;
                                } else {
                                    tmp.DlState = tmp.dlRet >= 0 ? 1 : -1;
                                    Log.i(TAG, "REC 需下载文件:  " + tmp.toString());
                                }
                            }
                            Log.i(TAG, "下载文件:  " + tmp.toString());
                            // DlLock is already held here, so this re-entry is allowed; only a
                            // successful start schedules a redraw.
                            synchronized (DlLock) {
                                final lxFileItem DlFitem = tmp.dlRet >= 0 ? tmp : null;
                                if (DlFitem != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGridApt.updataRlvItem(DlFitem);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }}
            }
        }
    }

    /**
     * Only message 110 is handled, and it closes the dialog shown during the initial load.
     */
    class mhandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110: {
                    mDialog.close();
                }
                break;
                default:
                    break;
            }
        }

    }

}
