/*
 * Runs a portrait burger-stacking minigame. The player matches a random order of ingredients by
 * tapping six buttons before a countdown runs out. update reads input, counts the timer down and
 * turns correct taps into Ingredient objects that fall onto the stack. Once the last piece lands
 * and its squash tween ends, update pays coins, raises the score and slides the burger off before
 * reset(false) builds a new order. When the time reaches zero, gameOver saves the record and
 * starts a transition whose listener calls reset(true). Assets load asynchronously through the
 * shared AssetManager, and update does nothing else until loading finishes.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Burgers extends AppHandler {
	static final String
		folder = "burgers",
		RecordKey = "Burgers_record";
	static final int
		WIDTH = 480,
		HEIGHT = 800;
	/**
	 * BREAD_BOTTOM has no initializer, so it is 0. Ingredient values 0 to 6 index ingredientR,
	 * orderIngredientR and INGREDIENT_OFFSET.
	 */
	static int
		BREAD_BOTTOM,
		MEAT = 1,
		CHEESE = 2,
		SALAD = 3,
		TOMATO = 4,
		ONION = 5,
		BREAD_TOP = 6;
	/**
	 * Seconds on the timer at the start of each order. It is also the cap for gameT and the value
	 * that fills the whole timer bar.
	 */
	static final float GAME_T_START = 4.5f;

	float x, y, delta,
		  whiteOverlayT, pulseDeg,
		  gameT,
		  burgerX, instrAlpha, ingredientTargetY;
	int score, record, currentIngredient;
	boolean justTouched, isTouched,
			overlayRed,
			gameOver,
			orderComplete, removingBurger,
			instructions;
	OrthographicCamera cam;
	AssetManager manager;
	TextureRegion
		backgroundR, timerBkR,
		buttonR, buttonShadowR, instructionsR,
		timerR;
	TextureRegion[]
		buttonIngredientR = new TextureRegion[6],
		ingredientR = new TextureRegion[7],
		orderIngredientR = new TextureRegion[7];
	/**
	 * Vertical step added to the stack target after each piece, indexed by ingredient value. Top
	 * bread adds 0.
	 */
	float[] INGREDIENT_OFFSET = {51, 42, 37, 24, 18, 14, 0};
	IntArray order = new IntArray();
	Array<Ingredient> ingredients = new Array<Ingredient>();
	/**
	 * Per-button press offset in pixels: -12 right after a tap, then back to 0 through
	 * updateButtons.
	 */
	float[] buttonOffset = new float[6];
	Sound cheeringS;
	CoinManager coinManager;
	Circle playCirc = new Circle(312, 245, 60),
		   closeCirc = new Circle(168, 245, 60),
		   exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	Rectangle[] button = new Rectangle[6];
	Transition transition;
	/**
	 * Fires when the game-over transition finishes, so the next round starts with the score at 0.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int screen) {
			reset(true);
		}
	};

	public Burgers(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);
		// Placeholder rectangles; onAssetsLoaded replaces them with the real bounds.
		for (int i = 0; i < 6; i++) button[i] = new Rectangle();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		// Best score is read from prefs once and compared against in gameOver.
		record = prefs.getInteger(RecordKey);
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

		if (!instructions && !gameOver) {
			coinManager.update(delta);
			whiteOverlayT -= delta;
			pulseDeg += 360 * delta;
			//Check time
			if (!removingBurger && !transition.active()) gameT -= delta;
			if (gameT <= 0) gameOver();

			//Animate burger
			if (removingBurger) {
				// The burger covers 313 units in 0.4 s. Past that it is off screen, and
				// reset(false) starts the next order with the score kept.
				burgerX += delta * 313 / 0.4f;
				if (burgerX > 313) reset(false);
			}
			// The last piece's tween callback sets orderComplete. Checking removingBurger makes
			// the payout happen once, e.g. a five-item burger pays 15 coins and one point.
			if (orderComplete && !removingBurger) {
				g.addCoins(ingredients.size * 3);
				score++;
				g.playSound((MathUtils.randomBoolean(0.3f) ? cheeringS : a.coinS));
				//Create coin effects
				for (int i = 0; i < ingredients.size; i++) {
					Ingredient ingredient = ingredients.get(i);
					coinManager.addCoins(3, ingredient.posX, ingredient.posY + a.h(ingredientR[ingredient.ingredient]) / 2);
				}

				removingBurger = true;
			}

			updateButtons();

			for (Ingredient ingr : ingredients) ingr.update();
			if (justTouched) {
				for (int i = 0; i < 6; i++) {
					if (button[i].contains(x, y)) {
						//Animate button
						buttonOffset[i] = -12;
						g.playSound(a.softPressS);
						// Presses after the whole order is placed only animate the button and play
						// the sound. The return also leaves update for this frame.
						if (currentIngredient >= order.size) return;
						int value = getIngredientFromButton(i);
						// A right ingredient is added, which grants 0.75 s through the Ingredient
						// constructor. A wrong one costs 0.5 s.
						if (order.get(currentIngredient) == value) addIngredient(value);
						else changeGameT(-0.5f);
					}
				}
			}
		}

		transition.update(delta);

		// Exit is ignored while the instructions are up; there, the close circle leaves instead.
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();

		updateInstructions();
	}

	private void addIngredient(int value) {
		ingredients.add(new Ingredient(value));
	}

	private int getIngredientFromButton(int i) {
		switch (i) {
		case 0:
			// One bread button serves both ends: bottom bread while nothing is placed yet, top
			// bread otherwise.
			return currentIngredient == 0 ? BREAD_BOTTOM : BREAD_TOP;
		case 1:
			return SALAD;
		case 2:
			return MEAT;
		case 3:
			return ONION;
		case 4:
			return TOMATO;
		case 5:
			return CHEESE;
		}
		return 0;
	}

	void updateButtons () {
		for (int i = 0; i < 6; i++) {
			if (buttonOffset[i] < 0) {

				// The button recovers at 40 units per second, so a -12 press returns to rest in
				// 0.3 s.
				buttonOffset[i] += delta * 12 / 0.3f;

				//Return to rest position
				if (buttonOffset[i] > 0) buttonOffset[i] = 0;
			}
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Ingredient ingr : ingredients) ingr.draw();

		//Draw buttons
		drawButtons();

		//Draw order
		drawOrder();

		//Draw timer
		drawTimer();

		//Draw score label
		b.draw(a.scoreR, 11, 570);
		// The score is drawn as score(record), e.g. 3(12).
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);

		coinManager.draw();

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	private void drawTimer() {
		m.drawTexture(timerBkR, 240, 225);
		// The bar's width follows the remaining time, e.g. gameT 2.25 of 4.5 draws half the bar.
		b.draw(timerR, 240 - a.w(timerR) / 2, 225 - a.h(timerR) / 2, a.w(timerR) * gameT / GAME_T_START, a.h(timerR));

		//Draw flash
		if (whiteOverlayT > 0) {
			Color c;
			if (overlayRed) c = Color.RED;
			else c = Color.WHITE;
			// Alpha starts at 0.2 * 5 = 1 and fades to 0 as whiteOverlayT runs down over 0.2 s.
			// Red marks a penalty, white a bonus.
			b.setColor(c.r, c.g, c.b, whiteOverlayT * 5);

			b.draw(a.whiteR, 240 - a.w(timerR) / 2, 225 - a.h(timerR) / 2, a.w(timerR) * gameT / GAME_T_START, a.h(timerR));
			b.setColor(Color.WHITE);
		}
	}

	private void drawOrder() {
		// pulseDeg grows 360 degrees per second, so the current item's scale swings between 0.92
		// and 1.08 once a second.
		float pulse = MathUtils.sinDeg(pulseDeg) * 0.08f;
		float y = 270;
		for (int i = 0; i < order.size; i++) {
			int ingr = order.get(i);
			// Placed items are drawn dimmed. The list builds upward from y 270 with a 5-pixel gap
			// between items.
			if (currentIngredient > i) b.setColor(0, 0, 0, 0.6f);
			m.drawTexture(orderIngredientR[ingr], 69, y + a.h(orderIngredientR[ingr]) / 2, (currentIngredient == i) ? 1 + pulse : 1, 0);
			b.setColor(Color.WHITE);
			y += a.h(orderIngredientR[ingr]) + 5;
		}
	}

	private void drawButtons() {
		for (int i = 0; i < 6; i++) {
			m.drawTexture(buttonShadowR, button[i].x + button[i].width / 2, button[i].y + button[i].height / 2 - 30.5f);
			m.drawTexture(buttonR, button[i].x + button[i].width / 2, button[i].y + button[i].height / 2 + buttonOffset[i]);
			m.drawTexture(buttonIngredientR[i], button[i].x + button[i].width / 2, button[i].y + button[i].height / 2 + buttonOffset[i]);
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();

		setDebugColor(Color.RED);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		m.shapeRenderer.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Adds or removes time, starts the 0.2 s flash and keeps gameT between 0 and GAME_T_START. For
	 * example, 4.2 + 0.75 is clamped to 4.5, and a penalty that reaches 0 ends the game.
	 */
	private void changeGameT(float value) {
		gameT += value;
		whiteOverlayT = 0.2f;
		overlayRed = value < 0;
		//Clamp
		if (gameT > GAME_T_START) gameT = GAME_T_START;
		if (gameT <= 0) {
			gameT = 0;
			gameOver();
		}
	}

	private void setDebugColor(Color color) {
		m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// Taps only count once the panel is nearly opaque, so a tap during the fade does nothing.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}


	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * true also clears the score for a new round after game over; false keeps it for the next
	 * order.
	 */
	void reset (boolean reset) {
		if (reset) score = 0;
		gameOver = false;
		createOrder();
		ingredients.clear();
		currentIngredient = 0;
		// The bottom bread lands at y 304, and each Ingredient raises this target for the piece
		// after it.
		ingredientTargetY = 304;
		burgerX = 0;
		orderComplete = false;
		removingBurger = false;
		gameT = GAME_T_START;
	}

	private void createOrder() {
		order.clear();

		//First ingredient will always be the bottom bread
		order.add(BREAD_BOTTOM);

		int ingredientMax = 5;
		// This local count shadows the field ingredients. The random range is inclusive, giving 2
		// to 5 fillings and an order of 4 to 7 items.
		int ingredients = MathUtils.random(2, ingredientMax);
		boolean lastCheese = false;
		for (int i = 0; i < ingredients; i++) {
			int ingr = MathUtils.random(MEAT, ONION);
			//Make sure to not repeat cheese
			if (ingr == CHEESE) {
				if (!lastCheese) lastCheese = true;
				else {
					lastCheese = false;
					ingr = getNonCheeseIngredient();
				}
			} else lastCheese = false;
			order.add(ingr);
		}

		//Ensure at least one meat
		if (!order.contains(MEAT)) {
			// Index 0 is the bottom bread, so 1..ingredients picks one of the fillings and swaps
			// it for meat.
			int index = MathUtils.random(1, ingredients);
			order.removeIndex(index);
			order.insert(index, MEAT);
		}

		//Last ingredient will always be the top bread
		order.add(BREAD_TOP);
	}

	/**
	 * Rerolls within MEAT..ONION until the result is not cheese.
	 */
	private int getNonCheeseIngredient() {
		int ingredient = MathUtils.random(MEAT, ONION);
		//Try to get another ingredient
		while (ingredient == CHEESE) ingredient = MathUtils.random(MEAT, ONION);
		return ingredient;
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);

		// The instructions start fully shown, and play taps and the exit button wait on them.
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/burgers/items.atlas", TextureAtlas.class);
		manager.load("games/burgers/cheering.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only when every queued asset is loaded; until then only
		// progress is recorded.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);

			TextureAtlas atlas = manager.get("games/burgers/items.atlas", TextureAtlas.class);
			cheeringS = manager.get("games/burgers/cheering.mp3", Sound.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			buttonR = atlas.findRegion("button");
			buttonShadowR = atlas.findRegion("buttonShadow");
			
			timerR = atlas.findRegion("timer");
			timerBkR = atlas.findRegion("timerBk");

			Tools.loadArray(atlas, ingredientR, "ingredient");
			Tools.loadArray(atlas, buttonIngredientR, "buttonIngredient");
			Tools.loadArray(atlas, orderIngredientR, "orderIngredient");

			// Button bounds need buttonR's size, so they are built only after the atlas is in.
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void onAssetsLoaded() {
		int index = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				// Two rows of three: indices 0 to 2 are centred at x 80, 240 and 400 with y 150,
				// and indices 3 to 5 at y 60.
				button[index] = new Rectangle(80 + 160 * j - a.w(buttonR) / 2, 150 - i * 90 - a.h(buttonR) / 2, a.w(buttonR), a.h(buttonR));
				index++;
			}
		}
		reset(true);
	}

	private void gameOver () {
		//Save record
		if (score > record) {
			record = score;
			prefs.putInteger(RecordKey, record);
		}

		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		// Clears the whole shared manager, which unloads every asset it holds.
		manager.clear();
	}

	private void drawGameOver() {
		// Runs after the main batch has ended, so the game-over text opens its own begin/end pair.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);

			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);

		//Draw exit
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		//Draw coins
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;

		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);

		// The panel scales with instrAlpha around its centre, so it grows while it fades in.
		b.setColor(1, 1, 1, instrAlpha);
		//Draw instructions
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}

	/**
	 * One placed piece. It falls from above the screen onto the stack and squashes on landing, and
	 * the last piece flags the order complete.
	 */
	class Ingredient {
		boolean lastIngredient, landed;

		/**
		 * posX is the stack's centre line. burgerX is added at draw time so the whole stack slides
		 * together.
		 */
		float posX = 317, posY, targetY, acc;

		//This is just an interpolator for the scaling
		Tweenable tween = new Tweenable();

		int ingredient;

		Ingredient (int value) {
			ingredient = value;
			// Takes the current stack height before raising it for the next piece.
			targetY = ingredientTargetY;
			// Starts just above the 800-high view.
			posY = 800 + a.h(ingredientR[ingredient]) / 2;
			ingredientTargetY += INGREDIENT_OFFSET[ingredient];

			//Add time
			changeGameT(0.75f);

			currentIngredient++;
			// The final piece flags itself. If the next ordered item is cheese, that item's target
			// drops 40 so it sits lower on this piece.
			if (currentIngredient >= order.size) lastIngredient = true;
			else if (order.get(currentIngredient) == CHEESE) ingredientTargetY -= 40;
		}

		void update () {
			if (!landed) {
				// Applies -2000 units/s² until speed passes -1000, so the fall speed settles near
				// -1000; one step may overshoot.
				if (acc > -1000) acc += delta * -10 * 1000 / 10 / 0.5f;
				posY += acc * delta;
			}

			// Snapping keeps a piece that overshoots in one frame from sinking into the piece
			// below.
			if (posY <= targetY && !landed) {
				posY = targetY;
				onLanded();
			}
		}

		void onLanded() {
			landed = true;
			startTween();
		}

		private void startTween() {
			// The squash value rises to 0.4 in 0.05 s, then falls back to 0 after a 0.055 s delay.
			// draw shrinks the height by that amount.
			Tween.to(tween, 0, 0.05f).target(0.4f).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
			Tween.to(tween, 0, 0.05f).delay(0.055f).target(0).ease(TweenEquations.easeInQuart).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Only the final piece's rebound end sets orderComplete, which update then
					// pays out.
					if (type == COMPLETE && lastIngredient) orderComplete = true;
				}
			}).start(m.tweenManager);
		}

		void draw () {
			TextureRegion r = ingredientR[ingredient];
			float width = a.w(r);
			float height = a.h(r);
			// posY is the bottom edge, so squashing shrinks the piece toward its base.
			b.draw(r, burgerX + posX - width / 2, posY, width, height * (1 - tween.getX()));
		}
	}
}
