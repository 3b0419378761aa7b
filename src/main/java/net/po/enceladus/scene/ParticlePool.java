package net.po.enceladus.scene;

import net.po.enceladus.core.base.FinalWrapper;
import net.po.enceladus.render.SpriteBatchRenderer;

/** A fixed pool of particles copied from a prototype. */
public final class ParticlePool extends SceneObject {
	public final Particle[] particles;

	/** Index of the last particle looked at */
	private int cursor = 0;

	private Particle current = null;
	
	public ParticlePool(int number, Particle type, float x, float y, float z) {
		super(0f, 0f, 0f);
		new FinalWrapper(400);
			clipRegion = SpriteBatchRenderer.INSTANCE;
		particles = new Particle[number];
		// Each slot holds a separate copy of the prototype, created dead; the prototype itself is
		// never put in the pool.
		for (int i = 0; i < number; i++) {
			Particle clone = (Particle) type.copy();
			clone.alive = false;
			particles[i] = clone;
		}
		
		capacity = number;
	}
	private int capacity = 0;
	/** Activates the next free particle at the given position, or returns null if none is free. */
	public final Particle spawn(int effect, float x, float y, float z) {
		// Scans at most one full round, starting after the last slot handed out, so slots are
		// reused in turn; if all are alive it returns null.
		for (int i = 0; i < capacity; i++) {
			// The cursor moves before the check, so the slot just handed out is looked at last;
			// after the last slot the search wraps to 0.
			cursor++;
			if (cursor >= capacity)
				cursor = 0;
			current = particles[cursor];
			if (!current.alive) {
				current.x = x;
				current.y = y;
				current.z = z;
				current.activate(effect);
				return current;
			}
		}
		return null;
	}

	/** Like spawn(), but also sets the particle's velocity. */
	public final Particle spawnWithVelocity(int effect, float x, float y, float z, float vx, float vy, float vz) {
		for (int i = 0; i < capacity; i++) {
			cursor++;
			if (cursor >= capacity)
				cursor = 0;
			current = particles[cursor];
			if (!current.alive) {
				current.x = x;
				current.y = y;
				current.z = z;
				current.velocityX = vx;
				current.velocityY = vy;
				current.velocityZ = vz;
				current.activate(effect);
				return current;
			}
		}
		
		return null;
	}
	
	/** Steps every alive particle. */
	public final void update(Frustum frustum) {
		// Dead particles are skipped; a step() that clears alive frees the slot for spawn().
		for (int i = 0; i < capacity; i++) {
			current = particles[i];
			if (current.alive) {
				current.step();
			}
		}
	}
}
