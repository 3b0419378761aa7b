/*
 * Scene node holding a position, a local frame of forward, side and up axes, state flags, material
 * and light values, and mesh parts matched by index to the models in faces. rotate rebuilds the
 * whole frame from three accumulated angles in degrees, lookAt sets those angles toward another
 * object, and turn and the move methods work from the current axes. The lookup, grouping and
 * nearest-part methods walk faces and read parts at the same index, so both arrays must be aligned
 * and parts at least as long. copy makes a new object sharing faces but with its own copy of each
 * part.
 */
package net.po.enceladus.scene;

import java.util.ArrayList;
import java.util.HashSet;

import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.render.MeshRenderer;
import net.po.enceladus.render.Model;
import net.po.enceladus.render.TextureSprite;

public class SceneObject extends SceneObject2 {
	private static final float zero = 0;
	private static final float one = 1;

	/**
	 * Used in rotate as the z of the starting forward vector (0, 0, -1).
	 */
	private static final float up = -1;
	
/**
 * Leaves idle as the only one of the six state flags set.
 */
public final void setStateIdle() {
	idle = true;
	running = false;
	attacking = false;
	dead = false;
	falling = false;
	stunned = false;
}

/**
 * Leaves dead as the only state flag set.
 */
public final void setStateDead() {
	idle = false;
	running = false;
	attacking = false;
	dead = true;
	falling = false;
	stunned = false;
}

public final void setSpeedY(float speed) {
	this.speedY = speed;
}
	public final Model[] getFaces(){
		return faces;
	}

	public final void setFaces(Model[] faces) {
		this.faces = faces;
	}
	
	public final void setParts(MeshPart[] parts) {
		this.parts = parts;
	}

