/*
 * Configures "Kitchen 2" in configure(): three laps, lower limit -8, rotation -90, sky05 and the
 * track019 environment maps, with ghost track20, jet track_020 and thumbnail tr020.png.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Kitchen 2
 * 
 */
public final class Kitchen2Track extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		name = "Kitchen 2";
    	ghostFile = "track20.ghost";
    	jetFile = "track01/track_020.jet";
    	laps = 3;
    	lowerLimit = -8.0f;
    	rotationY = -90;
    	sky = "sky05.jpg";
    	env = "track01/track019Env.jpg";
    	envMetal = "track01/track019EnvMetal.jpg";
		thumbnail = "tr020.png";
	}
}
