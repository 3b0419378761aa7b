/*
 * Track "Kitchen 1" with four laps and lower limit -8. It sets no rotationY, so it keeps
 * TrackBase's default of 0.
 */
package net.po.pequenosvelozestwo.track;

public final class KitchenTrack19 extends TrackBase {
	private static final long serialVersionUID = 1L;

	@Override
	public final void configure() {
		name="Kitchen 1";
		ghostFile			="track19.ghost";
		jetFile				="track01/track_019.jet";
		laps				=4;
		lowerLimit 	= -8.0f;
		
		sky="sky05.jpg";
		env="track01/track019Env.jpg";
		envMetal="track01/track019EnvMetal.jpg";
		thumbnail="tr019.png";
	}
}
