/*
 * A gravity-free vehicle driven by impulses. Each move method sets one axis to ±SPEED, and update
 * decays that axis toward zero at SPEED per second, so a single press coasts for one second. While
 * it is moving or airborne, a looping swoosh plays and the blades animate. The body leans while
 * the horizontal speed is full, and draw and getPlayerRotation mirror the lean to match
 * flyingRight.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class Helicopter extends Vehicle {
    private static final float WIDTH = 70, HEIGHT = 88;
    private static final float SPEED = 200;
    private static final float MAX_ROTATION = 20;

    public float rotation;

    private boolean flyingRight = true;
    private boolean playingSound;
    private float bladeTimer;

    public Helicopter(Terraria terraria, Vector2 pos){
        super(terraria, new Rectangle(pos.x, pos.y, WIDTH, HEIGHT));
    }

    public void update(float delta){
        // The playingSound flag starts the loop only once instead of every frame.
        if(velocity.x != 0 || velocity.y != 0 || !onGround){
            bladeTimer += delta;
            if(!playingSound){

                g.g.loopSound(g.g.a.swoshS, 0.5f);
                playingSound = true;
            }
        } else {
            g.g.a.swoshS.stop();
            playingSound = false;
        }

        // The speed equals SPEED only on frames where a move method set it before this decay, so
        // the lean grows at 20° per second while moving is held, reaching -20 after 1 s, then
        // eases back to 0.
        if(Math.abs(velocity.x) == SPEED) rotation = Math.max(rotation - MAX_ROTATION * delta, -MAX_ROTATION);
        else rotation = Math.min(rotation + MAX_ROTATION * delta, 0);

        // Clamping at zero stops the decay from overshooting into the opposite direction.
        if(velocity.x > 0) velocity.x = Math.max(velocity.x - SPEED * delta, 0);
        else if(velocity.x < 0) velocity.x = Math.min(velocity.x + SPEED * delta, 0);

        if(velocity.y > 0) velocity.y = Math.max(velocity.y - SPEED * delta, 0);
        else if(velocity.y < 0) velocity.y = Math.min(velocity.y + SPEED * delta, 0);

        moveHorizontally(delta);

        moveVertically(delta);
    }

    public float getGravity(){
        return 0;
    }

    public void onGroundCollision(){}

    public void onHorizontalCollision(boolean right){}

    public Vector2 getPlayerPosition(){
        // The rider's seat is 35 to the right of and 18 above the bounds' bottom-left corner.
        return new Vector2(bounds.x + 35, bounds.y + 18);
    }

    public float getPlayerRotation(){
        return flyingRight ? rotation : -rotation;
    }

    public void draw(){
        // Blade frames alternate every 0.1 s of bladeTimer, with region 1 shown for the second
        // half of each 0.2 s cycle. The two frames use different x offsets, 62 and 37.
        if(bladeTimer % 0.2f > 0.1f) b.draw(g.a.helicopterBladesR[1], bounds.x - 62, bounds.y + 98, g.a.helicopterBladesR[1].getRegionWidth() / 2f, -55, g.a.helicopterBladesR[1].getRegionWidth(), g.a.helicopterBladesR[1].getRegionHeight(), flyingRight ? 1 : -1, 1, flyingRight ? rotation : -rotation);
        else b.draw(g.a.helicopterBladesR[0], bounds.x - 37, bounds.y + 98, g.a.helicopterBladesR[0].getRegionWidth() / 2f, -55, g.a.helicopterBladesR[0].getRegionWidth(), g.a.helicopterBladesR[0].getRegionHeight(), flyingRight ? 1 : -1, 1, flyingRight ? rotation : -rotation);
        b.draw(g.a.helicopterR, bounds.x - 50, bounds.y - 2, 85, 51, g.a.helicopterR.getRegionWidth(), g.a.helicopterR.getRegionHeight(), flyingRight ? 1 : -1, 1, flyingRight ? rotation : -rotation);
    }

    public void moveRight(){
        velocity.x = SPEED;
        flyingRight = true;
    }

    public void moveLeft(){
        velocity.x = -SPEED;
        flyingRight = false;
    }

    /**
     * Clearing onGround keeps the blades and sound running even after the vertical speed decays to
     * zero.
     */
    public void moveUp(){
        velocity.y = SPEED;
        onGround = false;
    }

    public void moveDown(){
        velocity.y = -SPEED;
    }

    public void stopRiding(){
        g.g.a.swoshS.stop();
    }
}
