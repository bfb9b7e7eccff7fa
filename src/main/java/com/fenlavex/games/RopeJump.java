/*
 * Runs a mini-game in which the pet slides back and forth across stacked bridges, hopping over
 * cars with a short jump or climbing to the next bridge with a higher one. Each update reads touch
 * input from g.m, moves the player and scrolls the world down after each climb. It also recycles
 * bridges that drop off the bottom and checks car collisions, and draw renders that same state
 * through the shared batch. After load(), assets stream in asynchronously, and update does nothing
 * else until updateAssets finishes and calls reset. A car hit starts the transition, and its
 * listener calls reset to rebuild the bridges once it ends.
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class RopeJump extends AppHandler{
	
	static final String folder = "ropeJump";
	
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * Vertical spacing between bridges; also the scroll owed per ascend and the depth below zero
	 * at which a bridge is recycled.
	 */
	static final float BRIDGE_DST = 200;
	/**
	 * Height of the player's feet above a bridge's posY while standing on it.
	 */
	static final float BRIDGE_PLAYER_OFFSET = 26;
	/**
	 * SPEED is horizontal units per second; GRAVITY is taken off velocityY once per 60 fps frame,
	 * scaled by delta; CAM_MOVEMENT is the peak scroll speed.
	 */
	static final float SPEED = 250, GRAVITY = 25, CAM_MOVEMENT = 340;
	static final int MUSIC = 3;
	
	boolean isTouched, justTouched;
	float x, y;
	
	/**
	 * Index given to the next Bridge; the Bridge constructor increments it, so indices run 0, 1,
	 * 2... in creation order.
	 */
	int bridgesCreated = 0;
	
	TextureRegion bridgeR, backgroundR, instructionsR, carWheelR, btnAscendR, btnJumpR;
	TextureRegion[] carR = new TextureRegion[4];
	
	Bridge currentBridge;
	Array<Bridge> bridges;
	
	/**
	 * Height where the next Bridge is placed; each Bridge constructor takes it and adds
	 * BRIDGE_DST, and scrolling lowers it along with everything else.
	 */
	float nextBridgeY = 0;
	
	/**
	 * Scroll distance still owed; each ascend adds BRIDGE_DST and update eats it frame by frame.
	 */
	float distanceToMoveEverything = 0;
	float velocityY;
	
	Vector2 playerPos = new Vector2();
	
	boolean onBridge, ascending;
	int currentBridgeIndex;
	
	boolean movingRight;
	
	OrthographicCamera cam;	
	
	Transition transition;
	float instrAlpha;
	boolean gameOver, instructions;
	Circle playBounds, closeBounds;
	
	/**
	 * Collision circle for car hits, re-centred 23 units above the player's feet each update.
	 */
	Circle playerBounds = new Circle(0, 0, 27);
	
	AssetManager manager;
	float delta;
	
	boolean jumping;
	
	Sound impactS;
	
	CoinManager coinManager;
	
	float gap = BRIDGE_DST;
	/**
	 * Touch buttons sit half a gap either side of centre: ascend at x 140, jump at x 340, both at
	 * y 65 with radius 70.
	 */
	Circle jumpBounds = new Circle(WIDTH/2 + gap/2, 65, 70), ascendBounds = new Circle(WIDTH/2 - gap/2, 65, 70);
	
	public RopeJump(Game game){
		super(game);
		
		bridges = new Array<Bridge>();
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);		
		manager = game.appLoader.manager;
		
		coinManager = new CoinManager(game);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		playBounds = new Circle(312, 245, 60);
		closeBounds = new Circle(168, 245, 60);
		exitBounds = new Circle(WIDTH - 30, HEIGHT - 30, 35);
	}
	

	Circle exitBounds;
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		// Input is copied once so every check this frame sees the same touch state.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		// Gameplay freezes while instructions show or after game over; the transition and exit
		// button still update below.
		if(!instructions && !gameOver){
			playerPos.x += SPEED * delta * (movingRight ? 1:-1);
			if(playerPos.x >= WIDTH - 30) movingRight = false;
			else if(playerPos.x <= 30) movingRight = true;
			
			// Re-pinning each frame keeps the player on a swaying bridge whose posY is changing.
			if(onBridge){
				g.pet.spine.setAnimation("roller_idle", true);
				playerPos.y = currentBridge.posY + BRIDGE_PLAYER_OFFSET;
			}
			
			coinManager.update(delta);
			moveVertically();
			
			if(distanceToMoveEverything > 0){
				// The step eases out, scaling with the remaining distance over BRIDGE_DST and
				// floored at 5%: with 200 left at 60 fps the step is 340/60 ≈ 5.67, with 10 left
				// about 0.28; overshoot below zero is clamped.
				float dst = CAM_MOVEMENT * delta * Math.max(0.05f, distanceToMoveEverything / (BRIDGE_DST));
				
				for(Bridge bridge:bridges){
					bridge.posY -= dst;
					// origY moves too, so a sway in progress stays centred on the scrolled
					// position.
					bridge.origY -= dst;
				}
				nextBridgeY -= dst;
				playerPos.y -= dst;
				
				distanceToMoveEverything -= dst;
				coinManager.move(0, -dst);
				if(distanceToMoveEverything < 0) distanceToMoveEverything = 0;
			}
			
			// Walks backward so removeIndex skips nothing; each removed bridge is replaced by a
			// new one at the top, keeping the count at five.
			for(int i = bridges.size - 1; i >= 0; --i){
				
				Bridge bridge = bridges.get(i);
				bridge.update();
				if(bridge.posY < -BRIDGE_DST){
					bridges.removeIndex(i);
					bridges.add(new Bridge(bridgesCreated));
				}
			}
			
			if(justTouched){
				if(jumpBounds.contains(x, y)) jump();
				else if(ascendBounds.contains(x, y)) ascend();
			}
			
			playerBounds.setPosition(playerPos.x, playerPos.y + 23);
		}
		transition.update(delta);
		
		// Exit responds in any state except while the instructions are up.
		if(justTouched && exitBounds.contains(x, y) && !instructions){
			g.playSound(a.hardPressS);
			leave();
		}
		
		updateInstructions();
	}

	/**
	 * Applies gravity while airborne and lands the player once falling past currentBridge's
	 * standing height. velocityY drops 25 per frame at 60 fps until about -700, so before
	 * scrolling a 550 jump rises roughly 100 units and an 850 ascend roughly 240. Since ascend has
	 * already switched currentBridge to the upper bridge, the landing test targets it.
	 */
	void moveVertically(){
		if(onBridge) return;
		
		if(velocityY > -700) velocityY -= delta*60 * GRAVITY;
		playerPos.y += (velocityY) * delta;
		
		if(velocityY < 0){
			if(playerPos.y < currentBridge.posY + BRIDGE_PLAYER_OFFSET){
				playerPos.y = currentBridge.posY + BRIDGE_PLAYER_OFFSET;
				g.pet.setRotation(0);
				
				// Climb landings sway harder and pay 3 coins; a plain jump gives a small sway and
				// a quieter impact.
				if(ascending){
					currentBridge.sway(20);
					
					g.addCoins(3);
					g.playSound(a.coinS);
					g.playSound(impactS, 0.7f);
					
					coinManager.addCoins(3, playerPos.x, playerPos.y);
						
				}else{
					currentBridge.sway(10);
					g.playSound(impactS, 0.3f);
				}
				
				jumping = ascending = false;
				onBridge = true;
			}
		}
	}
	
	/**
	 * A short hop that leaves currentBridge unchanged, so the player lands back on the same
	 * bridge; ignored while already airborne.
	 */
	void jump(){
		if(jumping || ascending) return;
		onBridge = false;
		velocityY = 550;
		g.pet.spine.setAnimation("roller_jump_single", false);
		jumping = true;
		g.playSound(a.jumpS[MathUtils.random(2)]);
	}
	
	/**
	 * Moves the landing target up one index, queues one spacing of scroll and launches higher. The
	 * next index must be in bridges, because currentBridge is dereferenced while falling.
	 */
	void ascend(){
		if(jumping || ascending) return;
		distanceToMoveEverything += BRIDGE_DST;
		currentBridge = getBridge(++currentBridgeIndex);
		velocityY = 850;
		g.pet.spine.setAnimation("roller_jump_double", false);
		onBridge = false;
		ascending = true;
		
		g.playSound(a.jumpS[MathUtils.random(2)]);
	}
	

	@Override
	public void draw() {
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Background is drawn opaque with blending off, then blending is restored for the sprites.
		b.disableBlending();
		
		b.draw(backgroundR, 0, 0);
		
		b.enableBlending();
		
		for(Bridge bridge : bridges){
			bridge.draw();
		}
		
		g.pet.lookTowardAngle(movingRight ? 0:180, 10);
		
		g.pet.setSize(0.3f);
		
		// Pet animation time runs 1.5x during the single jump and 1.9x during the double.
		float timeScale = delta;
		if(g.pet.spine.isAnimationActive("roller_jump_single"))
			timeScale*= 1.5f;
		else if(g.pet.spine.isAnimationActive("roller_jump_double"))
			timeScale*=1.9f;
		
		g.pet.draw(playerPos.x, playerPos.y, timeScale);
		coinManager.draw();
		
		// Buttons fade in as the instruction overlay fades out.
		m.drawTexture(btnAscendR, ascendBounds.x, ascendBounds.y, 1 - instrAlpha, 0);
		m.drawTexture(btnJumpR, jumpBounds.x, jumpBounds.y, 1 - instrAlpha, 0);
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// drawGameOver opens its own batch pass, so it must come after b.end.
		drawGameOver();
	}
	
	/**
	 * Shows the player circle in red and car rectangles in blue at 0.6 alpha, in the same 480x800
	 * space.
	 */
	private void drawDebug(){
		
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();
		setDebugColor(Color.RED);
		
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		
		m.shapeRenderer.circle(playerBounds.x, playerBounds.y, playerBounds.radius);
		setDebugColor(Color.BLUE);
		for(Bridge bridge : bridges){
			if(bridge.car != null){
				Car car = bridge.car;
				m.shapeRenderer.rect(car.bounds.x, car.bounds.y, car.bounds.width, car.bounds.height);
			}
		}
		
		m.shapeRenderer.end();
	
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color){
		m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
	}
	
	void updateInstructions(){
		// Fades the overlay at 2 per second, so a full fade takes half a second.
		if(instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		
		// Card buttons respond only once it is nearly opaque, so taps mid-fade are ignored.
		if(justTouched && instrAlpha >= 0.95f){
			if(playBounds.contains(x, y)) instructions = false;
			else if(closeBounds.contains(x, y)) leave();
		}
		
	}
	
	/**
	 * A car on one bridge patrolling between the edge paddings; it reads the bridge's posY, so it
	 * sways and scrolls with it, and touching the player ends the game.
	 */
	class Car{
		float posX;
		float vel;
		int type;
		boolean movingRight;
		Bridge bridge;
		
		static final float SPEED = 200;
		static final float EDGE_PADDING = 40;
		
		Rectangle bounds = new Rectangle(0, 0, 60, 40);
		
		Car(Bridge bridge){
			this.bridge = bridge;
			// The bound is inclusive, giving 0 to 3.
			type = MathUtils.random(carR.length - 1);
			speedMult = MathUtils.random(0.45f, 1f);
			posX = MathUtils.random(EDGE_PADDING, WIDTH - EDGE_PADDING);
			updateBounds();
		}
		
		void updateBounds(){
			bounds.x = posX - bounds.width/2;
			bounds.y = bridge.posY + 20;
		}
		
		float wheelRot;
		float speedMult;
		
		void update(){
			// slow down near the screen edges
			float minPad = 90;
			float speedDampener = 1;
			// Speed falls linearly within 90 units of either side, floored at 10%: at x 45 the
			// factor is 45/90 = 0.5, at x 435 it is (480 - 435)/90 = 0.5.
			if(posX < minPad) speedDampener = Math.max(0.1f, posX / minPad);
			else if(posX > WIDTH - minPad) speedDampener = Math.max(0.1f, (minPad - (posX - WIDTH + minPad)) / minPad);
			vel = delta * SPEED * (movingRight ? 1:-1) * speedMult * speedDampener;
			posX += vel;
			updateBounds();
			wheelRot -= vel*2;
			
			if(posX >= WIDTH - EDGE_PADDING) movingRight = false;
			if(posX <= EDGE_PADDING) movingRight = true;
			
			if(Intersector.overlaps(playerBounds, bounds)){
				gameOver();
			}
			
		}
		
		void draw(){
			// The body is flipped while moving left.
			m.drawTexture(carR[type], posX, bridge.posY + 30 + 22, vel < 0, false, 0.7f, 0);
			m.drawTexture(carWheelR, posX - 25, bridge.posY + 30, 0.8f, wheelRot);
			m.drawTexture(carWheelR, posX + 25, bridge.posY + 30, 0.8f, wheelRot);
		}
	}
	
	/**
	 * A bridge with a fixed index; posY is its drawn height and origY the rest height that sway
	 * oscillates around.
	 */
	class Bridge{
		int index;
		float posY, origY;
		Car car;
		float swayAmplitude, swayDeg;
		boolean swaying;
		
		Bridge(int index){
			this.index = index;
			posY = nextBridgeY;
			origY = posY;
			nextBridgeY += BRIDGE_DST;
			
			boolean hasCar = false;
			
			// Bridges 0 and 1 never carry cars; 2 to 5 do 60% of the time, later ones 80%.
			if(index > 1){
				if(index < 6) hasCar = MathUtils.randomBoolean(0.6f);
				else hasCar = MathUtils.randomBoolean(0.8f);
			}
			
			if(hasCar) car = new Car(this);
			bridgesCreated++;
		}
		
		void update(){
			if(car != null) car.update();
			
			if(swaying){
				// 12 degrees per 60 fps frame completes the sway in 30 frames, half a second.
				swayDeg += delta * 60 * 12;
				if(swayDeg > 360){
					swaying = false;
					swayDeg = 360;
				}
				
				int swaySign = -1;
				// The bridge dips by the full amplitude first, then rises by half of it, and ends
				// at origY once swayDeg is clamped to 360.
				posY = origY + MathUtils.sinDeg(swayDeg) * swaySign * (swayDeg > 180 ? swayAmplitude/2:swayAmplitude);
			}
		}
		
		void draw(){
			m.drawTexture(bridgeR, WIDTH/2, posY);
			if(car != null) car.draw();
		}

		public void sway(float swayAmplitude) {
			// A sway already running is not restarted.
			if(swaying) return;
			swayDeg = 0;
			this.swayAmplitude = swayAmplitude;
			swaying = true;
		}
	}
	
	@Override
	public void leave(){
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	private void loadAssets(){
		// While loadingAssets is set, update only polls the manager.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/impact.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// Regions are fetched only once manager.update reports every queued asset done.
		if(manager.update()){
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			impactS = manager.get("games/" + folder + "/impact.mp3", Sound.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			carWheelR = atlas.findRegion("carWheel");
			bridgeR = atlas.findRegion("bridge");
			btnAscendR = atlas.findRegion("btnAscend");
			btnJumpR = atlas.findRegion("btnJump");
			
			Tools.loadArray(atlas, carR, "car");
			loadingAssets = false;
			onAssetsLoaded();
		}
	}
	
	private void onAssetsLoaded(){
		// dispose removes this attachment again.
		g.pet.spine.getSkel().setAttachment("Shoe", "roller");
		
		reset();
	}
	
	private void gameOver(){
		gameOver = true;
		// The transition's listener calls reset when it finishes, which clears gameOver.
		transition.start(0);
		g.pet.setAnimation("food_refuse", false);
		g.playSound(a.ouchS);
	}
	
	void reset(){
		gameOver = false;
		// The five initial bridges sit at 180, 380, 580, 780 and 980.
		nextBridgeY = BRIDGE_DST * 0.9f;
		bridgesCreated = 0;
		distanceToMoveEverything = 0;
		bridges.clear();
		for(int i=0;i<5;++i){
			bridges.add(new Bridge(bridgesCreated));
		}
		currentBridgeIndex = 0;
		currentBridge = getBridge(currentBridgeIndex);
		playerPos.set(WIDTH/2, currentBridge.posY + BRIDGE_PLAYER_OFFSET);
		onBridge = true;
		ascending = false;
		jumping = false;
		coinManager.clear();
	}
	
	/**
	 * Linear search by index; returns null if no kept bridge has that index.
	 */
	Bridge getBridge(int index){
		for(int i=0;i<bridges.size;++i){
			Bridge bridge = bridges.get(i);
			if(bridge.index == index) return bridge;
		}
		return null;
	}
	
	@Override
	public void dispose() {
		manager.clear();
		g.pet.spine.getSkel().findSlot("Shoe").setAttachment(null);
	}

	
	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, HEIGHT / 2 + 120f / 2, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI(){
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitBounds.x, exitBounds.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(0, 272);
	}
	
	void drawInstructions(){
		// Nothing is drawn once fully faded.
		if(instrAlpha == 0) return;
		
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// The card scales with alpha about its centre, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int type) {
			reset();
		}
	};

}
