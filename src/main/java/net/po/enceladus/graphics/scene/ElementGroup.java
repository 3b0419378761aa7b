/*
 * Groups child controls at zero position and size under the shared group sprite; setting its dirty
 * flag sets the same flag on each child control.
 */
package net.po.enceladus.graphics.scene;

import java.util.ArrayList;
import java.util.Iterator;

import net.po.enceladus.sprite.GroupSprite;

public final class ElementGroup extends ControlGroup {

	public ElementGroup() {
		super(GroupSprite.instance, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
	}

	@Override
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;

		// pass the flag on to every child control
		Iterator iterator = ((ArrayList) this.children).iterator();
		while (iterator.hasNext()) {
			((InputControl) iterator.next()).setDirty(dirty);
		}
	}
}
