package com.fenlavex.rooms.zoo2;

/**
 * One road cell. Types 0 to 4 are the roads the player lays, shown with roadR[type]; type 99 is the
 * fixed road to the entrance, which can't be removed. Placing a road marks its cell in roadOccupied,
 * which is where pedestrians walk.
 */
public class Road extends Tile {

	protected static final int ENTRANCE_ROAD_TYPE = 99;

	public Road(Zoo2 r, int type, int tileX, int tileY, boolean building) {
		g = r;
		a = g.a;
		batch = r.b;
		this.type = type;
		this.tileX = tileX;
		this.tileY = tileY;
		size = 1;
		category = type == ENTRANCE_ROAD_TYPE ? Zoo2.ENTRANCE_ROAD : Zoo2.ROAD;
		pos.set(tileX * 50 + 50, tileY * 25);
		drawOrderY = pos.y;

		g.roadOccupied[tileX][tileY] = true;

		// A newly laid road raises a puff of dust on its cell.
		if (building)
			g.particles.createDust(pos.x, pos.y + 25);
	}

	@Override
	public void draw() {
		if (category == Zoo2.ENTRANCE_ROAD)
			batch.draw(a.roadT[0], tileX * 50, tileY * 25, 100, 50);
		else
			batch.draw(a.roadR[type], tileX * 50, tileY * 25, 100, 50);
	}

	@Override
	public void update(float delta) {
		// A road has no state that changes over time.
	}

	@Override
	public boolean performAction(float x, float y) {
		// Taps on a road are not handled by it.
		return false;
	}

	@Override
	public void drawOverlayIcon() {
		// A road shows no icon.
	}
}
