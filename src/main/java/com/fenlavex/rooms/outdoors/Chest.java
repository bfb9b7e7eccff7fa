package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.CoinManager;

/**
 * A treasure chest waiting on one of the platforms. The player opens it by walking into it and
 * gets its coins; it stays open for a while, then turns up closed on another platform later.
 */
public class Chest extends BaseClass {

    static final int REWARD = 20;
    static final float WIDTH = 70, OPEN_TIME = 3;
    Outdoor outdoor;
    Rectangle bounds = new Rectangle(0, 0, WIDTH, 50);
    CoinManager coinManager;
    boolean visible, opened;
    float openT, respawnT;

    public Chest(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
        coinManager = new CoinManager(game);
        place();
    }

    /**
     * Sets the closed chest on top of a random platform.
     */
    private void place() {
        Platform platform = outdoor.platforms.random();
        bounds.setPosition(platform.bounds.x + (platform.bounds.width - WIDTH) / 2, platform.top);
        visible = true;
        opened = false;
    }

    void update(float delta) {
        coinManager.update(delta);
        if (!visible) {
            if ((respawnT -= delta) <= 0) place();
            return;
        }
        if (!opened && Intersector.overlaps(bounds, outdoor.bounds)) {
            opened = true;
            openT = OPEN_TIME;
            g.playSound(outdoor.pickUpChestS);
            g.playSound(a.coinS);
            g.addCoins(REWARD);
            coinManager.addCoins(REWARD / 2, bounds.x + WIDTH / 2, bounds.y + 30);
        } else if (opened && (openT -= delta) <= 0) {
            visible = false;
            respawnT = MathUtils.random(30f, 60f);
        }
    }

    void draw() {
        if (!visible) return;
        float centerX = bounds.x + WIDTH / 2;
        if (!opened) {
            b.draw(outdoor.chestClosedR, centerX - a.w(outdoor.chestClosedR) / 2, bounds.y);
        } else {
            // Drawing back, then coins, then front puts the coins inside the open chest.
            b.draw(outdoor.chestOpenBackR, centerX - a.w(outdoor.chestOpenBackR) / 2, bounds.y + 25);
            coinManager.draw();
            b.draw(outdoor.chestOpenFrontR, centerX - a.w(outdoor.chestOpenFrontR) / 2, bounds.y);
        }
    }
}
