/*
 * Stores a triangle soup read from a FloatBuffer, nine floats per triangle, and answers
 * sphere-contact and vertical-ray queries against it. loadVertices fills the vertex array and
 * derives, per triangle, a unit normal, a raw normal, three corner cross products and an
 * axis-aligned box, and it also grows the mesh-wide box. The query methods walk the vertices with
 * i stepping 9 and every derived array with j stepping 3, so the two stay aligned per triangle.
 * loadVertices must run before any query, and clearBuffers undoes it. A query hit returns the
 * Model given to setMaterialSurface.
 */
package net.po.enceladus.command;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.po.enceladus.render.Model;
import net.po.enceladus.scene.MeshPart;

public final class TriangleMesh implements Comparable {
	/**
	 * Shared by all instances and never reset here; loadVertices adds the float count of each
	 * buffer to it, which is nine per triangle rather than three.
	 */
	private static int vertexTotal = 0;
	private static int counter = 0;
	public static int nextId = 1;
	/**
	 * Corners as ax, ay, az, bx, by, bz, cx, cy, cz for each triangle, so its length must be a
	 * multiple of 9 or the query loops read past the end.
	 */
	private float[] vertices;
	/**
	 * Per-triangle box corners, three floats per triangle at index j = i / 3, used by the coarse
	 * rejects in every query.
	 */
	private float[] minBounds;
	private float[] maxBounds;
	/**
	 * Unit face normals; rawNormals keeps the same vectors before scaling, whose length is twice
	 * the triangle's area.
	 */
	private float[] normals;
	private float[] rawNormals;
	/**
	 * Per-triangle cross products of corner position vectors, three floats per triangle;
	 * loadVertices writes them and none of the queries read them.
	 */
	private float[] gradA;
	private float[] gradB;
	private float[] gradC;
	private MeshPart material;
	/**
	 * Returned by each query on a hit; it stays null until setMaterialSurface runs, so a hit
	 * before that call returns null, just like a miss.
	 */
	private Model surface;
	public int flags = 0;
	// Bounds for the mesh as a whole
	public float minX = Float.MAX_VALUE;
	/**
	 * The mesh box starts inverted so the first triangle replaces it; clearBuffers leaves it
	 * alone, so a second loadVertices only widens the old box.
	 */
	public float minY = Float.MAX_VALUE;
	public float minZ = Float.MAX_VALUE;
	public float maxX = -Float.MAX_VALUE;
	public float maxY = -Float.MAX_VALUE;
	public float maxZ = -Float.MAX_VALUE;
	private CommandRegistry parent = null;
	public int index = 0;
	public int id = -1;
	private String prefix;
	public String name;

