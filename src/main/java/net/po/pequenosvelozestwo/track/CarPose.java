package net.po.pequenosvelozestwo.track;

import java.io.Serializable;

//serializable car position, rotation and state
public final class CarPose implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Serialization matches these fields by name, so renaming one breaks previously saved poses.
	 */
	public float px;
	public float py;
	public float pz;
	//now the rotation
	public float rx;
	public float ry;
	public float rz;
	public int state;
}
