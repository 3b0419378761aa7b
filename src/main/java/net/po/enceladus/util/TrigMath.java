/*
 * Provides degree-based sine and cosine from precomputed tables, a table-driven arctangent, and a
 * signed shortest angle difference. It also rotates a 3D point about the coordinate axes and
 * offers small dot, cross and normalize helpers for float arrays. Static initializers fill the
 * lookup tables once, and the rotation methods write into and return the caller's destination
 * array.
 */
package net.po.enceladus.util;

public final class TrigMath
{
	/**
	 * Each index covers 0.025 degrees, so index = angle * 40; for example, 90.5 degrees is entry
	 * 3620.
	 */
	private static float[] sinTable = new float[360*40]; // 360 graus = 14400 entradas
	private static float[] cosTable = new float[360*40];
	
	static
	{
		double alfa = 0;
		for (int i=0; i<sinTable.length; i++)
		{
			final double rad = Math.toRadians(alfa);
			sinTable[i] = (float)Math.sin(rad);
			cosTable[i] = (float)Math.cos(rad);
			alfa += 0.025f;
		}
	}
	
	/**
	 * Note the argument order: the result is Math.atan2(y, x) converted from radians to degrees,
	 * so atan2Degrees(1, 0) gives 0 and atan2Degrees(0, 1) gives 90.
	 */
	public static float atan2Degrees(float x, float y)
	{
		return (float)(Math.atan2(y, x) * 57.2957763671875);
	}
	
	/**
	 * Returns angle minus currentAngle, wrapped toward the shorter turn. Angle 10 with current 350
	 * gives -340, corrected to 20; angle 350 with current 10 gives 340, corrected to -20.
	 */
	public static float angleDifference(float angle, float currentAngle)
	{
		float angle2 = angle % 360f;
		float angle1 = currentAngle % 360f;
		float set = angle2 - angle1;
		if (angle1> angle2)
		{
			if (set < -180) set = 360 + set;
		}
		else
		{
			if (set > 180) set = -(360 - set);
		}
		return set;
	}
	
	/** returns the sin of a angle in degrees **/
    public static float sinDegrees(float angle) 
    {
        // Java's % keeps the sign, so angle now lies in (-360, 360). Negative angles use sin(-a) =
        // -sin(a), and the index stays below 14400; for example, 359.99 maps to 14399.
        angle %= 360;
        
        if (angle < 0)
        	return -sinTable[(int)(-angle*40)];
        
        return sinTable[(int)(angle*40)];
    }

    /** returns the cos of a angle in degrees **/
    public static float cosDegrees(float angle) 
    {
    	// Cosine is even, so a negative angle is looked up by its magnitude.
    	angle %= 360;
        
        if (angle < 0) 
        	angle = -angle;

        return cosTable[(int)(angle*40)];
    }
    
    
    /**
     * There are 128 entries per axis, 16384 in total; entry [j*128 + i] holds atan2(j/128, i/128)
     * in radians.
     */
    private static final int tableSize = (int) Math.sqrt(16384);
    private static final float tableLimit = (float)tableSize - 1f;
    private static final float[] atanTable = new float[tableSize*tableSize];
    static
    {
    	for (int i = 0; i < tableSize; i++)
    		for (int j = 0; j < tableSize; j++)
    			atanTable[j*tableSize + i] = 
    				(float)Math.atan2((float)j / (float)tableSize, (float)i / (float)tableSize);
    }
	
    /**
     * Returns an approximation of Math.atan2(p_x, p_y) in radians, so the first argument plays the
     * role of y. The point is folded into the first quadrant, looked up, then shifted by pi2 and
     * sign-flipped by mx. For example, p_x = -1, p_y = -1 looks up atan2(1, 1) = pi/4 and returns
     * pi/4 - pi = -3pi/4.
     */
    public static final float fastAtan2(final float p_x, final float p_y)
	{
		final float mx;
		final float x;
		final float y;
		final float pi2;
		
		// switch coordinates of origin depending on quadrant
		if (p_y < 0)
		{
			if (p_x < 0)
			{
				x = -p_y; y = -p_x; mx = 1f; pi2 = -(float)Math.PI; 
			}
			else
			{
				x = -p_y; y = p_x; mx = -1f; pi2 = -(float)Math.PI;
			};
		}
		else
		{
			if (p_x < 0)
			{
				x = p_y; y = -p_x; mx = -1f; pi2 = 0f; 
			}
			else
			{
				x = p_y; y = p_x; mx = 1f; pi2 = 0f; 
			}
		}
	
		// normalize x and y to look up in the table
		float d = (x < y) ? y : x;		// find largest
		// Scales the larger coordinate to 127 so both indices fall in 0..127; fastAtan2(1, 1)
		// gives indices 127,127 and returns pi/4. For (0, 0), d becomes infinite, both products
		// are NaN and cast to 0, so entry 0 yields 0.
		d = tableLimit / d;				// calculate normalizer
		final int xi = (int)(x * d);	// normalize, convert and round x
		final int yi = (int)(y * d);	// normalize, convert and round y
		
		return (atanTable[yi * tableSize + xi] + pi2) * mx; // arctan2 table lookup
	}
    
