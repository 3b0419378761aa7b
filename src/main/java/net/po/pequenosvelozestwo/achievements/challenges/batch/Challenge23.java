/*
 * Fills in one goal-based challenge whose car is given through carD rather than carA, together
 * with reward cars, goals, ticks, track, laps and mode. Both display strings are looked up from
 * GameSettings when the class first initializes and reused by every configure call.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 23.
 */
public final class Challenge23 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title23);
	
	/** Challenge description */
	private static final String description24 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc23);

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
		description = "CgkIkNm07oMCEAIQHg";
		enabled     = true;
		// Goals rise 1, 2, 3 against ticks of 32000, 17000 and 10400.
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		tickA = 32000L;
		tickB = 17000L;
		tickC = 10400L;
		track = GameProgress.tracks[25];
		lapCount = 3;
		// carD is set and carA is left as it was before this call, so code reading carA sees no
		// value from this challenge.
		carD = 17;
		mode = 0;
		textA = title;
		textB = description24;
	}
}
