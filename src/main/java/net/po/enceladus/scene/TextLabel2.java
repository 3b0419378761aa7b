package net.po.enceladus.scene;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.render.TextRenderer2;
import net.po.enceladus.command.FontData;

/**
 * Scene object that draws text with a glyph-width table. Touchable labels also mirror their text
 * into an Android TextView, and every change to that view is posted through the handler.
 */
public class TextLabel2 extends SceneObject2 {

	private static boolean fontLoaded;
	
	/** The default TextRenderer. */
	private final static TextRenderer2 defaultFont;
	
	public int alignment;
	String text;

	private Handler handler;
	private boolean dirty2;
	float scale3;
	private String fontName;
	public FontData font;
	public float textWidth;
	public float textHeight;
	public boolean attached;
	Rect textBounds;

	private Runnable applyStyleTask;
	private Runnable applyLayoutTask;
	private Runnable showTask;
	private Runnable hideTask;
	TextView textView;
	float textSizeRatio;

	/** Creates a label; only touchable labels get a TextView. */
	private TextLabel2(final String text, float x, float y, float scale,
			boolean touchable) {

		super(null, x, y, 0.0f);
		Context context = GameSettings.activity;
		// The handler is bound to the main looper, so posted tasks change the TextView on the
		// thread that owns the view hierarchy, as Android requires.
		handler = new Handler(context.getMainLooper());
		this.text = "";

		this.dirty2 = false;
		this.scale3 = 0.0f;
		this.fontName = "";
		this.font = null;
		this.textWidth = 0;
		this.textHeight = 0;
		this.attached = false;
		this.textBounds = new Rect();
		this.touchable = touchable;

		// Tasks are created once and reposted, so repeated setText or update calls allocate
		// nothing.
		applyStyleTask = new ApplyStyleTask(this);
		applyLayoutTask = new ApplyLayoutTask(this);
		showTask = new ShowTextTask(this);
		hideTask = new HideTextTask(this);
		textView = null;
		textSizeRatio = 0.7f;
		if (touchable) {
			textView = new TextView(context);
		}

		// Every label shares the single renderer built in the static initializer.
		setRenderer(defaultFont); // set the default TextRenderer.

		// Null or empty text skips measuring, so textWidth and textHeight stay 0.
		if (text != null && text.length() > 0) {
			setText(text);
		}
		// The font is assigned after setText, so measuring in the constructor falls back to
		// ObjectLoader.getCurrentObject().
		this.font = ObjectLoader.getCurrentObject();
	}

	public TextLabel2(final String text, float x, float y) {
		this(text, x, y, 0.0f, false);
	}

	public TextLabel2(final String text, float x, float y, boolean touchable) {
		this(text, x, y, 0.0f, touchable);
	}

	/**
	 * Sets the text and measures its width and height with the current font.
	 */
	public final void setText(String text) {
		// Null is stored as "", so getText and the view tasks never see null.
		this.text = text == null ? "" : text;
		float width = 0.0f;
		float height = 0.0f;
		float maxWidth = 0.0f;

		FontData fontData = font;
		if (fontData == null) {
			fontData = ObjectLoader.getCurrentObject();
		}
		text = this.text;
		int len = text.length();
		// Height starts at one line even for empty text; "ab\ncd" gives 2 * lineHeight.
		float lineHeight = fontData.getVersion();
		height = lineHeight;

		/* Go through each character in the string. */
		for (int i = 0; i < len; ++i) {
			char c = text.charAt(i);
			// characters outside the glyph table are measured as spaces
			char glyph = c >= fontData.glyphIndex.length ? ' ' : c;
			// glyphIndex maps a character to its offset in atlasPage, which holds the advance
			// widths.
			int offset = fontData.glyphIndex[(int) glyph];

			// A newline's own advance is added to the line before the width is reset.
			width += fontData.atlasPage[offset];

			if (c == '\n') {
				height += lineHeight;
				// Once set, the stored width is never replaced, so textWidth is the first non-zero
				// line width.
				maxWidth = maxWidth != 0.0f ? maxWidth : width;
				width = 0.0f;
			}
		}

		maxWidth = maxWidth != 0.0f ? maxWidth : width;

		this.textWidth = maxWidth;
		this.textHeight = height;

		// Only touchable labels have a TextView to restyle.
		if (touchable) {
			handler.post(applyStyleTask);
		}
	}

	@Override
	public final void addTo(AbsoluteLayout layout) {
		if (touchable) {
			AddToLayoutTask task = new AddToLayoutTask(this, layout);
			handler.post(task);
		}
	}

	@Override
	public final boolean isClickable() {
		return touchable;
	}

	@Override
	public final void removeFrom(AbsoluteLayout layout) {
		if (touchable) {
			RemoveFromLayoutTask task = new RemoveFromLayoutTask(this, layout);
			handler.post(task);
		}
	}

