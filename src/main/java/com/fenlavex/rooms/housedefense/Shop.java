/*
 * Runs the pre-level trap shop: the player fills five slots of houseDefense.trapsInventory (-1
 * marks an empty slot) with trap types 0 to 13, buys locked types with diamonds, and leaves by
 * tapping play once two or more slots are filled. Each frame, update copies the touch state. It
 * then runs either the scripted tutorial or the play, selection and slot-removal checks, in that
 * order. With all slots full, a tapped type waits in trapToSwap until a slot is freed. Leaving
 * starts a tween that slides the panel away before active turns false.
 */
package com.fenlavex.rooms.housedefense;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.Tweenable;

public class Shop {
  /**
   * Diamond price per trap type, indexed like trapCirc and trapUnlocked; types 0 and 1 cost
   * nothing and start unlocked.
   */
  protected static final int[] TRAP_COST ={
    0, 0, 10, 15,
    15, 15, 30, 30,
    18, 22, 22, 22,
    22, 22
  };
  /**
   * Filled slots, recounted after every change; play needs more than one.
   */
  private int trapsActive;
  float x, y, tweenX, delta;
  boolean tweenActive, justTouched, active;
  HouseDefenseAssets assets;
  SpriteBatch batch;
  HouseDefense houseDefense;
  Preferences prefs;
  Circle[] trapCirc = new Circle[14];
  /**
   * Type waiting for a free slot, highlighted in drawTrap; -1 means none.
   */
  private int trapToSwap = -1;
  boolean[] trapUnlocked ={
    true, true, false, false,
    false, false, false, false,
    false, false, false, false,
    false, false};

  Circle playCirc;
  Tweenable tween = new Tweenable();

  public Shop(final HouseDefense houseDefense){
    this.houseDefense = houseDefense;
    assets = houseDefense.a;
    prefs = houseDefense.prefs;
    active = true;
    batch = houseDefense.b;
    playCirc = new Circle(724,58,52);
    trapCirc[0] = new Circle(98,300,50);
    trapCirc[1] = new Circle(344,300,50);
    trapCirc[2] = new Circle(584,300,50);
    trapCirc[3] = new Circle(98,180,50);
    trapCirc[4] = new Circle(344,180,50);
    trapCirc[5] = new Circle(584,180,50);
    trapCirc[6] = new Circle(295,415,50);
    trapCirc[7] = new Circle(475,414,50);
    trapCirc[8] = new Circle(202,300,50);
    trapCirc[9] = new Circle(443,300,50);
    trapCirc[10] = new Circle(688,300,50);
    trapCirc[11] = new Circle(202,180,50);
    trapCirc[12] = new Circle(443,180,50);
    trapCirc[13] = new Circle(688,180,50);
  }

  /**
   * Steps 0, 1 and 2 ask for equipping trap 0, then trap 1, then pressing play, and each step
   * moves the hand pointer to the next target. A step whose trap is already equipped advances with
   * no tap, so tutStep can go from 0 to 2 in one call.
   */
  void updateTutorial(){
    if(houseDefense.tutStep == 0) {
      if(trapAlreadyEquipped(0)){
        houseDefense.tutStep++;
        houseDefense.setHandPosition(trapCirc[1].x, trapCirc[1].y);
      }
    }
    if(houseDefense.tutStep == 1) {
      if(trapAlreadyEquipped(1)){
        houseDefense.tutStep++;
        houseDefense.setHandPosition(playCirc.x, playCirc.y);
      }
    }
    if(justTouched){
      if(houseDefense.tutStep == 0&&trapCirc[0].contains(x, y)){
        houseDefense.tutStep++;
        equipTrap(0);
        houseDefense.setHandPosition(trapCirc[1].x, trapCirc[1].y);
      }else if(houseDefense.tutStep == 1&&trapCirc[1].contains(x, y)){
        houseDefense.tutStep++;
        equipTrap(1);
        houseDefense.setHandPosition(playCirc.x, playCirc.y);
      }else if(houseDefense.tutStep == 2&&playCirc.contains(x, y)){
        houseDefense.tutStep++;
        houseDefense.enableInput();
        setActive(false);
        houseDefense.g.playSound(assets.playS);
      houseDefense.setHandPosition(houseDefense.inv0.x+houseDefense.inv0.width/2,
        houseDefense.inv0.y+houseDefense.inv0.height/2);
      }
    }
    houseDefense.hand.update(delta);
  }

