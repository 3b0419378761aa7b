// Stand-in for the MOGA controller library's Controller, the link to the controller's service app.
// There is no such service on this machine: nothing connects by itself, and every state reads 0
// (disconnected, the plain MOGA). The listener is kept, and whoever plays the controller hands its
// events to it, on the thread of the handler given with it, as the service does.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public final class Controller {
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_VERSION_MOGAPRO = 1;

	private static final Controller instance = new Controller();

	private ControllerListener listener;

	public static Controller getInstance(Context context) {
		return instance;
	}

	/** Binds the controller service; there is none to bind. */
	public boolean init() {
		return false;
	}

	public void setListener(ControllerListener listener, Handler handler) {
		this.listener = listener;
	}

	/** The service hears of the activity's pause and resume; there is no service to tell. */
	public void onPause() {
	}

	public void onResume() {
	}

	public int getState(int state) {
		return 0;
	}

	public void exit() {
		listener = null;
	}
}
