/*
 * Draws one textured quad over the whole view with OpenGL ES 2.0, from one of three sources: a
 * Bitmap, three planar YUV buffers, or an external OES texture fed by a SurfaceTexture. Each
 * drawSelf records the image size and runs setScaleAspectFit, which turns lgScale, Mx/My and Roll
 * into lgScaleX/lgScaleY and the clamped pan MoveX/MoveY. It then sends these with Rotate and Roll
 * as shader uniforms, picks a texture-coordinate table through setColorBuf, binds the texture and
 * draws a 4-vertex strip. The constructor compiles the shaders and creates the buffers and texture
 * names, so it, every draw and destroy need a current GL context. The view size is static and
 * shared by all instances, and it must be set through ViewSizeChanged before the fit modes can
 * compute scales.
 */
package com.talviVan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/*
1.lgScale控制显示区域尺寸, 影响ScaleX, ScaleY.
2.ScaleX,  ScaleY终态影响图像尺寸比例.
3.Mx, My坐标影响MoveX, MoveY.
4.MoveX, MoveY 终态影响图像位置.
*/


public class lgRectangle {
    private final static String TAG = "lgRectangle";
    // scale fit modes
    private final static int raatioNone = 0;
    private final static int raatioAspectFit = 1;
    /**
     * Zoom is the only mode that computes pan limits and fills MoveX/MoveY; the other modes leave
     * them unchanged.
     */
    private final static int raatioZoom = 2;
    // draw modes, also passed to the fragment shader as TextureMode
    final static int ModeRGB = 1;
    final static int ModeYUV = 2;
    /**
     * getDrawSelfMode reports this value after an external-texture draw, although the mode stays
     * private.
     */
    private final static int ModeExt = 3;
    ///===========math==================
    public float SclMax = 6.0f;
    public float SclMin = 1.0f;
    /**
     * Static, so every instance shares one view size and the last ViewSizeChanged call wins.
     */
    public static float ViewSizeW = 0.0f;
    public static float ViewSizeH = 0.0f;
    /**
     * Mirror request code 0..6, read on every draw; setColorBuf decides whether it applies.
     */
    public int Mirror = 0;
    public int ScaleFit = raatioNone;
    /**
     * Degrees; the vertex shader uses it to rotate texture coordinates about the image centre.
     */
    private double Rotate = 0.0f;//物体自身旋转.
    /**
     * Degrees; rotates the quad itself, and zoom mode maps pan limits only for whole multiples of
     * 90.
     */
    public double Roll = 0.0f;//view旋转.
    /**
     * Pan in the view's own axes; zoom mode clamps it in place to ±OfstDx / ±OfstDy.
     */
    public float Mx = 0.0f;//view中心在这个view世界中的位置.
    public float My = 0.0f;//view中心在这个view世界中的位置.
    /**
     * Mx/My rotated into the quad's frame by Roll and sent as the Move uniform, which the shader
     * doubles into clip units.
     */
    public float MoveX = 0.0f;//view中心在这个view世界中的位置.
    public float MoveY = 0.0f;//view中心在这个view世界中的位置.
    /**
     * Half of how far the scaled quad overhangs the view on one side, swapped to view axes for 90
     * and 270 degree rolls.
     */
    private float OfstDx = 0.0f;//lgscale Pos limit.
    private float OfstDy = 0.0f;//lgscale Pos limit.
    /**
     * In zoom mode, the first fit sets this so that lgScaleX comes out exactly 1; for example, a
     * 640x480 image in a 1920x1080 view gets 1.333.
     */
    public float lgScale = 1.0f;
    public float lgScaleX = 1.0f;
    public float lgScaleY = 1.0f;
    /**
     * Set by the Bitmap and YUV draws; the external-texture draw keeps the last values, which
     * start at 0.
     */
    private float ImgSizeW = 0.0f;
    private float ImgSizeH = 0.0f;
    /**
     * While true, zoom mode computes a fresh initial lgScale; it is cleared once all four sizes
     * are positive, and setting it back to true repeats the initial fit.
     */
    public boolean DefShow = true;
    ///===========gl20=================
    private FloatBuffer mVertexBuf = null;
    private FloatBuffer mColorBuf = null;
    /**
     * 0 means no linked program, and then all three drawSelf methods return -1 without drawing.
     */
    private int mProgram = 0;
    /**
     * Locations stay -1 until initShader resolves them against the linked program.
     */
    private int GpuaPosition = -1;
    private int GpuaTexCoord = -1;
    //fs_params
    private int GpuFsMode = -1;
    private int GpuFsTextureY = -1;
    private int GpuFsTextureU = -1;
    private int GpuFsTextureV = -1;
    //vs_params
    private int GpuVsRotate = -1;
    private int GpuVsRoll = -1;
    private int GpuVsScale = -1;
    private int GpuVsImgSize = -1;
    private int GpuVsScaleFit = -1;
    private int GpuVsMoveAxes = -1;
    //YUV Texture ID
    private int TextureYId = -1;
    private int TextureUId = -1;
    private int TextureVId = -1;
    private int TextureRGB = -1;
    //map
    private int vCount = 0;
    /**
     * Holds lgScale as it was at the start of the last setScaleAspectFit call.
     */
    private float mscl = 0.0f;
    private int drawSelfMode = ModeRGB;
    /**
     * Current mirror state: bit 0 selects the top-down table, bit 1 the left-right table;
     * mMirrorCode is the last request code applied.
     */
    private int mMirror = 0;
    private int mMirrorCode = 0;

