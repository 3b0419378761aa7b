/*
 * Sets up a GL surface whose pixel format and EGL configuration follow the requested depth code.
 * Every key, touch and generic motion event then goes unchanged to the GameEngine given at
 * construction, and its handled flag is returned to the view system.
 */
package net.po.enceladus.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

final class GameSurfaceView extends GLSurfaceView {

    private GameEngine inputHandler;

    public GameSurfaceView(Context context, GameEngine handler, int minDepth, boolean useDepth) {
        super(context);

        // A code of 3 selects RGB_888 and 1 selects RGBA_8888; any other value, such as 0 or 2,
        // falls back to RGB_565.
        if ((minDepth == 3) || (minDepth == 1)) {
            if (minDepth == 3) {
                this.getHolder().setFormat(PixelFormat.RGB_888);
            } else if (minDepth == 1) {
                this.getHolder().setFormat(PixelFormat.RGBA_8888);
            }
        } else {
            this.getHolder().setFormat(PixelFormat.RGB_565);
        }
        this.setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, minDepth, GameSettings.minTouchSize, 0, useDepth));
        // setPreserveEGLContextOnPause exists only from API level 11, so older platforms skip the
        // call.
        if (GameSettings.sdkVersion >= 11) {
            this.setPreserveEGLContextOnPause(true);
        }
        this.inputHandler = handler;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return inputHandler.handleKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return inputHandler.handleKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return inputHandler.handleTouch(event);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        return inputHandler.handleGenericMotion(event);
    }

}
