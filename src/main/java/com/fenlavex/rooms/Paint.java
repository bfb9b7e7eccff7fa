/*
 * A finger-painting room that draws into a 370x570 pixmap shown as a texture on a portrait 480x800
 * screen. update runs every frame: it first waits for the asset manager, then stamps brush circles
 * along the touch path, smooths each finished stroke with a spline, and handles the buttons and
 * colour tabs. A sliding prompt, driven by promptTween, lets the user save the pixmap to one of
 * nine slot files or load it back, with a thumbnail per slot. The canvas is autosaved on dispose
 * and pause and restored on load and resume, unless it came in through setPaintingGallery.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Paint extends AppHandler{
	Texture texture;
	Pixmap pixmap;
	
	/**
	 * Slot files are named filePrep + slot + fileAppend, so slot 3 is bin/img/pixmap3.cim and the
	 * autosave is pixmap999.cim.
	 */
	static final String filePrep = "bin/img/pixmap", fileAppend = ".cim";
	/**
	 * AUTO_SAVE is kept clear of the visible slots 0 to 8; SAVE and LOAD are the values of
	 * promptType.
	 */
	static final int AUTO_SAVE = 999, SAVE = 0, LOAD = 1;
	
	AssetManager manager;
	protected static final String folder = "rooms/paint";
	static final String sharePath = "external_files/Moy.png";
	
	//colors
	static final int[] BRUSH_WIDTH = {15, 10, 5};
	/**
	 * Channels are on a 0 to 255 scale and are divided by 255 wherever a colour is set, so RED
	 * becomes about (0.78, 0.22, 0.22).
	 */
	static final float[] RED = {200, 55, 55}, ORANGE = {255, 153, 85}, BROWN = {114, 80, 57},
		YELLOW = {255, 221, 85}, GREEN = {141, 211, 95}, TURQUOISE = {135, 222, 205},
		SKY = {95, 188, 211}, BLUE = {85, 153, 255}, PURPLE = {153, 85, 255},
		PINK = {255, 128, 229}, ROUGE = {222, 135, 170}, BLACK = {0, 0, 0},
		MINT = {55, 200, 113}, NAVY = {55, 55, 200}, VIOLET = {90, 44, 160}, TAN = {211, 141, 95},
		SLATE = {163, 171, 184}, WHITE = {255, 255, 255};
	/**
	 * Order matters: indices 0 to 11 are the right-hand tabs, and 12 to 17 (MINT to WHITE) are the
	 * left-hand tabs.
	 */
	static final float[][] COLOR = {RED, ORANGE, BROWN, YELLOW, GREEN, TURQUOISE, SKY,
		BLUE, PURPLE, PINK, ROUGE, BLACK, MINT, NAVY, VIOLET, TAN, SLATE, WHITE};
	int currentColor, brush;
	
	float delta;
	Sound paint_bucketS, paint_trashS;
	TextureRegion backgroundR, bucketColorR, tabR, tabActiveR, saveR, loadR,
		outlineR, paintSaveLoadR;
	TextureRegion[] brushR = new TextureRegion[3];
	/**
	 * Wobble angle per brush icon, in degrees from 0 to 180; draw turns it into a tilt of
	 * sin(angle) * 20.
	 */
	float[] brushDeg = new float[3];
	/**
	 * Indexed like saveRect; entries are made only for used slots that load.
	 */
	Texture[] thumbnailT = new Texture[9];
	
	
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS), brush0Circ = new Circle(64, 45, 35),
		brush1Circ = new Circle(158, 45, 35), brush2Circ = new Circle(244, 45, 35),
		fillCirc = new Circle(341, 46, 35), resetCirc = new Circle(422, 46, 35),
		closePromptCirc = new Circle(398, 564, 40);
	/**
	 * Same place and size as the texture drawn at (55, 80) and the 370x570 pixmap.
	 */
	Rectangle canvas = new Rectangle(55, 80, 370, 570);
	Rectangle[] saveRect = new Rectangle[9];
	
	Rectangle[] toolsRect = new Rectangle[2], colorRect = new Rectangle[12],
		colorLeftRect = new Rectangle[6];
	/**
	 * Persisted through saveData and loadData; only used slots get a thumbnail.
	 */
	boolean[] saveSlotUsed = new boolean[9];
	/**
	 * Touch points of the current stroke in screen coordinates, cleared when a new stroke starts.
	 */
	Array<Vector2> dataSet = new Array<Vector2>();
	
	//input
	boolean isTouched, justTouched, drawing;
	int x, y, promptType;
	
	ShapeRenderer debug;
	/**
	 * Its x goes from 0 (hidden) to 1 (shown) and sets both the prompt's slide and whether input
	 * reaches the canvas.
	 */
	Tweenable promptTween;
	
	boolean fromGallery;
	int galleryPainting;
	
	public Paint(Game game){
		super(game);
		landscape = false;
		manager = game.appLoader.manager;
		debug = m.shapeRenderer;
		promptTween = new Tweenable();
		// Right tabs stack downward from y 560, so tab 11 sits at 560 - 11 * 43 = 87.
		for(int i = 0; i < 12; i++) colorRect[i] = new Rectangle(433, 560 - i * 43, 48, 42);
		for(int i = 0; i < 6; i++) colorLeftRect[i] = new Rectangle(0, 302 - i * 43, 48, 42);
		for(int i = 0; i < toolsRect.length; i++) toolsRect[i] = new Rectangle(0, 564 - i * 79, 50, 77);
		int index = 0;
		// Slots are numbered row by row from the top: slot 0 is at (96, 400) and slot 4 is at
		// (196, 262).
		for(int iy = 0; iy < 3; iy++) for(int ix = 0; ix < 3; ix++){
			saveRect[index++] = new Rectangle(96 + ix * 100, 400 - iy * 138, 87, 133);
		}
		loadData();
	}
	
	@Override
	public void update(float delta){
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = (int)g.m.x;
		y = (int)g.m.y;
		
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		// Strokes are only allowed while the prompt is almost fully closed (x < 0.2), so a closing
		// prompt hands the canvas back before it has finished sliding.
		if(isTouched && canvas.contains(x, y) && promptTween.getX() < 0.2f){
			if(!drawing){
				drawing = true;
				dataSet.clear();
			}
			
			dataSet.add(new Vector2(x, y));
			drawPixel(x, y);
			
			// The pixmap changes only in memory, so it has to be uploaded to the texture again
			// before the change shows.
			texture.draw(pixmap, 0, 0);
		}
		
		if(!isTouched && drawing){
			drawing = false;
			// Very short or very long strokes skip smoothing. Otherwise the spline runs through
			// every recorded point and is sampled three times per point, so 10 points give 30
			// samples at t = 0, 1/30 … 29/30, filling gaps between circles left by fast finger
			// moves.
			if(dataSet.size <= 400 && dataSet.size >= 5){
				int len = dataSet.size * 3;
				Vector2[] vec = new Vector2[len];
				CatmullRomSpline<Vector2> spline = new CatmullRomSpline<Vector2>(
						dataSet.toArray(Vector2.class), false);
				for(int i = 0; i < len; i++){
					spline.valueAt(vec[i] = new Vector2(), (float)i / (float)len);
					drawPixel(MathUtils.round(vec[i].x), MathUtils.floor((int)vec[i].y));
				}
				
				texture.draw(pixmap, 0, 0);
			}
		}
		
		for(int i = 0; i < 3; i++){
			if(brush == i){
				// The selected brush wobbles at 150 degrees per second, wrapping past 180. The
				// others settle back to 0 at twice that speed.
				if((brushDeg[i] += delta * 150) > 180) brushDeg[i] -= 180;
			}else if(brushDeg[i] > 0){
				if((brushDeg[i] -= delta * 300) < 0) brushDeg[i] = 0;
			}
		}
		
		// Acts only while g.backInputT is negative and then sets it to 0.5. An open prompt is
		// closed first instead of leaving the room.
		if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0){
			g.backInputT = 0.5f;
			if(promptTween.getX() > 0) closePrompt();
			else leave();
		}
		
		if(justTouched){
			// While the prompt shows, every tap stops here, so the tools and tabs under the
			// overlay cannot be hit.
			if(promptTween.getX() > 0){
				if(closePromptCirc.contains(x, y)) closePrompt();
				for(int i = 0; i < 9; i++) if(saveRect[i].contains(x, y)){
					if(promptType == SAVE) {
						if(savePixmap(i)){
							saveSlotUsed[i] = true;
							communicator.showToast("Saved drawing!", false);
						}else communicator.showToast("Could not save drawing!", false);
						
					}else{
						// A failed load leaves the canvas unchanged. On success the old pixmap is
						// freed and the loaded one takes its place.
						Pixmap pix = loadPixmap(i);
						if(pix != null){
							pixmap.dispose();
							pixmap = pix;
							texture.draw(pixmap, 0, 0);
							// The loaded pixmap has its own paint colour, so the current tab
							// colour is applied again.
							pixmap.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
						}
					}
					
					closePrompt();
					
					return;
				}
				return;
			}
			
			// Tools are checked in order and at most one acts per tap. The colour tabs below are
			// checked on their own after them.
			if(exitCirc.contains(x, y)) leave();
				
			else if(brush0Circ.contains(x, y)) brush = 0;
			else if(brush1Circ.contains(x, y)) brush = 1;
			else if(brush2Circ.contains(x, y)) brush = 2;
			
			else if(fillCirc.contains(x, y)){
				g.playSound(paint_bucketS, 1);
				pixmap.fill();
				texture.draw(pixmap, 0, 0);
				
			}else if(resetCirc.contains(x, y)){
				g.playSound(paint_trashS, 1);
				pixmap.setColor(Color.WHITE);
				// Filling white also overwrites the draw colour, so it is set back to the tab
				// colour below.
				pixmap.fill();
				texture.draw(pixmap, 0, 0);
				pixmap.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
				
			}else if(toolsRect[0].contains(x, y)) openPrompt(SAVE);
			else if(toolsRect[1].contains(x, y)) openPrompt(LOAD);
			
			for(int i = 0; i < 12; i++) if(colorRect[i].contains(x, y)){
				currentColor = i;
				pixmap.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
				return;
			}
			for(int i = 0; i < 6; i++) if(colorLeftRect[i].contains(x, y)){
				currentColor = 12 + i;
				pixmap.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
				return;
			}
		}
	}
	
	//draws pixel based off the game view coordinates (not from pixmap coordinates)
	private void drawPixel(int x, int y){
		x -= canvas.x;
		int flipY = (int)(canvas.y + canvas.height);
		int Ground  = 800;
		// Turns screen y (up) into pixmap y (down): with flipY = 650 this gives y = 650 - y, so
		// screen (55, 80) becomes pixmap (0, 570). The brush index picks a radius of 15, 10 or 5.
		y = Ground - y - (800 - flipY);
		pixmap.fillCircle(x, y, BRUSH_WIDTH[brush]);
	}
	
	private void closePrompt(){
		// Slides the prompt out over one second. The thumbnail textures are freed only when the
		// tween completes, because draw still shows them while it moves.
		Tween.to(promptTween, 0, 1f).target(0f).setCallback(new TweenCallback(){
			@Override
			public void onEvent(int type, BaseTween<?> source){
				disposePromptThumbnails();
			}
		}).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
	}
	
	/**
	 * Stores the brush, the colour and the slot flags. The pixels themselves live in the slot
	 * files.
	 */
	public void saveData(){
		prefs.putInteger("paintBrush", brush);
		prefs.putInteger("currentColor", currentColor);
		for(int i = 0; i < 9; i++) prefs.putBoolean("saveSlotUsed" + i, saveSlotUsed[i]);
	}
	/**
	 * Missing keys read as 0 or false, giving the thick brush, red and empty slots.
	 */
	public void loadData(){
		brush = prefs.getInteger("paintBrush");
		currentColor = prefs.getInteger("currentColor");
		for(int i = 0; i < 9; i++) saveSlotUsed[i] = prefs.getBoolean("saveSlotUsed" + i);
	}
	
	private void openPrompt(int type){
		promptType = type;
		// Thumbnails are built before the slide starts so the first frame already shows them.
		loadPromptThumbnails();
		Tween.to(promptTween, 0, 1f).target(1f).ease(TweenEquations.easeOutBack).start(m.tweenManager);
	}
	private void loadPromptThumbnails(){
		for(int i = 0; i < thumbnailT.length; i++) if(saveSlotUsed[i]){
			Pixmap pix = loadPixmap(i);
			if(pix != null){
				// A texture is made from the live pixmap just to get a canvas-sized texture, and
				// the slot image is drawn over it.
				thumbnailT[i] = new Texture(pixmap);
				thumbnailT[i].draw(pix, 0, 0);
				pix.dispose();
			}
		}
	}
	private void disposePromptThumbnails(){
		for(int i = 0; i < thumbnailT.length; i++)
			if(thumbnailT[i] != null) thumbnailT[i].dispose();
	}
	
	//runs when the app loads
	@Override
	public void load(){
		g.m.setOrientation(true);
		g.app = this;
		
		loadAssets();
		
		// When setPaintingGallery ran first, its pixmap is used, or a blank one if it passed null.
		// Otherwise the autosave is restored.
		if(fromGallery){
			if(pixmap == null) pixmap = new Pixmap(370, 570, Pixmap.Format.RGBA8888);
			texture = new Texture(pixmap);
			
		}else{
			loadAutoSave();
		}
		//set up pixmap
		pixmap.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
	}
	
	/**
	 * A blank canvas and texture are made first, so a missing or unreadable autosave leaves a
	 * blank canvas. A loaded pixmap replaces the blank one.
	 */
	private void loadAutoSave(){
		pixmap = new Pixmap(370, 570, Pixmap.Format.RGBA8888);
		texture = new Texture(pixmap);
		Pixmap pix = loadPixmap(AUTO_SAVE);
		if(pix != null){
			pixmap.dispose();
			pixmap = pix;
			texture.draw(pixmap, 0, 0);
		}
	}
	
	private void loadAssets(){
		// While this flag is set, update only polls the manager through updateAssets.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load("sounds/paint_bucket.mp3", Sound.class);
		manager.load("sounds/paint_trash.mp3", Sound.class);
	}
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update loads one step per call and returns true once everything is in. Only then
		// are the regions and sounds fetched and loading ended.
		if(manager.update()){
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			paint_bucketS = manager.get("sounds/paint_bucket.mp3", Sound.class);
			paint_trashS = manager.get("sounds/paint_trash.mp3", Sound.class);
			
			backgroundR = atlas.findRegion("background");
			loadR = atlas.findRegion("load");
			outlineR = atlas.findRegion("outline");
			paintSaveLoadR = atlas.findRegion("paintSaveLoad");
			saveR = atlas.findRegion("save");
			tabR = atlas.findRegion("tab");
			tabActiveR = atlas.findRegion("tabActive");
			bucketColorR = atlas.findRegion("bucketColor");
			Tools.loadArray(atlas, brushR, "brush");
			
			loadingAssets = false;
		}
	}
	
	/**
	 * Returns null when the file is missing or PixmapIO cannot read it, so callers must check the
	 * result.
	 */
	private Pixmap loadPixmap(int i){
		Pixmap pixmap = null;
		FileHandle fh = loadFileHandle(filePrep + i + fileAppend);
		if(fh.exists()){
			try{
				pixmap = PixmapIO.readCIM(fh);
			}catch(GdxRuntimeException e){
			}
		}
		return pixmap;
	}
	
	/**
	 * Always writes to external storage. Returns false, and the caller shows a toast, if PixmapIO
	 * fails.
	 */
	private boolean savePixmap(int i){
		FileHandle fileHand = Gdx.files.external(filePrep + i + fileAppend);
		try{
			PixmapIO.writeCIM(fileHand, pixmap);
			return true;
		}catch(GdxRuntimeException e){
			return false;
		}
	}
	
	private FileHandle loadFileHandle(String path){
		// A file found in local storage is first copied to external storage and then deleted
		// there, so later reads and writes use the external copy.
		if(Gdx.files.local(path).exists()){
			FileHandle local = Gdx.files.local(path);
			FileHandle external = Gdx.files.external(path);
			local.copyTo(external);
			local.delete();
			Main.out("moved file local -> external");
			return external;
		}else return Gdx.files.external(path);
	}
	
	//runs when the app stops
	@Override
	public void dispose(){
		// Autosaves before the pixmap is freed, since the save reads from it.
		savePixmap(AUTO_SAVE);
		texture.dispose();
		pixmap.dispose();
		manager.clear();
		disposePromptThumbnails();
	}
	
	//runs when the leave button is pressed
	@Override
	public void leave(){
		// A gallery painting goes back to the gallery with the canvas pixmap. fromGallery is
		// cleared so the next plain load uses the autosave.
		if(fromGallery){
			fromGallery = false;
			g.appToLoad = g.appLoader.gallery;
			g.appLoader.gallery.savePainting(galleryPainting, pixmap);
			
		}else g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void draw(){
		b.begin();
		
		// The background covers the whole screen, so blending is switched off for it alone.
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();
		b.draw(texture, 55, 80);
		
		// The bucket icon is tinted with the current colour, and the tint is then reset so later
		// sprites are not tinted.
		b.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
		b.draw(bucketColorR, 318, 32);
		b.setColor(Color.WHITE);
		
		//brushes
		float[] bx = {45, 130, 218};
		for(int i = 0; i < 3; i++){
			b.setColor(0, 0, 0, 0.2f);
			// Shadow first: dark, at 20% alpha, squashed to half height and 20 px lower, turning
			// with the same wobble as the icon.
			b.draw(brushR[i], bx[i], 12, a.w(brushR[i]) / 2, a.h(brushR[i]) / 2,
				a.w(brushR[i]), a.h(brushR[i]), 1, 0.5f, MathUtils.sinDeg(brushDeg[i]) * 20);
			
			b.setColor(Color.WHITE);
			b.draw(brushR[i], bx[i], 32, a.w(brushR[i]) / 2, a.h(brushR[i]) / 2,
				a.w(brushR[i]), a.h(brushR[i]), 1, 1, MathUtils.sinDeg(brushDeg[i]) * 20);
		}
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		
		//color tabs
		for(int i = 0; i < 12; i++){
			b.setColor(COLOR[i][0] / 255, COLOR[i][1] / 255, COLOR[i][2] / 255, 1);
			b.draw((i == currentColor ? tabActiveR : tabR), 440, 561 - i * 43);
			
		}
		for(int i = 0; i < 6; i++){
			b.setColor(COLOR[12 + i][0] / 255, COLOR[12 + i][1] / 255, COLOR[12 + i][2] / 255, 1);
			TextureRegion r = (12 + i == currentColor ? tabActiveR : tabR);
			// A negative width mirrors the tab so the left column faces the canvas.
			b.draw(r, 40, 303 - i * 43, -a.w(r), a.h(r));
		}
		b.setColor(1, 1, 1, 1);
		
		//save/load prompt
		float promptX = promptTween.getX();
		if(promptX > 0){
			b.setColor(1, 1, 1, 0.6f * promptX);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			// Everything in the prompt rises by promptX * 600. At x = 1 the thumbnail row iy = 0
			// lands at -200 + 600 = 400, matching saveRect.
			b.draw(paintSaveLoadR, 72, -a.h(paintSaveLoadR) + promptX * 600);
			TextureRegion r = (promptType == SAVE ? saveR : loadR);
			b.draw(r, 240 - a.w(r) / 2, -47 + promptX * 600);
			
			int i = 0;
			for(int iy = 0; iy < 3; iy++) for(int ix = 0; ix < 3; ix++){
				if(thumbnailT[i] != null) b.draw(thumbnailT[i], 96 + ix * 100, (-200 - iy * 138) + promptX * 600, 87, 133);
				else b.draw(outlineR, 96 + ix * 100, (-200 - iy * 138) + promptX * 600);
				i++;
			}
		}
		b.end();
	}
	
	/**
	 * Draws every tap area as a translucent red box in the same 480x800 space as the touch
	 * coordinates.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for(int i = 0; i < 12; i++) debug.rect(colorRect[i].x, colorRect[i].y, colorRect[i].width, colorRect[i].height);
		for(int i = 0; i < 6; i++) debug.rect(colorLeftRect[i].x, colorLeftRect[i].y, colorLeftRect[i].width, colorLeftRect[i].height);
		for(int i = 0; i < toolsRect.length; i++) debug.rect(toolsRect[i].x, toolsRect[i].y, toolsRect[i].width, toolsRect[i].height);
		for(int i = 0; i < 9; i++) debug.rect(saveRect[i].x, saveRect[i].y, saveRect[i].width, saveRect[i].height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	//runs when the app is resumed
	public void onResume(){
		// Only the active room rebuilds its GPU data: the canvas from the autosave, and the
		// thumbnails if the prompt is still visible.
		if((g.app == this)){
			loadAutoSave();
			if(promptTween.getX() > 0) loadPromptThumbnails();
			//set up pixmap
			pixmap.setColor(COLOR[currentColor][0] / 255, COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
		}
	}
	//runs when the app is paused
	public void onPause(){
		// Saves and frees only while this room is active, pairing with onResume.
		if((g.app == this)){
			savePixmap(AUTO_SAVE);
			pixmap.dispose();
			texture.dispose();
			disposePromptThumbnails();
		}
	}
	
	/**
	 * Must be called before load so that load uses this pixmap and leave returns it to the gallery
	 * under the given index.
	 */
	public void setPaintingGallery(int index, Pixmap pixmap){
		fromGallery = true;
		galleryPainting = index;
		this.pixmap = pixmap;
	}
}
