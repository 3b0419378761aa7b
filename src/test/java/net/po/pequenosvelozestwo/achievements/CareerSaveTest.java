package net.po.pequenosvelozestwo.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;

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
	public void careerSlotKeepsChallengesAndUnlocks() throws Exception {
		CareerSave career = new CareerSave();
		career.careerName = "Slot A";
		career.money = 4321;
		career.challenges[3].unlocked = true;
		career.challenges[27].stars = 3;
		career.challenges[27].bestResult = 65000;
		career.challenges[36].unlocked = false;
		ObjectLoader.saveWithWriter(GameApp.getGameDataKey1(), null, career, career);

		CareerSave loaded = (CareerSave) ObjectLoader.loadWithReader(GameApp.getGameDataKey1(), null, new CareerSave());

		assertEquals(54, loaded.challenges.length);
		assertEquals("Slot A", loaded.careerName);
		assertEquals(4321, loaded.money);
		assertTrue(loaded.challenges[0].unlocked);
		assertTrue(loaded.challenges[3].unlocked);
		assertFalse(loaded.challenges[4].unlocked);
		assertEquals(3, loaded.challenges[27].stars);
		assertEquals(65000, loaded.challenges[27].bestResult);
		// the first challenge of tiers 4 and 5 is unlocked again on every load
		assertTrue(loaded.challenges[36].unlocked);
		// three stars open the challenge's track in the shared progress
		int track = GameProgress.indexOfTrack(loaded.challenges[27].track);
		assertTrue(GameApp.getProgress().tracksLock[track]);
		assertFalse(GameApp.getProgress().tracks[track].enabled);
	}
}
