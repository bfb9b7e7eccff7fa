/*
 * Holds one enclosure tile: its ground patches, fences, placed objects and a table of occupied
 * sub-tiles. Care requests come from a timer: once actionTimer reaches a random 60–90 s cooldown
 * and no request is pending, it asks for cleaning or, when animals are present, randomly for
 * cleaning or feeding. A tap inside actionCirc, passed to performAction, serves the request: it
 * runs a broom-and-dust effect for 4 s or a food-and-crumbs effect for 5.9 s, then a 2 s rising
 * smiley, and resets the timer. A newly built habitat shows a progress bar that fills in about
 * 1.54 s and then passes itself to habitatHelper.load. Objects are re-sorted by tileY on every
 * update so that draw() layers them correctly between the back and front fences.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.Iterator;

public class Habitat extends Tile {
	Array<HabitatObject> objectArray = new Array<HabitatObject>();
	Circle actionCirc = new Circle();
	

	TextureRegion placingTexture;
	private int itemToPlace;

	
	/**
	 * Flat pairs of x,y tile offsets; setupGrid turns them into absolute tile coordinates.
	 */
	int[] grid; // grid builds multiple tile-sized habitats together

	int groundTexture;
	
	/**
	 * Indexed [x][y]; coordinates outside 60 × 120 throw.
	 */
	boolean[][] tileOccupied = new boolean[60][120];


	boolean preliminaryPlacement;
	int toPlaceX, toPlaceY;

	
	private float crumbleCD;
	private float delta;
	
	private float feedingT;
	
	/**
	 * Counts only category-2 objects; at zero, the timer can ask only for cleaning.
	 */
	int animalsInHabitat;
	
	private float cleaningT;
	ParticleEffect dust;

	boolean needToClean;
	boolean needToFeed;
	
	private float actionCD; // wait this amount of time before the next clean / feed request
	
	private float iconDeg;
	private float iconPulse;
	float smileyT;
	
	private float buildT;
	
	private int crumblesToCreate;
	
	Array<Crumble> crumble = new Array<Crumble>();
	
	public Habitat(Zoo2 r, int size, int tileX, int tileY, boolean building, int[] grid) {
		g = r;
		a = g.a;
		this.size = size;
		batch = r.b;
		this.tileX = tileX;
		this.tileY = tileY;
		category = 4;
		// Tile (3,4) gives pos (200,100); a size-2 habitat then gets drawOrderY 125.
		pos.x = (tileX) * 50 + 50;
		pos.y = tileY * 25;
		drawOrderY = pos.y + (size-1) * 25;
		
		actionCirc.set(pos.x, pos.y + 10 + 40, 50);
		actionCD = 60f + gen.nextFloat() * 30f;
		
		dust = new ParticleEffect();
		dust.load(Gdx.files.internal("rooms/zoo2/data/dust"), Gdx.files.internal("rooms/zoo2/data"));
		
		// The caller's array is cloned so that the shift in setupGrid does not change it.
		this.grid = grid.clone();
		setupGrid();
		
		if (building)
			startBuildBar();
		
	}
	
	void usedBulldozer() {
		for (HabitatObject object : objectArray) {
			// Gives back each object's objectValue through onlyAddCoins.
			g.g.onlyAddCoins(object.objectValue);
		}
	}
	
	/**
	 * Offsets {0,0,1,1} at tile (3,4) become {3,4,4,5}; running this twice would shift them again.
	 */
	private void setupGrid() {
		for (int k = 0; k < grid.length; k += 2) {
			//give pairs the new tileX, tileY info
			grid[k] += tileX;
			grid[k + 1] += tileY;
		}
	}
	
	public void startBuildBar() {
		showBuildProgress = true;
		buildT = 0;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		
		// smileyT is set to 2 when the cleaning or feeding timer crosses zero, so the smiley shows
		// for 2 s after each service.
		if (smileyT > 0) smileyT -= delta;
		
		if (cleaningT > 0) {
			cleaningT -= delta;
			if (cleaningT <= 0) {
				smileyT = 2;
			}
		}
		
		if (feedingT > 0) {
			feedingT -= delta;
			updateCrumbles();
			
			if (feedingT <= 0) {
				smileyT = 2;
			}
		}
		
		// The pulse swings between 0.91 and 1.03, with a period of 2.25 s (360 / 160).
		iconPulse = .97f + .06f * MathUtils.sinDeg(iconDeg += 160f * delta);
		
		actionTimer += delta;
		// The timer keeps growing past the cooldown until performAction sets it back to 0, so a
		// new request is raised only after the pending one is served.
		if (actionTimer >= actionCD) {
			if (!needToClean && !needToFeed) {
				if (animalsInHabitat <= 0) {
					needToClean = true;
				}
				else {
					if (gen.nextBoolean()) {
						needToClean = true;
					}
					else {
						needToFeed = true;
					}
				}
			}
		}
		
		for (HabitatObject object : objectArray)
			object.update(delta);

		
		
		sortTiles();
		
		if (showBuildProgress) {
			float depleteS = .65f;
			// At 0.65 per second the bar reaches 1 after about 1.54 s.
			buildT += delta * depleteS;
			if (buildT > 1) {
				buildT = 1;
				showBuildProgress = false;
				
				finishedBuilding();
			}
		}
	}
	
	
	void placeObject(int id, int tile_x, int tile_y, int objectCategory) {
		objectArray.add(new HabitatObject(this, id, tile_x, tile_y, objectCategory));
		// Only the anchor tile is marked for other categories; category 1 also marks its extra
		// tiles, given as offset pairs from getExtraSizeArray.
		tileOccupied[tile_x][tile_y] = true;
		
		if (objectCategory == 1) {
			occupyTiles(tile_x, tile_y, g.getExtraSizeArray(id, HabitatObject.EXTRA_LARGE));
		}
		
		if (objectCategory == 2)
			animalsInHabitat++;
		
		sortTiles();
	}
	
	private void occupyTiles(int tileX, int tileY, int[] array) {
		if (array == null) return;
		
		for (int i = 0; i < array.length; i += 2) {
			int tx = array[i] + tileX;
			int ty = array[i + 1] + tileY;
			
			tileOccupied[tx][ty] = true;
		}
		
	}
	
	private void sortTiles() { // by Y value
		g.sorter.sort(objectArray, new Comparator<HabitatObject>() {
			@Override
			public int compare(HabitatObject first, HabitatObject second) {
				// Descending order puts larger tileY first, so objects lower on screen are drawn
				// later and on top.
				return second.tileY - first.tileY;
			}
		});
	}
	
	private void finishedBuilding() {
		g.habitatHelper.load(this);
	}
	
		
	
	@Override
	public void draw() {
		
		for (int index = 0; index < grid.length; index += 2) {
			// Each grid pair gets one 100 × 50 ground patch.
			batch.draw(a.habitatGroundT[groundTexture], grid[index] * 50, grid[index + 1] * 25, 100, 50);
		}

		drawBackFence();
								
		for (HabitatObject object : objectArray) {
			object.draw();
		}
		
		if (preliminaryPlacement) drawPreliminaryPlacement();

		drawFrontFence();

		if (cleaningT > 0) {
			// The alpha is min(cleaningT, 1), so the broom fades only in its last second, and the
			// dust stops drawing below 0.3.
			float alpha = cleaningT;
			if (alpha > 1) alpha = 1;
			batch.setColor(1, 1, 1, alpha);
			dust.setPosition(pos.x + MathUtils.sinDeg(iconDeg * 2) * 20, pos.y + size * 20 + 7);
			if (alpha > .3f)
				dust.draw(batch, delta);
			batch.draw(a.broomR, pos.x + MathUtils.sinDeg(iconDeg * 2) * 20 - a.w(a.broomR)/2, pos.y + size * 20, a.w(a.broomR), a.h(a.broomR));
			batch.setColor(1, 1, 1, 1);
		}
		
		// food
		if (feedingT > 0) {
			float alpha = 1;
			if (feedingT < 1)
				alpha = feedingT;
			
			// feedingT goes from 5.9 down to 0.
			// We want an index that goes from 0 to 2.
			// Cycle frames every 2 seconds
			int id = 2 - MathUtils.floor(feedingT / 2);
			batch.setColor(1, 1, 1, alpha);

			batch.draw(a.habitatFoodR[id], pos.x - a.w(a.habitatFoodR[id])/2, pos.y + size * 20, a.w(a.habitatFoodR[id]), a.h(a.habitatFoodR[id]));
			
			for (Crumble c : crumble) {
				c.draw();
			}
			batch.setColor(1, 1, 1, 1);
		}
		
		// building bar
		if (showBuildProgress) {
			batch.draw(a.progressBkR, pos.x - 18, pos.y + 19, a.w(a.progressBkR), a.h(a.progressBkR));
			// The fill width scales with buildT, from 0 to 1.
			batch.draw(a.progressBarR, pos.x - 18 + 1.7f, pos.y + 19 + 1.5f, a.w(a.progressBarR) * buildT, a.h(a.progressBarR));
		}
		
	}
	
	/**
	 * One food particle that flies sideways in either direction at 50–150 and upward at 120–220.
	 * It falls at 540 units/s² and deactivates 50 units below where it started. It reads the
	 * habitat's delta, so it moves only as part of Habitat.update.
	 */
	private class Crumble {
		private Vector2 pos = new Vector2();
		private Vector2 vel = new Vector2();
		private int type;
		boolean active;
		
		private float originY;
		
		Crumble(float x, float y) {
			type = gen.nextInt(3);
			active = true;
			pos.set(x, y);
			originY = y;
			vel.x = gen.nextFloat() * 100 + 50;
			if (gen.nextInt(2) == 0) {
				vel.x *= -1;
			}
			vel.y = gen.nextFloat() * 100 + 120;
		}
		
		public void update() {
			float gravity = 9;
			vel.y -= gravity * delta * 60;
			if (vel.y < -600) vel.y = -600;
			
			// landed
			if (pos.y < originY - 50) {
				active = false;
			}
			
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}
		
		public void draw() {
			batch.draw(a.foodCrumbR[type], pos.x - a.w(a.foodCrumbR[type])/2, pos.y - a.h(a.foodCrumbR[type])/2, a.w(a.foodCrumbR[type])/2, a.h(a.foodCrumbR[type])/2, a.w(a.foodCrumbR[type]), a.h(a.foodCrumbR[type]), 1, 1, 0);
		}
	}

	private void updateCrumbles() {
		// Iterating backward keeps removeIndex from skipping the next crumble.
		for (int i = crumble.size-1; i >= 0; i--) {
			Crumble c = crumble.get(i);
			c.update();
			if (!c.active) {
				crumble.removeIndex(i);
			}
		}
		
		// create more crumbs
		if (crumblesToCreate > 0) {
			crumbleCD -= delta;
			if (crumbleCD < 0) {
				crumble.add(new Crumble(pos.x, pos.y + size * 20 + 17));
				crumble.add(new Crumble(pos.x, pos.y + size * 20 + 17));
				crumbleCD = .175f;
				crumblesToCreate -= 2;
			}
		}
		
	}
	
	private void drawPreliminaryPlacement() {
		batch.setColor(1, 1, 1, .5f);
		// Half-opaque and at half size, offset by the item's X_OFFSET and Y_OFFSET entries.
		batch.draw(
				placingTexture,
				50 + toPlaceX * 50 + HabitatObject.X_OFFSET[itemToPlace] - a.w(placingTexture)/4,
				toPlaceY * 25 + HabitatObject.Y_OFFSET[itemToPlace],
				a.w(placingTexture) * .5f,
				a.h(placingTexture) * .5f);
		g.m.drawTexture(a.buildR, 50 + toPlaceX * 50, toPlaceY * 25 + 13, .4f);
		batch.setColor(1, 1, 1, 1);
	}
	
	void setPreliminaryPlacement(boolean b, int item, TextureRegion region, int x, int y) {
		preliminaryPlacement = b;
		itemToPlace = item;
		placingTexture = region;
		toPlaceX = x;
		toPlaceY = y;
	}
	
	/**
	 * Only toggles the preview and keeps the last item, texture and position.
	 */
	void setPreliminaryPlacement(boolean b) {
		preliminaryPlacement = b;
	}
	
	
	/**
	 * Drawn before the objects, with front fences after them, so the objects appear inside the
	 * enclosure. For size 2, the left-edge segments sit at x offsets -25 and -75 and y offsets 105
	 * and 80.
	 */
	void drawBackFence() {
		int tx = size * 2 - 1;
		for (int i = 0; i > -size; i--) {
			g.m.drawTexture(a.habitatFenceR[0], pos.x + i * 50 - 25, pos.y + tx * 25 + 30, .85f);
			tx--;
		}
		tx = size * 2 - 1;
		for (int j = 0; j < size; j++) {
			g.m.drawTexture(a.habitatFenceR[1], pos.x + j * 50 + 23, pos.y + tx * 25 + 31, .85f);
			tx--;
		}
	}
	
	void drawFrontFence() {
		int ty = size-1;
		for (int j = size-1; j >= 0; j--) {
			
			g.m.drawTexture(a.habitatFenceR[3], pos.x + j * 50 + 23, pos.y + ty * 25 + 33, .85f);
			ty--;
		}
		ty = size-1;
		for (int i = -size+1; i <= 0; i++) {
			g.m.drawTexture(a.habitatFenceR[2], pos.x + i * 50 - 21, pos.y + ty * 25 + 30, .85f);
			ty--;
		}
	}
	
	@Override
	public boolean performAction(float touchX, float touchY) {
		if (actionCirc.contains(touchX, touchY)) {
			if (needToClean || needToFeed) {
				// Cleaning wins if both flags are set. True is returned only for a tap inside the
				// circle while a request is pending, and it resets actionTimer.
				if (needToClean) {
					if (g.g.soundOn) a.broomS.play();
					needToClean = false;
					cleaningT = 4;
					dust.reset();
					dust.setPosition(touchX, touchY);
					dust.start();
				}
				else if (needToFeed) {
					needToFeed = false;
					feedingT = 5.9f;
					createCrumbles();
				}
				actionTimer = 0;
				return true;
			}
		}
		
		return false;
	}
	
	void createCrumbles() {
		crumblesToCreate = 52; // number of crumbs to spawn, two at a time
		crumbleCD = .1f;
	}
	
	@Override
	public void drawOverlayIcon() {
		if (needToClean) {
			// Scaled by iconPulse about its centre.
			batch.draw(a.needCleaningR, pos.x - a.w(a.needCleaningR)/2, pos.y + 10,
					a.w(a.needFoodR)/2, a.h(a.needFoodR)/2,
					a.w(a.needFoodR), a.h(a.needFoodR),
					iconPulse, iconPulse, 0
					);
		}
		else if (needToFeed) {
			batch.draw(a.needFoodR, pos.x - a.w(a.needFoodR)/2, pos.y + 10,
					a.w(a.needFoodR)/2, a.h(a.needFoodR)/2,
					a.w(a.needFoodR), a.h(a.needFoodR),
					iconPulse, iconPulse, 0
					);
		}
		
		if (smileyT > 0) {
			batch.setColor(1, 1, 1, smileyT/2);
			// The smiley fades with alpha smileyT/2 and rises 40 units per second, reaching 80
			// units above its start when the timer ends.
			batch.draw(a.smileyR, pos.x - a.w(a.smileyR)/2, pos.y + size * 20 + 17 + (2-smileyT) * 40, a.w(a.smileyR), a.h(a.smileyR));
			batch.setColor(1, 1, 1, 1);
		}
	}

	public void activateTile(int layer) {
		
		
	}

}
