/*
 * Track "Living Room 4", configured from TrackBase's constructor: four laps, lower limit -8, Y
 * rotation 180, and the living room environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class LivingRoomTrack10 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Living Room 4";
		ghostFile			="track10.ghost";
		jetFile				="track01/track_010.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		rotationY 			= 180.0f; 
		sky="sky05.jpg";
		env="track01/track004Env.jpg";
		envMetal="track01/track004EnvMetal.jpg";
		thumbnail="tr010.png";
	}

}