    /**
     * Needs a current GL context, because it compiles shaders and generates texture names.
     */
    public lgRectangle(Context context) {
        vCount = lgCreatMap();
        // If the shaders fail, no textures are made and mProgram stays 0, so the draws return -1.
        if (initShader(context) != 0) return;
        TextureRGB = createTexture();
        TextureYId = createTexture();
        TextureUId = createTexture();
        TextureVId = createTexture();
        glEnable(GL_TEXTURE_2D);
    }

    /**
     * Frees the GL program and textures and drops the buffers; call it on the GL thread with the
     * context current. Afterwards mProgram is 0, so every drawSelf returns -1.
     */
    public void destroy() {
        synchronized (this) {
            if (mProgram != 0) {
                glDeleteProgram(mProgram);
                mProgram = 0;
            }
            if (TextureYId >= 0) {
                destroyTexture(TextureYId);
                TextureYId = -1;
            }
            if (TextureUId >= 0) {
                destroyTexture(TextureUId);
                TextureUId = -1;
            }
            if (TextureVId >= 0) {
                destroyTexture(TextureVId);
                TextureVId = -1;
            }
            if (TextureRGB >= 0) {
                destroyTexture(TextureRGB);
                TextureRGB = -1;
            }
            if (mVertexBuf != null) {
                mVertexBuf.clear();
                mVertexBuf = null;
            }
            if (mColorBuf != null) {
                mColorBuf.clear();
                mColorBuf = null;
            }
        }
    }

    public float getMoveX() {
        return MoveX;
    }

    public float getMoveY() {
        return MoveY;
    }

    public float getImgW() {
        return ImgSizeW;
    }

    public float getImgH() {
        return ImgSizeH;
    }

    public float getSclX() {
        return lgScaleX;
    }

    public float getSclY() {
        return lgScaleY;
    }

    /**
     * Current horizontal pan limit; only zoom mode updates it.
     */
    public float getOftDX() {
        return OfstDx;
    }

    public float getOftDY() {
        return OfstDy;
    }

