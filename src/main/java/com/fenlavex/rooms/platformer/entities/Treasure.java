/*
 * Places a chest from a rectangle map object and opens it on the first frame a living player's box
 * overlaps its own, with a sound and 1000 points. Its Spine animation state drives the rest: a
 * listener reports the level complete when the one-shot "open" track finishes. save and reset
 * carry the opened flag across a checkpoint, update advances the animation before testing contact,
 * and draw applies that state to the skeleton before rendering.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.SavableDynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * The chest at a level's end. Touching it opens it for a bonus, and the level is complete once
 * its "open" animation has played.
 */
public class Treasure extends SavableDynamicObject {
    public Rectangle boundingBox = new Rectangle();
    Skeleton skel;
    AnimationState state;
    boolean opened, openedAtCheckpoint;

    public Treasure(final Platformer platformer, MapObject object) {
        super(platformer);
        Rectangle rect = ((RectangleMapObject) object).getRectangle();
        // The chest stands on the bottom edge of its map rectangle, one tile wide.
        boundingBox.set(rect.x, rect.y, 70, 70);
        skel = new Skeleton(assets.treasureData);
        // Half the 70-wide box, so the skeleton sits at the box's bottom centre.
        skel.setPosition(rect.x + 35, rect.y);
        state = new AnimationState(new AnimationStateData(assets.treasureData));
        state.setAnimation(0, "idle", true);
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The looping "idle" track also fires complete on every cycle; the name test keeps
                // that from ending the level.
                if (entry.getAnimation().getName().equals("open")) platformer.levelCompleted();
            }
        });
    }

    public void save() {
        openedAtCheckpoint = opened;
    }

    public void reset() {
        opened = openedAtCheckpoint;
        // Only idle loops; an opened chest gets the one-shot "open".
        state.setAnimation(0, opened ? "open" : "idle", !opened);
    }

    @Override
    public void update(float delta) {
        state.update(delta);
        // The opened flag makes this fire once, until reset restores false.
        if (!opened && platformer.player.alive && boundingBox.overlaps(platformer.player.boundingBox)) {
            opened = true;
            state.setAnimation(0, "open", false);
            platformer.playSound(assets.treasureS, 1);
            // Points appear at the box's top centre; for a rectangle at (100, 200) that is (135,
            // 270).
            platformer.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 1000);
        }
    }

    @Override
    public void draw() {
        state.apply(skel);
        skel.updateWorldTransform();
        platformer.renderer.draw(batch, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
