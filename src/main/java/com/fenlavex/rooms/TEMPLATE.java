/*
 * A skeleton room that loads one texture atlas asynchronously and offers an exit. load sets
 * portrait orientation, stores itself in g.app and queues the atlas. update then pumps the loader
 * each frame and returns early until loading finishes; only after that does it react to the back
 * key or to a tap inside the exit circle. Both exits call leave, which sets g.appToLoad to
 * g.appLoader and starts the APP_TO_APP transition. draw paints the loaded background and the exit
 * button.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Tools;

public class TEMPLATE extends AppHandler {
	
    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final boolean PORTRAIT = true;
    
    /**
     * Hit area for the exit button; draw places the button at this circle's centre, so moving the
     * circle moves both.
     */
    Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
    
    TextureAtlas atlas;
    TextureRegion backgroundR;
    
    AssetManager manager;
    protected static final String folder = "replace";
    
    boolean isTouched;
	boolean justTouched;
	float x,y,delta;
	
	ShapeRenderer debug;
    
    public TEMPLATE(Game game) {
    	super(game);
    	// This is the same manager object the app loader holds, so the clear in dispose unloads
    	// everything in it, not only this room's atlas.
    	manager = game.appLoader.manager;
    	debug = m.shapeRenderer;
    	
    	landscape = false;
    }
    
    @Override
	public void load() {
    	g.m.setOrientation(PORTRAIT);
    	g.app = this;
		loadAssets();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;
		
		// Until updateAssets reports completion, the back key and the exit tap are not processed.
		if (loadingAssets) {
    		//return after updating/loading assets
	    	updateAssets();
	    	return;
    	}
    	
    	if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) { //ANDROID BACK BUTTON
    		g.backInputT = 0.5f; //don't send 2 back inputs multiple times within short time frame
    		leave();
    	}
    	
    	if(justTouched)
    	if(exitCirc.contains(x,y))
    		leave();
    	
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		//SAMPLE
		manager.load(folder+"/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if(manager.update()) { //update returns true when everything has been loaded
			// The region is fetched only once the atlas has finished loading, because
			// AssetManager.get throws for an asset that is not loaded yet.
			backgroundR = manager.get(folder+"/items.atlas", TextureAtlas.class).findRegion("background");
			loadingAssets = false;
		}
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void draw() {
		b.begin();
		// Blending is off for the opaque background and back on before the exit button, so the
		// button's transparency shows.
		b.disableBlending();
		
		b.draw(backgroundR, 0, 0);
		
		b.enableBlending();
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		b.end();
	}
	
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		
		debug.begin(ShapeType.Filled);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

}
