/*
 * Track "MiniRacers 1", configured from TrackBase's constructor: three laps, lower limit -8, Y
 * rotation -90, and its environment maps and thumbnail.
 */
package net.po.pequenosvelozestwo.track;

public final class MiniRacersTrack13 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="MiniRacers 1";
		ghostFile			="track13.ghost";
		jetFile				="track01/track_013.jet";
		laps				=3;
		lowerLimit 	= -8.0f;
		rotationY 	= -90.0f;
	
		sky="sky05.jpg";
		env="track01/track010Env.jpg";
		envMetal="track01/track010EnvMetal.jpg";
		thumbnail="tr013.png";
	}
}
