/*
 * Fills in the settings of one challenge by writing fixed values into fields inherited from
 * Challenge whenever configure runs. The title and description are looked up through GameSettings
 * only once, when the class is initialized, and each later call reuses those same two strings.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 19.
 */
public final class Challenge19 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title19);
	
	/** Challenge description */
	private static final String description20 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc19);

	/** Challenge settings. */
	@Override public final void configure() {
		// Slots 0 to 7 each get the preset for their own index, so rewardCars must hold at least
		// eight entries.
		rewardCars[0] = CarSetup.presetOne(0);
		rewardCars[1] = CarSetup.presetOne(1);
		rewardCars[2] = CarSetup.presetOne(2);
		rewardCars[3] = CarSetup.presetOne(3);
		rewardCars[4] = CarSetup.presetOne(4);
		rewardCars[5] = CarSetup.presetOne(5);
		rewardCars[6] = CarSetup.presetOne(6);
		rewardCars[7] = CarSetup.presetOne(7);
		description = "CgkIkNm07oMCEAIQGg";
		enabled     = true;
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		tickA = 30000L;
		tickB = 16000L;
		tickC = 10000L;
		// Index 14 must lie inside GameProgress.tracks when this runs, or the access throws; the
		// race here runs four laps.
		track = GameProgress.tracks[14];
		lapCount = 4;
		carA = 21;
		mode = 0;
		textA = title;
		textB = description20;
	}
}
