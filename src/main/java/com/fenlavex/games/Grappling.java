/*
 * Runs a side-scrolling grappling game in a Box2D world, and acts as the world's contact listener.
 * A tap casts a ray ahead of a dynamic hero box, and a distance joint to the hit point acts as a
 * rope that shortens and spins the hero while the touch is held. The level is built from
 * 1600-pixel segments, each holding random obstacles or pillar pairs, and each segment is recycled
 * once it falls far behind the camera. A hard hit or a fall ends the run through a fade whose
 * completion calls reset.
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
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
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Grappling extends AppHandler implements ContactListener{

    static final String folder = "grappling";
    /**
     * Pixels-to-world factor: every pixel position and size is multiplied by it, so the 800-pixel
     * screen spans about 26.67 world units.
     */
    static final float SCL = 1f/30f;
    static final int WIDTH = 800, HEIGHT = 480;

    /**
     * Block type codes 4 and 5 mark pillars, types 0 to 3 index the obstacle arrays below, and -1
     * marks an invisible block.
     */
    static final int PILLAR_TOP = 4, PILLAR_BOTTOM = 5;
    /**
     * Full pixel sizes of the four obstacle sprites. They are halved when passed to Block because
     * Box2D boxes take half extents.
     */
    static final float[] OBSTACLE_W = {150f, 112f, 108f, 60f};
    static final float[] OBSTACLE_H = {100f, 63f, 159f, 60f};

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    /**
     * The bk and overlay pairs are x offsets, in screen pixels, of two 800-pixel tiles that
     * alternate to form endless scrolling layers. xReached holds the furthest hero x so far.
     */
    float bk0, bk1 = 800, overlay0, overlay1 = 800, crashX, crashY, deathT, xReached, initAngle;
    float x, y, delta, crashT, camDelta, prevCam, petAngle, instrAlpha;
    /**
     * hooked and rope together mark an active rope. crashed starts the crash frames and the death
     * timer, and gameOver blocks hooking until reset.
     */
    boolean gameOver, isTouched, justTouched, instructions, hooked, crashed;

    Box2DDebugRenderer box2dDebug = new Box2DDebugRenderer();
    TextureRegion backgroundR, instructionsR, overlayTopR, overlayBottomR, pillarTopR, pillarBottomR;
    TextureRegion[] obstacleR = new TextureRegion[4], crashR = new TextureRegion[5];
    /**
     * Tap targets in screen coordinates. Play and close are only checked while the instructions
     * panel is almost fully shown.
     */
    Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

    int crashF;
    World world;
    Transition transition;
    /**
     * pt1 and pt2 are the hook ray's endpoints. ropeEnd is the drawn free end of the rope, which
     * trails toward the real anchor so the rope appears to shoot out.
     */
    Vector2 pt1 = new Vector2(), pt2 = new Vector2(), camLerp = new Vector2(), camTarget = new Vector2(),
            rayPoint = new Vector2(), ropeEnd = new Vector2();
    DistanceJoint rope;
    DistanceJointDef ropeDef = new DistanceJointDef();
    Body hero;
    Fixture rayFixture;
    Block startBlock;
    Vector3 tmp = new Vector3();
    Sound ropeS, impactS;

    Array<Coin> coins = new Array<>();

    Array<Segment> segments = new Array<>();
    /**
     * Center x, in pixels, for the next Segment. Each new Segment uses it and then advances it by
     * 1600.
     */
    float nextSegmentX;

    /**
     * Box2D calls this for fixtures the ray crosses. Returning fraction clips the ray at each hit,
     * so after the cast rayFixture and rayPoint hold the closest hit.
     */
    RayCastCallback rayCallback = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            rayFixture = fixture;
            // Copied because the point handed to the callback may be reused by later calls.
            rayPoint = point.cpy();
            return fraction;
        }
    };

    public Grappling(Game game) {
        super(game);

        cam = new OrthographicCamera();
        // The viewport is in world units: 26.67 by 16 for the 800 by 480 design size.
        cam.setToOrtho(false, (float) WIDTH *SCL, (float) HEIGHT *SCL);
        debug = m.shapeRenderer;
        manager = game.appLoader.manager;
        landscape = true;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        // When the fade finishes, the listener resets the level, so a game over restarts the run
        // behind the blackout.
        transition.setListener(listener);
    }

    void createBox2DWorld() {
        // The second argument lets resting bodies sleep, which is why reeling calls setAwake.
        world = new World(new Vector2(0, -9.81f), true);
        world.setContactListener(this);

        // A static wall at the left edge spans x -5 to 5 and y 0 to 480 pixels.
        createBox(0, 240, 5, 240);

        // The starting platform is kept outside segments, so clearBox2DObjects never destroys it
        // and it survives every reset. It is non-lethal, so touching it never counts as a crash.
        startBlock = new Block(50, 160, OBSTACLE_W[1] / 2, OBSTACLE_H[1] / 2, 1);
        startBlock.lethal = false;

        BodyDef bdef = new BodyDef();
        bdef.position.set(50*SCL, 50*SCL);
        bdef.type = BodyDef.BodyType.DynamicBody;

        PolygonShape polygonShape = new PolygonShape();
        // Half extents, so the hero box is 32 by 46 pixels. reset overwrites this start position.
        polygonShape.setAsBox(16f*SCL, 23f*SCL);

        FixtureDef fdef = new FixtureDef();
        fdef.shape = polygonShape;
        fdef.density = 0.8f;
        fdef.restitution = 0.6f;
        hero = world.createBody(bdef);

        hero.createFixture(fdef);
    }

    /**
     * Builds a static box from a center and half extents in pixels, so width 5 gives a
     * 10-pixel-wide box. The body gets no user data here, so postSolve ignores it unless a Block
     * sets it.
     */
    Body createBox(float x, float y, float width, float height) {
        BodyDef bodyDef = new BodyDef();
        PolygonShape polygon = new PolygonShape();
        FixtureDef fdef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(x*SCL, y*SCL);
        polygon.setAsBox(width*SCL, height*SCL);
        fdef.shape = polygon;
        fdef.density = 1.0f;

        Body box = world.createBody(bodyDef);

        box.createFixture(fdef);

        return box;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        // A contact can list the hero as either fixture. The check below therefore accepts a
        // lethal Block with the hero in both orders.
        Body hitBody = contact.getFixtureA().getBody();
        Body heroBody = contact.getFixtureB().getBody();

        if ((hitBody.getUserData() != null && hitBody.getUserData() instanceof Block
                && ((Block) hitBody.getUserData()).lethal && heroBody == hero) ||
                (heroBody.getUserData() != null && heroBody.getUserData() instanceof Block
                && ((Block) heroBody.getUserData()).lethal && hitBody == hero)) {

            Main.out("normal pulse: " + impulse.getNormalImpulses()[0]);

            // Only a normal impulse above 0.5 counts as a crash, so gentle touches are ignored.
            // The first manifold point becomes the spot where the crash frames play.
            if (impulse.getNormalImpulses()[0] > 0.5f) {
                crashed = true;
                crashX = contact.getWorldManifold().getPoints()[0].x;
                crashY = contact.getWorldManifold().getPoints()[0].y;
                crashF = 0;
                crashT = 0;

                g.playSound(impactS, 1f);
            }
        }
    }

    @Override
    public void beginContact(Contact contact) {

    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    /**
     * Wraps one static body and links back through user data so contacts can read lethal. The
     * constructor takes half sizes in pixels but stores the full size and the bottom-left corner
     * in world units. For the start block at (50, 160) with half size 56 by 31.5, width is 112/30
     * and posX is -6/30.
     */
    class Block {
        Body body;
        float width, height;
        int type;
        float posX, posY;
        boolean lethal = true;

        Block(float centerX, float centerY, float width, float height, int type) {
            this.width = width*2f*SCL;
            this.height = height*2f*SCL;
            this.type = type;
            posX = (centerX - width) * SCL;
            posY = (centerY - height) * SCL;

            body = createBox(centerX, centerY, width, height);
            body.setUserData(this);
        }

        /**
         * Type -1 draws nothing. Pillar sprites are placed from the bottom-left corner with small
         * fixed offsets, and the bottom pillar's sprite is aligned to the block's top edge.
         * Obstacles are drawn at the body center.
         */
        void draw() {
            if (type > -1) {
                if (type == PILLAR_TOP) b.draw(pillarTopR, posX - 0.2f, posY - 0.1f,
                        a.w(pillarTopR) * SCL, a.h(pillarTopR) * SCL);
                else if (type == PILLAR_BOTTOM) b.draw(pillarBottomR, posX - 0.37f,
                        posY + 0.10f - a.h(pillarBottomR) * SCL + height,
                        a.w(pillarBottomR) * SCL, a.h(pillarBottomR) * SCL);
                else m.drawTexture(obstacleR[type], body.getPosition().x, body.getPosition().y, SCL, 0);
            }
        }
    }

    /**
     * One 1600-pixel stretch of level: an invisible, non-lethal ceiling that also serves as the
     * coin line, plus three pillar pairs or three to six random obstacles.
     */
    class Segment {
        Array<Block> blocks = new Array<>();
        Block top;
        boolean collectedCoin;

        Segment() {
            // The ceiling has half size 800 by 5 at y 450, so each segment spans nextSegmentX
            // minus 800 to plus 800.
            top = new Block(nextSegmentX, 450, 800, 5, -1);
            top.lethal = false;
            blocks.add(top);

            // The first segment built after a reset stays empty, so the run starts in open space.
            if (segments.size > 0) {
                if (MathUtils.randomBoolean(0.3f)) { //pillars
                    // Pillar pairs sit 200 pixels in from each edge and at the center.
                    float[] x = {nextSegmentX - 600, nextSegmentX, nextSegmentX + 600};
                    for (int i = 0; i < 3; i++) {
                        // For example, top0 = 200 gives a bottom pillar from 5 to 100 (half height
                        // 47.5, center 52.5). It also gives a top pillar from 300 to 435 (half
                        // height 67.5, center 367.5), leaving a 200-pixel gap.
                        float top0 = MathUtils.random(120f, 320f);
                        float top1 = top0 + 100;
                        float height0 = (435 - top1)/2f;
                        float height1 = (top0 - 100 - 5)/2f;
                        float y0 = top1 + height0;
                        float y1 = 5 + height1;
                        blocks.add(new Block(x[i], y0, 20, height0, PILLAR_TOP));
                        blocks.add(new Block(x[i], y1, 20, height1, PILLAR_BOTTOM));
                    }
                }
                else {
                    // Obstacles are spaced evenly over 1400 pixels starting 700 left of center.
                    // With 4 of them the x offsets are -700, -350, 0 and 350. The random y keeps
                    // the whole block between 5 and 435.
                    int amount = MathUtils.random(3, 6);
                    for (int i = 0; i < amount; i++) {
                        int type = MathUtils.random(3);
                        float width = OBSTACLE_W[type];
                        float height = OBSTACLE_H[type];
                        float x = nextSegmentX - 100 - 600 + 1400f/amount*i;
                        float y = MathUtils.random(height/2 + 5, 435 - (height/2));

                        blocks.add(new Block(x, y, width/2, height/2, type));
                    }
                }
            }
            // The advance happens after building, so the segments made by reset are centered at
            // 800, 2400, 4000 and 5600.
            nextSegmentX += 1600;
        }

        void draw() {
            // A faint yellow vertical line marks the segment's center until its coins are taken.
            if (!collectedCoin) {
                b.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
                b.draw(a.whiteR, top.body.getPosition().x, 0, 0.1f, 480 * SCL);
                b.setColor(Color.WHITE);
            }
            for (Block b : blocks) b.draw();
        }

        void update() {
            // Coins are paid once per segment, when the hero's x passes the center of the ceiling
            // block.
            if (!collectedCoin && hero.getPosition().x >= top.body.getPosition().x) {
                collectedCoin = true;
                collectCoins(hero.getPosition().x, hero.getPosition().y);
            }
        }
    }

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int status) {
            reset();
        }
    };

    /**
     * Returns the level to its start. The rope is destroyed before the segment bodies, so no joint
     * reference outlives a body it was attached to. The camera is snapped rather than eased, so
     * the first frame shows the start.
     */
    void reset() {
        gameOver = false;
        crashed = false;
        destroyRope();

        overlay0 = 0;
        bk0 = 0;
        overlay1 = 800; bk1 = 800;
        deathT = 0;
        hero.setLinearVelocity(0, 0);
        hero.setTransform(50*SCL, 180*SCL, 0);
        hero.setAngularVelocity(0);
        petAngle = 0;

        // HEIGHT / 60 is 8, half the viewport height, so the view's bottom sits at y 0.
        camTarget.set(hero.getPosition().x, (float) HEIGHT / 60);
        camLerp.set(camTarget.cpy());
        cam.position.set(camTarget.x, camTarget.y, 0);
        camDelta = 0;
        prevCam = cam.position.x;
        xReached = 0;

        coins.clear();

        // Restarts segment placement. With the four segments built below, the level covers x 0 to
        // 6400 pixels.
        nextSegmentX = 800;
        clearBox2DObjects();

        for (int i = 0; i < 4; i++) segments.add(new Segment());
    }

    private void clearBox2DObjects() {
        for (Segment s : segments)
            for (Block b : s.blocks) world.destroyBody(b.body);
        segments.clear();
    }

    /**
     * Runs one frame in a fixed order. It first hooks on a tap, reels while the touch is held and
     * releases on lift or crash. Then come coin and parallax updates, segment recycling and the
     * death checks. A physics step and the camera follow come last.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.x;
        y = g.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        // A new hook needs a fresh tap outside the exit button, with no instructions panel, crash,
        // game over or existing rope.
        if (justTouched && !instructions && !gameOver && !crashed && !exitCirc.contains(x, y)
                && rope == null) {
            //hook

            tmp.set(x, HEIGHT - y, 0);
            cam.unproject(tmp, 0, 0, WIDTH, HEIGHT);

            pt1.set(hero.getPosition().x, hero.getPosition().y);

            Main.out("hero vel: " + hero.getLinearVelocity().x);

            // The aim angle in degrees grows with horizontal speed. Standing still aims at 70
            // degrees, and a speed of 4 units per second aims at 80. The ray reaches 600 world
            // units along it.
            float angle = hero.getLinearVelocity().x * 2.5f + 70;

            pt2.set(pt1.x + MathUtils.cosDeg(angle) * 600, pt1.y + MathUtils.sinDeg(angle) * 600);

            rayFixture = null;
            world.rayCast(rayCallback, pt1, pt2);

            // initialize takes the current distance from the hero center to the hit point as the
            // rope length. collideConnected keeps the hero colliding with the body it hangs from.
            if (rayFixture != null) { //create new rope fixture
                ropeDef.initialize(hero, rayFixture.getBody(), hero.getWorldCenter(), rayPoint);
                ropeDef.collideConnected = true;
                rope = (DistanceJoint) world.createJoint(ropeDef);

                ropeEnd.set(hero.getWorldCenter());
                hooked = true;

                initAngle = hero.getAngle();
                hero.setAngularVelocity(0);

                g.playSound(ropeS, 1f);
            }
        }

        // While the touch is held, each update shortens the rope by 1.5 percent and adds 0.05 to
        // the spin. After 30 updates about 63 percent of the length is left.
        if (isTouched && hooked && rope != null) {
            //spin

            hero.setAwake(true);
            rope.setLength(rope.getLength() * 0.985f);
            hero.setAngularVelocity(hero.getAngularVelocity() + 0.05f);

            // ropeEnd covers 60 percent of the remaining distance to the anchor each update. After
            // three updates it has covered about 94 percent.
            if (ropeEnd.dst(rope.getAnchorB()) > 0) { //update rope end position
                ropeEnd.lerp(rope.getAnchorB(), 0.6f);
            }
        }

        // The rope lasts only while the finger stays down; lifting or crashing releases it and
        // stops any spin.
        if (!isTouched || crashed) destroyRope();

        // The loop walks backwards so that removeIndex never skips the coin after a removed one.
        for (int i = coins.size - 1; i >= 0; i--) {
            Coin coin = coins.get(i);
            coin.update(delta);
            if (coin.alpha <= 0) coins.removeIndex(i);
        }

        // The layers scroll by how far the camera moved last frame, scaled by frame time. The
        // overlay moves at 30 times camDelta against 10.5 for the background, so it appears
        // nearer.
        float overlayVelocity = 60f * delta;

        //use camDelta for a parallax effect
        bk0 -= overlayVelocity * camDelta * 10.5f;
        bk1 -= overlayVelocity * camDelta * 10.5f;
        // When a tile has scrolled fully off the left, it moves 800 pixels right of its partner,
        // so the two always sit side by side.
        if (bk0 <= -800) bk0 = bk1 + 800;
        if (bk1 <= -800) bk1 = bk0 + 800;

        overlay0 -= overlayVelocity * camDelta / SCL;
        overlay1 -= overlayVelocity * camDelta / SCL;
        if (overlay0 <= -800) overlay0 = overlay1 + 800;
        if (overlay1 <= -800) overlay1 = overlay0 + 800;

        for (int i = segments.size - 1; i >= 0; i--) {
            Segment s = segments.get(i);
            s.update();

            // A segment is recycled once its left edge is more than 3200 pixels beyond the view's
            // left side. A fresh one is appended at nextSegmentX, so the count stays at four.
            // Walking backwards keeps indices valid during removal.
            if (s.top.posX < cam.position.x - WIDTH * SCL / 2 - 1600 * 2 * SCL) {
                for (Block b : s.blocks) world.destroyBody(b.body);
                segments.removeIndex(i);
                segments.add(new Segment());
            }
        }

        if (rope != null) {
            // While roped, the hero's rotation is set from Tools.getAngle between the two anchors,
            // less 90 degrees, converted to radians.
            float newAngle = (Tools.getAngle(rope.getAnchorA().x, rope.getAnchorA().y,
                    rope.getAnchorB().x, rope.getAnchorB().y) - 90) * MathUtils.degRad;

            hero.setTransform(hero.getPosition().x, hero.getPosition().y, newAngle);
        }

        // Falling 50 pixels below the bottom ends the run. The gameOver test keeps the sound and
        // transition from repeating.
        if (hero.getPosition().y < -50*SCL && !gameOver) {
            g.playSound(a.fallS);
            gameOver();
        }

        // A crash ends the run 3 seconds later. deathT advances only while crashed and is cleared
        // in reset.
        if (crashed && (deathT += delta) > 3f && !gameOver) gameOver();

        // Physics advances a fixed 1/30 second per update regardless of delta, with 4 velocity and
        // 6 position iterations.
        world.step(1f / 30f, 4, 6);

        if (hero.getPosition().x > xReached) xReached = hero.getPosition().x;

        // The camera follows xReached rather than the hero, so it never scrolls back left. It
        // eases halfway to its target each update and is then clamped.
        camTarget.set(xReached, (float) HEIGHT / 60);
        camLerp.lerp(camTarget, 0.5f);
        cam.position.set(camLerp.x, camLerp.y, 0);
        limitCamera();

        // camDelta drives the parallax on the next update.
        camDelta = cam.position.x - prevCam;
        prevCam = cam.position.x;

        transition.update(delta);

        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }

        updateInstructions();
    }

    /**
     * Can be called repeatedly; once the joint is gone, it only clears hooked.
     */
    private void destroyRope() {
        hooked = false;
        if (rope == null) return;
        world.destroyJoint(rope);
        rope = null;
        hero.setAngularVelocity(0);
    }

    /**
     * WIDTH / 60 is half the viewport width, so the view never shows anything left of x 0.
     */
    private void limitCamera() {
        if (cam.position.x < (float) WIDTH / 60) cam.position.x = (float) WIDTH / 60;
    }

    /**
     * Draws in passes. The background goes first in screen pixels, then the level, rope, pet and
     * coins in world units through the camera. Overlay, UI and instructions follow in screen
     * pixels, with the transition and game-over text on top.
     */
    @Override
    public void draw() {
        cam.update();

        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        // Blending is turned off for the opaque background tiles and restored right after.
        b.disableBlending();
        b.draw(backgroundR, bk0, 0);
        b.draw(backgroundR, bk1, 0);
        b.enableBlending();
        b.end();

        b.setProjectionMatrix(cam.combined);
        b.begin();
        startBlock.draw();

        for (Segment s : segments) s.draw();

        b.end();

        b.begin();
        drawRope();
        b.end();

        b.begin();
        drawPet();

        for (Coin c : coins) c.draw();

        drawCrash();

        b.end();

        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        b.draw(overlayTopR, (int) overlay0, HEIGHT - a.h(overlayTopR));
        b.draw(overlayBottomR, (int) overlay0, 0);

        b.draw(overlayTopR, (int) overlay1, HEIGHT - a.h(overlayTopR));
        b.draw(overlayBottomR, (int) overlay1, 0);

        drawDefaultUI();
        drawInstructions();

        b.end();
        drawGameOver();
    }

    /**
     * Plays the five crash frames at 0.1 seconds each at the impact point, then stops drawing.
     * Each hard hit in postSolve restarts it from frame 0.
     */
    private void drawCrash() {
        if (crashed && crashF < 5) {
            m.drawTexture(crashR[crashF], crashX, crashY, SCL, 0);
            if ((crashT += delta) > 0.1f) {
                crashT = 0;
                crashF++;
            }
        }
    }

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
     * The pet eases 20 percent per frame toward the hero's angle. It is placed 0.9 world units
     * from the hero center along that angle plus 270 degrees, which is straight down at angle 0.
     */
    private void drawPet() {
        g.pet.setSize((float) 1 / 120);
        float newAngle = hero.getAngle() * MathUtils.radDeg;
        petAngle = MathUtils.lerpAngleDeg(petAngle, newAngle, 0.2f);

        g.pet.spine.setRotation(petAngle);

        g.pet.draw(hero.getPosition().x + MathUtils.cosDeg(petAngle + 270) * 0.9f,
                hero.getPosition().y + MathUtils.sinDeg(petAngle + 270) * 0.9f, delta);

        g.pet.moveEyesRandomly();
    }

    /**
     * While a rope exists, draws it as a dark 0.1-wide band with a thinner light core from the
     * hero anchor to ropeEnd. A two-tone knob marks the hit point.
     */
    private void drawRope() {
        Gdx.gl.glEnable(GL20.GL_BLEND); //enable transparency

        debug.setProjectionMatrix(cam.combined); //apply cam transformations
        debug.updateMatrices();
        debug.begin(ShapeRenderer.ShapeType.Filled);

        if (rope != null) {
            debug.setColor(120f / 255, 68f / 255, 33f / 255, 1);
            debug.rectLine(rope.getAnchorA(), ropeEnd, 0.1f);

            debug.setColor(211f / 255, 141f / 255, 95f / 255, 1);
            debug.rectLine(rope.getAnchorA(), ropeEnd, 0.03f);

            debug.setColor(120f / 255, 68f / 255, 33f / 255, 1);
            debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.13f, 20);

            debug.setColor(211f / 255, 141f / 255, 95f / 255, 1);
            debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.09f, 20);
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND); //disable transparency
    }

    /**
     * Hands control back to the app loader through the app transition.
     */
    @Override
    public void leave() {
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Order matters here. The world must exist before reset moves the hero and builds segments.
     * loadAssets then sets loadingAssets, so update only polls the manager until everything has
     * arrived.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);

        instrAlpha = 1;
        instructions = true;
        createBox2DWorld();
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/background.png", Texture.class);

        manager.load("games/" + folder + "/rope.mp3", Sound.class);
        manager.load("games/" + folder + "/impact.mp3", Sound.class);
    }

    /**
     * Called every update while loading. Once manager.update reports completion, the regions and
     * sounds are fetched and loading ends, so drawing can use them only after that.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            a.loadMusic(Songs.PIRATE);

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            Texture background = manager.get("games/" + folder + "/background.png", Texture.class);

            backgroundR = new TextureRegion(background);
            instructionsR = atlas.findRegion("instructions");
            overlayBottomR = atlas.findRegion("overlayBottom");
            overlayTopR = atlas.findRegion("overlayTop");
            pillarBottomR = atlas.findRegion("pillarBottom");
            pillarTopR = atlas.findRegion("pillarTop");
            Tools.loadArray(atlas, obstacleR, "obstacle");
            Tools.loadArray(atlas, crashR, "crash");

            ropeS = manager.get("games/" + folder + "/rope.mp3", Sound.class);
            impactS = manager.get("games/" + folder + "/impact.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    /**
     * Releases the rope, blocks further hooking and starts the fade. The listener's reset runs
     * when the fade finishes.
     */
    private void gameOver() {
        destroyRope();
        gameOver = true;
        transition.start(0);
    }

    /**
     * The rope reference is dropped first because destroying the bodies also removes any joint
     * attached to them.
     */
    @Override
    public void dispose() {
        manager.clear();
        rope = null;
        clearBox2DObjects();
        world.dispose();
    }

    /**
     * Runs after the last pass has ended, since it opens its own begin and end for the text.
     */
    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();

            a.font.setColor(1f, 1f, 1f, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);

            b.end();
        }
    }

    /**
     * Fades the instructions panel in or out at 2 per second, taking half a second, with alpha
     * clamped to 0..1. Its buttons react only once alpha reaches 0.95: play hides the panel and
     * close leaves the game.
     */
    void updateInstructions() {
        float delta = this.delta;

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
            } else if (closeCirc.contains(x, y)) leave();
        }
    }

    void drawDefaultUI() {
        // The exit button fades opposite to the panel, so it is invisible while the instructions
        // show.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(0, -47);
    }

    void drawInstructions() {
        // Nothing is drawn when the panel is fully hidden. Otherwise the panel is dimmed and
        // scaled by instrAlpha around its own center, so it shrinks as it fades out.
        if (instrAlpha == 0) return;

        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);

        b.setColor(1, 1, 1, instrAlpha);

        b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25,
                a.w(instructionsR)/2, a.h(instructionsR)/2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

        b.setColor(1, 1, 1, 1);
    }

    /**
     * Adds five coins to the total and spawns five Coin effects at the hero's position. update
     * removes each effect once its alpha reaches 0.
     */
    void collectCoins(float x, float y) {
        int amt = 5;
        g.addCoins(amt);
        g.playSound(a.coinS);
        for (int i = 0; i < amt; i++) coins.add(new Coin(g, x, y, SCL, true));
    }
}
