/*
 * Runs a room that browses fifteen constellations. The left and right buttons step a wrapping
 * index, and each step swaps in that constellation's star and illustration textures, which are
 * read straight from files. The item atlas instead goes through the shared AssetManager, and
 * update does nothing else until it has finished loading. After that, each frame handles the back
 * key, coin effects, the bonus satellite, the illustration fade-in and button taps. The satellite
 * alternates between crossing the screen and a random respawn delay; satelliteScale > 0 marks a
 * flight and satelliteCD >= 0 marks a countdown.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Constellations extends AppHandler {

	static final int WIDTH = 800, HEIGHT = 480;
	static final boolean PORTRAIT = false;
	
	static final String[] STARS_NAME = { "Aquarius", "Aries", "Cancer", "Canis major", "Capricornus",
										"Draco", "Hydra", "Leo", "Libra", "Pegasus", "Pisces", "Scorpius",
										"Taurus", "Ursa major", "Ursa minor" };
	
	/**
	 * Pixel offsets added to the 400,250 centre in draw, indexed by currentStar, so each array
	 * needs one entry per name; e.g. Ursa major (13) draws its stars at 360,195.
	 */
	int[] starX = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -40, 0 },
		starY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -55, 0 },
		illuX = { 0, 20, 23, 0, -29, -20, -10, -3, -18, 0, 0, 55, 45, 0, 10 },
		illuY = { 0, -7, -5, 0, 12, -4, -5, 10, -8, -15, 0, 5, -5, 0, -35 };
	
	/**
	 * satelliteCD starts at 0, so the first updateSatellite call after loading drops it below zero
	 * and spawns the satellite at once.
	 */
	float x, y, delta, illuAlpha, satelliteCD;
	int currentStar;
	boolean isTouched, justTouched;
	
	Tweenable satelliteTween = new Tweenable();
	int satelliteValue;
	Vector2 satelliteVel = new Vector2();
	Circle satelliteBounds = new Circle(0, 0, 50), exitCirc = new Circle(770f, 450f, 35),
			leftBounds = new Circle(220f, 35, 40), rightBounds = new Circle(580f, 35, 40);
	
	TextureRegion backgroundR, starR, illuR, satelliteR, btnLeftR, btnRightR;
	Texture starT, illuT;
	
	CoinManager coinManager;
	
	AssetManager manager;
	
	ShapeRenderer debug;
	
	protected static final String folder = "rooms/constellations";
	
	float satelliteScale;
	
	public Constellations(Game game) {
		super(game);
		coinManager= new CoinManager(game);
		manager = game.appLoader.manager;
		debug = m.shapeRenderer;
		landscape = true;
	}

	/**
	 * Touch state is copied into fields once per frame so every helper sees the same point and
	 * press.
	 */
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;
		
		if(loadingAssets) {
			updateAssets();
			return;
		}
		
		// The key acts only once g.backInputT is below zero; setting it to 0.5 stops one held
		// press from firing again.
		if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		
		coinManager.update(delta);
		
		updateSatellite();
		
		// loadStar sets illuAlpha to -0.3, so at 0.35 per second the illustration stays hidden for
		// about 0.86 s and then reaches full opacity about 2.86 s later.
		if(illuAlpha < 1) {
			illuAlpha += 0.35f*delta;
		}
		
		// The branches are exclusive and checked in this order, so a tap inside two circles only
		// triggers the first.
		if(justTouched) {
			if(exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			} else if(leftBounds.contains(x, y)) {
				g.playSound(a.softPressS);
				currentStar--;
				// Wraps around: stepping left from 0 goes to 14, and stepping right from 14 goes
				// to 0.
				if(currentStar < 0) currentStar = STARS_NAME.length - 1;
				loadStar();
			} else if(rightBounds.contains(x, y)) {
				g.playSound(a.softPressS);
				currentStar++;
				if(currentStar >= STARS_NAME.length) currentStar = 0;
				loadStar();
			}
		}
	}

	private void updateSatellite() {
		if(satelliteCD >= 0) {
			satelliteCD -= delta;
			if(satelliteCD < 0) {
				resetSatellite();
			}
		}
		if(satelliteScale > 0) {
			// satelliteVel is a unit vector from resetSatellite, so the starting speed is 50
			// pixels per second.
			satelliteBounds.x += satelliteVel.x*delta*50;
			satelliteBounds.y += satelliteVel.y*delta*50;
			// The satellite is hidden only once it is half its width plus 5 pixels past the edge
			// it is heading toward.
			if(satelliteVel.x > 0 && satelliteBounds.x > 805+a.w(satelliteR)/2f) {
				satelliteScale = 0;
			}
			else if(satelliteVel.x < 0 && satelliteBounds.x < -5-a.w(satelliteR)/2f) {
				satelliteScale = 0;
			}
			
			// Each hit shrinks the sprite by 0.2 and the hit circle by ×0.8 (50, 40, 32), so it
			// leaves after five hits. The two tweens give a 0.15 s pulse up and back.
			if(satelliteBounds.contains(x, y) && justTouched) {
				Tween.to(satelliteTween, 0, 0.15f).ease(TweenEquations.easeOutCubic).target(1).start(m.tweenManager);
				Tween.to(satelliteTween, 0, 0.15f).delay(0.15f).ease(TweenEquations.easeInCubic).target(0).start(m.tweenManager);
				// In float, 1 - 5 * 0.2f is just above 0, so the fifth hit rounds it down to 0.
				if ((satelliteScale -= 0.2f) < 0.1f) satelliteScale = 0;
				// Speed compounds per hit, so after four hits it is 50 × 1.6⁴ ≈ 328 pixels per
				// second.
				satelliteVel.scl(1.6f);
				// The value is paid before it is raised, so five hits add 3+4+5+6+7 = 25 coins to
				// g.
				g.addCoins(satelliteValue);
				satelliteValue++;
				satelliteBounds.radius *= 0.8f;
				coinManager.addCoins(satelliteValue, x, y);
				g.playSound(a.coinS);
			}
			
			// Scale stays 0 afterwards, so this runs in only one frame, whether the satellite was
			// hit away or flew off.
			if(satelliteScale <= 0) {
				startSatelliteRespawnTimer();
			}
		}
	}

	/**
	 * Spawns just off the left (x -100) or right (x 900) edge at a random height of 100–430 and
	 * aims at a random height on the far side, normalised to a unit direction.
	 */
	private void resetSatellite() {
		if(MathUtils.randomBoolean()) {
			satelliteBounds.setPosition(-100, MathUtils.random(100, 430));
			satelliteVel = new Vector2(900, MathUtils.random(100, 430)).sub(satelliteBounds.x, satelliteBounds.y).nor();
		} else {
			satelliteBounds.setPosition(900, MathUtils.random(100, 430));
			satelliteVel = new Vector2(-100, MathUtils.random(100, 430)).sub(satelliteBounds.x, satelliteBounds.y).nor();
		}
		Main.out("reset satellite");
		// Undoes the shrinking, scaling and value growth from the previous flight.
		satelliteBounds.radius = 50;
		satelliteScale = 1;
		satelliteValue = 3;
	}

	private void startSatelliteRespawnTimer() {
		// The next satellite appears 10 to 18 seconds later.
		satelliteCD = MathUtils.random(10f, 18f);
		Main.out("reset respawn timer");
	}
	
	/**
	 * Passing false selects landscape. This room becomes the active app, and loading finishes
	 * later through updateAssets.
	 */
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded; only then are regions
		// read and the first constellation loaded.
		if(manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			satelliteR = atlas.findRegion("satellite");
			btnLeftR = atlas.findRegion("btnLeft");
			btnRightR = atlas.findRegion("btnRight");
			loadStar();
			loadingAssets = false;
		}
	}
	
	/**
	 * The previous pair is disposed before new textures are made, so only one constellation is
	 * held at a time; files are named by index, e.g. stars0.png to stars14.png.
	 */
	void loadStar() {
		if(starT != null) starT.dispose();
		if(illuT != null) illuT.dispose();
		starT = new Texture(folder + "/stars/stars" + currentStar + ".png");
		starT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		illuT = new Texture(folder + "/illustrations/illu" + currentStar + ".png");
		illuT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		starR = new TextureRegion(starT);
		illuR = new TextureRegion(illuT);
		illuAlpha = -0.3f;
	}

	/**
	 * Expects loadStar to have run, since both textures are disposed without null checks;
	 * manager.clear also unloads the atlas.
	 */
	public void dispose() {
		starT.dispose();
		illuT.dispose();
		manager.clear();
	}

	public void leave() {
		g.appToLoad = g.appLoader.observatory;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	public void draw() {
		b.begin();
		
		// The background is drawn opaque with blending off, then blending is restored for the
		// layers above it.
		b.disableBlending();
		
		// draw background
		b.draw(backgroundR, 0, 0);
		
		b.enableBlending();
		
		if(illuAlpha > 0) {
			// Clamped because illuAlpha is negative during the delay after each switch.
			b.setColor(1,1,1,MathUtils.clamp(illuAlpha, 0, 1));
			// draw illustration
			m.drawTexture(illuR, 400+illuX[currentStar], 250+illuY[currentStar]);
			b.setColor(Color.WHITE);
		}
		
		// draw star
		m.drawTexture(starR, 400+starX[currentStar], 250+starY[currentStar]);
		
		if(satelliteScale > 0) {
			// The hit tween runs 0 to 1 and back, adding up to 0.2 to the drawn scale.
			m.drawTexture(satelliteR, satelliteBounds.x, satelliteBounds.y, satelliteScale+satelliteTween.getX()*0.2f);
		}
		
		coinManager.draw();
		
		m.drawTexture(btnLeftR, leftBounds.x, leftBounds.y, 0.8f);
		m.drawTexture(btnRightR, rightBounds.x, rightBounds.y, 0.8f);
		
		// The font is shared, so its scale and colour are set on every draw.
		a.font.getData().setScale(0.5f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, STARS_NAME[currentStar], 0, 47, WIDTH, Align.center, false);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		g.drawCoins(0, -47);
		
		b.end();
	}
	
	@SuppressWarnings("unused")
	private void drawDebug() {
		// Blending is enabled so the 0.6 alpha shows, and the projection is set to the 800×480
		// game space.
		Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);
        
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
	}

}
