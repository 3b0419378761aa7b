package net.po.enceladus.scene;

import android.view.View;

//Task for display (show text by making visible)
final class ShowTextTask implements Runnable {
	private TextLabel2 label;

	/**
	 * Create a new ShowTextTask object with the associated TextLabel.
	 */
	ShowTextTask(TextLabel2 label) {
		this.label = label;
	}

	@Override
	public final void run() {
		// Posted by setDirty(true); it changes visibility on the main thread.
		label.textView.setVisibility(View.VISIBLE);
	}
}
