package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;

/**
 * A Spine skeleton with its animation state on track 0, drawn with the game's renderer. Spine
 * events and completed animations are passed on to the listener by name.
 */
public class SpineObject extends BaseClass {
    /** Frames per second of the animations, for frame numbers. */
    static final float FPS = 30;

    private Skeleton skel;
    private AnimationState state;
    private SpineListener listener;
    private float mix;
    public float size = 1;
    private boolean flipX;

    private final AnimationState.AnimationStateListener stateListener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            if (listener != null) listener.onEvent(event.getData().getName());
        }

        @Override
        public void complete(AnimationState.TrackEntry entry) {
            if (listener != null) listener.onComplete(entry.getAnimation().getName());
        }
    };

    public SpineObject(Game game, SkeletonData data) {
        super(game);
        setData(data);
    }

    /** Starts the animation, looping. */
    public SpineObject(Game game, SkeletonData data, String animation) {
        this(game, data);
        setAnimation(animation, true);
        pose();
    }

    public SpineObject(Game game, SkeletonData data, String animation, float x, float y) {
        this(game, data, animation);
        setPosition(x, y);
    }

    /** Mix is the default crossfade between animations, in seconds. */
    public SpineObject(Game game, SkeletonData data, String animation, float mix, String skin) {
        this(game, data);
        this.mix = mix;
        state.getData().setDefaultMix(mix);
        setSkin(skin);
        setAnimation(animation, true);
        pose();
    }

    /** Swaps in new skeleton data, keeping position, size, flip and listener. */
    public void setData(SkeletonData data) {
        float x = skel == null ? 0 : skel.getX(), y = skel == null ? 0 : skel.getY();
        skel = new Skeleton(data);
        AnimationStateData stateData = new AnimationStateData(data);
        stateData.setDefaultMix(mix);
        state = new AnimationState(stateData);
        state.addListener(stateListener);
        skel.setPosition(x, y);
        applyScale();
    }

    private void pose() {
        state.apply(skel);
        skel.updateWorldTransform();
    }

    public Skeleton getSkel() {
        return skel;
    }

    public void setListener(SpineListener listener) {
        this.listener = listener;
    }

    /** A looping animation that is already playing is left running, so this may be called every frame. */
    public void setAnimation(String name, boolean loop) {
        AnimationState.TrackEntry current = state.getCurrent(0);
        if (loop && current != null && current.getLoop() && current.getAnimation().getName().equals(name)) return;
        state.setAnimation(0, name, loop);
    }

    public void addAnimation(String name, boolean loop) {
        state.addAnimation(0, name, loop, 0);
    }

    public boolean isAnimationActive(String name) {
        AnimationState.TrackEntry current = state.getCurrent(0);
        return current != null && current.getAnimation().getName().equals(name);
    }

    /** True with no animation, or once the current one has played through (a loop: once). */
    public boolean isComplete() {
        AnimationState.TrackEntry current = state.getCurrent(0);
        return current == null || current.isComplete();
    }

    /** True while an animation loops or has not yet played through. */
    public boolean active() {
        AnimationState.TrackEntry current = state.getCurrent(0);
        return current != null && (current.getLoop() || !current.isComplete());
    }

    public void reset() {
        state.clearTracks();
        skel.setToSetupPose();
    }

    public float getAnimationDuration(String name) {
        return skel.getData().findAnimation(name).getDuration();
    }

    public int getAnimationFrame() {
        AnimationState.TrackEntry current = state.getCurrent(0);
        return current == null ? 0 : (int) (current.getAnimationTime() * FPS);
    }

    public void setAnimationFrame(int frame) {
        AnimationState.TrackEntry current = state.getCurrent(0);
        if (current != null) current.setTrackTime(frame / FPS);
    }

    public void setAnimationTimeScale(float scale) {
        AnimationState.TrackEntry current = state.getCurrent(0);
        if (current != null) current.setTimeScale(scale);
    }

    public void setSkin(String name) {
        skel.setSkin(name);
        skel.setSlotsToSetupPose();
    }

    public void setSlotColor(String slot, Color color) {
        skel.findSlot(slot).getColor().set(color);
    }

    public void setPosition(float x, float y) {
        skel.setPosition(x, y);
        skel.updateWorldTransform();
    }

    public void setPosition(Vector2 position) {
        setPosition(position.x, position.y);
    }

    public void setX(float x) {
        setPosition(x, skel.getY());
    }

    public void setY(float y) {
        setPosition(skel.getX(), y);
    }

    public float getX() {
        return skel.getX();
    }

    public float getY() {
        return skel.getY();
    }

    public void setSize(float size) {
        this.size = size;
        applyScale();
    }

    /** Mirrors the skeleton; independent of the size. */
    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
        applyScale();
    }

    private void applyScale() {
        skel.setScale(flipX ? -size : size, size);
        skel.updateWorldTransform();
    }

    /** Rotates the root bone; the world transform is refreshed by the next update. */
    public void setRotation(float degrees) {
        skel.getRootBone().setRotation(degrees);
    }

    public void setRotation(float degrees, String bone) {
        skel.findBone(bone).setRotation(degrees);
    }

    public float getRotation(String bone) {
        return skel.findBone(bone).getRotation();
    }

    public void updateWorldTransform() {
        skel.updateWorldTransform();
    }

    public void update(float delta) {
        state.update(delta);
        pose();
    }

    /** Draws into the batch the caller has begun. */
    public void draw() {
        g.renderer.draw(b, skel);
    }

    /** For skeletons with meshes: pauses the caller's batch and draws with the polygon batch. */
    public void draw(SpriteBatch batch, PolygonSpriteBatch polyBatch) {
        batch.end();
        polyBatch.begin();
        g.renderer.draw(polyBatch, skel);
        polyBatch.end();
        batch.begin();
    }

    public void render(float delta) {
        update(delta);
        draw();
    }
}
