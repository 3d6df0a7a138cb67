package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.activity.ActMain;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;

import com.elveNia.lxDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Drone;

/**
 * Against the drone stand-in (stubs/): the start screen connects, the drone reaches state
 * 5, its firmware version is stored under FMWVerKey and shown in the version text, and its model
 * (curmodel X30, model string SMLGM401) picks the pager's third page.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneTest {
    @After
    public void closeDialog() {
        lxDialog.getInstance().close();         // the app's one dialog outlives its screens
        Host.dropLink();
    }

    @Test
    public void startScreenConnectsToTheDrone() throws Exception {
        Host.grantAll();
        lgPro.lgHwInFo hw = new lgPro.lgHwInFo();
        hw.FmtVer = Drone.FW_VERSION;
        String fw = hw.getFmtVer();

        ActMain first = Robolectric.buildActivity(ActMain.class).setup().get();
        for (int i = 0; i < 100 && !fw.equals(stored(first)); i++) Host.run(50);
        Host.run(1000);                                         // config and FenceInfo answers
        assertEquals(5, lxSigPro.getLogicInstance().CntState());
        assertEquals(fw, stored(first));
        assertEquals(2, ((ViewPager) first.findViewById(R.id.ActMainDroneVp)).getCurrentItem());   // X30
        // Telemetry redraws the text and keeps the firmware.
        String text = ((TextView) first.findViewById(R.id.ActMainVersion)).getText().toString();
        assertTrue(text, text.contains("Firmware Ver:\t" + fw) && text.contains("SMLGM401"));

        // Losing the drone after the first second asks to open the WiFi settings.
        lxSigPro.getLogicInstance().DisConnect();
        Host.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(first.getString(R.string.set_tip_OpenWifi),
                ((TextView) dialog.findViewById(R.id.lxDialogSelBtnTip)).getText().toString());
        dialog.findViewById(R.id.lxSelBtnSel1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());
    }

    private static String stored(ActMain act) {
        return PreferenceManager.getDefaultSharedPreferences(act).getString("FMWVerKey", null);
    }
}
