/*
 * Fills one challenge level's inherited Challenge fields in configure. It reuses level 37's
 * values: presets with models 7 to 0, goals 1, 3, 5, ticks 4000, 2500, 1500, track 4, three laps
 * and rewards {0, 2}. It supplies only its own car number and text resources.
 */
package net.po.pequenosvelozestwo.challenge.levels;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;

public final class ChallengeLevel45 extends Challenge {

	private static final String title = GameSettings
			.getString(R.string.challenges_title45);

	/**
	 * Loaded once, when the class is first initialized; configure only assigns the reference to
	 * textB.
	 */
	private static final String description37 = GameSettings
			.getString(R.string.challenges_desc45);

	public ChallengeLevel45() {
	}

	@Override
	protected final void configure() {

		// Car setups
		rewardCars[0] = CarSetup.presetWithModel(7, 0);
		// Slot i holds model 7 - i. For example, slot 7 is model 0 with second argument 2.
		rewardCars[1] = CarSetup.presetWithModel(6, 0);
		rewardCars[2] = CarSetup.presetWithModel(5, 0);
		rewardCars[3] = CarSetup.presetWithModel(4, 0);
		rewardCars[4] = CarSetup.presetWithModel(3, 2);
		rewardCars[5] = CarSetup.presetWithModel(2, 2);
		rewardCars[6] = CarSetup.presetWithModel(1, 2);
		rewardCars[7] = CarSetup.presetWithModel(0, 2);
		
		hidden = false;

		goal1 = 1L;

		goal2 = 3L;

		goal3 = 5L;

		// The ticks fall 4000, 2500, 1500 while the goals rise 1, 3, 5.
		tickA = 4000L;
		tickB = 2500L;
		tickC = 1500L;

		track = GameProgress.tracks[4];

		// Lap count
		lapCount = 3;

		// Rewards
		rewards = new int[] { 0, 2 };

		// carA is 45, the level number.
		carA = 45;

		mode = 0;
		
		// Texts
		textA = title;
		textB = description37;
	}

}
