/*
 * Defines one goal-based challenge: configure sets reward cars, goals, a 34000 to 11000 tick
 * ladder, track 26, three laps, carD and mode on inherited fields. Its two display strings come
 * from GameSettings once, at class initialization.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 25.
 */
public final class Challenge25 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title25);
	
	/** Challenge description */
	private static final String description26 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc25);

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
		description = "CgkIkNm07oMCEAIQIA";
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		// Ticks fall 34000, 18000, 11000 while goal1 to goal3 rise 1, 2, 3.
		tickA = 34000L;
		tickB = 18000L;
		tickC = 11000L;
		track = GameProgress.tracks[26];
		lapCount = 3;
		// The car goes into carD here, leaving carA unchanged; enabled is also left at its prior
		// value.
		carD = 22;
		mode = 0;
		textA = title;
		textB = description26;
	}
}
