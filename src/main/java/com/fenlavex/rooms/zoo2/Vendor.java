package com.fenlavex.rooms.zoo2;

/**
 * A stand bought in the vendor shop. Once built it earns a tenth of its price every INCOME_TIME
 * seconds; a coin shows above it when the takings are ready, and a tap collects them. A tap before
 * that shows the seconds left.
 */
public class Vendor extends Tile {

	/**
	 * Rows {type, dx0, dy0, ...}: types 6 to 9 cover the four cells of a diamond whose bottom cell
	 * is the anchor.
	 */
	static final int[][] EXTRA_LARGE = new int[][]{
		{6, -1, 1, 1, 1, 0, 2},
		{7, -1, 1, 1, 1, 0, 2},
		{8, -1, 1, 1, 1, 0, 2},
		{9, -1, 1, 1, 1, 0, 2}};

	protected static final float INCOME_TIME = 40;

	private boolean incomeReady;
	private float buildT;

	public Vendor(Zoo2 r, int type, int tileX, int tileY, boolean building) {
		g = r;
		a = g.a;
		batch = r.b;
		this.type = type;
		this.tileX = tileX;
		this.tileY = tileY;
		size = 1;
		category = Zoo2.VENDOR;
		tileValue = Shop.VENDOR_COST[type];
		pos.set(tileX * 50 + 50, tileY * 25);
		drawOrderY = pos.y;

		showBuildProgress = building;
	}

	int income() {
		return Shop.VENDOR_COST[type] / 10;
	}

	@Override
	public void draw() {
		// Half size, as the placement preview draws it.
		batch.draw(a.vendorR[type], pos.x - a.w(a.vendorR[type]) / 4, pos.y, a.w(a.vendorR[type]) / 2, a.h(a.vendorR[type]) / 2);

		if (showBuildProgress) {
			batch.draw(a.progressBkR, pos.x - 18, pos.y + 19, a.w(a.progressBkR), a.h(a.progressBkR));
			batch.draw(a.progressBarR, pos.x - 18 + 1.7f, pos.y + 19 + 1.5f, a.w(a.progressBarR) * buildT, a.h(a.progressBarR));
		}
	}

	@Override
	public void update(float delta) {
		if (showBuildProgress) {
			// Built at the habitat's pace, about 1.5 s; earning starts after.
			buildT += delta * .65f;
			if (buildT >= 1) {
				buildT = 1;
				showBuildProgress = false;
				g.particles.createDust(pos.x, pos.y + 25);
			}
			return;
		}

		if (!incomeReady && (actionTimer += delta) >= INCOME_TIME) {
			incomeReady = true;
			showTimer = false;
		}
	}

	@Override
	public boolean performAction(float x, float y) {
		if (showBuildProgress) return false;

		if (incomeReady) {
			// Coins fly from the finger on screen, and the amount rises over the stand.
			g.addScore(income(), 0, pos.x, pos.y + 70);
			for (int i = 0; i < 4; i++)
				g.flyingCoins.add(new FlyingCoin(g, g.x, g.y));
			if (g.g.soundOn) g.g.a.coinS.play();
			incomeReady = false;
			actionTimer = 0;
			return true;
		}

		showTimer = true;
		return false;
	}

	@Override
	public void drawOverlayIcon() {
		if (incomeReady) {
			g.m.drawTexture(g.g.a.coinR[g.coinFrame], pos.x, pos.y + 80, .6f * g.iconPulse);
		}
		else if (showTimer) {
			a.font.getData().setScale(0.4f);
			a.font.setColor(1, 1, 1, 1);
			a.font.draw(batch, (int) Math.ceil(INCOME_TIME - actionTimer) + "s", pos.x - 50, pos.y + 90, 100, 1, false);
		}
	}
}
