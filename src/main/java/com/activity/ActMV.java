/*
 * Lets the user pick a filter tile and a music track for the newest .mp4 in the recording folder,
 * then builds an MV file from them. The recording is found once at creation, and the track comes
 * back from mUSIC through onActivityResult. The make button checks both, copies the raw track and
 * the recording into the cache, muxes them on a worker thread and reports the outcome back on the
 * UI thread. isMaking stops a second press from starting another build while one runs. The folders
 * depend on the Android version: below Q they come from lgPro, and from Q on they sit under the
 * app's own pictures directory.
 */
package com.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.adapter.FilterAdapter;
import com.adapter.FilterBean;
import com.cybeRel.LgFile;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.elveNia.lxImg;
import com.ixviVan.lgPro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Video edit screen, opened by the flight screen's edit button. It takes the newest recording on
 * the phone, a filter tile (kept as a choice only: no effect is applied to the video) and a music
 * track picked in mUSIC, and makes an MV in the album's MV folder: the recording with the track as
 * its sound. The recording itself stays where it is.
 */
public class ActMV extends ActBasic {
    private static final String TAG = "ActMV";
    /**
     * onActivityResult accepts only answers to this request code.
     */
    private static final int eRequestCodeMusic = 120;

    private lxImg backBtn;
    private TextView title;
    private View line;
    private TextView recTx;
    private RecyclerView filterList;
    private TextView musicBtn;
    private TextView musicTx;
    private TextView makeBtn;

    private FilterAdapter filterAdapter;
    private final List<FilterBean> filters = new ArrayList<>();
    /**
     * -1 until a tile is tapped; after that the position is only logged.
     */
    private int mFilterPos = -1;

