/*
 * Runs a crate-dodging minigame on a 480 by 800 camera: crates and coins drop into six 80-pixel
 * columns, the pet walks toward touches, climbs crates it bumps into, and the round ends when a
 * falling crate hits the area above its head. Each update snapshots input, advances timers, spawns
 * crates on a shrinking cooldown, eases height toward heightTarget to scroll the world, then moves
 * the pet, crates and coins; draw adds height to each y. load must run first: it resets state and
 * queues the atlas and sound, and update only polls loading until the asset manager finishes. A
 * finished game-over transition calls reset for a new round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.PooledParticle;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Boxes extends AppHandler{
	
	
	//Crate box values
	TextureRegion[] crateR = new TextureRegion[2];
	TextureRegion backgroundR, instructionsR, groundR;
	boolean isTouched;
	boolean justTouched;
	
	float x,y;
	
	/**
	 * Touch targets on the instructions card; they only respond once the card is at least 95%
	 * faded in.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168,245,60);
	
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	
	OrthographicCamera cam;
	Random gen = new Random();
	Array<Box> boxes = new Array<Box>();
	/**
	 * Columns already picked in the current spawnBoxes call, so one call never drops two crates
	 * into the same column.
	 */
	Array<Integer> spawnLocations = new Array<Integer>();
	/**
	 * Columns still free in the current two-crate layer: each index 0 to 5 appears twice, and
	 * spawnBoxes draws from it until it is empty, then raises the stack.
	 */
	Array<Integer> possibleCrateLoc = new Array<Integer>();
	
	/**
	 * groundBound is the pet's feet and position; leftBound and rightBound are probes to each side
	 * that detect crates to climb, and hurtBound sits 55 px up as the head that ends the game.
	 */
	Rectangle leftBound = new Rectangle(), rightBound = new Rectangle(), groundBound = new Rectangle(), hurtBound = new Rectangle();
	
	float spawnCD;
	float groundY;
	static final float BOX_HEIGHT = 71;
	boolean climbing;
	float yV;
	int score;
	boolean started;
	boolean gameOver;
	float delta;
	float xOffset;
	boolean instructions;
	float instrAlpha;
	/**
	 * Scales crate and coin fall speed; starts at .7 and jumps to the 1.12 cap at the first pool
	 * refill (.7 + .8 clamped).
	 */
	float fallMultiplier;
	/**
	 * Vertical scroll offset added when drawing; height eases toward heightTarget, which drops by
	 * 142 (two crate heights) each time a layer fills.
	 */
	float height, heightTarget;
	float gameTime;
	
	Array<BoxCoin> coins = new Array<BoxCoin>();
	
	Array<PooledParticle> particles = new Array<PooledParticle>();
	
	Sound crate_impactS;
	
	//Transition
	Transition transition;
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int transitionID) {
			// Starts a fresh round once the game-over transition reports it is done.
			reset();
		}
	};
	
	ScreenShaker shaker;
	
	ParticleEffectPool fxPool;
	
	AssetManager manager;
	
	int record;
	
	public Boxes(Game g){
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		shaker = new ScreenShaker(cam);
		manager = g.appLoader.manager;
		
		ParticleEffect fx = new ParticleEffect();
		fx.load(Gdx.files.internal("particles/crateSmoke"), Gdx.files.internal("particles"));
		// Pool starts with 5 smoke effects and keeps at most 30 free; each crate landing obtains
		// one and draw frees it when complete.
		fxPool = new ParticleEffectPool(fx, 5, 30);
		
		// Best score, read from the same key gameOver writes.
		record = g.prefs.getInteger("crateRecord");
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	void updateInstructions(){
		if(instructions){
			// Fades the card in or out at 2 units per second, clamped to 0..1, so a full fade
			// takes half a second.
			if(instrAlpha < 1){
				instrAlpha += delta*2;
				if(instrAlpha > 1){
					instrAlpha = 1;
				}
			}
		}
		if(!instructions){
			if(instrAlpha > 0){
				instrAlpha -= delta*2;
				if(instrAlpha < 0){
					instrAlpha = 0;
				}
			}
		}
		
		if(justTouched){
			if(instrAlpha >= .95f){
				if(playCirc.contains(x, y)){
					instructions = false;
				} else if(closeCirc.contains(x, y)){
					leave();
				}
			}
		}
	}
	
	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * Restores round state: floor at 75, scroll starting 200 below so the world rises into place
	 * before started becomes true, and the column pool refilled with 0..5 twice (i = 7 gives 1).
	 * Particles go back to their pool before the list is cleared.
	 */
	void reset(){
		for(PooledParticle par : particles){
			par.fx.free();
		}
		gameOver = false;
		particles.clear();
		started = false;
		score = 0;
		groundY = 75;
		gameTime = 0;
		g.pet.setRotation(0);
		fallMultiplier = .7f;
		coins.clear();
		possibleCrateLoc.clear();
		height = -200;
		heightTarget = 0;
		boxes.clear();
		groundBound.set(240, groundY, 55, 10);
		// Probes are set from the new feet box; moveMoy rebuilds them each frame 30 px out instead
		// of 20.
		leftBound.set((groundBound.x - 20) + (groundBound.width/2), groundBound.y + 40, 10, 10);
		rightBound.set((groundBound.x + 20) + (groundBound.width/2), groundBound.y + 40, 10, 10);
		if(possibleCrateLoc.size == 0){
			for(int i = 0; i < 12; i++){
				int loc = i;
				if(i >= 6){
					loc = loc - 6;
				}
				possibleCrateLoc.add(loc);
			}
		}
	}
	
	private void gameOver(){
		// Only a strictly higher score replaces the stored record.
		if(score > record){
			record = score;
			g.prefs.putInteger("crateRecord", record);
		}
		g.playSound(a.ouchS, 1);
		g.pet.setAnimation("idle0", true);
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		// Until assets finish loading nothing else updates, so game logic never runs before the
		// regions and sound are fetched.
		if(loadingAssets){
			updateAssets();
			return;
		}
		transition.update(delta);
		shaker.update(delta);
		g.pet.lookTowardPointOrRandom(x, y);
		if(!instructions){
			if(started){
				gameTime += delta;
			}
		}
		// The cooldown keeps counting down before start, so the first crates drop on the first
		// frame after started becomes true.
		spawnCD -= delta;
		if(spawnCD < 0 && !instructions){
			if(started){
				// Shorter cooldowns as play goes on: 2.2 s under 20 s, then 1.5 s, 1.2 s, and .95
				// s after 50 s.
				if(gameTime < 20){
					spawnCD = 2.2f;
				} else if(gameTime < 35){
					spawnCD = 1.5f;
				} else if(gameTime < 50){
					spawnCD = 1.2f;
				} else{
					spawnCD = .95f;
				}
				spawnBoxes();
			}
		}
		// Scrolling down to a lower target runs at 360 px/s; the initial rise from -200 to 0 runs
		// at 250 px/s only once the instructions close, takes 0.8 s, and then sets started.
		if(height > heightTarget){
			height -= delta*360;
			if(height < heightTarget){
				height = heightTarget;
			}
		} else if(height < heightTarget){
			if(!instructions){
				height += delta*250;
				if(height >= heightTarget){
					started = true;
					height = heightTarget;
				}
			}
		}
		if(!gameOver){
			if(started){
				moveMoy();
				// Backward loops keep indices valid when coins are removed mid-loop.
				for(int i = boxes.size-1; i >= 0; i--){
					boxes.get(i).update();
				}
				for(int i = coins.size-1; i >= 0; i--){
					BoxCoin coin = coins.get(i);
					coin.update();
					// A coin is collected when it touches the pet's feet box, landed or not: +2
					// coins and five flying coin effects at its on-screen centre.
					if(Intersector.overlaps(coin.bounds, groundBound)){
						coins.removeIndex(i);
						g.addCoins(2);
						for(int k = 0; k < 5; k++){
							g.coinArray.add(new Coin(g, coin.bounds.x + coin.bounds.width/2, coin.bounds.y + coin.bounds.height/2 + height, .8f, true));
						}
						g.playSound(a.coinS);
					}
				}
			}
		}
		if(justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		updateInstructions();
	}

	/**
	 * Snaps the feet to the floor at groundY+height, or to 1 px below a crate top so the strict
	 * Intersector overlap still holds next frame and the pet stays grounded.
	 */
	boolean onGround(){
		//Regular ground collision
		if(groundBound.y <= groundY+height){
			groundBound.y = groundY + height;
			return true;
		}
		//Crate ground collision
		for(Box b : boxes){
			if(Intersector.overlaps(groundBound, b.bounds)){
				groundBound.y = b.bounds.y + b.bounds.height - 1;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks the probe on the walking side; on contact it pushes the feet back so the probe clears
	 * the crate by 30 px and sets climbing, which moveMoy then uses to climb upward.
	 */
	boolean sideCollision(boolean right){
		for(Box b : boxes){
			if(right){
				if(Intersector.overlaps(rightBound, b.bounds)){
					groundBound.x = b.bounds.x - 30 - groundBound.width/2;
					climbing = true;
					return true;
				}
			} else {
				if(Intersector.overlaps(leftBound, b.bounds)){
					groundBound.x = b.bounds.x + b.bounds.width + 30 - groundBound.width/2;
					climbing = true;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only crates still falling can hurt; landed crates set collided and become platforms.
	 */
	boolean hurtCollision(){
		for(Box b : boxes){
			if(Intersector.overlaps(hurtBound, b.bounds) && !b.collided){
				return true;
			}
		}
		return false;
	}
	
	void moveMoy(){
		//Moving left and right
		if(justTouched && exitCirc.contains(x, y)){
			return;
		}
		float speed = 350;
		int yTouch = -1;
		int yTouch2 = -1;
		xOffset = 0;
		// Scans up to five pointers, scaling screen x to the 480-wide camera; touches within 5 px
		// of the pet's centre are ignored, others mark the left or right side, and the last
		// matching pointer wins.
		for(int i = 0; i < 5; i++){
			float t = Gdx.input.getX(i) * 480f/Gdx.graphics.getWidth();
			if(Gdx.input.isTouched(i) && Math.abs(t - (groundBound.x + groundBound.width/2)) > 5){
				if(t > (groundBound.x + groundBound.width/2)){
					yTouch2 = i;
				}
				if(t < (groundBound.x + groundBound.width/2)){
					yTouch = i;
				}
			}
		}
		// Touches on both sides, or none, stop the pet and end any climb.
		if(yTouch > -1 && yTouch2 > -1 || yTouch == -1 && yTouch2 == -1){
			g.pet.setAnimation("idle0", true);
			g.pet.setRotation(0);
			climbing = false;
		}
		if(yTouch == -1 && yTouch2 > -1){
			g.pet.setAnimation("walk", 0, true);
			// sideCollision runs first and may set climbing; when it finds no crate, the pet moves
			// only if climbing or on ground, so it cannot steer in mid-air. When blocked, it
			// climbs at walk speed, turned 90 degrees toward the crate.
			if(!sideCollision(true) && (climbing || onGround())){
				groundBound.x += speed * delta;
				g.pet.setRotation(0);
				climbing = false;
			} else if(climbing){
				groundBound.y += speed * delta;
				g.pet.setRotation(90);
				xOffset = 4;
			}
		} else if(yTouch > -1 && yTouch2 == -1){
			g.pet.setAnimation("walk", 0, true);
			if(!sideCollision(false) && (climbing || onGround())){
				groundBound.x -= speed * delta;
				climbing = false;
				g.pet.setRotation(0);
			} else if(climbing){
				groundBound.y += speed * delta;
				g.pet.setRotation(270);
				xOffset = -4;
			}
		}
		
		if(hurtCollision()){
			gameOver();
		}
		// Gravity adds 2700 px/s per second to yV only while airborne, not climbing and upright;
		// for example, after 0.1 s of falling yV is 270.
		if(!onGround() && !climbing && g.pet.getRotation() == 0){
			yV += 9 * delta * 60 * 5;
			groundBound.y -= yV * delta;
			g.pet.setAnimation("idle0", true);
		} else{
			yV = 0;
		}
		// Keeps the feet box between 10 and 420 on the 480-wide camera.
		if(groundBound.x > (480-60)){
			groundBound.x = 480-60;
		}
		if(groundBound.x < 10){
			groundBound.x = 10;
		}
		
		// Final snap so the probes below are built from the settled position.
		onGround();
		leftBound.set((groundBound.x - 30) + (groundBound.width/2) - (leftBound.width/2), groundBound.y + 5, 10, 10);
		rightBound.set((groundBound.x + 30) + (groundBound.width/2) - (leftBound.width/2), groundBound.y + 5, 10, 10);
		hurtBound.set((groundBound.x + groundBound.width/2) - (hurtBound.width/2), groundBound.y + 55, 35, 10);
	}
	
	void spawnBoxes(){
		spawnLocations.clear();
		// One or two crates per call, two or three after 60 s of play.
		int amo = 1 + gen.nextInt(2);
		if(gameTime > 60){
			amo = 2 + gen.nextInt(2);
		}
		for(int i = 0; i < amo; i++){
			// An empty pool means the current two-crate layer is full: lower the scroll target by
			// 142, raise the fall speed and refill the pool.
			if(possibleCrateLoc.size == 0){
				heightTarget -= BOX_HEIGHT * 2;
				if(fallMultiplier < 1.12f){
					fallMultiplier = Math.min(fallMultiplier + .8f, 1.12f);
				}
				for(int k = 0; k < 12; k++){
					int loc = k;
					if(k >= 6){
						loc = loc - 6;
					}
					possibleCrateLoc.add(loc);
				}
			}
			int loc = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));
			//Stop when every remaining location is already used this round
			boolean freeLoc = false;
			// Without this check the reroll loop below could spin forever when every remaining
			// pooled column was already picked in this call.
			for(int j = 0; j < possibleCrateLoc.size; j++){
				if(!spawnLocations.contains(possibleCrateLoc.get(j), true)){
					freeLoc = true;
				}
			}
			if(!freeLoc){
				break;
			}
			while(spawnLocations.contains(loc, true)){
				loc = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));
			}
			// Removes one of the two copies; identity comparison matches because values 0..5 are
			// boxed from Integer's cache.
			possibleCrateLoc.removeValue(loc, true);
			spawnLocations.add(loc);
			boxes.add(new Box(loc));
			coins.add(new BoxCoin(loc));
		}
	}
	
	/**
	 * A crate in one column; it falls until it reaches groundY or overlaps a crate in its column,
	 * then snaps in place, adds a point, spawns smoke, shakes the screen and plays the impact
	 * sound.
	 */
	class Box{
		Rectangle bounds = new Rectangle();
		int tileX;
		int type;
		boolean collided;
		float yAcc;
		
		Box(int tileX){
			this.tileX = tileX;
			type = gen.nextInt(2);
			// Spawns at 805-height so it first shows just above the 800-high view; with height
			// -142 the world y is 947, drawn at 805.
			bounds.set((tileX*80)+1, 805-height, 78, BOX_HEIGHT);
		}
		
		void update(){
			if(!collided){
				// Acceleration of 540 px/s per second, scaled by fallMultiplier when applied.
				yAcc += delta * 9 * 60;
				bounds.y -= yAcc*delta*fallMultiplier;
				if(bounds.y <= groundY){
					collided = true;
					bounds.y = groundY;
					particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
					shaker.rumbleScreen(0.2f, 4);
					g.playSound(crate_impactS, 1);
					score++;
				}
				Box col = checkBoxCollision(this);
				if(col != null){
					// Stacked crates rest exactly one crate height above the crate below.
					bounds.y = col.bounds.y + bounds.height;
					collided = true;
					particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
					shaker.rumbleScreen(0.2f, 4);
					g.playSound(crate_impactS, 1);
					score++;
				}
			}
		}
		
		void draw(){
			b.draw(crateR[type], bounds.x-1, bounds.y + height);
		}
	}
	
	/**
	 * Only crates in the same column can stack, so neighbouring columns never collide.
	 */
	Box checkBoxCollision(Box box){
		for(Box b : boxes){
			if(b != box){
				if(box.tileX == b.tileX){
					if(Intersector.overlaps(b.bounds, box.bounds)){
						return b;
					}
				}
			}
		}
		return null;
	}
	
	Box checkCoinCollision(BoxCoin coin){
		for(Box b : boxes){
			if(coin.tileX == b.tileX){
				if(Intersector.overlaps(b.bounds, coin.bounds)){
					return b;
				}
			}
		}
		return null;
	}
	
	/**
	 * A coin spawned with each crate, 120 px above it in the same column, falling at the same rate
	 * and resting 5 px above whatever crate it meets.
	 */
	class BoxCoin{
		Rectangle bounds = new Rectangle();
		int tileX;
		boolean collided;
		float yAcc;
		float coinTime;
		int coinFrame;
		
		BoxCoin(int tileX){
			this.tileX = tileX;
			bounds.set((tileX*80)+25, 925-height, 50, 50);
		}
		
		void update(){
			updateCoin();
			if(!collided){
				yAcc += delta * 9 * 60;
				bounds.y -= yAcc*delta*fallMultiplier;
				if(bounds.y <= groundY){
					collided = true;
					bounds.y = groundY;
				}
				Box col = checkCoinCollision(this);
				if(col != null){
					bounds.y = col.bounds.y + col.bounds.height + 5;
					collided = true;
				}
			}
		}
		
		void updateCoin(){
			coinTime += delta;
			// Advances the spin frame every .04 s, wrapping after the last frame.
			if(coinTime >= .04f){
				coinTime = 0;
				coinFrame++;
				if(coinFrame > a.coinR.length-1){
					coinFrame = 0;
				}
			}
		}
		
		void draw(){
			b.draw(a.coinR[coinFrame], bounds.x+15-a.w(a.coinR[coinFrame])/2, bounds.y + height + 10);
		}
	}
	
	@Override
	public void load() {
		// Shows the instructions fully opaque, resets the round and queues the assets.
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/boxes/items.atlas", TextureAtlas.class);
		manager.load("games/boxes/crateImpact.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update loads incrementally and returns true once everything queued is ready.
		if(manager.update()){
			TextureAtlas atlas = manager.get("games/boxes/items.atlas", TextureAtlas.class);
			a.loadMusic(Songs.LIVELY);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			groundR = atlas.findRegion("ground");
			Tools.loadArray(atlas, crateR, "crate");
			crate_impactS = manager.get("games/boxes/crateImpact.mp3", Sound.class);
			loadingAssets = false;
			g.pet.setSize(.28f);
		}
	}
	
	@Override
	public void draw() {
		Gdx.gl.glClearColor(128/255f, 229/255f, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.draw(backgroundR, 0, 0);
		// Ground moves with the scroll offset and is drawn 2% larger, shifted 4 px left and down.
		b.draw(groundR, -4, (height-4), a.w(groundR)*1.02f, a.h(groundR)*1.02f);
		for(BoxCoin b : coins){
			b.draw();
		}
		for(Box b : boxes){
			b.draw();
		}
		// Particles draw with the scroll offset and are freed to the pool once their effect
		// completes.
		for(int i = particles.size-1; i >= 0; i--){
			PooledParticle p = particles.get(i);
			p.draw(b, delta, height);
			if(p.fx.isComplete()){
				p.fx.free();
				particles.removeIndex(i);
			}
		}
		g.pet.setSize(.35f);
		g.pet.draw(groundBound.x + groundBound.width/2 + xOffset, groundBound.y + height, delta);
		g.renderFlyingCoins();
		
		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		// Runs after end because drawGameOver begins its own drawing pass for the text.
		drawGameOver();
	}
	
	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}
	}
	
	//Debug
	void drawDebug(){
		m.shapeRenderer.setProjectionMatrix(cam.combined);
		m.shapeRenderer.setColor(Color.RED);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		m.shapeRenderer.rect(groundBound.x, groundBound.y, groundBound.width, groundBound.height);
		m.shapeRenderer.setColor(Color.YELLOW);
		m.shapeRenderer.rect(leftBound.x, leftBound.y, leftBound.width, leftBound.height);
		m.shapeRenderer.rect(rightBound.x, rightBound.y, rightBound.width, rightBound.height);
		m.shapeRenderer.setColor(Color.BLUE);
		m.shapeRenderer.rect(hurtBound.x, hurtBound.y, hurtBound.width, hurtBound.height);
		m.shapeRenderer.end();
	}
	
	void drawDefaultUI(){
		// Exit button fades out as the instructions fade in.
		b.setColor(1,1,1, 1-instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1,1,1,1);
		g.drawCoins(0, 160);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0){
			return;
		}
		// Dims the screen by up to 70% and scales the card by its alpha around its centre.
		m.drawOverlay(Color.BLACK, .7f*instrAlpha);
		b.setColor(1,1,1,instrAlpha);
		b.draw(instructionsR, 245-a.w(instructionsR)/2,200, a.w(instructionsR)/2, a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}

	@Override
	public void dispose() {
		// clear unloads every asset in the shared manager, not only this game's atlas and sound.
		manager.clear();
	}
}
