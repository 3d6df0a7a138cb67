/* Stand-in for liblgPro.so, the native half of com.ixviVan.lgPro (the drone's WiFi SDK), together
 * with the drone behind it. It dials nothing and opens no socket: the address the app connects to
 * (172.16.11.1) is never called; the drone lives in this process, in the Java class stubs.Drone
 * (stubs/java/stubs/), whose SD card is a folder of this machine (system property drone.sd,
 * default target/drone-sd).
 *
 * This file is only the JNI layer: one forwarder per native method of lgPro, each calling the
 * static method of stubs.Drone with the same name and the same arguments (ntvCreate also passes
 * the lgPro object; the eid*() and ntvkey*() natives pass their own name to Drone.eid / Drone.key).
 * No native thread is started: Drone's own Java threads call lgPro's private callbacks. */
#include <jni.h>

static jclass drone; /* stubs.Drone, found through lgPro's class loader (Robolectric's sandbox) */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *e;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    /* In JNI_OnLoad, FindClass uses the loader of the class that called System.loadLibrary. */
    jclass c = (*e)->FindClass(e, "stubs/Drone");
    if (c == NULL) return JNI_ERR;
    drone = (jclass)(*e)->NewGlobalRef(e, c);
    return JNI_VERSION_1_6;
}

#define U(...) __VA_ARGS__
/* FWD(return type, Call<K>Method, native name, Drone method descriptor, (, params), (, args)) */
#define FWD(R, K, name, sig, params, args)                                              \
    JNIEXPORT R JNICALL Java_com_ixviVan_lgPro_##name(JNIEnv *e, jobject self U params) { \
        static jmethodID m;                                                             \
        if (m == NULL && (m = (*e)->GetStaticMethodID(e, drone, #name, sig)) == NULL)   \
            return (R)0; /* NoSuchMethodError is pending */                             \
        return (R)(*e)->CallStatic##K##Method(e, drone, m U args);                      \
    }
#define S "Ljava/lang/String;"
#define H_I(n)  FWD(jint, Int, n, "(J)I", (, jlong h), (, h))
#define HI_I(n) FWD(jint, Int, n, "(JI)I", (, jlong h, jint a), (, h, a))
#define HS_I(n) FWD(jint, Int, n, "(J" S ")I", (, jlong h, jstring a), (, h, a))
#define HZ_I(n) FWD(jint, Int, n, "(JZ)I", (, jlong h, jboolean a), (, h, a))
#define I_(n)   FWD(jint, Int, n, "()I", (), ())

/* Natives named after what they return: Drone.eid(name) and Drone.key(name). */
static jint eid(JNIEnv *e, const char *name) {
    static jmethodID m;
    if (m == NULL && (m = (*e)->GetStaticMethodID(e, drone, "eid", "(" S ")I")) == NULL) return 0;
    return (*e)->CallStaticIntMethod(e, drone, m, (*e)->NewStringUTF(e, name));
}
static jstring key(JNIEnv *e, const char *name) {
    static jmethodID m;
    if (m == NULL && (m = (*e)->GetStaticMethodID(e, drone, "key", "(" S ")" S)) == NULL) return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, drone, m, (*e)->NewStringUTF(e, name));
}
#define EID(n) JNIEXPORT jint JNICALL Java_com_ixviVan_lgPro_##n(JNIEnv *e, jclass c) { return eid(e, #n); }
#define KEY(n) JNIEXPORT jstring JNICALL Java_com_ixviVan_lgPro_##n(JNIEnv *e, jclass c) { return key(e, #n); }

/* ---- instance natives ---- */
FWD(jstring, Object, ntvVersion, "()" S, (), ())
FWD(jstring, Object, ntvBuildDate, "()" S, (), ())
FWD(jlong, Long, ntvCreate, "(Lcom/ixviVan/lgPro;" S ")J", (, jstring uuid), (, self, uuid))
H_I(ntvDestroy) H_I(ntvDisConnect) H_I(ntvCntState) H_I(ntvPlayState) H_I(ntvStState) H_I(ntvStStop)
H_I(ntvSdDlStop) H_I(ntvRecModel) H_I(ntvRecState) H_I(ntvRecStop) H_I(ntvSdVodStop) H_I(ntvSdFormat)
H_I(ntvDevReset) H_I(ntvDevReboot) H_I(ntvDevShutdown) H_I(ntvVideoPlayFps) H_I(ntvVideoRecvFps)
H_I(ntvStRecvFps) H_I(ntvVStListCount) H_I(ntvAStListCount) H_I(ntvForceIDRCount)
H_I(ntvBadFrameCount) H_I(ntvDevCtrlSt) H_I(ntvAppCtrlSt)
FWD(jlong, Long, ntvRecTimes, "(J)J", (, jlong h), (, h))
HI_I(ntvConnectInt) HI_I(ntvSetMid) HI_I(ntvStPlay) HI_I(ntvGetCfg) HI_I(ntvGetSdDir) HI_I(ntvSdCapture)
HS_I(ntvConnectStr) HS_I(ntvSdVodStart)
HZ_I(ntvSdRecode) HZ_I(ntvSdVodPause) HZ_I(ntvDevCtlRoot) HZ_I(ntvSetACpt) HZ_I(ntvSetCptEmpty)
FWD(jint, Int, ntvConnectStr1, "(J" S "C)I", (, jlong h, jstring ip, jchar port), (, h, ip, port))
FWD(jint, Int, ntvUidsInit, "(J[I)I", (, jlong h, jintArray uids), (, h, uids))
FWD(jint, Int, ntvDataForward, "(J[BI)I", (, jlong h, jbyteArray d, jint tcp), (, h, d, tcp))
FWD(jint, Int, ntvSetCfg, "(JI" S ")I", (, jlong h, jint kid, jstring js), (, h, kid, js))
FWD(jint, Int, ntvSdFileDel, "(JI" S ")I", (, jlong h, jint ft, jstring name), (, h, ft, name))
FWD(jint, Int, ntvSdDlStart, "(JI" S S "J)I",
    (, jlong h, jint ft, jstring name, jstring path, jlong ofs), (, h, ft, name, path, ofs))
FWD(jint, Int, ntvCapture, "(JII" S ")I", (, jlong h, jint w, jint ht, jstring path), (, h, w, ht, path))
FWD(jint, Int, ntvRecStart, "(JZ" S ")I", (, jlong h, jboolean sync, jstring path), (, h, sync, path))
FWD(jint, Int, ntvSlRecStart, "(JIIZ" S "I)I",
    (, jlong h, jint w, jint ht, jboolean sync, jstring path, jint ofs), (, h, w, ht, sync, path, ofs))
FWD(jint, Int, ntvRecSpsPps, "(J[B[B)I", (, jlong h, jbyteArray sps, jbyteArray pps), (, h, sps, pps))
FWD(jint, Int, ntvRecH264, "(J[BJI)I", (, jlong h, jbyteArray d, jlong pts, jint key), (, h, d, pts, key))
FWD(jint, Int, ntvSdVodSeek, "(JJ)I", (, jlong h, jlong ms), (, h, ms))
FWD(jint, Int, ntvUpDataFw, "(J[BII)I", (, jlong h, jbyteArray fw, jint n, jint t), (, h, fw, n, t))

/* ---- static natives ---- */
FWD(jstring, Object, ntvGetEidInFo, "(I)" S, (, jint id), (, id))
FWD(jint, Int, ntvCheckFileExists, "(" S ")I", (, jstring f), (, f))
FWD(jlong, Long, SystemTimeMs, "()J", (), ())
I_(ntvExtendCfgId) I_(ntvSrlCfgId) I_(ntvSdCarCfgId) I_(ntvStCfgId) I_(ntvStrCtlId) I_(ntvWiFiCfgId)

KEY(ntvkeySpBaudrate) KEY(ntvkeySpDataBit) KEY(ntvkeySpStop) KEY(ntvkeySpParity)
KEY(ntvkeySdRecTime) KEY(ntvkeySdFCover) KEY(ntvkeySdImgFmt) KEY(ntvkeySdRecFmt)
KEY(ntvkeyStCurRltIdx) KEY(ntvkeyStContrasts) KEY(ntvkeyStSaturation) KEY(ntvkeyStBrightness)
KEY(ntvkeyStSharpness) KEY(ntvkeyStMirror) KEY(ntvkeyStMajorBps) KEY(ntvkeyStMinorBps)
KEY(ntvkeyStMajorGop) KEY(ntvkeyStMinorGop) KEY(ntvkeyStMajorFps) KEY(ntvkeyStMinorFps)
KEY(ntvkeyStIndex)
KEY(ntvkeyWiFiChannel) KEY(ntvkeyWiFiMode) KEY(ntvkeyWiFiPower) KEY(ntvkeyWiFiApSsid)
KEY(ntvkeyWiFiApPwd) KEY(ntvkeyWiFiStSsid) KEY(ntvkeyWiFiStPwd)

EID(eidNotInit) EID(eidUnknownCntState) EID(eidUnknownMarks) EID(eidMallocFail)
EID(eidCreateSocketFail) EID(eidSocketCntFail) EID(eidSocketCntTimeOut) EID(eidNetworkUnreachable)
EID(eidUidCheckError) EID(eidUidChecking) EID(eidUidUnCheck) EID(eidCJsonDataNull)
EID(eidInvalidParameter) EID(eidDlFileTimeOut) EID(eidBreakenBkg) EID(eidDevUidErr)
EID(eidUdDisPlay) EID(eidConnectIng) EID(eidSuccess) EID(eidUnknownAVDType)
EID(eidUnknownStFormat) EID(eidUnknownAStFormat) EID(eidFail) EID(eidBindSocketFail)
EID(eidNullPointer) EID(eidJniAllocObjFail) EID(eidJniGetJClsFail) EID(eidJniGetStrNull)
EID(eidJniNewArrayFail) EID(eidNewStringUTFFail) EID(eidNewAVFarmeFail) EID(eidUnknownDecodeType)
EID(eidDisorderFrame) EID(eidRepeatFrame) EID(eidLoseFrame) EID(eidFilterFrame)
EID(eidNewDirPathFail) EID(eidUnSupportlogCmdId) EID(eidRepeatExecution) EID(eidDataSizeError)
EID(eidNewThuFileFail) EID(eidWaitPicCapture) EID(eidPicCaptureBusy) EID(eidNewThreadFail)
EID(eidDataError) EID(eidOpenEnodecFail) EID(eidUnknownSckType) EID(eidDcRelUnEqtRvRel)
EID(eidDlFileIdUnEqual) EID(eidStReceiveWait) EID(eidDownloadFree) EID(eidStopDownload)
EID(eidNotCreateAudioPly) EID(eidNotInitAudioTrack) EID(eidRecCreateFail) EID(eidDownloadBusy)
EID(eidFFmpegError) EID(eidUnknownCmdId) EID(eidNotFindDecoder) EID(eidRecNotStart)
EID(eidRecNuSupVFormat) EID(eidNotPicCapture) EID(eidCheckDcError) EID(eidCheckEnError)
EID(eidReadFileFail) EID(eidUnDefinition) EID(eidCmdSendFail) EID(eidCmdParseEmpty)
EID(eidDisconnect)
