/*
 * Runs a top-down drifting minigame on a zero-gravity Box2D world. The track is built from
 * chain-shape walls that Segment objects lay out one after another, so their order matters.
 * Holding a touch hooks a distance-joint rope to the nearest pillar, and the car's angle is then
 * forced from the rope direction. Releasing the touch redirects the car's speed along its heading.
 * Tweens then re-centre it in the lane when it sits inside a straight's sensor box. Any solved
 * (non-sensor) contact queues game over, and the transition's callback calls reset(), which
 * rebuilds the track from the start values of the shared generator fields. Assets must finish
 * loading before reset() runs, because Segment reads texture sizes and reset() stops the skid
 * sound.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

/**
 * Implements ContactListener so the world reports car contacts back here: entering a sensor speeds
 * up and centres the car, and any solved collision ends the game.
 */
public class Drift extends AppHandler implements ContactListener {

    /**
     * Subfolder used in every asset path, for example "games/drift/items.atlas".
     */
    static final String folder = "drift";
    /**
     * Virtual screen size in pixels; touch coordinates and the UI circles are in this space, while
     * the world camera shows WIDTH*SCL by HEIGHT*SCL, i.e. 16 by about 26.7 metres.
     */
    static final int WIDTH = 480, HEIGHT = 800, MUSIC = 4;
    // 30 pixels = 1m
    static final float SCL = 1 / 30f;
    /**
     * Upper bound for maxVelocity, which starts at 12.4 and gains 0.2 per sensor entered, so it
     * stops rising after about 58 sensors.
     */
    static final float MAX_VEL = 24.0f;

    // asset members
    TextureRegion straightR, turnR, uturnR, poleR, startR, groundR, skidmarkR, signsR, treeR, instructionsR, backgroundR;
    /**
     * Three car variants and three sign variants, matching MathUtils.random(2), which returns 0, 1
     * or 2.
     */
    TextureRegion[] carR = new TextureRegion[3], signR = new TextureRegion[3];
    Sound skidS, crashS;

    // regular members
    Array<Skidmark> skidmarks = new Array<>();
    /**
     * World camera in metres; each frame it follows the car through camLerp.
     */
    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    /**
     * delta is kept as a field because the inner Smoke class reads it in update and draw;
     * initAngle is the car angle at the moment of hooking.
     */
    float delta, prevAngle, initAngle;
    /**
     * Touch position in WIDTH by HEIGHT pixel space, copied each frame before the UI circles are
     * tested.
     */
    float x, y;
    boolean isTouched, justTouched, hooked;
    /**
     * hasStartedCarCentering lets centering start once per release or sensor entry; centeringCar
     * is true while tweens drive the car; centerVertically picks which axis is being tweened.
     */
    boolean hasStartedCarCentering, centeringCar, centerVertically;
    CoinManager coinManager;
    Transition transition;
    boolean gameOver, instructions, queueGameOver, crashed;
    int carId, skidF, crashF;
    /**
     * centerX or centerY holds the lane centre, taken from the sensor body's position; instrAlpha
     * runs from 0 to 1 for the instructions fade.
     */
    float centerX, centerY, instrAlpha;
    /**
     * Sensor body the car currently overlaps; endContact sets it back to null, which disables
     * centering.
     */
    Body centeringBody;
    /**
     * Tween targets whose values centerCar and the rope lock read every frame to overwrite the
     * physics state.
     */
    Tweenable tweenCarX, tweenCarY, tweenCarAngle, tweenCarVelocityX, tweenCarVelocityY, tweenCarDrift;
    /**
     * camDelta is the camera's x movement during the last frame, measured against prevCam.
     */
    float deathT, camDelta, prevCam, xReached;
    /**
     * Reused scratch points for the rear wheels and the smoke source, so no vectors are allocated
     * per skid mark.
     */
    Vector2 rearLeft = new Vector2(), rearRight = new Vector2(), smokePoint = new Vector2();
    /**
     * Previous pair of skid marks; each new mark is joined to these to form a continuous trail.
     */
    Skidmark lastSkidLeft, lastSkidRight;
    /**
     * Countdown in seconds until the next smoke puff may spawn.
     */
    float smokeT;

    // box2d members
    World world;
    /**
     * The only dynamic body; every contact callback compares against it.
     */
    Body car;

    // box2d drawing
    Box2DDebugRenderer box2dDebug; // for drawing

    // box2d bodies
    Array<Body> bodyArray = new Array<>();

    // location of UI circles
    Circle playCirc = new Circle(240+72, 160+85, 60);
    /**
     * Instructions-overlay buttons (play at x 312, close at x 168) and the exit button, all in
     * pixel space.
     */
    Circle closeCirc = new Circle(240-72, 160+85, 60);
    Circle exitCirc = new Circle(WIDTH - 30, 652, 35);

    // rope members
    Vector2 pt1 = new Vector2(), pt2 = new Vector2(), camLerp = new Vector2(), camTarget = new Vector2();
    /**
     * rayPoint and pillarFixture are filled by rayCallback or by getClosestFixture.
     */
    Vector2 rayPoint = new Vector2(), ropeEnd = new Vector2();
    Fixture pillarFixture;
    /**
     * Reused for each hook; initialize sets the anchors and the rope length from the current
     * car–pillar distance.
     */
    DistanceJointDef ropeDef = new DistanceJointDef();
    /**
     * Non-null exactly while a rope joint exists in the world; many branches in update test this.
     */
    DistanceJoint rope;
    /**
     * Scratch vector for unprojecting the touch point.
     */
    Vector3 tmp = new Vector3();

    /**
     * flipCar is copied from the hooked pillar and flips both the rope angle and the drift
     * direction; uTurnNext is shared generator state that Segment reads and writes.
     */
    boolean flipCar, uTurnNext;
    /**
     * Number of opening vertical straights still to build; these get neither coins nor a sensor.
     */
    int straightsToCreate;
    /**
     * Live track pieces, kept at 12 by replacing each one that drops behind the camera.
     */
    Array<Segment> segments = new Array<>();
    Array<DriftCoin> driftCoins = new Array<>();

    /**
     * Recycles skid marks, because three new ones are requested every few frames while drifting.
     */
    private final Pool<Skidmark> skidPool = new Pool<Skidmark>() {
        @Override
        protected Skidmark newObject() {
            return new Skidmark();
        }
    };

    /**
     * Each newly created Smoke is also recorded in allSmoke, so dispose can release every
     * ParticleEffect, including those sitting idle in the pool.
     */
    private final Pool<Smoke> smokePool = new Pool<Smoke>() {
        @Override
        protected Smoke newObject() {
            Smoke s = new Smoke();
            allSmoke.add(s);
            return s;
        }
    };

