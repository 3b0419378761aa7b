/*
 * "MiniRacers 6" with four laps, lower limit -8 and Y rotation -90. It uses track_00.jet and the
 * track004 maps, and leaves thumbnail null.
 */
package net.po.pequenosvelozestwo.track;

public final class MiniRacersTrack18 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="MiniRacers 6";
		ghostFile			="track18.ghost";
		jetFile				="track01/track_00.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		rotationY 			= -90.0f;
		sky="sky05.jpg";
		env="track01/track004Env.jpg";
		envMetal="track01/track004EnvMetal.jpg";
	}
}
