/*
 * Handles 4x4 float matrix math for rendering, with nearly all of the arithmetic done by native
 * methods that take the target and source arrays as arguments. The Java side holds one 16-element
 * matrix, two 16-element scratch arrays and a direct FloatBuffer sized for one matrix. load copies
 * a Matrix's elements into the held array, and putVertices rewinds a buffer around a bulk copy so
 * GL reads it from the start.
 */
package net.po.enceladus.core.shaders;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NativeTransform {
	private static final float identity[] = new float[] { 1f, 0, 0, 0, 0, 1f,
			0, 0, 0, 0, 1f, 0, 0, 0, 0, 1f, };

	/**
	 * Public and returned by get(), so callers and native calls that receive it change this
	 * transform in place.
	 */
	public float[] matrix = new float[16];
	private float[] tempForMult = new float[16];
	private float[] tempForOther = new float[16];

	/**
	 * 64 bytes hold 16 four-byte floats, exactly one 4x4 matrix; direct allocation in native byte
	 * order lets GL read the floats without conversion.
	 */
	private FloatBuffer matrixFloatBuffer = ByteBuffer.allocateDirect(64)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();

	public FloatBuffer getAsFloatBuffer() {
		return matrixFloatBuffer;
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public float[] get() {
		return matrix;
	}

	/**
	 * Copies the first 16 entries, so other.elements must have at least 16 or arraycopy throws
	 * IndexOutOfBoundsException; later changes to other do not reach this matrix.
	 */
	public void load(Matrix other) {
		System.arraycopy(other.elements, 0, this.matrix, 0, 16);
	}

	/**
	 * Native methods throw UnsatisfiedLinkError if called before their library is loaded.
	 */
	native public void cross(float[] res, float[] left, float[] right);

	native public void frustum(float[] m, float left, float right,
			float bottom, float top, float near, float far);

	native public void lookAt(float[] m, float eyeX, float eyeY, float eyeZ,
			float centerX, float centerY, float centerZ, float upX, float upY,
			float upZ);

	native public void matrixLoadIdentity(float[] m);

	native public void matrixMultiply(float[] res, float[] lhs, float[] rhs);

	native public void normalize(float[] vector);

	native public void ortho(float[] m, float left, float right, float bottom,
			float top, float near, float far);

	native public void ortho2d(float[] m, float left, float right,
			float bottom, float top);

	native public void orthoMultiply(float[] m, float[] x);

	native public void put(FloatBuffer to, float[] m);

	public void putVertices(FloatBuffer to, float[] m) {
		// Copies m into to from its start and rewinds it, so GL reads the vertices from 0.
		to.position(0);
		// Throws BufferOverflowException when m is longer than the buffer's capacity, since the
		// position was just reset to 0.
		to.put(m);
		to.position(0);
	}

	native public void rotate(float[] m, float a, float x, float y, float z);

	native public void rotateX(float[] m, float a);

	native public void rotateY(float[] m, float a);

	native public void rotateZ(float[] m, float a);

	native public void scale(float[] m, float x, float y);

	native public void scale(float[] m, float x, float y, float z);

	native public void translate(float[] m, float x, float y);

	native public void translate(float[] m, float x, float y, float z);

	native public void translateIdentity(float[] m, float x, float y, float z);
}
