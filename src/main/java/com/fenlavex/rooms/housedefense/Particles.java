/*
 * Runs the room's particle effects: pooled coin sparkle bursts kept in a list, with their
 * positions stored in parallel arrays; a one-shot stone smoke that can be restarted; and one
 * continuous smoke that is moved around or parked off screen. drawParticles and drawSmoke draw
 * into the game's batch and advance the effects by delta.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Particles {

    /**
     * Cap on live coin bursts; it also sizes coinX and coinY, whose indices mirror those of
     * effects.
     */
    protected static final int MAX_EFFECTS = 40;
    private float[] coinX = new float[MAX_EFFECTS], coinY = new float[MAX_EFFECTS];
    ParticleEffect diamondEffect;
    ParticleEffect stoneSmoke;
    ParticleEffect smoke;

    ParticleEffectPool effectPool;
    Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();

    float diamondX, diamondY;
    SpriteBatch batch;
    HouseDefense game;

    public Particles(HouseDefense hd){
        game = hd;
        batch = game.b;

        stoneSmoke = new ParticleEffect();
        stoneSmoke.load(Gdx.files.internal("data/stoneSmoke"), Gdx.files.internal("data"));

        smoke = new ParticleEffect();
        smoke.load(Gdx.files.internal("data/smoke"), Gdx.files.internal("data"));

        ParticleEffect stars = new ParticleEffect();
        stars.load(Gdx.files.internal("data/starParticle"), Gdx.files.internal("data"));

        // The star effect serves only as a template; the pool starts with 2 copies and keeps at
        // most 5 freed ones for reuse.
        effectPool = new ParticleEffectPool(stars, 2, 5);
    }

    public void createCoinEffect(float x, float y){
        // Bursts beyond the cap are dropped without notice.
        if (effects.size >= MAX_EFFECTS) return;

        ParticleEffectPool.PooledEffect effect = effectPool.obtain();
        effect.setPosition(x, y);
        effect.start();

        coinX[effects.size] = x;
        coinY[effects.size] = y;

        effects.add(effect);
    }

    public void createStoneSmoke(float x, float y){
        // Resetting lets a new burst restart the effect even if the previous one is still running.
        stoneSmoke.reset();
        stoneSmoke.setPosition(x, y);
        stoneSmoke.start();
    }

    public void removeSmoke() {
        // Parks the smoke off screen instead of stopping it, since drawParticles keeps drawing it
        // every frame.
        smoke.setPosition(-999, -999);
    }

    public void setSmokePos(float x, float y) {
        smoke.setPosition(x, y);
    }

    public void drawParticles(float delta){
        // Walks backwards so that removing index i does not skip the next effect.
        for (int i = effects.size - 1; i >= 0; i--){
            ParticleEffectPool.PooledEffect effect = effects.get(i);

            effect.setPosition(coinX[i], coinY[i]);
            effect.draw(batch, delta);
            if (effect.isComplete()){
                effect.free();
                // After removeIndex the size has already dropped, so size minus i entries are
                // shifted; e.g. with 3 effects and i = 0 finished, the positions at indices 1 and
                // 2 move down to 0 and 1.
                effects.removeIndex(i);
                // keep the stored positions aligned with the shifted effects
                System.arraycopy(coinX, i + 1, coinX, i, effects.size - i);
                System.arraycopy(coinY, i + 1, coinY, i, effects.size - i);
            }
        }
        smoke.draw(batch, delta);
    }

    /**
     * Only draws while the stone smoke is still running, so a finished burst costs nothing until
     * createStoneSmoke restarts it.
     */
    public void drawSmoke(float delta) {
        if (!stoneSmoke.isComplete())
            stoneSmoke.draw(batch, delta);
    }
}
