/*
 * "MiniRacers 5" with the same laps, limit and rotation as MiniRacersTrack17, but with
 * track_017.jet, the track010 maps and a thumbnail.
 */
package net.po.pequenosvelozestwo.track;

public final class MiniRacersTrack17Alt extends TrackBase {

	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="MiniRacers 5";
		ghostFile			="track17.ghost";
		jetFile				="track01/track_017.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		rotationY 			= -90.0f;
		sky="sky05.jpg";
		env="track01/track010Env.jpg";
		envMetal="track01/track010EnvMetal.jpg";
		thumbnail="tr017.png";
	}
}
