/*
 * configure fills fixed values: reward presets 7 down to 0, with 20 in slots 0 to 3 and 21 in
 * slots 4 to 7, the ids rewards also lists, plus goals, ticks, laps, track and texts.
 */
package net.po.pequenosvelozestwo.career.challenges.tier6;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;

public final class Challenge48 extends Challenge {

	/**
	 * Resolved by GameSettings.getString during class initialization, before any configure call.
	 */
	private static final String title = GameSettings
			.getString(R.string.challenges_title48);

	private static final String description49 = GameSettings
			.getString(R.string.challenges_desc48);

	@Override
	protected final void configure() {

		// Car setups
		rewardCars[0] = CarSetup.presetWithModel(7, 20);
		rewardCars[1] = CarSetup.presetWithModel(6, 20);
		rewardCars[2] = CarSetup.presetWithModel(5, 20);
		rewardCars[3] = CarSetup.presetWithModel(4, 20);
		rewardCars[4] = CarSetup.presetWithModel(3, 21);
		rewardCars[5] = CarSetup.presetWithModel(2, 21);
		rewardCars[6] = CarSetup.presetWithModel(1, 21);
		rewardCars[7] = CarSetup.presetWithModel(0, 21);

		goal1 = 1L;
		goal2 = 3L;
		goal3 = 5L;

		tickA = 6000L;
		tickB = 3500L;
		tickC = 2000L;

		// Index 26 requires GameProgress.tracks to hold at least 27 entries when configure runs.
		track = GameProgress.tracks[26];

		// Lap count
		lapCount = 3;

		// Rewards
		rewards = new int[] { 20, 21 };

		carA = 48;

		mode = 0;

		// Texts
		textA = title;
		textB = description49;
	}

}
