/*
 * A spike trap that stays idle until activateTrap is called, then plays Attack once, hits each
 * enemy on its tile with 1, and goes back to looping Idle.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.utils.SpineObject;

public class TrapSpear extends Trap {

	HouseDefenseAssets assets;
	SpriteBatch batch;
	float delta;
	float animT;
	SpineObject spine;
	HouseDefense game;

	public TrapSpear(HouseDefense game, int tileX, int tileY, boolean upgraded) {
		this.upgraded = upgraded;
		this.tileX = tileX;
		this.tileY = tileY;
		this.game = game;
		this.assets = game.a;
		this.batch = game.b;

		active = true;

		spine = new SpineObject(game.g, assets.spikeTrapData);
		spine.setAnimation("Idle", true);
		spine.setSkin(upgraded ? "lvl_2" : "lvl_1");
		spine.setSize(.85f);
		spine.setX(100 + 50 + tileX * 100);
		// The spike is scaled to 0.85 and placed at 119 plus the row times 130.
		spine.setY(115 + 4 + tileY * 130);
	}

	public void update(float delta) {
		this.delta = delta;
		animT += delta;
		spine.update(delta);
	}

	public void draw() {
		spine.draw();
	}

	public void activateTrap() {
		// While Attack plays, repeated activations do nothing, so enemies are hit once per
		// animation.
		if (!spine.isAnimationActive("Attack")) {
			spine.setAnimation("Attack", false);
			spine.addAnimation("Idle", true);

			attackEnemiesOnTile();
			game.g.playSound(assets.spikeS, .5f);
		}
	}

	public void attackEnemiesOnTile() {
		for (Enemy e : game.enemies)
			if (e.tileY == tileY && e.tileX == tileX)
				e.onTrapAttack(this, 1);
	}

	@Override
	public void attackTrap(int damage) {

	}

	@Override
	public void removeTrap() {
		active = false;
	}
}
