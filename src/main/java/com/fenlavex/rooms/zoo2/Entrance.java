package com.fenlavex.rooms.zoo2;

/**
 * The zoo's gate, rebuilt on every load. Every INCOME_TIME seconds it has taken entrance fees: 10
 * coins plus one for every 100 coins spent on the zoo. A coin shows over the gate when they are
 * ready, and a tap on the gate collects them; a tap before that shows the seconds left. The gate's
 * image is drawn by Zoo2 over every tile.
 */
public class Entrance extends Tile {

	protected static final float INCOME_TIME = 60;

	private boolean incomeReady;

	public Entrance(Zoo2 r, int type, int tileX, int tileY, boolean building) {
		g = r;
		a = g.a;
		batch = r.b;
		this.type = type;
		this.tileX = tileX;
		this.tileY = tileY;
		size = 1;
		category = Zoo2.ENTRANCE;
		pos.set(tileX * 50 + 50, tileY * 25);
		drawOrderY = pos.y;
	}

	int income() {
		return 10 + (int) (g.zooValue / 100);
	}

	@Override
	public void draw() {
		// Nothing under the gate: Zoo2.draw draws entranceR after every tile.
	}

	@Override
	public void update(float delta) {
		if (!incomeReady && (actionTimer += delta) >= INCOME_TIME) {
			incomeReady = true;
			showTimer = false;
		}
	}

	@Override
	public boolean performAction(float x, float y) {
		if (incomeReady) {
			// Coins fly from the finger on screen, and the amount rises over the gate.
			g.addScore(income(), 0, pos.x, pos.y + 60);
			for (int i = 0; i < 5; i++)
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
			g.m.drawTexture(g.g.a.coinR[g.coinFrame], pos.x, pos.y + 40, .7f * g.iconPulse);
		}
		else if (showTimer) {
			a.font.getData().setScale(0.4f);
			a.font.setColor(1, 1, 1, 1);
			a.font.draw(batch, (int) Math.ceil(INCOME_TIME - actionTimer) + "s", pos.x - 50, pos.y + 50, 100, 1, false);
		}
	}
}
