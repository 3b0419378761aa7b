/*
 * Holds the fixed setup for one challenge: configure assigns reward cars, goal and tick
 * thresholds, a track, lap count, car and mode to inherited fields. The two display strings come
 * from GameSettings once, at class initialization, and configure only copies them into textA and
 * textB.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 20.
 */
public final class Challenge20 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title20);
	
	/** Challenge description */
	private static final String description21 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc20);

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
		description = "CgkIkNm07oMCEAIQGw";
		enabled     = true;
		// goal1 to goal3 climb 1, 2, 3 while tickA to tickC fall 30000, 16000, 10000, so each
		// later tier pairs a higher goal with a smaller tick value.
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		tickA = 30000L;
		tickB = 16000L;
		tickC = 10000L;
		// Reads slot 18 of GameProgress.tracks, so that array must already hold at least 19
		// entries.
		track = GameProgress.tracks[18];
		lapCount = 3;
		carA = 22;
		mode = 0;
		textA = title;
		textB = description21;
	}
}
