// Stand-in for the MOGA controller's key event (obfuscated name in this build).
package com.bda.controller;

public interface q {
	int a();

	int b();

	int c();
}
