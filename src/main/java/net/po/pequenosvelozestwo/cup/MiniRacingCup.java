/*
 * Defines a six-track cup whose name and track list come from gp.tracks when CupBase's constructor
 * runs.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class MiniRacingCup extends CupBase{
	private static final long serialVersionUID = 1L;

	public MiniRacingCup(final GameProgress gp){
		super(gp);
	}
	
	@Override
	public final void updateTrackLocks(GameProgress gp) {
		cupName="Mini Racing Cup";
		// Uses indexes 12 to 17 in order, so gp.tracks needs at least 18 entries.
		tracks=new TrackBase[]{gp.tracks[12],gp.tracks[13],gp.tracks[14],gp.tracks[15],gp.tracks[16],gp.tracks[17]};
	}

}
