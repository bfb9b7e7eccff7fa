/*
 * Builds a crawler that patrols its map rectangle with HorizontalEnemy's movement, at the map's
 * "speed" plus two per level. hit makes it non-solid and stationary and starts a death animation,
 * whose fade update then runs down until the worm turns inactive. destroyed scores at the box
 * centre instead of its top. draw pushes alpha, facing, rotation and position into the Spine
 * skeleton each frame.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * Crawls along its map rectangle at the "speed" property. One stomp kills it: it plays "dead"
 * and fades out over a second.
 */
public class Worm extends HorizontalEnemy {
    float WIDTH = 50, HEIGHT = 25;
    float alpha = 1;
    boolean dead;
    Skeleton skel;
    AnimationState state;

    public Worm(Platformer g, MapObject object) {
        super(g, object);
        Rectangle rect = ((RectangleMapObject) object).getRectangle();
        startPoint = rect.x;
        // Keeps the worm's right edge inside the rectangle: x 100 and width 300 give an end point
        // of 350, so the box spans 350 to 400.
        endPoint = rect.x + rect.width - WIDTH;
        boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);
        // A "speed" of "40" at level 3 gives 46. Without the property, parseFloat gets null and
        // throws.
        speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + g.level * 2;
        skel = new Skeleton(a.wormData);
        state = new AnimationState(new AnimationStateData(a.wormData));
        state.setAnimation(0, "walk", true);
        solid = true;
    }

    @Override
    public void hit() {
        solid = false;
        dead = true;
        speed = 0;
        state.setAnimation(0, "dead", false);
        g.playSound(a.worm_deathS, 1);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 50);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        state.update(delta);
        // While flying, both movement and the death fade wait.
        if (flying) return;
        moveHorizontal();
        // alpha falls by delta each frame, so a dead worm fades out over one second, then turns
        // inactive.
        if (dead && (alpha -= delta) <= 0) {
            alpha = 0;
            active = false;
        }
    }

    @Override
    public void destroyed(float knockback, float power) {
        super.destroyed(knockback, power);
        // Scores at the box centre, where hit scores at its top.
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.worm_deathS, 1);
    }

    @Override
    public void draw() {
        skel.getColor().a = alpha;
        // The skeleton is mirrored while moving right.
        skel.setScaleX(moveRight ? -1 : 1);
        skel.getRootBone().setRotation(rotation);
        skel.setPosition(boundingBox.x + boundingBox.width / 2, boundingBox.y);
        state.apply(skel);
        skel.updateWorldTransform();
        g.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
