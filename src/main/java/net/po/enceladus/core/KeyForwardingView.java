/*
 * AbsoluteLayout that hands key presses, key releases, touches and generic motion events straight
 * to the GameEngine it was built with, returning the engine's result as the consumed flag.
 */
package net.po.enceladus.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.AbsoluteLayout;

/*
    Layout that forwards key, touch and generic motion events to the engine.
 */

public final class KeyForwardingView extends AbsoluteLayout implements OnKeyListener {
    private GameEngine handler;

    /**
     * The engine must not be null, since every forwarding method calls it without a check.
     */
    public KeyForwardingView(Context context, GameEngine engine) {
        super(context);
        handler = engine;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return handler.handleKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return handler.handleKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return handler.handleTouch(event);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        return handler.handleGenericMotion(event);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves the event unconsumed, so registering this view as a key listener
        // doesn't stop onKeyDown and onKeyUp from receiving it.
        return false;
    }

 }
