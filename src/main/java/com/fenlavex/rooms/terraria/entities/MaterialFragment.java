/*
 * A material pickup that pops up from a point at a random upward angle and falls under gravity.
 * Overlapping the player adds its type to the inventory's material category and deactivates it.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory;

public class MaterialFragment extends PhysicalObject {
    private static final float SPEED = 250;
    private static final float SIZE = 35;

    private TextureRegion texture;

    private int type;

    public MaterialFragment(Terraria terraria, Vector2 center, int type){
        super(terraria, new Rectangle(center.x - SIZE / 2, center.y - SIZE / 2, SIZE, SIZE));
        this.type = type;
        texture = terraria.a.matR[type];

        // The angle lies between 54° and 126°, so the launch always goes upward, with horizontal
        // speed at most about 147 (250 × cos 54°).
        float angle = MathUtils.random(3 * MathUtils.PI / 10, 7 * MathUtils.PI / 10);
        velocity = new Vector2(SPEED * MathUtils.cos(angle), SPEED * MathUtils.sin(angle));
    }

    public void update(float delta){
        moveHorizontally(delta);

        moveVertically(delta);

        // No pickup happens while the player's immortalTimer is positive.
        if(g.player.immortalTimer <= 0 && Intersector.overlaps(bounds, g.player.bounds)){
            g.inventory.add(Inventory.Category.MAT, type);
            g.playSound(a.addInventoryS, 0.5f);
            active = false;
        }
    }

    public float getGravity(){
        return 15;
    }

    public void onGroundCollision(){
        // It stops sliding sideways once it lands.
        velocity.x = 0;
    }

    public void onHorizontalCollision(boolean right){
        velocity.x *= -1;
    }

    public void draw(){
        b.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void drawDebug(){
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
