/*
 * Simulates one basketball in the outdoor room: gravity, bounces off world edges at x -2000 and
 * 1792 and the floor at y 170, and rim hits on the hoop's left and right edges. A pass through the
 * net bottom scores 2 coins, and contact with the player's bounds launches the ball. Balls that
 * are not the player's are placed by friendKicked and fade out after resting. Outdoor supplies the
 * player bounds, hoop shapes, theme textures and the player's motion values used for launch
 * strength.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Coin;

public class Ball extends BaseClass {

    /**
     * Set on launch; it blocks a second launch until the ball leaves the player.
     */
    boolean ballShot;
    float ballShotT;
    float bouncedLeftT;
    float bouncedRightT;
    float playSoundCD;
    int index;

    Circle ballBounds = new Circle();
    float velX, velY, rot, rotSpd;
    float inactiveT, alphaMult;

    Outdoor outdoor;

    boolean playerBall;
    /**
     * scored blocks repeat scoring until the ball, once allowed to score, rises above 410.
     */
    boolean ableToScore;
    boolean scored;

    Rectangle playerBounds;

    Ball(Game game, Outdoor outdoor, float x, float y, int index, boolean playerBall) {
        super(game);
        this.playerBall = playerBall;
        this.outdoor = outdoor;
        this.index = index;
        ballBounds.set(x, y, 21);
        playerBounds = outdoor.bounds;
    }

    void update(float delta) {
        this.delta = delta;
        rot += rotSpd * delta * 10;
        ballBounds.x += velX * delta;
        ballBounds.y += velY * delta;

        // Gravity is 60 * 25 = 1500 units per second squared.
        velY -= (60 * delta) * 25;
        if (ballBounds.x > 1792 - ballBounds.radius) {
            velX *= -0.8f;
            rotSpd *= -.5f;
            ballBounds.x = 1792 - ballBounds.radius;
        }
        if (ballBounds.x < -2000 + ballBounds.radius) {
            velX *= -0.8f;
            rotSpd *= -.5f;
            ballBounds.x = -2000 + ballBounds.radius;
        }
        if (ballBounds.y < 170 + ballBounds.radius) {
            ableToScore = true;
            // A fast fall keeps 70% of its speed, so -600 becomes 420; a slow one keeps 50%, so
            // -200 becomes 100 and -100 becomes 50, which the next check zeroes.
            velY = velY < -400 ? -0.7f * velY : (velY *= -.5f);
            velX *= 0.7f;
            ballBounds.y = 170 + ballBounds.radius;
            rotSpd = -velX * 0.2f;
            if (velY < 80)
                velY = 0;
            if (Math.abs(velX) < 5)
                velX = 0;
        }
        bouncedLeftT -= delta;
        // bouncedLeftT gives a 0.15 s cooldown so one contact is not reflected on every frame.
        if (Intersector.overlaps(ballBounds, outdoor.basketGoalLeft) && bouncedLeftT < 0) {
            bouncedLeftT = .15f;
            outdoor.hoopShaker.shake(1, 1);
            g.playSound(a.rimS, 1);
            // A slow falling ball gets 120 extra horizontal speed so it does not settle on the
            // rim.
            if (Math.abs(velX) < 120 && velY < 0) {
                velX += velX > 0 ? 120 : -120;
            }
            if (velX > 0) {
                // The ball bounces away from the rim edge: moving right at 200 while left of the
                // rim x gives -120, and right of it keeps +60.
                velX *= ((ballBounds.x > outdoor.basketGoalLeft.x) ? .3f : -.6f);
            } else {
                velX *= ((ballBounds.x > outdoor.basketGoalLeft.x) ? -.3f : .6f);
            }
            velY *= -.3f;
        }
        bouncedRightT -= delta;
        if (Intersector.overlaps(ballBounds, outdoor.basketGoalRight) && bouncedRightT < 0) {
            bouncedRightT = .15f;
            outdoor.hoopShaker.shake(1, 1);
            g.playSound(a.rimS, 1);
            if (Math.abs(velX) < 120 && velY < 0) {
                velX += velX > 0 ? 120 : -120;
            }
            if (velX < 0) {
                velX *= ((ballBounds.x > outdoor.basketGoalRight.x) ? -.6f : .3f);
            } else {
                velX *= ((ballBounds.x > outdoor.basketGoalRight.x) ? .6f : -.3f);
            }
            velY *= -.3f;
        }

        // Requiring y below 389 means only a ball passing through the bottom of the net counts.
        if (Intersector.overlaps(ballBounds, outdoor.basketGoalBottom) && !scored && ballBounds.y < 379 + 10) {
            scored = true;
            ableToScore = false;
            outdoor.hoopShaker.shake(1.5f, 1);
            g.playSound(a.coinS);
            g.playSound(a.basketball_netS, 1);
            g.addCoins(2);
            for (int i = 0; i < 2; i++)
                g.coinArray.add(new Coin(g, ballBounds.x, ballBounds.y));
        }
        // Scoring rearms once the ball rises above 410 after a floor bounce or launch.
        if (ballBounds.y > 400 + 10 && ableToScore)
            scored = false;

        boolean bounced = Intersector.overlaps(ballBounds, playerBounds);
        boolean aboveCenter = ballBounds.y > playerBounds.y + playerBounds.height / 2;
        boolean isLeft = ballBounds.x < playerBounds.x + playerBounds.width / 2;
        float xDif = Math.abs(ballBounds.x - (playerBounds.x + playerBounds.width / 2));
        if (bounced && !ballShot) {
            // mult is the offset from the player's centre over the player's width; width 100 with
            // offset 40 gives 0.4, so edge hits fly further sideways.
            float mult = xDif / playerBounds.width;
            float xVel, yVel;
            xVel = (300 + MathUtils.random(50)) * mult * Math.max(0.3f, outdoor.absDeltaX / 4.4f);

            // The vertical multiplier has a floor of 0.8 while the player moves horizontally and
            // 0.4 otherwise.
            yVel = (550 + MathUtils.random(100)) * (outdoor.absDeltaX > 0 ? Math.max(0.8f, outdoor.absDeltaY / 5.4f) : Math.max(0.4f, outdoor.absDeltaY / 5.4f));

            // Near either world edge, fixed speeds replace the motion-scaled ones.
            if ((isLeft && playerBounds.x < -1900) || (!isLeft && playerBounds.x + playerBounds.width > 1692)) {
                xVel = (200 + MathUtils.random(50));
                yVel = (500 + MathUtils.random(100));
            }

            ableToScore = true;
            // The ball goes away from the side of the player it hit, and a hit on the lower half
            // gives only 70% lift.
            if (aboveCenter) {
                velX = isLeft ? -xVel : xVel;
                velY = yVel;
            } else {
                velX = isLeft ? -xVel : xVel;
                velY = yVel * .7f;
            }

            // playSoundCD limits hit sounds to one per 0.3 s.
            if (playSoundCD < 0) {
                g.playSound(a.basketS[MathUtils.random(2)], 1);
                playSoundCD = .3f;
            }

            rotSpd = -velX * 0.2f;
            ballShotT = 0;
            ballShot = true;
        }
        if (ballShot) {
            ballShotT += delta;
            // The shot ends when contact breaks, or after 0.5 s of contact while
            // outdoor.playerDeltaX is positive.
            if (!bounced || ballShotT > .5f && outdoor.playerDeltaX > 0) {
                ballShot = false;
            }
        }
        playSoundCD -= delta;
        if (!playerBall)
            updateFriend();
    }

    /**
     * inactiveT grows only while the ball is fully at rest. After 2.5 s, alphaMult falls at 2 per
     * second; otherwise it rises, clamped to 0..1.
     */
    private void updateFriend() {
        if (velX == 0 && velY == 0)
            inactiveT += delta;

        alphaMult += (inactiveT >= 2.5f ? -delta : delta) * 2;
        alphaMult = MathUtils.clamp(alphaMult, 0, 1);
    }

    /**
     * Resetting inactiveT makes a kicked friend ball fade back in.
     */
    void friendKicked(float x, float y, float xVel, float yVel, boolean sound) {
        velX = xVel;
        velY = yVel;
        inactiveT = 0;
        ballBounds.x = x;
        ballBounds.y = y;
        rotSpd = -velX * 0.2f;
        if (sound)
            g.playSound(a.basketS[MathUtils.random(2)], .5f);
    }

    void debug(ShapeRenderer renderer) {
        renderer.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
    }

    void draw() {
        // A friend ball is drawn at no more than half opacity.
        if (!playerBall)
            b.setColor(1, 1, 1, alphaMult * .5f);

        m.drawTexture(outdoor.ballR[outdoor.theme], ballBounds.x, ballBounds.y, 1, rot);
        // The batch colour is reset so later draws are not tinted.
        b.setColor(Color.WHITE);
    }
}