	/** Teleports the object just there. (updates offsets too) */
	public final void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		offsetX = x;
		offsetY = y;
		offsetZ = z;
	}
	
	/** Turns the object to face another one. */
	public final void lookAt(SceneObject other){
		// Yaw comes from the horizontal offset and pitch from the height over the horizontal
		// distance; 57.2957763671875 turns radians into degrees. Example: another object one unit
		// along -z at the same height gives atan2(0, 1) = 0 for both, and rotate leaves forward at
		// (0, 0, -1).
		double ox = other.x - this.x;
		double oy = other.y - this.y;
		double oz = other.z - this.z;
		float dist = (float) Math.sqrt(ox*ox + oz*oz);
		double ax = Math.atan2(-ox, -oz) * 57.2957763671875;
		double ay = Math.atan2(oy, dist) * 57.2957763671875;
		// The angles replace the stored ones and roll is cleared; rotating by zero deltas then
		// rebuilds the axes from them.
		speedY = (float) ax;
		speedX = (float) ay;
		speedZ = 0;
		rotate(zero, zero, zero);
	}
	
	/** Rotate using deltas */
	public final void rotate(float dx, float dy, float dz){
		// Deltas add to the stored angles, and the axes are rebuilt from the totals starting at
		// forward (0, 0, -1), not from the current axes.
		speedX += dx;
		speedY += dy;
		speedZ += dz;
		// radians
		float xx = speedX * 0.01745329252f;
		float zz = speedY * 0.01745329252f;
		float yy = speedZ * 0.01745329252f;
		
		float cz = (float) Math.cos(zz);
		float sz = (float) Math.sin(zz);
		// Step one turns (0, 0, -1) about the vertical by zz, giving (-sin zz, 0, -cos zz); 90
		// degrees gives (-1, 0, 0).
		float nx = cz * zero - sz * one;
		float ny = cz * zero - sz * zero;
		float nz = cz * up - sz * zero;
		float mag = (float) Math
				.sqrt(nx * nx + ny * ny + nz * nz);
		// A length near zero zeroes the vector instead of dividing by it.
		if (mag < 0.002 && mag > -0.002) {
			forwardX = zero;
			forwardY = zero;
			forwardZ = zero;
		} else {
			forwardX = nx / mag;
			forwardY = ny / mag;
			forwardZ = nz / mag;
		}
		// Up starts horizontal and at right angles to forward, (-forwardZ, 0, forwardX); for
		// forward (0, 0, -1) it is (1, 0, 0).
		upX = forwardY * zero - forwardZ;
		upY = forwardZ * zero - forwardX * zero;
		upZ = forwardX - forwardY * zero;
		
		float cx = (float) Math.cos(xx);
		float sx = (float) Math.sin(xx);
		// Step two tilts forward toward +y by xx; forwardY is 0 after step one, so the result is
		// (forwardX cos xx, sin xx, forwardZ cos xx).
		nx = forwardX * cx + sx * zero;
		ny = forwardY * cx + sx * one;
		nz = sx * zero + cx * forwardZ;
		mag = (float) Math
				.sqrt(nx * nx + ny * ny + nz * nz);
		if (mag < 0.002 && mag > -0.002) {
			forwardX = zero;
			forwardY = zero;
			forwardZ = zero;
		} else {
			forwardX = nx / mag;
			forwardY = ny / mag;
			forwardZ = nz / mag;
		}
		// side = -(forward x up)
		sideX = -(forwardY * upZ - forwardZ * upY);
		sideY = -(forwardZ * upX - forwardX * upZ);
		sideZ = -(forwardX * upY - forwardY * upX);
		
		// Step three rolls up about forward by yy by mixing in side; yy = 0 leaves up unchanged.
		float cy = (float) Math.cos(yy);
		float sy = (float) Math.sin(yy);
		nx = upX * cy + sideX * sy;
		ny = upY * cy + sideY * sy;
		nz = cy * upZ + sy * sideZ;
		mag = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (mag < 0.002 && mag > -0.002) {
			upX = zero;
			upY = zero;
			upZ = zero;
		} else {
			upX = nx / mag;
			upY = ny / mag;
			upZ = nz / mag;
		}
		// Side is rebuilt from the rolled up axis; with all angles 0, forward (0, 0, -1) and up
		// (1, 0, 0) give side (0, 1, 0).
		sideX = -(forwardY * upZ - forwardZ * upY);
		sideY = -(forwardZ * upX - forwardX * upZ);
		sideZ = -(forwardX * upY - forwardY * upX);
	}
	
	/** Turns the forward axis towards the side axis by delta degrees. */
	public final void turn(float delta){
		// Adds delta to the stored pitch angle but turns forward toward side from its current
		// value; up is kept and side is rebuilt, and a later rotate recomputes forward from the
		// stored angles instead.
		speedX += delta;
		float xx = delta * 0.01745329252f;
		float nx = (float) (forwardX * Math.cos(xx) + sideX * Math.sin(xx));
		float ny = (float) (forwardY * Math.cos(xx) + sideY * Math.sin(xx));
		float nz = (float) (forwardZ * Math.cos(xx) + sideZ * Math.sin(xx));
		float mag = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (mag < 0.002 && mag > -0.002) {
			forwardX = zero;
			forwardY = zero;
			forwardZ = zero;
		} else {
			forwardX = nx / mag;
			forwardY = ny / mag;
			forwardZ = nz / mag;
		}
		sideX = -(forwardY * upZ - forwardZ * upY);
		sideY = -(forwardZ * upX - forwardX * upZ);
		sideZ = -(forwardX * upY - forwardY * upX);
	}

	/** Normalizes the forward axis. */
	public final void normalizeAxis(){
		// mag is the reciprocal length; a length of 0.002 or less, a zero length (infinite
		// reciprocal) or NaN fails the test and zeroes the vector. Example: length 2 gives 0.5,
		// halving each component.
		float mag = (float) (1d / Math.sqrt(forwardX * forwardX + forwardY
				* forwardY + forwardZ * forwardZ));
		if (!(mag < 500f)) {
			forwardX = zero;
			forwardY = zero;
			forwardZ = zero;
		} else {
			forwardX = forwardX * mag;
			forwardY = forwardY * mag;
			forwardZ = forwardZ * mag;
		}
	}
	
	public final void moveForward(float speed) {
		// Moves exactly speed units only when forward has unit length; otherwise the step scales
		// with its length.
		x = x + forwardX * speed;
		y = y + forwardY * speed;
		z = z + forwardZ * speed;
	}

	public final void moveUp(float distance) {
		x += upX * distance;
		y += upY * distance;
		z += upZ * distance;
	}

	public final void moveSideways(float distance) {
		x += sideX * distance;
		y += sideY * distance;
		z += sideZ * distance;
	}

	/** Change the target such that it looks a little down. */
	public final void tiltDown(float level) {
		// Only forwardY changes; the other axes and the forward length are not adjusted, and
		// normalizeAxis can bring forward back to unit length.
		forwardY = -0.3f;
	}

	public final void copyPosition(SceneObject other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public final void copyDirection(SceneObject other) {
		forwardX = other.forwardX;
		forwardY = other.forwardY;
		forwardZ = other.forwardZ;
	}

	public final void setDirection(float x, float y, float z) {
		forwardX = x;
		forwardY = y;
		forwardZ = z;
	}

	/**
	 * One unit ahead of the position when forward is normalized.
	 */
	public final float getTargetX() {
		return x + forwardX;
	}

	public final float getTargetY() {
		return y + forwardY;
	}

	public final float getTargetZ() {
		return z + forwardZ;
	}

	public final float getForwardX() {
		return forwardX;
	}

	public final float getForwardY() {
		return forwardY;
	}

	public final float getForwardZ() {
		return forwardZ;
	}
	
	public final float getSideX() {
		return sideX;
	}

	public final float getSideY() {
		return sideY;
	}

	public final float getSideZ() {
		return sideZ;
	}
	// local axis, for rotation
	public float forwardX = zero;
	public float forwardY = zero;
	public float forwardZ = -1;
	// side component
	public float sideX = zero;
	public float sideY = 1;
	public float sideZ = zero;
	// up component
	public float upX = 1;
	public float upY = zero;
	public float upZ = zero;

public SceneObject() {
	this(zero,zero,zero);
}
public boolean active = true;
public boolean idle = true;
public boolean running = false;
public boolean dead = false;
public boolean attacking = false;
public boolean stunned = false;
public boolean falling = false;
public boolean simple = false;
private boolean paused;
	public void setVisible(boolean setting){
		visible = setting;
	}
public int priority = 1;
/** Texture of the nearest part found by updateNearestPart() */
public TextureSprite texture = null;
	public MeshPart nearestPart = null;
	
	public boolean selected;
public boolean hovered;
public boolean pickable = false;
public boolean interactive = false;
public HashSet tags = new HashSet();

/**
 * Delegates to copy(), so it follows copy's rules instead of Object's field-by-field clone.
 */
public Object clone(){
	return copy();
}
public SceneObject(float x,float y,float z) {
	super(null, x, y, z);
	setRenderer(MeshRenderer.getInstance());
}

/**
 * Like the three-argument constructor, but replaces tags with a new empty set and marks the object
 * simple.
 */
public SceneObject(float x, float y, float z, boolean unused, int magic) {
	this(x, y, z);
	tags = new HashSet();
	simple = true;
	renderMode = 0;
}

public Model[] faces;
public MeshPart[] parts;


public boolean updated = false;
public boolean removed = false;

public int renderMode = 0;
/** Read by MeshRenderer. Rotation applies only when one order flag is set. */
public boolean forceUpright, additiveBlend, useFrustumCulling, cullFaces, orderXYZ;
public boolean orderYXZ = true;
/** The format argument of Frustum.testBox. */
public int cullingBounds;
public boolean hasWeights, hasBoneIndices, hasLitParts;
/** GL_POSITION of a light object, the GL default until set. */
public float[] position = { zero, zero, one, zero };
/**
 * Static, so shared by every object, like lightDirection and eyePosition.
 */
public static float[] lightColor = { one, one, one };

public Matrix matrix = new Matrix();
public float[] diffuse = { one, one, one, one };
public float[] ambient = {one, one, one, one};
public float[] specular = { zero,zero, zero,zero };
public float[] emissive = { zero, zero, zero, zero };
	public static float[] lightDirection = new float[] {-.5f,.9f,.6f};
public static float[] eyePosition = new float[] {0,0,3f};

/** Makes a new object of the same class sharing the faces, with copies of the parts. */
public SceneObject copy(){
	SceneObject copy;
	try {
		// Needs an accessible no-argument constructor; if that fails for any reason a plain
		// SceneObject is made, and the copy loses its subclass.
		copy = (SceneObject) getClass().newInstance();
	} catch (Exception e) {
		copy = new SceneObject(zero, zero, zero);
	}
	// Only faces, parts, visibility, pause state and radius are carried over; position, axes and
	// state flags keep the values the new object was built with.
	copy.faces = faces;
	MeshPart[] partCopies = new MeshPart[parts.length];
	for (int i = 0; i < parts.length; i++) {
		partCopies[i] = parts[i].copyPart();
	}
	copy.parts = partCopies;
	copy.visible = visible;
	copy.paused = paused;
	copy.radius = radius;
	return copy;
}

public final void markUpdated(boolean isPaused) {
	updated = true;
}

public final void setPartColor(Color swatch){
	for (MeshPart part : parts){
		// Each part gets its own Color built from swatch's components.
		part.color = new Color(swatch.r, swatch.g, swatch.b);
	}
}

/** Returns the model with the given name. */
public final Model findFace(String prefix){
	// Needs an exact match, not a prefix; faces with a null name never match, and the first match
	// wins.
	for (int i = 0; i < faces.length; i++) {
		Model face = faces[i];
		if (prefix.equals(face.name)) {
			return face;
		}
	}
	return null;
}

/** Returns the part whose model has the given name. */
public final MeshPart findPart(String prefix) {
	// Returns the part at the index of the first face named exactly like the argument.
	for (int i = 0; i < faces.length; i++) {
		Model face = faces[i];
		if (prefix.equals(face.name)) {
			return parts[i];
		}
	}
	return null;
}

/** Groups the parts whose model name starts with the prefix. */
public final EntityGroup filterByPrefix(String prefix){
	// Parts keep the order of faces; parts whose model has a null name are left out.
	ArrayList list = new ArrayList();
	for (int p = 0; p < faces.length; p++) {
		Model part = faces[p];
		if (part.name != null && part.name.startsWith(prefix)) {
			list.add(parts[p]);
		}
	}
	return new EntityGroup(list);
}

/**
 * Keeps each part whose model name starts with none of the exclude prefixes; parts with a null
 * model name are always kept, and an empty array keeps all parts.
 */
public final EntityGroup excludePrefixes(String[] exclude){
	ArrayList list = new ArrayList();
	for (int p = 0; p < faces.length; p++) {
		Model part = faces[p];
		boolean obj = false;
		for (String prex : exclude) {
			if (part.name != null && part.name.startsWith(prex)) {
				obj = true;
				break;
			}
		}
		if (obj == false){
			list.add(parts[p]);
		}
	}
	return new EntityGroup(list);
}

public final void addTag(String tag){
	tags.add(tag);
}

/** For each part, finds the nearest part of the given meshes that lies
 * above it and whose bounds contain it on x and z. */
public final void updateNearestPart(TriangleMesh[] otherSprite) {
	// A candidate counts only if the part's world position (its translation plus this object's
	// position) lies strictly inside the candidate's stored x and z bounds; among those above it,
	// the smallest height gap wins. Example: a part at y 1 with candidates at 3 and 2 picks the
	// one at 2.
	for (int i = 0; i < faces.length; i++) {
		MeshPart part = parts[i];
		// reset previous match
		part.texture = null;
		TriangleMesh presume = null;
		float near = Float.MAX_VALUE;
		float bx = part.translateX + x;
		float by = part.translateY + y;
		float bz = part.translateZ + z;
		for (TriangleMesh c : otherSprite) {
			MeshPart their = c.getMaterial();
			float match = 0;
			if (bx > their.minX && bx < their.maxX && bz > their.minZ && bz < their.maxZ) {
				float ax = their.translateX;
				float ay = their.translateY;
				float az = their.translateZ;
				float dy = ay - by;
				// With dy > 0 below, this is just dy.
				match = (float) Math.sqrt(dy*dy);

				// on top of and nearer
				if (dy > 0 && match < near) {
					near = match;
					presume = c;
				}
			}
		}
		if (presume != null) {
			part.texture = presume.getMaterial().owner.texture;
			part.nearestPart = presume.getMaterial();
		}
	}
}

/** For each part (only those whose model name starts with one of the
 * given prefixes, when any are given), finds the nearest part of the
 * given meshes. */
public final void updateNearestPart(TriangleMesh[] otherSprite, String[] mustBeNear ) {
	// Unlike the overload above, there is no bounds test and the score is the full 3-D distance,
	// except for a mesh named "h" more than one unit away in height, which scores the signed
	// height gap: one 3 units below scores -3.
	for (int i = 0; i < faces.length; i++) {
		Model face = faces[i];
		MeshPart part = parts[i];
		// reset previous match
		part.texture = null;
		TriangleMesh presume = null;
		// With prefixes given, a part whose model name matches none is skipped after its texture
		// was already cleared.
		if (mustBeNear != null) {
			boolean isDetail = false;
			for (String may : mustBeNear) {
				if (face.name != null && face.name.startsWith(may)) {
					isDetail = true;
				}
			}
			if (!isDetail) {
				continue;
			}
		}
		float near = Float.MAX_VALUE;
		float bx = part.translateX + x;
		float by = part.translateY + y;
		float bz = part.translateZ + z;
		for (TriangleMesh c : otherSprite) {
			MeshPart their = c.getMaterial();
			float ax = their.translateX;
			float ay = their.translateY;
			float az = their.translateZ;
			float dx = ax - bx;
			float dy = ay - by;
			float dz = az - bz;
			float match;
			if ("h".equals(c.name) && Math.sqrt(dy * dy) > 1d) {
				match = dy;
			} else {
				match = (float) Math
						.sqrt(dx * dx + dy * dy + dz * dz);
			}
			// nearer and above this part, or just nearer when no prefixes are given
			if (dy > 0 && match < near || mustBeNear == null && match < near) {
				presume = c;
				near = match;
			}
		}
		if (presume != null) {
			part.texture = presume.getMaterial().owner.texture;
			part.nearestPart = presume.getMaterial();
		}
	}
}
}
