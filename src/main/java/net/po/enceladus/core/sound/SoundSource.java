/*
 * Base for a loaded sound: keeps its asset descriptor, sound id and the SoundManager that plays
 * it, plus priority, volumes, name and a stream id that subclasses set.
 */
package net.po.enceladus.core.sound;

import android.content.res.AssetFileDescriptor;

import net.po.enceladus.core.audio.SoundManager;

public abstract class SoundSource {
	public AssetFileDescriptor fileDescriptor;
	protected int soundId;
	public int priority = 1;
	/**
	 * 0 means no active stream.
	 */
	protected int streamId = 0;
	protected SoundManager soundManager;
	public float leftVolume = 1.0F;
	public float rightVolume = 1.0F;
	public float volume = 1.0F;
	public String name = "";			 
	
	/**
	 * Does nothing here; subclasses override it.
	 */
	public void setRate (float pSpeed) {
	};

	public SoundSource(AssetFileDescriptor fd, int pSndId, SoundManager soundManager) {
		fileDescriptor = fd;
		// throws early on a null descriptor
		fileDescriptor.toString(); 
		soundId = pSndId;
		this.soundManager = soundManager;
	}
	
	public final int getSoundId () {
		return soundId;
	}
}
