/*
 * Track "Garage 1", configured from TrackBase's constructor: four laps, lower limit -10, Y
 * rotation 0, and the garage environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class GarageTrack31 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Garage 1";
		ghostFile			="track31.ghost";
		jetFile				="track01/track_031.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		rotationY 			= 0.0f; 
		sky="sky05.jpg";
		env="track01/track031Env.jpg";
		envMetal="track01/track031EnvMetal.jpg";
		thumbnail="tr031.png";
	}
	
}
