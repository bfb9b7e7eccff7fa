/*
 * An endless side-scrolling driving game on an 800x480 landscape camera: a car carrying a turtle
 * drives along a looping road while ground and air obstacles approach, and the player holds the
 * right corner to raise the car on springs or the left corner to pull the head in. update() polls
 * the shared AssetManager until loading finishes, then runs gameLogic() only while the
 * instructions are closed and the game is not over. gameLogic() advances speed, scenery, a
 * day/night cycle, pooled clouds and obstacles, collisions and score. A crash starts a one-second
 * timer, gameOver() starts the transition, and the transition listener calls reset() for the next
 * run.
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Speedy extends AppHandler{

	static final String folder = "games/speedy";
	/**
	 * Sizes the obstacle pool; slots are reused through their alive flag instead of being
	 * reallocated.
	 */
	int maxobstacles = 5;
	Random generator = new Random();
	Obstacle obj_obstacle[] = new Obstacle[maxobstacles];
	Cloud obj_cloud[] = new Cloud[3];
	
	// Used variables
	public boolean crash,sunUp = true;
	public float speed;
	/**
	 * shrinkvalue is the head scale, from 0.4 to 1; degrees is the sun or moon angle, which wraps
	 * from 135 back to 45.
	 */
	private float shrinkvalue = 1,delay,crashtimer,nightcolor = 1, skycolor = 1,degrees = 50,interval,bumpheight;
	/**
	 * springs is the car's lift above the road (0 to about 67), headdown is the head offset (0
	 * down to about -20), bumps offsets the wheels and delayedbumps offsets the body.
	 */
	private float acceleration,delayedbumps,
		smoonx,smoony,bumps,
		crashlocx,crashlocy,testy,
		batwings,cloudtimer,roadx1,springs,
		obstacletimer,rotation,leavesrotation,roadx2,hill1pos,springswait,headdown,headwait;
	private boolean delayedbump,springsup,hilltype,test,bump,
		batwingsflap,leavesup,shell;
	float x,y,instrAlpha;
	float delta;
	boolean isTouched,justTouched;
	
	boolean instructions,gameOver;
	
	Sound crashS,sound,springS,hideS;
	Sound morningS, nightS;
	
	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	
	/**
	 * Counts of live pool slots: raised when a slot is initialised and lowered by the slot's own
	 * update once it leaves the screen.
	 */
	int nobstacles,nclouds;
	
	int score;
	private float scoreProgress;
	public boolean running;

	static final int MUSIC = 4;
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	
	public Speedy(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH,HEIGHT);
		manager = game.appLoader.manager;
		landscape = true;
		coinManager = new CoinManager(game);
		
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		for(int i = 0; i < 3; i++){
			obj_cloud[i] = new Cloud();
		}
		for(int i = 0; i < maxobstacles; i++){
			obj_obstacle[i] = new Obstacle();
		}
		nobstacles = 0;
		nclouds = 0;
		running = false;
		acceleration = 0;
		roadx1 = 0;
		// These starting values are repeated in reset(), so the two must be kept in step.
		obstacletimer = 4;
		roadx2 = 800;
		hill1pos = 610;
	}
	
	/**
	 * The stage argument is ignored; any completed transition starts a fresh run.
	 */
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int stage) {
			reset();
		}
		
	};
	
	// Images
	Texture backgroundT,roadT;
	TextureRegion backgroundR,headlightsR,carR,sunR,moonR,snailR,ghostR,roadR,carBkR,springR,
		wheelR,potatoR,rocketmiceR,stoneR, leavesR,hill1R,hill2R, cloudR,instructionsR,turtleheadR,crashR;
	
	/**
	 * Returns the run to its starting state by killing every pooled cloud and obstacle and
	 * restoring the speed, timer, scenery and day/night values.
	 */
	void reset(){
		gameOver = false;
		for(int i = 0; i < maxobstacles; i++){
			obj_obstacle[i].alive = false;
		}
		for(int i = 0; i < 3; i++){
			obj_cloud[i].alive = false;
		}
		coinManager.clear();
		
		crash = false;
		nobstacles = 0;
		nclouds = 0;
		hilltype = false;
		sunUp = true;
		score = 0;
		scoreProgress = 0;
		shell = false;
		springsup = false;
		nightcolor = 1;
		skycolor = 1;
		acceleration = 0;
		springs = 0;
		headdown = 0;
		shrinkvalue = 1;
		degrees = 50;
		obstacletimer = 4;
		roadx1 = 0;
		roadx2 = 800;
		hill1pos = 610;
	}
	
	@Override
	public void update(float delta) {
		// Caches this frame's input from the game so that updateInstructions() and the exit check
		// read the same values.
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.x;
		y = game.y;
		
		// While assets are loading nothing else runs, including the exit button, because the
		// textures and sounds are not assigned yet.
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		// Play freezes while the instructions are shown or after game over, but the transition
		// keeps updating so that its listener can still reset the game.
		if(!instructions && !gameOver){
			gameLogic();
			coinManager.update(delta);
		}
		
		transition.update(delta);
		
		if(justTouched){
			// While the instructions are up, leaving goes through the close circle in
			// updateInstructions() instead.
			if(exitCirc.contains(x,y) && !instructions){
				leave();
			}
		}
		
		updateInstructions();
	}
	
	/**
	 * Reads raw input for pointers 0 and 1 directly, so a jump and a duck can be held at once;
	 * each touch is scaled by Tools.Sx/Sy and then flipped, because screen Y grows downward while
	 * the camera's Y grows upward.
	 */
	private void gameLogic(){
		boolean isTouched = Gdx.input.isTouched();
		boolean isTouched2 = Gdx.input.isTouched(1);
		boolean justTouched = Gdx.input.justTouched();
		
		float touch1x = (float)Gdx.input.getX()*Tools.Sx;
		float touch1y = (float)Gdx.input.getY()*Tools.Sy;
		touch1y = 480 - touch1y;
		// Handles touches
		float touch2x = (float)Gdx.input.getX(1)*Tools.Sx;
		float touch2y = (float)Gdx.input.getY(1)*Tools.Sy;
		touch2y = 480 - touch2y; 
		
		if(!crash){
			// Both hitboxes follow the spring lift, and the turtle box shrinks with headdown: at
			// headdown -20 its height is 125 - 20/18*42, about 78.3.
			carRect.set(88,135 + springs,210,52);
			turtleRect.set(180,185 + springs,39,125 + headdown/18*42);
			// acceleration grows by 1/12 per second until it passes 7, so speed climbs from 5 to
			// about 12 over roughly 84 seconds.
			speed = 5 + acceleration;
			
			if(acceleration < 7) acceleration += delta/12;
			roadx1 -= speed;
			roadx2 -= speed;
			// The two 800-wide road tiles leapfrog: when one has moved fully off the left edge it
			// is placed directly behind the other.
			if(roadx1 <= -800) roadx1 = roadx2 + 800;
			if(roadx2 <= -800) roadx2 = roadx1 + 800;
			// Hills move at 0.3 of the road speed for parallax and reappear 800 to 1399 pixels to
			// the right with the other hill image.
			hill1pos -= speed*.3f;
			if(hill1pos <= -510){
				hill1pos = 800 + generator.nextInt(600);
				hilltype = !hilltype;
			}
			rotation -= 1.5f*speed;
			
			if(test) testy += delta*400f;
			else testy -= delta*400f;
			if(testy >= 52) test = false;
			if(testy <= -52) test = true;
			
			if(batwingsflap) batwings += delta*500;
			else batwings -= delta*500;
			if(batwings >= 91) batwingsflap = false;
			if(batwings <= -91) batwingsflap = true;
			
			// A jump starts only on the press frame and only when the springs are fully down; the
			// hold time shrinks with speed, 0.62/(speed/12), so 1.24 s at speed 6 and 0.62 s at
			// speed 12.
			if( ((isTouched && upRect.contains(touch1x,touch1y)) || 
					(isTouched2 && upRect.contains(touch2x, touch2y)) ) && springs <= 0){
				if(justTouched){
					game.playSound(springS,.5f);
					springsup = true;
					springswait = .62f/((speed/12));
				}
			}
			if(springsup){
				springswait -= delta;
				// Rise and fall rates are 170*(speed/21+1) per second, about 267 at speed 12, so
				// the car reaches 67 in about a quarter second, stays up until springswait runs
				// out, then drops.
				if(springs <= 67) springs += delta*170*(speed/21 + 1);
				if(springs >= 67){
					if(springswait <= 0){
						springsup = false;
					}
				}
			}
			else if(springs >= 0){
				springs -= delta*170*(speed/21 + 1);
			}
			
			// Holding the left corner retriggers the shell each frame only while the head is not
			// lowered, so the duck starts again after the head has fully come back up.
			if( (isTouched && downRect.contains(touch1x,touch1y)) || 
					(downRect.contains(touch2x, touch2y)) && isTouched2 ){
				if(headdown >= 0){
					shell = true;
					game.playSound(hideS,.6f);
					headwait = .35f/((speed/12));
				}				
			}
			// The shell ends only when the wait has run out, the head is down to -20 and the scale
			// is at 0.4; recovery then runs slower, at factor 30 instead of 55 and a scale gain of
			// 1 per second.
			if(shell){
				headwait -= delta;
				if(headdown >= -20) headdown -= delta*55*(speed/21 + 1);
				if(shrinkvalue >= .4f) shrinkvalue -= delta*2.5f;
				if(headwait <= 0 && headdown <= -20 && shrinkvalue <= .4f){
					shell = false;
				}
			}
			else{
				if(headdown < 0) headdown += delta*30*(speed/21 + 1);
				if(shrinkvalue < 1) shrinkvalue += delta*1;
			}
			
			// Move sun
			degrees += delta*3;
			if(degrees >= 135){
				degrees = 45;
				if(!sunUp){
					game.playSound(morningS,.1f);
				}
				else{
					game.playSound(nightS,.5f);
				}
				sunUp = !sunUp;
			}
			
			// The arc is an ellipse: at 45 degrees x is about 460 (drawn at 810, off the right
			// edge), at 90 degrees it is 0 (drawn at 350) at height 370, and at 135 degrees it is
			// about -460.
			smoonx = (float)Math.cos(Math.toRadians(degrees))*650;
			smoony = (float)Math.sin(Math.toRadians(degrees))*370;
			
			// Dusk fades during the last 15 degrees of the sun phase: skycolor falls 0.2 and
			// nightcolor 0.1 per second, so five seconds reach 0 and 0.5, where both are clamped.
			if(sunUp){
				if(degrees >= 120){
					if(skycolor != 0){
						skycolor -= delta/5;
						nightcolor -= delta/10;
						if(skycolor <= 0 || nightcolor <= 0.5f){
							nightcolor = .5f;
							skycolor = 0;
						}
					}
				}
			}
			// Dawn reverses the fade during the first 15 degrees of the next sun phase; during the
			// moon phase the colours stay dark.
			if(sunUp){
				if(degrees <= 60){
					if(skycolor != 1){
						skycolor += delta/5;
						nightcolor += delta/10;
						if(skycolor >= 1 || nightcolor >= 1){
							nightcolor = 1;
							skycolor = 1;
						}
					}
				}
			}
			
			// One cloud is spawned each time the timer expires, and the timer is then set to that
			// cloud's 3 to 7 second interval; the three pool slots cap the number on screen.
			cloudtimer -= delta;
			if(cloudtimer < 0){
				if(nclouds < 4){
					for(int i = 0; i < 3; i++){
						if(!obj_cloud[i].alive){
							obj_cloud[i].init();
							nclouds++;
							cloudtimer = obj_cloud[i].interval;
							break;
						}
					}
				}
			}
			for(int i = 0; i < 3; i++){
				if(obj_cloud[i].alive) obj_cloud[i].update(delta);
			}
			
			// The first obstacle comes after 4 s; later gaps are 2.6 or 3.6 s minus speed/9, so at
			// speed 12 about 1.27 or 2.27 s.
			obstacletimer -= delta;
			if(obstacletimer < 0){
				if(nobstacles < maxobstacles){
					for(int i = 0; i < maxobstacles; i++){
						if(!obj_obstacle[i].alive){
							obj_obstacle[i].init(0);
							nobstacles++;
							obstacletimer = obj_obstacle[i].interval;
							break;
						}
					}
				}
			}
			for(int i = 0 ; i < maxobstacles; i++){
				if(obj_obstacle[i].alive) obj_obstacle[i].update(delta);
			}
			
			// Check for collisions
			for(int i = 0; i < maxobstacles; i++){
				if(! (obj_obstacle[i].alive) ) continue;
				if( (obj_obstacle[i].type == 1 && Intersector.overlaps(obj_obstacle[i].boundCircle, carRect)) || ((obj_obstacle[i].type > 1 && Intersector.overlaps(carRect, obj_obstacle[i].boundbox)) || Intersector.overlaps(turtleRect, obj_obstacle[i].boundbox))){
					crash = true;
					crashtimer = 1;
					game.playSound(crashS);
					crashlocx = obj_obstacle[i].pos.x;
					crashlocy = obj_obstacle[i].pos.y;
					break;
				}
			}
			
			interval -= delta;
			if(interval <= 0){
				if(!delayedbump){
					// Bump height is 0.3 to just under 3.3 and the next gap is 0.5 to just under
					// 4.5 s; a new bump waits until the body has finished rising from the previous
					// one.
					bumpheight = generator.nextInt(3) + generator.nextFloat() + 0.3f;
					interval = generator.nextInt(4) + generator.nextFloat() + 0.5f;
					bump = true;
					delayedbump = true;
					delay = .2f;
				}
			}
			// Wheels rise at 10 per second up to bumpheight, then sink back to 0.
			if(bump){
				bumps += delta*10;
				if(bumps >= bumpheight){
					bumps = bumpheight;
					bump = false;
				}
			}
			else if(bumps >= 0){
				bumps -= delta*10;
				if(bumps < 0){
					bumps = 0;
				}
			}
			
			// Handles the car body's delayed reaction when driving over a bump
			if(delayedbump){
				delay -= delta;
				if(delay <= 0){
					delayedbumps += delta*10;
					if(delayedbumps >= bumpheight){
						delayedbump = false;
					}
				}
			}
			else if(delayedbumps >= 0){
				delayedbumps -= delta*10;
				if(delayedbumps < 0){
					delayedbumps = 0;
				}
			}
			
			// The potato leaves spin at 500 degrees per second and wrap at 360.
			leavesrotation += delta*500;
			if(leavesrotation > 360) leavesrotation -= 360;
			if(leavesrotation > 45) if(!leavesup) leavesup = true;
			if(leavesrotation > 135) if(leavesup) leavesup = false;
			
			// Score grows by speed/70 on each call, so at speed 7 it gains 0.1 per frame, or 6
			// points per second at 60 frames per second.
			scoreProgress += speed/70;
			score = (int)scoreProgress;
		}
				
		// After a crash, play logic stops but the one-second timer keeps counting before the
		// game-over transition starts.
		if(crash){
			crashtimer -= delta;
			if(crashtimer <= 0){
				gameOver();
				
				running = false;
			}
		}
	}
	
	Rectangle carRect = new Rectangle();
	Rectangle turtleRect = new Rectangle();

	/**
	 * Touch zones are 250-pixel squares in the bottom corners of the 800x480 camera space: duck on
	 * the left, jump on the right.
	 */
	Rectangle downRect = new Rectangle(0,0,250, 250), 
			upRect = new Rectangle(550,0,250,250);
	
	/**
	 * playCirc and closeCirc are the instruction panel's buttons; exitCirc sits in the top-right
	 * corner.
	 */
	Circle playCirc = new Circle(800-322,65,60),
			closeCirc = new Circle(332,65,60);
	Circle exitCirc = new Circle(WIDTH-30, HEIGHT-30,35);
	
	/**
	 * Clouds move left at vel*speed per second and die at -2*size, because they are drawn twice as
	 * wide as they are tall.
	 */
	public class Cloud {
		Random generator = new Random();
		public Vector2 pos;
		public int interval;
		public float size;
		private float vel;
		public boolean alive;
		public void init(){
			// Gives a 3 to 7 s spawn gap, a speed factor of 5 to 14, a height of 200 to 379 and a
			// size of 58 to 87.
			interval = generator.nextInt(5) + 3;
			pos = new Vector2();
			vel = generator.nextInt(10) + 5;
			pos.y = generator.nextInt(180) + 200;
			pos.x = 800;
			alive = true;
			size = generator.nextInt(30) + 58;
		}
		public void update(float delta){
			pos.x -= vel*delta*speed;
			if(pos.x <= -size*2){
				alive = false;
				nclouds--;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// OBSTACLE CLASS
	//////////////////////////////////////////////////////////////////////////////////////////////
	public class Obstacle {
		Random generator = new Random();
		Vector2 pos = new Vector2();
		Vector2 size = new Vector2();
		public float interval;
		public boolean alive;
		public int height;
		Rectangle boundbox = new Rectangle(pos.x,pos.y,size.x,size.y);
		Circle boundCircle = new Circle(0,0,43);
		SpineObject birdS;
		public boolean valuable;
		
		// 1: stone, 2: rocket mouse, 3: snail, 4: bat, 5: ghost, 6: potato, 7: bird
		public int type;
		/**
		 * Height 0 picks a lane at random: lane 1 is on the ground (stones at night, types 2 or 3
		 * by day), lane 2 is in the air (types 6 or 7 by day, 4 or 5 at night).
		 */
		public void init(int height){
			valuable = true;
			this.height = height;
			if(height == 0) this.height = generator.nextInt(2) + 1;
			alive = true;
			if(this.height == 1){
				if(!sunUp) type = 1;
				else type = generator.nextInt(2) + 2;
				pos.y = 86;
				if(type == 1) pos.y = 78;
			}else if(this.height == 2){
				pos.y = 280;
				if(sunUp) type = generator.nextInt(2) + 6;
				else type = generator.nextInt(2) + 4;
			}
			interval = generator.nextInt(2) + 2.6f - speed/9;
			
			// Each slot creates its Spine object once and reuses it, switching only the animation.
			if(type == 4 || type == 7){
				if(birdS == null) birdS = new SpineObject(game, birdD);
				if(type == 4) birdS.setAnimation("Bat_fly",true);
				else birdS.setAnimation("Bird_fly", true);
			}
			pos.x = 800;
			
			// Hitbox sizes come from the atlas regions, with mouse and snail boxes cut to 80%
			// height, while the Spine creatures use fixed sizes.
			switch(type){
			case 1:
				size.set(assets.w(stoneR), assets.h(stoneR));break;
			case 2:
				size.set(assets.w(rocketmiceR), assets.h(rocketmiceR)*0.8f);break; 
			case 3:
				size.set(assets.w(snailR), assets.h(snailR)*0.8f);break;
			case 4:
				size.set(85,87);break;
			case 5: 
				size.set(assets.w(ghostR),assets.h(ghostR));break;
			case 6:
				size.set(assets.w(potatoR), assets.h(potatoR));break;
			case 7:
				size.set(92,79);break;
			}
			boundbox.set(pos.x, pos.y, size.x, size.y);
		}
		/**
		 * The off-screen check runs before the move; stones move at road speed so they sit still
		 * on the road, while others move 1.2 times faster.
		 */
		public void update(float delta){
			if(pos.x <= -size.x){
				alive = false;
				nobstacles--;
			}
			if(type != 1) pos.x -= 1.2f*speed;
			else pos.x -= speed;
			// valuable makes the 5-coin reward fire once per obstacle, when it passes x 10; the
			// coins appear at the car's current height.
			if(pos.x < 10 && valuable){// Give you coin
				valuable = false;
				coinManager.addCoins(5, 182, 241+springs);
				game.playSound(assets.coinS);
				game.addCoins(5);
			}
			
			boundbox.set(pos.x, pos.y, size.x, size.y);
			boundCircle.setPosition(pos.x + size.x/2,pos.y + size.y/2);
		}
		void draw(){
			if(!alive) return;
			switch(type){
			case 1: batch.draw(stoneR, pos.x, pos.y);break;
			case 2: batch.draw(rocketmiceR, pos.x, pos.y);break;
			case 3: batch.draw(snailR, pos.x, pos.y, size.x,size.y);break;
			case 4:case 7:
				// Spine animation freezes during a crash, while positioning and drawing go on.
				if(!crash) birdS.update(delta);
				birdS.setPosition(pos.x + size.x/2,pos.y);
				birdS.draw();
				break;
			case 5: batch.draw(ghostR, pos.x, pos.y);break;
			case 6:
				batch.draw(potatoR, pos.x, pos.y);
				// The leaves are drawn 76.5 pixels above the potato and rotate around their own
				// centre.
				batch.draw(leavesR, pos.x - 13,76.5f + pos.y,assets.w(leavesR)/2,assets.h(leavesR)/2,
						assets.w(leavesR),assets.h(leavesR),1,1,leavesrotation);
				break;
			}
		}
		
	}
	
	
	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		
		// The background darkens with skycolor but never below 0.1; blending is off for this
		// opaque blit and is turned back on for the sprites.
		float color = Math.max(0.1f,skycolor);
		batch.setColor(color,color,color,1);
		batch.disableBlending();
		batch.draw(backgroundT, 0,0,WIDTH,HEIGHT);
		batch.enableBlending();
		
		renderGraphics();
		
		coinManager.draw();
		drawDefaultUI();
		
		drawInstructions();
		
		batch.end();
		
		// Drawn after batch.end(); when the game is over, the text opens its own begin/end pair.
		drawGameOver();
	}
	
	/**
	 * Draws back to front: sun or moon, clouds faded by skycolor, then hills, road, obstacles and
	 * car tinted by nightcolor, with car parts lifted by springs plus delayedbumps and the wheels
	 * by bumps.
	 */
	private void renderGraphics(){
		if(sunUp) batch.draw(sunR,smoonx + 350,smoony,100,100);
		else {
			batch.setColor(Color.WHITE);
			batch.draw(moonR, smoonx + 350, smoony, 100,100);
		}
		
		batch.setColor(1,1,1,skycolor);
		for(int i = 0; i < 3; i++){
			if(obj_cloud[i].alive){
				batch.draw(cloudR,obj_cloud[i].pos.x, obj_cloud[i].pos.y, obj_cloud[i].size*2,obj_cloud[i].size);
			}
		}
		
		batch.setColor(nightcolor,nightcolor,nightcolor,1);
		if(hilltype) batch.draw(hill1R, hill1pos, 70, assets.w(hill1R)*0.7f, assets.h(hill1R)*0.7f);
		else batch.draw(hill2R, hill1pos, 50, assets.w(hill2R)*.7f,
				assets.h(hill2R)*.7f);
		batch.draw(roadT, roadx1, 0);
		batch.draw(roadT, roadx2, 0);
		
		for(int i = 0; i < maxobstacles; i++){
			obj_obstacle[i].draw();
		}
		
		batch.draw(carBkR, 150.72f, 260.17f + springs + delayedbumps);
		batch.draw(turtleheadR, 179, 266 + headdown + springs + delayedbumps, 4, 0, assets.w(turtleheadR), assets.h(turtleheadR), shrinkvalue, shrinkvalue, 1);
		batch.draw(carR,60,120 + springs + delayedbumps);
		
		batch.draw(springR,138 - assets.w(springR)/2,116,assets.w(springR), 40 + springs + delayedbumps);
		batch.draw(springR,225 - assets.w(springR)/2,116,assets.w(springR), 40 + springs + delayedbumps);
		batch.draw(wheelR, 138 - assets.w(wheelR)/2,82 + bumps, assets.w(wheelR)/2,assets.h(wheelR)/2, assets.w(wheelR),assets.h(wheelR), 1,1,rotation);
		batch.draw(wheelR, 225 - assets.w(wheelR)/2,82 + bumps, assets.w(wheelR)/2,assets.h(wheelR)/2, assets.w(wheelR),assets.h(wheelR), 1,1,rotation);
		
		batch.setColor(Color.WHITE);
		main.drawTexture(assets.moveDownR, 65-8.5f, 65-11.5f);
		main.drawTexture(assets.moveUpR, 800 - 63.5f, 65-11.5f);
		
		// Headlights use alpha 1 - skycolor, so they appear as the sky darkens.
		batch.setColor(1,1,1,1-skycolor);
		batch.draw(headlightsR, 266, 120.1f + springs + delayedbumps);
		batch.setColor(Color.WHITE);
		
		if(crash){
			batch.draw(crashR,crashlocx - 20,crashlocy - 40,125,98);
		}
	}
	
	/**
	 * Draws translucent red hitboxes for the car, the turtle and every obstacle slot, whether
	 * alive or not.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		main.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		main.shapeRenderer.updateMatrices();
		
		setDebugColor(Color.RED);
		main.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		
		main.shapeRenderer.rect(carRect.x,carRect.y,carRect.width,carRect.height);
		main.shapeRenderer.rect(turtleRect.x, turtleRect.y, turtleRect.width, turtleRect.height);
		for(int i = 0; i < obj_obstacle.length; i++){
			Obstacle obs = obj_obstacle[i];
			if(obs.type == 1) main.shapeRenderer.circle(obs.boundCircle.x,obs.boundCircle.y,obs.boundCircle.radius);
			else main.shapeRenderer.rect(obs.boundbox.x,obs.boundbox.y,obs.boundbox.width,obs.boundbox.height);
		}		
		main.shapeRenderer.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	private void setDebugColor(Color color){
		main.shapeRenderer.setColor(color.r,color.g,color.b,0.6f);
	}
	
	/**
	 * The instruction panel fades at 2 per second, and its buttons respond only once it is at
	 * least 0.95 opaque.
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
		
		if(justTouched && instrAlpha >= 0.95f)
		{
			if(playCirc.contains(x, y)) instructions = false;
			else if(closeCirc.contains(x, y)) leave();
		}
	}
	
	@Override
	public void leave() {
		game.appToLoad = game.appLoader;
		game.appTransition.start(Game.APP_TO_APP);
	}
	/**
	 * Must run before play: it makes this the active app, shows the instructions fully opaque,
	 * resets the run and queues the assets.
	 */
	@Override
	public void load(){
		game.app = this;
		game.main.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(game.pet);
		String folder = "games/speedy";
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/background.png", Texture.class);
		manager.load(folder + "/road.png", Texture.class);
		
		manager.load(folder + "/crashsound.mp3", Sound.class);
		manager.load(folder + "/mornin.mp3", Sound.class);
		manager.load(folder + "/night.mp3", Sound.class);
		manager.load(folder + "/shell.mp3", Sound.class);
		manager.load(folder + "/spring.mp3", Sound.class);
		
		manager.load(folder + "/bird/skeleton.atlas", TextureAtlas.class);
	}
	SkeletonData birdD;
	/**
	 * manager.update() returns true once every queued asset is loaded; only then are the regions,
	 * sounds and bird skeleton fetched and loadingAssets cleared.
	 */
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		if(manager.update()){
			assets.loadMusic(Songs.LIVELY);
			
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			TextureAtlas birdAtlas = manager.get(folder + "/bird/skeleton.atlas", TextureAtlas.class);
			birdD = assets.createSkeletonData(birdAtlas, folder + "/bird", 1);
			
			
			backgroundT = manager.get(folder + "/background.png",Texture.class);
			roadT = manager.get(folder + "/road.png",Texture.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			crashS = manager.get(folder + "/crashsound.mp3",Sound.class);
			morningS = manager.get(folder + "/mornin.mp3",Sound.class);
			nightS = manager.get(folder + "/night.mp3",Sound.class);
			hideS = manager.get(folder + "/shell.mp3",Sound.class);
			springS = manager.get(folder + "/spring.mp3",Sound.class);
			
			crashR = atlas.findRegion("crash");
			snailR = atlas.findRegion("snail");
			ghostR = atlas.findRegion("ghost");
			potatoR = atlas.findRegion("potato");
			leavesR = atlas.findRegion("leaf");
			stoneR = atlas.findRegion("stone");
			hill2R = atlas.findRegion("hill1");
			hill1R = atlas.findRegion("hill0");
			cloudR = atlas.findRegion("cloud");
			moonR = atlas.findRegion("moon");
			sunR = atlas.findRegion("sun");
			turtleheadR = atlas.findRegion("head");
			headlightsR = atlas.findRegion("headlights");
			carR = atlas.findRegion("car");
			carBkR = atlas.findRegion("carBk");
			wheelR = atlas.findRegion("wheel");
			springR = atlas.findRegion("spring");
			roadR = atlas.findRegion("road");
			rocketmiceR = atlas.findRegion("mouse");
			
			loadingAssets = false;
		}
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	
	/**
	 * The manager is the app loader's shared one, and clearing it unloads every asset it holds.
	 */
	@Override
	public void dispose() {
		manager.clear();
	}
		
	private void drawGameOver(){
		transition.draw();
		
		if(gameOver){
			batch.begin();
			assets.font.setColor(Color.WHITE);
			assets.font.getData().setScale(1);
			
			String str = "Game\nOver";
			assets.font.draw(batch, str, 0, 280, WIDTH, 1, true);
			
			batch.end();
		}
	}
	
	private void drawDefaultUI(){
		// Exit button
		float playAlpha = 1 - instrAlpha;
		batch.setColor(1,1,1,playAlpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false,1,0);
		batch.setColor(1,1,1,1);
		
		float coinx = 0;
		float coiny = -67+20;
		game.drawCoins(coinx, coiny);
	}
	
	/**
	 * The dark overlay reaches 0.7 opacity and the panel scales with instrAlpha, so it grows as it
	 * fades in.
	 */
	private void drawInstructions(){
		if(instrAlpha == 0) return;
		
		// Black bg
		main.drawOverlay(Color.BLACK, 0.7f*instrAlpha);
		
		// Instructions
		batch.setColor(1,1,1,instrAlpha);
		batch.draw(instructionsR, 405 - assets.w(instructionsR)/2, 25, assets.w(instructionsR)/2, assets.h(instructionsR)/2,
				assets.w(instructionsR),assets.h(instructionsR),instrAlpha, instrAlpha, 0);
		
		batch.setColor(1,1,1,1);
	}
}
