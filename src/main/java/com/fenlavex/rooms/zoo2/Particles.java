package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;

/**
 * Pooled dust puffs, raised where a building is finished, drawn in world space with the room's
 * batch.
 */
public class Particles {
	ParticleEffectPool effectPool;
	Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();
	ParticleEffect dust;
	protected static final int MAX_EFFECTS = 20;
	Zoo2 room;

	public Particles(Zoo2 room) {
		this.room = room;
	}

	void load() {
		dust = new ParticleEffect();
		dust.load(Gdx.files.internal("rooms/zoo2/data/dust"), Gdx.files.internal("rooms/zoo2/data"));
		effectPool = new ParticleEffectPool(dust, 1, MAX_EFFECTS);
	}

	void dispose() {
		effects.clear();
		dust.dispose();
	}

	public void createDust(float x, float y) {
		// Once MAX_EFFECTS puffs are live, further requests are dropped.
		if (effects.size >= MAX_EFFECTS) return;
		ParticleEffectPool.PooledEffect effect = effectPool.obtain();
		effect.setPosition(x, y);
		effect.start();
		effects.add(effect);
	}

	public void draw(float delta) {
		// Backwards, so removing a finished effect does not skip the next one.
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(room.b, delta);
			if (effect.isComplete()) {
				effect.free();
				effects.removeIndex(i);
			}
		}
	}
}