    /**
     * Wall polylines in pixels for a straight piece: two walls 149 px apart (28 and 177) and 419
     * px long, the same as the vertical advance of a straight.
     */
    float[] straightVert0 = {28, 0, 28, 419}, straightVert1 = {177, 0, 177, 419};
    float[] straightHor0 = {0, 28, 419, 28}, straightHor1 = {0, 177, 419, 177};
    /**
     * Outer (turn0) and inner (turn1) curve polylines for a turn piece, in pixels before rotation.
     */
    float[] turn0 = {0, 0, 0, 118, 33, 196, 100, 235, 237, 236}, turn1 = {0, 0, 0, 47, 19, 74, 47, 90, 87, 90};

    /**
     * Per-turn offsets of the outer and inner wall bodies, indexed by Type ordinal minus 3, so
     * entry 0 is VERT_TURN_RIGHT.
     */
    float[] turnOffset0X = {28, 0, 264.5f, 237}, turnOffset0Y = {0, 237, 28, 264.5f},
            turnOffset1X = {177.6f, 0, 264.5f, 87.3f}, turnOffset1Y = {0, 87, 177.6f, 264.5f};

    /**
     * Rotation in degrees for the turn walls and texture, using the same ordinal-minus-3 index.
     */
    int[] turnRotation = {0, 270, 90, 180};
    /**
     * Pillar position relative to the piece; Segment adds 132.5 px, so VERT_TURN_RIGHT gives x =
     * 132.5 + 132.5 = 265 px and y = -132.5 + 132.5 = 0.
     */
    float[] pillarOffsetX = {228-95.5f, -228+95.5f, 228-95.5f, -228+95.5f},
            pillarOffsetY = {-228+95.5f, -228+95.5f, 228-95.5f, 228-95.5f};

    /**
     * How far nextSegmentX/Y advance after each Type, indexed by the full ordinal; for example, a
     * vertical straight moves the next piece up 419 px.
     */
    float[] segmentOffsetX = {0, 419, -419, 205+60, -60, -205-60, 60},
        segmentOffsetY = {419, 0, 0, 60.5f, 60.5f, 265, 265};
    /**
     * Type of the last piece built; it decides which Type the next Segment may be.
     */
    Type prevType;
    /**
     * World position in metres where the next Segment is placed.
     */
    float nextSegmentX, nextSegmentY;

    /**
     * Box2D reports ray hits in arbitrary order; returning fraction clips the ray to each hit, so
     * the last stored fixture and point are the nearest. The point is copied because the vector
     * passed in may be reused.
     */
    RayCastCallback rayCallback = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            pillarFixture = fixture;
            rayPoint = point.cpy();

