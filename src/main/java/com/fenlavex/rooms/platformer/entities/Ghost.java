/*
 * Moves a ghost enemy between x bounds from its map rectangle with the base enemy's velocity,
 * movement and player check, and draws it as a Spine skeleton playing a looping float animation.
 * The animation keeps running while flying, though movement stops; destroying it scores 100 at its
 * centre.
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
 * Floats back and forth across its map rectangle at the "speed" property, bobbing, and passes
 * through walls. It can't be stomped: touching it costs a life unless the player is invincible.
 */
public class Ghost extends HorizontalEnemy {
    float WIDTH = 45, HEIGHT = 50;
    Skeleton skel;
    AnimationState state;

    public Ghost(Platformer g, MapObject object) {
        super(g, object);
        Rectangle rect = ((RectangleMapObject) object).getRectangle();
        startPoint = rect.x;
        // The 45-wide box stops with its right edge on the rectangle's right edge.
        endPoint = rect.x + rect.width - WIDTH;
        boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);
        speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + g.level * 2;
        skel = new Skeleton(a.ghostData);
        state = new AnimationState(new AnimationStateData(a.ghostData));
        state.setAnimation(0, "float", true);
        solid = false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Advanced before the flying check, so the float animation keeps playing while flying.
        state.update(delta);
        if (flying) return;
        updateVelocity();
        moveHorizontal();
        checkPlayerCollision();
    }

    @Override
    public void destroyed(float knockback, float power) {
        super.destroyed(knockback, power);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
        g.playSound(a.ghost_deathS, 1);
    }

    @Override
    public void draw() {
        skel.getColor().a = .8f;
        skel.setScaleX(moveRight ? -1 : 1);
        skel.getRootBone().setRotation(rotation);
        // Anchors the skeleton at the bottom centre of the box.
        skel.setPosition(boundingBox.x + boundingBox.width / 2, boundingBox.y);
        // The animation is applied and the world transform recomputed only after scale, rotation
        // and position are set, so the draw uses this frame's pose.
        state.apply(skel);
        skel.updateWorldTransform();
        g.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
