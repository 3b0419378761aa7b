/*
 * Base type for renderers. A subclass overrides render for the GL10 fixed-function path and
 * renderShader for the shader path; both are empty here. A subclass sets usesShaders when it
 * supplies renderShader, and its size and label are read through final getters.
 */
package net.po.enceladus.render;

import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;

public abstract class BaseRenderer {

	/** Set by renderers that implement {@link #renderShader}. */
	public boolean usesShaders = false;
	
	private String name = "no-name";
	protected float width;
	protected float height;
	protected String label = "";
	
	public void render(SceneObject2 obj, RenderContext ctx) {}
	public void renderShader(SceneObject2 obj, RenderContext ctx) {}

	public final float getHeight2() { return height; }
	public final float getWidth2() { return width; }
	@Override
	public String toString() {
		return name + "(" + getClass() + ")";
	}
	
	public final String getLabel() {
		return label;
	}
}
