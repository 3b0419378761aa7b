/*
 * Final subclass of Wrapper that hands its int straight to Wrapper's constructor.
 */
package net.po.enceladus.core.base;

public final class FinalWrapper extends Wrapper {
	public FinalWrapper(int _val) { super(_val); }
}
