package com.fenlavex.rooms.zoo2;

/**
 * A decoration bought in the vanity shop. Its price, kept as tileValue, goes into the zoo's value,
 * which raises what the entrance earns. A new one is built behind a short progress bar.
 */
public class Vanity extends Tile {

	/**
	 * Rows {type, dx0, dy0, dx1, dy1, ...}: the cells a large decoration covers beside its anchor.
	 * Types 20 to 24 cover the four cells of a diamond whose bottom cell is the anchor.
	 */
	static final int[][] EXTRA_LARGE = new int[][]{
		{20, -1, 1, 1, 1, 0, 2},
		{21, -1, 1, 1, 1, 0, 2},
		{22, -1, 1, 1, 1, 0, 2},
		{23, -1, 1, 1, 1, 0, 2},
		{24, -1, 1, 1, 1, 0, 2}};

	/**
	 * Drawing offsets by type from the anchor's bottom corner: small ones stand in their cell's
	 * middle, large ones in the middle of their diamond's lower half.
	 */
	static final int[] X_OFFSET = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	static final int[] Y_OFFSET = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		25, 25, 25, 25, 25};

	private float buildT;

	public Vanity(Zoo2 r, int type, int tileX, int tileY, boolean building) {
		g = r;
		a = g.a;
		batch = r.b;
		this.type = type;
		this.tileX = tileX;
		this.tileY = tileY;
		size = 1;
		category = Zoo2.VANITY;
		tileValue = Shop.VANITY_COST[type];
		pos.set(tileX * 50 + 50, tileY * 25);
		drawOrderY = pos.y;

		showBuildProgress = building;
	}

	@Override
	public void draw() {
		// Half size, as the placement preview draws it.
		batch.draw(a.vanityR[type], pos.x + X_OFFSET[type] - a.w(a.vanityR[type]) / 4, pos.y + Y_OFFSET[type],
				a.w(a.vanityR[type]) / 2, a.h(a.vanityR[type]) / 2);

		if (showBuildProgress) {
			batch.draw(a.progressBkR, pos.x - 18, pos.y + 19, a.w(a.progressBkR), a.h(a.progressBkR));
			batch.draw(a.progressBarR, pos.x - 18 + 1.7f, pos.y + 19 + 1.5f, a.w(a.progressBarR) * buildT, a.h(a.progressBarR));
		}
	}

	@Override
	public void update(float delta) {
		if (showBuildProgress) {
			// The bar fills at the habitat's pace, about 1.5 s, and ends in a puff of dust.
			buildT += delta * .65f;
			if (buildT >= 1) {
				buildT = 1;
				showBuildProgress = false;
				g.particles.createDust(pos.x, pos.y + 25);
			}
		}
	}

	@Override
	public boolean performAction(float x, float y) {
		// A decoration has nothing to collect.
		return false;
	}

	@Override
	public void drawOverlayIcon() {
		// A decoration shows no icon.
	}
}
