/*
 * An on-screen direction hint for one of four inputs, placed at the matching Input circle and
 * fading toward a target alpha. The target is 0.8 after a press, 0.4 otherwise, and 0 when the
 * move is unavailable: down when off a ladder or at the ground, left and right on the teeter, up
 * at the ladder top.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass {

	/**
	 * These values also index the circle and texture arrays in the constructor, so the array order
	 * must match.
	 */
	static final int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
	Vector2 pos = new Vector2();
	int index;
	float alpha;
	TextureRegion texture;

	boolean active;
	float tarAlpha;
	boolean increment;

	Outdoor outdoor;

	public Button(Game game, Outdoor outdoor, Input input, int index) {
		super(game);
		this.outdoor = outdoor;
		this.index = index;
		Circle[] circ = { input.leftCirc, input.rightCirc, input.downCirc, input.upCirc };
		pos.set(circ[this.index].x, circ[this.index].y);

		TextureRegion[] r = { a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR };
		texture = r[this.index];
	}

	public void update(float delta) {
		this.delta = delta;
		updateAlpha();

		// increment stays true until alpha reaches the press target of 0.8, so a press shows fully
		// before dropping back to 0.4.
		if (!increment)
			tarAlpha = .4f;

		// the down button is only shown while on a ladder above the ground
		if (index == DOWN && (!outdoor.onLadder || outdoor.bounds.y <= 170))
			tarAlpha = 0;

		if (outdoor.onTeeter && (index == LEFT || index == RIGHT))
			tarAlpha = 0;

		// Up is hidden once the player is on the ladder at y 546 or higher.
		if (index == UP && outdoor.onLadder && outdoor.bounds.y >= 546)
			tarAlpha = 0;
	}

	private void updateAlpha() {
		if (alpha <= tarAlpha) {
			// Alpha moves 2 per second, so going from 0.4 to 0.8 takes 0.2 s.
			alpha += delta * 2;
			if (alpha >= tarAlpha) {
				alpha = tarAlpha;
				increment = false;
			}
		} else if (alpha > tarAlpha) {
			alpha -= delta * 2;
			if (alpha <= tarAlpha)
				alpha = tarAlpha;
		}
	}

	void draw() {
		// The vertical offset follows moveTween minus 145.
		float py = (outdoor.moveTween.getX() - 145);
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(texture, pos.x, pos.y + py);
		b.setColor(Color.WHITE);
	}

	public void onPressedButton() {
		tarAlpha = .8f;
		increment = true;
	}

}
