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

public final class SeventhChallenge extends Challenge{
	
	private final static String 
		title = GameSettings.getString(R.string.challenges_title7),
		description8 = GameSettings.getString(R.string.challenges_desc7);
	
	@Override public final void configure(){
		rewardCars[0] = CarSetup.presetThree(0);rewardCars[1] = CarSetup.presetThree(1);
		rewardCars[2] = CarSetup.presetThree(2);rewardCars[3] = CarSetup.presetThree(3);
		rewardCars[4] = CarSetup.presetThree(4);rewardCars[5] = CarSetup.presetThree(5);
		rewardCars[6] = CarSetup.presetThree(6);rewardCars[7] = CarSetup.presetThree(7);
		
		description = "YOUR_ACHIEVEMENT_ID_7";
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		// These tick values are shared with EighthChallenge and NinthChallenge, and they are the
		// highest of this package.
		tickA = 14000L;tickB = 8000L;tickC = 3800L;
		track = GameProgress.tracks[4];
		lapCount = 3;carA = 9;
		mode = 0;textA = title;textB = description8;
	}
	
}
