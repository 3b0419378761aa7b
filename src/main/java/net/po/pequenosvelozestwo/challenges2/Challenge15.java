/*
 * Configures a challenge by assigning constants to inherited Challenge fields: reward presets 0 to
 * 7, goals 1 to 3, ticks 20000, 11000 and 6000, track 16, three laps, carA 16, mode 0 and two
 * texts from string resources.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge15 extends Challenge {
	
	private final static String
		title = GameSettings.getString(R.string.challenges_title15),
		description16 = GameSettings.getString(R.string.challenges_desc15);
		
	@Override public final void configure(){
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_15";
		// bonus is false here, as in Challenge10, Challenge17 and Challenge18.
		bonus = false;
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 20000L;tickB = 11000L;tickC = 6000L;
		// Index 16 needs at least seventeen tracks.
		track = GameProgress.tracks[16];
		lapCount = 3;index = 204;carA = 16;
		mode = 0;textA = title;textB = description16;
	}
	
}
