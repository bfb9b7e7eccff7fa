package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.math.MathUtils;

/**
 * A visitor walking the roads. It steps from cell to neighbouring cell wherever roadOccupied is
 * set, turning back only at a dead end, and leaves the zoo when its visit is over or the road under
 * it is gone. It counts itself in pedestriansActive; Zoo2.removePedestrian counts it out.
 */
public class Pedestrian extends Tile {

	protected static final float SPEED = 30; // world units per second

	private int lastX = -1, lastY = -1, nextX, nextY;
	private float visitT, walkT;

	public Pedestrian(Zoo2 r, int type, int tileX, int tileY, boolean building) {
		g = r;
		a = g.a;
		batch = r.b;
		this.type = type;
		this.tileX = tileX;
		this.tileY = tileY;
		size = 1;
		category = Zoo2.PEDESTRIAN;
		pos.set(tileX * 50 + 50, tileY * 25);
		drawOrderY = pos.y;
		// A visit lasts 40 to 80 s.
		visitT = 40 + gen.nextFloat() * 40;

		g.pedestriansActive++;
		pickNextCell();
	}

	/**
	 * Picks a random neighbouring road cell, other than the one just left unless it is the only
	 * one. With none, the visitor stays where it is.
	 */
	private void pickNextCell() {
		int options = 0, back = -1;
		int[] choice = new int[4];
		for (int i = 0; i < 4; i++) {
			int x = tileX + (i % 2 == 0 ? -1 : 1);
			int y = tileY + (i < 2 ? -1 : 1);
			if (x < 0 || y < 0 || x >= Zoo2.WIDTH || y >= Zoo2.HEIGHT || !g.roadOccupied[x][y]) continue;
			if (x == lastX && y == lastY) back = i;
			else choice[options++] = i;
		}
		if (options == 0 && back >= 0) choice[options++] = back;

		if (options == 0) {
			nextX = tileX;
			nextY = tileY;
			return;
		}
		int i = choice[gen.nextInt(options)];
		nextX = tileX + (i % 2 == 0 ? -1 : 1);
		nextY = tileY + (i < 2 ? -1 : 1);
	}

	@Override
	public void update(float delta) {
		visitT -= delta;
		walkT += delta;

		float targetX = nextX * 50 + 50, targetY = nextY * 25;
		float dx = targetX - pos.x, dy = targetY - pos.y;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		float step = SPEED * delta;

		if (dist > step) {
			pos.add(dx / dist * step, dy / dist * step);
		}
		else {
			// Arrived on the next cell.
			pos.set(targetX, targetY);
			lastX = tileX;
			lastY = tileY;
			tileX = nextX;
			tileY = nextY;

			if (visitT <= 0 || !g.roadOccupied[tileX][tileY]) {
				g.removePedestrian(tileX, tileY);
				return;
			}
			pickNextCell();
		}
		drawOrderY = pos.y;
	}

	@Override
	public void draw() {
		// Half size, feet in the middle of the cell, with a small bounce while walking.
		float bounce = Math.abs(MathUtils.sin(walkT * 8)) * 2;
		batch.draw(a.pedestrianR, pos.x - a.w(a.pedestrianR) / 4, pos.y + 20 + bounce,
				a.w(a.pedestrianR) / 2, a.h(a.pedestrianR) / 2);
	}

	@Override
	public boolean performAction(float x, float y) {
		// Visitors are not tapped.
		return false;
	}

	@Override
	public void drawOverlayIcon() {
		// A visitor shows no icon.
	}
}
