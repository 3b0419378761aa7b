/*
 * Configures "Game on 2!" in configure(): three laps, rotation 90, and the same ghost file, sky
 * and environment maps as GameOn2Track, but jet file track_00.jet and no thumbnail.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Game On 2!
 * 
 */
public final class GameOn2BonusTrack extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		
		name = "Game on 2!";
    	ghostFile = "track26.ghost";
    	jetFile = "track01/track_00.jet";
    	laps = 3;
    	lowerLimit = -8.0f;
    	rotationY = 90;
    	sky = "sky05.jpg";
    	env = "track01/track025Env.jpg";
    	envMetal = "track01/track025EnvMetal.jpg";
	}
}