  void drawTutorial(){
    if(houseDefense.tutStep<3) houseDefense.hand.draw();
  }

  public void update(float delta){
    this.delta = delta;
    x = houseDefense.g.x;
    y = houseDefense.g.y;
    justTouched = houseDefense.m.justTouched;
    // A tween X of 0, 0.5 and 1 gives 800, 1200 and 1600, shifting the panel 0, 400 and 800 to the
    // right.
    tweenX = tween.getX()*800+800;
    if(houseDefense.tutorial){
      updateTutorial();
      return;
    }
    // Play is ignored while fewer than two traps are equipped; leaving also clears any pending
    // swap.
    if(!tweenActive&&justTouched&&playCirc.contains(x, y)){
      if(trapsActive > 1){
        houseDefense.enableInput();
        setActive(false);
        trapToSwap = -1;
        houseDefense.g.playSound(assets.playS);
      }
    }
    // Leaving sets tweenActive, so this return also keeps the play tap from reaching trap
    // selection or slot removal.
    if(tweenActive) return;
    selectTraps();
    removeTraps();
  }

  public void updateAmountOfTraps(){
    trapsActive = 0;
    for(int i = 0; i < 5; i++){
      if(houseDefense.trapsInventory[i] > -1) trapsActive++;
    }
  }

  public void removeTraps(){
    if(justTouched){
      if(houseDefense.inv0.contains(x, y)) removeInventory(0);
      else if(houseDefense.inv1.contains(x, y)) removeInventory(1);
      else if(houseDefense.inv2.contains(x, y)) removeInventory(2);
      else if(houseDefense.inv3.contains(x, y)) removeInventory(3);
      else if(houseDefense.inv4.contains(x, y)) removeInventory(4);
    }
  }

  /**
   * Emptying a slot drops the count below five, so a pending swap type can now be equipped;
   * equipTrap plays the pick sound itself.
   */
  public void removeInventory(int inv){
    houseDefense.trapsInventory[inv] = -1;
    updateAmountOfTraps();
    if(trapToSwap > -1){
      equipTrap(trapToSwap);
      trapToSwap = -1;
    }else houseDefense.g.playSound(assets.trap_pickS);
  }

  /**
   * Buying only unlocks the type and pays for it: with 20 diamonds, tapping type 2 leaves 10, and
   * a second tap equips it. A locked type the player can't afford ignores the tap.
   */
  public void selectTraps(){
    if(justTouched){
      for(int i = 0; i < 14; i++){
        if(trapCirc[i].contains(x, y)){
          if(trapUnlocked[i]) equipTrap(i);
          else if(houseDefense.diamonds >= TRAP_COST[i]){
            houseDefense.g.playSound(houseDefense.g.a.purchaseS);
            trapUnlocked[i] = true;
            houseDefense.diamonds -= TRAP_COST[i];
          }
        }
      }
    }
  }

  /**
   * When all slots are full, the type becomes the pending swap instead. A type already equipped is
   * not added twice; otherwise it takes the lowest empty slot.
   */
  public void equipTrap(int type){
    if(trapsActive >= 5){
      trapToSwap = type;
      return;
    }
    if(trapAlreadyEquipped(type)) return;
    for(int i = 0; i < 5; i++){
      if(houseDefense.trapsInventory[i] == -1){
        houseDefense.trapsInventory[i] = type;
        houseDefense.g.playSound(assets.trap_pickS);
        break;
      }
    }
    updateAmountOfTraps();
  }

