/*
 * Slingshot mini golf: update copies the frame's input, waits on asset loading, then while playing
 * runs updateAim, which turns a drag into a velocity, and updateBall, which moves, bounces, slows
 * and sinks the ball. ball, vel, hole and walls are shared fields that draw reads each frame, and
 * newHole lays out the next hole once sink's short animation ends. strokes is the budget: reset
 * gives five, each putt takes one and each hole adds three; when the ball rests with none left,
 * gameOver starts the transition whose listener calls reset. load must run first: it shows the
 * instructions, resets and queues the assets.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Top-down mini golf. Pull back from anywhere and let go to putt; the ball bounces off the
 * course edge and the walls. Every hole sunk adds strokes to the pool, every putt costs one, and
 * the round ends when the pool is empty and the ball lies still outside the hole.
 */
public class Golf extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/golf";
	static final String RECORD_KEY = "golfRecord";

	/**
	 * MAX_PULL caps the drag length, MAX_SPEED is the speed at a full pull, a ball slower than
	 * MIN_SPEED stops, and a ball must be slower than SINK_SPEED to drop in.
	 */
	static final float BALL_R = 10, HOLE_R = 14, MAX_PULL = 150, MAX_SPEED = 950, MIN_SPEED = 8,
			SINK_SPEED = 650, WALL = 14;
	static final int START_STROKES = 5, STROKES_PER_HOLE = 3;
	/** The playing field inside the border walls. */
	static final Rectangle COURSE = new Rectangle(20, 20, 440, 520);
	static final Vector2 TEE = new Vector2(240, 80);

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, courseR, wallR, ballR, holeR, flagR, aimR;
	Sound hitS, holeS, bounceS;

	/**
	 * aimStart is where the drag began; pull is aimStart minus the current touch, clamped to
	 * MAX_PULL.
	 */
	Vector2 ball = new Vector2(), vel = new Vector2(), hole = new Vector2(), aimStart = new Vector2(),
			pull = new Vector2();
	Array<Rectangle> walls = new Array<>();
	Circle ballBounds = new Circle();
	/**
	 * score counts holes sunk; shotsThisHole counts putts on the current hole and sets the coin
	 * reward.
	 */
	int score, record, strokes, shotsThisHole;
	boolean aiming, sinking;
	/**
	 * Counts down from 0.4 while the ball is in the hole, before the next layout.
	 */
	float sinkT;

	float delta, x, y, instrAlpha;
	boolean isTouched, justTouched, instructions, gameOver;

	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Transition transition;
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	public Golf(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		record = prefs.getInteger(RECORD_KEY);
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
		transition.update(delta);
		coinManager.update(delta);
		g.pet.lookTowardPointOrRandom(ball.x, ball.y);

		// An exit tap takes priority, so aiming and the ball are not advanced in that frame.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateAim();
			updateBall();
		}
		updateInstructions();
	}

	private boolean ballStopped() {
		// A sinking ball has zero velocity but is not stopped, so no aim can start and no game
		// over fires during the animation.
		return vel.isZero() && !sinking;
	}

	private void updateAim() {
		// A drag can start anywhere, but only while the ball rests and strokes remain.
		if (justTouched && ballStopped() && strokes > 0) {
			aiming = true;
			aimStart.set(x, y);
		}
		if (!aiming) return;
		// The ball goes opposite to the pull, like a slingshot.
		pull.set(aimStart.x - x, aimStart.y - y).limit(MAX_PULL);
		if (!isTouched) {
			aiming = false;
			// A pull of 10 or less is dropped without costing a stroke.
			if (pull.len() > 10) {
				// Speed grows linearly with the pull: a 75 pull gives 75 * 950 / 150 = 475 units
				// per second.
				vel.set(pull).scl(MAX_SPEED / MAX_PULL);
				strokes--;
				shotsThisHole++;
				g.playSound(hitS);
			}
		}
	}

	private void updateBall() {
		if (sinking) {
			sinkT -= delta;
			if (sinkT <= 0) {
				sinking = false;
				newHole();
			}
			return;
		}
		// Game over is checked only once the ball is at rest, so a last putt can still sink and
		// win three more strokes.
		if (vel.isZero()) {
			if (strokes <= 0) gameOver();
			return;
		}

		// Substeps of at most 4 units keep a fast ball from passing through a thin wall.
		int steps = MathUtils.ceil(vel.len() * delta / 4f);
		float dt = delta / steps;
		for (int i = 0; i < steps; i++) {
			// Each axis moves and is tested on its own, so a bounce undoes the move and reverses
			// only the axis that hit, losing 20 percent of that component.
			ball.x += vel.x * dt;
			if (hitsWall()) {
				ball.x -= vel.x * dt;
				vel.x = -vel.x * 0.8f;
				g.playSound(bounceS, 0.5f);
			}
			ball.y += vel.y * dt;
			if (hitsWall()) {
				ball.y -= vel.y * dt;
				vel.y = -vel.y * 0.8f;
				g.playSound(bounceS, 0.5f);
			}
		}

		// Rolling friction: a share of the speed plus a constant part, so the ball comes to rest.
		float speed = vel.len();
		// For example, at speed 500 and a delta of 1/60 this gives 500 * (1 - 0.0183) - 1, about
		// 489.8.
		speed = speed * (1 - 1.1f * delta) - 60 * delta;
		if (speed < MIN_SPEED) vel.setZero();
		else vel.setLength(speed);

		// Tested after friction: a ball within 14 of the hole centre and below 650 drops in, and a
		// ball that has just stopped there counts too.
		if (ball.dst(hole) < HOLE_R && speed < SINK_SPEED) sink();
	}

	private boolean hitsWall() {
		// The course edges count as walls: the ball centre must stay between 30 and 450 across and
		// between 30 and 530 up.
		if (ball.x - BALL_R < COURSE.x || ball.x + BALL_R > COURSE.x + COURSE.width
				|| ball.y - BALL_R < COURSE.y || ball.y + BALL_R > COURSE.y + COURSE.height) return true;
		ballBounds.set(ball, BALL_R);
		for (Rectangle wall : walls)
			if (Intersector.overlaps(ballBounds, wall)) return true;
		return false;
	}

	private void sink() {
		sinking = true;
		sinkT = 0.4f;
		vel.setZero();
		// The ball snaps to the hole centre for the sinking animation.
		ball.set(hole);
		score++;
		strokes += STROKES_PER_HOLE;
		// A hole in one pays ten, two putts five, more three.
		int coins = shotsThisHole == 1 ? 10 : shotsThisHole == 2 ? 5 : 3;
		g.addCoins(coins);
		coinManager.addCoins(coins, hole.x, hole.y);
		g.playSound(holeS);
		// The pet jumps, then goes back to idling.
		g.pet.setAnimation("jump", 4, false);
		g.pet.addAnimation("idle0", true);
	}

	/** A new layout: the hole in the upper part, one to three walls between it and the tee. */
	private void newHole() {
		shotsThisHole = 0;
		ball.set(TEE);
		vel.setZero();
		// The hole lies high on the course, well above the tee at y 80.
		hole.set(MathUtils.random(70, 410), MathUtils.random(430, 500));
		walls.clear();
		// One wall for the first hole, two after one hole is sunk, three after two or more.
		int count = 1 + Math.min(score, 2);
		for (int i = 0; i < count; i++) {
			float w = MathUtils.random(80, 220);
			// The wall's whole width stays inside the course.
			float wx = MathUtils.random(COURSE.x, COURSE.x + COURSE.width - w);
			// The walls are spread over separate bands, so they never overlap one another.
			float wy = 160 + i * (240f / count) + MathUtils.random(0, 240f / count - WALL);
			walls.add(new Rectangle(wx, wy, w, WALL));
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// The border is the wall region drawn WALL larger on every side, then covered by the
		// course, leaving a frame of width WALL.
		b.draw(wallR, COURSE.x - WALL, COURSE.y - WALL, COURSE.width + 2 * WALL, COURSE.height + 2 * WALL);
		b.draw(courseR, COURSE.x, COURSE.y, COURSE.width, COURSE.height);
		for (Rectangle wall : walls) b.draw(wallR, wall.x, wall.y, wall.width, wall.height);

		m.drawTexture(holeR, hole.x, hole.y);
		// The flag is hidden while sinking, and sinkT / 0.4 runs from 1 down to 0 over the
		// animation.
		if (sinking) m.drawTexture(ballR, ball.x, ball.y, sinkT / 0.4f);
		else {
			b.draw(flagR, hole.x, hole.y, a.w(flagR), a.h(flagR));
			m.drawTexture(ballR, ball.x, ball.y);
		}
		if (aiming) {
			// Dots along the path the ball will start on, spaced by the pull strength.
			for (int i = 1; i <= 5; i++)
				m.drawTexture(aimR, ball.x + pull.x * i * 0.25f, ball.y + pull.y * i * 0.25f, 1 - i * 0.12f);
		}
		coinManager.draw();

		// The pet's size is set again every frame before it is drawn.
		g.pet.setSize(0.2f);
		g.pet.draw(400, 550, delta);

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
		a.font.draw(b, "Strokes: " + strokes, 150, 602);

		drawDefaultUI();
		drawInstructions();
		b.end();
		// Called after end because drawGameOver begins and ends its own drawing.
		drawGameOver();
	}

	void updateInstructions() {
		// Alpha moves 2 per second, so a full fade takes half a second.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// The buttons respond only once the panel has nearly faded in.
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
	public void leave() {
		// Sets appLoader as the app to load and starts the app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Keeps record and the instructions state; called from load and from the transition listener.
	 */
	void reset() {
		gameOver = false;
		aiming = false;
		sinking = false;
		score = 0;
		strokes = START_STROKES;
		coinManager.clear();
		newHole();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/hit.mp3", Sound.class);
		manager.load(folder + "/hole.mp3", Sound.class);
		manager.load(folder + "/bounce.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			courseR = atlas.findRegion("course");
			wallR = atlas.findRegion("wall");
			ballR = atlas.findRegion("ball");
			holeR = atlas.findRegion("hole");
			flagR = atlas.findRegion("flag");
			aimR = atlas.findRegion("aim");
			hitS = manager.get(folder + "/hit.mp3", Sound.class);
			holeS = manager.get(folder + "/hole.mp3", Sound.class);
			bounceS = manager.get(folder + "/bounce.mp3", Sound.class);
			// The loading screen has posed the pet, so its animation is set once loading is done.
			g.pet.setAnimation("idle0", true);
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		// The listener calls reset when this transition finishes.
		transition.start(0);
		// The stored record only changes when it is beaten.
		if (score > record) {
			record = score;
			prefs.putInteger(RECORD_KEY, record);
		}
	}

	@Override
	public void dispose() {
		// Clears the whole manager, which is shared with appLoader.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		// The text stays up until the transition's listener resets the round.
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in; the colour is restored so later
		// draws are not tinted.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha about its centre, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
