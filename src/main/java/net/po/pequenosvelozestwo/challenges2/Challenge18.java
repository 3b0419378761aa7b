/*
 * Configures a challenge that assigns carA 18, carB 19, carC 20 and carD 17. It also sets reward
 * presets 0 to 7, goal1 to goal3, ticks 26000, 15000 and 8500, track 17, three laps, mode 0 and
 * two texts from string resources.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge18 extends Challenge {
	
	private final static String
		title = GameSettings.getString(R.string.challenges_title18),
		description19 = GameSettings.getString(R.string.challenges_desc18);
		
	@Override public final void configure(){
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_18";
		bonus = false;
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 26000L;tickB = 15000L;tickC = 8500L;
		track = GameProgress.tracks[17];
		// index is written after the car fields here, but each assignment stores an independent
		// constant, so the order does not matter.
		lapCount = 3;carA = 18;carB = 19;carC = 20;index = 204;
		carD = 17;mode = 0;textA = title;textB = description19;
	}
	
}
