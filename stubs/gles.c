/* Stand-in for Android's EGL/GL JNI layer (libandroid_runtime's natives of
 * com.google.android.gles_jni.EGLImpl and GLImpl, the classes behind
 * javax.microedition.khronos.egl.EGLContext.getEGL()), as a JVM agent library:
 * -agentpath:target/native/libgles.so. javax.* lives outside Robolectric's sandbox, so these
 * natives are looked up in agent libraries. A plain renderer that draws nothing: every call the
 * app makes (garsaTro/lgEglEnv, talviVan/lgXxhView) succeeds with valid-looking handles. */
#include <jni.h>

#define EGL(ret, name, ...) JNIEXPORT ret JNICALL \
    Java_com_google_android_gles_1jni_EGLImpl_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define OK(name, ...) EGL(jboolean, name, __VA_ARGS__) { return JNI_TRUE; }
typedef jobject O;

static jlong last = 1;                         /* display is 1; contexts, surfaces 2, 3, ... */
#define NEW() __sync_add_and_fetch(&last, 1)

static void put(JNIEnv *env, jintArray a, jint i, jint v)
{
    if (a && (*env)->GetArrayLength(env, a) > i) (*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) { return 0; }

EGL(void, _1nativeClassInit) {}
EGL(jint, eglGetError) { return 0x3000; }                                       /* EGL_SUCCESS */
EGL(jlong, _1eglGetDisplay, O native_display) { return 1; }
EGL(jlong, _1eglCreateContext, O d, O cfg, O share, jintArray attrs) { return NEW(); }
EGL(jlong, _1eglCreateWindowSurface, O d, O cfg, O win, jintArray attrs) { return NEW(); }
EGL(jlong, _1eglCreateWindowSurfaceTexture, O d, O cfg, O win, jintArray attrs) { return NEW(); }
EGL(jlong, _1eglCreatePbufferSurface, O d, O cfg, jintArray attrs) { return NEW(); }
EGL(void, _1eglCreatePixmapSurface, O surf, O d, O cfg, O pixmap, jintArray attrs)
{
    jclass c = (*env)->GetObjectClass(env, surf);
    (*env)->SetLongField(env, surf, (*env)->GetFieldID(env, c, "mEGLSurface", "J"), NEW());
}
EGL(jboolean, eglInitialize, O d, jintArray ver) { put(env, ver, 0, 1); put(env, ver, 1, 4); return JNI_TRUE; }
/* One config matches everything; the caller asks for the count first, then the configs. */
EGL(jboolean, eglChooseConfig, O d, jintArray attrs, jobjectArray cfgs, jint size, jintArray num)
{
    put(env, num, 0, 1);
    if (cfgs && size > 0 && (*env)->GetArrayLength(env, cfgs) > 0) {
        jclass c = (*env)->FindClass(env, "com/google/android/gles_jni/EGLConfigImpl");
        jobject cfg = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), (jlong)1);
        (*env)->SetObjectArrayElement(env, cfgs, 0, cfg);
    }
    return JNI_TRUE;
}
/* A nominal 1280x720 surface; other attributes read 0. */
EGL(jboolean, eglQuerySurface, O d, O s, jint attr, jintArray v)
{
    put(env, v, 0, attr == 0x3057 ? 1280 : attr == 0x3056 ? 720 : 0);    /* EGL_WIDTH, EGL_HEIGHT */
    return JNI_TRUE;
}
OK(eglMakeCurrent, O d, O draw, O read, O ctx)
OK(eglSwapBuffers, O d, O s)
OK(eglDestroyContext, O d, O ctx)
OK(eglDestroySurface, O d, O s)
OK(eglTerminate, O d)

/* GLImpl: the app's GL10 use is glReadPixels for a snapshot; the buffer is left as it is. */
JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl_glReadPixels(JNIEnv *env, jobject self,
    jint x, jint y, jint w, jint h, jint format, jint type, jobject pixels) {}
