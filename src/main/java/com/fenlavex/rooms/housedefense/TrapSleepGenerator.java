/*
 * Spawns a Sleep pickup on its own tile every 8 seconds, or every 5 when upgraded, and then waits
 * for that pickup to report collection before counting again. In the tutorial it only animates.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.utils.SpineObject;

public class TrapSleepGenerator extends Trap implements SleepCallback {

	HouseDefenseAssets assets;
	SpriteBatch batch;
	SpineObject spine;
	HouseDefense game;
	float sleepGenT;
	float sleepGenCD;
	boolean sleepAvailable;

	public TrapSleepGenerator(HouseDefense game, int tileX, int tileY, boolean upgraded) {
		this.upgraded = upgraded;
		this.tileX = tileX;
		this.tileY = tileY;
		this.game = game;
		assets = game.a;
		batch = game.b;

		active = true;

		sleepGenCD = upgraded ? 5 : 8;

		spine = new SpineObject(game.g, assets.sleepGenData);
		spine.setSkin(upgraded ? "lvl_2" : "lvl_1");
		spine.setAnimation("Active", true);
		spine.setPosition(100 + 50 + tileX * 100, 123 + tileY * 130);
	}

	@Override
	public void activateTrap() {

	}

	@Override
	public void attackTrap(int damage) {

	}

	@Override
	public void update(float delta) {
		// An upgraded generator plays its animation at double speed, but its timer below still
		// uses real time.
		spine.update(upgraded ? delta * 2 : delta);
		if (game.tutorial)
			return;

		// The timer is frozen while a Sleep from this generator is uncollected, so no new one is
		// spawned on top of it.
		if (!sleepAvailable)
			sleepGenT += delta;
		if (sleepGenT >= sleepGenCD) {
			sleepGenT = 0;
			game.extras.add(new Sleep(game, tileX, tileY, this));
			sleepAvailable = true;
		}
	}

	public void draw() {
		spine.draw();
	}

	@Override
	public void removeTrap() {
		active = false;
	}

	@Override
	public void onSleepCollected() {
		sleepAvailable = false;
	}
}
