/*
 * Reads key code, character, action and device id from an Android KeyEvent when one is set, and
 * otherwise falls back to the controller object.
 */
package net.po.enceladus.core.event;

import android.view.KeyEvent;

import com.bda.controller.q;

public final class KeyEventData {
	public KeyEvent keyEvent;
	public q controller;

	public final int getKeyCode() {
		return keyEvent != null ? keyEvent.getKeyCode() : controller.c();
	}

	/**
	 * There is no controller fallback here, so the result is 0 whenever keyEvent is null.
	 */
	public final int getUnicodeChar() {
		return keyEvent != null ? keyEvent.getUnicodeChar() : 0;
	}

	public final int getAction() {
		return keyEvent != null ? keyEvent.getAction() : controller.b();
	}

	public final long getDeviceId() {
		// Controller ids get bit 16 set, so a controller value of 3 becomes 65539.
		return keyEvent != null ? keyEvent.getDeviceId() : controller.a()
				| 0x10000L;
	}
}
