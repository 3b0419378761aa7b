/*
 * Defines one challenge by filling inherited Challenge fields in configure: eight reward setups
 * from CarSetup.presetThree, goals 1 to 3, tick thresholds, a track, three laps and localized
 * texts. The title and description strings are read from resources once, when the class loads.
 */
package net.po.pequenosvelozestwo.challenges;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class SecondChallenge extends Challenge{
	
	private final static String 
		title = GameSettings.getString(R.string.challenges_title2),
		description3 = GameSettings.getString(R.string.challenges_desc2);
	
	@Override public final void configure(){
		rewardCars[0] = CarSetup.presetThree(0);rewardCars[1] = CarSetup.presetThree(1);
		rewardCars[2] = CarSetup.presetThree(2);rewardCars[3] = CarSetup.presetThree(3);
		rewardCars[4] = CarSetup.presetThree(4);rewardCars[5] = CarSetup.presetThree(5);
		rewardCars[6] = CarSetup.presetThree(6);rewardCars[7] = CarSetup.presetThree(7);
		
		description = "YOUR_ACHIEVEMENT_ID_2";
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 10000L;tickB = 5500L;tickC = 2500L;
		// Index 1 of GameProgress.tracks; the challenge after this one uses index 2.
		track = GameProgress.tracks[1];
		lapCount = 3;carA = 4;
		mode = 0;textA = title;textB = description3;
	}
	
}
