/*
 * configure fills fixed values: reward presets 7 down to 0, with 16 in slots 0 to 3 and 20 in
 * slots 4 to 7, the ids rewards also lists, plus goals, ticks, laps, track and texts.
 */
package net.po.pequenosvelozestwo.career.challenges.tier6;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;

public final class Challenge50 extends Challenge {

	/**
	 * Resolved by GameSettings.getString during class initialization, before any configure call.
	 */
	private static final String title = GameSettings
			.getString(R.string.challenges_title50);

	private static final String description51 = GameSettings
			.getString(R.string.challenges_desc50);

	@Override
	protected final void configure() {

		// Car setups
		rewardCars[0] = CarSetup.presetWithModel(7, 16);
		rewardCars[1] = CarSetup.presetWithModel(6, 16);
		rewardCars[2] = CarSetup.presetWithModel(5, 16);
		rewardCars[3] = CarSetup.presetWithModel(4, 16);
		rewardCars[4] = CarSetup.presetWithModel(3, 20);
		rewardCars[5] = CarSetup.presetWithModel(2, 20);
		rewardCars[6] = CarSetup.presetWithModel(1, 20);
		rewardCars[7] = CarSetup.presetWithModel(0, 20);

		goal1 = 1L;
		goal2 = 3L;
		goal3 = 5L;

		tickA = 6000L;
		tickB = 3500L;
		tickC = 2000L;

		// Index 19 requires GameProgress.tracks to hold at least 20 entries when configure runs.
		track = GameProgress.tracks[19];

		// Lap count
		lapCount = 3;

		// Rewards
		rewards = new int[] { 16, 20 };

		carA = 50;

		mode = 0;

		// Texts
		textA = title;
		textB = description51;
	}

}
