/*
 * Robolectric tests of the start screen ActMain. Each test grants access through Host, builds the
 * activity through resume and calls Host.run(300) before touching any view. The tests cover the
 * wrapping model pager, the agreement text's clickable spans and the tips panel, and the start
 * button. Pressed unticked, it shows the read tip and opens nothing, and pressed ticked but left
 * at once, it opens nothing either. They also check that the album and teach buttons open their
 * screens only when the touch ends on them. After each test the shared lxDialog is closed and
 * Host.dropLink is called.
 */
package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.ActAlbumSel;
import com.activity.ActDTeach;
import com.activity.ActMain;
import com.elveNia.lxImg;

import com.elveNia.lxDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start screen's own jobs: the model pager, the agreement, album and teach buttons. */
@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    @After
    public void closeDialog() {
        lxDialog.getInstance().close();         // the app's one dialog outlives its screens
        Host.dropLink();
    }

    /**
     * setup runs create, start and resume; Host.run(300) then runs before any view is used.
     */
    private ActMain open() {
        Host.grantAll();
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        Host.run(300);
        return act;
    }

    @Test
    public void pagerWrapsAtBothEnds() {
        ActMain act = open();
        ViewPager vp = act.findViewById(R.id.ActMainDroneVp);
        // The pager's last page is index 2. Next from 2 wraps to 0, back from 0 wraps to 2, and
        // another back steps to 1.
        vp.setCurrentItem(2);
        act.findViewById(R.id.ActMainNextBtn).performClick();
        assertEquals(0, vp.getCurrentItem());
        act.findViewById(R.id.ActMainBackBtn).performClick();
        assertEquals(2, vp.getCurrentItem());
        act.findViewById(R.id.ActMainBackBtn).performClick();
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void agreementSpansTickAndStartWithoutTick() {
        ActMain act = open();
        TextView agree = act.findViewById(R.id.ActMainUserAgree);
        // The second span in the array shows Tip_2 in the Tips panel, and the first shows Tip_1.
        ClickableSpan[] spans = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        View tips = act.findViewById(R.id.Tips);
        TextView tip = act.findViewById(R.id.xieyi);
        spans[1].onClick(agree);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(act.getString(R.string.Tip_2), tip.getText().toString());
        spans[0].onClick(agree);
        assertEquals(act.getString(R.string.Tip_1), tip.getText().toString());
        // The sure button hides the panel and leaves the tick selected.
        act.findViewById(R.id.sure).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        lxImg tick = act.findViewById(R.id.ActMainAgreeBtn);
        assertTrue(tick.getSel());

        tick.performClick();                                    // untick, then start
        act.findViewById(R.id.ActMainStartBtn).performClick();
        // Starting unticked opens the latest lxDialog with the set_tip_Read text and starts no
        // activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog.findViewById(R.id.lxDialogSelBtnTip1);
        assertEquals(act.getString(R.string.set_tip_Read), msg.getText().toString());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** A start screen left during the start animation goes no further. */
    @Test
    public void startScreenLeftDuringTheAnimation() {
        Host.grantAll();
        // Built as in open, but the controller is kept so the activity can be torn down right
        // after the start tap.
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        ActMain act = c.get();
        Host.run(300);
        lxImg tick = act.findViewById(R.id.ActMainAgreeBtn);
        // The tick is pressed only when it is not already selected, so the start goes ahead.
        if (!tick.getSel()) tick.performClick();
        act.findViewById(R.id.ActMainStartBtn).performClick();
        c.pause().stop().destroy();
        // Any work left pending from the start tap gets 1000 ms to run after the destroy, yet no
        // activity may start.
        Host.run(1000);
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void albumAndTeachButtonsOpenTheirScreens() {
        ActMain act = open();
        // The touch ends at x = 5, inside the button, which leads to navigation.
        tap(act.findViewById(R.id.ActMainAlbumBtn), 5);
        assertEquals(ActAlbumSel.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        tap(act.findViewById(R.id.ActMainDronTeachBtn), 5);
        assertEquals(ActDTeach.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        View album = act.findViewById(R.id.ActMainAlbumBtn);
        tap(album, album.getWidth() + 50);                      // dragged off the side: no navigation
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /**
     * Down at (5, 5), then move and up at (upX, 5), 50 and 80 ms later. Each button reacts on the
     * up, so where upX lands decides whether a screen opens.
     */
    private static void tap(View v, float upX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, upX, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, upX, 5, 0));
    }
}
