/*
 * Draws a numeric readout of three digit groups separated by colons, taken from an AnimatedValue's
 * startTime, endTime and elapsed fields, using the font from ObjectLoader.getCurrentObject().
 * render does it with fixed-function GL10 calls and per-glyph modelview translations, while
 * renderShader does the same layout with a GLES20 shader program, a transform uniform set once and
 * an offset uniform per glyph. Both scale glyphs by progress over the font's getVersion() value
 * and draw each glyph as 12 consecutive vertices starting at its glyph index times 12. Glyphs are
 * placed from a right edge leftwards, least significant digit first.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.AnimatedValue;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.command.FontData;

public final class NumberRenderer2 extends BaseRenderer {
	/**
	 * The constructor is private, so every caller shares this one object and its transform matrix.
	 */
	public static final NumberRenderer2 INSTANCE = new NumberRenderer2();
	/**
	 * Reused by each renderShader call to hold the scale-and-translate matrix uploaded to the
	 * shader.
	 */
	private Matrix transform = new Matrix();

	private NumberRenderer2() {
		usesShaders = true;
	}

	@Override
	public final void render (final SceneObject2 sceneObject, final RenderContext renderContext) {
		final AnimatedValue label = (AnimatedValue)sceneObject;
		// label.scale serves as the alpha passed to glColor4f, not as a size.
		final float alpha = label.scale;
		// radians is fixed at 0.0, so the rotation step below never runs.
		final double radians = 0.0;
		if (label!=null)
		{
	
	            final float x = sceneObject.x;
	            final float y = sceneObject.y;
	            final FontData fontData = ObjectLoader.getCurrentObject();
	            final float progress = label.getProgress();
	            final float version = fontData.getVersion();
	            float m;
	            // A progress of 0 draws at the atlas's own size; otherwise m = progress / version,
	            // e.g. progress 24 with version 12 gives m = 2.
	            if (progress == 0.0f) {
	                m = 1.0f;
	            } else {
	                m = progress / version;
	            }
	
	            if (renderContext != null) {
				final GL10 gl = renderContext.gl10;
	
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				// The modelview is reset each call so translations from earlier draws do not pile
				// up.
				gl.glLoadIdentity();
	            if (radians != 0.0) {
	            	gl.glRotatef((float)(360.0 - radians), 0.0f, 0.0f, 1.0f);
	            }
	            // y is measured down from the top and turned into a distance from the bottom: y =
	            // 100 on a 480-pixel-high screen gives 380.
	            gl.glTranslatef(x, (int)(GameSettings.screenHeight - y), 0.0f);
	            
				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glEnable(GL10.GL_TEXTURE_2D);
	            // needsUpload selects additive blending (source alpha plus destination); otherwise
	            // standard alpha blending is used.
	            if (sceneObject.needsUpload) {
	            	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	            } else {
	            	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	            }
	            gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
	            if(sceneObject.color != null){
	            	gl.glColor4f(sceneObject.color.r, sceneObject.color.g, sceneObject.color.b, alpha);
	            }else{
	            	gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
	            }
				gl.glBindTexture(GL10.GL_TEXTURE_2D, fontData.texture.textureId);
				
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	            gl.glFrontFace(GL10.GL_CCW);
	            
				// The pointers cover the whole atlas once; each glyph then picks its slice by
				// first vertex in glDrawArrays.
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fontData.vertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fontData.texCoords);
				
	            // Scaling after the translate keeps the anchor fixed while scaling glyph sizes and
	            // every offset applied later.
	            gl.glScalef(m, m, 1.0f);
	            final int steps = label.steps;
	            long number = label.startTime;
	            float f2 = 0.0f;
	            float f5 = 0.0f;
				// Index 48 is the character '0'; steps times its advance sets the right edge where
				// the first glyph is drawn.
				int pos = fontData.glyphIndex[48];

				final float xpos = fontData.atlasPage[pos];

	            // Glyphs are laid out right to left; positions 2 and 5 hold a ':' separator
	            f2 += xpos * steps;
	            // One decimal digit per step is taken as number % modPos / divider, with both
	            // growing tenfold after each digit.
	            int divider = 1;		
				int modPos = 10;
				int ch = 0;
	            // With steps 8, startTime 47, endTime 5 and elapsed 123, counters 0-1 give 7 and
	            // 4, counter 2 a colon, 3-4 give 5 and 0, counter 5 a colon, 6-7 give 3 and 2;
	            // drawn right to left this reads 23:05:47, and digits beyond steps are dropped.
	            for (int counter = 0; counter < steps; counter++){
	            	// At counters 3 and 6 the source value switches and digit extraction restarts
	            	// at the ones place.
	            	if(counter == 3){
	            		number = label.endTime;
	            		divider = 1;
	            		modPos = 10;
	            	}
	            	if(counter == 6){
	            		number = label.elapsed;
	            		divider = 1;
	            		modPos = 10;	            		
	            	}
	            	
	                // Colon positions consume no digit, so modPos and divider stay unchanged.
	                if (counter == 2 || counter == 5){
	                    pos = fontData.glyphIndex[':'];
	                } else {                	
	                    ch = (int) (number % modPos / divider);
	                    pos = fontData.glyphIndex[ch + 48];
	                    modPos *= 10;
	                    divider *= 10;
	                }
		            // The first glyph keeps the starting right edge; each later glyph moves left
		            // by its own atlasPage advance, so digits of differing widths pack tightly.
		            if (counter != 0) {
						
						final float xWidth = fontData.atlasPage[pos];
		                f2 -= xWidth;
		            }
		            final int xPos = fontData.atlasX[pos];
		            // atlasY is negated, so a larger atlasY moves the glyph down.
		            final int yPos = -fontData.atlasY[pos];
		            gl.glTranslatef(xPos + f2, yPos + f5, 0.0F);
		            gl.glDrawArrays(GL10.GL_TRIANGLES, pos * 12, 12);
		            // Undoing the translation makes the next glyph's offset start from the same
		            // scaled origin rather than adding to this one.
		            gl.glTranslatef(-(xPos + f2), -(yPos + f5), 0.0F);        
	            }
		            // Client arrays and texturing are switched off again so later fixed-function
		            // draws do not read the font's arrays.
		            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
	            }
	        }
	    }
	    
	@Override
	public final void renderShader(SceneObject2 sceneObject,
			RenderContext renderContext) {
		final AnimatedValue label = (AnimatedValue) sceneObject;
		if (label != null) {
			// Shifting by half the screen puts the anchor in screen-centred coordinates after the
			// screenHeight - y flip: on an 800x480 screen an object at (100, 40) gets x = -300 and
			// a translate y of 480 - 280 = 200.
			final float x = sceneObject.x
					- (GameSettings.screenWidth * 0.5f);
			final float y = sceneObject.y
					+ (GameSettings.screenHeight * 0.5f);
			final FontData fontData = ObjectLoader.getCurrentObject();
			final float progress = label.getProgress();
			final float version = fontData.getVersion();
			float m;
			if (progress == 0.0f) {
				m = 1.0f;
			} else {
				m = progress / version;
			}

			if (renderContext != null) {

				ShaderProgram programS = ShaderManager.programS;

				// The program is bound before any glUniform call, because uniforms are set on the
				// current program.
				GLES20.glUseProgram(programS.programId);

				// Initialize the proper settings to draw components

				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

				// Bind the texture according to the set texture
				// handle.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
						fontData.texture.textureId);

				// As in render, alpha comes from scale.
				if (sceneObject.color != null) {
					GLES20.glUniform4f(programS.colorLocations[0],
							sceneObject.color.r, sceneObject.color.g,
							sceneObject.color.b, sceneObject.scale);
				} else {
					GLES20.glUniform4f(programS.colorLocations[0], 1.0F, 1.0F, 1.0F,
							sceneObject.scale);
				}

				// Sampler 0 matches the GL_TEXTURE0 unit activated above.
				GLES20.glUniform1i(programS.textureLocation, 0);
				{

					// Set program handles for sprite drawing.

					if (GameSettings.useVbo) {
						// With buffer objects, the attribute pointers are offsets of 0 into the
						// font's vertex and texcoord buffers.
						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,
								fontData.vertexBuffer.id);
						GLES20.glVertexAttribPointer(
								programS.positionLocation, 3,
								GLES20.GL_FLOAT, false, 0, 0);
						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,
								fontData.texCoordBuffer.id);
						GLES20.glVertexAttribPointer(
								programS.texCoordLocation, 2,
								GLES20.GL_FLOAT, false, 0, 0);
						// Unbinding GL_ARRAY_BUFFER keeps later client-side glVertexAttribPointer
						// calls from being read as offsets into this buffer; the pointers already
						// recorded keep using the buffers.
						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

					} else {
						// Transferring the correct fields
						GLES20.glVertexAttribPointer(
								programS.positionLocation, 3,
								GLES20.GL_FLOAT, false, 0,
								fontData.vertices);
						GLES20.glVertexAttribPointer(
								programS.texCoordLocation, 2,
								GLES20.GL_FLOAT, false, 0,
								fontData.texCoords);

					}
					GLES20.glEnableVertexAttribArray(programS.positionLocation);
					GLES20.glEnableVertexAttribArray(programS.texCoordLocation);
					// Same blend choice on needsUpload as in render.
					if (sceneObject.needsUpload) {
						GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					} else {
						GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					}
				}

				{
					final int steps = label.steps;
					long number = label.startTime;
					float f2 = 0.0f;
					float f5 = 0.0f;
					// Anchor, scale m and the primary camera's matrix go into one transform, set
					// once for all glyphs.
					transform.setScaleTranslate(x,(int) (GameSettings.screenHeight - y),m,m,renderContext.primaryCamera.elements);
					GLES20.glUniformMatrix4fv(programS.transformLocation, 1,
							false, transform.getBuffer());
					// Same right-to-left digit layout as render.
					int pos = fontData.glyphIndex[48];

					final float xpos = fontData.atlasPage[pos];

					// Glyphs are laid out right to left; positions 2 and 5 hold a ':' separator
					f2 += xpos * steps;
					int divider = 1;
					int modPos = 10;
					int ch = 0;
					for (int counter = 0; counter < steps; counter++) {
						if (counter == 3) {
							number = label.endTime;
							divider = 1;
							modPos = 10;
						}
						if (counter == 6) {
							number = label.elapsed;
							divider = 1;
							modPos = 10;
						}

						if (counter == 2 || counter == 5) {
							pos = fontData.glyphIndex[':'];
						} else {
							ch = (int) (number % modPos / divider);
							pos = fontData.glyphIndex[ch + 48];
							modPos *= 10;
							divider *= 10;
						}
						if (counter != 0) {

							final float xWidth = fontData.atlasPage[pos];
							f2 -= xWidth;
						}
						final int xPos = fontData.atlasX[pos];
						final int yPos = -fontData.atlasY[pos];
						// The per-glyph offset uniform replaces render's translate, draw and
						// untranslate, so nothing needs undoing.
						GLES20.glUniform2f(programS.offsetLocations[0], xPos + f2, yPos + f5 + 0.0f);
						GLES20.glDrawArrays(GL10.GL_TRIANGLES, pos * 12, 12);

					}
				}
			}
		}

	}
}
