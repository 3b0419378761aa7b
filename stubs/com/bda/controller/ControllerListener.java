// Stand-in for the MOGA controller library's listener: the controller's keys, stick and state.
package com.bda.controller;

public interface ControllerListener {
	void onKeyEvent(q event);

	void onMotionEvent(s event);

	void onStateEvent(StateEvent event);
}
