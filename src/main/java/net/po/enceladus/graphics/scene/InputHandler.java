/*
 * The contract for receiving key and motion events. Each method returns whether it consumed the
 * event; key and axis forwarding in ControlGroup stops at the first active child that returns
 * true.
 */
package net.po.enceladus.graphics.scene;

import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;

/**
 * Interface for handling input events
 */
public interface InputHandler {
	public abstract boolean onKeyDown(KeyEventData key);
	public abstract boolean onTouchDown(MotionEventData motion);
	public abstract boolean onKeyUp(KeyEventData key);
	public abstract boolean onTouchUp(MotionEventData motion);
	public abstract boolean onTouchCancel(MotionEventData motion);
	public abstract boolean onTouchDragged(MotionEventData motion);
	public abstract boolean onTouchMoved(MotionEventData motion);	
}
