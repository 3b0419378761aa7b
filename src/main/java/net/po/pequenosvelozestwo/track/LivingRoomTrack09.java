/*
 * Track "Living Room 3", configured from TrackBase's constructor: four laps, lower limit -8, Y
 * rotation -90, and the living room environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class LivingRoomTrack09 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Living Room 3";
		ghostFile			="track09.ghost";
		jetFile				="track01/track_009.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		rotationY 			= -90.0f;
		sky="sky05.jpg";
		env="track01/track004Env.jpg";
		envMetal="track01/track004EnvMetal.jpg";
		thumbnail="tr009.png";
	}
	
	
}
