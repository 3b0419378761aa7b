/*
 * Base for serializable tracks. The constructor calls configure, where subclasses set names,
 * files, laps and geometry. Best times, medals and visual file names are serialized, while names,
 * laps and the enabled flag are transient.
 */
package net.po.pequenosvelozestwo.track;

import java.io.Serializable;

//every track should extend a base class
public  abstract class TrackBase implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Transient fields come back as null, 0 or false after default deserialization, because
	 * configure runs only in the constructor.
	 */
	public transient String name;
    public transient String ghostFile;
    public transient String jetFile;
    public long bestLapTime;
    public long bestLapTimeTTA;
    public long bestLapTimeTTB;
    public long bestLapTimeTTC;
    public String carName;
    public String player;
    public long bestTime;
    public int eMedal=0;
    public int mMedal=0;
    public int hMedal=0;
    
	public float rotationY = 0.0f; // rotation around the Y axis
	public float lowerLimit = -7.0f;	
	/**
	 * CupCopy.copyFrom keeps only the tracks where this is false.
	 */
	public transient boolean enabled=true;

	public transient int laps=3;
	
	public transient int difficulty=2;
	public String sky = "sky05.jpg";
	public String env = null;
	public String envMetal = null;
	public String version="1.0";
	public transient String thumbnail=null;
	
	/**
	 * Field initializers run before this call, so a subclass's configure overrides defaults such
	 * as laps = 3 and lowerLimit = -7.
	 */
	public TrackBase(){
		configure();
	}
	
	public abstract void configure();
		

}
