/*
 * Draws an untextured, tinted rectangle for a Quad2. Its right and top give the width and height,
 * and its x and y mark the top-left corner. render scales a unit quad with GL10 calls, and
 * renderShader does the same through programT using TextureSprite's shared quad vertices. A zero
 * width or height draws nothing.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;

public final class QuadRenderer extends BaseRenderer {
	public static QuadRenderer INSTANCE = new QuadRenderer();
	
	private Matrix matrix = new Matrix();
	
	private QuadRenderer() {
		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 obj, RenderContext ctx) {
		Quad2 quad = (Quad2) obj;

		if (quad.right != 0 && quad.top != 0) {
			float scale = quad.scale;
			double rotZ = 0;
	
			if (quad != null) {
				float x = obj.x;
				float y = obj.y;
				float z = obj.z;
				Color color = obj.color;
				
				if (ctx != null) {
					GL10 gl = ctx.gl10;
	
					int cy = (int)(GameSettings.screenHeight - y);
					
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadIdentity();
	
					if (rotZ != 0) {
						gl.glRotatef((float)(360.0 - rotZ), 0, 0, 1.0f);
					}
					// Moves to the quad's centre, then scales the unit quad to size. For example,
					// x 10 and right 40 give a centre x of 30, and cy is shifted down by half the
					// height.
					gl.glTranslatef(x + quad.right * 0.5f, cy - quad.top * 0.5f, 0);
					gl.glScalef(quad.right, quad.top, 1f);
	
					if (obj.needsUpload)
						gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					else
						gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
					gl.glAlphaFunc(GL10.GL_GREATER, 0);
	
					// With a colour, scale becomes the alpha; without one, the quad is opaque
					// white.
					if (color != null)
						gl.glColor4f(color.getR(), color.getG(), color.getB(), scale);
					else
						gl.glColor4f(1, 1, 1, 1);
	
					gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glFrontFace(GL10.GL_CCW);
	
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Quad2.quadVertices);
	
					// Six byte indices form the two triangles of the quad.
					gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, Quad2.quadIndices);
					gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
			}
		}
	}

	@Override
	public final void renderShader(SceneObject2 obj, RenderContext ctx) {
		Quad2 quad = (Quad2) obj;

		if (quad.right != 0 && quad.top != 0) {
			float scale = quad.scale;
	
			// x already includes the half-width step to the centre. The half-height step is taken
			// from cy when the matrix is built.
			float x = obj.x - 0.5f * GameSettings.screenWidth + quad.right * 0.5f;
			float y = obj.y + 0.5f * GameSettings.screenHeight;

			float z = obj.z;
			Color color = obj.color;
			
			if (ctx != null) {
				int cy = (int)(GameSettings.screenHeight - y);
				matrix.setScaleTranslate(x, cy - quad.top * 0.5f, quad.right, quad.top, ctx.primaryCamera.elements);
				
				// needsUpload picks additive blending; otherwise standard alpha blending is used.
				if (obj.needsUpload)
					GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				else
					GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				ShaderProgram sp = ShaderManager.programT;	
				GLES20.glUseProgram(sp.programId);
				if (GameSettings.useVbo) {
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.vertexVbo.id);
					GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
	
					// Unbinding keeps later client-side pointer calls from being treated as buffer
					// offsets.
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				} else {
					GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
					
				}
				GLES20.glEnableVertexAttribArray(sp.positionLocation);
				GLES20.glUniformMatrix4fv(sp.transformLocation, 1, false, matrix.getBuffer());
				// Without a colour, the object's scale still sets the alpha on this path.
				if (obj.color != null)
					GLES20.glUniform4f(sp.colorLocations[0], color.r, color.g, color.b, scale);
				else
					GLES20.glUniform4f(sp.colorLocations[0], 1, 1, 1, obj.scale);

				// Draws the six vertices of the shared quad as two triangles; no texture
				// coordinate attribute is enabled.
				GLES20.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
			}
		}
	}
}
