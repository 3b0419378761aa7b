package net.po.enceladus.scene;

import net.po.enceladus.render.NumberRenderer2;

public final class AnimatedValue extends SceneObject2 {

	public long startTime;
	public long endTime;
	public long elapsed;
	public int steps;
	private float progress;

	public AnimatedValue(float x, float y) {
		super(NumberRenderer2.INSTANCE, 0.0f, 0.0f);

		this.startTime = 0;
		this.endTime = 0;
		this.elapsed = 0;
		// Defaults to 8 steps.
		this.steps = 8;
		this.progress = 0.0f;
	}

	public final float getProgress() {
		return progress;
	}

	public final void setProgress(float value) {
		// The value is stored as given, with no clamping.
		progress = value;
	}

}
