/*
 * Base for serializable cups. The constructor calls updateTrackLocks, where each subclass sets the
 * cup name and track list from GameProgress. The star, medal, point and difficulty counters are
 * what gets serialized.
 */
package net.po.pequenosvelozestwo.cup;

import java.io.Serializable;

import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.track.TrackBase;

public  abstract class CupBase implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * These two fields are transient, so after default deserialization they are null until
	 * updateTrackLocks runs again.
	 */
	public transient TrackBase[] tracks;	
	public transient String cupName;
	public int star=0;
	public int eMedal=0;
	public int mMedal=0;
	public int hMedal=0;
	public int mostPts=0;
	public int diffIndicator=0;
	/**
	 * CupBase's field initializers run before this call, so the counters are already 0 when the
	 * subclass fills the tracks.
	 */
	public CupBase(final GameProgress gp){
		updateTrackLocks(gp);
	}
	public abstract void updateTrackLocks(final GameProgress gp);
}
