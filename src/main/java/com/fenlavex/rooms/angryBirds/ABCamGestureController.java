/*
 * Drives an orthographic camera from libGDX gesture callbacks and a per-frame update. Pan moves
 * the camera directly, fling stores a velocity, and pinch-zoom scales from the zoom recorded at
 * touch-down. Touch-downs and taps are unprojected to world coordinates and forwarded to the
 * ABCamListener, which has to be set before the first touch. update unprojects the pointer,
 * expires the touch-grouping timer, then applies player following, centring and fling decay before
 * a final clamp by limitCamera.
 */
package com.fenlavex.rooms.angryBirds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.Tools;

public class ABCamGestureController implements GestureDetector.GestureListener {
	OrthographicCamera camera;
	Game game;
	
	float touchTimer;
	/**
	 * Multiplies pan and fling movement; the four-argument constructor leaves it at 0.
	 */
	private float worldScale;
	float worldX,worldY;
	private float x,y;
	int numPointersLastTouchEvent;
	AngryBirds.Player targetPlayer;
	boolean centeringCamera;
	boolean cameraMovementDisabled;
	
	Array<Integer> pointersTouchedScreen = new Array<Integer>();
	
	/**
	 * lerp holds the eased camera position and lerpTarget the point it moves toward; following and
	 * centring both use them.
	 */
	Vector2 lerp = new Vector2();
	Vector2 lerpTarget = new Vector2();
	Vector3 mouse = new Vector3();
	
	private float maxZoom
     ,minZoom
     ,targetZoom;
	float worldWidth,worldHeight;
	private float velX, velY;
	boolean flinging = false;
	
	ABCamListener camListener;
	
	/**
	 * Zoom captured at touch-down; zoom() scales from this value rather than from the live camera
	 * zoom.
	 */
	private float currentZoom = 1;
	
	public ABCamGestureController(Game g, OrthographicCamera cam, float WorldWidth, float WorldHeight) {
		game = g;
		camera = cam;
		worldWidth = WorldWidth;
		worldHeight = WorldHeight;
		
		limitCamera();
	}
	
	public ABCamGestureController(Game game, OrthographicCamera camera, float worldScale) {
		this(game, camera, 0, 0);
		this.worldScale = worldScale;
	}

	/**
	 * Call setZoomLimits before this, because updateMaxMapZoom only lowers maxZoom and a later
	 * setZoomLimits overwrites that cap.
	 */
	public void setWorldLimits(float worldWidth, float worldHeight) {
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		limitCamera();
		updateMaxMapZoom();
	}
	
	public void setListener(ABCamListener camListener) {
		this.camListener = camListener;
	}
	
	public void setZoomLimits(float min, float max) {
		minZoom = min;
		maxZoom = max;
	}
	
	private void updateMaxMapZoom() {
		//not above world size
		float zoomHeight = worldHeight / camera.viewportHeight;
		float zoomWidth  = worldWidth  / camera.viewportWidth;
		if(zoomHeight < maxZoom)
			maxZoom = zoomHeight;
		if(zoomWidth < maxZoom)
			maxZoom = zoomWidth;
		
		Main.out("max viewportHeight: "+camera.viewportHeight);
		Main.out("max viewportWidth: "+camera.viewportWidth);
		Main.out("max zoom: "+maxZoom);
	}
	
	public void setZoom(float zoom) {
		camera.zoom = MathUtils.clamp(zoom, minZoom, maxZoom);
		limitCamera();
	}
	
	void addTouchDownEvent(int pointer) {
		if(pointersTouchedScreen.isEmpty())
			touchTimer = 0.15f; //touch is considered 1 event for 0.15 seconds - so you can released 2 fingers and they're considered same touch event
		// contains with identity true compares with ==, which works here because Integer.valueOf
		// caches the small values that pointer indices take.
		if(!pointersTouchedScreen.contains(pointer, true))
			pointersTouchedScreen.add(pointer);
	}
	
	void updateTouchEventSize() {
		if(touchTimer > 0) {
			touchTimer -= game.delta;
			if(touchTimer <= 0) {
				// Stores how many distinct fingers made up the touch whose window just closed;
				// fling reads this to refuse multi-finger flings.
				numPointersLastTouchEvent = pointersTouchedScreen.size;
				pointersTouchedScreen.clear();
			}
		}
	}
	
