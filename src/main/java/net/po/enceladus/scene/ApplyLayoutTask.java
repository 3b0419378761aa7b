/*
 * Main-thread Runnable that places a label's TextView again from its current x, y, alignment and
 * the textBounds measured earlier, without restyling or remeasuring; TextLabel2.update posts it on
 * every update of a touchable label.
 */
package net.po.enceladus.scene;

import android.view.Gravity;
import android.widget.AbsoluteLayout;

import net.po.enceladus.core.GameSettings;

final class ApplyLayoutTask implements Runnable {

	private TextLabel2 label;

	ApplyLayoutTask(TextLabel2 label) {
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

		// determine sizes
		float scale = GameSettings.uiScale;

		// textBounds is only as recent as the last style or add task, so the size stays the same
		// until the text or scale changes.
		h = (int) ((scale) * (label.textBounds.height() << 1));
		w = (int) ((scale) * (label.textBounds.width() << 1));

		// Same offsets and alignment rules as the style and add tasks, so all three place the view
		// alike.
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
	}
}
