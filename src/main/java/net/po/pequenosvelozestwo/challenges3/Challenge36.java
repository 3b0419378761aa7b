/*
 * Configures one challenge through configure. It fills rewardCars by calling
 * CarSetup.presetWithModel with a first argument counting down from 7 to 0, passing 13 as the
 * second argument for the first four calls and 10 for the last four. It then sets goals 1, 3 and
 * 5, the tick limits, track 22, three laps and the texts, and the rewards array repeats 13 and 10.
 * Unlike the other challenges here, it sets no carA and instead sets carD and carE.
 */
package net.po.pequenosvelozestwo.challenges3;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;

public final class Challenge36 extends Challenge {

	private static final String title = GameSettings
			.getString(R.string.challenges_title36);

	private static final String description37 = GameSettings
			.getString(R.string.challenges_desc36);

	@Override
	protected final void configure() {

		// Car setups
		rewardCars[0] = CarSetup.presetWithModel(7, 13);
		rewardCars[1] = CarSetup.presetWithModel(6, 13);
		rewardCars[2] = CarSetup.presetWithModel(5, 13);
		rewardCars[3] = CarSetup.presetWithModel(4, 13);
		rewardCars[4] = CarSetup.presetWithModel(3, 10);
		rewardCars[5] = CarSetup.presetWithModel(2, 10);
		rewardCars[6] = CarSetup.presetWithModel(1, 10);
		rewardCars[7] = CarSetup.presetWithModel(0, 10);

		goal1 = 1L;
		goal2 = 3L;
		goal3 = 5L;

		tickA = 5000L;
		tickB = 3000L;
		tickC = 1800L;

		// This is the same track index as Challenge30.
		track = GameProgress.tracks[22];

		// Lap count
		lapCount = 3;

		// Rewards
		rewards = new int[] { 13, 10 };

		// carA is left as Challenge gives it, and only carD and carE are set.
		carD = 22;
		carE = 23;
		mode = 0;

		// Texts
		textA = title;
		textB = description37;
	}

}
