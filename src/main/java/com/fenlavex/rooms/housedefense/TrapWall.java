/*
 * A blocking wall with 15 health, or 25 when upgraded, that loses health through attackTrap and
 * briefly flashes a white overlay skin when hit. At zero health it stops animating and fades out
 * over about a second before removeTrap runs. Removal tells the enemies on its tile to stop
 * attacking. activateTrap hits those enemies with 4.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.utils.SpineObject;

public class TrapWall extends Trap {

	HouseDefenseAssets assets;
	SpriteBatch batch;
	/**
	 * spineWhite uses the same skeleton data with a white skin and is drawn over spine as the hit
	 * flash.
	 */
	SpineObject spine, spineWhite;
	HouseDefense game;

	float whiteT;

	int health;
	float alpha = 1;

	public TrapWall(HouseDefense game, int tileX, int tileY, boolean upgraded) {
		this.upgraded = upgraded;
		this.tileX = tileX;
		this.tileY = tileY;
		this.game = game;
		assets = game.a;
		batch = game.b;

		active = true;

		health = 15;
		if (upgraded)
			health = 25;

		spine = new SpineObject(game.g, assets.wallData);
		spine.setSkin(upgraded ? "Lvl_2" : "Lvl_1");
		spine.setAnimation("animation", true);
		spine.setX(100 + 50 + tileX * 100);
		spine.setY(123 + tileY * 130);
		spine.setSize(.9f);

		spineWhite = new SpineObject(game.g, assets.wallData);
		spineWhite.setSkin(upgraded ? "white2" : "white1");
		spineWhite.setAnimation("animation", true);
		spineWhite.setX(100 + 50 + tileX * 100);
		spineWhite.setY(123 + tileY * 130);
		spineWhite.setSize(.9f);
	}

	@Override
	public void update(float delta) {
		// whiteT counts down every frame, and the flash shows only while it is positive.
		whiteT -= delta;
		// Once dead, the animations freeze and alpha drops by delta from 1, so removal comes after
		// about one second.
		if (!alive) {
			alpha -= delta;
			if (alpha <= 0) {
				alpha = 0;
				removeTrap();
			}
			return;
		}
		spine.update(delta);
		spineWhite.update(delta);
	}

	private void stopAttackNotify() {
		for (Enemy e : game.enemies) {
			if (e.tileX == tileX && e.tileY == tileY) {
				e.stopAttacking();
			}
		}
	}

	@Override
	public void draw() {
		spine.getSkel().getColor().set(1, 1, 1, alpha);
		spine.draw();
		if (whiteT > 0) {
			// Flash alpha is whiteT times 5, capped at 1 and at the fade alpha. A hit sets whiteT
			// to 0.3, so the flash is full for 0.1 s; at whiteT 0.1 it is 0.5.
			spineWhite.getSkel().getColor().set(1, 1, 1, Math.min(alpha, Math.min(1, whiteT * 5)));
			spineWhite.draw();
		}
	}

	@Override
	public void activateTrap() {
		for (Enemy e : game.enemies)
			if (e.tileY == tileY && e.tileX == tileX)
				e.onTrapAttack(this, 4);
	}

	@Override
	public void attackTrap(int damage) {
		whiteT = .3f;
		health -= damage;
		if (health <= 0)
			alive = false;
	}

	@Override
	public void removeTrap() {
		active = false;
		// Enemies on this tile are told to stop attacking once the wall is gone.
		stopAttackNotify();
	}
}
