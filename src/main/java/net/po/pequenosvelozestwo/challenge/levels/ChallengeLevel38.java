/*
 * Supplies this level's settings by writing inherited Challenge fields in configure. It differs
 * from its neighbours in three ways: its reward presets alternate between two second arguments, it
 * uses track 0, and its rewards are 3 and 6.
 */
package net.po.pequenosvelozestwo.challenge.levels;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;

public final class ChallengeLevel38 extends Challenge {

	private static final String title = GameSettings
			.getString(R.string.challenges_title38);

	/**
	 * Resolved once, at class initialization, rather than on each configure call.
	 */
	private static final String description30 = GameSettings
			.getString(R.string.challenges_desc38);

	public ChallengeLevel38() {
	}

	@Override
	protected final void configure() {

		// Car setups
		rewardCars[0] = CarSetup.presetWithModel(7, 6);
		// The second arguments for slots 0 to 7 run 6, 3, 6, 3, 6, 3, 3, 6, while the models fall
		// from 7 to 0.
		rewardCars[1] = CarSetup.presetWithModel(6, 3);
		rewardCars[2] = CarSetup.presetWithModel(5, 6);
		rewardCars[3] = CarSetup.presetWithModel(4, 3);
		rewardCars[4] = CarSetup.presetWithModel(3, 6);
		rewardCars[5] = CarSetup.presetWithModel(2, 3);
		rewardCars[6] = CarSetup.presetWithModel(1, 3);
		rewardCars[7] = CarSetup.presetWithModel(0, 6);
		
		hidden = false;

		goal1 = 1L;

		goal2 = 3L;

		goal3 = 5L;

		tickA = 4000L;
		tickB = 2500L;
		tickC = 1500L;

		// Index 0 of the shared tracks array, where most of these levels use index 4.
		track = GameProgress.tracks[0];

		// Lap count
		lapCount = 3;

		// Rewards
		rewards = new int[] { 3, 6 };

		// The rewards set above hold 3 and 6, the same two values passed as second arguments to
		// the presets.
		carA = 38;

		mode = 0;
		
		// Texts
		textA = title;
		textB = description30;
	}

}
