/*
 * Draws one textured quad at an object's position, with one path for the fixed-function GL10
 * pipeline (render) and one for GLES 2.0 shaders (renderShader). Both paths return early when
 * scale is exactly zero. When the object's needsUpload flag is set, both switch to additive
 * blending. Both turn depth writes off while drawing and back on afterwards, and the shader path
 * also resets blending to standard alpha. A single shared instance reuses one model matrix for
 * every call.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;

final public class BillboardRenderer extends BaseRenderer
{
	/**
	 * Sole instance, as the constructor is private; every caller shares its modelMatrix.
	 */
	public static BillboardRenderer INSTANCE = new BillboardRenderer();
	
	private Matrix modelMatrix = new Matrix();

	private BillboardRenderer()
	{
		usesShaders = true;	
	}
	
	@Override
	public final void render(SceneObject2 so, RenderContext rc)
	{
		float scale	= so.scale;
		
		// Throws ClassCastException if so is not a Quad, and does so before the zero-scale check
		// below.
		Quad q			= ((Quad)so);
		
		// Bail-out check
		
		if (scale == 0) return;
		
		Frustum f	= rc.frustum;
		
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
			// The push and pop bracket the translate and scale, so the current modelview matrix is
			// unchanged for whatever draws next.
			gl.glPushMatrix();
			gl.glTranslatef(x, y, z);
			// Scale applies to all three axes equally.
			gl.glScalef(scale, scale, scale);
			
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_LIGHTING);
			// With depth writes off, this translucent quad does not hide quads drawn after it;
			// they are turned back on after the pop.
			gl.glDepthMask(false);
			gl.glEnable(GL10.GL_BLEND);
			
			// needsUpload selects additive blending (source times alpha plus destination);
			// otherwise ordinary alpha-over blending is used.
			if (so.needsUpload == true)
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			else
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
			gl.glAlphaFunc(GL10.GL_GREATER, 0f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, q.texture.textureId); 		
			
			// Alpha comes from opacity.
			if (soColor != null)
				gl.glColor4f(soColor.r, soColor.g, soColor.b, opacity);
			else
				gl.glColor4f(1, 1, 1, opacity);
			
			// Uses the shared TextureSprite buffers: three-float positions and two-float UVs, with
			// six vertices making two triangles.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
			
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertCount);
				
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			// Lighting ends enabled whatever its state was before the call.
			gl.glEnable(GL10.GL_LIGHTING);
			
			gl.glPopMatrix();
			gl.glDepthMask(true);
		}
	}
	
	@Override
	public final void renderShader(SceneObject2 so, RenderContext rc)
	{
		// Bail-out check
		
		float scale		= so.scale;
		
		Quad q			= ((Quad)so);
		
		if (scale == 0) return;
		
		Frustum frustum 	= rc.frustum;
		
		float x 			= so.x;
		float y 			= so.y;
		float z 			= so.z;
		float width 		= so.right;
		float height 		= so.top;
		float opacity 	= so.opacity;
		
		modelMatrix.setTranslation(x, y, z);
		// The model matrix holds only the translation before being combined with both camera
		// matrices, so in this path so.scale serves only the zero check.
		modelMatrix.setProduct(modelMatrix.elements, rc.primaryCamera.elements, rc.secondaryCamera.elements);
		
		// Enable and setup textures
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glDepthMask(false);
		
		if (so.needsUpload == true)
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		else
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, q.texture.textureId);
		
		// Only position, texture coordinates, transform and sampler are fed to this program, so
		// opacity and color are not passed here.
		ShaderProgram programV = ShaderManager.skyboxProgram;
		
		GLES20.glUseProgram(programV.programId);
		GLES20.glFrontFace(GLES20.GL_CCW);

		// Positions come from q.getVertexBuffer() and texture coordinates from q.uvBuffer, not from
		// the shared TextureSprite buffers.
		GLES20.glVertexAttribPointer(programV.positionLocation, 3, GLES20.GL_FLOAT, false, 0, q.getVertexBuffer());
		GLES20.glVertexAttribPointer(programV.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, q.uvBuffer);
		
		GLES20.glEnableVertexAttribArray(programV.positionLocation);
		GLES20.glEnableVertexAttribArray(programV.texCoordLocation);
		
		GLES20.glUniformMatrix4fv(programV.transformLocation, 1, false, modelMatrix.getBuffer());
		// The sampler reads texture unit 0, matching the glActiveTexture call above.
		GLES20.glUniform1i(programV.textureLocation, 0);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		// Resets to alpha-over blending so that an additive object does not pass its blend mode to
		// later draws.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDepthMask(true);
}
}
