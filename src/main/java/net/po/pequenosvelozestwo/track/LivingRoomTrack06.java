/*
 * Track "Living Room 1" with three laps and lower limit -10. It leaves rotationY at TrackBase's
 * default of 0.
 */
package net.po.pequenosvelozestwo.track;

public final class LivingRoomTrack06 extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name				="Living Room 1";
		ghostFile			="track06.ghost";
		jetFile				="track01/track_007.jet";
		laps				=3;
		lowerLimit 	= -10.0f;
		sky="sky05.jpg";
		env="track01/track004Env.jpg";
		envMetal="track01/track004EnvMetal.jpg";
		thumbnail="tr007.png";
	}

}
