/*
 * Single-method callback type that receives the new Color value when notified of a change.
 */
package net.po.enceladus.input.controls.picker;

import net.po.enceladus.scene.Color;

public interface ValueListener {
	void onValueChanged(final Color value);
}
