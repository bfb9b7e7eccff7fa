/*
 * A walking enemy drawn with a Spine skeleton. Each update either fades a dead elephant out or
 * moves a live one, then pins the skeleton to the bottom centre of its bounds. hit() makes it
 * non-solid, starts the "dead" animation and drops coins. The nested spawner places one on cave
 * tiles, facing toward the player's column.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;

public class Elephant extends Enemy {
    private static final float SPEED = 100;
    private static final float WIDTH = 40, HEIGHT = 45;
    private static final float SCALE = 0.75F;

    private SpineObject spine;
    private float deathTimer;

    /**
     * The skeleton's X scale is negative when facing right, so its sign is always opposite to
     * velocity.x's; switchDirection flips both together to keep that pairing.
     */
    public Elephant(Terraria terraria, Vector2 pos, boolean initRight, String skin){
        super(terraria, new Rectangle(pos.x, pos.y, WIDTH, HEIGHT));
        spine = new SpineObject(terraria.g, terraria.a.elephantData, "walking", 0, skin);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        spine.getSkel().setScale(initRight ? -SCALE : SCALE, SCALE);
        // Holds the "dead" animation length in seconds, so the fade ends as the animation does;
        // for example, a 2 s animation loses 0.5 alpha per second.
        deathTimer = spine.getAnimationDuration("dead");

        velocity.x = initRight ? SPEED : -SPEED;
    }

    public void update(float delta){
        if(!solid){
            // If deathTimer is zero, alpha becomes -Infinity or NaN, and either way active turns
            // false at once.
            alpha -= delta/deathTimer;
            active = alpha > 0;
        } else {
            moveHorizontally(delta);

            moveVertically(delta);
        }

        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        // The animation runs three times faster while airborne.
        spine.update(delta * (onGround ? 1 : 3));
    }

    public static class ElephantSpawner extends Spawner {
        String skin;
        public ElephantSpawner(Terraria terraria, String skin) {
            super(terraria);
            this.skin = skin;
        }

        public PhysicalObject spawn(int x, int y) {
            // initRight is true when the spawn column is left of the player, so the elephant
            // starts walking toward the player.
            return new Elephant(g, new Vector2(g.th.getPosXFromTileX(x), g.th.getPosYFromTileY(y)), x < g.player.tileX, skin);
        }

        public boolean shouldSpawn(int x, int y){
            // This needs the 3-wide row from x-1 at y to be unblocked cave, the tile at (x, y-1)
            // to be blocked, and the 1-by-4 area from (x, y+1) to be cave.
            return nonBlockedTiles(x - 1, y, 3, 1) && caveTiles(x - 1, y, 3, 1) && blockedTiles(x, y - 1, 1, 1) && caveTiles(x, y + 1, 1, 4);
        }
    }

    public float getGravity(){
        return 25;
    }

    public void onGroundCollision(){}

    public void onHorizontalCollision(boolean right){
        switchDirection();
    }

    public void hit(){
        solid = false;
        spine.setAnimation("dead", false);
        g.playSound(a.elephant_deathS, 1);

        g.addCoins(bounds.x + bounds.width / 2, bounds.y + bounds.height, 2);
    }

    public void playerCollision(boolean right){
        // This turns only when moving against the contact side, so afterwards it moves right when
        // right is true and left when it is false.
        if(right == velocity.x < 0) switchDirection();

        g.playSound(a.elephant_deathS, 1);

        // Clearing onGround makes the next update treat it as airborne, which also speeds up the
        // animation.
        velocity.y = 300;
        onGround = false;
    }

    public void switchDirection(){
        velocity.x *= -1;
        spine.getSkel().setScaleX(spine.getSkel().getScaleX() * -1);
    }

    public void draw(){
        spine.getSkel().getColor().a = alpha;

        spine.draw();
    }

    public void drawDebug(){
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
