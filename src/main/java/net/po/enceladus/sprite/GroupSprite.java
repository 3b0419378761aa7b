/*
 * Draws an element group by handing each child control whose dirty flag is set to that control's
 * own clipRegion renderer, in list order. render does this through the fixed-function path and
 * renderShader through the shader path. Children that are not dirty are skipped, and the renderer
 * keeps no state besides its shared instance.
 */
package net.po.enceladus.sprite;

import java.util.ArrayList;

import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.graphics.scene.ElementGroup;
import net.po.enceladus.graphics.scene.InputControl;

public final class GroupSprite extends BaseRenderer {
	
	public static GroupSprite instance = new GroupSprite();
	
	private GroupSprite() {
		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 object, RenderContext context) {
		ElementGroup group = (ElementGroup) object;
		for (InputControl control : (ArrayList<InputControl>) group.children) {
			if (control.dirty) {
				control.clipRegion.render(control, context);
			}
		}
	}

	@Override
	public final void renderShader(SceneObject2 object, RenderContext context) {
		ElementGroup group = (ElementGroup) object;
		for (InputControl control : (ArrayList<InputControl>) group.children) {
			if (control.dirty) {
				control.clipRegion.renderShader(control, context);
			}
		}
	}

}
