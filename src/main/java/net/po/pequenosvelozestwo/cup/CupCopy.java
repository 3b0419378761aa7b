/*
 * Builds a cup that keeps another cup's name and only those of its tracks whose enabled flag is
 * false.
 */
package net.po.pequenosvelozestwo.cup;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

//a copy of another cup that holds only its disabled tracks
public final class CupCopy extends CupBase {
	private static final long serialVersionUID = 1L;

	public CupCopy(final GameProgress gp) {
		// The base constructor calls this class's empty updateTrackLocks, so the null GameProgress
		// is never used.
		super(null);
	}

	@Override
	public final void updateTrackLocks(GameProgress gp) {
		
	}
	
	/**
	 * Counts the disabled tracks first, then fills an exact-size array in the source order. For
	 * example, if tracks 1 and 4 of six are disabled, the result is [t1, t4].
	 */
	public final void copyFrom(final CupBase c){
		cupName=c.cupName;
		int disabledCups=0;
		for(int i=0;i<c.tracks.length;i++){
			if(c.tracks[i].enabled==false){
				disabledCups++;
			}
		}
		tracks=new TrackBase[disabledCups];
		for(int i=0, o=0;i<c.tracks.length && o< disabledCups;i++){
			if(c.tracks[i].enabled==false){
				tracks[o]=c.tracks[i];
				o++;
			}
		}
	}

}
