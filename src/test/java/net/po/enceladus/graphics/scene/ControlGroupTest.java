/*
 * Tests key navigation in two menu controls. The first is a group of three buttons whose focus
 * moves with D-pad up and down, with Enter confirming the focused button. The second is a
 * three-item option wheel that steps with left and right. Each test collects listener callbacks
 * into a list. Before each key press it sets GameEngine.loopCount, and frameTime for the wheel, to
 * a later value.
 */
package net.po.enceladus.graphics.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.event.KeyEventData;
import net.po.pequenosvelozestwo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D-pad focus and confirm in a menu group, and the option wheel's wrap and skip. */
@RunWith(RobolectricTestRunner.class)
public class ControlGroupTest {

	@Before
	public void setUp() {
		// A fresh Robolectric activity is placed in the static GameSettings.activity before each
		// test, ahead of the font load.
		GameSettings.activity = Robolectric.buildActivity(Activity.class).get();
		// Labels measure their text with the current font.
		ObjectLoader.getObject(R.raw.font3, true);
	}

	private static KeyEventData key(int code) {
		KeyEventData data = new KeyEventData();
		// Only a key-down event is built, and neither test sends the matching key-up.
		data.keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		return data;
	}

	@Test
	public void dpadMovesFocusWithWrapAndConfirmSelectsTheFocusedButton() {
		final List<InputControl> selected = new ArrayList<InputControl>();
		ElementGroup menu = new ElementGroup();
		TextShape[] buttons = { new TextShape("a"), new TextShape("b"), new TextShape("c") };
		for (TextShape button : buttons) {
			button.addListener(new ControlListener() {
				public void onSelected(InputControl control) { selected.add(control); }
				public void onDeselected(InputControl control) {}
			});
			menu.addChild(button);
		}
		menu.setDirty(true);

		GameEngine.loopCount = 100;
		// Trace: with nothing focused, UP wraps to the last button, c. DOWN from c wraps to a, a
		// second DOWN gives b, and Enter then reports b.
		menu.onKeyDown(key(KeyEvent.KEYCODE_DPAD_UP));
		assertSame(buttons[2], menu.getSelectedChild());
		GameEngine.loopCount = 200;
		menu.onKeyDown(key(KeyEvent.KEYCODE_DPAD_DOWN));
		assertSame(buttons[0], menu.getSelectedChild());
		GameEngine.loopCount = 300;
		menu.onKeyDown(key(KeyEvent.KEYCODE_DPAD_DOWN));
		menu.onKeyDown(key(KeyEvent.KEYCODE_ENTER));
		// Exactly one callback is expected, so focus moves alone must not call onSelected.
		assertEquals(1, selected.size());
		assertSame(buttons[1], selected.get(0));
	}

	@Test
	public void optionWheelWrapsSkipsDisabledItemsAndReportsTheChange() {
		final List<InputControl> changed = new ArrayList<InputControl>();
		OptionWheel wheel = new OptionWheel(3, 0, 0, 200, 30);
		wheel.addListener(new ControlListener() {
			public void onSelected(InputControl control) {}
			public void onDeselected(InputControl control) { changed.add(control); }
		});
		wheel.setButtonName(0, "easy");
		wheel.setButtonName(1, "normal");
		wheel.setButtonName(2, "hard");
		// A non-zero id marks hard as the item the wheel must pass over. Trace: starting at easy,
		// LEFT would wrap to hard, skips it and lands on normal. RIGHT from normal would reach
		// hard, skips it and wraps to easy.
		wheel.buttonIds[2] = 1;

		GameEngine.loopCount = 100;
		GameEngine.frameTime = 100;
		wheel.onKeyDown(key(KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("normal", wheel.getSelectedName());
		GameEngine.loopCount = 200;
		GameEngine.frameTime = 200;
		wheel.onKeyDown(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("easy", wheel.getSelectedName());
		// Both steps are counted, so each change of item is reported through onDeselected rather
		// than onSelected.
		assertEquals(2, changed.size());
	}
}
