/*
 * Wraps one libGDX ParticleEffect whose definition file and images are read from the internal
 * particles folder. The setters pass straight to the effect; a caller advances it with update,
 * renders it with draw through the inherited batch, and disposes it when done.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.fenlavex.moy7.Game;

public class Particle extends BaseClass {
	ParticleEffect effect;
	
	public Particle(Game g, String effectName) {
		super(g);
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/" + effectName), Gdx.files.internal("particles/"));
	}
	
	public Particle(Game g, String effectName, float x, float y) {
		super(g);
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/" + effectName), Gdx.files.internal("particles/"));
		setPosition(x,y);
	}
	
	public void setAlpha(float alpha) {
		for (int i = 0 ; i < effect.getEmitters().size ; i++) {
			ParticleEmitter pe = effect.getEmitters().get(i);
			// Alpha sets the top of each emitter's transparency range; anything under 0.1 becomes
			// 0, so near-invisible values hide the particles fully.
			pe.getTransparency().setHigh((alpha < 0.1f) ? 0 : alpha);
		}
	}

	public void setFlip(boolean x, boolean y) {
		effect.setFlip(x,y);
	}
	
	public void setPosition(float x, float y) {
		effect.setPosition(x, y);
	}
	
	public void dispose() {
		effect.dispose();
	}
	
	public void update(float delta) {
		effect.update(delta);
	}
	
	public void draw() {
		effect.draw(batch);
	}
}
