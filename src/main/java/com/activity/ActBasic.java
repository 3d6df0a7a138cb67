/*
 * Base activity for the screens. Before super.onCreate it applies the saved language; it then
 * keeps the screen on, registers with lgApplication, reads storage and location permission state
 * without prompting, and computes the shared sizes Vx, Vy and Idn. Subclasses read those sizes in
 * their own onCreate after calling super, and can override onSetLayoutLandBtnFrame to react when
 * the landscape side changes. The orientation listener is enabled only while the configuration is
 * landscape. Permission flags are cached here and set true when the system reports a grant.
 */
package com.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.cybeRel.CrashHandler;
import com.cybeRel.Lg;
import com.cybeRel.lgLocal;
import com.cybeRel.cybeRel;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActBasic extends AppCompatActivity {
    /**
     * Shared formatters: a yyyyMMdd day string, a time-of-day string down to milliseconds, and two
     * full timestamps.
     */
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public static final int eRequestCodeShareLog = 1000;

    public float Vx = 0.0f, Vy = 0.0f;//窗口的宽度,高度,
    public float Idn = 0;//标准控件尺寸;

    private int CurOrientation = 0;
    private OrientationEventListener mOrientationListener = null;


    private static final String TAG = "ActBasic";
    private static final int CodeWriteExternalId = 1;
    private static final int CodeAccessFineLocationId = 2;
    private static final int CodeRecordEnableId = 3;
    private boolean AccessFineLocation = false;
    private boolean WRiteExternalEnable = false;
    private boolean RecordEnable = false;

    /**
     * Returns true only when the permission is already granted. A request is sent only when
     * IsForce is true and still returns false; the answer arrives later through
     * onRequestPermissionsResult.
     */
    private boolean RequestPower(String PermissionKey, int PermissionID, boolean IsForce) {
        int i = ContextCompat.checkSelfPermission(this, PermissionKey);
        if (i != PackageManager.PERMISSION_GRANTED) {
            if (IsForce) {
                ActivityCompat.requestPermissions(this, new String[]{PermissionKey}, PermissionID);
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean bSuccess = false;
        // Any granted entry counts as success, and each request here names one permission. An
        // empty result, as from a cancelled dialog, leaves bSuccess false.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                bSuccess = true;
                break;
            }
        }
        if (bSuccess) {
            switch (requestCode) {
                case CodeWriteExternalId:
                    WRiteExternalEnable = true;
                    break;
                case CodeAccessFineLocationId:
                    AccessFineLocation = true;
                    break;
                case CodeRecordEnableId:
                    RecordEnable = true;
                    break;
            }
        } else {
            // A denial changes no flag, so it stays false as the earlier check left it.
            if (requestCode == CodeAccessFineLocationId) {
                Log.d(TAG, "拒绝了权限");
            }
        }
    }

    public boolean hasRecordEnablePermission() {
        return RecordEnable;
    }

    public boolean hasAccessFineLocationPermission() {
        return AccessFineLocation;
    }

    public boolean checkAccessFineLocationPermission(boolean isForce) {
        // Overwrites the cached flag with the current state, so a revoked permission reads false
        // after this call.
        AccessFineLocation = RequestPower(Manifest.permission.ACCESS_FINE_LOCATION, CodeAccessFineLocationId, isForce);
        return AccessFineLocation;
    }

    public boolean checkRecordEnablePermission(boolean isForce) {
        RecordEnable = RequestPower(Manifest.permission.RECORD_AUDIO, CodeRecordEnableId, isForce);
        return RecordEnable;
    }


    public boolean hasWriteExternalPermission() {
        return WRiteExternalEnable;
    }

    public boolean checkWriteExternalPermission(boolean isForce) {
        WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE, CodeWriteExternalId, isForce);
        return WRiteExternalEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate so resources loaded during creation use
        // the saved locale.
        loadAppLanguage();
        super.onCreate(savedInstanceState);
        // 设置底部导航栏背景颜色为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lgApplication.getInstance().addActivity(this);

        // The listener is created here because lgSetLayout below enables or disables it, so it
        // must exist before that call.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Ignores the sensor angle and reacts only when the display rotation changes.
                // CurOrientation starts at 0, the value of Surface.ROTATION_0, so a first reading
                // of ROTATION_0 does nothing. Rotations 0 and 180 are recorded without calling the
                // hook; 270 passes true and 90 passes false.
                Display mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                int rotation = mDisplay.getRotation();
                if (CurOrientation == rotation) {
                    return;
                }
                CurOrientation = rotation;
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    onSetLayoutLandBtnFrame(rotation == Surface.ROTATION_270);
                }
            }
        };
        mOrientationListener.disable();

        // Passing false only reads the current state into the flags, without showing a dialog.
        checkWriteExternalPermission(false);
        checkAccessFineLocationPermission(false);

        lgSetLayout();
        Lg.d(TAG, "onCreate");
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * Empty by default; subclasses override it to rearrange controls when the landscape side
     * changes.
     */
    protected void onSetLayoutLandBtnFrame(boolean bIsR) {

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The language is reapplied on each start, so a screen coming back to the front picks up a
        // language changed on another screen.
        loadAppLanguage();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResum11e: " +
                Locale.SIMPLIFIED_CHINESE.getLanguage() + " " +
                Locale.CHINESE.getDisplayName() + " " +
                Locale.TRADITIONAL_CHINESE.getCountry());
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Stops sensor callbacks before the activity is handed to lgApplication.finishActivity.
        mOrientationListener.disable();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    boolean isNS = false;
    float barH = 0.0f;
    boolean hasNav = true;
    float NBarH = 0.0f;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On every focus change, this replaces the value lgSetLayout stored with the result of a
        // different check.
        hasNav = cybeRel.vivoNavigationGestureEnabled(this);
    }

    public void loadAppLanguage() {
        String language = lgLocal.getLanguage(this);
        // An empty stored value falls back to English; a stored "zh" gives new Locale("zh").
        if (TextUtils.isEmpty(language)) {
            language = Locale.ENGLISH.getLanguage();
        }

        Locale locale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        Log.i(TAG, "加载语言: " + locale.getLanguage());
    }

    public void setAppLanguage(String language) {
        // Empty input is ignored; otherwise the choice is saved and applied, and recreate rebuilds
        // the activity so its views reload their strings.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        lgLocal.setLanguage(this, language);
        loadAppLanguage();
        recreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reruns so the sizes and the listener state follow the new configuration.
        loadAppLanguage();
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    public float getBarH() {
        return barH;
    }

    private void lgSetLayout() {
        isNS = cybeRel.isNotchScreen(this);
        barH = cybeRel.getBarHeight(this);
        hasNav = cybeRel.hasNavigationBar(this);
        Log.d(TAG, "是否刘海屏: " + isNS + ",   刘海高度" + barH + "   , 是否有导航栏：" + hasNav + "  ,按键高度" + NBarH);

        boolean isPortrait;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }


        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        // Vx is always the longer side and Vy the shorter, whatever the orientation, so subclasses
        // lay out as if in landscape. For example, 1080x1920 gives Vx 1920, Vy 1080 and Idn 21.6.
        Idn = 0.02f * Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        Vx = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        Vy = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

        if (isPortrait) {
            lgSetLayoutPort(Vx, Vy);
        } else {
            lgSetLayoutLand(Vx, Vy);
        }

        // The sensor listener runs only in landscape, and only when the device can detect
        // orientation.
        if (isPortrait) {
            mOrientationListener.disable();
        } else {
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }
    }

    private void lgSetLayoutPort(float mWidth, float mHeight) {
        Lg.d(TAG, "竖屏 WxH:%.0fx%.0f", mWidth, mHeight);
    }

    private void lgSetLayoutLand(float mWidth, float mHeight) {
        Lg.d(TAG, "横屏 WxH:%.0fx%.0f", mWidth, mHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
