/*
 * Track "Bedroom 1", configured from TrackBase's constructor: four laps, lower limit -10, Y
 * rotation 90, and its ghost, jet, environment and thumbnail files.
 */
package net.po.pequenosvelozestwo.track;

public final class BedroomTrack01 extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name				="Bedroom 1";
		ghostFile			="track01.ghost";
		jetFile				="track01/track_001.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		rotationY 			= 90.0f;
		sky="sky05.jpg";
		env="track01/track001Env.jpg";
		envMetal="track01/track001EnvMetal.jpg";
		thumbnail="tr001.png";
	}

}
