package net.po.enceladus.scene;

import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.render.DigitRenderer;
import net.po.enceladus.command.FontData;

public final class AnimationSet extends SceneObject2
{
	/** Array mit Keyframes. */
	public Animation[] keyframes;
	public FontData easing;

	/**
	 * Erzeugt eine neue Animation.
	 * 
	 * @param keyframes
	 *            Array mit Animationsobjekten (Die Keyframes).
	 */
	public AnimationSet(Animation[] keyframes)
	{
		super(DigitRenderer.instance, 0.0f, 0.0f, 0.0f);
		// The array is kept by reference, not copied.
		this.keyframes = keyframes;
		dirty = true;
		// Easing is captured once here. A later current object of the ObjectLoader is not picked
		// up.
		easing = ObjectLoader.getCurrentObject();
	}
}
