/*
 * Wraps the EGL10 API into one object that creates an OpenGL ES 2 context on the default display
 * and hands out surfaces tied to the chosen config. The expected order is config (optional),
 * eglInit, one of the create*Surface methods, then makeCurrent before any GL call and swapBuffers
 * after drawing, and finally destroySurface and destroy. eglInit fills the shared EGL handle,
 * display, config and context fields. The methods that use them first check the ones they need for
 * null and return false, 0 or null instead of calling EGL. Only destroy, swapBuffers and
 * makeCurrent lock on the instance.
 */
package com.garsaTro;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class lgEglEnv
{
    /**
     * Attribute key for the requested client API version in eglCreateContext; the EGL10 interface
     * has no constant for it, so it is declared here.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Set by eglInit and cleared by destroy; while it is null every guarded method skips its EGL
     * call, so after destroy the object does nothing until eglInit runs again.
     */
    public EGL10 mEgl = null;
    /**
     * Filled by makeCurrent from the context; it stays null until then and is cleared by destroy.
     */
    public GL10 mGL = null;
    public EGLDisplay mEglDisplay = null;
    public EGLConfig mEglConfig = null;
    public EGLContext mEglContext = null;
    /**
     * The defaults ask for an RGBA 8/8/8/8 config with a 16-bit depth buffer, and EGL treats these
     * sizes as minimums when it matches configs.
     */
    private int red = 8;
    private int green = 8;
    private int blue = 8;
    private int alpha = 8;
    private int depth = 16;
    /**
     * The default is the OpenGL ES 2 renderable bit, the same value config's comment lists for
     * OPENGLES 2.
     */
    private int renderType = 0x0004;
    private int bufferType = 12421;
    /**
     * With no share context, the created context shares no textures or buffers with any other
     * context.
     */
    private EGLContext shareContext = EGL10.EGL_NO_CONTEXT;


    public static final int SURFACE_PBUFFER = 1;
    /**
     * 离屏模式
     */
    public static final int SURFACE_PIM = 2;
    /**
     * 屏幕渲染模式
     */
    public static final int SURFACE_WINDOW = 3;


    /**
     * 配置GL环境(必须在eglInit()前调用，否则配置无效)
     *
     * @param red   颜色位数
     * @param green 颜色位数
     * @param blue  颜色位数
     * @param alpha 颜色位数
     * @param depth 深度位数
     * @param type  渲染类型: 0x0001 == OPENGLES 1
     *              0x0004 == OPENGLES 2
     *              OPENGLES 3 == ((int)0x0004 | (int)0x0040)
     */
    public void config( int red, int green, int blue, int alpha, int depth, int type ) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.depth = depth;
        this.renderType = type;
    }

    /**
     * 初始化
     *
     * @return 0 OK
     */
    public int eglInit() {
        // 配置属性
        int[] mATTRIBS = {
            EGL10.EGL_RED_SIZE, red,        //需要 R 缓冲区位数
            EGL10.EGL_GREEN_SIZE, green,    //需要 G 缓冲区位数
            EGL10.EGL_BLUE_SIZE, blue,      //需要 B 缓冲区位数
            EGL10.EGL_ALPHA_SIZE, alpha,    //需要 A 缓冲区位数
            EGL10.EGL_DEPTH_SIZE, depth,    //需要深度位数。
            EGL10.EGL_RENDERABLE_TYPE, renderType,
            EGL10.EGL_NONE
        };

        // OpenGL es 2.0
        int[] contextAttrs = new int[] {
            EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL10.EGL_NONE
        };


        // 获取EGL
        /** Egl 实例 */
        mEgl = (EGL10) EGLContext.getEGL();
        // 染显示设备
        /** 渲染显示设备 */
        mEglDisplay = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
        // 获取版本
        int[] version = new int[2];
        mEgl.eglInitialize( mEglDisplay, version );
        // 配置渲染环境
        int[] configSpec = new int[1];
        // This first pass passes a null config array only to learn how many configs match
        // mATTRIBS; the count lands in configSpec[0].
        mEgl.eglChooseConfig(
            mEglDisplay, mATTRIBS, null, 0, configSpec );
        // When no config matches, -1 is returned with mEgl and mEglDisplay set but mEglConfig and
        // mEglContext still null, so the surface and makeCurrent methods keep returning null or
        // false.
        if ( configSpec[0] == 0 ) return -1;
        EGLConfig[] configs = new EGLConfig[configSpec[0]];
        // The second pass sizes the array to that count and fetches the configs themselves; the
        // first one in EGL's sort order is used.
        mEgl.eglChooseConfig(
            mEglDisplay, mATTRIBS, configs, configSpec[0], configSpec );
        mEglConfig = configs[0];
        // The context always asks for client version 2 through contextAttrs, whatever renderType
        // was configured.
        mEglContext = mEgl.eglCreateContext(
            mEglDisplay, mEglConfig, shareContext, contextAttrs );
        return 0;
    }

    /**
     * 销毁渲染器
     */
    public void destroy() {
        // Locking on the instance keeps teardown from running in the middle of swapBuffers or
        // makeCurrent on another thread.
        synchronized( this ) {
            // A second call returns here, because mEgl is nulled below.
            if ( mEgl == null || mEglDisplay == null || mEglContext == null ) { return; }
            // Unbinds every surface and the context from the calling thread first, so the context
            // is no longer current when it is destroyed.
            mEgl.eglMakeCurrent(
                mEglDisplay, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
            mEgl.eglDestroyContext( mEglDisplay, mEglContext );
            mEgl.eglTerminate( mEglDisplay );
            // Only mEgl and mGL are reset, and since every guard tests mEgl, that alone turns the
            // other methods into no-ops.
            mEgl = null;
            mGL = null;
        }
    }

    /**
     * Eglsurface交换缓冲
     *
     * @param mWinSurface Surface
     * @return 是否成功
     */
    public boolean swapBuffers( EGLSurface mWinSurface ) {
        synchronized( this ) {
            Log.d( "渲染---", (mEgl == null) + " " + (mEglDisplay == null) + " " + (mWinSurface == null) );
            if ( mEgl != null && mEglDisplay != null && mWinSurface != null ) {
                // Returns EGL's own success flag; false also comes back, without any EGL call,
                // when a handle or the surface is null.
                return mEgl.eglSwapBuffers( mEglDisplay, mWinSurface );
            }
            return false;
        }
    }

    /**
     * 获取指定Surface的宽
     *
     * @param mWinSurface 目标 Surface
     * @return 宽
     */
    public int getWidth( EGLSurface mWinSurface ) {
        // Asks EGL for the surface's EGL_WIDTH in pixels, and 0 is returned when EGL is not set up
        // or the surface is null.
        if ( mEgl != null && mEglDisplay != null && mWinSurface != null ) {
            int[] v = new int[1];
            mEgl.eglQuerySurface(
                mEglDisplay, mWinSurface, EGL10.EGL_WIDTH, v );
            return v[0];
        }
        return 0;
    }

    /**
     * 获取指定Surface的高
     *
     * @param mWinSurface 目标Surface
     * @return 高
     */
    public int getHeight( EGLSurface mWinSurface ) {
        // Works the same way as getWidth, but queries EGL_HEIGHT.
        if ( mEgl != null && mEglDisplay != null && mWinSurface != null ) {
            int[] v = new int[1];
            mEgl.eglQuerySurface(
                mEglDisplay, mWinSurface, EGL10.EGL_HEIGHT, v );
            return v[0];
        }
        return 0;
    }

    /**
     * 在调用OpenGL 函数前，必须调用该函数，分配资源并绑定Surface
     *
     * @param mWinSurface 目标 Surface
     * @return 是否成功
     */
    public boolean makeCurrent( EGLSurface mWinSurface ) {
        synchronized( this ) {
            // All four handles must exist, and the same surface is bound for both drawing and
            // reading.
            if ( mEgl != null && mEglDisplay != null && mWinSurface != null && mEglContext != null ) {
                boolean b = mEgl.eglMakeCurrent(
                    mEglDisplay, mWinSurface, mWinSurface, mEglContext );
                // mGL is taken from the context after the bind whether or not eglMakeCurrent
                // succeeded, so the returned flag is what tells the caller the outcome.
                mGL = (GL10) mEglContext.getGL();
                return b;
            }
            return false;
        }
    }


    /**
     * 创建窗口Surface
     *
     * @param mWinSurface 目标 Surface
     * @return EGLSurface
     */
    public EGLSurface createWindowSurface( Object mWinSurface ) {
        // mWinSurface is a native window object that EGL10 accepts on Android, such as a Surface
        // or SurfaceHolder; because mEglConfig is used, the surface format matches the context.
        if ( mEgl != null && mEglDisplay != null && mEglConfig != null ) {
            return mEgl.eglCreateWindowSurface(
                mEglDisplay, mEglConfig, mWinSurface, null );
        }
        return null;
    }

    /**
     * 创建离屏Surface
     *
     * @param mWinSurface 目标 Surface
     * @return EGLSurface
     */
    public EGLSurface createPixmapSurface( Object mWinSurface ) {
        // The guards match createWindowSurface, and the surface is created over the given native
        // pixmap object with no extra attributes.
        if ( mEgl != null && mEglDisplay != null && mEglConfig != null ) {
            return mEgl.eglCreatePixmapSurface(
                mEglDisplay, mEglConfig, mWinSurface, null );
        }
        return null;
    }

    /**
     * 创建离屏Surface
     *
     * @param w 宽
     * @param h 高
     * @return Surface
     */
    public EGLSurface createPbufferSurface( int w, int h ) {
        // The attribute list is built inline as width, height and then EGL_NONE as its terminator;
        // for example w=640 and h=480 request a 640x480 off-screen buffer.
        if ( mEgl != null && mEglDisplay != null && mEglConfig != null ) {
            return mEgl.eglCreatePbufferSurface(
                mEglDisplay, mEglConfig, new int[] { EGL10.EGL_WIDTH, w, EGL10.EGL_HEIGHT, h, EGL10.EGL_NONE } );
        }
        return null;
    }

    /**
     * 销毁指定的Surface
     *
     * @param mWinSurface 目标 Surface
     */
    public void destroySurface( EGLSurface mWinSurface ) {
        // A surface that is still current on some thread is freed by EGL only once it stops being
        // current.
        if ( mEgl != null && mEglDisplay != null && mWinSurface != null ) {
            mEgl.eglDestroySurface( mEglDisplay, mWinSurface );
        }
    }

    /**
     * setPresentationTime（未实现，始终返回 false）
     *
     * @param mWinSurface Surface
     * @param time        时间
     * @return 是否成功
     */
    public boolean setPresentationTime( EGLSurface mWinSurface, long time ) {
        if ( mEgl != null && mEglDisplay != null && mWinSurface == null ) {
        }
        return false;
    }

    /**
     * lgCleanColor
     *
     * @param Framebuffer GL_FRAMEBUFFER
     * @param mWinSruface Surface
     * @param r           R
     * @param g           G
     * @param b           B
     * @return 是否成功
     */
    private boolean lgCleanColor( int Framebuffer, EGLSurface mWinSruface
        , float r, float g, float b
    ) {
        // A negative id cannot be a framebuffer name, while 0 selects the surface's own default
        // framebuffer.
        if ( mWinSruface == null || Framebuffer < 0 ) { return false; }
        // Binding the surface first makes the GL calls below act on it from this thread.
        if ( !makeCurrent( mWinSruface ) ) { return false; }

        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, Framebuffer );
        // The viewport spans the whole surface as EGL reports it, for example 0,0 to 1280x720 for
        // a 1280x720 window.
        GLES20.glViewport( 0, 0, getWidth( mWinSruface ), getHeight( mWinSruface ) );
        GLES20.glClearColor( r, g, b, 1.0f );
        // Depth is cleared along with colour, so depth values left from earlier drawing cannot
        // hide new pixels.
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
        return true;
    }
}
