/*
 * Keeps one app-wide modal dialog and builds each variant (a loading panel, prompts, a two-way
 * selector, an input form, a choice list) by inflating a layout, wiring its buttons to shared
 * listeners and passing the view to show(). show() closes any earlier dialog first, then stores
 * the caller's Callback and what code in this singleton, so later button presses, list picks and
 * timeouts reach that callback with that code. close() clears that state and reports
 * onlxDialogDismiss. Input views and sorted choice entries stay in fields so getIptStrs and
 * onItemClick can read them after the dialog is built.
 */
package com.elveNia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MiladRc.R;
import com.FenriBex.lxSelBtn;
import com.cybeRel.cybeRel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the dismiss listener of every dialog it builds and as the item listener of
 * the choice list, so the list's row clicks are handled by onItemClick below.
 */
public class lxDialog implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

    private static final String TAG = "lxDialog";


    /**
     * Eagerly created single instance; all callers share mDialog, Interface and mWhat, so a show
     * call from one screen replaces whatever dialog another screen had open.
     */
    private static final lxDialog SingleClass = new lxDialog();

    /**
     * Callback of the dialog now showing. show() sets it and close() nulls it, so after close no
     * button, list pick or pending timeout reaches the old caller.
     */
    private Callback Interface = null;
    private MyDialog mDialog = null;
    /**
     * Code handed back in every callback so one Callback can tell its dialogs apart; it also
     * serves as the message code of the load timeout.
     */
    public int mWhat = -1;

    /**
     * Input views of the most recent input dialog, in the order of the IptInFo list. Every other
     * show method clears it, so getIptStrs returns null once a non-input dialog has been shown.
     */
    private final List<lgInputView> IptViewList = new ArrayList<>();
    /**
     * Entries of the last choice dialog sorted by value. It is not cleared by close(), and
     * getMapEntry searches it to turn a clicked row's text back into its entry.
     */
    private List<Map.Entry<String, Integer>> MapEntryList = null;

    /**
     * Created with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that first initialises this class.
     */
    private final MyHandler mHandler = new MyHandler(this);


    public static lxDialog getInstance() {
        return SingleClass;
    }


    /**
     * False both when no dialog has been built yet and when the last one has been dismissed.
     */
    public boolean isShowing() {
        return (mDialog != null && mDialog.isShowing());
    }


    /**
     * Shows a loading panel and optionally schedules a timeout: with ms >= 0 a message coded what
     * is posted, and after ms milliseconds MyHandler reports onlxDialogTimeOut(what) unless
     * close() removed it first. A negative ms means no timeout.
     */
    public void showLoad(Context cntx, Callback Cbk, int what, long ms, String msg) {
        if (cntx == null) {
            return;
        }

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_load, null);
        View loadView = view.findViewById(R.id.lxDialogLoadView);
        TextView tipText = view.findViewById(R.id.lxDialogLoadTipText);

        // A null or empty msg hides the tip line entirely rather than leaving an empty row.
        tipText.setVisibility((msg != null && !msg.equals("")) ? View.VISIBLE : View.GONE);
        tipText.setText(msg);


        cybeRel.setRadius(0x8c000000, 0, 0, 20, loadView);

        // Cleared so getIptStrs does not return views from an earlier input dialog.
        IptViewList.clear();

        // The timeout is only armed when show() returned 0. For example, showLoad(ctx, cb, 5,
        // 3000, "Wait") calls cb.onlxDialogTimeOut(5) after 3000 ms; the dialog itself stays open
        // until the callback closes it.
        if (show(cntx, Cbk, what, view) == 0) {
            if (ms >= 0) {
                mHandler.sendDelayMsg(what, ms);
            }
        }
    }

    /**
     * Two-button prompt with a title and a custom commit label. Cancel reports onlxDialogCancel
     * then closes; commit only reports onlxDialogCommit and leaves the dialog open for the caller
     * to close.
     */
    public void showPrompt(Context cntx, Callback Cbk, int what, String title, String msg, String OkBtntext) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);
        commitBtn.setText(OkBtntext);

        title_t.setText(title);
        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Same idea as the titled prompt but uses the single-button prompt1 layout, so only commit is
     * wired; the caller must call close() itself.
     */
    public void showPrompt11(Context cntx, Callback Cbk, int what, String title, String msg, String OkBtntext) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt1, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView1);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle1);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip1);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn1);

        commitBtn.setOnClickListener(onCommitBtn);
        commitBtn.setText(OkBtntext);

        title_t.setText(title);
        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Message-only prompt: the title and both button labels keep whatever the layout defines.
     */
    public void showPrompt(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Like the message-only prompt, but the commit button shows the exit string; pressing it still
     * only reports onlxDialogCommit.
     */
    public void showPrompt5(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);
        commitBtn.setText(cntx.getString(R.string.exit));
        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * One-button variant of the shared prompt layout: commit is hidden and the cancel button is
     * relabelled, so the only action reports onlxDialogCancel and then closes the dialog.
     */
    public void showPrompt4(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        // Hidden, so the commit listener set below can never fire in this variant.
        commitBtn.setVisibility(View.GONE);

        cancelBtn.setText(cntx.getString(R.string.lgDBtn_Determine));
        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Both buttons get the ShowMsg string resources as labels; their actions are still
     * cancel-then-close and commit-only.
     */
    public void showPrompt1(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setText(cntx.getString(R.string.ShowMsg_lock));
        commitBtn.setText(cntx.getString(R.string.ShowMsg_takeOff));

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Prompt whose commit label comes from the caller, with a fallback when none is given.
     */
    public void showPrompt3(Context cntx, Callback Cbk, int what, String msg, String Commit) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        // A null or empty Commit falls back to the lgDBtn_Cancel string, yet the button still
        // reports onlxDialogCommit. For example, passing "" shows that string on a commit action.
        commitBtn.setText(TextUtils.isEmpty(Commit) ? cntx.getString(R.string.lgDBtn_Cancel) : Commit);
        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);

        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Builds a two-choice selector whose geometry is computed from the screen height rather than
     * taken from the layout.
     */
    public void showSelBtn(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();
        float h = dm.heightPixels,  w = dm.widthPixels;

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_selbtn, null);
        FrameLayout layout = view.findViewById(R.id.lxDialogSelBtnView);
        TextView title_t = view.findViewById(R.id.lxDialogSelBtnTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogSelBtnTip);
        lxSelBtn btn = view.findViewById(R.id.lxDialogSelBtnSelectBtn);


        // All sizes scale with lh = 0.4 * screen height. For h = 1080: lh = 432, lw = 777.6, bh =
        // 86.4, jl = 43.2 and bw = 345.6. Three bh rows and four jl gaps add up to exactly lh (3 *
        // 0.2 + 4 * 0.1 = 1.0).
        float lh = 0.40f * h;
        float lw = 1.8f * lh;
        float bh = 0.2f * lh;
        float jl = 0.1f * lh;
        float bw = 4.0f * bh;

        // For a 1920-wide screen the panel's left offset is (1920 - 777.6) / 2 = 571.2, which
        // centres it horizontally.
        cybeRel.setViewFLayout((w - lw) / 2.0f, 0, lw, lh, layout);
        cybeRel.setViewFLayout(0, jl, lw, bh, title_t);
        cybeRel.setViewFLayout(0, jl + bh + jl, lw, bh, tip_t);
        // Title at 43.2, tip at 172.8, button at 302.4 ending at 388.8, leaving a 43.2 gap to the
        // panel's 432 bottom. The button is centred at (777.6 - 345.6) / 2 = 216.
        cybeRel.setViewFLayout((lw - bw) / 2.0f, jl + bh + jl + bh + jl, bw, bh, btn);

        btn.Set(0x44ffffff, new int[]{0xffba9fec, 0xfffba09d}, new int[]{0, 0}, cntx.getString(R.string.lgDBtn_Determine), cntx.getString(R.string.lgDBtn_Cancel));
        // selPos 1 reports commit and selPos 2 reports cancel, both with the stored mWhat; any
        // other value is ignored. Neither choice closes the dialog.
        btn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int selPos) {
                Log.d(TAG, "onClick: ");
                if (selPos == 1) {
                    if (Interface != null) {
                        Interface.onlxDialogCommit(mWhat);
                    }
                }

                if (selPos == 2) {
                    if (Interface != null) {
                        Interface.onlxDialogCancel(mWhat);
                    }
                }
            }
        });

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0x33ffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Single-button panel using the surebtn layout; the panel is narrower (lw = 1.5 * lh) and the
     * button only reports commit without closing.
     */
    public void showSelBtn1(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();
        float h = dm.heightPixels,  w = dm.widthPixels;

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_surebtn, null);
        FrameLayout layout = view.findViewById(R.id.lxDialogSelBtnView1);
        TextView title_t = view.findViewById(R.id.lxDialogSelBtnTitle1);
        TextView tip_t = view.findViewById(R.id.lxDialogSelBtnTip1);
        lxBtn btn = view.findViewById(R.id.lxDialogSelBtnSelectBtn1);


        float lh = 0.40f * h;
        float lw = 1.5f * lh;
        float bh = 0.2f * lh;
        float jl = 0.1f * lh;
        float bw = 4.0f * bh;

        cybeRel.setViewFLayout((w - lw) / 2.0f, 0, lw, lh, layout);
        cybeRel.setViewFLayout(0, jl, lw, bh, title_t);
        // The tip starts at 0.4 * bh + 2 * jl and is two rows tall. For h = 1080: tip y = 34.56 +
        // 86.4 = 120.96, button y = 120.96 + 43.2 + 138.24 = 302.4, and the button ends at 388.8
        // inside the 432 panel.
        cybeRel.setViewFLayout(0, (bh * 0.4f) + jl + jl, lw, bh * 2, tip_t);
        cybeRel.setViewFLayout((lw - bw) / 2.0f, ((bh * 0.4f) + jl + jl) + (jl + (bh * 1.6f)), bw, bh, btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                if (Interface != null) {
                    Interface.onlxDialogCommit(mWhat);
                }
            }
        });

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0x33ffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Same single-button panel as showSelBtn1 but with a taller layout, giving the title two rows
     * and the tip four.
     */
    public void showSelBtn2(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();
        float h = dm.heightPixels,  w = dm.widthPixels;

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_surebtn, null);
        FrameLayout layout = view.findViewById(R.id.lxDialogSelBtnView1);
        TextView title_t = view.findViewById(R.id.lxDialogSelBtnTitle1);
        TextView tip_t = view.findViewById(R.id.lxDialogSelBtnTip1);
        lxBtn btn = view.findViewById(R.id.lxDialogSelBtnSelectBtn1);


        float lh = 0.40f * h;
        float lw = 1.5f * lh;
        float bh = 0.2f * lh;
        float jl = 0.1f * lh;
        float bw = 4.0f * bh;

        // The panel height here is lw, not lh, so the panel is square: 648 by 648 for h = 1080.
        cybeRel.setViewFLayout((w - lw) / 2.0f, 0, lw, lw, layout);
        cybeRel.setViewFLayout(0, jl, lw, bh * 2, title_t);
        cybeRel.setViewFLayout(0, (bh * 0.4f) + jl + jl, lw, bw, tip_t);
        // The button moves down by a further 2.1 * bh. For h = 1080: 302.4 + 181.44 = 483.84,
        // ending at 570.24 inside the 648-tall panel.
        cybeRel.setViewFLayout((lw - bw) / 2.0f, ((bh * 0.4f) + jl + jl) + (jl + (bh * 1.6f)) + (bh * 2.1f), bw, bh, btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                if (Interface != null) {
                    Interface.onlxDialogCommit(mWhat);
                }
            }
        });

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0x33ffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }
    /**
     * Single-action prompt: hiding the cancel button and the divider leaves only commit, which
     * reports onlxDialogCommit and does not close.
     */
    public void showPromptOk(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);
        View midLine = view.findViewById(R.id.lxDialogPromptMidLine);

        cancelBtn.setVisibility(View.GONE);
        midLine.setVisibility(View.GONE);

        commitBtn.setOnClickListener(onCommitBtn);

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);

        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }


    /**
     * Shared by every cancel button. It reports onlxDialogCancel(mWhat) before close(), because
     * close() nulls Interface and resets mWhat. The caller therefore receives cancel(what)
     * followed by dismiss(what).
     */
    private final View.OnClickListener onCancelBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Interface != null) {
                Interface.onlxDialogCancel(mWhat);
            }
            close();
        }
    };

    /**
     * Shared by every commit button. It does not close, so the callback decides whether to close()
     * or keep the dialog up, for example to validate input.
     */
    private final View.OnClickListener onCommitBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Interface != null) {
                Interface.onlxDialogCommit(mWhat);
            }
        }
    };


    /**
     * Prompt with a separate tip line and a scrollable message, on the prompt_msg layout.
     */
    public void showPrompt1(Context cntx, Callback Cbk, int what, String tip, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt_msg, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptMsgView);

        TextView title_t = view.findViewById(R.id.lxDialogPromptMsgTitle);
        TextView msg_t = view.findViewById(R.id.lxDialogPromptMsgMsg);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptMsgTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptMsgCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptMsgCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        msg_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        msg_t.setText(msg);
        tip_t.setText(tip);

        // Messages over 50 characters are left-aligned and vertically centred, while shorter or
        // null ones are fully centred. For example, 51 characters gives START|CENTER_VERTICAL and
        // 50 gives CENTER.
        msg_t.setGravity((msg != null && msg.length() > 50) ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);


        cybeRel.setRadius(0xff000000, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }

    /**
     * Yes/no prompt: cancel is labelled NO and commit YES, and the title row is resized and
     * emptied.
     */
    public void showPrompt2(Context cntx, Callback Cbk, int what, String msg) {
        if (cntx == null) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogPromptView);
        TextView title_t = view.findViewById(R.id.lxDialogPromptTitle);
        TextView tip_t = view.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = view.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogPromptCommitBtn);

        // The title is given a fixed 20 by 40 size through cybeRel and cleared, so only the
        // message text shows.
        cybeRel.setViewLLayout(0, 0, 20, 40, title_t);
        title_t.setText("");

        cancelBtn.setText(cntx.getString(R.string.lgDBtn_NO));
        commitBtn.setText(cntx.getString(R.string.lgDBtn_YES));

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        tip_t.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip_t.setText(msg);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        IptViewList.clear();

        show(cntx, Cbk, what, view);
    }

    /**
     * Input form with up to three fields. Entries past the third are ignored, and a null or empty
     * list returns without touching the dialog already on screen.
     */
    public void showIpt(Context cntx, Callback Cbk, int what, String tip, List<IptInFo> IptIf) {
        if (cntx == null || IptIf == null || IptIf.size() < 1) {
            return;
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_input, null);
        LinearLayout layout = view.findViewById(R.id.lxDialogInputView);
        TextView title_t = view.findViewById(R.id.lxDialogInputTitle);
        lgInputView edit0 = view.findViewById(R.id.lxDialogInputEdit0);
        lgInputView edit1 = view.findViewById(R.id.lxDialogInputEdit1);
        lgInputView edit2 = view.findViewById(R.id.lxDialogInputEdit2);
        TextView cancelBtn = view.findViewById(R.id.lxDialogInputCancelBtn);
        TextView commitBtn = view.findViewById(R.id.lxDialogInputCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);

        title_t.setText(tip);

        IptViewList.clear();
        // Each field is filled from its IptInFo and added to IptViewList in list order, so index i
        // of getIptStrs matches index i of IptIf.
        if (IptIf.size() > 0) {
            IptInFo fo = IptIf.get(0);
            edit0.setType(fo.type, fo.Text, fo.hid);
            IptViewList.add(edit0);
        }

        if (IptIf.size() > 1) {
            IptInFo fo = IptIf.get(1);
            edit1.setType(fo.type, fo.Text, fo.hid);
            IptViewList.add(edit1);
        }

        if (IptIf.size() > 2) {
            IptInFo fo = IptIf.get(2);
            edit2.setType(fo.type, fo.Text, fo.hid);
            IptViewList.add(edit2);
        }

        // The first field is always visible; the second and third are removed from the layout when
        // no entry was supplied for them. For example, two entries leave edit2 GONE.
        edit1.setVisibility(IptIf.size() > 1 ? View.VISIBLE : View.GONE);
        edit2.setVisibility(IptIf.size() > 2 ? View.VISIBLE : View.GONE);


        cybeRel.setRadius(0xffffffff, 0, 0, 20, layout);

        show(cntx, Cbk, what, view);
    }

    /**
     * Returns the current text of each input field in IptIf order, or null when the last dialog
     * built was not an input form. The list is not cleared by close(), so the values can still be
     * read after closing the form.
     */
    public List<String> getIptStrs() {
        if (IptViewList.size() < 1) {
            return null;
        }

        List<String> l = new ArrayList<>();

        for (lgInputView v : IptViewList) {
            // A missing view is reported as "" so the list positions stay aligned with the fields.
            l.add(v == null ? "" : v.getText());
        }

        return l;
    }

    /**
     * Linear search of the sorted entries. An empty or null key, or no choice dialog so far,
     * returns null. Map keys are unique, so at most one entry can match.
     */
    private Map.Entry<String, Integer> getMapEntry(String key) {
        if (MapEntryList != null && !TextUtils.isEmpty(key)) {
            for (Map.Entry<String, Integer> e : MapEntryList) {
                if (key.equals(e.getKey())) {
                    return e;
                }
            }
        }
        return null;
    }


    /**
     * Choice list without a title; the title row is hidden because tip is null.
     */
    public void showChose(Context cntx, Callback Cbk, int what, Map<String, Integer> map, String SelKey) {
        showChose(cntx, Cbk, what, null, map, SelKey);
    }


    /**
     * Shows the map's keys as a list anchored to the bottom of the screen, ordered by their
     * Integer values. A null or empty map returns without changing the current dialog.
     */
    public void showChose(Context cntx, Callback Cbk, int what, String tip, Map<String, Integer> map, String SelKey) {
        if (cntx == null || map == null || map.size() < 1) {
            return;
        }

        // The entries are copied so sorting does not touch the caller's map, and the copy is kept
        // for getMapEntry.
        MapEntryList = new ArrayList<>(map.entrySet());
        if (MapEntryList.size() < 1) {
            return;
        }

        // Sorts ascending by value. Collections.sort is stable, so equal values keep the map's
        // iteration order. For example, {"B"=2, "A"=1} lists A then B.
        Collections.sort(MapEntryList, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Integer> e : MapEntryList) {
            keys.add(e.getKey());
        }

        DisplayMetrics dm = cntx.getResources().getDisplayMetrics();

        View view = LayoutInflater.from(cntx).inflate(R.layout.lx_dialog_chose, null);
        TextView title_t = view.findViewById(R.id.lxDialogChoseTitle);
        ListView listView = view.findViewById(R.id.lxDialogChoseListView);
        TextView cancelBtn = view.findViewById(R.id.lxDialogChoseCancelBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        listView.setOnItemClickListener(this);

        title_t.setText(tip);
        title_t.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(cntx, R.layout.lx_dialog_chose_item, keys);
        listView.setAdapter(adapter);

        IptViewList.clear();

        // Uses BOTTOM gravity so the list sits at the screen edge instead of in the centre like
        // the other dialogs.
        show(cntx, Cbk, what, Gravity.BOTTOM, view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        if (adapterView == null || view == null) {
            return;
        }
        Adapter adapter = adapterView.getAdapter();
        if (adapter instanceof ArrayAdapter) {
            Object o = adapter.getItem(pos);
            if (o instanceof String) {
                String key = (String) o;
                if (Interface != null) {
                    Interface.onlxDialotChose(mWhat, getMapEntry(key));
                }
            }
        }
    }


    /**
     * Order matters. The dialog is dismissed, the callback is dropped so it never fires twice,
     * the timeout for that what is removed and mWhat is reset to -1 to mean no dialog. Only then
     * onlxDialogDismiss runs with the old what, so it may show the next dialog. Safe to call when
     * nothing is showing.
     */
    public void close() {
        close(true);
    }

    /**
     * Passing false runs the same teardown but skips onlxDialogDismiss. mDialog itself is not
     * nulled, so the next show() calls close() again; by then Interface is null and no second
     * dismiss is reported.
     */
    public void close(boolean isCbk) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        Callback cbk = Interface;
        int what = mWhat;
        Interface = null;
        mHandler.delMsg(what);
        mWhat = -1;
        if (cbk != null && isCbk) {
            cbk.onlxDialogDismiss(what);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }


    /**
     * Default entry point for the centred dialogs; returns 0 when shown, -1 for a null context or
     * view, and -2 when the dialog has no window.
     */
    private int show(Context context, Callback Cbk, int what, View v) {
        return show(context, Cbk, what, Gravity.CENTER, v);
    }

    private int show2(Context context, Callback Cbk, int what, View v) {
        return show2(context, Cbk, what, Gravity.CENTER, v);
    }

    /**
     * Identical to the main show() except that it uses the MyDialogStyle1 theme.
     */
    private int show2(Context context, Callback Cbk, int what, int gravity, View v) {
        if (context == null || v == null) {
            return -1;
        }
        if (mDialog != null) {
            close();
        }

        mDialog = new MyDialog(context, R.style.MyDialogStyle1);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setOnDismissListener(this);


        Interface = Cbk;
        mWhat = what;

        Window window = mDialog.getWindow();
        if (window == null) {
            return -2;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(gravity);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        mDialog.show();

        return 0;
    }

    /**
     * Builds and shows the single dialog. The order matters: an existing dialog is closed first,
     * so its caller gets onlxDialogDismiss with its old code before the new Callback and what
     * replace it.
     */
    private int show(Context context, Callback Cbk, int what, int gravity, View v) {
        if (context == null || v == null) {
            return -1;
        }
        if (mDialog != null) {
            close();
        }

        mDialog = new MyDialog(context, R.style.MyDialogStyle);
        // Neither the back key nor a touch outside can dismiss it, so the dialog only goes away
        // through close() or the button listeners that call it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setOnDismissListener(this);


        // Stored before the window check, so on the -2 path the new callback and code are already
        // in place even though nothing was shown.
        Interface = Cbk;
        mWhat = what;

        Window window = mDialog.getWindow();
        if (window == null) {
            return -2;
        }
        // The window spans the full width and wraps its content in height; gravity chooses centre
        // or bottom placement.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(gravity);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        mDialog.show();

        return 0;
    }

    /**
     * Variant that wraps content in both directions and allows dismissal by touching outside. Per
     * the platform docs, setting canceled-on-touch-outside to true also makes the dialog
     * cancelable, overriding the line above.
     */
    private int show1(Context context, Callback Cbk, int what, int gravity, View v) {
        if (context == null || v == null) {
            return -1;
        }
        if (mDialog != null) {
            close();
        }

        mDialog = new MyDialog(context, R.style.MyDialogStyle);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.setOnDismissListener(this);


        Interface = Cbk;
        mWhat = what;

        Window window = mDialog.getWindow();
        if (window == null) {
            return -2;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(gravity);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        mDialog.show();

        return 0;
    }


    /**
     * Describes one field of the input form. type defaults to TEXT and Text stays null unless the
     * three-argument constructor is used; the values are passed on to lgInputView.setType.
     */
    public static class IptInFo {
        public lgInputView.Type type = lgInputView.Type.TEXT;
        public String hid = null;
        public String Text = null;

        public IptInFo(lgInputView.Type type, String hid) {
            this.type = type;
            this.hid = hid;
        }

        public IptInFo(lgInputView.Type type, String hid, String text) {
            this.type = type;
            this.hid = hid;
            this.Text = text;
        }
    }

    /**
     * Every method receives the what code the dialog was shown with. onlxDialotChose also gets the
     * picked entry, which may be null when no entry matches.
     */
    public interface Callback {
        void onlxDialogCommit(int what);
        void onlxDialogCancel(int what);
        void onlxDialogDismiss(int what);
        void onlxDialogTimeOut(int what);
        void onlxDialotChose(int what, Map.Entry<String, Integer> Key);
    }

    /**
     * Delivers the load timeout. The message's what is the dialog's code, so delMsg(what) in
     * close() cancels exactly that dialog's pending timeout.
     */
    private static class MyHandler extends Handler {
        private WeakReference<lxDialog> mWeakDlg;

        private MyHandler(lxDialog lxDlg) {
            this.mWeakDlg = new WeakReference<>(lxDlg);
        }

        /**
         * Reports onlxDialogTimeOut with the message's code to the callback current at delivery
         * time and leaves the dialog open. After close() the callback is null and nothing is
         * reported.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            lxDialog Dlg = mWeakDlg.get();
            if (Dlg == null) {
                return;
            }

            if (Dlg.Interface != null) {
                Dlg.Interface.onlxDialogTimeOut(msg.what);
            }
        }

        /**
         * Removes every pending message with this code; removing when none is pending has no
         * effect.
         */
        public void delMsg(int what) {
            removeMessages(what);
        }

        public void sendDelayMsg(int what, long time) {
            sendEmptyMessageDelayed(what, time);
        }

        /**
         * Posts the same report without delay, so onlxDialogTimeOut runs on the handler's next
         * loop pass.
         */
        public void sendMsg(int what) {
            Message msg = new Message();
            msg.what = what;
            sendMessage(msg);
        }
    }

    /**
     * A plain Dialog subclass; the constructors only pass their arguments on to Dialog.
     */
    private class MyDialog extends Dialog {

        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }

}
