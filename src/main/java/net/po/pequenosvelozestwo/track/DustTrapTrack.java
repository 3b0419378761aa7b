/*
 * Configures the "Dust Trap" track in configure() with three laps, rotation 90 and lower limit -8;
 * it assigns envMetal but no sky, env or thumbnail.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Dust Trap
 * 
 */
public final class DustTrapTrack extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		name = "Dust Trap";
    	ghostFile = "track14.ghost";
    	jetFile = "track01/track_00.jet";
    	laps = 3;
    	rotationY = 90;
    	lowerLimit = -8.0f;
    	envMetal = "track01/track019EnvMetal.jpg";
	}
}
