/*
 * Configures "Game on 2" in configure(): three laps, lower limit -8, rotation 90, ghost track26,
 * jet track_026, sky05, the track025 environment maps and thumbnail tr026.png.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Game On 2
 * 
 */
public final class GameOn2Track extends TrackBase {

    private static final long serialVersionUID = 1L;

    /** 
     * {@inheritDoc}
     */
    @Override
    public final void configure() {
		
		name = "Game on 2";
		ghostFile = "track26.ghost";
		jetFile = "track01/track_026.jet";
		laps = 3;
		lowerLimit = -8.0f;
		rotationY = 90;
		sky = "sky05.jpg";
		env = "track01/track025Env.jpg";
		envMetal = "track01/track025EnvMetal.jpg";
		thumbnail = "tr026.png";
	}
}
