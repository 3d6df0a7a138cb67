/*
 * Shows the files of a path list one per page and lets the user delete them. onCreate reads the
 * extras, finds and sizes the views, sets up the pager at the tapped file, and refreshes the title
 * whenever the page changes. The delete button plays a click sound and asks through the shared
 * lxDialog with the request id eDialogMsgDel. On commit, onDelCurItem removes the page from the
 * adapter, adds its path to DelPaths and stores the whole list as the result. The screen finishes
 * once no pages are left. The back button only plays the sound and finishes, so the last result
 * that was set stays in place.
 */
package com.torsavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.activity.ActBasic;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Pages through the album's files (ePathListKey) from the tapped one (eCurSelItem) with
 * lgPhotoAdapter. Local files (eIsLocadFile) can be deleted; the deleted paths go back to the
 * caller under "DelPaths". A video page's play button opens ActPlayer.
 */
public class ActPhoto extends ActBasic implements lxDialog.Callback {
    private static final String TAG = "ActPhoto";
    /**
     * Request id given to the prompt and checked in onlxDialogCommit, so only this prompt's commit
     * leads to a delete.
     */
    private static final int eDialogMsgDel = 300;

    private FrameLayout TopBar;
    private lxImg BackBtn;
    private lxImg DelBtn;
    private TextView Title;
    private ViewPager Pager;

    private lgPhotoAdapter mAdapter;
    /**
     * Decides whether DelBtn is shown. It must be read from the extras before onFindView runs,
     * which is why the extras are parsed first.
     */
    private boolean IsLocadFile = true;
    /**
     * Grows with each delete made in this screen, and the full list is sent back each time.
     */
    private final ArrayList<String> DelPaths = new ArrayList<>();
    private PlyaViedo mp4;
    /**
     * The dialog comes from the shared getInstance, and this activity passes itself as the
     * callback with each prompt.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo);
        mp4 = new PlyaViedo();

        ArrayList<String> paths = new ArrayList<>();
        String curItem = null;
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // A missing key, or no extras at all, leaves IsLocadFile true.
            IsLocadFile = bd.getBoolean("eIsLocadFile", true);
            curItem = bd.getString("eCurSelItem");
            Serializable list = bd.getSerializable("ePathListKey");
            // Only an ArrayList is taken; anything else leaves paths empty. Each element is cast
            // to String, so a non-String element throws ClassCastException.
            if (list instanceof ArrayList) {
                for (Object o : (ArrayList<?>) list) {
                    paths.add((String) o);
                }
            }
        }

        // Both lgSetLayout and the adapter setup below use the views found here, so this call must
        // come first.
        onFindView();
        lgSetLayout();

        mAdapter = new lgPhotoAdapter(this, paths);
        // A tap on the picture shows or hides the top bar.
        mAdapter.mClickCbk = new lgPhotoAdapter.OnClickListener() {
            @Override
            public void OnClickListener(String pathkey) {
                TopBar.setVisibility(TopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        };
        Pager.setAdapter(mAdapter);
        Pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                upTitle();
            }
        });
        // A negative index from getIndex, for example for a null curItem, falls back to the first
        // page. upTitle is called directly because moving to the page already shown does not fire
        // onPageSelected.
        Pager.setCurrentItem(Math.max(mAdapter.getIndex(curItem), 0), false);
        upTitle();
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActPhotoTopBar);
        BackBtn = findViewById(R.id.ActPhotoBackBtn);
        BackBtn.Init(false, R.mipmap.folderbackbtn_nor, R.mipmap.folderbackbtn_sel);
        DelBtn = findViewById(R.id.ActPhotoDelBtn);
        DelBtn.Init(false, R.mipmap.file_delete_nor, R.mipmap.file_delete_sel);
        DelBtn.setVisibility(IsLocadFile ? View.VISIBLE : View.GONE);
        Title = findViewById(R.id.ActPhotoTitle);
        Pager = findViewById(R.id.ActPhotoPager);

        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActPhoto.this);
                finish();
            }
        });
        DelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActPhoto.this);
                // The answer arrives in onlxDialogCommit with eDialogMsgDel.
                mDialog.showPrompt(ActPhoto.this, ActPhoto.this, eDialogMsgDel,
                        getString(R.string.lgDPrompt_MakeSureDelFile));
            }
        });
    }

    private void lgSetLayout() {
        // The bar is a tenth of Vy high and each button 1.3 bar heights wide. With Vy = 1080, h is
        // 108 and btnw is 140.4, the title spans Vx − 280.8 between the buttons, and the text size
        // is 43.2 px.
        float h = Vy * 0.1f;
        float btnw = 1.3f * h;
        cybeRel.setViewFLayout(0, 0, Vx, h, TopBar);
        cybeRel.setViewFLayout(0, 0, btnw, h, BackBtn);
        cybeRel.setViewFLayout(btnw, 0, Vx - 2 * btnw, h, Title);
        cybeRel.setViewFLayout(Vx - btnw, 0, btnw, h, DelBtn);
        Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
    }

    /** The shown file's name and its place in the list. */
    private void upTitle() {
        int cur = Pager.getCurrentItem();
        // A null path gives an empty name, but the count is still shown.
        String path = mAdapter.GetItem(cur);
        String name = path != null ? new File(path).getName() : "";
        // Locale.ENGLISH keeps ASCII digits whatever the device locale. For example, page 0 of 2
        // named b.jpg reads "b.jpg  (1/2)".
        Title.setText(String.format(Locale.ENGLISH, "%s  (%d/%d)", name, cur + 1, mAdapter.getCount()));
    }

    /** Deletes the shown file and hands the caller every path deleted so far. */
    private void onDelCurItem() {
        int cur = Pager.getCurrentItem();
        String path = mAdapter.GetItem(cur);
        if (path == null) return;
        mAdapter.delItem(cur);
        DelPaths.add(path);
        Intent data = new Intent();
        // The result is replaced after each delete, so the caller gets every deleted path however
        // the screen is left later.
        data.putExtra("DelPaths", DelPaths.toArray(new String[0]));
        setResult(RESULT_OK, data);
        // With the last page gone the screen finishes at once; the result is already set.
        if (mAdapter.getCount() == 0) {
            finish();
            return;
        }
        // The pages are built again, since the adapter keeps the old ones otherwise.
        Pager.setAdapter(mAdapter);
        // The same index now shows the next file, and it is clamped when the deleted page was the
        // last one. For example, 3 pages at index 2 become 2 pages, and page 1 is shown.
        Pager.setCurrentItem(Math.min(cur, mAdapter.getCount() - 1), false);
        upTitle();
    }

    @Override
    public void onlxDialogCommit(int what) {
        // The prompt is closed before anything else, so it is gone before the pager is rebuilt or
        // the activity finishes.
        mDialog.close();
        if (what == eDialogMsgDel) {
            onDelCurItem();
        }
    }

    /**
     * Cancel, dismiss, timeout and chose need no action here.
     */
    @Override
    public void onlxDialogCancel(int what) {
    }

    @Override
    public void onlxDialogDismiss(int what) {
    }

    @Override
    public void onlxDialogTimeOut(int what) {
    }

    @Override
    public void onlxDialotChose(int what, Map.Entry<String, Integer> Key) {
    }
}
