package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;

/**
 * Collectible diamond that bobs, spins through ten frames with a pause between spins, and on tap
 * is counted once, then rises and shrinks until inactive.
 */
public class Diamond extends Extras {
    protected static final float COIN_CD = 0.08f;

    public Diamond(HouseDefense room, float x, float y) {
        this.room = room;
        batch = room.b;
        assets = room.a;
        type = 1;
        active = true;
        bounds = new Circle(x, y, COIN_RAD);
    }

    HouseDefense room;
    float oscillate;
    float coinT, coinDelayT;
    int coinFrame;
    protected static final float COIN_RAD = 50;
    float collectedScale = 1;
    SpriteBatch batch;
    HouseDefenseAssets assets;

    @Override
    public void update(float delta) {
        // 90 degrees per second gives a 4-second bob of 3 units in draw.
        oscillate += 90 * delta;
        coinDelayT -= delta;
        if (coinDelayT <= 0) {
            coinT += delta;
        }
        // A frame every 0.08 s, so a spin of ten frames takes 0.8 s, then coinDelayT pauses it for
        // 3 s.
        if (coinT >= COIN_CD) {
            coinT = 0;
            coinFrame++;
            if (coinFrame > 9) {
                coinFrame = 0;
                coinDelayT = 3;
            }
        }

        if (collected) {
            // Shrinks over 0.5 s, then deactivates.
            collectedScale -= delta * 2;
            if (collectedScale <= 0) {
                collectedScale = 0;
                active = false;
            }
        }
    }

    @Override
    public void draw() {
        // As collectedScale falls to 0 the diamond rises up to 40 units.
        room.m.drawTexture(assets.diamondsR[coinFrame], bounds.x, bounds.y + MathUtils.sinDeg(oscillate) * 3 + 5 + (1 - collectedScale) * 40, collectedScale);
    }

    @Override
    public void pickUpExtra() {
        // Guard stops repeated taps from counting the same diamond again.
        if (collected) {
            return;
        }
        collected = true;
        // The pickup sound plays only while victoryDelay is 0.
        if (room.victoryDelay == 0) {
            room.g.playSound(assets.diamondS);
        }
        room.diamonds++;
        room.diamondsEarned++;
    }

    @Override
    void onTap(float x, float y) {
        if (bounds.contains(x, y)) {
            pickUpExtra();
        }
    }
}
