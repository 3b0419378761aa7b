/*
 * Holds one 4×4 float matrix in column-major order and edits it in place. Most operations fold a
 * new transform in on the right of the current one, so it acts on points before what is already
 * there. Others discard the contents and rebuild them: the set methods, perspective and the two
 * inverses. multiply and setProduct take raw 16-float arrays, so other matrices' elements or this
 * one's own can be combined. Scratch arrays and a direct FloatBuffer are kept per instance so no
 * call allocates, and getBuffer copies the current entries into that buffer.
 */
package net.po.enceladus.core.shaders;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.util.TrigMath;

/**
 * Every method works on the public elements array directly, so a caller's own writes to it are
 * seen by the next call.
 */
public final class Matrix {
    /**
     * Entries 4c to 4c+3 form column c; column 3 (entries 12 to 14) holds the translation, as
     * setTranslation shows.
     */
    public final float[] elements = new float[16];

    /**
     * Receives the transformed vector in transformVector, so the input can be read in full before
     * it is overwritten.
     */
    private final float[] vectorTemp = new float[16];

    /**
     * Scratch for the matrices frustum and ortho build before multiplying them in; multiply reads
     * it in full before writing elements.
     */
    private final float[] tempMatrix = new float[16];
    /**
     * Scratch vectors for lookAt; up is overwritten there with the recomputed up vector, so the up
     * arguments are read only once.
     */
    private final float[] forward = {0, 0, 0};
    private final float[] side = {0, 0, 0};
    private final float[] up = {0, 0, 0};

    /**
     * Sixteen floats (64 bytes) in native byte order, reused by every getBuffer call on this
     * instance.
     */
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Identity in the same layout, copied into place by every method that resets before building.
     */
    private static final float[] IDENTITY;

