/*
 * Wraps one native device context per instance: the constructor gets a long handle from ntvCreate,
 * and nearly every public method passes that handle and its arguments to a matching native method
 * and returns its int status unchanged. Events come back through the private lg*Cbk methods. These
 * cache the latest device, hardware, broadcast, frame and file-list data in public fields, parse
 * stream and WiFi config JSON in place, then post a Message to MyHandler, which calls the user's
 * Callback on the handler's looper thread. Nested classes hold parsed state and build the JSON
 * strings passed to SetCfg, with most key names supplied by static native methods. Destroy must be
 * the last call, because it zeroes the handle.
 */
package com.ixviVan;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.activity.lgApplication;
import com.cybeRel.LgFile;
import com.cybeRel.cybeRel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理类 一个设备一个实例
 * 1. 构建实例;
 * 2. 连接设备;
 * 3. 传输数据;
 * 4. 获取设备参数;
 * 5. 获取直播图像.
 */


public class lgPro {

    public static final String TAG = "lgPro";

    static {
        // Both libraries load once, when the class is initialised and before any native method
        // here can be bound, with lxffmpeg loaded first. If either library cannot be found, class
        // initialisation fails with UnsatisfiedLinkError and no lgPro can be created.
        System.loadLibrary("lxffmpeg");
        System.loadLibrary("lgPro");
    }

    /**
     * These fixed paths under the external storage root are built once at class load. The get*Path
     * methods return them only on releases below Android 11 (API 30); from API 30 on, they build
     * equivalent folders under the shared Pictures directory instead.
     */
    public static final String LcPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SYMA PRO/LcPic/";//直播拍摄的照片保存的位置
    public static final String LcRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SYMA PRO/LcRec/";//直播录像保存的位置
    public static final String LocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SYMA PRO/SYMA PRO_LC/";
    public static final String SdCarPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SYMA PRO/SYMA PRO_SD/";
    public static final String GdMapPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SYMA PRO/Map/";//地图
    public static final String Mvpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SYMA PRO/SYMA PRO_MV/";

    //回调接口
    public interface Callback {
        //连接状态回调
        void onCntStateCbk(lgPro ipc, int State);

        //接收到媒体流数据回调
        void onStreamCbk(lgPro ipc, lgFrameInFo FrameInFo);

        //配置信息变化回调
        void onCfgCbk(lgPro ipc, int State, int Kid, String JSonStr);

        //硬件信息改变回调
        void onHwInFoCbk(lgPro ipc, lgHwInFo HwInFo);

        //设备信息获取回调
        void onDevInFoCbk(lgPro ipc, lgDevInFo DevInFo);

        //文件列表获取回调
        void onFileListCbk(lgPro ipc, int State, int Pkgt, lgFileItem[] FileList);

        //文件下载状态变化回调
        void onDlStateCbk(lgPro ipc, int State, lgDlState DlState);

        //外设串口接收到数据回调
        void onSrlDataCbk(lgPro ipc, byte[] Data);

        //截图回调
        void onCaptureCbk(lgPro ipc, int Result, String fileName);

        //设备广播数据回调
        void onBoradCackCbk(lgPro ipc, lgBroadCast BcInFo);
    }

    /**
     * The listener is read again on every dispatch in MyHandler.handleMessage. Events that arrive
     * while it is null are dropped for the listener, but the cached fields such as mDevInFo and
     * mHwInFo are still updated, because that happens before posting.
     */
    public Callback Interface = null;
    /**
     * Native context handle returned by ntvCreate. It is the first argument of every instance
     * native call, and Destroy sets it to 0.
     */
    private long lgCntx = 0;
    public int CntCycleMs = 500;//状态获取时间
    public int CntTimeMs = 500;//状态更新时间
    public int RecvOutTms = 4 * 1000;//接收超时时间
    public int ListCount = 0;

    public int DecodeType = 0;//解码输出格式
    public int APVolume = 100;//播放音量大小
    public int ACVolume = 100;//拾音大小
    public int AStCapture = 0;//拾音码流数据
    public int AStRecType = 0;//下行音频格式
    public int AutoPower = 1;//自动关机

    public int FThuSuffix = 1;//缩略图后缀名
    public int EnBroadcast = 0;

    /**
     * Built during field initialisation with Handler's no-argument constructor, so it binds to the
     * Looper of the thread that constructs this lgPro. Construction therefore needs a thread that
     * has a Looper, such as the main thread, or Handler throws. Every Callback method runs on that
     * thread.
     */
    private final MyHandler mHandler = new MyHandler(this);

    //----------------------------------------------- 初始化 -----------------------------------------------

    //构造
    public lgPro(String uuid) {

        // Before the native context exists, LgFile.createDir is called for the local, SD and map
        // folders chosen by the static getters. All three use the Context from
        // lgApplication.getInstance(), so the application object must already be available when
        // the first lgPro is built.
        LgFile.createDir(lgPro.getLCPath(lgApplication.getInstance()));
        LgFile.createDir(lgPro.getSdPath(lgApplication.getInstance()));
        LgFile.createDir(lgPro.getGdMapPath(lgApplication.getInstance()));
        // The uuid string goes straight to ntvCreate, and the returned handle is what every later
        // instance call uses.
        lgCntx = ntvCreate(uuid);
    }

