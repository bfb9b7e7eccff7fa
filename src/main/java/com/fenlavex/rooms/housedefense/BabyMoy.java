/*
 * Baby sprite that sleeps in a crib tile; after 10 seconds of play outside capture and tutorial it
 * spawns a Sleep extra at its tile and waits for onSleepCollected before counting again. Picking
 * it up switches to the awake pose, setMoyMoving drives it while carried, and dropping it fades
 * alpha to 0, snaps it back to the crib, then fades back in. loadSpineData must run before
 * setTile, update or draw, since those use the spine object.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.utils.SpineObject;

public class BabyMoy implements SleepCallback {
    static final float SCL_SLEEP = 0.8f;
    static final float SCL_AWAKE = 0.7f;
    static final float OFFSET_Y = 0;

    boolean isReturning, sleepAvailable;
    int tileX, tileY;
    Vector2 pos = new Vector2();
    SpineObject spine;
    float sleepGenT;
    float alpha = 1, targetAlpha = 1;
    float delta;
    boolean inCrib;
    HouseDefense houseDefense;
    HouseDefenseAssets assets;
    SpriteBatch batch;

    public BabyMoy(HouseDefense houseDefense) {
        this.houseDefense = houseDefense;
        assets = houseDefense.a;
        batch = houseDefense.b;
    }

    public void loadSpineData() {
        spine = new SpineObject(houseDefense.g, assets.moyData);
        spine.setAnimation("sleep", true);
        spine.setSize(SCL_SLEEP);
    }

    public void setTile(int x, int y) {
        tileX = x;
        tileY = y;
        // Tile to world position, e.g. tile (2, 1) gives (350, 255).
        pos.x = x * 100 + 150;
        pos.y = y * 130 + 125 + OFFSET_Y;
        spine.setPosition(pos.x, pos.y);
        reset();
    }

    public void update(float delta) {
        this.delta = delta;
        spine.update(delta);
        if (!houseDefense.moyCaptured && !houseDefense.tutorial) {
            // sleepAvailable blocks a second Sleep until the first is collected.
            if (!isReturning && !sleepAvailable) {
                sleepGenT += delta;
                if (sleepGenT >= 10) {
                    sleepGenT = 0;
                    sleepAvailable = true;
                    houseDefense.extras.add(new Sleep(houseDefense, tileX, tileY, this));
                }
            }
        }
        if (isReturning) {
            updateAlpha();
        }
        spine.setPosition(pos.x, pos.y);
    }

    public void updateAlpha() {
        // Fade-in at one alpha unit per second; reaching the target ends the return.
        if (alpha < targetAlpha) {
            alpha += delta;
            if (alpha >= targetAlpha) {
                alpha = targetAlpha;
                isReturning = false;
            }
        } else if (alpha > targetAlpha) {
            alpha -= delta;
            if (alpha <= targetAlpha) {
                alpha = targetAlpha;
                // Revert to normal
                targetAlpha = 1;
                pos.x = tileX * 100 + 150;
                pos.y = tileY * 130 + 125 + OFFSET_Y;
                spine.setAnimation("sleep", true);
                spine.setSize(SCL_SLEEP);
                spine.setRotation(0);
                inCrib = true;
                spine.setFlipX(false);
            }
        }
    }

    void reset() {
        sleepGenT = 0;
        alpha = targetAlpha = 1;
        inCrib = true;
        isReturning = false;
        sleepAvailable = false;
        spine.setFlipX(false);
        spine.setRotation(0);
        spine.setAnimation("sleep", true);
        spine.setSize(SCL_SLEEP);
    }

    public void setMoyPickedUp(boolean pickedUp) {
        if (pickedUp) {
            spine.setSize(SCL_AWAKE);
            spine.setAnimation("awake", true);
            inCrib = false;
        } else {
            targetAlpha = 0;
            isReturning = true;
        }
    }

    public void setMoyMoving(float x, float y, float scl, boolean flipX) {
        // The scl argument is used as the drawing alpha.
        alpha = scl;
        pos.x = x;
        pos.y = y;
        spine.setFlipX(flipX);
        spine.setRotation(-30);
        spine.setSize(SCL_AWAKE);
        // Carrying the baby past x -100 or 900 ends the game with setGameOver(false).
        if (pos.x <= -100 || pos.x >= 900) {
            houseDefense.setGameOver(false);
        }
    }

    public void draw() {
        spine.getSkel().getColor().set(1, 1, 1, alpha);
        spine.draw();
    }

    @Override
    public void onSleepCollected() {
        // Called by the Sleep extra so the spawn timer can run again.
        sleepAvailable = false;
    }
}
