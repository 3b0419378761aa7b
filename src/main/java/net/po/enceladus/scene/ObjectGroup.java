/*
 * Groups the given scene objects as children of one object at the origin, marked dirty.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render.SpriteGroupRenderer;

public final class ObjectGroup extends SceneObject2 {
	public SceneObject2[] children;

	public ObjectGroup(SceneObject2[] objects) {
		super(SpriteGroupRenderer.INSTANCE, 0.0f, 0.0f, 0.0f);
		children = objects;
		dirty = true;
	}
}
