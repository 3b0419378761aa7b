/*
 * Mutable playback settings for one sound; pitch and rate default to 1.
 */
package net.po.enceladus.core.sound;

public final class SoundParams {
	public float posX;
	public float posY;
	public float posZ;
	public boolean looping = true;
	public int streamId;
	public float pitch = 1.0F;
	public float rate = 1.0F;	
}
