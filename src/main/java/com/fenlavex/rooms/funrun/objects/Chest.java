package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.CoinManager;

/**
 * A chest on the track, drawn like the goal's. The player opens it by running into it and
 * gets its coins.
 */
public class Chest extends BaseObject {
	public int value = 30;

	Rectangle bounds;
	float centerX;
	boolean opened;
	CoinManager coinManager;

	public Chest(FunRun funRun, float x, float y) {
		super(funRun);
		centerX = x;
		bounds = new Rectangle(x - assets.w(funRun.chestClosedR) / 2, y, assets.w(funRun.chestClosedR), assets.h(funRun.chestClosedR));
		coinManager = new CoinManager(funRun.g);
	}

	@Override
	public void update(float delta) {
		coinManager.update(delta);

		if (!opened && bounds.overlaps(funRun.player.bounds)) {
			opened = true;
			funRun.g.addCoins(value);
			// one coin sprite per 10 coins, from inside the chest
			coinManager.addCoins(value / 10, centerX, bounds.y + bounds.height / 2);
		}
	}

	@Override
	public void draw() {
		if (!opened) {
			batch.draw(funRun.chestClosedR, centerX - assets.w(funRun.chestClosedR) / 2, bounds.y);
		} else {
			// back, coins, front: the coins come out of the open chest
			batch.draw(funRun.chestOpenBackR, centerX - assets.w(funRun.chestOpenBackR) / 2, bounds.y + 25);
			coinManager.draw();
			batch.draw(funRun.chestOpenFrontR, centerX - assets.w(funRun.chestOpenFrontR) / 2, bounds.y);
		}
	}

	@Override
	public void drawDebug() {
	}
}
