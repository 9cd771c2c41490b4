/*
 * Stand-in for the Cocos2d-x engine's Java activity (the engine host is not in this project).
 * Its content is a FrameLayout holding a GLSurfaceView; runOnGLThread runs tasks in order on one
 * thread that plays the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    private static final ExecutorService GL_THREAD =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
    private static Context sContext;

    protected FrameLayout mFrameLayout;
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new GLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }

    /** The GL thread itself, for the host that drives the engine. */
    public static ExecutorService getGLThread() {
        return GL_THREAD;
    }
}
