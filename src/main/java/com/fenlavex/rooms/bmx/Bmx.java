/*
 * Runs a side-scrolling Box2D level mode with a level menu, a fixed-rate physics world, a camera
 * that follows the player, a parallax backdrop, star pickup, crash detection and a victory screen.
 * Each frame, update passes control down a chain: asset loading first, then any running
 * transition, then the menu, then either the victory screen or live play. Level reloads, resets
 * and returns to the menu happen in the transition listener, once the transition reports its id
 * back. Box2D contact callbacks feed crash, star and on-ground state back into the same fields
 * that update and drawGame read. The world exists only after onAssetsLoaded, so gameplay must not
 * run before asset loading ends.
 */
package com.fenlavex.rooms.bmx;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

/**
 * Registered as the world's contact listener in createBox2DWorld, so the contact callbacks below
 * run inside world.step during update.
 */
public class Bmx extends AppHandler implements ContactListener {
    /**
     * In Box2D two fixtures collide only if each one's categoryBits overlap the other's maskBits,
     * so the ground walls built in createBox2DWorld collide only with fixtures in the player
     * category.
     */
    static final short CATEGORY_PLAYER = 0x0001;
    static final short CATEGORY_GROUND = 0x0002;
    static final short CATEGORY_OBSTACLE = 0x0004;
    static final short CATEGORY_SENSOR = 0x0016;
    static final short MASK_PLAYER = CATEGORY_SENSOR;
    static final short MASK_GROUND = CATEGORY_PLAYER;
    static final short MASK_OBSTACLE = CATEGORY_PLAYER;
    static final short MASK_SENSOR = CATEGORY_PLAYER;
    /**
     * Length of one physics step; update slices frame time into steps of exactly this size.
     */
    static final float UPDATE_INTERVAL = 1f / 60f;
    static final float MAX_STEPS_PER_FRAME = 5;
    static final boolean DEBUG_BOX2D = false;
    static final boolean PORTRAIT = false;
    /**
     * The camera's view in world units; the HUD and backdrop use a separate 800x480 pixel
     * projection.
     */
    protected static final int VIEWPORT_WIDTH = 40;
    protected static final int VIEWPORT_HEIGHT = 24;
    /**
     * Ids given to transition.start and handed back to listener.transitionDone to pick the
     * follow-up action.
     */
    static final int TRANSITION_RESET = 0;
    static final int TRANSITION_LOAD_LEVEL = 1;
    static final int TRANSITION_LOAD_MENU = 2;
    /**
     * Tags read from Objects.type in beginContact and endContact to tell stars from ground.
     */
    protected static final int TYPE_STAR = 1;
    protected static final int TYPE_GROUND = 2;
    public int level;
    /**
     * Seconds left to show flipString; drawGame counts it down and uses it as the text alpha
     * during the last second.
     */
    public float flipT;
    String flipString;
    private float delta;
    public float camPrevX;
    CoinManager coinManger;
    BmxAssets assets;
    OrthographicCamera cam;
    Transition transition;
    Player player;
    Map map;
    Star star1, star2, star3;
    public Array<Objects> objects;
    Particles particle;
    boolean crashed;
    /**
     * Three layer pairs of x offsets in pixels; entry i moves at bkSpeed[i / 2], and the two
     * copies in a pair sit 800 apart so one can wrap while the other covers the screen.
     */
    float[] bkParallax = new float[6];
    float[] bkSpeed = new float[]{.05f, .2f, .55f};
    Array<Cloud> clouds;
    public int starsCollected;
    /**
     * Leftover simulation time carried between frames, shared by every instance because it is
     * static.
     */
    static float timeAccumulator;
    public World world;
    Menu menu;
    Tweenable victoryTween = new Tweenable();
    private float levelInfoT;
    /**
     * Touch targets in 800x480 screen coordinates, tested against the x and y copied from g each
     * frame.
     */
    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
    Circle restartCirc = new Circle(700, 450, 35);
    Circle victoryExitBounds = new Circle(282, 111, 54);
    Circle victoryRestartBounds = new Circle(400, 111, 54);
    Circle victoryNextBounds = new Circle(515, 111, 54);
    /**
     * Scratch fields that each contact callback overwrites.
     */
    Objects objA, objB;
    private Box2DDebugRenderer renderer;
    boolean levelCompleted;
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            // Runs the follow-up for whichever id the transition was started with.
            switch (id) {
                case TRANSITION_RESET:
                    reset();
                    break;
                case TRANSITION_LOAD_LEVEL:
                    // Hides the menu, hands input to the player, loads the map for the current
                    // level and shows the world/level caption for 2.5 seconds.
                    menu.active = false;
                    player.setInputProcessor();
                    map.load(level);
                    reset();
                    levelInfoT = 2.5f;
                    break;
                case TRANSITION_LOAD_MENU:
                    // Input is cleared before the map is disposed, so no touch reaches the game
                    // while the menu loads.
                    Gdx.input.setInputProcessor(null);
                    map.dispose();
                    player.stopChainSFX();
                    menu.load();
                    break;
            }
        }
    };

    /**
     * Builds every helper but no Box2D world; the world and the player's and stars' bodies appear
     * only in onAssetsLoaded.
     */
    public Bmx(Game main) {
        super(main);
        assets = new BmxAssets(this);
        menu = new Menu(this);
        particle = new Particles();
        coinManger = new CoinManager(main);
        landscape = PORTRAIT ? false : true;
        cam = new OrthographicCamera(VIEWPORT_WIDTH, VIEWPORT_HEIGHT);
        cam.position.set(VIEWPORT_WIDTH / 2f, 16.51f, 0);
        clouds = new Array();
        // Six clouds start 300 px apart, at x = 100, 400, ... 1600.
        for (int i = 0; i < 6; i++)
            clouds.add(new Cloud(i));
        transition = new Transition(main);
        transition.setSpeed(.7f);
        transition.setBlackoutDuration(.6f);
        transition.setListener(listener);
        player = new Player(this, 0);
        star1 = new Star(this);
        star2 = new Star(this);
        star3 = new Star(this);
        objects = new Array();
        // The stars and the map go into objects, so update and drawGame tick and draw them in a
        // single loop.
        objects.add(star1);
        objects.add(star2);
        objects.add(star3);
        map = new Map(this);
        objects.add(map);
    }

    /**
     * Setting levelCompleted routes update and drawGame to the victory screen. A one-second bounce
     * tween moves victoryTween from 0 to 1, and when it ends the star-count animation plays,
     * followed by the looping idle one. The best star count and the next level's unlock are saved
     * in menu.
     */
    public void levelCompleted() {
        levelCompleted = true;
        player.stopChainSFX();
        flipT = 0;
        g.playSound(assets.victoryS, .5f);
        victoryTween.setX(0);
        Tween.to(victoryTween, 0, 1f).target(1f).ease(TweenEquations.easeOutBounce).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                assets.victory.setAnimation("action" + starsCollected, false);
                assets.victory.addAnimation("idle" + starsCollected, true);
            }
        }).start(m.tweenManager);
        if (starsCollected > menu.starsCollected[level])
            menu.starsCollected[level] = starsCollected;
        if (level + 1 < menu.levelUnlocked.length)
            menu.levelUnlocked[level + 1] = true;
        assets.victory.reset();
        // The y position is -450 + t * 450 + 280, so t = 0 gives -170, below the screen, and t = 1
        // gives 280.
        assets.victory.setPosition(400, 450 * -1 + victoryTween.getX() * 450 + 280);
        // Slot b0 is dimmed to 0.3 alpha under the same condition (level 23 or next world locked)
        // that disables the next button in update.
        if (level == 23 || menu.worldLocked(level + 1))
            assets.victory.getSkel().findSlot("b0").getColor().a = 0.3f;
        else
            assets.victory.getSkel().findSlot("b0").getColor().a = 1f;
    }

    @Override
    public void update(float delta) {
        // Touch state and coordinates are copied once per frame, so every branch below reads the
        // same values.
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = g.x;
        y = g.y;
        if (loadingAssets) {
            assets.update();
            return;
        }
        // While a transition runs, nothing after this line updates, which freezes play, the menu
        // and the victory screen.
        transition.update(delta);
        if (transition.active())
            return;
        if (menu.active) {
            menu.update(delta);
            return;
        }
        coinManger.update(delta);
        updateBackdrop();
        if (levelCompleted) {
            // The victory skeleton follows the tween every frame, since the tween changes
            // victoryTween after levelCompleted set the first position.
            assets.victory.setPosition(400, 450 * -1 + victoryTween.getX() * 450 + 280);
            assets.victory.update(delta);
            if (justTouched) {
                if (victoryExitBounds.contains(x, y)) {
                    transition.start(TRANSITION_LOAD_MENU, 2, .1f);
                    g.playSound(g.a.hardPressS);
                } else if (victoryRestartBounds.contains(x, y)) {
                    transition.start(TRANSITION_RESET, 2, .1f);
                    g.playSound(g.a.hardPressS);
                } else if (victoryNextBounds.contains(x, y) && level < 23 && !menu.worldLocked(level + 1)) {
                    level++;
                    transition.start(TRANSITION_LOAD_LEVEL, 2, .1f);
                    g.playSound(g.a.hardPressS);
                }
            }
            return;
        }
        if (justTouched) {
            // Restart resets at once, with no transition; exit fades to the menu through
            // TRANSITION_LOAD_MENU.
            if (restartCirc.contains(x, y)) {
                reset();
                g.playSound(g.a.hardPressS);
            } else if (exitCirc.contains(x, y)) {
                transition.start(TRANSITION_LOAD_MENU, 2, .1f);
                g.playSound(g.a.hardPressS);
            }
        }
        player.update(delta);
        for (int i = 0; i < objects.size; i++)
            objects.get(i).update(delta);
        // fixed-step physics, capped at five steps per frame
        timeAccumulator += delta;
        // The cap is 5/60, about 0.083 s. With a 0.2 s frame the accumulator is cut to 0.083, five
        // steps run and the rest is dropped, so slow frames slow the game down rather than pile up
        // steps. With a 0.025 s frame and nothing carried over, one step runs and about 0.0083 s
        // carries into the next frame.
        if (timeAccumulator > 5 * UPDATE_INTERVAL)
            timeAccumulator = 5 * UPDATE_INTERVAL;
        while (timeAccumulator >= UPDATE_INTERVAL) {
            timeAccumulator -= UPDATE_INTERVAL;
            // Each step runs 4 velocity iterations and 6 position iterations.
            world.step(UPDATE_INTERVAL, 4, 6);
        }
        world.clearForces();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        assets.load();
    }

    void onAssetsLoaded() {
        // The world must exist before menu.load, because createBox2DWorld makes the player's and
        // stars' bodies in it.
        createBox2DWorld();
        g.pet.spine.setSize(.0096f);
        menu.load();
    }

    private void createBox2DWorld() {
        // Gravity pulls down at 18 units per second squared. One static fixture definition is used
        // for both walls: 0.2 units wide and 80 tall, at x = 0 and x = 320. These match the camera
        // clamp in drawGame.
        world = new World(new Vector2(0, -18), true);
        world.setContactListener(this);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0;
        fixtureDef.friction = 1;
        fixtureDef.filter.categoryBits = CATEGORY_GROUND;
        fixtureDef.filter.maskBits = MASK_GROUND;
        BodyDef bodyDef = new BodyDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.1f, 40);
        bodyDef.position.set(0, 0);
        bodyDef.type = BodyDef.BodyType.StaticBody;
        fixtureDef.friction = 1;
        fixtureDef.shape = shape;
        Body b = world.createBody(bodyDef);
        b.createFixture(fixtureDef);
        bodyDef.position.set(320, 0);
        world.createBody(bodyDef).createFixture(fixtureDef);
        player.createBox2DObjects();
        star1.load();
        star2.load();
        star3.load();
    }

    @Override
    public void dispose() {
        assets.dispose();
        world.dispose();
    }

    @Override
    public void leave() {
        Gdx.input.setInputProcessor(null);
        // Goes back to the town if the mode was entered from there, otherwise to the app loader;
        // the flag is cleared so it applies only once.
        if (fromTown) {
            fromTown = false;
            g.appToLoad = g.town;
        } else
            g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    @Override
    public void draw() {
        // The menu and the backdrop draw in 800x480 pixel space, so this projection is set before
        // either runs.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        if (menu.active)
            menu.draw();
        else
            drawGame();
        drawTransitionOverlay();
    }

    private void updateBackdrop() {
        // dif is how far the camera moved since the last call; each layer shifts by that distance
        // times its speed and the frame-time factor delta * 60.
        float dif = cam.position.x - camPrevX;
        for (int i = 0; i < bkParallax.length; i++)
            bkParallax[i] -= delta * dif * 60 * bkSpeed[MathUtils.floor(i / 2f)];
        for (int i = 0; i < bkParallax.length; i++) {
            // A copy that passes -800 is placed 800 to the right of its partner. For example, with
            // [0] = -801 and [1] = -1, [0] becomes 799.
            if (bkParallax[i] < -800)
                bkParallax[i] = (i % 2 == 0 ? bkParallax[i + 1] : bkParallax[i - 1]) + 800;
            if (bkParallax[i] > 800)
                bkParallax[i] = (i % 2 == 0 ? bkParallax[i + 1] : bkParallax[i - 1]) - 800;
        }
        for (Cloud cloud : clouds)
            cloud.update();
        camPrevX = cam.position.x;
    }

    void drawBackdrop() {
        // A vertical offset taken from camera height. At the lowest camera y of 12.3 it is 161.5,
        // which makes the green ground band 85 - 80.75 = 4.25 px tall.
        float parallax = ((cam.position.y + 20) * 5);
        // Blending is off for the sky and ground fill and back on for the clouds and textured
        // layers.
        this.b.disableBlending();
        this.b.begin();
        this.b.draw(this.assets.skyR, -100, -100, 1000, 600);
        this.b.setColor(125f / 255f, 204f / 255f, 129f / 255f, 1);
        this.b.draw(a.whiteR, 0, 0, 800, 85 - 0.5f * parallax);
        this.b.setColor(Color.WHITE);
        this.b.enableBlending();
        for (Cloud cloud : clouds)
            cloud.draw();
        this.b.draw(this.assets.mountainsT, bkParallax[0], 129 - parallax * 0.2f);
        this.b.draw(this.assets.mountainsT, bkParallax[1], 129 - parallax * 0.2f);
        this.b.draw(this.assets.hillsT, bkParallax[2], 83 - 0.5f * parallax);
        this.b.draw(this.assets.hillsT, bkParallax[3], 83 - 0.5f * parallax);
        this.b.end();
    }

    private void drawGame() {
        // The camera leads the player by a third of the viewport, about 13.3 units. Clamping x
        // between 20 and 300 keeps the 40-unit view between the walls at 0 and 320, and y never
        // drops below 12.3.
        cam.position.x = player.body.getPosition().x + VIEWPORT_WIDTH / 3f;
        cam.position.y = player.body.getPosition().y;
        if (cam.position.x < VIEWPORT_WIDTH / 2)
            cam.position.x = VIEWPORT_WIDTH / 2;
        else if (cam.position.x > 300)
            cam.position.x = 300;
        if (cam.position.y < 12.3f)
            cam.position.y = 12.3f;
        // The backdrop is drawn before the world projection is applied, so it uses the pixel
        // projection set in draw.
        drawBackdrop();
        cam.update();
        this.b.setProjectionMatrix(cam.combined);
        this.b.begin();
        for (Objects object : objects)
            object.draw(b);
        player.draw(b);
        particle.drawParticles(b, delta);
        coinManger.draw();
        this.b.end();
        // Switches back to pixel space for the HUD.
        this.b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        this.b.begin();
        if (!levelCompleted) {
            if (flipT > 0) {
                flipT -= delta;
                if (flipT < 0)
                    flipT = 0;
                if (flipT < 1)
                    a.font.setColor(1, 1, 1, flipT);
                a.font.getData().setScale(0.6f);
                a.font.draw(this.b, flipString, 0, 400, 800, 1, false);
                a.font.setColor(Color.WHITE);
            } else
                drawLevelInfo();
            // Three star icons at x = 330, 400 and 470; stars not yet collected are tinted
            // half-transparent black.
            for (int i = 0; i < 3; i++) {
                if (starsCollected <= i) {
                    this.b.setColor(0, 0, 0, 0.5f);
                    m.drawTexture(assets.starR, 330 + i * 70, 455, 0.5f);
                    this.b.setColor(Color.WHITE);
                } else
                    m.drawTexture(assets.starR, 330 + i * 70, 455, 0.5f);
            }
            m.drawTexture(a.button_restartR, restartCirc.x, restartCirc.y);
            m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
            // Player controls are hidden once crashed.
            if (!crashed)
                player.drawButtons();
        } else {
            // The background darkens up to 70% as the tween reaches 1.
            this.b.setColor(1, 1, 1, victoryTween.getX() * 0.7f);
            this.b.draw(g.a.blackR, 0, 0, 800, 480);
            this.b.setColor(1, 1, 1, 1);
            assets.victory.draw();
        }
        g.drawCoins(0, -47);
        this.b.end();
    }

    /**
     * Restores the level state without reloading the map. Each parallax pair starts at 0 and 800,
     * and the camera goes back to its starting position.
     */
    public void reset() {
        transition.reset();
        coinManger.clear();
        for (int i = 0; i < bkParallax.length; i++)
            bkParallax[i] = i % 2 == 0 ? 0 : 800;
        flipT = 0;
        crashed = false;
        star1.visible = true;
        star2.visible = true;
        star3.visible = true;
        levelCompleted = false;
        player.reset();
        starsCollected = 0;
        cam.position.set(VIEWPORT_WIDTH / 2f, 16.51f, 0);
    }

    public void collectStar(float x, float y) {
        // Sends 20 and the star's world position to coinManger, credits 30 coins through g, and
        // adds to the count that sets the victory animation.
        coinManger.addCoins(20, x, y, .036f);
        g.addCoins(30);
        g.playSound(assets.starS);
        particle.createParticles(x, y);
        starsCollected++;
    }

    private void drawTransitionOverlay() {
        transition.draw();
        // The crash caption is drawn after the transition, so it stays on top of the fade.
        if (crashed) {
            this.b.begin();
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(1);
            a.font.draw(this.b, "Crashed", 0, 280, 800, 1, true);
            this.b.end();
        }
    }

    void drawLevelInfo() {
        // The caption holds at scale 0.5, then shrinks linearly to 0 over its last 0.75 s. Level 9
        // reads World 2 Level 2, since floor(9 / 8) + 1 = 2 and 9 % 8 + 1 = 2.
        if (levelInfoT <= 0)
            return;
        levelInfoT -= delta;
        a.font.getData().setScale(levelInfoT < 0.75f ? 0.5f * (levelInfoT / 0.75f) : 0.5f);
        a.font.setColor(Color.WHITE);
        a.font.draw(this.b, "World " + (MathUtils.floor(level / 8f) + 1) + "\nLevel " + (level % 8 + 1), 0, 420, 800, 1, true);
    }

    private void crashed() {
        // The guard makes repeated ground contacts in one crash trigger the sound and the reset
        // transition only once.
        if (crashed)
            return;
        crashed = true;
        player.stopChainSFX();
        g.playSound(a.ouchS);
        transition.start(TRANSITION_RESET, .7f, .6f);
    }

    @Override
    public void beginContact(Contact contact) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();
        // Contacts with a body that has no user data are ignored, since the checks below cast it
        // to Objects.
        if (a.getUserData() == null || b.getUserData() == null)
            return;
        objA = (Objects) a.getUserData();
        objB = (Objects) b.getUserData();
        // Box2D fixture order in a contact is arbitrary, so each rule is checked both ways. A
        // fixture that is some object's sensorFixture touching ground means a crash.
        if (contact.getFixtureA() == objA.sensorFixture && objB.type == TYPE_GROUND)
            crashed();
        if (contact.getFixtureB() == objB.sensorFixture && objA.type == TYPE_GROUND)
            crashed();
        if (player.isPlayerBody(contact.getFixtureA().getBody()) && objB.type == TYPE_STAR)
            if (objB.visible) {
                collectStar(objB.body.getPosition().x, objB.body.getPosition().y);
                objB.visible = false;
            }
        if (player.isPlayerBody(contact.getFixtureB().getBody()) && objA.type == TYPE_STAR)
            if (objA.visible) {
                collectStar(objA.body.getPosition().x, objA.body.getPosition().y);
                objA.visible = false;
            }
        // Touching ground with the player's ground sensor sets onGround.
        if (contact.getFixtureA() == player.groundSensor && objB.type == TYPE_GROUND && !player.onGround)
            player.setOnGround(true);
        if (contact.getFixtureB() == player.groundSensor && objA.type == TYPE_GROUND && !player.onGround)
            player.setOnGround(true);
    }

    @Override
    public void endContact(Contact contact) {
        if (contact.getFixtureA() == null || contact.getFixtureB() == null)
            return;
        if (contact.getFixtureA().getBody().getUserData() == null || contact.getFixtureB().getBody().getUserData() == null)
            return;
        objA = (Objects) contact.getFixtureA().getBody().getUserData();
        objB = (Objects) contact.getFixtureB().getBody().getUserData();
        // Leaving a ground body with the ground sensor clears onGround.
        if (contact.getFixtureA() == player.groundSensor && objB.type == TYPE_GROUND && player.onGround)
            player.setOnGround(false);
        if (contact.getFixtureB() == player.groundSensor && objA.type == TYPE_GROUND && player.onGround)
            player.setOnGround(false);
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();
        if (a.getUserData() == null || b.getUserData() == null)
            return;
        objA = (Objects) a.getUserData();
        objB = (Objects) b.getUserData();
    }

    public void saveData() {
        // Progress such as best stars and unlocks lives in menu, so saving is handed to it.
        menu.saveData();
    }

    /**
     * A background cloud in screen pixels that drifts left and loops back behind the cloud before
     * it in the list.
     */
    class Cloud {
        float posX;
        float posY;
        float size;
        int index;

        Cloud(int n) {
            this.index = n;
            this.posX = n * 300 + 100;
            randomize();
        }

        private void randomize() {
            posY = MathUtils.random(330f, 410f);
            size = MathUtils.random(0.4f, 0.8f);
        }

        void update() {
            // Moves 4 px per second, independent of camera motion.
            posX -= delta * 4;
            if (posX < -163) {
                // Once fully off the left edge, it respawns 300 to 450 px after the previous cloud
                // and takes a new height and size.
                posX = getPrevCloud().posX + 300 + MathUtils.random(150);
                randomize();
            }
        }

        Cloud getPrevCloud() {
            // Cloud 0 wraps to the last cloud, so the six clouds form a ring.
            int a = index - 1;
            if (a < 0)
                a = clouds.size - 1;
            return clouds.get(a);
        }

        void draw() {
            m.drawTexture(assets.cloudR, posX, posY, size);
        }
    }
}
