/*
 * Configures "Game on 1" in configure(): four laps, lower limit -8, rotation 90, ghost track25,
 * jet track_025, sky05, the track025 environment maps and thumbnail tr025.png.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Game On 1
 * 
 */
public final class GameOn1Track extends TrackBase {

    private static final long serialVersionUID = 1L;

    /** 
	 * {@inheritDoc}
	 */
	@Override
	public final void configure() {
		
		name = "Game on 1";
    	ghostFile = "track25.ghost";
    	jetFile = "track01/track_025.jet";
    	laps = 4;
    	lowerLimit = -8.0f;
    	rotationY = 90;
    	sky = "sky05.jpg";
    	env = "track01/track025Env.jpg";
    	envMetal = "track01/track025EnvMetal.jpg";
    	thumbnail = "tr025.png";
	}

}
