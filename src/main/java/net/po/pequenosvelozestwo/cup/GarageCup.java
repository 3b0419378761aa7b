/*
 * Defines a four-track cup whose name and track list come from gp.tracks during CupBase
 * construction.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class GarageCup extends CupBase {
	private static final long serialVersionUID = 1L;

	public GarageCup(final GameProgress gp){
		super(gp);
	}
	
	@Override
	public final void updateTrackLocks(GameProgress gp) {
		cupName="Garage Cup";
		// Uses indexes 30 to 33, so gp.tracks needs at least 34 entries.
		tracks=new TrackBase[]{gp.tracks[30],gp.tracks[31],gp.tracks[32],gp.tracks[33]};
	}

}
