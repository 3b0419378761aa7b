/*
 * Track "MiniRacers 4", configured from TrackBase's constructor: four laps, lower limit -8, Y
 * rotation 90, and its environment maps and thumbnail.
 */
package net.po.pequenosvelozestwo.track;

public final class MiniRacersTrack16 extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="MiniRacers 4";
		ghostFile			="track16.ghost";
		jetFile				="track01/track_016.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		rotationY 			= 90.0f;
		sky="sky05.jpg";
		env="track01/track010Env.jpg";
		envMetal="track01/track010EnvMetal.jpg";
		thumbnail="tr016.png";
	}
}
