/*
 * Track "Bedroom 5", configured from TrackBase's constructor: three laps, lower limit -10, Y
 * rotation 180, and the shared bedroom environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class BedroomTrack05 extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Bedroom 5";
		ghostFile			="track05.ghost";
		jetFile				="track01/track_005.jet";
		laps				=3;
		lowerLimit 	= -10.0f;
		rotationY 			= 180.0f; 
		sky="sky05.jpg";
		env="track01/track001Env.jpg";
		envMetal="track01/track001EnvMetal.jpg";
		thumbnail="tr005.png";
	}


}
