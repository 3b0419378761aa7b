/*
 * Configures a timed challenge: configure fills the inherited fields with reward cars, three time
 * limits, tick thresholds, a track and a car. Its title and description are resolved through
 * GameSettings a single time, when the class initializes, and are assigned to textA and textB on
 * each call.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 21.
 */
public final class Challenge21 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title21);
	
	/** Challenge description */
	private static final String description22 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc21);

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
		description = "CgkIkNm07oMCEAIQHA";
		// This setup writes timeA to timeC as 115000, 118000 and 121000, each 3000 apart. It
		// leaves goal1 to goal3 and enabled at whatever values they held before the call.
		timeA = 115000L;
		timeB = 118000L;
		timeC = 121000L;
		tickA = 30000L;
		tickB = 16000L;
		tickC = 10000L;
		// Slot 24 of GameProgress.tracks must exist here.
		track = GameProgress.tracks[24];
		lapCount = 3;
		carA = 23;
		mode = STATE_OPEN;
		textA = title;
		textB = description22;
	}
}