  private boolean trapAlreadyEquipped(int type){
    for(int i = 0; i < 5; i++) if(houseDefense.trapsInventory[i] == type) return true;
    return false;
  }

  public void draw(){
    // Backdrop alpha fades from 0.8 to 0 as the panel slides out.
    houseDefense.m.drawOverlay(Color.BLACK, (1-tween.getX())*0.8f);
    // Play is drawn faded until two traps are equipped; the colour is reset next so the panels
    // stay opaque.
    if(trapsActive<2) batch.setColor(1, 1, 1, 0.4f);
    batch.draw(assets.playR, tweenX+678-800, 4);
    batch.setColor(1, 1, 1, 1);
    houseDefense.g.a.font.getData().setScale(0.3f);
    // Double panels hold types 0-5 on the left and 8-13 on the right, and two single panels on top
    // hold 6 and 7; all positions follow tweenX.
    batch.draw(assets.shopBkR, tweenX-760, 360-123);
      drawTrap(tweenX-740, 250, false, 0);
      drawTrap(tweenX-636, 250, false, 8);
    batch.draw(assets.shopBkR, tweenX-520, 360-123);
      drawTrap(tweenX-500, 250, false, 1);
      drawTrap(tweenX-396, 250, false, 9);
    batch.draw(assets.shopBkR, tweenX-275, 360-123);
      drawTrap(tweenX-255, 250, false, 2);
      drawTrap(tweenX-151, 250, false, 10);
    batch.draw(assets.shopBkR, tweenX-760, 360-243);
      drawTrap(tweenX-740, 130, false, 3);
      drawTrap(tweenX-636, 130, false, 11);
    batch.draw(assets.shopBkR, tweenX-520, 360-243);
      drawTrap(tweenX-500, 130, false, 4);
      drawTrap(tweenX-396, 130, false, 12);
    batch.draw(assets.shopBkR, tweenX-275, 360-243);
      drawTrap(tweenX-255, 130, false, 5);
      drawTrap(tweenX-151, 130, false, 13);
    batch.draw(assets.shopBkSingleR, tweenX-570, 359);
      drawTrap(tweenX-543, 372, false, 6);
    batch.draw(assets.shopBkSingleR, tweenX-390, 359);
      drawTrap(tweenX-363, 372, false, 7);
    if(houseDefense.tutorial) drawTutorial();
  }

  void drawTrap(float x, float y, boolean upgrade, int type){
    // Passing true draws nothing; equipped types are hidden, so only pickable types appear.
    if(upgrade) return;
    for(int i = 0; i < 5; i++){
      if(houseDefense.trapsInventory[i] == type) return;
    }
    batch.draw(trapToSwap == type?assets.trapsBoxHLR: assets.trapsBoxR, x, y+10);
    houseDefense.m.drawTexture(assets.trapR[type], x+39, y+55, 0.8f);
    if(!trapUnlocked[type]){
      batch.draw(houseDefense.a.trapsPriceR, x+8, y+5);
      houseDefense.g.a.font.draw(batch, Integer.toString(
        TRAP_COST[type]), x-59, y+27, 200, Align.center, false);
      houseDefense.m.drawTexture(assets.diamondsR[0], x+69, y+24, 0.6f);
    }
  }

  /**
   * True shows the shop at once. False sets levelInfoT to 3.2 and tweens X to 1 over a duration of
   * 1; only at the end do tweenActive and active turn false, so input stays blocked while the
   * panel slides.
   */
  public void setActive(boolean b){
    if(b){
      tween.setX(0);
      active = true;
    }else{
      houseDefense.levelInfoT = 3.2f;
      tweenActive = true;
      Tween.to(tween, 0, 1).target(1).setCallback(new TweenCallback(){
        @Override public void onEvent(int type, BaseTween<?> source){
          tweenActive = false;
          active = false;
        }
      }).start(houseDefense.m.tweenManager);
    }
  }
}
