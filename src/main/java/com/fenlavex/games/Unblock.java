/*
 * A sliding-block puzzle on a 480x800 camera. Each level is read from a text file into a list of
 * blocks. Every frame a touched block is dragged along its own axis, kept inside the board and
 * stopped against other blocks. On release it snaps to the 80-pixel grid with a short tween. When
 * the player block has a clear path to the right edge, it slides off and coins are awarded. Once
 * the coin animation completes, a transition starts and its listener loads a random level.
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Unblock extends AppHandler {

	/**
	 * prizeValue is set to 100 by reset and loses 10 for each move beyond minNrOfMoves while it is
	 * above 50, so it never drops below 50.
	 */
	int prizeValue, currentLevel;

	Sound sound;
	boolean isTouched, justTouched, victorious, instructions, gameOver;

	/**
	 * handleInput assigns deltaPos the result of currPos.sub, which returns currPos itself, so
	 * after the first touch both names refer to one vector.
	 */
	Vector2 prevPos = new Vector2(), deltaPos = new Vector2(), currPos = new Vector2(), activeBlockStartPos = new Vector2();
	float instrAlpha;

	final static String folder = "unblock";
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	/**
	 * Block.draw indexes these with length - 2, so only blocks of length 2 and 3 have textures.
	 */
	TextureRegion[] horiR = new TextureRegion[2], vertR = new TextureRegion[2];
	TextureRegion movesR, backgroundR, instructionsR, playerR;
	/**
	 * playCirc and closeCirc are checked only while the instructions are nearly opaque; exitCirc
	 * and resetCirc are checked only when instructions is false.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS), resetCirc = new Circle(370, 652, 35);

	Rectangle pathClear = new Rectangle();

	Array<Block> blocks = new Array<Block>();
	int minNrOfMoves, moves;
	static final int MUSIC = 10;
	float delta, x, y;

	OrthographicCamera cam;
	AssetManager manager;
	Block activeBlock;

	Transition transition;
	/**
	 * When the transition reports it is done, a random level is loaded and the prize is restored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int value) {
			reset(false);
		}
	};

	CoinManager coinManager;

	int nrOfLevels;

	public Unblock(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		manager = game.appLoader.manager;

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		coinManager = new CoinManager(game);

		// reset picks a level from 0 to nrOfLevels - 1, so the folder must hold only files named
		// level0.txt upward with no gaps.
		nrOfLevels = Gdx.files.internal("games/unblock/levels/").list().length;

	}

	/**
	 * Tokens are split on spaces and newlines. The first is the minimum move count and the second
	 * is the player's column. Then come groups of four: column, row, length, and 1 for horizontal.
	 * trim strips a trailing carriage return from the last token of a line.
	 */
	private void loadLevel(int currentLevel) {

		blocks.clear();

		String levelStr = Gdx.files.internal("games/unblock/levels/" + "level" + currentLevel + ".txt").readString();
		String[] parts = levelStr.split("[\n ]");
		minNrOfMoves = Integer.parseInt(parts[0]);
		moves = 0;
		this.currentLevel = currentLevel;

		// player
		Block block = new Block(Integer.parseInt(parts[1].trim()), 3, 2, true);
		block.player = true;
		blocks.add(block);

		for (int i = 2; i < parts.length; i += 4) {
			blocks.add(new Block(Integer.parseInt(parts[i]), Integer.parseInt(parts[i + 1]), Integer.parseInt(parts[i + 2]),
					Integer.parseInt(parts[i + 3].trim()) == 1 ? true : false));
		}
	}

	@Override
	public void update(float delta) {

		this.delta = delta;

		// The touch state is copied once per frame, so every method in this update sees the same
		// input.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		this.x = g.m.x;
		this.y = g.m.y;

		// Until the atlas is loaded, nothing else updates, because the blocks and UI need its
		// regions.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		coinManager.update(delta);

		handleInput();

		for (Block block : blocks)
			block.update();

		transition.update(delta);

		// The gameOver flag keeps the transition from being restarted on each later frame.
		if (coinManager.isComplete() && victorious && !gameOver)
			gameOver();
		if (justTouched && !instructions) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (resetCirc.contains(x, y)) {
				g.playSound(g.a.hardPressS);
				reset(true);
			}
		}
		updateInstructions();

	}

	private void handleInput() {
		if (isTouched) {
			// On the touch-down frame prevPos is set to the current point, so the first delta is
			// zero and the block does not jump.
			if (justTouched)
				prevPos.set(x, y);
			currPos.set(x, y);
			deltaPos = currPos.sub(prevPos);
			prevPos.set(x, y);
		}

		// A block can be grabbed only on touch-down. The first match in list order wins.
		if (activeBlock == null && justTouched) {
			for (Block block : blocks) {
				if (block.bounds.contains(x, y)) {
					activeBlock = block;

					activeBlockStartPos.set(activeBlock.bounds.getX(), activeBlock.bounds.getY());
					break;
				}
			}
		}
		if (activeBlock != null) {
			if (isTouched) {
				if (activeBlock.horizontal) {
					activeBlock.bounds.x += deltaPos.x;
					// The sign of this frame's movement tells limitMovement which side of an
					// obstacle to push the block back to.
					limitMovement(activeBlock, deltaPos.x > 0 ? true : false);
				} else {
					activeBlock.bounds.y += deltaPos.y;
					limitMovement(activeBlock, deltaPos.y > 0 ? true : false);
				}
			} else {
				// On release the block snaps, which may count a move, and is let go.
				activeBlock.moveToNearestTile();
				activeBlock = null;
			}
		}
	}

	/**
	 * The board spans x 0 to 480 and y 100 to 580, which is six 80-pixel tiles each way. If a
	 * block moving right or up overlaps another, it is placed just before that block. For example,
	 * a 160-wide block hitting one at x=320 ends at x=160. Otherwise it is placed just after the
	 * other block.
	 */
	private void limitMovement(Block activeBlock, boolean right) {
		// bounds
		if (activeBlock.bounds.x < 0)
			activeBlock.bounds.x = 0;
		if (activeBlock.bounds.x + activeBlock.bounds.width > WIDTH)
			activeBlock.bounds.x = WIDTH - activeBlock.bounds.width;
		if (activeBlock.bounds.y < 100)
			activeBlock.bounds.y = 100;
		if (activeBlock.bounds.y + activeBlock.bounds.height > 580)
			activeBlock.bounds.y = 580 - activeBlock.bounds.height;

		// collision

		for (Block block : blocks) {
			if (block == activeBlock)
				continue;

			if (activeBlock.bounds.overlaps(block.bounds)) {
				if (activeBlock.horizontal) {
					if (right) {
						activeBlock.bounds.x = block.bounds.x - activeBlock.bounds.width;
						continue;
					}
					activeBlock.bounds.x = block.bounds.x + block.bounds.width;
				} else {
					if (right) {
						activeBlock.bounds.y = block.bounds.y - activeBlock.bounds.height;
						continue;
					}
					activeBlock.bounds.y = block.bounds.y + block.bounds.height;
				}

			}
		}
	}

	@Override
	public void draw() {
		// draw background
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn opaque. Blending is restored before the blocks are drawn.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Block block : blocks)
			block.draw();

		coinManager.draw();

		// texts
		a.font.getData().setScale(0.35f);
		a.font.setColor(1, 1, 1, 1);
		// The label shows moves made, then the minimum in parentheses, for example "5 (7)".
		a.font.draw(b, moves + " (" + minNrOfMoves + ")", 62, 615);
		m.drawTexture(movesR, 30, 605, 0.9f);

		a.font.getData().setScale(0.28f);
		a.font.draw(b, "" + prizeValue, 250, 360, 200, 16, false);
		m.drawTexture(a.coinR[0], 465, 352, 0.5f);

		drawDefaultUI();
		drawInstructions();

		// batch done
		b.end();

		// State: victory
		drawGameOver();

	}

	@SuppressWarnings("unused")
	private void drawDebug() {
		// ShapeRenderer
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();

		setDebugColor(Color.RED);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		m.shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
	}

	void updateInstructions() {
		if (instructions) {
			// The fade runs at 2 per second, so a full fade in or out takes half a second.
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
		// Buttons respond only at 0.95 alpha or more, so taps during the fade are ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset(boolean sameLevel) {
		victorious = false;
		gameOver = false;

		prizeValue = 100;

		// load new level
		loadLevel(sameLevel ? currentLevel : MathUtils.random(nrOfLevels - 1));
	}

	@Override
	public void load() {
		// The level is read synchronously before the atlas load is queued; updateAssets then
		// finishes loading over later frames.
		g.app = this;
		g.m.setOrientation(true);

		instrAlpha = 1;
		instructions = true;

		// load new level
		reset(false);

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/unblock/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update returns true once every queued asset is loaded. Only then is it safe to
		// fetch regions from the atlas.
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get("games/unblock/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			playerR = atlas.findRegion("player");
			movesR = atlas.findRegion("moves");

			Tools.loadArray(atlas, vertR, "ver");
			Tools.loadArray(atlas, horiR, "hor");

			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
	}

	void drawDefaultUI() {
		// The default UI fades in as the instructions fade out.
		float uiAlpha = (1 - instrAlpha);

		b.setColor(1, 1, 1, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		m.drawTexture(a.button_restartR, resetCirc.x, resetCirc.y);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		// gray background
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);

		b.setColor(1, 1, 1, instrAlpha);

		// The instructions are centred on x=245 and scaled by instrAlpha about their centre, so
		// they shrink while fading.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f,
				a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}

	private void victory() {
		// The guard stops the coins from being awarded twice.
		if (victorious)
			return;

		victorious = true;
		g.addCoins(prizeValue);
		g.playSound(a.coinS);
		// A quarter of the prize flies as coin sprites, for example 90 gives 22.
		coinManager.addCoins((int) (prizeValue / 4f), 440, 380);

	}

	class Block {

		boolean horizontal, tweening, player;
		int length;
		Rectangle bounds = new Rectangle();
		Tweenable tween = new Tweenable();

		/**
		 * Grid cells are 80 pixels with the board starting at y=100. For example, column 2, row 1,
		 * length 3, horizontal gives (160, 180, 240, 80).
		 */
		Block(int gridX, int gridY, int length, boolean horizontal) {
			this.length = length;
			this.horizontal = horizontal;
			if (horizontal)
				bounds.set(gridX * 80, gridY * 80 + 100, length * 80, 80);
			else
				bounds.set(gridX * 80, gridY * 80 + 100, 80, length * 80);
		}

		void update() {
			// While tweening, the tween's x value drives whichever axis the block moves on.
			// Otherwise an idle block is rounded to whole pixels.
			if (tweening) {

				if (horizontal) {
					bounds.x = tween.getX();
				} else {
					bounds.y = tween.getX();
				}

			} else {
				if (activeBlock != this) {
					bounds.x = MathUtils.round(bounds.x);
					bounds.y = MathUtils.round(bounds.y);
				}

			}

		}

		void draw() {
			if (horizontal) {
				b.draw(player ? playerR : horiR[length - 2], bounds.x, bounds.y);
			} else
				b.draw(vertR[length - 2], bounds.x, bounds.y);
		}

		void incrementMovesMade() {
			moves++;
			if (moves > minNrOfMoves) {
				if (prizeValue > 50)
					prizeValue -= 10;
			}
		}

		/**
		 * When the player block is released with a clear path, it slides out and counts a move
		 * without snapping. Otherwise a remainder above 40 rounds up: x=130 leaves 50, so diff=30
		 * and the block ends at 160. x=100 leaves 20, so diff=-20 and it ends at 80.
		 */
		void moveToNearestTile() {
			if (horizontal) {
				float diff;

				if (player && solvedPuzzle()) {
					incrementMovesMade();
					return;
				}

				if (bounds.x % 80 > 40) {
					diff = 80 - (bounds.x % 80);
				} else {
					diff = -(bounds.x % 80);
				}

				if (bounds.x % 80 != 0f) {
					startTween(bounds.x, diff, false);
				}

				// A move counts only if the snapped position differs from where the block was
				// grabbed.
				if (Math.abs(activeBlockStartPos.x - (bounds.x + diff)) > 0.0f)
					incrementMovesMade();
			} else {
				float diff;

				// The vertical remainder is taken from y - 100 because rows start at the board's
				// bottom edge.
				if ((bounds.y - 100) % 80 > 40) {
					diff = 80 - ((bounds.y - 100) % 80);
				} else {
					diff = -((bounds.y - 100) % 80);
				}

				if ((bounds.y - 100) % 80 != 0f) {
					startTween(bounds.y, diff, false);
				}

				if (Math.abs(activeBlockStartPos.y - (bounds.y + diff)) > 0.0f)
					incrementMovesMade();
			}
		}

		boolean solvedPuzzle() {

			// pathClear runs from the block's right edge to the board's right edge along the same
			// row.
			pathClear.set(bounds.x + bounds.width, bounds.y, WIDTH - (bounds.x + bounds.width), bounds.height);

			boolean clear = true;
			for (Block block : blocks) {
				if (block == this)
					continue;

				if (pathClear.overlaps(block.bounds)) {
					clear = false;
					break;
				}
			}

			if (clear) {
				// The block slides to x = 490, fully past the board edge, and the victory flag is
				// passed on to the tween's callback.
				startTween(bounds.x, (WIDTH + 10) - bounds.x, true);
				return true;
			}

			return false;
		}

		void startTween(float startPos, float posChange, final boolean victory) {
			tweening = true;
			tween.setX(startPos);
			// This is a 0.15-second easeOutQuad tween relative to startPos. On completion it
			// clears tweening and, for a player victory, awards the prize.
			Tween.to(tween, 0, 0.15f).ease(TweenEquations.easeOutQuad).targetRelative(posChange)
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (type == TweenCallback.COMPLETE) {

								if (player && victory)
									victory();
								tweening = false;
							}
						}
					}).start(m.tweenManager);
		}

	}
}
