/*
 * Configures one challenge by writing constants into fields inherited from Challenge: eight reward
 * car presets, goal and tick values, a track from GameProgress.tracks, laps, a car slot, the mode
 * and two texts from string resources.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge10 extends Challenge{
	
	/**
	 * Both strings are resolved once, at class initialization, not on each configure call.
	 */
	private final static String 
		title = GameSettings.getString(R.string.challenges_title10),
		description11 = GameSettings.getString(R.string.challenges_desc10);
	
	@Override public final void configure(){
		// Slot i gets preset i, so rewardCars needs at least eight entries.
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_10";
		bonus = false;
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 16000L;tickB = 9000L;tickC = 4400L;
		track = GameProgress.tracks[12];
		lapCount = 3;index = 204;carA = 12;
		mode = 0;textA = title;textB = description11;
	}
	
}
