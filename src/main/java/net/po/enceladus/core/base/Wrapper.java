/*
 * Base wrapper whose constructor takes an int and keeps none of it.
 */
package net.po.enceladus.core.base;

public class Wrapper {
	public Wrapper(int _val) { }
}
