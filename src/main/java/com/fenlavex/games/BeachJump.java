/*
 * A one-touch jumping game. The character rides the rim of a spinning ball, and a touch launches
 * it straight outward from that ball's centre. Touching another ball makes it the new anchor and
 * scrolls the world down by the height gained. Balls that scroll off the bottom are recycled
 * above, and leaving the screen ends the run through a transition whose callback resets the game.
 * The update order is: asset loading first (it blocks everything else), then riding or flight,
 * then ball and coin updates, and finally the instruction overlay, which gates input until it is
 * dismissed.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class BeachJump extends AppHandler {

    Random gen = new Random();
    Ball moyBall;
    TextureRegion backgroundR, instructionsR;
    TextureRegion[] ballR = new TextureRegion[3];
    Sound beach_impactS, beach_jumpS;
    static final int WIDTH = 480, HEIGHT = 800;
    static final boolean PORTRAIT = true;
    /**
     * nextBallY is where the next constructed Ball goes, and every Ball constructor advances it.
     * yToMoveDown is the scroll distance still owed after a landing.
     */
    float delta, nextBallY, yToMoveDown, timePlayed, moyRotation, flyDeg, x, y, instrAlpha;
    boolean moyFlying, flipMoy, instructions, gameOver, justTouched, isTouched;
    /**
     * Hit areas for the instruction panel's play and close buttons. exitCirc is also the position
     * where the exit button is drawn.
     */
    Circle playCirc = new Circle(312, 245, 60),
        closeCirc = new Circle(168, 245, 60),
        exitCirc = new Circle(450, HEIGHT - 148, 35);
    Array<Ball> balls = new Array<>();
    Circle moyBounds = new Circle();
    /**
     * Coins are collected by overlapping this circle, not moyBounds. It sits 30 units beyond the
     * character.
     */
    Circle pickupCoinBounds = new Circle(0, 0, 25);
    OrthographicCamera cam;
    AssetManager manager;
    Transition transition;
    /**
     * Resets the game whenever the transition finishes, whatever its id.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int transitionId) {
            reset();
        }
    };

    /**
     * Counts constructed balls so that every second one gets a coin ring. reset() zeroes it.
     */
    static int ballsMade;

    public BeachJump(Game g) {
        super(g);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        manager = new AssetManager();
        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // A small landing circle, far smaller than a ball's 68–88 radius.
        moyBounds.radius = 10;
    }

    /**
     * Fades instrAlpha at 2 per second, so a full fade takes 0.5 s. Taps are only honoured once
     * alpha reaches 0.95, so a panel that is still fading cannot be pressed.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            if ((instrAlpha += delta * 2) > 1) {
                instrAlpha = 1;
            }
        }
        if (!instructions && instrAlpha > 0) {
            if ((instrAlpha -= delta * 2) < 0) {
                instrAlpha = 0;
            }
        }

        if (justTouched && instrAlpha >= .95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Spawns three balls from y 120. Each constructor adds 330–420 to nextBallY, giving for
     * example 120, ~495 and ~870. The character is placed on the first ball, 60 units per size
     * from its centre, with moyRotation kept from before.
     */
    void reset() {
        ballsMade = 0;
        timePlayed = 0;

        nextBallY = 120;
        gameOver = false;
        balls.clear();
        for (int i = 0; i < 3; i++) {
            balls.add(new Ball(nextBallY));
        }
        moyBall = balls.get(0);
        moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation + 90) * moyBall.size * 60;
        moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation + 90) * moyBall.size * 60;
        moyFlying = false;
    }

    @Override
    public void update(float deltaTime) {
        this.delta = deltaTime;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.x;
        y = g.y;

        // While assets load, the return skips all game logic and drawing state changes.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        transition.update(delta);

        g.pet.moveEyesRandomly();

        // While riding, the character's angle advances by the anchor ball's per-frame spin so it
        // stays fixed to the same spot on the rim.
        if (!moyFlying) {
            moyRotation += moyBall.actualRotationSpd;
            moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation + 90) * moyBall.size * 60;
            moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation + 90) * moyBall.size * 60;

            pickupCoinBounds.x = moyBounds.x + MathUtils.cosDeg(moyRotation + 90) * 30;
            pickupCoinBounds.y = moyBounds.y + MathUtils.sinDeg(moyRotation + 90) * 30;
        }

        for (Ball b : balls) {
            b.update();
        }
        if (!gameOver && !instructions) {
            timePlayed += delta;
            // A jump needs the scroll to be finished, the character to be riding, and a touch off
            // the exit button. flyDeg freezes the launch direction.
            if (justTouched && yToMoveDown <= 0 && !moyFlying && !exitCirc.contains(x, y)) {
                moyFlying = true;
                g.playSound(beach_jumpS, 1);
                flipMoy = true;
                flyDeg = moyRotation;
            }

            // Scrolls at 650 units per second. A 400-unit climb takes about 0.62 s. nextBallY
            // moves too, so recycled balls keep their spacing relative to the screen.
            if (yToMoveDown > 0) {
                float moveBy = 650 * delta;
                yToMoveDown -= moveBy;
                nextBallY -= moveBy;

                // The loop runs backwards because removeIndex shifts later entries. The
                // replacement is appended at the end, so this pass does not visit it. At -120 even
                // the largest ball (radius 88) is fully below the screen.
                for (int i = balls.size-1; i >=0; i--) {
                    Ball b = balls.get(i);
                    b.bounds.y -= moveBy;

                    if (b.bounds.y < -120) {
                        balls.removeIndex(i);
                        balls.add(new Ball(nextBallY));
                    }
                }
            }

            if (moyFlying) {
                // The && short-circuit adds 550°/s only while below flyDeg+180, then clamps there.
                // The half-turn takes about 0.33 s.
                if (flipMoy && moyRotation < flyDeg + 180 && (moyRotation += 550 * delta) > flyDeg + 180) {
                    moyRotation = flyDeg + 180;
                    flipMoy = false;
                }
                // Moves at 420 units per second along the outward direction fixed at launch.
                moyBounds.x += MathUtils.cosDeg(flyDeg + 90) * delta * 420;
                moyBounds.y += MathUtils.sinDeg(flyDeg + 90) * delta * 420;

                // During flight the pickup circle sits 30 units opposite the direction of travel.
                pickupCoinBounds.x = moyBounds.x + MathUtils.cosDeg(flyDeg - 90) * 30;
                pickupCoinBounds.y = moyBounds.y + MathUtils.sinDeg(flyDeg - 90) * 30;

                // Ends the run once the character is 62 units past any screen edge.
                if (!gameOver && (moyBounds.x > WIDTH + 62 || moyBounds.x < -62 || moyBounds.y < -62 || moyBounds.y > HEIGHT + 62)) {
                    gameOver();
                }
                for (Ball b : balls) {
                    // The launch ball is skipped because the character starts inside it (60 versus
                    // 80 units per size) and would otherwise land at once.
                    if (b != moyBall && Intersector.overlaps(moyBounds, b.bounds)) {
                        moyFlying = false;
                        g.playSound(beach_impactS, 1);
                        // Adds the height difference between the new and old anchors to the
                        // scroll. The angle from Tools.getAngle has 90 subtracted to undo the +90
                        // used when positioning on the rim. break allows one landing per frame.
                        yToMoveDown += b.bounds.y - moyBall.bounds.y;
                        moyRotation = Tools.getAngle(b.bounds.x, b.bounds.y, moyBounds.x, moyBounds.y) - 90;
                        moyBall = b;
                        break;
                    }
                }
            }
        }

        // Exit also works after game over, but not while the instructions are up.
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }
        updateInstructions();
    }

    @Override
    public void load() {
        // Shows the instructions fully opaque, resets the run, then queues assets, which update()
        // waits on.
        g.app = this;
        g.m.setOrientation(PORTRAIT);

        instrAlpha = 1;
        instructions = true;

        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/beachJump/items.atlas", TextureAtlas.class);
        manager.load("games/beachJump/beach_impact.mp3", Sound.class);
        manager.load("games/beachJump/beach_jump.mp3", Sound.class);
    }

    /**
     * manager.update() returns true only once every queued asset is loaded, and only then are
     * regions and sounds fetched. The progress value feeds the loading screen.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get("games/beachJump/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            Tools.loadArray(atlas, ballR, "ball");
            a.loadMusic(Songs.LIVELY);
            beach_impactS = manager.get("games/beachJump/beach_impact.mp3", Sound.class);
            beach_jumpS = manager.get("games/beachJump/beach_jump.mp3", Sound.class);

            loadingAssets = false;
            g.pet.setSize(.3f);
            g.pet.setAnimation("idle0", true);
        }
    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        // Clearing the manager unloads everything it loaded.
        manager.clear();
    }

    @Override
    public void draw() {
        // The background is drawn with blending off as an opaque base. Layers follow: balls,
        // character, coins, UI, instructions. drawGameOver runs after end() because it makes its
        // own begin/end pair.
        b.setProjectionMatrix(cam.combined);
        b.begin();

        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Ball ball : balls) {
            ball.draw();
        }

        g.pet.spine.setRotation(moyRotation, "root");
        g.pet.draw(moyBounds.x, moyBounds.y, delta);
        g.renderFlyingCoins();

        drawDefaultUI();
        drawInstructions();

        b.end();
        drawGameOver();
    }

    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * Overlays the collision circles: red for the character, blue for balls, yellow for coins,
     * green for the pickup area.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        m.shapeRenderer.updateMatrices();
        m.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        m.shapeRenderer.circle(moyBounds.x, moyBounds.y, moyBounds.radius);

        for (Ball ball : balls) {
            m.shapeRenderer.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, .3f);
            m.shapeRenderer.circle(ball.bounds.x, ball.bounds.y, ball.bounds.radius);

            m.shapeRenderer.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, .4f);
            ball.debugCoins();
        }

        m.shapeRenderer.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, .6f);
        m.shapeRenderer.circle(pickupCoinBounds.x, pickupCoinBounds.y, pickupCoinBounds.radius);

        m.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);

        b.setColor(1, 1, 1, 1);
        g.drawCoins(0, 160);
    }

    /**
     * The panel is scaled by instrAlpha about its centre, so it grows as it fades in.
     */
    void drawInstructions() {
        if (instrAlpha == 0) {
            return;
        }

        m.drawOverlay(Color.BLACK, instrAlpha * .7f);

        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR,
            245 - a.w(instructionsR) / 2,
            400 - 200,
            a.w(instructionsR) / 2,
            a.h(instructionsR) / 2,
            a.w(instructionsR),
            a.h(instructionsR),
            instrAlpha,
            instrAlpha,
            0);
        b.setColor(1, 1, 1, 1);
    }

    class Ball {

        Circle bounds = new Circle();
        float rotation, rotationSpd, size, actualRotationSpd;
        int texture;
        Array<BeachCoin> coins = new Array<>();

        /**
         * x is between 130 and 350. Radius is 80×size, from 68 to 88. Seven coins sit 360/7 ≈
         * 51.4° apart. Spin is 0.7–1.3 with a random sign, multiplied by 1 + min(timePlayed/80,
         * 2): ×1.5 at 40 s, capped at ×3 from 160 s.
         */
        Ball(float y) {
            ballsMade++;
            bounds.x = MathUtils.random(130, 350);
            bounds.y = y;

            nextBallY += MathUtils.random(330f, 420f);

            size = MathUtils.random(0.85f, 1.1f);
            bounds.radius = size * 80;

            texture = MathUtils.random(0, 2);

            if (ballsMade % 2 == 0) {
                for (int i = 0; i < 7; i++) {
                    coins.add(new BeachCoin(bounds.x, bounds.y, (360f / 7f) * i, bounds.radius));
                }
            }

            rotationSpd = MathUtils.random(0.7f, 1.3f) * (MathUtils.randomBoolean() ? 1 : -1);
            rotationSpd *= 1 + Math.min(timePlayed / 80f, 2f);
        }

        public void debugCoins() {
            for (BeachCoin coin : coins) {
                m.shapeRenderer.circle(coin.bounds.x, coin.bounds.y, coin.bounds.radius);
            }
        }

        void update() {
            // Degrees per frame. A speed of 1 at 1/60 s gives about 1.33°. The character and coins
            // read this value, so balls must update before use. One wrap per frame keeps rotation
            // in 0–360 for these small steps.
            actualRotationSpd = delta * rotationSpd * 80;
            rotation += actualRotationSpd;
            if (rotation > 360) {
                rotation -= 360;
            }
            if (rotation < 0) {
                rotation += 360;
            }

            // Collected coins are removed backwards so indices stay valid.
            for (int i = coins.size-1; i >= 0; i--) {
                BeachCoin coin = coins.get(i);

                coin.update(bounds.y, actualRotationSpd);
                if (coin.collected) {
                    coins.removeIndex(i);
                }
            }
        }

        void draw() {
            m.drawTexture(ballR[texture], bounds.x, bounds.y, false, false, size, rotation);

            for (BeachCoin coin : coins) {
                coin.draw();
            }
        }
    }

    class BeachCoin {

        Circle bounds = new Circle();
        float rotation;
        float ballRadius;
        float origX, origY;
        int coinFrame;
        float coinTime;

        boolean collected;

        BeachCoin(float ballX, float ballY, float rotation, float ballRadius) {
            this.rotation = rotation;
            // Coins orbit 15 units outside the ball's edge.
            this.ballRadius = ballRadius + 15;
            bounds.radius = 18;

            origX = ballX;
            origY = ballY;

            bounds.x = origX + MathUtils.cosDeg(rotation) * this.ballRadius;
            bounds.y = origY + MathUtils.sinDeg(rotation) * this.ballRadius;
        }

        void update(float ballY, float rotationAdd) {
            // Only y follows the ball, since balls scroll vertically only. The coin orbits at -0.3
            // times the ball's spin, the opposite way.
            origY = ballY;
            rotation += rotationAdd * -.3f;

            // The overlap is tested against last frame's position, before it is recomputed below.
            // Each coin grants one coin and spawns five flying ones.
            if (Intersector.overlaps(bounds, pickupCoinBounds)) {
                g.addCoins(1);
                for (int i = 0; i < 5; i++) {
                    g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
                }
                g.playSound(a.coinS);
                collected = true;
            }

            bounds.x = origX + MathUtils.cosDeg(rotation) * ballRadius;
            bounds.y = origY + MathUtils.sinDeg(rotation) * ballRadius;

            // The animation advances one frame every 0.04 s and wraps to the first frame.
            if ((coinTime += delta) >= .04f) {
                coinTime = 0;
                if (++coinFrame > a.coinR.length - 1) {
                    coinFrame = 0;
                }
            }
        }

        void draw() {
            m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 0.8f, rotation - 90);
        }
    }
}
