/*
 * A timed symbol-matching minigame in which a shuffled 4 by 5 grid of 20 symbols is shown and the
 * player taps the cell whose symbol matches the one shown at the top, scoring and earning coins
 * per hit until the 20-second clock runs out or every cell is done. load() shows the instructions,
 * resets the round and queues assets. update() polls the asset manager until loading finishes,
 * then handles touches, the timer and the instruction fade. draw() renders the board, clock, score
 * and overlays. Game over starts a transition whose listener calls reset() for the next round, and
 * the best score is kept in prefs under "reactionRecord".
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Reaction extends AppHandler {
	static final String folder = "games/reaction";
	
	/**
	 * Seconds left in the round; reset() sets it to 20 and update() subtracts delta each frame.
	 */
	float time_remaining;
	/**
	 * Rotation of the clock hand in degrees; it drops 90 per second, so the hand turns once every
	 * 4 seconds.
	 */
	float clockDeg;
	
	/** Screen size */
	static final int WIDTH, HEIGHT;
	
	static final int MUSIC;
	
	/** RGB values (0-255) for yellow and purple */
	protected static final float[] YELLOW, PURPLE;
	
	/** Textures */
	TextureRegion backgroundR, instructionsR;
	/**
	 * Indexed by symbol id 0 to 19 and filled by Tools.loadArray from the "symbol" regions.
	 */
	TextureRegion[] symbolR;
	
	/** Sound effects */
	Sound correctS;
	
	Random gen;
	
	/** Stores which symbols are in which spot in the array */
	Array<Integer> symbolArray;
	
	/** The symbol which is the current target to be selected */
	private int symbolToFit;

	/** Score keeps track of the symbols selected correctly this game */
	private int score;
	/**
	 * Best score, read from prefs on construction and written back by gameOver() when beaten.
	 */
	private int record;
	
	/** Amount of symbols that have been completed */
	private int symbolsCompleted = 0;
	
	/** Stores whether each board position is completed or not */
	boolean[] symbolCompleted;
	
	/** Circles for play, close and exit button */
	Circle playCirc, closeCirc, exitCirc;
	
	/** Touch coordinates */
	float x, y;
	
	/**
	 * instrAlpha is the instruction overlay opacity, kept between 0 and 1.
	 */
	float delta, instrAlpha;
	
	/** Game over state */
	boolean gameOver;
	
	/**
	 * While instructions is true, grid touches, the timer and the exit button are all inactive.
	 */
	boolean isTouched, justTouched, instructions;
	
	/**
	 * The grid starts 200 units below the top of the 800-unit screen, and each cell is 120 units
	 * square.
	 */
	static final float ROWS_OFFSET_Y = 200, CELL_SIZE = 120;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	
	TransitionListener listener;
	
	static {
		WIDTH = 480; HEIGHT = 800;
		MUSIC = 4;
		
		YELLOW = new float[] {255f, 221f, 85f};
		PURPLE = new float[] {19f, 0f, 66f};
	}
	public Reaction (Game game) {
		super(game);
		gen = new Random();
		symbolCompleted = new boolean[20];
		symbolR = new TextureRegion[20];
		symbolArray = new Array<Integer>();
		
		// Play and close buttons on the instruction card sit 144 units apart, centred on x = 240.
		playCirc = new Circle(WIDTH/2 + 72, 245, 60);
		closeCirc = new Circle(WIDTH/2 - 72, 245, 60);
		exitCirc = new Circle(WIDTH - 30, HEIGHT - 30, 35);
		
		// Once the game-over transition reports done, a fresh round starts.
		listener = new TransitionListener() {
			@Override
			public void transitionDone (int value) {
				reset();
			}
		};
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		
		transition.setListener(listener);
		
		
		// Each id 0 to 19 appears exactly once, and shuffling keeps that, so indexOf in
		// newSymbolToFit finds a single position.
		for (int i = 0; i < 20; i++)
			symbolArray.add(i);
		
		record = prefs.getInteger("reactionRecord");
	}
	@Override
	public void update (float delta) {
		this.delta = delta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x; y = g.m.y;
		
		// Nothing else runs until every queued asset has loaded.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		}
		
		if (!instructions && !gameOver) {
			if (justTouched && y < ROWS_OFFSET_Y * 3) {
				// The column comes from x / 120. The row comes from the raw screen Y, scaled to
				// the 800-unit height and counted from the top, less 200, then / 120. Example: x =
				// 250 and a scaled Y of 450 give column 2 and row 2, so index 10.
				int i = MathUtils.floor(x/CELL_SIZE) + MathUtils.floor(((HEIGHT * (float) Gdx.input.getY())/Gdx.graphics.getHeight() - ROWS_OFFSET_Y)/CELL_SIZE)*4;
				
				if (i >= 0 && i < 20) {
					if (symbolToFit == symbolArray.get(i)) {
						// Already finished cells are ignored.
						if (!symbolCompleted[i]) {
							// Correct symbol is touched
							g.playSound(correctS);
							
							// The cell is marked before newSymbolToFit runs, so the next target
							// cannot be this cell.
							symbolsCompleted++;
							symbolCompleted[i] = true;
							newSymbolToFit();
							score++;
							g.addCoins(3);
						}
					}
				}
			}
			
			// Setting gameOver keeps this block, and its 40-coin bonus, from running again on
			// later frames.
			if (symbolsCompleted >= 20) {
				// Level finished; all symbols completed
				g.addCoins(40);
				gameOver();
			}
			
			time_remaining -= delta;
			clockDeg -= delta * 90;
			if (time_remaining <= 0)
				gameOver();
		}
		
		updateInstructions();
	}
	@Override
	public void draw () {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		// Draw symbol to fit at the top
		b.setColor(YELLOW[0]/255, YELLOW[1]/255, YELLOW[2]/255, 1);
		// The target is tinted yellow and centred horizontally around y = 700.
		b.draw(symbolR[symbolToFit], WIDTH/2 - a.w(symbolR[symbolToFit])/2, 700 - a.h(symbolR[symbolToFit])/2);
		b.setColor(1, 1, 1, 1);
		
		// Draw the 4 x 5 grid
		int imagesUsed = 0;
		// Rows are drawn from the top down, with row j at y = 545 - 120j, so imagesUsed = j*4 + i
		// matches the touch index. Finished cells are drawn yellow and pending cells purple.
		for (int j = 0; j < 5; j++) {
			for (int i = 0; i < 4; i++) {
				if (symbolCompleted[imagesUsed])
					b.setColor(YELLOW[0]/255, YELLOW[1]/255, YELLOW[2]/255, 1);
				else
					b.setColor(PURPLE[0]/255, PURPLE[1]/255, PURPLE[2]/255, 1);
				
				m.drawTexture(symbolR[symbolArray.get(imagesUsed)], i*CELL_SIZE + 61, 545 - j*CELL_SIZE);
				b.setColor(1, 1, 1, 1);
				imagesUsed++;
			}
		}

		// Draw stop watch image, icon, and score
		b.draw(a.clockR, 9, HEIGHT - 153);
		// Both hands pivot near their base; the second hand turns 3.5 times as fast as the first.
		b.draw(a.clockPartR[0], 25, HEIGHT - 137, a.w(a.clockPartR[0])/2, 1, a.w(a.clockPartR[0]), a.h(a.clockPartR[0]), 1, 1, clockDeg);
		b.draw(a.clockPartR[1], 25, HEIGHT - 137, a.w(a.clockPartR[1])/2, 1, a.w(a.clockPartR[1]), a.h(a.clockPartR[1]), 1, 1, clockDeg*3.5f);
		b.draw(a.clockPartR[2], 25, HEIGHT - 137);
		
		b.draw(a.scoreR, 11, HEIGHT - 108);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		// Drawn as score followed by record in brackets, for example "7(12)".
		a.font.draw(b, score + "(" + record + ")", 50, HEIGHT - 76);
		// Rounded up, so 0.3 seconds left still shows 1.
		a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)), 50, HEIGHT - 124);
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		// Called after end() because it opens the batch again itself for the game-over text.
		drawGameOver();
	}
	private void drawDebug () {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	private void setDebugColor (Color c) {debug.setColor(c.r, c.g, c.b, 0.6f);}
	void updateInstructions () {
		if (instructions) {
			if (instrAlpha < 1) {
				// The fade moves at 2 units per second and is clamped, so a full fade takes half a
				// second.
				instrAlpha += delta*2;
				
				if (instrAlpha > 1) instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta*2;
				
				if (instrAlpha < 0) instrAlpha = 0;
			}
		}
		
		// The buttons only respond once the card is almost opaque, so taps during a fade are
		// ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
				g.playSound(a.hardPressS);
			} else if (closeCirc.contains(x, y)) {
				leave();
				g.playSound(a.hardPressS);
			}
		}
	}
	@Override
	public void leave () {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	void reset () {
		gameOver = false;
		score = 0;
		clockDeg = 0;
		// Each round lasts 20 seconds.
		time_remaining = 20;
		
		resetBoard();
	}
	private void resetBoard () {
		// Shuffle the symbol positions
		symbolArray.shuffle();	
		symbolsCompleted = 0;
		for (int i = 0; i < 20; i++)
			symbolCompleted[i] = false;

		newSymbolToFit();
	}
	private void newSymbolToFit () {
		// Without this guard, the loop below would never end once every cell is complete.
		if (symbolsCompleted >= 20) return;
		
		// Picks a random cell and reads its symbol, retrying until it lands on a cell that is not
		// finished.
		symbolToFit = symbolArray.get(gen.nextInt(symbolArray.size));
		while (symbolCompleted[symbolArray.indexOf(symbolToFit, true)])
			symbolToFit = symbolArray.get(gen.nextInt(symbolArray.size));
	}
	@Override
	public void load () {
		g.app = this;
		g.m.setOrientation(true);
		// Each visit opens with the instructions fully shown.
		instrAlpha = 1;
		instructions = true;
		
		reset();
		loadAssets();
	}
	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/correct.mp3", Sound.class);
	}
	private void updateAssets () {
		loadingProgress = manager.getProgress();
		
		// update() returns true only when every queued asset is loaded; only then are the regions
		// and sound fetched.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			
			TextureAtlas itemsA = manager.get(folder + "/items.atlas", TextureAtlas.class);
			correctS = manager.get(folder + "/correct.mp3", Sound.class);
			
			backgroundR = itemsA.findRegion("background");
			instructionsR = itemsA.findRegion("instructions");
			
			Tools.loadArray(itemsA, symbolR, "symbol");
			
			loadingAssets = false;
		}
	}
	private void gameOver () {
		gameOver = true;
		transition.start(0);
		
		// The record changes only when the score strictly beats it.
		if (score > record) {
			record = score;
			prefs.putInteger("reactionRecord", record);
		}
	}
	@Override
	public void dispose () {
		manager.clear();
	}
	private void drawGameOver () {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, Align.center, true);
			b.end();
		}
	}
	void drawDefaultUI () {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1f - instrAlpha);
		
		g.drawCoins(0, HEIGHT - 528);
	}
	void drawInstructions () {
		if (instrAlpha == 0) return;
		
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// The card is scaled by instrAlpha about its centre, so it grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
