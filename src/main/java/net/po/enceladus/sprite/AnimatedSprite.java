/*
 * Draws a button-like text shape. The shape's state picks which vertex buffer pair the clip uses,
 * which optional effect draws first and which tint the label gets. The label is then placed on the
 * clip and drawn by its own renderer. render and renderShader use the same state table: the first
 * calls each effect's render, the second its renderShader, and a disabled shape is always treated
 * as state 3. Effects are set from outside and kept across calls, and a selected state-1 shape has
 * its label scale raised for one draw and put back before returning.
 */
package net.po.enceladus.sprite;

import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.TextShape;

public final class AnimatedSprite extends BaseRenderer {
	
	/**
	 * Label tints by state: idle for 0, run for 1 and 4, walk for 2, and jump for 3 and for
	 * disabled shapes; in renderShader, state 0 takes the run tint instead whenever a head effect
	 * is set.
	 */
	private Color idleTint = Color.LIGHT_GRAY;
	private Color walkTint = Color.WHITE;
	private Color runTint = Color.WHITE;
	private Color jumpTint = Color.DARK_GRAY;
	
	/**
	 * Optional effects drawn before the label: head in state 0, body in states 1 and 4, tail in 2
	 * and feet in 3, each skipped while null; the overlay is drawn in state 1 only while the shape
	 * is touched.
	 */
	private TextureSprite headEffect = null;
	private TextureSprite bodyEffect = null;
	private TextureSprite tailEffect = null;
	private TextureSprite feetEffect = null;
	private TextureSprite overlayEffect = null;
	
	public AnimatedSprite() {
		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 clip, RenderContext context) {
		TextShape textShape = (TextShape) clip;
		TextLabel2 label = textShape.getLabel2();
		
		// Scale is read before the switch so the 1.3x enlargement for a selected state-1 shape can
		// be undone at the end; for example, scale 1.0 draws the label at 1.3 and then goes back
		// to 1.0.
		float scale = label.getScale();
		
		boolean enabled = textShape.isEnabled();
		// An enabled shape whose state is outside 0 to 4 matches no case below, so the clip's
		// buffers and the label's colour stay as they were and only the placement and label draw
		// run.
		byte state = textShape.getState();
		
		// a disabled shape is drawn in state 3
		switch (!enabled ? (byte) 3 : state) {
			case 0:
				// Only an uploaded clip has its vertexData and bufferId switched to this state's
				// buffer pair; otherwise both keep their current values for the effect to use.
				if (clip.uploaded) {
					clip.vertexData = textShape.normalBuffer;
					clip.bufferId = textShape.normalAttribute;
				}
				if (headEffect != null) {
					headEffect.render(clip, context);
				}
				label.setColor2(idleTint);
				break;
			case 1:
				if (clip.uploaded) {
					clip.vertexData = textShape.texCoordBuffer;
					clip.bufferId = textShape.texCoordAttribute;
				}
				if (bodyEffect != null) {
					bodyEffect.render(clip, context);
				}
				label.setColor2(runTint);
				if (textShape.selected2) {
					label.setScale(scale * 1.3f);
				}
				if (textShape.touched) {
					// The uploaded flag is cleared only while the overlay draws, so the overlay
					// sees a clip that is not uploaded, and the saved value is put back for the
					// label draw and later frames.
					boolean uploadState = clip.uploaded;
					clip.uploaded = false;
					overlayEffect.render(clip, context);
					clip.uploaded = uploadState;
				}
				break;
			case 2:
				if (clip.uploaded) {
					clip.vertexData = textShape.positionBuffer;
					clip.bufferId = textShape.positionAttribute;
				}
				if (tailEffect != null) {
					tailEffect.render(clip, context);
				}
				label.setColor2(walkTint);
				break;
			case 3:
				if (clip.uploaded) {
					clip.vertexData = textShape.tangentBuffer;
					clip.bufferId = textShape.tangentAttribute;
				}
				if (feetEffect != null) {
					feetEffect.render(clip, context);
				}
				label.setColor2(jumpTint);
				break;
			case 4:
				if (clip.uploaded) {
					clip.vertexData = textShape.texCoordBuffer;
					clip.bufferId = textShape.texCoordAttribute;
				}
				if (bodyEffect != null) {
					bodyEffect.render(clip, context);
				}
				label.setColor2(runTint);
				break;
		}
		
		// offset the label
		if (label.alignment == 2) {
			label.x = clip.x + ((clip.right) * 0.5f);
			label.y = clip.y + ((clip.top) * 0.5f);
		} else {
			label.x = clip.x;
			label.y = clip.y;
		}
		label.clipRegion.render(label, context);
		// Restores the scale read at entry, so the state-1 enlargement never carries into the next
		// draw.
		label.setScale(scale);
	}

