/*
 * Configures the "Bedroom 3" track in configure(): four laps, rotation -90, and a lower limit of
 * -10 where the other tracks here use -8, plus its ghost, jet, sky, environment and thumbnail
 * files.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Bedroom 3
 * 
 */
public final class Bedroom3Track extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		name = "Bedroom 3";
    	ghostFile = "track03.ghost";
    	jetFile = "track01/track_003.jet";
    	laps = 4;
    	lowerLimit = -10f;
    	rotationY = -90;
    	sky = "sky05.jpg";
    	env = "track01/track001Env.jpg";
    	envMetal = "track01/track001EnvMetal.jpg";
		thumbnail = "tr003.png";
	}
}
