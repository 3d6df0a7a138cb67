/*
 * Shows a picker screen of album tiles that opens ActAlbum for pictures or videos, and passes a
 * "go home" result back up the chain of screens. The layout uses the Vx, Vy and Idn sizes that
 * ActBasic.onCreate computes, so onCreate calls super first. A MyThread poller, started on every
 * resume, asks mPro.sdCarIsOnline every 50 ms. When the answer flips, it rewrites HasSdCar and
 * reruns lgSetLayout on the UI thread to show or hide the two card tiles. On destroy the poller is
 * stopped, and the connection is dropped unless AlbumFromAct equals ActAlbum.eAlbumFromPlay and
 * the exit was not via home.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.elveNia.lxImg;

public class ActAlbumSel extends ActBasic {
    private static final String TAG = "ActAlbumSel";
    /**
     * Request code for ActAlbum launches; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int eRequestCodeActAlbum = 101;

    private lgPro mPro = lxSigPro.getLogicInstance();

    private lxImg mBackBtn, mReturnBtn;
    private View mLine;
    private lxImg mLcPicBtn, mLcRecBtn, mSdPicBtn, mSdRecBtn;

    private PlyaViedo player;
    /**
     * Read from the "AlbumFromAct" extra and forwarded unchanged to ActAlbum; stays -1 when the
     * intent has no extras.
     */
    private int AlbumFromAct = -1;
    /**
     * Set by onReturn just before finish, so onDestroy can tell a home exit from a plain back
     * exit.
     */
    private boolean isBackHome = false;

    private MyThread mThread = null;
    /**
     * Written by the poller thread and read by lgSetLayout; it starts false, so the first layout
     * shows only the two local tiles until a poll reports a card.
     */
    public boolean HasSdCar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_albumsel);
        player = new PlyaViedo();
        // getExtras returns null when the activity was started without a bundle, hence the check.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            AlbumFromAct = bd.getInt("AlbumFromAct", -1);
        }

        // Views must be bound before the listeners and the layout touch them.
        onFindView();
        onSetListenerCbk();
        lgSetLayout();
        mPro.Interface = null;
    }

    private void onFindView() {
        mBackBtn = findViewById(R.id.ActAlbumSelBackBtn);
        mBackBtn.Init(false, R.mipmap.home_nor, R.mipmap.home_sel);

        mReturnBtn = findViewById(R.id.ActAlbumSelReturnBtn);
        mReturnBtn.Init(false, R.mipmap.folderbackbtn_nor, R.mipmap.folderbackbtn_sel);

        mLcPicBtn = findViewById(R.id.ActAlbumSelLcPicBtn);
        mLcPicBtn.Init(false, R.mipmap.picfilebtn_nor, R.mipmap.picfilebtn_sel);
        mLcRecBtn = findViewById(R.id.ActAlbumSelLcRecBtn);
        mLcRecBtn.Init(false, R.mipmap.videofilebtn_nor, R.mipmap.videofilebtn_sel);

        mSdPicBtn = findViewById(R.id.ActAlbumSelSdPicBtn);
        mSdPicBtn.Init(false, R.mipmap.picfilebtn_nor, R.mipmap.picfilebtn_sel);
        mSdRecBtn = findViewById(R.id.ActAlbumSelSdRecBtn);
        mSdRecBtn.Init(false, R.mipmap.videofilebtn_nor, R.mipmap.videofilebtn_sel);

        mLine = findViewById(R.id.ActAlbumSelLine);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The SD poller shows the card tiles once a card is in; onDestroy stops it.
        startMThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopMThread();
        if (mPro != null) {
            // The connection is kept in one case only: AlbumFromAct equals ActAlbum.eAlbumFromPlay
            // and the exit was not via home. For example, home from any origin disconnects, and so
            // does back with origin -1.
            if (isBackHome || AlbumFromAct != ActAlbum.eAlbumFromPlay) {
                Log.i(TAG, "onDestroy: " + isBackHome + "  " + (AlbumFromAct != ActAlbum.eAlbumFromPlay));
                mPro.DisConnect();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onReturn(false);
    }

    /**
     * Result 1 means go home and 0 means a plain return; onActivityResult below shows how a parent
     * passes 1 further up.
     */
    private void onReturn(boolean bIsHome) {
        isBackHome = bIsHome;
        setResult(bIsHome ? 1 : 0, null);
        finish();
    }

    private void onSetListenerCbk() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play(R.raw.btnclick, ActAlbumSel.this);
                onReturn(true);
            }
        });

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play(R.raw.btnclick, ActAlbumSel.this);
                onReturn(false);
            }
        });

        mLcPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActAlbumSel.this);
                Bundle bd = new Bundle();
                bd.putInt("AlbumFromAct", AlbumFromAct);
                bd.putInt("AlbumTypeKey", ActAlbum.eAlbumModelPic);
                // The two local tiles differ only in the AlbumTypeKey value; both launch ActAlbum
                // for a result under eRequestCodeActAlbum.
                cybeRel.GotoActivityRs(ActAlbumSel.this, ActAlbum.class, bd, eRequestCodeActAlbum);
            }
        });

        mLcRecBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActAlbumSel.this);
                Bundle bd = new Bundle();
                bd.putInt("AlbumFromAct", AlbumFromAct);
                bd.putInt("AlbumTypeKey", ActAlbum.eAlbumModelRec);
                cybeRel.GotoActivityRs(ActAlbumSel.this, ActAlbum.class, bd, eRequestCodeActAlbum);
            }
        });

        mSdPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActAlbumSel.this);
            }
        });

        mSdRecBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActAlbumSel.this);
            }
        });

    }

    private void lgSetLayout() {
        // The bar is 10% of the short side. Each square tile is 30% of it, capped at 80% of a
        // quarter of Vx, and the gap is capped at 20% of a quarter, so four tiles and three gaps
        // fit in 95% of Vx. At 1920x1080: tile min(324, 384) = 324, gap min(97.2, 96) = 96.
        float mBarHeight = Vy * 0.1f;
        float rtBtWidth = mBarHeight * 1.3f;
        float mItemHeight = Vy * 0.3f;
        mItemHeight = Math.min(mItemHeight, Vx / 4.0f * 0.8f);
        float gapx = mItemHeight * 0.3f;
        gapx = Math.min(gapx, Vx / 4.0f * 0.2f);


        // Centers the tiles vertically: (1080 - 324) / 2 = 378 in that example.
        float PullMarginY = (Vy - mItemHeight) / 2.0f;

        // With a card, the four tiles sit symmetrically about Vx/2 at x = 168, 588, 1008 and 1428
        // in the example, leaving 168 px at each edge and 96 px between tiles.
        float LcPicTx = Vx / 2.0f - 2.0f * mItemHeight - gapx * 1.5f;
        float LcRecTx = Vx / 2.0f - mItemHeight - gapx / 2.0f;

        float SdPicTx = Vx / 2.0f + gapx / 2.0f;
        float SdRecTx = Vx / 2.0f + mItemHeight + gapx * 1.5f;

        cybeRel.setViewFLayout(0, 0, rtBtWidth, mBarHeight, mBackBtn);
        cybeRel.setViewFLayout(Vx - rtBtWidth, 0, rtBtWidth, mBarHeight, mReturnBtn);

        cybeRel.setViewFLayout(0, mBarHeight, Vx, 1, mLine);

        //拔出SD卡时，无SD卡选项
        mSdPicBtn.setVisibility(HasSdCar ? View.VISIBLE : View.GONE);
        mSdRecBtn.setVisibility(HasSdCar ? View.VISIBLE : View.GONE);

        // The card tiles are positioned even while gone, so they appear in place as soon as their
        // visibility flips.
        cybeRel.setViewFLayout(SdPicTx, PullMarginY, mItemHeight, mItemHeight, mSdPicBtn);
        cybeRel.setViewFLayout(SdRecTx, PullMarginY, mItemHeight, mItemHeight, mSdRecBtn);

        //插入SD卡的位置
        if (HasSdCar) {
            cybeRel.setViewFLayout(LcPicTx, PullMarginY, mItemHeight, mItemHeight, mLcPicBtn);
            cybeRel.setViewFLayout(LcRecTx, PullMarginY, mItemHeight, mItemHeight, mLcRecBtn);
        } else {
            // Without a card, the two local tiles are centered with one tile width between them: x
            // = 474 and 1122 in the example.
            cybeRel.setViewFLayout(Vx / 2.0f - mItemHeight * 1.5f, PullMarginY, mItemHeight, mItemHeight, mLcPicBtn);
            cybeRel.setViewFLayout(Vx / 2.0f + mItemHeight * 0.5f, PullMarginY, mItemHeight, mItemHeight, mLcRecBtn);
        }

    }

    private void startMThread() {
        // Stopping first makes each resume replace any earlier poller, so only the newest one
        // runs; mThread is always null after this call.
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        // IsExit ends the loop at its next check, and interrupt wakes a sleeping thread so it
        // returns at once instead of finishing its 50 ms wait.
        if (mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: 请求:" + requestCode + "  结果:" + resultCode);
        if (requestCode == eRequestCodeActAlbum) {
            // A result of 1 from ActAlbum means home was chosen there; this screen then finishes
            // with 1 too, so the request travels up.
            if (resultCode == 1) {
                onReturn(true);
            }
        }
    }

    public class MyThread extends Thread {
        public boolean IsExit = false;

        @Override
        public void run() {
            while (IsExit == false) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                //判断SD卡是否在线
                boolean bSDCarOnline = mPro.sdCarIsOnline();
                Log.d(TAG, "run: " + bSDCarOnline);
                // The layout reruns only on a change, so a steady card state costs one status
                // query per tick and no UI work.
                if (bSDCarOnline != HasSdCar) {
                    HasSdCar = bSDCarOnline;
                    // lgSetLayout touches views, so it has to run on the UI thread, not on this
                    // poller.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lgSetLayout();
                        }
                    });
                }
            }
        }
    }

}
