/*
 * "MiniRacers 6" with the same laps, limit and rotation as MiniRacersTrack18, but with
 * track_018.jet, the track010 maps and a thumbnail.
 */
package net.po.pequenosvelozestwo.track;

public final class MiniRacersTrack18Alt extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="MiniRacers 6";
		ghostFile			="track18.ghost";
		jetFile				="track01/track_018.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		rotationY 			= -90.0f;
		sky="sky05.jpg";
		env="track01/track010Env.jpg";
		envMetal="track01/track010EnvMetal.jpg";
		thumbnail="tr018.png";
	}
}