    static {
        // Created only for the side effects of its construction.
        new NativeTransform();
        IDENTITY = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    /**
     * Multiplies columns 0 to 2 by x, y and z and leaves the translation column alone, which is
     * the current matrix times a scale matrix. For example, on the identity, scale(2, 3, 1) gives
     * a diagonal of 2, 3, 1, 1.
     */
    public final void scale(final float x, final float y, final float z) {
        elements[0] *= x; elements[1] *= x; elements[2] *= x; elements[3] *= x;
        elements[4] *= y; elements[5] *= y; elements[6] *= y; elements[7] *= y;
        elements[8] *= z; elements[9] *= z; elements[10] *= z; elements[11] *= z;
    }

    /**
     * Adds x·column0 + y·column1 + z·column2 to column 3, so the offset passes through the
     * existing rotation and scale. After scale(2, 2, 2) on the identity, translate(1, 0, 0) raises
     * elements[12] from 0 to 2.
     */
    public final void translate(final float x, final float y, final float z) {
        elements[12] += x * elements[0] + y * elements[4] + z * elements[8];
        elements[13] += x * elements[1] + y * elements[5] + z * elements[9];
        elements[14] += x * elements[2] + y * elements[6] + z * elements[10];
        elements[15] += x * elements[3] + y * elements[7] + z * elements[11];
    }

    /**
     * Unlike translate, discards the current contents and leaves a pure translation.
     */
    public final void setTranslation(final float x, final float y, final float z) {
        System.arraycopy(IDENTITY,0, elements, 0, 16);
        elements[12] = x;
        elements[13] = y;
        elements[14] = z;
    }

    /**
     * Applies three rotations in turn, each on the right. X mixes columns 1 and 2, then Y mixes
     * column 0 with the new column 2, then Z mixes the new column 0 with the new column 1.
     * Intermediate columns live in the m and n locals, so no scratch array is needed, and column 3
     * is untouched. Each angle is negated before TrigMath.sinDegrees and cosDegrees, as in rotateY
     * and rotateZ.
     */
    public final void rotateXYZ(final float x, final float y, final float z) {
        float sin, cos, m4, m5, m6, m7, m8, m9, m10, m11, n4, n5, n6, n7, n8, n9, n10, n11;
        float m0, m1, m2, m3, n0, n1, n2, n3;

        sin = TrigMath.sinDegrees(-x);
        cos = TrigMath.cosDegrees(-x);
        m4 = elements[4];
        m5 = elements[5];
        m6 = elements[6];
        m7 = elements[7];
        m8 = elements[8];
        m9 = elements[9];
        m10 = elements[10];
        m11 = elements[11];
        n4 = cos * m4 + sin * m8;
        n5 = cos * m5 + sin * m9;
        n6 = cos * m6 + sin * m10;
        n7 = cos * m7 + sin * m11;
        n8 = m4 * -sin + cos * m8;
        n9 = m5 * -sin + cos * m9;
        n10 = m6 * -sin + cos * m10;
        n11 = m7 * -sin + cos * m11;

        sin = TrigMath.sinDegrees(-y);
        cos = TrigMath.cosDegrees(-y);
        m0 = elements[0];
        m1 = elements[1];
        m2 = elements[2];
        m3 = elements[3];
        n0 = cos * m0 + sin * n8;
        n1 = cos * m1 + sin * n9;
        n2 = cos * m2 + sin * n10;
        n3 = cos * m3 + sin * n11;
        // Column 2 is final after the Y step; only columns 0 and 1 remain for Z.
        elements[8] = m0 * -sin + cos * n8;
        elements[9] = m1 * -sin + cos * n9;
        elements[10] = m2 * -sin + cos * n10;
        elements[11] = m3 * -sin + cos * n11;

        sin = TrigMath.sinDegrees(-z);
        cos = TrigMath.cosDegrees(-z);
        elements[0] = cos * n0 + -sin * n4;
        elements[1] = cos * n1 + -sin * n5;
        elements[2] = cos * n2 + -sin * n6;
        elements[3] = cos * n3 + -sin * n7;
        elements[4] = n0 * sin + cos * n4;
        elements[5] = n1 * sin + cos * n5;
        elements[6] = n2 * sin + cos * n6;
        elements[7] = n3 * sin + cos * n7;
    }

    /**
     * Same building blocks as rotateXYZ in the order Y (columns 0 and 2), then X (column 1 with
     * the new column 2), then Z (the new columns 0 and 1). Column 3 is not touched.
     */
    public final void rotateZYX(final float x, final float y, final float z) {
        float sin, cos, m4, m5, m6, m7, m8, m9, m10, m11, n4, n5, n6, n7, n8, n9, n10, n11;
        float m0, m1, m2, m3, n0, n1, n2, n3;

        sin = TrigMath.sinDegrees(-y);
        cos = TrigMath.cosDegrees(-y);
        m0 = elements[0];
        m1 = elements[1];
        m2 = elements[2];
        m3 = elements[3];
        m8 = elements[8];
        m9 = elements[9];
        m10 = elements[10];
        m11 = elements[11];
        n0 = cos * m0 + sin * m8;
        n1 = cos * m1 + sin * m9;
        n2 = cos * m2 + sin * m10;
        n3 = cos * m3 + sin * m11;
        n8 = m0 * -sin + cos * m8;
        n9 = m1 * -sin + cos * m9;
        n10 = m2 * -sin + cos * m10;
        n11 = cos * m11 + -sin * m3;

        sin = TrigMath.sinDegrees(-x);
        cos = TrigMath.cosDegrees(-x);
        m4 = elements[4];
        m5 = elements[5];
        m6 = elements[6];
        m7 = elements[7];
        n4 = cos * m4 + sin * n8;
        n5 = cos * m5 + sin * n9;
        n6 = cos * m6 + sin * n10;
        n7 = cos * m7 + sin * n11;
        elements[8] = m4 * -sin + cos * n8;
        elements[9] = m5 * -sin + cos * n9;
        elements[10] = m6 * -sin + cos * n10;
        elements[11] = sin * -m7 + cos * n11;

        sin = TrigMath.sinDegrees(-z);
        cos = TrigMath.cosDegrees(-z);
        elements[0] = cos * n0 + -sin * n4;
        elements[1] = cos * n1 + -sin * n5;
        elements[2] = cos * n2 + -sin * n6;
        elements[3] = cos * n3 + -sin * n7;
        elements[4] = n4 * cos + sin * n0;
        elements[5] = n5 * cos + sin * n1;
        elements[6] = n6 * cos + sin * n2;
        elements[7] = n7 * cos + sin * n3;

    }

    /**
     * Rotates about Y on the right by recombining columns 0 and 2; columns 1 and 3 stay. Both old
     * columns are held in locals because each new column needs both. With dir = 90, sin(−90) = −1
     * and cos = 0, so on the identity column 0 becomes (0, 0, −1, 0) and column 2 becomes (1, 0,
     * 0, 0).
     */
    public final void rotateY(final float dir) {
        final float sin = TrigMath.sinDegrees(-dir);
        final float cos = TrigMath.cosDegrees(-dir);

        float m0 = elements[0];
        float m1 = elements[1];
        float m2 = elements[2];
        float m3 = elements[3];

        float m8 = elements[8];
        float m9 = elements[9];
        float m10 = elements[10];
        float m11 = elements[11];

        elements[0] =      m0 * cos + m8 * sin;
        elements[1] =      m1 * cos + m9 * sin;
        elements[2] =      m2 * cos + m10 * sin;
        elements[3] =      m3 * cos + m11 * sin;
        elements[8] =      m0 * -sin + m8 * cos;
        elements[9] =      m1 * -sin + m9 * cos;
        elements[10] =     m2 * -sin + m10 * cos;
        elements[11] =     m3 * -sin + m11 * cos;
    }

    /**
     * Rotates about Z on the right by recombining columns 0 and 1 from saved copies. With dir = 90
     * on the identity, column 0 becomes (0, 1, 0, 0) and column 1 becomes (−1, 0, 0, 0).
     */
    public final void rotateZ(final float dir) {
        final float sin = TrigMath.sinDegrees(-dir);
        final float cos = TrigMath.cosDegrees(-dir);

        float m0 = elements[0];
        float m1 = elements[1];
        float m2 = elements[2];
        float m3 = elements[3];

        float m4 = elements[4];
        float m5 = elements[5];
        float m6 = elements[6];
        float m7 = elements[7];

        elements[0] = m0 * cos + m4 * -sin;
        elements[1] = m1 * cos + m5 * -sin;
        elements[2] = m2 * cos + m6 * -sin;
        elements[3] = m3 * cos + m7 * -sin;
        elements[4] = m4 * cos + m0 * sin;
        elements[5] = m5 * cos + m1 * sin;
        elements[6] = m6 * cos + m2 * sin;
        elements[7] = m7 * cos + m3 * sin;
    }

    /**
     * Replaces the whole matrix with a symmetric projection rather than multiplying into it. A
     * negative fovy or aspect makes top − bottom or right − left negative, and so its reciprocal
     * negative. The guard then skips every write and leaves the matrix as it was.
     */
    public final void perspective(final float fovy, final float aspect, final float zNear, final float zFar) {
        // The near and far planes are fixed at 0.1 and 1000; zNear and zFar are not used.
        final float near = 0.1f;
        final float far = 1000f;
        // fovy is in degrees; the constant is PI / 360.
        final float top = (float) Math.tan(0.008726646f * fovy) * near;
        final float right = top * aspect;
        final float left = -right;
        final float bottom = -top;
        final float rl = 1f / (right - left);
        final float tb = 1f / (top - bottom);
        final float fn = 1f / (far - near);

        if (!(near <= 0) && !(far <= 0) && !(rl <= 0) && !(tb <= 0) && !(fn <= 0)) {
            final float near2 = 2 * near;
            elements[0] = near2 * rl;
            elements[1] = elements[2] = elements[3] = 0;

            elements[5] = near2 * tb;
            elements[4] = elements[6] = elements[7] = 0;

            // Zero here, because left = −right and bottom = −top make both sums zero.
            elements[8] = (right + left) * rl;
            elements[9] = (top + bottom) * tb;
            // With the fixed planes, elements[10] = −1000.1/999.9 ≈ −1.0002 and elements[14] =
            // −0.2 × 1000/999.9 ≈ −0.2. elements[11] = −1 copies −z into w for the perspective
            // divide.
            elements[10] = -(near + far) * fn;
            elements[11] = -1;

            elements[14] = -near2 * far * fn;
            elements[12] = elements[13] = elements[15] = 0;
        }
    }

    /**
     * Builds a scale-and-offset matrix in tempMatrix, starting from the identity, and multiplies
     * it in on the right. Entry 11 stays 0 and entry 15 stays 1, so w passes through unchanged. A
     * zero width or height skips the call and leaves the matrix as it was.
     */
    public final void frustum(
            final float left, final float right, final float bottom, final float top, final float near, final float far) {

        final float rl = right - left;
        final float tb = top - bottom;

        final float[] multiplier = tempMatrix;
        System.arraycopy(IDENTITY, 0, multiplier, 0, 16);

        if (rl != 0 && tb != 0) {
            // Maps left to −1 and right to 1. With left = 0 and right = 800, entry 0 is 0.0025 and
            // entry 12 is −1, so x = 800 lands at 1.
            multiplier[0] = 2 / rl;
            multiplier[12] = -(right + left) / rl;
            multiplier[5] = 2 / tb;
            multiplier[13] = -(top + bottom) / tb;
            // Depth range is fixed (near 1, far 1000); the near and far arguments are not used.
            multiplier[10] = -0.002002002f;
            multiplier[14] = -1.002002f;

            // Arguments in this order make the result the current matrix times multiplier.
            multiply(multiplier, elements);
        }
    }

    /**
     * Entries 12 and 13 are zero here, unlike in frustum, so only the span matters. For example,
     * right − left = 800 gives a scale of 0.0025 wherever the bounds lie. The depth column is
     * fixed, and the result is multiplied in on the right.
     */
    public final void ortho(final float left, final float right, final float bottom, final float top) {
        final float rl = 2.0f / (right - left);
        final float tb = 2.0f / (top - bottom);

        if (rl != 0 && tb != 0) {
            tempMatrix[0] = rl;
            tempMatrix[1] = 0.0f;
            tempMatrix[2] = 0.0f;
            tempMatrix[3] = 0.0f;

            tempMatrix[4] = 0.0f;
            tempMatrix[5] = tb;
            tempMatrix[6] = 0.0f;
            tempMatrix[7] = 0.0f;

            tempMatrix[8] = 0.0f;
            tempMatrix[9] = 0.0f;
            // With entry 11 at 0.5, a point with w = 1 leaves with w = 0.5·z + 1.
            tempMatrix[10] = -0.5f;
            tempMatrix[11] = 0.5f;

            tempMatrix[12] = 0.0f;
            tempMatrix[13] = 0.0f;
            tempMatrix[14] = 0.0f;
            tempMatrix[15] = 1.0f;

            multiply(tempMatrix, elements);
        }
    }

    /**
     * Rebuilds from the identity as a 2D scale and offset, pre-scaled by left's x and y factors
     * (entries 0 and 5). It copies left's entries 10 and 11 as they are and reads no other entry
     * of left. With left[0] = 0.0025, sx = 2 and tx = 100, elements[0] = 0.005 and elements[12] =
     * 0.25.
     */
    public final void setScaleTranslate(final float tx, final float ty, final float sx, final float sy, final float[] left) {
        System.arraycopy(IDENTITY, 0, elements, 0, 16);

        elements[0] = sx * left[0];
        elements[5] = sy * left[5];
        elements[11] = left[11];
        elements[10] = left[10];

        elements[12] = tx * left[0];
        elements[13] = ty * left[5];
    }

    /**
     * Like setScaleTranslate, with a rotation by −angleInDegrees mixed in. Row 0 (entries 0, 4,
     * 12) is scaled by left[0] and row 1 (entries 1, 5, 13) by left[5]. At angle 0, sin is 0 and
     * cos is 1, so the result equals setScaleTranslate with the same arguments.
     */
    public final void setRotationScale(
            final float tx, final float ty, final float sx, final float sy, final float angleInDegrees, final float[] left) {

        System.arraycopy(IDENTITY, 0, elements, 0, 16);
        final float sinAngle = TrigMath.sinDegrees(-angleInDegrees);
        final float cosAngle = TrigMath.cosDegrees(-angleInDegrees);

        elements[0] = sx * cosAngle * left[0];
        elements[1] = -sx * sinAngle * left[5];
        elements[4] = sy * sinAngle * left[0];
        elements[5] = sy * cosAngle * left[5];
        elements[11] = left[11];
        elements[10] = left[10];

        elements[12] = tx * left[0];
        elements[13] = ty * left[5];
    }

    /**
     * Multiplies the four-component vec by the column-major matrix argument, not by elements, and
     * writes the result back into vec. Each output needs all four inputs, so results go to
     * vectorTemp first. vec[3] acts as w: pass 1 for a point and 0 for a direction.
     */
    public final void transformVector(float[] matrix, float[] vec) {
        vectorTemp[0] = matrix[0] * vec[0] + matrix[4] * vec[1] + matrix[8] * vec[2] + matrix[12] * vec[3];
        vectorTemp[1] = matrix[1] * vec[0] + matrix[5] * vec[1] + matrix[9] * vec[2] + matrix[13] * vec[3];
        vectorTemp[2] = matrix[2] * vec[0] + matrix[6] * vec[1] + matrix[10] * vec[2] + matrix[14] * vec[3];
        vectorTemp[3] = matrix[3] * vec[0] + matrix[7] * vec[1] + matrix[11] * vec[2] + matrix[15] * vec[3];

        vec[0] = vectorTemp[0];
        vec[1] = vectorTemp[1];
        vec[2] = vectorTemp[2];
        vec[3] = vectorTemp[3];
    }

    /**
     * Sets elements to right × middle × left in column-major terms, the same as multiply(left,
     * middle) followed by multiply(elements, right). left and middle are fully consumed into the
     * mm locals before any write, so either may be elements.
     */
    public final void setProduct(final float[] left, final float[] middle, final float[] right) {
        final float mm00 = left[0] * middle[0] + left[1] * middle[4] + left[2] * middle[8] + left[3] * middle[12];
        final float mm01 = left[0] * middle[1] + left[1] * middle[5] + left[2] * middle[9] + left[3] * middle[13];
        final float mm02 = left[0] * middle[2] + left[1] * middle[6] + left[2] * middle[10] + left[3] * middle[14];
        final float mm03 = left[0] * middle[3] + left[1] * middle[7] + left[2] * middle[11] + left[3] * middle[15];
        final float mm10 = left[4] * middle[0] + left[5] * middle[4] + left[6] * middle[8] + left[7] * middle[12];
        final float mm11 = left[4] * middle[1] + left[5] * middle[5] + left[6] * middle[9] + left[7] * middle[13];
        final float mm12 = left[4] * middle[2] + left[5] * middle[6] + left[6] * middle[10] + left[7] * middle[14];
        final float mm13 = left[4] * middle[3] + left[5] * middle[7] + left[6] * middle[11] + left[7] * middle[15];
        final float mm20 = left[8] * middle[0] + left[9] * middle[4] + left[10] * middle[8] + left[11] * middle[12];
        final float mm21 = left[8] * middle[1] + left[9] * middle[5] + left[10] * middle[9] + left[11] * middle[13];
        final float mm22 = left[8] * middle[2] + left[9] * middle[6] + left[10] * middle[10] + left[11] * middle[14];
        final float mm23 = left[8] * middle[3] + left[9] * middle[7] + left[10] * middle[11] + left[11] * middle[15];
        final float mm30 = left[12] * middle[0] + left[13] * middle[4] + left[14] * middle[8] + left[15] * middle[12];
        final float mm31 = left[12] * middle[1] + left[13] * middle[5] + left[14] * middle[9] + left[15] * middle[13];
        final float mm32 = left[12] * middle[2] + left[13] * middle[6] + left[14] * middle[10] + left[15] * middle[14];
        final float mm33 = left[12] * middle[3] + left[13] * middle[7] + left[14] * middle[11] + left[15] * middle[15];

        // Read up front so that right may be this matrix's own array.
        final float r0 = right[0];
        final float r1 = right[1];
        final float r2 = right[2];
        final float r3 = right[3];
        final float r4 = right[4];
        final float r5 = right[5];
        final float r6 = right[6];
        final float r7 = right[7];
        final float r8 = right[8];
        final float r9 = right[9];
        final float r10 = right[10];
        final float r11 = right[11];
        final float r12 = right[12];
        final float r13 = right[13];
        final float r14 = right[14];
        final float r15 = right[15];

        elements[0] = mm00 * r0 + mm01 * r4 + mm02 * r8 + mm03 * r12;
        elements[1] = mm00 * r1 + mm01 * r5 + mm02 * r9 + mm03 * r13;
        elements[2] = mm00 * r2 + mm01 * r6 + mm02 * r10 + mm03 * r14;
        elements[3] = mm03 * r15 + (mm00 * r3 + mm01 * r7 + mm02 * r11);
        elements[4] = mm10 * r0 + mm11 * r4 + mm12 * r8 + mm13 * r12;
        elements[5] = mm10 * r1 + mm11 * r5 + mm12 * r9 + mm13 * r13;
        elements[6] = mm10 * r2 + mm11 * r6 + mm12 * r10 + mm13 * r14;
        elements[7] = mm10 * r3 + mm11 * r7 + mm12 * r11 + mm13 * r15;
        elements[8] = mm20 * r0 + mm21 * r4 + mm22 * r8 + mm23 * r12;
        elements[9] = mm20 * r1 + mm21 * r5 + mm22 * r9 + mm23 * r13;
        elements[10] = mm20 * r2 + mm21 * r6 + mm22 * r10 + mm23 * r14;
        elements[11] = mm20 * r3 + mm21 * r7 + mm22 * r11 + mm23 * r15;
        elements[12] = mm30 * r0 + mm31 * r4 + mm32 * r8 + mm33 * r12;
        elements[13] = mm30 * r1 + mm31 * r5 + mm32 * r9 + mm33 * r13;
        elements[14] = mm30 * r2 + mm31 * r6 + mm32 * r10 + mm33 * r14;
        elements[15] = mm30 * r3 + mm31 * r7 + mm32 * r11 + mm33 * r15;
    }

    /**
     * Multiplies in a view rotation whose rows are side, up and −forward, then translate(−eye), so
     * the eye ends at the origin looking down −z. Take eye (0, 0, 5), center at the origin and up
     * (0, 1, 0), on the identity. Then forward is (0, 0, −1), side is (1, 0, 0) and up is (0, 1,
     * 0), so the rotation is the identity and elements[14] ends at −5.
     */
    public final void lookAt(
            final float eyeX, final float eyeY, final float eyeZ,
            final float centerX, final float centerY, final float centerZ,
            final float upX, final float upY, final float upZ) {

        forward[0] = centerX - eyeX;
        forward[1] = centerY - eyeY;
        forward[2] = centerZ - eyeZ;

        up[0] = upX;
        up[1] = upY;
        up[2] = upZ;

        // If eye equals center, forward stays all zeros, and so do side and the rebuilt up.
        normalize(forward);

        // Side comes out all zeros when up is parallel to forward, since normalize leaves a zero
        // vector as it is.
        cross(forward, up, side);
        normalize(side);

        // Rebuilds up square to both; when side and forward are unit and perpendicular the result
        // is already unit length.
        cross(side, forward, up);

        final float l0, l1, l2,
                u0, u1, u2,
                f0, f1, f2;

        l0 = side[0];
        u0 = up[0];
        f0 = -forward[0];
        l1 = side[1];
        u1 = up[1];
        f1 = -forward[1];
        l2 = side[2];
        u2 = up[2];
        f2 = -forward[2];

        final float m0, m1, m2, m3,
                m4, m5, m6, m7,
                m8, m9, m10, m11;

        // The first three columns are saved because every new column reads all three old ones;
        // column 3 is left for translate.
        m0 = elements[0];
        m1 = elements[1];
        m2 = elements[2];
        m3 = elements[3];
        m4 = elements[4];
        m5 = elements[5];
        m6 = elements[6];
        m7 = elements[7];
        m8 = elements[8];
        m9 = elements[9];
        m10 = elements[10];
        m11 = elements[11];

        elements[0] = l0 * m0 + u0 * m4 + f0 * m8;
        elements[1] = l0 * m1 + u0 * m5 + f0 * m9;
        elements[2] = l0 * m2 + u0 * m6 + f0 * m10;
        elements[3] = l0 * m3 + u0 * m7 + f0 * m11;
        elements[4] = l1 * m0 + u1 * m4 + f1 * m8;
        elements[5] = l1 * m1 + u1 * m5 + f1 * m9;
        elements[6] = l1 * m2 + u1 * m6 + f1 * m10;
        elements[7] = l1 * m3 + u1 * m7 + f1 * m11;
        elements[8] = l2 * m0 + u2 * m4 + f2 * m8;
        elements[9] = l2 * m1 + u2 * m5 + f2 * m9;
        elements[10] = l2 * m2 + u2 * m6 + f2 * m10;
        elements[11] = l2 * m3 + u2 * m7 + f2 * m11;

        translate(-eyeX, -eyeY, -eyeZ);
    }

    /**
     * A zero-length vector is left unchanged instead of dividing by zero.
     */
    private static void normalize(final float[] p) {
        final float length = (float) Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
        if (length != 0.0) {
            float l = 1.0f / length;
            p[0] *= l;
            p[1] *= l;
            p[2] *= l;
        }
    }

    /**
     * table must be a different array from a and b, because table[0] is written before a and b are
     * read again for table[1] and table[2].
     */
    private static void cross(final float[] a, final float[] b, final float[] table) {
        table[0] =     a[1] * b[2] - a[2] * b[1];
        table[1] =     a[2] * b[0] - a[0] * b[2];
        table[2] =     a[0] * b[1] - a[1] * b[0];
    }

    public final void setIdentity() {
        System.arraycopy(IDENTITY, 0, elements, 0, 16);
    }

    /**
     * Copies all 16 entries into the shared direct buffer, rewinds it and returns the same object
     * each time, so a later call overwrites what an earlier caller holds. put starts at the
     * current position, so callers must leave it at 0 or the copy overflows. The cast binds the
     * call to Buffer's own position method.
     */
    public final FloatBuffer getBuffer() {
        ((Buffer) buffer.put(elements)).position(0);
        return buffer;
    }

    /**
     * Inverts the upper-left 3×3 block by cofactors over its determinant and stores the transpose
     * of what invertAffine gives for the same input. The negated, rotated translation goes to
     * entries 3, 7 and 11, entries 12 to 14 are zero and entry 15 is one. left's entries 3, 7, 11
     * and 15 are not read. left must not be elements, since entries written early are read again
     * later.
     */
    public final void invert(final float[] left) {
        final float pairA = left[5] * left[10];
        final float pairB = left[4] * left[9];
        final float pairC = left[1] * left[6];
        final float pairD = left[8] * left[5];
        final float pairE = left[1] * left[10];
        final float pairF = left[0] * left[9];
        // multiplier is 1/det; for a singular block det is 0, multiplier is infinite and the
        // results are not finite.
        final float multiplier = 1f / (left[0] * pairA + left[2] * pairB + left[8] * pairC - left[2] * pairD - left[4] * pairE - left[6] * pairF);

        elements[0] = (pairA - left[9] * left[6]) * multiplier;
        elements[4] = -(pairE - left[9] * left[2]) * multiplier;
        elements[8] = (pairC - left[5] * left[2]) * multiplier;
        elements[12] = 0;

        elements[1] = -(left[4] * left[10] - left[8] * left[6]) * multiplier;
        elements[5] = (left[0] * left[10] - left[8] * left[2]) * multiplier;
        elements[9] = -(left[0] * left[6] - left[4] * left[2]) * multiplier;
        elements[13] = 0;

        elements[2] = (pairB - pairD) * multiplier;
        elements[6] = -(pairF - left[8] * left[1]) * multiplier;
        elements[10] = (left[0] * left[5] - left[4] * left[1]) * multiplier;
        elements[14] = 0;

        // These read elements 0 to 10 just written, so they must come after the 3×3 part.
        elements[3] = -(left[12] * elements[0] + left[13] * elements[1] + left[14] * elements[2]) ;
        elements[7] = -(left[12] * elements[4] + left[13] * elements[5] + left[14] * elements[6]) ;
        elements[11] = -(left[12] * elements[8] + left[13] * elements[9] + left[14] * elements[10]);
        elements[15] = 1 ;
    }

    /**
     * Full inverse of an affine matrix in column-major form. The 3×3 inverse fills columns 0 to 2,
     * and the translation becomes −(inverse × t). For the identity with translation (1, 2, 3), det
     * = 1 and the result is the identity with translation (−1, −2, −3). Entries 3, 7, 11 and 15 of
     * left are not read, and left must not be elements.
     */
    public final void invertAffine(final float[] left) {
        final float pairA = left[5] * left[10];
        final float pairB = left[4] * left[9];
        final float pairC = left[1] * left[6];
        final float pairD = left[8] * left[5];
        final float pairE = left[1] * left[10];
        final float pairF = left[0] * left[9];
        final float multiplier = 1f / (left[0] * pairA + left[2] * pairB + left[8] * pairC - left[2] * pairD - left[4] * pairE - left[6] * pairF);

        elements[0] = (pairA - left[9] * left[6]) * multiplier;
        elements[1] = -(pairE - left[9] * left[2]) * multiplier;
        elements[2] = (pairC - left[5] * left[2]) * multiplier;
        elements[3] = 0;

        elements[4] = -(left[4] * left[10] - left[8] * left[6]) * multiplier;
        elements[5] = (left[0] * left[10] - left[8] * left[2]) * multiplier;
        elements[6] = -(left[0] * left[6] - left[4] * left[2]) * multiplier;
        elements[7] = 0;

        elements[8] = (pairB - pairD) * multiplier;
        elements[9] = -(pairF - left[8] * left[1]) * multiplier;
        elements[10] = (left[0] * left[5] - left[4] * left[1]) * multiplier;
        elements[11] = 0;

        // Uses the freshly written inverse entries, so it must stay after them.
        elements[12] = -(left[12] * elements[0] + left[13] * elements[4] + left[14] * elements[8]) ;
        elements[13] = -(left[12] * elements[1] + left[13] * elements[5] + left[14] * elements[9]) ;
        elements[14] = -(left[12] * elements[2] + left[13] * elements[6] + left[14] * elements[10]) ;
        elements[15] = 1 ;
    }

    /**
     * Entry 4i + j is entries 4i to 4i+3 of left dotted with entries j, j+4, j+8 and j+12 of
     * right. In this class's column-major layout that is right × left, so multiply(x, elements)
     * multiplies the current matrix by x on the right, as frustum and ortho do.
     */
    public final void multiply(final float[] left, final float[] right) {
        // Operands are read up front so that either may be this matrix's own array.
        final float l0 = left[0];
        final float l1 = left[1];
        final float l2 = left[2];
        final float l3 = left[3];
        final float l4 = left[4];
        final float l5 = left[5];
        final float l6 = left[6];
        final float l7 = left[7];
        final float l8 = left[8];
        final float l9 = left[9];
        final float l10 = left[10];
        final float l11 = left[11];
        final float l12 = left[12];
        final float l13 = left[13];
        final float l14 = left[14];
        final float l15 = left[15];
        final float r0 = right[0];
        final float r1 = right[1];
        final float r2 = right[2];
        final float r3 = right[3];
        final float r4 = right[4];
        final float r5 = right[5];
        final float r6 = right[6];
        final float r7 = right[7];
        final float r8 = right[8];
        final float r9 = right[9];
        final float r10 = right[10];
        final float r11 = right[11];
        final float r12 = right[12];
        final float r13 = right[13];
        final float r14 = right[14];
        final float r15 = right[15];

        elements[0] = l0 * r0 + l1 * r4 + l2 * r8 + l3 * r12;
        elements[1] = l0 * r1 + l1 * r5 + l2 * r9 + l3 * r13;
        elements[2] = l0 * r2 + l1 * r6 + l2 * r10 + l3 * r14;
        elements[3] = l0 * r3 + l1 * r7 + l2 * r11 + l3 * r15;

        elements[4] = l4 * r0 + l5 * r4 + l6 * r8 + l7 * r12;
        elements[5] = l4 * r1 + l5 * r5 + l6 * r9 + l7 * r13;
        elements[6] = l4 * r2 + l5 * r6 + l6 * r10 + l7 * r14;
        elements[7] = l4 * r3 + l5 * r7 + l6 * r11 + l7 * r15;

        elements[8] = l8 * r0 + l9 * r4 + l10 * r8 + l11 * r12;
        elements[9] = l8 * r1 + l9 * r5 + l10 * r9 + l11 * r13;
        elements[10] = l8 * r2 + l9 * r6 + l10 * r10 + l11 * r14;
        elements[11] = l8 * r3 + l9 * r7 + l10 * r11 + l11 * r15;

        elements[12] = l12 * r0 + l13 * r4 + l14 * r8 + l15 * r12;
        elements[13] = l12 * r1 + l13 * r5 + l14 * r9 + l15 * r13;
        elements[14] = l12 * r2 + l13 * r6 + l14 * r10 + l15 * r14;
        elements[15] = l12 * r3 + l13 * r7 + l14 * r11 + l15 * r15;
    }

    /**
     * Only the upper entries 1, 2, 3, 6, 7 and 11 are saved, because each lower entry is read
     * before its own slot is overwritten; the diagonal stays.
     */
    public final void transpose() {
        final float m1 = elements[1];
        final float m2 = elements[2];
        final float m3 = elements[3];
        final float m6 = elements[6];
        final float m7 = elements[7];
        final float m11 = elements[11];

        elements[1] = elements[4];
        elements[2] = elements[8];
        elements[3] = elements[12];
        elements[4] = m1;
        elements[6] = elements[9];
        elements[7] = elements[13];
        elements[8] = m2;
        elements[9] = m6;
        elements[11] = elements[14];
        elements[12] = m3;
        elements[13] = m7;
        elements[14] = m11;
    }

    /**
     * Copies all 16 entries; other may be this matrix. The scratch arrays and buffer are not
     * copied.
     */
    public final void set(Matrix other) {
        System.arraycopy(other.elements, 0, elements, 0, 16);
    }
}
