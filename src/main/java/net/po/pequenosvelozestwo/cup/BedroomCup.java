/*
 * Defines a six-track cup whose name and track list are set when the CupBase constructor calls
 * updateTrackLocks with the shared GameProgress.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class BedroomCup extends CupBase {
	private static final long serialVersionUID = 1L;

	public BedroomCup(final GameProgress gp){
		super(gp);
	}

	@Override
	public final void updateTrackLocks(final GameProgress gp) {
		cupName="Bedroom Cup";
		// The tracks are gp.tracks 0, 5, 2, 3, 4, 1 in that order, so gp.tracks needs at least six
		// entries.
		tracks=new TrackBase[]{gp.tracks[0],gp.tracks[5],gp.tracks[2],gp.tracks[3],gp.tracks[4],gp.tracks[1]};
	}
}
