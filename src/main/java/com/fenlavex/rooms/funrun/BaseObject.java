package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.Assets;

/**
 * An object of the track (spawn, spring, trap, respawn flag, power-up, chest, goal). FunRun
 * updates it every frame, drops it once it is inactive, and draws it behind the runners
 * (drawOrder 0) or in front of them (drawOrder 1).
 */
public abstract class BaseObject {
	protected FunRun funRun;
	protected Assets assets;
	protected SpriteBatch batch;
	protected Main main;

	public int drawOrder;
	public boolean active = true;

	public BaseObject(FunRun funRun) {
		this.funRun = funRun;
		assets = funRun.a;
		batch = funRun.b;
		main = funRun.m;
	}

	public abstract void update(float delta);

	public abstract void draw();

	public abstract void drawDebug();
}
