/*
 * A libGDX slug-sliding mini-game screen. It loads its atlas, ground texture and two sounds
 * through the game's AssetManager. Each frame it moves two ground strips and one tree pair along a
 * 150-degree diagonal, lets a tap launch the slug into a spinning jump, and scores each tree that
 * passes. A collision ends the round. update() runs no gameplay until updateAssets has filled
 * slugR and called reset(). Game over starts a transition whose listener calls reset(), so a new
 * round begins in place. The instructions overlay pauses play until its play circle is tapped.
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
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SlugSlide extends AppHandler {
	// Dimensions
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/slugSlide";
	static final int MUSIC = 3;
	// Assets
	TextureRegion[] slugR = new TextureRegion[9];
	TextureRegion backgroundR, tree_bottomR, tree_topR, instructionsR;
	Texture groundT;
	Sound jumpS, treeS;
	OrthographicCamera cam;
	ScreenShaker shaker;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	// Constants
	protected static final float JUMP_FORCE = 800, GRAVITY = -15, ROT_SPEED = 3.4f, GAP = 650, TREE_GAP = 610;			
	// Variables
	boolean gameOver, isTouched, justTouched, snailAirborne, frontFlip, clearedTree, instructions, crashed;			
	float x, y, delta, speed = 420, snailAcc, crashedT;								
	int skin, record, frame;
	/**
	 * Bottom of the slug; reset() and landing both set it to 260, the ground height.
	 */
	float snailY = 360;
	// Collision bounds
	Circle slugBounds = new Circle();
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(WIDTH - 30, HEIGHT - 148, 35);
	Rectangle bottomTreeBounds = new Rectangle(), topTreeBounds = new Rectangle();
	// Game Objects
	Vector2 ground = new Vector2(-200, -300);
	/**
	 * Placed one GAP further along the 330-degree direction so both strips tile end to end: (-200
	 * + 563, -300 - 325), about (363, -625).
	 */
	Vector2 ground2 = new Vector2(-200 + MathUtils.cosDeg(330) * GAP, -300 + MathUtils.sinDeg(330) * GAP);
	/**
	 * Starts far right at x 1400, so the first tree arrives later than respawned ones at 785.
	 */
	Vector2 tree = new Vector2(1400, -750);
	// Instruction variables
	float instrAlpha;

	float frameT;
	
	float snailRot;
	int score;
	/**
	 * Fires when the game-over transition finishes and restarts the round.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int transType) {
			reset();
		}
	};

	public SlugSlide(Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		shaker = new ScreenShaker(cam);

		manager = g.appLoader.manager;
		coinManager = new CoinManager(g);
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		// A missing key gives 0, so a first run starts with record 0.
		record = prefs.getInteger("slugRecord");	
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// While loading, touches and all game state are left untouched.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		coinManager.update(delta);

		transition.update(delta);
		shaker.update(delta);

		// Coins will still display when in instruction screen -> pause game
		if (!instructions && !gameOver) {
			// Update & reset grounds
			ground.x += MathUtils.cosDeg(150) * delta * speed;
			// At 150 degrees, cos is -0.866 and sin is 0.5, so at speed 420 objects move about 364
			// px left and 210 px up per second.
			ground.y += MathUtils.sinDeg(150) * delta * speed;
			ground2.x += MathUtils.cosDeg(150) * delta * speed;
			ground2.y += MathUtils.sinDeg(150) * delta * speed;
			// A strip past x -750 jumps two GAPs forward along 330 degrees (+1126 x, -650 y),
			// landing behind the other strip.
			if (ground.x <= -750) {
				ground.x += MathUtils.cosDeg(330) * GAP * 2;
				ground.y += MathUtils.sinDeg(330) * GAP * 2;
			}
			if (ground2.x <= -750) {
				ground2.x += MathUtils.cosDeg(330) * GAP * 2;
				ground2.y += MathUtils.sinDeg(330) * GAP * 2;
			}

			frameT+=delta;
			// Toggles frame between 0 and 1 every 0.22 s.
			if (frameT>0.22f) {
				frameT = 0;
				frame++;
				if (frame>1) frame = 0;
			}
			
			// Update and reset if needed trees
			tree.x += MathUtils.cosDeg(150) * delta * speed;
			tree.y += MathUtils.sinDeg(150) * delta * speed;
			// Respawn height is random(150), an integer from 0 to 150, minus 410, so -410 to -260.
			// Clearing clearedTree lets the new tree score.
			if (tree.x <= -200) {
				tree.x = 785;
				tree.y = MathUtils.random(150) - 410;
				clearedTree = false;
			}
			// Update collision bounds
			bottomTreeBounds.set(tree.x + 2,
					tree.y,
					54, 426);
			topTreeBounds.set(tree.x,
					tree.y + TREE_GAP, 
					56, 400);
			// Centred on the airborne sprite's rotation origin, with radius 26/2*2-1 = 25. This
			// overwrites the radius 26 set in reset() before any collision test.
			slugBounds.set(60 + a.w(slugR[2])/2 + 13, 
					snailY + 11 + a.h(slugR[2])/2, 
					26f/2f*2f - 1);
			// Slug jumping
			if (justTouched && !snailAirborne && !exitCirc.contains(x, y)) {
				snailAirborne = true;
				g.playSound(jumpS);
				snailAcc = 800;
				snailRot = 0;
				frontFlip = MathUtils.randomBoolean();
			}
			if (snailAirborne){
				snailY += snailAcc * delta; 
				// Gravity is -15 per 1/60 s, scaled by delta, so -900 per second. From 800 the
				// apex comes after about 0.89 s at about 355 px up.
				snailAcc += GRAVITY * delta * 60; 
				
				// Rotation is per update, not scaled by delta, so spin speed follows frame rate.
				if (frontFlip) snailRot += ROT_SPEED;
				else snailRot -= ROT_SPEED;
				
				// Snail Landed
				if (snailY <= 260) {
					snailY = 260;
					snailAirborne = false;
				}
			}

			// Passed a tree
			if (tree.x <= 90 && !clearedTree) {
				clearedTree = true;
				g.playSound(a.coinS);
				score ++;
				g.addCoins(5);
				coinManager.addCoins(5, slugBounds.x, slugBounds.y);
			}
			// gameOver() stops this whole block, so a crash is handled once per round; a new
			// record is stored in prefs right away.
			if (Intersector.overlaps(slugBounds, bottomTreeBounds) || Intersector.overlaps(slugBounds, topTreeBounds)) {
				crashedT = 1f;
				crashed = true;
				g.playSound(treeS, 0.8f);
				shaker.rumbleScreen(1f, 5f);
				gameOver();
				if (score > record){
					record = score;
					prefs.putInteger("slugRecord", record);
				}
			}

		}
		
		// Exit still works after game over, but not while the instructions flag is set.
		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			leave();
		}

		updateInstructions();
	}

	@Override
	public void draw() {
		// The background is drawn with blending off as an opaque base. Game over is drawn after
		// end() because drawGameOver opens its own batch.
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(tree_bottomR, tree.x-28, tree.y-10);
		b.draw(tree_topR, tree.x-2, tree.y-5 + TREE_GAP);
		b.draw(groundT, ground.x, ground.y);
		b.draw(groundT, ground2.x, ground2.y);
		// On the ground the sprite's top sits at snailY + 70. In the air the pose is rotated by
		// snailRot about its centre.
		if (!snailAirborne)
			b.draw(slugR[frame + skin * 3], 60, snailY + 70 - a.h(slugR[frame]));
		else
			b.draw(slugR[2 + skin * 3], 60 + 13, snailY + 11, a.w(slugR[2])/2, a.h(slugR[2])/2, 
					a.w(slugR[2]), a.h(slugR[2]), 1, 1, snailRot);

		b.draw(a.scoreR, 11, HEIGHT - 226);
		
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 50, HEIGHT-194);
		
		coinManager.draw();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();
		setDebugColor(Color.RED);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		m.shapeRenderer.rect(topTreeBounds.x, topTreeBounds.y, topTreeBounds.width, topTreeBounds.height);
		m.shapeRenderer.rect(bottomTreeBounds.x, bottomTreeBounds.y, bottomTreeBounds.width, bottomTreeBounds.height);
		m.shapeRenderer.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1);
		m.shapeRenderer.circle(slugBounds.x, slugBounds.y, slugBounds.radius);
		m.shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c) {
		m.shapeRenderer.setColor(c.r, c.g, c.b, 0.6f);
	}

	/**
	 * Fades instrAlpha toward 1 or 0 at 2 per second. The buttons only respond at 0.95 or above,
	 * so taps during a fade-out are ignored.
	 */
	void updateInstructions() {
		if (instructions)
			if (instrAlpha<1) 
				if ((instrAlpha+=delta*2) > 1) instrAlpha = 1;
		if (!instructions)
			if (instrAlpha>0) 
				if ((instrAlpha-=delta*2) < 0) instrAlpha = 0;

		if (justTouched && instrAlpha>=0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))	
				leave();
		}
	}
	
	@Override
	public void leave() {
		// Hands control back to the loader app through an app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		// random(2) is inclusive, giving skin 0, 1 or 2.
		skin = MathUtils.random(2);
		gameOver = false;
		coinManager.clear();

		score = 0;
		tree.set(1400, -750);
		clearedTree = false;
		snailAirborne = false;
		snailY = 260;
		bottomTreeBounds.set(tree.x,
				tree.y, 
				56, 428);
		topTreeBounds.set(tree.x,
				tree.y + TREE_GAP, 
				56, 400);
		slugBounds.set(60 + a.w(slugR[2])/2 + 13, 
				snailY + 11 + a.h(slugR[2])/2, 
				26);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// Instructions show at full alpha immediately, without a fade-in.
		instrAlpha = 1;
		instructions = true;

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/ground.png", Texture.class);
		manager.load(folder + "/jump.mp3", Sound.class);
		manager.load(folder + "/tree.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true only once all four queued assets are loaded.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			jumpS = manager.get(folder + "/jump.mp3", Sound.class);
			treeS = manager.get(folder + "/tree.mp3", Sound.class);
			groundT = manager.get(folder + "/ground.png", Texture.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			tree_bottomR = atlas.findRegion("tree_bottom");
			tree_topR = atlas.findRegion("tree_top");
			Tools.loadArray(atlas, slugR, "slug");
			onAssetsLoaded();

			loadingAssets = false;
		}
	}

	private void onAssetsLoaded() {
		reset();
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		// clear() unloads every asset in the shared manager, not only this game's.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// Alignment 1 centres the text across WIDTH, wrapping at the newline.
			a.font.draw(b, "Game\nOver", 0, 620 - 160, WIDTH, 1, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(0, HEIGHT - 640);
	}

	void drawInstructions() {
		// The panel scales and fades with instrAlpha. The batch colour is reset to white
		// afterwards so later draws are not tinted.
		if (instrAlpha==0) return;
		m.drawOverlay(Color.BLACK, 0.7f*instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, 
				a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), 
				instrAlpha,instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
