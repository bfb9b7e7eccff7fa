/*
 * A sleep pickup placed on a grid tile and collected by tapping its circle. A tap adds 50 to
 * houseDefense.sleep, plays the snore sound and notifies the optional callback. Update then
 * shrinks the pickup at 2 per unit of delta until it reaches 0 and turns inactive, half a unit
 * later.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;

public class Sleep extends Extras{
  protected static final float COIN_RAD = 50, COIN_CD = 0.08f;
  float pulse;
  HouseDefenseAssets assets;
  SpriteBatch batch;
  HouseDefense houseDefense;
  SleepCallback callback;

  float collectedScale = 1;

  public Sleep(
    HouseDefense houseDefense, int tileX, int tileY, SleepCallback callback){
    this.houseDefense = houseDefense;
    this.batch = houseDefense.b;
    assets = houseDefense.a;
    this.tileX = tileX;
    this.tileY = tileY;
    this.callback = callback;
    type = 0;
    active = true;
    // Tile (1, 2) gives a centre of (250, 385).
    bounds = new Circle(tileX*100+150, tileY*130+125, COIN_RAD);
  }

  @Override
  public void pickUpExtra(){

  }

  @Override
  public void update(float delta) {
    if(!collected){
      pulse+=delta*90;
    }else{
      collectedScale -= (delta*2);
      if(collectedScale <= 0){
        collectedScale = 0;
        active = false;
      }
    }
  }

  @Override
  public void draw() {
    // Pulse advances 90 degrees per unit of delta, bobbing the sprite 3 up and down; collecting
    // lifts it by up to 40 as it shrinks.
    houseDefense.m.drawTexture(
            assets.sleepR,
            bounds.x,
            bounds.y + 15 + MathUtils.sinDeg(pulse) * 3+(1-collectedScale)*40,
            collectedScale * (0.95f + (MathUtils.sinDeg(pulse)) * 0.1f));
  }

  @Override
  void onTap(float x, float y) {
    if(!collected && bounds.contains(x, y)){
      houseDefense.g.playSound(assets.snooreS);
      houseDefense.sleep += 50;
      collected = true;
      if(callback != null) callback.onSleepCollected();
    }
  }
}
