/*
 * Configures "Game on 3" in configure(): three laps, lower limit -8 and rotation -90, opposite to
 * Game on 1 and 2, with sky05, the track025 environment maps and its own ghost, jet and thumbnail.
 */
package net.po.pequenosvelozestwo.track;

/**
 * Track Game On 3
 * 
 */
public final class GameOn3Track extends TrackBase {

    private static final long serialVersionUID = 1L;

    /** 
     * {@inheritDoc}
     */
    @Override
    public final void configure() {
        
        name = "Game on 3";
        ghostFile = "track27.ghost";
        jetFile = "track01/track_027.jet";
        laps = 3;
        lowerLimit = -8.0f;
        rotationY = -90;
        sky = "sky05.jpg";
        env = "track01/track025Env.jpg";
        envMetal = "track01/track025EnvMetal.jpg";
        thumbnail = "tr027.png";
    }
}
