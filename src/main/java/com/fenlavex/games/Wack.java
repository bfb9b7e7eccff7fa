/*
 * Runs a whack-a-mole minigame in which moles and bombs pop out of six randomly placed holes,
 * tapping a mole scores coins and tapping a bomb costs one of three lives. `load` shows the
 * instructions, calls `reset` and queues assets; `update` then only polls the asset manager until
 * loading finishes, after which each frame updates holes, hammer, coins, the transition, the exit
 * button and the instructions overlay. The `Hole` inner class mutates the outer `molesActive`
 * counter and reads the outer `delta`, so holes must only be updated from `updateHoles`. When
 * lives reach zero, `gameOver` starts a transition whose listener calls `reset` once it finishes.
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
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class Wack extends AppHandler {

    /**
     * Virtual screen size used by the camera; all touch and draw coordinates below are in this
     * space.
     */
    final static int WIDTH = 480, HEIGHT = 800;
    final static String folder = "games/wack";
    /**
     * Values stored in `Hole.type`.
     */
    final static int MOLE = 0, BOMB = 1;
    final static int MUSIC = 3;
    /**
     * Per-second rates: rising from scale .25 to 1 at 2/s takes .375 s, lifting the sprite 45 px
     * at 120 px/s.
     */
    protected final static float SCALE_SPEED = 2f;
    protected final static float VERTICAL_SPEED = 120f;

    TextureRegion[] mudR = new TextureRegion[2];
    TextureRegion moleR, bombR, instructionsR, backgroundR, heartR, hammerR;
    TextureRegion[] sparkR = new TextureRegion[3];

    Sound[] wackS = new Sound[2];
    Sound winS, bombS;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    /**
     * Tap targets in camera coordinates: play and close on the instructions panel, and the exit
     * button at the top right.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(WIDTH - 30, 652, 35);

    //Circle for tempory use
    Circle tmpBounds = new Circle();

    Random gen = new Random();

    /**
     * `molesActive` counts holes with `active` set; `Hole.activate` increments it and the return
     * to rest decrements it.
     */
    private int lives, score, record, molesActive;
    private float spawnMoleCD;

    ArrayList<Hole> holeArray = new ArrayList<Hole>();
    /**
     * Scratch list of hole indices eligible for a spawn, refilled on each spawn attempt.
     */
    Array<Integer> possibleHoles = new Array<Integer>();

    public boolean active;
    boolean gameOver, instructions, isTouched, justTouched;
    float instrAlpha, delta, redOverlayT;
    float x, y;

    /**
     * Hole bounds sit 40 px above where the hole is drawn; spawn positions add this offset and
     * drawing subtracts it.
     */
    float holeYBoundOffset = 40;

    private float hammerX, hammerY, hammerAlpha;

    /**
     * Id 0 from `gameOver` lands here, so the board is rebuilt once the game-over transition
     * completes.
     */
    TransitionListener listener = new TransitionListener() {
        public void transitionDone(int id) {
            reset();
        }
    };

    public Wack(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        coinManager = new CoinManager(game);

        transition = new Transition(game);
        transition.setSpeed(.7f);
        transition.setBlackoutDuration(.6f);
        transition.setListener(listener);

        // Best score persists across sessions under the "wackRecord" key.
        record = prefs.getInteger("wackRecord");
    }

    /**
     * Input is snapshotted first so every method in this frame sees the same touch state; while
     * assets load, nothing else runs.
     */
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
        updateGame();
        transition.update(delta);

        // Exit only reacts when the instructions are not requested, since it would otherwise sit
        // under the overlay.
        if (justTouched && !instructions && exitCirc.contains(x, y))
            leave();
        updateInstructions();
    }

    private void updateGame() {
        // Decremented even while paused; negative values are harmless because drawing only checks
        // for a positive timer.
        redOverlayT -= delta;
        if (instructions || gameOver)
            return;

        updateHoles();
        if (lives <= 0 && !gameOver) {
            gameOver();
            g.playSound(winS);
        }

        // The hammer starts at 1.4 and fades at 2 per second; draw clamps to 1, so it stays opaque
        // for 0.2 s and vanishes after 0.7 s.
        if (hammerAlpha > 0) {
            hammerAlpha -= delta * 2;
            if (hammerAlpha < 0)
                hammerAlpha = 0;
        }
        // Only taps inside the play field, below the score and lives area, show the hammer.
        if (justTouched && x > 5 && x < 475 && y > 10 && y < 553) {
            hammerX = x;
            hammerY = y;
            hammerAlpha = 1.4f;
        }
    }

    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // The background is drawn with blending off, then blending is restored for every sprite
        // drawn over it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        for (Hole hole : holeArray)
            hole.draw();
        if (hammerAlpha > 0) {
            float alpha = hammerAlpha > 1 ? 1 : hammerAlpha;
            b.setColor(1, 1, 1, alpha);
            b.draw(hammerR, hammerX - 110, hammerY - 100);
            b.setColor(1, 1, 1, 1);
        }
        coinManager.draw();

        //Red Overlay
        if (redOverlayT > 0 && !gameOver) {
            // Alpha is twice the timer: a bomb sets .5, giving full red that fades to nothing over
            // half a second.
            b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT * 2);
            b.draw(a.whiteR, 0, 0, WIDTH, HEIGHT);
            b.setColor(Color.WHITE);
        }

        //Score/Lives
        b.draw(a.scoreR, 8, 532);
        a.font.getData().setScale(.4f);
        a.font.setColor(1, 1, 1, 1);
        // Shows the current score with the stored record in parentheses.
        a.font.draw(b, score + "(" + record + ")", 45, 564);
        for (int i = 0; i < lives; i++)
            m.drawTexture(heartR, 24 + (i * 40), 596, .7f);

        drawDefaultUI();
        drawInstructions();

        // The batch is ended here because `drawGameOver` draws the transition and opens its own
        // batch.
        b.end();
        drawGameOver();
    }

    /**
     * Fills each hole's hit circle in translucent red with a shape renderer using the same 480x800
     * projection.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        m.shapeRenderer.updateMatrices();
        setDebugColor(Color.RED);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (Hole hole : holeArray)
            m.shapeRenderer.circle(hole.bounds.x, hole.bounds.y, hole.bounds.radius);
        m.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        float alpha = .6f;
        m.shapeRenderer.setColor(color.r, color.g, color.b, alpha);
    }

    /**
     * The overlay fades in or out at 2 per second; its buttons respond only once it is at least
     * 95% visible, so taps during a fade are ignored.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1)
                instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0)
                instrAlpha = 0;
        }
        if (justTouched && instrAlpha >= .95f) {
            if (playCirc.contains(x, y))
                instructions = false;
            else if (closeCirc.contains(x, y))
                leave();
        }
    }

    public void leave() {
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Places holes by rejection sampling: random centres with radius 65 are retried until six fit
     * without overlapping an existing hole. Centres above y 482 are limited to x 290 instead of
     * 410.
     */
    void reset() {
        gameOver = false;
        lives = 3;
        molesActive = 0;
        score = 0;
        holeArray.clear();

        hammerAlpha = 0;
        spawnMoleCD = .5f;

        while (holeArray.size() < 6) {
            //Create hole
            float y = MathUtils.random(25 + holeYBoundOffset, 520 + holeYBoundOffset);
            float x = MathUtils.random(70, y > 442 + holeYBoundOffset ? 290 : 410);

            //Check if it overlaps any current holes
            tmpBounds.set(x, y, 65);
            boolean overlaps = false;
            for (Hole hole : holeArray) {
                if (Intersector.overlaps(hole.bounds, tmpBounds)) {
                    overlaps = true;
                    break;
                }
            }

            //Add it if it was clear
            if (!overlaps) {
                // The index equals the list position, which `updateHoles` relies on when it calls
                // `holeArray.get(index)`.
                int holeIndex = holeArray.size();
                holeArray.add(new Hole(x, y, holeIndex));
            }
        }
    }

    /**
     * A spawn is attempted when the cooldown expires and fewer than five holes are active; the
     * next cooldown is random between 0.2 and 1.1 s.
     */
    public void updateHoles() {
        // Check if ready to spawn mole
        spawnMoleCD -= delta;
        if (spawnMoleCD < 0 && molesActive < 5) {
            spawnMoleCD = MathUtils.random(.2f, 1.1f);

            possibleHoles.clear();
            // Holes that are up or still sinking after a hit are excluded, so a hole is only
            // reused once it is back at rest.
            for (Hole hole : holeArray)
                if (!hole.active && !hole.hit)
                    possibleHoles.add(hole.index);

            if (possibleHoles.size > 0) {
                int index = possibleHoles.random();
                holeArray.get(index).activate();
            }
        }

        for (Hole hole : holeArray) {
            hole.update();

            //If clicked it
            if (hole.active && hole.bounds.contains(x, y) && justTouched && !hole.hit) {

                if (hole.type == BOMB) {
                    lives--;
                    redOverlayT = .5f;
                    g.playSound(bombS);
                } else {
                    // The mole reward is applied twice: once to the local coin effect at the hole,
                    // and once to the game's coin total.
                    coinManager.addCoins(3, hole.bounds.x, hole.bounds.y);
                    score += 3;
                    g.addCoins(3);
                    g.playSound(wackS[gen.nextInt(2)]);
                }
                // Bombs are marked hit too, so they sink fast and cannot cost a second life.
                hole.hit();
            }
        }
    }

    /**
     * `reset` runs before assets load, which only creates hole geometry and touches no textures.
     */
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

        manager.load("games/wack/items.atlas", TextureAtlas.class);

        manager.load("games/wack/wack0.mp3", Sound.class);
        manager.load("games/wack/wack1.mp3", Sound.class);
        manager.load("games/wack/explosion.mp3", Sound.class);
        manager.load("games/wack/win.mp3", Sound.class);
    }

    /**
     * `manager.update` returns true only when every queued asset is ready; the regions and sounds
     * are fetched only then.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);
            TextureAtlas atlas = manager.get("games/wack/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            bombR = atlas.findRegion("bomb");
            moleR = atlas.findRegion("cute");
            hammerR = atlas.findRegion("hammer");
            heartR = atlas.findRegion("heart");
            Tools.loadArray(atlas, mudR, "mud");
            Tools.loadArray(atlas, sparkR, "spark");

            wackS[0] = manager.get("games/wack/wack0.mp3", Sound.class);
            wackS[1] = manager.get("games/wack/wack1.mp3", Sound.class);
            winS = manager.get("games/wack/win.mp3", Sound.class);
            bombS = manager.get("games/wack/explosion.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    /**
     * Only a new best score is written to prefs.
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
        if (score > record) {
            record = score;
            prefs.putInteger("wackRecord", record);
        }
    }

    public void dispose() {
        // `AssetManager.clear` unloads every asset the shared manager holds, not only this game's.
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            // Text is centred across the 480 px width, with wrapping enabled.
            a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades in exactly as the instructions fade out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0)
            return;

        m.drawOverlay(Color.BLACK, instrAlpha * .7f);
        b.setColor(1, 1, 1, instrAlpha);
        // The panel scales and fades together with `instrAlpha`, so it grows from its centre as it
        // appears.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
                a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A hole cycles through rest, rising to full scale, staying up 0.6 s, then sinking; a hit
     * skips the wait and sinks five times faster.
     */
    private class Hole {
        int index;
        int sparkF;
        int type;
        float entityY;
        float originalY;
        float stayUpT;
        float sparkT;
        float scale;
        boolean goingUp, active, hit;
        Circle bounds = new Circle();

        Hole(float x, float y, int index) {
            this.index = index;
            this.scale = .25f;

            this.originalY = y;
            this.entityY = y;

            bounds.set(x, y, 65f);
        }

        void activate() {
            active = true;
            molesActive++;
            goingUp = true;
            entityY = originalY;
            scale = .25f;

            // `randomBoolean(.7)` true gives 1, then the flip makes it 0, so about 70% of spawns
            // are moles and 30% are bombs.
            type = MathUtils.randomBoolean(.7f) ? 1 : 0;
            type = 1 - type;
        }

        void hit() {
            stayUpT = 0;
            goingUp = false;
            hit = true;
        }

        public void update() {
            if (!active)
                return;

            if (stayUpT > 0) {
                stayUpT -= delta;
            }

            if (goingUp) {
                entityY += delta * VERTICAL_SPEED;
                scale += delta * SCALE_SPEED;
            } else if (stayUpT <= 0) {

                //Going down (the result of a miss)
                if (!hit) {
                    entityY -= delta * VERTICAL_SPEED;
                    scale -= delta * SCALE_SPEED;
                } else {
                    //Faster down if it's been hit
                    entityY -= delta * VERTICAL_SPEED * 5;
                    scale -= delta * SCALE_SPEED * 5;
                }
            }

            //Only wait if on non-hit hole
            if (scale >= 1 && goingUp) {
                scale = 1;
                goingUp = false;
                stayUpT = .35f + .25f;
            }

            //Back to rest
            if (scale <= .25f) {
                entityY = originalY;
                scale = .25f;
                active = false;
                molesActive--;
                hit = false;
            }

            // The spark cycles through its three frames every 0.05 s, whether or not the hole
            // holds a bomb.
            sparkT -= delta;
            if (sparkT < 0) {
                sparkT = .05f;
                if (++sparkF > 2)
                    sparkF = 0;
            }
        }

        /**
         * The creature is drawn between the back and front mud, so the front layer hides its lower
         * part.
         */
        public void draw() {
            //Draw back part of dirt
            m.drawTexture(mudR[0], bounds.x, bounds.y + 10 - holeYBoundOffset);

            if (active) {
                if (type == 0)
                    m.drawTexture(moleR, bounds.x, entityY - holeYBoundOffset, scale, 0);
                else {
                    m.drawTexture(bombR, bounds.x, entityY - holeYBoundOffset, scale, 0);
                    // The spark offset is scaled along with the bomb, so it stays on the fuse as
                    // the bomb grows.
                    m.drawTexture(sparkR[sparkF], bounds.x + 32 * scale,
                            entityY - holeYBoundOffset + 44 * scale, scale, 0);
                }
            }

            //Draw front part of dirt
            m.drawTexture(mudR[1], bounds.x, bounds.y - 10 - holeYBoundOffset);
        }
    }
}
