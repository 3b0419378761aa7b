/*
 * Configures "MiniRacers 1" in configure(): three laps, lower limit -8, rotation 90, sky05 and the
 * track019 environment maps, with jet file track_00.jet and no thumbnail assigned.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Mini Racers 1
 * 
 */
public final class MiniRacers1Track extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		name = "MiniRacers 1";
    	ghostFile = "track13.ghost";
    	jetFile = "track01/track_00.jet";
    	laps = 3;
    	lowerLimit = -8.0f;
    	rotationY = 90;
    	sky = "sky05.jpg";
    	env = "track01/track019Env.jpg";
    	envMetal = "track01/track019EnvMetal.jpg";
	}
}
