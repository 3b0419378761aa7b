/*
 * Renders each eligible child of an ObjectGroup as a textured quad, using GL10 calls in render or
 * shader programA in renderShader. State common to all children, such as vertex pointers and
 * enabled arrays, is set once before the loop. For each child, the texture, blending, texture
 * coordinates, colour and transform are set and six vertices are drawn. A child can carry its own
 * texture coordinates when uploaded; otherwise TextureSprite's shared buffers are used.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.ObjectGroup;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;

/**
 * Draws each child of an ObjectGroup as a textured quad. A child is drawn only when dirty and
 * visible and when its scale, used as alpha, is non-zero.
 */
public final class SpriteGroupRenderer extends BaseRenderer {
	public static SpriteGroupRenderer INSTANCE = new SpriteGroupRenderer();

	private Matrix matrix = new Matrix();
	
	public SpriteGroupRenderer() {
		usesShaders = true;
	}

	@Override
	public final void render(SceneObject2 obj, RenderContext ctx) {
		// render needs a non-null ctx. Each drawn child's clipRegion must be a TextureSprite, or
		// the cast below fails.
		SceneObject2[] children = ((ObjectGroup)obj).children;

		GL10 gl = ctx.gl10;
		if (gl != null) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// One shared unit quad serves every child; only the texture coordinates vary per
			// child.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.vertexBuffer);
			gl.glFrontFace(GL10.GL_CCW);
			
			for (SceneObject2 sprite : children) {
				if (sprite.dirty && sprite.visible && sprite.scale != 0) {
					// The quad is sized as right and top times opacity, and it is centred below on
					// that same scaled extent.
					float rx = sprite.right * sprite.opacity;
					float ry = sprite.top * sprite.opacity;
					
					// cy flips y so the position is measured from the bottom of the screen, and
					// the int cast drops the fraction.
					float cy = (int)(GameSettings.screenHeight - sprite.y);

					if (sprite.needsUpload)
						gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					else
						gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

					// Moves to the quad's centre. With x 10, right 40 and opacity 1, cx is 30.
					float cx = sprite.x +  0.5f * rx;
					cy -= 0.5f * ry;

					gl.glBindTexture(GL10.GL_TEXTURE_2D, ((TextureSprite)sprite.clipRegion).textureId);

					// An uploaded child supplies its own texture coordinates in vertexData; other
					// children use the shared coordinates.
					if (sprite.uploaded)
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sprite.vertexData);
					else
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
					
					if (sprite.color != null)
						gl.glColor4f(sprite.color.r, sprite.color.g, sprite.color.b, sprite.scale);
					else
						gl.glColor4f(1, 1, 1, sprite.scale);
					
					// The order is translate, then rotate, then scale. The rotation therefore
					// turns the quad about its centre, and the scale sizes the unit quad to rx by
					// ry.
					gl.glLoadIdentity();
					gl.glTranslatef(cx, cy, 0);
					
					// speedZ is used as an angle in degrees, and passing 360 minus it turns the
					// quad the opposite way.
					if (sprite.speedZ != 0)
						gl.glRotatef(360.0f - sprite.speedZ, 0, 0, 1.0f);
					
					gl.glScalef(rx, ry, 1f);
					gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
				}
			}
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	@Override
	public final void renderShader(SceneObject2 obj, RenderContext ctx) {
		SceneObject2[] children = ((ObjectGroup)obj).children;
		float[] viewMat = ctx.primaryCamera.elements;
		
		// The program, attribute enables and sampler unit are set once for the whole group.
		ShaderProgram sp = ShaderManager.programA;
		
		GLES20.glUseProgram(sp.programId);
		
		GLES20.glEnableVertexAttribArray(sp.positionLocation);
		GLES20.glEnableVertexAttribArray(sp.texCoordLocation);
		GLES20.glUniform1i(sp.textureLocation, 0);
		
		// If the group is not uploaded, every child draws from the shared buffers, so the pointers
		// are set once here. An uploaded group resets them per child below, because a child may
		// bring its own texture coordinates.
		if (!obj.uploaded) {
			if (GameSettings.useVbo) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.vertexVbo.id);
				GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
		
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.texCoordVbo.id);
				GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
		
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			} else {
				GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
				GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
			}
		}
		
		for (SceneObject2 sprite : children) {
			if (sprite.dirty && sprite.visible && sprite.scale != 0) {
				if (obj.uploaded) {
					if (GameSettings.useVbo) {
						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.vertexVbo.id);
						GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
		
						// An uploaded child's coordinates come from its own buffer object; other
						// children use the shared one.
						if (sprite.uploaded)
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, sprite.bufferId.id);
						else
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.texCoordVbo.id);
						
						GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
		
						// Unbinding keeps later client-side pointer calls from being read as
						// offsets into a buffer.
						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
					} else {
						GLES20.glVertexAttribPointer(sp.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
		
						if (sprite.uploaded)
							GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, sprite.vertexData);
						else
							GLES20.glVertexAttribPointer(sp.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
					}
				}
				float rx = sprite.right * sprite.opacity;
				float ry = sprite.top * sprite.opacity;
				
				// Converts to the centred, y-up space and to the quad's centre. On a 480-high
				// screen, y 50 and ry 20 give cy 290 and centerY 480 - 300 = 180.
				float cx = sprite.x - 0.5f * GameSettings.screenWidth;
				float cy = sprite.y + 0.5f * GameSettings.screenHeight;
				
				float centerX = cx + 0.5f * rx;
				float centerY = GameSettings.screenHeight - (cy + 0.5f * ry);

				// The texture is bound per child, since each child may use a different one.
				GLES20.glActiveTexture(GL10.GL_TEXTURE0);
				GLES20.glBindTexture(GL10.GL_TEXTURE_2D, ((TextureSprite)sprite.clipRegion).textureId);
				
				if (sprite.needsUpload)
					GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				else
					GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				// A non-zero speedZ adds a rotation about the centre to the transform. Otherwise
				// only scale and translation are combined with the camera matrix.
				if (sprite.speedZ != 0)
					matrix.setRotationScale(centerX, centerY, rx, ry, 360.0f - sprite.speedZ, viewMat);
				else
					matrix.setScaleTranslate(centerX, centerY, rx, ry, viewMat);
				GLES20.glUniformMatrix4fv(sp.transformLocation, 1, false, matrix.getBuffer());
				
				if (sprite.color != null)
					GLES20.glUniform4f(sp.colorLocations[0], sprite.color.r, sprite.color.g, sprite.color.b, sprite.scale);
				else
					GLES20.glUniform4f(sp.colorLocations[0], 1, 1, 1, sprite.scale);

				GLES20.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
			}
		}
	}
}
