package net.po.enceladus.scene;

import java.io.Serializable;

/**
 * Ein Farbwert.
 */
public final class Color implements Serializable
{
	/**
	 * Versionskennung für die Serialisierung.
	 */
	private static final long serialVersionUID = -1695756990123952842L;

	/** Rotkomponente. */
	public float r;

	/** Grünkomponente. */
	public float g;

	/** Blaukomponente. */
	public float b;

	/** Alpha-Wert. */
	public float alpha = 1.0f;

	/** Gibt an, ob es sich um eine vordefinierte Farbe handelt. */
	private boolean staticColor;

	/** Vorgefertigte Farben. */
	public static final Color BLACK = new Color(0.0f, 0.0f, 0.0f, true);
	public static final Color WHITE = new Color(1.0f, 1.0f, 1.0f, true);
	public static final Color GRAY = new Color(0.6f, 0.6f, 0.6f, true);
	public static final Color LIGHT_GREEN = new Color(0.7f, 1f, 0.7f, true);
	public static final Color DARK_GRAY = new Color(0.2f, 0.2f, 0.2f, true);
	public static final Color LIGHT_GRAY = new Color(0.9f, 0.9f, 0.9f, true);
	public static final Color YELLOW = new Color(1f, 1f, 0f, true);
	public static final Color CREAM = new Color(1f, 1f, 0.7f, true);
	public static final Color SAGE = new Color(0.5f, 0.75f, 0.5f, true);

	static
	{
		// Weitere Farben, die erzeugt, aber nicht gespeichert werden
		new Color(1.0f, 0.0f, 0.0f, true);
		new Color(0.0f, 1.0f, 0.0f, true);
		new Color(0.0f, 0.0f, 1.0f, true);
		new Color(0.7f, 0, 0, true);
		new Color(0, 0.7f, 0, true);
		new Color(0, 0, 0.7f, true);
		new Color(0.7f, 0.7f, 1f, true);
		new Color(1f, 0.7f, 0.7f, true);
		new Color(1f, 1f, 0.9f, true);
		new Color(0.9f, 0.9f, 1f, true);
	}

	/**
	 * Erzeugt eine neue vordefinierte Farbe mit den angegebenen Farbwerten.
	 * 
	 * @param red
	 *            Rotkomponente.
	 * @param green
	 *            Grünkomponente.
	 * @param blue
	 *            Blaukomponente.
	 * @param staticColor
	 *            Wird nicht verwendet; die Farbe gilt immer als vordefiniert.
	 */
	private Color(float red, float green, float blue, boolean staticColor)
	{
		r = red;
		g = green;
		b = blue;

		this.staticColor = true;
	}

	/**
	 * Erzeugt eine neue Farbe mit den angegebenen Farbwerten.
	 * 
	 * @param red
	 *            Rotkomponente.
	 * @param green
	 *            Grünkomponente.
	 * @param blue
	 *            Blaukomponente.
	 */
	public Color(float red, float green, float blue)
	{
		// Alpha keeps its default of 1.0 in every constructor.
		r = red;
		g = green;
		b = blue;
	}

	/**
	 * Erzeugt eine neue Farbe mit den angegebenen Farbwerten.
	 * 
	 * @param colorValue
	 *            32-Bit-Wert mit R8G8B8-Werten im Format: <br>
	 *            B7-0 Blauanteil, B15-8 = Grünanteil, B23-16 = Rotanteil.
	 */
	public Color(int colorValue)
	{
		// Example: 0xFF8000 gives r = 1.0, g ≈ 0.502 and b = 0. Bits above 23 are dropped, so
		// alpha stays 1.0.
		r = ((colorValue >> 16) & 255) / 255f;
		g = ((colorValue >> 8) & 255) / 255f;
		b = (colorValue & 255) / 255f;
	}

	/**
	 * Erzeugt eine Kopie der übergebenen Farbe.
	 * 
	 * @param color
	 *            Zu kopierende Farbe.
	 */
	public Color(Color color)
	{
		// Only red, green and blue are copied. Alpha stays 1.0 and staticColor stays false. A null
		// color throws a NullPointerException.
		copyFrom(color);
	}

	/**
	 * Liefert den Rotanteil der Farbe.
	 * 
	 * @return Rotkomponente.
	 */
	public final float getR()
	{
		return r;
	}

	/**
	 * Liefert den Grünanteil der Farbe.
	 * 
	 * @return Grünkomponente.
	 */
	public final float getG()
	{
		return g;
	}

	/**
	 * Liefert den Blauanteil der Farbe.
	 * 
	 * @return Blaukomponente.
	 */
	public final float getB()
	{
		return b;
	}

	/**
	 * Liefert die Farbe als ARGB-Wert.
	 * 
	 * @return Der Alpha, Rot, Grün und Blau-Wert in einem int.
	 */
	public final int toArgb()
	{
		// Each component must lie in 0..1, since a larger value sets bits of the next-higher
		// channel. Casting truncates, so 0.5 becomes 127. Opaque white gives 0xFFFFFFFF.
		return (int)(alpha * 255) << 24 | (int)(r * 255) << 16 | (int)(g * 255) << 8 | (int)(b * 255);
	}

	/**
	 * Kopiert die Farbkomponenten der übergebenen Farbe nach this.
	 * 
	 * @param color
	 *            Alte Farbe.
	 */
	public final void copyFrom(Color color)
	{
		// Alpha and staticColor are left unchanged.
		r = color.r;
		g = color.g;
		b = color.b;
	}
}
