/*
 * Sets up one challenge that is switched on, assigning reward cars, goals, ticks, a track, laps,
 * carA and mode to inherited fields in configure. The title and description are fetched once, when
 * the class initializes, and copied into textA and textB on every call.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 26.
 */
public final class Challenge26 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title26);
	
	/** Challenge description */
	private static final String description27 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc26);

	/** Challenge settings. */
	@Override public final void configure() {
		rewardCars[0] = CarSetup.presetOne(0);
		rewardCars[1] = CarSetup.presetOne(1);
		rewardCars[2] = CarSetup.presetOne(2);
		rewardCars[3] = CarSetup.presetOne(3);
		rewardCars[4] = CarSetup.presetOne(4);
		rewardCars[5] = CarSetup.presetOne(5);
		rewardCars[6] = CarSetup.presetOne(6);
		rewardCars[7] = CarSetup.presetOne(7);
		description = "CgkIkNm07oMCEAIQIQ";
		// enabled is set to true explicitly; without this line it would keep whatever value it
		// held before the call.
		enabled     = true;
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		tickA = 34000L;
		tickB = 18000L;
		tickC = 11000L;
		// Slot 20 of GameProgress.tracks must exist when this runs.
		track = GameProgress.tracks[20];
		lapCount = 3;
		carA = 26;
		mode = 0;
		textA = title;
		textB = description27;
	}
}
