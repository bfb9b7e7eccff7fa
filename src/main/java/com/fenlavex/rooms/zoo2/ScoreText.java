package com.fenlavex.rooms.zoo2;

/**
 * The "+N" of coins just earned, drawn in world space. It drifts up (dir 0) or down (any other
 * dir) while fading out over about 1.4 s; the room drops it once alpha reaches 0.
 */
public class ScoreText {
	Zoo2 g;
	float x, y, alpha = 1;
	int dir;
	String text;

	public ScoreText(Zoo2 g, int value, float x, float y, int dir) {
		this.g = g;
		this.x = x;
		this.y = y;
		this.dir = dir;
		text = "+" + value;
	}

	public void update(float delta) {
		y += (dir == 0 ? 40 : -40) * delta;
		alpha -= delta * .7f;
	}

	public void draw() {
		if (alpha <= 0) return;
		g.a.font.getData().setScale(0.5f);
		g.a.font.setColor(1, .85f, .1f, alpha);
		g.a.font.draw(g.b, text, x - 50, y, 100, 1, false);
		g.a.font.setColor(1, 1, 1, 1);
	}
}
