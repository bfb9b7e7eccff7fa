package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;

/**
 * The car's exhaust smoke, the pooled coin bursts and the diamond burst, all drawn with the
 * game's batch. The effects are read on first use, not in the constructor, because Cartoon is
 * built at start-up.
 */
public class Particles {

	/**
	 * At most 20 coin bursts run at once; further requests are dropped.
	 */
	protected static final int MAX_EFFECTS = 20;
	static final String DIR = "games/cartoon/particles";

	ParticleEffect smoke, diamondEffect;
	ParticleEffectPool effectPool;
	Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();

	Cartoon cartoon;
	float smokeX = -999, smokeY = -999;
	boolean diamondStarted;

	public Particles(Cartoon cartoon) {
		this.cartoon = cartoon;
	}

	private void load() {
		if (smoke != null) return;
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal(DIR + "/smoke"), Gdx.files.internal(DIR));
		smoke.start();

		diamondEffect = new ParticleEffect();
		diamondEffect.load(Gdx.files.internal(DIR + "/diamond"), Gdx.files.internal(DIR));

		ParticleEffect coin = new ParticleEffect();
		coin.load(Gdx.files.internal(DIR + "/coin"), Gdx.files.internal(DIR));
		// The pool starts with room for 2 and keeps at most MAX_EFFECTS freed effects for reuse.
		effectPool = new ParticleEffectPool(coin, 2, MAX_EFFECTS);
	}

	public void createCoinEffect(float x, float y) {
		load();
		if (effects.size >= MAX_EFFECTS) return;
		ParticleEffectPool.PooledEffect effect = effectPool.obtain();
		effect.setPosition(x, y);
		effect.start();
		effects.add(effect);
	}

	public void createDiamondEffect(float x, float y) {
		load();
		// There is only one diamond effect, so a new call restarts it.
		diamondEffect.reset();
		diamondEffect.setPosition(x, y);
		diamondEffect.start();
		diamondStarted = true;
	}

	/**
	 * The smoke is not stopped. It is moved far off-screen and is still drawn every frame.
	 */
	public void removeSmoke() {
		setSmokePos(-999, -999);
	}

	public void setSmokePos(float x, float y) {
		smokeX = x;
		smokeY = y;
	}

	/**
	 * Draws inside the game's open batch.
	 */
	public void drawParticles(float delta) {
		load();
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(cartoon.b, delta);
			if (effect.isComplete()) {
				effect.free();
				effects.removeIndex(i);
			}
		}
		if (diamondStarted && !diamondEffect.isComplete()) diamondEffect.draw(cartoon.b, delta);
		smoke.setPosition(smokeX, smokeY);
		smoke.draw(cartoon.b, delta);
	}
}
