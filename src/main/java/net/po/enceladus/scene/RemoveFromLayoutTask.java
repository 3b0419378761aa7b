package net.po.enceladus.scene;

import android.widget.AbsoluteLayout;

// Task for removing the textView from the parent layout
final class RemoveFromLayoutTask implements Runnable {
	private final AbsoluteLayout layout;
	private TextLabel2 label;

	/**
	 * Create a new RemoveFromLayoutTask object with the associated TextLabel
	 * and AbsoluteLayout.
	 */
	RemoveFromLayoutTask(TextLabel2 label, AbsoluteLayout layout) {
		this.label = label;
		this.layout = layout;
	}

	@Override
	public final void run() {
		// Runs on the main thread; the label keeps its TextView for a later addTo.
		layout.removeView(label.textView);
	}
}