    public static float[] rotateYAxis(
    		final float angle, 
    		final float originX, final float originY, final float originZ,    		
    		final float[] destination)
    {
    	// Rotates the point about the Y axis by angle degrees using the lookup tables; the y
    	// component passes through unchanged.
    	final float x;
        x = cosDegrees(angle);
        final float y;
        y = sinDegrees(angle);
    
    	destination[0] = originX*x + originZ*y;
    	destination[1] = originY;
    	destination[2] = originZ*x - originX*y; 
    	
    	return destination;
    }
    
    /**
     * Applies three rotations through the lookup tables, in order: about X, then Y, then Z.
     */
    public static float[] rotateTwoAxes(
    		final float xAngle, final float yAngle, final float zAngle,
    		final float originX, final float originY, final float originZ,
    		final float[] destination)
    {
    	float x = cosDegrees(xAngle);
        float y = sinDegrees(xAngle);
        
        // rotate around the X axis
    	final float Y1 = originY*x - originZ*y;
    	final float Z1 = originZ*x + originY*y;
    	
    	x = cosDegrees(yAngle);
        y = sinDegrees(yAngle);
    	
    	final float X2 =  Z1*y + originX*x; 
    	final float Z2 =  Z1*x - originX*y;
    	
    	x = cosDegrees(zAngle);
        y = sinDegrees(zAngle);
    	
    	destination[0] = X2*x - Y1*y;
    	destination[1] = Y1*x + X2*y;
    	destination[2] = Z2;
    	
    	return destination;
    }
    
    /**
     * Uses exact Math trigonometry in double, rotating about Z first, then X, then Y.
     */
    public static float[] rotateEulerDegrees(
    		final float xAngle, final float yAngle, final float zAngle,
    		final float originX, final float originY, final float originZ,
    		final float[] destination)
    {
    	final float rX = xAngle * 0.01745329251994329509f; // to radians
    	final float rY = yAngle * 0.01745329251994329509f; // to radians
    	final float rZ = zAngle * 0.01745329251994329509f; // to radians 	
    	
    	double w, s;
    	
    	w = Math.cos(rZ);
    	s = Math.sin(rZ);
    	
    	// X
    	final float x1;
    	x1 = (float)(originX * w - originY * s); 	
    	
    	// Y1
    	final float y1 = (float)(originY * w + originX * s);
    	
    	w = Math.cos(rX);
    	s = Math.sin(rX);
    	
    	destination[1] = (float)(y1 * w - originZ * s);
    	
    	final float z1 = (float)(originZ * w + y1 * s); 
    	
    	w = Math.cos(rY);
    	s = Math.sin(rY);
    
    	destination[0] = (float)(x1 * w + z1 * s);
    	
		destination[2] = (float)(z1 * w - x1 * s);
		
		return destination;
    }
    
	public static float[] rotateEulerReversed(
    		final float xAngle, final float yAngle, final float zAngle,
    		final float originX, final float originY, final float originZ,
    		final float[] destination)
	{
		// Uses the same axes as rotateEulerDegrees, but in the order X, then Z, then Y.
		final float rX = xAngle * 0.01745329251994329509f;
    	final float rY = yAngle * 0.01745329251994329509f;
    	final float rZ = zAngle * 0.01745329251994329509f;

    	//Y1
    	float Y1 = (float)(originY * Math.cos(rX) - originZ * Math.sin(rX));
    	
    	//Z1
    	float Z1 = (float)(originY * Math.sin(rX) + originZ * Math.cos(rX));
    	
    	//X
    	float X1 = (float)(originX * Math.cos(rZ) - Y1 * Math.sin(rZ)); 
    	
    	//Y2
    	float Y2 = (float)(originX * Math.sin(rZ) + Y1 * Math.cos(rZ));
    	
    	destination[1] = Y2;
		destination[0] = (float)(X1 * Math.cos(rY) + Z1 * Math.sin(rY));
		destination[2] = (float)(Z1 * Math.cos(rY) - X1 * Math.sin(rY));

		return destination;
	}
	
    public static float dot2D(float v1x, float v1y, float v2x, float v2y) 
    {
    	return v1x*v2x + v1y*v2y; 
    }
    
    /**
     * Uses only the first two components, so longer arrays give a 2D dot product.
     */
    public static float dotProduct(final float[] v1, final float[] v2)
    {
    	return v1[0]*v2[0] + v1[1]*v2[1];
    }
    
    // cross1= a.y * b.z - a.z * b.y;
    // cross2= a.z * b.x - a.x * b.z;
    // cross3= a.x * b.y - a.y * b.x;
    public static void crossProduct(final float[] a, final float[] b, final float[] destVec)
    {
    	// destVec must not be the same array as a or b, because each written component is read
    	// again by the following lines.
    	destVec[0]= a[1] * b[2] - a[2] * b[1];
    	destVec[1]= a[2] * b[0] - a[0] * b[2];
		destVec[2]= a[0] * b[1] - a[1] * b[0];
    }
    
    public static void normalize2D(float[] v)
    {
    	float len = (float)Math.sqrt(v[0]*v[0] + v[1]*v[1]);
    	// A zero-length vector is left as it is rather than divided by zero.
    	if (len != 0.0)
        {
            len = 1/len;
            v[0] *= len;
            v[1] *= len;
        }
    }
}
