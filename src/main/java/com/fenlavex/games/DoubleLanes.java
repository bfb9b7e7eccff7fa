/*
 * A two-lane-pair dodging minigame in which each half of the screen holds one car that a tap
 * toggles between that half's two lanes. Each frame, update reads the shared touch state. While
 * assets are still loading it only advances the loader. Otherwise, unless crashed or showing
 * instructions, it scrolls the background, spawns and moves obstacle/coin pairs, and eases cars
 * toward their target x. An obstacle hit saves the record and starts a transition whose listener
 * calls reset, which requires the car textures loaded in updateAssets.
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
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

public class DoubleLanes extends AppHandler{
	static final String RecordKey = "DoubleLanes_record";
	static final int WIDTH = 480, HEIGHT = 800,
			MUSIC = 3;
	static final float CAR_Y = 120;
	static final String folder = "doubleLanes";
	/**
	 * Static but not final tuning values; spawn distances are in roadSpeed units, decremented once
	 * per frame.
	 */
	static float SECONDS_TO_SWITCH_LANE = 0.1f,
			MIN_OBJ_DISTANCE = 420f, OBJ_DISTANCE_VARIANCE = 180f, COIN_SPAWN_VARIANCE = 80f;



	/**
	 * street0 and street1 are the y offsets of two stacked background copies kept HEIGHT apart so
	 * the road appears continuous.
	 */
	float delta, roadSpeed, roadVelocity, street0 = 0, street1 = HEIGHT;
	boolean crashed, gameOver, isTouched, justTouched, instructions;
	/**
	 * Countdowns until the next spawn on each half; a spawn happens once one drops below zero.
	 */
	float x, y, instrAlpha, distanceSpawnLeftRoadObject, distanceSpawnRightRoadObject;

	Rectangle[] carBounds = new Rectangle[2];
	int[] carLane = new int[2];
	float[] targetCarX = new float[2];
	/**
	 * leftLaneSame and rightLaneSame count consecutive spawns repeating the previous lane on that
	 * half.
	 */
	int score, lastLeftLane, lastRightLane, leftLaneSame, rightLaneSame;

	CoinManager coinManager;
	Transition transition;
	AssetManager manager;
	OrthographicCamera cam;
	TextureRegion[] carR = new TextureRegion[2];
	TextureRegion[] obstacleR = new TextureRegion[2];
	TextureRegion backgroundR, instructionsR;
	Sound crashS, swipeS;
	Array<RoadObject> roadObjects = new Array<RoadObject>();
	int record;
	ShapeRenderer debug;
	Circle playCirc  = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);

	public DoubleLanes(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		record = prefs.getInteger(RecordKey);

		for(int i = 0; i < 2; i++) carBounds[i] = new Rectangle();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;



		// Nothing below may run before the textures and sounds are fetched, since reset and
		// drawing use them.
		if(loadingAssets){updateAssets(); return;}
		transition.update(delta);

		// Gameplay freezes while crashed or while instructions are up, but the transition and the
		// instruction fade keep running.
		if(!crashed && !instructions){
			updateRoads();
			updateObstacles();
			updateCarPosition();
			updateInput();
			coinManager.update(delta);
		}

		if(justTouched && exitCirc.contains(x, y) && !instructions) leave();

		updateInstructions();
	}

	private void updateInput() {
		if(justTouched && !exitCirc.contains(x, y)){
			// x beyond 240 (half of WIDTH) steers car 1 between lanes 2 and 3; e.g. going to lane
			// 3 aims its left edge at 420 minus half the car width.
			if(x > 240){
				g.playSound(swipeS, 0.4f);
				carLane[1] = (carLane[1] == 2 ? 3 : 2);
				targetCarX[1] = getLaneCenter(carLane[1]) - a.w(carR[1])/2;
			}else {
				g.playSound(swipeS, 0.4f);
				carLane[0] = carLane[0] == 0 ? 1 : 0;
				targetCarX[0] = getLaneCenter(carLane[0]) - a.w(carR[0])/2;
			}
		}
	}

	private void updateObstacles() {
		//spawn items on the left side

		distanceSpawnLeftRoadObject -= roadSpeed;
		distanceSpawnRightRoadObject -= roadSpeed;
		// Each spawn adds an obstacle at y 1000, above the 800-high screen, plus a coin in the
		// other lane of the same half.
		if(distanceSpawnLeftRoadObject < 0){
			int random = MathUtils.random(1);
			// The counter hits 1 on the first repeat, so a left obstacle never lands in the same
			// lane twice running; in effect the left side alternates lanes.
			if(random == lastLeftLane){
				//force it to be different
				leftLaneSame++;
				if(leftLaneSame == 1){
					//force it to switch lanes
					random = random == 1 ? 0 : 1;
					leftLaneSame = 0;
				}
			}else {
				leftLaneSame = 0;
			}

			lastLeftLane = random;
			roadObjects.add(new RoadObject(random, 1000, false));
			// The coin starts between 820 and 980, so it is always below the obstacle it pairs
			// with.
			roadObjects.add(new RoadObject(random == 1 ? 0 : 1, 900 + MathUtils.random(-COIN_SPAWN_VARIANCE, COIN_SPAWN_VARIANCE), true));
			// Next left spawn comes after 420 to 600 units of roadSpeed.
			distanceSpawnLeftRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
		}

		if(distanceSpawnRightRoadObject < 0){
			// lastRightLane starts at 0, outside 2..3, so the first right spawn never counts as a
			// repeat.
			int random = MathUtils.random(2, 3);
			if(random == lastRightLane){
				//count repeats of the same lane
				rightLaneSame++;
				// Repeats are allowed once: lane 2, 2, then a third 2 becomes 3 and the counter
				// resets.
				if(rightLaneSame == 2){
					//force it to switch lanes
					random = random == 2 ? 3 : 2;
					rightLaneSame = 0;
				}
			}else {
				rightLaneSame = 0;
			}

			lastRightLane = random;
			roadObjects.add(new RoadObject(random, 1000, false));
			roadObjects.add(new RoadObject(random == 2 ? 3 : 2, 900 + MathUtils.random(-COIN_SPAWN_VARIANCE, COIN_SPAWN_VARIANCE), true));
			distanceSpawnRightRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
		}



		// Iterating backwards keeps removeIndex from skipping the element that shifts into the
		// removed slot.
		for(int i = roadObjects.size - 1; i >= 0; i--){
			RoadObject item = roadObjects.get(i);
			item.update();
			if(item.outOfBounds) roadObjects.removeIndex(i);
		}
	}

	void updateRoads(){
		//Update road speed
		if(roadSpeed < 5){
			roadSpeed += delta *4;
		}else if(roadSpeed < 8){
			roadSpeed += delta *0.08f;
		}

		//Update road, scroll
		roadVelocity = MathUtils.round(delta*60* roadSpeed);
		street0 -= roadVelocity;
		street1 -= roadVelocity;

		//Fake looping
		if(street0 <= -HEIGHT) street0 += HEIGHT*2;
		if(street1 <= -HEIGHT) street1 += HEIGHT*2;
	}

	void updateCarPosition(){
		for(int i = 0; i < 2; i++) {
			if (carBounds[i].x > targetCarX[i]) {
				// 120 divided by 0.1 gives 1200 px per second, so a 120-px lane change takes 0.1
				// s; the clamp stops the car overshooting and jittering around the target.
				carBounds[i].x -= delta * 120 / SECONDS_TO_SWITCH_LANE;
				if (carBounds[i].x < targetCarX[i]) carBounds[i].x = targetCarX[i];
			}

			if (carBounds[i].x < targetCarX[i]) {
				carBounds[i].x += delta * 120 / SECONDS_TO_SWITCH_LANE;
				if (carBounds[i].x > targetCarX[i]) carBounds[i].x = targetCarX[i];
			}
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The background is opaque, so it is drawn without blending at whole-pixel y.
		b.disableBlending();
		b.draw(backgroundR, 0, (int) street0);
		b.draw(backgroundR, 0, (int) street1);
		b.enableBlending();

		for(RoadObject item : roadObjects) item.draw();

		// Passes the car's center x, and CAR_Y as center y, matching how reset derives bounds.y
		// from CAR_Y minus half the height.
		for(int i = 0; i < 2; i++) m.drawTexture(carR[i], carBounds[i].x+a.w(carR[i])/2, CAR_Y);

		// A 6-px black divider centered on x 240 separates the two car halves.
		b.draw(a.blackR, WIDTH/2-3, 0, 6, HEIGHT);

		coinManager.draw();
		drawDefaultUI();

		drawInstructions();


		b.end();
		// Drawn after b.end because it opens its own batch after drawing the transition.
		drawGameOver();


	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);



		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	/**
	 * The instruction overlay fades at 2 per second, so about half a second each way.
	 */
	void updateInstructions(){
		if(instructions){
			if(instrAlpha < 1){
				instrAlpha += delta*2;
				if(instrAlpha > 1) instrAlpha = 1;
			}
		}

		if(!instructions){
			if(instrAlpha > 0){
				instrAlpha -= delta*2;
				if(instrAlpha < 0) instrAlpha = 0;
			}
		}

		// Buttons only respond when the overlay is nearly opaque, so taps during a fade are
		// ignored.
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			}else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset(){
		// Both cars use car 0's texture height for vertical placement.
		for(int i = 0; i < 2; i++) carBounds[i].y = CAR_Y - a.h(carR[0])/2;
		score = 0;
		gameOver = crashed = false;
		roadSpeed = 0;
		roadObjects.clear();
		coinManager.clear();
		distanceSpawnLeftRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
		distanceSpawnRightRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);

		// Car 0 starts in lane 0 (center 60), car 1 in lane 2 (center 300), with targets equal to
		// the start so nothing moves.
		carLane[0] = 0;
		carLane[1] = 2;
		carBounds[1].x = getLaneCenter(2) - a.w(carR[1])/2;
		carBounds[0].x = getLaneCenter(carLane[0])-a.w(carR[0])/2;
		targetCarX[0] = carBounds[0].x;
		targetCarX[1] = carBounds[1].x;
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// Instructions are shown at full opacity on every entry.
		instrAlpha = 1;
		instructions = true;

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/background.png", Texture.class);
		manager.load("games/"+folder+"/carCrash.mp3", Sound.class);
		manager.load("games/"+folder+"/swipe.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update returns true only once every queued asset is loaded, so the get calls
		// below cannot fail on a missing asset.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);

			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			crashS = manager.get("games/"+folder+"/carCrash.mp3", Sound.class);
			swipeS = manager.get("games/"+folder+"/swipe.mp3", Sound.class);
			backgroundR = new TextureRegion(manager.get("games/"+folder+"/background.png", Texture.class));
			instructionsR = atlas.findRegion("instructions");

			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, obstacleR, "obstacle");
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void onAssetsLoaded() {
		reset();
		// Sizing after reset is fine because reset places cars from texture widths, not from
		// bounds sizes.
		for(int i = 0; i < 2; i++) carBounds[i].setSize(carR[i].getRegionWidth(), carR[i].getRegionHeight());
	}

	private void gameOver(){
		if(score > record) {
			record = score;
			prefs.putInteger(RecordKey, record);
		}

		g.playSound(crashS);
		crashed = gameOver = true;
		// When this transition finishes, the listener's reset clears crashed and gameOver and
		// restarts the run.
		transition.start(0);
	}

	float getLaneCenter(int index){
		// Four lanes 120 px wide across the 480-px screen, with centers at 60, 180, 300 and 420.
		return 60+(index*120);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int code) {
			reset();
		}
	};

    private void drawGameOver() {
        transition.draw();
		if(gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}
    }

	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1-instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 272);

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record+ ")", 50, 602);
	}

	void drawInstructions(){
		if(instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f*instrAlpha);

		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha around its own center, so the panel grows as it fades in.
		b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);

	}

	/**
	 * A single obstacle or coin that scrolls with the road and checks itself against both cars
	 * every update.
	 */
	class RoadObject{
		TextureRegion texture;
		int lane;
		Rectangle bounds;
		boolean isCoin, outOfBounds, collected;

		RoadObject(int lane, float initialY, boolean isCoin){
			this.lane = lane;
			this.isCoin = isCoin;
			texture = isCoin ? a.coinR[0] : obstacleR[MathUtils.random(1)];

			//left edge that centers this item in the lane
			float x = getLaneCenter(lane) - a.w(texture)/2;

			// The hitbox is 80% of the sprite width and 70% of its height, inset 10% and 15%, so
			// edge grazes don't count.
			bounds = new Rectangle(x+a.w(texture)*0.10f, initialY+a.h(texture)*0.15f, a.w(texture)*0.8f, a.h(texture)*0.7f);
		}

		void update(){
			bounds.y -= roadVelocity;

			for(int i = 0; i < 2; i++) {
				if (Intersector.overlaps(bounds, carBounds[i])) {
					if (isCoin) {
						// A coin stays in the list after collection, so this flag stops it paying
						// out again on later overlapping frames.
						if (!collected) {
							score++;
							g.addCoins(5);
							g.playSound(a.coinS);
							collected = true;
							coinManager.addCoins(5, bounds.x + a.w(texture) / 2, bounds.y + a.h(texture) / 2);
						}
					} else {
						gameOver();
					}
				}
			}

			// Flagged once 150 px below the screen bottom; updateObstacles then removes it.
			if(bounds.y < -150) outOfBounds = true;
		}

		void draw(){
			// Collected coins keep moving but are no longer drawn.
			if(!collected) m.drawTexture(texture, bounds.x+bounds.getWidth()/2, bounds.y+bounds.getHeight()/2);
		}
	}
}
