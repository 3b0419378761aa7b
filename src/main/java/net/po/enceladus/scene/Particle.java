package net.po.enceladus.scene;

import net.po.enceladus.render.SingleSpriteRenderer;
import net.po.enceladus.render.TextureSprite;

public abstract class Particle extends SceneObject implements Comparable {
	public TextureSprite sprite;
	public Particle(TextureSprite tile, float x, float y, float z, float proportionX, float proportionY) {
		super(x, y, z);
		
		sprite = tile;
		
		// Each particle draws itself through its own renderer instead of the shared mesh renderer.
		setRenderer(new SingleSpriteRenderer(this));
		// Starts dead; spawn() on a pool brings it to life through activate().
		alive = false;
		
		scale = 0;
		right = 1;
		top = 1;
	}
	/** True while the particle is in use */
	public boolean alive = false;

	/** Sorts by depth, deepest first. */
	public int compareTo(Object other){
		// Higher depth sorts first: depths 5, 2 and 9 sort as 9, 5, 2; any other type makes the
		// cast throw.
		return depth < ((Particle) other).depth ? 1 : depth > ((Particle) other).depth ? -1 : 0;
	}

	/** velocities and depth */
	public float velocityX, velocityY, velocityZ, depth;
	public abstract SceneObject copy();
	
	/** Advances the particle; called by ParticlePool.update() while alive. */
	public void step() {}

	/** Marks the particle as alive. */
	public void activate(int effect) {
		alive = true;
	}
}
