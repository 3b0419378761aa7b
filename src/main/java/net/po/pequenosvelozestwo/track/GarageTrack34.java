/*
 * Track "Garage 4", configured from TrackBase's constructor: four laps, lower limit -10, Y
 * rotation 90, and the garage environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class GarageTrack34 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Garage 4";
		ghostFile			="track34.ghost";
		jetFile				="track01/track_034.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		rotationY 			= 90.0f; 
		sky="sky05.jpg";
		env="track01/track031Env.jpg";
		envMetal="track01/track031EnvMetal.jpg";
		thumbnail="tr034.png";
	}
}
