/*
 * Main screen of the app. It shows a three-page carousel of drone pictures, buttons to the album
 * and teaching screens, an agreement checkbox whose two links open a tips panel, and a start
 * button that plays a frame animation before moving to ActStPlay. On creation it connects the
 * shared lgPro instance and starts MyThread. While the connection state is 5, that thread sends up
 * to five fence commands built from saved preferences. Replies reach mRule, and the callbacks
 * mSMRuleCmk and onCfgCbk pick the carousel page that matches the reported model. The version text
 * lives in the StringBuffer vs; onFindView builds it and the connection and GPS callbacks patch
 * it.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.FenriBex.DronePager;
import com.FenriBex.lgHDPanelView;
import com.adapter.MyDronPagerAdapter;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pager, dialog and lgPro callback interfaces, so the carousel, the shared dialog
 * and the shared lgPro instance all report back to this activity.
 */
public class ActMain extends ActBasic implements ViewPager.OnPageChangeListener, lxDialog.Callback, lgPro.Callback {
    /**
     * Dialog ids passed to mDialog when a dialog is shown and matched again in onlxDialogCommit to
     * decide what its commit button does.
     */
    private static final int eDialogOpenWifi = 101;
    private static final int eErrordialog = 102;
    private static final int eRead = 103;
    private static final String TAG = "ActMain";
    private Context context;
    private TextView AlbumBtn;
    private TextView DronTeachBtn;
    private ViewPager droneVp;
    private RelativeLayout vg;
    private lxImg nextBtn;
    private lxImg backBtn;
    private lxImg agreeBtn;
    private TextView UserAgree;
    private FrameLayout StartBtn;
    private ImageView StartPoint;
    private AnimationDrawable animationDrawable;
    private TextView StartTx;
    private TextView VersionTx;
    private MyDronPagerAdapter adapter;
    /**
     * Shared by the Album and teaching touch listeners. It is set on press, cleared when the
     * finger leaves the button, and checked on release to decide whether to navigate.
     */
    private boolean isClick;
    private PlyaViedo player;
    private float stW;
    private FrameLayout Tips;
    private ScrollView Scl;
    private TextView sure;
    private TextView tiptext;
    /**
     * Base size for the whole layout, computed in onSetLayout. stW, the stroke width used by
     * onBtnTouchState and the margin offsets, is derived from it.
     */
    private float BtnH;
    private static final String AgreeUser = "AgreeUser";
    private static final String FMWVerKey = "FMWVerKey";

    /**
     * Shared instance from lxSigPro.getLogicInstance. This screen makes itself the instance's
     * Interface in onCreate and again in every onResume.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();
    private List<DronePager> pagers = new ArrayList<>();
    /**
     * Index of the selected carousel page, from 0 to 2. onPageSelected keeps it in step with
     * droneVp, and the model callbacks set it directly.
     */
    private int curPos = 0;
    private MediaPlayer music = new MediaPlayer();
    /**
     * Stored agreement flag. It is 0 once the user has started with the box ticked and 1 (the
     * default) otherwise. agreeBtn starts selected only when it is 0.
     */
    private int isAgree = 1;
    /**
     * Set once the Wi-Fi prompt has been shown, so onCntStateCbk shows that prompt at most once in
     * this activity's life.
     */
    private boolean wfDlgShow = false;
    private final lxSMRule mRule = new lxSMRule();
    /**
     * Time of onCreate; onCntStateCbk holds back the Wi-Fi prompt for the first second after it.
     */
    private long EnterTs = 0;
    /**
     * Fence sends done by MyThread in the current round; at 5 or more it stops sending. It is
     * written from both threads: reset to 0 by onResume and by the thread when the state is not 5,
     * and set to 5 by onGpsInFo once a model string arrives.
     */
    private int count = 0;


    private boolean isSendCmd = false;

