/*
 * Runs a fruit-slicing minigame. load queues the atlas and sounds on the shared AssetManager, and
 * update returns early until updateAssets sees loading finish. After that, each update copies x, y
 * and the touch flags from g.m. It then spawns up to seven fruit on a random timer and slices any
 * active fruit the pointer crosses while touching and moving fast. A sliced fruit scores, adds a
 * coin, and spawns splash particles and two halves. A sliced rock stores the record if it was
 * beaten and restarts with a three-second countdown. draw renders sprites first, then the swipe
 * trail outside the begin/end pair, then the red flash, the exit button and the instructions
 * overlay.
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
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Tools;

import java.util.Random;

import mdesl.swipe.SwipeHandler;
import mdesl.swipe.SwipeTriStrip;

public class SliceFruit extends AppHandler {
	/**
	 * Multiplied by delta*60 in update, so vertical speed drops by 9*60 = 540 units per second
	 * whatever the frame rate.
	 */
	protected static final float GRAVITY = 9;
	static final int MUSIC = 3;

	TextureRegion backgroundR;
	int combo;
	String comboString;
	/**
	 * Seconds the combo text is left to show; draw subtracts delta and clamps alpha to 1, so 1.5
	 * gives half a second at full opacity and then a one-second fade.
	 */
	float comboT;

	float delta;
	boolean displayCountDown;

	/**
	 * Count of live Fruit objects, kept in step with fruits; update stops spawning at 7.
	 */
	int fruit;

	/**
	 * Moves toward 1 or 0 at two units per second, so a full fade takes half a second.
	 */
	float instrAlpha;

	boolean instructions;

	TextureRegion instructionsR;
	boolean isTouched;
	boolean justTouched;
	boolean recordingCombo;
	float redOverlayT;
	int score;
	Sound sliceStoneS;
	/**
	 * Seconds until the next spawn; it only counts down while fewer than seven fruit exist and the
	 * instructions are closed.
	 */
	float spawnFruitCD;
	float swipeAlpha;
	/**
	 * Distance the pointer moved since the previous update; 10 opens or closes a combo and 15 is
	 * needed to slice or to light the trail.
	 */
	float swipeDelta;

	float x,y;

	Random gen = new Random();
	/**
	 * Play and close hit circles on the instructions overlay; they are checked only while
	 * instrAlpha is at least 0.95.
	 */
	Circle playCirc = new Circle(312,245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	Sound[] sliceS = new Sound[4];
	TextureRegion[] fruitR = new TextureRegion[7], 
			fruit0SplashR = new TextureRegion[3],
			fruit1SplashR = new TextureRegion[3],
			fruit2SplashR = new TextureRegion[3],
			fruit3SplashR = new TextureRegion[3],
			fruit4SplashR = new TextureRegion[3],
			fruitTopR = new TextureRegion[7],
			fruitBottomR = new TextureRegion[7],
			fruitSplatR = new TextureRegion[7],
			rockR = new TextureRegion[4];

	/**
	 * Rows 0 to 3 hold fruit splash sets and row 4 holds the rock set; updateAssets fills them
	 * after loading.
	 */
	TextureRegion[][] fruitSplashR = new TextureRegion[5][3];
	com.badlogic.gdx.utils.Array<Fruit> fruits = new com.badlogic.gdx.utils.Array<Fruit>();
	com.badlogic.gdx.utils.Array<Splash> splash = new com.badlogic.gdx.utils.Array<Splash>();
	Vector2 loc = new Vector2(), prevLoc = new Vector2();
	AssetManager manager;
	OrthographicCamera cam;
	SwipeTriStrip tris;
	SwipeHandler swipe;
	Texture tex;
	int record;

	public SliceFruit(Game game){
		super(game);
		manager = game.appLoader.manager;

		cam = new OrthographicCamera();
		// A 480 by 800 world with y up; every hard-coded position in this class uses these units.
		cam.setToOrtho(false, 480, 800);

		tris = new SwipeTriStrip();
		swipe = new SwipeHandler(10);
		swipe.minDistance = swipe.initialDistance = 10;

		tex = new Texture("data/gradient.png");
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// Preferences.getInteger returns 0 when the key is absent, so the first play starts with a
		// record of 0.
		record = game.prefs.getInteger("fruitRecord");
	}

	void updateInstructions(){
		if (instructions && instrAlpha < 1){
			if ((instrAlpha += delta*2) > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0){
			if ((instrAlpha -= delta*2) < 0)
				instrAlpha = 0;
		}
		// Taps only count once the overlay is nearly opaque, so a tap during the fade-out hits
		// neither button.
		if (justTouched && instrAlpha >= .95f){
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave(){
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
		// Detaching the swipe handler stops it from collecting points after the game is left.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * time becomes the first spawn delay; digits show only when it exceeds 1, so reset(1) from
	 * load shows none and reset(3) after a rock shows 3, 2, 1.
	 */
	void reset(int time){
		this.fruit = 0;
		fruits.clear();
		splash.clear();
		score = 0;
		comboT = 0;
		combo = 0;
		loc.set(0,0);
		prevLoc.set(0,0);
		spawnFruitCD = time;
		displayCountDown = time > 1;
	}

	@Override
	public void update(float delta){
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;


		if (loadingAssets){
			updateAssets();
			return;
		}

		// Moving from (100,100) to (110,115) gives swipeDelta of about 18, which opens a combo and
		// is fast enough to slice.
		loc.set(x, y);
		swipeDelta = loc.dst(prevLoc);
		prevLoc.set(x, y);

		g.pet.lookTowardPointOrRandom(x, y);

		if (spawnFruitCD >= 0
				&& fruit < 7 //max fruits
				&& !instructions //not in instructions
				){
			if ((spawnFruitCD -= delta) < 0){
				displayCountDown = false;
				spawnFruit();
			}
		}

		// A combo lasts from the first update moving more than 10 units until the first one moving
		// less; only combos of 2 or more pay a bonus equal to their count, so three fruit in one
		// swipe score 3 + 3 = 6.
		if (swipeDelta > 10 && !recordingCombo){
			recordingCombo = true;
			combo = 0;
		}
		redOverlayT -= delta;

		if (recordingCombo && swipeDelta < 10){
			recordingCombo = false;
			if (combo > 1){
				score += combo;
				comboT = 1.5f;
				comboString = combo+"x Combo!";
			}
		}

		//Update and check for slicing
		Fruit f;
		Splash s;
		// Iterates backwards so removeIndex does not shift fruit that are still to be visited.
		for (int i = fruits.size -1; i >= 0; i--){
			f = fruits.get(i);
			f.update();
			if (f.active
					&& f.bounds.contains(x, y)
					&& isTouched
					&& swipeDelta > 15
					){
				if (f.rock){
					// The record is saved before reset zeroes the score.
					if (score > record){
						record = score;
						g.prefs.putInteger("fruitRecord", record);
					}
					reset(3);
					redOverlayT = .8f;
					g.playSound(sliceStoneS, 1);
					spawnSplash(f);
					// reset has just cleared fruits, so going on would call get on an index the
					// array no longer has.
					break;
				} else {
					combo++;
					score += 1;
					g.addCoins(1);
					spawnSplash(f);
					spawnHalves(f);
					// Marking it inactive lets the check below remove it in this same pass.
					f.active = false;
					g.playSound(sliceS[gen.nextInt(sliceS.length)], 1);
				}
			}
			if (!f.active){
				fruits.removeIndex(i);
				fruit--;
			}
		}
		
		for (int i = splash.size -1; i >= 0; i--){
			s = splash.get(i);
			s.update();
			if (!s.active)
				splash.removeIndex(i);
		}
		
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();

		updateInstructions();
	}
	
	/**
	 * Places the halves 25 units either side of the centre along the fruit's angle; at rotation 0
	 * the top goes to x+25 and the bottom to x-25, and both keep that rotation.
	 */
	void spawnHalves(Fruit f){
		splash.add(new Splash(f.pos.x + MathUtils.cosDeg(f.rotation) * 25, 
				f.pos.y + MathUtils.sinDeg(f.rotation) * 25, f.type, f.rotation, true));
		splash.add(new Splash(f.pos.x + MathUtils.cosDeg(f.rotation + 180) * 25, 
				f.pos.y + MathUtils.sinDeg(f.rotation + 180) * 25, f.type, f.rotation, false));
		
	}

	void spawnFruit(){
		// The next fruit follows after a random 0 to 0.8 seconds.
		spawnFruitCD = gen.nextFloat() * .8f;
		fruits.add(new Fruit());
		fruit++;
	}

	@Override
	public void load(){
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset(1);
		loadAssets();
		// Input goes to the swipe handler so that renderSwipe can build the trail from
		// swipe.path().
		Gdx.input.setInputProcessor(swipe);
	}

	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/sliceFruit/items.atlas", TextureAtlas.class);
		manager.load("games/sliceFruit/sliceStone.mp3", Sound.class);
		for (int i = 0; i < sliceS.length; i++){
			manager.load("games/sliceFruit/slice" + i +".mp3", Sound.class);
		}
	}

	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update returns true only once every queued asset is loaded, so regions and
		// sounds are fetched a single time.
		if (manager.update()){
			TextureAtlas fruitAtlas = manager.get("games/sliceFruit/items.atlas", TextureAtlas.class);
			backgroundR = fruitAtlas.findRegion("background");
			instructionsR = fruitAtlas.findRegion("instructions");
			Tools.loadArray(fruitAtlas, fruitR, "fruit");
			Tools.loadArray(fruitAtlas, fruit0SplashR, "fruit0_splash");
			Tools.loadArray(fruitAtlas, fruit1SplashR, "fruit1_splash");
			Tools.loadArray(fruitAtlas, fruit2SplashR, "fruit2_splash");
			Tools.loadArray(fruitAtlas, fruit3SplashR, "fruit3_splash");
			Tools.loadArray(fruitAtlas, fruit4SplashR, "fruit4_splash");
			Tools.loadArray(fruitAtlas, fruitTopR, "fruitTop");
			Tools.loadArray(fruitAtlas, fruitBottomR, "fruitBottom");
			Tools.loadArray(fruitAtlas, rockR, "rock");

			fruitSplashR[0] = fruit0SplashR;
			fruitSplashR[1] = fruit1SplashR;
			fruitSplashR[2] = fruit2SplashR;
			fruitSplashR[3] = fruit3SplashR;
			fruitSplashR[4] = fruit4SplashR;

			// One region per fruit type, from fruit0_splash to fruit6_splash, for the stationary
			// splats.
			for (int i = 0; i < fruitSplatR.length; i++){
				fruitSplatR[i] = fruitAtlas.findRegion("fruit"+i+"_splash");
			}
			a.loadMusic(Songs.LIVELY);
			sliceStoneS = manager.get("games/sliceFruit/sliceStone.mp3", Sound.class);
			for (int i = 0; i < sliceS.length; i++){
				sliceS[i] = manager.get("games/sliceFruit/slice" + i +".mp3", Sound.class);
			}

			loadingAssets = false;
		}
	}

	@Override
	public void draw(){
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0,0);
		b.enableBlending();
		b.draw(a.scoreR, 11, 572);

		//SCORE
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score+"("+record+")", 50, 604);

		if (displayCountDown){
			a.font.getData().setScale(.8f);
			// Alpha equals the seconds left, capped at 1, so the last digit fades out; with 2.4
			// seconds left ceil shows 3.
			float alpha = spawnFruitCD;
			if (alpha > 1) alpha = 1;
			a.font.setColor(1,1,1,alpha);
			a.font.draw(b, Integer.toString(MathUtils.ceil(spawnFruitCD)), 0, 400, 480, 1, true);
		}
		if (comboT > 0){
			float alpha = MathUtils.clamp(comboT -= delta, 0, 1);
			a.font.getData().setScale(.8f);
			a.font.setColor(1, 1, 1, alpha);
			a.font.draw(b, comboString, 0, 400, 480, 1, true);
		}

		//Fruits
		for (Fruit f: fruits){
			f.draw();
		}

		// Three passes set the layering: splats at the bottom, halves (neither flag) in the middle
		// and juice splashes on top, all above the fruit.
		for (Splash s: splash){
			if (s.drawBottom)
				s.draw();
		}

		for (Splash s: splash){
			if (!s.drawBottom && !s.drawTop)
				s.draw();
		}

		for (Splash s: splash){
			if (s.drawTop)
				s.draw();
		}

		// The trail draws with raw GL calls and the camera, so the pair is closed first and
		// reopened for the overlays.
		b.end();

		if (!instructions)
			renderSwipe();

		b.begin();
		if(redOverlayT > 0){
			b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT);
			b.draw(a.whiteR, 0,0,480,800);
			b.setColor(1,1,1,1);
		}
		drawDefaultUI();
		drawInstructions();
		b.end();
	}

	void renderSwipe(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		tex.bind();
		tris.thickness = 30;
		tris.update(swipe.path());

		// The trail jumps to full opacity on fast touched movement and otherwise fades out over
		// one second.
		if( swipeDelta > 15 && Gdx.input.isTouched() )
			swipeAlpha = 1;
		else if ( swipeAlpha > 0)
			if ((swipeAlpha -= delta) < 0) swipeAlpha = 0;

		tris.color.a = swipeAlpha;
		tris.draw(cam);
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float temp = 1 - instrAlpha;
		b.setColor(1,1,1,temp);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1,1,1,1);
		g.drawCoins(0, 160);
	}
	
	void spawnSplash(Fruit f){
		// MathUtils.random(5, 9) is inclusive, so 5 to 9 particles; only fruit also leave a splat.
		int num = MathUtils.random(5, 9);
		for (int i = 0; i < num; i++)
			splash.add(new Splash(f.pos.x, f.pos.y, f.type, f.rock));
		if (!f.rock)
			splash.add(new Splash(f.pos.x, f.pos.y, f.type));
	}

	void drawInstructions(){
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, .7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// Centred near x 245 and scaled by instrAlpha about its middle, so it shrinks while it
		// fades.
		b.draw(instructionsR, 
				245 - a.w(instructionsR)/2, 200, 
				a.w(instructionsR)/2, a.h(instructionsR)/2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	class Fruit {
		Circle bounds = new Circle();
		boolean active;
		TextureRegion texture;
		Vector2 pos = new Vector2(), vel = new Vector2();
		boolean rock;
		int type;
		boolean clockwise;
		private float rotation, rotationVel;

		Fruit(){
			// About 15% of spawns are rocks of type 0 to 3; fruit take types 0 to 6, both bounds
			// inclusive.
			if (MathUtils.randomBoolean(.15f)){
				rock = true;
				type = MathUtils.random(3);
				texture = rockR[type];
			} else {
				type = MathUtils.random(6);
				texture = fruitR[type];
			}

			active = true;
			// Spawns below the screen at x 90 to 390 with upward speed 580 to 920; at 580 the peak
			// is 580²/1080 ≈ 311 units up, near y 181.
			pos.set(gen.nextFloat() * 300 + 90, -130);
			bounds.set(pos.x, pos.y, a.w(texture)/2);

			vel.x = gen.nextFloat() * 70 + 20;
			if (gen.nextInt(2) == 0) vel.x *= -1;
			vel.y = gen.nextFloat() * 340 + 580;
			if (gen.nextInt(2) == 0) clockwise = true;
			rotationVel = gen.nextFloat() * 30 + 20;
		}

		public void update(){
			vel.y -= GRAVITY * delta * 60;
			// The cut-off of -140 lies below the spawn height of -130, so a new fruit survives
			// until it falls back down.
			if (pos.y < -140)	//Delete when off the screen
				active = false;
			if (clockwise)
				rotation += delta * rotationVel;
			else
				rotation -= delta * rotationVel;
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
			// The hit circle follows the sprite, with a radius of half the texture width.
			bounds.set(pos.x, pos.y, a.w(texture)/2);
		}

		public void draw(){
			b.draw(texture, 
					pos.x - a.w(texture)/2, pos.y - a.h(texture)/2,
					a.w(texture)/2, a.h(texture)/2,
					a.w(texture), a.h(texture),
					1, 1, rotation);
		}
	}

	class Splash {
		boolean clockwise;
		boolean splat;
		boolean active;
		boolean drawBottom;
		boolean drawTop;
		TextureRegion texture;
		Vector2 pos = new Vector2(), vel = new Vector2();

		private float rotation, rotationVel, alpha = 1;

		Splash(float x, float y, int type){
			texture = fruitSplatR[type];
			Main.out("splat: "+(texture == null));

			drawBottom = true;
			splat = true;
			// The splat never moves; alpha starts at 2.5 and loses 1 per second, and draw caps it
			// at 1, so it stays solid for 1.5 seconds and is removed after 2.5.
			alpha = 2.5f;
			active = true;
			pos.set(x, y);
			rotation = MathUtils.random(360);
		}

		// Fruit half: top or bottom piece
		Splash(float x, float y, int type, float rot, boolean top){
			if (top){
				texture = fruitTopR[type];
			} else {
				texture = fruitBottomR[type];
			}
			rotation = rot;
			Main.out("half: "+(texture == null));
			setVelocity(x, y);
		}
		Splash(float x, float y, int type, boolean rock){
			if (rock)
				texture = fruitSplashR[4][MathUtils.random(2)];
			else
				texture = fruitSplashR[new int[]{0,1,2,3,1,0,2}[type]][MathUtils.random(2)];
			
			Main.out("splash: "+(texture == null));
			
			drawTop = true;
			setVelocity(x, y);
		}
		private void setVelocity(float x, float y){
			active = true;
			pos.set(x, y);

			// Debris flies 60 to 230 units per second sideways and 120 to 300 upward, slower than
			// a launched fruit.
			vel.x = gen.nextFloat() * 170 + 60;
			if (gen.nextInt(2) == 0) vel.x *= -1;
			vel.y = gen.nextFloat() * 180 + 120;
			if (gen.nextInt(2) == 0) clockwise = true;
			rotationVel = gen.nextFloat() * 30 + 20;
		}

		public void update(){
			if (splat){
				alpha -= delta;
				if (alpha < 0){
					alpha = 0;
					active = false;
				}
				return;
			}
			// Same motion as Fruit, with no hit circle because splashes cannot be sliced.
			vel.y -= GRAVITY * delta * 60;
			if (pos.y < -140)	//Delete when off the screen
				active = false;
			if (clockwise)
				rotation += delta * rotationVel;
			else
				rotation -= delta * rotationVel;
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}

		public void draw(){
			b.setColor(1,1,1, Math.min(1, alpha));
			b.draw(texture, 
					pos.x - a.w(texture)/2, pos.y - a.h(texture)/2,
					a.w(texture)/2, a.h(texture)/2,
					a.w(texture), a.h(texture),
					1, 1, rotation);
			// Restores white so later draws are not tinted by this alpha.
			b.setColor(Color.WHITE);
		}
	}
}
