/*
 * Sets up a challenge whose fields mirror Challenge12, with timeA to timeC instead of goals and
 * mode STATE_OPEN. It uses larger times and ticks, track 18 and carA 17, and does not set
 * completed.
 */
package net.po.pequenosvelozestwo.challenges2;

import net.po.enceladus.core.GameSettings;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.GameProgress;

public final class Challenge16 extends Challenge {
	
	private final static String
		title = GameSettings.getString(R.string.challenges_title16),
		description17 = GameSettings.getString(R.string.challenges_desc16);
		
	@Override public final void configure() {
		rewardCars[0] = CarSetup.presetTwo(0);rewardCars[1] = CarSetup.presetTwo(1);
		rewardCars[2] = CarSetup.presetTwo(2);rewardCars[3] = CarSetup.presetTwo(3);
		rewardCars[4] = CarSetup.presetTwo(4);rewardCars[5] = CarSetup.presetTwo(5);
		rewardCars[6] = CarSetup.presetTwo(6);rewardCars[7] = CarSetup.presetTwo(7);
		
		description = "YOUR_ACHIEVEMENT_ID_16";
		bonus = true;
		// Times rise in steps of 3000: 123000, 126000, 129000.
		timeA = 123000L;timeB = 126000L;timeC = 129000L;
		// Ticks 24000, 14000 and 8000 descend from A to C.
		tickA = 24000L;tickB = 14000L;tickC = 8000L;
		track = GameProgress.tracks[18];
		lapCount = 3;index = 204;carA = 17;
		// configure leaves completed untouched, unlike Challenge12.
		mode = STATE_OPEN;
		textA = title;textB = description17;
	}
	
}