            return fraction;
        }
    };

    /**
     * Background tiles; update drops tiles that fall far below the car.
     */
    Array<Ground> grounds = new Array<>();

    /**
     * smoke holds only the puffs now playing, while allSmoke holds every puff ever created.
     */
    Array<Smoke> smoke = new Array<>();
    private final Array<Smoke> allSmoke = new Array<>();

    /**
     * Current cruise speed that the centering tweens aim for; it rises as sensors are entered and
     * starts at 12.4 on reset.
     */
    float maxVelocity;

    /**
     * Instance field initializers, including listener below, run before this body, so listener is
     * already set when it is passed to the transition.
     */
    public Drift(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH*SCL, HEIGHT*SCL);
        debug = m.shapeRenderer;
        manager = game.appLoader.manager;
        landscape = false;
        tweenCarX = new Tweenable();
        tweenCarY = new Tweenable();
        tweenCarAngle = new Tweenable();
        tweenCarVelocityX = new Tweenable();
        tweenCarVelocityY = new Tweenable();
        tweenCarDrift = new Tweenable();
        coinManager = new CoinManager(game);
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Once the game-over transition finishes, the whole run restarts.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int state) {
            reset();
        }
    };

    /**
     * Gravity is zero because the view is top-down. The car is a 28 by 70 px box whose length lies
     * along local y, so at angle 0 its nose points up the screen. Restitution 1 makes it bounce,
     * although any solved contact ends the game anyway.
     */
    void createBox2DWorld() {
        // creating a box2d world
        world = new World(new Vector2(0f, 0f), true);
        world.setContactListener(this);

        // car body def
        BodyDef carDef = new BodyDef();
        carDef.position.set(240*SCL, 100*SCL);
        carDef.type = BodyDef.BodyType.DynamicBody;

        // car shape
        PolygonShape carShape = new PolygonShape();
        carShape.setAsBox(14*SCL, 35*SCL);

        FixtureDef carFixtureDef = new FixtureDef();
        carFixtureDef.shape = carShape;
        carFixtureDef.density = 0.8f;
        carFixtureDef.restitution = 1;

        car = world.createBody(carDef);
        car.createFixture(carFixtureDef);

        carShape.dispose();
    }

    /**
     * x and y are in metres but radius is in pixels and is scaled here. The body is static, and
     * the shape is disposed once the fixture copies it.
     */
    Body createCircle(float x, float y, float radius) {
        BodyDef pillarBodyDef = new BodyDef();
        CircleShape pillarShape = new CircleShape();
        FixtureDef pillarFixtureDef = new FixtureDef();

        pillarBodyDef.type = BodyDef.BodyType.StaticBody;
        pillarBodyDef.position.set(x, y);
        pillarShape.setRadius(radius * SCL);

        pillarFixtureDef.shape = pillarShape;
        pillarFixtureDef.density = 1f;

        Body pillarBody = world.createBody(pillarBodyDef);
        pillarBody.createFixture(pillarFixtureDef);

        pillarShape.dispose();

        return pillarBody;
    }

    /**
     * Every argument is in metres. The fixture is always a sensor, so it reports begin and end
     * contacts but gives no collision response, which means it never reaches postSolve.
     */
    Body createBox(float x, float y, float width, float height, boolean sensor) {
        BodyDef sensorBodyDef = new BodyDef();
        PolygonShape sensorShape = new PolygonShape();
        FixtureDef sensorFixtureDef = new FixtureDef();

        sensorBodyDef.type = BodyDef.BodyType.StaticBody;
        sensorBodyDef.position.set(x, y);
        sensorShape.setAsBox(width/2, height/2);

        sensorFixtureDef.shape = sensorShape;
        sensorFixtureDef.density = 1f;
        sensorFixtureDef.isSensor = true;

        Body body = world.createBody(sensorBodyDef);
        body.createFixture(sensorFixtureDef);

        sensorShape.dispose();

        return body;
    }

    /**
     * verts are pixel pairs that become an open chain wall in metres.
     */
    Body createLine(float x, float y, float[] verts) {
        BodyDef groundBodyDef = new BodyDef();
        ChainShape groundShape = new ChainShape();
        FixtureDef groundFixtureDef = new FixtureDef();

        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        groundBodyDef.position.set(x, y);

        // The input is scaled into a new array because straightVert0 and the other templates are
        // shared by every segment; scaling them in place would shrink them again on each call.
        float[] points = new float[verts.length];
        for (int i = 0; i < verts.length; i++) {
            points[i] = verts[i] * SCL;
        }

        groundShape.createChain(points);

        groundFixtureDef.shape = groundShape;
        groundFixtureDef.density = 1f;
        groundFixtureDef.restitution = 1;

        Body groundBody = world.createBody(groundBodyDef);
        groundBody.createFixture(groundFixtureDef);

        groundShape.dispose();

        return groundBody;
    }

    /**
     * Restarts a run. This needs the assets, since it stops skidS and builds segments that read
     * texture sizes.
     */
    void reset() {
        gameOver = false;
        crashed = false;

        grounds.clear();
        destroyRope();
        // destroyRope may already have started centering, but the centering flags are cleared
        // further down, so those tweens no longer move the car.
        skidS.stop();
        // Picks car variant 0, 1 or 2.
        carId = MathUtils.random(2);
        maxVelocity = 12.4f; // init speed is 12.4
        deathT = 0;
        car.setLinearVelocity(0, maxVelocity);
        // x is 102.5 px, the middle of the first straight's lane, which runs from 28 to 177 px,
        // because the first segment sits at nextSegmentX = 0.
        car.setTransform(102.5f*SCL, 600*SCL, 0);
        car.setAngularVelocity(0);
        // The camera and its lerp point jump straight to the car, so the new run does not open
        // with a glide from the old position.
        camTarget.set(car.getPosition().x, car.getPosition().y);
        camLerp.set(camTarget.cpy());
        cam.position.set(camTarget.x, camTarget.y, 0);
        camDelta = 0;
        prevCam = cam.position.x;
        xReached = 0;
        coinManager.clear();
        lastSkidLeft = null;
        lastSkidRight = null;

        // freeAll returns the objects to the pool but leaves them in the array, so the array is
        // cleared separately.
        skidPool.freeAll(skidmarks);
        skidmarks.clear();

        smokePool.freeAll(smoke);
        smoke.clear();

        driftCoins.clear();

        tweenCarDrift.setX(0);

        centeringCar = false;
        hasStartedCarCentering = false;
        centeringBody = null;

        uTurnNext = false;
        flipCar = false;

        prevType = null;
        // The generator state must be reset before segments are rebuilt: the first three pieces
        // become coin-less straights starting at (0, 0).
        straightsToCreate = 3;
        nextSegmentX = 0;
        nextSegmentY = 0;

        // Old segment bodies are destroyed before the 12 new pieces are built, in order, each
        // continuing from the previous one's prevType and next position.
        clearBox2DObjects();
        for (int i = 0; i < 12; i++) {
            segments.add(new Segment());
        }
    }

    private void clearBox2DObjects() {
        for (Segment segment : segments) {
            clearBodies(segment);
        }

        segments.clear();
    }

    /**
     * body0 and body1 exist on every segment; the pillar exists only on turns and the sensor only
     * on later straights.
     */
    void clearBodies(Segment segment) {
        if (segment.pillar != null) world.destroyBody(segment.pillar);
        world.destroyBody(segment.body0);
        world.destroyBody(segment.body1);
        if (segment.sensor != null) world.destroyBody(segment.sensor);
    }

    /**
     * Polls loading until the assets are ready, then runs one game frame: input and hooking,
     * culling, the rope or centering step, skid marks, physics, camera, coins and instructions.
     */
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

        // postSolve only sets a flag, because the world is locked during step and joints cannot be
        // destroyed inside a callback; game over is handled at the start of the next frame
        // instead.
        if (queueGameOver) {
            gameOver();
            queueGameOver = false;
        }

        // A new rope needs a fresh touch outside the exit button, during live play, with no rope
        // already attached.
        if (justTouched && !instructions && !gameOver && !crashed && !exitCirc.contains(x, y)
                && rope == null) {
            tmp.set(x, HEIGHT-y, 0);
            cam.unproject(tmp, 0, 0, WIDTH, HEIGHT);

            // Cleared first so that a null after getClosestFixture means no pillar is within
            // reach.
            pillarFixture = null;
            getClosestFixture();
            if (pillarFixture != null) {
                // The rope length is fixed at the current car-to-pillar distance, so the car
                // swings on a circle around the pillar.
                ropeDef.initialize(car, pillarFixture.getBody(), car.getWorldCenter(),
                        pillarFixture.getBody().getWorldCenter());
                // The car never collides with the pillar it is tied to.
                ropeDef.collideConnected = false;
                rope = (DistanceJoint)world.createJoint(ropeDef);
                hooked = true;
                initAngle = car.getAngle();
                // getClosestFixture only picks bodies whose user data is PillarInfo, so this cast
                // holds.
                flipCar = ((Segment.PillarInfo)pillarFixture.getBody().getUserData()).flipCar;
                if (g.soundOn) skidS.loop();
                // Cleared so that releasing this rope inside a sensor can start a new centering
                // pass.
                hasStartedCarCentering = false;

                startDrift();
            }
        }

        if (isTouched) {
            if (hooked) {
                if (rope != null) {
                    // Keeps Box2D from putting the car to sleep while its state is being set by
                    // hand.
                    car.setAwake(true);
                }
            }
        }

        for (int i = grounds.size - 1; i >= 0; i--) {
            Ground ground = grounds.get(i);
            // Tiles more than one screen height (800 px, about 26.7 m) below the car are dropped;
            // createGround adds new ones as segments are built.
            if (ground.bounds.y < car.getPosition().y - HEIGHT * SCL) {
                grounds.removeValue(ground, true);
            }
        }

        for (int i = segments.size - 1; i >= 0; i--) {
            Segment segment = segments.get(i);
            // A piece is recycled once it lies more than half a screen plus 420 px below the
            // camera centre; each removal appends a new piece ahead, keeping 12.
            if (segment.posY < cam.position.y - HEIGHT * SCL / 2 - 420 * SCL) {
                clearBodies(segment);
                segments.removeIndex(i);
                segments.add(new Segment());
            }
        }

        for (int i = smoke.size - 1; i >= 0; i--) {
            Smoke s = smoke.get(i);
            s.update();
            if (!s.active) {
                smoke.removeIndex(i);
                smokePool.free(s);
            }
        }

        // Letting go, or crashing, always detaches the rope and stops any spin.
        if (!isTouched || crashed) {
            destroyRope();
            skidS.stop();
            car.setAngularVelocity(0);
        }

        if (rope != null) {
            // Angle of the line between the two rope anchors, converted to radians.
            float angle = Tools.getAngle(rope.getAnchorA().x, rope.getAnchorA().y, rope.getAnchorB().x,
                    rope.getAnchorB().y)* MathUtils.degreesToRadians;

            // Pillars marked flipCar turn the car half a turn, so it faces the other way along the
            // swing.
            if (flipCar) angle -= Math.PI;

            // this is where the rope is locked
            car.setTransform(car.getPosition().x, car.getPosition().y,
                angle + tweenCarDrift.getX() * MathUtils.degreesToRadians);

            // prevAngle keeps the rope angle without the drift offset.
            prevAngle = angle;

        } else {
            // Without a rope, any active centering tweens take over from physics.
            centerCar();
        }

        // Skid marks are laid only while swinging on the rope.
        if (rope != null && !gameOver) {
            for (int i = skidmarks.size - 1; i >= 0; i--) {
                Skidmark skid = skidmarks.get(i);

                // Marks more than 420 px behind the car are returned to the pool.
                if (skid.y < car.getPosition().y - 420 * SCL) {
                    skidmarks.removeIndex(i);
                    skidPool.free(skid);
                }
            }

            smokeT -= delta;

            // skidF restarts at 2 and a pair is spawned when it drops below 0, so a new pair of
            // marks appears every third frame.
            skidF--;
            if (skidF < 0) {
                skidF = 2;

                float angle = car.getAngle()* MathUtils.radiansToDegrees;
                Skidmark left = skidPool.obtain();
                Skidmark right = skidPool.obtain();

                // The nose points along angle + 90, so angle + 270 points backward; the wheels sit
                // 18 px back at ±34 degrees, and the smoke source sits 8 px straight back.
                rearLeft.set(car.getPosition().x + MathUtils.cosDeg(angle + 270 - 34)*18*SCL,
                        car.getPosition().y + MathUtils.sinDeg(angle + 270 - 34)*18*SCL);

                rearRight.set(car.getPosition().x + MathUtils.cosDeg(angle + 270 + 34) * 18 * SCL,
                        car.getPosition().y + MathUtils.sinDeg(angle + 270 + 34) * 18 * SCL);

                smokePoint.set(car.getPosition().x + MathUtils.cosDeg(angle + 270)*8*SCL,
                        car.getPosition().y + MathUtils.sinDeg(angle + 270)*8*SCL);

                skidmarks.add(left);
                skidmarks.add(right);

                // The first pair after a reset has nothing to join, so it is inactive and
                // drawShapes skips it.
                if (lastSkidLeft == null && lastSkidRight == null) {
                    left.init(rearLeft.x, rearLeft.y, 0, 0, false);
                    right.init(rearRight.x, rearRight.y, 0, 0, false);

                } else {
                    // A wheel that moved under 70 px (about 2.3 m) since the last mark extends the
                    // trail. A bigger jump starts a fresh inactive point, so separate drifts are
                    // never joined across the track. Smoke, timed by the left wheel only, spawns
                    // every 0.08 to 0.14 s.
                    if (Vector2.dst(rearLeft.x, rearLeft.y, lastSkidLeft.x, lastSkidLeft.y) < 70*SCL) {
                        left.init(rearLeft.x, rearLeft.y, lastSkidLeft.x, lastSkidLeft.y, true);
                        if (smokeT < 0) {
                            smokeT = MathUtils.random(0.08f, 0.14f);
                            Smoke s = smokePool.obtain();
                            s.init(smokePoint.x, smokePoint.y, angle + 90 + (flipCar? -20 : 20));
                            smoke.add(s);
                        }
                    } else {
                        left.init(rearLeft.x, rearLeft.y, 0, 0, false);
                    }

                    if (Vector2.dst(rearRight.x, rearRight.y, lastSkidRight.x, lastSkidRight.y) < 70*SCL) {
                        right.init(rearRight.x, rearRight.y, lastSkidRight.x, lastSkidRight.y, true);
                    } else {
                        right.init(rearRight.x, rearRight.y, 0, 0, false);
                    }
                }

                lastSkidLeft = left;
                lastSkidRight = right;
            }
        }

        // A fixed 1/60 s step, run only once the instructions have fully faded and the game is
        // still going.
        if (instrAlpha <= 0 && !gameOver) world.step(1 / 60f, 6, 2);

        camTarget.set(car.getPosition().x, car.getPosition().y);
        // The camera closes half the remaining gap each frame; for example, with the car 2 m ahead
        // it moves 1 m, then 0.5 m, and so on.
        camLerp.lerp(camTarget, 0.5f);
        cam.position.set(camLerp.x, camLerp.y, 0);

        camDelta = cam.position.x - prevCam;
        prevCam = cam.position.x;

        transition.update(delta);

        coinManager.update(delta);

        for (int i = driftCoins.size - 1; i >= 0; i--) {
            DriftCoin driftCoin = driftCoins.get(i);
            driftCoin.update();

            if (driftCoin.collected) {
                driftCoins.removeIndex(i);
            }
        }

        // Checked after the game logic; the instructions block the exit button until they are
        // dismissed.
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }

        updateInstructions();
    }

    /**
     * Each hook restarts the drift offset at 0 and eases it to +30 or -30 degrees over 1.5 s. The
     * rope lock adds this offset to the rope angle, so the car turns gradually into the slide.
     */
    private void startDrift() {
        tweenCarDrift.setX(0);

        Tween.to(tweenCarDrift, 0, 1.5f).target(flipCar? 30 : -30).ease(TweenEquations.easeOutCubic)
                .start(m.tweenManager);
    }

    /**
     * One axis (x for vertical lanes, y for horizontal lanes), the angle and the whole velocity
     * come from the tweens; the other axis is left to physics.
     */
    private void centerCar() {
        if (gameOver) return;

        if (centeringCar) {
            if (centerVertically) {
                car.setTransform(tweenCarX.getX(), car.getPosition().y, tweenCarAngle.getX());

            } else {
                car.setTransform(car.getPosition().x, tweenCarY.getX(), tweenCarAngle.getX());
            }

            car.setLinearVelocity(tweenCarVelocityX.getX(), tweenCarVelocityY.getX());
        }
    }

    /**
     * Linear scan over every body. Only bodies carrying PillarInfo count, and each is judged by
     * the distance between body positions. A pillar farther than 22/3 m (220 px) is out of reach
     * and yields null.
     */
    private void getClosestFixture () {
        bodyArray.clear();
        world.getBodies(bodyArray);

        pt1.set(car.getPosition().x, car.getPosition().y);
        float minDistance = Float.MAX_VALUE;

        for (Body body : bodyArray) {
            if (body.getUserData() == null) continue;

            if (body.getUserData() instanceof Segment.PillarInfo) {
                pt2.set(body.getPosition().x, body.getPosition().y);
                float dst = pt2.dst(pt1);

                if (dst < minDistance) {
                    minDistance = dst;
                    // A pillar body has exactly one circle fixture.
                    pillarFixture = body.getFixtureList().get(0);
                }
            }
        }

        if (minDistance > 22/3f) {
            pillarFixture = null;
        }
    }

    /**
     * hooked is cleared even when there is no rope, so a held touch cannot keep hooked true.
     */
    private void destroyRope() {
        hooked = false;

        if (rope == null) return;

        world.destroyJoint(rope);
        rope = null;

        // During game over the car keeps its velocity and is not re-centred.
        if (gameOver) return;

        Vector2 vel = car.getLinearVelocity();
        // Keeps the speed but points it along the nose, which is the body angle plus π/2 because
        // the car's length lies on local y; for example, at angle 0 the velocity points straight
        // up.
        vel.setAngleRad(car.getAngle() + (float)Math.PI / 2);
        car.setLinearVelocity(vel);

        startCarCentering();
    }

    /**
     * Runs only while the car is inside a straight's sensor, without a rope, and once per release
     * or entry. It is reached from destroyRope on release and from beginContact on entry.
     * Velocity, lane position and angle are tweened separately, and centeringCar ends when the 0.9
     * s position tween completes.
     */
    private void startCarCentering() {
        if (centeringBody == null) return;

        if (hasStartedCarCentering || rope != null) return;

        centeringCar = true;
        hasStartedCarCentering = true;

        tweenCarVelocityX.setX(car.getLinearVelocity().x);
        tweenCarVelocityY.setX(car.getLinearVelocity().y);

        // Vertical lane: sideways speed fades to 0 over 0.6 s, upward speed rises to maxVelocity
        // after a 0.4 s delay, and x slides to the lane centre over 0.9 s.
        if (centerVertically) {
            tweenCarX.setX(car.getPosition().x);

            Tween.to(tweenCarVelocityX, 0, 0.6f).target(0).start(m.tweenManager);
            Tween.to(tweenCarVelocityY, 0, 0.6f).target(maxVelocity).delay(0.4f).start(m.tweenManager);
            Tween.to(tweenCarX, 0, 0.9f).target(centerX).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == TweenCallback.COMPLETE) {
                        centeringCar = false;
                    }
                }
            }).start(m.tweenManager);

            float angle = car.getAngle();
            // Wraps angles above π into the negative range so the tween to 0 takes the short way;
            // for example, 5.9 rad becomes about -0.38 rad.
            if (angle > Math.PI) angle -= Math.PI * 2;

            tweenCarAngle.setX(angle);

            Tween.to(tweenCarAngle, 0, 0.5f).target(0).start(m.tweenManager);

        } else {
            float topAngle = 0;
            float velX = -maxVelocity;

            // The travel direction comes from the sign of the x velocity. Moving right uses angle
            // 3π/2, which turns the local +y nose to +x; moving left uses π/2, which points it to
            // -x.
            if (car.getLinearVelocity().x > 0) {
                velX = maxVelocity;
                topAngle = (float) Math.PI * 3 / 2;
            } else {
                topAngle = (float) Math.PI / 2;
            }

            Tween.to(tweenCarVelocityX, 0, 0.6f).target(velX).delay(0.4f).start(m.tweenManager);
            Tween.to(tweenCarVelocityY, 0, 0.6f).target(0).start(m.tweenManager);

            tweenCarY.setX(car.getPosition().y);

            Tween.to(tweenCarY, 0, 0.9f).target(centerY).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == TweenCallback.COMPLETE) {
                        centeringCar = false;
                    }
                }
            }).start(m.tweenManager);

            float angle = car.getAngle();
            tweenCarAngle.setX(angle);

            Tween.to(tweenCarAngle, 0, 0.5f).target(topAngle).start(m.tweenManager);
        }
    }

    /**
     * World layers are drawn in metres (ground, track, start line, skid marks and rope, smoke,
     * coins, car); the projection then switches to pixel space for the UI, the instructions and
     * the game-over layer.
     */
    @Override
    public void draw() {
        cam.update();
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // Ground tiles are drawn without blending; blending is turned back on for the track pieces
        // that follow.
        b.disableBlending();

        for (Ground ground : grounds) {
            ground.draw();
        }

        b.enableBlending();

        for (Segment segment : segments) {
            segment.draw();
        }

        m.drawTexture(startR, 102.5f*SCL, 650*SCL, SCL, 0);

        // The current pass is ended before drawShapes runs.
        b.end();
        b.begin();
        drawShapes();
        b.end();

        b.begin();
        for (Smoke s : smoke) {
            s.draw();
        }

        for (DriftCoin dc : driftCoins) {
            dc.draw();
        }

        float mAngle = car.getAngle() * MathUtils.radiansToDegrees;
        m.drawTexture(carR[carId], car.getPosition().x, car.getPosition().y, SCL, mAngle);
        coinManager.draw();
        b.end();

        // Switches to pixel space for the UI; the next draw() restores the world camera with
        // setProjectionMatrix.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        drawDefaultUI();
        drawInstructions();
        b.end();

        drawGameOver();
    }

    /**
     * Assumes drawing is already active with the pixel projection. It ends that, renders the
     * physics debug view in world space, then restores the pixel projection and begins again,
     * leaving the state as it found it.
     */
    private void drawBox2D() {
        b.end();
        b.setProjectionMatrix(cam.combined);
        b.begin();
        box2dDebug.render(world, cam.combined);
        b.end();

        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
    }

    /**
     * Draws in metres with blending enabled. Skid marks are 0.2 m (6 px) wide lines between
     * consecutive wheel points. The rope is drawn as a thick darker line with a thin lighter line
     * on top, and the pillar end gets a ring drawn the same way.
     */
    private void drawShapes() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();

        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.setColor(Color.BLACK);
        for (Skidmark skid : skidmarks) {
            if (skid.active)
            debug.rectLine(skid.x, skid.y, skid.endX, skid.endY, 0.20000002f);
        }

        if (rope != null) {
            debug.setColor(0.47058823529411764f, 0.26666666666666666f, 0.12941176470588237f, 1);
            debug.rectLine(rope.getAnchorA(), rope.getAnchorB(), 0.1f);
            debug.setColor(0.827450980392157f, 0.5529411764705883f, 0.37254901960784315f, 1);
            debug.rectLine(rope.getAnchorA(), rope.getAnchorB(), 0.03f);

            debug.setColor(0.47058823529411764f, 0.26666666666666666f, 0.12941176470588237f, 1);
            debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.13f, 20);
            debug.setColor(0.827450980392157f, 0.5529411764705883f, 0.37254901960784315f, 1);
            debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.09f, 20);
        }

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * The fade runs at 2 per second, so a full fade in or out takes 0.5 s. The buttons respond
     * only at alpha 0.95 or more, which stops taps during the fade.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) instrAlpha = 1;
            }
        }

        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) instrAlpha = 0;
            }
        }

        if (justTouched) {
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x, y)) {
                    leave();
                }
            }
        }
    }

    /**
     * Hands control back to the loader app through the app transition.
     */
    @Override
    public void leave() {
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Shows the instructions at full alpha and builds the world. reset() waits for updateAssets,
     * because segments read texture sizes.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        box2dDebug = new Box2DDebugRenderer();
        createBox2DWorld();
        loadAssets();
    }

    /**
     * Only queues the files; update then calls updateAssets every frame until loading completes.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/skid.mp3", Sound.class);
        manager.load("games/" + folder + "/crash.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();

        // Each update call loads a little more and returns true once every queued asset is ready;
        // only then are the regions and sounds looked up.
        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            instructionsR = atlas.findRegion("instructions");
            turnR = atlas.findRegion("turn");
            straightR = atlas.findRegion("straight");
            uturnR = atlas.findRegion("uturn");
            poleR = atlas.findRegion("pole");
            startR = atlas.findRegion("start");
            groundR = atlas.findRegion("ground");
            skidmarkR = atlas.findRegion("trail");
            signsR = atlas.findRegion("signs");
            treeR = atlas.findRegion("tree");

            Tools.loadArray(atlas, carR, "car");
            Tools.loadArray(atlas, signR, "sign");

            skidS = manager.get("games/" + folder + "/skid.mp3", Sound.class);
            crashS = manager.get("games/" + folder + "/crash.mp3", Sound.class);

            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    private void onAssetsLoaded() {
        reset();
    }

    /**
     * gameOver is set before destroyRope, so the rope is removed without redirecting the car or
     * starting centering. Ending the transition triggers reset through the listener.
     */
    private void gameOver() {
        gameOver = true;
        g.playSound(crashS);
        destroyRope();
        transition.start(0);
    }

    /**
     * Segment bodies are destroyed before the world itself; allSmoke is used so that effects idle
     * in the pool are released too.
     */
    @Override
    public void dispose() {
        clearBox2DObjects();
        world.dispose();
        rope = null;
        box2dDebug.dispose();
        for (Smoke s : allSmoke) {
            s.effect.dispose();
        }
        allSmoke.clear();
        smoke.clear();
        smokePool.clear();
        manager.clear();
    }

    /**
     * Only straight sensors carry a Segment as user data, so a car-versus-Segment contact means
     * the car entered a lane sensor. Each entry adds 0.2 to the speed (below the cap) and records
     * the sensor's centre as the lane centre. Centering starts at once unless the car is roped.
     */
    @Override
    public void beginContact(Contact contact) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();

        if (a.getUserData() != null && a.getUserData() instanceof Segment && b == car) {
            Segment segment = (Segment)a.getUserData();
            if (segment.sensor != null) {
                if (maxVelocity < MAX_VEL) maxVelocity += 0.2f;
                centeringBody = a;
                centerVertically = segment.vertical;
            }

        } else if (b.getUserData() != null && b.getUserData() instanceof Segment && a == car) {
            Segment segment = (Segment)b.getUserData();
            if (segment.sensor != null) {
                if (maxVelocity < MAX_VEL) maxVelocity += 0.2f;
                centeringBody = b;
                centerVertically = segment.vertical;
            }
        }

        if (centeringBody != null) {
            if (centerVertically) centerX = centeringBody.getPosition().x;
            else centerY = centeringBody.getPosition().y;
            startCarCentering();
        }
    }

    /**
     * Leaving a sensor clears centeringBody, so releasing the rope outside a lane does not centre
     * the car.
     */
    @Override
    public void endContact(Contact contact) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();

        if (a.getUserData() != null && a.getUserData() instanceof Segment && b == car) {
            centeringBody = null;

        } else if (b.getUserData() != null && b.getUserData() instanceof Segment && a == car) {
            centeringBody = null;
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {

    }

    /**
     * Called only for contacts that the solver resolved, so sensor overlaps never get here; a hit
     * on a wall or a pillar does.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {
        queueGameOver = true;
    }

    /**
     * Builds background tiles around a segment centre on a 300 px grid. The first call after a
     * reset fills a 4 by 5 block starting 600 px left of and below the point. Later calls probe
     * half a screen left, half a screen right and half a screen below the point, and extend the
     * grid from the first tile found, so the new tiles stay aligned with it. If no probe hits a
     * tile, nothing is added.
     */
    private void createGround(float posX, float posY) {
        if (grounds.isEmpty()) {
            createGrounds(posX - 600*SCL, posY - 600*SCL);
            return;
        }

        Ground ground = getGround(posX - WIDTH*SCL/2, posY);
        if (ground != null) {
            createGrounds(ground.bounds.x - 300*SCL, ground.bounds.y - 600*SCL);
            return;
        }

        ground = getGround(posX + WIDTH*SCL/2, posY);
        if (ground != null) {
            createGrounds(ground.bounds.x - 900*SCL, ground.bounds.y - 600*SCL);
            return;
        }

        ground = getGround(posX, posY - HEIGHT*SCL/2);
        if (ground != null) {
            createGrounds(ground.bounds.x - 300*SCL, ground.bounds.y - 300*SCL);
        }
    }

    /**
     * Tries 4 columns by 5 rows of 300 px tiles, skipping any origin that an existing tile already
     * covers.
     */
    private void createGrounds(float startX, float startY) {
        for (int i = 0; i < 5; i++) {
            float y = startY + i*300*SCL;
            for (int j = 0; j < 4; j++) {
                float x = startX + j*300*SCL;
                if (emptySpace(x, y)) {
                    grounds.add(new Ground(x, y));
                }
            }
        }
    }

    /**
     * Rectangle.contains includes the edges. This is why tile bounds are 299 px while tiles are
     * drawn at 300 px: a neighbour's origin on the shared edge is not counted as occupied.
     */
    boolean emptySpace(float x, float y) {
        for (Ground g : grounds) {
            if (g.bounds.contains(x, y)) return false;
        }

        return true;
    }

    Ground getGround(float x, float y) {
        for (Ground g : grounds) {
            if (g.bounds.contains(x, y)) return g;
        }

        return null;
    }

    /**
     * The transition is drawn every frame; during game over the text is centred across the full
     * width at y 460 px.
     */
    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT/2 + 60, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        float alpha = 1-instrAlpha;

        b.setColor(1,1,1,alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        b.setColor(1,1,1,1);

        g.drawCoins(0, 160);
    }

    /**
     * A black overlay up to 70% opacity; the instructions image is also scaled by instrAlpha, so
     * it grows while fading in.
     */
    void drawInstructions() {
        if (instrAlpha == 0) return;

        m.drawOverlay(Color.BLACK, instrAlpha*0.7f);
        b.setColor(1, 1, 1, instrAlpha);

        b.draw(instructionsR, 245-a.w(instructionsR)/2 , 160+40,
                a.w(instructionsR)/2, a.h(instructionsR)/2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

        b.setColor(1, 1, 1, 1);
    }

    /**
     * The order is significant: ordinals 0–2 are straights, ordinals 3–6 index the turn tables as
     * ordinal minus 3, and every ordinal indexes segmentOffsetX/Y.
     */
    enum Type {
        STRAIGHT_VERT,
        STRAIGHT_HOR_RIGHT,
        STRAIGHT_HOR_LEFT,
        VERT_TURN_RIGHT,
        VERT_TURN_LEFT,
        HOR_LEFT_TURN_UP,
        HOR_RIGHT_TURN_UP
    }

    /**
     * Keeps the last reported hit; returning fraction clips the ray, so that hit is the nearest
     * one.
     */
    class RayOutput implements RayCastCallback {
        float fraction;
        Fixture fixture;
        Vector2 point;

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            this.fraction = fraction;
            this.fixture = fixture;
            this.point = point.cpy();

            return fraction;
        }
    }

    /**
     * A line from (x, y) back to the previous wheel point; an inactive mark only anchors the next
     * mark and is not drawn.
     */
    class Skidmark implements Pool.Poolable {
        float x, endX;
        float y, endY;
        boolean active;

        void init(float x, float y, float endX, float endY, boolean active) {
            this.active = active;
            this.x = x;
            this.y = y;
            this.endX = endX;
            this.endY = endY;
        }

        @Override
        public void reset() {
            active = false;
        }
    }

    class Ground {
        Rectangle bounds;

        Ground(float x, float y) {
            bounds = new Rectangle();
            // Bounds are 1 px smaller than the drawn size; see emptySpace.
            bounds.set(x, y, 299*SCL, 299*SCL);
        }

        void draw() {
            b.draw(groundR, bounds.x, bounds.y, 300*SCL, 300*SCL);
        }
    }

    /**
     * Each new instance loads its own particle effect from disk, so the pool is what keeps that
     * cost out of the frame loop.
     */
    class Smoke implements Pool.Poolable {
        ParticleEffect effect;
        float posX, posY, angle, speed = 24*SCL;
        boolean active;

        Smoke() {
            effect = new ParticleEffect();
            effect.load(Gdx.files.internal("particles/driftSkidSmoke"), Gdx.files.internal("particles"));
            effect.scaleEffect(SCL, SCL);
        }

        void init(float x, float y, float angle) {
            posX = x;
            posY = y;
            this.angle = angle;
            active = true;
            // Restarts the effect, because pooled instances are reused after completing.
            effect.start();
        }

        void update() {
            // Drifts at 24 px/s (0.8 m/s) along angle, in degrees.
            posX += MathUtils.cosDeg(angle) * speed * delta;
            posY += MathUtils.sinDeg(angle) * speed * delta;

            effect.setPosition(posX, posY);
            // The puff becomes inactive only when the particle effect finishes; update then
            // returns it to the pool.
            if (effect.isComplete()) {
                active = false;
            }
        }

        void draw() {
            effect.draw(b, delta);
        }

        @Override
        public void reset() {
            active = false;
        }
    }

    /**
     * Each constructor call picks its Type from prevType, places itself at nextSegmentX/Y and
     * advances those fields, so segments must be built one at a time, in order. The cycle runs
     * vertical straight, left or right turn, horizontal straight, then a turn back up. After a
     * horizontal straight there is roughly a one-in-three chance of a U-turn: the up-turn is
     * followed at once by a turn back the other way.
     */
    class Segment {
        boolean createCoins = true;
        /**
         * Six decoration slots for straights, two per row; each one is hidden with 70% chance.
         */
        boolean[] hidden = new boolean[6];
        Type type;
        float textW, textH;
        TextureRegion texture;
        float posX, posY;
        int textureRotation, sign0, sign1;
        Body body0, body1, pillar, sensor;
        boolean vertical;
        /**
         * When segmentIncrementX is false, nextSegmentX does not advance after this piece; the
         * U-turn pieces use this.
         */
        boolean flipCar, segmentIncrementX = true;
        
        Segment() {
            // The opening straights come first and get no coins.
            if (straightsToCreate > 0) {                
                type = Type.STRAIGHT_VERT;
                createCoins = false;
                straightsToCreate--;

            } else if (prevType == Type.STRAIGHT_VERT) {
                type = MathUtils.randomBoolean()? Type.VERT_TURN_LEFT : Type.VERT_TURN_RIGHT;

            } else if (prevType == Type.STRAIGHT_HOR_RIGHT) {
                // A U-turn after a right-bound straight also keeps the x cursor where it is for
                // this up-turn.
                uTurnNext = MathUtils.randomBoolean(0.32f);
                if (uTurnNext) segmentIncrementX = false;
                type = Type.HOR_RIGHT_TURN_UP;

            } else if (prevType == Type.STRAIGHT_HOR_LEFT) {
                uTurnNext = MathUtils.randomBoolean(0.33f);
                type = Type.HOR_LEFT_TURN_UP;

            } else if (prevType == Type.VERT_TURN_LEFT) {
                type = Type.STRAIGHT_HOR_LEFT;

            } else if (prevType == Type.VERT_TURN_RIGHT) {
                type = Type.STRAIGHT_HOR_RIGHT;

            } else if (prevType == Type.HOR_RIGHT_TURN_UP) {
                // The second half of a U-turn reverses direction and clears the flag so the cycle
                // resumes.
                if (uTurnNext) {
                    type = Type.VERT_TURN_LEFT;
                    segmentIncrementX = false;
                    uTurnNext = false;
                } else {
                    type = Type.STRAIGHT_VERT;
                }

            } else if (prevType == Type.HOR_LEFT_TURN_UP) {
                if (uTurnNext) {
                    type = Type.VERT_TURN_RIGHT;
                    uTurnNext = false;
                } else {
                    type = Type.STRAIGHT_VERT;
                }
            }

            posX = nextSegmentX;
            posY = nextSegmentY;

            // Left-bound pieces are anchored at their left edge, so posX is moved left by the
            // piece's width; for example, a STRAIGHT_HOR_LEFT sits 419 px left of the cursor.
            if (type == Type.STRAIGHT_HOR_LEFT) posX += -419*SCL;
            // A left turn entered from a vertical straight is placed 60 px to the left; the U-turn
            // case is left unshifted.
            if (type == Type.VERT_TURN_LEFT && prevType == Type.STRAIGHT_VERT) posX += -60*SCL;
            if (type == Type.HOR_LEFT_TURN_UP) posX += -265*SCL;
            // The cursor advances after posX/Y have been taken; for example, after a vertical
            // straight at (0, 0) the next piece starts at (0, 419 px).
            if (segmentIncrementX) nextSegmentX += segmentOffsetX[type.ordinal()] * SCL;
            nextSegmentY += segmentOffsetY[type.ordinal()] * SCL;

            float[] v0 = straightVert0;
            float[] v1 = straightVert1;

            int ordinal = type.ordinal();

            texture = straightR;
            textW = texture.getRegionWidth();
            textH = texture.getRegionHeight();

            float createOffsetX = 0, createOffsetY = 0, createOffsetTX = 0, createOffsetTY = 0;
            int rotation = 0;
            boolean createPillar = false;

            // Vertical straight. Once the opening straights are done it gets three coins 90 px
            // apart along the lane centre and a 132 by 100 px sensor at the centre. The sensor's
            // position becomes centerX.
            if (ordinal == 0) {
                if (straightsToCreate == 0 && createCoins) {
                    float pillarX = posX + textW / 2 * SCL;
                    float pillarY = posY + textH / 2 * SCL;
                    for (int i = 0; i < 3; i++) {
                        driftCoins.add(new DriftCoin(pillarX, pillarY - 90 * SCL + i * 90 * SCL));
                    }

                    sensor = createBox(pillarX, pillarY, 132 * SCL, 100 * SCL, true);
                    sensor.setUserData(this);
                }
                vertical = true;

            } else if (ordinal < 3) {
                // horizontal
                v0 = straightHor0;
                v1 = straightHor1;
                // The straight texture is drawn rotated 90 degrees, so its width and height swap
                // when the centre is computed.
                textureRotation = 90;
                textW = texture.getRegionHeight();
                textH = texture.getRegionWidth();

                // Horizontal straights always come after the opening straights, so they always get
                // coins and a sensor.
                if (straightsToCreate == 0) {
                    float pillarX = posX + textW / 2 * SCL;
                    float pillarY = posY + textH / 2 * SCL;
                    for (int i = 0; i < 3; i++) {
                        driftCoins.add(new DriftCoin(pillarX - 90 * SCL + i * 90 * SCL, pillarY));
                    }

                    sensor = createBox(pillarX, pillarY, 100 * SCL, 132 * SCL, true);
                    sensor.setUserData(this);
                }
            } else {
                // turn
                texture = turnR;
                // Turns use curved walls placed with per-type offsets and rotation, and they
                // normally carry a pillar.
                textW = texture.getRegionWidth();
                textH = texture.getRegionHeight();
                v0 = turn0;
                v1 = turn1;
                createPillar = true;
                createOffsetX = turnOffset0X[ordinal - 3] * SCL;
                createOffsetY = turnOffset0Y[ordinal - 3] * SCL;
                createOffsetTX = turnOffset1X[ordinal - 3] * SCL;
                createOffsetTY = turnOffset1Y[ordinal - 3] * SCL;
                rotation = turnRotation[ordinal - 3];
                textureRotation = rotation;
            }

            // Background tiles are grown around this piece's centre.
            createGround(posX + textW / 2 * SCL, posY + textH / 2 * SCL);

            body0 = createLine(posX, posY, v0);
            // createLine's position is overridden here; the chain rotates around its body origin,
            // which is why each wall needs its own offset.
            body0.setTransform(posX + createOffsetX, posY + createOffsetY, rotation * MathUtils.degreesToRadians);

            body1 = createLine(posX, posY, v1);
            body1.setTransform(posX + createOffsetTX, posY + createOffsetTY, rotation * MathUtils.degreesToRadians);

            // determine pillar
            if (uTurnNext) createPillar = false;

            // 0 to 2, matching the three sign regions.
            sign0 = MathUtils.random(2);
            sign1 = MathUtils.random(2);

            for (int i = 0; i < 6; i++) {
                hidden[i] = MathUtils.randomBoolean(0.7f);
            }

            // uTurnNext has already been set for the first half of a U-turn, so that up-turn gets
            // no pillar; the second half clears the flag and does get one.
            if (createPillar) {
                float pillarX = posX + (pillarOffsetX[ordinal - 3] + 132.5f) * SCL;
                float pillarY = posY + (pillarOffsetY[ordinal - 3] + 132.5f) * SCL;

                // Pillars on these two turn types make the car face the opposite way along the
                // rope and drift the other way.
                boolean flip = type == Type.VERT_TURN_LEFT || type == Type.HOR_RIGHT_TURN_UP;

                // A radius of 20 px.
                pillar = createCircle(pillarX, pillarY, 20);
                pillar.setUserData(new PillarInfo(flip));
            }

            // Updated last, so the next Segment continues from this one.
            prevType = type;
        }

        /**
         * Draws the piece centred at its middle, the pole at the pillar, and on straights three
         * rows of decorations 110 px apart. The middle row holds the signs and the outer rows hold
         * trees, 160–162 px each side of the lane. The hidden flags are read in slot order 0 to 5.
         */
        void draw() {
            float x = posX + textW / 2 * SCL;
            float y = posY + textH / 2 * SCL;
            m.drawTexture(texture, x, y, SCL, textureRotation);

            if (pillar != null) {
                m.drawTexture(poleR, pillar.getPosition().x, pillar.getPosition().y, SCL, 0);
            }

            if (type.ordinal() < 3) {
                for (int j = 0, i = 0; i < 3; i++) {
                    boolean sign = i == 1;

                    if (vertical) {
                        if (!hidden[j++]) m.drawTexture(sign? signR[sign0] : treeR, x + 160 * SCL, y - 110 * SCL +
                                i * 110 * SCL, SCL, 0);
                        if (!hidden[j++]) m.drawTexture(sign? signR[sign1] : treeR, x - 160 * SCL,
                                                           y - 110 * SCL + i * 110 * SCL, SCL, 0);

                    } else {
                        if (!hidden[j++]) m.drawTexture(sign? signR[sign0] : treeR, x - 110 * SCL + i * 110 *
                                                            SCL, y + 162 * SCL, SCL, sign? -90 : 0);
                        if (!hidden[j++]) m.drawTexture(sign? signR[sign1] : treeR, x - 110 * SCL + i * 110 *
                                                            SCL, y - 162 * SCL, SCL, sign? -90 : 0);
                    }
                }
            }
        }

        /**
         * Attached as a pillar body's user data; its presence is what makes a body hookable in
         * getClosestFixture.
         */
        class PillarInfo {
            boolean flipCar;

            PillarInfo(boolean flipCar) {
                this.flipCar = flipCar;
            }
        }
    }

    /**
     * A coin is collected when the car's centre enters its 25 px radius; it then adds one coin to
     * the total and starts the coin animation. The update loop removes it in the same frame, so it
     * is counted only once.
     */
    class DriftCoin {
        boolean collected;
        Circle bounds;

        DriftCoin(float x, float y) {
            bounds = new Circle();
            bounds.set(x, y, 25*SCL);
        }

        void update() {
            if (bounds.contains(car.getPosition().x, car.getPosition().y)) {
                collected = true;
                g.addCoins(1);
                g.playSound(a.coinS);
                coinManager.addCoins(2, bounds.x, bounds.y, SCL);
            }
        }

        void draw() {
            // Drawn at 70% of the coin texture's size.
            m.drawTexture(a.coinR[0], bounds.x, bounds.y, SCL * 0.7f, 0);
        }
    }
}
