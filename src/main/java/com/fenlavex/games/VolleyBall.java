/*
 * A side-view volleyball minigame on an 800x480 court: the player steers the hero on the left
 * half, and a computer opponent on the right half chases the ball. Each frame, update reads touch
 * state and waits until the queued assets have loaded. It then advances the coin effects and,
 * while no instructions or game over are showing, moves the ball, scores it, applies input and
 * hero gravity, resolves collisions and steers the opponent. The opponent aims at landingX, which
 * getLandingX and getFramesToReachTarY predict by replaying the ball's motion with the current
 * frame delta. Touch buttons are tracked by pointer ids that inputAdapter writes and handleInput
 * reads. A game over starts a transition whose listener resets the court.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class VolleyBall extends AppHandler {

    static final int MUSIC = 2;
    /**
     * Subfolder under games/ from which loadAssets queues and updateAssets fetches every asset, so
     * both must build identical paths.
     */
    static final String folder = "volleyBall";

    /**
     * Gravity values are per-frame decrements at 60 fps, scaled by delta*60, so at 60 fps hero
     * speed drops by 25 and ball speed by 14 each frame.
     */
    static final float GRAVITY = 25;
    static final float BALL_GRAVITY = 14;
    /**
     * A hit gives the ball an upward speed drawn from MIN_VEL..MAX_VEL, and -MIN_VEL-300 (-700)
     * caps its falling speed.
     */
    static final int MIN_VEL = 400;
    static final int MAX_VEL = 500;

    static final float SPEED = 260;

    static final int WIDTH = 800, HEIGHT = 480;
    /**
     * Resting y of the hero's and the opponent's circle centres; the net sits at WIDTH/2 = 400.
     */
    static final float GROUND = 150;

    public static final int B_LEFT = 0, B_RIGHT = 1, B_UP = 2;

    /**
     * Current button opacities, eased each frame toward the targets in buttonTarAlpha.
     */
    public float[] buttonAlpha = new float[3], buttonTarAlpha = new float[3];

    Vector2 ballVel = new Vector2();


    OrthographicCamera cam;

    AssetManager manager;
    TextureRegion[] boatR = new TextureRegion[2];
    TextureRegion wheelR, ballR, enemyR, netR, backgroundR, instructionsR;

    Sound bounceS, hitS;
    Sound netS;

    /**
     * One cooldown shared by all collision sounds, so at most one hit, net or bounce sound plays
     * every 0.5 s.
     */
    float hitSoundT;

    Circle heroBounds = new Circle(0, 0, 25);
    Circle enemyBounds = new Circle(0, 0, 25);
    Circle ballBounds = new Circle(0, 0, 25);
    Array<Coin> coins = new Array<>();
    /**
     * The net post: 10 wide, centred on x = 400 (395..405), rising 210 from y = 0.
     */
    Rectangle poleBounds = new Rectangle(WIDTH / 2 - 5, 0, 10, 210);

    Circle playCirc = new Circle(478, 65, 60);
    Circle closeCirc = new Circle(332, 65, 60);
    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
    /**
     * Left/right and up/down pairs sit 150 apart, so rightCirc is at x = 205 and downCirc at x =
     * 590.
     */
    public Circle leftCirc = new Circle(55, 50, 70), rightCirc = new Circle(leftCirc.x + 150, leftCirc.y, leftCirc.radius),
            upCirc = new Circle(740, 50, 70), downCirc = new Circle(upCirc.x - 150, upCirc.y, upCirc.radius);

    /**
     * Pointer id holding each button, or -1 when none holds it.
     */
    int leftPointer = -1, rightPointer = -1, upPointer = -1, downPointer = -1;

    float instrAlpha;
    boolean isTouched, justTouched;

    float delta, x, y;
    boolean instructions, gameOver;
    float velocityY, jumpAlphaResetT;
    boolean onGround;

    /**
     * Makes moveBall predict the landing only once per crossing into the right half.
     */
    boolean calculatedLanding;
    float landingX;

    /**
     * After a pole or wall bounce, those checks pause for 0.5 s, so a ball that still overlaps is
     * not flipped straight back.
     */
    float collisionCD;
    float wheelRot, ballRotation, ballRotSpd;

    Transition transition;

    /**
     * Fixes the camera to 800x480, shares the loader's AssetManager and wires the transition's
     * listener.
     */
    public VolleyBall(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        landscape = true;
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int stage) {
            // Any finished transition stage resets the court, which also clears gameOver.
            reset();
        }
    };

    @Override
    public void update(float delta) {
        this.delta = delta;
        this.isTouched = g.m.isTouched;
        this.justTouched = g.m.justTouched;
        x = g.x;
        y = g.y;
        // While assets load, nothing below runs, so the regions and sounds are never read before
        // updateAssets sets them.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        hitSoundT -= delta;
        transition.update(delta);
        // Walks backwards so that removeIndex does not skip the coin that shifts into the freed
        // slot.
        for (int i = coins.size - 1; i >= 0; i--) {
            Coin coin = coins.get(i);
            coin.update(delta);
            if (coin.alpha <= 0) {
                coins.removeIndex(i);
            }
        }
        // After a game over, only the transition and the coins keep running, and the exit button
        // below is unreachable.
        if (gameOver) {
            return;
        }
        updateButtonAlpha();
        // The left/right targets drop to 0.4 each frame, and handleInput raises them to 0.8 again
        // while held. The easing at the start of the next frame therefore sees 0.8 only for
        // buttons still pressed.
        setButtonAlpha(0.4f);
        if (!instructions) {
            moveBall();
            // A ball centre below GROUND-57 (93) counts as landed. At x <= 400 it fell on the
            // hero's side and ends the game. Otherwise the hero scores: the ball is served again,
            // addCoins gets 10 and ten Coin effects spawn at (400, 300).
            if (ballBounds.y < GROUND - 57) {
                if (ballBounds.x <= WIDTH / 2) {
                    gameOver();
                } else {
                    resetBall();
                    g.playSound(a.coinS);
                    g.addCoins(10);
                    for (int i = 0; i < 10; i++) {
                        coins.add(new Coin(g, WIDTH / 2, 300));
                    }
                }
            }

            handleInput();
            moveVertically();
            handleBallCollision();

            moveEnemy();
            // Spins at 160 degrees per second times ballRotSpd, whose sign follows the last hit.
            ballRotation += delta * 160 * ballRotSpd;
        }

        if (justTouched) {
            if (exitCirc.contains(x, y) && !instructions) {
                leave();
            }
        }
        updateInstructions();
    }


    // Simulates the ball's fall frame by frame until it drops to catching height
    int getFramesToReachTarY() {
        // Mirrors moveBall's gravity and -700 cap, assuming every later frame lasts the current
        // delta. It returns 0 when the ball is already at or below the catching height GROUND+15
        // (165).
        float vel = ballVel.y;
        float pos = ballBounds.y;
        int count = 0;
        while (pos > GROUND + 15) {
            count++;
            if (vel > -MIN_VEL - 300) {
                vel -= delta * 60 * BALL_GRAVITY;
            }
            pos += delta * vel;
        }
        return count;
    }


    /**
     * Serves from above the hero at y 155, heading right and up at (250, 500).
     */
    void resetBall() {
        ballBounds.setPosition(heroBounds.x, GROUND + 5);
        ballVel.set(250, 500);
    }

    private void moveEnemy() {
        // The opponent moves only while the ball falls toward a predicted landing on its side, at
        // 100 units per second, snapping to landingX instead of overshooting. landingX keeps its
        // last prediction until the next one is made.
        if (landingX > WIDTH / 2 && ballVel.y < 0) {
            if (enemyBounds.x > landingX) {
                enemyBounds.x -= delta * 100;
                wheelRot += delta * 100 * 2;
                if (enemyBounds.x < landingX) {
                    enemyBounds.x = landingX;
                }
            } else if (enemyBounds.x < landingX) {
                enemyBounds.x += delta * 100;
                wheelRot -= delta * 100 * 2;
                if (enemyBounds.x > landingX) {
                    enemyBounds.x = landingX;
                }
            }
        }
    }

    private void handleBallCollision() {
        // The hero is tested first, so when both players overlap the ball, only the hero's hit
        // counts. Player hits set no cooldown, so an overlap lasting several frames redraws the
        // velocity each frame.
        if (Intersector.overlaps(heroBounds, ballBounds)) {
            if (hitSoundT < 0) {
                g.playSound(hitS, 1);
                hitSoundT = 0.5f;
            }
            ballVel.set(MathUtils.random(200f, 300f), MathUtils.random(MIN_VEL, MAX_VEL));
            ballRotSpd = MathUtils.random(0.2f, 1);
            // Halves the hero's vertical speed when the ball is hit mid-jump.
            velocityY /= 2;
        } else if (Intersector.overlaps(enemyBounds, ballBounds)) {
            if (hitSoundT < 0) {
                g.playSound(hitS, 1);
                hitSoundT = 0.5f;
            }
            // Sends the ball left with 200..300 sideways and up to 100 more upward speed than the
            // hero's hits.
            ballVel.set(-MathUtils.random(200f, 300f), MathUtils.random(MIN_VEL, MAX_VEL + 100));
            ballRotSpd = MathUtils.random(0.2f, 1) * -1;
        }
        // The cooldown applies only to the pole and walls below, not to the player hits above.
        collisionCD -= delta;
        if (collisionCD < 0) {
            if (Intersector.overlaps(ballBounds, poleBounds)) {
                ballVel.x *= -1;
                collisionCD = 0.5f;
                if (hitSoundT < 0) {
                    g.playSound(netS, 1);
                    hitSoundT = 0.5f;
                }
                // The landing is predicted again only when the pole sends the ball back right into
                // the opponent's half.
                if (ballVel.x > 0) {
                    landingX = getLandingX(getFramesToReachTarY());
                }
            } else if (ballBounds.x - ballBounds.radius <= 0) {
                if (hitSoundT < 0) {
                    g.playSound(bounceS, 1);
                    hitSoundT = 0.5f;
                }
                ballVel.x *= -1;
                collisionCD = 0.5f;
            } else if (ballBounds.x + ballBounds.radius >= WIDTH) {
                if (hitSoundT < 0) {
                    g.playSound(bounceS, 1);
                    hitSoundT = 0.5f;
                }
                ballVel.x *= -1;
                collisionCD = 0.5f;
                // The right wall sends the ball left while it is still over the opponent's half,
                // so its landing is predicted again.
                landingX = getLandingX(getFramesToReachTarY());
            }
        }
    }

    private void moveBall() {
        // Gravity stops being applied once the ball falls at 700, giving it a terminal speed.
        if (ballVel.y > -MIN_VEL - 300) {
            ballVel.y -= delta * 60 * BALL_GRAVITY;
        }
        ballBounds.y += delta * ballVel.y;
        ballBounds.x += delta * ballVel.x;
        // The landing is predicted when the ball crosses into the right half moving right. The
        // flag clears when the ball returns left, allowing the next crossing to predict again.
        if (ballBounds.x > WIDTH / 2 && !calculatedLanding && ballVel.x > 0) {
            landingX = getLandingX(getFramesToReachTarY());
            calculatedLanding = true;
        }
        if (ballBounds.x < WIDTH / 2 && calculatedLanding) {
            calculatedLanding = false;
        }
    }


    /**
     * Linear extrapolation that ignores walls and the pole, equal to x + frames*vel.x*delta. For
     * example, x = 450, vel.x = 250, delta = 1/60 and 30 frames give 450 + 125 = 575.
     */
    private float getLandingX(int frames) {
        float x = ballBounds.x;
        for (int i = 0; i < frames; i++) {
            x += ballVel.x * delta;
        }
        return x;
    }

    @Override
    public void draw() {
        // Draws opaque parts with blending off, then layers: the ball on the right half goes
        // before the net so it appears behind it, and on the left half it goes after the hero so
        // it appears in front.
        Gdx.gl.glClearColor(55f / 255, 113f / 255, 200f / 255, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        // Sprite offsets are relative to the opponent circle's centre, drawn at 0.8 scale, with
        // the wheel rotated by wheelRot.
        m.drawTexture(wheelR, enemyBounds.x - 2, enemyBounds.y - 52, 0.8f, wheelRot);
        m.drawTexture(enemyR, enemyBounds.x - 2, enemyBounds.y - 15, 0.8f, 0);

        if (ballBounds.x > WIDTH / 2) {
            m.drawTexture(ballR, ballBounds.x, ballBounds.y, 1, ballRotation);
        }

        b.draw(netR, WIDTH / 2f - a.w(netR) / 2, 10, a.w(netR) / 2, a.h(netR) / 2, a.w(netR), a.h(netR), 1, 1, 0);

        g.pet.setSize(0.35f);
        // Once the game is over, the pet is drawn with a delta of 0.
        g.pet.draw(heroBounds.x, heroBounds.y - 45, gameOver ? 0 : delta);

        if (ballBounds.x <= WIDTH / 2) {
            m.drawTexture(ballR, ballBounds.x, ballBounds.y, 1, ballRotation);
        }

        for (Coin c : coins) {
            c.draw();
        }

        drawDefaultUI();

        b.setColor(1, 1, 1, buttonAlpha[0]);
        m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);

        b.setColor(1, 1, 1, buttonAlpha[1]);
        m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);

        b.setColor(1, 1, 1, buttonAlpha[2]);
        m.drawTexture(a.moveUpR, upCirc.x, upCirc.y);
        b.setColor(Color.WHITE);

        drawInstructions();

        b.end();
        // Called after b.end() because drawGameOver draws the transition and then opens its own
        // batch.
        drawGameOver();
    }

    /**
     * Once jumpAlphaResetT runs out, the jump button's target returns to 0.4. Opacity eases at 1.5
     * per second, twice that for jump, so 0.4 to 0.8 takes about 0.27 s for left/right and 0.13 s
     * for jump.
     */
    public void updateButtonAlpha() {
        if (jumpAlphaResetT <= 0) {
            buttonTarAlpha[2] = 0.4f;
        } else {
            jumpAlphaResetT -= delta;
        }
        for (int i = 0; i < buttonAlpha.length; i++) {
            if (buttonAlpha[i] < buttonTarAlpha[i]) {
                float multi = i == B_UP ? 2 : 1;
                buttonAlpha[i] += delta * 1.5f * multi;
                if (buttonAlpha[i] > buttonTarAlpha[i]) {
                    buttonAlpha[i] = buttonTarAlpha[i];
                }
            } else if (buttonAlpha[i] > buttonTarAlpha[i]) {
                float multi = i == B_UP ? 2 : 1;
                buttonAlpha[i] -= delta * 1.5f * multi;
                if (buttonAlpha[i] < buttonTarAlpha[i]) {
                    buttonAlpha[i] = buttonTarAlpha[i];
                }
            }
        }
    }

    /**
     * Skips the jump slot, whose target is governed by jumpAlphaResetT instead.
     */
    void setButtonAlpha(float alpha) {
        for (int i = 0; i < buttonTarAlpha.length; i++) {
            if (i != B_UP) {
                buttonTarAlpha[i] = alpha;
            }
        }
    }

    /**
     * Overlays the collision circles and the pole rectangle at 0.6 opacity in 800x480 world
     * coordinates.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        m.shapeRenderer.updateMatrices();
        m.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        m.shapeRenderer.circle(heroBounds.x, heroBounds.y, heroBounds.radius);
        m.shapeRenderer.circle(enemyBounds.x, enemyBounds.y, enemyBounds.radius);
        m.shapeRenderer.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
        m.shapeRenderer.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
        m.shapeRenderer.rect(poleBounds.x, poleBounds.y, poleBounds.width, poleBounds.height);
        m.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void updateInstructions() {
        if (instructions) {
            // The panel fades at 2 per second, taking 0.5 s from fully shown to hidden.
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) {
                    instrAlpha = 1;
                }
            }
        }

        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) {
                    instrAlpha = 0;
                }
            }
        }

        // Taps count only once the panel is at least 0.95 opaque: play dismisses it, close leaves
        // the game.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave() {
        // Makes the loader the next app and starts the app-to-app transition.
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Restores positions and the serve only; velocityY, landingX, coins and button state carry
     * over.
     */
    void reset() {
        gameOver = false;
        heroBounds.setPosition(200, GROUND);
        enemyBounds.setPosition(600, GROUND);
        resetBall();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
        Gdx.input.setInputProcessor(inputAdapter);
    }

    private void loadAssets() {
        // manager.load only queues the files; updateAssets completes them a step at a time.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/bounce.mp3", Sound.class);
        manager.load("games/" + folder + "/hit.mp3", Sound.class);
        manager.load("games/" + folder + "/net.mp3", Sound.class);
    }

    private void updateAssets() {
        // Progress is read before update(), which returns true only once every queued asset has
        // loaded, and only then are regions and sounds fetched.
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.loadMusic(Songs.MODERATE);
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            wheelR = atlas.findRegion("wheel");
            ballR = atlas.findRegion("ball");
            enemyR = atlas.findRegion("enemy");
            netR = atlas.findRegion("net");
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            Tools.loadArray(atlas, boatR, "boat");
            bounceS = manager.get("games/" + folder + "/bounce.mp3", Sound.class);
            hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
            netS = manager.get("games/" + folder + "/net.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    private void gameOver() {
        gameOver = true;
        // Stage 0 is passed, and the listener calls reset whichever stage finishes.
        transition.start(0);
    }


    @Override
    public void dispose() {
        // AssetManager.clear unloads every asset the shared manager holds, not only this game's.
        manager.clear();
    }


    private void drawGameOver() {
        // Drawn every frame, game over or not; the text is centred in an 800-wide box at y 280.
        transition.draw();
        if (!gameOver) {
            return;
        }
        b.begin();
        a.font.setColor(1, 1, 1, 1);
        a.font.getData().setScale(1);
        a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
        b.end();
    }


    void drawDefaultUI() {
        // Exit fades in as the instructions fade out, because its opacity is 1 - instrAlpha.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);
        g.drawCoins(0, -47);
    }

    void drawInstructions() {
        if (instrAlpha == 0) {
            return;
        }
        // Darkens the court by up to 0.7, and the image scales with instrAlpha about its centre,
        // growing as it fades in.
        m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
        b.setColor(1, 1, 1, instrAlpha);

        b.draw(instructionsR, WIDTH / 2f + 5 - a.w(instructionsR) / 2, 25,
                a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }


    void jump() {
        // Clearing upPointer means a held up button jumps once; after landing, it must be pressed
        // again.
        if (!onGround) {
            return;
        }
        buttonTarAlpha[B_UP] = 0.8f;
        jumpAlphaResetT = 0.15f;
        g.pet.setAnimation("jump", 4, false);
        upPointer = -1;
        onGround = false;
        // Launches at 550. Losing 25 per frame at 60 fps, the hero reaches the top after 22
        // frames.
        velocityY = 550;
    }

    void moveVertically() {
        if (velocityY > -700) {
            velocityY -= delta * 60 * GRAVITY;
        }
        heroBounds.y += delta * velocityY;
        // Clamps to the ground and marks the hero as landed, allowing the next jump.
        if (heroBounds.y < GROUND) {
            heroBounds.y = GROUND;
            onGround = true;
            g.pet.setRotation(0);
        }
    }

    private void handleInput() {
        boolean walking = false;
        // Touch devices read the pointer ids, and desktop reads arrow keys and space. In both,
        // right wins over left when both are held.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (rightPointer > -1) {
                moveRight();
                walking = true;
            } else if (leftPointer > -1) {
                moveLeft();
                walking = true;
            }
            if (upPointer > -1) {
                jump();
            }
        } else {
            if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                moveRight();
                walking = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                moveLeft();
                walking = true;
            }
            if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                jump();
            }
        }
        // Falls back to the looping idle animation unless a jump animation is playing or idle is
        // already active.
        if (!walking) {
            if (!g.pet.isAnimationTypeActive(Pet.jumpingAnimations) && !g.pet.isAnimationActive("idle0")) {
                g.pet.setAnimation("idle0", true);
            }
        }
    }

    void moveRight() {
        if (onGround) {
            g.pet.setAnimation("walk", 0, true);
        }
        buttonTarAlpha[B_RIGHT] = 0.8f;
        heroBounds.x += delta * SPEED;
        // The right edge stays 5 short of the net: 400 - 5 - 25 = 370 at most.
        heroBounds.x = Math.min(heroBounds.x, WIDTH / 2f - 5 - heroBounds.radius);
    }

    void moveLeft() {
        if (onGround) {
            g.pet.setAnimation("walk", 0, true);
        }
        heroBounds.x -= delta * SPEED;
        buttonTarAlpha[B_LEFT] = 0.8f;
        // The left edge stops at the screen edge, so x is at least the radius, 25.
        heroBounds.x = Math.max(heroBounds.x, heroBounds.radius);
    }

    InputAdapter inputAdapter = new InputAdapter() {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Converts screen pixels to world units and flips y, since screen y grows downward.
            float x = screenX * Tools.Sx;
            float y = HEIGHT - screenY * Tools.Sy;
            if (leftCirc.contains(x, y)) {
                leftPointer = pointer;
            }
            if (rightCirc.contains(x, y)) {
                rightPointer = pointer;
            }
            if (upCirc.contains(x, y)) {
                upPointer = pointer;
            }
            if (downCirc.contains(x, y)) {
                downPointer = pointer;
            }
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // Releases only the buttons this pointer held, so other fingers keep theirs.
            if (leftPointer == pointer) {
                leftPointer = -1;
            }
            if (rightPointer == pointer) {
                rightPointer = -1;
            }
            if (upPointer == pointer) {
                upPointer = -1;
            }
            if (downPointer == pointer) {
                downPointer = -1;
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            float x = screenX * Tools.Sx;
            float y = HEIGHT - screenY * Tools.Sy;
            // Lets a finger slide between left and right, or up and down, without lifting, handing
            // the button to the new circle.
            if (pointer == rightPointer) {
                if (leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                    rightPointer = -1;
                }
            } else if (pointer == leftPointer) {
                if (rightCirc.contains(x, y)) {
                    rightPointer = pointer;
                    leftPointer = -1;
                }
            }
            if (pointer == upPointer) {
                if (downCirc.contains(x, y)) {
                    downPointer = pointer;
                    upPointer = -1;
                }
            } else if (pointer == downPointer) {
                if (upCirc.contains(x, y)) {
                    upPointer = pointer;
                    downPointer = -1;
                }
            }
            return true;
        }
    };
}
