/*
 * Keeps the device on Wi-Fi and steers it toward a chosen open network. onCreate registers a
 * receiver for Wi-Fi state, network state and scan results, and starts a worker that requests a
 * scan about once a second while it is not paused and location permission is granted. Each batch
 * of scan results is filtered to SSIDs starting with a configured prefix; if CntWiFiSsid is set
 * and differs from the current network, connectWifi makes one attempt on a background thread.
 * Connection events pause and resume scanning, and onDestroy stops the worker, clears the settings
 * and unregisters the receiver.
 */
package com.cybeRel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class lxWiFiUtil {
    /**
     * Reset to false whenever the network becomes connected or disconnected; nothing in this file
     * sets it true.
     */
    public static boolean Haveshare = false;

    private static final String TAG = "lxWiFiUtil";

    //单一对象实例
    private static final lxWiFiUtil mWiFiUtil = new lxWiFiUtil();

    /**
     * Application context saved by registerWiFi; every later service lookup and permission check
     * uses it, so isWifiConnect and checkWifiState need onCreate to have run first.
     */
    private Context Cntx = null;
    private WifiManager mWifiManager = null;

    private lxWiFiUtil() {
    }

    public static lxWiFiUtil getInstance() {
        return mWiFiUtil;
    }

    /**
     * Must run before the other methods: it fixes the context and WifiManager and starts the scan
     * worker.
     */
    public void onCreate(Context cntx) {
        registerWiFi(cntx, true);
    }

    public void onResume() {
        if (mThread != null) {
            mThread.IsPause = false;
        }
    }

    /**
     * Pausing stops scan requests and makes the receiver ignore scan results; the receiver itself
     * stays registered.
     */
    public void onPause() {
        if (mThread != null) {
            mThread.IsPause = true;
        }
    }

    /**
     * Stops the worker and clears CntWiFiSsid and the prefixes before unregistering.
     */
    public void onDestroy() {
        registerWiFi(Cntx, false);
    }

    /**
     * Locked on itself for every read and write, since scan filtering iterates it while callers
     * may replace its contents.
     */
    final private List<String> prefixSsids = new ArrayList<>();

    public void setPrefixSsids(String... perfixssid) {
        synchronized (prefixSsids) {
            prefixSsids.clear();

            // No prefixes, or null, leaves the list empty, and then every scan result is filtered
            // out.
            if (perfixssid != null) {
                prefixSsids.addAll(Arrays.asList(perfixssid));
            }
        }
    }

    public void cleanSet() {
        mWiFiUtil.CntWiFiSsid = null;
        synchronized (prefixSsids) {
            prefixSsids.clear();
        }
    }

    // 指定的WiFi用于连接;
    public String CntWiFiSsid = null;

    private void registerWiFi(Context cntx, boolean reg) {
        Log.d(TAG, "MWIFIUTIL==NULL" + (wifiReceiver == null));
        // The application context is kept rather than the caller's, so the receiver and services
        // are not tied to the activity that was passed in.
        Cntx = cntx.getApplicationContext();

        if (reg) {
            mWifiManager = (WifiManager) cntx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            wifiReceiver = new WifiBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // WIFI_STATE_CHANGED and NETWORK_STATE_CHANGED are sticky, so registering delivers the
            // current states at once and runs the receiver's switches.
            Cntx.registerReceiver(wifiReceiver, filter);

            //run thread
            startMThread();
        } else {
            // The worker is stopped first, so no scans are requested after teardown.
            stopMThread();
            cleanSet();

            // With no receiver registered there is nothing to unregister, and mWifiManager is left
            // as it was.
            if (wifiReceiver == null) {
                return;
            }

            Cntx.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
            mWifiManager = null;
        }
    }

    private class MyThread extends Thread {
        public boolean IsRun = true;
        public boolean IsPause = false;

        private long TimeOutMs = 0;
        private long GpsTimeOut = 0;

        private int ststate = -1;

        private long updebugtextTime = 0;
        private long oldtms = 0;
        private long dtms = 0;

        private final String[] cntstr = new String[]{
                "断开"
                , "连接中"
                , "已经连接"
                , "校验中"
                , "校验错误"
                , "校验成功"
                , "未定义"
        };
        private final String[] ftype = new String[]{"h264", "jpeg", "yuv420", "未知",};
        private final String[] stste = new String[]{"未图传", "停止中", "图传中"};

        @Override
        public void run() {
            // Polls every 10 ms but calls onScanWiFi only once more than 1000 ms have passed since
            // the last request; TimeOutMs starts at 0, so the first unpaused pass with permission
            // scans at once.
            while (IsRun) {
                try {
                    Thread.sleep(10);
                } catch (Exception ew) {
                    // The interrupt sent by stopMThread wakes the sleep and ends the thread at
                    // once, without waiting for IsRun to be checked.
                    return;
                }

                long nowtms = System.currentTimeMillis();
                if (false == IsPause) {
                    if (checkWiFiPermission()) {
                        if (nowtms - TimeOutMs > 1000) {
                            TimeOutMs = nowtms;
                            onScanWiFi();
                        }
                    }

                }
            }
        }
    }

    /**
     * Connection events call this to halt scanning and scan-result handling while connecting and
     * to resume them afterwards; it does nothing when no worker exists.
     */
    private void onSetRefreshState(final boolean ispause) {
        if (mThread != null) {
            mThread.IsPause = ispause;
        }
    }

    private void onScanWiFi() {
        if (mWifiManager != null) {
            mWifiManager.startScan();//主动扫描网络
        }
    }

    public boolean isWifiConnect() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfos = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfos.isConnected();
    }

    public int checkWifiState() {
        // Level 2 is returned both for a weak signal and when Wi-Fi is not connected.
        int level = 2;
        if (isWifiConnect()) {
            WifiManager wifiManager = (WifiManager) Cntx.getSystemService(Context.WIFI_SERVICE);
            int rssi = wifiManager.getConnectionInfo().getRssi();
            // Example: rssi -75 misses the first two ranges and falls in (-80, -70), giving 1; -70
            // gives 0; -80 or lower, or a reading of 0 or more, gives 2.
            if (rssi >= -50 && rssi < 0) {//最强
                level = 0;
            } else if (rssi >= -70 && rssi < -50) {//较强
                level = 0;
            } else if (rssi > -80 && rssi < -70) {//较弱
                level = 1;
            } else {//微弱
                level = 2;
            }
        }

        return level;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // wifi信号状态监测类
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                // Repeats of the same state, including the sticky one delivered on registration,
                // are ignored after the first.
                if (WiFiActinState == state) {
                    return;
                }

                WiFiActinState = state;

                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLING://正在关闭
                        Log.i(TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED://已经关闭
                        Log.i(TAG, "已经关闭");
                        // Turning Wi-Fi back on whenever it is reported off keeps the device on
                        // Wi-Fi; this relies on mWifiManager set by registerWiFi.
                        mWifiManager.setWifiEnabled(true);
                        break;
                    case WifiManager.WIFI_STATE_ENABLING://正在打开
                        Log.i(TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED://已经打开
                        Log.i(TAG, "已经打开");
                        // Re-arms the connection gate so the next scan result may start a new
                        // attempt.
                        isCanCntWiFi = true;
                        onScanWiFi();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN://未知状态
                        Log.i(TAG, "未知状态");
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The label is computed before the duplicate check so the log line can use it; for
                // repeated states it is thrown away.
                String msg = onSetWiFiState(info.getDetailedState());
                // Only changes of the coarse state pass, so CONNECTING reported repeatedly through
                // authentication and IP setup is handled once.
                if (mNWState == info.getState()) {
                    return;
                }

                mNWState = info.getState();
                Log.i(TAG, "NetworkInfo : " + msg + " " + info.getState() + "  " + info.toString());

                switch (info.getState()) {
                    case DISCONNECTED://wifi没连接上
                        Log.i(TAG, "wifi 已断开连接");
                        Haveshare = false;
                        isCanCntWiFi = true;
                        break;
                    case CONNECTING://正在连接
                        Log.i(TAG, "wifi 正在连接");
                        // Scanning and scan-result handling pause while a connection is in
                        // progress, so no second attempt starts.
                        onSetRefreshState(true);
                        break;
                    case CONNECTED://wifi连接上了
                        Log.d(TAG, "WIFI已连接上---");

                        Haveshare = false;
                        cybeRel.getWiFiName(Cntx);

                        onSetRefreshState(false);
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Results that arrive while paused, by connecting or by onPause, are ignored.
                if (mThread != null && false == mThread.IsPause) {
                    onResultsWifiInfo();
                }
            }
        }
    }


    // 存放已搜索到的WiFi;
    private final List<ScanResult> mWiFiList = new ArrayList<>();
    private WifiBroadcastReceiver wifiReceiver = null;

    /**
     * Gate for connectWifi: closed when an attempt starts, reopened when Wi-Fi is enabled, on
     * disconnection, or when an attempt fails to enable the network.
     */
    private boolean isCanCntWiFi = true;
    /**
     * -1 matches no WifiManager state, so the first state broadcast passes the duplicate check.
     */
    private int WiFiActinState = -1;

    /**
     * Starts at UNKNOWN, so the first CONNECTED or DISCONNECTED broadcast is handled.
     */
    private NetworkInfo.State mNWState = NetworkInfo.State.UNKNOWN;

    /**
     * Summary written after each filter pass, e.g. (2/15) for 2 matches out of 15 scanned, or
     * (0/-1) when no list came back.
     */
    private String mScanInFoStr = null;
    private MyThread mThread = null;


    /**
     * Maps a detailed state to a label for logging only; any state not listed returns null.
     */
    private String onSetWiFiState(NetworkInfo.DetailedState state) {
        String msg = null;
        switch (state) {
            case IDLE:
                msg = "空闲";
                break;
            case SCANNING:
                msg = "正在扫描";
                break;
            case CONNECTING:
                msg = "连接中";
                break;
            case AUTHENTICATING:
                msg = "正在身份验证";
                break;
            case OBTAINING_IPADDR:
                msg = "获取Ip地址";
                break;
            case CONNECTED:
                msg = "已连接";
                break;
            case SUSPENDED:
                msg = "已暂停";
                break;
            case DISCONNECTING:
                msg = "正在断开连接";
                break;
            case DISCONNECTED:
                msg = "已断开";
                break;
            case FAILED:
                msg = "失败";
                break;
            case BLOCKED:
                msg = "已阻止";
                break;
            case VERIFYING_POOR_LINK:
                msg = "暂时关闭";
                break;
        }
        return msg;
    }

    //获得wifi列表，只保留符合前缀的WiFi
    private void onResultsWifiInfo() {

        synchronized (mWiFiList) {
            // Needs mWifiManager, which is non-null only between registration and unregistration.
            List<ScanResult> rlist = mWifiManager.getScanResults();//获取当前wifi的网络信息列表

            // -1 marks a null result so it can be told apart from an empty scan in the summary.
            int allScanCount = (rlist == null) ? -1 : rlist.size();

            mWiFiList.clear();
            if (rlist != null) {
                mWiFiList.addAll(rlist);
            }


            int mypefix_ssid_Count = mWiFiList.size();
            if (mypefix_ssid_Count > 0) {
                synchronized (prefixSsids) {
                    Iterator<ScanResult> it = mWiFiList.iterator();
                    while (it.hasNext()) {
                        ScanResult sct = it.next();
                        // A result is kept only if its SSID is non-empty and starts with at least
                        // one prefix, e.g. prefix CAM_ keeps CAM_01 and drops Home; results with
                        // an empty SSID are always removed.
                        boolean IsDelete = true;

                        // do-while(false) lets the empty-SSID case break out and skip the prefix
                        // loop.
                        do {
                            if (TextUtils.isEmpty(sct.SSID)) {
                                break;
                            }

                            for (String prefixSsid : prefixSsids) {
                                if (sct.SSID.startsWith(prefixSsid)) {
                                    IsDelete = false;
                                    break;
                                }
                            }
                        } while (false);

                        if (IsDelete) {
                            //不符合被删除
                            it.remove();
                        }
                    }
                }

            }

            mScanInFoStr = "(" + mWiFiList.size() + "/" + allScanCount + ")";

            String currentSSid = cybeRel.getWiFiName(Cntx);
            // Auto-connect needs a target, a current network that differs from it, and an open
            // gate.
            if (!TextUtils.isEmpty(CntWiFiSsid)) {
                if (!CntWiFiSsid.equals(currentSSid)) {
                    if (isCanCntWiFi) {
                        // connectWifi returns -1 when the target is empty or already current,
                        // which leaves the gate open; a started attempt returns 0 and closes it
                        // until a later event reopens it. OPEN needs no password, so null is
                        // passed.
                        isCanCntWiFi = connectWifi(CntWiFiSsid, null, "OPEN") != 0;
                    }
                }
            }
        }//mWiFiList

    }

    private void startMThread() {
        // Stopping first means at most one worker; the null check below then always passes.
        stopMThread();

        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            mThread.IsRun = false;
            mThread.interrupt();

            // Dropping the reference means the next start gets a fresh thread with reset timers.
            mThread = null;
        }

    }

    private boolean checkWiFiPermission() {
        return (ContextCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    private int connectWifi(final String targetSsid, final String targetPsd, final String enc) {

        String currentSSid = cybeRel.getWiFiName(Cntx);

        // -1 means no attempt was made, and the caller keeps the gate open.
        if (TextUtils.isEmpty(targetSsid) || targetSsid.equals(currentSSid)) {
            return -1;
        }

        // Scanning is paused before the background attempt and resumes only through a connection
        // event or the failure path below.
        onSetRefreshState(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long nowtms = System.currentTimeMillis();

                // WifiConfiguration takes SSIDs and passphrases in double quotes, e.g. CAM_01
                // becomes "CAM_01"; the quoted password is used only in the WEP and WPA branches.
                final String mTargetSSid = "\"" + targetSsid + "\"";
                final String mTargetPsd = "\"" + targetPsd + "\"";
                Log.i(TAG, "开始连接wifi: " + mTargetSSid);
                WifiConfiguration config = new WifiConfiguration();//开启一个网络配置文件

                config.SSID = mTargetSSid;
                // An enc other than WEP, WPA or OPEN leaves only the SSID set.
                switch (enc) {
                    case "WEP":
                        config.wepKeys[0] = mTargetPsd;
                        config.wepTxKeyIndex = 0;
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        break;
                    case "WPA":
                        config.preSharedKey = mTargetPsd;
                        break;
                    case "OPEN":
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        break;
                }

                WifiManager mWManager = (WifiManager) Cntx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // The returned network id is not used; the entry is found again by searching the
                // configured list for the quoted SSID.
                mWManager.addNetwork(config);

                boolean isCnt = false;
                //连接
                try {
                    List<WifiConfiguration> existingConfigs = mWManager.getConfiguredNetworks();
                    if (existingConfigs != null) {
                        for (WifiConfiguration existingConfig : existingConfigs) {
                            // The first configured entry with the quoted SSID is used, which may
                            // be an older entry rather than the one just added.
                            if (existingConfig.SSID != null && existingConfig.SSID.equals(mTargetSSid)) {
                                mWManager.disconnect();
                                // Passing true makes enableNetwork disable the other networks so
                                // the device joins only this one; its result decides whether the
                                // failure path runs.
                                isCnt = mWManager.enableNetwork(existingConfig.networkId, true);
                                mWManager.reconnect();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // No attempt was started, so no state change will resume scanning or allow another try.
                if (!isCnt) {
                    // Locked on mWiFiList so this reset cannot interleave with onResultsWifiInfo,
                    // which reads and clears the gate under the same lock.
                    synchronized (mWiFiList) {
                        onSetRefreshState(false);
                        isCanCntWiFi = true;
                    }
                }

                Log.d(TAG, "connectWifi: " + (System.currentTimeMillis() - nowtms));
            }
        }).start();

        // Returns 0 as soon as the thread is started, before the outcome is known.
        return 0;
    }


}
