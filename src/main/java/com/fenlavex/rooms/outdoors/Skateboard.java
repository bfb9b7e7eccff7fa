/*
 * Simulates a rolling skateboard ridden either by the player's pet or by a friend. Each update
 * samples the rider's horizontal movement, decays the velocity and moves the board. It then runs
 * the player or friend branch and finally reflects the board off its x limits. Riders are carried
 * by the board's velocity and drop off once their bounds stop overlapping it. A friend board is
 * placed by moveFriend and fades out after staying idle.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;

public class Skateboard extends BaseClass {
    Outdoor outdoor;
    Friend friend;
    Rectangle bounds = new Rectangle(0, 212, 150, 22);
    /**
     * secX is the pet's x change over the last sample window, clamped to ±265. inactiveT counts
     * idle seconds, and alphaMult is the friend board's fade from 0 to 1.
     */
    float vel, secX, secAcc, prevSecX, inactiveT, alphaMult;
    boolean playerSkateboard;

    public Skateboard(Game game, Outdoor outdoor, Friend friend) {
        super(game);
        this.friend = friend;
        this.outdoor = outdoor;
        // A null friend marks the board as the player's.
        if (friend == null) playerSkateboard = true;
    }

    public void update(float delta) {
        this.delta = delta;
        SpineObject spine = (playerSkateboard ? outdoor.pet.spine : friend.pet.spine);
        secAcc += delta;
        if (secAcc > 0.3f) {
            // Sample the pet's horizontal movement every 0.3 seconds
            secAcc = 0;
            secX = MathUtils.clamp(spine.getX() - prevSecX, -265, 265);
            prevSecX = spine.getX();
        }

        // The decay is applied once per update, not scaled by delta. At 60 updates a second,
        // 0.994^60 leaves about 70% of the speed.
        vel *= 0.994f;
        bounds.x += vel * delta;

        // Snapping to 0 both stops the board and lets the friend idle timer start counting.
        if (Math.abs(vel) < 5) {
            vel = 0;
        }

        if (playerSkateboard) {
            updatePlayer();
        } else {
            updateFriend();
        }

        limitMovement();
    }

    private void updateFriend() {
        if (friend.onSkateboard) {
            friend.bounds.x += vel * delta;
            if (!Intersector.overlaps(friend.bounds, bounds)) {
                friend.onSkateboard = false;
                friend.onGround = false;
                friend.velY = 0;
            }
        }

        if (vel == 0 && !friend.onSkateboard) {
            inactiveT += delta;
        }

        // Alpha rises 2 per second and, after 2.5 s idle, falls 2 per second, so a full fade takes
        // 0.5 s.
        alphaMult += (inactiveT >= 2.5f ? -delta : delta) * 2;
        alphaMult = MathUtils.clamp(alphaMult, 0, 1);
    }

    private void updatePlayer() {
        if (!outdoor.onSkateboard) {
            if (Intersector.overlaps(outdoor.bounds, bounds)) {
                // The pet lands only if its bottom is above the board's y and no more than 12
                // units above it, for example in (212, 224] for y 212. It must also be falling and
                // allowed to skate.
                if (outdoor.bounds.y <= bounds.y + 12 && outdoor.bounds.y > bounds.y) {
                    if (outdoor.velY < 0 && outdoor.skateboardAllowed) {
                        outdoor.onSkateboard = true;
                        // A playerDeltaX of 3 gives a board speed of 180. Smaller movement falls
                        // back to the sampled secX.
                        vel = (outdoor.playerDeltaX > 1 || outdoor.playerDeltaX < -1) ? outdoor.playerDeltaX * 60 : secX;
                        outdoor.timesJumped = 0;
                        if (outdoor.bounds.y < bounds.y + 12) {
                            outdoor.bounds.y = bounds.y + 12;
                        }
                    }
                }
            }
        }

        if (outdoor.onSkateboard) {
            outdoor.bounds.x += vel * delta;

            if (!Intersector.overlaps(outdoor.bounds, bounds)) {
                outdoor.onSkateboard = false;
                // Clearing skateboardAllowed keeps the landing check above from remounting at
                // once.
                outdoor.skateboardAllowed = false;
                outdoor.velY = 0;
            }
        }
    }

    private void limitMovement() {
        // Hitting either limit clamps the position and reverses the velocity, so the board
        // bounces.
        if (bounds.x < -1860) {
            bounds.x = -1860;
            vel *= -1;
        }

        if (bounds.x > 405) {
            bounds.x = 405;
            vel *= -1;
        }
    }

    public void draw() {
        if (!playerSkateboard) {
            b.setColor(1, 1, 1, alphaMult * 0.5f);
        }
        b.draw(outdoor.skateboardR[outdoor.theme], bounds.x, bounds.y);
        // Wheels sit 33 and 118 units in from the board's left edge.
        m.drawTexture(outdoor.skateboardWheelR, bounds.x + 33, bounds.y - 5, false, false, 1, vel * 10);
        m.drawTexture(outdoor.skateboardWheelR, bounds.x + 118, bounds.y - 5, false, false, 1, vel * 10);
        b.setColor(Color.WHITE);
    }

    public void moveFriend(int xPos, int vel) {
        this.vel = vel;
        bounds.x = xPos;
        // Resetting the idle timer makes a moved friend board fade back in.
        inactiveT = 0;
    }
}
