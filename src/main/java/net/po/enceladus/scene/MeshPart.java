package net.po.enceladus.scene;

import net.po.enceladus.command.SpriteState;

/** A part of a mesh, tied to the sprite state that owns its texture. */
public final class MeshPart extends SceneObject {
	/**
	 * copyPart() shares this owner, so changing the owner's texture affects every copy.
	 */
	public SpriteState owner;
	public boolean enabled = false;

	public boolean locked = false;
	public boolean drawn = true;

	public boolean highlighted = false;
	public float extraX = 0;
	public float extraY = 0;
	public float extraZ = 0;
	/** Drawn without back-face culling. */
	public boolean doubleSided = false;

	@Override
	public final SceneObject copy() {
		return copyPart();
	}

	public MeshPart(float x, float y, float z) {
		super(x, y, z);
	}

	/** Copies this part's values to a new part sharing the same owner. */
	public final MeshPart copyPart() {
		// Copies owner, bounds, translation, enabled, drawn, radius and dirty; locked, highlighted
		// and the extra offsets keep their defaults.
		MeshPart part = new MeshPart(0f, 0f, 0f);
		part.owner = owner;
		part.minX = minX;	part.minY = minY;	part.minZ = minZ;
		part.maxX = maxX;	part.maxY = maxY;	part.maxZ = maxZ;
		part.translateX = translateX;
		part.translateY = translateY;
		part.translateZ = translateZ;
		part.enabled = enabled;
		part.drawn = drawn;
		part.radius = radius;
		part.dirty = dirty;
		return part;
	}

	public final SpriteState getOwner() {
		return owner;
	}
	
	/** Replaces the part's owner. */
	public final void setOwner(SpriteState owner) {
		this.owner = owner;
	}
}
