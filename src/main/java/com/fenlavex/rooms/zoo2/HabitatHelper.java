/*
 * Runs the editor for one habitat. load binds a habitat and fades alpha layer 7 in and layer 2
 * out, and close reverses that. A GestureDetector sends taps, pans and flings here while active is
 * true. Taps on five circles switch the bottom menu between ground textures, items, animals and
 * the bulldozer. Taps in the strip below y=100 pick a 127.5 px slot. update copies the pointer
 * from Zoo2 and scrolls the menu, and tappedScreen receives tile coordinates to place the chosen
 * object or, in bulldozer mode, to remove one and refund it.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.utils.Tools;

public class HabitatHelper extends GestureDetector.GestureAdapter{
	
	/**
	 * How many entries per category can be selected; tap compares the slot index against these
	 * counts, not against the texture array lengths.
	 */
	protected static final int GROUND_MADE = 5;
	protected static final int HABITAT_MADE = 34;
	protected static final int ANIMALS_MADE = 24;
	
	/**
	 * Price per menu slot, read through costArray while the items category is open.
	 */
	protected static final int[] COST = new int[]{ 100, 150, 150, 200, 200, 250, 250, 300, 300, 350,
		350, 400, 400, 450, 450, 500, 550, 550, 600, 600, 650, 650, 700, 700, 700, 
		750, 750, 750, 800, 800, 800, 850, 850, 850, 900, 900 };
	protected static final int[] ANIMALS_COST = new int[]{ 100, 100, 150, 150, 150,
		200, 200, 200, 250, 250, 250, 300, 300, 300, 350, 350, 350, 400, 400, 400,
		450, 450, 450, 500 };

	Zoo2Assets a;
	Zoo2 g;
	SpriteBatch batch;
	Habitat habitat;
	/**
	 * Each gesture callback returns false at once while this is false.
	 */
	boolean active;
	
	GestureDetector detector;
	
	/**
	 * Hit areas for the category buttons in game coordinates (y up, 480 high), laid along y=142 to
	 * match the 80 px icon spacing drawn from x=8 at y=110.
	 */
	Circle groundCirc = new Circle(39, 142, 30);
	Circle itemCirc = new Circle(120, 142, 30);
	Circle animalCirc = new Circle(198, 142, 30);
	Circle bulldozerCirc = new Circle(276, 142, 30);
	Circle doneCirc = new Circle(357, 142, 30);
	
	public HabitatHelper(Zoo2 g){
		this.g = g;
		a = g.a;
		batch = g.b;
		detector = new GestureDetector(this);
	}
	
	/**
	 * Also sets a tap cooldown of 0.2 on Zoo2.
	 */
	public void close(){
		active = false;
		g.justPlacedHabitat = false;
		g.tapCD = 0.2f;
		g.targetAlpha[7] = 0;
		g.targetAlpha[2] = 1;
	}
	
	protected static final int CAT_ITEMS = 1;
	protected static final int CAT_GROUND = 0;
	protected static final int CAT_ANIMALS = 2;
	protected static final int CAT_BULLDOZER = 3;
	
	private int category;
	
	TextureRegion[] textures;
	int[] costArray;
	int maxItems;
	

	/**
	 * Resets scroll, selection and any preliminary placement so a selection from the previous
	 * category cannot be placed. menuLimit is the most negative scroll offset; for items with 10
	 * textures it is (10-6)*-127.5 = -510, leaving the last six slots visible. Ground leaves
	 * costArray null so drawMenu omits price tags, and the bulldozer keeps the previous arrays
	 * because draw does not use them.
	 */
	void setCategory(int category){
		this.category = category;
		menuPos = 0;
		menuLimit = 0;
		itemToPlace = -1;
		habitat.setPreliminaryPlacement(false);
		
		switch(category){
		case CAT_GROUND:
			costArray = null;
			textures = a.habitatGroundR;
			maxItems = GROUND_MADE;
			if(a.habitatGroundR.length > 6) 
				menuLimit = MathUtils.ceil(a.habitatGroundR.length-1)*-127.5f;
			break;
		case CAT_ITEMS:
			costArray = COST;
			textures = a.habitatItemR;
			maxItems = HABITAT_MADE;
			if(a.habitatItemR.length > 6) 
				menuLimit = MathUtils.ceil(a.habitatItemR.length-6)*-127.5f;
			break;
		case CAT_ANIMALS:
			costArray = ANIMALS_COST;
			textures = a.animalIconR;
			maxItems = ANIMALS_MADE;
			if(a.animalIconR.length > 6) 
				menuLimit = MathUtils.ceil(a.animalIconR.length-6)*-127.5f;
			break;
		case CAT_BULLDOZER:
			break;
		}
	}
	
	/**
	 * habitat must be assigned before setCategory, which calls habitat.setPreliminaryPlacement.
	 */
	public void load(Habitat habitat){
		this.habitat = habitat;
		menuPos = 0;
		setCategory(0);
		itemToPlace = -1;
		g.targetAlpha[7] = 1;
		g.targetAlpha[2] = 0;
		active = true;
	}
	
	public void update(float delta){
		boolean justTouched = g.justTouched;
		x = g.x;
		y = g.y;
		updateSwipe();
	}
	
	public void draw(){
		batch.setColor(1, 1, 1, g.alpha[7]);
		batch.draw(a.habitatMenuR, 0, 0, 800, 100);
		
		for(int i=0;i<5;i++){
			batch.draw(a.habitatSubMenuR[i], 8+i*80, 110, a.w(a.habitatSubMenuR[i]), 
					a.h(a.habitatSubMenuR[i]));
		}
		
		if(category != CAT_BULLDOZER){
			drawMenu(costArray, textures);
		}else{
			batch.draw(a.bulldozerSignR, 65, 25, a.w(a.bulldozerSignR), 
					a.h(a.bulldozerSignR));
			batch.draw(a.icon_bulldozerR, 400-a.w(a.icon_bulldozerR)/2.0f, 
					10, a.w(a.icon_bulldozerR), 
					a.h(a.icon_bulldozerR));
			batch.draw(a.bulldozerSignR, 530, 25, a.w(a.bulldozerSignR), 
					a.h(a.bulldozerSignR));
		}
		
		// The placement ghost is drawn only while this helper has an object selected.
		if(g.placingTexture != null){
			if(itemToPlace > -1){
				g.drawBuildPlacingTexture(true);
			}
		}
	}
	
	
	
	
	//
	//  * * * * * * * HABITAT HELPER FUNCS  * * * * ** * * * 
	//

	boolean isWithinHabitat(int tileX, int tileY, Habitat habitat){
		// grid is a flat list of x,y pairs, so the scan steps by two.
		for(int i=0;i<habitat.grid.length;i+=2){
			if(tileX == habitat.grid[i] && tileY == habitat.grid[i+1]) 
				return true;
		}
		return false;
	}
	
	/**
	 * In bulldozer mode a tap on an occupied habitat tile removes whatever object covers it.
	 * Otherwise the tile must be inside the habitat and free, and an object must be selected.
	 */
	void tappedScreen(int tileX, int tileY){
		if(category == CAT_BULLDOZER){
			if(isWithinHabitat(tileX, tileY, habitat)){
				if(habitat.tileOccupied[tileX][tileY]){
					HabitatObject object = getObject(tileX, tileY);
					if(object != null) removeObject(object);
				}
			}
			return;
		}
		
		if(isWithinHabitat(tileX, tileY, habitat)){
			if(itemToPlace > -1){
				if(habitat.tileOccupied[tileX][tileY] == false){
					// Animals are placed and charged on one tap. Items take two taps: tapping
					// (3,4) shows a preview there, tapping (3,4) again places and charges it,
					// while tapping (5,4) moves the preview instead.
					if(category == CAT_ANIMALS){
						habitat.placeObject(itemToPlace, tileX, tileY, category);
						habitat.smileyT = 2;
						// The price is read before itemToPlace is cleared on the next line.
						g.makePurchase(costArray[itemToPlace]);
						itemToPlace = -1;
						
					}else{ //Object is an item: check space for large items, then place it or show the preliminary placement
						// The extra offsets cover the additional tiles of a large item; null means
						// it fills only its anchor tile.
						if(extrasGotSpace(tileX, tileY, g.getExtraSizeArray(itemToPlace, HabitatObject.EXTRA_LARGE))){
							if(habitat.preliminaryPlacement && tileX == habitat.toPlaceX && tileY == habitat.toPlaceY){
								habitat.placeObject(itemToPlace, habitat.toPlaceX, habitat.toPlaceY, category);
								habitat.smileyT = 2;
								g.makePurchase(costArray[itemToPlace]);
								itemToPlace = -1;
								habitat.setPreliminaryPlacement(false);
							}else{
								habitat.setPreliminaryPlacement(true, itemToPlace, textures[itemToPlace], tileX, tileY);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Offsets come in x,y pairs; with extras {1,0,0,1} at (3,4), tiles (4,4) and (3,5) must be
	 * unoccupied and listed in the habitat grid.
	 */
	boolean extrasGotSpace(int tileX, int tileY, int[] extras){
		if(extras == null) return true;
		for(int i = 0; i<extras.length;i+=2){
			int xi = tileX+extras[i];
			int yi = tileY+extras[i+1];
			if(habitat.tileOccupied[xi][yi]) return false;
			boolean withinGrid = false;
			for(int j=0;j<habitat.grid.length;j+=2){
				if(xi == habitat.grid[j] && yi == habitat.grid[j+1]) withinGrid = true;
			}
			if(!withinGrid) return false;
		}
		return true;
	}

	/**
	 * Clears the anchor tile, then finds obj by identity and clears the same extra tiles that
	 * placement checked. Animals (type 2) also lower the animal count, and objectValue is refunded
	 * through onlyAddCoins.
	 */
	public void removeObject(HabitatObject obj){
		habitat.tileOccupied[obj.tileX][obj.tileY] = false;
		if (g.g.soundOn){
			a.bulldozerS.play();
		}
		for(HabitatObject object:habitat.objectArray){
			if(object == obj){
				int[] extras = g.getExtraSizeArray(obj.item, HabitatObject.EXTRA_LARGE);
				if(extras != null){
					for(int i=0;i<extras.length;i+=2){
						int x = obj.tileX + extras[i];
						int y = obj.tileY + extras[i+1];
						habitat.tileOccupied[x][y] = false;
					}
				}
				if(obj.type == 2) habitat.animalsInHabitat--;
				g.g.onlyAddCoins(obj.objectValue);
				habitat.objectArray.removeValue(obj, true);
			}
		}
	}
	
	/**
	 * Anchor tiles are searched first. A tile covered only by a large object's extra offset then
	 * resolves to that object, which lets the bulldozer hit any part of it.
	 */
	private HabitatObject getObject(int tileX, int tileY){
		for(HabitatObject object:habitat.objectArray){
			if(object.tileX == tileX && object.tileY == tileY) return object;
		}
		for(HabitatObject object:habitat.objectArray){
			int[] extras = g.getExtraSizeArray(object.item, HabitatObject.EXTRA_LARGE);
			if(extras != null){
				for(int i=0;i<extras.length;i+=2){
					if(tileX == object.tileX+extras[i] && tileY == object.tileY+extras[i+1]) return object;
				}
			}
		}
		return null;
	}
	
	
	
	
	
	
	// * * * *  SWIPE MENU
		private float menuLimit;
		/**
		 * menuPos is the horizontal scroll offset, 0 at the left end and down to menuLimit;
		 * flingVel and scrollVel are added to it per frame.
		 */
		private float menuPos, flingVel, tutDeg, tutPulse, scrollVel, x, y;
		static final int MENU_GAP = 765;
		private int itemToPlace;
		/**
		 * A fling faster than 3.5 per frame drives the scroll and decays by 7% each frame (20,
		 * 18.6, 17.3, ...), then scrollVel takes over; the result is clamped to [menuLimit, 0].
		 */
		public void updateSwipe(){
			if(flingVel > 3.5f || flingVel < -3.5f){
				menuPos += flingVel;
			}else{
				menuPos += scrollVel;
			}
			flingVel *= 0.93f;
			if(menuPos > 0) menuPos = 0;
			if(menuPos < menuLimit) menuPos = menuLimit;
			
		}
		
		/**
		 * Slot i is centred at 66.67 + i*127.5 + menuPos and y=50, scaled to fit 90 px, with its
		 * price tag starting at 20 + i*127.
		 */
		void drawMenu(int[] costArray, TextureRegion[] textures){
			a.font.getData().setScale(0.4f);
			int itemsDrawn = 0;
			int itemsPassed = 0;
			for(int i=0;i<textures.length;i++){
				float scale = getScale(textures[itemsPassed]);
				batch.draw(textures[itemsPassed], 66.666664f - a.w(textures[itemsPassed])*scale/2f+itemsDrawn*127.5f+menuPos, 
						50 - a.h(textures[itemsPassed])*scale/2f, 
						a.w(textures[itemsPassed])*scale, 
						a.h(textures[itemsPassed])*scale);
				batch.setColor(1, 1, 1, g.alpha[7]);
				if(costArray != null){
					batch.draw(a.priceBackgroundR, 20+itemsDrawn*127+menuPos, 0);
					a.font.draw(batch, Integer.toString(costArray[itemsPassed]), menuPos+20+itemsDrawn*127, 24, 100, 1, true);
				}
				itemsDrawn++;
				itemsPassed++;
			}
		}
		
		/**
		 * Fits the region in a 90x90 box without enlarging it: 180x60 gives 0.5 and 1, so 0.5 is
		 * used.
		 */
		float getScale(TextureRegion tex){
			float scale1 = 1, scale2 = 1;
			if(a.w(tex) > 90f) scale1 = 1*(90f/a.w(tex));
			if(a.h(tex) > 90f) scale2 = 1*(90f/a.h(tex));
			if(scale2 < scale1) scale1 = scale2;
			return scale1;
		}
		
		@Override
	    public boolean tap(float x, float y, int count, int button) {
			if(!active) return false;
			float gameX = x*Tools.Sx;
			float gameY = 480f - y*Tools.Sy;
			if(doneCirc.contains(gameX, gameY)){
				habitat.setPreliminaryPlacement(false);
				close();
				return false;
			}
			if(groundCirc.contains(gameX, gameY)) setCategory(0);
			else if(itemCirc.contains(gameX, gameY)) setCategory(1);
			else if(animalCirc.contains(gameX, gameY)) setCategory(2);
			else if(bulldozerCirc.contains(gameX, gameY)) setCategory(3);
			if(gameY < 100){
				int itemsPassed = MathUtils.floor((gameX-menuPos)/127.5f);
				switch(category){
					case 0: if(itemsPassed < GROUND_MADE){
						habitat.groundTexture = itemsPassed;
					}
					break;
					case 1: if(itemsPassed < HABITAT_MADE){
						if(g.g.coins >= costArray[itemsPassed]){
							itemToPlace = itemsPassed;
							g.placingTexture = textures[itemsPassed];
							habitat.setPreliminaryPlacement(false);
						}
					}
					break;
					case 2: if(itemsPassed < ANIMALS_MADE){
						if(g.g.coins >= costArray[itemsPassed]){
							itemToPlace = itemsPassed;
							g.placingTexture = textures[itemsPassed];
							habitat.setPreliminaryPlacement(false);
						}
					}
					break;
				}
			}
			return false;
		}
		
		@Override
	    public boolean touchDown (float x, float y, int pointer, int button) {
			if(!active) return false;
			if(g.y < 100) scrollVel = 0;
	        return false;
	    }
		
		@Override
	    public boolean fling(float velocityX, float velocityY, int button) {
			if(!active) return false;
	        // Divides the pixels-per-second velocity by 80 and scales it to game units; 800 px/s
	        // with Sx of 1 gives 10, above the 3.5 threshold in updateSwipe.
	        if(g.y < 100) flingVel = velocityX/80f * Tools.Sx;
	        return false;
	    }
		
		@Override
	    public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(!active) return false;
			if(g.y < 100){
				scrollVel = 0;
				menuPos += deltaX*Tools.Sx;
			}
	        return false;
	    }
	
	
}
