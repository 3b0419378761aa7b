/*
 * Holds the fixed settings of one goal-based challenge, written into inherited fields by
 * configure: reward cars, goals, ticks from 36000 down to 13000, track 27, three laps, carD and
 * mode. The display strings are looked up once through GameSettings at class initialization.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 27.
 */
public final class Challenge27 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title27);
	
	/** Challenge description */
	private static final String description28 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc27);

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
		description = "CgkIkNm07oMCEAIQIg";
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		// Ticks step down 36000, 20000, 13000 as the goals step up 1, 2, 3.
		tickA = 36000L;
		tickB = 20000L;
		tickC = 13000L;
		track = GameProgress.tracks[27];
		lapCount = 3;
		// carD carries the car here, so carA and enabled keep the values they had before configure
		// was called.
		carD = 23;
		mode = 0;
		textA = title;
		textB = description28;
	}
}
