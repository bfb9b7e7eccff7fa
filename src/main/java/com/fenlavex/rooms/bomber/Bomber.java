/*
 * Runs a grid game in which the pet walks between pillars and crates, drops bombs and must destroy
 * every crate. setupLevel builds the grid; each frame update runs updateBombs before updatePet,
 * then handles the exit and bomb buttons. updateBombs ticks the flame timers and fuses, and
 * explode writes flames and removes crates; a pet standing in a flame restarts the level, and zero
 * crates completes it with a reward and the next, denser level. The pet moves one tile per
 * STEP_TIME, and draw interpolates its position between fromCol/fromRow and petCol/petRow. Only
 * level and bestLevel are saved.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;

/**
 * The bomber: the pet walks a grid of pillars and crates, drops bombs that blast a cross of
 * flames, and clears the level by blowing up every crate. Its own flames send it back to the
 * level's start. Each level has more crates and pays more. Portrait, no banner.
 */
public class Bomber extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/bomber";
	static final String SavePrep = "bomber_";

	/**
	 * A 9 by 11 grid of 52 px tiles spans x 6 to 474 and y 160 to 732.
	 */
	static final int COLS = 9, ROWS = 11, TILE = 52;
	static final float GRID_X = 6, GRID_Y = 160;
	static final int EMPTY = 0, PILLAR = 1, CRATE = 2;
	/**
	 * At most two bombs lie on the board at once, and each flame arm reaches two tiles.
	 */
	static final int MAX_BOMBS = 2, RANGE = 2;
	/**
	 * All three times are in seconds.
	 */
	static final float FUSE = 2, FLAME_TIME = 0.5f, STEP_TIME = 0.2f;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, pillarR, crateR, bombR, flameR, bombButtonR;
	Sound explosionS;

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	/**
	 * The four direction pads sit bottom left and the bomb button bottom right.
	 */
	Circle upCirc = new Circle(110, 115, 38), downCirc = new Circle(110, 40, 38),
		leftCirc = new Circle(40, 77, 38), rightCirc = new Circle(180, 77, 38),
		bombCirc = new Circle(390, 77, 55);

	/**
	 * Indexed as grid[col][row], with row 0 at the bottom because tileY grows with r; flameT holds
	 * the seconds of flame left on each tile, and a tile burns while it is positive.
	 */
	int[][] grid = new int[COLS][ROWS];
	float[][] flameT = new float[COLS][ROWS];
	Array<Bomb> bombs = new Array<Bomb>();
	int level, bestLevel, crates;
	/** The pet's tile and the tile it walks from, stepT running from 0 to STEP_TIME. */
	int petCol, petRow, fromCol, fromRow;
	float stepT = STEP_TIME;

	public Bomber(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		level = prefs.getInteger(SavePrep + "level", 1);
		bestLevel = prefs.getInteger(SavePrep + "bestLevel", 1);
	}

	public void saveData() {
		prefs.putInteger(SavePrep + "level", level);
		prefs.putInteger(SavePrep + "bestLevel", bestLevel);
	}

	/** Pillars on every odd tile, crates at random, and the start corner kept clear. */
	void setupLevel() {
		bombs.clear();
		crates = 0;
		// The crate chance is 33% at level 1, rises by 3% per level and is capped at 70% from
		// level 14 onward.
		float crateChance = Math.min(0.3f + level * 0.03f, 0.7f);
		for (int c = 0; c < COLS; c++) {
			for (int r = 0; r < ROWS; r++) {
				flameT[c][r] = 0;
				// Pillars sit where both column and row are odd; the c + r > 1 test keeps (0,0),
				// (1,0) and (0,1) free of crates so the pet has room to move.
				if (c % 2 == 1 && r % 2 == 1) grid[c][r] = PILLAR;
				else if (c + r > 1 && MathUtils.random() < crateChance) {
					grid[c][r] = CRATE;
					crates++;
				} else grid[c][r] = EMPTY;
			}
		}
		// The pet restarts at (0,0), and with stepT at STEP_TIME no step is in progress.
		petCol = fromCol = petRow = fromRow = 0;
		stepT = STEP_TIME;
		// A level without crates would be won at once.
		if (crates == 0) {
			// (2,0) has an even column, so it is never a pillar.
			grid[2][0] = CRATE;
			crates = 1;
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/explosion.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			pillarR = atlas.findRegion("pillar");
			crateR = atlas.findRegion("crate");
			bombR = atlas.findRegion("bomb");
			flameR = atlas.findRegion("flame");
			bombButtonR = atlas.findRegion("bombButton");
			explosionS = manager.get(folder + "/explosion.mp3", Sound.class);

			// The level is built only once the textures exist, just before play begins.
			setupLevel();
			g.pet.setShadowActive(true);
			g.pet.setSize(0.2f);
			g.pet.setIdle();
			loadingAssets = false;
		}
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

		coinManager.update(delta);
		// Bombs are updated before the pet, so a flame lit this frame is tested against the tile
		// the pet holds before it can step away.
		updateBombs();
		updatePet();

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			} else if (bombCirc.contains(x, y)) {
				dropBomb();
			}
		}
	}

	private void updatePet() {
		// While a step is under way input is ignored, which limits the pet to one tile per 0.2 s.
		if (stepT < STEP_TIME) {
			stepT += delta;
			return;
		}
		int dc = 0, dr = 0;
		// A held touch is read rather than a fresh one, so keeping a pad pressed walks tile after
		// tile; up adds a row, which is drawn higher on screen.
		if (isTouched) {
			if (upCirc.contains(x, y)) dr = 1;
			else if (downCirc.contains(x, y)) dr = -1;
			else if (leftCirc.contains(x, y)) dc = -1;
			else if (rightCirc.contains(x, y)) dc = 1;
		}
		// Setting the previous tile to the current one before any move means a pet that stays put
		// is drawn exactly on its tile.
		fromCol = petCol;
		fromRow = petRow;
		if ((dc != 0 || dr != 0) && walkable(petCol + dc, petRow + dr)) {
			petCol += dc;
			petRow += dr;
			stepT = 0;
			if (dc != 0) g.pet.spine.setFlipX(dc < 0);
			if (!g.pet.isAnimationActive("walk")) g.pet.setAnimation("walk", true);
		} else if (dc == 0 && dr == 0 && g.pet.isAnimationActive("walk")) {
			g.pet.setIdle();
		}
	}

	private boolean walkable(int c, int r) {
		// Only the target tile is checked, so the pet can step off a bomb it has just dropped but
		// cannot step back onto it.
		if (c < 0 || r < 0 || c >= COLS || r >= ROWS || grid[c][r] != EMPTY) return false;
		for (Bomb bomb : bombs) if (bomb.col == c && bomb.row == r) return false;
		return true;
	}

	private void dropBomb() {
		// Up to MAX_BOMBS bombs, and never two on the same tile.
		if (bombs.size >= MAX_BOMBS) return;
		for (Bomb bomb : bombs) if (bomb.col == petCol && bomb.row == petRow) return;
		g.playSound(a.softPressS);
		bombs.add(new Bomb(petCol, petRow));
	}

	private void updateBombs() {
		// Every timer is decremented each frame; going negative does no harm, since only values
		// above zero count as flames.
		for (int c = 0; c < COLS; c++) for (int r = 0; r < ROWS; r++) flameT[c][r] -= delta;
		for (int i = bombs.size - 1; i >= 0; i--) {
			// The loop runs backwards because removeIndex shifts the later entries. A bomb lit by
			// a blast explodes in the same frame if it lies earlier in the array, and otherwise in
			// the next one.
			if ((bombs.get(i).fuse -= delta) <= 0) explode(bombs.removeIndex(i));
		}
		// The pet is judged on petCol and petRow, so during a step it counts as already standing
		// on the tile it is moving to.
		if (flameT[petCol][petRow] > 0) {
			// Caught by the flames: the level starts over, crates and all.
			g.playSound(a.ouchS);
			setupLevel();
			return;
		}
		// A level completes only if the pet survived this frame's flames.
		if (crates == 0) levelComplete();
	}

	private void explode(Bomb bomb) {
		g.playSound(explosionS, 0.7f);
		flameT[bomb.col][bomb.row] = FLAME_TIME;
		// The blast has four arms: right, left, up and down.
		int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] dir : dirs) {
			for (int i = 1; i <= RANGE; i++) {
				int c = bomb.col + dir[0] * i, r = bomb.row + dir[1] * i;
				// An edge or a pillar ends an arm before that tile; a crate is burned and then
				// ends the arm.
				if (c < 0 || r < 0 || c >= COLS || r >= ROWS || grid[c][r] == PILLAR) break;
				flameT[c][r] = FLAME_TIME;
				// A crate stops the blast.
				if (grid[c][r] == CRATE) {
					grid[c][r] = EMPTY;
					crates--;
					break;
				}
				// Bombs in the blast go off straight after.
				for (Bomb other : bombs) if (other.col == c && other.row == r) other.fuse = 0;
			}
		}
	}

	private void levelComplete() {
		// The reward is 10 coins per level, so level 3 pays 30, shown as 30 / 5 = 6 flying coins,
		// capped at 30 sprites.
		int reward = 10 * level;
		g.addCoins(reward);
		g.playSound(a.openGiftS);
		coinManager.addCoins(Math.min(reward / 5, 30), 240, 440);
		level++;
		bestLevel = Math.max(bestLevel, level);
		setupLevel();
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
		bombs.clear();
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	float tileX(int c) {
		// Tile centres: column 0 lies at x = 32 and column 8 at x = 448.
		return GRID_X + c * TILE + TILE / 2f;
	}

	float tileY(int r) {
		return GRID_Y + r * TILE + TILE / 2f;
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (int c = 0; c < COLS; c++) {
			for (int r = 0; r < ROWS; r++) {
				if (grid[c][r] == PILLAR) m.drawTexture(pillarR, tileX(c), tileY(r));
				else if (grid[c][r] == CRATE) m.drawTexture(crateR, tileX(c), tileY(r));
			}
		}
		for (Bomb bomb : bombs) {
			// Bombs pulse about 10% above and below their normal size as their fuses run down.
			m.drawTexture(bombR, tileX(bomb.col), tileY(bomb.row), 1 + MathUtils.sin(bomb.fuse * 10) * 0.1f);
		}
		// stepT can overshoot STEP_TIME by up to one delta, so the fraction is capped at 1; the
		// pet stands 4 px above the bottom edge of its tile.
		float t = Math.min(stepT / STEP_TIME, 1);
		g.pet.draw(MathUtils.lerp(tileX(fromCol), tileX(petCol), t),
				MathUtils.lerp(tileY(fromRow), tileY(petRow), t) - TILE / 2f + 4, delta);
		for (int c = 0; c < COLS; c++) {
			for (int r = 0; r < ROWS; r++) {
				// Flames are drawn after the pet, so they appear over it.
				if (flameT[c][r] > 0) m.drawTexture(flameR, tileX(c), tileY(r));
			}
		}
		coinManager.draw();

		m.drawTexture(a.moveUpR, upCirc.x, upCirc.y, 0.8f);
		m.drawTexture(a.moveDownR, downCirc.x, downCirc.y, 0.8f);
		m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y, 0.8f);
		m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y, 0.8f);
		m.drawTexture(bombButtonR, bombCirc.x, bombCirc.y);

		a.font.getData().setScale(0.35f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, "Level " + level + "  Best " + bestLevel, 150, 770, 180, Align.center, false);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_NOADS_Y);
		b.end();
	}

	static class Bomb {
		int col, row;
		float fuse = FUSE;

		Bomb(int col, int row) {
			this.col = col;
			this.row = row;
		}
	}
}
