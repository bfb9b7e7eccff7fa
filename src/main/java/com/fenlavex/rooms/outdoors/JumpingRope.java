package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

/**
 * A skipping rope turned by two bots standing at its ends. deg is the rope's turn: 0 at the top,
 * 90 in front of the pets, 180 at the ground and 270 behind them.
 */
public class JumpingRope extends BaseClass {

    static final float SPEED = 260, HAND_Y = Outdoor.GROUND + 60, RADIUS = 60;
    static final int SEGMENTS = 24;
    Outdoor outdoor;
    float deg, ropeStart = -250, ropeEnd = 250;

    public JumpingRope(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
    }

    void update(float delta) {
        deg = (deg + delta * SPEED) % 360;
    }

    /**
     * Draws what stays behind the pets: the rope's shadow on the ground and the two turning bots,
     * whose six frames follow the rope's turn.
     */
    void drawShadow() {
        b.setColor(0, 0, 0, 0.25f);
        b.draw(outdoor.ropeR, ropeStart, Outdoor.GROUND - 4, ropeEnd - ropeStart, 4 + 4 * Math.abs(MathUtils.sinDeg(deg)));
        b.setColor(Color.WHITE);

        TextureRegion bot = outdoor.skipBotR[outdoor.theme][(int) (deg / 60) % 6];
        m.drawTexture(bot, ropeStart - a.w(bot) / 2, Outdoor.GROUND + a.h(bot) / 2);
        m.drawTexture(bot, ropeEnd + a.w(bot) / 2, Outdoor.GROUND + a.h(bot) / 2, true, false, 1, 0);
    }

    /**
     * The rope hangs from the hands in an arc whose middle swings around them with deg.
     */
    void drawRope() {
        float swing = MathUtils.cosDeg(deg) * RADIUS;
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            m.drawTexture(outdoor.ropeR, ropeStart + t * (ropeEnd - ropeStart), HAND_Y + swing * MathUtils.sin(t * MathUtils.PI));
        }
    }
}
