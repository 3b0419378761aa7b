/*
 * Holds shared rendering state as public fields: GL handles, a shader program id, four camera
 * matrices, the frustum and a clear color.
 */
package net.po.enceladus.scene;

import android.opengl.GLES20;

import com.google.android.gms.tagmanager.a;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.shaders.Matrix;

public final class RenderContext
{
	public boolean initialized = false;

	public GL10 gl10 = null;

	public GLES20 gl20 = null;

	public int shaderProgram;

	public Matrix primaryCamera = new Matrix();

	public Matrix secondaryCamera = new Matrix();

	public Matrix overlayCamera = new Matrix();

	public Matrix shadowCamera = new Matrix();

	/**
	 * Starts null until some caller assigns it.
	 */
	public Frustum frustum;

	/**
	 * Three components, each zero by default.
	 */
	public float[] clearColor = { 0.0f, 0.0f, 0.0f };

	public a tagContainer = null;

}
