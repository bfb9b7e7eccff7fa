/*
 * Loads one particle effect from the particles folder as a template and builds a
 * ParticleEffectPool from it, starting with room for 5 effects and holding at most maxInstances
 * free ones.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;

public class ParticleManager extends BaseClass {
	Array<Particle> particles;
	ParticleEffectPool fxPool;

	public ParticleManager(Game g, String particleName, int maxInstances) {
		super(g);
		particles = new Array<Particle>();
		ParticleEffect particle = new ParticleEffect();
		particle.load(Gdx.files.internal("particles/" + particleName), Gdx.files.internal("particles"));
		fxPool = new ParticleEffectPool(particle, 5, maxInstances);
	}

	public void update(float delta) {
		for (int i = particles.size - 1 ; i >= 0 ; i--) {
			Particle p = particles.get(i);
		}
	}
}
