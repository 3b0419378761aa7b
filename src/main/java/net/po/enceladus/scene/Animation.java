/*
 * Scene object placed at the origin that holds an animation's progress, timestamp and loop
 * settings.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render.NumberRenderer;

public final class Animation extends SceneObject2 {

	private float progress = 0.0f;

	public long timestamp = 0;

	public boolean looping = true;

	public int loopCount = 1;

	public Animation(float xPos, float YPos) {
		// The object always starts at (0, 0), whatever position is passed.
		super(NumberRenderer.INSTANCE, 0.0f, 0.0f);
	}

	public final float getProgress() {
		return progress;
	}

	public final void setProgress(float p) {
		progress = p;
	}
}
