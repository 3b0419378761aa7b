/*
 * Defines a four-track cup whose name and track list come from gp.tracks when CupBase's
 * constructor runs.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class GameRoomCup extends CupBase {
	private static final long serialVersionUID = 1L;

	public GameRoomCup(final GameProgress gp){
		super(gp);
	}
	
	@Override
	public final void updateTrackLocks(GameProgress gp) {
		cupName="Game Room Cup";
		// Uses indexes 24 to 27, so gp.tracks needs at least 28 entries.
		tracks=new TrackBase[]{gp.tracks[24],gp.tracks[25],gp.tracks[26],gp.tracks[27]};
	}

}
