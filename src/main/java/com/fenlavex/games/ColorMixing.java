/*
 * Runs a paint-mixing mini-game in which the pet walks along a floor, picks up one of five
 * coloured buckets and empties it onto an easel, trying to mix the splat shown at the top right.
 * Each frame, update() first polls the asset manager until the atlas and sounds are ready, then
 * pays out pending coins, finds the bucket under the pet, applies input and advances the fade
 * transition, while draw() renders the scene from the same fields. Touches are turned into the
 * pointer ids leftPointer, rightPointer and usePointer by the InputAdapter, and handleInput reads
 * them. A match sets coinsToRecieve, and after the last payout restart() starts the transition,
 * whose listener calls reset() to deal a new round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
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
import com.esotericsoftware.spine.Bone;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class ColorMixing extends AppHandler {
	
	final static String folder = "colormixing";
	
	final static int WIDTH = 800;
	final static int HEIGHT = 480;
	
	final static float RUN_SPEED = 260;
	/**
	 * Floor line for the pet; bucket and easel hit boxes are built around it, so only the pet's x
	 * decides overlap.
	 */
	static int PLAYER_Y = 105;
	
	final static int MUSIC = 8;
	
	static Color Red = new Color(1, 0, 0, 1);
	static Color Yellow = new Color(1, 1, 0, 1);
	static Color Green = new Color(0, 1, 0, 1);
	static Color Blue = new Color(0, 0, 1, 1);
	static Color Black = new Color(0, 0, 0, 1);
	static Color White = new Color(1, 1, 1, 1);
	static Color Brown = new Color(160/255f, 90/255f, 44/255f, 1);
	static Color Pink = new Color(1, 128f/255f, 229f/255f, 1);
	/**
	 * Built by the averaging branch of blend: Yellow and Red give red 255, green 127 (127.5
	 * truncated), blue 0, so these two are fixed at class load.
	 */
	static Color Orange = blend(Yellow, Red);
	static Color Purple = blend(Blue, Red);
	
	Transition transition;

	Sound pickupS, splatS, sound;
	Bone bone;
	float instrAlpha;
	boolean instructions;
	float boneOriginY;
	
	boolean restarting;
	
	float x, y, delta;
	boolean justTouched, isTouched;
	
	/**
	 * Each holds the touch pointer currently pressing that on-screen button, or -1 when none does.
	 */
	int rightPointer = -1, leftPointer = -1, usePointer = -1;
	
	float lastMovedT;
	float posX = 400;
	/**
	 * Only the first three entries are faded by updateButtonAlpha, indexed by B_LEFT, B_RIGHT and
	 * B_USE.
	 */
	public float[] buttonAlpha = new float[5];
	public float[] buttonTarAlpha = new float[5];
	
	// Regions
	TextureRegion instructionsR, backgroundR, bubbleR, handR, bucketR, bucketClrR, eraseR;
	TextureRegion[] splatR = new TextureRegion[6];
	
	// Player
	Bucket playerBucket;
	Bucket bucketAvailable;
	Color paintedColor;
	float paintedRotation;
	/**
	 * Set once a second colour lands on the easel; it unlocks the erase prompt and the restart
	 * from an empty hand.
	 */
	boolean paintedTwice;
	
	Circle playCirc = new Circle(478, 65, 60),
			closeCirc = new Circle(332, 65, 60),
			exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

	// Easel
	Rectangle easelBounds = new Rectangle(368, PLAYER_Y - 5, 105, 10);

	// Buttons
	int B_LEFT = 0, B_RIGHT = 1, B_USE = 2;
	
	public Circle leftCirc = new Circle(50, 50, 50),
		rightCirc = new Circle(150, 50, 50),
		useCirc = new Circle(750, 50, 50);
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	Pet pet;
	
	Array<Bucket> buckets = new Array<Bucket>();
	
	/**
	 * Fires when the round-restart transition finishes, so the new round is dealt while the screen
	 * is blacked out.
	 */
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int status) {
			reset();
		}
	};
	
	/**
	 * Indexed by BucketColor.colorId, so ids 0 to 4 map to these five colours in this order.
	 */
	Color[] Colors = new Color[]{Red, Yellow, Blue, Black, White};
	
	public ColorMixing(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		landscape = true;
		coinManager = new CoinManager(game);
		pet = game.pet;
		bone = pet.spine.getSkel().findBone("Jump_Bone");
		transition = new Transition(game);
		transition.setSpeed(0.8f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		// Inactive buckets skip themselves in Bucket.draw, which hides the one the pet is
		// carrying.
		for (Bucket bucket : buckets){
			bucket.draw();
		}
		
		// Target color
		b.setColor(targetColor);
		// The same splat shape, picked by targetAnimal, is used for the small target and the
		// larger painted result so they can be compared.
		m.drawTexture(splatR[targetAnimal], 549, 325, .6f, 0);
		b.setColor(Color.WHITE);
		if (paintedColor != null){
			b.setColor(paintedColor);
			m.drawTexture(splatR[targetAnimal], 397, 296, 1, 0);
			b.setColor(Color.WHITE);
		}
		
		pet.draw(posX, PLAYER_Y, delta);
		
		// Draw bucket, if the player holds one
		if (playerBucket != null){
			// Offsets the carried bucket by how far the jump bone has moved from its position at
			// load, so it bobs with the walk animation.
			m.drawTexture(bucketR, posX, PLAYER_Y + 20 + (bone.getY() - boneOriginY) * pet.spine.size, 0.8f);
			b.setColor(playerBucket.bucketColor.color); // Set color of bucket
			m.drawTexture(bucketClrR, posX, PLAYER_Y + 23 + (bone.getY() - boneOriginY) * pet.spine.size, 0.8f);
			b.setColor(Color.WHITE);
		}

		if (!restarting && !instructions){
			b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
			m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
			b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
			m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
			b.setColor(Color.WHITE);
		}
		
		// Button prompts
		if (bucketAvailable != null || (playerBucket != null && easelBounds.contains(posX, PLAYER_Y))){
			m.drawTexture(handR, useCirc.x, useCirc.y);
		}
		if (paintedTwice && playerBucket == null && easelBounds.contains(posX, PLAYER_Y) && !restarting){
			m.drawTexture(eraseR, useCirc.x, useCirc.y);
		}
		
		coinManager.draw();
		
		drawDefaultUI();
		drawInstructions();

		b.end();
		
		// Drawn after the batch ends because the transition renders its own overlay.
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug
			.getProjectionMatrix()
			.setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, .6f);
	}

	private void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float t = 1 - instrAlpha;
		b.setColor(1, 1, 1, t);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, -47);
	}
	
	private void drawInstructions() {
		// Skips the overlay entirely once the instructions have fully faded.
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
		
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2f, 25,
				a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	/**
	 * The options list is rebuilt on each call; blend(White, Red) returns the shared Pink, while
	 * blend(White, Black) averages to a new grey of 127 per channel.
	 */
	void setTargetColor() {
		Array<Color> options = new Array<Color>();
		options.addAll(Orange, Purple, Green, Brown, blend(White, Red), blend(White, Black));

		// Both fields start null, so the first call always draws at least once; later calls redraw
		// until the pick is a different reference from the last target.
		while(targetColor == previousColor){
			targetColor = options.random();
		}
		previousColor = targetColor;
	}
	
	Color previousColor;
	Color targetColor;
	
	int coinsToRecieve;
	float coinCD;
	int targetAnimal;
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		// Recorded before any animation plays so later frames can measure the bone's displacement
		// from it.
		boneOriginY = bone.getY();
		reset();
		
		// Registers the touch adapter directly, so button pointers are tracked independently of
		// the g.m touch flags read in update.
		Gdx.input.setInputProcessor(inputAdapter);
		
		loadAssets();
		pet.setSize(0.4f);
	}

	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);

		manager.load("games/" + folder + "/pickup.mp3", Sound.class);
		manager.load("games/" + folder + "/splat.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// AssetManager.update returns true once every queued asset is loaded, so regions and
		// sounds are looked up only then.
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			
			instructionsR = atlas.findRegion("instructions");
			bubbleR = atlas.findRegion("bubble");
			
			bucketClrR = atlas.findRegion("bucketClr");
			bucketR = atlas.findRegion("bucket");
			eraseR = atlas.findRegion("erase");
			handR = atlas.findRegion("hand");
			
			pickupS = manager.get("games/" + folder + "/pickup.mp3", Sound.class);
			splatS = manager.get("games/" + folder + "/splat.mp3", Sound.class);

			Tools.loadArray(atlas, splatR, "splat");
			
			loadingAssets = false;
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x; y = g.y;

		// While loading, no input, coins or transition are processed.
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		if (coinsToRecieve > 0){
			coinCD += delta;
			// Pays 5 coins every 0.6 seconds; the 30 set by victory gives six payouts, about 3.6
			// seconds, before the round restarts.
			if (coinCD > .6f){
				coinCD = 0;
				coinsToRecieve -= 5;
				coinManager.addCoins(5, 345 + MathUtils.random(107), 236 + MathUtils.random(125));
				g.addCoins(5);
				g.playSound(a.coinS);
				if (coinsToRecieve <= 0){
					restart();
				}
			}
		}
		
		// Ends with bucketAvailable null unless an active bucket lies under the pet and the pet is
		// empty-handed; the first such bucket wins.
		for (Bucket bucket : buckets){
			// You can only hold one bucket
			if (bucket.bounds.contains(posX, PLAYER_Y) && bucket.active && playerBucket == null){
				bucketAvailable = bucket;
				break;
			}
			bucketAvailable = null;
		}

		handleInput();
		updateButtonAlpha();
		transition.update(delta);
		
		// The exit button ignores taps while the instructions are showing.
		if (justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}

		updateInstructions();
	}
	
	void updateInstructions() {
		// Fades at 2 per second, so a full fade in or out takes half a second.
		if (instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		
		// Taps count only when the panel is almost fully visible, so the play and close circles
		// cannot be hit during the fade.
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
		
	}
	
	@Override
	public void leave(){
		// Hands control back to the app loader through the shared app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * Moves each alpha toward its target at 1.5 per second and clamps it, so it never overshoots.
	 */
	void updateButtonAlpha(){
		for (int i=0; i<3; i++){
			if (buttonAlpha[i] < buttonTarAlpha[i]){
				buttonAlpha[i] += delta * 1.5f;
				if (buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			} else if (buttonAlpha[i] > buttonTarAlpha[i]){
				buttonAlpha[i] -= delta * 1.5f;
				if (buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}
	
	/**
	 * Called every frame before movement; moveLeft or moveRight raise their own target to 0.8, so
	 * a button dims back once it is released.
	 */
	void setLowButtonAlpha(){
		for (int i=0; i<3; i++){
			buttonTarAlpha[i] = 0.4f;
		}
	}
	
	@Override
	public void dispose() {
		// AssetManager.clear unloads everything this shared manager holds, not only this game's
		// files.
		manager.clear();
	}

	float deltaX, prevX;
	private void moveEyes() {
		// The sign of the spine's x change picks which way the pet looks; after a second without
		// moving it glances randomly.
		deltaX = pet.spine.getX() - prevX;
		if (lastMovedT < 1){
			pet.lookTowardAngle(deltaX > 0 ? 0 : 180, 7);
		} else {
			pet.moveEyesRandomly();
		}
		prevX = pet.spine.getX();
	}

	void reset() {
		buckets.clear();
		populateBuckets();
		coinManager.clear();
		bucketAvailable = null;
		paintedColor = null;
		playerBucket = null;
		paintedTwice = false;
		coinsToRecieve = 0;
		restarting = false;
		// MathUtils.random(int) is inclusive, so any of the six splat shapes can be chosen.
		targetAnimal = MathUtils.random(splatR.length - 1);
		coinCD = 0;
		setTargetColor();
	}
	
	private void restart() {
		transition.start(0);
	}

	private void drawGameOver() {
		transition.draw();
	}

	static Color blend(Color c1, Color c2){
		// Special cases come first: White or Black mixed with most colours keeps the other colour,
		// so White plus Blue stays Blue. White with Red is excluded here and becomes Pink below,
		// and White with Black falls through to a grey average.
		if (c1 == White && c2 != Red && c2 != Black){
			return c2;
		} else if (c1 != Red && c1 != Black && c2 == White){
			return c1;
		} else if (c1 == Black && c2 != White){
			return c2;
		} else if (c1 != White && c2 == Black){
			return c1;
		} else if (c1 == Yellow && c2 == Blue || c1 == Blue && c2 == Yellow) {
			return Green;
		} else if (c1 == Orange && c2 == Blue || c1 == Blue && c2 == Orange) {
			return Brown;
		} else if (c1 == Green && c2 == Red || c1 == Red && c2 == Green) {
			return Brown;
		} else if (c1 == White && c2 == Red || c1 == Red && c2 == White) {
			return Pink;
		}
		// Average both colors channel by channel
		int color1 = Color.argb8888(c1);
		int color2 = Color.argb8888(c2);
		float r = ((color1 & 0xff0000) >> 16) * 0.5f + ((color2 & 0xff0000) >> 16) * 0.5f;
		float g = ((color1 & 0xff00) >> 8) * 0.5f + ((color2 & 0xff00) >> 8) * 0.5f;
		float b = (color1 & 0xff) * 0.5f + (color2 & 0xff) * 0.5f;
		float a = ((color1 >> 24) & 0xff) * .5f + ((color2 >> 24) & 0xff) * .5f;
		return new Color((int)r << 24 | (int)g << 16 | (int)b << 8 | (int)a);
	}

	InputAdapter inputAdapter = new InputAdapter(){
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// Only the first five pointers are tracked.
			if (pointer >= 5) return true;
			// Scales screen pixels to the 800x480 world and flips y; on a 1600x960 screen a touch
			// at (100, 900) becomes (50, 30), inside leftCirc.
			float touchX = screenX * (float) WIDTH / Gdx.graphics.getWidth();
			float touchY = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT / Gdx.graphics.getHeight();
			if (leftCirc.contains(touchX, touchY)){
				leftPointer = pointer;
			}
			if (rightCirc.contains(touchX, touchY)){
				rightPointer = pointer;
			}
			if (useCirc.contains(touchX, touchY)){
				usePointer = pointer;
			}
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (pointer >= 5) return true;
			if (leftPointer == pointer){
				leftPointer = -1;
			}
			if (rightPointer == pointer){
				rightPointer = -1;
			}
			if (usePointer == pointer){
				usePointer = -1;
			}
			return true;
		}
		
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (pointer >= 5) return true;
			float touchX = screenX * (float) WIDTH / Gdx.graphics.getWidth();
			float touchY = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT / Gdx.graphics.getHeight();
			// Lets a finger slide from one move button onto the other without lifting; the use
			// button is not transferred this way.
			if (pointer == rightPointer){
				if (leftCirc.contains(touchX, touchY)){
					leftPointer = pointer;
					rightPointer = -1;
				}
			} else if (pointer == leftPointer){
				if (rightCirc.contains(touchX, touchY)){
					rightPointer = pointer;
					leftPointer = -1;
				}
			}
			return true;
		}
	};

	private void handleInput() {
		lastMovedT += delta;
		moveEyes();
		setLowButtonAlpha();
				
		// Eyes and button fading still run while restarting, but movement and the use button are
		// locked until reset.
		if (restarting) return;
		
		// Right takes priority when both directions are held.
		if (Gdx.input.isKeyPressed(Keys.RIGHT) || rightPointer > -1){
			moveRight();
		} else if (Gdx.input.isKeyPressed(Keys.LEFT) || leftPointer > -1){
			moveLeft();
		} else {
			pet.setAnimation("idle0", true);
		}

		// Requires a fresh tap this frame, so holding the use button does not repeat pickups or
		// paints.
		if (usePointer > -1 && justTouched){
			if (bucketAvailable != null && playerBucket == null){
				playerBucket = bucketAvailable;
				bucketAvailable.active = false;
				g.playSound(pickupS);
			}
			// The erase check runs before painting, so pressing use with a bucket in hand always
			// paints instead of restarting.
			if (easelBounds.contains(posX, PLAYER_Y)){
				if (paintedTwice && playerBucket == null){
					restarting = true;
					restart();
				}
				if (playerBucket != null){
					paintColor(playerBucket.bucketColor);
					playerBucket = null;
				}
			}
		}
	}
	
	private void paintColor(BucketColor color) {
		// The first colour only fills the easel; a match is checked only after a later colour is
		// blended in.
		if (paintedColor == null){
			paintedColor = color.color;
		} else {
			paintedTwice = true;
			paintedColor = blend(paintedColor, color.color);
			
			// Channels match within 0.05 on either side, which absorbs the truncation in blend,
			// for example Orange's green of 127/255.
			if (floatsEqual(paintedColor.r, targetColor.r) && floatsEqual(paintedColor.g, targetColor.g)
					&& floatsEqual(paintedColor.b, targetColor.b)){
				victory();
			}
		}
		g.playSound(splatS);
		paintedRotation += MathUtils.random(-15, 15);
	}
	
	boolean floatsEqual(float f, float f2){
		return f > f2 - .05f && f < f2 + 0.05f;
	}

	private void victory() {
		g.playSound(a.openGiftS);
		coinsToRecieve = 30;
		restarting = true;
	}

	// Movement methods
	private void moveLeft() {
		// Moves 260 world units per second, clamped to x 26 to 774.
		posX -= RUN_SPEED * delta;
		lastMovedT = 0;
		buttonTarAlpha[B_LEFT] = 0.8f;
		g.pet.setAnimation("walk", true);
		if (posX < 26) posX = 26;
	}

	private void moveRight() {
		posX += RUN_SPEED * delta;
		lastMovedT = 0;
		buttonTarAlpha[B_RIGHT] = 0.8f;
		g.pet.setAnimation("walk", true);
		if (posX > 774) posX = 774;
	}
	
	private void populateBuckets(){
		// The five colours are shuffled so each round places them differently.
		Array<Integer> options = new Array<Integer>(new Integer[]{0, 1, 2, 3, 4});
		options.shuffle();
		for (int i = 0; i < 5; i++){
			buckets.add(new Bucket(new BucketColor(options.get(i))));
		}
		
		// Adds two more slot indices to make seven, then reshuffles; the five buckets take the
		// first five, so two of the seven spots stay empty.
		options.addAll(5, 6);
		options.shuffle();
		for (int i = 0; i < buckets.size; i++){
			buckets.get(i).setLocation(options.get(i));
		}
	}
	
	class Bucket {
		float posX, posY;
		Rectangle bounds = new Rectangle();
		/**
		 * Each array holds x,y pairs of alternative positions for one slot; setLocation picks one
		 * pair.
		 */
		int[] loc0 = new int[]{53, 194, 9, 121}, loc1 = new int[]{136, 196, 143, 125}, loc2 = new int[]{246, 121, 278, 121},
				loc3 = new int[]{480, 108, 539, 106, 520, 183}, loc4 = new int[]{594, 110, 626, 107, 615, 181}, loc5 = new int[]{690, 108, 699, 221},
				loc6 = new int[]{748, 111};
		int[][] locations = new int[][]{loc0, loc1, loc2, loc3, loc4, loc5, loc6};
		
		BucketColor bucketColor;
		boolean active;
		
		Bucket(BucketColor bucketColor){
			this.bucketColor = bucketColor;
			active = true;
		}
		
		void draw(){
			if (!active) return;
			b.draw(bucketR, posX, posY);
			b.setColor(bucketColor.color); // Set color of bucket
			b.draw(bucketClrR, posX + 5.6f, posY + 8.8f);
			b.setColor(Color.WHITE);
		}
		
		void update(){
		}
		
		public void setLocation(Integer index) {
			int[] location = locations[index];
			// Picks an even index of a pair: with six values random(2)*2 gives 0, 2 or 4, and loc6
			// has only index 0.
			int randomAmount = MathUtils.random(location.length / 2 - 1) * 2;
			posX = location[randomAmount];
			posY = location[randomAmount + 1];
			// A strip 62 wide starting 5 left of the bucket at floor height; the pet must stand
			// within it to pick the bucket up.
			bounds.set(posX - 5, PLAYER_Y - 5, 62, 10);
		}
		
	}
	
	class BucketColor {
		int colorId;
		Color color;
		
		BucketColor(int colorId){
			this.colorId = colorId;
			color = Colors[colorId];
		}
	}
		
}
