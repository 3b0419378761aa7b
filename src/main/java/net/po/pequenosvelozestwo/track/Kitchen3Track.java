/*
 * Configures "Kitchen 3" in configure(): three laps, lower limit -8, rotation -90, sky05 and the
 * track019 environment maps, with ghost track21, jet track_021 and thumbnail tr021.png.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Kitchen 3
 * 
 */
public final class Kitchen3Track extends TrackBase {

	private static final long serialVersionUID = 1L;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		name = "Kitchen 3";
    	ghostFile = "track21.ghost";
    	jetFile = "track01/track_021.jet";
    	laps = 3;
    	lowerLimit = -8.0f;
    	rotationY = -90;
    	sky = "sky05.jpg";
    	env = "track01/track019Env.jpg";
    	envMetal = "track01/track019EnvMetal.jpg";
		thumbnail = "tr021.png";
	}
}
