/*
 * Runs a side-scrolling flight game on an 800 by 480 pixel camera. Each frame update() copies the
 * input and polls assets until they load. After that it advances coins and the transition, handles
 * the exit button, runs updateGame() only while the instructions are closed and the round is live,
 * and finally fades the instructions panel. updateGame() integrates the plane's vertical speed,
 * scrolls the ground and pillars at a speed that grows with score, scores passed pillars and ends
 * the round on any contact. gameOver() saves a new record and starts a transition whose listener
 * calls reset(). engineSound holds the id of the looping engine sound, with -1 meaning none is
 * playing.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * A small plane flies through gaps between pillars. Holding the screen runs the engine and pulls
 * the plane up; letting go lets it sink, and its nose follows its climb. Touching a pillar, the
 * ground or the top of the sky crashes it and the round restarts. Each pillar passed scores.
 */
public class Retry extends AppHandler {
    final static int WIDTH = 800, HEIGHT = 480;
    final static String folder = "games/retry";
    /**
     * Preferences key for the best score.
     */
    final static String RecordKey = "retryRecord";

    /**
     * The plane's x never changes. THRUST and GRAVITY are vertical accelerations in units per
     * second squared.
     */
    protected static final float PLANE_X = 200, PLANE_RAD = 18, THRUST = 1500, GRAVITY = -1000;
    /**
     * The plane crashes below GROUND_H or above SKY_Y, measured from its circle's edge.
     */
    protected static final float MAX_VY = 400, MIN_VY = -450, GROUND_H = 40, SKY_Y = 470;
    /**
     * PILLAR_DST is the horizontal spacing between one pillar pair and the next.
     */
    protected static final float PILLAR_W = 70, GAP = 170, PILLAR_DST = 320;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, planeR, pillarR, groundR;
    Sound engineS, crashS;
    /**
     * -1 means no engine loop is playing.
     */
    long engineSound = -1;

    Circle playCirc = new Circle(478, 65, 60);
    Circle closeCirc = new Circle(332, 65, 60);
    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
    Circle planeBounds = new Circle();

    float delta, x, y, instrAlpha;
    boolean isTouched, justTouched, instructions, gameOver, waitingToStart;
    int score, record;

    /**
     * nextPillarX is the spawn point for the next pillar and scrolls with the world. groundX stays
     * between -WIDTH and 0.
     */
    float planeY, planeVY, speed, groundX, nextPillarX;
    Array<Pillar> pillars = new Array<>();

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Retry(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        coinManager = new CoinManager(game);
        landscape = true;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        record = prefs.getInteger(RecordKey);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }
        coinManager.update(delta);
        transition.update(delta);

