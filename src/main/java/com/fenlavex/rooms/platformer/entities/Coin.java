/*
 * A collectible coin with a circular hitbox of radius 20. When touched, it awards 100 points and
 * bursts into five MiniCoins that fly outward and fade together. save() marks collected coins
 * inactive. reset() makes any still-active coin collectable again and clears its burst.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.rooms.platformer.blueprints.SavableDynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Coin extends SavableDynamicObject
{
	Circle bounds = new Circle();
	float coinT, delta, yAcc, miniT, miniAlpha;
	int coinF;
	boolean collected;
	Array<MiniCoin> coinEffect = new Array<MiniCoin>();
	protected static final float COIN_CD = 0.08f;
	
	public Coin(Platformer platformer, float xPos, float yOffset) {
		super(platformer);
		bounds.set(xPos, yOffset, 20f);
		active = true;
		miniAlpha = 1f;
	}
    
    /**
     * active stores the collection state as of the last save, and reset derives collected from it,
     * so coins picked up since that save reappear.
     */
    public void save(){active = !collected;}
    public void reset(){collected = !active; if(active){miniT = 0; miniAlpha = 1f; coinEffect.clear();}}
	
	public void update(float delta) {
		this.delta = delta;
		updateAnimation();
		if(Intersector.overlaps(bounds, platformer.player.boundingBox) && !collected)
		{
			for(int i = 0; i < 5; i++)coinEffect.add(new MiniCoin());
			collected = true;
			platformer.playSound(assets.coinS, 0.7f);
			platformer.addScore(bounds.x, bounds.y, 100);
		}
		
		if(collected)
		{
			miniT += delta;
			// The burst stays at full alpha for 0.3 s, then fades at 3 per second and is cleared
			// about 0.63 s after pickup.
			if(miniT > 0.3f)
			{
				miniAlpha-=(delta*3f);
				if(miniAlpha < 0)
				{
					miniAlpha = 0;
					coinEffect.clear();
				}
			}
		}
		
		for(MiniCoin coin : coinEffect)
		{
			coin.update();
		}
	}
	
	/**
	 * Reads the coin's delta, bounds and batch, so its movement uses the delta stored at the start
	 * of Coin.update.
	 */
	class MiniCoin
	{
		float posX, posY, angle, speed, size;

		public MiniCoin()
		{
			// Picks a random direction of 0 to 360 degrees, a speed of 100 to 150, and a scale of
			// 0.3 to 0.6.
			angle = MathUtils.random(360);
			speed = MathUtils.random(100, 150);
			size = MathUtils.random(0.3f, 0.6f);
			posX = bounds.x;
			posY = bounds.y;
		}
		
		void update()
		{
			posX += (MathUtils.cosDeg(angle) * speed * delta);
			posY += (MathUtils.sinDeg(angle) * speed * delta);
		}
		
		void draw()
		{
			batch.setColor(1,1,1,miniAlpha);
            batch.draw(platformer.game.assets.coinR[0], posX - assets.w(platformer.game.assets.coinR[0])/2f, posY - assets.h(platformer.game.assets.coinR[0])/2f,
                assets.w(platformer.game.assets.coinR[0])/2f, assets.h(platformer.game.assets.coinR[0])/2f,
                assets.w(platformer.game.assets.coinR[0]), assets.h(platformer.game.assets.coinR[0]), size, size, 0);
			batch.setColor(1,1,1,1);
		}
	}
	
	void updateAnimation()
	{
		coinT+=delta;
        if(coinT > 0.04f)
        {
        	coinT=0;
        	coinF++;
        	if(coinF>platformer.game.assets.coinR.length-1)
        		coinF=0;
        }
	}
	
	public void draw() {
		if(!collected)
		{
	        batch.draw(platformer.game.assets.coinR[coinF], bounds.x - assets.w(platformer.game.assets.coinR[coinF])/2f, bounds.y - assets.h(platformer.game.assets.coinR[coinF])/2f);
		}
		for(MiniCoin coin : coinEffect)
		{
			coin.draw();
		}
	}
	
	public void drawDebug() {
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}
}
