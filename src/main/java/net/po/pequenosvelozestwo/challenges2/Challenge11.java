/*
 * Configures a challenge by assigning constants to inherited Challenge fields, like Challenge10
 * except that bonus is true, the track is GameProgress.tracks[9] and carA is 13.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge11 extends Challenge{
	
	/**
	 * Looked up through GameSettings once, when the class is first initialized.
	 */
	private final static String 
		title = GameSettings.getString(R.string.challenges_title11),
		description12 = GameSettings.getString(R.string.challenges_desc11);
		
	@Override public final void configure(){
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_11";
		bonus = true;
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 16000L;tickB = 9000L;tickC = 4400L;
		// Index 9 requires GameProgress.tracks to have at least ten entries.
		track = GameProgress.tracks[9];
		lapCount = 3;index = 204;carA = 13;
		mode = 0;textA = title;textB = description12;
	}
	
}
