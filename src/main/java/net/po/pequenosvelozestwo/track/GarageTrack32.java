/*
 * Track "Garage 2", configured from TrackBase's constructor: four laps, lower limit -10, Y
 * rotation 0, sharing Garage 1's environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class GarageTrack32 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Garage 2";
		ghostFile			="track32.ghost";
		jetFile				="track01/track_032.jet";
		laps				=4;
		lowerLimit 	= -10.0f;
		rotationY 			= 0.0f; 
		sky="sky05.jpg";
		env="track01/track031Env.jpg";
		envMetal="track01/track031EnvMetal.jpg";
		thumbnail="tr032.png";
	}
	
}
