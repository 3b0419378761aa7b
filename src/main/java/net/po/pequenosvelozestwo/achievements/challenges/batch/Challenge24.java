/*
 * Supplies the fixed configuration for one goal-based challenge, writing reward cars, goals,
 * ticks, a track, laps, carA and mode into inherited fields. Title and description strings are
 * resolved once through GameSettings during class initialization, then assigned to textA and
 * textB.
 */
package net.po.pequenosvelozestwo.achievements.challenges.batch;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.CarSetup;

/**
 * Challenge 24.
 */
public final class Challenge24 extends Challenge {
	
	/** The challenge title */
	private static final String title = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_title24);
	
	/** Challenge description */
	private static final String description25 = GameSettings.getString(net.po.pequenosvelozestwo.R.string.challenges_desc24);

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
		description = "CgkIkNm07oMCEAIQHw";
		// enabled is never written in this method, so it keeps the value it had before configure
		// ran.
		goal1 = 1L;
		goal2 = 2L;
		goal3 = 3L;
		tickA = 32000L;
		tickB = 17000L;
		tickC = 10400L;
		// GameProgress.tracks must have at least 22 entries, or reading slot 21 throws.
		track = GameProgress.tracks[21];
		lapCount = 3;
		carA = 25;
		mode = 0;
		textA = title;
		textB = description25;
	}
}
