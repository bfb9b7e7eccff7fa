/*
 * Keeps a batch of Coin objects spawned at a point or scattered over a rectangle, advances and
 * draws them each frame, and drops each coin once its alpha reaches zero. render runs update
 * before draw, so a coin that has just faded out is never drawn, and isComplete reports true once
 * every coin is gone.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;

public class CoinManager {
	
	Array<Coin> coins;
	Game game;

	public CoinManager(Game game) {
		coins = new Array<Coin>();
		this.game = game;
	}

	public void addCoins(int amount, float x, float y) {
		for (int i=0; i < amount; i++)
			coins.add(new Coin(game, x, y));
	}
	
	public void addCoins(int amount, float x, float y, float yOffset) {
		for (int i=0; i < amount; i++)
			coins.add(new Coin(game, x, y, yOffset));
	}
	
	public void addStaticCoins(int amount, float x, float y, float yOffset) {
		for (int i=0; i < amount; i++)
			coins.add(new Coin(game, x, y, yOffset, false, false, true));
	}
	
	/**
	 * Scatters coins uniformly: with x 100 and maxwidth 50, each coin's x falls between 100 and
	 * 150.
	 */
	public void addCoins(int amount, float x, float y, float maxwidth, float maxheight) {
		for (int i=0; i < amount; i++)
			coins.add(new Coin(game, MathUtils.random(maxwidth) + x, MathUtils.random(maxheight) + y));
	}
	
	public Array<Coin> getCoins() {
		return coins;
	}
	
	public void render(float delta) {
		update(delta);
		draw();
	}

	public void move(float relX, float relY) {
		for (Coin c : coins) {
			c.pos.x += relX;
			c.pos.y += relY;
		}
	}
	
	public void draw() {
		draw(0, 0);
	}
	
	public void draw(float relX, float relY) {
		for (Coin c : coins)
			c.draw(relX, relY);
	}

	public void update(float delta) {

		// Walks backwards so removeIndex does not shift coins that are still to be visited.
		for (int i=coins.size-1; i >= 0; i--) {
			Coin c = coins.get(i);
			c.update(delta);
			if (c.alpha <= 0) {
				coins.removeIndex(i);
			}
		}

	}
	
	public void clear() { coins.clear(); }
	
	public boolean isComplete() { return coins.size == 0; }

}
