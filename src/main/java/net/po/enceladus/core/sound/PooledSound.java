package net.po.enceladus.core.sound;

import android.content.res.AssetFileDescriptor;

import net.po.enceladus.core.audio.SoundManager;

/**
 * Playback state lives only in streamId: any positive value counts as playing, and 0 marks no
 * stream.
 */
public final class PooledSound extends SoundSource {
	public SoundParams params = new SoundParams();

	public PooledSound(AssetFileDescriptor fd, int pSndId, SoundManager soundManager) {
		super(fd,pSndId,soundManager);
	}
	
	public final void stop () {
		soundManager.stop(this);
	}
	 
	public final void playAt (float x, float y, float z) {
		streamId = 0;
		streamId = soundManager.playAt(this, x, y, z);
	}

	/**
	 * Plays this sound and keeps the returned stream id.
	 */

	public final void play () {
	    streamId = 0;
		// Cleared first so the sound reads as not playing if playLooped throws; otherwise it takes
		// the id returned by the manager.
		streamId = soundManager.playLooped(this,true);
	}
	
	public final void playWithVolume (float volume, float left, float right) {
		streamId = 0;
		streamId = soundManager.playSpatial(this, true, this.leftVolume, volume, left, right);
	}
	 
	public final void pause () {
		// The calls in pause, resume and stopStream happen only while isPlaying is true, so with
		// streamId 0 they do nothing.
		if (isPlaying()) {
			soundManager.pause(this);
		}
	}
	 
	public final void resume () {
		if (isPlaying()) {
			soundManager.resume(this);
		}
	}
	
	public final void stopStream () {
		if (isPlaying()) {
			soundManager.stop(this);
		}
	}	

	/**
	 * Returns true if this sound has an active stream.
	 * 
	 * @return The playing state of this sound.
	 */
	
	public final boolean isPlaying () {
		return  streamId > 0;
	}

	/**
	 * Sets the volume of this sound, capped at 1.
	 * 
	 * @param volume The volume for this sound.
	 */
	 
	public final void setVolume (float volume) {
		// Only the upper bound is capped; zero and negative values are passed on unchanged.
		if (volume > 1.0F) {
			volume = 1.0F;
		}
		this.volume = volume;
		soundManager.setVolume(this, volume);
	}
	
	public final int getStreamId () {
		return streamId;
	} 
	
	/**
	 * The argument is ignored; the stream id is always reset to 0.
	 */
	public final void clearStream (int id) {
		streamId = 0;
	}
	
	@Override
	public final void setRate (float speed) {
		params.rate = speed;
		soundManager.setRate(this, speed);
	}
	
	
	/**
	 * The copy shares descriptor, sound id and manager, but starts with no stream, default volumes
	 * and fresh params.
	 */
	public final PooledSound copy () {
		PooledSound snd = new PooledSound(this.fileDescriptor, this.soundId,this.soundManager);
		snd.name = this.name;
		return snd;
	}
	
	@Override
	public final Object clone () {
		return copy();
	}
}
