package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;

/**
 * A full-screen fade to a colour: it covers the screen, holds it for the blackout, tells its
 * listener the type it was started with, and uncovers the screen again.
 */
public class Transition extends BaseClass {
    static final int IDLE = 0, FADE_IN = 1, BLACKOUT = 2, FADE_OUT = 3;

    private int state = IDLE;
    private int type;
    private float alpha, blackoutTimer;
    private float speed = 3, blackoutDuration = 0.3f;
    private final Color color = new Color(Color.BLACK);
    private TransitionListener listener;
    private final Matrix4 projection = new Matrix4(), previousProjection = new Matrix4();

    public Transition(Game game) {
        super(game);
    }

    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }

    /** Alpha change per second. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Seconds the screen stays covered before the listener is told. */
    public void setBlackoutDuration(float seconds) {
        blackoutDuration = seconds;
    }

    public void setColor(Color c) {
        color.set(c);
    }

    /** Starts, or restarts, the transition. */
    public void start(int type) {
        this.type = type;
        state = FADE_IN;
    }

    public void start() {
        start(0);
    }

    /** Sets the speed and the blackout for this and later runs, then starts. */
    public void start(int type, float speed, float blackoutDuration) {
        setSpeed(speed);
        setBlackoutDuration(blackoutDuration);
        start(type);
    }

    /** True while the transition runs. */
    public boolean active() {
        return state != IDLE;
    }

    /** True from start until the transition has finished. */
    public boolean started() {
        return state != IDLE;
    }

    public void reset() {
        state = IDLE;
        alpha = 0;
    }

    public float getAlpha() {
        return alpha;
    }

    public void update(float delta) {
        switch (state) {
            case FADE_IN:
                alpha += speed * delta;
                if (alpha >= 1) {
                    alpha = 1;
                    blackoutTimer = blackoutDuration;
                    state = BLACKOUT;
                }
                break;
            case BLACKOUT:
                if ((blackoutTimer -= delta) <= 0) {
                    state = FADE_OUT;
                    if (listener != null) listener.transitionDone(type);
                }
                break;
            case FADE_OUT:
                alpha -= speed * delta;
                if (alpha <= 0) reset();
                break;
        }
    }

    /** Draws the cover over the whole screen in its own batch; nothing while idle. */
    public void draw() {
        if (state == IDLE) return;
        previousProjection.set(b.getProjectionMatrix());
        b.setProjectionMatrix(projection.setToOrtho2D(0, 0, m.portrait ? 480 : 800, m.portrait ? 800 : 480));
        b.begin();
        m.drawOverlay(color, alpha);
        b.end();
        b.setProjectionMatrix(previousProjection);
    }
}
