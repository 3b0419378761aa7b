/*
 * Configures "Game on 4" in configure() like Game on 3, with three laps, lower limit -8, rotation
 * -90, sky05 and the track025 maps, but with ghost track28, jet track_028 and thumbnail tr028.png.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Game On 4
 * 
 */
public final class GameOn4Track extends TrackBase {

    private static final long serialVersionUID = 1L;

    /** 
     * {@inheritDoc}
     */
    @Override
    public final void configure() {
        
    	name = "Game on 4";
        ghostFile = "track28.ghost";
        jetFile = "track01/track_028.jet";
        laps = 3;
        lowerLimit = -8.0f;
        rotationY = -90;
        sky = "sky05.jpg";
        env = "track01/track025Env.jpg";
        envMetal = "track01/track025EnvMetal.jpg";
        thumbnail = "tr028.png";
    }
}
