/*
 * Shows a message that rises at 100 units per second while its timer counts down from the given
 * duration. It fades out over the last 0.4 s and stops moving once the timer reaches 0.
 */
package com.fenlavex.rooms.terraria.utils;

import com.fenlavex.rooms.terraria.screens.Terraria;

public class FloatingText {

	Terraria terraria;
    TerrariaAssets assets;
	public float posX, posY;
	public float alpha;
	private float timer;

	private float duration;
	String msg;
	
	public FloatingText(Terraria terraria, float posX, float posY, String msg, float duration){
	  this.terraria = terraria;
      this.assets = terraria.a;
      this.msg = msg;
      this.posX = posX;
      this.posY = posY;
      this.alpha = 1.0f;
      this.timer = duration;
	}
	
	public void update(float delta){
	  if(timer > 0){
	    timer -= delta;
	    posY += 100 * delta;
	    if(timer <= 0.4f){
	      // Takes alpha from 1 to 0 across the final 0.4 s. For example, a frame of 0.1 s removes
	      // 0.25.
	      alpha -= delta / 0.4f;
	    }
	    if(timer <= 0){
	      timer = 0;
	    }
	    if(alpha < 0){
	      alpha = 0;
	    }
	  }
	}
	
	public void draw(){
	  terraria.g.a.font.getData().setScale(0.4f);
	  terraria.g.a.font.setColor(1f, 1f, 1f, alpha);
      // Centres the message in a 400-wide box around posX.
      terraria.g.a.font.draw(terraria.b, msg, posX - 200, posY, 400, 1, false);
      // Restores opaque white so later text is not drawn faded.
      terraria.g.a.font.setColor(1f, 1f, 1f, 1f);
	}
}