    /**
     * Sets up the views, then sets the id, uid list and callback target on mPro before calling
     * Connect, so the connection's state callbacks land in this activity. It then starts MyThread,
     * which stays idle until the connection state reads 5.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_main);

        // Read before onFindView, because onFindView uses isAgree to set the agreement box.
        isAgree = cybeRel.getDataInLocal(ActMain.this, AgreeUser, 1);
        cybeRel.saveDataInLocal(ActMain.this, "eRSKey", 1440);
        player = new PlyaViedo();
        onFindView();
        onSetLayout();
        onClick();

        EnterTs = System.currentTimeMillis();
        mPro.SetMid(0x02);
        int[] uids = new int[]{0x02};
        mPro.UidsInit(uids);
        mPro.Interface = this;
        mPro.Connect("172.16.11.1");
        startMThread();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onresume=====");
        // Missing permissions are requested again on every resume. Here the result is only logged;
        // StartBtn checks all three again before it leaves the screen.
        if (!hasAccessFineLocationPermission()) {
           boolean isAuthored = checkAccessFineLocationPermission(true);
           if (!isAuthored){
               Log.d(TAG, "权限获取成功？");
           }
        }
        if (!hasWriteExternalPermission()) {
            checkWriteExternalPermission(true);
        }
        if (!hasRecordEnablePermission()) {
            checkRecordEnablePermission(true);
        }
        onSetText();
        Log.d(TAG, "onResume: " + isAgree + "   ," + mPro.CntState());

        // Each return to this screen starts a new round of up to five fence sends. The thread is
        // also unpaused here.
        count = 0;
        if (mThread != null) {
            mThread.IsPause = false;
        }
        // Reassigned on each resume so the callbacks of the shared instance and of mRule point at
        // this screen again.
        mPro.Interface = this;
        mRule.cmdCbk = mSMRuleCmk;
        isAgree = cybeRel.getDataInLocal(ActMain.this, AgreeUser, 1);
        // Undoes what StartBtn set before leaving. After coming back, the start button works again
        // and the agreement links can open the tips panel again.
        onNext = false;
        StartBtn.setClickable(true);
    }


    /**
     * Reloads the labels from resources on every resume and rebuilds the agreement spans, since
     * setting UserAgree's plain text would drop them.
     */
    private void onSetText() {
        AlbumBtn.setText(getString(R.string.main_album));
        DronTeachBtn.setText(getString(R.string.main_DronTeach));
        UserAgree.setText(getString(R.string.main_UserAgree));
        StartTx.setText(getString(R.string.main_StartTx));
        onSetUserAgreement();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fence thread rests while another screen is in front.
        if (mThread != null) {
            mThread.IsPause = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the animation is the signal the delayed jump in StartBtn checks. The thread is
        // stopped so it no longer sends through mPro after the screen is gone.
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        player.Destroy();
        stopMThread();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void hide(boolean isHide) {
        if (isHide) {
            agreeBtn.setVisibility(View.GONE);
            UserAgree.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and configures the three image buttons with their normal and selected
     * pictures. It then builds the version text and fills the carousel. It runs once from
     * onCreate, before onSetLayout, which sizes the views found here.
     */
    private void onFindView() {
        AlbumBtn = findViewById(R.id.ActMainAlbumBtn);
        DronTeachBtn = findViewById(R.id.ActMainDronTeachBtn);
        droneVp = findViewById(R.id.ActMainDroneVp);
        vg = findViewById(R.id.ActMainDroneVpParent);
        nextBtn = findViewById(R.id.ActMainNextBtn);
        nextBtn.Init(false, R.mipmap.next, R.mipmap.next);
        backBtn = findViewById(R.id.ActMainBackBtn);
        backBtn.Init(false, R.mipmap.back, R.mipmap.back);
        agreeBtn = findViewById(R.id.ActMainAgreeBtn);
        agreeBtn.Init(false, R.mipmap.agree_nor, R.mipmap.agree_sel);
        UserAgree = findViewById(R.id.ActMainUserAgree);
        Tips = findViewById(R.id.Tips);
        tiptext = findViewById(R.id.xieyi);
        Scl = findViewById(R.id.scl);
        sure = findViewById(R.id.sure);
        StartBtn = findViewById(R.id.ActMainStartBtn);
        StartTx = findViewById(R.id.ActMainStartTx);
        StartPoint = findViewById(R.id.ActMainStartPoint);


        // Three lines: app version, firmware version and flight-control version. Firmware comes
        // from mPro when hardware info is present, otherwise from the last value saved under
        // FMWVerKey. The flight-control part is N/A while the model string is empty.
        vs = new StringBuffer("APP Ver:\t22.09.08\nFirmware Ver:\t" + (mPro.mHwInFo == null ? cybeRel.getDataInLocal(ActMain.this, FMWVerKey, null) : mPro.mHwInFo.getFmtVer()) + "\n飞控版本:\t" + (mRule.mGpsInFo.droneStr.equals("") ? "N/A" : mRule.mGpsInFo.getdrone()));
        // Position of the flight-control label in vs, kept so onGpsInFo can replace everything
        // after it. onCntStateCbk recomputes it after changing the firmware part, because that
        // change shifts the label.
        strindex = vs.indexOf("飞控版本");

        VersionTx = findViewById(R.id.ActMainVersion);
        VersionTx.setText(vs);

        // Assumes StartPoint's background is a frame animation. StartBtn starts it and uses the
        // sum of its frame durations as the delay before navigating.
        animationDrawable = (AnimationDrawable) StartPoint.getBackground();
        // A limit of 2 on each side keeps all three pages alive, so the pages just off-screen can
        // be scaled by the transformer.
        droneVp.setOffscreenPageLimit(2);
        droneVp.setPageTransformer(true, new ZoomOutPageTransformer());
        adapter = new MyDronPagerAdapter();
        // The order of these three pages fixes indices 0, 1 and 2, which onCfgCbk and onGpsInFo
        // select by model.
        pagers.add(new DronePager(this, R.mipmap.w1_icon, "", false));
        pagers.add(new DronePager(this, R.mipmap.w3_icon, "", false));
        pagers.add(new DronePager(this, R.mipmap.x30_icon, "", false));
        adapter.setList(pagers);
        droneVp.setAdapter(adapter);

        droneVp.setCurrentItem(curPos);
        adapter.setItemSel(curPos);

        droneVp.addOnPageChangeListener(this);
        // Box ticked only when the stored flag is 0.
        agreeBtn.setSel(isAgree != 0 ? false : true);
        Log.d(TAG, "onFindView+++++: ");
        onSetUserAgreement();
    }

    private boolean onNext = false;

    /**
     * Turns the agreement string into text with two links. The string must hold the markers *1 and
     * *2, with *1 first. The first link covers the four characters after *1, and the second runs
     * from *2 to the end. Example: "ab*1cdef*2gh" gives index1 2, then "abcdef*2gh" gives index2
     * 6. The final text "abcdefgh" links "cdef" as [2,6) and "gh" as [6,8). If a marker is
     * missing, indexOf yields -1 and the span range is invalid.
     */
    private void onSetUserAgreement() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String d = getString(R.string.main_UserAgree);
        int index1 = d.indexOf("*1");
        d = d.replace("*1", "");
        int index2 = d.indexOf("*2");
        d = d.replace("*2", "");
        builder.append(d);
        Log.d(TAG, "onSetUserAgreement: " + d);
        // Confirming the tips panel also ticks the agreement box.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreeBtn.setSel(true);
                Tips.setVisibility(View.GONE);
            }
        });
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Scl.scrollTo(0, 0);
                Log.d(TAG, "onClick:  用户协议");
                player.play(R.raw.btnclick, ActMain.this);
                tiptext.setText(R.string.Tip_1);
                // onNext is true while the start animation runs, so the panel stays hidden during
                // that time.
                if (!onNext) {
                    Tips.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF748d94"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Scl.scrollTo(0, 0);
                player.play(R.raw.btnclick, ActMain.this);
                Log.d(TAG, "onClick:  隐私条款");
                tiptext.setText(R.string.Tip_2);
                if (!onNext) {
                    Tips.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF748d94"));
                ds.setUnderlineText(false);
            }
        };
        // The same ForegroundColorSpan object goes on both ranges below. A span object can be
        // attached only once, so the second setSpan moves it to the second link, and the first
        // link keeps its colour from updateDrawState.
        builder.setSpan(clickableSpan, index1, index1 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan1, index2, d.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF748d94"));
        builder.setSpan(foregroundColorSpan, index1, index1 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan, index2, d.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d(TAG, "onSetUserAgreement:   " + index1 + "  " + index2);
        // LinkMovementMethod lets the ClickableSpans receive taps. The transparent highlight hides
        // the colour that would otherwise flash on press.
        UserAgree.setMovementMethod(LinkMovementMethod.getInstance());
        UserAgree.setText(builder);
        UserAgree.setHighlightColor(Color.TRANSPARENT);
    }

    private void onSetLayout() {
        // All sizes scale from BtnH. With Vy at 1000, BtnH is 130, stW is 19.5, btnW is 299, and
        // the text sizes follow as fractions of BtnH, for example 39 px for the buttons.
        BtnH = Vy * 0.13f;
        stW = BtnH * 0.15f;
        float l = Vx * 0.07f;//页边距
        float btnW = BtnH * 2.3f;
        cybeRel.setViewFLayout(0, 0, Vx, Vy, Tips);
        cybeRel.setViewFLayout(2 * (l - stW), 1.5f * Idn, Vx - 4 * (l - stW), Vy - 1.5f * Idn * 8.5f, Scl);
        cybeRel.setViewFLayout(Vx * 0.5f - 1 * btnW * 0.5f, Vy - 1.5f * Idn * 7.5f + (7.5f * Idn - BtnH) / 2, btnW * 1, BtnH, sure);
        cybeRel.setViewFLayout((l - stW), Idn, btnW, BtnH, AlbumBtn);
        cybeRel.setViewFLayout(Vx - (l - stW) - btnW, Idn, btnW, BtnH, DronTeachBtn);
        cybeRel.setViewFLayout(l, Idn + BtnH, Vx - 2 * l, Vy - 2 * (Idn + BtnH), vg);
        // The pager takes 80% of vg's height and is 1.2 times as wide as it is tall, centred in
        // vg. With vg 600 px tall, the pager is 480 px tall and 576 px wide.
        cybeRel.setViewRLayout((Vx - 2 * l - (Vy - 2 * (Idn + BtnH)) * 0.8f * 1.2f) / 2, (Vy - 2 * (Idn + BtnH) - (Vy - 2 * (Idn + BtnH)) * 0.8f) / 2, (Vy - 2 * (Idn + BtnH)) * 0.8f * 1.2f, (Vy - 2 * (Idn + BtnH)) * 0.8f, droneVp);
        cybeRel.setViewFLayout(stW + l - BtnH * 0.7f - Idn, BtnH + (Vy - 2 * (Idn + BtnH) - BtnH * 0.7f) * 0.5f + Idn, BtnH * 0.7f, BtnH * 0.7f, backBtn);
        cybeRel.setViewFLayout(Vx - l - stW + Idn, BtnH + (Vy - 2 * (Idn + BtnH) - BtnH * 0.7f) * 0.5f + Idn, BtnH * 0.7f, BtnH * 0.7f, nextBtn);
        cybeRel.setViewFLayout(l, Vy - (Idn + BtnH) * 0.5f - (BtnH * 0.35f) * 0.5f, BtnH * 0.35f, BtnH * 0.35f, agreeBtn);
        cybeRel.setViewFLayout(l + BtnH * 0.35f + Idn, Vy - (Idn + BtnH) * 0.5f - (BtnH * 0.35f) * 0.5f, -2, BtnH * 0.35f, UserAgree);
        // The version line sits lower when the agreement row is hidden and above that row
        // otherwise. hide() is what makes the row GONE.
        float sideH = (UserAgree.getVisibility() == View.GONE) ? (Vy - BtnH - Idn) : Vy * 1 - (BtnH) * 1 - (BtnH * 0.35f) * 1 - (Idn + BtnH) * 0.5f;
        cybeRel.setViewFLayout(0, sideH, Vx, BtnH, VersionTx);
        float xw = btnW * 1.4f;
        float xh = BtnH * 0.75f;
        float pxw = xw * 0.2f;
        float pxh = BtnH * 0.3f;
        // StartBtn sits bottom-right, 1.4 button widths wide. StartPoint and StartTx below are
        // laid out in StartBtn's own coordinates, with the animated dot at its right edge.
        cybeRel.setViewFLayout(Vx - (l - stW) - xw, Vy - (Idn + BtnH) * 0.5f - xh * 0.5f, xw, xh, StartBtn);
        cybeRel.setViewFLayout(xw - pxw - Idn, (xh - pxh) / 2, pxw, pxh, StartPoint);
        cybeRel.setViewFLayout(0, 0, xw, xh, StartTx);
        AlbumBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.30f);
        DronTeachBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.30f);
        UserAgree.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.3f);
        StartTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.3f);
        sure.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.40f);
        VersionTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.2f);
        VersionTx.setPadding((int) (Vx * 0.05f), 0, 0, 0);
        // Paints both text buttons in their released look at start.
        onBtnTouchState(false, AlbumBtn);
        onBtnTouchState(false, DronTeachBtn);
    }

    private void onClick() {
        // A hand-made press handler: navigation happens only on ACTION_UP while isClick is still
        // true, so sliding off the button cancels the tap.
        AlbumBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        onBtnTouchState(true, AlbumBtn);
                        Log.d(TAG, "onTouch: 按下");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClick) {
                            player.play(R.raw.btnclick, ActMain.this);
                            cybeRel.GotoActivity(ActMain.this, ActAlbumSel.class, null);
                            isClick = false;
                        }
                        onBtnTouchState(false, AlbumBtn);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onBtnTouchState(false, AlbumBtn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // isClick keeps the tap armed while the finger is within the button.
                        // Leaving the bounds on any side also restores the normal look.
                        if (x >= 0 && y >= 0 && x <= AlbumBtn.getWidth() && y <= AlbumBtn.getHeight()) {
                            isClick = true;
                        } else {
                            isClick = false;
                        }
                        if (x < 0 || y < 0 || x > AlbumBtn.getWidth() || y > AlbumBtn.getHeight()) {
                            onBtnTouchState(false, AlbumBtn);
                        }
                        break;
                }
                // Returning true consumes every event, so this listener alone controls the press
                // look and the navigation of this button.
                return true;
            }
        });
        DronTeachBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        onBtnTouchState(true, DronTeachBtn);
                        Log.d(TAG, "onTouch: 按下");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClick) {
                            player.play(R.raw.btnclick, ActMain.this);
                            cybeRel.GotoActivity(ActMain.this, ActDTeach.class, null);
                            isClick = false;
                        }
                        onBtnTouchState(false, DronTeachBtn);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onBtnTouchState(false, DronTeachBtn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (x >= 0 && y >= 0 && x <= DronTeachBtn.getWidth() && y <= DronTeachBtn.getHeight()) {
                            isClick = true;
                        } else {
                            isClick = false;
                        }
                        if (x < 0 || y < 0 || x > DronTeachBtn.getWidth() || y > DronTeachBtn.getHeight()) {
                            onBtnTouchState(false, DronTeachBtn);
                        }
                        break;
                }
                return true;
            }
        });
        // Wraps backwards: from page 0 it asks for index pagers.size(), and ViewPager limits the
        // index to the last page.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActMain.this);
                if (droneVp != null && ((curPos - 1) < 0)) {
                    droneVp.setCurrentItem(pagers.size());
                } else if (droneVp != null && (curPos - 1) >= 0) {
                    droneVp.setCurrentItem(curPos - 1);
                }
            }
        });
        // Wraps forwards. With three pages, curPos 2 gives 3, which is not below 3, so the pager
        // returns to page 0.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActMain.this);
                if (droneVp != null && ((curPos + 1) >= pagers.size())) {
                    droneVp.setCurrentItem(0);
                } else if (droneVp != null && (curPos + 1) < pagers.size()) {
                    droneVp.setCurrentItem(curPos + 1);
                }
            }
        });
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreeBtn.setSel(!agreeBtn.getSel());
                player.play(R.raw.btnclick, ActMain.this);
            }
        });
        // Leaves for ActStPlay only when all three permissions are granted and the box is ticked;
        // otherwise it returns early. After that it disables itself, marks onNext, starts the dot
        // animation, reconnects and navigates after one full animation pass.
        StartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActMain.this);
                boolean Ret;
                if (!hasAccessFineLocationPermission()) {
                   Ret = checkAccessFineLocationPermission(true);
                   if (!Ret){
                       return;
                   }
                }
                if (!hasWriteExternalPermission()) {
                   Ret = checkWriteExternalPermission(true);
                   if (!Ret){
                       return;
                   }
                }
                if (!hasRecordEnablePermission()) {
                    Ret = checkRecordEnablePermission(true);
                   if (!Ret){
                       return;
                   }
                }
                // Closes any open dialog, such as the Wi-Fi prompt, so the reading reminder below
                // can replace it.
                if (mDialog.isShowing())
                    mDialog.close();
                if (!agreeBtn.getSel()) {
                    mDialog.showSelBtn1(ActMain.this, ActMain.this, eRead, getString(R.string.set_tip_Read));
                    return;
                }
                // Blocks repeated taps until onResume makes the button clickable again.
                StartBtn.setClickable(false);
                onNext = true;
                // Nothing happens while the animation is already running. This check and the
                // disabled button together keep a second tap from scheduling a second jump.
                if (animationDrawable == null)
                    return;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();

                    mPro.Connect("172.16.11.1");
                    int time = 0;
                    // Waits one full pass of the frame animation (the sum of all frame durations)
                    // before leaving for ActStPlay.
                    int length = animationDrawable.getNumberOfFrames();
                    for (int i = 0; i < length; i++) {
                        int duration = animationDrawable.getDuration(i);
                        time += duration;
                    }
                    new Handler().postDelayed(() -> {
                        // onDestroy nulls the animation: the screen is gone, so nothing goes on.
                        if (animationDrawable == null) return;
                        // Stores 0 so later launches open with the box already ticked.
                        cybeRel.saveDataInLocal(ActMain.this, AgreeUser, 0);
                        cybeRel.GotoActivity(ActMain.this, ActStPlay.class, null);
                        animationDrawable.stop();
                        Log.d(TAG, "动画结束，界面跳转 ");
                    }, time);
                }
            }
        });
        AlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(R.raw.btnclick, ActMain.this);
            }
        });
    }

    /**
     * Pressed and released looks differ in fill colour and text alpha. The stroke colour, stroke
     * width stW and a corner radius of 27% of BtnH stay the same.
     */
    private void onBtnTouchState(boolean isTouched, TextView view) {
        cybeRel.setRadius(isTouched ? 0xFF31B8A7 : 0xFF318BA7, (int) stW, 0xFF1A7B9B, BtnH * 0.27f, view);
        view.setTextColor(isTouched ? 0xBFFFFFFF : 0xFFFFFFFF);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The only place user swipes update curPos. The adapter's selected item follows, so the shown
     * selection matches the page in view.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        curPos = position;
        adapter.setItemSel(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows the Wi-Fi settings prompt when the state is not 5, the prompt has not been shown yet
     * and more than a second has passed since onCreate. A callback 800 ms after entry shows
     * nothing. When nState is 5 and hardware info is present, it requests the device configuration
     * and records the firmware version.
     */
    @Override
    public void onCntStateCbk(lgPro dev, int nState) {
        long nowTs = System.currentTimeMillis();
        Log.d(TAG, "onCntStateCbk: " + nState);
        if ((mPro.CntState() != 5) && !wfDlgShow && (mDialog != null) && (nowTs - EnterTs > 1000)) {
            Log.d(TAG, "连接WIFI ");
            mDialog.showSelBtn(ActMain.this, this, eDialogOpenWifi, getString(R.string.set_tip_OpenWifi));
            wfDlgShow = true;
        }
        if (nState == 5 && mPro.mHwInFo != null) {
            Log.d(TAG, "连接WIFI" + "----------");
            try {
                Log.d(TAG, "++飞机型号--111");
                // Any exception from the configuration requests is logged and does not stop the
                // version update below.
                onGetDevConfig();
            } catch (Exception t) {
                Log.e("json异常", String.valueOf(t));
            }

            // This text drops the flight-control line. vs still holds it, now with the firmware
            // too, and the next onGpsInFo puts the full text back.
            String str = "APP Ver:\t22.09.08(8)\nFirmware Ver:\t" + mPro.mHwInFo.getFmtVer();
            VersionTx.setText(str);
            // "Firmware Ver:\t" is 14 characters, so this replaces the text between that label and
            // the newline before the flight-control label with the new firmware version.
            vs.replace(vs.indexOf("Firmware Ver:\t") + 14, vs.indexOf("\n飞控版本"), mPro.mHwInFo.getFmtVer());
            strindex = vs.indexOf("飞控版本");
            // Saved so the next onFindView can show the version before hardware info arrives.
            cybeRel.saveDataInLocal(ActMain.this, FMWVerKey, mPro.mHwInFo.getFmtVer());
        }
    }

    @Override
    public void onCaptureCbk(lgPro dev, int nCmd, String photoSize) {

    }

    @Override
    public void onDlStateCbk(lgPro dev, int nErrCode, lgPro.lgDlState stInFo) {

    }

    @Override
    public void onlxDialogDismiss(int which) {

    }

    @Override
    public void onlxDialogTimeOut(int which) {
    }

    @Override
    public void onFileListCbk(lgPro dev, int nErrCode, int Pkgt, lgPro.lgFileItem[] FileList) {
    }

    @Override
    public void onlxDialotChose(int which, Map.Entry<String, Integer> sel) {
    }

    /**
     * A cancel closes the dialog whatever its id.
     */
    @Override
    public void onlxDialogCancel(int which) {
        mDialog.close();
    }

    /**
     * For eDialogOpenWifi, commit opens the system Wi-Fi settings. For eRead and eErrordialog it
     * closes the dialog, and eErrordialog also stores 0 under "error".
     */
    @Override
    public void onlxDialogCommit(int which) {
        switch (which) {
            case eDialogOpenWifi:
                Log.d(TAG, "onlxDialogCommit: ");
                mDialog.close();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case eErrordialog:
                cybeRel.saveDataInLocal(this, "error", 0);
                mDialog.close();
            case eRead:
                mDialog.close();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStreamCbk(lgPro dev, lgPro.lgFrameInFo fInfo) {

    }

    private MyThread mThread = null;
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Sends a real-time setting carrying the current system time formatted as yyyyMMdd-HHmmssSS,
     * then asks for the support state and two configuration blocks. The extended-configuration
     * reply reaches onCfgCbk.
     */
    private void onGetDevConfig() {
        String str = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet, cybeRel.TimeLong2Str("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs()));
        mPro.SetCfg(lgPro.lgExtendCfg.getKId(), str);
        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId());
        mPro.GetCfg(lgPro.lgStrSet.getKId());
    }

    //提取json数据
    @Override
    public void onCfgCbk(lgPro dev, int nErrCode, int nKID, String strData) {
        // Only replies for the extended configuration id are handled. The payload is JSON whose
        // "data" field is itself a JSON string holding "curmodel". For example,
        // {"data":"{\"curmodel\":\"X30\"}"} selects page 2, and any model not listed selects page
        // 1. A parse error is logged and leaves the page unchanged.
        if (nKID == lgPro.lgExtendCfg.getKId()) {
            try {
                Log.d(TAG, "++飞机型号--111" + "   " + strData);
                JSONObject jsonObject = new JSONObject(strData);
                String str = jsonObject.getString("data");
                jsonObject = new JSONObject(str);
                str = jsonObject.getString("curmodel");
                Log.d(TAG, "++飞机型号--11111111" + str);
                if (TextUtils.equals("W3", str)) {
                    curPos = 1;
                    droneVp.setCurrentItem(1);
                    adapter.setItemSel(curPos);
                } else if (TextUtils.equals("X30", str)) {
                    curPos = 2;
                    droneVp.setCurrentItem(2);
                    adapter.setItemSel(curPos);
                } else if (TextUtils.equals("W1", str)) {
                    curPos = 0;
                    droneVp.setCurrentItem(0);
                    adapter.setItemSel(curPos);
                } else {
                    curPos = 1;
                    droneVp.setCurrentItem(1);
                    adapter.setItemSel(curPos);
                }
            } catch (JSONException e) {
                Log.d(TAG, "++飞机型号错误" + e.toString());
            }
        }
    }

    /**
     * Raw serial replies from the device go to onParseSrlDataCbk for parsing by mRule.
     */
    @Override
    public void onSrlDataCbk(lgPro dev, byte[] data) {

        onParseSrlDataCbk(data);
    }

    @Override
    public void onBoradCackCbk(lgPro dev, lgPro.lgBroadCast stInFo) {

    }

    @Override
    public void onHwInFoCbk(lgPro dev, lgPro.lgHwInFo stInFo) {

    }

    @Override
    public void onDevInFoCbk(lgPro dev, lgPro.lgDevInFo stInFo) {

    }

    /**
     * Stops any running thread first, so at most one MyThread is held in mThread at a time.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    /**
     * Clearing IsRun ends the loop, and interrupt wakes the thread from its sleep so it exits
     * without waiting out the 100 ms.
     */
    private void stopMThread() {
        if (mThread != null) {
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Fills the fence limits from the default preferences. The defaults depend on the NewHand
     * flag: height 30 and distance 100 when it is true, height 100 and distance 500 when it is
     * false.
     */
    public void getLocalValue(lgHDPanelView.WeiLanValue mLValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mLValue.isNewHand = sp.getBoolean("NewHand", true);
        mLValue.Height = sp.getInt("Height", (mLValue.isNewHand ? 30 : 100));
        mLValue.Distance = sp.getInt("Distance", (mLValue.isNewHand ? 100 : 500));
    }

    /**
     * Callback handed to mRule in onResume. onGpsInFo is the only method here with a body.
     */
    private final lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {

        @Override
        public void onGpsInFo(lxSMRule.GpsInfo info) {
            // The fields below are read from mRule.mGpsInFo, not from info; info is only checked
            // for null.
            if (info == null)
                return;
            // "SMLGM401" selects page 2; "SMLGM201" and any other string select page 1.
            if (TextUtils.equals("SMLGM401", mRule.mGpsInFo.droneStr)) {
                curPos = 2;
            } else if (TextUtils.equals("SMLGM201", mRule.mGpsInFo.droneStr)) {
                curPos = 1;
            } else {
                curPos = 1;
            }
            // A non-empty model string ends MyThread's round of fence sends by setting count to
            // the limit of 5.
            if (!TextUtils.equals("", mRule.mGpsInFo.droneStr)) {
                count = 5;
            }
            Log.d(TAG, "获取飞机型号: " + mRule.mGpsInFo.droneStr);
            Log.d(TAG, "飞控索引==" + vs.substring(strindex + 4, strindex + 5));
            // Replaces everything after the flight-control label's colon with the model text, then
            // shows the full three-line text again.
            vs.replace(strindex + 5, vs.length(), mRule.mGpsInFo.getdrone());
            VersionTx.setText(vs);
            droneVp.setCurrentItem(curPos);
            adapter.setItemSel(curPos);
            // Closes whatever dialog is open, such as the Wi-Fi prompt, since a reply has arrived.
            mDialog.close();
        }

        @Override
        public void onRecord(byte status) {

        }

        @Override
        public void onPhoto(byte cur) {

        }

        @Override
        public void onWiFiCnl(byte cnl) {
        }
    };
    /**
     * 异步数据处理
     */

    private void onParseSrlDataCbk(byte[] Data) {
        // Null data is ignored. Otherwise the bytes are logged in hex and handed to mRule, whose
        // command callback is mSMRuleCmk.
        if (Data == null)
            return;
        cybeRel.lgShowByteArray("回传", true, Data, Data.length);
        mRule.onParseAckData(Data);

    }

    /**
     * Pages between -1 and 1 shrink towards 0.7 and fade towards 0.5 as they move from the centre.
     * Pages further out keep the 0.7 scale and 0.5 alpha.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.7f;
        private static final float MIN_ALPHA = 0.5f;
        private float defaultScale = 0.7f;


        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) {
                // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(defaultScale);
                view.setScaleY(defaultScale);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // At position 0.2, scaleFactor is 0.8, so each margin is 10% of the page size. The
                // page then shifts by -0.1 width + 0.05 height, which pulls it towards the centre
                // as it shrinks.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Maps scale 0.7 to 1 onto alpha 0.5 to 1. At scale 0.8, (0.1 / 0.3) * 0.5 + 0.5
                // gives about 0.67. Any position of 0.3 or more in size is held at 0.7, so its
                // alpha is 0.5.
                float alpha = (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA) + MIN_ALPHA;
                Log.e("wy____p", "--- " + position + "   alpha:" + alpha);

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(alpha);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(defaultScale);
                view.setScaleY(defaultScale);
            }
        }
    }

    /**
     * 定时发送围栏指令，获取飞机型号
     */
    public class MyThread extends Thread {
        /**
         * Written from the UI thread by stopMThread, onPause and onResume, and read by the loop
         * below.
         */
        public boolean IsRun = true;
        public boolean IsPause = false;
        private long oldTime = 0;

        @Override
        public void run() {
            // Wakes every 100 ms. While paused it does nothing. While the state is not 5 it resets
            // count. Otherwise it sends a fence command at most once per 350 ms and stops after
            // five sends until count is reset. In practice the sends land about 400 ms apart,
            // since the check runs only on 100 ms ticks.
            while (IsRun) {
                try {
                    // An interrupt from stopMThread lands here and ends the loop.
                    Thread.sleep(100);
                } catch (Exception e) {
                    break;
                }
                if (IsPause)
                    continue;
                long nowTs = System.currentTimeMillis();
                if (mPro.CntState() != 5) {
                    count = 0;
                    continue;
                }
                if ((nowTs - oldTime < 350) || (count >= 5))
                    continue;
                count++;
                oldTime = nowTs;
                lgHDPanelView.WeiLanValue value = new lgHDPanelView.WeiLanValue();
                getLocalValue(value);
                // Scales the saved limits before sending. Distance above 50 is compressed by 1.6,
                // so 500 becomes 50 + 450 / 1.6 = 331 after the int cast. Height above 50 is
                // halved, so 100 becomes 75. Values of 50 or less pass unchanged.
                if (value.Distance > 50) {
                    distance = (int) (50 + (value.Distance - 50) / 1.6f);
                } else {
                    distance = value.Distance;
                }
                if (value.Height > 50)
                    height = (int) (50 + (value.Height - 50) / 2f);
                else {
                    height = value.Height;
                }
                // The same fence frame doubles as a request whose reply carries the drone model,
                // as the log text says.
                byte[] byteData = mRule.setFence(height, distance, null, (byte) 0xC8, null);
                String hexStr = String.format(Locale.ENGLISH, "发码[%d] %s", 0, "获取飞机型号");
                int bt;
                // Returns -1 when mPro is missing; otherwise the result of DataForward is only
                // logged.
                if (mPro != null)
                    bt = mPro.DataForward(byteData, 0, hexStr);
                else
                    bt = -1;
                Log.d(TAG, "height==" + height + "  " + distance + "  " + bt);
                Log.d(TAG, hexStr + "   " + bt);
            }
        }

        /**
         * Scaled limits from the latest pass, kept as fields of the thread.
         */
        private int distance = 0;
        private int height = 0;
        private boolean firstInit = true;
    }

    /**
     * Backing text for VersionTx. It is built in onFindView, its firmware part is replaced in
     * onCntStateCbk, and its flight-control part is replaced in onGpsInFo.
     */
    private StringBuffer vs;
    /**
     * Offset of the flight-control label in vs; it must be recomputed after any change earlier in
     * the text.
     */
    private int strindex = 0;
}
