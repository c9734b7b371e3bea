/*
 * Hosts the OpenGL ES 2.0 surface the native player draws into. The constructor publishes itself
 * and its renderer in static fields and registers a native render callback that requests a frame,
 * since rendering happens only when dirty. The renderer passes GL init, resize and draw to the
 * native layer, then sets the viewport from a rectangle fed by PhotoViewAttacher zoom changes.
 * Destroying the surface uninitialises native GL.
 */
package com.selritro.xabapp.huamai;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.huamaitel.api.HMCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import uk.co.senab.photoview.gestures.PhotoViewAttacher;

class PlayGLSurfaceView extends GLSurfaceView implements
        PhotoViewAttacher.OnMatrixChangedListener {

    public static PlayRenderer playRenderer;
    /**
     * Holds the most recently constructed instance; HuamaiPlayView attaches its zoom handling to
     * it.
     */
    public static PlayGLSurfaceView playGLSurfaceView;

    public PlayGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        playGLSurfaceView = this;
        setEGLContextClientVersion(2);

        playRenderer = new PlayRenderer();

        setRenderer(playRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        MainApp.getJni().setRenderCallback(new HMCallback.RenderCallback() {

            @Override
            public void onRequest() {
                requestRender();
            }
        });
    }

    @Override
    public void onMatrixChanged(Matrix matrix, RectF rect) {
        int left = (int) rect.left;
        int top = (int) rect.top;
        int right = (int) rect.right;
        int bottom = (int) rect.bottom;
        Log.e("PlayRenderer", "==1== " + left + ", " + top + ", " + right + ", " + bottom);
        // Only rectangles whose left and top are at or before the origin are applied: (-50, -30,
        // 1130, 650) is used, (10, 0, …) is ignored.
        if (left <= 0 && top <= 0) {
            playRenderer.setRect(left, top, right, bottom);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        MainApp.getJni().gLUninit();
    }

    /**
     * 在屏幕上绘制图形控件
     */
    class PlayRenderer implements GLSurfaceView.Renderer {
        public GL10 gl10 = null;

        int lastY = -1;
        int lasti2 = -1;
        int width0 = 0;
        int height0 = 0;
        int minT2 = 0;
        private int left = 0;
        private int top = 0;
        private int width = 0;
        private int height = 0;

        /** Called on the UI thread (zoom) and the GL thread; onDrawFrame reads the rect under the same lock. */
        public synchronized void setRect(int left, int top, int right, int bottom) {
            // Top is then recomputed from the bottom edge: with height0 720 and bottom 810, top
            // becomes -90.
            this.left = left;
            this.top = top;
            this.width = right - left;
            this.height = bottom - top;
            // GL视口的y从底边算起
            this.top = -Math.abs(bottom - height0);
            Log.e(PlayRenderer.class.getSimpleName(), "==2== " + this.left + ", " + this.top + ", " + width + ", " + height);
        }

        /**
         * Viewport变换了，就会通知这个函数
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width0, int height0) {
            Log.e(PlayRenderer.class.getSimpleName(), "onSurfaceChanged: " + width0 + " " + height0);
            gl.glViewport(0, 0, width0, height0);
            MainApp.getJni().gLResize(width0, height0);
            gl10 = gl;
            this.width0 = width0;
            this.height0 = height0;
            lastY = 0;
            // Resets the viewport to the full surface; bottom equals height0, so top becomes 0.
            setRect(0, 0, width0, height0);
        }

        /**
         * 不断渲染这个图层，不断贴图
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            // The first frame returns without native rendering.
            if (isFirstIn) {
                isFirstIn = false;
                return;
            }
            MainApp.getJni().gLRender();
            synchronized (this) {
                // Uses the GL object saved in onSurfaceChanged.
                gl10.glViewport(left, top, width, height);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            MainApp.getJni().gLInit();
        }
    }

    /**
     * Cleared by the renderer's first onDrawFrame.
     */
    private boolean isFirstIn = true;

}
