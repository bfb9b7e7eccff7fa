/*
 * A tap-to-swat defence minigame. update() copies the touch input, advances asset loading until
 * the atlas and sounds are ready, counts down the red sting flash, and runs updateGame() only
 * while neither the instructions nor game over is showing. updateGame() spawns bees on a timer
 * that shortens as the score grows, moves each bee toward the pot, and resolves at most one swat
 * per tap. It also removes bees that reach the pot and splats that have faded. Each bee that
 * reaches the pot takes one of three lives; losing the last one sets gameOver and starts the
 * transition, whose listener calls reset().
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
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
 * Bees fly in from the edges of the screen toward the honey pot in the middle. Tapping a bee swats
 * it. A bee that reaches the pot costs a life; with no lives left the round is over. Bees come
 * faster and more often as the score grows.
 */
public class Bees extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/bees";
    static final String RecordKey = "beesRecord";

    /**
     * The pot sits at the world point (240, 330). A tap within BEE_RAD of a bee swats it, and a
     * living bee within POT_RAD of the pot's centre stings.
     */
    protected static final float POT_X = 240, POT_Y = 330, POT_RAD = 50, BEE_RAD = 40;
    protected static final int LIVES = 3;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, honeyR, splatR;
    TextureRegion[] beeR = new TextureRegion[2];
    Sound swatS, stingS;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    /**
     * redOverlayT is set to 0.5 on a sting and counts down. draw() uses what is left as the red
     * alpha, so the flash fades out in half a second.
     */
    float delta, x, y, instrAlpha, spawnT, redOverlayT;
    boolean isTouched, justTouched, instructions, gameOver;
    /**
     * lives starts at LIVES and is shown as one heart each.
     */
    int score, record, lives;

    /**
     * The list holds living bees plus the splats of swatted ones until they fade.
     */
    Array<Bee> bees = new Array<>();

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Bees(Game game) {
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
        // The countdown runs even while the game is paused. The value only sinks further below
        // zero, which draw() treats as no flash.
        redOverlayT -= delta;

        if (justTouched && !instructions && exitCirc.contains(x, y)) {
            g.playSound(a.hardPressS);
            leave();
        }
        // The exit tap above may have started leave(), but the game still runs for this frame.
        if (!instructions && !gameOver)
            updateGame();
        updateInstructions();
    }

    private void updateGame() {
        spawnT -= delta;
        if (spawnT <= 0) {
            // The gap shrinks by 0.02 s per point, starting from 1.3 s. It bottoms out at 0.35 s
            // from score 48 on, since (1.3 - 0.35) / 0.02 = 47.5.
            spawnT = Math.max(0.35f, 1.3f - score * 0.02f);
            bees.add(new Bee());
        }

        // Only one bee is swatted per tap: the first one under the finger.
        boolean swatted = !justTouched || exitCirc.contains(x, y);
        // Walking backwards keeps removeIndex from skipping a bee, and it also tests the newest
        // bees first for the swat.
        for (int i = bees.size - 1; i >= 0; i--) {
            Bee bee = bees.get(i);
            // Each bee moves before it is tested, so hits use its position for this frame.
            bee.update();
            if (!swatted && bee.alive && bee.pos.dst(x, y) < BEE_RAD) {
                swatted = true;
                // The bee is not removed here; it stays in the list as a fading splat.
                bee.alive = false;
                g.playSound(swatS);
                score++;
                g.addCoins(1);
                g.playSound(a.coinS);
                coinManager.addCoins(1, bee.pos.x, bee.pos.y);
            }
            // Only living bees sting, so a bee swatted on this frame cannot also cost a life.
            if (bee.alive && bee.pos.dst(POT_X, POT_Y) < POT_RAD) {
                bees.removeIndex(i);
                g.playSound(stingS);
                redOverlayT = 0.5f;
                // Returning on the last life leaves the remaining bees unmoved for this frame.
                if (--lives <= 0) {
                    gameOver();
                    return;
                }
            } else if (!bee.alive && bee.alpha <= 0) {
                // A splat is dropped once its alpha reaches 0, half a second after the swat.
                bees.removeIndex(i);
            }
        }
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        m.drawTexture(honeyR, POT_X, POT_Y);
        for (Bee bee : bees)
            bee.draw();
        coinManager.draw();

        // The flash is not drawn once the game is over.
        if (redOverlayT > 0 && !gameOver) {
            b.setColor(1, 0, 0, redOverlayT);
            // whiteR is stretched over the whole screen and tinted by the red colour set just
            // above.
            b.draw(a.whiteR, 0, 0, WIDTH, HEIGHT);
            b.setColor(Color.WHITE);
        }

        b.draw(a.scoreR, 11, 570);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        a.font.draw(b, score + "(" + record + ")", 50, 602);
        // One heart is drawn per remaining life, 40 units apart.
        for (int i = 0; i < lives; i++)
            m.drawTexture(a.heartR, 30 + i * 40, 540, 0.7f);

        drawDefaultUI();
        drawInstructions();
        b.end();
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
     * The instructions flag is left as it is: load() sets it, and a reset after game over keeps it
     * off.
     */
    void reset() {
        gameOver = false;
        score = 0;
        lives = LIVES;
        spawnT = 1;
        redOverlayT = 0;
        bees.clear();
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
        manager.load(folder + "/swat.mp3", Sound.class);
        manager.load(folder + "/sting.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // Regions and sounds are fetched only once manager.update() reports that every queued
        // asset is loaded.
        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            honeyR = atlas.findRegion("honey");
            splatR = atlas.findRegion("splat");
            Tools.loadArray(atlas, beeR, "bee");
            swatS = manager.get(folder + "/swat.mp3", Sound.class);
            stingS = manager.get(folder + "/sting.mp3", Sound.class);
            loadingAssets = false;
        }
    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
        // The record is saved only when it is beaten.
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

    /**
     * A bee starts just off one edge of the play field (below the score bar) and flies toward the
     * pot on a wavy path. A swatted bee stays as a splat and fades out.
     */
    class Bee {
        /**
         * pos is the bee's centre and also the spot where the splat is drawn after a swat. alpha
         * is only used once the bee is dead.
         */
        Vector2 pos = new Vector2();
        float speed, wobbleT, frameT, alpha = 1;
        int frame;
        boolean alive = true;

        Bee() {
            // random(2) returns 0 to 2, picking the left edge, the right edge or below the bottom
            // edge, one in three each, always 40 units off screen.
            switch (MathUtils.random(2)) {
                case 0: pos.set(-40, MathUtils.random(80, 520)); break;
                case 1: pos.set(WIDTH + 40, MathUtils.random(80, 520)); break;
                default: pos.set(MathUtils.random(WIDTH), -40); break;
            }
            // Speed is fixed at spawn: 70 plus 3 per point. It reaches the 230 cap at score 54,
            // since 70 + 162 = 232.
            speed = Math.min(70 + score * 3, 230);
            // A random phase keeps the bees from wobbling in step.
            wobbleT = MathUtils.random(6f);
        }

        void update() {
            if (!alive) {
                // A splat fades at 2 per second, and alpha can dip below 0 before the bee is
                // removed.
                alpha -= delta * 2;
                return;
            }
            // wobbleT grows by 6 radians a second, so one full wobble lasts about 1.05 s.
            wobbleT += delta * 6;
            // The heading toward the pot is recomputed every frame, then bent by up to 0.6 rad
            // (about 34°) either way, so the bee homes in along a wave.
            float angle = MathUtils.atan2(POT_Y - pos.y, POT_X - pos.x)
                    + MathUtils.sin(wobbleT) * 0.6f;
            pos.add(MathUtils.cos(angle) * speed * delta, MathUtils.sin(angle) * speed * delta);
            // The wing frame flips between 0 and 1 about every 0.08 s.
            if ((frameT += delta) > 0.08f) {
                frameT = 0;
                frame = 1 - frame;
            }
        }

        void draw() {
            if (alive) {
                // Bees left of the pot face right.
                m.drawTexture(beeR[frame], pos.x, pos.y, pos.x < POT_X, false, 1, 0);
            } else {
                // Alpha is clamped here because it can be negative on the frame before removal.
                b.setColor(1, 1, 1, Math.max(alpha, 0));
                m.drawTexture(splatR, pos.x, pos.y);
                b.setColor(1, 1, 1, 1);
            }
        }
    }
}
