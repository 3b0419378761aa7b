/*
 * Sets up a timed challenge that starts marked completed, by assigning reward cars, times, ticks,
 * track, laps, car and mode to inherited fields in configure. The localized title and description
 * are fetched once at class initialization and copied into textA and textB.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 22.
 */
public final class Challenge22 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title22);
	
	/** Challenge description */
	private static final String description23 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc22);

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
		description = "CgkIkNm07oMCEAIQHQ";
		// Only completed is written here; enabled is not touched, so it keeps its prior value.
		completed   = true;
		// Limits rise 18000, 19000, 20000 while ticks fall 32000, 17000, 10400.
		timeA = 18000L;
		timeB = 19000L;
		timeC = 20000L;
		tickA = 32000L;
		tickB = 17000L;
		tickC = 10400L;
		track = GameProgress.tracks[19];
		lapCount = 3;
		carA = 24;
		mode = STATE_OPEN;
		textA = title;
		textB = description23;
	}
}
