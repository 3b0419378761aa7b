/*
 * Same settings as GameOn2Track00: "Game on 2!", three laps, lower limit -8, Y rotation 90, and a
 * null thumbnail.
 */
package net.po.pequenosvelozestwo.track;

public final class GameOn2Track00Alt extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Game on 2!";
		ghostFile			="track26.ghost";
		jetFile				="track01/track_00.jet";
		laps				=3;
		lowerLimit 	= -8.0f;
		rotationY 			= 90.0f; 
		sky="sky05.jpg";
		env="track01/track025Env.jpg";
		envMetal="track01/track025EnvMetal.jpg";
	}
}
