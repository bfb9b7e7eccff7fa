/*
 * Runs a slingshot physics game: it loads its assets through the shared AssetManager, builds a
 * Box2D world from Tiled level maps, and steps and draws that world every frame. The lifecycle
 * runs in this order: load() queues assets, updateAssets() polls them and then creates the world
 * and opens the menu, and transition callbacks call loadMap(), reset() or menu.load(). Each
 * update() passes through five gates in turn: asset loading, the active transition, the menu, the
 * victory screen and finally gameplay, which covers sling charging, actor updates, physics
 * stepping playRate times and HUD taps. The contact listener turns collision impulses into damage
 * on Actor subclasses. Dying props and enemies spawn particle effects and coins, and the last
 * enemy gone schedules levelCompleted() through the levelCompletedT countdown.
 */
package com.fenlavex.rooms.angryBirds;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader.ParticleEffectParameter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ShortArray;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Pet;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class AngryBirds extends AppHandler{

    static final String folder = "rooms/angryBirds";
    /**
     * Converts map pixels to Box2D units at 36 pixels per unit, so the 800x480 view spans about
     * 22.2x13.3 world units.
     */
    static final float SCL = 1 / 36f;
    /**
     * Multiplied by the pet's mass and its pull offset from the sling centre to get the launch
     * impulse.
     */
    static final float SLING_FORCE = 7f;
    /**
     * Furthest the pet can be dragged from the sling centre, in world units; pulls beyond it are
     * clamped along the same angle.
     */
    static final float MAX_CHARGE_DST = 4f;
    static final int TRAJ_DOTS = 10;
    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    /**
     * Leftover simulated time carried between frames by updateFixedInterpolatedStep. It is static,
     * so every instance shares it.
     */
    static float timeAccumulator;
    final static float FIXED_STEP = 1 / 60f;
    /**
     * Caps the physics steps per interpolated update, so a long frame cannot force an unbounded
     * catch-up. Any time still owed stays in timeAccumulator.
     */
    final static float MAX_STEPS = 5;
    /**
     * Scales Box2D normal impulses into health damage in postSolve and createExplosion; an impulse
     * of 10 becomes 6.5 damage.
     */
    static final float IMPULSE_TO_DAMAGE_MULTIPLIER = 0.65f;

    /**
     * Transition ids are passed to transition.start and switched on in listener.transitionDone
     * once the blackout ends.
     */
    static final int TRANSITION_RESET = 0;
    static final int TRANSITION_LOAD_LEVEL = 1;
    static final int TRANSITION_LOAD_MENU = 2;
    static final int MAP_TO_TEST = 12;

    enum StepType {VARIABLE, FIXED_INTERPOLATION, FIXED}
    /**
     * Picks which step method update() calls; FIXED_INTERPOLATION also makes createBox2DWorld turn
     * off automatic force clearing.
     */
    StepType stepType = StepType.FIXED_INTERPOLATION;

    /**
     * Selects which band segment drawRubberBand draws. The two pillar halves are drawn on either
     * side of the actors, so the pet appears between them.
     */
    enum RubberType{RIGHT_PILLAR, LEFT_PILLAR, EMPTY}

    OrthographicCamera cam;
    ABCamGestureController camController;
    GestureDetector gestureDetector;
    Box2DDebugRenderer debugRenderer;
    AssetManager manager;
    World world;

    TextureRegion button_ffR, dotR, slingR, slingBkR, starR, levelBoxR, levelLockedR,menuR;
    /**
     * Indexed by a prop tile's "index" property; entries 12 to 23 hold the damaged variants of
     * props 0 to 11, and prop 26 explodes.
     */
    TextureRegion[] propR = new TextureRegion[27];
    TextureRegion[] enemyR = new TextureRegion[5];
    TextureRegion[] worldLockedR = new TextureRegion[4];
    TiledMap map;
    OrthogonalTiledMapRenderer tiledRenderer;
    MapLayer objectLayer;
    TiledMapTileLayer groundLayer, decorationLayer;
    PolygonSpriteBatch polyBatch;
    ABMenu menu;

    /**
     * constructingMap is true while a freshly built level settles; it speeds physics up and
     * suppresses contact damage during that time.
     */
    boolean constructingMap, preparingShot, levelCompleted, gameOver, canFastForward;

    /**
     * Palette looked up by a pet's skin number when it is below 6. It tints that pet's trail dots.
     */
    Color SKIN_0 = new Color(0.59215686f, 0.32156863f, 0.99607843f, 1f);
    Color SKIN_1 = new Color(0.21568627f, 0.654902f, 0.2627451f, 1f);
    Color SKIN_2 = new Color(0.9529412f, 0.19607843f, 0.5019608f, 1f);
    Color SKIN_3 = new Color(0.94509804f, 0.37647060f, 0.1764706f, 1f);
    Color SKIN_4 = new Color(0.16078432f, 0.39607844f, 0.6862745f, 1f);
    Color SKIN_5 = new Color(0.98039216f, 0.7254902f, 0.14117648f, 1f);
    Color[] SKIN_CLR = {SKIN_0, SKIN_1, SKIN_2, SKIN_3, SKIN_4, SKIN_5};

    /**
     * originalDirtT and originalRubberT are never drawn directly: each Dirt builds its own Texture
     * from their texture data.
     */
    Texture backgroundT, originalDirtT, originalRubberT;
    TextureRegion backgroundR;

    Sound victoryS, explosionS, hitS, slingS, slingChargeS, impactS;
    Sound[] glassS = new Sound[3];
    Sound[] stoneS = new Sound[3];
    Sound[] woodS = new Sound[3];

    ParticleEffect plankPE, explosionPE, plankSmallPE, glassPE, glassSmallPE, stonePE, stoneSmallPE;
    ParticleEffectPool plankPool, explosionPool, plankSmallPool, glassPool, glassSmallPool, stonePool, stoneSmallPool;

    SkeletonData enemyD;
    Array<ParticleEffectPool.PooledEffect> effects = new Array<>();

    /**
     * Maps prop index 0..11 to its damaged texture index 12..23, filled in the constructor; props
     * without an entry keep one texture.
     */
    IntMap<Integer> damagedPropTextureId = new IntMap<>();

    /**
     * Animated from 0 to 1 over 1.3 s after each launch; Player.update reads it to place
     * relocating pets.
     */
    Tweenable petTweenPos = new Tweenable();
    /**
     * Bounce-eased 0 to 1 value that slides the victory panel in and fades the dark overlay behind
     * it.
     */
    Tweenable victoryTween = new Tweenable();
    /**
     * Tap areas in 800x480 screen coordinates, tested against the raw x and y copied in update().
     */
    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
    Circle resetCirc = new Circle(690, 450, 35);
    Circle fastForwardCirc = new Circle(770, 30, 35);
    Circle victoryExitBounds = new Circle(282, 111, 54);
    Circle victoryRestartBounds = new Circle(400, 111, 54);
    Circle victoryNextBounds = new Circle(515, 111, 54);

    Player player;
    /**
     * Owners of every dynamic body (props, enemies and the three pets). Each is registered as its
     * body's user data, so contacts can find it.
     */
    Array<Actor> actors = new Array<>();
    Array<Dirt> dirt = new Array<>();
    Array<Dot> dotTrail = new Array<>();

    int level, enemiesAlive, maxEnemyCount, attempts, starsCollected;
    /**
     * Launches needed for three stars on each of the 40 levels (0..39), read by getStarsCollected.
     */
    int[] recordAttempts =
            {1, 2, 1, 2, 2, 2, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 2, 1, 1, 2, 1, 2, 2, 1, 1, 2, 1, 2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 3};

    /**
     * levelCompletedT counts down to levelCompleted() after the last enemy is gone. levelInfoT
     * counts down the on-screen level title.
     */
    float levelCompletedT, levelInfoT;
    /**
     * Number of physics updates run per frame: 1 normally, 3 in fast forward, 20 while a new level
     * settles.
     */
    int playRate = 1;

    Pet bot1, bot2;

    /**
     * Background set index currently held in backgroundT, or -1 when none is loaded, so
     * loadBackground reloads only on a change.
     */
    int backgroundLoaded = -1;

    float delta;
    Transition transition;

    /**
     * Preview positions recomputed every charging frame and drawn only while preparingShot is
     * true.
     */
    Vector2[] trajectoryPoints = new Vector2[TRAJ_DOTS];
    Vector2 chargedSlingLoc = new Vector2();
    float chargedSlingAngle;
    /**
     * slingLocation is the bottom-left corner of the map's "start" rectangle. slingBounds is the
     * touch circle that starts a pull, and its centre is where the active pet rests.
     */
    Vector2 slingLocation = new Vector2(), slingImpulse = new Vector2();
    Circle slingBounds = new Circle();

    SpineObject victory;

    public AngryBirds(Game game) {
        super(game);

        cam = new OrthographicCamera();
        // The camera works in world units, so the tiled renderer, Box2D bodies and world-space
        // drawing share one projection.
        cam.setToOrtho(false, WIDTH*SCL, HEIGHT*SCL);

        menu = new ABMenu(this);

        coinManager = new CoinManager(game);

        camController = new ABCamGestureController(game, cam, SCL);
        // Zoom limits for player control; loadMap sets the zoom to 3, the top of this range.
        camController.setZoomLimits(0.7f, 3);
        camController.setListener(camListener);
        gestureDetector = new GestureDetector(camController);
        manager = game.appLoader.manager;
        landscape = true;

        debugRenderer = new Box2DDebugRenderer();

        bot1 = new Pet(game, false);
        bot1.setIdle();
        bot1.mood = 1;

        bot2 = new Pet(game, false);
        bot2.setIdle();
        bot2.mood = 1;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // Pairs each of props 0..11 with the texture 12 places later, e.g. prop 4 is shown as prop
        // 16 once it is below half health.
        for (int i = 0; i < 12; i++)
            damagedPropTextureId.put(i, i+12);
    }

    /**
     * Called both when the countdown ends and from updateFastForward. If enemies are still alive,
     * it starts a reset transition and shows game over instead of a win. The flags make repeat
     * calls do nothing until reset() clears them.
     */
    public void levelCompleted() {

        if (levelCompleted || gameOver) return;

        if (enemiesAlive > 0) {
            transition.start(TRANSITION_RESET, 0.7f, 0.6f);
            gameOver = true;
            return;
        }

        levelCompleted = true;
        camController.setCamInputDisabled(true);

        g.playSound(victoryS, 0.5f);

        starsCollected = getStarsCollected();

        // The tween restarts from 0 each time, so the panel always enters from below.
        victoryTween.setX(0);
        // The callback uses the tween engine's default completion trigger, so the star animation
        // starts only once the bounce has landed.
        Tween.to(victoryTween, 0, 1)
                .target(1)
                .ease(TweenEquations.easeOutBounce)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        victory.setAnimation("action"+starsCollected, false);
                        victory.addAnimation("idle"+starsCollected, true);
                    }
                })
                .start(m.tweenManager);

        // Keeps the best result; a replay that earns fewer stars leaves the saved count unchanged.
        if (starsCollected > menu.starsCollected[level])
            menu.starsCollected[level] = starsCollected;

        // Unlocks the next level even if its world is locked; the world lock is checked separately
        // before moving to it.
        if (level + 1 < menu.levelUnlocked.length)
            menu.levelUnlocked[level+1] = true;

        victory.reset();

        // Maps the tween value to a y position: 0 gives -170 (below the screen) and 1 gives 280.
        victory.setPosition(WIDTH/2f, victoryTween.getX() * 450 - 450 + 280);

        // Uses the same condition that blocks the next-level tap in update(), so slot "b0" is
        // shown faded exactly when that tap does nothing.
        if (level == 39 || menu.worldLocked(level + 1))
            victory.getSkel().findSlot("b0").getColor().a = 0.3f;
        else
            victory.getSkel().findSlot("b0").getColor().a = 1f;
    }

    /**
     * Subtracts one star per launch over the record, e.g. record 2 and 3 launches give 2 stars;
     * matching or beating the record gives 3, and 5 or more extra launches give 0.
     */
    private int getStarsCollected() {
        return MathUtils.clamp(Math.max(0, 3 - (attempts - recordAttempts[level])), 0, 3);
    }

    void createBox2DWorld() {
        world = new World(new Vector2(0, -10), true);
        // Must be set before any body is created so that settling contacts reach postSolve, which
        // checks constructingMap.
        world.setContactListener(contactListener);

        // The interpolated stepper may step several times per frame and calls clearForces itself
        // once all those steps are done.
        if (stepType == StepType.FIXED_INTERPOLATION)
            world.setAutoClearForces(false);
    }

    /**
     * Reads the object layer: polygons become textured dirt terrain, and rectangles are handled by
     * their "type" property. Must run before createActors, because the pets are placed relative to
     * slingBounds, which the "start" rectangle sets.
     */
    private void createStaticObjects() {
        for (MapObject lay : objectLayer.getObjects()) {
            if (lay instanceof PolygonMapObject)
                createPolygon((PolygonMapObject) lay);
            else if (lay instanceof RectangleMapObject) {
                RectangleMapObject rectLay = (RectangleMapObject) lay;
                Rectangle r = rectLay.getRectangle();
                String type = rectLay.getProperties().get("type", String.class);
                // Rectangles with no "type" are skipped, as are types other than "ground" and
                // "start".
                if (type == null) continue;
                switch (type) {
                    case "ground":
                        createGround(rectLay);
                        break;
                    case "start":
                        slingLocation.set(r.x * SCL, r.y * SCL);
                        // The touch circle is centred 0.48 units right of and 4.7 units above the
                        // rectangle's corner, with a radius of 2.4 units (about 86 px).
                        slingBounds.set(slingLocation.x + .48f, slingLocation.y + 4.7f, 2.4f);
                        Main.out("Sling location: "+ slingLocation.toString());
                        break;
                }
            }
        }
    }

    /**
     * Builds every dynamic actor from tile objects whose tile has a "type" of "enemy" or "prop",
     * then adds the three pets. Enemy constructors raise enemiesAlive, so callers zero it first.
     */
    private void createActors() {
        for (MapObject lay : objectLayer.getObjects()) {
            if (lay instanceof TiledMapTileMapObject) {
                TiledMapTileMapObject tile = (TiledMapTileMapObject) lay;
                String type = tile.getTile().getProperties().get("type", String.class);
                if (type == null) continue;
                switch (type) {
                    case "enemy":
                        createEnemy(tile);
                        break;
                    case "prop":
                        createProp(tile);
                        break;
                }
            }
        }

        // Turns on fast settling: checkMapConstructed runs 20 steps per frame until every body
        // sleeps, and postSolve ignores damage meanwhile.
        constructingMap = true;

        for (int i = 0; i < 3; i++)
            createPlayer(i);
    }

    /**
     * Pet 0 starts at the sling centre and pets 1 and 2 wait behind the sling, 1 and 2.8 units to
     * its left. Only pet 0 becomes the current player here.
     */
    void createPlayer(int order) {

        BodyDef bDef = new BodyDef();
        float[] locX = new float[]{slingBounds.x, slingLocation.x - 1, slingLocation.x - 2.8f};
        float[] locY = new float[]{slingBounds.y, slingLocation.y + 0.5555556f, slingLocation.y + 0.5555556f};
        bDef.position.set(locX[order], locY[order]);
        bDef.type = BodyType.DynamicBody;
        // Created inactive, so the pet takes no part in the simulation (and physicsActive ignores
        // it) until it is launched and setActive(true) is called.
        bDef.active = false;
        // Marked as a bullet so Box2D uses continuous collision, which keeps a fast launch from
        // passing through thin props.
        bDef.bullet = true;

        CircleShape shape = new CircleShape();
        // A radius of about 0.556 units, which is 20 map pixels.
        float radius = 1 / 1.8f;
        shape.setRadius(radius);

        FixtureDef fDef = new FixtureDef();
        fDef.shape = shape;
        fDef.density = 2.4f;
        fDef.friction = 0.3f;
        fDef.restitution = 0.1f;

        Body body = world.createBody(bDef);
        body.createFixture(fDef);
        body.setAngularDamping(1.4f);
        shape.dispose();

        Player pl = new Player(body, order, radius);
        actors.add(pl);
        if (order == 0)
            player = pl;
    }

    /**
     * The "index" and "health" tile properties must exist; a missing "index" makes the unboxing to
     * int throw a NullPointerException.
     */
    void createEnemy(TiledMapTileMapObject tile) {
        int index = tile.getTile().getProperties().get("index", Integer.class);
        float maxHealth = tile.getTile().getProperties().get("health", Float.class);
        float w = tile.getTile().getTextureRegion().getRegionWidth();
        float h = tile.getTile().getTextureRegion().getRegionHeight();

        BodyDef bDef = new BodyDef();
        // Tiled places the tile object by its bottom-left corner, so the body is moved by half the
        // region's size to the centre.
        bDef.position.set(((tile.getX()+ w/2) * SCL), ((tile.getY()+ h/2) * SCL));
        bDef.type = BodyType.DynamicBody;

        CircleShape shape = new CircleShape();
        // The circle is 95% of half the texture width, leaving a small visual overlap at contacts.
        shape.setRadius((w / 2f*SCL) * 0.95f);
        FixtureDef fDef = new FixtureDef();
        fDef.shape = shape;
        fDef.density = 1;
        fDef.friction = 0.5f;
        fDef.restitution = 0.1f;
        Body body = world.createBody(bDef);
        body.createFixture(fDef);
        body.setAngularDamping(3f);
        shape.dispose();

        Enemy actor = new Enemy(index, body, maxHealth);
        actors.add(actor);
    }

    /**
     * Builds one static body per terrain polygon. The polygon is triangulated because a Box2D
     * polygon fixture must be convex, and each triangle becomes a separate fixture on the same
     * body. Requires "restitution" and "type" properties; a missing "type" throws on equals.
     */
    private void createPolygon(PolygonMapObject polyLayer) {
        float restitution = polyLayer.getProperties().get("restitution", Float.class);
        String type = polyLayer.getProperties().get("type", String.class);
        Texture textureT = type.equals("rubber") ? originalRubberT : originalDirtT;

        // The map position is read before the polygon is reset to the origin, so the body sits at
        // the polygon's anchor and the vertices stay local to it.
        float x = polyLayer.getPolygon().getX() * SCL;
        float y = polyLayer.getPolygon().getY() * SCL;

        Polygon polyShape = polyLayer.getPolygon();
        polyShape.setScale(SCL, SCL);
        polyShape.setPosition(0, 0);
        polyShape.getVertices();
        // Transformed vertices are in world units because the scale was set to SCL just above;
        // Dirt later divides them back into pixels.
        float[] vertices = polyShape.getTransformedVertices();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.StaticBody;
        bodyDef.position.set(x, y);
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        FixtureDef fDef = new FixtureDef();
        fDef.shape = shape;
        fDef.restitution = restitution;

        EarClippingTriangulator triangulator = new EarClippingTriangulator();
        ShortArray triangles = triangulator.computeTriangles(vertices);
        // Each group of three indices is one triangle; indices point to vertex pairs, hence the *2
        // and *2+1 offsets into the flat array.
        for (int i = 0; i < triangles.size; i += 3) {
            shape.set(new float[]{vertices[triangles.get(i) * 2], vertices[triangles.get(i) * 2 + 1],
                    vertices[triangles.get(i + 1) * 2], vertices[triangles.get(i + 1) * 2 + 1],
                    vertices[triangles.get(i + 2) * 2], vertices[triangles.get(i + 2) * 2 + 1]});
            // createFixture copies the shape's current vertices, so re-setting the one
            // PolygonShape for the next triangle does not change earlier fixtures.
            body.createFixture(fDef);
        }
        shape.dispose();

        // Dirt keeps the polygon still scaled by SCL and the triangle indices, for its textured
        // mesh.
        dirt.add(new Dirt(polyShape, body, triangles.items, textureT));
    }

    /**
     * Requires "index", "density" and "health" tile properties. The body is centred on the rotated
     * tile, and a "circle" property makes a round fixture instead of a box.
     */
    private void createProp(TiledMapTileMapObject tileLayer) {
        int index = tileLayer.getTile().getProperties().get("index", Integer.class);
        float density = tileLayer.getTile().getProperties().get("density", Float.class);
        float maxHealth = tileLayer.getTile().getProperties().get("health", Float.class);
        float w = tileLayer.getTile().getTextureRegion().getRegionWidth();
        float h = tileLayer.getTile().getTextureRegion().getRegionHeight();
        // Tiled rotates clockwise while Box2D angles run counter-clockwise, so the angle is
        // mirrored, e.g. 90 becomes 270 and 0 stays 0.
        float r = (360-tileLayer.getRotation())%360;

        // the tile is anchored at a corner, so move the body to its rotated center
        float a = MathUtils.atan2(h/2f, w/2f) * MathUtils.radDeg;
        // a is the angle of the half-diagonal and d its length. For w=100, h=20 and r=0: a is
        // about 11.31 degrees and d about 50.99, which puts the centre 50 px right of and 10 px
        // above the corner.
        float d = (float)Math.sqrt((w/2f*w/2f) + (h/2f*h/2f));
        float cos = MathUtils.cosDeg(a+r)*d;
        float x = ((tileLayer.getX() + cos) * SCL);
        float sin = MathUtils.sinDeg(a+r)*d;
        float y = ((tileLayer.getY() + sin) * SCL);

        BodyDef bDef = new BodyDef();
        bDef.type = BodyType.DynamicBody;
        bDef.position.set(x, y);
        bDef.angle = MathUtils.degRad*r;
        Body body = world.createBody(bDef);
        FixtureDef fDef = new FixtureDef();

        if (tileLayer.getTile().getProperties().containsKey("circle")) {
            CircleShape shape = new CircleShape();
            shape.setRadius((w *0.95f/ 2) * SCL);
            fDef.shape = shape;
            fDef.density = density;
            fDef.friction = 1f;
            body.createFixture(fDef);
            body.setAngularDamping(2f);
            shape.dispose();
        } else {
            PolygonShape shape = new PolygonShape();
            // Both fixture shapes are shrunk to 95% of the texture, matching the enemies.
            shape.setAsBox((w *0.95f* SCL)/2, (h *0.95f* SCL)/2);
            fDef.shape = shape;
            fDef.density = density;
            fDef.friction = 1f;
            body.createFixture(fDef);
            shape.dispose();
        }

        Actor actor = new Prop(index, body, maxHealth);
        actors.add(actor);
    }

    /**
     * Static box centred on the rectangle, with friction 1 and Box2D's default restitution.
     */
    private void createGround(RectangleMapObject rectLayer) {
        Rectangle rect = rectLayer.getRectangle();
        float w = rect.width, h = rect.height;

        BodyDef bodyDef = new BodyDef();
        PolygonShape shape = new PolygonShape();        //Create the shape of the fixture/hitbox
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyType.StaticBody;
        bodyDef.position.set(((rect.x + rect.width/2) * SCL),  ((rect.y + rect.height/2) * SCL));

        shape.setAsBox(w /2*SCL, h /2*SCL);
        fixtureDef.shape = shape;
        fixtureDef.friction = 1;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);

        shape.dispose();
    }

    /**
     * Rebuilds only the dynamic side of the current level: actor bodies are destroyed and
     * recreated, while static ground and dirt stay. Used by the reset button, the reset transition
     * and loadMap.
     */
    void reset() {
        levelCompleted = false;
        preparingShot = false;
        canFastForward = false;
        gameOver = false;
        camController.setCamInputDisabled(false);
        levelCompletedT = 0;
        playRate = 1;

        for (Actor actor : actors)
            world.destroyBody(actor.body);
        actors.clear();

        // enemiesAlive must be zero before createActors, because each Enemy constructor increments
        // it; maxEnemyCount then records the starting total.
        attempts = 0;
        enemiesAlive = 0;

        createActors();
        maxEnemyCount = enemiesAlive;

        // Running effects are returned to their pools so the next level can reuse them.
        for (int i = effects.size- 1; i >= 0; i--)
            effects.get(i).free();
        effects.clear();

        dotTrail.clear();

        coinManager.clear();
    }

    CoinManager coinManager;
    /**
     * Per-frame copy of the input state and the screen-space touch position, taken at the start of
     * update().
     */
    boolean isTouched, justTouched;
    float x, y;

    @Override
    public void update(float delta) {

        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.x;
        y = g.y;


        // Nothing else runs until every queued asset is ready, since the world and textures do not
        // exist before then.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);

        // Game logic pauses during a transition. The transition itself keeps updating so its
        // callback still fires.
        if (transition.active())
            return;

        if (menu.active) {
            menu.update(delta);
            return;
        }

        // The countdown only runs while positive. When a frame takes it to zero or below, it fires
        // levelCompleted() once and stays negative until reset() sets it back to 0.
        if (levelCompletedT > 0 && (levelCompletedT -= delta) <= 0)
            levelCompleted();

        // The victory screen takes all input and stops physics until a transition starts.
        if (levelCompleted) {
            victory.setPosition(WIDTH/2f, victoryTween.getX() * 450 - 450 + 280);
            victory.update(delta);

            if (justTouched) {
                if (victoryExitBounds.contains(x, y)) {
                    transition.start(TRANSITION_LOAD_MENU, 2f, 0.1f);
                    g.playSound(g.a.hardPressS);
                } else if (victoryRestartBounds.contains(x, y)) {
                    transition.start(TRANSITION_RESET, 2f, 0.1f);
                    g.playSound(g.a.hardPressS);
                } else if (victoryNextBounds.contains(x, y)) {
                    // Only reachable when the next level exists and its world is unlocked;
                    // otherwise the tap is ignored.
                    if (level < 39 && !menu.worldLocked(level + 1)) {
                        level++;
                        if (level > 39) level = 0;

                        transition.start(TRANSITION_LOAD_LEVEL, 2f, 0.1f);
                        g.playSound(g.a.hardPressS);
                    }
                }
            }
            return;
        }

        camController.update();

        if (preparingShot) {

            // camController.worldX and worldY hold the touch in world units; the pet follows them
            // while the finger is down.
            chargedSlingLoc.set(camController.worldX, camController.worldY);
            float chargedDistance = chargedSlingLoc.dst(slingBounds.x, slingBounds.y);

            chargedSlingAngle = MathUtils.atan2(chargedSlingLoc.y-slingBounds.y, chargedSlingLoc.x-slingBounds.x);

            // Clamping keeps the drag angle and caps the distance, e.g. a pull 6 units to the left
            // is set back to 4 units to the left.
            if (chargedDistance > MAX_CHARGE_DST) {
                chargedDistance = MAX_CHARGE_DST;

                chargedSlingLoc.set(slingBounds.x + MathUtils.cos(chargedSlingAngle)*MAX_CHARGE_DST,
                        slingBounds.y + MathUtils.sin(chargedSlingAngle)*MAX_CHARGE_DST);
            }

            // The impulse points from the pet back to the sling centre and scales with mass, so
            // the launch speed depends only on the pull distance: 4 units of pull gives 28 units
            // per second.
            float multiplier = player.body.getMass() * SLING_FORCE;
            slingImpulse.set((slingBounds.x - player.body.getPosition().x)*multiplier, (slingBounds.y - player.body.getPosition().y)*multiplier);

            player.body.setTransform(chargedSlingLoc.x, chargedSlingLoc.y, 0);
            // This call only previews the shot: it zeroes the velocity it produced, so the real
            // launch comes from the impulse applied on release.
            generateTrajectoryForObjectAtImpulse(player.body, slingImpulse, chargedDistance);

            // Lifting the finger fires the shot: the pet is activated and given the impulse, the
            // camera is unlocked, and the next pet is sent to the sling.
            if (!isTouched) {
                Main.out("sling shot impulse: "+slingImpulse);
                g.playSound(slingS);
                attempts++;
                playRate = 1;

                player.body.setActive(true);
                player.body.applyLinearImpulse(slingImpulse, player.body.getWorldCenter(), true);
                preparingShot = false;
                camController.setCamInputDisabled(false);
                player.onLaunched();
                dotTrail.clear();

                onLaunchedPet();
            }
        }

        coinManager.update(delta);

        // Actors are updated, and any flagged destroyable are removed, before the physics steps of
        // this frame.
        updateActors();

        checkMapConstructed();

        updateFastForward();

        // Each pass adds a full frame delta under FIXED_INTERPOLATION, so playRate 3 simulates
        // three frames' worth of time per frame.
        for (int i = 0; i < playRate; i++) {
            switch (stepType) {
                case VARIABLE:          updateVariableStep();              break;
                case FIXED_INTERPOLATION: updateFixedInterpolatedStep();        break;
                case FIXED:             updateFixedStep();              break;
            }
        }

        if (justTouched) {
            if (exitCirc.contains(x, y)) {
                transition.start(TRANSITION_LOAD_MENU, 2f, 0.1f);
                g.playSound(g.a.hardPressS);
            } else if (resetCirc.contains(x, y)) {
                // Resets immediately, without a transition, unlike the exit and victory buttons.
                reset();
                g.playSound(g.a.hardPressS);
            } else if (canFastForward && fastForwardCirc.contains(x, y)) {
                // Toggles between normal speed and triple speed.
                playRate = playRate == 1 ? 3 : 1;
                g.playSound(g.a.hardPressS);
            }
        }
    }

    /**
     * After the third launch, fast forward becomes available once the pet is gone or slower than 1
     * unit per second. From then on, the first frame with no awake actor ends the level through
     * levelCompleted(), which becomes game over if enemies remain.
     */
    private void updateFastForward() {
        if (attempts == 3 && !canFastForward) {
            if (player == null || player.body == null || player.body.getLinearVelocity().len() < 1)
                canFastForward = true;
        }

        if (canFastForward) {
            if (!physicsActive())
                levelCompleted();
        }
    }

    private void checkMapConstructed() {
        if (!constructingMap)
            return;

        // Stays in construction mode while any actor is awake. The 20x speed applies only before
        // the first launch, and once everything sleeps playRate goes back to 1.
        constructingMap = physicsActive();
        if (constructingMap && attempts <= 0)
            playRate = 20;
        else
            playRate = 1;
    }

    /**
     * An actor counts only if its body is both awake and active, so pets still waiting inactive
     * behind the sling never keep the physics busy.
     */
    private boolean physicsActive() {
        boolean active = false;
        for (Actor actor : actors) {
            if (actor.body.isAwake() && actor.body.isActive()) {
                active = true;
                break;
            }
        }
        return active;
    }

    private void updateActors() {
        // Iterates backwards so removing an index does not skip the next actor. Destroying the
        // body here, outside world.step, is what Box2D requires.
        for (int i = actors.size-1; i >= 0; i--) {
            Actor actor = actors.get(i);
            actor.update();
            if (actor.destroyable) {
                world.destroyBody(actor.body);
                actors.removeIndex(i);

                // Clearing player makes touchDown and updateFastForward treat the sling as empty.
                if (actor == player)
                    player = null;
            }
        }
    }

    /**
     * Advances exactly one 1/60 s step per call regardless of frame time, then copies poses
     * straight from the bodies.
     */
    void updateFixedStep() {
        world.step(FIXED_STEP, 6, 4);

        for (Actor actor : actors)
            actor.setTransform();
    }

    void updateVariableStep() {
        // Derives the step from the frame rate rather than the frame time: 60 fps gives 1/60 s and
        // 30 fps gives 1/120 s.
        float delta = Gdx.graphics.getFramesPerSecond() / 3600f;
        world.step(delta, 6, 4);

        for (Actor actor : actors)
            actor.setTransform();
    }

    /**
     * Consumes frame time in 1/60 s steps and draws actors between the last two states. For
     * example, delta 0.025 with an empty accumulator runs one step and leaves about 0.0083 s, so
     * alpha is 0.5.
     */
    void updateFixedInterpolatedStep() {
        timeAccumulator += delta;

        int stepsPerformed = 0;
        while ((timeAccumulator >= FIXED_STEP) && (stepsPerformed < MAX_STEPS)) {
            timeAccumulator -= FIXED_STEP;
            // Poses are saved before each step, so after the loop prevPos holds the state one step
            // before the body's current state.
            for (Actor actor : actors)
                actor.saveTransform();
            world.step(FIXED_STEP, 6, 4);

            stepsPerformed++;
        }

        for (Actor actor : actors)
            actor.interpolateTransform(timeAccumulator/FIXED_STEP);

        // Needed because auto-clearing is off; forces applied this frame act on every step taken
        // above before being cleared.
        world.clearForces();
    }

    /**
     * Must be called inside an open batch. For level 13 it shows World 2 and Level 6, and the text
     * shrinks from scale 0.5 to 0 during its last 0.75 s.
     */
    void drawLevelInfo() {
        if (levelInfoT <= 0) return;

        levelInfoT -= delta;
        a.font.getData().setScale(levelInfoT < 0.75f ? (levelInfoT/0.75f)*0.5f : 0.5f);
        a.font.setColor(Color.WHITE);
        a.font.draw(b, "World "+(MathUtils.floor(level/8f)+1)+"\nLevel "+((level%8)+1), 0, 420, WIDTH, 1, true);
    }

    @Override
    public void draw() {

        // Resets the batch to 800x480 screen space for the menu, the transition and the game-over
        // text; drawGame switches it to world space itself.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        if (menu.active){
            menu.draw();
        } else
            drawGame();

        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.8f);
            a.font.draw(b, "Game Over", 0, 280, WIDTH, 1, true);
            b.end();
        }
    }

    /**
     * Draws back to front: the opaque background, the tile layers, the dirt meshes, then
     * world-space sprites (trail, sling back, band, actors, effects, preview dots, sling front,
     * coins), and last the screen-space HUD or victory panel.
     */
    public void drawGame() {

        cam.update();
        b.begin();
        // The background is drawn opaque with blending off, and blending is turned back on before
        // anything else is drawn.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.end();

        b.enableBlending();
        tiledRenderer.setView(cam);
        tiledRenderer.render();
        // Sprites and actors from here on are given in world units, like the Box2D bodies.
        b.setProjectionMatrix(cam.combined);

        b.begin();
        drawGround();
        b.end();

        polyBatch.begin();
        polyBatch.setProjectionMatrix(cam.combined);
        for (Dirt dirt: dirt)
            dirt.draw();
        polyBatch.end();

        b.begin();

        for (Dot dot : dotTrail)
            dot.draw();

        b.setColor(Color.WHITE);
        b.draw(slingBkR, slingLocation.x-0.1f, slingLocation.y-0.25f, a.w(slingBkR)*SCL, a.h(slingBkR)*SCL);
        // While charging, the right band half goes behind the pet and the left half is drawn after
        // it, so the pet sits between the pillars.
        if (preparingShot)
            drawRubberBand(RubberType.RIGHT_PILLAR);
        else
            drawRubberBand(RubberType.EMPTY);

        for (Actor actor: actors)
            actor.draw();

        drawParticleEffects();

        if (preparingShot) {
            for (int i = 0; i < trajectoryPoints.length; i++) {
                if (trajectoryPoints[i] == null) continue;
                m.drawTexture(dotR, trajectoryPoints[i].x, trajectoryPoints[i].y, SCL);
            }

            drawRubberBand(RubberType.LEFT_PILLAR);
        }
        b.draw(slingR, slingLocation.x-1.1f, slingLocation.y+2.15f, a.w(slingR)*SCL, a.h(slingR)*SCL);

        coinManager.draw();
        b.end();
        // Changes the batch matrix between end and begin, so the HUD that follows is drawn in
        // screen pixels.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        b.begin();

        if (levelCompleted) {
            // The dark overlay's alpha follows the victory tween up to 0.7.
            b.setColor(1, 1, 1, victoryTween.getX() * 0.7f);
            b.draw(g.a.blackR, 0, 0, WIDTH, HEIGHT);
            b.setColor(1, 1, 1, 1);
            victory.draw();
        } else  {
            drawLevelInfo();
            m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
            m.drawTexture(a.button_restartR, resetCirc.x, resetCirc.y);
            if (canFastForward)
                m.drawTexture(button_ffR, fastForwardCirc.x, fastForwardCirc.y);
        }
        g.drawCoins(0, -47);

        b.end();
    }

    /**
     * Ends the sprite batch so ShapeRenderer can draw, then begins it again, so callers can use it
     * between their own begin and end. The band is 0.556 units (20 px) thick and ends 0.9 units
     * past the pet centre along the pull angle.
     */
    private void drawRubberBand(RubberType type) {

        b.end();

        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.setProjectionMatrix(cam.combined);
        m.shapeRenderer.updateMatrices();
        m.shapeRenderer.setColor(40 / 255f, 23 / 255f, 11 / 255f, 1f);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        switch (type) {

            case RIGHT_PILLAR:
                m.shapeRenderer.rectLine(slingLocation.x + 1.473334f, slingLocation.y + 4.8944445f,
                        chargedSlingLoc.x + MathUtils.cos(chargedSlingAngle)*0.9f, chargedSlingLoc.y + MathUtils.sin(chargedSlingAngle)*0.9f, 0.5555556f);

                break;
            case LEFT_PILLAR:
                m.shapeRenderer.rectLine(slingLocation.x - 0.656666f, slingLocation.y + 4.8944445f,
                        chargedSlingLoc.x + MathUtils.cos(chargedSlingAngle)*0.9f, chargedSlingLoc.y + MathUtils.sin(chargedSlingAngle)*0.9f, 0.5555556f);

                break;
            // At rest the band is one straight segment between the two pillar anchor points.
            case EMPTY:
                m.shapeRenderer.rectLine(slingLocation.x - 0.656666f, slingLocation.y + 4.8944445f,
                        slingLocation.x + 1.473334f, slingLocation.y + 4.8944445f, 0.5555556f);
                break;
        }
        m.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        b.begin();
    }

    /**
     * Returns to the town when entered from it, otherwise to the app loader, and detaches the
     * gesture input.
     */
    @Override
    public void leave() {
        if (fromTown) {
            fromTown = false;
            g.appToLoad = g.town;
        } else
            g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);

        // Created here and disposed in dispose(), so each visit to this room gets a fresh
        // PolygonSpriteBatch.
        polyBatch = new PolygonSpriteBatch();

        loadAssets();
    }

    /**
     * Only queues the loads; updateAssets polls the manager each frame until everything is ready.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load(folder+"/victory/skeleton.atlas", TextureAtlas.class);
        manager.load(folder+"/items.atlas", TextureAtlas.class);
        manager.load(folder+"/dirt.png", Texture.class);
        manager.load(folder+"/rubber.png", Texture.class);
        manager.load(folder+"/enemy/skeleton.atlas", TextureAtlas.class);

        ParticleEffectParameter parameter = new ParticleEffectParameter();
        // All seven particle effects take their images from one shared particle atlas.
        parameter.atlasFile = folder+"/particles/particle.atlas";
        manager.load(folder+"/particles/plank", ParticleEffect.class, parameter);
        manager.load(folder+"/particles/explosion", ParticleEffect.class, parameter);
        manager.load(folder+"/particles/plankSmall", ParticleEffect.class, parameter);

        manager.load(folder+"/particles/glass", ParticleEffect.class, parameter);
        manager.load(folder+"/particles/glassSmall", ParticleEffect.class, parameter);
        manager.load(folder+"/particles/stone", ParticleEffect.class, parameter);
        manager.load(folder+"/particles/stoneSmall", ParticleEffect.class, parameter);

        manager.load("rooms/bmx/victory.mp3", Sound.class);
        manager.load(folder+"/sounds/explosion.mp3", Sound.class);
        manager.load(folder+"/sounds/hit.mp3", Sound.class);
        manager.load(folder+"/sounds/sling.mp3", Sound.class);
        manager.load(folder+"/sounds/slingCharge.mp3", Sound.class);
        manager.load(folder+"/sounds/impact.mp3", Sound.class);

        for (int i = 0; i < 3; i++) {
            manager.load(folder+"/sounds/glass" + i + ".mp3", Sound.class);
            manager.load(folder+"/sounds/stone" + i + ".mp3", Sound.class);
            manager.load(folder+"/sounds/wood" + i + ".mp3", Sound.class);
        }
    }

    /**
     * manager.update() loads a little per call and returns true once the whole queue is done; only
     * then are regions, sounds and skeletons fetched.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.loadMusic(Songs.CALM);

            TextureAtlas atlas = manager.get(folder+"/items.atlas", TextureAtlas.class);
            Tools.loadArray(atlas, worldLockedR, "locked");

            slingR = atlas.findRegion("sling");
            slingBkR = atlas.findRegion("slingBk");
            dotR = atlas.findRegion("dot");
            button_ffR = atlas.findRegion("btn_ff");
            levelBoxR = atlas.findRegion("levelBox");
            levelLockedR = atlas.findRegion("levelLocked");
            starR = atlas.findRegion("star");
            menuR = atlas.findRegion("menu");

            loadParticleEffects();

            Tools.loadArray(atlas, propR, "prop");
            Tools.loadArray(atlas, enemyR, "enemy");

            originalDirtT = manager.get(folder+"/dirt.png", Texture.class);
            originalRubberT = manager.get(folder+"/rubber.png", Texture.class);
            victoryS = manager.get("rooms/bmx/victory.mp3", Sound.class);
            explosionS = manager.get(folder+"/sounds/explosion.mp3", Sound.class);
            hitS = manager.get(folder+"/sounds/hit.mp3", Sound.class);
            slingS = manager.get(folder+"/sounds/sling.mp3", Sound.class);
            slingChargeS = manager.get(folder+"/sounds/slingCharge.mp3", Sound.class);
            impactS = manager.get(folder+"/sounds/impact.mp3", Sound.class);

            for (int i = 0; i < 3; i++){
                glassS[i] = manager.get(folder+"/sounds/glass" + i + ".mp3", Sound.class);
                stoneS[i] = manager.get(folder+"/sounds/stone" + i + ".mp3", Sound.class);
                woodS[i] = manager.get(folder+"/sounds/wood" + i + ".mp3", Sound.class);
            }

            TextureAtlas victoryAtlas = manager.get(folder+"/victory/skeleton.atlas", TextureAtlas.class);
            // The victory skeleton stays at pixel scale for the screen-space panel, while the
            // enemy skeleton is scaled by SCL to world units.
            SkeletonData victoryD = a.createSkeletonData(victoryAtlas, folder+"/victory", 1);
            victory = new SpineObject(g, victoryD);

            TextureAtlas enemyAtlas = manager.get(folder+"/enemy/skeleton.atlas", TextureAtlas.class);
            enemyD = a.createSkeletonData(enemyAtlas, folder+"/enemy", SCL);

            loadingAssets = false;
            // The Box2D world and the menu are created only after loading completes.
            onAssetsLoaded();
        }
    }

    /**
     * Each effect is scaled by SCL so that effects authored in pixels draw in world units. The
     * pools start with 2 effects and keep up to 15, or 35 for the small debris.
     */
    private void loadParticleEffects() {
        plankPE = manager.get(folder+"/particles/plank", ParticleEffect.class);
        plankPE.scaleEffect(SCL);
        plankPool = new ParticleEffectPool(plankPE, 2, 15);
        explosionPE = manager.get(folder+"/particles/explosion", ParticleEffect.class);
        explosionPE.scaleEffect(SCL);
        explosionPool = new ParticleEffectPool(explosionPE, 2, 15);

        plankSmallPE = manager.get(folder+"/particles/plankSmall", ParticleEffect.class);
        plankSmallPE.scaleEffect(SCL);
        plankSmallPool = new ParticleEffectPool(plankSmallPE, 2, 35);

        glassPE = manager.get(folder+"/particles/glass", ParticleEffect.class);
        glassPE.scaleEffect(SCL);
        glassPool = new ParticleEffectPool(glassPE, 2, 15);
        stonePE = manager.get(folder+"/particles/stone", ParticleEffect.class);
        stonePE.scaleEffect(SCL);
        stonePool = new ParticleEffectPool(stonePE, 2, 15);

        stoneSmallPE = manager.get(folder+"/particles/stoneSmall", ParticleEffect.class);
        stoneSmallPE.scaleEffect(SCL);
        stoneSmallPool = new ParticleEffectPool(stoneSmallPE, 2, 35);
        glassSmallPE = manager.get(folder+"/particles/glassSmall", ParticleEffect.class);
        glassSmallPE.scaleEffect(SCL);
        glassSmallPool = new ParticleEffectPool(glassSmallPE, 2, 35);
    }

    // position after the given number of fixed steps
    Vector2 getTrajectoryPoint(Vector2 pos, Vector2 dir, float time) {
        float vX = dir.x*FIXED_STEP;
        float vY = dir.y*FIXED_STEP;
        float gY = 0.0002777778f * world.getGravity().y;

        return new Vector2(pos.x + vX * time, pos.y + vY * time + ((time * time + time)/2) * gY);
    }

    /**
     * Applies the launch impulse so Box2D turns it into a velocity using the body's mass, reads
     * that velocity, and then zeroes it and puts the body to sleep so the held pet does not move.
     */
    void generateTrajectoryForObjectAtImpulse(Body obj, Vector2 force, float chargedDistance){
        obj.applyLinearImpulse(force, obj.getWorldCenter(), true);

        Vector2 objVel = obj.getLinearVelocity();
        obj.setLinearVelocity(0,0);
        obj.setAwake(false);

        // Samples the path at 4.8, 10.8, up to 58.8 fixed steps, i.e. about 0.08 s to 0.98 s after
        // release.
        for (int i = 0; i < trajectoryPoints.length; i++)
            trajectoryPoints[i] = getTrajectoryPoint(obj.getPosition(), objVel, (i + 0.8f) * 6f);

    }

    /**
     * Loads level "index" from its .tmx file, which must contain layers named "objects", "ground"
     * and "decoration". Old static bodies and dirt textures are released before the new terrain is
     * built.
     */
    void loadMap(int index) {
        String mapString = folder+"/levels/level"+index+".tmx";
        if (map != null)
            map.dispose();
        map = new TmxMapLoader().load(mapString);
        if (tiledRenderer == null)
            tiledRenderer = new OrthogonalTiledMapRenderer(map, SCL);
        else
            tiledRenderer.setMap(map);
        loadBackground(index);

        objectLayer = map.getLayers().get("objects");
        groundLayer = (TiledMapTileLayer)map.getLayers().get("ground");
        decorationLayer = (TiledMapTileLayer)map.getLayers().get("decoration");

        // Camera limits are the ground layer's size in world units, e.g. 60 tiles of 36 px give 60
        // units.
        camController.setWorldLimits(groundLayer.getWidth() * groundLayer.getTileWidth() * SCL, groundLayer.getHeight() * groundLayer.getTileHeight() * SCL);
        camController.setZoom(3);

        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);
        // Only static bodies (ground and terrain) are destroyed here; the dynamic ones are
        // destroyed by reset() through the actors list.
        for (int i = bodies.size -1; i >= 0; i--)
            if (bodies.get(i).getType() == BodyType.StaticBody)
                world.destroyBody(bodies.get(i));

        for (int i = 0; i < dirt.size; i++)
            dirt.get(i).disposeTexture();
        dirt.clear();

        createStaticObjects();
        // reset() comes after createStaticObjects, because createPlayer reads the slingBounds set
        // from the new level's "start" rectangle.
        reset();
    }

    /**
     * Levels come in blocks of 8 that cycle through three background sets: 0-7 use set 0, 8-15 set
     * 1, 16-23 set 2, 24-31 set 0 again and 32-39 set 1, e.g. level 20 loads background2.png. Any
     * other index keeps the current texture.
     */
    private void loadBackground(int index) {
        int folder = -1;
        if (index < 8)
            folder = 0;
        else if (index < 16)
            folder = 1;
        else if (index < 24)
            folder = 2;
        else if (index < 32)
            folder = 0;
        else if (index < 40)
            folder = 1;
        else
            folder = -1;

        // The local "folder" hides the path constant, so the texture path is written out in full.
        if (backgroundLoaded != folder && folder > -1) {
            if (backgroundT != null)
                backgroundT.dispose();
            backgroundT = new Texture("rooms/angryBirds/backgrounds/background"+folder+".png");
            backgroundT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            backgroundR = new TextureRegion(backgroundT);
            backgroundLoaded = folder;
        }
    }

    private void onAssetsLoaded() {
        createBox2DWorld();

        menu.load();
    }

    /**
     * Frees the world, the polygon batch, the background and every asset held by the manager, so
     * load() must run again before this room is used.
     */
    @Override
    public void dispose() {
        if (world != null) {
            world.dispose();
        }
        if (polyBatch != null)
            polyBatch.dispose();
        if (backgroundT != null)
            backgroundT.dispose();
        backgroundLoaded = -1;
        player = null;
        world = null;
        manager.clear();

        for (int i = 0; i < dirt.size; i++)
            dirt.get(i).disposeTexture();

        actors.clear();
        dirt.clear();

        bot1.disposeBotClothes();
        bot2.disposeBotClothes();
    }

    public void saveData() {
        menu.saveData();
    }

    ABCamListener camListener = new ABCamListener() {
        @Override
        public void tapWorld(float worldX, float worldY) {
            Main.out("worldX: "+worldX + " worldY: "+worldY);
        }

        @Override
        public void touchDown(float worldX, float worldY) {
            // A pull starts only when a pet is resting at the sling: no transition, no pending
            // completion (the countdown is exactly 0, as reset sets it), no relocation or launch
            // in progress, and the touch inside slingBounds.
            if (player != null && !transition.active() && levelCompletedT == 0 && !player.relocating && !player.launched && !preparingShot && slingBounds.contains(worldX, worldY)) {
                // Camera input is locked so the drag moves the pet instead of panning; it is
                // unlocked on release.
                camController.setCamInputDisabled(true);
                camController.tryCenterCamera();
                g.playSound(slingChargeS);
                preparingShot = true;
            }
        }

        @Override
        public void fling(float velocityX, float velocityY) {

        }

        @Override
        public void pan(int momentumX, int momentumY, float worldX, float worldY) {

        }
    };

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            switch (id) {
                // A reset transition rebuilds the actors when the screen is fully dark, so the
                // rebuild is not seen.
                case TRANSITION_RESET:
                    reset();
                    break;
                case TRANSITION_LOAD_LEVEL:
                    // Entering a level hands input to the gesture detector and shows the level
                    // title for 2.5 s.
                    menu.active = false;
                    Gdx.input.setInputProcessor(gestureDetector);
                    loadMap(level);
                    levelInfoT = 2.5f;
                    break;
                case TRANSITION_LOAD_MENU:
                    Gdx.input.setInputProcessor(null);
                    // The map is disposed when returning to the menu, and loadMap disposes it
                    // again only if a new one replaced it.
                    map.dispose();
                    menu.load();
                    break;
            }
        }
    };

    ContactListener contactListener = new ContactListener() {
        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
            // While the first layout settles, resting contacts would otherwise damage props before
            // the player acts.
            if (constructingMap && attempts == 0)
                return;

            Body bodyA = contact.getFixtureA().getBody();
            Body bodyB = contact.getFixtureB().getBody();

            if (bodyA.getUserData() instanceof Actor) {
                // Only the manifold's first normal impulse counts. A damage of 1 or less is
                // ignored, so light resting contacts do no harm.
                float damage = impulse.getNormalImpulses()[0] * IMPULSE_TO_DAMAGE_MULTIPLIER;
                if (damage > 1)
                    ((Actor) bodyA.getUserData()).applyDamage(damage);
                // The first contact of any strength ends the pet's flight and so its dot trail;
                // hits above 10 damage play a sound whose volume is damage/20 clamped to 0.5-1,
                // e.g. 15 gives 0.75.
                if (bodyA.getUserData() instanceof Player) {
                    ((Player) bodyA.getUserData()).inAir = false;
                    if (damage > 10)
                        g.playSound(impactS, MathUtils.clamp(damage / 20f, 0.5f, 1f));
                }
            }

            if (bodyB.getUserData() instanceof Actor) {
                float damage = impulse.getNormalImpulses()[0] * IMPULSE_TO_DAMAGE_MULTIPLIER;
                if (damage > 1)
                    ((Actor) bodyB.getUserData()).applyDamage(damage);
                if (bodyB.getUserData() instanceof Player) {
                    ((Player) bodyB.getUserData()).inAir = false;
                    if (damage > 10)
                        g.playSound(impactS, MathUtils.clamp(damage / 20f, 0.5f, 1f));
                }
            }
        }

        @Override
        public void beginContact(Contact contact) {}

        @Override
        public void endContact(Contact contact) {}

        @Override
        public void preSolve(Contact contact, Manifold manifold) {}
    };

    /**
     * Each effect is drawn and advanced by the frame delta, and finished ones go back to their
     * pool. Iterating backwards keeps removal safe.
     */
    void drawParticleEffects() {
        for (int i = effects.size-1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = effects.get(i);
            effect.draw(b, delta);
            if (effect.isComplete()) {
                effect.free();
                effects.removeIndex(i);
            }
        }
    }

    /**
     * Moves the queue along after a launch: after pet 0, pet 1 jumps to the sling and becomes the
     * player while pet 2 walks to pet 1's old place; after pet 1, pet 2 jumps to the sling; after
     * pet 2 nothing moves.
     */
    void onLaunchedPet() {
        int index = player.index;

        if (index == 2)
            return;

        Player cat = null;

        for (Actor actor : actors) {
            if (!(actor instanceof Player)) continue;
            Player other = (Player) actor;
            if (other.index == 0)
                continue;
            if (index == 0) {
                if (other.index == 1) {
                    other.moveTo(slingBounds.x, slingBounds.y, true);
                    player = other;
                    continue;
                } else if (other.index == 2)
                    cat = other;
                continue;
            }
            if (index == 1)
                if (other.index == 2) {
                    other.moveTo(slingBounds.x, slingBounds.y, true);
                    player = other;
                }
        }

        // The new player's body has not moved yet, so this target is that pet's waiting position.
        if (cat != null)
            cat.moveTo(player.body.getPosition().x, player.body.getPosition().y, false);

        petTweenPos.reset();
        // One shared 1.3 s tween drives every relocating pet, and its completion callback
        // finalises them together.
        Tween.to(petTweenPos, 0, 1.3f)
                .target(1)
                .ease(TweenEquations.easeInOutQuad)
                .setCallback(tweenCallback)
                .start(m.tweenManager);
    }

    /**
     * Scheduling completion 2 s ahead lets the last hits and effects play out before the victory
     * screen.
     */
    private void decreaseEnemiesAlive() {
        if (--enemiesAlive <= 0) {
            levelCompletedT = 2;
        }
    }

    Array<Body> bodies = new Array<>();

    /**
     * Pushes and damages every dynamic body inside a square of half-size radius around the source.
     * The impulse is 20/(d/radius)^2: 80 at half the radius, 20 at the radius and 10 at the
     * square's corners. Bodies exactly at the centre, the source among them, are skipped.
     */
    private void createExplosion(Body body, float radius) {

        bodies.clear();

        // The query reports every fixture overlapping the box, and returning true keeps it going.
        QueryCallback callback = new QueryCallback() {@Override public boolean reportFixture(Fixture fixture) { if (fixture.getBody().getType() == BodyType.DynamicBody) bodies.add(fixture.getBody());
            return true;}};
        world.QueryAABB(callback, body.getPosition().x - radius, body.getPosition().y - radius, body.getPosition().x + radius, body.getPosition().y + radius);

        for (int i = 0; i < bodies.size; i++) {
            Body bod = bodies.get(i);
            Vector2 dir = bod.getPosition().sub(body.getPosition());
            float dst = (dir.len() / radius);
            if (dst == 0) continue;
            Main.out("dst to explosion: " + dst);
            // Inverse-square falloff: dst is the distance as a fraction of the radius, so halving
            // the distance multiplies the push by four.
            dst = 1 / dst;
            float impulse = 20 * dst * dst;
            dir.nor();
            dir.scl(impulse);
            if (bod.getUserData() instanceof Actor)
                ((Actor)bod.getUserData()).applyDamage(impulse*IMPULSE_TO_DAMAGE_MULTIPLIER);
            bod.applyLinearImpulse(dir, bod.getWorldCenter(), true);
        }
    }

    private void drawGround() {}

    /**
     * Runs on completion of the relocation tween; doneRelocating returns early for pets that were
     * not moving.
     */
    TweenCallback tweenCallback = new TweenCallback() {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            if (i == TweenCallback.COMPLETE) {
                for (Actor actor : actors) {
                    if (actor instanceof Player) {
                        Player ply = ((Player) actor);
                        ply.doneRelocating();
                    }
                }
            }
        }
    };

    /**
     * Textured mesh for one terrain polygon. Each instance owns a Texture made from the shared
     * dirt or rubber data, which loadMap and dispose release through disposeTexture.
     */
    class Dirt {
        Texture textureT;
        Polygon polygon;
        Body body;
        TextureRegion textureR;
        PolygonRegion polyRegion;
        PolygonSprite polySprite;

        Dirt(Polygon polygon, Body body, short[] triangles, Texture textureT) {

            this.polygon = polygon;
            this.body = body;

            float[] transformedVertices = polygon.getTransformedVertices();
            float[] scaledPolyPoints = new float[transformedVertices.length];
            // Vertices are turned back into pixels so the repeating texture maps one texel per map
            // pixel; the sprite is scaled back down by SCL.
            for (int i = 0; i < scaledPolyPoints.length; i++)
                scaledPolyPoints[i] = (transformedVertices[i] / SCL);

            this.textureT = new Texture(textureT.getTextureData());
            // Repeat wrapping tiles the texture across polygons larger than the image.
            this.textureT.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            textureR = new TextureRegion(this.textureT);

            polyRegion = new PolygonRegion(textureR, scaledPolyPoints, triangles);
            polySprite = new PolygonSprite(polyRegion);
            polySprite.setScale(SCL);
            polySprite.setPosition(body.getPosition().x, body.getPosition().y);
            // The origin is 0 so the SCL scale is applied around the body position, matching the
            // vertices, which are relative to that point.
            polySprite.setOrigin(0, 0);
        }

        void disposeTexture() {
            textureT.dispose();
        }

        void draw(){
            polySprite.draw(polyBatch);
        }
    }

    /**
     * Base for anything with a dynamic body. It holds the pose used for drawing (set directly or
     * interpolated from prevPos and prevAngle) and a health value reduced by contact damage.
     */
    class Actor {
        Vector2 pos = new Vector2(), prevPos = new Vector2();
        Body body;
        float angle, prevAngle;
        float health, maxHealth;
        boolean destroyable, indestructible;
        boolean dead;

        Actor(Body body, float maxHealth) {
            this.body = body;
            this.maxHealth = maxHealth;
            this.health = maxHealth;

            // A zero maxHealth makes the actor indestructible; Player always passes 0.
            if (maxHealth == 0)
                indestructible = true;

            // With alpha 1 the pose is exactly the body's, so a new actor draws correctly before
            // its first step.
            interpolateTransform(1);
        }

        void saveTransform() {
            prevPos.x = body.getPosition().x;
            prevPos.y = body.getPosition().y;
            prevAngle = body.getAngle();
        }

        void onDied() {}

        /**
         * Health can go below zero without limit. onDied fires once, only when health becomes
         * negative (not at exactly 0), and never for indestructible actors.
         */
        void applyDamage(float impulseNormals) {
            health -= impulseNormals;
            if (health < 0 && !indestructible && !dead) {
                dead = true;
                onDied();
            }
        }

        void setTransform() {
            pos.x = body.getPosition().x;
            pos.y = body.getPosition().y;
            angle = body.getAngle();
        }

        /**
         * alpha 0 gives the saved pose and 1 the current one. The angle is blended linearly in
         * radians.
         */
        void interpolateTransform(float alpha) {
            this.pos.x = body.getPosition().x * alpha + prevPos.x * (1 - alpha);
            this.pos.y = body.getPosition().y * alpha + prevPos.y * (1 - alpha);
            this.angle = body.getAngle() * alpha + prevAngle * (1 - alpha);
        }

        void draw(){}

        void update(){}
    }

    /**
     * Block prop. Its body is flagged destroyable on death or on leaving the map, which makes
     * updateActors remove it, and it pays 2 coins either way.
     */
    class Prop extends Actor {
        int index;
        TextureRegion texture;
        float width;
        boolean hasDamagedTexture, swappedTexture;

        Prop(int index, Body body, float maxHealth) {
            super(body, maxHealth);
            this.index = index;
            // Makes the prop reachable from contact callbacks.
            body.setUserData(this);
            texture = propR[index];
            width = texture.getRegionWidth() * SCL;

            // Only props with a damaged texture (indices 0..11) can swap to it.
            hasDamagedTexture = damagedPropTextureId.containsKey(index);
        }

        void onDied() {
            destroyable = true;
            createEffects();
            spawnCoins();
        }

        private void spawnCoins() {
            g.addCoins(2);
            coinManager.addCoins(2, body.getPosition().x, body.getPosition().y, SCL);
        }

        void checkOutsideBounds() {
            // Leaving past the left edge, the bottom, or the right edge of the world counts as
            // destroyed; there is no top limit.
            if (body.getPosition().x < -width / 2f || body.getPosition().y < -width / 2f || body.getPosition().x > camController.worldWidth + width / 2f) {
                destroyable = true;
                spawnCoins();
            }
        }


        /**
         * Effects and sounds depend on the prop index: 26 explodes with a radius of 100 px and
         * also throws planks, 10 throws planks, 9 stone, 11 glass, and 0-2, 3-5 and 6-8 scatter 2
         * or 3 small stone, plank or glass pieces along their length.
         */
        private void createEffects() {
            if (index == 26) {
                g.playSound(explosionS);
                createExplosion(body, 2.777778f);
                ParticleEffectPool.PooledEffect effect = explosionPool.obtain();
                effect.setPosition(pos.x, pos.y);
                effects.add(effect);
            }

            if (index == 10 || index == 26) {
                ParticleEffectPool.PooledEffect effect = plankPool.obtain();
                effect.setPosition(pos.x, pos.y);

                g.playSound(woodS[MathUtils.random(woodS.length-1)], 0.7f);

                effects.add(effect);
            }


            if (index == 9) {
                g.playSound(stoneS[MathUtils.random(stoneS.length-1)], 0.7f);
                ParticleEffectPool.PooledEffect effect = stonePool.obtain();
                effect.setPosition(pos.x, pos.y);
                effects.add(effect);
            }

            if (index == 11) {
                g.playSound(glassS[MathUtils.random(glassS.length-1)], 0.7f);
                ParticleEffectPool.PooledEffect effect = glassPool.obtain();
                effect.setPosition(pos.x, pos.y);
                effects.add(effect);
            }

            if (index >= 3 && index <= 5) {
                g.playSound(woodS[MathUtils.random(woodS.length-1)], 0.7f);
                int count = index == 3 ? 2 : 3;
                for (int i = 0; i < count; i++) {
                    ParticleEffectPool.PooledEffect effect = plankSmallPool.obtain();
                    Vector2 loc = getRotatedSpawnLocation(count, i);
                    effect.setPosition(loc.x, loc.y);
                    effects.add(effect);
                }
            }

            if (index >= 0 && index <= 2) {
                g.playSound(stoneS[MathUtils.random(stoneS.length-1)], 0.7f);
                int count = index == 0 ? 2 : 3;
                for (int i = 0; i < count; i++) {
                    ParticleEffectPool.PooledEffect effect = stoneSmallPool.obtain();
                    Vector2 loc = getRotatedSpawnLocation(count, i);
                    effect.setPosition(loc.x, loc.y);
                    effects.add(effect);
                }
            }

            if (index >= 6 && index <= 8) {
                g.playSound(glassS[MathUtils.random(glassS.length-1)], 0.7f);
                int count = index == 6 ? 2 : 3;
                for (int i = 0; i < count; i++) {
                    ParticleEffectPool.PooledEffect effect = glassSmallPool.obtain();
                    Vector2 loc = getRotatedSpawnLocation(count, i);
                    effect.setPosition(loc.x, loc.y);
                    effects.add(effect);
                }
            }
        }

        /**
         * Splits the prop's length, along its current angle, into count+1 equal parts. For count
         * 3, width 4 and angle 0 the points are 1 unit left of the centre, at the centre and 1
         * unit right.
         */
        Vector2 getRotatedSpawnLocation(int count, int i) {
            float angle = this.angle*MathUtils.radDeg;
            float startX = pos.x-MathUtils.cosDeg(angle)*width/2f;
            float addX = MathUtils.cosDeg(angle)*width;
            float startY = pos.y-MathUtils.sinDeg(angle)*width/2f;
            float addY = MathUtils.sinDeg(angle)*width;

            return new Vector2(startX + (addX/(count+1)*(i+1)), startY + (addY/(count+1))*(i+1));
        }

        void applyDamage(float impulseNormals) {
            super.applyDamage(impulseNormals);

            // Swaps in the damaged texture once health drops below half, e.g. maxHealth 10 swaps
            // at 4.9.
            if (health < maxHealth/2f && hasDamagedTexture && !swappedTexture) {
                int halfIndex = damagedPropTextureId.get(index);
                texture = propR[halfIndex];
            }
        }

        void update() {
            checkOutsideBounds();
        }

        void draw() {
            m.drawTexture(texture, pos.x, pos.y, SCL, angle*MathUtils.radDeg);
        }
    }

    /**
     * Enemy character. Its death plays the "Death" animation first, and only when that animation
     * finishes does it count as destroyed, which lowers enemiesAlive and pays 10 coins. An enemy
     * that leaves the map is destroyed at once.
     */
    class Enemy extends Actor {
        float width;
        SpineObject spine;
        int index;
        boolean falling, playDeathAnimation;
        float idleFillerT;

        Enemy(int index, Body body, float maxHealth) {
            super(body, maxHealth);
            this.index = index;
            body.setUserData(this);

            idleFillerT = MathUtils.random(5f, 15f);
            // Counts every enemy created; reset() zeroes the count beforehand so it matches the
            // level.
            enemiesAlive++;

            // About 70 map pixels, used as the margin for the out-of-bounds test.
            width = 1.9444444f;

            spine = new SpineObject(g, enemyD);
            spine.setFlipX(true);
            spine.setPosition(pos.x, pos.y);
            spine.setSkin("skin" + index);

            spine.setAnimation("Idle0", true);
            // Starts the idle loop at a random frame so the enemies do not animate in step.
            spine.setAnimationFrame(MathUtils.random(MathUtils.floor(spine.getAnimationDuration("Idle0") * 25f)));

            spine.setListener(new SpineListener.Adapter() {
                @Override
                public void onComplete(String animation) {
                    // Removal is tied to the end of the death animation, so the body stays until
                    // that animation has played.
                    if (animation.equals("Death"))
                        onDestroyed();
                    super.onComplete(animation);
                }
            });
        }

        /**
         * Only sets a flag; update() starts the animation and deactivates the body, outside the
         * contact callback that caused the death.
         */
        void onDied(){
            playDeathAnimation = true;
        }

        void onDestroyed() {
            destroyable = true;
            decreaseEnemiesAlive();

            spawnCoins();
        }

        private void spawnCoins() {
            g.playSound(a.coinS);
            g.addCoins(10);
            coinManager.addCoins(10, body.getPosition().x, body.getPosition().y, SCL);
        }

        void applyDamage(float impulseNormals) {
            super.applyDamage(impulseNormals);
        }

        void checkOutsideBounds() {
            // Calls onDestroyed directly, skipping the death animation; updateActors removes the
            // enemy in the same pass, so it is counted only once.
            if (body.getPosition().x < -width/2f || body.getPosition().y < -width/2f || body.getPosition().x > camController.worldWidth+width/2f)
                onDestroyed();
        }

        void update() {
            spine.update(delta);
            if (playDeathAnimation){
                spine.setAnimation("Death", false);
                // Deactivating the body stops further contacts while the death animation plays.
                body.setActive(false);
                playDeathAnimation = false;
            }

            // Dead enemies only keep animating until removal, so no filler idles, falling checks
            // or bounds checks run.
            if (dead) return;

            idleFillerT -= delta;
            // Every 5 to 15 s a standing enemy plays one of Idle1..Idle5 once, then returns to the
            // Idle0 loop.
            if (idleFillerT < 0 && !falling) {
                idleFillerT = MathUtils.random(5f, 15f);
                spine.setAnimation("Idle"+MathUtils.random(1, 5), false);
                spine.addAnimation("Idle0", true);
            }

            checkOutsideBounds();

            // Falling starts when the body drops faster than 2 units per second and ends as soon
            // as its vertical speed is no longer negative.
            if (body.getLinearVelocity().y < -2 && !falling) {
                falling = true;
                spine.setAnimation("Falling", true);
            }

            if (falling) {
                if (body.getLinearVelocity().y >= 0) {
                    falling = false;
                    spine.setAnimation("Idle0", true);
                }
            }

            spine.setPosition(pos.x, pos.y);
            spine.setRotation(-angle*MathUtils.radDeg);
        }

        void draw() {
            spine.draw();
        }
    }

    /**
     * Pet projectile. Pet 0 is the user's own pet and pets 1 and 2 are the randomised bots. It
     * rests at or walks to the sling, is launched, and leaves a trail of dots in its skin colour
     * while airborne.
     */
    class Player extends Actor{
        int index;
        Pet pet;
        Color skinColor;
        boolean launched, inAir, relocating, jumping;
        float radius, startX, startY, targetX, targetY, dotT, deltaX, deltaY, prevSkelX, prevSkelY;

        Player(Body body, int index, float radius) {
            // maxHealth 0 makes pets indestructible, so contacts never kill them.
            super(body, 0);
            this.radius = radius;
            this.index = index;
            body.setUserData(this);

            switch (index) {
                case 0:
                    pet = g.pet;
                    break;
                case 1:
                    pet = bot1;
                    break;
                case 2:
                    pet = bot2;
                    break;
            }

            // The bots get a new random look each time a level builds its actors.
            if (index > 0) {
                pet.randomizeAppearence();
                pet.resetClothes();
                pet.setIdle();
            }

            if (pet.skin < 6)
                skinColor = SKIN_CLR[pet.skin];
            else
                skinColor = pet.skinColor;

            pet.setSize(0.007777778f);

        }

        @Override
        void update() {
            // A pet leaving through the sides or bottom is flagged for removal, and updateActors
            // then sets player to null.
            if (body.getPosition().x < -radius || body.getPosition().x > camController.worldWidth + radius || body.getPosition().y < -radius) {
                Main.out("???");
                destroyable = true;
            }

            moveEyes();

            // inAir is set at launch and cleared by the first contact in postSolve. A dot is
            // dropped every 0.15 s, e.g. every 9 frames at 60 fps.
            if (inAir) {
                dotT += delta;
                if (dotT >= 0.15f) {
                    dotT -= 0.15f;
                    dotTrail.add(new Dot(pos.x, pos.y, skinColor));
                }
            }

            // Moves the body along the shared tween: a straight line for walking, or with an arc
            // of 3*sin(180*f) for jumping that peaks 3 units up at f=0.5.
            if (relocating) {
                float f = petTweenPos.getX();
                float sinusoid = jumping ? (MathUtils.sinDeg(180*f)*3f) : 0;
                float x = startX+((targetX-startX)*f);
                float y = sinusoid + startY + f*(targetY-startY);
                body.setTransform(x, y, 0);
            }
        }

        private void moveEyes() {
            // The eye direction and strength come from how far and in what direction the drawn
            // skeleton moved since the previous frame.
            float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
            deltaX = Math.abs(pet.spine.getX() - prevSkelX);
            deltaY = Math.abs(pet.spine.getY() - prevSkelY);

            if (!launched)
                pet.moveEyesRandomly();
            else
                pet.lookTowardAngle(angle, (float)Math.sqrt(deltaX*deltaX+deltaY*deltaY)*3.2f);

            prevSkelX = pet.spine.getX();
            prevSkelY = pet.spine.getY();
        }

        @Override
        void draw() {
            pet.setRotation(angle*MathUtils.radDeg);
            // Drawn 0.65 units below the body centre so the pet's figure lines up with the circle.
            pet.draw(pos.x, pos.y-0.65f, delta);
        }

        /**
         * Snaps exactly to the target, since the tween sets the last interpolated position only in
         * the frame before. The shadow is turned off only for the pet now at the sling.
         */
        void doneRelocating() {
            if (!relocating) return;

            body.setTransform(targetX, targetY, 0);
            relocating = false;
            jumping = false;

            pet.setIdle();
            if (player == this)
                pet.setShadowActive(false);
        }

        /**
         * Only records start and target; Player.update then moves the body each frame from
         * petTweenPos, which onLaunchedPet starts.
         */
        public void moveTo(float x, float y, boolean jumping) {
            this.jumping = jumping;
            relocating = true;
            startX = body.getPosition().x;
            startY = body.getPosition().y;
            targetX = x;
            targetY = y;
            if (!jumping)
                pet.setAnimation("walk", true);
        }

        public void onLaunched() {
            launched = true;
            inAir = true;
            dotT = 0;
        }
    }

    /**
     * One trail point in world units, tinted with its pet's colour. drawGame resets the batch
     * colour to white right after drawing the dots.
     */
    class Dot {
        float posX, posY;
        Color clr;

        Dot(float posX, float posY, Color clr) {
            this.posX = posX;
            this.posY = posY;
            this.clr = clr;
        }

        void draw() {
            b.setColor(clr);
            m.drawTexture(dotR, posX, posY, FIXED_STEP);
        }
    }
}
