package net.po.enceladus.scene;

import android.view.View;

// Task for hiding (hide text by making invisible)
final class HideTextTask implements Runnable {
	private TextLabel2 label;

	/**
	 * Create a new HideTextTask object with the associated TextLabel.
	 */
	HideTextTask(TextLabel2 label) {
		this.label = label;
	}

	@Override
	public final void run() {
		// INVISIBLE keeps the view in the layout, so showing it again needs no relayout.
		label.textView.setVisibility(View.INVISIBLE);
	}
}
