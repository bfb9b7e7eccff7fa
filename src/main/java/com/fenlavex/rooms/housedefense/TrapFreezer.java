/*
 * A freezer trap: a Spine skeleton looping idle, with a chilly particle effect loaded from
 * internal files for each instance. activateTrap hits every enemy on its tile for 3 at once, with
 * no animation event in between. The particles are drawn separately through drawInFront, so the
 * caller can layer them over other sprites. removeTrap disposes the effect, so it must not be
 * updated or drawn after that.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.utils.SpineObject;

public class TrapFreezer extends Trap {
  float delta;
  SpineObject spine;
  HouseDefense houseDefense;
  HouseDefenseAssets assets;
  SpriteBatch batch;
  ParticleEffect chilly;

  public TrapFreezer(HouseDefense houseDefense, int tileX, int tileY, boolean upgrade){
    this.upgraded = upgrade;
    this.tileX = tileX;
    this.tileY = tileY;
    this.houseDefense = houseDefense;
    assets = houseDefense.a;
    batch = houseDefense.b;
    active = true;

    spine = new SpineObject(houseDefense.g, assets.freezerData);
    // The upgrade flag only picks the skin; update runs at normal speed either way.
    spine.setSkin(upgrade?"lvl_2":"lvl_1");
    spine.setAnimation("idle", true);
    spine.setPosition(tileX*100+150, tileY*130+123);

    chilly = new ParticleEffect();
    chilly.load(Gdx.files.internal("rooms/housedefense/freezer/chilly"),
            Gdx.files.internal("rooms/housedefense/freezer"));
    // The particles are offset by (-35, +4) from the skeleton's position.
    chilly.setPosition(spine.getX()-35, spine.getY()+4);
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    spine.update(delta);
    chilly.update(delta);
  }

  public void attackEnemiesOnTile(){
    for(Enemy enemy : houseDefense.enemies){
      if(enemy.tileY == tileY&&enemy.tileX == tileX){
        enemy.onTrapAttack(this, 3);
      }
    }
  }

  @Override
  public void draw() {
    spine.draw();
  }

  void drawInFront(){
    chilly.draw(batch);
  }

  @Override
  public void activateTrap() {
    attackEnemiesOnTile();
  }

  @Override
  public void removeTrap() {
    active = false;
    chilly.dispose();
  }

  @Override
  public void attackTrap(int dmg) {

  }
}
