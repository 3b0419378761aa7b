/*
 * Track named "Bedroom 2", configured from TrackBase's constructor: four laps, lower limit -10, Y
 * rotation 180, and the shared bedroom environment maps and sky.
 */
package net.po.pequenosvelozestwo.track;

public final class BedroomTrack06 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Bedroom 2";
		ghostFile			="track006.ghost";
		jetFile 			="track01/track_006.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		rotationY 			= 180.0f;
		sky					="sky05.jpg";
		env					="track01/track001Env.jpg";
		envMetal			="track01/track001EnvMetal.jpg";
		thumbnail="tr006.png";
	}

}
