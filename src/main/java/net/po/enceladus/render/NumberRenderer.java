/*
 * Draws an Animation's timestamp as a fixed number of decimal digits using the currently loaded
 * font. render does this with GL10 fixed-function calls and renderShader with the shared programS
 * shader. Both paths take a scale from the animation's progress and bind the font atlas. They then
 * walk the digits from least to most significant, placing each glyph further left than the one
 * before. The single instance reuses one Matrix for every shader draw.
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
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;

public final class NumberRenderer extends BaseRenderer {
	public static final NumberRenderer INSTANCE = new NumberRenderer();
	
	/**
	 * Scratch transform, filled and uploaded on each renderShader call and shared by every call.
	 */
	private Matrix matrix = new Matrix();
	
	private NumberRenderer() {
		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 obj, RenderContext ctx) {
		Animation anim = (Animation) obj;
		float scale = anim.scale;
		double rotZ = 0;
		
		if (anim != null) {
			float x = obj.x;
			float y = obj.y;
			FontData font = ObjectLoader.getCurrentObject();
			float textSize = anim.getProgress();
			// Progress is the wanted text size and getVersion the font's base size, so progress 32
			// on base 16 draws at 2x. A progress of 0 keeps scale 1.
			float scale2 = (textSize == 0f)? 1f : textSize / (float)font.getVersion();
			Color color = obj.color;
			
			if (ctx != null) {
				GL10 gl = ctx.gl10;
				int cy = (int)(GameSettings.screenHeight - y);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				if (rotZ != 0) {
					gl.glRotatef((float)(360.0 - rotZ), 0, 0, 1.0f);
				}
				gl.glTranslatef(x , cy, 0);

				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				// needsUpload selects additive blending, where the source is added onto the
				// destination; otherwise standard alpha blending is used.
				if (obj.needsUpload)
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				else
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

				gl.glAlphaFunc(GL10.GL_GREATER, 0);

				// The object's scale is used as the alpha channel, so a scale of 0.5 draws the
				// digits half transparent.
				if (color != null)
					gl.glColor4f(color.r, color.g, color.b, scale);
				else
					gl.glColor4f(1, 1, 1, scale);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glFrontFace(GL10.GL_CCW);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, font.vertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.texCoords);
				// The scale comes after the translate, so every later glyph offset is in unscaled
				// font units.
				gl.glScalef(scale2, scale2, 1f);
				
				// len is the digit count and num the value shown. Digits beyond the value's length
				// come out as '0', so 42 with len 4 reads 0042.
				int len = anim.loopCount;
				long num = anim.timestamp;
				int divisor = 10;
				int divisor2 = 1;
				// The width of the '0' glyph serves as a fixed digit width. Starting posx at len
				// times that width puts the first, least significant digit at the right end.
				int ind = font.glyphIndex['0'];
				int advance = font.atlasPage[ind];
				// digits are drawn from the last one backwards
				float posx = 0 + advance * anim.loopCount;
				
				for (int i = 0; i < len; i++) {
					// Picks one decimal digit as a char code. For num 4096, divisor 100 and
					// divisor2 10: 4096 % 100 = 96, 96 / 10 = 9, and 9 + 48 is '9'. The digit is
					// cast to int at the end.
					int c = (int)((num % divisor) / divisor2) + 48;
					
					ind = font.glyphIndex[c];
					int ox = font.atlasX[ind];
					int oy = -font.atlasY[ind];
					
					// Each translate is undone right after the draw, so the next glyph starts from
					// the scaled origin instead of accumulating offsets.
					gl.glTranslatef(ox + posx, oy + 0 + 0, 0);
					// Each glyph owns 12 consecutive vertices in the font buffers, starting at its
					// index times 12.
					gl.glDrawArrays(GL10.GL_TRIANGLES, ind * 12, 12);
					gl.glTranslatef(-(ox + posx), -(oy + 0 + 0), 0);
					
					divisor *= 10;
					divisor2 *= 10;
					
					// When looping, every digit steps left by the fixed '0' width, so the number
					// keeps a constant width. Otherwise each step uses the glyph's own width from
					// atlasPage.
					if (anim.looping) {
						posx -= advance;
					} else {
						posx -= font.atlasPage[ind];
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
		Animation anim = (Animation) obj;
		
		if (anim != null) {
			// Shifts into a centred, y-up space. On an 800x480 screen, an object at (100, 50)
			// gives x -300 and, after cy below, 480 - 290 = 190.
			float x = obj.x - 0.5f * GameSettings.screenWidth;
			float y = obj.y + 0.5f * GameSettings.screenHeight;
			FontData font = ObjectLoader.getCurrentObject();
			
			float textSize = anim.getProgress();
			float scale2 = (textSize == 0f)? 1f : textSize / (float)font.getVersion();
			if (ctx != null) {
				int cy = (int)(GameSettings.screenHeight - y);

				ShaderProgram sp = ShaderManager.programS;
				
				GLES20.glUseProgram(sp.programId);
				GLES20.glActiveTexture(GL10.GL_TEXTURE0);
				GLES20.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);
				
				if (obj.color != null)
					GLES20.glUniform4f(sp.colorLocations[0], obj.color.r, obj.color.g, obj.color.b, obj.scale);
				else
					GLES20.glUniform4f(sp.colorLocations[0], 1, 1, 1, obj.scale);
				
				// The sampler reads texture unit 0, which is the unit the atlas was bound to just
				// above.
				GLES20.glUniform1i(sp.textureLocation, 0);

				if (GameSettings.useVbo) {
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.vertexBuffer.id);
					GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.texCoordBuffer.id);
					GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);

					// Unbinding afterwards stops later client-side pointer calls from being read
					// as offsets into these buffers; the attribute pointers keep the buffers they
					// were set with.
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				} else {
					GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, font.vertices);
					GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, font.texCoords);
				}
				
				GLES20.glEnableVertexAttribArray(sp.positionLocation);
				GLES20.glEnableVertexAttribArray(sp.texCoordLocation);
				if (obj.needsUpload)
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				else
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				// Combines the translation to (x, cy), the font scale and the camera matrix into
				// one transform shared by all the digits.
				matrix.setScaleTranslate(x, cy, scale2, scale2, ctx.primaryCamera.elements);
				GLES20.glUniformMatrix4fv(sp.transformLocation, 1, false, matrix.getBuffer());
				
				int len = anim.loopCount;
				long num = anim.timestamp;
				int divisor = 10;
				int divisor2 = 1;
				int ind = font.glyphIndex['0'];
				int advance = font.atlasPage[ind];
				float posx = 0 + advance * anim.loopCount;
				
				for (int i = 0; i < len; i++) {
					int c = (int)((num % divisor) / divisor2) + 48;
					
					ind = font.glyphIndex[c];
					int ox = font.atlasX[ind];
					int oy = -font.atlasY[ind];
					
					// Glyph placement goes through the offset uniform, so the transform uploaded
					// above stays fixed for the whole number.
					GLES20.glUniform2f(sp.offsetLocations[0], ox + posx, oy + 0 + 0);
					GLES20.glDrawArrays(GL10.GL_TRIANGLES, ind * 12, 12);
					
					divisor *= 10;
					divisor2 *= 10;
					
					if (anim.looping) {
						posx -= advance;
					} else {
						posx -= font.atlasPage[ind];
					}
				}
			}
		}
	}
}
