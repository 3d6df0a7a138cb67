/*
 * Resolves the app's launcher activity through the package manager with a MAIN/LAUNCHER intent
 * limited to this package, then starts it from that same intent. It checks that the activity is
 * ActMain, showing its start text and a visible drone pager. The screen is then saved as an image,
 * and the file must not be empty.
 */
package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The start: the manifest's launcher activity, as the phone opens it, saved to target/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @After
    public void dropLink() {
        Host.dropLink();
    }

    @Test
    public void launcherOpensStartScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken; with no launcher entry the list is empty and
        // get(0) throws, failing the test.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends android.app.Activity> cls = Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        ActivityController<? extends android.app.Activity> ctrl = Robolectric.buildActivity(cls, main).setup();
        Host.run(3000);
        android.app.Activity act = ctrl.get();
        // Checking the resolved class name proves the manifest's launcher entry is ActMain, not
        // just any activity that happens to render.
        assertEquals("com.activity.ActMain", cls.getName());
        TextView start = act.findViewById(R.id.ActMainStartTx);
        assertEquals(act.getString(R.string.main_StartTx), start.getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ActMainDroneVp).getVisibility());
        // The folder is made first so the screenshot has somewhere to be written; the length check
        // then shows bytes actually landed.
        new File("target").mkdirs();
        Host.screenshot(act, "target/start.png");
        assertTrue(new File("target/start.png").length() > 0);
    }
}
