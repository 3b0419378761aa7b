/*
 * Keeps a row of text buttons spread evenly across the group's width, with D-pad up and down
 * moving the selection between them. Three parallel arrays hold the buttons, their stored labels
 * and their ids, all indexed by button position. setButton must fill every slot before
 * layoutButtons runs, because layout reads each slot up to the count it is given. Layout treats
 * right as the group's horizontal extent and top as its vertical extent.
 */
package net.po.enceladus.graphics.scene;

import android.view.KeyEvent;

public abstract class ButtonMenu extends ControlGroup {

	public TextShape[] buttons;
	public int[] buttonIds;
	public String[] labels;
	public int selectedIndex2;
	public int previousIndex2;
	public float itemSpacing;
	public int buttonStyle;
	private int pressedState;

	public ButtonMenu(int numButtons, float width, float height) {
		super(null, 0, 0, 0, width, height);
		selectedIndex2 = 0;
		previousIndex2 = 0;
		itemSpacing = 0.0F;
		buttonStyle = 2;
		buttons = new TextShape[numButtons];
		labels = new String[numButtons];
		buttonIds = new int[numButtons];
	}

	/**
	 * Replaces all three arrays with new empty ones. Buttons added by earlier setButton calls stay
	 * in children, because nothing here removes them.
	 */
	public final void setButtonCount(int numButtons) {
		buttons = new TextShape[numButtons];
		labels = new String[numButtons];
		buttonIds = new int[numButtons];
	}

	public final void layoutButtons(int numButtons) {
		int i;
		float spacing;
		float width;
		float halfWidth;
		float height, labelScale;
		// Splits the width into numButtons + 1 gaps, and button centres sit at each gap boundary.
		// For example, with right = 800 and 2 buttons, spacing is 266.67, width is 240 and
		// halfWidth is 120. The centres are then 266.67 and 533.33, so the left edges are x +
		// 146.67 and x + 413.33.
		spacing = right / (numButtons + 1);
		width = spacing - spacing * 0.1F;
		halfWidth = width * 0.5F;
		// Button height is 10% of the larger of top and right.
		if (top > right) {
			height = top * 0.1F;
		} else {
			height = right * 0.1F;
		}
		for (i = 0; i < numButtons; i++) {
			buttons[i].x = x + ((i + 1) * spacing - halfWidth);
			// Every button gets the same y, at 60% of top, so all buttons share one row.
			buttons[i].y = top * 0.6F;
			buttons[i].right = width;
			buttons[i].top = height;
			// Label text is scaled to 80% of the button height.
			labelScale = 0.8F * height;
			buttons[i].getLabel2().setScale(labelScale);
			buttons[i].getLabel2().alignment = buttonStyle;
		}

	}

	public final void setButton(int index, String label, String imagePath) {
		int i;

		// Each call creates a fresh TextShape and adds it to children. Calling it twice for one
		// index therefore leaves both shapes in the child list.
		buttons[index] = new TextShape(label, imagePath);
		children.add(buttons[index]);
		buttons[index].dirty = true;
		labels[index] = imagePath;
		buttonIds[index] = 0;
		// pressedState is recounted from scratch as the number of ids equal to 1.
		pressedState = 0;

		for (i = 0; i < buttonIds.length; i++) {
			if (buttonIds[i] == 1) {
				pressedState++;
			}
		}
	}

	/**
	 * Keeps a label already stored for this index. Only when the slot is empty is the name used as
	 * both text and stored label.
	 */
	public final void setButtonName(int index, String name) {
		setButton(index, name, labels[index] == null ? name : labels[index]);
	}

	/**
	 * Returns null if the selected slot was never set.
	 */
	public final String getSelectedLabel() {
		return labels[selectedIndex2];
	}

	@Override
	protected final boolean moveSelectionByKey(int keyCode) {
		boolean selected;
		int scanIndex;
		InputControl selectedChild;
		int neighborIndex;
		float itemBuffer;
		float yPos;
		float xPos;
		float minDistance;
		selected = false;
		// A candidate must lie below the selected child's y plus 10% of its top value. Buttons on
		// the same row, which layoutButtons puts at equal y, are never chosen. Among the
		// candidates, the one nearest the probe point by straight-line distance wins. Because the
		// test is strict <, the lower index wins a tie.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			selectedChild = getSelectedChild();
			itemBuffer = selectedChild.top * 0.1F;
			yPos = selectedChild.y + itemBuffer;
			xPos = selectedChild.x;
			neighborIndex = -1;
			minDistance = Float.MAX_VALUE;
			for (scanIndex = 0; scanIndex < buttons.length; scanIndex++) {
				InputControl scanButton = buttons[scanIndex];
				if (scanButton.isSelectable() && scanButton.y > yPos) {
					float dy = scanButton.y - yPos;
					float dx = scanButton.x - xPos;
					float dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist < minDistance) {
						minDistance = dist;
						neighborIndex = scanIndex;
					}
				}
			}
			if (neighborIndex >= 0) {
				// The winning index is looked up in the group's child list by position, not in the
				// buttons array.
				selectChild(getChild(neighborIndex));
				selected = true;
			}
			// Returns false when no button lies below, so the key is left unhandled.
			return selected;
		}
		// Mirrors the DOWN case, except candidates must lie above the selected child's y minus the
		// same 10% buffer.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			selectedChild = getSelectedChild();
			itemBuffer = selectedChild.top * 0.1F;
			yPos = selectedChild.y - itemBuffer;
			xPos = selectedChild.x;
			neighborIndex = -1;
			minDistance = Float.MAX_VALUE;
			for (scanIndex = 0; scanIndex < buttons.length; scanIndex++) {
				InputControl scanButton = buttons[scanIndex];
				if (scanButton.isSelectable() && scanButton.y < yPos) {
					float dy = scanButton.y - yPos;
					float dx = scanButton.x - xPos;
					float dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist < minDistance) {
						minDistance = dist;
						neighborIndex = scanIndex;
					}
				}
			}
			if (neighborIndex >= 0) {
				selectChild(getChild(neighborIndex));
				selected = true;
			}
			return selected;
		}
		// Every other key code returns false.
		return selected;
	}
}
