/*
 * Runs a vertical jumping round inside the host game. Each update copies the frame's touch state,
 * then either polls asset loading or advances the coin effects, the transition, the exit button,
 * the bird animation and, once instructions are hidden and the round is live, the physics in
 * updateGame. The pet and birds keep world heights, and draw subtracts viewY to place them on
 * screen. gameOver starts a transition whose listener calls reset, which rebuilds the birds for a
 * fresh round. load resets the round, shows the instructions and queues the assets that
 * updateAssets later reads.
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
 * The pet jumps upward from bird to bird. Birds fly across the screen one row above another, and
 * the pet bounces off any bird it lands on from above. Holding the left or right half of the
 * screen steers it; it wraps around the sides. The view follows the pet up, and falling out of
 * the bottom ends the round. The score is the highest row reached.
 */
public class BirdJump extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/birdJump";
    static final String RecordKey = "birdJumpRecord";

    protected static final float GRAVITY = -1800, JUMP_VY = 1050, STEER_VX = 320;
    /** A jump peaks at JUMP_VY²/(2·1800) ≈ 306, enough for the next row but not the one after. */
    protected static final float ROW_GAP = 170, GROUND_Y = 100, BIRD_HALF_W = 55;
    /** The view scrolls up so that the pet never rises above this screen height. */
    protected static final float PET_SCREEN_MAX = 450;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, groundR;
    TextureRegion[] birdR = new TextureRegion[2];
    Sound tweetS;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    /**
     * x, y and the touch flags are copied from g.m at the top of update, so every method sees the
     * same touch during a frame.
     */
    float delta, x, y, instrAlpha;
    boolean isTouched, justTouched, instructions, gameOver;
    int score, record;

    /** The pet's feet, in world coordinates. viewY is the world height at the bottom of the screen. */
    float petX, petY, petVY, viewY, frameT;
    /**
     * nextRow is the row number the next spawned bird gets; rows start at 1 because row 0 would
     * sit at GROUND_Y. frame toggles between 0 and 1 to pick the bird sprite.
     */
    int frame, nextRow;
    Array<Bird> birds = new Array<>();

    /**
     * When the game-over transition ends, reset starts a new round; instructions stays false, so
     * updateGame resumes right away.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public BirdJump(Game game) {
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

        // Until updateAssets sees loading finish, the rest of update is skipped, so no game code
        // touches regions or sounds that are still null.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        coinManager.update(delta);
        transition.update(delta);

        // The exit button only answers once instructions are hidden, and updateGame ignores
        // touches inside it, so pressing it never steers the pet.
        if (justTouched && !instructions && exitCirc.contains(x, y)) {
            g.playSound(a.hardPressS);
            leave();
        }
        if ((frameT += delta) > 0.15f) {
            frameT = 0;
            frame = 1 - frame;
        }
        if (!instructions && !gameOver)
            updateGame();
        updateInstructions();
    }

    private void updateGame() {
        // Holding either half moves the pet 320 units per second that way; at a delta of 1/60 that
        // is about 5.3 units per frame.
        if (isTouched && !exitCirc.contains(x, y))
            petX += (x < WIDTH / 2f ? -STEER_VX : STEER_VX) * delta;
        if (petX < 0) petX += WIDTH;
        if (petX > WIDTH) petX -= WIDTH;

        // prevY lets the landing test catch a pet that passed a bird's height between two frames
        // instead of needing to stop exactly on it.
        float prevY = petY;
        petVY += GRAVITY * delta;
        petY += petVY * delta;

        // The ground only carries the pet until it has reached the first bird.
        if (score == 0 && petY <= GROUND_Y) {
            petY = GROUND_Y;
            jump();
        }

        for (int i = birds.size - 1; i >= 0; i--) {
            Bird bird = birds.get(i);
            bird.update();
            // A landing needs the pet falling, its feet at or above the bird's back last frame and
            // at or below it now, and within 55 units of the bird's centre; rising through a bird
            // does nothing.
            if (petVY < 0 && prevY >= bird.y && petY <= bird.y
                    && Math.abs(petX - bird.x) < BIRD_HALF_W) {
                petY = bird.y;
                jump();
                // Only a new highest row pays, one coin per row gained, so landing on a row
                // already reached or a lower one scores nothing. With a peak near 306 and rows 170
                // apart, one jump gains at most one row.
                if (bird.row > score) {
                    g.playSound(tweetS);
                    g.addCoins(bird.row - score);
                    g.playSound(a.coinS);
                    coinManager.addCoins(bird.row - score, petX, petY - viewY);
                    score = bird.row;
                }
            }
            if (bird.y < viewY - 100) birds.removeIndex(i);
        }

        // The view only moves up: when petY is 1000, viewY becomes 550, and falling back never
        // lowers it.
        if (petY - viewY > PET_SCREEN_MAX) viewY = petY - PET_SCREEN_MAX;
        // Rows are added until the next would sit at least 100 above the top of the screen; with
        // viewY at 550 the limit is 1450, so rows up to 7 (at 1290) are filled and row 8 (at 1460)
        // waits.
        while (GROUND_Y + nextRow * ROW_GAP < viewY + HEIGHT + 100)
            birds.add(new Bird(nextRow++));

        // Falling 80 units below the bottom of the view ends the round.
        if (petY < viewY - 80) {
            g.playSound(a.fallS);
            gameOver();
        }
    }

    /**
     * Every jump sets the same upward speed whatever the pet was doing, and plays the jump sound
     * at index 0, 1 or 2 at half volume.
     */
    private void jump() {
        petVY = JUMP_VY;
        g.playSound(a.jumpS[MathUtils.random(2)], 0.5f);
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        if (viewY < GROUND_Y)
            b.draw(groundR, 0, GROUND_Y - a.h(groundR) - viewY, WIDTH, a.h(groundR));
        for (Bird bird : birds)
            m.drawTexture(birdR[frame], bird.x, bird.y - viewY - a.h(birdR[frame]) / 2,
                    bird.dir > 0, false, 1, 0);
        g.pet.draw(petX, petY - viewY, delta);
        coinManager.draw();

        b.draw(a.scoreR, 11, 570);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        a.font.draw(b, score + "(" + record + ")", 50, 602);

        drawDefaultUI();
        drawInstructions();
        b.end();
        // drawGameOver runs after b.end because it draws the transition and opens its own batch
        // for the text.
        drawGameOver();
    }

    /**
     * Alpha moves 2 per second toward 1 while instructions is set and toward 0 otherwise, so a
     * full fade takes half a second; the panel buttons answer only from 0.95 on.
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
     * A new round starts with the pet on the ground, the view at 0 and rows 1 to 4 spawned, since
     * row 4 sits at 780 and row 5 at 950, past the limit of 900; instructions and the record are
     * left as they are.
     */
    void reset() {
        gameOver = false;
        score = 0;
        petX = WIDTH / 2f;
        petY = GROUND_Y;
        petVY = 0;
        viewY = 0;
        nextRow = 1;
        birds.clear();
        coinManager.clear();
        while (GROUND_Y + nextRow * ROW_GAP < HEIGHT + 100)
            birds.add(new Bird(nextRow++));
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
        manager.load(folder + "/tweet.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once every queued file is loaded, and only then are the
        // regions, sound and pet set up and loadingAssets cleared.
        if (manager.update()) {
            a.loadMusic(Songs.MODERATE);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            groundR = atlas.findRegion("ground");
            Tools.loadArray(atlas, birdR, "bird");
            tweetS = manager.get(folder + "/tweet.mp3", Sound.class);

            g.pet.setSize(0.25f);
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

    /**
     * The overlay darkens up to 70 percent and the panel scales with instrAlpha about its centre,
     * so it grows while it fades in.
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

    /** A bird flying back and forth along its row; y is the top of its back, where the pet lands. */
    class Bird {
        int row;
        float x, y, dir, speed;

        /**
         * x keeps 55 units from each side; speed grows 4 per row from 50 and stops at 220, reached
         * from row 43 on, since row 42 gives 218.
         */
        Bird(int row) {
            this.row = row;
            y = GROUND_Y + row * ROW_GAP;
            x = MathUtils.random(BIRD_HALF_W, WIDTH - BIRD_HALF_W);
            dir = MathUtils.randomBoolean() ? 1 : -1;
            speed = Math.min(50 + row * 4, 220);
        }

        /**
         * This reads the outer delta field, so it runs correctly only after update has stored the
         * frame's delta. Birds turn at the edges instead of wrapping like the pet.
         */
        void update() {
            x += dir * speed * delta;
            if (x > WIDTH - BIRD_HALF_W) { x = WIDTH - BIRD_HALF_W; dir = -1; }
            if (x < BIRD_HALF_W) { x = BIRD_HALF_W; dir = 1; }
        }
    }
}
