/*
 * Models a seesaw the player's pet can sit on at either end. The tween value is the plank angle.
 * It starts at ANGLE_LIM, and each jump bounces it to targetAngle, whose sign flips when the jump
 * completes, so the next jump swings back. update decides whether a free entry zone overlaps the
 * pet, grows or shrinks the button scale, and recomputes both seat points from the angle.
 * updateOnTeeter pins the pet to its seat and starts jumps on input. onEnter and onLeave keep the
 * side occupancy flags and the outdoor onTeeter state in step.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tweenable;

public class Teeter extends BaseClass {
    Outdoor outdoor;
    Rectangle playerBounds;
    Tweenable tween = new Tweenable();
    boolean available, jumping, playerRightSide;
    boolean leftOccupied, rightOccupied;
    Rectangle enterLeftBounds = new Rectangle(), enterRightBounds = new Rectangle();
    float centerX, buttonScale, targetAngle, enterLeftX, enterRightX;
    final static float CENTER_Y = 280;
    final static float ANGLE_LIM = 15;
    Vector2 leftSitPoint = new Vector2();
    Vector2 rightSitPoint = new Vector2();
    /**
     * -1 means no bot is on that side.
     */
    int botRightIndex = -1, botLeftIndex = -1;

    public Teeter(Game game, Outdoor outdoor, float centerX) {
        super(game);
        this.centerX = centerX;
        this.outdoor = outdoor;
        playerBounds = outdoor.bounds;
        tween.setX(ANGLE_LIM);
        this.targetAngle = tween.getX() * -1f;
        // The left zone spans centerX - 185 to centerX - 85 and the right zone centerX + 85 to
        // centerX + 185, both from y 200 to 340. Their midpoints are centerX ∓ 135.
        enterLeftBounds.set(centerX - 185, 200, 100, 140);
        enterRightBounds.set(centerX + 85, 200, 100, 140);
        enterLeftX = enterLeftBounds.x + enterLeftBounds.width / 2;
        enterRightX = enterRightBounds.x + enterRightBounds.width / 2;
    }

    TweenCallback callback = new TweenCallback() {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            onJumpComplete();
        }
    };

    void jump() {
        // jumping stays true until the default completion callback runs onJumpComplete.
        if (jumping) return;
        jumping = true;
        Tween.to(tween, 0, 1).ease(TweenEquations.easeOutBounce).setCallback(callback)
                .target(targetAngle).start(m.tweenManager);
    }

    protected void onJumpComplete() {
        targetAngle *= -1f;
        jumping = false;
    }

    public void update(float delta) {
        this.delta = delta;
        // available is recomputed every frame, so it is false whenever the pet is seated or
        // outside a free zone.
        available = false;
        if (!outdoor.onTeeter) {
            if ((!rightOccupied && Intersector.overlaps(enterRightBounds, outdoor.bounds)) ||
                    (!leftOccupied && Intersector.overlaps(enterLeftBounds, outdoor.bounds))) {
                available = true;
            }
        }
        updateTeeterBtnScl();
        // Seats lie 150 units from the pivot, offset 8 degrees along the plank. At angle 15 the
        // left seat is about 138 left and 59 below 280 (y ≈ 221), and the right seat about 149
        // right and 18 above (y ≈ 298).
        leftSitPoint.x = centerX - MathUtils.cosDeg(tween.getX() + 8) * 150;
        leftSitPoint.y = CENTER_Y - MathUtils.sinDeg(tween.getX() + 8) * 150;
        rightSitPoint.x = centerX + MathUtils.cosDeg(tween.getX() - 8) * 150;
        rightSitPoint.y = CENTER_Y + MathUtils.sinDeg(tween.getX() - 8) * 150;
    }

    void updateTeeterBtnScl() {
        // At 4 per second the button scale goes from 0 to full in 0.25 s.
        buttonScale += delta * (available || outdoor.onTeeter ? 1 : -1) * 4.0f;
        buttonScale = MathUtils.clamp(buttonScale, 0, 1);
    }

    void draw() {
        m.drawTexture(outdoor.teeterR[outdoor.theme], centerX, CENTER_Y, 1, tween.getX());
        m.drawTexture(outdoor.teeterSupportR[outdoor.theme], centerX, CENTER_Y - 28);
    }

    void debug(ShapeRenderer renderer) {
        renderer.rect(enterRightBounds.x, enterRightBounds.y, enterRightBounds.width, enterRightBounds.height);
        renderer.rect(enterLeftBounds.x, enterLeftBounds.y, enterLeftBounds.width, enterLeftBounds.height);
        renderer.setColor(Color.YELLOW);
        renderer.circle(leftSitPoint.x, leftSitPoint.y, 5);
        renderer.circle(rightSitPoint.x, rightSitPoint.y, 5);
    }

    boolean canJump(boolean right) {
        // At -15 the right seat is low, so only the right side may jump, and at +15 only the left.
        // Exact equality holds once the tween has finished on its target, and jump() still refuses
        // to start while jumping.
        return ((!jumping && tween.getX() == -ANGLE_LIM && right) ||
                (tween.getX() == ANGLE_LIM && !right));
    }

    public void updateOnTeeter() {
        if (playerRightSide) { // Are we on the right side?
            // Places the pet's bottom centre on its seat point.
            outdoor.bounds.setPosition(rightSitPoint.x - outdoor.bounds.width / 2, rightSitPoint.y);
        } else {
            outdoor.bounds.setPosition(leftSitPoint.x - outdoor.bounds.width / 2, leftSitPoint.y);
        }
        outdoor.pet.setRotation(0);
        outdoor.pet.spine.setRotation(tween.getX(), "root");

        if (outdoor.input.upPointer > -1) {
            if (canJump(playerRightSide)) {
                outdoor.input.onPressedButton(3); // Just for the button
                // The sound plays only on the press that starts a jump.
                if (!jumping) {
                    g.playSound(outdoor.teeterS);
                }
                jump();
            }
        }
    }

    public void onEnter() {
        // The right zone wins if both overlap, and the left side is chosen if neither does.
        // Occupancy is not rechecked here.
        if (playerRightSide = Intersector.overlaps(enterRightBounds, outdoor.bounds)) {
            rightOccupied = true;
        } else {
            leftOccupied = true;
        }
        outdoor.onTeeter = true;
        outdoor.onGround = false;
        outdoor.velY = 0;

        // A bot already on the opposite end gets a fresh 8 to 12 seconds in its current state.
        if (playerRightSide && botLeftIndex > -1) {
            outdoor.changeFriendsTimeInState(botLeftIndex, MathUtils.random(8f, 12f));
        } else if (!playerRightSide && botRightIndex > -1) {
            outdoor.changeFriendsTimeInState(botRightIndex, MathUtils.random(8f, 12f));
        }
    }

    public void onLeave() {
        // The side is read from playerRightSide as set by onEnter, and the root rotation is reset
        // so the pet stands upright.
        if (playerRightSide) {
            rightOccupied = false;
        } else {
            leftOccupied = false;
        }
        outdoor.onTeeter = false;
        outdoor.pet.spine.setRotation(0, "root");
    }
}