	@Override
	public final void renderShader(SceneObject2 clip, RenderContext context) {
		TextShape textShape = (TextShape) clip;
		TextLabel2 label = textShape.getLabel2();
		
		boolean enabled = textShape.isEnabled();
		float scale = label.getScale();
		byte state = textShape.getState();
		
		// a disabled shape is drawn in state 3
		switch (!enabled ? (byte) 3 : state) {
			case 0:
				if (clip.uploaded) {
					clip.vertexData = textShape.normalBuffer;
					clip.bufferId = textShape.normalAttribute;
				}
				// Unlike render, state 0 here gives the label the run tint when a head effect is
				// drawn and keeps the idle tint only when there is none.
				if (headEffect != null) {
					headEffect.renderShader(clip, context);
					label.setColor2(runTint);
				} else {
					label.setColor2(idleTint);
				}
				break;
			case 1:
				if (clip.uploaded) {
					clip.vertexData = textShape.texCoordBuffer;
					clip.bufferId = textShape.texCoordAttribute;
				}
				if (bodyEffect != null) {
					
					bodyEffect.renderShader(clip, context);
				}
				label.setColor2(runTint);
				if (textShape.selected2) {
					label.setScale(scale * 1.3f);
				}
				if (textShape.touched) {
					boolean uploadState = clip.uploaded;
					clip.uploaded = false;
					overlayEffect.renderShader(clip, context);
					clip.uploaded = uploadState;
				}
				break;
			case 2:
				if (clip.uploaded) {
					clip.vertexData = textShape.positionBuffer;
					clip.bufferId = textShape.positionAttribute;
				}
				
				
				if (tailEffect != null) {
					tailEffect.renderShader(clip, context);
				}
				label.setColor2(walkTint);
				break;
			case 3:
				if (clip.uploaded) {
					clip.vertexData = textShape.tangentBuffer;
					clip.bufferId = textShape.tangentAttribute;
				}
				
				if (feetEffect != null) {
					feetEffect.renderShader(clip, context);
				}
				label.setColor2(jumpTint);
				break;
			case 4:
				if (clip.uploaded) {
					clip.vertexData = textShape.texCoordBuffer;
					clip.bufferId = textShape.texCoordAttribute;
				}
				
				if (bodyEffect != null) {
					bodyEffect.renderShader(clip, context);
				}
				label.setColor2(runTint);
				break;
		}
		
		
		// offset the label
		if (label.alignment == 2) {
			label.x = clip.x + ((clip.right) * 0.5f);
			label.y = clip.y + ((clip.top) * 0.5f);
		} else {
			label.x = clip.x;
			label.y = clip.y;
		}
		
		label.clipRegion.renderShader(label, context);
		label.setScale(scale);
	}

	/**
	 * Each setter replaces the effect for its states; null turns off the head, body, tail or feet
	 * effect for those states.
	 */
	public final void setFeetEffect(TextureSprite effect) {
		feetEffect = effect;
	}

	public final void setBodyEffect(TextureSprite effect) {
		bodyEffect = effect;
	}

	public final void setHeadEffect(TextureSprite effect) {
		headEffect = effect;
	}

	public final void setOverlayEffect(TextureSprite effect) {
		overlayEffect = effect;
	}

	public final void setTailEffect(TextureSprite effect) {
		tailEffect = effect;
	}
	
	public final TextureSprite getBodyEffect() {
		return bodyEffect;
	}
	
}
