/*
 * Writes constant challenge settings into inherited Challenge fields. It follows the
 * goal1-to-goal3 pattern of the other classes here but sets carD, not carA, and uses
 * GameProgress.tracks[14].
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge14 extends Challenge {
	
	private final static String
		title = GameSettings.getString(R.string.challenges_title14),
		description15 = GameSettings.getString(R.string.challenges_desc14);
		
	@Override public final void configure(){
		// Each slot i receives CarSetup.presetTwo(i) for i from 0 to 7.
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_14";
		bonus = true;
		goal1 = 1L;goal2 = 2L;goal3 = 3L;
		tickA = 20000L;tickB = 11000L;tickC = 6000L;
		track = GameProgress.tracks[14];
		// configure does not touch carA, carB or carC.
		lapCount = 3;index = 204;carD = 10;
		mode = 0;textA = title;textB = description15;
	}
	
}
