/*
 * Runs a sticker album screen of five swipeable pages with seven slots each, backed by 35 sticker
 * regions. Each update first drives asset loading, then handles input and scroll. Taking a pack
 * plays a spine animation, and a horizontal swipe breaks it open. Its "done" event picks a random
 * unobtained sticker. The player drags that sticker onto its own slot on the current page, which
 * marks it obtained and plays a placement animation. The horizontal scroll offset menuPos is
 * shared by the gesture callbacks, the snapping in updateSwipe and draw. Progress is written to
 * and read from prefs under a fixed key prefix.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Stickers extends AppHandler {
	
	protected static final String folder = "rooms/stickers";
	
	/**
	 * Marks that no sticker is in hand, though most checks compare stickerBeingPlaced with the
	 * literal -1 instead.
	 */
	static final int NO_STICKER = -1;
	
	//Rarity
	static final int RARE = 0;
	/**
	 * Used only by checkQuality, which maps a slot index within a page to these values.
	 */
	static final int EPIC = 1;
	
	//Constants
	static final int THEMES = 5;
	
	//Assets and Animation
	AssetManager manager = new AssetManager();
	TextureAtlas atlas, animationA, placeAnimationA;
	Sound sticker_openS, stickers_rareS, stickers_epicS;
	TextureRegion cardsCollectedR, pageDotR, cardR, buyVideoR, buyCoinsR, cardsAvailableR;
	/**
	 * Stickers are indexed page * 7 + slot, so stickerR and stickerObtained hold 7 * THEMES = 35
	 * entries.
	 */
	TextureRegion[] pageR = new TextureRegion[THEMES], stickerR = new TextureRegion[7 * THEMES];
	SkeletonData animationD, placeAnimationD;
	
	//Stats
	float x, y, menuPos, flingVel, delta, cardDeg;
	/**
	 * Not set directly by swiping; updateSwipe recomputes it on each update as the page nearest to
	 * menuPos.
	 */
	int page;
	boolean isTouched, justTouched;
	public boolean fromGallery;
	
	//Shapes
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	
	//Sticker collection
	boolean[] stickerObtained = new boolean[stickerR.length];
	/**
	 * Counts packs the player may still open; it starts at 3 on a first run.
	 */
	public int stickersAvailable;
	int stickersCollected, stickerBeingPlaced = NO_STICKER;
	
	//Rectangles
	Rectangle takeStickerRect = new Rectangle(0, 0, 107, 119);
	/**
	 * Hit area for grabbing the drawn sticker, checked only while the dragable sits at its origin.
	 */
	Rectangle stickerRect = new Rectangle(355, 0, 125, 126);
	
	/**
	 * Prefixes every prefs key, so all of this screen's saved values share one namespace.
	 */
	String savePrep = "stickers_";

	//Bound boxes relative to the position of the page
	Rectangle[] page0 = {
			new Rectangle(10, 511, 0, 0), new Rectangle(250, 551, 0, 0),
			new Rectangle(38, 373, 0, 0), new Rectangle(250, 373, 0, 0),
			new Rectangle(14, 217, 0, 0), new Rectangle(305, 169, 0, 0),
			new Rectangle(127, 15, 0, 0),
	};
	
	Rectangle[] page1 = {
			new Rectangle(11, 539, 0, 0), new Rectangle(268, 515, 0, 0),
			new Rectangle(28, 372, 0, 0), new Rectangle(349, 389, 0, 0),
			new Rectangle(6, 136, 0, 0), new Rectangle(294, 191, 0, 0),
			new Rectangle(122, 16, 0, 0),
	};
	
	Rectangle[] page2 = {
			new Rectangle(18, 512, 0, 0), new Rectangle(277, 550, 0, 0),
			new Rectangle(70, 382, 0, 0), new Rectangle(305, 349, 0, 0),
			new Rectangle(23, 158, 0, 0), new Rectangle(352, 175, 0, 0),
			new Rectangle(56, 18, 0, 0),
	};
	
	Rectangle[] page3 = {
			new Rectangle(20, 545, 0, 0), new Rectangle(232, 446, 0, 0),
			new Rectangle(16, 353, 0, 0), new Rectangle(253, 325, 0, 0),
			new Rectangle(7, 207, 0, 0), new Rectangle(325, 180, 0, 0),
			new Rectangle(126, 9, 0, 0),
	};
	
	Rectangle[] page4 = {
			new Rectangle(14, 528, 0, 0), new Rectangle(272, 514, 0, 0),
			new Rectangle(25, 348, 0, 0), new Rectangle(212, 325, 0, 0),
			new Rectangle(19, 170, 0, 0), new Rectangle(294, 163, 0, 0),
			new Rectangle(158, 9, 0, 0),
	};
	
	/**
	 * Slot rectangles are given relative to the left edge of their page and start with zero size;
	 * onAssetsLoaded sizes each one to its sticker region.
	 */
	Rectangle[][] pageBounds = {page0, page1, page2, page3, page4};
	
	//Tweens
	Tweenable promptTween;
	
	//Objects
	SpineObject spine, spinePlace;
	DragableObject dragable;
	
	//Listeners
	DragableListener dragableListener = new DragableListener() {
		
		// Receives the drop point and only accepts it when the slot under it is the held sticker's
		// own slot on the current page; any other drop changes nothing here.
		@Override
		public void releasedObject(float x, float y) {
			for (int i = 0; i < 7; i++) {
				if (pageBounds[page][i].contains(x, y)) {
					// For example, holding sticker 16 means page 2, slot 2, so it only lands when
					// page is 2 and the drop is inside pageBounds[2][2].
					if (page * 7 + i == stickerBeingPlaced) {
						stickerObtained[stickerBeingPlaced] = true;
						spinePlace.reset();
						
						g.stats.addExperience(50);
						
						spinePlace.setPosition(
								pageBounds[page][i].x + pageBounds[page][i].width/2, 
								pageBounds[page][i].y + pageBounds[page][i].height/2);

						if (checkQuality(RARE, stickerBeingPlaced)) {
							spinePlace.setAnimation("rare", false);
							g.playSound(stickers_rareS, 1);
						} else if (checkQuality(EPIC, stickerBeingPlaced)) {
							spinePlace.setAnimation("epic", false);
							g.playSound(stickers_epicS, 1);
						} else {
							spinePlace.setAnimation("normal", false);
							g.playSound(a.stickers_normalS, 1);
						}
						
						// Clearing the held sticker lets a tap on takeStickerRect open the next
						// pack.
						stickerBeingPlaced = -1;
						getStickersCollected();
						break;
					}
				}
			}
		}
	};
	
	SpineListener spineListener = new SpineListener.Adapter() {
		
		@Override
		public void onEvent(String event) {
			// On the pack animation's "done" event, the dragable is placed at the screen centre,
			// and the held sticker is a random index that is not yet obtained, redrawn until one
			// is found.
			if (event.equals("done")) {
				stickerBeingPlaced = MathUtils.random(stickerR.length - 1);
				while (stickerObtained[stickerBeingPlaced]) stickerBeingPlaced = MathUtils.random(stickerR.length - 1);
				dragable.reset();
				dragable.setPosition(240, 400);
				getStickersCollected();
			}
		}
		
	};
	
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// Pages scroll with the finger only while no pack animation plays and nothing is
			// dragged.
			if (canSwipePage()) menuPos += deltaX * Tools.Sx;
			if (spine.isAnimationActive("idle")) {
				// Stickers.this.y is the pointer y stored by update, not the gesture's own y. A
				// pan of more than 20 scaled units rightward within that band breaks the idle pack
				// open.
				if (Stickers.this.y > 293 && Stickers.this.y < 505 && deltaX * Tools.Sx > 20) {
					spine.setAnimation("break", false);
					g.playSound(sticker_openS, 1);
				}
			}
			return false;
		}
		
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// The fling velocity is scaled down by 35 and then applied per update by updateSwipe.
			if (canSwipePage()) flingVel = velocityX / 35 * Tools.Sx;
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (canSwipePage()) flingVel = 0;
			return false;
		}
		
	};

	GestureDetector detector = new GestureDetector(adapter);
	
	//Debug
	ShapeRenderer debug;
	
	/**
	 * Saved progress is read here, before any assets exist, so loadData must touch only plain
	 * fields.
	 */
	public Stickers(Game game) {
		super(game);
		
		landscape = false;
		
		dragable = new DragableObject(game, 420, 40);
		dragable.setListener(dragableListener);
		
		debug = m.shapeRenderer;
		
		promptTween = new Tweenable();
		
		loadData();
	}

	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		// The angle grows 340 degrees per second, so the resting card bobs ±5 pixels about once
		// per 1.06 seconds.
		cardDeg += delta * 340;
		
		// The held sticker cannot be moved while the pack animation is on screen.
		if (!spine.active()) dragable.update(delta, x, y, isTouched);
		
		updateSwipe();

		if (dragable.atOrigin()) {
			dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg)*5);
		} else {
			// Resetting the angle makes the bob restart from the origin after a drag.
			cardDeg = 0;
		}
		
		//Exit button
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// backInputT gates repeat presses: it must be below zero to act, and it is set to 0.5
			// on leaving.
			if (g.backInputT < 0 && !spine.active()) {
				g.backInputT = 0.5f;
				leave();
			}
		}
		
		if (justTouched && !spine.active()) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			} else if (takeStickerRect.contains(x, y) && stickerBeingPlaced == -1) {
				if (stickersAvailable > 0) {
					pickUpSticker();
					stickersAvailable--;
				} else {
					// With no packs left, a tap buys one for 500 coins, but only if the album
					// still has room for it.
					if (stickersAvailable == 0 && canObtainMoreStickers()) {
						purchaseSticker();
					}
				}
				
				
			} else if (dragable.atOrigin() && stickerBeingPlaced != -1 && stickerRect.contains(x, y)) {
				dragable.startDraging();
			}
		}
	}
	
	private void pickUpSticker() {
		spine.reset();
		spine.setAnimation("idle", true);
	}
	
	private void purchaseSticker() {
		if (g.coins >= 500) {
			g.playSound(a.purchaseS);
			g.coins -= 500;
			stickersAvailable++;
		}
	}
	
	/**
	 * Grants one pack when a video ad completes, without checking canObtainMoreStickers.
	 */
	public void onCompletedVideoAd(){
		g.playSound(a.stickers_normalS);
		stickersAvailable++;
	}
	
	public void saveData(){
		prefs.putInteger(savePrep + "cardBeingPlaced", stickerBeingPlaced);
		prefs.putInteger(savePrep + "cardsAvailable", stickersAvailable);
		prefs.putInteger(savePrep + "page", page);
		
		for (int i = 0; i < stickerObtained.length; i++) {
			prefs.putBoolean(savePrep + "cardObtained" + i, stickerObtained[i]);
		}
	}
	
	public void loadData(){
		// The held-sticker key is the marker for a first run; without it the player starts with 3
		// packs and nothing else is read.
		if (!prefs.contains(savePrep + "cardBeingPlaced")) {
			stickersAvailable = 3;
			return;
		}
		stickerBeingPlaced = prefs.getInteger(savePrep + "cardBeingPlaced");
		stickersAvailable = prefs.getInteger(savePrep + "cardsAvailable");
		// Only the scroll offset is restored, so page 3 gives menuPos -1560, and updateSwipe
		// derives page from that.
		menuPos = -520 * prefs.getInteger(savePrep + "page");
		
		for (int i = 0; i < stickerObtained.length; i++) {
			stickerObtained[i] = prefs.getBoolean(savePrep + "cardObtained" + i);
		}
		getStickersCollected();
	}
	
	private void loadAssets(){
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		// manager.update() returns true once every queued asset has finished; until then only
		// progress is reported, and update returns early.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			animationA = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
			placeAnimationA = manager.get(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
			
			sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
			stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
			stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);
			
			animationD = a.createSkeletonData(animationA, folder + "/animation", 1);
			placeAnimationD = a.createSkeletonData(placeAnimationA, folder + "/placeAnimation", 1);
			
			// The pack animation is built before onAssetsLoaded, and spine is null until then;
			// update's early return keeps it from being used sooner.
			spine = new SpineObject(g, animationD);
			spine.setListener(spineListener);
			spine.setPosition(240, 400);
			
			spinePlace = new SpineObject(g, placeAnimationD);
				
			cardsCollectedR = atlas.findRegion("cardsCollected");
			pageDotR = atlas.findRegion("pageDot");
			cardR = atlas.findRegion("card");
			buyVideoR = atlas.findRegion("buyVideo");
			buyCoinsR = atlas.findRegion("buyCoins");
			cardsAvailableR = atlas.findRegion("cardsAvailable");
			
			Tools.loadArray(atlas, pageR, "page");
			Tools.loadArray(atlas, stickerR, "sticker");
			
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void onAssetsLoaded(){
		Gdx.input.setInputProcessor(detector);
		
		//Size bound boxes to their sticker regions
		for (int i = 0; i < pageBounds.length; i++) {
			for (int j = 0; j < pageBounds[i].length; j++) {
				// Slot j of page i takes its size from sticker i * 7 + j, so bounds and sticker
				// regions must stay in the same order.
				TextureRegion r = stickerR[i * 7 + j];
				pageBounds[i][j].setSize(r.getRegionWidth(), r.getRegionHeight());
			}
		}
	}
	
	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		
		loadAssets();
	}
	
	//Whether the sticker at pos has the given rarity
	boolean checkQuality(int rarity, int pos) {
		// Within each page, slots 4 and 5 are rare and slot 6 is epic, so sticker 13 (page 1, slot
		// 6) is epic.
		int index = pos % 7;
		if (rarity == RARE) {
			return (index == 4 || index == 5);
		} else if (rarity == EPIC) {
			return index == 6;
		}
		return false;
	}
	
	//Get number of collected stickers
	int getStickersCollected() {
		// Recounts from the flags and also caches the total in stickersCollected for draw.
		int collected = 0;
		for (int i = 0; i < stickerObtained.length; i++) {
			if (stickerObtained[i]) collected++;
		}
		this.stickersCollected = collected;
		return collected;
	}
	
	public boolean canObtainMoreStickers(){
		stickersCollected = getStickersCollected();
		// Collected, unopened and held stickers together must stay under 35; for example, 30 + 3 +
		// 1 = 34 still allows one more.
		return (stickersCollected + stickersAvailable + (stickerBeingPlaced != -1 ? 1 : 0) < stickerR.length);
	}

	@Override
	public void dispose() {
		// Clears the input processor set in onAssetsLoaded, so the detector stops receiving
		// gestures once the screen is disposed.
		Gdx.input.setInputProcessor(null);
		manager.clear();
		spine = null;
		spinePlace = null;
	}

	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		// fromGallery is reset here, so only the next exit after it is set returns to the gallery.
		if (fromGallery) {
			fromGallery = false;
			g.appToLoad = g.appLoader.gallery;
		} else {
			g.appToLoad = g.appLoader;
		}
		
		g.appTransition.start(Game.APP_TO_APP);
	};
	
	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		b.begin();
		b.disableBlending();
		
		//Page background
		for (int i = 0; i < pageR.length; i++) {
			// Pages sit 520 units apart while each is drawn 480 wide, leaving a 40-unit gap
			// between them.
			b.draw(pageR[i], menuPos + 520 * i, 0, 480, 800);
		}
		b.enableBlending();
		
		//Stickers on pages
		int index = 0;
		for (int i = 0; i < 5; i++) 
			for (int j = 0; j < 7; j++) {
				// index runs 0 to 34 in the same page * 7 + slot order as pageBounds.
				if (stickerObtained[index])
					b.draw(stickerR[index], pageBounds[i][j].x + i * 520 + menuPos, pageBounds[i][j].y);
				index++;
			}
		
		//Page dots
		for (int i = 0; i < pageR.length; i++) {
			if (page == i) {
				float dist = Math.abs(i * -520 - menuPos);
				// The current page's dot fades with scroll distance: a distance of 0 gives alpha
				// 1.0, and 260, half a page, gives 0.3.
				float alpha = 0.3f + (1 - dist/260) * 0.7f;
				b.setColor(1, 1, 1, alpha);
			} else {
				b.setColor(1, 1, 1, 0.3f);
			}
			// Dots are spaced 35 apart and centred on x = 240, so dot 2 lands in the middle.
			b.draw(pageDotR, MathUtils.round(240 - a.w(pageDotR) / 2 + i * 35 - 70), 20);
			b.setColor(Color.WHITE);
		}
		
		//Buy and get sticker
		if (canObtainMoreStickers()) {
			b.draw(cardR, 5, 5);
			
			m.drawTexture(cardsAvailableR, 79, 89);
			
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.4f);
			a.font.draw(b, Integer.toString(stickersAvailable), 30, 100, 100, 1, true);
			
			if (stickersAvailable <= 0) {
				m.drawTexture(buyCoinsR, 53, 24);
			}
		}
		
		//Sticker being placed
		if (stickerBeingPlaced != -1) dragable.draw(stickerR[stickerBeingPlaced], 1, 0);
		
		//New Sticker placed
		if (spinePlace.active()) spinePlace.render(delta);
		
		//Stickers collected
		b.draw(cardsCollectedR, 300, 740);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.55f);
		a.font.draw(b, stickersCollected + "/" + stickerR.length, 88, 784, 200, Align.right, true);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		g.drawCoins(0, 272);

		//New Sticker
		if (spine.active()) {
			// The dimming overlay follows the alpha of the spine slot "bottom", scaled by 0.8.
			b.setColor(1, 1, 1, spine.getSkel().findSlot("bottom").getColor().a * 0.8f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			spine.render(delta);
		}
		
		b.end();
		
	}
	
	/**
	 * Fills the slot rectangles of the current page in translucent red over a 480x800 projection.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < 9; i++) {
			debug.rect(pageBounds[page][i].x, pageBounds[page][i].y, pageBounds[page][i].width, pageBounds[page][i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	boolean canSwipePage() {
		return !spine.active() && !dragable.draging();
	}
	
	void updateSwipe() {
		// The fling moves the scroll only while its speed is above 3.5 per update; below that,
		// snapping takes over.
		if (flingVel > 3.5f || flingVel < -3.5f) {
			menuPos += flingVel;
		}
		
		// Decay of 0.93 per update means a fling of 20 drops under 3.5 after about 24 updates.
		flingVel *= 0.93f;
		
		if (menuPos > 80) {
			menuPos = 80;
			flingVel = 0;
		}
		
		// -2160 is the last page's offset of -2080 minus 80, matching the 80 overscroll allowed at
		// the first page.
		if (menuPos < -2160) {
			menuPos = -2160;
			flingVel = 0;
		}
		
		//Snap to page
		float closest = 999, temp = 0;
		int closestPage = -1;
		// For example, menuPos -700 is 180 from page 1 and 340 from page 2, so page becomes 1.
		for(int i = 0; i < 5; i++) {
			temp = i * -520;
			if (Math.abs(menuPos - temp) < closest) {
				closest = Math.abs(menuPos - temp);
				closestPage = i;
			}
		}
		page = closestPage;
		
		// Snapping runs when the finger is up or a sticker is dragged, and waits until any fling
		// has slowed.
		if (!isTouched || dragable.draging()) {
			if (flingVel < -3.5f || flingVel > 3.5f) return;
			float pos = closestPage * -520;
			if (menuPos > pos) {
				// Each step is 0.1 plus one twentieth of the gap, times 60 per second; for
				// example, at 60 fps a 180 gap moves 9.1, and the clamp stops overshoot.
				menuPos -= delta * 60 * (0.1f + Math.abs(pos - menuPos) / 20);
				if (menuPos < pos) menuPos = pos;
			} else if (menuPos < pos) {
				menuPos += delta * 60 * (0.1f + Math.abs(pos - menuPos) / 20);
				if (menuPos > pos) menuPos = pos;
			}
		} 
	}

	
}
