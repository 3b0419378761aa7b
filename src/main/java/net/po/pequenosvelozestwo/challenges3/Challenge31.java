/*
 * Configures one challenge through configure. It fills rewardCars by calling
 * CarSetup.presetWithModel with a first argument counting down from 7 to 0, passing 12 as the
 * second argument for the first four calls and 13 for the last four. It then sets goals 1, 3 and
 * 5, the tick limits, track 23, three laps and the texts. The rewards array repeats 12 and 13 in
 * that order. Both texts are read once, when the class loads.
 */
package net.po.pequenosvelozestwo.challenges3;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;

public final class Challenge31 extends Challenge {

	private static final String title = GameSettings
			.getString(R.string.challenges_title31);

	private static final String description32 = GameSettings
			.getString(R.string.challenges_desc31);

	@Override
	protected final void configure() {

		// Car setups
		rewardCars[0] = CarSetup.presetWithModel(7, 12);
		rewardCars[1] = CarSetup.presetWithModel(6, 12);
		rewardCars[2] = CarSetup.presetWithModel(5, 12);
		rewardCars[3] = CarSetup.presetWithModel(4, 12);
		rewardCars[4] = CarSetup.presetWithModel(3, 13);
		rewardCars[5] = CarSetup.presetWithModel(2, 13);
		rewardCars[6] = CarSetup.presetWithModel(1, 13);
		rewardCars[7] = CarSetup.presetWithModel(0, 13);

		goal1 = 1L;
		goal2 = 3L;
		goal3 = 5L;

		tickA = 5000L;
		tickB = 3000L;
		tickC = 1800L;

		// Index 23 of GameProgress.tracks, so that array needs at least twenty-four entries.
		track = GameProgress.tracks[23];

		// Lap count
		lapCount = 3;

		// Rewards
		rewards = new int[] { 12, 13 };

		carA = 31;

		mode = 0;

		// Texts
		textA = title;
		textB = description32;
	}

}
