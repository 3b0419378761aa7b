// Stand-in for the MOGA controller library's state event: connection and low battery.
package com.bda.controller;

public interface StateEvent {
	int STATE_CONNECTION = 1;
	int STATE_POWER_LOW = 2;

	int ACTION_DISCONNECTED = 0;
	int ACTION_CONNECTED = 1;
	int ACTION_TRUE = 1;

	int getState();

	int getAction();
}
