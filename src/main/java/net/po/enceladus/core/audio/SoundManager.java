/*
 * Plays short sounds through one shared SoundPool, built lazily by getInstance(), and caches
 * loaded sounds by their asset descriptor. A sound plays either flat, at its own clamped volume,
 * or positionally, where volume falls linearly with distance from the listener. Each started
 * sound's parameters go into a fixed ring of voices, which updateSpatialVolumes() walks to
 * re-attenuate positional streams as the listener moves. setRate(), setVolume() and resume() act
 * only while enabled; stop() and pause() don't check that flag.
 */
package net.po.enceladus.core.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.core.sound.SoundParams;
import net.po.enceladus.util.TrigMath;

public final class SoundManager extends Thread {

    /**
     * Listener position; the distance of each positional sound is measured from it.
     */
    public static float listenerX;
    public static float listenerY;
    public static float listenerZ;
    public static float panFactor;
    private HashMap loadedSounds = new HashMap();
    private boolean enabled = true;
    /**
     * Ring of parameters for recently started streams, sized by GameSettings.maxVoices; nextVoice
     * is the slot written next.
     */
    private static SoundParams[] voices;
    private static int nextVoice = 0;
    /**
     * Multiplies every volume handed to SoundPool.
     */
    private static float masterVolume = 1f;
    private static SoundPool soundPool;
    /**
     * Distance at which linear positional attenuation reaches zero.
     */
    private static float maxDistance = 10f;
    private static long frameCounter = 0;
    private static SoundManager instance;

    private SoundManager(int numVoices, int maxStreams) {

        voices = new SoundParams[numVoices];
        for (int i = 0; i < numVoices; ++i) {
            voices[i] = new SoundParams();
            voices[i].streamId = -1;
        }
        // SoundPool takes max streams, stream type and source quality, so the second parameter,
        // which getInstance() passes as AudioManager.STREAM_MUSIC, becomes the stream type.
        soundPool = new SoundPool(numVoices, maxStreams, 0);
        MediaPlayer player = new MediaPlayer();
        player.release();
    }

    public final PooledSound loadSound(AssetFileDescriptor fd) {
        PooledSound sound = null;
        // A descriptor that is already cached returns its existing PooledSound. Otherwise
        // SoundPool loads it at priority 1, the sound is cached, and the descriptor is closed with
        // any close error ignored.
        if (loadedSounds.containsKey(fd)) {
            sound = (PooledSound) loadedSounds.get(fd);
        } else {
            int id = soundPool.load(fd, 1);
            sound = new PooledSound(fd, id, this);
            loadedSounds.put(fd, sound);
            try {
                fd.close();
            } catch (Exception e) {

            }
        }

        return sound;
    }

    public final int play(PooledSound sound) {
        return playLooped(sound, false);
    }

    public final int playLooped(PooledSound sound, boolean loop) {
        return playInternal(sound, loop, sound.params.rate, true, 0, 0, 0);
    }

    public final int playAt(PooledSound sound, float x, float y, float z) {
        return playInternal(sound, false, 1f, false, x, y, z);
    }

    public final int playSpatial(PooledSound sound, boolean loop, float volume, float x, float y, float rate) {
        return playInternal(sound, loop, volume, false, x, y, rate);
    }

