/*
 * A wall-jumping minigame in which the pet clings to one of two walls and each tap sends it across
 * to the other, while racks and cranes scroll down past it; touching one ends the run unless a
 * shield power-up is active, in which case the obstacle shatters into debris and pays coins.
 * update first pumps the asset manager until loading finishes, then runs the instruction overlay.
 * While neither instructions nor game over are showing, it spawns obstacles on a timer, moves the
 * player and resolves collisions, and everything scrolls by one shared per-frame wallSpeed. draw
 * renders the scene in one batch, then the game-over transition, whose completion callback calls
 * reset to start a new run.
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
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Ninja extends AppHandler {
	OrthographicCamera  cam;
	ShapeRenderer       debug;

	AssetManager        manager;
 
	CoinManager 		coinManager;
	
	/**
	 * The player's y never changes; x is set to LEFT_WALL by reset and moves only between the two
	 * wall positions.
	 */
	Circle player = new Circle(0,300,35);
	Array<Obstacle> obstacles = new Array<Obstacle>();
	Array<Coin> coins = new Array<Coin>();
	Array<Debris>       debris           = new Array<Debris>();

	/**
	 * Centre x values the player is clamped to on landing, so a jump always covers 310 units.
	 */
	static final float  LEFT_WALL  = 85;
	static final float  RIGHT_WALL = 395;
	
	/**
	 * wall0 and wall1 are the y offsets of two stacked 800-unit wall tiles that leapfrog each
	 * other; invincibleT counts down the shield and only its sign and last two seconds matter.
	 */
	float 	delta, 
			inputCD,
			spawnPowerUpCD,
			invincibleT, invincibleDeg,
			x,y,
			wallSpeed,
			wall0, wall1 = 800,
			obstacleT;	
	
	/**
	 * During a jump leftSide already names the destination wall, because it is flipped when the
	 * jump starts.
	 */
	boolean isTouched, justTouched, leftSide = true, jumping, gameOver, 
			instructions,
			started,
			active;
	
	Sound shieldS, jumpS, breakS;

	static final String folder = "ninja";
	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 3;
	TextureRegion backgroundR, instructionsR, 
	craneR, rackR, powerupR, powerupShineR, shieldR, wallLeftR, wallRightR,
	craneDebrisR[] = new TextureRegion[3],
	rackDebrisR[] = new TextureRegion[4];
	
	Random gen = new Random();
	
	public Ninja(Game game) {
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
	}
	
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// While loading, the rest of the frame, including the transition, is skipped.
		if(loadingAssets){ updateAssets(); return; }
		transition.update(delta);
		
		// The exit button is ignored while the instructions overlay is up, so that overlay's own
		// buttons decide.
		if(justTouched && exitCirc.contains(x, y) && instructions == false)
			leave();
		updateInstructions();
		
		if(instructions!= true && gameOver!= true){
			/**________________________________Input cooldown___________________**/
			if(inputCD > 0) inputCD -= delta;
			spawnPowerUpCD -= delta;
		
			/**________________________________Update_GUI_______________________________**/
			
			coinManager.update(delta);
			
			/**________________________________Update_______________________________**/
			if((obstacleT -= delta) < 0){
				// Spawns every 0.7 s; reset sets the first wait to 1 s.
				obstacleT = .7f;
				createObstacle();
			}
			
			/**________________________________Input_________________________________**/
			if(justTouched && jumping== false && inputCD <= 0 && exitCirc.contains(x, y) == false){
				// A jump needs a fresh tap outside the exit button, no jump already under way, and
				// an expired input cooldown.
				g.playSound(jumpS, 0.5f);
				jumping= true;
				// The animation is chosen from the side being left, before leftSide flips to the
				// target side.
				g.pet.setAnimation(leftSide ? "jump2" : "jump3", false);
				leftSide = !leftSide;
			}
			if(jumping){
				if(leftSide == false){
					// At 700 units/s the 310-unit crossing takes about 0.44 s.
					player.x += 700 * delta;
					if(player.x > RIGHT_WALL){
						player.x = RIGHT_WALL;
						onLanded();
					}
				}
				if(leftSide){
					player.x -= 700 * delta;
					if(player.x < LEFT_WALL){
						player.x = LEFT_WALL;
						onLanded();
					}
				}
			}
			/*____________________________________Collision___________________________________*/
			player.radius = 32;
			// Rounded to whole units per frame: at delta 1/60, -420/60 = -7; at 1/144, -2.92
			// rounds to -3.
			wallSpeed = MathUtils.round(-420 * delta);
			//obstacle
			for(int i = obstacles.size -1 ; i >= 0 ; i--){
				// Reverse iteration keeps indices valid when removeIndex shifts later elements
				// down.
				Obstacle o = obstacles.get(i);
				o.update(delta);
				if(o.bounds.y < -o.texture.getRegionHeight())
					obstacles.removeIndex(i);
				
				if(Intersector.overlaps(player, o.bounds)){
					// With the shield up, a hit destroys the obstacle for 10 coins instead of
					// ending the run.
					if(invincibleT <= 0){
						g.playSound(a.ouchS);
						gameOver();
					}
					else{
						obstacles.removeIndex(i);
						g.addCoins(10);
						coinManager.addCoins(10, player.x, player.y);
						g.playSound(breakS);
						createDebris(o.bounds.x, o.bounds.y, o.type);
					}
				}
			}
			/**________________________________Effects_______________________________**/
			invincibleDeg += 150 * delta;
			invincibleT -= delta;
			//Coins
			for(int i = coins.size-1 ; i >= 0 ; i--){
				Coin c = coins.get(i);
				c.update();
				if(c.bounds.y < -a.h(a.coinR[0])){
					coins.removeIndex(i);
				}
				if(Intersector.overlaps(player, c.bounds)){
					// Type 0 is a plain coin worth 5; any other type is the shield power-up, which
					// grants 5 seconds of invincibility.
					if(c.type == 0){
						coinManager.addCoins(5, c.bounds.x, c.bounds.y);
						g.addCoins(5);
						g.playSound(a.coinS);
					}
					else{
						g.playSound(shieldS);
						invincibleT = 5;
					}
					coins.removeIndex(i);
				}
			}
			
			// Debris is removed only after it falls 100 units below the screen.
			for(int i = debris.size - 1 ; i>= 0 ; i--){
				Debris d= debris.get(i);
				d.update();
				if(d.pos.y < -100){
					debris.removeIndex(i);
				}
			}
			//Walls
			wall0 += wallSpeed;
			wall1 += wallSpeed;
			// When a tile has scrolled fully below the screen it jumps up two tile heights,
			// landing above the other: wall0 at -800 becomes 800.
			if(wall0 <= -800) wall0 += 800 * 2;
			if(wall1 <= -800) wall1 += 800 * 2;
		}
	}
	
	/**
	 * Returns the pet to the looping walk animation and re-enables jump input.
	 */
	private void onLanded(){
		jumping = false;
		g.pet.setAnimation("walk", true);
	}
	
	private void createDebris(float x, float y, int type){
		// Ten fragments are scattered over the destroyed obstacle's texture area, using rack
		// pieces for type 0 and crane pieces otherwise.
		for(int i = 10 ; i > 0 ; i--){
			if(type == 0)
				debris.add(new Debris(x + gen.nextFloat() * a.w(rackR), 
						 y + gen.nextFloat() * a.h(rackR), rackDebrisR[MathUtils.random(rackDebrisR.length-1)]));
			else
				debris.add(new Debris(x + gen.nextFloat() * a.w(craneR), 
					 y + gen.nextFloat() * a.h(craneR), craneDebrisR[MathUtils.random(craneDebrisR.length-1)]));
		}
	}
	
	
	private void createObstacle(){
		obstacles.add(new Obstacle());
	}
	
	/**________________________________Drawing__________________________**/
	@Override 
	public void draw(){
		b.setProjectionMatrix(cam.combined);
		
		/**_______________________draw sprites________________**/
		b.begin();			

		/*__________Background________*/
		b.disableBlending();
		// The background is drawn with blending off, then blending is restored for every later
		// sprite.
		b.draw(backgroundR,0,0);
		b.enableBlending();
		
		/*_________Coins__________*/
		for(Coin c : coins)
			c.draw();
		
		/*__________Obstacles__________*/
		for(Obstacle o : obstacles)
			o.draw();
		
		/*_________Walls__________*/
		//left wall
		b.draw(wallLeftR, -1 , wall0);
		b.draw(wallLeftR, -1 , wall1);
		//right wall
		b.draw(wallRightR, 414 , wall0);
		b.draw(wallRightR, 414 , wall1);

		for(Debris d : debris)
			d.draw();
		
		/*_________Pet________*/
		g.pet.setRotation(player.x > WIDTH/2 ? 90 : -90);
		// The animation is frozen while the instructions show, runs at normal speed mid-jump and
		// at 1.3x while clinging to a wall.
		g.pet.draw(player.x, player.y -41, instructions ? 0 : jumping ? delta :delta * 1.3f);
		g.pet.lookTowardAngle(player.x > WIDTH/2 ? 0 : 180, 20);
		
		/*________shield__________*/
		if(invincibleT > 0){
			// Pulses the shield between 0.88 and 1.04 scale.
			float scl = .96f + MathUtils.sinDeg(invincibleDeg) * .08f;
			// Fades the shield over its last 2 seconds: at invincibleT 1 the alpha is 0.5.
			if(invincibleT < 2)
				b.setColor(1,1,1,invincibleT/2);
			b.draw(shieldR, player.x - a.w(shieldR)/2, player.y -a.h(shieldR)/2,
					a.w(shieldR)/2, a.h(shieldR)/2, a.w(shieldR), a.h(shieldR), scl, scl, 0);
			b.setColor(1,1,1,1);
		}
		
		coinManager.draw();
		/**__________________UI____________________________**/
		drawDefaultUI();
		
		/**__________________Instructions__________________**/
		drawInstructions();
		
		// The batch must be ended here because drawGameOver begins its own.
		b.end();
		
		drawGameOver();
		
	}

	private void drawDebug(){
		// Draws obstacle rectangles in red and the player circle in gold at 0.6 alpha, in screen
		// coordinates.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);

		/*__________Obstacles__________*/
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for(Obstacle o : obstacles)
			debug.rect(o.bounds.x, o.bounds.y, o.bounds.width, o.bounds.height);
		/*__________Pet__________*/
		setDebugColor(Color.GOLD);
		debug.circle(player.x, player.y,player.radius);	
		debug.end();
	    
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
	}
	
	private void setDebugColor(Color c){
		debug.setColor(c.r,c.g,c.b,.6f);
	}
	/**---------------------------------Instructions---------------------------------**/
	float instrAlpha;
	void updateInstructions(){
		if(instructions){
			// The overlay fades at 2 per second, taking 0.5 s each way.
			if(instrAlpha < 1 && (instrAlpha += delta *2) >1)
				instrAlpha = 1;
		}
		if(instructions != true && instrAlpha >0)
			if((instrAlpha -= delta *2) <0)
				instrAlpha = 0;

		// Play and close only respond once the overlay is at least 95% opaque, so taps during a
		// fade are ignored.
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y))
				instructions = false;
			else if(closeCirc.contains(x, y))
				leave();
		}
	}

	/**---------------------------------Load----------------------------------------**/
	@Override
	public void leave(){
		// Hands control back to the app loader through the app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * Restores a fresh run; the 0.5 s input cooldown stops the tap that caused the restart from
	 * also triggering a jump.
	 */
	void reset(){
		gameOver = false;
		coinManager.clear();
		wall0 = 0;
		wall1 = 800;
		player.x = LEFT_WALL;
		g.pet.setAnimation("walk", true);
		leftSide = true;
		inputCD = 0.5f;
		invincibleT = 0;
		obstacles.clear();
		debris.clear();
		coins.clear();
		obstacleT = 1;
	}
	
	@Override
	public void load(){
		g.app = this;
		g.m.setOrientation(true);
		// The instructions start fully visible rather than fading in.
		instrAlpha = 1;
		instructions  = true;
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		// These loads are only queued; updateAssets polls the manager each frame until they
		// finish.
		manager.load("games/ninja/items.atlas", TextureAtlas.class);
		manager.load("games/ninja/break.mp3", Sound.class);
		manager.load("games/ninja/jump.mp3", Sound.class);
		manager.load("games/ninja/shield.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded, and only then are regions
		// and sounds fetched.
		if(manager.update()){
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get("games/ninja/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			craneR = atlas.findRegion("crane");
			powerupR = atlas.findRegion("powerup");
			powerupShineR = atlas.findRegion("powerupShine");
			rackR = atlas.findRegion("rack");
			shieldR = atlas.findRegion("shield");
			wallLeftR = atlas.findRegion("wallLeft");
			wallRightR = atlas.findRegion("wallRight");
			Tools.loadArray(atlas, craneDebrisR, "craneDebris");
			Tools.loadArray(atlas, rackDebrisR, "rackDebris");
			breakS = manager.get("games/ninja/break.mp3", Sound.class);
			jumpS = manager.get("games/ninja/jump.mp3", Sound.class);
			shieldS = manager.get("games/ninja/shield.mp3", Sound.class);
			loadingAssets = false;
			onAssetsLoaded();
		}
	}
	
	private void onAssetsLoaded(){
		g.pet.setSize(0.38f);
		// Each run starts from reset, both after loading and after every game over.
		reset();
	}

	Transition transition;
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	private void gameOver(){
		g.pet.setAnimation("food_refuse", false);
		gameOver = true;
		// Id 0 is passed through, but the listener resets regardless of it.
		transition.start(0);
	}
	
	/**__________________Dispose__________________________**/
	@Override
	public void dispose(){
		manager.clear();
	}

	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instructions overlay fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1,alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y,false,false,1,0);
		b.setColor(1,1,1,1);
		g.drawCoins(0,272);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);

		b.setColor(1,1,1, instrAlpha);
		// The instructions image scales with instrAlpha, growing as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, 
				a.w(instructionsR)/2, a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}
	
	/**_______________________________Classes_____________________________**/
	private class Coin{
		Circle bounds = new Circle();
		private int type, coinF, flip = 1;
		private float coinT, powerDeg;
		
		Coin(float x, float y){
			bounds.set(x, y, 25);
			// A power-up replaces the coin with 5% chance, and only after the 15-second power-up
			// cooldown has run out.
			if(gen.nextFloat() < 0.05f && spawnPowerUpCD < 0){
				spawnPowerUpCD = 15;
				type = 1;
				bounds.set(x, y, 32);
				// The power-up is nudged 10 units toward the centre and mirrored when it sits on
				// the right half.
				if(x > WIDTH/2){
					flip = -1;
					bounds.x-= 10;
				}
				else bounds.x += 10;
			}
		}
		
		public void update(){
			bounds.y += wallSpeed;
			
			coinT+= delta;
			powerDeg += delta * 100;
			// The coin animation advances one frame every 0.04 s and wraps to frame 0.
			if(coinT > 0.04f){
				coinT = 0;
				if(++coinF > a.coinR.length-1)
					coinF = 0;
			}
		}
		
		public void draw(){
			if(type == 0)
				m.drawTexture(a.coinR[coinF], bounds.x, bounds.y);
			else{
				m.drawTexture(powerupShineR, bounds.x, bounds.y,1,powerDeg);
				float scl = MathUtils.sinDeg(powerDeg)*.2f + .9f;
				b.draw(powerupR, bounds.x- a.w(powerupR)/2, 
						bounds.y -a.h(powerupR)/2, 
						a.w(powerupR)/2, a.h(powerupR)/2, 
						a.w(powerupR), a.h(powerupR), 
						flip * scl, scl, 0);
			}
		}
	}
	
	private class Debris{
		Vector2 pos = new Vector2(),
				vel = new Vector2();
		
		TextureRegion texture;
		boolean clockwise;
		private float rotation, rotationVel;
		
		Debris(float x, float y, TextureRegion r){
			texture = r;
			active = true;
			pos.set(x, y);
			// Horizontal speed is 60 to 230 in a random direction; vertical launch speed is 120 to
			// 300 upward.
			vel.x = gen.nextFloat() * 170 + 60;
			if(gen.nextInt(2) == 0) vel.x *= -1;
			vel.y = gen.nextFloat() * 180 + 120;
			if(gen.nextInt(2) == 0) clockwise = true;
			rotationVel = gen.nextFloat() * 30 + 20;
		}
		
		public void update(){
			// Gravity of 540 units/s² pulls each fragment back down.
			vel.y -= delta * 9 *60;
			if(clockwise) rotation+= delta * rotationVel;
			else rotation -= delta * rotationVel;
			
			pos.x += vel.x * delta;
			// wallSpeed is already a per-frame amount, so it is added without scaling by delta.
			pos.y += vel.y * delta + wallSpeed;
		}
		
		public void draw(){
			b.draw(texture, pos.x - a.w(texture)/2, pos.y - a.h(texture)/2, 
					a.w(texture)/2, a.h(texture)/2,
					a.w(texture), a.h(texture),
					1, 1, rotation);
		}
	}
	
	private class Obstacle{
		Rectangle bounds = new Rectangle();
		TextureRegion texture;
		/**
		 * type picks the texture: 0 for a rack, 1 for a crane.
		 */
		private int type = gen.nextInt(2), flip;

		Obstacle(){
			int side = gen.nextInt(2);
			
			/*________position_________*/
			bounds.y = HEIGHT + 10;
			
			/*_____spawn coin_______*/
			if(type < 2 && gen.nextFloat() < 0.6f){
				// The coin is placed on the wall opposite the obstacle, just above the top of the
				// screen.
				if(side == 0)
					coins.add(new Coin(390, 880));
				else
					coins.add(new Coin(90, 880));
			}
			
			if(side == 0){//left
				// Left-side obstacles are mirrored horizontally when drawn.
				flip = -1;
				if(type == 0)
					bounds.x = 50;
				else
					bounds.x = 50;
			}
			else{//right
				if(type == 0)
					bounds.x = 262;
				else
					bounds.x = 215;
				flip = 1;
			}
			
			/*_______Texture_______*/
			switch(type){
			case 0: texture = rackR; break;
			case 1: texture = craneR; break;
			}
			
			// The hitbox takes the full size of the chosen region.
			bounds.width = texture.getRegionWidth();
			bounds.height= texture.getRegionHeight();
		}
		
		void update(float delta){
			bounds.y += wallSpeed;
		}
		
		void draw(){
			// Flipping scales about the region's centre, so the mirrored image stays inside its
			// bounds.
			b.draw(texture, bounds.x,bounds.y, a.w(texture)/2, a.h(texture)/2,
					a.w(texture), a.h(texture),flip,1,0);
		}
	}

}