	@Override
	public final void setDirty(boolean dirty) {
		if (!touchable) {
			super.setDirty(dirty);
		} else {
			this.dirty = dirty;

			// only post a task when the visibility has to change
			handler.removeCallbacks(dirty ? hideTask : showTask);
			int visibility = textView.getVisibility();
			// Posts only when the visibility actually has to change, to avoid queueing redundant
			// tasks.
			if ((dirty && visibility != View.VISIBLE)
					|| (!dirty && visibility == View.VISIBLE)) {
				if (dirty) {
					handler.post(showTask);
				} else {
					handler.post(hideTask);
				}
			}
		}
	}

	public final String getText() {
		return this.text;
	}

	public final void setColor2(Color newColor) {
		this.color = newColor;
		if (textView != null) {
			textView.setTextColor(this.color.toArgb());
		}
	}

	/**
	 * Sets the text size; a negative value is used as positive and zero is
	 * ignored.
	 */
	public final void setScale(float scaleY) {
		float scaleX = scaleY;
		// Negative sizes are flipped; zero keeps the previous scale3.
		if (scaleY < 0.0f) {
			scaleX = -scaleX;
		}
		if (scaleX != 0.0f) {
			this.scale3 = scaleX;
		}
		if (touchable) {
			handler.post(applyStyleTask);
		}
	}

	public final void setFont(String fontName) {
		// Tokens are split on '-'. A numeric token sets scale3, and "ARIAL" in any case selects
		// the current font. Others are ignored, so "ARIAL-20" gives scale3 20.
		String[] tokens = fontName.split("-");
		for (int t = 0; t < tokens.length; ++t) {
			try {
				this.scale3 = Integer.parseInt(tokens[t]);
			} catch (NumberFormatException e) {
				// check font name to use
				if (tokens[t].toUpperCase().equals("ARIAL")) {
					this.font = ObjectLoader.getCurrentObject();
				}
			}
		}

	}

	/** Returns the width of the first line of text, starting at startPos. */
	public final float measureFirstLine(int startPos) {

		FontData fontData = font;
		if (fontData == null) {
			fontData = ObjectLoader.getCurrentObject();
		}

		/* Loop through each character in the string. */
		char c;
		int offset;
		float width;
		float firstLineWidth;
		firstLineWidth = 0.0f;
		width = 0;

		for (int i = startPos, len = text.length(); i < len; ++i) {

			// for each char, add the proper spacing
			c = text.charAt(i);
			// Characters outside the table are measured as 'M' here, not as a space.
			if (c >= fontData.glyphIndex.length) {
				c = 'M';
			}
			// get the character's glyph index
			offset = fontData.glyphIndex[(int) c];

			// add it's width
			width += fontData.atlasPage[offset];

			if (c == '\n') {
				// if no lines have been set, set the first width to this line
				// width.
				firstLineWidth = firstLineWidth == 0.0f ? width
						: firstLineWidth;

				// reset the width or carriage return.
				width = 0.0f;
			}
		}

		// With no newline, or a zero first line, the running width is returned.
		return (firstLineWidth == 0.0f ? width : firstLineWidth);
	}

	/** Returns the width of the longest line in the text. */
	public final float measureMaxWidth(int startPos) {

		FontData fontData = font;
		if (fontData == null) {
			fontData = ObjectLoader.getCurrentObject();
		}

		/* Loop through each character in the string. */
		char c;
		int offset;
		float width;
		float maxWidth;
		maxWidth = 0.0f;
		width = 0;

		for (int i = startPos, len = text.length(); i < len; ++i) {

			// for each char, add the proper spacing
			c = text.charAt(i);
			if (c >= fontData.glyphIndex.length) {
				c = ' ';
			}
			// get the character's glyph index
			offset = fontData.glyphIndex[(int) c];

			// add it's width
			width += fontData.atlasPage[offset];

			if (c == '\n') {
				// see if the width is bigger than the max width.
				maxWidth = maxWidth < width ? width : maxWidth;

				// reset the width or carriage return.
				width = 0.0f;
			}
		}

		// Includes the last line, which has no trailing newline.
		return (maxWidth < width ? width : maxWidth);
	}

	public final void setBounds(float x, float y, float scale) {

		// Width and height go in as 0; the scale goes through setScale, so the zero and negative
		// rules apply.
		super.setBounds(x, y, 0.0f, 0.0f);
		this.setScale(scale);
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final float getScale() {
		return this.scale3;
	}

	/**
	 * Static initializer for the class. Creates the shared default text
	 * renderer.
	 */
	static {
		fontLoaded = false;
		defaultFont = new TextRenderer2();
	}

	@Override
	public final void update() {
		// Posted on every update, so the view follows any change to x, y or alignment.
		if (touchable) {
			handler.post(applyLayoutTask);
		}
	}
}
