package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.shop.IAB;

/**
 * Shop screen for in-app items. Owned item ids live in itemsPurchased and persist as booleans
 * under SAVE_STRING plus the id. Each room lists which ids it can browse.
 */
public class InAppShop extends BaseClass {
	/** Doesn't mean the game is running in the closet room, just means that the player can choose items from the closet room */
	public static final int CLOSET = 0;
	/** Doesn't mean the game is running in the main room, just means that the player can choose items from the main room */
	public static final int MAIN = 1;
	
	private static final int[] CLOSET_ITEMS = new int[]{ 4 };
	private static final int[] MAIN_ITEMS = new int[]{ 4 };
	/**
	 * Indexed by CLOSET (0) and MAIN (1), so those constants must stay in step with this row
	 * order.
	 */
	private static final int[][] ITEMS_FOR_ROOM = new int[][]{
		CLOSET_ITEMS,
		MAIN_ITEMS
	};
	
	static final int ITEMS_IN_SHOP = IAB.PRODUCT_ID.length;
	static final String SAVE_STRING = "IAB_itemPurchased";
	
	TextureAtlas atlas;
	TextureRegion arrowR, buyR, purchasedR, buttonR, buttonPressR, buttonDeleteR, yearOfBirthR;
	ObjectShaker ageShaker = new ObjectShaker();
	Circle[] numberBtn = new Circle[]{
			new Circle(240,177,40),
			new Circle(125,441,40), new Circle(240,441,40), new Circle(354,441,40),
			new Circle(125,353,40), new Circle(240,353,40), new Circle(354,353,40),
			new Circle(125,265,40), new Circle(240,265,40), new Circle(354,265,40)	
	};
	Rectangle deleteBtn = new Rectangle(298,135,111,80);
	int[] number = new int[]{ -1, -1, -1, -1 };
	private int[] currentRoomItems;
	Texture backgroundT;
	int itemToPurchase, index, nextNr, room;
	String itemDetails;
	
	Rectangle buyBounds = new Rectangle(); 
	Circle nextBounds = new Circle(), prevBounds = new Circle(), exitBounds = new Circle(), exitAgeBounds = new Circle(413,660,40);

	public boolean active;
	IntArray itemsPurchased = new IntArray();
	
	
	public InAppShop(Game g) {
		super(g);
	}
	
	/**
	 * Restores ownership from prefs for every id from 0 to ITEMS_IN_SHOP-1. Unlocks re-run on each
	 * start, but no sound plays because active is still false.
	 */
	public void postConstruct() {
		// load already owned IAP items
		for (int i = 0 ; i < ITEMS_IN_SHOP ; i++) {
			if (prefs.getBoolean(SAVE_STRING + i)) {
				onItemPurchased(i);
			}
		}
	}
	
	/** Decide which room to set a shop in
	 * @param room Can be either <code>CLOSET</code> or <code>MAIN</code>
	 */
	public void setRoom(int room) {
		// room must be CLOSET or MAIN; any other value overflows ITEMS_FOR_ROOM.
		this.room = room;
		currentRoomItems = ITEMS_FOR_ROOM[room];

		prevBounds.set(80,110,50);
		nextBounds.set(400,110,50);
		buyBounds.set(150,67,180,90);
		exitBounds.set(420,720,35);
	}
	
	void setItemToPurchase(int id) {
		itemToPurchase = id;
		// itemDetails may be null, in which case draw shows no price text.
		itemDetails = communicator.getProductDetails(itemToPurchase);
		loadItemTexture(itemToPurchase);

	}
	
	public void load(int room) {
		// Must run before setItemToPurchase, because it fills currentRoomItems.
		setRoom(room);	// make sure items can be loaded from both the closet and the main rooms
		index = 0;
		loadAssets();
		setItemToPurchase(currentRoomItems[index]);	// display the first item of the room when we enter a shop
		// Banners stay hidden while the shop is open; dispose shows them again.
		communicator.showBanners(false);
		active = true;
	}
	
