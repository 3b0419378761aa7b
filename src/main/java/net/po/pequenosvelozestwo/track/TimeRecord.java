/*
 * Serializable record of one timed run: lap poses, car setup, player identity and upload state. A
 * CRC over a few of these fields is stored in crc.
 */
package net.po.pequenosvelozestwo.track;

import java.io.Serializable;
import java.util.zip.CRC32;

import net.po.enceladus.scene.Color;

public class TimeRecord implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so it is not written when the record is serialized.
	 */
	public transient int slot;
	public int trackIndex;
	public long bestTime;
	public CarPose[] lapData;
	public long lapDataSize=0;
	public String version;
	public String playerName;
	public boolean cellplayer;
	public int carModel;
	public int suspension;
	public int downforce;
	public int material;
	public int pindex;
	public Color color;
	public int engine;
	public boolean uploaded;
	public long challengeId;
	
	public UserTokens userIdentifier;
	public long crc;
	//checksum over player name, best time, car model, version and lap data size
	public final void computeCrc(){
		final CRC32 crc32=new CRC32();
		// Fields are joined with no separator, and null becomes "null". For example, "P1", 61234,
		// 2, "1.0" and 5 give "P16123421.05". Bytes use the platform default charset.
		crc32.update((this.playerName+this.bestTime+this.carModel+this.version+this.lapDataSize).getBytes());
		this.crc=crc32.getValue();
	}
}
