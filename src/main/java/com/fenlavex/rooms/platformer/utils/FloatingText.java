package com.fenlavex.rooms.platformer.utils;

import com.fenlavex.rooms.platformer.screens.Platformer;

public class FloatingText {

	Platformer platformer;
    PlatformerAssets assets;
	public float posX, posY;
	public float alpha;
	private float timer;

	private float duration;
	String msg;
	
	public FloatingText(Platformer platformer, float posX, float posY, String msg, float duration){
	  this.platformer = platformer;
      this.assets = platformer.a;
      this.msg = msg;
      this.posX = posX;
      this.posY = posY;
      this.alpha = 1.0f;
      this.timer = duration;
	}
	
	/**
	 * Counts timer down while the text rises at 100 units per second and fades out over its last
	 * 0.4 seconds, ending at alpha 0 when the timer runs out; timer and alpha are both clamped so
	 * they never go below zero.
	 */
	public void update(float delta){
	  if(timer > 0){
	    timer -= delta;
	    posY += 100 * delta;
	    if(timer <= 0.4f){
	      alpha -= delta / 0.4f;
	    }
	    if(timer <= 0){
	      timer = 0;
	      alpha = 0;
	    }
	    if(alpha < 0){
	      alpha = 0;
	    }
	  }
	}
	
	/**
	 * The font is shared, so its colour is reset to opaque white afterwards. The text is centred
	 * in a 400-wide box around posX.
	 */
	public void draw(){
	  platformer.g.a.font.getData().setScale(0.4f);
	  platformer.g.a.font.setColor(1f, 1f, 1f, alpha);
      platformer.g.a.font.draw(platformer.b, msg, posX - 200, posY, 400, 1, false);
      platformer.g.a.font.setColor(1f, 1f, 1f, 1f);
	}
}
