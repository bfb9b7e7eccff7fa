package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

/**
 * A floating ledge, centred on x and y, that the player and the friends land on from above and
 * stand on until they walk off its ends, jump, or climb away.
 */
public class Platform extends BaseClass {

    static final float WIDTH = 240, HEIGHT = 40;
    Outdoor outdoor;
    Rectangle bounds = new Rectangle();
    float top;
    /** The time of the frame before this one, in which the bodies made the move that lands tests. */
    float moveDelta;

    public Platform(Game game, Outdoor outdoor, float x, float y) {
        super(game);
        this.outdoor = outdoor;
        bounds.set(x - WIDTH / 2, y - HEIGHT / 2, WIDTH, HEIGHT);
        top = y + HEIGHT / 2;
    }

    /**
     * Lands a falling body whose feet crossed the top during its last move (y grew by velY * moveDelta).
     */
    private boolean lands(Rectangle r, float velY) {
        return velY <= 0 && above(r) && r.y <= top && r.y - velY * moveDelta >= top;
    }

    private boolean above(Rectangle r) {
        float centerX = r.x + r.width / 2;
        return centerX > bounds.x && centerX < bounds.x + bounds.width;
    }

    void update(float delta) {
        moveDelta = this.delta;
        this.delta = delta;
        Rectangle p = outdoor.bounds;
        if (outdoor.onPlatform && outdoor.currentPlatform == this) {
            if (!above(p) || p.y != top) {
                outdoor.onPlatform = false;
                outdoor.currentPlatform = null;
            }
        } else if (!outdoor.onLadder && !outdoor.onSlide && !outdoor.onTeeter && lands(p, outdoor.velY)) {
            p.y = top;
            outdoor.onPlatform = true;
            outdoor.currentPlatform = this;
            outdoor.velY = 0;
            outdoor.timesJumped = 0;
        }

        // Friends keep no platform of their own; each top is at its own height, so a friend at
        // this height stands on this platform.
        for (Friend f : outdoor.friends) {
            if (f.onPlatform) {
                if (f.bounds.y == top && !above(f.bounds)) f.setOnPlatform(false, f.bounds.x, f.bounds.y);
            } else if (!f.onLadder && !f.onSlide && !f.onTeeter && lands(f.bounds, f.velY)) {
                f.setOnPlatform(true, f.bounds.x, top);
                f.timesJumped = 0;
            }
        }
    }

    void draw() {
        m.drawTexture(outdoor.platformR[outdoor.theme], bounds.x + WIDTH / 2, bounds.y + HEIGHT / 2);
    }

    void debug(ShapeRenderer renderer) {
        renderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
