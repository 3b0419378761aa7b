package net.po.enceladus.scene;

import java.nio.FloatBuffer;

/** 
 * A vertex attribute: its float data, component count, location and name.
 */
public final class AttributeData {
	
    public FloatBuffer data;
    private String name;
    public int componentCount;
    public int id;
    
    /** 
	 * Creates the attribute for the given data and component count.
	 */
    public AttributeData (FloatBuffer data, int size) {
    	// componentCount is the number of floats per vertex. name stays null and location 0 until
    	// a caller assigns them.
    	this(size);
    	this.data = data;
    }

	private AttributeData(int componentCount) {
		this.componentCount = componentCount;
	}
	
    public final String getName() {
    	return name;
    }
    
    public final void setName(String name) {
    	this.name = name;
    }
}
