/* Stand-in for liblgAVPlayer.so, the native side of com.ixviVan.lgAVPlayer (stream player).
 * ntvPlayInit needs a licence key (manifest meta-data LXLIB_SIGKEY) and this stand-in refuses
 * every key, so it gives handle 0; the other natives take handle 0 quietly (null, 0, nothing). */
#include <jni.h>

#define P(ret, name, ...) JNIEXPORT ret JNICALL Java_com_ixviVan_lgAVPlayer_##name(JNIEnv *env, jobject self, __VA_ARGS__)
#define V(name) P(void, name, jlong h) {}

P(jintArray, ntvYuv420ToArbg32, jbyteArray yuv, jint w, jint ht) { return NULL; }
P(jlong, ntvPlayInit, jstring sigkey) { return 0; }
P(jint, ntvStartPlay, jlong h, jint usePro, jstring url) { return -1; }
P(void, ntvSeekTimeMs, jlong h, jdouble ms) {}
P(jint, ntvPlayState, jlong h) { return 0; }                                  /* Nil */
P(jint, ntvGetWidth, jlong h) { return 0; }
P(jint, ntvGetHeight, jlong h) { return 0; }
P(jlong, ntvGetCurTimeMs, jlong h) { return 0; }
P(jlong, ntvGetDurTimeMs, jlong h) { return 0; }
V(ntvPlayRelease) V(ntvStopPlay) V(ntvContinuePlay) V(ntvPausePlay)