	void loadAssets() {
		atlas = new TextureAtlas("extra/iap/items.atlas");
		buyR = atlas.findRegion("buy");
		purchasedR = atlas.findRegion("purchased");
		arrowR = atlas.findRegion("arrow");
		buttonR = atlas.findRegion("button");
		buttonPressR = atlas.findRegion("buttonPress");
		buttonDeleteR = atlas.findRegion("buttonDelete");
		yearOfBirthR = atlas.findRegion("yearofbirth");
	}
	
	public void dispose() {
		active = false;
		disposeItemTexture();
		disposeAssets();
		communicator.showBanners(true);
	}
	
	private void disposeAssets() {
		atlas.dispose();
	}
	
	private void loadItemTexture(int index) {
		// The previous item's texture is released before loading the next, so browsing never holds
		// more than one.
		disposeItemTexture();
		backgroundT = new Texture("extra/iap/item" + (index) + ".png");
		backgroundT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);	
	}
	
	private void disposeItemTexture() {
		if (backgroundT == null) {
			return;
		}
		backgroundT.dispose();
	}
	
	public void update() {
		delta = main.delta;
		justTouched = main.justTouched;
		x = main.x;
		y = main.y;
				
		if (justTouched) {
			// Exit is tested first, so a touch never both closes the shop and buys.
			if (exitBounds.contains(x,y)) {
				dispose();
				g.playSound(assets.hardPressS);
			} else if (buyBounds.contains(x,y) && !itemsPurchased.contains(itemToPurchase)) {
				g.playSound(assets.hardPressS);
				communicator.purchaseItem(itemToPurchase);
			} else if (currentRoomItems.length > 1) {
				if (nextBounds.contains(x,y)) {
					index++;
					if (index >= currentRoomItems.length) {
						index = 0;
					}
					setItemToPurchase(currentRoomItems[index]);
					g.playSound(assets.hardPressS);
				} else if (prevBounds.contains(x,y)) {
					index--;
					if (index < 0) {
						index = currentRoomItems.length-1;	
					}
					setItemToPurchase(currentRoomItems[index]);
					g.playSound(assets.hardPressS);
				}
			}
		}
	}
	
	public void onItemPurchased(int item) {
		// if the item is already in the list, don't try to unlock it again
		if (itemsPurchased.contains(item)) {
			return;
		}
		
		itemsPurchased.add(item);
		
		if (active) {			
			g.playSound(assets.purchaseS);
		}
		
		// Only writes and flushes when the key is new, so restoring at startup does no disk
		// writes.
		if (!prefs.contains(SAVE_STRING + item)) {
			prefs.putBoolean(SAVE_STRING + item, true);
			prefs.flush();
		}
		
		switch (item) {
			case 0: 
				g.closet.onIAPItemPurchased();	// animate the closet to show that something new has been unlocked 
				break;
			case 4: 
				// Raises coins and level to at least these values and never lowers a higher one.
				if (g.coins < 999999) {
					g.coins = 999999;
				}
				if (g.stats.level < 99) {
					g.stats.level = 99;
				}					
				break;
			default:
				break;
		}
	}
	
	public void draw() {	
		// The background is drawn with blending off, so its alpha is ignored. Blending is turned
		// back on for the buttons.
		batch.disableBlending();
		batch.draw(backgroundT, 0, 0);	
		batch.enableBlending();
		
		// draw buy or purchased button
		TextureRegion btnT = itemsPurchased.contains(itemToPurchase) ? purchasedR : buyR;
		main.drawTexture(btnT, buyBounds.x + buyBounds.width/2, buyBounds.y + buyBounds.height/2);
		
		// draw exit button
		main.drawTexture(assets.button_exitR, exitBounds.x, exitBounds.y);
		// draw arrows, but only if the shop has more than one item to sell
		if (currentRoomItems.length > 1) {
			main.drawTexture(arrowR, prevBounds.x, prevBounds.y, -1, 1, 0);
			main.drawTexture(arrowR, nextBounds.x, nextBounds.y, 1);
		}
		// draw the item details when selling the item
		if (itemDetails != null && !itemsPurchased.contains(itemToPurchase)) {
			// Strings longer than 9 characters get a smaller scale.
			assets.font.getData().setScale(itemDetails.length() > 9 ? 0.40f : 0.5f);
			assets.font.setColor(Color.WHITE);
			assets.font.draw(batch, itemDetails, 0, 195, 480, Align.center, false);
		}
	}
}
