/*
 * Draws every visible particle in a ParticlePool as its own textured quad, all sharing one
 * six-vertex unit quad. State common to all particles (arrays, texture unit, blending, program and
 * attribute pointers) is set once before the loop. Each particle then sets only its transform,
 * blend mode, texture and color before a six-vertex draw. Particles whose scale is at or below
 * zero, or that are not visible, are skipped. render yaws each quad toward the frustum on the GL10
 * matrix stack; renderShader also spins it about Z by speedZ, can take geometry from VBOs, and
 * combines with the overlay camera.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.scene.ParticlePool;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.util.TrigMath;

final public class SpriteBatchRenderer extends BaseRenderer
{
	public static SpriteBatchRenderer INSTANCE = new SpriteBatchRenderer();
	
	/**
	 * Static and shared by every call; each particle rebuilds it, and its values are uploaded with
	 * glUniformMatrix4fv before the next particle overwrites it.
	 */
	private static Matrix modelMatrix = new Matrix();

	private SpriteBatchRenderer()
	{
		float[] modelMatrixScalarsAll	= { 0f, 0f, 0f };
		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 so, RenderContext rc)
	{
		// Throws ClassCastException unless the object is a ParticlePool; every slot of the array
		// is read, so each must be non-null.
		ParticlePool batch	= (ParticlePool)so;
		
		Particle[] particles= batch.particles;
		int count			= particles.length;
		GL10 gl				= rc.gl10;
		Frustum frustum		= rc.frustum;
		
		if (gl != null)
		{
			// Pointers and texturing are set once for the whole pool, since every particle draws
			// the same TextureSprite quad.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
			
			// Alpha settings
			
			gl.glAlphaFunc(GL10.GL_GREATER, 0f);
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_BLEND);
			
			for (int i = 0; i < count; i++)
			{
				Particle particle	= particles[ i ];
				float scale			= particle.scale;
				
				// Bail-out checks
				
				if (scale <= 0) continue;
				if (!particle.visible) continue;
				
				// Apply per-render transformations & setup state
				
				gl.glPushMatrix();
				
				// Particle internals
				
				float x				= particle.x;
				float y				= particle.y;
				float z				= particle.z;
				float opacity		= particle.opacity;
				float width			= particle.right;
				float height		= particle.top;
				
				gl.glTranslatef(x, y, z);
				
				Color color	= particle.color;
				
				// Particle rotation
				
				float deltaX	= frustum.x - x;
     			float deltaZ	= frustum.z - z;
                // Yaw toward the frustum's x/z position; this path has no spin about Z.
                float angleY	= (float)(Math.atan2(deltaX, deltaZ) * 57.295776f); // radians to degrees
                
                gl.glRotatef(angleY, 0, 1, 0);
				
                // Opacity scales the size, while the alpha below comes from scale.
                gl.glScalef(width * opacity, height * opacity, opacity);
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, particle.texture.textureId);
				
				// Particle-specific blending
				
				if (particle.needsUpload == true)
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				else
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				// Particle-specific color
				
				if (color != null)
				{
					gl.glColor4f(color.r, color.g, color.b, scale);
				}
				else
					gl.glColor4f(1, 1, 1, scale);
				
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
				// Popped for each particle so that one particle's transforms do not build up into
				// the next.
				gl.glPopMatrix();
			}
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			// Lighting ends enabled whatever it was before.
			gl.glEnable(GL10.GL_LIGHTING);
		}
	}
	
	@Override
	public final void renderShader(SceneObject2 so, RenderContext rc)
	{
		ParticlePool batch 	= (ParticlePool)so;
		Particle[] particles= batch.particles;
		
		int size			= particles.length;
		Frustum frustum		= rc.frustum;
		
		// Texture and alpha settings
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		// Depth writes stay off for the whole batch so overlapping translucent particles do not
		// hide one another through the depth buffer; they are turned back on after the loop.
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);
		
		ShaderProgram programA = ShaderManager.programA;
		
		GLES20.glUseProgram(programA.programId);
		
		// With VBOs, each attribute pointer is byte offset 0 into the buffer bound at the time of
		// the call, so the buffer can be unbound right after.
		if (GameSettings.useVbo)
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.vertexVbo.id);
			GLES20.glVertexAttribPointer(programA.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.texCoordVbo.id);
			GLES20.glVertexAttribPointer(programA.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
			// Unbinding matters: while a buffer stays bound, later client-side pointer calls would
			// be read as offsets into it.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}
		else
		{
			GLES20.glVertexAttribPointer(programA.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
			GLES20.glVertexAttribPointer(programA.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
		}
		
		GLES20.glEnableVertexAttribArray(programA.positionLocation);
		GLES20.glEnableVertexAttribArray(programA.texCoordLocation);
		// Set once, since every particle samples texture unit 0.
		GLES20.glUniform1i(programA.textureLocation, 0);

		for (int i = 0; i < size; i++)
		{
			Particle particle = particles[ i ];
			
			// Bail-out checks
			
			float scale = particle.scale;
			
			if (scale <= 0) continue;
			if (!particle.visible) continue;
			
			Color particleColor = particle.color;
			
			// Particle internals
			
			float x			= particle.x;
			float y			= particle.y;
			float z			= particle.z;
			float opacity		= particle.opacity;
			float width		= particle.right;
			float height		= particle.top;
			
			// Yaw toward the frustum's x/z position, computed with TrigMath.fastAtan2 instead of
			// Math.atan2.
			float tempAngleY	= TrigMath.fastAtan2(frustum.x - x, frustum.z - z) * 57.295776f; // radians to degrees
			// speedZ is passed as is to rotateZ as the spin angle about Z.
			float rotationZ	= particle.speedZ;
			
			modelMatrix.setTranslation(x, y, z);
			
			// A zero angle skips its rotation call; the order is translate, spin about Z, yaw
			// about Y, then scale.
			if (rotationZ != 0.0f) modelMatrix.rotateZ(rotationZ);
			if (tempAngleY != 0f) modelMatrix.rotateY(tempAngleY);
			
			modelMatrix.scale(width * opacity, height * opacity, opacity);
			// Combines with overlayCamera, not the primary and secondary cameras the other
			// renderers use.
			modelMatrix.multiply(modelMatrix.elements, rc.overlayCamera.elements);
			
			// Particle-specific blending
			
			if (particle.needsUpload == true)
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			else
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			// Particle-specific texture
			
			if (particle.texture != null)
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, particle.texture.textureId);
			
			// Particle-specific color
			
			if (particleColor != null)
			{
				// The color's alpha is scale, as in the GL10 path; white is used when the particle
				// has no color.
				GLES20.glUniform4f(programA.colorLocations[0], 
								   particleColor.r, particleColor.g, particleColor.b, 
								   scale);
			}
			else
				GLES20.glUniform4f(programA.colorLocations[0], 
								   1f, 1f, 1f, 
								   scale);	
			
			// Uploaded for each particle just before its draw. A particle with a null texture
			// draws with whatever texture the previous particle left bound.
			GLES20.glUniformMatrix4fv(programA.transformLocation, 1, false, modelMatrix.getBuffer());
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		}
		
		// Resets to alpha-over blending and turns depth writes back on, so the last particle's
		// blend choice does not carry over.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDepthMask(true);
	}
}
