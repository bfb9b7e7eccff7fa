/*
 * Runs the tile game inside the app's update and draw calls: update() gathers the touch state,
 * then either advances asset loading or passes the frame to tap() and the scrolling in
 * updateGame(), and draw() paints the same rows array. lowestOpenRow() gives the one target that
 * both a tap and the miss check judge against. gameOver() freezes play and starts a fade whose
 * listener calls reset() to build a fresh board. load() must run first, since it raises the
 * instructions panel, builds the rows and queues the assets.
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
 * Piano tiles: rows of four cells scroll down the screen, each row with one tile to tap. The
 * tiles must be tapped in order, from the bottom; each plays its note. Tapping an empty cell, or
 * letting a tile slide half off the bottom, ends the round. The rows start moving with the first
 * tile tapped and speed up as the score grows.
 */
public class Tiles extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/tiles";
    static final String RecordKey = "tilesRecord";

    protected static final int COLUMNS = 4;
    /**
     * With 480 / 4, every cell is 120 wide, so a tap's column follows from x alone, and four rows
     * span the 800-pixel height.
     */
    protected static final float CELL_W = WIDTH / (float) COLUMNS, ROW_H = 200;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, tileR, tileTappedR, tileWrongR;
    /**
     * One sound per column, indexed by the column of the tile that was hit.
     */
    Sound[] noteS = new Sound[COLUMNS];
    Sound wrongS;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    /**
     * speed is in pixels per second; updateGame() recomputes it from the score on each moving
     * frame.
     */
    float delta, x, y, instrAlpha, speed;
    /**
     * started stays false until the first correct tap, so the board stands still while the player
     * looks at it.
     */
    boolean isTouched, justTouched, instructions, gameOver, started;
    int score, record;

    /** Rows bottom first; y is a row's bottom edge on screen. */
    Array<Row> rows = new Array<>();
    /** The cell that was tapped by mistake, shown until the round restarts; -1 for none. */
    int wrongCol = -1;
    /**
     * Screen y of the wrong cell's bottom edge; it no longer changes after game over, because
     * updateGame() stops running.
     */
    float wrongY;

    /**
     * The fade started in gameOver() calls this when it reports done, and the new board is built
     * there.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Tiles(Game game) {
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
        // While the panel is up or the round is over, taps and scrolling are skipped; only the
        // fade and the coins keep running.
        if (!instructions && !gameOver)
            updateGame();
        updateInstructions();
    }

    private void updateGame() {
        if (justTouched && !exitCirc.contains(x, y))
            tap();
        // The tap is judged first, so the first correct tap also moves the rows in the same frame,
        // and a wrong tap stops them at once.
        if (gameOver || !started) return;

        // Example: at score 50, 300 + 50 * 6 = 600; the 900 cap is reached at score 100.
        speed = Math.min(300 + score * 6, 900);
        for (Row row : rows)
            row.y -= speed * delta;

        Row lowest = lowestOpenRow();
        // A missed tile is one whose row bottom has sunk below -100, so half of it has left the
        // screen; it is then drawn as the wrong cell.
        if (lowest.y < -ROW_H / 2) {
            wrongCol = lowest.col;
            wrongY = lowest.y;
            g.playSound(wrongS);
            gameOver();
            return;
        }
        // Rows are recycled to the top once they have left the screen.
        while (rows.first().y + ROW_H < 0) {
            // One row is removed for each one added, so the count set by reset() never changes;
            // addRow() stacks the new row directly on the current top.
            rows.removeIndex(0);
            addRow();
        }
    }

    private void tap() {
        Row lowest = lowestOpenRow();
        // The clamp keeps x = 480 from giving column 4. Example: x = 130 gives 130 / 120 = 1.08,
        // so column 1.
        int col = MathUtils.clamp((int) (x / CELL_W), 0, COLUMNS - 1);
        // Only a hit inside the lowest open row's band, in its tile column, counts.
        if (!lowest.tapped && y >= lowest.y && y < lowest.y + ROW_H && col == lowest.col) {
            lowest.tapped = true;
            started = true;
            score++;
            g.playSound(noteS[col]);
            g.addCoins(1);
            coinManager.addCoins(1, (col + 0.5f) * CELL_W, lowest.y + ROW_H / 2);
            return;
        }
        // A tile in a higher row tapped too early is ignored; an empty cell ends the round.
        for (Row row : rows) {
            // Only the first row whose band holds y is checked. A tap above or below every row
            // does nothing, and so does a tap on a tile that is already tapped.
            if (y >= row.y && y < row.y + ROW_H) {
                if (col != row.col) {
                    wrongCol = col;
                    wrongY = row.y;
                    g.playSound(wrongS);
                    gameOver();
                }
                return;
            }
        }
    }

    /**
     * Rows are bottom first, so this is the lowest untapped row; if every row is tapped it falls
     * back to the top one.
     */
    private Row lowestOpenRow() {
        for (Row row : rows)
            if (!row.tapped) return row;
        return rows.peek();
    }

    private void addRow() {
        Row row = new Row();
        // The first row starts at y = 0, and each later one sits ROW_H above the last.
        row.y = rows.size == 0 ? 0 : rows.peek().y + ROW_H;
        row.col = MathUtils.random(COLUMNS - 1);
        rows.add(row);
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Row row : rows)
            b.draw(row.tapped ? tileTappedR : tileR, row.col * CELL_W, row.y, CELL_W, ROW_H);
        // Drawn after the rows, so it covers the tile or empty cell beneath it.
        if (wrongCol >= 0)
            b.draw(tileWrongR, wrongCol * CELL_W, wrongY, CELL_W, ROW_H);
        // Thin lines between the columns.
        b.setColor(0.5f, 0.5f, 0.5f, 1);
        // Each line is 2 wide and centred on a column edge, for example from 119 to 121.
        for (int i = 1; i < COLUMNS; i++)
            b.draw(a.whiteR, i * CELL_W - 1, 0, 2, HEIGHT);
        b.setColor(1, 1, 1, 1);
        coinManager.draw();

        b.draw(a.scoreR, 11, 570);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        // The score is shown with the stored record in parentheses.
        a.font.draw(b, score + "(" + record + ")", 50, 602);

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
        // The buttons respond only once the panel has nearly faded in.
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
        started = false;
        score = 0;
        speed = 300;
        wrongCol = -1;
        rows.clear();
        // addRow() stacks on the last row, so the empty array restarts at y = 0; the loop below
        // then adds five rows, at 0, 200, 400, 600 and 800.
        coinManager.clear();
        // One row more than fits, so the top of the screen is never empty while scrolling.
        while (rows.size * ROW_H < HEIGHT + ROW_H)
            addRow();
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
        // The note files are numbered 0 to 3, one for each column.
        for (int i = 0; i < COLUMNS; i++)
            manager.load(folder + "/note" + i + ".mp3", Sound.class);
        manager.load(folder + "/wrong.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true only once everything queued has loaded, so the regions and
        // sounds are fetched just once.
        if (manager.update()) {
            a.loadMusic(Songs.CALM);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            tileR = atlas.findRegion("tile");
            tileTappedR = atlas.findRegion("tileTapped");
            tileWrongR = atlas.findRegion("tileWrong");
            for (int i = 0; i < COLUMNS; i++)
                noteS[i] = manager.get(folder + "/note" + i + ".mp3", Sound.class);
            wrongS = manager.get(folder + "/wrong.mp3", Sound.class);
            loadingAssets = false;
        }
    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
        // The record is only ever raised, and each new best is written to prefs.
        if (score > record) {
            record = score;
            prefs.putInteger(RecordKey, record);
        }
    }

    @Override
    public void dispose() {
        // The manager is the one taken from game.appLoader, so clearing it unloads everything it
        // holds.
        manager.clear();
    }

    private void drawGameOver() {
        // The fade is drawn after the main batch has ended, and the text then opens its own batch
        // so it appears above the fade.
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
        // The exit button fades in as the instructions panel fades out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1, 1, 1, instrAlpha);
        // The panel is scaled by instrAlpha about its centre, so it grows while it fades in.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A single band of the board: y is its bottom edge, col its tile column from 0 to 3, and
     * tapped is set once, on the correct hit.
     */
    static class Row {
        float y;
        int col;
        boolean tapped;
    }
}
