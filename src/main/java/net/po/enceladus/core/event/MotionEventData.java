/*
 * Reads position, axis, action, source and device id from an Android MotionEvent when one is set,
 * and otherwise falls back to the controller object or to fixed values.
 */
package net.po.enceladus.core.event;

import android.annotation.TargetApi;
import android.view.MotionEvent;

import com.bda.controller.s;

public final class MotionEventData {
	public MotionEvent event;
	public s controller;
	/**
	 * This is the same 0x10000 bit that KeyEventData ORs into controller device ids.
	 */
	private long deviceIdBase = 65536L;

	public final long getDeviceId() {
		return event != null ? event.getDeviceId() : controller.a()
				| deviceIdBase;
	}

	public final int getAction() {
		return event != null ? event.getAction() : 2;
	}

	public final float getX() {
		return event != null ? event.getX() : controller.c();
	}

	public final float getY() {
		return event != null ? event.getY() : controller.d();
	}

	@TargetApi(9)
	public final int getSource() {
		return event != null ? event.getSource() : 16777232;
	}

	@TargetApi(12)
	public final float getAxisValue(int axis) {
		return event != null ? event.getAxisValue(axis) : controller
				.a(axis);
	}
}
