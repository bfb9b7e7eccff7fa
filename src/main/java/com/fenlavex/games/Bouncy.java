/*
 * Runs a side-scrolling round in which the ball stays at a fixed x while the ground and obstacles
 * move left. update copies the frame's touch state, polls asset loading until it finishes, then
 * advances the coin effects, the transition and the exit button, and runs updateGame while the
 * instructions are hidden and the round is live. updateGame moves the ball, raises the scroll
 * speed with the score, spawns and moves obstacles, and ends the round on any overlap. The
 * transition started by gameOver calls reset through its listener to begin a new round.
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
 * The pet rides a bouncy ball that hops along on its own. Hurdles on the ground and birds in the
 * air come in from the right. A tap makes the next landing a big bounce, high enough to clear a
 * hurdle but also high enough to meet a bird, so the player picks when to bounce. Any hit ends the
 * round.
 */
public class Bouncy extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/bouncy";
    static final String RecordKey = "bouncyRecord";

    protected static final float GROUND_Y = 150, BALL_X = 120, BALL_RAD = 40;
    protected static final float GRAVITY = -2200, HOP_VY = 380, BOUNCE_VY = 980;
    protected static final int HURDLE = 0, BIRD = 1;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, ballR, groundR, hurdleR;
    TextureRegion[] birdR = new TextureRegion[2];
    Sound bounceS;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
    /**
     * ballBounds is the collision circle, set each frame at the ball's centre with a radius of 34,
     * 85 percent of BALL_RAD, so a hit needs some overlap with the drawn ball.
     */
    Circle ballBounds = new Circle();

    float delta, x, y, instrAlpha;
    boolean isTouched, justTouched, instructions, gameOver;
    int score, record;

    /** ballY is the bottom of the ball. */
    float ballY, ballVY, ballRot, speed, groundX, nextObstacleX, frameT;
    int frame;
    /** A tap is kept until the ball next touches the ground. */
    boolean bounceQueued;
    Array<Obstacle> obstacles = new Array<>();

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Bouncy(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        coinManager = new CoinManager(game);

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
        // A tap outside the exit button queues a bounce; several taps before landing still give
        // one bounce.
        if (justTouched && !exitCirc.contains(x, y))
            bounceQueued = true;

        ballVY += GRAVITY * delta;
        ballY += ballVY * delta;
        // Each ground contact relaunches the ball at once, so it never rests: a queued tap gives
        // the bounce, anything else the hop.
        if (ballY <= GROUND_Y) {
            ballY = GROUND_Y;
            if (bounceQueued) {
                bounceQueued = false;
                ballVY = BOUNCE_VY;
                g.playSound(bounceS);
            } else {
                ballVY = HOP_VY;
            }
        }
        ballRot -= speed * delta;
        // ballBounds is set before the obstacles move this frame, so they are tested against the
        // ball's new height.
        ballBounds.set(BALL_X, ballY + BALL_RAD, BALL_RAD * 0.85f);

        // Scroll speed is 260 plus 6 per point, capped at 520 from a score of 44 on, where 260 +
        // 264 would pass it. ballRot above used the previous frame's value.
        speed = Math.min(260 + score * 6, 520);
        groundX -= speed * delta;
        // Two ground copies are drawn at groundX and groundX + WIDTH; adding WIDTH once the first
        // has fully left keeps the strip seamless.
        if (groundX <= -WIDTH) groundX += WIDTH;

        nextObstacleX -= speed * delta;
        // When the spawn mark reaches the right edge an obstacle is placed 60 beyond it, off
        // screen, and the mark moves on by 380 to 700 units; after reset the first spawn comes
        // once the mark has moved 200 units, about 0.77 s at 260 per second.
        if (nextObstacleX <= WIDTH) {
            obstacles.add(new Obstacle(nextObstacleX + 60));
            nextObstacleX += MathUtils.random(380, 700);
        }

        if ((frameT += delta) > 0.12f) {
            frameT = 0;
            frame = 1 - frame;
        }

        // Walking backward lets removeIndex drop an obstacle safely; a hit returns at once, so the
        // rest of the list neither moves nor scores this frame.
        for (int i = obstacles.size - 1; i >= 0; i--) {
            Obstacle o = obstacles.get(i);
            o.bounds.x -= speed * delta;
            if (Intersector.overlaps(ballBounds, o.bounds)) {
                g.playSound(a.ouchS);
                gameOver();
                return;
            }
            // An obstacle scores once, when its right edge passes the ball's left edge at x 80;
            // passed stops it scoring again.
            if (!o.passed && o.bounds.x + o.bounds.width < BALL_X - BALL_RAD) {
                o.passed = true;
                score++;
                g.addCoins(1);
                g.playSound(a.coinS);
                coinManager.addCoins(1, BALL_X, ballY + BALL_RAD * 2);
            }
            if (o.bounds.x < -100) obstacles.removeIndex(i);
        }
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        b.draw(groundR, groundX, GROUND_Y - a.h(groundR));
        b.draw(groundR, groundX + WIDTH, GROUND_Y - a.h(groundR));

        for (Obstacle o : obstacles) {
            // Hurdles use a fixed region, birds the shared wing frame.
            TextureRegion r = o.type == HURDLE ? hurdleR : birdR[frame];
            b.draw(r, o.bounds.x, o.bounds.y, o.bounds.width, o.bounds.height);
        }

        // The pet sits on top of the ball.
        g.pet.draw(BALL_X, ballY + BALL_RAD * 2 - 10, delta);
        m.drawTexture(ballR, BALL_X, ballY + BALL_RAD, 1, ballRot);
        coinManager.draw();

        b.draw(a.scoreR, 11, 570);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        a.font.draw(b, score + "(" + record + ")", 50, 602);

        drawDefaultUI();
        drawInstructions();
        b.end();
        drawGameOver();
    }

    /**
     * instrAlpha moves 2 per second, so a fade takes half a second; the buttons answer only from
     * 0.95.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }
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
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * With the ball on the ground at rest, the first frame's gravity drops it below GROUND_Y, so
     * it lands at once and hops; nextObstacleX at WIDTH + 200 sets the first spawn.
     */
    void reset() {
        gameOver = false;
        score = 0;
        ballY = GROUND_Y;
        ballVY = 0;
        ballRot = 0;
        speed = 260;
        groundX = 0;
        nextObstacleX = WIDTH + 200;
        bounceQueued = false;
        obstacles.clear();
        coinManager.clear();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/bounce.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            ballR = atlas.findRegion("ball");
            groundR = atlas.findRegion("ground");
            hurdleR = atlas.findRegion("hurdle");
            Tools.loadArray(atlas, birdR, "bird");
            bounceS = manager.get(folder + "/bounce.mp3", Sound.class);

            g.pet.setSize(0.25f);
            g.pet.setAnimation("idle0", true);
            loadingAssets = false;
        }
    }

    /**
     * Setting gameOver stops updateGame, a beaten record is saved, and transition 0 later leads to
     * the listener's reset.
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
        if (score > record) {
            record = score;
            prefs.putInteger(RecordKey, record);
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions fade in.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    /**
     * The panel scales with instrAlpha around its centre, so it grows as it fades in over an
     * overlay up to 70 percent dark.
     */
    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A hurdle stands on the ground, 60 high: the small hop (about 33 high) hits it and the big
     * bounce (about 218) clears it. A bird flies 130 to 200 above the ground, so only the small
     * hop passes under it.
     */
    class Obstacle {
        int type;
        boolean passed;
        Rectangle bounds = new Rectangle();

        /**
         * The type depends on the score at spawn time: under 3 only hurdles come, later hurdles
         * and birds are equally likely. With the 34 collision radius, the ball's lowest point is
         * about 189 at the top of a hop, inside a hurdle reaching 210, but about 374 at the top of
         * a bounce.
         */
        Obstacle(float x) {
            type = score < 3 ? HURDLE : MathUtils.random(1);
            if (type == HURDLE) bounds.set(x, GROUND_Y, 40, 60);
            else bounds.set(x, GROUND_Y + MathUtils.random(130, 200), 60, 40);
        }
    }
}
