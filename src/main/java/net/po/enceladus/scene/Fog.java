package net.po.enceladus.scene;

import android.opengl.GLES20;

/**
 * Nebel.
 */
public final class Fog
{
	/** Gibt an, ob der Nebel aktiviert ist. */
	public boolean enabled = false;

	/** Gibt an, ob der Nebel sichtbar ist. */
	public boolean active;

	/** Momentane Nebelfarbe. */
	public float[] color = new float[] { 0.9f, 0.9f, 0.9f, 1.0f };

	/** Momentaner Nebelmodus. */
	public int mode = GLES20.GL_LINEAR;

	/** Momentane Nebeldichte. */
	public float density = 0.1f;

	/** Momentaner Beginn des Nebels. */
	public float start = 1f;

	/** Momentanes Ende des Nebels. */
	public float end = 10f;

	/** Momentaner Hint für die Berechnung. */
	public int hint = GLES20.GL_DONT_CARE;

	/**
	 * Erzeugt einen neuen, deaktivierten Nebel.
	 * 
	 * @param fogEnabled
	 *            Wird nicht verwendet.
	 */
	public Fog(boolean fogEnabled)
	{
		// Fog always starts disabled, whatever the argument, and active stays false until it is
		// set.
		enabled = false;
		return;
	}
}
