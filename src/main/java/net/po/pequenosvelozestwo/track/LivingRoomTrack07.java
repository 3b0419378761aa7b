/*
 * Track "Living Room 2", configured from TrackBase's constructor: three laps, lower limit -10, Y
 * rotation -90, and the living room environment maps.
 */
package net.po.pequenosvelozestwo.track;

public final class LivingRoomTrack07 extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Living Room 2";
		ghostFile			="track07.ghost";
		jetFile				="track01/track_008.jet";
		laps				=3;
		lowerLimit 	= -10.0f;
		rotationY 			= -90.0f; 
		sky="sky05.jpg";
		env="track01/track004Env.jpg";
		envMetal="track01/track004EnvMetal.jpg";
		thumbnail="tr008.png";
	}

}
