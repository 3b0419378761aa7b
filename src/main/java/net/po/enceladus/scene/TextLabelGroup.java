/*
 * Scene object drawn by the shared text renderer that holds a caller-supplied label array and
 * returns it as its children; it starts dirty.
 */
package net.po.enceladus.scene;

import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.render.TextRenderer;
import net.po.enceladus.command.FontData;

public final class TextLabelGroup extends SceneObject2 {
	public TextLabel2[] labels;

	public FontData font;

	public TextLabelGroup(TextLabel2[] text) {
		super(TextRenderer.INSTANCE, 0.0f, 0.0f, 0.0f);
		this.labels = text;
		this.dirty = true;
		this.font = ObjectLoader.getCurrentObject();
	}

	@Override
	public final SceneObject2[] getChildren() {

		return labels;
	}
}
