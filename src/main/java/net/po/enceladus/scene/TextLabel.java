package net.po.enceladus.scene;

/**
 * Ein Textlabel.
 */
public final class TextLabel extends TextLabel2
{
	/**
	 * Erzeugt ein neues Textlabel an der Position (0, 0).
	 *
	 * @param text
	 *            Anzuzeigender Text.
	 * @param x
	 *            Wird nicht verwendet.
	 * @param y
	 *            Wird nicht verwendet.
	 */
	public TextLabel(String text, float x, float y)
	{
		// The position arguments are dropped, so the label always starts at (0, 0).
		super(text, 0.0f, 0.0f, true);
	}
}
