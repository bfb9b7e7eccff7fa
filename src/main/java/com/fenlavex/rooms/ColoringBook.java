package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.QueueLinearFloodFiller;
import com.fenlavex.utils.Tools;

/**
 * Coloring pages: tap a colour, then tap an area of the page to fill it up to its black
 * outlines. Each page keeps its colours in a file, as Paint keeps its canvas. Portrait.
 */
public class ColoringBook extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/coloringBook";
	static final String SavePrep = "coloringBook_";
	static final String filePrep = "bin/coloring/page", fileSuffix = ".cim";
	static final int PAGES = 3;

	/** The fill stops only at pure black, so no colour here is black. */
	static final Color[] COLOR = {new Color(0xc83737ff), new Color(0xff9955ff), new Color(0xffdd55ff),
		new Color(0x8dd35fff), new Color(0x37c871ff), new Color(0x5fbcd3ff), new Color(0x5599ffff),
		new Color(0x9955ffff), new Color(0xff80e5ff), new Color(0x725039ff), new Color(0x808080ff),
		new Color(0xffffffff)};

	AssetManager manager;
	QueueLinearFloodFiller filler = new QueueLinearFloodFiller();
	Pixmap pixmap;
	Texture texture;
	Sound fillS, trashS;
	TextureRegion backgroundR, tabActiveR, resetR;

	Rectangle canvas = new Rectangle(40, 150, 400, 560);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	Circle resetCirc = new Circle(370, 770, 30), leftCirc = new Circle(50, 760, 35),
		rightCirc = new Circle(190, 760, 35);
	Rectangle[] colorRect = new Rectangle[COLOR.length];

	int page, currentColor;
	public boolean fromGallery;

	public ColoringBook(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		for (int i = 0; i < COLOR.length; i++) {
			colorRect[i] = new Rectangle(10 + (i % 6) * 77, 75 - (i / 6) * 70, 75, 65);
		}
		page = prefs.getInteger(SavePrep + "page");
		currentColor = prefs.getInteger(SavePrep + "currentColor");
	}

	/** No save hook reaches this room, so it writes its choices as they change. */
	private void saveData() {
		prefs.putInteger(SavePrep + "page", page);
		prefs.putInteger(SavePrep + "currentColor", currentColor);
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
		loadPage();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load("sounds/paint_bucket.mp3", Sound.class);
		manager.load("sounds/paint_trash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			tabActiveR = atlas.findRegion("tabActive");
			resetR = atlas.findRegion("reset");
			fillS = manager.get("sounds/paint_bucket.mp3", Sound.class);
			trashS = manager.get("sounds/paint_trash.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	/** The page as last coloured, or its clean line art when it was never saved. */
	private void loadPage() {
		Pixmap saved = null;
		FileHandle file = Gdx.files.external(filePrep + page + fileSuffix);
		if (file.exists()) {
			try {
				saved = PixmapIO.readCIM(file);
			} catch (GdxRuntimeException e) {
			}
		}
		pixmap = saved != null ? saved : loadLineArt();
		texture = new Texture(pixmap);
	}

	private Pixmap loadLineArt() {
		// Copied into RGBA8888, so the filler reads and writes the same pixel format whatever
		// the file holds.
		Pixmap art = new Pixmap(Gdx.files.internal(folder + "/page" + page + ".png"));
		Pixmap pix = new Pixmap(art.getWidth(), art.getHeight(), Pixmap.Format.RGBA8888);
		pix.drawPixmap(art, 0, 0);
		art.dispose();
		return pix;
	}

	private void savePage() {
		try {
			PixmapIO.writeCIM(Gdx.files.external(filePrep + page + fileSuffix), pixmap);
		} catch (GdxRuntimeException e) {
		}
	}

	private void disposePage() {
		texture.dispose();
		pixmap.dispose();
	}

	private void changePage(int offset) {
		savePage();
		disposePage();
		page = (page + offset + PAGES) % PAGES;
		saveData();
		loadPage();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		if (!justTouched) return;

		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		} else if (leftCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			changePage(-1);
		} else if (rightCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			changePage(+1);
		} else if (resetCirc.contains(x, y)) {
			g.playSound(trashS, 1);
			disposePage();
			pixmap = loadLineArt();
			texture = new Texture(pixmap);
		} else if (canvas.contains(x, y)) {
			fill();
		} else {
			for (int i = 0; i < colorRect.length; i++) {
				if (colorRect[i].contains(x, y)) {
					g.playSound(a.softPressS);
					currentColor = i;
					saveData();
				}
			}
		}
	}

	private void fill() {
		// Pixmap rows run down from the page's top, screen y runs up.
		int px = (int) (x - canvas.x);
		int py = (int) (canvas.y + canvas.height - y);
		if (px < 0 || py < 0 || px >= pixmap.getWidth() || py >= pixmap.getHeight()) return;
		// A tap on an outline would recolour it and spread from there, so outlines are left alone.
		if (pixmap.getPixel(px, py) == Color.rgba8888(Color.BLACK)) return;
		g.playSound(fillS, 1);
		filler.floodFill(pixmap, px, py, COLOR[currentColor]);
		texture.draw(pixmap, 0, 0);
	}

	@Override
	public void dispose() {
		savePage();
		disposePage();
		manager.clear();
	}

	@Override
	public void leave() {
		if (fromGallery) {
			fromGallery = false;
			g.appToLoad = g.appLoader.gallery;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}

	public void onPause() {
		// The GL texture is lost while paused: the page goes to its file, and onResume reads it
		// back.
		if (g.app == this) {
			savePage();
			disposePage();
		}
	}

	public void onResume() {
		if (g.app == this) loadPage();
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.draw(texture, canvas.x, canvas.y, canvas.width, canvas.height);
		b.enableBlending();

		for (int i = 0; i < COLOR.length; i++) {
			Rectangle r = colorRect[i];
			if (i == currentColor) b.draw(tabActiveR, r.x - 4, r.y - 4, r.width + 8, r.height + 8);
			b.setColor(COLOR[i]);
			b.draw(a.whiteR, r.x, r.y, r.width, r.height);
			b.setColor(Color.WHITE);
		}

		m.drawTexture(a.arrowLeftR, leftCirc.x, leftCirc.y, 0.7f);
		m.drawTexture(a.arrowRightR, rightCirc.x, rightCirc.y, 0.7f);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, (page + 1) + "/" + PAGES, 70, 775, 100, Align.center, false);
		m.drawTexture(resetR, resetCirc.x, resetCirc.y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.end();
	}
}
