/*
 * Runs an umbrella mini-game in a 480x800 portrait view: pairs of pipes rise from below while the
 * gap between them opens and closes, and the pet hanging under the umbrella near the top must not
 * touch them. update copies touch input and is gated in turn by asset loading, the instruction
 * overlay and the game-over state; only then does it move pipes, award coins and test collisions.
 * draw renders the scene and also rebuilds the umbrella and pet hit rectangles, so each update
 * tests the positions from the previous draw. Game over starts a transition whose listener calls
 * reset, which clears the pipes and spawns a fresh pair.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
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

import java.util.Iterator;
import java.util.Random;

public class Umbrella extends AppHandler {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final int MUSIC = 6;
    static final String folder = "umbrella";

    TextureRegion backgroundR, instructionsR, cloudR, umbrellaR, umbrellaOpenR,
        pipeR;

    float delta;
    int score;
    float x, y;
    float instrAlpha;
    boolean isTouched, justTouched;
    boolean dropping, instructions, gameOver;

    // RAIN VARIABLES
    int MAX_RAIN = 30;
    /**
     * Parallel per-drop arrays; rainType holds 0 or 1 and picks the region in dropR.
     */
    private float[] rainX = new float[MAX_RAIN], rainY = new float[MAX_RAIN];
    private int[] rainType = new int[MAX_RAIN];

    // CLOUDS VARIABLES
    private float[] cloudsY = {600, 400, 500};
    /**
     * Parallel arrays for the three clouds; all start at x -200 so they drift in from the left,
     * and drawClouds rerolls size and speed each time a cloud is recycled.
     */
    private float[] cloudsX = {-200, -200, -200};
    private float[] cloudsSpeed = {3, 5, 10};
    private float[] cloudsSize = {0.5f, 0.8f, 1};

    TextureRegion[] dropR = new TextureRegion[2];
    Random gen = new Random();

    float fallSpeed, swayDeg;
    Sound sound;

    CoinManager coinManager;

    /**
     * playCirc and closeCirc are the buttons on the instruction overlay; exitCirc's y is reset to
     * HEIGHT - 35 on every update.
     */
    Circle playCirc = new Circle(312, 245, 60),
            closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    /**
     * Filled in draw from the current sway and umbrella state, not in update.
     */
    Rectangle umbrellaRect = new Rectangle(), umbrellaTopRect = new Rectangle(), bounds = new Rectangle();

    Array<Pipe> pipes = new Array<>();

    Transition transition;
    /**
     * Fires when the game-over transition completes, returning the game to a fresh round.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int transitionID) {
            reset();
        }
    };

    AssetManager manager;
    OrthographicCamera cam;

    public Umbrella(Game g) {
        super(g);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = g.appLoader.manager;

        coinManager = new CoinManager(g);

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // POPULATE RAIN
        for (int i = 0; i < MAX_RAIN; i++) {
            // Initial x spans up to WIDTH + 100 because drops drift left as they fall.
            rainY[i] = gen.nextFloat() * HEIGHT;
            rainX[i] = gen.nextFloat() * (WIDTH + 100);
            rainType[i] = gen.nextInt(2);
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        exitCirc.y = HEIGHT - 35;

        // While the atlas is loading nothing else runs, so no region is used before updateAssets
        // assigns it.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        transition.update(delta);
        // The exit button is ignored while the instruction overlay is up.
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }
        updateInstructions();
        // Pipes, coins and sway freeze while instructions show or after a collision until reset
        // clears gameOver.
        if (instructions || gameOver) return;

        dropping = isTouched;

        coinManager.update(delta);

        if (dropping) {
            fallSpeed = 600;
            g.pet.lookTowardPoint(x, y);
        } else {
            fallSpeed = 80;
            // LOOK AROUND RANDOMLY
            g.pet.moveEyesRandomly();
        }

        // Sway only advances with the umbrella open, so holding a touch keeps the pet at its
        // current sideways offset.
        if (!dropping) swayDeg += delta * 150;
        // Iterates backwards so removeIndex does not skip an element; pipes added by spawnPipe
        // land past the start index and are first moved next frame.
        for (int i = pipes.size - 1; i >= 0; i--) {
            Pipe pipe = pipes.get(i);
            pipe.update(fallSpeed);

            // Only right-hand pipes start valuable, so each pair pays 10 coins once, when it
            // passes y 627.
            if (pipe.posY > 627 && pipe.valuable) {
                g.addCoins(10);
                g.playSound(a.coinS);
                coinManager.addCoins(10, 240, pipe.posY + pipe.pipeBound.height / 2);
                pipe.valuable = false;
            }
            // Also only set on right-hand pipes, so each pair spawns exactly one new pair; new
            // pairs start at y -100, giving about 500 units between pairs.
            if (pipe.posY > 400 && pipe.canSpawnPipe) {
                spawnPipe();
                pipe.canSpawnPipe = false;
            }

            // The !gameOver check stops a second overlap in the same frame from replaying the
            // sound and restarting the transition.
            if (!gameOver && (Intersector.overlaps(bounds, pipe.pipeBound) || Intersector.overlaps(umbrellaRect, pipe.pipeBound) || Intersector.overlaps(umbrellaTopRect, pipe.pipeBound))) {
                gameOver();
            }

            if (pipe.posY > HEIGHT + 5) {
                pipes.removeIndex(i);
            }
        }
    }

    void spawnPipe() {
        // openSpeed is 140 to 260 degrees per second; both halves share the start angle and speed
        // so they move as mirror images.
        float openSpeed = gen.nextFloat() * 120 + 140;
        float startDeg = gen.nextFloat() * 360;
        pipes.add(new Pipe(140, false, startDeg, openSpeed));
        pipes.add(new Pipe(340, true, startDeg, openSpeed));
    }

    public void drawClouds() {
        // DRAW CLOUDS
        for (int i = 0; i < 3; i++) {
            cloudsX[i] += cloudsSpeed[i] * delta;
            // Clouds drift right and upward at half their horizontal speed.
            cloudsY[i] += cloudsSpeed[i] * delta / 2;
            if (cloudsX[i] > WIDTH + 5 || cloudsY[i] > HEIGHT + 5) {
                cloudsY[i] = gen.nextFloat() * (HEIGHT - 100);
                cloudsSize[i] = gen.nextFloat() * 0.4f + 0.3f; // 0.3 to 0.7
                cloudsSpeed[i] = gen.nextFloat() * 8 + 2; // 2 to 10
                // Placing the cloud one scaled width left of 0 makes it slide in from just
                // off-screen.
                cloudsX[i] = -a.w(cloudR) * cloudsSize[i];
            }

            b.draw(cloudR, cloudsX[i], cloudsY[i], a.w(cloudR)
                            * cloudsSize[i], a.h(cloudR) * cloudsSize[i]);
        }
    }

    void drawRain() {
        for (int i = 0; i < MAX_RAIN; i++) {
            rainY[i] -= 650 * delta;
            rainX[i] -= 280 * delta;
            if (rainY[i] < -a.h(dropR[rainType[i]])) {
                rainY[i] = HEIGHT + a.h(dropR[rainType[i]]);
                // Respawned drops get x up to 750 so that, after drifting left by 280 per second,
                // they still cover the whole width.
                rainX[i] = gen.nextFloat() * 750;
            }
            TextureRegion r = dropR[rainType[i]];
            // Drawn rotated by -20 degrees about the region's centre to match the diagonal motion.
            b.draw(r, rainX[i], rainY[i], a.w(r) / 2,
                    a.h(r) / 2, a.w(r), a.h(r), 1,
                    1, -20);
        }
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is opaque, so blending is switched off just for it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        drawClouds();

        // Sway swings between -30 and 30 around x 240.
        float sway = MathUtils.cosDeg(swayDeg) * 30;

        if (!dropping) {
            b.draw(umbrellaOpenR, sway + WIDTH / 2 - a.w(umbrellaOpenR) / 2, 650);

            // Open umbrella gets a wide canopy box plus a narrower top box.
            umbrellaTopRect.set(sway + 240 - 34, 708, 68, 21);
            umbrellaRect.set(sway + 240 - (float)104/2, 685, 104, 25);
        } else {
            b.draw(umbrellaR, sway + WIDTH / 2 - a.w(umbrellaR) / 2,  650);
            // Closed umbrella gets a 35-wide shaft box, and the top box shrinks to 1x1 at the
            // sprite's left edge.
            umbrellaRect.set(sway + (float)240 - (float)35/2, 680, 35, a.h(umbrellaR) * 0.6f);

            umbrellaTopRect.set(sway + 240 - a.w(umbrellaR)/2, 650, 1, 1);
        }

        g.pet.setSize(0.35f);
        g.pet.draw(240 + sway, 600, delta);
        // Pet box is 45 wide centred on 240 + sway, matching where the pet is drawn.
        bounds.set(217.5f + sway, 600, 45, 85);

        for (Pipe pipe : pipes) pipe.draw();
        coinManager.draw();
        drawRain();
        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called after b.end() because it ends with its own begin/end pair for the text.
        drawGameOver();
    }

    /**
     * Draws the umbrella, pet and pipe hit boxes as translucent filled rectangles in game
     * coordinates.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        m.shapeRenderer.updateMatrices();
        setDebugColor(Color.RED);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        m.shapeRenderer.rect(umbrellaRect.x, umbrellaRect.y, umbrellaRect.width, umbrellaRect.height);
        m.shapeRenderer.rect(umbrellaTopRect.x, umbrellaTopRect.y, umbrellaTopRect.width, umbrellaTopRect.height);
        setDebugColor(Color.MAGENTA);
        m.shapeRenderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        setDebugColor(Color.BLUE);

        for (Pipe pipe : pipes) {
            m.shapeRenderer.rect(pipe.pipeBound.x, pipe.pipeBound.y, pipe.pipeBound.width, pipe.pipeBound.height);
        }

       m.shapeRenderer.end();
       Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
    }

    void updateInstructions() {
        // Alpha changes by 2 per second, so the overlay fades in or out in half a second.
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }

        // Buttons only respond once the overlay is almost fully visible, so a tap during the fade
        // does nothing.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y))
                instructions = false;
            else if (closeCirc.contains(x, y)) leave();
        }
    }

    @Override
    public void leave() {
        // Returns to the app loader through the shared app transition.
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Clearing coins and pipes before spawnPipe leaves exactly one fresh pair at y -100.
     */
    void reset() {
        gameOver = false;
        score = 0;
        pipes.clear();
        spawnPipe();
        coinManager.clear();
    }

    @Override
    public void load() {
        g.app = this;

        g.m.setOrientation(true);
        // The overlay starts fully visible instead of fading in.
        instrAlpha = 1;
        instructions = true;

        reset();

        loadAssets();
    }



    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update loads a step per call; regions are fetched only after it reports
        // completion.
        if (manager.update()) { // Load some, will return true if done
            // Manager has finished loading
            a.loadMusic(Songs.MODERATE);

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            cloudR = atlas.findRegion("cloud");
            instructionsR = atlas.findRegion("instructions");
            umbrellaR = atlas.findRegion("umbrella");
            umbrellaOpenR = atlas.findRegion("umbrellaOpen");
            pipeR = atlas.findRegion("pipe");

            // Fills both entries of dropR used by drawRain.
            Tools.loadArray(atlas, dropR, "drop");

            loadingAssets = false;
        }
    }

    private void gameOver() {
        g.playSound(a.ouchS);
        gameOver = true;
        // transition.update keeps running while gameOver is true, and the listener resets the
        // round when it finishes.
        transition.start(0);
    }

    @Override
    public void dispose() {
        // Clears every asset in the shared manager taken from g.appLoader, not only this game's
        // atlas.
        manager.clear();
    }

    /**
     * The transition is drawn every frame; the text appears only while gameOver is set.
     */
    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 440 + 20, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades in exactly as the instruction overlay fades out.
        float alpha = 1 - instrAlpha;
        b.setColor(1,1,1,alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1,1,1,1);

        g.drawCoins(0, 272);
    }

    void drawInstructions() {
        // Skips the overlay entirely once it has fully faded.
        if (instrAlpha == 0) return;

        m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);

        b.setColor(1,1,1,instrAlpha);
        // Alpha also drives the scale, so the panel shrinks as it fades.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1,1,1,1);
    }

    /**
     * One half of a pipe pair; left halves are anchored at x 140 and drawn mirrored, right halves
     * at x 340.
     */
    private class Pipe {
        float posX, posY, openSpeed, pipeDeg, xOffset;
        Rectangle pipeBound = new Rectangle();
        boolean valuable, rightSide, canSpawnPipe;
        Pipe(float posX, boolean rightSide, float pipeDeg, float openSpeed) {
            this.openSpeed = openSpeed;
            this.pipeDeg = pipeDeg;
            this.posX = posX;
            posY = -100;
            // Only the right half carries the coin reward and the spawn trigger for its pair.
            if (rightSide) {
                valuable = true;
                canSpawnPipe = true;
            }
            this.rightSide = rightSide;
        }

        void update(float dy) {
            posY += dy * delta;
            pipeDeg += openSpeed * delta;
            // xOffset swings between -102 and 102; the gap runs from 140 + xOffset to 340 -
            // xOffset, so pipeDeg 0 gives 242 to 238 (closed) and pipeDeg 90 gives 140 to 340.
            xOffset = MathUtils.cosDeg(pipeDeg) * 102;

            if (!rightSide) {
                // The left bound ends at posX + xOffset, matching the mirrored sprite that extends
                // leftward from there.
                pipeBound.set(posX + xOffset - a.w(pipeR), posY, a.w(pipeR), a.h(pipeR));
            } else {
                pipeBound.set(posX - xOffset, posY, a.w(pipeR), a.h(pipeR));
            }
        }

        void draw() {
            // A negative width flips the left pipe horizontally so both halves face the gap.
            if (!rightSide)
                b.draw(pipeR, posX + xOffset, posY, -a.w(pipeR), a.h(pipeR));
            else
                b.draw(pipeR, posX - xOffset, posY);
        }
    }
}
