/*
 * Defines a four-track cup whose name and track list come from gp.tracks when CupBase's
 * constructor runs.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class LivingRoomCup extends CupBase{
	private static final long serialVersionUID = 1L;
	
	public LivingRoomCup(final GameProgress gp){
		super(gp);
	}
	@Override
	public final void updateTrackLocks(final GameProgress gp) {
		cupName="Living Room Cup";
		// Uses indexes 6 to 9, so gp.tracks needs at least 10 entries.
		tracks=new TrackBase[]{gp.tracks[6],gp.tracks[7],gp.tracks[8],gp.tracks[9]};
	}

}