        if (justTouched && !instructions && exitCirc.contains(x, y)) {
            g.playSound(a.hardPressS);
            leave();
        }
        if (!instructions && !gameOver)
            updateGame();
        updateInstructions();
    }

    private void updateGame() {
        // A touch on the exit button does not count as holding.
        boolean holding = isTouched && !exitCirc.contains(x, y);
        // The plane waits level in the air until the first touch.
        if (waitingToStart) {
            // Until the first hold, physics, scrolling and collisions all stay frozen.
            if (!holding) return;
            waitingToStart = false;
        }
        if (holding) {
            // Holding from rest at delta 0.016 adds 24 per frame, reaching the 400 cap in about
            // 0.27 s.
            planeVY = Math.min(MAX_VY, planeVY + THRUST * delta);
            // Starts the loop only once, and only when sound is on.
            if (engineSound == -1 && g.soundOn) engineSound = engineS.loop(0.4f);
        } else {
            planeVY = Math.max(MIN_VY, planeVY + GRAVITY * delta);
            stopEngineSound();
        }
        planeY += planeVY * delta;
        planeBounds.set(PLANE_X, planeY, PLANE_RAD);

        // Starts at 230 and gains 4 per point. It reaches the 400 cap at score 43, where 230 + 172
        // = 402 is clipped.
        speed = Math.min(230 + score * 4, 400);
        groundX -= speed * delta;
        // Wrapping by WIDTH lets two ground tiles always cover the screen.
        if (groundX <= -WIDTH) groundX += WIDTH;

        nextPillarX -= speed * delta;
        // When the spawn point scrolls onto the screen, a pillar is placed there and the point
        // moves 320 further on, so at most one pillar spawns per frame. The first comes 100 units
        // after the start.
        if (nextPillarX <= WIDTH) {
            pillars.add(new Pillar(nextPillarX));
            nextPillarX += PILLAR_DST;
        }

        // The plane crashes when planeY is below 58 or above 452.
        boolean crashed = planeY - PLANE_RAD < GROUND_H || planeY + PLANE_RAD > SKY_Y;
        for (int i = pillars.size - 1; i >= 0; i--) {
            Pillar p = pillars.get(i);
            p.bottom.x -= speed * delta;
            // The top rectangle only follows the bottom one.
            p.top.x = p.bottom.x;
            if (Intersector.overlaps(planeBounds, p.bottom) || Intersector.overlaps(planeBounds, p.top))
                crashed = true;
            // Scores once the pillar's trailing edge passes the plane's left edge, that is
            // bottom.x below 200 - 18 - 70 = 112.
            if (!p.passed && p.bottom.x + PILLAR_W < PLANE_X - PLANE_RAD) {
                p.passed = true;
                score++;
                g.addCoins(2);
                g.playSound(a.coinS);
                coinManager.addCoins(2, PLANE_X, planeY);
            }
            // Walking backwards lets pillars that have left the screen be removed in the loop.
            if (p.bottom.x < -PILLAR_W) pillars.removeIndex(i);
        }

        // Handled after the loop, so every pillar has moved and been scored for this frame.
        if (crashed) {
            stopEngineSound();
            g.playSound(crashS);
            gameOver();
        }
    }

    private void stopEngineSound() {
        // The null check allows calls before assets load and after dispose().
        if (engineS == null || engineSound == -1) return;
        // Sound.stop() with no id stops every instance of this sound.
        engineS.stop();
        engineSound = -1;
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Pillar p : pillars) {
            b.draw(pillarR, p.bottom.x, p.bottom.y, PILLAR_W, p.bottom.height);
            // The top pillar is the same region drawn upside down.
            b.draw(pillarR, p.top.x, p.top.y + p.top.height, PILLAR_W, -p.top.height);
        }
        // Two tiles side by side, shifted by groundX.
        b.draw(groundR, groundX, 0, WIDTH, GROUND_H);
        b.draw(groundR, groundX + WIDTH, 0, WIDTH, GROUND_H);

        // The nose points along the flight path.
        float angle = MathUtils.atan2(planeVY, speed) * MathUtils.radiansToDegrees;
        // For example, climbing at 230 with speed 230 tilts the nose up 45 degrees.
        m.drawTexture(planeR, PLANE_X, planeY, 1, angle);
        coinManager.draw();

        b.draw(a.scoreR, 11, 295);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        // Shows score and record, for example "7(20)".
        a.font.draw(b, score + "(" + record + ")", 50, 327);

        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called after end() because it begins its own batch pass.
        drawGameOver();
    }

    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }
        // The buttons respond only once the panel is nearly opaque, about 0.5 s into the fade at 2
        // per second.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
                g.playSound(a.hardPressS);
            } else if (closeCirc.contains(x, y)) {
                leave();
                g.playSound(a.hardPressS);
            }
        }
    }

    @Override
    public void leave() {
        // Stops the loop so it does not carry on into the next app.
        stopEngineSound();
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    void reset() {
        gameOver = false;
        // Holds the plane still until the first touch.
        waitingToStart = true;
        score = 0;
        planeY = HEIGHT / 2f;
        planeVY = 0;
        speed = 230;
        groundX = 0;
        // Starts 100 units off screen, so the first pair appears after a short run.
        nextPillarX = WIDTH + 100;
        // Keeps the collision circle in step with the reset height.
        planeBounds.set(PLANE_X, planeY, PLANE_RAD);
        pillars.clear();
        coinManager.clear();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/engine.mp3", Sound.class);
        manager.load(folder + "/crash.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.loadMusic(Songs.MODERATE);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            planeR = atlas.findRegion("plane");
            pillarR = atlas.findRegion("pillar");
            groundR = atlas.findRegion("ground");
            engineS = manager.get(folder + "/engine.mp3", Sound.class);
            crashS = manager.get(folder + "/crash.mp3", Sound.class);
            // Any id from an earlier load no longer refers to a playing loop.
            engineSound = -1;
            loadingAssets = false;
        }
    }

    private void gameOver() {
        gameOver = true;
        // The listener resets the round when this transition completes.
        transition.start(0);
        if (score > record) {
            record = score;
            prefs.putInteger(RecordKey, record);
        }
    }

    @Override
    public void dispose() {
        stopEngineSound();
        // The manager disposes the sounds, so the loop must not be touched after this.
        engineS = null;
        // Clears the whole shared manager, not only this game's assets.
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(0, -47);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1, 1, 1, instrAlpha);
        // Scaled by instrAlpha about its centre, so the panel grows as it fades in.
        b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /** A pair of pillars with a GAP-high opening between them, somewhere in the middle of the sky. */
    class Pillar {
        /**
         * bottom rises from the ground to the gap and top runs from the gap to the top of the
         * screen; passed keeps each pair from scoring twice.
         */
        Rectangle bottom = new Rectangle(), top = new Rectangle();
        boolean passed;

        Pillar(float x) {
            // gapY ranges from 100 to 240. At 150 the bottom pillar is 110 tall and the top one
            // starts at 320 with height 160.
            float gapY = MathUtils.random(GROUND_H + 60, SKY_Y - 60 - GAP);
            bottom.set(x, GROUND_H, PILLAR_W, gapY - GROUND_H);
            // The top pillar reaches HEIGHT, above SKY_Y, so the plane cannot fly over it.
            top.set(x, gapY + GAP, PILLAR_W, HEIGHT - gapY - GAP);
        }
    }
}
