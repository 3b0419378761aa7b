/*
 * Draws the constructor particle's texture as a quad placed at the passed object's position and
 * turned about Y toward the frustum's x/z position. The quad is sized by the object's right and
 * top times its opacity. Position, size, color and flags all come from the object given to each
 * call; the particle supplies only the texture. render uses the GL10 matrix stack, while
 * renderShader builds the same transform in a reused Matrix and draws with ShaderManager.programA.
 * In both paths the color's alpha is the object's scale, and needsUpload switches to additive
 * blending.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;

final public class SingleSpriteRenderer extends BaseRenderer
{
	/**
	 * Supplies only the bound texture; no other field of it is read here.
	 */
	private Particle sprite;
	
	private Matrix modelMatrix = new Matrix();

	public SingleSpriteRenderer(Particle sprite)
	{
		super();
		float[] modelMatrixScalars = { 0f, 0f, 0f };
		this.sprite = sprite;
	}
	
	@Override
	public final void render(SceneObject2 so, RenderContext rc)
	{
		float scale		= so.scale;
		
		// Bail-out check
		
		if (scale == 0) return;
		
		Frustum frustum	= rc.frustum;
		
		float x			= so.x;
		float y			= so.y;
		float z			= so.z;
		float opacity	= so.opacity;
		float width		= so.right;
		float height	= so.top;
		int vertCount	= 6;
		Color soColor	= so.color;
		
		GL10 gl			= rc.gl10;
		
		// Model matrix setup
		
		if (gl != null)
		{
			gl.glPushMatrix();
			
			gl.glTranslatef(x, y, z);
			
	        // Only the x/z offset is used, so the quad turns to face the frustum around Y but
	        // never tilts up or down.
	        float deltaX = frustum.x - x;
			float deltaZ = frustum.z - z;
			
	        // Example: with the frustum at x=5, z=5 and the sprite at the origin, atan2(5, 5) is
	        // about 0.785 rad, or 45 degrees about Y.
	        float angleY = (float)(Math.atan2(deltaX, deltaZ) * 57.295776f); // radians to degrees
			gl.glRotatef(angleY, 0, 1, 0);
			
			// Opacity scales the size. For example, width 2, height 3 and opacity 0.5 give 1 by
			// 1.5 by 0.5, and opacity 0 collapses the quad.
			gl.glScalef(width * opacity, height * opacity, opacity);
			
			// Enable and setup textures
			
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_BLEND);
			
			if (so.needsUpload == true)
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			else
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
			gl.glAlphaFunc(GL10.GL_GREATER, 0f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.texture.textureId); 		
			
			// Alpha is taken from scale rather than opacity, so scale both gates drawing (zero
			// returns early) and fades the color.
			if (soColor != null)
				gl.glColor4f(soColor.r, soColor.g, soColor.b, scale);
			else
				gl.glColor4f(1, 1, 1, scale);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
			
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertCount);
				
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			// Lighting ends enabled whatever it was before; the blend function is left as chosen
			// above.
			gl.glEnable(GL10.GL_LIGHTING);
			
			gl.glPopMatrix();
		}
	}
	
	@Override
	public final void renderShader(SceneObject2 so, RenderContext rc)
	{
		// Bail-out check
		
		float scale		= so.scale;
		
		if (scale == 0f) return;
		
		Frustum frustum 	= rc.frustum;
		
		float x 			= so.x;
		float y 			= so.y;
		float z 			= so.z;
		float width 		= so.right;
		float height 		= so.top;
		float opacity 	= so.opacity;
		
		// Same yaw as the GL10 path, worked out with Math.atan2.
		float angleY = (float)(Math.atan2(frustum.x - x, frustum.z - z) * 57.295776f); // radians to degrees
		
		modelMatrix.setTranslation(x, y, z);
		
		// The angle is exactly zero when the frustum has the same x and lies ahead in +z, and the
		// rotation call is then skipped.
		if (angleY != 0)
			modelMatrix.rotateY(angleY);
		
		modelMatrix.scale(width * opacity, height * opacity, opacity);
		
		// The transform is built as translate, then yaw, then scale, and only then combined with
		// the primary and secondary camera matrices.
		modelMatrix.setProduct(modelMatrix.elements, rc.primaryCamera.elements, rc.secondaryCamera.elements);
		
		// Enable and setup textures
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		if (so.needsUpload == true)
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		else
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sprite.texture.textureId);
		
		ShaderProgram programA = ShaderManager.programA;
		
		GLES20.glUseProgram(programA.programId);
		GLES20.glFrontFace(GLES20.GL_CCW);

		GLES20.glVertexAttribPointer(programA.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
		GLES20.glVertexAttribPointer(programA.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
		
		GLES20.glEnableVertexAttribArray(programA.positionLocation);
		GLES20.glEnableVertexAttribArray(programA.texCoordLocation);
		
		GLES20.glUniformMatrix4fv(programA.transformLocation, 1, false, modelMatrix.getBuffer());
		
		// Reads so.color and so.scale directly, keeping scale as alpha like the GL10 path, and
		// uses white when there is no color.
		if (so.color != null)
			GLES20.glUniform4f(programA.colorLocations[0], so.color.r, so.color.g, so.color.b, so.scale);
		else
			GLES20.glUniform4f(programA.colorLocations[0], 1f, 1f, 1f, so.scale);
		
		GLES20.glUniform1i(programA.textureLocation, 0);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		// Restores alpha-over blending for later draws; this path does not touch the depth mask.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
}