    /**
     * Uploads a 4:2:0 planar frame into three luminance textures on units 0-2. flip() sets the
     * limit to the current position and rewinds, so each buffer must still have its position at
     * the end of the data it was filled with.
     */
    private void setTexture(Buffer ybuf, Buffer ubuf, Buffer vbuf, int w, int h) {
        ybuf.flip();
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, TextureYId);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);//minify
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);//magnify
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);//s == x
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);//t == y
        // Y plane at full size, for example 640x480, one byte per texel.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, w, h, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, ybuf);
        glUniform1i(GpuFsTextureY, 0);
        ubuf.flip();
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, TextureUId);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // U and V planes are half size in each direction: 640x480 gives 320x240, and an odd width
        // such as 641 rounds down to 320.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, w >> 1, h >> 1, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, ubuf);
        glUniform1i(GpuFsTextureU, 1);
        vbuf.flip();
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, TextureVId);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, w >> 1, h >> 1, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, vbuf);
        glUniform1i(GpuFsTextureV, 2);

    }

    //核心算法!!!
    public void setScaleAspectFit(int fitmode) {
        // Saves the incoming lgScale before zoom mode may reset or clamp it.
        mscl = lgScale;
        float usElseScl = 1.0f;

        // With unit scales the quad covers the whole view, whatever the image's aspect.
        if (fitmode == raatioNone) {
            lgScaleX = 1.0f;
            lgScaleY = 1.0f;
        } else if ((fitmode == raatioAspectFit)) {
            // With an unknown size this returns and the previous scales stay in force.
            if ((ImgSizeW <= 0.0f) || (ImgSizeH <= 0.0f))
                return;
            if ((ViewSizeW <= 0.0f) || (ViewSizeH <= 0.0f))
                return;
            //图片宽适应View宽.Y部分超出View区域时.Y缩放
            if ((ImgSizeH / ImgSizeW) < (ViewSizeH / ViewSizeW)) {
                lgScaleX = 1.0f;
                lgScaleY = ViewSizeW / ViewSizeH;
                if ((ImgSizeH / ImgSizeW) > (1.0f)) {
                    lgScaleY *= (ImgSizeH / ImgSizeW);
                    lgScaleX *= (ImgSizeH / ImgSizeW);
                }
            } else {
                lgScaleX = ViewSizeH / ViewSizeW;
                lgScaleY = 1.0f;
                if ((ImgSizeH / ImgSizeW) < (1.0f)) {
                    lgScaleY /= (ImgSizeH / ImgSizeW);
                    lgScaleX /= (ImgSizeH / ImgSizeW);
                }
            }
        } else if ((ScaleFit == raatioZoom)) {
            if (DefShow == true) {
                // Like the aspect-fit mode, a zero size keeps the previous scales, and DefShow
                // stays set until both sizes are known.
                if ((ImgSizeW <= 0.0f) || (ImgSizeH <= 0.0f) || (ViewSizeW <= 0.0f) || (ViewSizeH <= 0.0f))
                    return;
                DefShow = false;
                // For 640x480 in 1920x1080: 1080/480 = 2.25, 2.25*640 = 1440, and 1920/1440 =
                // 1.333, so the image height scale starts at 1.333.
                lgScale = ViewSizeW / ((ViewSizeH / ImgSizeH) * ImgSizeW);
                SclMin = 1.0f;
                Log.d(TAG, "LGSCALE==" + lgScale);
                Log.d(TAG, "setScaleAspectFit: ViewSizeW:" + ViewSizeW + "  ViewSizeH:" + ViewSizeH + "   ImgSizeH:" + ImgSizeH + "  ImgSizeW:" + ImgSizeW);
            }
            // Clamps to [1, SclMax]; with the default of 6, a pinch to 8 becomes 6 and one to 0.5
            // becomes 1.
            lgScale = (lgScale <= 1.0f ? (1.0f) : (lgScale >= SclMax ? (SclMax) : lgScale));
            // Roll 0 or 180 puts lgScale on Y; any other roll, including 45, takes the else
            // branch. For 640x480 in 1920x1080 at scale 1.333: lgScaleY = 1.333 and lgScaleX =
            // 1.333*0.5625*1.333 = 1.0.
            if (Roll % 180 == 0) {
                lgScaleY = (lgScale * usElseScl);
                lgScaleX = (ImgSizeW / ImgSizeH) * ViewSizeH / ViewSizeW * lgScale;
            } else {
                lgScaleY = (ImgSizeH / ImgSizeW) * ViewSizeH / ViewSizeW * lgScale;
                lgScaleX = (lgScale * usElseScl);
            }
            //==============Move Limit=================
            float OfstX = ((lgScaleX >= 1.0f) ? (lgScaleX - 1.0f) / 2.0f : 0);
            float OfstY = ((lgScaleY >= 1.0f) ? (lgScaleY - 1.0f) / 2.0f : 0);

            // Roll rotates the quad after it is translated, so for 90 and 270 the limits swap
            // axes. A roll that is not an exact multiple of 90, or is negative, matches no case
            // and keeps the previous limits.
            switch ((int) (Roll % 360.0f)) {
                case 0:
                    OfstDx = OfstX;
                    OfstDy = OfstY;
                    break;
                case 90:
                    OfstDx = OfstY;
                    OfstDy = OfstX;
                    break;
                case 180:
                    OfstDx = OfstX;
                    OfstDy = OfstY;
                    break;
                case 270:
                    OfstDx = OfstY;
                    OfstDy = OfstX;
                    break;
            }
            //========================================
            float cMx = Mx;
            float cMy = My;
            // Writes the clamped pan back into Mx/My, so a caller adding drag deltas cannot run
            // past the edge.
            cMx = (cMx >= OfstDx ? OfstDx : cMx <= -OfstDx ? -OfstDx : cMx);
            cMy = (cMy >= OfstDy ? OfstDy : cMy <= -OfstDy ? -OfstDy : cMy);
            Mx = cMx;
            My = cMy;
            // Rotates the pan by -Roll so that the shader's later Roll rotation lands it along the
            // view's axes. At 90 degrees, Mx = 0.1 gives Move (0, -0.1), which the shader turns
            // into +0.2 clip units along x.
            switch ((int) (Roll % 360.0f)) {
                case 0:
                    MoveX = cMx;
                    MoveY = cMy;
                    break;
                case 90:
                    MoveX = cMy;
                    MoveY = -cMx;
                    break;
                case 180:
                    MoveX = -cMx;
                    MoveY = -cMy;
                    break;
                case 270:
                    MoveX = -cMy;
                    MoveY = cMx;
                    break;
            }
        }
    }

    /**
     * Writes the static size shared by all instances. Call it whenever the view's pixel size
     * changes, since both fit modes return early while either value is 0.
     */
    public void ViewSizeChanged(int w, int h) {
        ViewSizeW = (float) w;
        ViewSizeH = (float) h;
    }

    /**
     * Returns 1, 2 or 3 for the path that drew last.
     */
    public int getDrawSelfMode() {
        return drawSelfMode;
    }

    /**
     * Draws one YUV frame of size w x h. It returns -1 with no program, a null plane or a size
     * below 1, and 0 after drawing.
     */
    public int drawSelf(Buffer ybuf, Buffer ubuf, Buffer vbuf, int w, int h) {
        synchronized (this) {
            if (mProgram == 0)
                return -1;
            if ((ybuf == null) || (ubuf == null) || (vbuf == null))
                return -1;
            if ((w < 1) || (h < 1))
                return -1;
            // The size is stored before the fit so that this frame's scales use it.
            ImgSizeW = w;
            ImgSizeH = h;
            setScaleAspectFit(ScaleFit);
            glUseProgram(mProgram);

            glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));
            glUniform1f(GpuVsRoll, (float) getRadiansWithDegrees(Roll));
            drawSelfMode = lgRectangle.ModeYUV;
            glUniform1i(GpuFsMode, ModeYUV);
            glUniform2f(GpuVsScale, lgScaleX, lgScaleY);
            glUniform1i(GpuVsScaleFit, ScaleFit);
            glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
            glUniform3f(GpuVsMoveAxes, MoveX, MoveY, 0.0f);
            // Called before the attribute pointers because it may replace mColorBuf; the pointer
            // must refer to the buffer that is in use.
            setColorBuf(Mirror);

            glVertexAttribPointer(GpuaPosition, 3, GL_FLOAT, false, 3 * 4, mVertexBuf);
            glVertexAttribPointer(GpuaTexCoord, 2, GL_FLOAT, false, 2 * 4, mColorBuf);
            glEnableVertexAttribArray(GpuaPosition);
            glEnableVertexAttribArray(GpuaTexCoord);

            // Comes after glUseProgram because the sampler uniforms set inside apply to the
            // current program.
            setTexture(ybuf, ubuf, vbuf, w, h);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, vCount);

            // Disabled again so that other GL code sharing the context does not inherit these
            // attribute arrays.
            glDisableVertexAttribArray(GpuaPosition);
            glDisableVertexAttribArray(GpuaTexCoord);
            glUseProgram(0);
            return 0;
        }
    }

    /**
     * Re-uploads the whole bitmap on unit 0 on every call, and takes its size and format from the
     * Bitmap.
     */
    private void setTexture(Bitmap mBitmap, int texId) {
        glActiveTexture(GL_TEXTURE0);//texure set
        glBindTexture(GL_TEXTURE_2D, texId);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);//X
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);//Y
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, mBitmap, 0);//build texture
    }

    /**
     * Keeps four orders of the quad's texture coordinates and loads the table at index mMirror &
     * 3. Table 1 swaps top and bottom, table 2 swaps left and right, and table 3 swaps both.
     */
    private void setColorBuf(int mirror) {
        float[][] vertices = new float[][]{{
                0.0f, 1.0f,//左下 p1
                0.0f, 0.0f,//左上 p2
                1.0f, 1.0f,//右下 p3
                1.0f, 0.0f //右上 p4
        },
                ///TopDown
                {
                        0.0f, 0.0f,//左上 p2
                        0.0f, 1.0f,//左下 p1
                        1.0f, 0.0f,//右上 p4
                        1.0f, 1.0f,//右下 p3
                },
                //左右互换
                {
                        1.0f, 1.0f,//右下 p3
                        1.0f, 0.0f,//右上 p4
                        0.0f, 1.0f,//左下 p1
                        0.0f, 0.0f //左上 p2
                },
                //左右互换,TopDown
                {
                        1.0f, 0.0f,//右上 p4
                        1.0f, 1.0f,//右下 p3
                        0.0f, 0.0f, //左上 p2
                        0.0f, 1.0f,//左下 p1
                }};
        // Each drawSelf passes Mirror, so a code is applied only when it differs from the last
        // one; a toggle code 4..6 thus toggles once, not on every frame.
        if (mMirrorCode == mirror) return;
        mMirrorCode = mirror;
        // 0~3 set the mirror state directly, 4~6 toggle bits of the current state
        switch (mirror) {
            case 0:
            case 1:
            case 2:
            case 3:
                mMirror = mirror;
                break;
            case 4:
                mMirror ^= 1;
                break;
            case 5:
                mMirror ^= 2;
                break;
            case 6:
                mMirror ^= 3;
                break;
            // A code outside 0..6 changes neither the state nor the buffer, but mMirrorCode has
            // already recorded it.
            default:
                return;
        }
        // A new direct buffer in native byte order, so GL reads the floats as written.
        ByteBuffer cbb = ByteBuffer.allocateDirect(vertices[mMirror & 0x03].length * 4); // Float.TYPEat sizeofbytes(4)
        cbb.order(ByteOrder.nativeOrder());//byte order sys device is system order
        mColorBuf = cbb.asFloatBuffer();//shift buffer to float buffer
        mColorBuf.put(vertices[mMirror & 0x03]);
        mColorBuf.position(0);
        Log.i(TAG, "setColorBuf: " + (mMirror & 0x03));
    }

    /**
     * Draws a Bitmap through the RGB path with the same return rules as the YUV draw.
     */
    public int drawSelf(Bitmap bitmap) {
        synchronized (this) {
            if (mProgram == 0)
                return -1;
            if (bitmap == null)
                return -1;
            // The image size comes from the bitmap on every call, so the fit follows bitmap size
            // changes.
            ImgSizeW = bitmap.getWidth();
            ImgSizeH = bitmap.getHeight();

            setScaleAspectFit(ScaleFit);
            glUseProgram(mProgram);

            glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));
            glUniform1f(GpuVsRoll, (float) getRadiansWithDegrees(Roll));
            drawSelfMode = lgRectangle.ModeRGB;
            glUniform1i(GpuFsMode, ModeRGB);
            glUniform2f(GpuVsScale, lgScaleX, lgScaleY);
            glUniform1i(GpuVsScaleFit, ScaleFit);
            glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
            glUniform3f(GpuVsMoveAxes, MoveX, MoveY, 0.0f);
            setColorBuf(Mirror);

            glVertexAttribPointer(GpuaPosition, 3, GL_FLOAT, false, 3 * 4, mVertexBuf);//param3--4byte
            glVertexAttribPointer(GpuaTexCoord, 2, GL_FLOAT, false, 2 * 4, mColorBuf);
            glEnableVertexAttribArray(GpuaPosition);//Enable Position
            glEnableVertexAttribArray(GpuaTexCoord);

            setTexture(bitmap, TextureRGB);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, vCount);

            glDisableVertexAttribArray(GpuaPosition);
            glDisableVertexAttribArray(GpuaTexCoord);
            glUseProgram(0);
            return 0;
        }
    }

    /**
     * Draws the external texture name given. Image sizes are kept from earlier draws; while they
     * are 0, aspect fit and the first zoom fit return before computing scales.
     */
    public int drawSelf(int _samplerExternalOES) {
        if (mProgram == 0)
            return -1;

        if (_samplerExternalOES < 0)
            return -1;
        setScaleAspectFit(ScaleFit);
        glUseProgram(mProgram);
        glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));
        glUniform1f(GpuVsRoll, (float) getRadiansWithDegrees(Roll));
        drawSelfMode = lgRectangle.ModeExt;
        glUniform1i(GpuFsMode, ModeExt);
        glUniform2f(GpuVsScale, lgScaleX, lgScaleY);
        glUniform1i(GpuVsScaleFit, ScaleFit);
        glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
        glUniform3f(GpuVsMoveAxes, MoveX, MoveY, 0.0f);
        setColorBuf(Mirror);
        glVertexAttribPointer(GpuaPosition, 3, GL_FLOAT, false, 3 * 4, mVertexBuf);
        glVertexAttribPointer(GpuaTexCoord, 2, GL_FLOAT, false, 2 * 4, mColorBuf);
        glEnableVertexAttribArray(GpuaPosition);
        glEnableVertexAttribArray(GpuaTexCoord);
        //=============set External Texture======>update SurfaceTextureOneFrame to texture===========
        glActiveTexture(GL_TEXTURE0);
        // Binds to unit 0 under the external target; the frame shown is whatever
        // SurfaceTexture.updateTexImage last latched into it.
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _samplerExternalOES);
        //=========================================
        glDrawArrays(GL_TRIANGLE_STRIP, 0, vCount);
        glDisableVertexAttribArray(GpuaPosition);
        glDisableVertexAttribArray(GpuaTexCoord);
        glUseProgram(0);
        return 0;
    }

    /**
     * Generates one texture name; it gets storage only on the first upload.
     */
    public static int createTexture() {
        int[] texture = new int[1];
        glGenTextures(1, texture, 0);
        return texture[0];
    }

    /**
     * Negative names are ignored, and GL itself ignores deleting name 0.
     */
    public static void destroyTexture(int tid) {
        if (tid < 0)
            return;
        int[] Tids = new int[1];
        Tids[0] = tid;
        glDeleteTextures(1, Tids, 0);
    }

    /**
     * Wraps the external texture name in a SurfaceTexture whose listener is called as each new
     * frame arrives.
     */
    public static SurfaceTexture createSurfaceTexture(int _samplerExternalOES, SurfaceTexture.OnFrameAvailableListener listener) {
        SurfaceTexture mSft = new SurfaceTexture(_samplerExternalOES);
        mSft.setOnFrameAvailableListener(listener);
        return mSft;
    }

    /**
     * Removes the listener before release so that no further frame callbacks reach it.
     */
    public static void destroySurfaceTexture(SurfaceTexture mSft) {
        if (mSft != null) {
            mSft.setOnFrameAvailableListener(null);
            mSft.release();
        }
    }

    /**
     * Builds the position buffer and the default texture-coordinate buffer, and returns the vertex
     * count.
     */
    private int lgCreatMap() {
        int count = 0;
        // Four corners at z = 0 in triangle-strip order, spanning -1..1 so that the unscaled quad
        // fills clip space.
        float[] vertices = new float[]{
                //V1 左下.0,
                -1.0f, 1.0f, 0.0f,
                //V2 左上.1,
                -1.0f, -1.0f, 0.0f,
                //V3 右下.2,
                1.0f, 1.0f, 0.0f,
                //V4 右上.3,
                1.0f, -1.0f, 0.0f,
        };
        // Matches table 0 in setColorBuf, so with Mirror and mMirrorCode both starting at 0, no
        // rebuild is needed before the first draw.
        float[] vertices1 = new float[]{
                0, 1,//左下 p1
                0, 0,//左上 p2
                1, 1,//右下 p3
                1, 0 //右上 p4
        };
        ///setVertices
        count = vertices.length / 3;
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);//4 byte in each Float
        vbb.order(ByteOrder.nativeOrder());///byte order sys device is system order
        mVertexBuf = vbb.asFloatBuffer();///cast to Float Buffer
        mVertexBuf.put(vertices);
        mVertexBuf.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(vertices1.length * 4); // Float.TYPEat sizeofbytes(4)
        cbb.order(ByteOrder.nativeOrder());//byte order sys device is system order
        mColorBuf = cbb.asFloatBuffer();//shift buffer to float buffer
        mColorBuf.put(vertices1);
        mColorBuf.position(0);
        return count;
    }

    /**
     * Returns 0 on success and -1 when no program could be built.
     */
    private int initShader(Context context) {
        String sVertexShader = null;
        String sFragmentShader = null;
        // With a context, the shaders come from the asset files vertex.c and fragment.c; with
        // null, the embedded strings are used.
        if (context != null) {
            sVertexShader = loadFromAssetsFile("vertex.c", context.getResources());
            sFragmentShader = loadFromAssetsFile("fragment.c", context.getResources());
        } else {
            sVertexShader = LG_VERTEX_SHADER;
            sFragmentShader = LG_FRAGMENT_SHADER;
        }
        mProgram = createProgram(sVertexShader, sFragmentShader);
        if (mProgram == 0) {
            return -1;
        }
        // The names must match the shader source. A missing or optimized-out uniform gives
        // location -1, and glUniform calls with -1 are ignored by GL.
        GpuaPosition = glGetAttribLocation(mProgram, "aPosition");
        GpuaTexCoord = glGetAttribLocation(mProgram, "aTexCoord");
        GpuFsMode = glGetUniformLocation(mProgram, "TextureMode");
        GpuFsTextureY = glGetUniformLocation(mProgram, "TextureY");
        GpuFsTextureU = glGetUniformLocation(mProgram, "TextureU");
        GpuFsTextureV = glGetUniformLocation(mProgram, "TextureV");
        GpuVsRotate = glGetUniformLocation(mProgram, "Rotate");
        GpuVsRoll = glGetUniformLocation(mProgram, "Roll");
        GpuVsScale = glGetUniformLocation(mProgram, "Scale");
        GpuVsImgSize = glGetUniformLocation(mProgram, "ImgSize");
        GpuVsScaleFit = glGetUniformLocation(mProgram, "ScaleFit");
        GpuVsMoveAxes = glGetUniformLocation(mProgram, "Move");
        return 0;
    }

    /**
     * Returns the compiled shader, or 0 if creation or compilation failed; on failure it logs the
     * info log and deletes the shader.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = glCreateShader(shaderType);
        if (shader != 0) {
            glShaderSource(shader, source);
            glCompileShader(shader);
            int[] compiled = new int[1];
            glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("ES20_ERROR", "Could not compile shader " + shaderType + ":");
                Log.e("ES20_ERROR", glGetShaderInfoLog(shader));
                glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Returns 0 if either shader fails or linking fails, otherwise the linked program.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }

        int program = glCreateProgram();
        if (program != 0) {
            glAttachShader(program, vertexShader);
            glAttachShader(program, pixelShader);
            glLinkProgram(program);
            int[] linkStatus = new int[1];
            glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GL_TRUE) {
                Log.e("ES20_ERROR", "Could not link program: ");
                Log.e("ES20_ERROR", glGetProgramInfoLog(program));
                glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Throws on any pending GL error, so a caller can use it to stop right after a failing call.
     */
    public static void checkGlError(String op) {
        int error = glGetError();
        if (error != GL_NO_ERROR) {
            Log.e("ES20_ERROR", op + ": glError:" + error + "->" + glGetString(error));
            throw new RuntimeException(op + ": glError " + error + " " + glGetString(error));
        }
    }

    /**
     * Returns the asset's text as UTF-8, or null after logging any exception.
     */
    public static String loadFromAssetsFile(String fname, Resources resources) {
        String result = null;
        try {
            InputStream is = resources.getAssets().open(fname);
            int ch = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            byte[] buff = baos.toByteArray();
            baos.close();
            is.close();
            result = new String(buff, "UTF-8");
            // Converts CRLF to LF so that asset files saved with Windows line endings give the
            // same source.
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: 90 degrees gives π/2, about 1.5708.
     */
    private static double getRadiansWithDegrees(double degrees) {
        return degrees / 180.0 * Math.PI;
    }

    /**
     * Positions are row vectors multiplied left to right, so the quad is scaled by Scale, then
     * shifted by 2*Move, then rotated by Roll. Move.x = 0.25 thus shifts by 0.5 clip units, a
     * quarter of the view width. Texture coordinates are centred, rotated by Rotate, flipped in y
     * and mapped back to 0..1.
     */
    private final static String LG_VERTEX_SHADER = "" +
            "precision highp float;\n" +
            "uniform float Rotate;\n" +
            "uniform float Roll;\n" +
            "uniform vec2 Scale;\n" +//按照原图尺寸为缩放
            "uniform vec2 ImgSize;\n" +//按照原图尺寸为缩放
            "uniform vec3 Move;\n" +
            "uniform int ScaleFit;\n" +
            "attribute vec3 aPosition;\n" +  //positon 注意使用3个分量！
            "attribute vec2 aTexCoord;\n" +  //inmut 接收从VertexArr 传入的材质Color
            "varying vec2 v_texCoord;\n" +  //out to Pixelshader!
            "void main() {\n" +
            "    highp mat4 MoveM4   = mat4(1.0,0.0,0.0,Move.x*2.0,  0.0,1.0,0.0,Move.y*2.0,  0.0,0.0,1.0,Move.z,  0.0,0.0,0.0,1.0);\n" +
            "    highp mat4 ScaleMat = mat4(Scale.x, 0.0, 0.0, 0.0, 0.0, Scale.y, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);\n" +
            "    highp mat4 RollM4   = mat4(cos(Roll), -sin(Roll), 0.0, 0.0, sin(Roll), cos(Roll), 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);\n" +
            "    gl_Position = vec4(aPosition,1) * ScaleMat * MoveM4 * RollM4;\n" +
            "    highp float lsin = sin(Rotate);\n" +
            "    highp float lcos = cos(Rotate);\n" +
            "    vec2 st = aTexCoord;\n" +
            "    highp float u = (aTexCoord.x-0.5)*2.0;\n" +
            "    highp float v = (aTexCoord.y-0.5)*2.0;\n" +
            "    highp float sx = u*lcos+v*lsin;\n" +
            "    highp float sy = -u*lsin+v*lcos;\n" +
            "    st.x = (sx + 1.0) / (1.0*2.0);\n" +
            "    st.y = (1.0 - sy) / (1.0*2.0);\n" +
            "    v_texCoord = st;\n" +
            "}\n";
    /**
     * Mode 1 samples TextureBitmap, which reads unit 0 because a sampler uniform defaults to 0.
     * Mode 2 subtracts 0.5 from each chroma sample and multiplies by a fixed matrix to get RGB.
     * Coordinates pushed outside 0..1 by Rotate are painted black.
     */
    private final static String LG_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform int TextureMode;\n" +
            "// 1.Bitmap\n" +
            "uniform sampler2D TextureBitmap;\n" +
            "// 2.YUV\n" +
            "uniform sampler2D TextureY;\n" +
            "uniform sampler2D TextureU;\n" +
            "uniform sampler2D TextureV;\n" +
            "// 3.RGB\n" +
            "uniform sampler2D TextureRGB;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "    highp vec4 pixelColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "    if(TextureMode == 1){\n" +
            "        pixelColor = texture2D(TextureBitmap, v_texCoord);\n" +
            "    }else if(TextureMode == 2){\n" +
            "        highp vec3 Yuv;\n" +
            "        Yuv.x = texture2D(TextureY, v_texCoord).r;\n" +
            "        Yuv.y = texture2D(TextureU, v_texCoord).r-0.5;\n" +
            "        Yuv.z = texture2D(TextureV, v_texCoord).r-0.5;\n" +
            "        highp vec3 Rgb = mat3(    1.0,      1.0,     1.0,\n" +
            "                                  0.0, -0.39465, 2.03211,\n" +
            "                              1.13983, -0.58080,     0.0) * Yuv;\n" +
            "        pixelColor = vec4(Rgb, 1.0);\n" +
            "    }\n" +
            "    if(v_texCoord.x > 1.0 || v_texCoord.x < 0.0 || v_texCoord.y > 1.0 || v_texCoord.y < 0.0){\n" +
            "        pixelColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "    }\n" +
            "    gl_FragColor = pixelColor;\n" +
            "}\n";

}
