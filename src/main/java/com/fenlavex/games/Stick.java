/*
 * A one-tap bridge-crossing minigame: holding a touch grows a stick from the pet's platform,
 * releasing tips it down to horizontal, and where the tip lands decides whether the pet walks
 * across or falls. update drives a state machine of shared boolean flags (growing, active,
 * walking, falling, reposition, gameOver), and draw renders the same fields through the sprite
 * batch. Four Platform objects form a row; after each successful crossing the row slides left,
 * each platform takes the values of the one to its right, and the last gets a new random size and
 * gap. Until asset loading finishes, update only polls the loader.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Stick extends AppHandler {
    /**
     * Virtual camera size in world units; every coordinate below, such as pillars at y 0, the
     * stick base at 295 and the button circles, is in this space.
     */
    static final int HEIGHT = 800;
    static final int WIDTH = 480;
    static final int MUSIC = 7;
    static final boolean PORTRAIT = true;
    /**
     * Sentinel for Platform.setSize that asks for a random size instead of a fixed index.
     */
    static final int RANDOM = -1;
    /**
     * Pet's resting x on the first platform; repositioning scrolls the row until the pet is back
     * here. STICK_X is the stick's base x.
     */
    static final float MOY_START_X = 51;
    static final float STICK_X = 86;

    /**
     * tooShort and tooLong are decided when the stick lands; stickTooShort keeps the stick
     * swinging past horizontal after a short drop.
     */
    boolean walking, falling, tooLong, tooShort, justTouched, isTouched, stickTooShort;
    boolean instructions, stickActive, stickGrowing, reposition, gameOver;
    TextureRegion stickTopR, backgroundR, instructionsR, stickR;
    Platform firstPlatform, secondPlatform, thirdPlatform, fourthPlatform;
    TextureRegion[] pillarR = new TextureRegion[4];
    Sound stickhero_stickS, stickhero_impactS;
    /**
     * stickAngle is in degrees, 0 upright and -90 flat; accY is the fall speed added to each
     * frame; targetX is where the pet stops on the next platform.
     */
    float stickAngle, stickHeight, accY, targetX;
    float x, y, instrAlpha, delta;
    float moyX;
    float moyY;
    int score, record;
    Random gen = new Random();

    /**
     * Play and close buttons of the instruction panel, tested only while the panel is almost fully
     * opaque.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    AssetManager manager;
    OrthographicCamera cam;
    ScreenShaker screenShaker;
    Transition transition;

    /**
     * Fired by the transition started in gameOver; reset clears gameOver and rebuilds the
     * platforms, so play resumes.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    // ^------------------------^--------------------------^
    // |              Main Methods & Overrides             |
    // v------------------------v--------------------------v
    public Stick(Game game) {
        super(game);

        manager = game.appLoader.manager;
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        screenShaker = new ScreenShaker(cam);

        firstPlatform = new Platform(0);
        secondPlatform = new Platform(1);
        thirdPlatform = new Platform(2);
        fourthPlatform = new Platform(3);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // Best score persists across sessions under this key and is only written back when beaten.
        record = prefs.getInteger("stickRecord");
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(PORTRAIT);

        // The instruction panel starts fully visible, so the play button responds on the first tap
        // after loading.
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }
    // ^------------------------^--------------------------^
    // |     Initialization, Updating, Freeing Stuff       |
    // v------------------------v--------------------------v

    void reset() {
        // The first platform is always narrow (84 wide) at x 10 with no gap, ending at 94, so the
        // pet at 51 stands on it and the stick base at 86 sits near its edge. Each later platform
        // starts at the previous end plus a random 80 to 240 gap.
        firstPlatform.setSize(0);
        firstPlatform.setPosition(10, false);

        secondPlatform.setSize(RANDOM);
        secondPlatform.setPosition(firstPlatform.endX, true);

        thirdPlatform.setSize(RANDOM);
        thirdPlatform.setPosition(secondPlatform.endX, true);

        fourthPlatform.setSize(RANDOM);
        fourthPlatform.setPosition(thirdPlatform.endX, true);

        resetStick();
        score = 0;
        gameOver = walking = stickTooShort = reposition = false;
        accY = 0;
        falling = false;
        moyX = MOY_START_X;
        moyY = 297;
        g.pet.setAnimation("idle0", true);
    }

    @Override
    public void update(float delta) {
        // Input is cached once per frame so update and updateInstructions see the same touch.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.x;
        y = g.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        screenShaker.update(delta);
        transition.update(delta);

        if (!instructions && !gameOver) {

            // Reposition player;
            if (reposition) {
                // Everything scrolls left at 500 units per second. Only startX moves; endX is
                // rebuilt from startX when the platforms are copied below.
                if (moyX > MOY_START_X) {
                    float repositionAmount = 500 * delta;
                    moyX -= repositionAmount;
                    firstPlatform.startX -= repositionAmount;
                    secondPlatform.startX -= repositionAmount;
                    thirdPlatform.startX -= repositionAmount;
                    fourthPlatform.startX -= repositionAmount;

                    if (moyX <= MOY_START_X) {
                        reposition = false;
                        // Undo the overshoot of the last step: at 60 fps a step is about 8.33, so
                        // from moyX 55 the pet lands at 46.67 and diff 4.33 is added back.
                        // firstPlatform needs no correction because it is overwritten next.
                        float diff = MOY_START_X - moyX;
                        moyX = MOY_START_X;
                        secondPlatform.startX += diff;
                        thirdPlatform.startX += diff;
                        fourthPlatform.startX += diff;

                        // Copy front to back so each platform reads its neighbour before that
                        // neighbour is overwritten. Alpha moves with the values, so a faint
                        // platform becoming second fades in through Platform.draw.
                        firstPlatform.copyValuesFrom(secondPlatform);
                        secondPlatform.copyValuesFrom(thirdPlatform);
                        thirdPlatform.copyValuesFrom(fourthPlatform);
                        fourthPlatform.setPosition(thirdPlatform.endX, true);
                        fourthPlatform.setSize(RANDOM);
                    }
                }
            }

            // Check input
            if (justTouched && !stickGrowing && !stickActive && !walking && !reposition) {
                if (!exitCirc.contains(x, y)) {
                    g.playSound(stickhero_stickS, 1);
                    stickGrowing = stickActive = true;
                    stickAngle = stickHeight = 0;
                }
            }

            if (stickGrowing) {
                g.pet.lookTowardPointOrRandom(STICK_X, stickHeight + 295);
                // Grows 380 units per second and stops on release or past 350; holding for half a
                // second gives a stick about 190 long.
                stickHeight += 380 * delta;
                if (!isTouched || stickHeight > 350) {
                    stickGrowing = false;
                    stickhero_stickS.stop();
                }
            }

            // Player walking logic
            if (walking) {
                if (falling) {
                    g.pet.spine.setAnimation("timber_fall", false);
                    // accY grows by 16*delta each frame and the whole accY is subtracted each
                    // frame; at 60 fps the pet drops below -55 from 297 after about 51 frames.
                    accY += 16 * delta;
                    moyY -= accY;

                    if (moyY < -55) {
                        if (!gameOver) gameOver();
                    }
                } else {
                    moyX += 200 * delta;
                    g.pet.lookTowardAngle(0, 12);
                    g.pet.setAnimation("walk", true);

                    // A short stick drops the pet once it walks past x 133; the stick keeps
                    // swinging via stickTooShort.
                    if (tooShort && moyX > 133) {
                        stickTooShort = falling = true;
                        g.playSound(a.fallS, 1);
                    }

                    // A long stick lets the pet walk to just past the stick's tip before it falls.
                    if (tooLong && moyX > STICK_X + stickHeight + 7 + 12 + 29) {
                        falling = true;
                        g.playSound(a.fallS, 1);
                    }

                    if (!tooLong && !tooShort) {
                        // On a good landing the pet stops at targetX, the stick is cleared and the
                        // row scrolls.
                        if (moyX > targetX) {
                            walking = false;
                            g.pet.setAnimation("idle0", true);
                            moyX = targetX;
                            reposition = true;
                            resetStick();
                        }
                    }
                }
            }

            if (stickTooShort) {
                // The short stick swings on at 450 degrees per second until it hangs straight down
                // at -180.
                stickAngle -= 450 * delta;
                if (stickAngle < -180) stickAngle = -180;
            }

            if (stickActive && !stickGrowing) {
                // Releasing tips the stick at 250 degrees per second; at -90 the tip is tested.
                // With stickHeight 100 the tip is 86 + 100 + 19 = 205; a second platform from 150
                // to 234 is neither too short nor too long, and targetX becomes 191.
                stickAngle -= 250 * delta;
                if (stickAngle < -90) {
                    stickAngle = -90;
                    stickActive = false;

                    float stickTip = STICK_X + stickHeight + 19;
                    tooShort = stickTip < secondPlatform.startX;
                    tooLong = stickTip > secondPlatform.endX;
                    targetX = secondPlatform.endX - 43;

                    if (!tooShort && !tooLong) {
                        screenShaker.rumbleScreen(1, 2);
                        g.playSound(stickhero_impactS, 1);
                        // A hit awards 5 coins, one point and five flying coins spawned at the
                        // tip.
                        g.addCoins(5);
                        score++;
                        g.playSound(a.coinS);
                        for (int i = 0; i < 5; i++) {
                            g.coinArray.add(new Coin(g, stickTip, 300));
                        }
                    }

                    // Walking starts in every outcome; the tooShort and tooLong flags decide where
                    // it ends.
                    walking = true;
                }
            }
        } else {
            // While the instructions or game over are showing, the pet only moves its eyes.
            g.pet.moveEyesRandomly();
        }

        // The exit button works whenever the instructions are hidden, including during game over.
        if (justTouched && !instructions) {
            if (exitCirc.contains(x, y)) {
                leave();
            }
        }

        updateInstructions();
    }

    private void gameOver() {
        // The new best score is both kept in the field, shown next to the score, and written to
        // prefs.
        if (score > record) {
            record = score;
            prefs.putInteger("stickRecord", record);
        }

        gameOver = true;
        // The id is ignored by the listener, which resets the round when the transition reports
        // done.
        transition.start(0);
    }

    private void resetStick() {
        stickAngle = stickHeight = 0;
        stickGrowing = stickActive = false;
    }

    void updateInstructions() {
        float instructionTime = 2;
        // Alpha changes by 2 per second, so a full fade takes half a second. Nothing but load sets
        // instructions back to true.
        if (instructions && instrAlpha < 1) {
            if ((instrAlpha += delta * instructionTime) > 1) instrAlpha = 1;
        }

        if (!instructions && instrAlpha > 0) {
            if ((instrAlpha -= delta * instructionTime) < 0) instrAlpha = 0;
        }

        // Buttons react only once the panel is at least 95 percent visible.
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
        // Leaves for the app loader through the shared app-to-app transition.
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    private void loadAssets() {
        // While this flag is set, update only calls updateAssets.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/stick/stick.png", Texture.class);
        manager.load("games/stick/items.atlas", TextureAtlas.class);
        manager.load("games/stick/stickhero_impact.mp3", Sound.class);
        manager.load("games/stick/stickhero_stick.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();

        // update returns true once every queued asset is loaded; only then are regions and sounds
        // fetched.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("games/stick/items.atlas", TextureAtlas.class);
            // A 7 by 10 region from the texture's corner, later stretched to the stick's height.
            stickR = new TextureRegion(manager.get("games/stick/stick.png", Texture.class), 7, 10);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            stickTopR = atlas.findRegion("stickTop");
            Tools.loadArray(atlas, pillarR, "pillar");

            stickhero_impactS = manager.get("games/stick/stickhero_impact.mp3", Sound.class);
            stickhero_stickS = manager.get("games/stick/stickhero_stick.mp3", Sound.class);

            a.loadMusic(Songs.LIVELY);

            loadingAssets = false;
            g.pet.setSize(0.28f);
            g.pet.setAnimation("idle0", true);
        }
    }

    @Override
    public void dispose() {
        // Unloads everything the shared asset manager holds.
        manager.clear();
    }
    // ^------------------------^--------------------------^
    // |                Drawing Methods                    |
    // v------------------------v--------------------------v

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is opaque and fills the screen, so it is drawn with blending off at 1.05
        // scale.
        b.disableBlending();
        {
            m.drawTexture(backgroundR, WIDTH / 2f, HEIGHT / 2f, 1.05f, 0);
        }
        b.enableBlending();

        firstPlatform.draw();
        secondPlatform.draw();
        thirdPlatform.draw();
        fourthPlatform.draw();

        // The stick is hidden while the row scrolls. Its body is stretched by stickHeight and
        // rotated about its bottom centre; the top piece follows the tip, e.g. at -90 with height
        // 100 it sits at x 186, y 295.
        if (!reposition) {
            b.draw(stickR, STICK_X, 295, a.w(stickR), 0, a.w(stickR), a.h(stickR) + stickHeight, 1, 1, stickAngle);
            b.draw(stickTopR, STICK_X + (MathUtils.sinDeg(-stickAngle) * stickHeight), 295 + (MathUtils.cosDeg(stickAngle) * stickHeight), a.w(stickTopR), 0, a.w(stickTopR), a.h(stickTopR), 1, 1, stickAngle);
        }

        g.pet.draw(moyX, moyY, delta);

        b.draw(a.scoreR, 11, 574);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        // Shows the score with the record in parentheses.
        a.font.draw(b, score + "(" + record + ")", 50, 574 + 32);

        g.renderFlyingCoins();
        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called after b.end because it begins its own batch for the text.
        drawGameOver();
    }

    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            // Centred across the full width, wrapping at the line break.
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
            b.end();
        }
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        m.shapeRenderer.updateMatrices();

        m.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        m.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, .7f * instrAlpha);

        // Draw black overlay and instructions
        b.setColor(1, 1, 1, instrAlpha);
        // Scaled by alpha around its centre, so the panel grows as it fades in.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }
    // ^------------------------^--------------------------^
    // |                    Inner Classes                  |
    // v------------------------v--------------------------v

    class Platform {
        /**
         * Index into WIDTH: 0 is the 84-wide pillar, 1 the 164-wide one.
         */
        int size;
        float startX, endX;
        float pixelWidth;
        /**
         * Platforms with id 2 and 3 start faint; draw fades only ids 0 and 1 toward full opacity.
         */
        float alpha = 1;
        int id;
        /**
         * Shadows the outer WIDTH inside this class.
         */
        final int[] WIDTH = new int[]{84, 164};

        Platform(int id) {
            this.id = id;
            if (id > 1) {
                alpha = .2f;
            }
        }

        void copyValuesFrom(Platform p) {
            alpha = p.alpha;
            // Size before position, because setPosition computes endX from pixelWidth.
            setSize(p.size);
            setPosition(p.startX, false);
        }

        // Sets a specific size or sets a random size
        void setSize(int size) {
            if (size == RANDOM) {
                // Random platforms are narrow 85 percent of the time.
                this.size = MathUtils.randomBoolean(.85f) ? 0 : 1;
            } else {
                this.size = size;
            }
            pixelWidth = WIDTH[this.size];
        }

        void setPosition(float startX, boolean randomGap) {
            this.startX = startX + (randomGap ? MathUtils.random(80f, 240f) : 0);
            endX = this.startX + pixelWidth;
        }

        void draw() {
            // Fades at 3 per second, so 0.2 reaches full in about 0.27 seconds.
            if (id < 2 && alpha < 1) alpha += (delta * 3);
            b.setColor(1, 1, 1, Math.min(alpha, 1));

            if (size == 0) {
                b.draw(pillarR[0], (int) startX, 0);
            } else {
                // A wide platform is two pieces, the second drawn one unit into the first's right
                // edge.
                b.draw(pillarR[1], (int) startX, 0);
                b.draw(pillarR[3], (int) (startX + a.w(pillarR[1]) - 1), 0);
            }

            b.setColor(Color.WHITE);
        }
    }

}
