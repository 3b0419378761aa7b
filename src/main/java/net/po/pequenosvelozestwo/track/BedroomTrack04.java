/*
 * Track "Bedroom 4", configured from TrackBase's constructor: four laps, lower limit -10, Y
 * rotation 90, and the shared bedroom environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class BedroomTrack04 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Bedroom 4";
		ghostFile			="track04.ghost";
		jetFile				="track01/track_004.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		rotationY 			= 90.0f; 
		sky="sky05.jpg";
		env="track01/track001Env.jpg";
		envMetal="track01/track001EnvMetal.jpg";
		thumbnail="tr004.png";
	}

}
