/*
 * A reusable particle whose type code, given to activate, picks its texture, starting scale and
 * opacity, shrink rate (held in drag), opacity rate (held in growth) and velocity. step advances
 * one fixed tick and moves it. update advances by elapsed time without moving it. Both shrink
 * scale by drag and mark the particle dead once scale reaches zero.
 */
package net.po.pequenosvelozestwo.achievements;

import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.scene.SceneObject;

public final class Debris extends Particle {

	private TextureSprite sparkTexture;
	private TextureSprite mistTexture;
	private TextureSprite trailTexture;
	private TextureSprite flameTexture;
	private TextureSprite dustTexture;
	private TextureSprite glowTexture;
	private int kind;
	private float growth = 0.0f;
	private float drag = 0.06f;

	public Debris(TextureSprite spark, TextureSprite trail, TextureSprite mist, TextureSprite dust, TextureSprite flame,
			TextureSprite glow, float x, float y, float z) {
		super(spark, x, y, z, 1, 1);
		color = new Color(1, 1, 1);

		sparkTexture = spark;
		mistTexture = mist;
		trailTexture = trail;
		flameTexture = flame;
		dustTexture = dust;
		glowTexture = glow;
		needsUpload = true;
	}

	@Override
	public final void activate(int type) {
		// A type outside 0 to 3, 6 and 7 only resets color, speedZ and alive, keeping every other
		// setting from its last use.
		kind = type;

		alive = true;

		speedZ = 0.0f;

		color.r = 1.0f;
		color.g = 1.0f;
		color.b = 1.0f;

		// Each type picks its own texture, fade rate, shrink rate and drift
		if (type == 6) {
			opacity = 0.1f;
			y -= 0.02f;
			drag = 0.015f;
			growth = (float) (0.03f + Math.random() * 0.03f);
			scale = 0.225f;
			needsUpload = true;

			texture = flameTexture;
			velocityY = growth * 0.18f;
			velocityX = 0.00f;
			velocityZ = 0.00f;
		}

		if (type == 7) {
			opacity = 0.025f;
			y += 0.01f;
			drag = 0.001f;
			growth = 0.0006f;
			scale = 0.9f;

			texture = glowTexture;
			// Adds jitter to whatever velocity the particle already carries instead of replacing
			// it.
			velocityX = velocityX + (float) (Math.random() * 0.04f) - 0.02f;
			velocityY = velocityY + (float) (Math.random() * 0.005f) + 0.03f;
			velocityZ = velocityZ + (float) (Math.random() * 0.04f) - 0.02f;
			needsUpload = true;
		}

		// Type 0 starts at scale 0.4 and loses 0.07 per step (0.33, 0.26, 0.19, 0.12, 0.05), so it
		// dies on the sixth step.
		if (type == 0) {
			opacity = 0.03f;
			y -= 0.02f;
			drag = 0.07f;
			growth = (float) (0.07f + 0.01f * Math.random());
			scale = 0.4f;
			needsUpload = true;

			texture = sparkTexture;
			velocityY = (float) (0.02f + 0.06f * Math.random());
			velocityX = 0.00f;
			velocityZ = 0.00f;
		}

		else if (type == 3) {
			y += 0.03f;
			opacity = 0.04f;
			drag = 0.06f;
			growth = (float) (0.09f + 0.12f * Math.random());
			scale = 0.34f;
			needsUpload = true;

			texture = sparkTexture;
			velocityY = (float) (0.01f + 0.04f * Math.random());
			velocityX = 0.00f;
			velocityZ = 0.00f;
		}

		else if (type == 1) {
			opacity = 0.02f;
			y += 0.03f;
			drag = 0.05f;
			growth = (float) (0.08f + 0.1f * Math.random());
			scale = 0.5f;
			needsUpload = false;

			texture = mistTexture;
			velocityY = (float) (0.01f + 0.03f * Math.random());
			velocityX = 0.00f;
			velocityZ = 0.00f;
		}

		else if (type == 2) {
			opacity = 0.1f;
			y += 0.03f;
			drag = 0.06f;
			growth = (float) (0.30f + 0.20f * Math.random());
			texture = trailTexture;
			needsUpload = true;

			scale = 0.8f;
			velocityY = (float) (0.03f + Math.random() * 0.03f);
		}
	}

	/**
	 * Applies step's shrink and fade scaled by timeElapsed, with no movement and no type 7
	 * changes; a value of 1 matches one step.
	 */
	public final void update(float timeElapsed) {
		scale -= drag * timeElapsed;

		if (kind == 2 && scale < 0.4f) {
			opacity -= growth * 0.6f * timeElapsed;
			if (opacity < 0)
				opacity = 0;
		} else {
			opacity += growth * timeElapsed;
		}

		// Retire the particle once it has shrunk away
		if (scale <= 0) {
			depth = -Float.MAX_VALUE;
			alive = false;
		}
	}

	@Override
	public final void step() {
		if (alive) {
			scale -= drag;

			x += velocityX;
			y += velocityY;
			z += velocityZ;

			// From scale 0.8 at 0.06 per step, type 2 starts fading on the seventh step (0.38) and
			// dies on the fourteenth.
			if (kind == 2 && scale < 0.4f) {
				opacity -= growth * 0.6f;
				if (opacity < 0)
					opacity = 0;
			} else {
				opacity += growth;
			}

			// Type 7 sinks faster each step, and its shrink rate grows by 0.0014 per step.
			if (kind == 7) {
				speedZ += Math.random() * 3.0 + 3.0;

				velocityY -= 0.0033f;
				velocityX *= 0.9995f;
				velocityZ *= 0.9995f;
				drag += 0.0014f;
			}

			// Retire the particle once it has shrunk away
			if (scale <= 0) {
				depth = -Float.MAX_VALUE;
				alive = false;
			}
		}
	}

	@Override
	public final SceneObject copy() {
		// Passes only the textures and position; type, scale and rates come from a later activate
		// call.
		return new Debris(sparkTexture, trailTexture, mistTexture, dustTexture, flameTexture, glowTexture, x, y, z);
	}

}
