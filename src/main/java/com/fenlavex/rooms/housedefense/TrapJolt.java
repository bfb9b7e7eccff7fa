/*
 * An electric trap shown by a Spine skeleton. activateTrap starts the one-shot Attacking
 * animation, then loops Idle, and ignores calls while Attacking still runs. Each shock event from
 * the animation plays the electricity sound and hits every enemy on the same tile for 7.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;

public class TrapJolt extends Trap {
  float delta;
  SpineObject spine;
  HouseDefense houseDefense;
  HouseDefenseAssets assets;
  SpriteBatch batch;

  public TrapJolt(HouseDefense houseDefense, int tileX, int tileY, boolean upgrade){
    this.upgraded = upgrade;
    this.tileX = tileX;
    this.tileY = tileY;
    this.houseDefense = houseDefense;
    assets = houseDefense.a;
    batch = houseDefense.b;
    active = true;
    spine = new SpineObject(houseDefense.g, assets.joltData);
    spine.setAnimation("Idle", true);
    spine.setListener(new SpineListener.Adapter(){
      @Override
      public void onEvent(String name){
        if(name.equals("shock")){
          attackEnemiesOnTile();
        }
      }
    });
    // Upgraded traps only get the lvl_2 skin; update keeps normal speed.
    spine.setSkin(upgrade?"lvl_2":"lvl_1");
    spine.setPosition(tileX*100+150, tileY*130+122);
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    spine.update(delta);
  }

  public void attackEnemiesOnTile(){
    // The sound plays on every shock event, even when no enemy stands on the tile.
    houseDefense.g.playSound(assets.electricityS);
    for(Enemy enemy : houseDefense.enemies){
      if(enemy.tileY == tileY&&enemy.tileX == tileX){
        enemy.onTrapAttack(this, 7);
      }
    }
  }

  @Override
  public void draw() {
    spine.draw();
  }

  @Override
  public void activateTrap() {
    if(!spine.isAnimationActive("Attacking")){
      spine.setAnimation("Attacking", false);
      spine.addAnimation("Idle", true);
    }
  }

  @Override
  public void removeTrap() {
    active = false;
  }

  @Override
  public void attackTrap(int dmg) {
    
  }
}
