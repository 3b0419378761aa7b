/*
 * Draws a colour picker through the shader path only; render does nothing. renderShader draws the
 * background first, then both markers. Each marker is drawn by the knob renderer while the picker
 * is active and either pressed2 (secondary marker) or dragging (cursor marker) is set, and by the
 * overlay renderer otherwise.
 */
package net.po.enceladus.sprite;

import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.graphics.scene.ColorPicker;

public final class ShadedQuadSprite extends BaseRenderer {
	
	/**
	 * Created eagerly and reachable only through getInstance, since the constructor is private.
	 */
	private static final ShadedQuadSprite instance = new ShadedQuadSprite();
	
	private ShadedQuadSprite() {
		usesShaders = true;
	}
	
	public static final ShadedQuadSprite getInstance() {
		return instance;
	}

	@Override
	public final void render(SceneObject2 object, RenderContext context) {
	}

	@Override
	public final void renderShader(SceneObject2 object, RenderContext context) {
		ColorPicker picker = (ColorPicker) object;
		
		picker.background.renderShader(picker, context);
		if (picker.isActive() && picker.pressed2) {
			picker.knob.renderShader(picker.secondaryMarker, context);
		} else {
			picker.overlay.renderShader(picker.secondaryMarker, context);
		}
		if (picker.isActive() && picker.dragging) {
			picker.knob.renderShader(picker.cursorMarker, context);
		} else {
			picker.overlay.renderShader(picker.cursorMarker, context);
		}
	}
}
