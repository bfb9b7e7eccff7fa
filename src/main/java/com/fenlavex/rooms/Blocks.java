/*
 * Runs a block-building sandbox: a Box2D world with a floor and two walls, a left-hand menu of ten
 * block shapes, and drag handling that turns a menu tap into a dynamic body. load builds the
 * world, textures and input. Each update reads touch state from the game, unprojects it to world
 * units and steps physics at a fixed rate, then handles taps, drops, resets and joint release in
 * that order. One MouseJoint is shared: it pulls either the sensor uiBody while a new block is
 * carried or a placed block that was touched, and neither createBlock nor checkForMovableBlocks
 * starts a second. draw renders the world in camera units, then the menu and buttons in an 800 by
 * 480 overlay.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Blocks extends AppHandler {

  /**
   * Shape ids double as indexes into blockShapeR, blockShapeWoodR, WIDTH, HEIGHT, posX, posY and
   * menuBlockBounds, all ten entries long, so tapping menuBlockBounds[i] creates shape i.
   */
  final static int CIRCLE = 0, BOX = 1, TRIANGLE_R = 2,
          TRIANGLE_L = 3, BLUNT = 4, BEAM_H = 5,
          BEAM_V = 6, BEAM_LONG_H = 7, BEAM_LONG_V = 8, POLYGON = 9;

  /**
   * RGB triples on a 0 to 255 scale, divided by 255 before being passed to setColor.
   */
  protected final static float[] BROWN0 = {171f, 106f, 62f},
          BROWN1 = {220f, 166f, 128f}, BROWN2 = {187f, 125f, 90f},
          BROWN_CLRS[] = {BROWN0, BROWN1, BROWN2},
          GUY0 = {85f, 153f, 255f}, GUY1 = {0f, 217f, 2f}, GUY2 = {51f, 215f, 255f},
          GIRL0 = {255f, 51f, 214f}, GIRL1 = {153f, 85f, 255f}, GIRL2 = {223f, 102f, 255f},
          RED0 = {255f, 221f, 85f}, RED1 = {255f, 112f, 61f}, RED2 = {236f, 0f, 0f},
          CLRS[] = {GUY0, GUY1, GUY2, GIRL0, GIRL1, GIRL2, RED0, RED1, RED2};

  /**
   * Maps a shape id to one of three shades, used only when the brown palette is active, so
   * neighbouring shapes get different browns.
   */
  final static int shapeColor[] = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0};

  /**
   * SCL converts overlay pixels to world units: 800 by 480 pixels become the camera's 80 by 48
   * units. At most five 1/60 s physics steps run per frame.
   */
  final static float MENU_WIDTH = 128f,
          MAX_CYCLES_PER_FRAME = 5f,
          UPDATE_INTERVAL = 1f / 60f, SCL = .1f;

  /**
   * Either BROWN_CLRS (color 0) or CLRS (colors 1 to 9). Blocks compare against it by reference,
   * not by content.
   */
  float[][] activeColor = BROWN_CLRS;
  TextureAtlas atlas;
  TextureRegion menuR, menuLineR, floorR, wallR, colorIconR;
  TextureRegion[] blockShapeR = new TextureRegion[10], blockShapeWoodR = new TextureRegion[10];
  CamHandler camHandler;
  OrthographicCamera cam;
  /**
   * yOffset lifts the carried block 70 overlay pixels above the touch (7 world units after SCL) so
   * the finger does not cover it.
   */
  float sclX, sclY, yOffset = 70;
  float x, y;
  /**
   * Lower-left corners of the menu icons in overlay pixels, indexed by shape id.
   */
  float[] posX = {16.7f, 73.76f, 73.76f, 16.7f, 73.76f, 27.198f, 24.837f, 11.8f, 77.83f, 14.26f},
          posY = {320f, 387f, 252f, 251f, 320f, 73f, 137f, 20f, 120f, 388f};
  Vector3 mouse = new Vector3();
  Vector2 target = new Vector2();
  Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS),
          resetCirc = new Circle(770, 370, 35);

  Array<Block> blocks = new Array<>();

  int blockMenu, color;
  /**
   * Static, so leftover step time is shared by every Blocks instance and carries over between
   * loads.
   */
  static float timeAccumulator = 0;
  boolean isTouched, justTouched, resetWarranted;

  World world;
  Body hitBody, mouseBody, uiBody;
  MouseJoint mouseJoint;
  Block blockBeingPlaced;
  float uiDeltaX, uiDeltaY, delta;
  Box2DDebugRenderer box2Ddebug;
  static boolean DEBUG = false;

  public Blocks(Game g) {
    super(g);
    cam = new OrthographicCamera();
    cam.setToOrtho(false, 80f, 48f);
    camHandler = new CamHandler(cam, false);
    camHandler.setValues(125, 20, 1);
    camHandler.setScreenLimits(0, 250, 0, 120);

    // box2Ddebug is created only when DEBUG is set, and draw uses it under the same flag.
    if (DEBUG) box2Ddebug = new Box2DDebugRenderer();

    // gestureAdapter is a field initializer, so it has already been assigned when this constructor
    // body runs.
    detector = new GestureDetector(gestureAdapter);
  }

  void createBox2DWorld() {
    // Forces are cleared by hand in update, after all of a frame's sub-steps.
    world = new World(new Vector2(0, -28), true);
    world.setAutoClearForces(false);
    BodyDef def = new BodyDef();
    def.type = BodyDef.BodyType.StaticBody;
    def.position.set(125f, 0f);
    Body floor = world.createBody(def);
    PolygonShape shape = new PolygonShape();
    // Centred at (125, 0) with half-extents 130 by 9, the floor's top surface is at y = 9 and it
    // spans x from -5 to 255.
    shape.setAsBox(130f, 9f);
    FixtureDef fix = new FixtureDef();
    fix.friction = .9f;
    fix.shape = shape;
    floor.createFixture(fix);

    def.position.set(-2f, 69f);
    Body leftWall = world.createBody(def);
    // Both walls reuse this 4 by 120 box. Their inner faces sit at x = 0 and x = 250, matching the
    // camera limits set in the constructor.
    shape.setAsBox(2f, 60f);
    leftWall.createFixture(shape, 0);
    def.position.set(252f, 69f);
    Body rightWall = world.createBody(def);
    rightWall.createFixture(shape, 0);

    shape.dispose();

    def.type = BodyDef.BodyType.DynamicBody;
    def.position.set(80f, 20f);
    // uiBody starts inactive and is switched on only while a new block is being carried. Its
    // sensor fixture follows the joint without touching other bodies.
    def.active = false;

    uiBody = world.createBody(def);
    CircleShape circShape = new CircleShape();
    circShape.setRadius(1);
    FixtureDef sensorFix = new FixtureDef();
    sensorFix.isSensor = true;
    sensorFix.shape = circShape;
    uiBody.createFixture(sensorFix);

    circShape.dispose();

    // A default BodyDef makes a static body with no fixtures, used only as the fixed anchor
    // (bodyA) for mouse joints.
    mouseBody = world.createBody(new BodyDef());
  }

  private void createBlock(int i) {
    if (i < blockShapeR.length && mouseJoint == null) {
      // The block exists only as data here; it gets a physics body in dragBlock. Until then the
      // joint drags uiBody, whose velocity is later handed to the block.
      blockBeingPlaced = new Block(mouse.x, mouse.y, i);
      uiBody.setActive(true);
      uiBody.setTransform(mouse.x, mouse.y, 0);
      createMouseJoint(uiBody, 2000);
    }
  }

  private void createMouseJoint(Body body, float power) {
    MouseJointDef def = new MouseJointDef();
    def.bodyA = mouseBody;
    def.bodyB = body;
    def.collideConnected = true;
    def.target.set(mouse.x, mouse.y);

    mouseJoint = (MouseJoint) world.createJoint(def);
    mouseJoint.setMaxForce(power);
  }

  private void dragBlock() {
    // Runs on the frame the touch is released. A drop left of MENU_WIDTH cancels placement, and a
    // drop in the play area keeps the sensor's velocity so a flicked block keeps moving.
    if (blockBeingPlaced != null && uiBody != null && !isTouched) {
      if (x > MENU_WIDTH) {
        // mouse.y plus yOffset * SCL places the body where the preview was drawn (y + yOffset
        // pixels in drawPlacing).
        blockBeingPlaced.createBody(mouse.x, mouse.y + yOffset * SCL, uiBody.getLinearVelocity().x,
                uiBody.getLinearVelocity().y);
        blocks.add(blockBeingPlaced);
      }
      blockBeingPlaced = null;
      destroyMouseJoint();
      uiBody.setActive(false);
    }
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    isTouched = g.m.isTouched;
    justTouched = g.m.justTouched;
    x = g.x;
    y = g.y;
    updateMouse();

    camHandler.update();

    //Simulate box2d
    timeAccumulator += delta;
    // Clamps the backlog to 5 steps, about 0.083 s. For example, a 0.2 s frame still simulates
    // only 5 steps instead of 12.
    if (timeAccumulator > MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL)
      timeAccumulator = MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL;

    while (timeAccumulator >= UPDATE_INTERVAL) {
      timeAccumulator -= UPDATE_INTERVAL;
      world.step(UPDATE_INTERVAL, 4, 6);
    }
    world.clearForces();
    // The key acts only while g.backInputT is negative. Setting it to .5 makes a repeat on the
    // next frame fail this same check.
    if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
      g.backInputT = .5f;
      leave();
    }
    if (justTouched) {
      if (exitCirc.contains(x, y)) leave();
      else if (resetCirc.contains(x, y)) resetWarranted = true;
      else if (x > MENU_WIDTH) checkForMovableBlocks();
      else if (nextClrRect.contains(x, y)) updateColor(true);
      else if (prevClrRect.contains(x, y)) updateColor(false);
      // This loop is outside the else-if chain, so every new touch is also tested against the menu
      // rectangles. createBlock ignores the tap while a joint exists.
      for (int i = 0; i < menuBlockBounds.length; i++)
        if (menuBlockBounds[i].contains(x, y)) createBlock(i);

    }
    dragBlock();

    // The reset is deferred until after dragBlock, so a block dropped in the same frame is already
    // in blocks and is removed too.
    if (resetWarranted) reset();

    // hitBody is not cleared here. It is reset only when a touch lands in the play area, and pan
    // checks it.
    if (!isTouched && hitBody != null && mouseJoint != null) destroyMouseJoint();
  }

  void updateColor(boolean blnNext) {
    color += (blnNext) ? 1 : -1;
    // color cycles through 0 to 9. For example, prev from 0 gives -1, which wraps to 9 (CLRS[8]),
    // and next from 9 gives 10, which wraps to 0 (brown).
    if (color < 0) color = CLRS.length;
    if (color > CLRS.length) color = 0;
    if (color == 0) activeColor = BROWN_CLRS;
    else activeColor = CLRS;
  }

  QueryCallback callback =
          new QueryCallback() {
            @Override
            public boolean reportFixture(Fixture fixture) {
              // The AABB query returns candidates by bounding box only. testPoint confirms the
              // pointer is inside the shape, and returning false stops at the first real hit.
              if (fixture.testPoint(mouse.x, mouse.y)) {
                hitBody = fixture.getBody();
                return false;
              } else return true;
            }
          };

  private void checkForMovableBlocks() {
    if (mouseJoint != null) return;
    hitBody = null;
    world.QueryAABB(callback, mouse.x - .0001f, mouse.y - .0001f, mouse.x + .0001f, mouse.y + .0001f);

    // Static bodies (floor and walls) are rejected so they cannot be dragged.
    if (hitBody == mouseBody) hitBody = null;
    if (hitBody != null && hitBody.getType() == BodyDef.BodyType.StaticBody) {
      hitBody = null;
      return;
    }

    if (hitBody != null) {
      // Scaling the force by mass gives every block a similar pull. A 6 by 6 box at density 1.5
      // has mass 54, so its joint gets 54000.
      createMouseJoint(hitBody, hitBody.getMass() * 1000);
      hitBody.setAwake(true);
    }
  }

  private void destroyMouseJoint() {
    if (mouseJoint == null) return;
    world.destroyJoint(mouseJoint);
    mouseJoint = null;
  }

  private void updateMouse() {
    // Flips y against the screen height, then unprojects through an 800 by 480 viewport, giving
    // world units. The joint target follows the pointer every frame.
    mouse.set(x, Gdx.graphics.getHeight() - y, 0);
    cam.unproject(mouse, 0, 0, 800, 480);
    target.set(mouse.x, mouse.y);
    if (mouseJoint != null) mouseJoint.setTarget(target);
  }

  private void reset() {
    for (Block block : blocks) {
      // Only placed blocks have bodies, so the floor, walls, uiBody and mouseBody survive a reset.
      if (block.body != null) world.destroyBody(block.body);
    }
    blocks.clear();
    resetWarranted = false;
  }

  @Override
  public void load() {
    g.m.setOrientation(false);
    g.app = this;
    // The world is rebuilt on each load; dispose frees it together with the atlas.
    createBox2DWorld();
    loadTextures();
    Gdx.input.setInputProcessor(detector);
  }

  private void loadTextures() {
    atlas = new TextureAtlas(Gdx.files.internal("rooms/blocks/items.atlas"));
    menuR = atlas.findRegion("menu");
    menuLineR = atlas.findRegion("menuLine");
    floorR = atlas.findRegion("blockFloor");
    wallR = atlas.findRegion("blockWall");
    colorIconR = atlas.findRegion("blockColorIcon");
    Tools.loadArray(atlas, blockShapeR, "blockShape");
    Tools.loadArray(atlas, blockShapeWoodR, "blockShapeWood");
  }

  @Override
  public void dispose() {
    Gdx.input.setInputProcessor(null);
    world.dispose();
    blocks.clear();
    mouseJoint = null;
    blockBeingPlaced = null;
    uiBody = null;
    atlas.dispose();
  }

  @Override
  public void leave() {
    Gdx.input.setInputProcessor(null);
    g.appToLoad = g.appLoader;
    g.appTransition.start(Game.APP_TO_APP);
  }

  @Override
  public void draw() {
    b.setProjectionMatrix(camHandler.getCam().combined);
    b.begin();
    // Floor and wall tiles are drawn opaque. Four 80-unit wall tiles cover x from 0 to 320, past
    // the right wall at 250.
    b.disableBlending();
    b.draw(floorR, 0f, 0f, 250f, 21f);
    b.draw(wallR, 0f, 21f, 80f, 120f);
    b.draw(wallR, 80f, 21f, 80f, 120f);
    b.draw(wallR, 160f, 21f, 80f, 120f);
    b.draw(wallR, 240f, 21f, 80f, 120f);
    b.enableBlending();
    for (Block block : blocks) block.draw();
    b.end();

    if (DEBUG) box2Ddebug.render(world, camHandler.getCam().combined);

    // Switches the same batch to overlay pixels, matching exitCirc, resetCirc and the menu
    // rectangles.
    b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
    b.begin();
    drawBlockMenu();
    if (blockBeingPlaced != null)
      blockBeingPlaced.drawPlacing(x, y + yOffset);
    b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2,
            exitCirc.y - a.h(a.button_exitR) / 2);
    b.draw(a.button_restartR, resetCirc.x - a.w(a.button_restartR) / 2,
            resetCirc.y - a.h(a.button_restartR) / 2);
    b.end();
  }

  private void drawDebug() {
  }

  /**
   * Tap areas in overlay pixels, indexed by shape id. They are the icon areas, not the posX/posY
   * draw positions.
   */
  Rectangle[] menuBlockBounds = new Rectangle[]{
          new Rectangle(2, 304, 61, 62), new Rectangle(65, 368, 61, 62),
          new Rectangle(65, 238, 61, 62), new Rectangle(2, 238, 61, 62),
          new Rectangle(65, 304, 61, 62), new Rectangle(6, 57, 118, 47),
          new Rectangle(1, 106, 61, 129), new Rectangle(1, 0, 127, 56),
          new Rectangle(64, 106, 61, 129), new Rectangle(2, 367, 61, 62)
  };

  Rectangle nextClrRect = new Rectangle(80, 433, 47, 45),
          prevClrRect = new Rectangle(1, 433, 47, 45);

  private void drawBlockMenu() {
    b.draw(menuR, 0f, 0f);
    b.draw(menuLineR, 0f, 425f);
    m.drawTexture(colorIconR, 60f, 458f, .8f);
    m.drawTexture(a.arrowLeftR, 20f, 455f, .6f);
    m.drawTexture(a.arrowRightR, 100f, 455f, .6f);
    for (int i = 0; i < blockShapeR.length; i++) {
      // With color 0 every icon gets its own brown from shapeColor. Otherwise all icons share
      // CLRS[color - 1]. The tint is reset to white after each icon.
      TextureRegion r = (activeColor == BROWN_CLRS) ? blockShapeWoodR[i] : blockShapeR[i];
      float w = a.w(r);
      float h = a.h(r);
      float[] clr;
      if (color == 0) clr = activeColor[shapeColor[i]];
      else clr = activeColor[color - 1];
      b.setColor(clr[0] / 255f, clr[1] / 255f, clr[2] / 255f, 1f);
      b.draw(r, posX[i], posY[i], 0, 0, w, h, .5425f, .5425f, 0);
      b.setColor(1f, 1f, 1f, 1f);
    }
  }

  GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
      // Panning moves the camera only when the touch started right of the menu and nothing is
      // being carried or held. Screen pixels are scaled to overlay pixels, then to world units.
      // For example, a 100-pixel drag on a 1600-wide screen moves 100 * .5 * .1 = 5 units.
      if (Blocks.this.x > MENU_WIDTH && blockBeingPlaced == null && hitBody == null) {
        sclY = 480f / Gdx.graphics.getHeight();
        sclX = 800f / Gdx.graphics.getWidth();
        cam.position.x -= deltaX * sclX * SCL;
        cam.position.y += deltaY * sclY * SCL;
      }
      return false;
    }

  };

  Tweenable colorTween = new Tweenable();

  GestureDetector detector;

  /**
   * A placed or carried block. Its shape and palette are copied when it is built, so later color
   * changes leave it as it was.
   */
  class Block {

    Body body;
    float width, height;
    TextureRegion text;
    float[][] colorMatrix;
    int shape, simpleColor;
    boolean polygonShape;
    /**
     * Sizes in world units, indexed by shape id. For example, BEAM_V is 3 wide and 12 high.
     */
    final float HEIGHT[] = {6, 6, 6, 6, 6, 3, 12, 4.5f, 18, 5.8f},
            WIDTH[] = {6, 6, 6, 6, 6, 12, 3, 18, 4.5f, 6};

    Block(float x, float y, int i) {
      shape = i;
      width = WIDTH[i];
      height = HEIGHT[i];
      text = activeColor == BROWN_CLRS ? blockShapeWoodR[i] : blockShapeR[i];
      colorMatrix = activeColor;
      // simpleColor is -1 for brown, but it is read only when colorMatrix is CLRS.
      simpleColor = color - 1;
      polygonShape = (i == TRIANGLE_L || i == TRIANGLE_R ||
              i == BLUNT || i == POLYGON);
    }

    void createBody(float x, float y, float xV, float yV) {
      float h = y + height / 2f;
      BodyDef def = new BodyDef();
      def.type = BodyDef.BodyType.DynamicBody;
      // Polygon vertices run from a local origin of (0, 0) up to (6, 6), so the body origin is the
      // shape's lower-left corner. Shifting by half the texture size (in world units) centres it
      // on the drop point. Boxes and circles are already centred.
      def.position.set(x - ((polygonShape) ? a.w(text) / 2f * SCL : 0),
              h - ((polygonShape) ? a.h(text) / 2f * SCL : 0));
      body = world.createBody(def);
      PolygonShape polyShape = new PolygonShape();
      if (polygonShape) {
        polyShape.set(getVertices());
      } else polyShape.setAsBox(width / 2f, height / 2f);
      // Both shapes are built and one is chosen. Box2D copies the shape into the fixture, so
      // disposing both afterwards is fine.
      CircleShape cirShape = new CircleShape();
      cirShape.setRadius(width / 2f);
      FixtureDef fix = new FixtureDef();
      fix.shape = (shape == CIRCLE) ? cirShape : polyShape;
      fix.restitution = .2f;
      fix.density = 1.5f;
      fix.friction = .7f;
      body.createFixture(fix);

      polyShape.dispose();
      cirShape.dispose();

      body.setLinearVelocity(xV, yV);
    }

    /**
     * Local vertices in world units. The default case is reached only by shapes for which
     * polygonShape is false, and those never call this method.
     */
    private float[] getVertices() {
      switch (shape) {
        default:
          return null;
        case POLYGON:
          return new float[]{1.2f, 0f, 4.8f, 0f, 6f, 3.56f, 3f, 6f, 0f, 3.56f};
        case BLUNT:
          return new float[]{0f, 0f, 6f, 0f, 6f, 3.3f, 3f, 6f, 0f, 3.3f};
        case TRIANGLE_L:
          return new float[]{0f, 0f, 6f, 0f, 6f, 6f};
        case TRIANGLE_R:
          return new float[]{0f, 0f, 6f, 0f, 0f, 6f};
      }
    }

    void update(float delta) {
    }

    void draw() {
      if (colorMatrix == BROWN_CLRS) b.setColor(colorMatrix[shapeColor[shape]][0] / 255f,
              colorMatrix[shapeColor[shape]][1] / 255f, colorMatrix[shapeColor[shape]][2] / 255f, 1f);
      else b.setColor(colorMatrix[simpleColor][0] / 255f, colorMatrix[simpleColor][1] / 255f,
              colorMatrix[simpleColor][2] / 255f, 1f);
      // Polygons are drawn from the body origin with origin (0, 0), so the texture rotates about
      // the same lower-left corner as the fixture. Boxes and circles are drawn centred and rotate
      // about their middle.
      if (polygonShape) drawPolyTexture(text, body.getPosition().x, body.getPosition().y, width,
              height, body.getAngle() * MathUtils.radiansToDegrees);
      else drawTexture(text, body.getPosition().x, body.getPosition().y, width, height,
              body.getAngle() * MathUtils.radiansToDegrees);
      b.setColor(1f, 1f, 1f, 1f);
    }

    void drawPlacing(float x, float y) {
      // height is in world units, so dividing by SCL gives pixels. For example, BEAM_V's 12 units
      // becomes a 60-pixel half-height lift.
      float h = y + height / 2f / SCL;
      if (colorMatrix == BROWN_CLRS) b.setColor(colorMatrix[shapeColor[shape]][0] / 255f,
              colorMatrix[shapeColor[shape]][1] / 255f, colorMatrix[shapeColor[shape]][2] / 255f, .7f);
      else b.setColor(colorMatrix[simpleColor][0] / 255f, colorMatrix[simpleColor][1] / 255f,
              colorMatrix[simpleColor][2] / 255f, .7f);
      if (polygonShape) drawPolyTexture(text, x - a.w(text) / 2f,
              h - a.h(text) / 2f, a.w(text), a.h(text), 0);
      else drawTexture(text, x, h, a.w(text), a.h(text), 0);

      b.setColor(1f, 1f, 1f, 1f);
    }

    private void drawPolyTexture(TextureRegion r, float x, float y, float w,
                                 float h, float rotation) {
      // The 1.01 scale draws the texture one percent larger than the body.
      b.draw(r, x, y, 0f, 0f, w, h, 1.01f, 1.01f, rotation);
    }

    void drawTexture(TextureRegion text, float x, float y, float w, float h, float rotation) {
      b.draw(text, x - w / 2f, y - h / 2f, w / 2f, h / 2f, w, h, 1.01f, 1.01f, rotation);
    }
  }
}
