/*
 * Runs a block-stacking round. The last rectangle in `tower` is the top, and `moving` slides above
 * it until a tap calls `drop`. `drop` clips `moving` to its overlap with the top, adds the result
 * to the tower, and sends any overhang to `falling`. `nextBlock` then places a block of the new
 * width one row up. Blocks live in world coordinates; `viewY` eases towards `targetViewY` and is
 * subtracted when drawing, so the camera follows the tower. `gameOver` starts a transition, and
 * its listener resets the tower.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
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
 * Stacking blocks: a block slides back and forth above the tower and a tap drops it. The part that
 * hangs over the block below is cut off and falls, so the tower gets narrower; a drop that misses
 * the tower completely ends the round. A drop within PERFECT of the block below snaps onto it and
 * pays extra. The view follows the top of the tower.
 */
public class Stack extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/stack";
    static final String RecordKey = "stackRecord";

    /**
     * The base is 240 px wide and sits 100 px up; each row adds BLOCK_H, so row k of the tower has
     * y = 100 + 40k.
     */
    protected static final float BLOCK_H = 40, BASE_Y = 100, BASE_W = 240, PERFECT = 6;
    /** The tower's top is kept at or below this height on screen. */
    protected static final float TOP_SCREEN_Y = 420;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR;
    Sound placeS, perfectS;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    float delta, x, y, instrAlpha;
    boolean isTouched, justTouched, instructions, gameOver;
    int score, record;

    /** Placed blocks, bottom first, in world coordinates. */
    Array<Rectangle> tower = new Array<>();
    Rectangle moving = new Rectangle();
    /**
     * movingDir is +1 or -1; viewY is the world height shown at the bottom of the screen.
     */
    float movingDir, viewY, targetViewY;
    Array<Falling> falling = new Array<>();
    /**
     * One Color is refilled for every block drawn, instead of a new one each time.
     */
    Color blockColor = new Color(Color.WHITE);

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Stack(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        coinManager = new CoinManager(game);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // Reads 0 when no record has been saved yet.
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

        // Iterates backwards so removeIndex does not skip the next piece. Gravity is 1500 px/s²,
        // and a piece is removed once it is 200 px below the bottom of the view.
        for (int i = falling.size - 1; i >= 0; i--) {
            Falling f = falling.get(i);
            f.vy -= 1500 * delta;
            f.rect.y += f.vy * delta;
            if (f.rect.y < viewY - 200) falling.removeIndex(i);
        }
        // Moves a share of the remaining gap each frame: at delta 1/60 that is about 8%. The
        // min(1, …) stops a long frame from overshooting the target.
        viewY += (targetViewY - viewY) * Math.min(1, delta * 5);

        if (!instructions && !gameOver)
            updateGame();
        updateInstructions();
    }

    private void updateGame() {
        // Speed rises 8 px/s per placed block from 200 and stops at 480, reached at score 35.
        float speed = Math.min(200 + score * 8, 480);
        moving.x += movingDir * speed * delta;
        // The block is clamped back inside the screen before it turns, so it never draws past
        // either edge.
        if (moving.x + moving.width > WIDTH) { moving.x = WIDTH - moving.width; movingDir = -1; }
        if (moving.x < 0) { moving.x = 0; movingDir = 1; }

        // Taps on the exit button leave the game without dropping a block.
        if (justTouched && !exitCirc.contains(x, y))
            drop();
    }

    private void drop() {
        Rectangle top = tower.peek();
        // left and right bound the overlap with the top block. With the top at 120..360 and moving
        // at 150..390, the overlap is 150..360.
        float left = Math.max(moving.x, top.x);
        float right = Math.min(moving.x + moving.width, top.x + top.width);

        // Touching edges, with right equal to left, also counts as a miss.
        if (right <= left) {
            // Missed the tower: the whole block falls.
            falling.add(new Falling(new Rectangle(moving)));
            g.playSound(a.fallS);
            gameOver();
            return;
        }

        Rectangle placed;
        int coins = 1;
        // moving always has the top's width, so an x within 6 px means a nearly exact hit. The
        // placed block keeps the top's x and width, so the tower does not narrow.
        if (Math.abs(moving.x - top.x) < PERFECT) {
            placed = new Rectangle(top.x, moving.y, top.width, BLOCK_H);
            coins = 3;
            g.playSound(perfectS);
        } else {
            // In the example above, the placed block is 210 wide, and the 30 px piece from 360 to
            // 390 falls off the right.
            placed = new Rectangle(left, moving.y, right - left, BLOCK_H);
            // The overhanging piece breaks off on whichever side it sticks out.
            if (moving.x < left)
                falling.add(new Falling(new Rectangle(moving.x, moving.y, left - moving.x, BLOCK_H)));
            if (moving.x + moving.width > right)
                falling.add(new Falling(new Rectangle(right, moving.y, moving.x + moving.width - right, BLOCK_H)));
            g.playSound(placeS);
        }
        tower.add(placed);
        score++;
        g.addCoins(coins);
        g.playSound(a.coinS);
        // Coins are spawned at screen height, which is the world y minus viewY.
        coinManager.addCoins(coins, placed.x + placed.width / 2, placed.y + BLOCK_H - viewY);

        nextBlock();
    }

    /** The next block starts at the left or right edge, alternately, one row above the top. */
    private void nextBlock() {
        Rectangle top = tower.peek();
        // After reset the tower has one block, so the first block starts at the right edge (x 240
        // for width 240) moving left; later blocks alternate sides.
        movingDir = tower.size % 2 == 0 ? 1 : -1;
        moving.set(movingDir > 0 ? 0 : WIDTH - top.width, top.y + BLOCK_H, top.width, BLOCK_H);
        // The view scrolls only once the moving block's top would pass 420 on screen. The first
        // block, at y 140, gives 180 - 420 < 0, so 0; scrolling starts once moving.y exceeds 380.
        targetViewY = Math.max(0, moving.y + BLOCK_H - TOP_SCREEN_Y);
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (int i = 0; i < tower.size; i++)
            drawBlock(tower.get(i), i);
        // After game over the missed block exists only in falling, so moving is not drawn.
        if (!gameOver)
            drawBlock(moving, tower.size);
        for (Falling f : falling)
            drawBlock(f.rect, f.level);
        // drawBlock leaves its hue on the batch, so the colour is restored before coins and UI.
        b.setColor(Color.WHITE);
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

    /** Each level gets its own hue, so the rows stay apart. */
    private void drawBlock(Rectangle r, int level) {
        // Hues step 17 degrees per level and wrap: level 21 gives 357, level 22 gives 14.
        float hue = (level * 17) % 360;
        b.setColor(blockColor.fromHsv(hue, 0.55f, 0.95f));
        // Subtracting viewY turns world height into screen height.
        b.draw(a.whiteR, r.x, r.y - viewY, r.width, r.height);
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
        // The buttons respond only once the panel has nearly faded in; alpha moves 2 per second.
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
        tower.clear();
        falling.clear();
        coinManager.clear();
        tower.add(new Rectangle((WIDTH - BASE_W) / 2, BASE_Y, BASE_W, BLOCK_H));
        nextBlock();
        // Jumping viewY straight to the target skips the easing, so a new round starts without
        // scrolling back down.
        viewY = targetViewY;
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
        manager.load(folder + "/place.mp3", Sound.class);
        manager.load(folder + "/perfect.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            // update() returns true once every queued asset is loaded; only then can regions and
            // sounds be fetched.
            a.loadMusic(Songs.CALM);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            placeS = manager.get(folder + "/place.mp3", Sound.class);
            perfectS = manager.get(folder + "/perfect.mp3", Sound.class);
            loadingAssets = false;
        }
    }

    private void gameOver() {
        gameOver = true;
        // The transition's listener calls reset when it finishes, starting the next round.
        transition.start(0);
        if (score > record) {
            record = score;
            prefs.putInteger(RecordKey, record);
        }
    }

    @Override
    public void dispose() {
        // Clearing the manager unloads every asset it holds, not only this game's atlas and
        // sounds.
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
        // The exit button's alpha is 1 - instrAlpha, so it is hidden while the instructions panel
        // is up.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1, 1, 1, instrAlpha);
        // Scaled by instrAlpha about its own centre, so the panel grows as it fades in.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /** A cut-off piece (or the missed block) dropping out of view. */
    class Falling {
        Rectangle rect;
        float vy;
        int level;

        Falling(Rectangle rect) {
            this.rect = rect;
            // Pieces are made before the placed block is added, so tower.size is still the dropped
            // block's level and they keep its colour.
            level = tower.size;
        }
    }
}
