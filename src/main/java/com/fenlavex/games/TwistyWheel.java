/*
 * Runs a timing mini-game: a coloured wheel spins under a stopper tinted with a target colour, and
 * the player taps when the matching segment reaches the stopper. Each frame, update reads touch
 * input from g.m. It only polls asset loading until that finishes; after that it turns the wheel,
 * checks for a missed target and handles taps. draw renders the wheel, the tinted stopper, coins,
 * score and the instruction overlay. load must run first, since it resets state and queues the
 * assets. A miss or a wrong tap calls gameOver, which saves a new record and starts a transition
 * whose listener calls reset for the next round.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TwistyWheel extends AppHandler {
    // CONSTANTS
    static final String folder = "twisty";
    static final int MUSIC = 6;
    static final String RecordKey = "TwistyWheel_record";
    static final int WIDTH = 480, HEIGHT = 800;
    /**
     * RGB parts on a 0 to 255 scale. draw divides them by 255 to tint the stopper, and the
     * position in CLR matches the index getActiveColor returns.
     */
    static final float[] CLR0 = new float[]{255, 0, 0};
    static final float[] CLR1 = new float[]{42, 127, 255};
    static final float[] CLR2 = new float[]{55, 200, 55};
    static final float[] CLR3 = new float[]{255, 212, 42};
    static final float[] CLR4 = new float[]{255, 102, 0};
    static final float[][] CLR = new float[][]{CLR0, CLR1, CLR2, CLR3, CLR4};

    // ASSETS
    AssetManager manager;
    TextureRegion backgroundR;
    TextureRegion wheelR;
    TextureRegion stopperR;
    TextureRegion instructionsR;
    Sound correctS;
    Sound wrongS;

    // VARIABLES
    boolean isTouched, justTouched;
    float x, y, delta;
    /**
     * Seconds left in the pause after a correct stop; update sets wheelSpinning again once this
     * counts down through zero.
     */
    float resumeWheelT;
    float wheelSpeed, wheelRotation;
    /**
     * Degrees the wheel has turned since the last missed-colour check, whichever way it spins.
     */
    float accum;
    /**
     * stopValue is the number of coins one correct stop pays.
     */
    int timesStopped, stopValue, score, currentColor;
    int record;
    float instrAlpha;
    Transition transition;


    // GENERAL
    OrthographicCamera cam;
    boolean instructions;
    boolean gameOver;
    CoinManager coinManager;
    /**
     * shouldStop becomes true once the target colour has been seen under the stopper, so leaving
     * it without a tap counts as a miss.
     */
    boolean shouldStop, wheelSpinning;

    /**
     * Hit areas for the instruction panel's play and close buttons.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    public TwistyWheel(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false,WIDTH,HEIGHT);

        manager = game.appLoader.manager;

        coinManager = new CoinManager(game);
        record = prefs.getInteger(RecordKey);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Starts a fresh round when the game-over transition reports it is done.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int state) {
            reset();
        }
    };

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

        // The decrement only runs while the timer is positive, so a zero timer never restarts the
        // wheel.
        if (resumeWheelT > 0 && (resumeWheelT -= delta) <= 0){
            wheelSpinning = true;
        }

        coinManager.update(delta);
        // The wheel stays frozen while the instructions are visible at all or while a transition
        // runs.
        if (wheelSpinning && instrAlpha == 0 && !transition.active()) {
            // wheelSpeed is in degrees per second. The starting value of -50 makes the rotation
            // grow by 50 each second.
            wheelRotation -= wheelSpeed * delta;
            if ((accum += Math.abs(wheelSpeed) * delta) > 5) {
                checkForMissedColor();
            }

            // Any tap outside the exit button is a stop attempt. Spinning halts here; after a
            // correct stop it resumes through resumeWheelT.
            if (justTouched && !exitCirc.contains(x, y)) {
                evaluateResults();
                wheelSpinning = false;
            }
        }

        transition.update(delta);
        // The exit button only works once the instructions have been dismissed.
        if (justTouched && exitCirc.contains(x, y) && !instructions){
            leave();
            g.playSound(a.hardPressS);
        }

        updateInstructions();
    }

    /**
     * Runs after every five-odd degrees of travel, several times within each 24-degree segment, so
     * the target passing under the stopper is noticed.
     */
    private void checkForMissedColor() {
        accum = 0;
        if (getActiveColor() == currentColor) {
            shouldStop = true;
        } else if (shouldStop){
            g.playSound(wrongS);
            wheelSpinning = false;
            gameOver();
        }
    }

    // The wheel is split into 24-degree segments cycling through the five colours.
    private int getActiveColor() {
        // Example: rotation 30 gives (360 + 30) / 24 = 16.25, floored to 16, and 16 % 5 = 1. A
        // negative rotation such as -30 gives 330 / 24 = 13.75, floored to 13, and 13 % 5 = 3. The
        // result always lies in 0 to 4.
        return MathUtils.floor((360 - wheelRotation % 360 * -1) / 24) % 5;
    }

    private void evaluateResults() {
        if (getActiveColor() == currentColor) {
            shouldStop = false;
            g.addCoins(stopValue);
            score++;
            g.playSound(correctS);
            coinManager.addCoins(stopValue, 240, 550);
            timesStopped++;
            // Pay rises by one every third stop: after stops 1 and 2 it is 1, after 3 it is 2,
            // after 6 it is 3.
            stopValue = MathUtils.floor(timesStopped / 3f) + 1;
            int previousColor = currentColor;
            // MathUtils.random(4) returns 0 to 4 inclusive. The loop draws again until the new
            // target differs from the old one.
            while (currentColor == previousColor) {
                currentColor = MathUtils.random(4);
            }
            // Reverses direction and adds 2.2 to the magnitude, so the speed goes -50, 52.2, -54.4
            // and so on.
            wheelSpeed *= -1;
            wheelSpeed += (wheelSpeed > 0 ? 2.2f : -2.2f);
            resumeWheelT = 0.2f;
        } else {
            g.playSound(wrongS);
            wheelSpinning = false;
            gameOver();
        }
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0,0);
        b.enableBlending();

        m.drawTexture(wheelR, 240, 400, 1, wheelRotation);
        // Tints the stopper with the target colour. For example, CLR1 gives 42/255, 127/255, 1.
        b.setColor((CLR[currentColor][0] / 255), (CLR[currentColor][1] / 255), (CLR[currentColor][2] / 255), 1);
        m.drawTexture(stopperR, 240, 585);
        b.setColor(Color.WHITE);
        coinManager.draw();
        drawDefaultUI();
        drawInstructions();
        b.end();

        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        m.shapeRenderer.updateMatrices();

        setDebugColor(Color.RED);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        m.shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
    }

    void drawInstructions() {
        if (instrAlpha == 0){
            return;
        }
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1,1,1, instrAlpha);
        // Draws the panel scaled by instrAlpha around its centre, so it grows and shrinks as it
        // fades.
        b.draw(instructionsR, 245 - (a.w(instructionsR) / 2), 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1,1,1,1);
    }

    void updateInstructions() {
        if (instructions){
            if (instrAlpha < 1){
                // At two units per second, a full fade takes half a second.
                if ((instrAlpha += delta * 2) > 1){
                    instrAlpha = 1;
                }
            }
        }
        if (!instructions) {
            if (instrAlpha > 0) {
                if ((instrAlpha -= delta * 2) < 0) {
                    instrAlpha = 0;
                }
            }
        }

        // The buttons only respond once the panel is nearly opaque.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            }
            else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave() {
        // Hands control back to the loader app through the app-to-app transition.
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    void reset(){
        score = 0;
        stopValue = 1;
        timesStopped = 0;

        wheelRotation = 0;
        gameOver = false;

        // random(3) + 1 gives 1 to 4, so the first target is never colour 0.
        currentColor = MathUtils.random(3) + 1;
        shouldStop = false;
        wheelSpinning = true;
        wheelSpeed = -50;
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        // reset runs before loading so the fields are ready when the first frame after loading is
        // drawn.
        reset();

        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/correct.mp3", Sound.class);
        manager.load("games/" + folder + "/wrong.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true only when every queued asset is loaded; only then are the
        // regions and sounds fetched.
        if (manager.update()) {
            a.loadMusic(Songs.MODERATE);
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            stopperR = atlas.findRegion("stopper");
            wheelR = atlas.findRegion("wheel");
            correctS = manager.get("games/" + folder + "/correct.mp3", Sound.class);
            wrongS = manager.get("games/" + folder + "/wrong.mp3", Sound.class);
            loadingAssets = false;
        }
    }

    private void gameOver() {
        if (score > record) {
            record = score;
            // The stored record is read back by the constructor on the next visit.
            prefs.putInteger(RecordKey, record);
        }
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        // AssetManager.clear unloads everything held by the shared loader manager, not only this
        // game's assets.
        manager.clear();
    }

    private void drawGameOver() {
        // The transition is drawn outside the main batch, and the game-over text gets its own
        // batch pass on top.
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x,exitCirc.y,false,false,1,0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(0, 160);
        b.draw(a.scoreR, 11, 570);
        a.font.getData().setScale(0.4f);
        a.font.setColor(Color.WHITE);
        // Shows the score with the record in brackets, for example 7(12).
        a.font.draw(b, score + "(" + record + ")", 50, 602);
    }
}
