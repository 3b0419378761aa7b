/*
 * Fills inherited Challenge fields with constants. Unlike most classes here, it sets timeA to
 * timeC rather than goal1 to goal3, uses mode STATE_OPEN and marks completed as true.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge12 extends Challenge {
	
	private final static String
		title = GameSettings.getString(R.string.challenges_title12),
		description13 = GameSettings.getString(R.string.challenges_desc12);
		
	@Override public final void configure() {
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_12";
		bonus = true;
		// The three values rise in steps of 1500: 30000, 31500, 33000.
		timeA = 30000L;timeB = 31500L;timeC = 33000L;
		tickA = 16000L;tickB = 9000L;tickC = 4400L;
		track = GameProgress.tracks[13];
		lapCount = 3;index = 204;carA = 14;
		// completed is set to true on every call, so reconfiguring overwrites any other value
		// stored there.
		mode = STATE_OPEN;completed = true;
		textA = title;textB = description13;
	}
	
}
