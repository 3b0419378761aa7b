/*
 * Robolectric test that walks a new CareerSave's challenges from whichever start unlocked: each
 * unlocked challenge opens the challenges named by its carA, carB and carC, and every challenge
 * must end up open.
 */
package net.po.pequenosvelozestwo.achievements;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CareerSaveTest {

	@Before
	public void setUp() {
		GameSettings.activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameApp.loadProgress();
	}

	@Test
	public void everyChallengeUnlocksFromANewCareer() {
		CareerSave career = new CareerSave();
		// A won challenge unlocks its carA, carB and carC, as RaceScreen does after a race.
		for (int pass = 0; pass < career.challenges.length; pass++) {
			for (Challenge ch : career.challenges) {
				for (int next : new int[] {ch.carA, ch.carB, ch.carC}) {
					// Targets of 0 or below are ignored, so challenge 0 can only pass if a new
					// career already has it unlocked.
					if (ch.unlocked && next > 0) career.challenges[next].unlocked = true;
				}
			}
		}
		for (Challenge ch : career.challenges) {
			assertTrue("challenge " + (ch.order + 1), ch.unlocked);
		}
	}
}
