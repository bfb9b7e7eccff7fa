/*
 * A coffee turret that shoots along its row. Each frame it keeps one target: the first enemy in
 * houseDefense.enemies on the same row that is alive, fully opaque and strictly between x 102 and
 * 698. While a target exists, the attacking animation keeps replaying and the skeleton faces the
 * target. Each shoot event adds a CoffeeShot at the splash bone. Upgraded traps use the lvl_2 skin
 * and update at double speed.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;

public class TrapCoffee extends Trap {
  float delta;
  SpineObject spine;
  HouseDefense houseDefense;
  HouseDefenseAssets assets;
  SpriteBatch batch;
  Enemy enemyToShoot;
  boolean shootingRight;
  Bone muzzle;

  public TrapCoffee(HouseDefense houseDefense, int tileX, int tileY, boolean upgrade){
    this.upgraded = upgrade;
    this.tileX = tileX;
    this.tileY = tileY;
    this.houseDefense = houseDefense;
    assets = houseDefense.a;
    batch = houseDefense.b;
    active = true;
    spine = new SpineObject(houseDefense.g, assets.coffeeData);
    spine.setAnimation("Idle", true);
    spine.setListener(new SpineListener.Adapter(){
      @Override
      public void onEvent(String name){
        if(name.equals("shoot")){
          fireProjectile();
        }
      }
    });
    spine.setSkin(upgrade?"lvl_2":"lvl_1");
    spine.setPosition(tileX*100+150, tileY*130+122);
    // Bone whose world position is the shot's starting point.
    muzzle = spine.getSkel().findBone("splash");
  }

  @Override
  public void update(float delta){
    this.delta = delta;
    if(!upgraded) spine.update(delta);
    else spine.update(delta*2);
    if(enemyToShoot == null){
      enemyToShoot = getEnemyToShoot();
    }else{
      updateFire();
      // Facing is set before the validity check, so on the frame a target is dropped it still
      // follows the old one.
      setShootingDirection(enemyToShoot.getX() > spine.getX());
      if(!enemyToShoot.alive||enemyToShoot.tileY != tileY
            ||!enemyWithinWalls(enemyToShoot.bounds.x)
            ||enemyToShoot.alpha < 1){
        enemyToShoot = getEnemyToShoot();
        // With no valid target left, the trap returns to looping Idle, and updateFire stops until
        // a new target appears.
        if(enemyToShoot == null) spine.setAnimation("Idle", true);
       }
    }
  }

  Enemy getEnemyToShoot(){
    for(Enemy e : houseDefense.enemies){
      if(e.tileY == tileY&&enemyWithinWalls(e.bounds.x)&&e.alive&&e.alpha == 1)
        return e;
    }
    return null;
  }

  public void updateFire(){
    if(!spine.isAnimationActive("attacking")){
      spine.setAnimation("attacking", false);
      spine.addAnimation("Idle", true);
    }
  }

  void setShootingDirection(boolean right){
    spine.setFlipX(right);
    shootingRight = right;
  }

  public void fireProjectile(){
    // A shoot event can fire after the target was lost; in that case no shot is made.
    if(enemyToShoot == null) return;
    houseDefense.g.playSound(assets.coffe_trapS);
    houseDefense.shots.add(new CoffeeShot(
            houseDefense, shootingRight, muzzle.getWorldX(), muzzle.getWorldY()));
  }

  @Override
  public void draw() {
    spine.draw();
  }

  @Override
  public void removeTrap() {
    active = false;
  }

  @Override
  public void activateTrap() {

  }

  @Override
  public void attackTrap(int dmg) {

  }

  boolean enemyWithinWalls(float tarX){
    // Exclusive bounds: x 102 or 698 is outside, 103 is inside.
    return tarX>102&&tarX<698;
  }
}
