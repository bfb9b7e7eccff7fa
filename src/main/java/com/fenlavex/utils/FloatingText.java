/*
 * A label drifting vertically at velY per second that fades over its final 0.4 seconds and draws
 * centered in a 400-wide wrapped box around posX.
 */
package com.fenlavex.utils;

import com.fenlavex.moy7.Game;

public class FloatingText extends BaseClass {
	
	String msg;
	float posX, posY, velY, scale, alpha;
	private float timer, duration;

	public FloatingText(Game game, float x, float y, float velY, String msg, float duration, float scale) {
		super(game);
		this.msg = msg;
		posX = x;
		posY = y;
		this.velY = velY;
		this.scale = scale;
		this.duration = duration;
		alpha = 1f;
	}

	public void update() {
		
		if (timer < duration) {
			timer += g.delta;
			posY += velY * g.delta;
			// Fading drops alpha by delta/0.4 per update: with duration 2 it starts at 1.6 and
			// nears zero at 2.
			if (timer >= duration - 0.4f) {
				alpha -= g.delta / 0.4f;
			}
			if (alpha < 0) alpha = 0;
		}
		
		
	}
	
	public void draw() {

		// Restoring scale and color afterward keeps the shared font unchanged for other text.
		float oldScaleX = a.font.getData().scaleX, oldScaleY = a.font.getData().scaleY;
		a.font.getData().setScale(scale);
		a.font.setColor(1f, 1f, 1f, alpha);
		a.font.draw(m.b, msg, posX-200, posY, 400, 1, true);
		a.font.setColor(1f, 1f, 1f, 1f);
		a.font.getData().setScale(oldScaleX, oldScaleY);
		
	}

}
