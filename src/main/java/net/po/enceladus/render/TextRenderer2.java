/*
 * Draws a TextLabel2's string glyph by glyph from a bitmap font atlas, with multiple lines and
 * left, right or centred alignment. render uses fixed-function GL10 with modelview translations;
 * renderShader repeats the layout with a GLES20 shader program, a transform uniform set once and
 * an offset uniform per glyph. Both scale by the label's scale over the font's getVersion() value,
 * advance a pen right by each glyph's atlasPage width and, at each newline that is not last, drop
 * by one getVersion() step and recompute the alignment shift from label.measureFirstLine. render
 * falls back to ObjectLoader.getCurrentObject() when the label has no font; renderShader uses
 * label.font.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.FontData;

public final class TextRenderer2 extends BaseRenderer {
	private boolean enabled = false;
	/**
	 * Reused by each renderShader call to hold the matrix uploaded to the shader.
	 */
	private Matrix transform = new Matrix();
	
	public TextRenderer2() {
		this.usesShaders = true;
	}
	
	@Override
	public final void render(final SceneObject2 sceneObject, final RenderContext renderContext) {
	final TextLabel2 label = (TextLabel2) sceneObject;
	// label.scale serves as the alpha for glColor4f.
	final float alpha = label.scale;
	final double radians = 0.0;
	if (label!=null)
	{
		String str = label.getText();
		// A null text draws nothing.
		if (str!=null)
		{
			final float x = sceneObject.x;
			final float y = sceneObject.y;
			// attached appends a '|' that is drawn like any other character and counted in the
			// length below.
			if (label.attached) {
				str += '|';
			}
			FontData fontData = null;
			if (label.font!=null) {
				fontData = label.font;

			} else {
				fontData = ObjectLoader.getCurrentObject();
			}
			final float scale = label.getScale();
			final float version = fontData.getVersion();
			float m;
			// A scale of 0 draws at the atlas's own size; otherwise scale 24 with version 16 gives
			// m = 1.5.
			if (scale==0.0F) {
				m = 1.0F;
			} else {
				m = scale / version;
			}
			final int l = str.length();
			final Color color = sceneObject.color;
			if(renderContext!=null)
			{
				final GL10 gl = renderContext.gl10;
	
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadIdentity();
					if (radians != 0)
					{
						gl.glRotatef((float)(360.0D - radians), 0.0F, 0.0F, 1.0F);
					}
					// y is measured down from the top and turned into a distance from the bottom:
					// y = 100 on a 480-pixel-high screen gives 380.
					gl.glTranslatef(x, (int)(GameSettings.screenHeight - y), 0.0F);
	
					gl.glActiveTexture(GL10.GL_TEXTURE0);
					gl.glEnable(GL10.GL_TEXTURE_2D);
	                gl.glAlphaFunc(GL10.GL_GREATER, 0.0F);
	                if(color!=null)
	                {
	                	gl.glColor4f(color.r, color.g, color.b, alpha);
	                }else{
	                	gl.glColor4f(1.0F, 1.0F, 1.0F, alpha);
	                }
					gl.glBindTexture(GL10.GL_TEXTURE_2D, fontData.texture.textureId);
	
					gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glFrontFace(GL10.GL_CCW);
	
					{
						// We switch the arrays only once.
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fontData.vertices);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fontData.texCoords);
	
						// Scaling after the translate keeps the anchor fixed while scaling glyphs
						// and all later offsets.
						gl.glScalef(m, m, 1.0F);
	                    // f2 is the pen's x within the current line, f4 the current line's y, f3 a
	                    // shift subtracted from x and f5 a shift added to y.
	                    float f2 = 0.0F;
	                    float f3;
	                    float f4 = 0.0F;
	                    final float f5;
						// Alignment 1 right-aligns each line, 2 centres the text
						if (label.alignment == 2) {
							// With centring, textWidth 120 and textHeight 40 give f3 = 60 and f5 =
							// 20, moving the block left by 60 and up by 20.
							f5 = label.textHeight * 0.5F;
						} else {
							f5 = 0.0F;
						}
						if (label.alignment == 1) {
							f3 = label.textWidth;
						} else if (label.alignment == 2) {
							f3 = label.textWidth * 0.5F;
						} else {
							f3 = 0.0F;
						}
						for (int i = 0; i < l; i++) {
							char ch = str.charAt(i);
							// char is unsigned, so clamping values past the table to a space keeps
							// glyphIndex[ch] in bounds.
							if(ch>=fontData.glyphIndex.length){
								ch = ' ';
							}
							int n = fontData.glyphIndex[ch];
							int f6 = fontData.atlasX[n];
							int i2 = -fontData.atlasY[n];
							gl.glTranslatef(f6 + f2 - f3, i2 + f4 + f5, 0.0F);
							gl.glDrawArrays(GL10.GL_TRIANGLES, n * 12, 12);
							// Undoing the translation makes each glyph's offset start from the
							// same scaled origin.
							gl.glTranslatef(-(f6 + f2 - f3), -(i2 + f4 + f5), 0.0F);
	
							// The pen advances even for the newline glyph, which is drawn before
							// the line break is handled.
							f2 += fontData.atlasPage[n];
							// A newline that is not last starts a new line: the next line's width
							// from measureFirstLine(i + 1) resets the shift, e.g. width 80 under
							// centring gives f3 = 40, the line drops by version and the pen
							// returns to 0.
							if ((ch == 10) && (i + 1 < l)) {
								float f7 = label.measureFirstLine(i + 1);
								if (label.alignment == 1) {
									f3 = f7;
								} else if (label.alignment == 2) {
									f3 = f7 * 0.5F;
								} else {
									f3 = 0.0F;
								}
								f4 -= version;
								f2 = 0.0F;
							}
						}
					}
	
				// Client arrays and texturing are switched off so later fixed-function draws do
				// not read the font's arrays.
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}
	}
	}

	@Override
	public final void renderShader(SceneObject2 sceneObject,
			RenderContext renderContext) {
		final TextLabel2 label = (TextLabel2) sceneObject;

		if (label != null) {
			String str = label.getText();

			if (str != null) {
				// Shifting by half the screen puts the anchor in screen-centred coordinates after
				// the screenHeight - y flip: on an 800x480 screen, (100, 40) gives x = -300 and a
				// translate y of 200.
				final float x = sceneObject.x - (GameSettings.screenWidth * 0.5f);
				final float y = sceneObject.y + (GameSettings.screenHeight * 0.5f);
				if (label.attached) {
					str += '|';
				}
				FontData fontData = null;
				// Unlike render, there is no fallback to ObjectLoader.getCurrentObject() here.
				fontData = label.font;
				final float scale = label.getScale();
				final float version = fontData.getVersion();
				float m;
				if (scale == 0.0F) {
					m = 1.0F;
				} else {
					m = scale / version;
				}
				final int l = str.length();
				if (renderContext != null) {
					{
						// Initialize the proper settings to draw components
						GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

						// Bind the texture according to the set texture
						// handle.
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
								fontData.texture.textureId);

						ShaderProgram programS = ShaderManager.programS;

						// Set program handles for sprite drawing.
						GLES20.glUseProgram(programS.programId);
						if (GameSettings.useVbo) {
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
							// Unbinding keeps later client-side attribute pointers from being read
							// as buffer offsets; pointers already set keep using the buffers.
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
						// Alpha comes from scale, as in render.
						if (sceneObject.color != null) {
							GLES20.glUniform4f(programS.colorLocations[0],
									sceneObject.color.r, sceneObject.color.g,
									sceneObject.color.b, sceneObject.scale);
						} else {
							GLES20.glUniform4f(programS.colorLocations[0], 1.0F, 1.0F,
									1.0F, sceneObject.scale);
						}

						// Sampler 0 matches the GL_TEXTURE0 unit activated above.
						GLES20.glUniform1i(programS.textureLocation, 0);

						float f2 = 0.0F;
						float f3;
						float f4 = 0.0F;
						final float f5;
						// Alignment 1 right-aligns each line, 2 centres the text
						if (label.alignment == 2) {
							f5 = label.textHeight * 0.5F;
						} else {
							f5 = 0.0F;
						}
						if (label.alignment == 1) {
							f3 = label.textWidth;
						} else if (label.alignment == 2) {
							f3 = label.textWidth * 0.5F;
						} else {
							f3 = 0.0F;
						}
						// One transform from anchor, scale m and the primary camera's matrix
						// serves every glyph.
						transform.setScaleTranslate(x, (int) (GameSettings.screenHeight - y), m, m, renderContext.primaryCamera.elements);
						GLES20.glUniformMatrix4fv(programS.transformLocation, 1,
								false, transform.getBuffer());

						for (int i = 0; i < l; i++) {
							char ch = str.charAt(i);
							if (ch >= fontData.glyphIndex.length) {
								ch = ' ';
							}
							int n = fontData.glyphIndex[ch];
							int f6 = fontData.atlasX[n];
							int i2 = -fontData.atlasY[n];
							// Only this offset uniform changes per glyph, carrying the same pen,
							// bearing and alignment sums that render translates by.
							GLES20.glUniform2f(programS.offsetLocations[0], f6 + f2 - f3,
									i2 + f4 + f5);
							GLES20.glDrawArrays(GL10.GL_TRIANGLES, n * 12, 12);

							f2 += fontData.atlasPage[n];
							// Same line-break handling as render: new shift from the next line's
							// width, one version step down, pen back to 0.
							if ((ch == 10) && (i + 1 < l)) {
								float f7 = label.measureFirstLine(i + 1);
								if (label.alignment == 1) {
									f3 = f7;
								} else if (label.alignment == 2) {
									f3 = f7 * 0.5F;
								} else {
									f3 = 0.0F;
								}
								f4 -= version;
								f2 = 0.0F;
							}
						}
					}
				}
			}
		}
	
	}
}
