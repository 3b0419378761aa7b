/*
 * Track "Garage 3", configured from TrackBase's constructor: four laps, lower limit -10, and the
 * garage environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class GarageTrack33 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Garage 3";
		ghostFile			="track33.ghost";
		jetFile				="track01/track_033.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		// -45 degrees is the only diagonal start rotation among the tracks shown.
		rotationY 			= -45.0f; 
		sky="sky05.jpg";
		env="track01/track031Env.jpg";
		envMetal="track01/track031EnvMetal.jpg";
		thumbnail="tr033.png";
	}

}