    /**
     * On API 30 and above this returns the LC folder under the shared Pictures directory, and
     * otherwise it returns the fixed LocalPath. The context is used only to build the logged path.
     */
    public static String getLCPath(Context context) {
        Log.d(TAG, "getLCPath11: " + context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/SYMA PRO/SYMA PRO_LC/");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SYMA PRO/SYMA PRO_LC/" : LocalPath;
    }

    /**
     * Makes the same API 30 choice as getLCPath, but for the MV folder, falling back to Mvpath on
     * older releases.
     */
    public static String getMVPath(Context context) {
        Log.d(TAG, "getLCPath11: " + context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/SYMA PRO/SYMA PRO_LC/");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SYMA PRO/SYMA PRO_MV/" : Mvpath;
    }


    /**
     * The cut-off here is API 29 (Q), not 30, and the branches are reversed compared with the
     * other getters. Below 29 the name goes under a folder in the shared Notifications directory.
     * From 29 on it goes into the app-specific Notifications directory, e.g. name "a.png" gives
     * <app files>/Notifications/a.png.
     */
    public static String getLgoPath(Context context, String name) {
        Log.d(TAG, "getLCPath11: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS) + "/SYMA PRO/" + name);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS) + "/SYMA PRO/" + name :
                context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() + "/" + name;
    }

    /**
     * Makes the same API 30 choice for the SD folder, falling back to SdCarPath on older releases.
     */
    public static String getSdPath(Context context) {
        Log.d(TAG, "getSdPath: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SYMA PRO/SYMA PRO_SD/");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SYMA PRO/SYMA PRO_SD/" : SdCarPath;
    }

    /**
     * Makes the same API 30 choice for the map folder, falling back to GdMapPath on older
     * releases.
     */
    public static String getGdMapPath(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SYMA PRO/Map/" : GdMapPath;

    }

    /**
     * 销毁内部管理数据  之后lgPro对象不再可用
     *
     * @return 成功标志
     */
    public int Destroy() {
        // The native result is returned as is, but the handle is cleared whatever that result is.
        // Every later call on this object therefore passes 0 to native code.
        int res = ntvDestroy(lgCntx);
        lgCntx = 0;//不再可用
        return res;
    }

    //------------------------- 连接管理 -------------------------

    //连接设备操作
    public int Connect(int uid) {
        // The three Connect overloads take a numeric uid, a connection string, or an IP address
        // with a port. Each returns only the native status of the request; state changes are
        // reported through lgCntStateCbk and onCntStateCbk.
        return ntvConnectInt(lgCntx, uid);
    }

    public int Connect(String uidstr) {
        return ntvConnectStr(lgCntx, uidstr);
    }

    public int Connect(String ip, char port) {
        return ntvConnectStr1(lgCntx, ip, port);
    }

    public int SetMid(int mId) {
        return ntvSetMid(lgCntx, mId);
    }

    /**
     * The uid array reference is handed to native code as is, with no copy or length check in
     * Java.
     */
    public int UidsInit(int[] Uids) {
        return ntvUidsInit(lgCntx, Uids);
    }

    //断开连接
    public int DisConnect() {
        return ntvDisConnect(lgCntx);
    }

    //连接状态
    public int CntState() {
        // Queried from native code on every call, with nothing cached in Java. sdCarIsOnline
        // compares this same value with 5.
        return ntvCntState(lgCntx);
    }

    //播放状态
    public int PlayState() {
        return ntvPlayState(lgCntx);
    }

    //直播码流状态
    public int StState() {
        return ntvStState(lgCntx);
    }

    //开启直播播放
    public int StPlay(int Rel) {
        // Rel is passed through unchanged. Frames then reach Java through lgStreamCbk, which
        // stores them in lastFrame and posts them to onStreamCbk.
        return ntvStPlay(lgCntx, Rel);
    }

    //关闭播放
    public int StStop() {
        return ntvStStop(lgCntx);
    }
    //------------------------- 数据透传 -------------------------

    //调试使用
    public int DataForward(byte[] data, int isTcp, String tag) {

        // Two tags get timing logs. For each, the log shows the milliseconds since the previous
        // call with that same tag, kept separately in oldTs and oldCtlTs; e.g. calls at 1000 and
        // 1040 ms log 40. The first call logs the whole epoch time because both fields start at 0,
        // and tag must be non-null because equals is called on it.
        long ts = System.currentTimeMillis();
        if (tag.equals("发码[0] 跟随数据")) {
            Log.d(TAG, "===============发码时间: " + tag + "   :" + (ts - oldTs));
            oldTs = ts;
        }

        if (tag.equals("发码[0] 操控")) {
            Log.d(TAG, "===============发码时间: " + tag + "   :" + (ts - oldCtlTs));
            oldCtlTs = ts;
        }
        // The bytes are dumped through cybeRel.lgShowByteArray before forwarding, and data must be
        // non-null because its length is read here.
        cybeRel.lgShowByteArray(tag, true, data, data.length);
        return ntvDataForward(lgCntx, data, isTcp);
    }


    //------------------------- 配置相关函数 -------------------------

    //获取扩展配置
    public int GetExtendCfg(int Kid) {

        try {
            // Builds {"cmd": eSupState} and sends it through SetCfg under the Kid from
            // lgExtendCfg.getKId(). The reply arrives as config JSON in lgCfgCbk under that Kid.
            JSONObject jObj = new JSONObject();
            jObj.put(lgExtendCfg.keyCmd, lgExtendCfg.eSupState);

            return SetCfg(lgExtendCfg.getKId(), jObj.toString());

        } catch (Exception ignored) {
        }
        // Reached only when building the JSON throws, so -1 tells a local failure apart from any
        // native status returned by SetCfg.
        return -1;
    }

    //获取配置
    public int GetCfg(int Kid) {
        // Only the int status comes back here. JSON for a Kid reaches this class through lgCfgCbk,
        // which parses stream and WiFi settings into mStreamCfig and mWFCfig before calling
        // onCfgCbk.
        return ntvGetCfg(lgCntx, Kid);
    }

    //设置配置
    public int SetCfg(int Kid, String JSonStr) {
        Log.d(TAG, "SetCfg: 设置焦距");
        // JSonStr is usually built by a nested helper such as lgStrSet.getSetCmd or
        // lgExtendCfg.getSetCmdData, paired with the same class's getKId(). The log text is the
        // same for every Kid.
        return ntvSetCfg(lgCntx, Kid, JSonStr);
    }
//------------------------- SD卡 文件列表 下载 -------------------------

    //获取SD卡文件列表
    public int GetSdDir(int FType) {
        // Lists come back through lgFileListCbk, possibly as several packets. Successful packets
        // are gathered into mFileList, with Pkgt 0 or 3 starting a new list.
        return ntvGetSdDir(lgCntx, FType);
    }

    //SD卡文件下载
    public int SdDlStart(int FType, String FileName, String lcPath, long Offset) {
        // Download progress is reported through lgDlStateCbk and onDlStateCbk as lgDlState
        // objects. Offset is passed through unchanged as a long.
        return ntvSdDlStart(lgCntx, FType, FileName, lcPath, Offset);
    }

    //SD卡文件下载停止
    public int SdDlStop() {
        return ntvSdDlStop(lgCntx);
    }
//------------------------- 直播拍照 录像 -------------------------

    //直播拍照  本地截图
    public int Capture(int encode, int FixStride, String CptFName) {
        // The result code and file name come back later through lgCaptureCbk, which posts them to
        // onCaptureCbk.
        return ntvCapture(lgCntx, encode, FixStride, CptFName);
    }

    //录像机状态
    public int RecMode() {
        return ntvRecModel(lgCntx);
    }

    //当前录像时长获取
    public long RecTimes() {
        return ntvRecTimes(lgCntx);
    }

    //当前录像状态获取
    public int RecState() {
        return ntvRecState(lgCntx);
    }

    //停止录像
    public int RecStop() {
        return ntvRecStop(lgCntx);
    }

    /***
     * 开始录像
     * IsSync 是否音视频同步
     * FileName 录像保存文件名全路径
     */
    public int RecStart(boolean IsSync, String FileName) {
        // IsSync and FileName go straight to ntvRecStart. Progress can be polled with RecState and
        // RecTimes.
        return ntvRecStart(lgCntx, IsSync, FileName);
    }

    //慢录像开始
    public int SlRecStart(int encode, int FixStride, boolean IsSync, String FileName, int OfsMs) {
        return ntvSlRecStart(lgCntx, encode, FixStride, IsSync, FileName, OfsMs);
    }

    //录像写入SPS_PPS
    public int RecSpsPps(byte[] SPS, byte[] PPS) {
        // Both parameter-set buffers go to native code as separate arrays, with no length checks
        // in Java.
        return ntvRecSpsPps(lgCntx, SPS, PPS);
    }

    //录像写入一帧码流数据 pst:媒体流 Pts  IsIFrame:是否为关键帧
    public int RecH264(byte[] H264Buf, long pst, int IsIFrame) {
        // The key-frame flag is an int here but the timestamp is a long, matching the native
        // signature ntvRecH264.
        return ntvRecH264(lgCntx, H264Buf, pst, IsIFrame);
    }

    /***
     * SD卡录像控制
     * @Param bRec true:开启录制 false:停止录像
     */
    public int SdRecode(boolean bRec) {
        return ntvSdRecode(lgCntx, bRec);
    }

    //SD卡拍照
    public int SdCapture(int CptSize) {
        Log.d(TAG, "SD卡录制");
        return ntvSdCapture(lgCntx, CptSize);
    }
//------------------------- SD卡文件VOD回放 -------------------------

    public int SdVodStart(String FName) {
        return ntvSdVodStart(lgCntx, FName);
    }

    //暂停 恢复
    public int SdVodPause(boolean Enable) {
        return ntvSdVodPause(lgCntx, Enable);
    }

    //跳转
    public int SdVodSeek(long FTimeMs) {
        // FTimeMs is passed as a long with no range check in Java.
        return ntvSdVodSeek(lgCntx, FTimeMs);
    }

    //停止回放
    public int SdVodStop() {
        return ntvSdVodStop(lgCntx);
    }
//------------------------- SD卡文件删除 -------------------------

    public int SdFileDel(int FType, String FileName) {
        return ntvSdFileDel(lgCntx, FType, FileName);
    }

    public int SdFormat() {
        return ntvSdFormat(lgCntx);
    }
    //------------- 设备控制 -------------

    //获取或关闭设备控制权
    public int DevCtlRoot(boolean Get) {
        // Get selects whether control is requested or released. The resulting state can be read
        // with DevCtrlSt and AppCtrlSt, or from the cached lgDevInFo fields of the same names.
        return ntvDevCtlRoot(lgCntx, Get);
    }

    //恢复出厂设置
    public int DevReset() {
        return ntvDevReset(lgCntx);
    }

    //重启设备
    public int DevReboot() {
        return ntvDevReboot(lgCntx);
    }

    //断电 关机
    public int DevShutdown() {
        return ntvDevShutdown(lgCntx);
    }

    //固件升级
    public int UpDataFw(byte[] fw, int size, int bkgType) {
        // The firmware bytes and size are passed separately, and size is not checked against
        // fw.length in Java.
        return ntvUpDataFw(lgCntx, fw, size, bkgType);
    }
    //--------------- 调试输出类 ----------------

    //eid 错误码
    public static String GetEidInFo(int eid) {
        // Formats the code as eight hex digits followed by the native text, e.g. eid 5 gives
        // "0x00000005:<text>" and -1 gives "0xffffffff:<text>". It is static, so it works without
        // an instance.
        return String.format(Locale.ENGLISH, "0x%08x:%s", eid, ntvGetEidInFo(eid));
    }

    public static int checkFileExists(String file) {
        // Static and handle-free, so it can be called before any lgPro exists.
        return ntvCheckFileExists(file);
    }

    //当前播放帧率
    public int VideoPlayFps() {
        // These diagnostic getters query the native context on every call and cache nothing in
        // Java, so each call reflects the current native counters.
        return ntvVideoPlayFps(lgCntx);
    }

    //当前接收帧率
    public int VideoRecvFps() {
        return ntvVideoRecvFps(lgCntx);
    }

    //当前码流接收率
    public int StRecvFps() {
        return ntvStRecvFps(lgCntx);
    }

    //视频缓存队列长度
    public int VStListCount() {
        return ntvVStListCount(lgCntx);
    }

    //音频缓存队列长度
    public int AStListCount() {
        return ntvAStListCount(lgCntx);
    }

    //强制刷新IDR帧 次数
    public int ForceIDRCount() {
        return ntvForceIDRCount(lgCntx);
    }

    //直播接收坏帧
    public int BadFrameCount() {
        return ntvBadFrameCount(lgCntx);
    }

    //设备控制权状态
    public int DevCtrlSt() {
        // Unlike the cached mDevInFo.DevCtrlSt, which changes only when lgDevInFoCbk runs, this
        // queries native code directly.
        return ntvDevCtrlSt(lgCntx);
    }

    //App控制权状态
    public int AppCtrlSt() {
        return ntvAppCtrlSt(lgCntx);
    }

    //设置是否接收拾音
    public int setACpt(boolean acpt) {
        return ntvSetACpt(lgCntx, acpt);
    }

    //设置码流是否全零
    public int setCptEmpty(boolean cptE) {
        return ntvSetCptEmpty(lgCntx, cptE);
    }

    //---------------------------------- 内部函数 ---------------------------------------------


    private long oldTs = 0;
    /**
     * oldTs and oldCtlTs are read and written only by DataForward, one per logged tag.
     */
    private long oldCtlTs = 0;
    //------------------------------------ 回调函数 ------------------------------------------

    //连接状态改变
    private void lgCntStateCbk(int State) {
        // Nothing is cached for connection state; the value travels only in arg1, so read
        // CntState() for the current state.
        Log.w(TAG, "连接状态回调 State: " + State);
        mHandler.lxSendMessage(MyHandler.elgCntState, State, 0, null, null);
    }

    //媒体数据接收
    private void lgStreamCbk(lgFrameInFo FrameInfo) {
        // Null frames are dropped before lastFrame is updated or anything is posted. Every
        // non-null frame is logged at info level, which happens once per frame.
        if (FrameInfo == null)
            return;
        // lastFrame always holds the most recent non-null frame, set on the thread that runs this
        // callback, not on the handler thread.
        lastFrame = FrameInfo;

        Log.i(TAG, "lgStreamCbk: " + FrameInfo.toString());
        mHandler.lxSendMessage(MyHandler.elgStream, 0, 0, FrameInfo, null);
    }

    //配置信息改变
    private void lgCfgCbk(int State, int Kid, String JSonStr) {

        // Success is shown as "0" and any other status as eight hex digits, e.g. -1 becomes
        // 0xffffffff.
        String StateStr = (State == 0) ? "0" : String.format(Locale.ENGLISH, "0x%08x", State);
        Log.i(TAG, String.format(Locale.ENGLISH, "lgCfgCbk: State:%s Kid:0x%08x jSon:%s", StateStr, Kid, (JSonStr == null) ? "null" : JSonStr));
        // JSON is parsed only on success with non-empty JSON. The Kid is compared with the native
        // ids of lgStrSet and lgWiFi, so the cached config objects change before the listener sees
        // the message.
        if (State == 0 && !TextUtils.isEmpty(JSonStr)) {
            if (Kid == lgStrSet.getKId()) {
                mStreamCfig.parse(JSonStr);
            }
            if (Kid == lgWiFi.getKId()) {
                mWFCfig.parse(JSonStr);
            }
        }
        // A null JSON string returns here without posting, so onCfgCbk never receives null. An
        // empty string still passes this check and is posted.
        if (JSonStr == null) return;
        try {
            // Serial port settings are only logged. A JSONException is printed and then execution
            // continues, so the message below is still posted.
            if (Kid == lgSerialPort.getKId()) {
                JSONObject jObj = new JSONObject(JSonStr);
                if (jObj.has(lgSerialPort.keyBaudrate())) {
                    Log.w(TAG, lgSerialPort.keyBaudrate() + ":" + jObj.getInt(lgSerialPort.keyBaudrate()));
                }
                if (jObj.has(lgSerialPort.keyDataBit())) {
                    Log.w(TAG, lgSerialPort.keyDataBit() + ":" + jObj.getInt(lgSerialPort.keyDataBit()));
                }
                if (jObj.has(lgSerialPort.keyStop())) {
                    Log.w(TAG, lgSerialPort.keyStop() + ":" + jObj.getInt(lgSerialPort.keyStop()));
                }
                if (jObj.has(lgSerialPort.keyParity())) {
                    Log.w(TAG, lgSerialPort.keyParity() + ":" + jObj.getInt(lgSerialPort.keyParity()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mHandler.lxSendMessage(MyHandler.elgCfg, State, Kid, JSonStr, null);
    }

    //串口数据接收
    private void lgSrlDataCbk(byte[] Data) {
        // Null data is dropped. The message is posted before the length is logged.
        if (Data == null) return;
        mHandler.lxSendMessage(MyHandler.elgSrlData, 0, 0, Data, null);
        Log.i(TAG, String.format(Locale.ENGLISH, "lgSrlDataCbk: [%d] ", Data.length));
    }

    //设备数据接收
    private void lgDevInFoCbk(lgDevInFo DevInFo) {
        // mDevInFo is replaced before posting, so sdCarIsOnline and sdCarIsFull see the new values
        // at once, even if Interface is null.
        if (DevInFo == null)
            return;
        mDevInFo = DevInFo;
        Log.i(TAG, "lgDevInFoCbk: " + DevInFo.toString());
        mHandler.lxSendMessage(MyHandler.elgDevInFo, 0, 0, DevInFo, null);
    }

    //设备文件列表传送
    private void lgFileListCbk(int State, int Pkgt, lgFileItem[] FileList) {

        // GetEidInFo(State) makes a native call for every packet. A null list returns before
        // posting, so onFileListCbk never receives a null array.
        Log.w(TAG, String.format(Locale.ENGLISH, "lgFileListCbk: State:0x%x %s  Pkgt:%d  FileList:%d", State, GetEidInFo(State), Pkgt, (FileList == null) ? 0 : FileList.length));
        if (FileList == null) return;

        // Only successful packets change mFileList. Pkgt 0 or 3 clears it first, and other values
        // append; e.g. a Pkgt 0 packet of 10 items followed by a Pkgt 1 packet of 5 leaves 15. A
        // failed packet leaves the list unchanged but is still posted with its array.
        if (State == 0) {
            // Readers of mFileList on other threads should synchronise on the list too, because it
            // is cleared and refilled inside this lock.
            synchronized (mFileList) {
                if (Pkgt == 0 || Pkgt == 3) {
                    mFileList.clear();
                }
                mFileList.addAll(new ArrayList<>(Arrays.asList(FileList)));
            }
        }
        // Null elements are allowed. They are logged as NULL and, on success, also added to
        // mFileList, so readers must check list entries for null.
        for (lgFileItem fi : FileList) {
            Log.i(TAG, "lgDevInFoCbk:" + ((fi == null) ? "NULL" : fi.toString()));
        }

        mHandler.lxSendMessage(MyHandler.elgFileList, State, Pkgt, FileList, null);
    }

    /**
     * Set on the first download callback and never reset, so dt in the log counts milliseconds
     * since the first download-state event of this instance, across all downloads.
     */
    private long times = 0;

    //文件下载进度变化
    private void lgDlStateCbk(int State, lgDlState DlState) {

        String StateStr = (State == 0) ? "0" : String.format(Locale.ENGLISH, "0x%08x", State);
        long tms = System.currentTimeMillis();
        if (times == 0) {
            times = tms;
        }
        Log.i(TAG, String.format(Locale.ENGLISH, "lgDlStateCbk: State:%s  %s   dt:%d", StateStr, (DlState == null) ? "null" : DlState.toString(), (tms - times)));
        // DlState is not checked and may be posted as null, so onDlStateCbk must handle a null
        // argument.
        mHandler.lxSendMessage(MyHandler.elgDlState, State, 0, DlState, null);
    }

    //硬件配置改变
    private void lgHwInFoCbk(lgHwInFo HwInFo) {
        if (HwInFo == null)
            return;
        // mHwInFo is replaced before posting, which lets sdCarIsOnline read the new bSdCar value
        // at once.
        mHwInFo = HwInFo;
        Log.i(TAG, "lgHwInFoCbk:" + HwInFo.toString());
        mHandler.lxSendMessage(MyHandler.elgHwInFo, 0, 0, HwInFo, null);
    }

    //截图结果回调 Result 错误码 FName 文件路径
    private void lgCaptureCbk(int Result, String FName) {
        // Result travels in arg1 and the file name in obj. The name is not checked, so
        // onCaptureCbk may receive null.
        mHandler.lxSendMessage(MyHandler.elgCapture, Result, 0, FName, null);
    }

    //设备广播回调
    private void lgBroadCastCbk(lgBroadCast BcInfo) {
        if (BcInfo == null)
            return;
        // The last broadcast is cached in mBcInFo before posting, just as device and hardware info
        // are.
        mBcInFo = BcInfo;
        Log.i(TAG, "lgbroadcastCbk" + BcInfo.toString());
        mHandler.lxSendMessage(MyHandler.elgBoradCast, 0, 0, BcInfo, null);
    }

    //JSON 组包与解析测试
    public void C2JavaByMap() {
        // Builds a four-field JSON object, turns it into a string, parses it back and logs each
        // field. The key "xdn" is never added, so that check always takes the else branch. It has
        // no effect beyond logging.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("xxh", "xxh1");
            jObj.put("xxg", 123);
            jObj.put("xxs", 12.2);
            jObj.put("xxn", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jObj.toString();
        Log.i(TAG, "json2StrByMap: " + jsonStr);
        try {
            JSONObject rObj = new JSONObject(jsonStr);
            if (rObj.has("xxh")) {
                Log.w(TAG, "xxh:" + rObj.getString("xxh"));
            }
            if (rObj.has("xxg")) {
                Log.w(TAG, "xxg:" + rObj.getInt("xxg"));
            }
            if (rObj.has("xxs")) {
                Log.w(TAG, "xxs:" + rObj.getDouble("xxs"));
            }
            if (rObj.has("xxn")) {
                Log.w(TAG, "xxn:" + rObj.getString("xxn"));
            }
            if (rObj.has("xdn")) {
                Log.w(TAG, "xdn:" + rObj.getString("xdn"));
            } else {
                Log.w(TAG, "xdn:没有");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These cached fields are null until their first callback. They are written on the callback
     * thread and read from any thread, so check for null before use.
     */
    public lgDevInFo mDevInFo = null;
    public lgHwInFo mHwInFo = null;
    public lgBroadCast mBcInFo = null;
    /**
     * final and shared with lgFileListCbk, which clears and fills it while holding the list's own
     * lock.
     */
    public final List<lgFileItem> mFileList = new ArrayList<>();
    public lgFrameInFo lastFrame = null;

    //直播码流配置
    public final lgStrSet mStreamCfig = new lgStrSet();
    /**
     * Both config objects are final and parsed in place by lgCfgCbk, so holders of these
     * references always see the latest parsed values.
     */
    public final lgWiFi mWFCfig = new lgWiFi();

    public boolean sdCarIsOnline() {
        // True only when CntState() returns 5, hardware info reports an SD card, and device info
        // reports it online. The check makes a native call every time and reads the two cached
        // objects.
        return (CntState() == 5 && mHwInFo != null && mHwInFo.bSdCar && mDevInFo != null && mDevInFo.IsOnline);
    }

    public int sdCarIsFull() {
        // Returns -1 when sdCarIsOnline is false, otherwise 1 when mDevInFo.IsFull is set and 0
        // when it is not.
        return sdCarIsOnline() ? ((mDevInFo.IsFull) ? 1 : 0) : -1;
    }

    //---------------------------------------- 配置类 ---------------------------------------------

    public static class lgExtendCfg {

        /**
         * These cmd values are 65536 for a query, used by GetExtendCfg, and 131072 for a set, used
         * by getSetCmdData. They are public static and not final.
         */
        public static int eSupState = 0x00010000;
        public static int eSetState = 0x00020000;

        /**
         * Keys of the envelope built by getSetCmdData: cmd holds the command value, data holds the
         * key/value object, and result is added only for effects.
         */
        public static String keyCmd = "cmd";
        public static String keyData = "data";
        public static String keyResult = "result";
        public static String keyRealtimeSet = "RealtimeSet";//实时修改参数

        /**
         * The id comes from native code on each call, so it is not a compile-time constant and
         * cannot be used as a switch case label.
         */
        public static int getKId() {
            return ntvExtendCfgId();
        }

        /**
         * Holds the lists of supported options and the current selections for the extension
         * config. parse fills everything from a full object, and updata applies single changes to
         * the current values.
         */
        public static class Mjx {

            /**
             * hasContrler and hasPtz compare with the literal "yes", which equals this value.
             */
            public static final String vlYes = "yes";

            public static final String vlNo = "no";

            //特效
            public static final String keyEffects = "SpecialeffectsSet";
            public static final String vlNomal = "Nomal";
            public static final String vlSunny = "Sunny";
            public static final String vlOvercast = "Overcast";
            public static final String vlFluent = "Fluent";
            public static final String vlNostalgia = "Nostalgia";
            public static final String vlHighcontrast = "Highcontrast";
            public static final String vlBlackWhite = "BlackWhite";

            public static final String keyencSet = "encSet";
            public static final String vlBD = "BD";
            public static final String vlHD = "HD";
            public static final String vlEnc1080P = "1920x1080";
            public static final String vlEnc1080P_60F = "1920x1080_60F";
            public static final String vlEnc4K = "3840x2160";
            public static final String vlEnc720P = "1280x720";
            public static final String vlEnc2_5K = "2560x1440";

            public static final String keyFpvSup = "fpvSup";
            public static final String keyfpvSet = "fpvSet";

            public static final String keySdRltSup = "sdRltSup";
            public static final String keysdRltSet = "sdRltSet";

            /**
             * curFovZoom, curAwb and curISO change only in updata. clean and parse never reset
             * them, so they keep their last values, starting at 90, 0 and 0.
             */
            public int curFovZoom = 90;//当前角度
            public static final String keyAwb = "StAwb";//白平衡
            public static final int vlAwbAuto = 0;
            public static final int vlAwbTgstn = 3200;
            public static final int vlAwbSun = 5200;
            public static final int vlAwbIndes = 4000;//室内光
            public static final int vlAwbOvercast = 6000;
            public static final int vlAwbShadow = 7000;
            public int curAwb = 0;//当前白平衡K值

            //ISO
            public static final String keyISO = "StExpISO";
            /**
             * The ISO values are small indices, not ISO numbers, e.g.
             * lgStrSet.getSetStExpISO(vlISO400) sends 3.
             */
            public static final int vlISOAuto = 0;
            public static final int vlISO100 = 1;
            public static final int vlISO200 = 2;
            public static final int vlISO400 = 3;
            public static final int vlISO800 = 4;
            public static final int vlISO1600 = 5;

            public int curISO = 0;//当前iso

            //配置信息
            public final List<String> sdRltSup = new ArrayList<>();//sd卡支持的分辨率

            public final List<String> encSup = new ArrayList<>();
            public final List<String> ContrlerSup = new ArrayList<>();
            public final List<String> ActuatorSup = new ArrayList<>();

            public final List<String> fpvSup = new ArrayList<>();
            public final List<String> SpecialeffectsSup = new ArrayList<>();
            public String curContrler;
            public String curActuator;//是否带云台
            public String curSdRlt;

            public String curEnc;//当前编码格式
            public String curfpv;//fpv
            public String curSpecialeffects;//特效

            @Override
            public String toString() {
                // Each list prints as its size in brackets followed by the entries, each with a
                // trailing comma, e.g. sdRltSup ["HD","BD"] gives "[2] HD,BD,". Null current
                // values print as "null".
                StringBuilder sb = new StringBuilder();
                sb.append("\nsdRltSup         :[").append(sdRltSup.size()).append("] ");
                for (String s : sdRltSup) {
                    sb.append(s).append(",");
                }

                sb.append("\nencSup           :[").append(encSup.size()).append("] ");
                for (String s : encSup) {
                    sb.append(s).append(",");
                }


                sb.append("\nContrlerSup      :[").append(ContrlerSup.size()).append("] ");
                for (String s : ContrlerSup) {
                    sb.append(s).append(",");
                }

                sb.append("\nActuatorSup      :[").append(ActuatorSup.size()).append("] ");
                for (String s : ActuatorSup) {
                    sb.append(s).append(",");
                }

                sb.append("\nfpvSup           :[").append(fpvSup.size()).append("] ");
                for (String s : fpvSup) {
                    sb.append(s).append(",");
                }


                sb.append("\nSpecialeffectsSup:[").append(SpecialeffectsSup.size()).append("] ");
                for (String s : SpecialeffectsSup) {
                    sb.append(s).append(",");
                }

                sb.append("\ncurContrler      :").append(curContrler);
                sb.append("\ncurActuator      :").append(curActuator);
                sb.append("\ncurSdRlt         :").append(curSdRlt);

                sb.append("\ncurEnc           :").append(curEnc);
                sb.append("\ncurfpv           :").append(curfpv);
                sb.append("\ncurSpecialeffects:").append(curSpecialeffects);
                sb.append("\n");

                return sb.toString();
            }

            public void clean() {
                // Empties the six lists and nulls the six current strings, but leaves curFovZoom,
                // curAwb and curISO as they are.
                sdRltSup.clear();

                encSup.clear();
                ContrlerSup.clear();
                ActuatorSup.clear();
                fpvSup.clear();
                SpecialeffectsSup.clear();

                curContrler = null;
                curActuator = null;
                curSdRlt = null;

                curEnc = null;
                curfpv = null;
                curSpecialeffects = null;
            }

            public boolean hasContrler() {
                // Needs an exact, case-sensitive match with "yes", so "Yes", null or empty all
                // give false.
                return !TextUtils.isEmpty(curContrler) && curContrler.equals("yes");
            }

            public boolean hasPtz() {
                return !TextUtils.isEmpty(curActuator) && (curActuator.equals("yes"));
            }

            /**
             * Applies a single-setting change. Field-of-view and white balance are read in
             * independent checks, then at most one of SD resolution, encoding, fpv, effects or ISO
             * is applied. Empty input returns at once, and any exception is printed, leaving
             * fields assigned before it in place.
             */
            public void updata(String jsonStr) {
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                try {
                    JSONObject jObj = new JSONObject(jsonStr);

                    Log.d(TAG, "updata: " + jsonStr);

                    // The key string comes from lgStrSet.keyStFovZoom, "StFovZoom". keyAwb,
                    // "StAwb", has the same value as lgStrSet.keyStAwb.
                    if (jObj.has(lgStrSet.keyStFovZoom)) {

                        curFovZoom = jObj.getInt(lgStrSet.keyStFovZoom);
                        Log.d(TAG, "curFovZoom: " + curFovZoom);
                    }
                    if (jObj.has(lgExtendCfg.Mjx.keyAwb)) {
                        curAwb = jObj.getInt(lgExtendCfg.Mjx.keyAwb);
                        Log.d(TAG, "updata:   curAwb" + curAwb);
                    }
                    // This else-if chain applies only the first key found. E.g.
                    // {"encSet":"HD","fpvSet":"x"} sets curEnc and leaves curfpv unchanged, and
                    // ISO is read only when none of the earlier four keys is present.
                    if (jObj.has(lgExtendCfg.Mjx.keysdRltSet)) {
                        curSdRlt = jObj.getString(lgExtendCfg.Mjx.keysdRltSet);
                        Log.d(TAG, "updata:   curSdRlt" + curSdRlt);

                    } else if (jObj.has(lgExtendCfg.Mjx.keyencSet)) {
                        curEnc = jObj.getString(lgExtendCfg.Mjx.keyencSet);
                    } else if (jObj.has(lgExtendCfg.Mjx.keyfpvSet)) {
                        curfpv = jObj.getString(lgExtendCfg.Mjx.keyfpvSet);
                    } else if (jObj.has(lgExtendCfg.Mjx.keyEffects)) {
                        curSpecialeffects = jObj.getString(lgExtendCfg.Mjx.keyEffects);
                    } else if (jObj.has(lgExtendCfg.Mjx.keyISO)) {
                        curISO = jObj.getInt(lgExtendCfg.Mjx.keyISO);
                    }
                    Log.d(TAG, "updata:" + jsonStr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Returns -1 for null input, 0 after a full read, and -2 if reading throws. The -2
             * case leaves the lists emptied by clean and possibly partly refilled.
             */
            public int parse(JSONObject dobj) {
                int rc = -1;

                if (dobj != null) {
                    try {

                        // clean runs first, so a missing array leaves its list empty and a missing
                        // cur* key leaves its field null rather than keeping old values.
                        clean();
                        //获取数组值
                        JSONArray jsdRltSup = null;
                        if (dobj.has(lgExtendCfg.Mjx.keySdRltSup)) {
                            jsdRltSup = dobj.getJSONArray(lgExtendCfg.Mjx.keySdRltSup);
                        }

                        JSONArray jencSup = null;
                        if (dobj.has("encSup")) {
                            jencSup = dobj.getJSONArray("encSup");
                        }
                        JSONArray jControlosSup = null;
                        if (dobj.has("ContrlerSup")) {
                            jControlosSup = dobj.getJSONArray("ContrlerSup");
                        }
                        JSONArray jActuatorSup = null;
                        if (dobj.has("ActuatorSup")) {
                            jActuatorSup = dobj.getJSONArray("ActuatorSup");
                        }
                        JSONArray jfpvSup = null;
                        if (dobj.has(lgExtendCfg.Mjx.keyFpvSup)) {
                            jfpvSup = dobj.getJSONArray(lgExtendCfg.Mjx.keyFpvSup);
                        }
                        //特效
                        JSONArray jSpecialeffectsSup = null;
                        if (dobj.has("SpecialeffectsSup")) {
                            jSpecialeffectsSup = dobj.getJSONArray("SpecialeffectsSup");
                        }

                        // The current values are read after the arrays are fetched but before the
                        // lists are filled, so an array element that fails to read still leaves
                        // these strings set.
                        curContrler = dobj.has("curContrler") ? dobj.getString("curContrler") : null;
                        curActuator = dobj.has("curActuator") ? dobj.getString("curActuator") : null;//是否带云台
                        curSdRlt = dobj.has("curSdRlt") ? dobj.getString("curSdRlt") : null;

                        curEnc = dobj.has("curEnc") ? dobj.getString("curEnc") : null;
                        curfpv = dobj.has("curfpv") ? dobj.getString("curfpv") : null;
                        curSpecialeffects = dobj.has("curSpecialeffects") ? dobj.getString("curSpecialeffects") : null;//特效

                        // Each element is read with getString(i) in array order, so duplicates are
                        // kept and the list order matches the JSON.
                        if (jsdRltSup != null) {
                            for (int i = 0; i < jsdRltSup.length(); i++) {
                                sdRltSup.add(jsdRltSup.getString(i));
                            }
                        }


                        if (jencSup != null) {
                            for (int i = 0; i < jencSup.length(); i++) {
                                encSup.add(jencSup.getString(i));
                            }
                        }
                        if (jControlosSup != null) {
                            for (int i = 0; i < jControlosSup.length(); i++) {
                                ContrlerSup.add(jControlosSup.getString(i));
                            }
                        }

                        if (jActuatorSup != null) {
                            for (int i = 0; i < jActuatorSup.length(); i++) {
                                ActuatorSup.add(jActuatorSup.getString(i));
                            }
                        }

                        if (jfpvSup != null) {
                            for (int i = 0; i < jfpvSup.length(); i++) {
                                fpvSup.add(jfpvSup.getString(i));
                            }
                        }
                        if (jSpecialeffectsSup != null) {
                            for (int i = 0; i < jSpecialeffectsSup.length(); i++) {
                                SpecialeffectsSup.add(jSpecialeffectsSup.getString(i));
                            }
                        }

                        Log.d(TAG, "parse: " + dobj);
                        rc = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        rc = -2;
                    }
                }
                return rc;
            }

            /**
             * Produces a set command for the effects key, with result 0 included; vlSunny is one
             * example value.
             */
            public static String getSetkeyEffects(String effects) {

                return getSetCmdData(lgExtendCfg.Mjx.keyEffects, effects);
            }

            //设置SD卡分辨率
            public static String getSetSdRltCmd(String sdRlt) {

                return getSetCmdData(lgExtendCfg.Mjx.keysdRltSet, sdRlt);
            }
        }

        /**
         * Wraps the key/value pair as data inside an envelope whose cmd is eSetState. An empty key
         * or a JSON error returns null, so callers must check before passing the result to SetCfg.
         */
        public static String getSetCmdData(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            try {
                JSONObject jDataObj = new JSONObject();
                jDataObj.put(key, value);

                JSONObject cmdObj = new JSONObject();
                cmdObj.put(keyCmd, eSetState);
                // Only the effects key gets the extra result 0 field; every other key is sent with
                // just cmd and data.
                if ((lgExtendCfg.Mjx.keyEffects).equals(key)) {
                    cmdObj.put(keyResult, 0);
                }
                cmdObj.put(keyData, jDataObj);

                return cmdObj.toString();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    //串口
    public static class lgSerialPort {
        /**
         * Serial port keys come from native code. lgCfgCbk uses these accessors to find and log
         * serial settings.
         */
        public static int getKId() {
            return ntvSrlCfgId();
        }

        public static String keyBaudrate() {
            return ntvkeySpBaudrate();
        }

        public static String keyDataBit() {
            return ntvkeySpDataBit();
        }

        public static String keyStop() {
            return ntvkeySpStop();
        }

        public static String keyParity() {
            return ntvkeySpParity();
        }
    }

    //sd卡
    public static class lgSdCarCfg {

        /**
         * The only literal key in this class; its other keys come from native methods.
         */
        public static String KeyFormat = "SdFormat";

        public static int getKId() {
            return ntvSdCarCfgId();
        }

        public static String keyRecTime() {
            return ntvkeySdRecTime();
        }

        public static String keyFCover() {
            return ntvkeySdFCover();
        }

        public static String keyImgFmt() {
            return ntvkeySdImgFmt();
        }

        public static String keyRecFmt() {
            return ntvkeySdRecFmt();
        }
    }

    /**
     * Holds stream settings parsed from config JSON. The int fields stay 0 until a matching key
     * arrives, and StEis starts at -1.
     */
    public static class lgStrSet {

        public int StCurRltIdx;//当前分辨率
        public int StContrasts;
        public int StSaturation;
        public int StBrightness;
        public int StSharpness;
        public int StMirrorImg;
        public int StMajorBps;
        public int StMinorBps;
        public int StMajorGop;
        public int StMinorGop;
        public int StMajorFps;
        public int StMinorFps;
        /**
         * -1 marks that no StEis key has been seen yet, which is what hasEis tests.
         */
        public int StEis = -1;

        /**
         * lgCfgCbk compares incoming Kids with this native id to route JSON into
         * mStreamCfig.parse.
         */
        public static int getKId() {
            return ntvStCfgId();
        }

        /**
         * Every key accessor calls native code each time. parse calls each one twice, once for has
         * and once for getInt.
         */
        public static String keyCurRltIdx() {
            return ntvkeyStCurRltIdx();
        }

        public static String keyContrasts() {
            return ntvkeyStContrasts();
        }

        public static String keySaturation() {
            return ntvkeyStSaturation();
        }

        public static String keyBrightness() {
            return ntvkeyStBrightness();
        }

        public static String keySharpness() {
            return ntvkeyStSharpness();
        }

        public static String keyMirror() {
            return ntvkeyStMirror();
        }

        public static String keyMajorBps() {
            return ntvkeyStMajorBps();
        }

        public static String keyMinorBps() {
            return ntvkeyStMinorBps();
        }

        public static String keyMajorGop() {
            return ntvkeyStMajorGop();
        }

        public static String keyMinorGop() {
            return ntvkeyStMinorGop();
        }

        public static String keyMajorFps() {
            return ntvkeyStMajorFps();
        }

        public static String keyMinorFps() {
            return ntvkeyStMinorFps();
        }

        /**
         * Unlike the accessor keys above, these four are Java literals and can be used in constant
         * expressions.
         */
        public static final String keyStFovZoom = "StFovZoom";//视角控制

        public static final String keyStEis = "StEis";//电子防抖调节

        public static final String keyStAwb = "StAwb";    //白平衡

        public static final String keyStExpISO = "StExpISO";

        public static final int vlBitrate0_5M = 512;//码率
        public static final int vlBitrate1M = 1024;
        public static final int vlBitrate2M = 2048;


        /**
         * Builds a one-field object, e.g. getSetStEis(1) gives {"StEis":1}. An empty key or a JSON
         * error gives null.
         */
        public static String getSetCmd(String key, int value) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            try {
                JSONObject jDataObj = new JSONObject();
                jDataObj.put(key, value);
                return jDataObj.toString();
            } catch (Exception ignored) {
            }
            return null;
        }

        public static String getSetCurRltIdxCmd(int CurRltIdx) {
            return getSetCmd(keyCurRltIdx(), CurRltIdx);
        }

        public static String getSetContrastsCmd(int Contrasts) {
            return getSetCmd(keyContrasts(), Contrasts);
        }

        public static String getSetSaturationCmd(int Saturation) {
            return getSetCmd(keySaturation(), Saturation);
        }

        public static String getSetBrightnessCmd(int Brightness) {
            return getSetCmd(keyBrightness(), Brightness);
        }

        public static String getSetSharpnessCmd(int Sharpness) {
            return getSetCmd(keySharpness(), Sharpness);
        }

        public static String getSetMirrorCmd(int Mirror) {
            return getSetCmd(keyMirror(), Mirror);
        }

        /**
         * Writes the minor bitrate key, so this changes StMinorBps on the device and never
         * StMajorBps.
         */
        public static String getSetBitrateCmd(int Bitrate) {
            return getSetCmd(keyMinorBps(), Bitrate);
        }

        public static String getSetStFovZoomCmd(int FovZoom) {
            return getSetCmd(keyStFovZoom, FovZoom);
        }


        public static String getSetStExpISO(int StExpISO) {
            return getSetCmd(keyStExpISO, StExpISO);

        }

        //电子防抖
        public static String getSetStEis(int StEis) {
            return getSetCmd(keyStEis, StEis);
        }

        //设置白平衡 StAwb
        public static String getSetStAwb(int StAwb) {
            return getSetCmd(keyStAwb, StAwb);
        }

        /**
         * Overwrites only the fields whose keys are present and keeps the rest. Returns -1 for
         * empty input, 0 on success, and -2 on a parse error, leaving any fields assigned earlier
         * in the call updated.
         */
        public int parse(String jsonstr) {
            if (TextUtils.isEmpty(jsonstr)) return -1;

            try {
                JSONObject jObj = new JSONObject(jsonstr);

                if (jObj.has(keyCurRltIdx()))
                    StCurRltIdx = jObj.getInt(keyCurRltIdx());
                if (jObj.has(keyContrasts()))
                    StContrasts = jObj.getInt(keyContrasts());
                if (jObj.has(keySaturation()))
                    StSaturation = jObj.getInt(keySaturation());
                if (jObj.has(keyBrightness()))
                    StBrightness = jObj.getInt(keyBrightness());
                if (jObj.has(keySharpness()))
                    StSharpness = jObj.getInt(keySharpness());
                if (jObj.has(keyMirror()))
                    StMirrorImg = jObj.getInt(keyMirror());
                if (jObj.has(keyMajorBps()))
                    StMajorBps = jObj.getInt(keyMajorBps());
                if (jObj.has(keyMinorBps()))
                    StMinorBps = jObj.getInt(keyMinorBps());
                if (jObj.has(keyMajorGop()))
                    StMajorGop = jObj.getInt(keyMajorGop());
                if (jObj.has(keyMinorGop()))
                    StMinorGop = jObj.getInt(keyMinorGop());
                if (jObj.has(keyMajorFps()))
                    StMajorFps = jObj.getInt(keyMajorFps());
                if (jObj.has(keyMinorFps()))
                    StMinorFps = jObj.getInt(keyMinorFps());
                // StEis is overwritten only when the key is present. parse never sets it back to
                // -1, so hasEis stays true once a value has been seen.
                if (jObj.has(keyStEis))
                    StEis = jObj.getInt(keyStEis);

                Log.w(TAG, "mStreamCfig:    eis:" + StEis + "  StSaturation:" + StSaturation);

                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -2;
        }

        @Override
        public String toString() {
            // Prints all thirteen fields, one per line, as decimals.
            return String.format(Locale.ENGLISH, "StCurRltIdx  = %d\n" +
                            "StContrasts  = %d\n" +
                            "StSaturation = %d\n" +
                            "StBrightness = %d\n" +
                            "StSharpness  = %d\n" +
                            "StMirrorImg  = %d\n" +
                            "StMajorBps   = %d\n" +
                            "StMinorBps   = %d\n" +
                            "StMajorGop   = %d\n" +
                            "StMinorGop   = %d\n" +
                            "StMajorFps   = %d\n" +
                            "StMinorFps   = %d\n" +
                            "StEis        = %d",
                    StCurRltIdx, StContrasts, StSaturation, StBrightness, StSharpness, StMirrorImg
                    , StMajorBps, StMinorBps, StMajorGop, StMinorGop, StMajorFps, StMinorFps, StEis
            );
        }

        //是否支持电子防抖
        public boolean hasEis() {
            // False until a parsed JSON contains StEis; after that it is true for every value
            // except -1 itself.
            return StEis != -1;
        }

        //组合效果设置
        public static String getSetEffect(int BrightnessVal, int ContrastVal, int SaturationVal, int SharpnessVal) {
            // Combines four picture settings in one JSON object for a single SetCfg call. Any
            // error returns null instead of a partial object.
            try {
                JSONObject jDataObj = new JSONObject();
                jDataObj.put(keyContrasts(), ContrastVal);
                jDataObj.put(keySaturation(), SaturationVal);

                jDataObj.put(keyBrightness(), BrightnessVal);
                jDataObj.put(keySharpness(), SharpnessVal);
                return jDataObj.toString();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    //WiFi设置
    public static class lgWiFi {

        /**
         * These private ints are filled only by parse, and each keeps its previous value when its
         * key is absent.
         */
        private int WFChannel;
        private int WFMode;
        private int WFPower;
        private int WFApSsid;
        private int WFApPwd;
        private int WFStSsid;
        private int WFStPwd;

        public static int getKId() {
            return ntvWiFiCfgId();
        }


        public static String keyChannel() {
            return ntvkeyWiFiChannel();
        }

        public static String keyMode() {
            return ntvkeyWiFiMode();
        }

        public static String keyPower() {
            return ntvkeyWiFiPower();
        }

        public static String keyApSsid() {
            return ntvkeyWiFiApSsid();
        }

        public static String keyApPwd() {
            return ntvkeyWiFiApPwd();
        }

        public static String keyStSsid() {
            return ntvkeyWiFiStSsid();
        }

        public static String keyStPwd() {
            return ntvkeyWiFiStPwd();
        }


        /**
         * Uses the same rules as lgStrSet.parse: -1 for empty input, 0 on success, and -2 on error
         * after a partial update. Every field, SSID and password included, is read with getInt.
         */
        public int parse(String jsonstr) {
            if (TextUtils.isEmpty(jsonstr)) return -1;

            try {
                JSONObject jObj = new JSONObject(jsonstr);

                if (jObj.has(keyChannel()))
                    WFChannel = jObj.getInt(keyChannel());
                if (jObj.has(keyMode()))
                    WFMode = jObj.getInt(keyMode());
                if (jObj.has(keyPower()))
                    WFPower = jObj.getInt(keyPower());
                if (jObj.has(keyApSsid()))
                    WFApSsid = jObj.getInt(keyApSsid());
                if (jObj.has(keyApPwd()))
                    WFApPwd = jObj.getInt(keyApPwd());
                if (jObj.has(keyStSsid()))
                    WFStSsid = jObj.getInt(keyStSsid());
                if (jObj.has(keyStPwd()))
                    WFStPwd = jObj.getInt(keyStPwd());
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -2;
        }

        /**
         * Identical in shape to lgStrSet.getSetCmd: a one-field object, or null for an empty key
         * or a JSON error.
         */
        public static String getSetCmd(String key, int value) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            try {
                JSONObject jDataObj = new JSONObject();
                jDataObj.put(key, value);
                return jDataObj.toString();
            } catch (Exception ignored) {
            }
            return null;
        }

        public static String getSetChannelCmd(int Channel) {
            return getSetCmd(lgWiFi.keyChannel(), Channel);
        }

        public static String getSetModeCmd(int Mode) {
            return getSetCmd(lgWiFi.keyMode(), Mode);
        }

        public static String getSetPowerCmd(int Power) {
            return getSetCmd(lgWiFi.keyPower(), Power);
        }

        public static String getSetApSsidCmd(int ApSsid) {
            return getSetCmd(lgWiFi.keyApSsid(), ApSsid);
        }

        public static String getSetApPwdCmd(int ApPwd) {
            return getSetCmd(lgWiFi.keyApPwd(), ApPwd);
        }

        public static String getSetStSsidCmd(int StSsid) {
            return getSetCmd(lgWiFi.keyStSsid(), StSsid);
        }

        public static String getSetStPwdCmd(int StPwd) {
            return getSetCmd(lgWiFi.keyStPwd(), StPwd);
        }
    }

    public static class lgStrCtl {

        /**
         * The id and key for stream control come from native code each time, like the other config
         * classes.
         */
        public static int getKId() {
            return ntvStrCtlId();
        }

        public static String keyIndex() {
            return ntvkeyStIndex();
        }
    }

    /**
     * Received through lgDevInFoCbk and cached as mDevInFo. IsOnline and IsFull drive
     * sdCarIsOnline and sdCarIsFull.
     */
    public static class lgDevInFo {
        public long SdCap;
        public long SdUse;
        public int RecSubTms;
        public boolean IsOnline;
        public boolean IsFull;
        public boolean IsCover;
        public boolean DevCtrlSt;
        public boolean AppCtrlSt;
        public int WiFiLevel;//无线连接信号强度
        public int DevTemp;//设备温度
        public int BatVal;//电池电量
        public int Chroma;

        @Override
        public String toString() {
            // Prints SdCap and SdUse together in parentheses and booleans as 1 or 0. BatVal and
            // Chroma are not printed.
            return String.format(Locale.ENGLISH, "logDevInFo: SdCap:(%d/%d)  RecSubTms:%d  IsOnline:%d IsFull:%d IsCover:%d DevCtrlSt:%d AppCtrlSt:%d WiFiLevel:%d,DevTmep:%d",
                    SdCap, SdUse, RecSubTms, IsOnline ? 1 : 0, IsFull ? 1 : 0, IsCover ? 1 : 0, DevCtrlSt ? 1 : 0, AppCtrlSt ? 1 : 0, WiFiLevel, DevTemp
            );
        }
    }

    public static class lgFileItem {
        public String Name;
        public long Size;
        public int FType;

        @Override
        public String toString() {
            // FType is left-aligned to two columns and Size to ten, so successive list entries
            // line up in the log.
            return String.format(Locale.ENGLISH, "lgFileItem { FType:%-2d  Size:%-10d Name:%s }", FType, Size, Name);
        }
    }

    public static class lgDlState {
        public String Name;
        public long Size;//文件长度  单位:字节
        public long Receive;//已接收长度
        public int Len;//数据长度
        public int FType;
        public int PkgType;
        public long Offset;
        public boolean IsContinue;

        @Override
        public String toString() {
            // Shows the bytes received against the total size, e.g. "1024/4096". Len and
            // IsContinue are not printed.
            return String.format(Locale.ENGLISH, "文件:%-15s 大小:%8d/%-8d  FileType:%d  PkgType:%d  Offset:%8d",
                    Name, Receive, Size, FType, PkgType, Offset);
        }
    }

    public static class lgFrameInFo {
        /**
         * Lookup tables for toString. The last entry of each is the fallback for indices out of
         * range.
         */
        private static final String[] StypeStr = {
                "实时", "点播", "未知"
        };
        private static final String[] FtypeStr = {
                "h264", "jpeg", "yuv420", "未知"
        };
        public int StType;//码流类型 0实时 1点播
        public int W;
        public int H;
        public int FrameType;
        public int RecTimes;//录像时间
        public int FrameRate;//当前码流帧率
        public int FrameNum;//帧序号
        public long Pts;
        public long DisplayMs;//显示时间
        public byte[] FrameBuf;
        public int UserId;

        public byte[] GyroData;

        @Override
        public String toString() {
            // Out-of-range types fall back to the last label, e.g. StType 5 or -1 maps to index 2,
            // and FrameType 7 maps to index 3.
            int ssIdx = (StType < 0 || StType >= StypeStr.length) ? (StypeStr.length - 1) : StType;
            int fsIdx = (FrameType < 0 || FrameType >= FtypeStr.length) ? (FtypeStr.length - 1) : FrameType;
            return String.format(Locale.ENGLISH, "lxFrameInFo: %dx%d %2s %-6s  录像:%-4d  帧号:%-6d  帧大小:%d  pst:%d",
                    W, H, StypeStr[ssIdx], FtypeStr[fsIdx], RecTimes, FrameNum, (FrameBuf == null ? 0 : FrameBuf.length), Pts
            );
        }
    }

    public static class lgHwInFo {
        public int PtlVer;
        public boolean bSdCar;
        public boolean bMirror;
        public boolean bMIC;
        public boolean bSPK;
        public boolean bGyro;
        public boolean bFollow;
        public boolean bEye;
        public int ChipType;
        public int FmtVer;
        public int DefRltIdx;
        public int[] RltList;

        public String getFmtVer() {

            return String.format(Locale.ENGLISH, "v%d.%d.%d.%d",
                    (FmtVer >> 24) & 0xff, (FmtVer >> 16) & 0xff, (FmtVer >> 8) & 0xff, (FmtVer >> 0) & 0xff);
        }

        @Override
        public String toString() {
            StringBuilder dSb = new StringBuilder();
            if (RltList != null) {
                // Each entry packs the width into the low 16 bits and the height into the high 16
                // bits, e.g. 0x02D00500 prints as "1280x720 ". A null RltList prints as count 0
                // with no entries.
                for (int i : RltList) {
                    dSb.append((i & 0xffff)).append("x").append(((i >> 16) & 0xffff)).append(" ");
                }
            }
            return String.format(Locale.ENGLISH, "lgHwInFo: PtlVer:0x%x " +
                            "bSdCar:%d bMirror:%d bMIC:%d bSPK:%d " +
                            "bGyro:%d bFollow:%d bEye:%d ChipType:%d " +
                            "FmtVer:0x%08x DefRltInx:%d(%d) RltList:%s",
                    PtlVer,
                    (bSdCar) ? 1 : 0, (bMirror) ? 1 : 0, (bMIC) ? 1 : 0, (bSPK) ? 1 : 0,
                    (bGyro) ? 1 : 0, (bFollow) ? 1 : 0, (bEye) ? 1 : 0, ChipType,
                    FmtVer, DefRltIdx, (RltList == null) ? 0 : RltList.length, dSb
            );
        }
    }


    //设备广播
    public static class lgBroadCast {

        public String Name;
        public int IpAdrr;

        @Override
        public String toString() {
            // IpAdrr is an int formatted with %s, so it prints as its decimal value, not in dotted
            // form.
            return String.format(Locale.ENGLISH, "IP地址：%-15s,wifi名字:%s", IpAdrr, Name);
        }
    }

    //---------------------------------------- 消息分发 -----------------------------------

    //内部类 静态
    private static class MyHandler extends Handler {

        /**
         * The Bundle key used for byte buffers in lxSendMessage and read back in handleMessage.
         */
        private static final String BundleBufKey = "lxBuf[]";

        /**
         * Each what code from 10 to 19 is distinct and pairs one lg*Cbk poster with one case in
         * handleMessage. A new event needs a new code, a post and a case.
         */
        private static final int elgCntState = 10;
        private static final int elgStream = 11;
        private static final int elgCfg = 12;
        private static final int elgDevInFo = 13;
        private static final int elgFileList = 14;

        private static final int elgDlState = 15;

        private static final int elgHwInFo = 16;
        private static final int elgSrlData = 17;
        private static final int elgCapture = 18;
        private static final int elgBoradCast = 19;


        /**
         * Weak, so pending messages do not keep this lgPro alive. Messages handled after it has
         * been collected are dropped.
         */
        private WeakReference<lgPro> mPro = null;

        private MyHandler(lgPro Ipc) {
            mPro = new WeakReference<>(Ipc);
        }

        /**
         * Builds a Message carrying the event code, two ints and one object. Each caller puts the
         * status or ids in arg1 and arg2 and the payload in obj.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;

            if (buf != null && buf.length > 0) {
                Bundle bd = new Bundle();
                bd.putByteArray(BundleBufKey, buf);
                msg.setData(bd);
            }
            msg.setData(new Bundle());
            // sendMessage only queues the message, so the Callback runs later on the handler's
            // looper thread, even when the poster already runs on that thread.
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            lgPro lPro = mPro.get();
            // A collected lgPro or a null message ends handling without calling the listener.
            if (lPro == null || msg == null) return;

            Bundle bd = msg.getData();
            if (bd != null) {
                bd.getByteArray(BundleBufKey);
            }

            // Each case casts obj to the type its lg*Cbk posted, so a code posted with a different
            // object type would throw ClassCastException here.
            switch (msg.what) {
                case elgCntState://连接状态回调
                    if (lPro.Interface != null) {
                        lPro.Interface.onCntStateCbk(lPro, msg.arg1);
                    }
                    break;

                case elgStream://媒体数据接收
                    if (lPro.Interface != null) {
                        lPro.Interface.onStreamCbk(lPro, (lgFrameInFo) msg.obj);
                    }
                    break;

                case elgCfg://配置信息改变
                    if (lPro.Interface != null) {
                        lPro.Interface.onCfgCbk(lPro, msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;

                case elgHwInFo://硬件配置改变
                    if (lPro.Interface != null) {
                        lPro.Interface.onHwInFoCbk(lPro, (lgHwInFo) msg.obj);
                    }
                    break;

                case elgDevInFo://设备信息改变
                    if (lPro.Interface != null) {
                        lPro.Interface.onDevInFoCbk(lPro, (lgDevInFo) msg.obj);
                    }
                    break;

                case elgFileList://文件列表获取
                    if (lPro.Interface != null) {
                        lPro.Interface.onFileListCbk(lPro, msg.arg1, msg.arg2, (lgFileItem[]) msg.obj);
                    }
                    break;

                case elgDlState://文件下载进度变化
                    if (lPro.Interface != null) {
                        lPro.Interface.onDlStateCbk(lPro, msg.arg1, (lgDlState) msg.obj);
                    }
                    break;

                case elgSrlData://串口数据接收
                    if (lPro.Interface != null) {
                        lPro.Interface.onSrlDataCbk(lPro, (byte[]) msg.obj);
                    }
                    break;
                case elgCapture://截图结果回调
                    if (lPro.Interface != null) {
                        lPro.Interface.onCaptureCbk(lPro, msg.arg1, (String) msg.obj);
                    }
                    break;
                case elgBoradCast://设备广播回调
                    if (lPro.Interface != null) {
                        lPro.Interface.onBoradCackCbk(lPro, (lgBroadCast) msg.obj);
                    }
                    break;

                // Unknown what codes are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * These two public natives are the only native strings here not tied to a context handle or a
     * config key.
     */
    public native String ntvVersion();

    public native String ntvBuildDate();

    /**
     * Returns the handle stored in lgCntx. Every other instance native takes it as its first
     * argument.
     */
    private native long ntvCreate(String uuidOrFp);

    private native int ntvDestroy(long lgCntx);

    private native int ntvConnectInt(long lgCntx, int uid);

    private native int ntvConnectStr(long lgCntx, String ConnStr);

    private native int ntvConnectStr1(long lgCntx, String ip, char port);

    private native int ntvSetMid(long lgCntx, int mId);

    private native int ntvUidsInit(long lgCntx, int[] uids);

    private native int ntvDisConnect(long lgCntx);

    private native int ntvCntState(long lgCntx);

    private native int ntvPlayState(long lgCntx);

    private native int ntvStState(long lgCntx);

    private native int ntvStPlay(long lgCntx, int Rel);

    private native int ntvStStop(long lgCntx);

    private native int ntvDataForward(long lgCntx, byte[] Data, int IsTcp);

    /**
     * Static and handle-free, so lgExtendCfg.getKId works without an instance.
     */
    private static native int ntvExtendCfgId();

    //---------- 配置信息 ----------
    private native int ntvGetCfg(long lgCntx, int Kid);

    private native int ntvSetCfg(long lgCntx, int Kid, String JSonStr);


    private native int ntvGetSdDir(long lgCntx, int FType);

    private native int ntvSdDlStart(long lgCntx, int FType, String FileName, String lcPath, long Offset);

    private native int ntvSdDlStop(long lgCntx);

    private native int ntvCapture(long lgCntx, int Encode, int OffsetStride, String CptFName);

    private native int ntvRecModel(long lgCntx);

    private native long ntvRecTimes(long lgCntx);

    private native int ntvRecState(long lgCntx);

    private native int ntvRecStart(long lgCntx, boolean bAVSync, String FPName);

    private native int ntvSlRecStart(long lgCntx, int Encode, int OffsetStride, boolean bAVSync, String FPName, int OfsMs);

    private native int ntvRecSpsPps(long lgCntx, byte[] SPS, byte[] PPS);

    private native int ntvRecH264(long lgCntx, byte[] Data, long Pts, int IsIFrame);

    private native int ntvRecStop(long lgCntx);

    private native int ntvSdRecode(long lgCntx, boolean bRec);

    private native int ntvSdCapture(long lgCntx, int CptSize);

    private native int ntvSdVodStart(long lgCntx, String FName);

    private native int ntvSdVodPause(long lgCntx, boolean Enable);

    private native int ntvSdVodSeek(long lgCntx, long FTimeMs);

    private native int ntvSdVodStop(long lgCntx);

    private native int ntvSdFileDel(long lgCntx, int FType, String FileName);

    private native int ntvSdFormat(long lgCntx);

    private native int ntvDevCtlRoot(long lgCntx, boolean Get);

    private native int ntvDevReset(long lgCntx);

    private native int ntvDevReboot(long lgCntx);

    private native int ntvDevShutdown(long lgCntx);

    private native int ntvUpDataFw(long lgCntx, byte[] fw, int size, int bkgType);

    private native int ntvVideoPlayFps(long lgCntx);

    private native int ntvVideoRecvFps(long lgCntx);

    private native int ntvStRecvFps(long lgCntx);

    private native int ntvVStListCount(long lgCntx);

    private native int ntvAStListCount(long lgCntx);

    private native int ntvForceIDRCount(long lgCntx);

    private native int ntvBadFrameCount(long lgCntx);

    private native int ntvDevCtrlSt(long lgCntx);

    private native int ntvAppCtrlSt(long lgCntx);

    private native int ntvSetACpt(long lgCntx, boolean acpt);

    private native int ntvSetCptEmpty(long lgCntx, boolean isEmpty);

    /**
     * Supplies the text part of GetEidInFo's output.
     */
    private static native String ntvGetEidInFo(int eId);

    private static native int ntvCheckFileExists(String file);

    //---------------------------------- 配置相关 ----------------------------------------------
    private static native int ntvSrlCfgId();

    /**
     * Each of these returns a JSON key or config id for the nested config classes, read from
     * native code each time an accessor is called.
     */
    private static native String ntvkeySpBaudrate();

    private static native String ntvkeySpDataBit();

    private static native String ntvkeySpStop();

    private static native String ntvkeySpParity();

    private static native int ntvSdCarCfgId();

    private static native String ntvkeySdRecTime();

    private static native String ntvkeySdFCover();

    private static native String ntvkeySdImgFmt();

    private static native String ntvkeySdRecFmt();

    private static native int ntvStCfgId();

    private static native String ntvkeyStCurRltIdx();

    private static native String ntvkeyStContrasts();

    private static native String ntvkeyStSaturation();

    private static native String ntvkeyStBrightness();

    private static native String ntvkeyStSharpness();

    private static native String ntvkeyStMirror();

    private static native String ntvkeyStMajorBps();

    private static native String ntvkeyStMinorBps();

    private static native String ntvkeyStMajorGop();

    private static native String ntvkeyStMinorGop();

    private static native String ntvkeyStMajorFps();

    private static native String ntvkeyStMinorFps();

    private static native int ntvStrCtlId();

    private static native String ntvkeyStIndex();

    private static native int ntvWiFiCfgId();

    private static native String ntvkeyWiFiChannel();

    private static native String ntvkeyWiFiMode();

    private static native String ntvkeyWiFiPower();

    private static native String ntvkeyWiFiApSsid();

    private static native String ntvkeyWiFiApPwd();

    private static native String ntvkeyWiFiStSsid();

    private static native String ntvkeyWiFiStPwd();

    /**
     * Error and status codes are defined in native code and read through these accessors. Compare
     * returned statuses with them, e.g. result == eidSuccess(), rather than with literal ints, and
     * use GetEidInFo for a log-ready text.
     */
    public static native int eidNotInit();

    public static native int eidUnknownCntState();

    public static native int eidUnknownMarks();

    public static native int eidMallocFail();

    public static native int eidCreateSocketFail();

    public static native int eidSocketCntFail();

    public static native int eidSocketCntTimeOut();

    public static native int eidNetworkUnreachable();

    public static native int eidUidCheckError();

    public static native int eidUidChecking();

    public static native int eidUidUnCheck();

    public static native int eidCJsonDataNull();

    public static native int eidInvalidParameter();

    public static native int eidDlFileTimeOut();//下载文件超时失败

    public static native int eidBreakenBkg();

    public static native int eidDevUidErr();

    public static native int eidUdDisPlay();

    public static native int eidConnectIng();

    public static native int eidSuccess();

    public static native int eidUnknownAVDType();

    public static native int eidUnknownStFormat();

    public static native int eidUnknownAStFormat();

    public static native int eidFail();

    public static native int eidBindSocketFail();

    public static native int eidNullPointer();

    public static native int eidJniAllocObjFail();

    public static native int eidJniGetJClsFail();

    public static native int eidJniGetStrNull();

    public static native int eidJniNewArrayFail();

    public static native int eidNewStringUTFFail();

    public static native int eidNewAVFarmeFail();

    public static native int eidUnknownDecodeType();

    public static native int eidDisorderFrame();

    public static native int eidRepeatFrame();

    public static native int eidLoseFrame();

    public static native int eidFilterFrame();

    public static native int eidNewDirPathFail();

    public static native int eidUnSupportlogCmdId();//当前不支持的命令Id

    public static native int eidRepeatExecution();//重复执行

    public static native int eidDataSizeError();//数据长度错误

    public static native int eidNewThuFileFail();

    public static native int eidWaitPicCapture();//等待截图成功

    public static native int eidPicCaptureBusy();//截图忙

    public static native int eidNewThreadFail();

    public static native int eidDataError();

    public static native int eidOpenEnodecFail();

    public static native int eidUnknownSckType();

    public static native int eidDcRelUnEqtRvRel();//Dc分辨率与服务端返回的分辨率不匹配

    public static native int eidDlFileIdUnEqual();//下载文件的文件Id不等于设置的文件Id

    public static native int eidStReceiveWait();//码流接收暂停

    public static native int eidDownloadFree();//下载空闲

    public static native int eidStopDownload();//停止下载

    public static native int eidNotCreateAudioPly();//没有创建音频播放线程

    public static native int eidNotInitAudioTrack();//没有初始化音频播放

    public static native int eidRecCreateFail();//录像创建失败

    public static native int eidDownloadBusy();//下载繁忙

    public static native int eidFFmpegError();//ffmpeg功能异常

    public static native int eidUnknownCmdId();

    public static native int eidNotFindDecoder();

    public static native int eidRecNotStart();//录像没有开始

    public static native int eidRecNuSupVFormat();//录像不支持 当前格式

    public static native int eidNotPicCapture();//截图失败

    public static native int eidCheckDcError();//校验Dc失败

    public static native int eidCheckEnError();//校验En失败

    public static native int eidReadFileFail();//文件读取失败

    public static native int eidUnDefinition();//未定义

    public static native int eidCmdSendFail();//命令发送失败

    public static native int eidCmdParseEmpty();//命令解析异常
    /**
     * Current time in milliseconds as a long from native code, separate from
     * System.currentTimeMillis, which DataForward and lgDlStateCbk use.
     */
    public static native long SystemTimeMs();//当前系统时间

    /**
     * Read through native code like the other eid accessors, so statuses such as those in
     * lgCntStateCbk can be compared with it.
     */
    public static native int eidDisconnect();//设备离线
}
