/*
 * Robolectric tests that feed RaceResult records to the tracker from GameApp.getStats and then
 * read the static AchievementTracker.unlocked table after submitChangedAchievements. Each setUp
 * installs a bare activity as GameSettings.activity before calling GameApp.loadProgress, so that
 * order must stay.
 */
package net.po.pequenosvelozestwo.achievements;

import static org.junit.Assert.assertFalse;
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
public class AchievementTrackerTest {

	@Before
	public void setUp() {
		GameSettings.activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameApp.loadProgress();
	}

	@Test
	public void skippedResultAddsItsTotalsOnce() {
		AchievementTracker tracker = GameApp.getStats();
		RaceResult result = new RaceResult();
		result.skipped = true;
		result.position = 1;
		result.cleanLaps = 1;
		result.bumps = 600;
		// The same object is recorded twice, so any total counted a second time would show up in
		// the entries asserted locked below.
		tracker.addRecord(result);
		tracker.addRecord(result);
		tracker.submitChangedAchievements();

		assertTrue(AchievementTracker.unlocked[1][0]);
		assertFalse(AchievementTracker.unlocked[4][1]);
		assertFalse(AchievementTracker.unlocked[1][4]);
	}

	@Test
	public void oneCupWonLeavesTheFiveCareerCupsToWin() {
		AchievementTracker tracker = GameApp.getStats();
		for (int track = 0; track < 6; track++) {
			RaceResult result = new RaceResult();
			result.trackIndex = track;
			result.position = 1;
			// Only the sixth record, track 5, sets cupWon, so six first places give exactly one
			// cup won.
			result.cupWon = track == 5;
			tracker.addRecord(result);
		}
		tracker.submitChangedAchievements();

		assertTrue(AchievementTracker.unlocked[0][2]);
		assertFalse(AchievementTracker.unlocked[2][4]);
	}
}
