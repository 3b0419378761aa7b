/*
 * Track named "Bedroom 6", configured from TrackBase's constructor: three laps, lower limit -10, Y
 * rotation 90, and bedroom environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class BedroomTrack02 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Bedroom 6";
		ghostFile			="track02.ghost";
		jetFile				="track01/track_002.jet";
		laps				=3;
		lowerLimit 	= -10.0f;
		rotationY 			= 90.0f; 
		sky="sky05.jpg";
		env="track01/track001Env.jpg";
		envMetal="track01/track001EnvMetal.jpg";
		thumbnail="tr002.png";
	}

}
