/*
 * Serves as the libGDX application entry. create() sets up preferences, a 480x800 sprite batch,
 * assets, the tween engine, Game and the shop, and hooks the asset transition. Each render()
 * clamps delta, maps the touch into virtual coordinates, and advances transitions, tweens and
 * music. It then either polls asset loading (LOADING) or updates and draws the Game (GAME). When
 * the started transition completes, its listener calls onAssetsLoaded, which switches to GAME and
 * runs the postConstruct calls. pause and resume forward lifecycle events to game subsystems only
 * after initializationDone is set.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.InAppShop;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {
	
	/** Screen states */
	static final int LOADING = 0, GAME = 2;
	/**
	 * Volume that playMusic fades toward; it is a mutable static, so other code can change the
	 * target at runtime.
	 */
	public static float TARGET_MUSIC_VOL = 0.2f;
	
	public Game g;
	public Communicator communicator;
	public InAppShop inAppShop;
	public Preferences prefs;
	public SpriteBatch b;
	public float delta;
	public float x, y;
	/** The touch in landscape units (800x480), whatever the orientation. */
	public float xLand, yLand;
	public boolean justTouched, isTouched, initializationDone, introduction, showingGDPR;
	public ShapeRenderer shapeRenderer;
	/**
	 * Chooses 480x800 or 800x480 scaling for x/y touch mapping, drawOverlay and setScaling.
	 */
	public boolean portrait = true, adsRemoved;
	private boolean showingBanners = true;
	public Assets a;
	public Transition assetTransition;
	float inputDelay;
	public TweenManager tweenManager;
	
	/**
	 * Starts at 0, i.e. LOADING, until onAssetsLoaded sets GAME.
	 */
	int screen;
	
	/* Ad intervals in seconds. */
	public float adsInitialCd = 180f, adsCd = 180f;
	
	//Debugging Configurations
	public static final boolean PRINT_DEBUG = false;
	public static final boolean DEBUG_GAMES = false;
	public static final boolean HIDE_BANNERS = false;
	public static final boolean HIDE_INTERSTITIALS = false;
	public static final boolean MUSIC_DISABLED = false;
	public static final boolean PRINT_TOUCH_COORDS = false;
	public static final boolean SKIP_INTRO = false;
	public static final boolean TEST_ADS = false;
	public static final boolean TEST_ADMOB = false;
	public static final boolean TEST_CHEST = false;
	public static final boolean TEST_IAP = false;
	public static final boolean TEST_INTRO = false;
	public static final boolean TEST_INTRO_P2 = false;
	public static final boolean TEST_NOTIFICATIONS = false;
	public static final boolean TEST_REVIEWS = false;
	public static final boolean TEST_ROOM = false;
	public static final boolean TEST_LEVELUP = false;
	public static final boolean TEST_LOTTERYWHEEL = false;
	public static final boolean TEST_STATS = false;
	public static final boolean TEST_TUTORIAL = false;
	public static final boolean TEST_RANDOM_EVENT = false;
	public static final boolean TEST_MINE_SHAFT = false;
	public static final int TEST_COINS = 75643;
	public static final int TEST_LVL = 15;
	public static final boolean SKIP_REVIEW = false;
	
	public static final int PERM_MICROPHONE = 0;
	
	public static final float STAT_VALUES = 1f;
	
	/**
	 * Level-ups are disabled exactly when debug printing is on.
	 */
	public static final boolean DISABLE_LVL_UP = PRINT_DEBUG;
	public static final float DEFAULT_MUSIC_VOLUME = 0.2f;
	
	public Main(Communicator c){ communicator = c; }
	
	@Override
	public void create(){
		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		prefs = Gdx.app.getPreferences("fenlavex");
		// The introduction stays active until the introductionCompleted key exists in preferences.
		introduction = !prefs.contains("introductionCompleted");
		adsRemoved = prefs.getBoolean("adsRemoved_fixed", false);
		
		b = new SpriteBatch();
		// All drawing uses a 480x800 portrait virtual space regardless of device resolution.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		
		a = new Assets(this);
		communicator.cancelNotification();
		Language.setLanguage(communicator.getLanguage());
		setOrientation(true);
		
		Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
		tweenManager = new TweenManager();
		shapeRenderer = new ShapeRenderer();
		g = new Game(this);
		inAppShop = new InAppShop(g);
		
		assetTransition = new Transition(g);
		assetTransition.setListener(assetTransListener);
		Gdx.input.setCatchKey(Keys.BACK, true);
	}
	
	@Override
	public void render(){
		// Caps the frame step at 0.04 s, so a 0.5 s stall advances everything by only 0.04.
		delta = Math.min(0.04F, Gdx.graphics.getDeltaTime());
		
		//Set touch vars
		x = (portrait ? (Gdx.input.getX() * 480f) : (Gdx.input.getX() * 800f)) / Gdx.graphics.getWidth();
		// The y is flipped so 0 is the bottom; e.g. height 1920 with getY 0 gives 1920*800/1920 =
		// 800, the top edge.
		y = (portrait ? ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f) : ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f)) / Gdx.graphics.getHeight();
		// Always uses 800x480 units, independent of the current orientation.
		xLand = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
		yLand = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		
		// The asset transition is frozen while the GDPR prompt is showing.
		if(!showingGDPR) assetTransition.update(delta);
		
		tweenManager.update(delta);
		
		inputDelay -= delta;
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
		
		playMusic();

		switch(screen){
		case LOADING:
			a.update();
			// The started() check ensures the transition begins only once, not on every frame
			// after loading completes.
			if(a.done && !assetTransition.started()) assetTransition.start(0);
			break;
		case GAME:
			g.update(delta);
			g.draw();
			g.appTransition.draw();
			// While a sub-screen streams its assets, a progress indicator is drawn over it.
			if(g.app != null && g.app.loadingAssets)
				Tools.drawLoadingAsyncProgress(this, g.app.loadingProgress, g.app.landscape);
			drawTestAds();
			// The ad countdown only runs once the introduction is over.
			if(!introduction) g.adTimer -= Main.this.delta;
			
			g.autoSaveTimer -= delta;
			g.backInputT -= delta;
			break;
		}
		assetTransition.draw();
	}
	
	/**
	 * Fades volume toward TARGET_MUSIC_VOL by delta/8 per frame; e.g. 0 to 0.2 takes 0.2 / (1/8) =
	 * 1.6 seconds.
	 */
	private void playMusic(){
		a.updateMusicManager();
		if(a.music == null) return;
		boolean isPlaying = a.music.isPlaying();
		if(g.musicOn && isPlaying){
			float vol = a.music.getVolume();
			if(vol < TARGET_MUSIC_VOL){
				vol = Math.min(vol + (delta / 8f), TARGET_MUSIC_VOL);
				a.music.setVolume(vol);
			}else if(vol > TARGET_MUSIC_VOL){
				vol = Math.max(vol - (delta / 8f), TARGET_MUSIC_VOL);
				a.music.setVolume(vol);
			}
		}
		// Music starts at volume 0, so the fade above brings it in over the following frames; it
		// never starts during the introduction.
		if(g.musicOn && !isPlaying){
			if(!introduction){
				a.music.play();
				a.music.setVolume(0);
			}
		}else if(!g.musicOn && isPlaying)
			a.music.pause();
	}

	public void setOrientation(boolean vertical){
		portrait = vertical;
		communicator.setOrientation(vertical);
	}
	
	//For drawing assets
	public void drawTexture(TextureRegion TEXTURE, float X, float Y){
		drawTexture(TEXTURE, X, Y, false, false, 1f, 0);
	}
	public void drawTexture(TextureRegion TEXTURE, float X, float Y, float s){
		drawTexture(TEXTURE, X, Y, false, false, s, 0);
	}
	public void drawTexture(TextureRegion TEXTURE, float X, float Y, float s, float rot){
		drawTexture(TEXTURE, X, Y, false, false, s, rot);
	}
	/**
	 * Centres the region on (X, Y) with its origin in the middle, so scaling and rotation pivot on
	 * the centre; a negative scale flips that axis.
	 */
	public void drawTexture(TextureRegion TEXTURE, float X, float Y, boolean flipX, boolean flipY, float s, float rot){
		b.draw(TEXTURE, X - a.w(TEXTURE) / 2f, Y - a.h(TEXTURE) / 2f, 
				a.w(TEXTURE) / 2f, a.h(TEXTURE) / 2f, 
				a.w(TEXTURE), a.h(TEXTURE), 1 * s * (flipX ? -1 : 1), 
				1 * s * (flipY ? -1 : 1), rot);
	}
	
	/**
	 * Same centring as above, but with separate x and y scales and no flipping.
	 */
	public void drawTexture(TextureRegion TEXTURE, float X, float Y, float s1, float s2, float rot){
		b.draw(TEXTURE, X - a.w(TEXTURE) / 2f, Y - a.h(TEXTURE) / 2f, 
				a.w(TEXTURE) / 2f, a.h(TEXTURE) / 2f, 
				a.w(TEXTURE), a.h(TEXTURE), s1, s2, rot);
	}
	
	TransitionListener assetTransListener = new TransitionListener() {
		
		@Override
		public void transitionDone(int action) {
			onAssetsLoaded();
		}
	};
	
	/**
	 * The order matters: loading assets are freed and the screen switches to GAME before the
	 * communicator, Game and shop run their postConstruct calls.
	 */
	void onAssetsLoaded(){
		a.disposeLoading();
		screen = GAME;
		setOrientation(true);
		if(!introduction)communicator.loadBanner();
		communicator.postConstruct();
		g.postConstruct();
		inAppShop.postConstruct();
	}
	
	@Override
	public void resume(){
		Gdx.input.setCatchKey(Keys.BACK, true);
		out("Resume");
		communicator.cancelNotification();
		// Before initialization finishes, only the back key and notification handling are applied.
		if(!initializationDone) return;
		g.timeElapsedSincePause();
		
		g.closet.onResume();
		g.appLoader.onResume();
	}
	
	@Override
	public void resize(int w, int h) {
		Tools.setScaling(portrait);
	}
	
	public void drawOverlay(Color c, float alpha){
		b.setColor(c.r, c.g, c.b, alpha);
		// Fills the whole virtual screen for the current orientation with the given colour and
		// alpha, then resets the batch tint.
		b.draw(a.whiteR, 0, 0, portrait ? 480 : 800, portrait ? 800 : 480);
		b.setColor(Color.WHITE);
	}
	
	@Override
	public void pause(){
		// Releases the back key while paused; resume catches it again.
		Gdx.input.setCatchKey(Keys.BACK, false);
		if(!initializationDone) return;
		out("Pause");
		g.roomShop.onPause();
		g.closet.onPause();
		g.appLoader.onPause();
		
		if(a.music != null)
			a.music.pause();
		
		// The game state is saved before preferences are flushed, so both are written together.
		g.save(true);

		prefs.flush();
	}
	
	@Override
	public void dispose(){
		a.dispose();
		b.dispose();
		shapeRenderer.dispose();
	}
	
	public void setShowBanners(boolean b){
		showingBanners = b;
	}
	
	public void setAdsRemoved(){
		communicator.showBanners(false);
		adsRemoved = true;
		// Stored without a flush here; preferences are flushed in pause.
		prefs.putBoolean("adsRemoved_fixed", true);
	}
	
	public void onItemPurchased(int id){
		out("Main > onItemPurchased: " + id);
		inAppShop.onItemPurchased(id);
	}
	
	void drawTestAds(){
	}
	
	/**
	 * Logs only when PRINT_DEBUG is true.
	 */
	public static void out(String s){ 
		if(PRINT_DEBUG) Gdx.app.log("Default", s);
	}

}
