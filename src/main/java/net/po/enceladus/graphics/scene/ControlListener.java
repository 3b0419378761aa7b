/*
 * Receives the selection and deselection callbacks fired by InputControl's notify methods.
 */
package net.po.enceladus.graphics.scene;

public interface ControlListener {
	public abstract void onSelected(InputControl control);
	public abstract void onDeselected(InputControl control);
}
