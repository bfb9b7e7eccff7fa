/*
 * A coin that pops out of a CoinBox hit, centred on its position. It rises from 500 upward and
 * slows by 1000 per second squared. Once it falls faster than 30 it fades at 2 alpha per second,
 * then sets active to false. Its frames change every 0.02 s.
 */
package com.fenlavex.rooms.platformer.entities;

import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class BoxCoin extends DynamicObject
{
	int coinF;
	float velocity = 500f, delta, coinT, posX, posY, alpha;
	
	public BoxCoin(Platformer platformer, float xPos, float yOffset) {
		super(platformer);
		posX = xPos;
		posY = yOffset;
		
        drawOrder = -1;
        
		alpha = 1f;
	}
	
	public void update(float delta) {
		this.delta = delta;
		posY += (velocity * delta);
		velocity -= (40 * delta) * 25;
		
		// Velocity drops below -30 after about 0.53 s, so the coin is gone about 1 s after
		// spawning.
		if(velocity < -30)
        {
            alpha-=(delta*2f);
            if(alpha < 0)
            {
                alpha = 0;
                active = false;
            }
        }
		
		updateAnimation();
	}
	
	void updateAnimation()
	{
		coinT += delta;
        if(coinT > 0.02f)
        {
        	coinT = 0;
        	coinF++;
        	if(coinF > platformer.game.assets.coinR.length-1)
        		coinF = 0;
        }
	}
	
	public void draw() {
        batch.setColor(1,1,1,alpha);
        batch.draw(platformer.game.assets.coinR[coinF], posX - assets.w(platformer.game.assets.coinR[coinF])/2f, posY - assets.h(platformer.game.assets.coinR[coinF])/2f);
        batch.setColor(1,1,1,1);
	}
	
	public void drawDebug() {}
}
