/*
 * Configures "Kitchen 4" in configure(): four laps, lower limit -8, rotation -90, sky05 and the
 * track019 environment maps, with ghost track22, jet track_022 and thumbnail tr022.png.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Kitchen 4
 * 
 */
public final class Kitchen4Track extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		name = "Kitchen 4";
    	ghostFile = "track22.ghost";
    	jetFile = "track01/track_022.jet";
    	laps = 4;
    	lowerLimit = -8.0f;
    	rotationY = -90;
    	sky = "sky05.jpg";
    	env = "track01/track019Env.jpg";
    	envMetal = "track01/track019EnvMetal.jpg";
		thumbnail = "tr022.png";
	}
}
