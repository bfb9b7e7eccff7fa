/*
 * A fading image that rises 40 units per second; alpha starts at 1.5, so it stays opaque for half
 * a second, fades over one more, and is drawn with the caller's offset.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Game;

public class Ghost extends BaseClass {

	TextureRegion texture;
	float posX, posY;
	public float alpha;
	
	public Ghost(Game game, float x, float y, TextureRegion texture) {
		super(game);
		this.texture = texture;
		this.posX = x;
		this.posY = y;
		alpha = 1.5f;
	}
	
	public void update(float delta) {
		posY += 40 * delta;
		alpha -= delta;
	}
	
	public void draw(float x, float y) {
		b.setColor(1f, 1f, 1f, MathUtils.clamp(alpha, 0, 1f));
		b.draw(texture,
				posX - a.w(texture) / 2f + x, posY + y);
		b.setColor(1f, 1f, 1f, 1f);
	}
	
}