	public void update() {
		x = game.x;
		y = game.y;
		mouse.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		camera.unproject(mouse);
		worldX = mouse.x;
		worldY = mouse.y;
		
		updateTouchEventSize();
		
		//CAMERA FOLLOW
		if(targetPlayer != null) {
			lerpTarget.set(targetPlayer.pos.x, targetPlayer.pos.y);
			
			// Moves 4.5% of the remaining distance each frame, so the camera eases in;
			// setFollowPlayer seeds lerp first so there is no jump.
			lerp.lerp(lerpTarget, 0.045f);
			camera.position.x = lerp.x;
			camera.position.y = lerp.y;
		}
		
		//EXIT LEVEL, CENTER
		if(centeringCamera) {
			// Zoom is eased toward targetZoom from either side.
			lerp.lerp(lerpTarget, 0.03f);
			
			//zoom
			if(camera.zoom != targetZoom)
				camera.zoom = Interpolation.linear.apply(camera.zoom, targetZoom, 0.03f);
			
			// Centring ends once the camera is within 1 unit of the target and the zoom is within
			// 0.1 of targetZoom; the 0.03 step only approaches the target, so these tolerances are
			// what end it.
			if(lerp.dst(lerpTarget) < 1 && MathUtils.isEqual(camera.zoom, targetZoom, 0.1f))
				centeringCamera = false;
			
			camera.position.x = lerp.x;
			camera.position.y = lerp.y;
		}
		
		//FLING
		if(flinging) {
			//friction
			final float f = 0.7f;
			// Decay is per frame, not per second: at 0.7 the velocity is about 3% of its start
			// after 10 frames (0.7^10 ≈ 0.028).
			velX *= f;
			velY *= f;
			
			// Signs match pan: X is negated, and Y is kept because screen Y grows downward while
			// world Y grows upward.
			camera.position.add(-velX * Gdx.graphics.getDeltaTime() * worldScale, 
					             velY * Gdx.graphics.getDeltaTime() * worldScale, 0);
			
			if(Math.abs(velX) < 0.01f) velX = 0;
			if(Math.abs(velY) < 0.01f) velY = 0;
			if(Math.abs(velX) < 0.01f && Math.abs(velY) < 0.01f)
				flinging = false;
		}
		
		// The clamp runs last so follow, centring and fling results all stay inside the world.
		limitCamera();
	}
	
	void setCamInputDisabled(boolean disabled) {
		cameraMovementDisabled = disabled;
	}
	
	void limitCamera() {
		// Allowed range is half the zoomed viewport from each edge: with viewportWidth 480, zoom 2
		// and worldWidth 2000, x stays between 480 and 2000 - 240 + (240 - 480) = 1520.
		camera.position.x = MathUtils.clamp(camera.position.x, camera.viewportWidth / 2f * camera.zoom,
				worldWidth - camera.viewportWidth / 2f + (camera.viewportWidth / 2f - camera.viewportWidth / 2f * camera.zoom));
		camera.position.y = MathUtils.clamp(camera.position.y, camera.viewportHeight / 2f * camera.zoom,
				worldHeight - camera.viewportHeight / 2f + (camera.viewportHeight / 2f - camera.viewportHeight / 2f * camera.zoom));
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		Main.out("cam zoom: "+camera.zoom);
		
		addTouchDownEvent(pointer);
		flinging = false;
		currentZoom = camera.zoom;
		
		mouse.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		camera.unproject(mouse);
		// camListener is used without a null check, so setListener must be called before input
		// arrives.
		camListener.touchDown(mouse.x, mouse.y);
		
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		flinging = false;
		
		mouse.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		camera.unproject(mouse);
		camListener.tapWorld(mouse.x, mouse.y);
		
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if(cameraMovementDisabled)
			return false;
		
		//no camera fling if more than 1 pointer was active
		if(numPointersLastTouchEvent > 1)
			return false;
		
		flinging = true;
		velX = velocityX;
		velY = velocityY;
		
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if(cameraMovementDisabled)
			return false;
		
		//CAMERA PANNING
		flinging = false;
		// The screen delta is scaled by Tools.Sx and Tools.Sy, and multiplying by zoom makes the
		// same drag cover more world when zoomed out.
		camera.position.add(-deltaX * Tools.Sx * camera.zoom * worldScale, 
				             deltaY * Tools.Sy * camera.zoom * worldScale, 0);
		
		limitCamera();
		
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		if(cameraMovementDisabled)
			return false;
		
		//normalize so using both fingers on pinch doesn't gradually increase zoom (zoom fix)
		camera.zoom = currentZoom * (initialDistance / distance);
		// Example: currentZoom 2 with the fingers spreading from 100 to 200 pixels gives 2 *
		// 100/200 = 1 (zoom in), then the result is clamped.
		camera.zoom = MathUtils.clamp(camera.zoom, minZoom, maxZoom);
		
		limitCamera();
		return true;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		return false;
	}

	@Override
	public void pinchStop() {
		Main.out("pinchStop");
	}

	public void setFollowPlayer(AngryBirds.Player player) {
		lerp.set(camera.position.x, camera.position.y);
		targetPlayer = player;
	}
	
	public void tryCenterCamera() {
		// Does nothing when zoomed out past 2.8; otherwise it eases toward the world centre at
		// zoom 2.5, starting from the current position.
		if(camera.zoom > 2.8f)
			return;
		
		centeringCamera = true;
		targetZoom = 2.5f;
		lerp.set(camera.position.x, camera.position.y);
		lerpTarget.set(worldWidth / 2f, worldHeight / 2f);
	}
}