    /**
     * Returns SoundPool's stream ID when a sound starts, -1 for a positional sound that is not
     * started, and 0 when disabled or if anything throws.
     */
    private int playInternal(PooledSound sound, boolean loop, float rate, boolean isLooped, float x, float y, float z) {
        try {

            // Clamped to 0..1; flat sounds use this value directly for both channels.
            float vol = sound.volume;
            if (vol > 1) {
                vol = 1;
            }
            if (vol < 0) {
                vol = 0;
            }

            int streamId = 0;

            if (enabled) {

                SoundParams soundParams = sound.params;

                long frame = frameCounter;
                soundParams.looping = isLooped;

                // isLooped false marks the positional path. For example, a listener at the origin
                // and a sound at (3, 0, 4) give distance 5, so with maxDistance 10 vol is 1 - 5/10
                // = 0.5, which is then scaled by the sound's own volume.
                if (!isLooped) {
                    soundParams.posX = x;
                    soundParams.posY = y;
                    soundParams.posZ = z;

                    x = soundParams.posX - listenerX;
                    y = soundParams.posY - listenerY;
                    z = soundParams.posZ - listenerZ;

                    double dist = Math.sqrt(x * x + y * y + z * z);
                    vol = (float) (1 - dist / maxDistance);
                    if (vol < 0) {
                        vol = 0;
                    }
                    if (vol > 1) {
                        vol = 1;
                    }
                    // The distance is stored in params.rate, which the start check below compares
                    // with maxDistance; updateSpatialVolumes() refreshes it.
                    soundParams.rate = (float) dist;

                    float angle = TrigMath.atan2Degrees(x, z);
                    float delta = TrigMath.angleDifference(angle, panFactor);
                }

                float volLeft = isLooped ? vol : sound.volume * vol;
                float volRight = isLooped ? vol : sound.volume * vol;

                // pitch keeps the sound's own volume so that updateSpatialVolumes() can reapply it
                // as the listener moves.
                soundParams.pitch = sound.volume;
                soundParams.streamId = -1;

                int priority = sound.priority;

                // Positional sounds at or beyond maxDistance are never started.
                if (isLooped || soundParams.rate < maxDistance) {
                    // For SoundPool, a loop count of -1 repeats forever and 0 plays once.
                    soundParams.streamId = soundPool.play(sound.getSoundId(), volLeft * masterVolume, volRight * masterVolume, priority, loop ? -1 : 0, rate);
                    sound.params = soundParams;
                    // Once the ring is full it overwrites the oldest slot: with 4 voices, the
                    // fifth play writes slot 0 again and that earlier stream is no longer
                    // re-attenuated.
                    voices[nextVoice] = soundParams;
                    nextVoice = (nextVoice + 1) % voices.length;
                }

                streamId = soundParams.streamId;
            }
            return streamId;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    public final void setRate(PooledSound sound, float rate) {
        if (enabled) {
            soundPool.setRate(sound.getStreamId(), rate);
        }
    }

    public final void setVolume(PooledSound sound, float vol) {
        if (enabled) {
            soundPool.setVolume(sound.getStreamId(), vol * masterVolume, vol * masterVolume);
        }
    }

    public final void resume(PooledSound sound) {
        if (enabled) {
            soundPool.resume(sound.getStreamId());
        }
    }

    public static void updateSpatialVolumes() {

        ++frameCounter;

        int vlen = voices.length;
        for (int i = 0; i < vlen; ++i) {
            SoundParams params = voices[i];

            // Only positional voices with a live stream are updated; slots holding -1 or a flat
            // sound are left alone.
            if (params != null && (params.streamId >= 0) && !params.looping) {
                float xdist = params.posX - listenerX;
                float ydist = params.posY - listenerY;
                float zdist = params.posZ - listenerZ;
                double dist = Math.sqrt(xdist * xdist + ydist * ydist + zdist * zdist);
                // Repeats the linear attenuation from playInternal() against the current listener
                // position, then scales it by the volume stored in pitch.
                float vol = (float) (1 - dist / maxDistance);
                if (vol < 0) {
                    vol = 0;
                }
                if (vol > 1) {
                    vol = 1;
                }

                float angle = TrigMath.atan2Degrees(xdist, zdist);
                float delta = TrigMath.angleDifference(angle, panFactor);

                float volLeft = params.pitch * vol;
                float volRight = params.pitch * vol;

                params.rate = (float) dist;

                soundPool.setVolume(params.streamId, volLeft * masterVolume, volRight * masterVolume);

            }
        }
    }

    /**
     * Stops the sound's current stream and passes 0 to its clearStream(), without consulting
     * enabled.
     */
    public static void stop(PooledSound sound) {
        soundPool.stop(sound.getStreamId());
        sound.clearStream(0);
    }

    public static void pause(PooledSound sound) {
        soundPool.pause(sound.getStreamId());
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void unloadSound(PooledSound sound) {
        // Only a sound whose descriptor is still cached is unloaded, so a second call does
        // nothing.
        if (loadedSounds.containsKey(sound.fileDescriptor)) {
            loadedSounds.remove(sound.fileDescriptor);
            soundPool.unload(sound.getSoundId());
        }
    }

    public static SoundManager getInstance() {
        // Created on the first call with GameSettings.maxVoices voices.
        if (instance == null) {
            instance = new SoundManager(GameSettings.maxVoices, AudioManager.STREAM_MUSIC);
        }
        return instance;
    }
}
