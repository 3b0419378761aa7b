package net.po.pequenosvelozestwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveSerializerTest {

	@Before
	public void setUp() {
		GameSettings.activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameApp.loadProgress();
	}

	@Test
	public void progressSavedAndLoaded() throws Exception {
		GameProgress progress = GameApp.getProgress();
		progress.playerName = "Ana";
		progress.dificulty = 2;
		progress.carsLock[3] = true;
		progress.tracks[10].bestTime = 61234;
		progress.cups[1].star = 2;
		ObjectLoader.saveWithWriter(GameApp.getPrimaryKey(), null, GameApp.getSyncLock(), progress);
		progress.tracks[10].bestTime = 0;

		GameProgress loaded = (GameProgress) ObjectLoader.loadWithReader(GameApp.getPrimaryKey(), null, GameApp.getSyncLock());

		assertEquals("Ana", loaded.playerName);
		assertEquals(2, loaded.dificulty);
		assertEquals(61234, loaded.tracks[10].bestTime);
		assertEquals(2, loaded.cups[1].star);
		// a car unlocked in the save, a start car, and a car-pack car that was not bought
		assertFalse(GameProgress.allCars[3].locked);
		assertFalse(GameProgress.allCars[0].locked);
		assertTrue(GameProgress.allCars[4].locked);
		assertTrue(GameProgress.allCars[9].locked);
		// start tracks are always open
		assertTrue(loaded.tracksLock[0]);
		assertFalse(loaded.tracks[0].enabled);
	}
}
