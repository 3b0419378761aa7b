/*
 * Fills one flat-coloured rectangle for a QuadSprite, through fixed-function GL10 calls in render
 * or through the shared programT shader in renderShader. Both paths place the rectangle from the
 * clip's position, width (right) and height (top), blend additively when needsUpload is set, and
 * use the sprite's scale as alpha. A single shared instance reuses one transform matrix across
 * shader draws.
 */
package net.po.enceladus.sprite;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.graphics.scene.QuadSprite;

public final class ColoredQuadSprite extends BaseRenderer {
	
	public static ColoredQuadSprite instance = new ColoredQuadSprite();
	
	private Matrix quadShader = new Matrix();

	
	private ColoredQuadSprite() {
		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 clip, RenderContext context) {
		QuadSprite gradientShape = (QuadSprite) clip;
		// A zero width or height returns before any GL state is touched.
		if (gradientShape.right == 0 || gradientShape.top == 0) {
			return;
		}
		
		float scale = gradientShape.scale;
		double rotation = 0;
		
		if (gradientShape != null) {
			// Draw a colored square
			float xShape = clip.x;
			float yShape = clip.y;
			float zShape = clip.z;
			
			Color color = clip.color;
			
			if (context != null) {
				GL10 gl = context.gl10;
				
				// Flips y against the screen height because GL's y axis points up; a height of 480
				// and a clip y of 100 give 380.
				int y = (int) (GameSettings.screenHeight - yShape);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				if (rotation != 0) {
					gl.glRotatef((float) (360.0 - rotation), 0.0f, 0.0f, 1.0f);
				}

				// draw on the lower left which will be translated to top left
				gl.glTranslatef(xShape + (gradientShape.right * 0.5f), y - (gradientShape.top * 0.5f), 0.0f);
				gl.glScalef(gradientShape.right, gradientShape.top, 1.0f);

				if (clip.needsUpload) {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				} else {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}

				gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

				// With a colour the alpha comes from the sprite's scale; without one the fixed
				// path draws opaque white, while renderShader uses the clip's scale as alpha.
				if (color != null) {
					gl.glColor4f(color.getR(), color.getG(), color.getB(), scale);
				} else {
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				}

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				/* Counter-clockwise winding. */
				gl.glFrontFace(GL10.GL_CCW);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Quad2.quadVertices);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
						Quad2.quadIndices);

				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}
		
	}

	@Override
	public final void renderShader(SceneObject2 clip, RenderContext context) {
		QuadSprite gradientShape = (QuadSprite) clip;
		if (gradientShape.right == 0 || gradientShape.top == 0) {
			return;
		}
		float scale = gradientShape.scale;
		
		if (gradientShape != null) {
			// draw a colored square
			float xShape = clip.x - GameSettings.screenWidth * 0.5f;
			xShape += gradientShape.right * 0.5f;
			float yShape = clip.y + GameSettings.screenHeight * 0.5f;
			float zShape = clip.z;
			
			Color color = clip.color;
			
			if (context != null) {
				int y = (int) (GameSettings.screenHeight - yShape);

				// draw on the lower left which will be translated to top left
				quadShader.setScaleTranslate(xShape
						, y - (gradientShape.top * 0.5f)
						, gradientShape.right
						, gradientShape.top
						, context.primaryCamera.elements);
				
				if (clip.needsUpload) {
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				} else {
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}
	
				// Activate shader program
				ShaderProgram program = ShaderManager.programT;
				int programId = program.programId;
				GLES20.glUseProgram(programId);
	
				// set the vbo for vertex data
				if (GameSettings.useVbo) {
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.vertexVbo.id);
					GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				} else {
					GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
				}
	
				GLES20.glEnableVertexAttribArray(program.positionLocation);
	
				GLES20.glUniformMatrix4fv(program.transformLocation
						, 1
						, false
						, quadShader.getBuffer());
	
				if (clip.color != null) {
					GLES20.glUniform4f(program.colorLocations[0], color.r, color.g, color.b, scale);
				} else {
					GLES20.glUniform4f(program.colorLocations[0], 1.0f, 1.0f, 1.0f, clip.scale);
				}
	
				// Draws six vertices as two triangles, non-indexed.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
			}
		}
			
	}

	
	
}