	public TriangleMesh(String prefix, String name, CommandRegistry parent) {
		this.prefix = prefix;
		this.name = name;
		this.parent = parent;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Drops every per-triangle array but keeps the mesh box, material and surface; any query then
	 * throws NullPointerException on vertices until loadVertices runs again.
	 */
	public final void clearBuffers() {
		this.vertices = null;
		this.gradA = null;
		this.gradB = null;
		this.gradC = null;
		this.normals = null;
		this.rawNormals = null;
		this.minBounds = null;
		this.maxBounds = null;
	}

	/**
	 * Reads capacity() floats from the buffer's current position, so the position should be 0;
	 * fewer remaining floats make get throw BufferUnderflowException.
	 */
	public final void loadVertices(FloatBuffer buf) {
		// Each derived array has vertices.length / 3 entries, which is three per nine-float
		// triangle, e.g. 18 floats give 6 entries for 2 triangles.
		this.vertices = new float[buf.capacity()];
		this.gradA = new float[this.vertices.length / 3];
		this.gradB = new float[this.vertices.length / 3];
		this.gradC = new float[this.vertices.length / 3];
		normals = new float[this.vertices.length / 3];
		rawNormals = new float[this.vertices.length / 3];
		minBounds = new float[this.vertices.length / 3];
		maxBounds = new float[this.vertices.length / 3];
		vertexTotal += vertices.length;
		// get moves the position to the end, and the flip that follows sets the limit there and
		// the position back to 0, so the caller can read the same data again.
		buf.get(vertices);
		((Buffer) buf).flip();
		for (int i = 0, j = 0; i < vertices.length; i += 9, j += 3) {
			float minX;
			float minY;
			float minZ;
			float maxX;
			float maxY;
			float maxZ;
			// Pairwise cross products of the corner vertices

			gradA[j + 0] = vertices[i + 7] * vertices[i + 5] - vertices[i + 8]
					* vertices[i + 4];
			gradA[j + 1] = vertices[i + 8] * vertices[i + 3] - vertices[i + 6]
					* vertices[i + 5];
			gradA[j + 2] = vertices[i + 6] * vertices[i + 4] - vertices[i + 7]
					* vertices[i + 3];

			// With a, b, c as corner position vectors, gradA is c × b, gradB is a × c and gradC is
			// b × a, all taken about the origin rather than a corner.
			gradB[j + 0] = vertices[i + 1] * vertices[i + 8] - vertices[i + 2]
					* vertices[i + 7];
			gradB[j + 1] = vertices[i + 2] * vertices[i + 6] - vertices[i + 0]
					* vertices[i + 8];
			gradB[j + 2] = vertices[i + 0] * vertices[i + 7] - vertices[i + 1]
					* vertices[i + 6];

			gradC[j + 0] = vertices[i + 4] * vertices[i + 2] - vertices[i + 5]
					* vertices[i + 1];
			gradC[j + 1] = vertices[i + 5] * vertices[i + 0] - vertices[i + 3]
					* vertices[i + 2];
			gradC[j + 2] = vertices[i + 3] * vertices[i + 1] - vertices[i + 4]
					* vertices[i + 0];

			// Calculate normals.
			normals[j + 0] = (vertices[i + 4] - vertices[i + 1])
					* (vertices[i + 8] - vertices[i + 2])
					- (vertices[i + 5] - vertices[i + 2])
					* (vertices[i + 7] - vertices[i + 1]);
			// The three components form (b − a) × (c − a), which fixes the facing by winding; e.g.
			// a=(0,0,0), b=(1,0,0), c=(0,0,1) gives (0,−1,0).
			normals[j + 1] = (vertices[i + 5] - vertices[i + 2])
					* (vertices[i + 6] - vertices[i])
					- (vertices[i + 3] - vertices[i])
					* (vertices[i + 8] - vertices[i + 2]);
			normals[j + 2] = (vertices[i + 3] - vertices[i])
					* (vertices[i + 7] - vertices[i + 1])
					- (vertices[i + 4] - vertices[i + 1])
					* (vertices[i + 6] - vertices[i]);

			rawNormals[j + 0] = normals[j + 0];
			rawNormals[j + 1] = normals[j + 1];
			rawNormals[j + 2] = normals[j + 2];
			// A degenerate triangle has a zero cross product, so this scale becomes infinite and
			// the normalized components become NaN.
			float mag = 1.0f / (float) Math.sqrt(normals[j + 0] * normals[j + 0]
					+ normals[j + 1] * normals[j + 1] + normals[j + 2]
					* normals[j + 2]);
			normals[j + 0] *= mag;
			normals[j + 1] *= mag;
			normals[j + 2] *= mag;

			// get bounds for this poly
			minX = vertices[i + 0] < vertices[i + 3] ? (vertices[i + 0] < vertices[i + 6] ? vertices[i + 0]
					: vertices[i + 6])
					: (vertices[i + 3] < vertices[i + 6] ? vertices[i + 3]
							: vertices[i + 6]);
			minY = vertices[i + 1] < vertices[i + 4] ? (vertices[i + 1] < vertices[i + 7] ? vertices[i + 1]
					: vertices[i + 7])
					: (vertices[i + 4] < vertices[i + 7] ? vertices[i + 4]
							: vertices[i + 7]);
			minZ = vertices[i + 2] < vertices[i + 5] ? (vertices[i + 2] < vertices[i + 8] ? vertices[i + 2]
					: vertices[i + 8])
					: (vertices[i + 5] < vertices[i + 8] ? vertices[i + 5]
							: vertices[i + 8]);
			maxX = vertices[i + 0] > vertices[i + 3] ? (vertices[i + 0] > vertices[i + 6] ? vertices[i + 0]
					: vertices[i + 6])
					: (vertices[i + 3] > vertices[i + 6] ? vertices[i + 3]
							: vertices[i + 6]);
			maxY = vertices[i + 1] > vertices[i + 4] ? (vertices[i + 1] > vertices[i + 7] ? vertices[i + 1]
					: vertices[i + 7])
					: (vertices[i + 4] > vertices[i + 7] ? vertices[i + 4]
							: vertices[i + 7]);
			maxZ = vertices[i + 2] > vertices[i + 5] ? (vertices[i + 2] > vertices[i + 8] ? vertices[i + 2]
					: vertices[i + 8])
					: (vertices[i + 5] > vertices[i + 8] ? vertices[i + 5]
							: vertices[i + 8]);
			// The box is just the per-axis min and max of the three corners; e.g. x values 3, −1,
			// 2 give minX −1 and maxX 3.
			this.minBounds[j + 0] = minX;
			this.minBounds[j + 1] = minY;
			this.minBounds[j + 2] = minZ;
			this.maxBounds[j + 0] = maxX;
			this.maxBounds[j + 1] = maxY;
			this.maxBounds[j + 2] = maxZ;

			// Running mesh-wide extremes, which can only widen because they start at the inverted
			// sentinels.
			this.minX = minX < this.minX ? minX : this.minX;
			this.minY = minY < this.minY ? minY : this.minY;
			this.minZ = minZ < this.minZ ? minZ : this.minZ;

			this.maxX = maxX > this.maxX ? maxX : this.maxX;
			this.maxY = maxY > this.maxY ? maxY : this.maxY;
			this.maxZ = maxZ > this.maxZ ? maxZ : this.maxZ;
		}

	}
	
	public final CommandRegistry getParent() {
		return this.parent;
	}
	
	public final MeshPart getMaterial() {
		return this.material;
	}
	
	public final Model getSurface() {
		return this.surface;
	}
	
	public final void setMaterialSurface(final MeshPart part, final Model surface) {
		material = part;
		this.surface = surface;
	}
	
	@Override
	public final int compareTo(Object obj) {
		// The raw Comparable cast throws ClassCastException for a non-TriangleMesh argument. A
		// null name sorts first, and when both names are null this returns −1 in either order.
		TriangleMesh other = (TriangleMesh)obj;
		if (name == null)
			return -1;
		if (other.name == null)
			return 1;
		return name.compareTo(other.name);
	}
	
    @Override
    public final String toString()
    {
        // String concatenation shows a null prefix or name as the text null.
        return prefix + name;
    } 
    
	// Collision code

	// Closest point to p on triangle abc, written to coll[0..2]
	private static void closestPointOnTriangle(float pX, float pY, float pZ,
			float aX, float aY, float aZ, float bX, float bY, float bZ,
			float cX, float cY, float cZ, float[] coll) {
		// Decides which region of the triangle p projects into (a corner, an edge or the interior)
		// by dot products against the edges, and returns as soon as a region matches. Only
		// coll[0..2] are written.
		float abX = bX - aX;
		float abY = bY - aY;
		float abZ = bZ - aZ;
		float acX = cX - aX;
		float acY = cY - aY;
		float acZ = cZ - aZ;
		float apX = pX - aX;
		float apY = pY - aY;
		float apZ = pZ - aZ;
		// d1 and d2 project ap onto ab and ac; both non-positive means p lies behind a on both
		// edges, so corner a is closest.
		float d1 = abX * apX + abY * apY + abZ * apZ;
		float d2 = acX * apX + acY * apY + acZ * apZ;
		if (d1 <= 0.0f && d2 <= 0.0f) { // Barycentric coords 1,0,0
			coll[0] = aX;
			coll[1] = aY;
			coll[2] = aZ;
			return;
		}
		float bpX = pX - bX;
		float bpY = pY - bY;
		float bpZ = pZ - bZ;
		float d3 = abX * bpX + abY * bpY + abZ * bpZ;
		float d4 = acX * bpX + acY * bpY + acZ * bpZ;
		// d3 ≥ 0 puts p past b along ab, and d4 ≤ d3 keeps it on b's side along ac, so corner b is
		// closest.
		if (d3 >= 0.0f && d4 <= d3) { // Barycentric coords 0,1,0
			coll[0] = bX;
			coll[1] = bY;
			coll[2] = bZ;
			return;
		}
		// vc ≤ 0 with d1 ≥ 0 and d3 ≤ 0 puts p over edge ab, at fraction v = d1 / (d1 − d3). E.g.
		// a=(0,0,0), b=(2,0,0), c=(0,2,0), p=(1,−1,0) gives d1=2, d3=−2, vc=−8, so v=0.5 and the
		// result is (1,0,0).
		float vc = d1 * d4 - d3 * d2;
		if (vc <= 0.0f && d1 >= 0.0f && d3 <= 0.0) { // Barycentric coor
			// 1-v-0,v,0
			float v = d1 / (d1 - d3);
			coll[0] = aX + abX * v;
			coll[1] = aY + abY * v;
			coll[2] = aZ + abZ * v;
			return;
		}
		float cpX = pX - cX;
		float cpY = pY - cY;
		float cpZ = pZ - cZ;
		float d5 = abX * cpX + abY * cpY + abZ * cpZ;
		float d6 = acX * cpX + acY * cpY + acZ * cpZ;
		// Mirrors the corner-b test for corner c, using projections of cp.
		if (d6 >= 0.0f && d5 <= d6) { // Barycentric coor 0,0,1
			coll[0] = cX;
			coll[1] = cY;
			coll[2] = cZ;
			return;
		}
		// Edge ac region, at fraction w = d2 / (d2 − d6) from a toward c.
		float vb = d5 * d2 - d1 * d6;
		if (vb <= 0.0f && d2 >= 0.0f && d6 <= 0.0f) {
			float w = d2 / (d2 - d6);
			coll[0] = aX + acX * w;
			coll[1] = aY + acY * w;
			coll[2] = aZ + acZ * w;
			return;
		}
		// Edge bc region; w runs from b toward c and is built from the differences of the b and c
		// projections.
		float va = d3 * d6 - d5 * d4;
		if (va <= 0.0f && (d4 - d3) >= 0.0f && (d5 - d6) >= 0.0f) {
			float w = (d4 - d3) / ((d4 - d3) + (d5 - d6));
			coll[0] = bX + (cX - bX) * w;
			coll[1] = bY + (cY - bY) * w;
			coll[2] = bZ + (cZ - bZ) * w;
			return;
		}
		// Interior: va, vb and vc are proportional to the barycentric weights, so dividing by
		// their sum gives the weights of b (v) and c (w) from a.
		float denom = 1 / (va + vb + vc);
		float v = vb * denom;
		float w = vc * denom;
		coll[0] = aX + abX * v + acX * w;
		coll[1] = aY + abY * v + acY * w;
		coll[2] = aZ + abZ * v + acZ * w;
		return;
	}

	/**
	 * contact needs at least 7 slots and is used as scratch during the loop. On false, it may
	 * still hold the values of the last triangle tested. On true, it holds averages over every
	 * triangle the sphere penetrates.
	 */
	public final boolean collideSphere(float centerX, float centerY,
			float centerZ, float vecX, float vecY, float vecZ, float rad,
			float[] contact) { // contact: 0-2 = point,3 = penetration,4-6
		// normal
		int numCollided = 0;
		float contactX = 0;
		float contactY = 0;
		float contactZ = 0;
		float depth = 0;
		float normalX = 0;
		float normalY = 0;
		float normalZ = 0;
		// The sphere's bounding cube is used only for the cheap box reject against each triangle's
		// stored box.
		float minx = centerX - rad;
		float miny = centerY - rad;
		float minz = centerZ - rad;
		float maxx = centerX + rad;
		float maxy = centerY + rad;
		float maxz = centerZ + rad;
		for (int i = 0, j = 0; i < vertices.length; i += 9, j += 3) {
			// coarse AABB collision
			if (maxx < minBounds[j + 0])
				continue;
			if (minx > maxBounds[j + 0])
				continue;
			if (maxy < minBounds[j + 1])
				continue;
			if (miny > maxBounds[j + 1])
				continue;
			if (maxz < minBounds[j + 2])
				continue;
			if (minz > maxBounds[j + 2])
				continue;

			// find facing normal and if we are possibly heading into it. Ditch
			// out if negative
			contact[4] = this.normals[j + 0];
			contact[5] = this.normals[j + 1];
			contact[6] = this.normals[j + 2];
			// Only triangles whose unit normal has a positive dot product with the motion vector
			// are tested further; e.g. normal (0,1,0) with vec (0,−1,0) gives −1 and is skipped.
			if ((contact[4] * vecX + contact[5] * vecY + contact[6] * vecZ) <= 0)
				continue;
			closestPointOnTriangle(centerX, centerY, centerZ, vertices[i + 0],
					vertices[i + 1], vertices[i + 2], vertices[i + 3],
					vertices[i + 4], vertices[i + 5], vertices[i + 6],
					vertices[i + 7], vertices[i + 8], contact);
			float distX = contact[0] - centerX;
			float distY = contact[1] - centerY;
			float distZ = contact[2] - centerZ;
			double dist = Math.sqrt(distX * distX + distY * distY
					+ distZ * distZ);
			// Penetration is radius minus distance to the nearest point; e.g. rad 1 and distance
			// 0.7 give 0.3, and a distance of exactly rad gives 0, which does not count here.
			contact[3] = (float) (rad - dist);
			if (contact[3] > 0.0f) {
				numCollided++;
				contactX += contact[0];
				contactY += contact[1];
				contactZ += contact[2];
				depth += contact[3];
				normalX += contact[4];
				normalY += contact[5];
				normalZ += contact[6];
			}

		}
		// Point, depth and normal are plain means; e.g. depths 0.2 and 0.4 give 0.3, and the mean
		// normal is not rescaled, so unit normals (0,1,0) and (1,0,0) give (0.5,0.5,0).
		if (numCollided > 0) {
			// average over all touching polys
			float nc = 1 / (float) numCollided;
			contact[0] = contactX * nc;
			contact[1] = contactY * nc;
			contact[2] = contactZ * nc;
			contact[3] = depth * nc;
			contact[4] = normalX * nc;
			contact[5] = normalY * nc;
			contact[6] = normalZ * nc;
			return true;
		}
		return false;

	}
	
	/**
	 * contact needs at least 8 slots. Unlike collideSphere, triangles facing away are still
	 * tested, and slot 7 records the facing instead.
	 */
	public final boolean isSphereBlocked(float centerX, float centerY,
			float centerZ, float vecX, float vecY, float vecZ, float rad,
			float[] contact){ // contact: 0-2 = point,3 = penetration,4-6 normal,7 = -1 if not heading into the face
		float minx=centerX-rad;
		float miny=centerY-rad;
		float minz=centerZ-rad;
		float maxx=centerX+rad;
		float maxy=centerY+rad;
		float maxz=centerZ+rad;
		for(int i=0,j=0;i<vertices.length;i+=9,j+=3){
			// coarse AABB collision
			if(maxx<minBounds[j+0]) continue;
			if(minx>maxBounds[j+0]) continue;
			if(maxy<minBounds[j+1]) continue;
			if(miny>maxBounds[j+1]) continue;
			if(maxz<minBounds[j+2]) continue;
			if(minz>maxBounds[j+2]) continue;
			
			
			// find facing normal and whether we are heading into it
			contact[4]=this.normals[j+0];
			contact[5]=this.normals[j+1];
			contact[6]=this.normals[j+2];
			// Slot 7 is 1 when the normal has a positive dot product with vec and −1 otherwise,
			// using the same test that collideSphere uses to skip.
			contact[7]=1;
			if((contact[4]*vecX+contact[5]*vecY+contact[6]*vecZ)<=0) contact[7]=-1;
			
			closestPointOnTriangle(centerX,centerY,centerZ,
			        vertices[i+0],vertices[i+1],vertices[i+2],
	                vertices[i+3],vertices[i+4],vertices[i+5],
	                vertices[i+6],vertices[i+7],vertices[i+8],contact);
			float distX = contact[0] - centerX;
			float distY = contact[1] - centerY;
			float distZ = contact[2] - centerZ;
			double dist= Math.sqrt(distX*distX + distY*distY + distZ*distZ);
			contact[3]=(float)(rad-dist);
			// Uses ≥ so exact touching counts, and it stops at the first such triangle, so contact
			// describes that triangle alone.
			if(contact[3]>=0.0f) return true;
		}
		return false;
	}

	/**
	 * Casts a vertical line at (startX, startZ). The first footprint hit outside the range is
	 * written to contact and the search goes on. The second footprint hit always ends the search,
	 * so at most two triangles get past the footprint test.
	 */
	public final Model raycastSegment(float startX, float startY, float startZ, float length,
			float[] contact) {
		// Looks for a surface height between startY and startY + length.
		// contact is also set for hits outside that range
		int numCollided = 0;

		for (int i = 0, j = 0; i < vertices.length; i += 9, j += 3) {
			float ax = vertices[i + 0];
			float ay = vertices[i + 1];
			float az = vertices[i + 2];
			float bx = vertices[i + 3];
			float by = vertices[i + 4];
			float bz = vertices[i + 5];
			float cx = vertices[i + 6];
			float cy = vertices[i + 7];
			float cz = vertices[i + 8];
			float minx = this.minBounds[j + 0];
			float minz = this.minBounds[j + 2];
			float maxx = this.maxBounds[j + 0];
			float maxz = this.maxBounds[j + 2];

			// Cheap reject using only the x and z extents of the triangle's box, since the ray is
			// vertical.
			if (startX < minx)
				continue;
			if (startX > maxx)
				continue;
			if (startZ < minz)
				continue;
			if (startZ > maxz)
				continue;

			// Each value is a 2D cross product on the x–z plane, giving which side of edge ab, bc
			// or ca the point lies on.
			float cprodAB = (startX - ax) * (bz - az) - (startZ - az)
					* (bx - ax);
			float cprodBAC = (cz - bz) * (startX - bx) - (cx - bx)
					* (startZ - bz);
			float cprodCAB = (az - cz) * (startX - cx) - (ax - cx)
					* (startZ - cz);
			boolean inside = false;
			// Matching signs on all three edges mean inside the footprint. A value within 0.002 of
			// zero counts as on that edge, and the other two must then agree. The tolerance
			// applies to the product and not to a distance, so it scales with edge length.
			if (cprodAB * cprodBAC > 0 && cprodBAC * cprodCAB > 0)
				inside = true;
			else {
				// special cases: point lies on an edge
				if (cprodAB > -0.002f && cprodAB < 0.002f) {
					// on line AB? also check if it's on the extended line
					if (cprodBAC * cprodCAB > 0)
						inside = true;
				} else if (cprodBAC > -0.002f && cprodBAC < 0.002f) {
				// on line BC?
					if (cprodAB * cprodCAB > 0)
						inside = true;
				} else if (cprodCAB > -0.002f && cprodCAB < 0.002f) {
				// on line CA?
					if (cprodAB * cprodBAC > 0)
						inside = true;
				}

				if (!inside)
					continue;
			}
			// Counts triangles whose footprint contains the point, which drives the first- and
			// second-hit branches below.
			numCollided++;
			// plane equation A*x + B*y + C*z + D = 0, solved for y
			float A = (az - bz) * cy + ((bz - cz) * ay + (cz - az) * by);
			// A, B and C equal the components of (b − a) × (c − a), and D is minus that normal
			// dotted with a. So t = −(A·x + C·z + D) / B is the plane height; e.g. a flat triangle
			// at y=2 has A=C=0, B=1, D=−2 and t=2.
			float B = (bx - cx) * az + (cx - ax) * bz + (ax - bx) * cz;
			float C = (ax) * (by - cy) + (bx) * (cy - ay) + (cx) * (ay - by);
			float D = -(ax * (by * cz - cy * bz) + bx * (cy * az - cz * ay) + cx
					* (ay * bz - az * by));
			float t = -A * (startX) - C * (startZ) - D;
			// A triangle seen edge-on from above has B = 0; dividing by 1 instead avoids infinity,
			// and the t it leaves is not a height.
			if (B == 0)
				B = 1;
			t /= B;
			// The hit lies outside [startY, startY + length].
			if ((startY > t) || (startY + length < t))

			{
				// First footprint triangle: its height and normal are stored even though it
				// misses, and the search continues.
				if(numCollided!=2){
					contact[0]=t;
					contact[1] = this.normals[j + 0];
					contact[2] = this.normals[j + 1];
					contact[3] = this.normals[j + 2];
					continue;
				}
				// Second footprint triangle that misses: it replaces the stored result only if it
				// lies below startY and above the stored height; e.g. stored −3 and new −1 leave
				// −1. The method then returns null.
				if(t<startY && contact[0]<t){
					contact[0]=t;
					contact[1] = this.normals[j + 0];
					contact[2] = this.normals[j + 1];
					contact[3] = this.normals[j + 2];
				}
				return null;
			}
			// A height inside the range is reported at once, whichever footprint triangle produced
			// it.
			contact[0] = t;
			contact[1] = this.normals[j + 0];
			contact[2] = this.normals[j + 1];
			contact[3] = this.normals[j + 2];
			return this.surface;
		}
		return null;
 }

	/**
	 * contact needs at least 4 slots: slot 0 is the height and slots 1–3 the unit normal.
	 */
	public final Model raycastFirst(float startX, float startY, float startZ,
			float[] contact) {
		// Finds the first surface at or below startY
		contact[0] = -Float.MAX_VALUE;

		for (int i = 0, j = 0; i < vertices.length; i += 9, j += 3) {
			float ax = vertices[i + 0];
			float ay = vertices[i + 1];
			float az = vertices[i + 2];
			float bx = vertices[i + 3];
			float by = vertices[i + 4];
			float bz = vertices[i + 5];
			float cx = vertices[i + 6];
			float cy = vertices[i + 7];
			float cz = vertices[i + 8];
			float minx = this.minBounds[j + 0];
			float minz = this.minBounds[j + 2];
			float maxx = this.maxBounds[j + 0];
			float maxz = this.maxBounds[j + 2];

			if (startX < minx)
				continue;
			if (startX > maxx)
				continue;
			if (startZ < minz)
				continue;
			if (startZ > maxz)
				continue;

			float cprodAB = (startX - ax) * (bz - az) - (startZ - az)
					* (bx - ax);
			float cprodBAC = (cz - bz) * (startX - bx) - (cx - bx)
					* (startZ - bz);
			float cprodCAB = (az - cz) * (startX - cx) - (ax - cx)
					* (startZ - cz);
			boolean inside = false;
			if (cprodAB * cprodBAC > 0 && cprodBAC * cprodCAB > 0)
				inside = true;
			else {
				// special cases: point lies on an edge
				if (cprodAB > -0.002f && cprodAB < 0.002f) {
					// on line AB? also check if it's on the extended line
					if (cprodBAC * cprodCAB > 0)
						inside = true;
				} else if (cprodBAC > -0.002f && cprodBAC < 0.002f) {
				// on line BC?
					if (cprodAB * cprodCAB > 0)
						inside = true;
				} else if (cprodCAB > -0.002f && cprodCAB < 0.002f) {
				// on line CA?
					if (cprodAB * cprodBAC > 0)
						inside = true;
				}

				if (!inside)
					continue;
			}
			// plane equation A*x + B*y + C*z + D = 0, solved for y
			float A = (az - bz) * cy + ((bz - cz) * ay + (cz - az) * by);
			float B = (bx - cx) * az + (cx - ax) * bz + (ax - bx) * cz;
			float C = (ax) * (by - cy) + (bx) * (cy - ay) + (cx) * (ay - by);
			float D = -(ax * (by * cz - cy * bz) + bx * (cy * az - cz * ay) + cx
					* (ay * bz - az * by));
			float t = -A * (startX) - C * (startZ) - D;
			if (B == 0)
				B = 1;
			t /= B;
			// Skips surfaces above the start point; since contact[0] is still the sentinel, the
			// second test never rejects.
			if ((startY < t) || (t < contact[0]))
				continue;
			contact[0] = t;
			contact[1] = this.normals[j + 0];
			contact[2] = this.normals[j + 1];
			contact[3] = this.normals[j + 2];
			return this.surface;
		}
		return null;

	}
	
	/**
	 * Returns the first triangle in array order whose footprint contains (startX, startZ), with no
	 * height test, writing its plane height and unit normal to contact[0..3].
	 */
	public final Model findSurfaceAt(float startX, float startZ, float[] contact){
		for (int i = 0, j = 0; i < vertices.length; i += 9, j += 3) {
			boolean inside = false;
			float ax = vertices[i + 0];
			float ay = vertices[i + 1];
			float az = vertices[i + 2];
			float bx = vertices[i + 3];
			float by = vertices[i + 4];
			float bz = vertices[i + 5];
			float cx = vertices[i + 6];
			float cy = vertices[i + 7];
			float cz = vertices[i + 8];
			float minx = this.minBounds[j + 0];
			float minz = this.minBounds[j + 2];
			float maxx = this.maxBounds[j + 0];
			float maxz = this.maxBounds[j + 2];
			if (startX < minx)
				continue;
			if (startX > maxx)
				continue;
			if (startZ < minz)
				continue;
			if (startZ > maxz)
				continue;
			float cprodAB = (startX - ax) * (bz - az) - (startZ - az)
					* (bx - ax);
			float cprodBAC = (cz - bz) * (startX - bx) - (cx - bx)
					* (startZ - bz);
			float cprodCAB = (az - cz) * (startX - cx) - (ax - cx)
					* (startZ - cz);
			if (cprodAB * cprodBAC > 0 && cprodBAC * cprodCAB > 0)
				inside = true;
			else {
				// special cases: point lies on an edge
				if (cprodAB > -0.002f && cprodAB < 0.002f) {
					// on line AB? also check if it's on the extended line
					if (cprodBAC * cprodCAB > 0)
						inside = true;
				} else if (cprodBAC > -0.002f && cprodBAC < 0.002f) {
				// on line BC?
					if (cprodAB * cprodCAB > 0)
						inside = true;
				} else if (cprodCAB > -0.002f && cprodCAB < 0.002f) {
				// on line CA?
					if (cprodAB * cprodBAC > 0)
						inside = true;
				}

				if (!inside)
					continue;
			}
			// plane equation A*x + B*y + C*z + D = 0, solved for y
			float A = (az - bz) * cy + ((bz - cz) * ay + (cz - az) * by);
			float B = (bx-cx)*az+(cx-ax)*bz+(ax-bx)*cz;
			float C = (ax) * (by - cy) + (bx) * (cy - ay) + (cx) * (ay - by);
			float D = -(ax * (by * cz - cy * bz) + bx * (cy * az - cz * ay) + cx
					* (ay * bz - az * by));
			float t = -A * (startX) - C * (startZ) - D;
			if (B == 0)
				B = 1;
			t /= B;
			// These slots are written only for the matched triangle; on a null return contact is
			// left untouched.
			contact[0] = t;
			contact[1] = this.normals[j + 0];
			contact[2] = this.normals[j + 1];
			contact[3] = this.normals[j + 2];
			return this.surface;
		}
		return null;
	}
}
