/*
 * Runs a wardrobe screen where the player previews, buys, equips and recolors items for the pet
 * across seven categories. After assets load through an AssetManager, each category's items are
 * sorted by level, price and index into sortedItemArray. Arrow taps move a cursor through that
 * order and write the chosen index straight onto g.pet as a preview. The item and visibility worn
 * on entry are kept in original and originalVisibility so restoreOriginal can undo an unbought
 * preview, while equipItem makes the preview the new original. Tweens slide the purchase panel and
 * color chart in and out and pulse the lock or coin icon.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

public class Closet extends AppHandler{
	/**
	 * Distance of each arrow's centre from the screen's middle x of 240; with 155 the arrows sit
	 * at x 85 and 395.
	 */
	static float ARROW_GAP=155;
	static final boolean PORTRAIT=true;
	//CONSTANTS
	public static final int SHIRT = 0;
	public static final int HAT = 1;
	public static final int GLASSES = 2;
	public static final int PUPILS = 3;
	public static final int SKIN = 4;
	public static final int BEARD = 5;
	public static final int JUMPSUIT= 6;

	/**
	 * Cursor position in sortedItemArray, not an item index; currentSpineIndex holds the matching
	 * item index after updateCurrentItem.
	 */
	int currentItemOrder;
	int currentSpineIndex;
	float delta;
	Vector2 colorPos=new Vector2();
	boolean colorPickerActive;
	boolean colorable;
	/**
	 * Tween values run from 0 to 1: colorTween slides the color chart, priceTween slides the
	 * purchase panel and scales category icons, lockTween and coinTween pulse their icons.
	 */
	Tweenable colorTween=new Tweenable();
	Tweenable priceTween = new Tweenable();
	Tweenable lockTween = new Tweenable();
	Tweenable coinTween = new Tweenable();
	protected static final String folder="rooms/closet";
	TextureAtlas atlas;
	/**
	 * One icon per category, sized by the number of rows in Prices.CLOTHES.
	 */
	TextureRegion[] iconR=new TextureRegion[Prices.CLOTHES.length];
	TextureRegion backgroundR;
	TextureRegion background1R;
	TextureRegion bkR;
	TextureRegion colorPickerR;
	TextureRegion colorAimR;
	TextureRegion colorButtonR;
	/**
	 * CPU copy of the color spectrum image, read by getColor.
	 */
	Pixmap pixmap;
	Color tmp=new Color();
	boolean equipped;
	/**
	 * Visibility captured by setOriginalAndCurrentIndex; restoreOriginal writes it back.
	 */
	boolean originalVisibility;
	boolean lowLevel;
	/**
	 * Set while a lock or coin pulse runs, so scaleReq ignores repeated taps.
	 */
	boolean scaleTweenActive;
	Sort sorter= new Sort();
	int currentCategory=SHIRT;
	//Bounds
	Rectangle purchaseBounds=new Rectangle(133,24,214,53);
	/**
	 * Arrows share the purchase button's vertical centre, 24 + 53/2 = 50.5.
	 */
	Circle leftArrow=new Circle(240-ARROW_GAP,purchaseBounds.y+purchaseBounds.height/2,50);
	Circle rightArrow=new Circle(240+ARROW_GAP,purchaseBounds.y+purchaseBounds.height/2,50);
	Circle changeColorBounds=new Circle(240,155,40);
	/**
	 * Indexed by the category constants and filled in setBounds.
	 */
	Circle[] categoryBounds = new Circle[Prices.CLOTHES.length];
	Circle exitColorPickerBounds=new Circle(457,212,20);
	
	/**
	 * The current category's items in display order, rebuilt on each category change.
	 */
	Array<Item> sortedItemArray=new Array<Item>();
	
	AssetManager manager;
	Helper helper;
	public CoinManager coinManager;
	boolean isTouched, justTouched;
	float x,y;
	/**
	 * Last sampled chart pixel, so a finger held still does not recolor every frame.
	 */
	int prevColX,prevColY;
	boolean unlocked;

	int level;
	/**
	 * True while the chart and purchase panel swap; blocks taps and color sampling until the later
	 * tween's callback clears it.
	 */
	boolean tweenActive;
	Circle exitCirc=new Circle();
	/**
	 * Item index the current category had on entry or at the last equip; previews are reverted to
	 * it.
	 */
	int original;
	int price;
	Storage storage;
	
	
	/**
	 * Sets up the shop helper, a private asset manager, a coin manager and a Storage named
	 * "closet", then lays out touch circles; assets load later in load.
	 */
	public Closet(Game game){
		super(game);
		helper = new Helper(game);
		manager= new AssetManager();
		coinManager=new CoinManager(game);
		landscape = false;

		
		storage=new Storage(game,"closet");
		setBounds();
	}
	
	  public void saveData(){
		  storage.save();
	  }

	/**
	 * Places the seven category icons around the pet and the exit button at g.settingsBounds.
	 */
	private void setBounds() {
		categoryBounds[SKIN]=new Circle(240,520,45);
		categoryBounds[SHIRT]=new Circle(60,350,45);
		categoryBounds[HAT]=new Circle(420,460,45);
		categoryBounds[GLASSES]=new Circle(60,460,45);
		categoryBounds[PUPILS]=new Circle(420,350,45);
		categoryBounds[BEARD]=new Circle(60,240,45);
		categoryBounds[JUMPSUIT]=new Circle(420,240,45);
		exitCirc.set(g.settingsBounds.x, g.settingsBounds.y, 35);
	}
	
	
	/**
	 * Pulses the given icon by tweening x toward 1 and yoyoing for three repeats of 0.25 s each. A
	 * request made while a pulse runs is dropped, and the callback frees the flag when the
	 * sequence ends.
	 */
	private void scaleReq(Tweenable tweenable) {
		if (scaleTweenActive) return;
		scaleTweenActive=true;
		Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3,0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				scaleTweenActive=false;
			}
		}).start(m.tweenManager);
	}
	

	/**
	 * Level is checked before coins, so an item that is both too high-level and too costly pulses
	 * only the lock. On success price is subtracted and the item is unlocked and equipped.
	 */
	private void purchaseItem() {
		if (lowLevel){
			scaleReq(lockTween);
			return;
		}
		if (g.coins<price){
			scaleReq(coinTween);
			return;
		}
		g.playSound(a.purchaseS);
		g.coins -= price;
		unlockItem();
	}
	
	/**
	 * Records the unlock, then equips without toggling so the item becomes visible.
	 */
	private void unlockItem() {
		storage.unlock(currentCategory,currentSpineIndex);
		equipItem(false);
	}
	
	
	
	/**
	 * Compares against original, the committed item, not the preview. With toggleVisibility its
	 * visibility flips; otherwise it is only switched on. setOriginalAndCurrentIndex then commits
	 * the shown item, so restoreOriginal no longer reverts it.
	 */
	private void equipItem(boolean toggleVisibility) {
		boolean equipped=helper.itemEquippedAndVisible(currentCategory, original);
		if (toggleVisibility){
			setVisibility(!equipped);
			g.playSound(a.lightSwitchS);
		}
		else if (!equipped) {
			setVisibility(true);
			g.playSound(a.lightSwitchS);
		}
		setOriginalAndCurrentIndex();
		updateCurrentItem();
	}
	/**
	 * Pupils and skin have no visibility flag, so those categories pass through the switch
	 * unchanged.
	 */
	private void setVisibility(boolean b) {
		switch (currentCategory){
		case SHIRT:
			g.pet.shirtVisible=b;
			g.pet.equipDefaultShirt();
			break;
		case HAT:
			g.pet.hatVisible=b;
			g.pet.equipDefaultHat();
			break;
		case GLASSES:
			g.pet.glassesVisible=b;
			g.pet.equipDefaultGlasses();
			break;
		case BEARD:
			g.pet.beardVisible=b;
			g.pet.equipDefaultBeard();
			break;
		case JUMPSUIT:
			g.pet.jumpsuitVisible=b;
			g.pet.equipDefaultJumpsuit();
			break;
		}
	}
	
	/**
	 * Pairs an item index with its sort key; compareTo orders ascending by key difference.
	 */
	class Item implements Comparable {
		int spineIndex;
		int sortValue;
		
		Item(int spineIndex,int sortValue){
			this.spineIndex=spineIndex;
			this.sortValue=sortValue;
		}
		
		
		@Override
		public int compareTo(Object o) {
			Item item1=(Item) o;
			return this.sortValue-item1.sortValue;
		}
	}
	
	/**
	 * Linear search for an item index's position in the sorted list, or -1 if absent.
	 */
	int getOrderFromIndex(int targetIndex){
		for (int i=0;i<sortedItemArray.size;i++){
			Item item=sortedItemArray.get(i);
			if (item.spineIndex==targetIndex)return i;
		}
		return -1;
	}
	
	/**
	 * Returns the item index at the given position, or -1 when the position lies outside the list.
	 */
	int getIndexFromOrder(int targetOrder){
		for (int i=0;i<sortedItemArray.size;i++){
			Item item=sortedItemArray.get(i);
			if (i==targetOrder) return item.spineIndex;
		}
		return -1;
	}
	
	/**
	 * Moves the cursor by i with wraparound, previews that item on the pet, forces visibility on
	 * and refreshes price, lock and color state. changeItem(0) re-applies the current position
	 * after loading, category change, recoloring and resume.
	 */
	void changeItem(int i){
		// With 10 items, order -1 becomes 9 and order 10 becomes 0; a -1 from an original not
		// found also lands on the last item.
		currentItemOrder=getClampedValue(currentItemOrder+i,sortedItemArray.size);
		switch (currentCategory){
		case SHIRT:
			g.pet.shirt=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultShirt();
			break;
		case HAT:
			g.pet.hat=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultHat();
			break;
		case GLASSES:
			g.pet.glasses=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultGlasses();
			break;
		case BEARD:
			g.pet.beard=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultBeard();
			break;
		case JUMPSUIT:
			g.pet.jumpsuit=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultJumpsuit();
			break;
		case PUPILS:
			g.pet.pupils=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultPupils();
			break;
		case SKIN:
			g.pet.skin=getIndexFromOrder(currentItemOrder);
			g.pet.equipDefaultSkin();
			break;
		}
		setVisibility(true);
		updateCurrentItem();
	}
	
	
	private void createSortedItemArray() {
		sortedItemArray.clear();
		int[] prices=Prices.CLOTHES[currentCategory];
		int[] levels=Level.CLOTHES[currentCategory];
		for (int i=0;i<prices.length;i++){
			int price=prices[i];
			int level=levels[i];
			// Level weighs most, then price, then index: level 2, price 5, index 3 gives 200000 +
			// 500 + 3 = 200503, so cheaper items lead within a level while price*100 + index stays
			// below 100000.
			sortedItemArray.add(new Item(i, (price*100) + i + (level*100000)));
		}
		sortedItemArray.sort();
	}


	/**
	 * Unlocks a fixed set of shirt, hat, jumpsuit and glasses indices, skipping those already
	 * unlocked; it changes storage only, not what is shown.
	 */
	public void onIAPItemPurchased() {
		int[] shirts={57,58,59,60,61,62,63,64};
		int[] hats={57,58,59,60,61,62,63,64,65,66};
		int[] jumpsuits={12,13};
		
		for (int i=0;i<shirts.length;i++){
			int shirt=shirts[i];
			if (!storage.isUnlocked(Closet.SHIRT,shirt)) storage.unlock(Closet.SHIRT, shirt);
		}
		for (int i=0;i<hats.length;i++){
			int hat=hats[i];
			if (!storage.isUnlocked(Closet.HAT,hat)) storage.unlock(Closet.HAT, hat);
		}
		for (int i=0;i<jumpsuits.length;i++){
			int jumpsuit=jumpsuits[i];
			if (!storage.isUnlocked(Closet.JUMPSUIT,jumpsuit)) storage.unlock(Closet.JUMPSUIT, jumpsuit);
		}
		if (!storage.isUnlocked(Closet.GLASSES,21)) storage.unlock(Closet.GLASSES, 21);
		
	}


	/**
	 * Reverts the old category's preview first, then rebuilds the order and captures the new
	 * category's committed item before previewing it.
	 */
	private void changeCategory(int i) {
		restoreOriginal();
		currentCategory=i;
		createSortedItemArray();
		setOriginalAndCurrentIndex();
		changeItem(0);
	}
	
	/**
	 * Captures what the pet wears in this category; a hidden item starts the cursor at position 0,
	 * a visible one at its own position.
	 */
	private void setOriginalAndCurrentIndex() {
		switch (currentCategory){
		case SHIRT:
			original=g.pet.shirt;
			originalVisibility=g.pet.shirtVisible;
			break;
		case HAT:
			original=g.pet.hat;
			originalVisibility=g.pet.hatVisible;
			break;
		case GLASSES:
			original=g.pet.glasses;
			originalVisibility=g.pet.glassesVisible;
			break;
		case PUPILS:
			original=g.pet.pupils;
			originalVisibility=true;
			break;
		case SKIN:
			original=g.pet.skin;
			originalVisibility=true;
			break;
		case JUMPSUIT:
			original=g.pet.jumpsuit;
			originalVisibility=g.pet.jumpsuitVisible;
			break;
		case BEARD:
			original=g.pet.beard;
			originalVisibility=g.pet.beardVisible;
			break;
		}
		currentItemOrder=originalVisibility?getOrderFromIndex(original):0;
	}


	/**
	 * Input is copied from m first; loading and the in-app shop each take over the frame, then
	 * come the back key, coins, exit and shop buttons, then screen controls.
	 */
	@Override
	public void update(float delta){
		this.delta=delta;
		isTouched=m.isTouched;
		justTouched=m.justTouched;
		x=m.x;
		y=m.y;

		if (loadingAssets){
			updateAssets();
			return;
		}
		
		if (m.inAppShop.active){
			m.inAppShop.update();
			return;
		}
		//back action
		if (Gdx.input.isKeyPressed(4) && g.backInputT<0){
			// The key is ignored until backInputT drops below 0 again; it closes the color chart
			// if open, otherwise leaves.
			g.backInputT=0.5f;
			if (colorPickerActive) toggleColorPicker();
			else leave();
		}

		coinManager.update(delta);
		
		if (justTouched){
			if (exitCirc.contains(x, y)){
				g.playSound(a.hardPressS);
				leave();
			} 
			else if (g.iapBounds.contains(x, y)) {
				g.playSound(a.hardPressS);
				m.inAppShop.load(0);
			}
		}
		
		// Taps are ignored while a chart tween runs. With the chart closed, a tap checked against
		// categories is then also checked against arrows, purchase and the color button; with it
		// open only its exit circle responds.
		if (justTouched){
			if (!tweenActive){
				if (!colorPickerActive){
					for (int i=0;i<categoryBounds.length;i++){
						if (categoryBounds[i].contains(x, y)) {
							if (currentCategory!=i){
								g.playSound(a.hardPressS);
								changeCategory(i);
							}
						}
					}
						if (rightArrow.contains(x, y)){
							g.playSound(a.hardPressS);
							changeItem(1);
						}
					else  if (leftArrow.contains(x, y)){ 
						g.playSound(a.hardPressS);
						changeItem(-1);
					}
					else  if (purchaseBounds.contains(x, y)){ 
						// An owned item toggles its visibility; a locked one goes through
						// purchaseItem.
						if (unlocked) equipItem(true);
						else purchaseItem();
					}
					else  if (colorable && changeColorBounds.contains(x, y)){ 
						g.playSound(a.hardPressS);
						toggleColorPicker();
					}
				}
				else{
					if (exitColorPickerBounds.contains(x, y)){ 
						g.playSound(a.hardPressS);
						toggleColorPicker();
					}
				}
			}
		}
		// While the finger is held on the chart, the color under it is stored for the category and
		// re-applied via changeItem(0).
		if (colorPickerActive && isTouched && !tweenActive){
			if (y>=1 && y<=189 && x>=1 && x<=479){//boundaries of the color chart
				if ((int) x != prevColX || (int) y != prevColY){
					// Screen y is flipped with 190 - y, so a touch at y 189 reads row 1 before
					// getColor's offset. A copy is stored because getColor reuses tmp.
					helper.setItemColor(currentCategory,getColor((int) x,(int) (190-y)).cpy());
					changeItem(0);
					colorPos.set(x, y);
					prevColX=(int) x;
					prevColY=(int) y;
				}
			}
		}
	}
	
	/**
	 * Reads the pixel 41 rows lower into the shared tmp; the returned object is overwritten on the
	 * next call.
	 */
	private Color getColor(int x, int y) {
		tmp.set(pixmap.getPixel(x, y+41));
		return tmp;
	}
	
	/**
	 * Opening drops the purchase panel at once and raises the chart after 0.5 s; closing reverses
	 * this. The flag flips right after the tweens start, so each callback sees the new state and
	 * only the tween finishing last clears tweenActive.
	 */
	private void toggleColorPicker() {
		if (tweenActive) return;
		tweenActive=true;
		Tween.to(colorTween, 0, 0.5f).target(colorPickerActive?0:1).delay(colorPickerActive?0:0.5f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (colorPickerActive) tweenActive=false;
			}
		}).start(m.tweenManager);
		Tween.to(priceTween, 0, 0.5f).target(colorPickerActive?1:0).delay(colorPickerActive?0.5f:0).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (!colorPickerActive) tweenActive=false;
			}
		}).start(m.tweenManager);
		colorPickerActive=!colorPickerActive;
	}
	
	/**
	 * Draws in layers in one batch: opaque background, pet, category icons, purchase panel, arrows
	 * and buttons, HUD, then chart, coin effects and shop on top.
	 */
	@Override
	public void draw(){
		b.begin();
		
		//background
		b.disableBlending();
		b.draw(bkR, 0,0);
		b.enableBlending();
		g.pet.draw(240, 230, delta);
		g.pet.moveEyesRandomly();
		for (int i=0;i<categoryBounds.length;i++){
			float zoomFactor=i==currentCategory?0.95f:0.85f;
			// Only the selected category gets the particle trail, scaled like its icon.
			if (i==currentCategory) g.circleTrailParticles.render(delta,categoryBounds[i].x,categoryBounds[i].y,33*priceTween.getX()*zoomFactor,priceTween.getX()*zoomFactor,false,false,zoomFactor,Color.WHITE);
			m.drawTexture(iconR[i], categoryBounds[i].x, categoryBounds[i].y,priceTween.getX()*zoomFactor,360*priceTween.getX());
		}
		//purchase
		float offset=-120+120*priceTween.getX();
		// At priceTween 1 the panel sits at offset 0; at 0 it is pushed 120 units down.
		m.drawTexture(a.shopPurchaseBkR, 240,offset+50);
		a.font.setColor(Color.WHITE);
		if (unlocked) m.drawTexture( equipped?a.shopEquippedR:a.shopUnequippedR, 240,offset+50);
		else{
			if (lowLevel){
				m.drawTexture(a.shopLockedR,184, offset+95);
				m.drawTexture(a.shopLockR,147,offset+99,1+0.3f*lockTween.getX(),-28*lockTween.getX());
				a.font.getData().setScale(0.35f);
				a.font.draw(b, Integer.toString(level), 138, offset+105, 100, 1, false);
			}
			if (price>0){
				a.font.getData().setScale(0.5f);
				a.font.draw(b, Integer.toString(price), 140, offset+63, 200, 1, false);
				m.drawTexture(a.shopCoinR,335,offset+70, 1+0.3f*coinTween.getX(),10*coinTween.getX());
			}
		}
		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y+offset);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y+offset);
		if (colorable) m.drawTexture(colorButtonR, changeColorBounds.x, changeColorBounds.y,priceTween.getX(),priceTween.getX()*360);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		m.drawTexture(a.button_shop_iapR, g.iapBounds.x, g.iapBounds.y, 0.78571428571428574f);
		
		g.stats.drawLevel(0);
		g.drawLargeCoins(0,30);
		
		drawColorPicker();

		coinManager.draw();
		
		if (m.inAppShop.active) m.inAppShop.draw();
		b.end();
	}
	
	/**
	 * Also true mid-animation, whenever colorTween is above 0.
	 */
	public boolean isColorPickerActive() {
		return colorTween.getX()>0;
	}

	private void drawColorPicker() {
		// Slides the chart from y -240 at colorTween 0 to 0 at 1.
		float offset=-240+240*colorTween.getX();
		b.draw(colorPickerR,0, offset);
		m.drawTexture(colorAimR, colorPos.x, colorPos.y+offset);
	}

	public void onPause(){
		 restoreOriginal();
	 }
	
	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app=this;
		loadAssets();
	}

	/**
	 * Queues the atlas and color spectrum with linear filtering; updateAssets polls until both are
	 * loaded.
	 */
	private void loadAssets() {
		loadingAssets=true;
		Tools.setupLoadingScreen(g.pet);
		TextureLoader.TextureParameter mipParam = new TextureLoader.TextureParameter();
		mipParam.minFilter = Texture.TextureFilter.Linear;
		mipParam.magFilter = Texture.TextureFilter.Linear;
		manager.load(folder+"/items.atlas",TextureAtlas.class);
		manager.load(folder+"/colorSpectrum.png",Texture.class,mipParam);
	}
	
	/**
	 * Runs each frame while loading. When done it picks the background by fromTown, wraps a 480 by
	 * 231 area of the spectrum and loads the same image as a Pixmap for reading colors.
	 */
	private void updateAssets() {
		loadingProgress=manager.getProgress();
		if (manager.update()){
			TextureAtlas atlas= manager.get(folder+"/items.atlas",TextureAtlas.class);
			backgroundR=atlas.findRegion("background");
			background1R=atlas.findRegion("background1");
			bkR=fromTown?background1R:backgroundR;
			colorAimR=atlas.findRegion("colorAim");
			colorButtonR=atlas.findRegion("colorButton");
			Tools.loadArray(atlas,iconR,"icon");
			
			Texture colorSpectrum= manager.get(folder+"/colorSpectrum.png",Texture.class);
			colorPickerR=new TextureRegion(colorSpectrum,0,0,480,231);
			 pixmap=new Pixmap(Gdx.files.internal(folder+"/colorSpectrum.png"));
			
			loadingAssets=false;
			onDoneLoadingAssets();
		}
	}

	/**
	 * Sets priceTween to 1 so panel and icons appear full size, then previews the current item.
	 */
	private void onDoneLoadingAssets() {
		createSortedItemArray();
		setOriginalAndCurrentIndex();
		g.pet.setShadowActive(true);
		g.pet.setSize(1);
		priceTween.setX(1);
		changeItem(0);
	}
	
	/**
	 * Re-applies the preview only if this screen is still the active app.
	 */
	public void onResume(){
		if (g.app!=this) return;
		changeItem(0);
	}

	/**
	 * Reverts the preview before freeing coin effects, loaded assets and the pixmap.
	 */
	@Override
	public void dispose(){
		restoreOriginal();
		
		coinManager.clear();
		manager.clear();
		pixmap.dispose();
	}

	/**
	 * Returns to the town if entered from it, clearing the flag, otherwise to the main screen.
	 */
	@Override
	public void leave(){
		if (fromTown){
			fromTown=false;
			g.appToLoad=g.town;
			g.appTransition.start(Game.APP_TO_APP);
		}
		else g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Only acts while this screen is the active app, and restores only the current category.
	 */
	private void restoreOriginal() {
		if (g.app!=this) return;
		switch (currentCategory){
		case SHIRT:
			g.pet.shirt=original;
			g.pet.shirtVisible=originalVisibility;
			break;
		case HAT:
			g.pet.hat=original;
			g.pet.hatVisible=originalVisibility;
			break;
		case GLASSES:
			g.pet.glasses=original;
			g.pet.glassesVisible=originalVisibility;
			break;
		case PUPILS:
			g.pet.pupils=original;
			break;
		case SKIN:
			g.pet.skin=original;
			break;
		case BEARD:
			g.pet.beard=original;
			g.pet.beardVisible=originalVisibility;
			break;
		case JUMPSUIT:
			g.pet.jumpsuit=original;
			g.pet.jumpsuitVisible=originalVisibility;
			break;
		}
		g.pet.resetClothes();
	}

	/**
	 * Negative price or level counts as 0; an item is owned if free with no level or stored as
	 * unlocked. lowLevel means locked and above the player's level; colorable needs a colorable
	 * category and an index in the helper's colored list.
	 */
	void updateCurrentItem(){
		currentSpineIndex=getIndexFromOrder(currentItemOrder);
		price=Math.max(0,Prices.CLOTHES[currentCategory][currentSpineIndex]);
		level=Math.max(0,Level.CLOTHES[currentCategory][currentSpineIndex]);
		unlocked=(price==0 && level==0) || storage.isUnlocked(currentCategory,currentSpineIndex);
		equipped=helper.itemEquippedAndVisible(currentCategory, original);
		lowLevel=!unlocked && g.stats.level<level;
		colorable=false;
		if (canColorCategory())	 colorable=Tools.arrayContainsValue(helper.getColoredItemsArray(currentCategory),currentSpineIndex);
	}
	
	boolean canColorCategory(){
		return currentCategory!=PUPILS && currentCategory!=JUMPSUIT;
	}
	
	/**
	 * Wraps by one step only: below 0 gives max-1, max or more gives 0.
	 */
	private int getClampedValue(int i,int max) {
		if (i<0) return max-1;
		else if (i>=max) return 0;
		else return i;
	}


	

}
