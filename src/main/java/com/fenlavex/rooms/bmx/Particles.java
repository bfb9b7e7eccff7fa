/*
 * Spawns and draws pooled star particle effects. load() must run before createParticles, which
 * starts an effect at a point unless 20 are already live. drawParticles advances and draws each
 * live effect and hands finished ones back to the pool.
 */
package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Particles{
	ParticleEffectPool effectPool;
	Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();
	ParticleEffect particle;
	protected static final int MAX_EFFECTS = 20;
	
	
	void load(){
		particle = new ParticleEffect();
		particle.load(Gdx.files.internal("rooms/bmx/data/star"), Gdx.files.internal("rooms/bmx/data"));
		// The pool starts with one effect and keeps at most MAX_EFFECTS freed ones.
		effectPool = new ParticleEffectPool(particle, 1, MAX_EFFECTS);
	}
	
	void dispose(){
		particle.dispose();
	}
	
	public void createParticles(float x, float y){
		// New requests are dropped, not queued, once the cap is reached.
		if (effects.size >= MAX_EFFECTS)	return;
		ParticleEffectPool.PooledEffect effect = effectPool.obtain();
		effect.setPosition(x, y);
		effect.start();
		effects.add(effect);
	}
	
	public void drawParticles(SpriteBatch b, float delta){
		for (int i = 0; i < effects.size; i++){
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(b, delta);
			if (effect.isComplete()) {
				effect.free();
				effects.removeIndex(i);
				//Stay on this index so the shifted-in effect is not skipped
				i--;
			}
		}
	}
	
	
}
