/*
 * A boxing trap shown by a Spine skeleton on its tile. activateTrap starts the one-shot Attack
 * animation, then loops Idle and plays the sound, but does nothing while Attack is still running.
 * Damage lands only when the animation fires its attack event, hitting every enemy on the same
 * tile for 5.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;

public class TrapBoxing extends Trap {
  float delta;
  SpineObject spine;
  HouseDefense houseDefense;
  HouseDefenseAssets assets;
  SpriteBatch batch;

  public TrapBoxing(HouseDefense houseDefense, int tileX, int tileY, boolean upgrade){
    this.upgraded = upgrade;
    this.tileX = tileX;
    this.tileY = tileY;
    this.houseDefense = houseDefense;
    assets = houseDefense.a;
    batch = houseDefense.b;
    active = true;
    drawLevel = 2;
    spine = new SpineObject(houseDefense.g, assets.boxingData);
    spine.setAnimation("Idle", true);
    // Upgraded traps use the lvl_2 skin and, in update, run the skeleton at double speed, so
    // attacks land sooner.
    spine.setSkin(upgrade?"lvl_2":"lvl_1");
    spine.setPosition(tileX*100+150, tileY*130+115);
    spine.setListener(new SpineListener.Adapter(){
      @Override
      public void onEvent(String name){
        if(name.equals("attack")){
          attackEnemiesOnTile();
        }
      }
    });
  }

  public void attackEnemiesOnTile(){
    for(Enemy enemy : houseDefense.enemies){
      // Matches both tile coordinates, so enemies elsewhere in the row are untouched.
      if(enemy.tileY == tileY&&enemy.tileX == tileX){
        enemy.onTrapAttack(this, 5);
      }
    }
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    if(upgraded) spine.update(delta*2); else spine.update(delta);
  }

  @Override
  public void draw() {
    spine.draw();
  }

  @Override
  public void activateTrap() {
    if(!spine.isAnimationActive("Attack")){
      spine.setAnimation("Attack", false);
      spine.addAnimation("Idle", true);
      houseDefense.g.playSound(assets.box_trapS);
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
