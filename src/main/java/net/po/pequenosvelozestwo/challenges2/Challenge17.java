/*
 * Fills inherited Challenge fields with constant settings: reward presets 0 to 7, goals 1 to 3,
 * ticks 24000, 14000 and 8000, track 15, three laps, carD 14 rather than carA, mode 0 and two
 * texts from string resources.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge17 extends Challenge {
	
	/**
	 * Both strings are resolved once at class initialization.
	 */
	private final static String
		title = GameSettings.getString(R.string.challenges_title17),
		description18 = GameSettings.getString(R.string.challenges_desc17);
		
	@Override public final void configure() {
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_17";
		bonus = false;
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 24000L;tickB = 14000L;tickC = 8000L;
		track = GameProgress.tracks[15];
		// Sets carD only; carA to carC are not written.
		lapCount = 3;index = 204;carD = 14;
		mode = 0;textA = title;textB = description18;
	}
	
}
