/*
 * Runs a side-scrolling race between the player and three computer-controlled runners on a
 * randomly chosen Tiled map. load starts asynchronous asset loading, and update polls it until it
 * finishes. onAssetsLoaded then builds the first race through loadTiledMap, which reads the map's
 * named tile layers and creates one game object per rectangle on its objects layer. Each later
 * frame, update advances input, the player, the dummies with their controllers and the objects,
 * then moves the camera toward the player. draw paints the world through the camera and the HUD in
 * fixed 800 by 480 screen space; when restartT runs out, the transition's listener loads a new
 * random map.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.rooms.funrun.objects.Chest;
import com.fenlavex.rooms.funrun.objects.Goal;
import com.fenlavex.rooms.funrun.objects.Powerup;
import com.fenlavex.rooms.funrun.objects.Respawn;
import com.fenlavex.rooms.funrun.objects.Spawn;
import com.fenlavex.rooms.funrun.objects.Spring;
import com.fenlavex.rooms.funrun.objects.Trap;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class FunRun extends AppHandler {

	protected static final String folder = "funrun"; 
	static final int MAPS_MADE = 8;
	static final int MUSIC = 7;
	static final float PET_SCALE = 0.3f;
	
	/**
	 * Powerup ids 0 to 3; powerupR has one slot per id, and draw indexes it with
	 * player.currentPowerup.
	 */
	public static final int WELLINGTON = 0;
	public static final int BANANA = 1;
	public static final int SPEED = 2;
	public static final int DUCK = 3;
	
	// player run speed
	public static final float RUN_SPEED = 260;
	public static final float BOOST_SPEED = 320;
	public static final float JUMP_VEL = 500;
	
	// item textures
	public TextureRegion pvpDisconnectR;
	public TextureRegion pvpConnectR;
	public TextureRegion pvpRandomR;
	public TextureRegion pvpFriendR;
	public TextureRegion shieldR;
	public TextureRegion globeR;
	public TextureRegion magnifyGlassR;
	public TextureRegion backgroundR;
	public TextureRegion powerupPickupR;
	public TextureRegion powerupButtonR;
	public TextureRegion spikesR;
	public TextureRegion springR;
	public TextureRegion springTopR;
	public TextureRegion flagPoleR;
	public TextureRegion flagR;
	public TextureRegion prizeSignR;
	public TextureRegion chestClosedR;	
	public TextureRegion chestOpenBackR;
	public TextureRegion chestOpenFrontR;
	public TextureRegion goalR;
	
	public TextureRegion[] powerupR = new TextureRegion[4];
	public TextureRegion[] stunnedR = new TextureRegion[3];
	public TextureRegion[] crashR = new TextureRegion[5];
	
	// sounds
	public Sound hitS;
	public Sound springS;
	public Sound jumpS;
	public Sound victoryS;
	public Sound itemHitS;
	public Sound respawnS;
	public Sound speedS;
	public Sound wellingtonS;
	public Sound duckS;
	
	// input 
	public boolean isTouched;
	public boolean justTouched;
	float x, y;
	
	OrthographicCamera cam;
	CamHandler camHandler;
	OrthogonalTiledMapRenderer mapRenderer;
	
	public TiledMap map;
	public TiledMapTileLayer groundLayer;
	public TiledMapTileLayer backgroundLayer;
	public TiledMapTileLayer foregroundLayer;
	
	public TiledHelper th;
	
	// exit button
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Transition transition;
	
	public String victoryText;
	float restartT;
	
	Goal goal;
	ShapeRenderer debug;
	
	// enabling movement
	float startCountdown;
	float startCountdownSize;
	
	public Player player;
	Input input;
	
	/**
	 * Cleared on every map load together with inputEvent and objects, so each race starts without
	 * the previous race's entries.
	 */
	public Array<Integer> runsBeingUsed = new Array<Integer>();
	public Array<InputEvent> inputEvent = new Array<InputEvent>();
	
	/**
	 * Filled in the constructor with three dummies, each at the same index as its controller;
	 * loadTiledMap's reset loop relies on that pairing.
	 */
	public Array<Dummy> dummies = new Array<Dummy>();
	public Array<DummyController> dummyControllers = new Array<DummyController>();
	public Array<BaseObject> objects = new Array<BaseObject>();
	Color countdownClr = new Color();
	String countdownStr;
	MapLayer objectLayer;
	AssetManager manager;

	int mapLevel;
	float delta;
	
	/**
	 * Builds everything that survives between races: the camera, the player, three dummy and
	 * controller pairs, and the Input object. Input is created last, after the player and dummies
	 * exist.
	 */
	public FunRun(final Game game) {
		super(game);
		manager = game.appLoader.manager;
		transition = new Transition(game);
		// The restart path ends here: updateRestart starts the transition, and once it finishes, a
		// fresh random map is loaded.
		transition.setListener(new TransitionListener() {
			
			@Override
			public void transitionDone(int id) {
				loadNewGame();
			}
		});
		landscape = true;
		cam = new OrthographicCamera();
		// The world camera uses an 800 by 480 view, the same size draw uses for the screen-space
		// passes.
		cam.setToOrtho(false, 800, 480);
		camHandler = new CamHandler(cam, true);
		
		th = new TiledHelper();
		debug = m.shapeRenderer;
		
		player = new Player(game, this, th);
		
		for (int i = 0; i < 3; i++) {
			dummies.add(new Dummy(game, this));
			dummyControllers.add(new DummyController(game, this, dummies.get(i)));
			dummies.get(i).setController(dummyControllers.get(i));
		}
		
		input = new Input(game, this);
	}
	
	void loadNewGame() {		
		// MathUtils.random(7) returns 0 to 7 inclusive, so one of map0.tmx through map7.tmx is
		// loaded.
		loadTiledMap(MathUtils.random(MUSIC));			
	}

	@Override
	public void update(float delta) {
		
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		
		// Nothing below runs until every asset has arrived, because the regions and sounds they
		// use are still null until then.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		// The back key only counts while g.backInputT is below zero; setting it to 0.5 after
		// leaving stops one press from acting twice.
		if ((justTouched && exitCirc.contains(x, y)) || (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0)) {
			leave();
			g.backInputT = 0.5f;
			return;
		}
		
		updateRestart();
		updateStart();
				
		input.update(x, y, delta);
		player.update(delta);
		
		transition.update(delta);
		
		for (Dummy dummy : dummies) dummy.update(delta);
		for (DummyController controller : dummyControllers) controller.update(delta);
		
		// Walks backwards so that removeIndex on an inactive object does not shift the elements
		// still to be visited.
		for (int i = objects.size-1; i >= 0; i--) {
			BaseObject object = objects.get(i);
			object.update(delta);
			
			if (!object.active) {
				objects.removeIndex(i);
			}
		}
		
		updateCameraTarget(false);
	}
	
	private void updateRestart() {
		// A zero or negative restartT means no restart is pending; the transition starts once, on
		// the frame the timer crosses zero.
		if (restartT > 0) {
			restartT -= delta;
			
			if (restartT <= 0)
				transition.start();
		}
	}
	
	private void updateStart() {
		// With startCountdown at 4 after a map load, movement is enabled once it reaches 0, about
		// four seconds later. The movementDisabled check stops the controllers from being started
		// again during the remaining two seconds.
		if (startCountdown > -2) {
			startCountdown -= delta;
			if (startCountdown <= 0) {
				if (player.movementDisabled) {
					player.enableMovement();
					for (int i = 0; i < dummyControllers.size; i++)
						dummyControllers.get(i).start();
				}
			}
		}
	}

	@Override
	public void load() {
		
		g.m.setOrientation(false);
		
		g.app = this;
		// The pet is handed to the player on every entry, before the assets and the map are
		// loaded.
		player.pet = g.pet;

		loadAssets();
	}
	
	private void loadAssets() {
		// Setting this flag makes update call updateAssets each frame instead of running the race.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
				
		manager.load("funrun/items.atlas", TextureAtlas.class);
		manager.load("funrun/hit.mp3", Sound.class);
		manager.load("funrun/spring.mp3", Sound.class);
		manager.load("funrun/jump.mp3", Sound.class);
		manager.load("funrun/victory.mp3", Sound.class);
		manager.load("funrun/itemHit.mp3", Sound.class);
		manager.load("funrun/respawn.mp3", Sound.class);
		manager.load("funrun/speed.mp3", Sound.class);
		manager.load("funrun/wellington.mp3", Sound.class);
		manager.load("funrun/duck.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true only when every queued asset has finished, so the lookups
		// below run on a single frame.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get("funrun/items.atlas", TextureAtlas.class);
			
			player.loadParticles();
			for (int i = 0; i < dummies.size; i++)
				dummies.get(i).loadParticles();
			
			pvpDisconnectR = atlas.findRegion("pvpDisconnect");
			pvpConnectR = atlas.findRegion("pvpConnect");
			pvpRandomR = atlas.findRegion("pvpRandom");
			pvpFriendR = atlas.findRegion("pvpFriend");
			
			shieldR = atlas.findRegion("shield");
			globeR = atlas.findRegion("globe");
			magnifyGlassR = atlas.findRegion("magnifyGlass");
			backgroundR = atlas.findRegion("background");
			powerupPickupR = atlas.findRegion("powerupPickup");
			powerupButtonR = atlas.findRegion("powerupButton");
			spikesR = atlas.findRegion("spikes");
			springR = atlas.findRegion("spring");
			springTopR = atlas.findRegion("springTop");
			flagR = atlas.findRegion("flag");
			flagPoleR = atlas.findRegion("flagPole");
			prizeSignR = atlas.findRegion("prizeSign");
			chestClosedR = atlas.findRegion("chestClosed");
			chestOpenBackR = atlas.findRegion("chestOpenBack");
			chestOpenFrontR = atlas.findRegion("chestOpenFront");
			goalR = atlas.findRegion("goal");
			
			hitS = manager.get("funrun/hit.mp3", Sound.class);
			springS = manager.get("funrun/spring.mp3", Sound.class);
			jumpS = manager.get("funrun/jump.mp3", Sound.class);
			victoryS = manager.get("funrun/victory.mp3", Sound.class);
			itemHitS = manager.get("funrun/itemHit.mp3", Sound.class);
			respawnS = manager.get("funrun/respawn.mp3", Sound.class);
			speedS = manager.get("funrun/speed.mp3", Sound.class);
			wellingtonS = manager.get("funrun/wellington.mp3", Sound.class);
			duckS = manager.get("funrun/duck.mp3", Sound.class);
			
			Tools.loadArray(atlas, powerupR, "powerup");
			Tools.loadArray(atlas, crashR, "crash");
			Tools.loadArray(atlas, stunnedR, "stunned");
						
			// Cleared before onAssetsLoaded so that the next update runs the race instead of
			// polling the manager again.
			loadingAssets = false;				
			
			onAssetsLoaded();
		}		
	}

	void onAssetsLoaded() {
		g.pet.setAnimation("idle0", true);
		g.pet.setSize(0.6f);
		// The map load resets the player and the dummies, so it has to come after their particles
		// are loaded above.
		loadTiledMap(MathUtils.random(MUSIC));
		
		for (Dummy dummy : dummies)
			dummy.load();
		
		// Both pointers start at -1, meaning no touch is yet assigned to either side.
		input.rightPointer = -1;
		input.leftPointer = -1;
		
		input.postConstruct();
	}

	public void loadTiledMap(int level) {
		// Only the previous map is disposed; the renderer below is kept and pointed at the new
		// map.
		if (map != null) map.dispose();
		
		String mapPath = "funrun/maps/map" + level + ".tmx";
		map = new TmxMapLoader().load(mapPath);
				
		mapLevel = level;
		
		victoryText = null;
		if (mapRenderer == null)
			mapRenderer = new OrthogonalTiledMapRenderer(map);
		else {
			mapRenderer.setMap(map);
		}
				
		// Layers are looked up by name; a missing layer gives null, which drawLayer skips. The
		// ground layer is needed, though, for collision and the camera limits.
		backgroundLayer = (TiledMapTileLayer) map.getLayers().get("background");
		groundLayer = (TiledMapTileLayer) map.getLayers().get("ground");
		foregroundLayer = (TiledMapTileLayer) map.getLayers().get("foreground");
		
		objectLayer = map.getLayers().get("objects");
		
		th.setMapLayer(groundLayer);
		inputEvent.clear();
		objects.clear();
		
		// Only rectangle objects count, and each is placed by its bottom centre. For a rectangle
		// at x 100, width 40 and y 64, the object sits at 120, 64.
		for (MapObject item : objectLayer.getObjects()) {
			if (item instanceof RectangleMapObject) {
				final String OBJECT_TYPE = item.getName();
				MapProperties prop = item.getProperties();
				
				Rectangle rect = ((RectangleMapObject) item).getRectangle();
				float x = rect.x + rect.width/2;
				float y = rect.y;
				
				// The spawn places the player and every dummy on the same 50 by 55 box centred on
				// the point; for a spawn at x 120, the box starts at x 95.
				if (OBJECT_TYPE.equals("spawn")) {					
					player.spawnLocation.set(x, y);
					player.bounds.set(x-25, y, 50, 55);
					for (int i = 0; i < dummies.size; i++) {
						dummies.get(i).bounds.set(x-25, y, 50, 55);
						dummies.get(i).spawnLocation.set(x, y);							
					}
					
					objects.add(new Spawn(this, x, y));
				}
				
				else if (OBJECT_TYPE.equals("jump")) {
					// Every jump object needs an integer force property: MapProperties.get returns
					// null when the key is absent, and unboxing that null throws.
					int force = prop.get("force", Integer.class);
					
					objects.add(new Spring(this, x, y, force));
				}
				
				else if (OBJECT_TYPE.equals("trap")) {					
					objects.add(new Trap(this, x, y));
				}
				
				else if (OBJECT_TYPE.equals("respawn")) {
					int id = prop.get("id", Integer.class);
					objects.add(new Respawn(this, x, y, id));
				}
				
				else if (OBJECT_TYPE.equals("powerup")) {
					objects.add(new Powerup(this, x, y));
				}
				
				else if (OBJECT_TYPE.equals("goal")) {
					boolean chestLeftSide = prop.get("chestLeftSide", Boolean.class);
					// If the map has several goal objects, the goal field keeps the last one read.
					objects.add(goal = new Goal(this, x, y, chestLeftSide));
				}
				
				else if (OBJECT_TYPE.equals("chest")) {
					objects.add(new Chest(this, x, y));
				}
			}
		}
		
		updateCameraTarget(true);
		// The camera limits cover the ground layer in pixels; for example, 100 tiles of 32 pixels
		// gives a width of 3200.
		camHandler.setScreenLimits(0, groundLayer.getWidth() * groundLayer.getTileWidth(), 0,
				groundLayer.getHeight() * groundLayer.getTileHeight());
		
		runsBeingUsed.clear();
		// Four seconds of countdown: Ready for three, Set for one, then GO.
		startCountdown = 4;
		startCountdownSize = 0;
		// A restart still pending from a race that was left after its finish is dropped.
		restartT = 0;
		
		player.reset();
		for (int i = 0; i < dummies.size; i++) {
			dummies.get(i).reset();
			// Each controller receives the level number, so it can load that map's data for its
			// dummy.
			dummyControllers.get(i).loadLevelData(level);
		}
	}

	private void updateCameraTarget(boolean instant) {
		// The camera aims at the player's horizontal centre and 80 units above the player's feet.
		float maxX = player.bounds.x + player.bounds.width/2;
		float maxY = player.bounds.y + 80;
		
		// loadTiledMap passes true so the camera is set straight onto the new spawn; each frame,
		// update passes false and only sets the target.
		if (instant) camHandler.setValues(maxX, maxY, 1.3f);
		else camHandler.setTarget(maxX, maxY, 1.3f);
		camHandler.update();
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		map.dispose();
		mapRenderer.dispose();
		// Nulling the renderer makes the next loadTiledMap create a new one instead of calling
		// setMap on a disposed renderer.
		mapRenderer = null;
		// Unloads every asset held by the manager, so load must queue the atlas and sounds again
		// before the next race.
		manager.clear();
		
		for (Dummy dummy : dummies)
			dummy.dispose();
	}

	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		
		// fromTown is cleared here, so the next leave goes to g.appLoader unless the flag is set
		// again.
		if (fromTown) {
			fromTown = false;
			g.appToLoad = g.town;
		} else
			g.appToLoad = g.appLoader;
		
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void draw() {
		// The background is drawn opaque in screen space, with blending off, before anything else,
		// so the world layers cover it.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.disableBlending();
		b.begin();
		b.draw(backgroundR, 0, 0);
		b.end();
		b.enableBlending();
		
		camHandler.getCam().update();
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.setColor(Color.WHITE);
		
		mapRenderer.setView(camHandler.getCam());
		// The foreground tile layer is drawn before the objects and runners, so they appear on top
		// of it.
		drawLayer(backgroundLayer);
		drawLayer(groundLayer);
		drawLayer(foregroundLayer);
		
		b.begin();
		
		// objects behind the runners
		for (BaseObject object : objects) {
			if (object.drawOrder == 0)
				object.draw();
		}
		
		for (int i = 0; i < dummies.size; i++)
			dummies.get(i).draw();
		player.draw();
		
		// objects in front of the runners
		for (BaseObject object : objects) {
			if (object.drawOrder == 1)
				object.draw();
		}
		
		b.end();
		
		// The HUD returns to fixed 800 by 480 coordinates, so it does not move with the camera.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, -47);
		
		input.draw();
		
		drawVictoryText();
		drawStartCountdown();
		
		// A negative currentPowerup means the player holds nothing, and the icon is hidden once
		// the player is in the goal.
		if (player.currentPowerup >= 0 && !player.inGoal) {
			// While cyclePowerT is positive, the icon is drawn at 30 percent alpha; the colour is
			// set back to white afterwards.
			if (player.cyclePowerT > 0)
				b.setColor(1, 1, 1, 0.3f);
			m.drawTexture(powerupR[player.currentPowerup], input.powerupCirc.x, input.powerupCirc.y);
			b.setColor(Color.WHITE);
		}
		
		b.end();

		// The transition is drawn after the batch has ended, so it covers the world and the HUD.
		transition.draw();
	}	
	
	private void drawVictoryText() {
		if (victoryText == null)
			return;
		
		a.font.setColor(Color.GREEN);
		a.font.getData().setScale(1);
		// Draws the text centred across the full 800-unit width at height 270, without wrapping.
		a.font.draw(b, victoryText, 0, 270, 800, 1, false);
	}

	private void drawStartCountdown() {
		if (startCountdown <= -2)
			return;

		// Each phase grows its text from zero. Ready grows by delta up to 0.7, Set grows three
		// times as fast, and GO grows four times as fast up to 0.9. The reference checks against
		// Color.RED and Color.YELLOW detect the first frame of a new phase and reset the size.
		if (startCountdown > 1) {
			if (startCountdownSize < 0.7f)
				startCountdownSize += delta;
			countdownClr = Color.RED;
			countdownStr = "Ready..";
		}

		if (startCountdown > 0 && startCountdown <= 1) {
			if (countdownClr == Color.RED)
				startCountdownSize = 0;
			if (startCountdownSize < 0.7f)
				startCountdownSize += delta * 3;
			countdownClr = Color.YELLOW;
			countdownStr = "Set..";
		}

		else if (startCountdown <= 0) {
			if (countdownClr == Color.YELLOW)
				startCountdownSize = 0;
			if (startCountdownSize < 0.9f)
				startCountdownSize += delta * 4;
			countdownClr = Color.GREEN;
			countdownStr = "GO !!";
		}

		if (startCountdownSize > 0) {
			a.font.setColor(countdownClr);
			a.font.getData().setScale(startCountdownSize);
			a.font.draw(b, countdownStr, 0, 270, 800, 1, false);	
		}
		
		// The font colour is set back to white, so later text is not drawn in the countdown
		// colour.
		a.font.setColor(Color.WHITE);
	}

	/**
	 * Accepts any number of layers and skips null ones, so a map without a background or
	 * foreground layer still draws.
	 */
	private void drawLayer(TiledMapTileLayer... groundLayer) {
		mapRenderer.getBatch().begin();
		
		for (int i = 0; i < groundLayer.length; i++) {
			TiledMapTileLayer layer = groundLayer[i]; 
			if (layer != null)
				mapRenderer.renderTileLayer(layer);
		}
		mapRenderer.getBatch().end();
	}

	public void drawDebug() {
		// Blending is turned on so that the half-transparent red fill over the player's bounds
		// shows what lies underneath.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		
		// draw player
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	public void printInput() {
		// Prints the input events recorded for the current map; inputEvent is cleared on each map
		// load, so only this level's events appear between the markers.
		System.out.println("fr_input: -- LEVEL: " + mapLevel + " --");
		for (int i = 0; i < inputEvent.size; i++) {
			InputEvent e = inputEvent.get(i);
			System.out.println("fr_input: " + e.event+", " + e.timeStamp);
		}
		System.out.println("fr_input: -- END OF LEVEL --");
	}
}
