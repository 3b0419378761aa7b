package net.po.enceladus.core;

import android.app.Activity;
import android.view.KeyEvent;

import com.amazon.device.ads.AdLayout;

/**
 * Ad layout that forwards key events to the engine.
 */
final class AdKeyForwardingLayout extends AdLayout {

    private GameEngine inputHandler;

    /**
     * Key presses on the ad view go to the engine, when one is set, instead of the ad, and the
     * engine's result is returned as the consumed flag.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return inputHandler != null ? inputHandler.handleKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return inputHandler != null ? inputHandler.handleKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
    }

    /**
     * Protected in a final class, so only code in this package can create it.
     */
    protected AdKeyForwardingLayout() {
        super((Activity) null);
    }
}
