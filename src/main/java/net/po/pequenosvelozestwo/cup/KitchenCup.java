/*
 * Defines a four-track cup whose name and track list come from gp.tracks when CupBase's
 * constructor runs.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class KitchenCup extends CupBase {
	private static final long serialVersionUID = 1L;

	public KitchenCup(final GameProgress gp){
		super(gp);
	}
	
	@Override
	public final void updateTrackLocks(GameProgress gp) {
		cupName="Kitchen Cup";
		// Uses indexes 18 to 21, so gp.tracks needs at least 22 entries.
		tracks=new TrackBase[]{gp.tracks[18],gp.tracks[19],gp.tracks[20],gp.tracks[21]};
	}

}
