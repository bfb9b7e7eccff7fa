package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Basketball: the pet throws the ball at a hoop that slides along the top of the screen. A tap
 * starts the pet's THROW_ANIM; the ball leaves its hands when that animation fires the Spine event
 * "basket", which Pet.onEvent passes on to throwBall(). The ball lands at rim height where the
 * player tapped, so the moving hoop has to be led. One missed ball ends the round.
 */
public class Basket extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/basket";
    static final String RecordKey = "basketRecord";
    /** Raw pet animation that keys the "basket" event at the moment of release. */
    static final String THROW_ANIM = "basket_throw";

    protected static final float GRAVITY = -1400, THROW_VY = 1100;
    protected static final float PET_X = 240, PET_Y = 100, RELEASE_Y = 250;
    protected static final float RIM_Y = 500, HOLE_HALF = 32, RIM_HALF = 70, BALL_RAD = 26;
    protected static final float HOOP_MIN_X = 90, HOOP_MAX_X = 390;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, ballR, boardR, rimR, netR;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    float delta, x, y, instrAlpha;
    boolean isTouched, justTouched, instructions, gameOver;
    int score, record;

    float hoopX, hoopDir, aimX, ballRot;
    /** throwing: the pet's throw animation runs and the ball is still in its hands. */
    boolean throwing, ballFlying, scored;
    Vector2 ballPos = new Vector2(), ballVel = new Vector2();

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Basket(Game game) {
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
        // The hoop stands still for the first basket and then speeds up with every one.
        hoopX += hoopDir * Math.min(score * 15, 210) * delta;
        if (hoopX > HOOP_MAX_X) { hoopX = HOOP_MAX_X; hoopDir = -1; }
        if (hoopX < HOOP_MIN_X) { hoopX = HOOP_MIN_X; hoopDir = 1; }

        if (justTouched && !throwing && !ballFlying && !exitCirc.contains(x, y)) {
            throwing = true;
            aimX = MathUtils.clamp(x, 40, WIDTH - 40);
            g.pet.spine.setAnimation(THROW_ANIM, false);
            g.pet.addAnimation("idle0", true);
        }

        if (!ballFlying) return;

        float prevY = ballPos.y;
        ballVel.y += GRAVITY * delta;
        ballPos.mulAdd(ballVel, delta);
        ballRot -= ballVel.x * delta;

        // The ball is judged once per downward pass through rim height: in the hole scores, on the
        // rim bounces it up again (so it gets another pass), anything else falls past.
        if (ballVel.y < 0 && prevY >= RIM_Y && ballPos.y < RIM_Y && !scored) {
            float dx = ballPos.x - hoopX;
            if (Math.abs(dx) < HOLE_HALF) {
                scored = true;
                ballVel.x *= 0.2f;
                g.playSound(a.basketball_netS);
                score++;
                g.addCoins(2);
                g.playSound(a.coinS);
                coinManager.addCoins(2, hoopX, RIM_Y);
            } else if (Math.abs(dx) < RIM_HALF) {
                g.playSound(a.rimS);
                ballPos.y = RIM_Y;
                ballVel.set(dx > 0 ? 160 : -160, 380);
            }
        }

        if (ballPos.y < -BALL_RAD * 2) {
            ballFlying = false;
            if (!scored) {
                g.playSound(a.ouchS);
                gameOver();
            }
        }
    }

    /**
     * Called by Pet.onEvent when the throw animation fires the Spine event "basket" while this
     * game is open. Releases the ball so that it comes down through rim height at aimX.
     */
    public void throwBall() {
        if (!throwing) return;
        throwing = false;
        ballFlying = true;
        scored = false;
        ballPos.set(PET_X, RELEASE_Y);
        // Time until the falling ball reaches the rim: RIM_Y = RELEASE_Y + vy*t + GRAVITY*t*t/2.
        float g0 = -GRAVITY, h = RIM_Y - RELEASE_Y;
        float t = (THROW_VY + (float) Math.sqrt(THROW_VY * THROW_VY - 2 * g0 * h)) / g0;
        ballVel.set((aimX - PET_X) / t, THROW_VY);
        g.playSound(a.basketS[MathUtils.random(2)]);
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        m.drawTexture(boardR, hoopX, RIM_Y + 55);
        g.pet.draw(PET_X, PET_Y, delta);

        // A rising ball passes in front of the hoop, a falling one drops through it.
        boolean ballBehind = ballFlying && ballVel.y < 0;
        if (ballBehind) drawBall();
        m.drawTexture(rimR, hoopX, RIM_Y);
        m.drawTexture(netR, hoopX, RIM_Y - 30);
        if (!ballBehind) drawBall();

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

    private void drawBall() {
        // Until the pet lets go, the ball sits in its hands.
        if (ballFlying) m.drawTexture(ballR, ballPos.x, ballPos.y, 1, ballRot);
        else m.drawTexture(ballR, PET_X, RELEASE_Y);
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

    void reset() {
        gameOver = false;
        score = 0;
        hoopX = WIDTH / 2f;
        hoopDir = 1;
        throwing = false;
        ballFlying = false;
        scored = false;
        ballRot = 0;
        coinManager.clear();
        g.pet.setAnimation("idle0", true);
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
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            ballR = atlas.findRegion("ball");
            boardR = atlas.findRegion("board");
            rimR = atlas.findRegion("rim");
            netR = atlas.findRegion("net");

            g.pet.setSize(0.35f);
            g.pet.setAnimation("idle0", true);
            loadingAssets = false;
        }
    }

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
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }
}
