package com.fenlavex.rooms.funrun.objects;

import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

/**
 * The start of the track, marked by the prize sign standing behind the runners.
 */
public class Spawn extends BaseObject {
	float x, y;

	public Spawn(FunRun funRun, float x, float y) {
		super(funRun);
		this.x = x;
		this.y = y;
		drawOrder = 0;
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void draw() {
		main.drawTexture(funRun.prizeSignR, x - 60, y + assets.h(funRun.prizeSignR) / 2);
	}

	@Override
	public void drawDebug() {
	}
}
