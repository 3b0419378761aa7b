/*
 * Holds a fixed array of mesh parts and applies one change to all of them at once: combined
 * bounds, textures and shader program of their owners, state flags, speed values and the enabled,
 * dirty and drawn flags. updateBounds reads each part's bounds, computes the box around all parts
 * and writes its center into every part's translation. The other methods are independent loops
 * over the same array, and the ones that reach an owner skip parts without one.
 */
package net.po.enceladus.scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.po.enceladus.command.SpriteState;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.TextureSprite;

/** A group of mesh parts that can be changed together. */
public final class EntityGroup {
	private float minX = 0, minY = 0, minZ = 0;
	private float maxX = 0, maxY = 0, maxZ = 0;
	private float radius;
	public float centerX, centerY, centerZ;
	
	public MeshPart[] parts;

	public EntityGroup(ArrayList<MeshPart> list) {
		// The list is copied into a new array, so later changes to the list do not reach the
		// group.
		parts = (MeshPart[]) list.toArray(new MeshPart[0]);
	}
	
	
	public final void updateBounds(boolean horizontally){
		// Opposite extremes let the first part set every bound; with no parts, max + min is 0 on
		// each axis, so the center becomes the origin.
		maxX = maxY = maxZ = -Float.MAX_VALUE;
		minX = minY = minZ = Float.MAX_VALUE;
		for (int i = 0; i < parts.length; i++) {
			maxX = Math.max(parts[i].maxX, maxX);
			maxY = Math.max(parts[i].maxY, maxY);
			maxZ = Math.max(parts[i].maxZ, maxZ);
			minX = Math.min(parts[i].minX, minX);
			minY = Math.min(parts[i].minY, minY);
			minZ = Math.min(parts[i].minZ, minZ);
		}
		centerX = (maxX + minX) * 0.5f;
		centerY = (maxY + minY) * 0.5f;
		centerZ = (maxZ + minZ) * 0.5f;
		for (int i = 0; i < parts.length; i++) {
			// Every part gets the same translation, the group center, not its own center.
			parts[i].translateX = centerX;
			parts[i].translateY = centerY;
			parts[i].translateZ = centerZ;
		}
		// The radius is the smallest half-extent: half-sizes of 2, 1 and 3 on x, y and z give a
		// radius of 1.
		float oh = maxX - centerX;
		float oh2 = maxY - centerY;
		float oh3 = maxZ - centerZ;
		radius = oh < oh2 ? oh : oh2;
		radius = radius < oh3 ? radius : oh3;
	}

	/** Sets the texture of each part's owner that has none or whose
	 * texture file name starts like the new one. */
	public final void setTexture(TextureSprite texture){
		for (int i = 0; i < parts.length; i++) {
			SpriteState owner = parts[i].owner;
			if (owner == null)
				continue;
			// Compares the first eight characters of the file names, or the whole name when
			// it is shorter; parts with no owner are skipped.
			if (owner.texture == null ||
				owner.texture.fileName.substring(0, Math.min(8, owner.texture.fileName.length())).equals(
						texture.fileName.substring(0, Math.min(8, texture.fileName.length()))))
				owner.texture = texture;
		}
	}

	/**
	 * Collects the distinct textures of the owners, not the owners themselves; owners with no
	 * texture add null to the set once.
	 */
	public final Set getOwners(){
		Set set = new HashSet();
		for (int i = 0; i < parts.length; i++)
			if (parts[i].owner != null)
				set.add(parts[i].owner.texture);
		return set;
	}
	public final void resetStates() {
		for (int i = 0; i < parts.length; i++)
			parts[i].setStateIdle();
	}

	public final void setDead() {
		for (int i = 0; i < parts.length; i++)
			parts[i].setStateDead();
	}

	public final void setDirty(boolean setting) {
		for (int i = 0; i < parts.length; i++)
			parts[i].dirty = setting;
	}

	public final void setModel(ShaderProgram program) {
		for (int i = 0; i < parts.length; i++)
			if (null != parts[i].owner)
				parts[i].owner.setModel(program);
	}

	public final void setEnabled(boolean setting) {
		for (int i = 0; i < parts.length; i++)
			parts[i].enabled = setting;
	}

	/**
	 * Goes to speedZ, the angle SceneObject.rotate uses to roll the up axis about forward; no axes
	 * are rebuilt here.
	 */
	public final void setPitch(float speed) {
		for (int i = 0; i < parts.length; i++)
			parts[i].speedZ = speed;
	}

	/**
	 * Goes to speedY, the yaw angle in SceneObject.rotate.
	 */
	public final void setSteerAngle(float speed) {
		for (int i = 0; i < parts.length; i++)
			parts[i].speedY = speed;
	}

	/**
	 * Goes to speedX, the pitch angle in SceneObject.rotate.
	 */
	public final void setSpin(float speed) {
		for (int i = 0; i < parts.length; i++)
			parts[i].speedX = speed;
	}

	public final void setDrawn(boolean setting) {
		for (int i = 0; i < parts.length; i++)
			parts[i].drawn = setting;
	}
}
