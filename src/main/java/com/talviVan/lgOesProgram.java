/*
 * Draws the newest frame of a SurfaceTexture, held in an external OES texture, across the whole
 * viewport. surfaceCreated must run first on the GL thread. It builds the shader program, looks up
 * its attribute and uniform locations, and creates the texture. getTextureId then hands that
 * texture id out, so a SurfaceTexture can be made on it. After the caller has latched a frame,
 * drawFrame copies the SurfaceTexture's transform matrix into a reused array, draws a four-vertex
 * strip and unbinds everything again. drawFrame does nothing while no program has been built.
 */
package com.talviVan;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Draws a SurfaceTexture's current image (an external OES texture, such as the hardware decoder's
 * output) over the whole viewport. Every call needs the GL context current on the calling thread.
 */
public class lgOesProgram {
    /**
     * Positions go straight through as clip-space coordinates. The two-float texture coordinates
     * reach the shader with z = 0 and w = 1, as GL fills missing attribute components that way, so
     * uTexMatrix can map the 0..1 square onto the part of the buffer to sample.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * An external texture can only be sampled through samplerExternalOES, and that type needs the
     * GL_OES_EGL_image_external extension line.
     */
    private static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    // full-screen strip: bottom-left, bottom-right, top-left, top-right
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Corners are in the same order as VERTICES, so the image's (0,0) lands at the screen's
     * bottom-left before uTexMatrix adjusts it.
     */
    private static final float[] TEXCOORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * 0 means no program yet; drawFrame returns at once while it holds.
     */
    private int mProgram = 0;
    /**
     * Stays -1 until surfaceCreated creates the texture.
     */
    private int mTextureId = -1;
    private int aPosition = -1;
    private int aTexCoord = -1;
    private int uTexMatrix = -1;
    /**
     * Filled again on every drawFrame by getTransformMatrix rather than allocated per frame.
     */
    private final float[] mTexMatrix = new float[16];
    /**
     * Direct, native-order buffers, because glVertexAttribPointer reads these client-side arrays
     * straight from memory.
     */
    private final FloatBuffer mVertexBuf = floatBuffer(VERTICES);
    private final FloatBuffer mTexBuf = floatBuffer(TEXCOORDS);

    /** Builds the program and the external texture. */
    public void surfaceCreated() {
        mProgram = lgRectangle.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPosition = glGetAttribLocation(mProgram, "aPosition");
        aTexCoord = glGetAttribLocation(mProgram, "aTexCoord");
        uTexMatrix = glGetUniformLocation(mProgram, "uTexMatrix");

        mTextureId = lgRectangle.createTexture();
        // External textures bind to GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D. They allow only
        // LINEAR or NEAREST filtering without mipmaps and only CLAMP_TO_EDGE wrapping, which is
        // why exactly these parameters are set.
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /** The texture to build the SurfaceTexture on. */
    public int getTextureId() {
        return mTextureId;
    }

    /** Draws the image that the SurfaceTexture latched last (updateTexImage). */
    public void drawFrame(SurfaceTexture sft) {
        if (mProgram == 0) return;
        // Read on every frame, because the matrix can change with each frame the SurfaceTexture
        // latches.
        sft.getTransformMatrix(mTexMatrix);
        glUseProgram(mProgram);
        // sTexture is never set, so it keeps its default of unit 0, which is the unit activated
        // here.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        glUniformMatrix4fv(uTexMatrix, 1, false, mTexMatrix, 0);
        // The stride 2 * 4 is two floats of 4 bytes each per vertex.
        glVertexAttribPointer(aPosition, 2, GL_FLOAT, false, 2 * 4, mVertexBuf);
        glVertexAttribPointer(aTexCoord, 2, GL_FLOAT, false, 2 * 4, mTexBuf);
        glEnableVertexAttribArray(aPosition);
        glEnableVertexAttribArray(aTexCoord);
        // Four vertices make two triangles, which cover the viewport from -1 to 1 on both axes.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled and the texture and program unbound, so other drawing on the
        // same context does not pick up this state.
        glDisableVertexAttribArray(aPosition);
        glDisableVertexAttribArray(aTexCoord);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        glUseProgram(0);
    }

    private static FloatBuffer floatBuffer(float[] v) {
        FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // float.
        b.put(v).position(0);
        return b;
    }
}
