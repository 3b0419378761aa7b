/*
 * Main-thread Runnable that TextLabel2 posts after setText or setScale. It sets the TextView's
 * pixel text size, measures the text again into textBounds, then lays out the view and sets its
 * text, colour, bold face and shadow. It repeats ApplyLayoutTask's placement, so position follows
 * any change in measured size.
 */
package net.po.enceladus.scene;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;

import net.po.enceladus.core.GameSettings;

final class ApplyStyleTask implements Runnable {
	private TextLabel2 label;

	/**
	 * Create a new ApplyStyleTask object with the associated TextLabel.
	 */
	ApplyStyleTask(TextLabel2 label) {
		super();
		this.label = label;
	}

	@Override
	public final void run() {
		int xOffset;
		int yOffset;
		int x;
		int y;
		int h;
		int w;

		// e.g. scale 20 and ratio 0.7 give 14 pixels.
		float textSize = label.scale3 * label.textSizeRatio;
		label.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// determine sizes
		float scale = GameSettings.uiScale;
		Paint paint = label.textView.getPaint();

		paint.setTextSize(textSize * scale);
		// The bounds filled here are also read by ApplyLayoutTask on later updates.
		paint.getTextBounds(label.text, 0, label.text.length(),
				label.textBounds);

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setShadowLayer(4.0f, 0.0f, 0.0f, android.graphics.Color.BLACK);

		// e.g. bounds of 50 by 10 at uiScale 1 give a 100 by 20 view box.
		h = (int) ((scale) * (label.textBounds.height() << 1));
		w = (int) ((scale) * (label.textBounds.width() << 1));

		xOffset = (int) (GameSettings.screenWidth * (1.0f - scale) * 0.5f);
		yOffset = (int) (GameSettings.screenHeight * (1.0f - scale) * 0.5f);

		x = (int) (scale * label.x);
		y = (int) (scale * label.y);

		AbsoluteLayout.LayoutParams params = null;
		if (label.alignment == 2) {
			// centered
			params = new AbsoluteLayout.LayoutParams(w, h, (int) (x - w * .5f
					+ xOffset), (int) (y + yOffset));
			label.textView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
		} else if (label.alignment == 1) {
			// right aligned
			params = new AbsoluteLayout.LayoutParams(w, h, (int) (x - w + xOffset),
					(int) (y + yOffset));
			label.textView.setGravity(Gravity.RIGHT);
		} else {
			params = new AbsoluteLayout.LayoutParams(w, h, (int) (x + xOffset),
					(int) (y + yOffset));
			label.textView.setGravity(Gravity.LEFT);
		}
		label.textView.setLayoutParams(params);
		label.textView.setText(label.text);
		// A label without a colour is drawn white.
		label.textView.setTextColor(label.color != null ? label.color.toArgb() : android.graphics.Color.WHITE);
		label.textView.setTypeface(Typeface.DEFAULT_BOLD);
		label.textView.setShadowLayer(4.0f, 0.0f, 0.0f, android.graphics.Color.BLACK);
	}
}
