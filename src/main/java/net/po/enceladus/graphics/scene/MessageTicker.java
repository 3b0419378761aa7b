/*
 * Shows queued text messages one at a time in a label over a black quad, near the top or bottom of
 * the screen. addMessage appends to a first-in, first-out list. When the previous message has run
 * out, update takes the oldest message, resets positions, sizes the quad to the text and counts
 * down displaySeconds times updatesPerSecond frames. During the last second the label and quad
 * slide toward the edge they sit by. When the count reaches zero, both are hidden.
 */
package net.po.enceladus.graphics.scene;

import java.util.ArrayList;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.TextLabel2;

public final class MessageTicker extends SceneRenderer {

	private ArrayList messages;
	/**
	 * Frames left for the current message; zero or less lets update take the next queued message.
	 */
	private int framesLeft;
	private TextLabel2 label4;
	private Quad2 background;
	private float heightRatio;
	private float lineHeight;
	private float marginRatio;
	private int displaySeconds;
	private boolean fromTop;
	private boolean paused;

	public MessageTicker(int rendererType) {
		super(2, 0);

		this.messages = new ArrayList(30);
		this.framesLeft = 0;
		this.label4 = new TextLabel2("", 0.0f, 0.0f);
		this.background = new Quad2(0, 0, 0, 0);
		this.heightRatio = 0.065f;
		this.lineHeight = this.heightRatio * 1.10f;
		this.marginRatio = 0.05f;
		this.displaySeconds = 4;
		this.fromTop = true;
		this.paused = false;

		this.addObject(background);
		this.addObject(label4);

		// Replaces the ratio-only value set above with a pixel height; e.g. a 1000-pixel screen
		// gives 1000 * 0.065 * 1.25 = 81.25.
		lineHeight = ((float) GameSettings.screenHeight) * heightRatio * 1.25f;
		if (fromTop) {
			// From the top, the label sits one margin plus one label height below the screen top,
			// e.g. 1000 - (50 + 65) = 885, and the quad half a line below that.
			label4.y = GameSettings.screenHeight
					- (GameSettings.screenHeight * marginRatio + GameSettings.screenHeight
							* heightRatio);
			background.y = label4.y - lineHeight * .5f;
		} else {
			label4.y = GameSettings.screenHeight * marginRatio
					+ GameSettings.screenHeight * heightRatio;
			background.y = label4.y + lineHeight * .5f;
		}
		background.x = 0.0f;
		background.setSize(GameSettings.screenWidth * 0.5f, lineHeight * 2.0f);
		background.color = Color.BLACK;
		background.scale = 0.6f;
		label4.x = ((float) GameSettings.screenWidth) * 0.05f;
		if (GameSettings.screenHeight > GameSettings.screenWidth) {
			label4.setScale(((float) GameSettings.screenWidth) * heightRatio
					* 0.90f);
		} else {
			label4.setScale(((float) GameSettings.screenHeight) * heightRatio
					* 0.90f);
		}
		// left aligned
		label4.setAlignment(0);
	}

	public final void update() {

		// get sceneObject ready for drawing
		if (!this.messages.isEmpty() && (this.framesLeft <= 0)) {
			if (this.fromTop) {
				label4.y = GameSettings.screenHeight
						- (GameSettings.screenHeight * marginRatio + GameSettings.screenHeight
								* heightRatio);
				background.y = label4.y - lineHeight * .5f;
			} else {
				label4.y = GameSettings.screenHeight * marginRatio
						+ GameSettings.screenHeight * heightRatio;
				background.y = label4.y + lineHeight * .5f;
			}
			String newMessage = (String) this.messages.remove(0);
			label4.setText(newMessage);
			// Width is the widest text line plus 15% of the screen width; height runs from the
			// quad's y to the screen top, plus 5%.
			background.setSize(label4.measureMaxWidth(0)
					+ GameSettings.screenWidth * 0.15f, (GameSettings.screenHeight - background.y)
					* 1.05f);
			label4.dirty = true;
			background.dirty = true;

			// e.g. 4 seconds at 30 updates per second gives 120 frames.
			this.framesLeft = this.displaySeconds
					* GameSettings.updatesPerSecond;
		}

		// animate if going to dismiss
		if (this.framesLeft <= GameSettings.updatesPerSecond) {
			float step = (GameSettings.screenHeight * this.heightRatio + GameSettings.screenHeight
					* this.marginRatio)
					/ (float) GameSettings.updatesPerSecond;
			if (this.fromTop) {
				label4.y = label4.y + step * 1.1f;
				background.y = background.y + step * 1.1f;
			} else {
				label4.y = label4.y - step * 1.1f;
				background.y = background.y - step * 1.1f;
			}
		}

		// count down the display time
		if (this.framesLeft > 0) {
			this.framesLeft--;
			// hide when done
			if (this.framesLeft == 0) {
				label4.dirty = false;
				background.dirty = false;
			}
		}

	}

	public final void addMessage(String newMessage) {
		this.messages.add(newMessage);
	}
}
