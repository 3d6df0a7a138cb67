/* Stand-in for liblxGesture.so, the native side of com.ixviVan.lxGesture (hand-gesture detector).
 * ntvCreate needs a licence key (manifest meta-data LXLIB_SIGKEY) and this stand-in refuses every
 * key, so it gives handle 0; the other natives take handle 0 quietly: no detections (null means
 * "none" to the caller), nothing to free, no marks. */
#include <jni.h>

#define G(ret, name, ...) JNIEXPORT ret JNICALL Java_com_ixviVan_lxGesture_##name(JNIEnv *env, jobject self, __VA_ARGS__)
typedef jstring S;

G(jlong, ntvCreate, S pbin, S pparam, S rbin, S rparam, S sigkey) { return 0; }
G(void, ntvDestroy, jlong h) {}
G(jobject, ntvDetectYuv420P, jlong h, jbyteArray data, jint w, jint ht) { return NULL; }
G(jobject, ntvDetectRgba, jlong h, jintArray data, jint w, jint ht) { return NULL; }
G(jboolean, IsMarks, jlong h) { return JNI_FALSE; }
G(void, setIsMarks, jlong h, jboolean marks) {}
