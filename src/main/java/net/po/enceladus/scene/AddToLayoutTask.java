/*
 * Runnable that TextLabel2.addTo posts to the main-thread handler. It styles a label's TextView,
 * measures its text, places it in an AbsoluteLayout and adds it to the layout if it has no parent.
 * The view is left GONE, and the show and hide tasks set its visibility later.
 */
package net.po.enceladus.scene;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import net.po.enceladus.core.GameSettings;

//Task for adding the textView to the parent layout
final class AddToLayoutTask implements Runnable {
	private final AbsoluteLayout layout;
	private TextLabel2 label;

	/**
	 * Create a new AddToLayoutTask object with the associated TextLabel and
	 * AbsoluteLayout.
	 */
	AddToLayoutTask(TextLabel2 label, AbsoluteLayout layout) {
		this.label = label;
		this.layout = layout;
	}

	@Override
	public final void run() {
		int xOffset;
		int yOffset;
		int x;
		int y;
		int h;
		int w;

		// Pixel text size is the label scale times textSizeRatio, e.g. 20 * 0.7 = 14.
		float textSize = label.scale3 * label.textSizeRatio;
		label.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// determine sizes
		float scale = GameSettings.uiScale;
		Paint paint = label.textView.getPaint();

		// Measuring at the uiScale-multiplied size makes textBounds match the scaled view.
		paint.setTextSize(textSize * scale);
		paint.getTextBounds(label.text, 0, label.text.length(),
				label.textBounds);

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setShadowLayer(4.0f, 0.0f, 0.0f, android.graphics.Color.BLACK);

		// The view box is twice the measured bounds, multiplied by uiScale once more.
		h = (int) ((scale) * (label.textBounds.height() << 1));
		w = (int) ((scale) * (label.textBounds.width() << 1));

		// Offsets centre the shrunken coordinate space on the screen, e.g. width 1000 and scale
		// 0.8 give xOffset 100.
		xOffset = (int) (GameSettings.screenWidth * (1.0f - scale) * 0.5f);
		yOffset = (int) (GameSettings.screenHeight * (1.0f - scale) * 0.5f);

		x = (int) (scale * label.x);
		y = (int) (scale * label.y);

		AbsoluteLayout.LayoutParams params = null;
		// Alignment 2 centres the box on x, 1 ends it at x, and any other value starts it at x.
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
		label.textView.setTextColor(label.color != null ? label.color.toArgb() : android.graphics.Color.WHITE);
		label.textView.setTypeface(Typeface.DEFAULT_BOLD);
		label.textView.setShadowLayer(4.0f, 0.0f, 0.0f, android.graphics.Color.BLACK);
		label.textView.setVisibility(View.GONE);

		ViewParent parent = label.textView.getParent();
		// addView throws for a view that already has a parent, so adding happens only once.
		if (parent == null) {
			layout.addView(label.textView);
		}
	}
}