    private String mRecPath = null;
    /**
     * A raw resource id, with 0 meaning no track; onMakeMV refuses to run while it is 0.
     */
    private int mMusicId = 0;
    private boolean isMaking = false;
    private PlyaViedo mp4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mv);
        mp4 = new PlyaViedo();
        onFindView();
        onSetLayout();
        onClick();

        mRecPath = getNewestRec();
        // With no recording, mRecPath stays null and the make button later shows this same
        // message.
        recTx.setText(mRecPath != null ? new File(mRecPath).getName() : getString(R.string.screens_mv_norec));
    }

    private void onFindView() {
        backBtn = findViewById(R.id.ActMVBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        title = findViewById(R.id.ActMVTitle);
        line = findViewById(R.id.ActMVLine);
        recTx = findViewById(R.id.ActMVRecTx);
        musicBtn = findViewById(R.id.ActMVMusicBtn);
        musicTx = findViewById(R.id.ActMVMusicTx);
        makeBtn = findViewById(R.id.ActMVMakeBtn);

        filterList = findViewById(R.id.ActMVFilterList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(manager);
        // Six tiles, all unselected at first; this order gives the positions onItemClick reports.
        int[] imgs = {R.mipmap.nature_btn, R.mipmap.beauty_btn, R.mipmap.naughty_btn,
                R.mipmap.active_btn, R.mipmap.grace_btn, R.mipmap.cold_btn};
        for (int img : imgs) {
            filters.add(new FilterBean(img, false));
        }
        filterAdapter = new FilterAdapter(this, filters);
        filterList.setAdapter(filterAdapter);
    }

    private void onSetLayout() {
        float h = Vy * 0.1f;
        float margin = Vx * 0.05f;
        float btnW = Vx * 0.2f;
        cybeRel.setViewFLayout(0, 0, Vx, h, title);
        cybeRel.setViewFLayout(0, 0, 1.3f * h, h, backBtn);
        // A 1-px line along the bottom edge of the title bar.
        cybeRel.setViewFLayout(0, h - 1, Vx, 1, line);

        cybeRel.setViewFLayout(margin, h * 1.1f, Vx - 2 * margin, h, recTx);
        float listY = h * 2.2f;
        float listH = Vy * 0.3f;
        cybeRel.setViewFLayout(margin, listY, Vx - 2 * margin, listH, filterList);

        float rowY = listY + listH + h * 0.3f;
        cybeRel.setViewFLayout(margin, rowY, btnW, h, musicBtn);
        // The music label fills the gap between the two buttons. With Vx 1000, margin 50 and
        // buttons 200 wide, it starts at 275 and is 425 wide, so it ends at 700, 50 before the
        // make button at 750.
        cybeRel.setViewFLayout(margin * 1.5f + btnW, rowY, Vx - 3.5f * margin - 2 * btnW, h, musicTx);
        cybeRel.setViewFLayout(Vx - margin - btnW, rowY, btnW, h, makeBtn);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        recTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
        musicBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
        musicTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
        makeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, 0.3f * h, musicBtn);
        cybeRel.setRadius(0xFF33778C, 1, 0xFF33778C, 0.3f * h, makeBtn);
    }

    private void onClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMV.this);
                finish();
            }
        });
        filterAdapter.setOnItemClick(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mp4.play(R.raw.btnclick, ActMV.this);
                mFilterPos = position;
                Log.d(TAG, "filter: " + mFilterPos);
            }
        });
        musicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMV.this);
                cybeRel.GotoActivityRs(ActMV.this, mUSIC.class, null, eRequestCodeMusic);
            }
        });
        makeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMV.this);
                onMakeMV();
            }
        });
    }

    /** mUSIC answers with code 2: result is the track's raw id (0 for none), with singer and name. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a code-2 answer with data to this request is used; anything else keeps the previous
        // choice.
        if (requestCode == eRequestCodeMusic && resultCode == 2 && data != null) {
            mMusicId = data.getIntExtra("result", 0);
            // Name and singer are joined with no separator.
            musicTx.setText(mMusicId != 0 ? data.getStringExtra("name") + data.getStringExtra("singer")
                    : getString(R.string.screens_mv_nomusic));
        }
    }

    /** The folders the flight screen records into and the album lists MVs from. */
    private String getRecFolder() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return lgPro.getLCPath(this);
        }
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
    }

    private String getMVFolder() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return lgPro.getMVPath(this);
        }
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/MV/";
    }

    /** The newest .mp4 in the recording folder, or null. */
    private String getNewestRec() {
        File[] files = new File(getRecFolder()).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                // Only files that checkFType1 accepts for .mp4 count. On equal lastModified times,
                // the first one found is kept.
                if (f.isFile() && cybeRel.checkFType1(f.getName(), ".mp4")
                        && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest != null ? newest.getAbsolutePath() : null;
    }

    /**
     * Muxes a copy of the recording with the track in a worker thread, since
     * ActStPlay.muxVideoAudio deletes the video it is given.
     */
    private void onMakeMV() {
        // Guards against a second build while the worker thread is still running.
        if (isMaking) return;
        if (mRecPath == null) {
            cybeRel.lgShowMsg(this, getString(R.string.screens_mv_norec));
            return;
        }
        if (mMusicId == 0) {
            cybeRel.lgShowMsg(this, getString(R.string.screens_mv_nomusic));
            return;
        }
        isMaking = true;
        cybeRel.lgShowMsg(this, getString(R.string.screens_mv_making));
        final String mvFolder = getMVFolder();
        // dateTimeFormat is inherited and names the output after the current time inside the MV
        // folder.
        final String outPath = cybeRel.getFolderPath(mvFolder, dateTimeFormat.format(new Date()) + ".mp4");
        // Both copies go in the cache directory, named after the recording and after the track's
        // resource entry name.
        final String videoCopy = new File(getCacheDir(), new File(mRecPath).getName()).getPath();
        final String audioPath = new File(getCacheDir(), getResources().getResourceEntryName(mMusicId)).getPath();
        // The fields are copied into finals, so the worker uses the recording and track chosen at
        // the press even if the user picks another track meanwhile.
        final String recPath = mRecPath;
        final int musicId = mMusicId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                LgFile.createDir(mvFolder);
                try (InputStream audio = getResources().openRawResource(musicId);
                     InputStream video = new FileInputStream(recPath)) {
                    // Muxing runs only when both copies succeed, so the recording in its own
                    // folder is never handed to the mux.
                    if (copyTo(audio, audioPath) && copyTo(video, videoCopy)) {
                        ActStPlay.muxVideoAudio(videoCopy, audioPath, outPath, ActMV.this);
                        // Success is judged only by the output file existing with a non-zero
                        // length.
                        ok = new File(outPath).length() > 0;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onMakeMV: " + e.getMessage());
                }
                // Both cache copies are deleted on every path, and a failed build's output is
                // removed so it leaves no MV behind.
                LgFile.deleteFile(audioPath);
                LgFile.deleteFile(videoCopy);
                if (!ok) {
                    LgFile.deleteFile(outPath);
                }
                final boolean done = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isMaking is cleared on the UI thread, where the button reads it.
                        isMaking = false;
                        cybeRel.lgShowMsg(ActMV.this, getString(done ? R.string.screens_mv_done : R.string.screens_mv_fail));
                    }
                });
            }
        }).start();
    }

    private static boolean copyTo(InputStream in, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[64 * 1024];
            // Copies in 64 KiB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyTo: " + path + "  " + e.getMessage());
            // A failure is logged and returned as false; onMakeMV then skips the mux and deletes
            // the partial file.
            return false;
        }
    }
}
