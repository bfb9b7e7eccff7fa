package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.utils.Tools;

/**
 * Loads and holds the zoo's art and sounds. Files are queued in load(), polled with update() while
 * the room loads, and resolved into the fields below before Zoo2.onAssetsLoaded runs. The shop
 * panel has its own atlas, loaded only while the shop is open.
 */
public class Zoo2Assets {

	final static String Folder = "rooms/zoo2/";

	Zoo2 g;
	AssetManager manager;
	TextureAtlas shopAtlas;

	//images
	TextureRegion backgroundR, entranceR, testR, failR, buildR, cloudR, cloudShadowR, handR, buyBackgroundR, buyHabitatItemR;
	TextureRegion icon_bulldozerR, bulldozerSignR, habitatMenuR, priceBackgroundR, progressBkR, progressBarR;
	TextureRegion needCleaningR, needFoodR, smileyR, broomR, shopR, shopNewR, pedestrianR, menuButtonR;
	TextureRegion[] roadR = new TextureRegion[5], roadIconR = new TextureRegion[6], habitatSizeR = new TextureRegion[3];
	TextureRegion[] habitatSubMenuR = new TextureRegion[5], habitatFenceR = new TextureRegion[4];
	TextureRegion[] habitatFoodR = new TextureRegion[3], foodCrumbR = new TextureRegion[3];
	TextureRegion[] habitatGroundR = new TextureRegion[HabitatHelper.GROUND_MADE];
	TextureRegion[] habitatItemR = new TextureRegion[HabitatHelper.HABITAT_MADE];
	TextureRegion[] animalIconR = new TextureRegion[HabitatHelper.ANIMALS_MADE], animalR = new TextureRegion[HabitatHelper.ANIMALS_MADE];
	TextureRegion[] vanityR = new TextureRegion[Shop.VANITY_MADE], vendorR = new TextureRegion[Shop.VENDOR_MADE];
	TextureRegion[] menuIconR = new TextureRegion[5];
	Texture[] roadT = new Texture[1], habitatGroundT = new Texture[HabitatHelper.GROUND_MADE];

	//sounds
	Sound buildS, bulldozerS, broomS, no_coinsS;

	BitmapFont font;

	public Zoo2Assets(Zoo2 g) {
		this.g = g;
		manager = new AssetManager();
	}

	public void load() {
		g.particles.load();

		manager.load(Folder + "items.atlas", TextureAtlas.class);
		manager.load(Folder + "ground/road.png", Texture.class);
		for (int i = 0; i < habitatGroundT.length; i++)
			manager.load(Folder + "ground/ground" + i + ".png", Texture.class);

		manager.load(Folder + "sounds/build.mp3", Sound.class);
		manager.load(Folder + "sounds/bulldozer.mp3", Sound.class);
		manager.load(Folder + "sounds/broom.mp3", Sound.class);
		manager.load(Folder + "sounds/no_coins.mp3", Sound.class);
	}

	/**
	 * Called every frame while the room loads. The fields are filled before onAssetsLoaded, which
	 * clears the room's loading flag.
	 */
	public void update() {
		g.loadingProgress = manager.getProgress();
		if (manager.update()) {
			createTextures();
			g.onAssetsLoaded();
		}
	}

	private void createTextures() {
		TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);

		backgroundR = atlas.findRegion("background");
		entranceR = atlas.findRegion("entrance");
		testR = atlas.findRegion("test");
		failR = atlas.findRegion("fail");
		buildR = atlas.findRegion("build");
		cloudR = atlas.findRegion("cloud");
		cloudShadowR = atlas.findRegion("cloudShadow");
		handR = atlas.findRegion("hand");
		buyBackgroundR = atlas.findRegion("buyBackground");
		buyHabitatItemR = atlas.findRegion("buyHabitatItem");
		icon_bulldozerR = atlas.findRegion("icon_bulldozer");
		bulldozerSignR = atlas.findRegion("bulldozerSign");
		habitatMenuR = atlas.findRegion("habitatMenu");
		priceBackgroundR = atlas.findRegion("priceBackground");
		progressBkR = atlas.findRegion("progressBk");
		progressBarR = atlas.findRegion("progressBar");
		needCleaningR = atlas.findRegion("needCleaning");
		needFoodR = atlas.findRegion("needFood");
		smileyR = atlas.findRegion("smiley");
		broomR = atlas.findRegion("broom");
		pedestrianR = atlas.findRegion("pedestrian");
		menuButtonR = atlas.findRegion("menuButton");

		// Each array is filled from regions named prefix0, prefix1 … up to its length.
		Tools.loadArray(atlas, roadR, "road");
		Tools.loadArray(atlas, roadIconR, "roadIcon");
		Tools.loadArray(atlas, habitatSizeR, "habitatSize");
		Tools.loadArray(atlas, habitatSubMenuR, "habitatSubMenu");
		Tools.loadArray(atlas, habitatFenceR, "habitatFence");
		Tools.loadArray(atlas, habitatFoodR, "habitatFood");
		Tools.loadArray(atlas, foodCrumbR, "foodCrumb");
		Tools.loadArray(atlas, habitatItemR, "habitatItem");
		Tools.loadArray(atlas, animalIconR, "animalIcon");
		Tools.loadArray(atlas, animalR, "animal");
		Tools.loadArray(atlas, vanityR, "vanity");
		Tools.loadArray(atlas, vendorR, "vendor");
		Tools.loadArray(atlas, menuIconR, "menuIcon");

		roadT[0] = manager.get(Folder + "ground/road.png", Texture.class);
		// The ground menu shows the ground textures themselves.
		for (int i = 0; i < habitatGroundT.length; i++) {
			habitatGroundT[i] = manager.get(Folder + "ground/ground" + i + ".png", Texture.class);
			habitatGroundR[i] = new TextureRegion(habitatGroundT[i]);
		}

		buildS = manager.get(Folder + "sounds/build.mp3", Sound.class);
		bulldozerS = manager.get(Folder + "sounds/bulldozer.mp3", Sound.class);
		broomS = manager.get(Folder + "sounds/broom.mp3", Sound.class);
		no_coinsS = manager.get(Folder + "sounds/no_coins.mp3", Sound.class);

		font = g.g.a.font;
	}

	/**
	 * Loads the shop panel when the shop opens and frees it when the shop has closed. Loading twice
	 * keeps the atlas already held, and freeing with nothing loaded does nothing.
	 */
	void loadShop(boolean load) {
		if (load) {
			if (shopAtlas == null) {
				shopAtlas = new TextureAtlas(Gdx.files.internal(Folder + "shop.atlas"));
				shopR = shopAtlas.findRegion("shop");
				shopNewR = shopAtlas.findRegion("shopNew");
			}
		}
		else if (shopAtlas != null) {
			shopAtlas.dispose();
			shopAtlas = null;
		}
	}

	public float w(TextureRegion tex) {
		return tex.getRegionWidth();
	}

	public float h(TextureRegion tex) {
		return tex.getRegionHeight();
	}

	public void dispose() {
		g.particles.dispose();
		// Unloads everything queued in load(), the ground textures included.
		manager.clear();
	}
}
