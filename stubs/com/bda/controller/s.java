// Stand-in for the MOGA controller's motion event (obfuscated name in this build).
package com.bda.controller;

public interface s {
	/**
	 * The controller reports a single pointer, id 0.
	 */
	static int b() {
		return 0;
	}

	int a();

	float a(int axis);

	float b(int pointerIndex);

	float c(int pointerIndex);

	float c();

	float d();
}
