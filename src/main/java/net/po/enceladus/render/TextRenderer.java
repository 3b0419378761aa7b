/*
 * Draws each label of a TextLabelGroup glyph by glyph, using the group's font or, when that is
 * null, the currently loaded font. render uses GL10 calls and renderShader uses programS. Both
 * bind the font atlas and vertex data once, then for each eligible label set its colour and scale
 * and walk its characters. Along the way they advance along the line and start a new line at each
 * newline. Blending follows the group's needsUpload flag rather than each label's.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.command.FontData;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.scene.TextLabelGroup;

public final class TextRenderer extends BaseRenderer {

	public static final TextRenderer INSTANCE = new TextRenderer();;
	
	private Matrix matrix = new Matrix();

	private TextRenderer() {
		usesShaders = true;
	}

	@Override
	public final void render(SceneObject2 obj, RenderContext ctx) {
		TextLabelGroup group = (TextLabelGroup) obj;

		if (group != null) {
			TextLabel2[] children = group.labels;

			if (ctx != null) {
				GL10 gl = ctx.gl10;
				gl.glMatrixMode(GL10.GL_MODELVIEW);

				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				FontData font = group.font;
				// A group without its own font falls back to the currently loaded one.
				if (font == null) font = ObjectLoader.getCurrentObject();
				gl.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);
	
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glFrontFace(GL10.GL_CCW);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, font.vertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.texCoords);
				for (TextLabel2 sprite : children) {
					// Labels that are not dirty or not visible, have zero scale (used as alpha) or are
					// clickable are skipped.
					if (sprite.dirty && sprite.visible && sprite.scale != 0 && !sprite.isClickable()) {
						String text = sprite.getText();
						float scale = sprite.scale;
						double rotZ = 0;
						float x = sprite.x;
						float y = sprite.y;
						
						// The model-view is reset for each label, so one label's scale and offsets
						// do not carry into the next.
						gl.glLoadIdentity();
						
						int cy = (int)(GameSettings.screenHeight - y);
		
						if (rotZ != 0) {
							gl.glRotatef((float)(360.0 - rotZ), 0, 0, 1.0f);
						}
						gl.glTranslatef(x, cy, 0);
		
						// The group's needsUpload flag chooses additive or standard alpha blending
						// for every label in it.
						if (obj.needsUpload)
							gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
						else
							gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
						Color color = sprite.color;
						
						// The label's scale is used as the alpha; its text size comes separately
						// from getScale below.
						if (color != null)
							gl.glColor4f(color.r, color.g, color.b, scale);
						else
							gl.glColor4f(1.0f, 1.0f, 1.0f, scale);
						
						
						float textSize = sprite.getScale();
						float baseSize = font.getVersion();
						// Text size over the font's base size gives the glyph scale: size 24 on
						// base 16 draws at 1.5x, and size 0 means 1x.
						float scale2 = (textSize == 0f)? 1f : textSize / baseSize;
						
						int len = text.length();
						
						int c;
						
						gl.glScalef(scale2, scale2, 1f);
						
						// alignment 2 centres the text on its position
						float posx = (sprite.alignment == 2)? sprite.textWidth * 0.5f : 0;
						// posx is subtracted and posy added, so with a textWidth of 100 a centred
						// label's first glyph starts 50 units left of its position.
						float posy = (sprite.alignment == 2)? sprite.textHeight * 0.5f : 0;
						float lineY = 0;
						float advance = 0;
						
						int ind;
						int ox, oy;
						for (int i = 0; i < len; i++) {
							c = text.charAt(i);
							// Each character's code indexes glyphIndex directly, so every
							// character must fall within that table.
							ind = font.glyphIndex[c];
							ox = font.atlasX[ind];
							oy = -font.atlasY[ind];	
							// The translate is undone after each draw so glyph positions do not
							// accumulate; advance carries the running x instead.
							gl.glTranslatef(ox + advance - posx, oy + lineY + posy, 0);
							// Each glyph is 12 consecutive vertices, starting at its index times
							// 12.
							gl.glDrawArrays(GL10.GL_TRIANGLES, ind * 12, 12);
							gl.glTranslatef(-(ox + advance - posx), -(oy + lineY + posy), 0);
							advance += font.atlasPage[ind];
							
							// The newline glyph is drawn and advanced first. Then x restarts and
							// lineY drops by one base size, for example 16 units for base 16. A
							// centred label also re-centres on the width of the following line,
							// measured from i + 1.
							if (c == '\n') {
								posx = (sprite.alignment == 2)? sprite.measureFirstLine(i + 1) * 0.5f : 0;
								advance = 0;
								lineY -= baseSize;
							}
						}
					}
				}
				
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}
	}
	
	@Override
	public final void renderShader(SceneObject2 obj, RenderContext ctx) {
		TextLabelGroup group = (TextLabelGroup) obj;

		if (group != null) {
			FontData font = group.font;
			if (font == null) font = ObjectLoader.getCurrentObject();
			TextLabel2[] children = group.labels;
			
			if (ctx != null) {
				ShaderProgram sp = ShaderManager.programS;
				
				GLES20.glUseProgram(sp.programId);
				GLES20.glActiveTexture(GL10.GL_TEXTURE0);
				GLES20.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);

				if (GameSettings.useVbo) {
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.vertexBuffer.id);
					GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
	
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.texCoordBuffer.id);
					GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
	
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				} else {
					GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, font.vertices);
					GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, font.texCoords);
				}	
				
				GLES20.glEnableVertexAttribArray(sp.positionLocation);
				GLES20.glEnableVertexAttribArray(sp.texCoordLocation);
				
				// Blending is set once for the whole group from the group's flag.
				if (obj.needsUpload)
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				else
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				
				for (TextLabel2 sprite : children) {
	
					if (sprite.dirty && sprite.visible && sprite.scale != 0 && !sprite.isClickable()) {
						String text = sprite.getText();
	
						// Uses the same centred, y-up space as the other renderers: on an 800x480
						// screen, (100, 50) becomes x -300 and cy 190.
						float x = sprite.x - 0.5f * GameSettings.screenWidth;
						float y = sprite.y + 0.5f * GameSettings.screenHeight;
						
						int cy = (int)(GameSettings.screenHeight - y);
						
						if (sprite.color != null)
							GLES20.glUniform4f(sp.colorLocations[0], sprite.color.r, sprite.color.g, sprite.color.b, sprite.scale);
						else
							GLES20.glUniform4f(sp.colorLocations[0], 1, 1, 1, sprite.scale);
						
						// The sampler reads unit 0, where the font atlas was bound.
						GLES20.glUniform1i(sp.textureLocation, 0);

						float textSize = sprite.getScale();
						float baseSize = font.getVersion();
						float scale2 = (textSize == 0f)? 1f : textSize / baseSize;
						
						int len = text.length();
	
						// There is one transform per label. Glyph placement goes through the
						// offset uniform, so the matrix stays fixed while the characters are
						// drawn.
						matrix.setScaleTranslate(x, cy, scale2, scale2, ctx.primaryCamera.elements);
						GLES20.glUniformMatrix4fv(sp.transformLocation, 1, false, matrix.getBuffer());
						
						// alignment 2 centres the text on its position
						float posx = (sprite.alignment == 2)? sprite.textWidth * 0.5f : 0;
						float posy = (sprite.alignment == 2)? sprite.textHeight * 0.5f : 0;
						float lineY = 0;
						float advance = 0;
						
						int c;
						int ind;
						int ox, oy;
						for (int i = 0; i < len; i++) {
							c = text.charAt(i);
							ind = font.glyphIndex[c];
							ox = font.atlasX[ind];
							oy = -font.atlasY[ind];	
							
							// These are the same offsets as on the fixed-function path, passed as
							// a uniform instead of a translate.
							GLES20.glUniform2f(sp.offsetLocations[0], ox + advance - posx, oy + lineY + posy);
							GLES20.glDrawArrays(GL10.GL_TRIANGLES, ind * 12, 12);
							
							advance += font.atlasPage[ind];
							
							// At a newline, x and advance restart, lineY drops by the base size,
							// and centred labels re-centre on the next line's width.
							if (c == '\n') {
								posx = (sprite.alignment == 2)? sprite.measureFirstLine(i + 1) * 0.5f : 0;
								advance = 0;
								lineY -= baseSize;
							}
						}	
					}
				}
			}
		}	
	}
}
