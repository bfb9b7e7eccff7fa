/*
 * A planet-launching mini-game: queued planets wait in a column under a central sun, and each tap
 * fires the front one upward into a ring of orbiting planets. load resets score and level, builds
 * the first level and queues asset loading; update polls the assets until they are ready, then
 * handles taps, moves every planet and checks overlaps; draw renders the shuttle, sun, planets,
 * score and instruction overlay. A planet touching another while either is in orbit ends the game
 * through a transition that restarts at level 0. Filling the orbit shrinks every planet to zero,
 * which raises the level and rebuilds it.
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Planets extends AppHandler {
    
    OrthographicCamera cam;
	AssetManager manager;
    
    static final int MUSIC = 8;
    
    TextureRegion backgroundR, instructionsR, sunR, spaceShuttleR, shuttleGlassR,
    planetScoreR;
    TextureRegion[] planetR;
    Sound planetThrowS;
    Sound[] planetFitS;
    
    float x, y;
    boolean justTouched, isTouched;
    
    float instrAlpha;
    boolean instructions;
    
    int score, record;
    int orbitDir;
    int initOrbitPlanets;
    float sunRot;
    
    float orbitSpd;
    int planetsToFire, planetsInOrbit;
    int level;
    boolean gameOver;
    
    float delta;
    
    Array<Planet> planets;
    
    Random gen = new Random();
    
    /**
     * Play and close buttons on the instruction card; the exit circle is only live once the card
     * is hidden.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	
    public Planets(Game game){
        super(game);
        
        planets = new Array<Planet>();
       	planetFitS = new Sound[4];
       	planetR = new TextureRegion[6];

        
        manager = game.appLoader.manager;
       	cam = new OrthographicCamera();
       	cam.setToOrtho(false, 480, 800);
       	
       	transition = new Transition(game);
       	transition.setSpeed(.7f);
       	transition.setBlackoutDuration(.6f);
       	transition.setListener(listener);
       	
       	record = game.prefs.getInteger("planetRecord");
    }
    
    /**
     * instrAlpha fades toward 1 or 0 at 2 per second, so a fade takes half a second; taps count
     * only once the card is at least 95% visible.
     */
    void updateInstructions(){
		if(instructions)
			if(instrAlpha < 1)
				if((instrAlpha += delta * 2) > 1)
					instrAlpha = 1;
		if(!instructions)
			if(instrAlpha > 0)
				if((instrAlpha -= delta * 2) < 0)
					instrAlpha = 0;
		
		if(justTouched)
			if(instrAlpha >= .95f)
				if(playCirc.contains(x, y))
					instructions = false;
				else if(closeCirc.contains(x, y)){
					leave();
				}
    }
    
    @Override
    public void leave(){
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }
    
    /**
     * At level 0 this gives 5 queued planets and 3 orbiting ones at 120, 240 and 360 degrees; at
     * level 4, 9 queued and 7 orbiting, spaced 51 degrees apart by integer division. Orbit speed
     * is 60 + 5 * level degrees per second, with a random sign.
     */
    void nextLevel(){
    	Planet planet;
    	gameOver = false;
    	// Reset before the constructors run, because each orbiting Planet increments this count
    	// itself.
    	planetsInOrbit = 0;
    	planets.clear();
    	planetsToFire = 5 + level;
    	orbitDir = gen.nextBoolean() ? 1 : -1;
		orbitSpd = (60 + level * 5) * orbitDir;
		initOrbitPlanets = 3 + level;
		
		for(int i = 0; i < planetsToFire; ++i){
			planet = new Planet(-1, i);
			planets.add(planet);
		}
		for(int i = 0; i < initOrbitPlanets; ++i){
			planet = new Planet((360 / initOrbitPlanets) + (360 / initOrbitPlanets) * i, 0);
			planets.add(planet);
		}
		
		// New planets start at scale 0, so they grow in.
		planetScale(1);
    }
    
    void planetScale(float targetScale){
    	for(Planet p : planets)
    		p.targetScale = targetScale;
    }
    
    @Override
    public void update(float delta){
    	this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;

		// Until assets finish loading, no transition, touch or planet logic runs.
		if(loadingAssets){
			updateAssets();
			return;
		}
    	
    	transition.update(delta);
    	
    	// The game stays frozen here until the transition listener restarts it.
    	if(gameOver)
    		return;
    		
    	
    	g.pet.lookTowardPointOrRandom(x, y);
		
    	// launch the queued planet closest to the top
    	if(justTouched && !instructions && !exitCirc.contains(x, y)){
    		// The front of the queue has the highest y; requiring y > 0 stops a tap from firing a
    		// planet that is still sliding up from below the screen.
    		float maxY = -100;
			Planet p = null;
			for(Planet j : planets)
				if(j.pos.y > maxY && !j.inOrbit && !j.launched){
					maxY = j.pos.y;
					p = j;
				}
			if(p != null && p.pos.y > 0)
				p.launch();
    	}
    	
    	// nextLevel replaces the whole list, so the loop must break at once rather than keep using
    	// stale indices. Queued planets sit 45 apart with radius 18, so they cannot overlap one
    	// another; only contact involving an orbiting planet counts.
    	for(int i = planets.size - 1; i >= 0; --i){
    		Planet p = planets.get(i);
    		p.update(delta);
    		if(p.resetGame){
    			p.resetGame = false;
    			nextLevel();
    			break;
    		}
    		for(int j = planets.size - 1; j >= 0; --j){
    			if(i == j)
    				continue;
    			Planet other = planets.get(j);
    			if(Intersector.overlaps(p.bounds, other.bounds)){
    				if(other.inOrbit || p.inOrbit){
    					gameOver();
    				}
    			}
    		}
    	}
    	
    	// The sun turns at 20 degrees per second, against the orbit direction.
    	sunRot += delta * 20 * -orbitDir;
    	
    	if(justTouched && exitCirc.contains(x, y) && !instructions){
    		g.playSound(a.hardPressS);
        	leave();
    	}
    	
    	updateInstructions();
    }
    
    void reset(){
    	score = 0;
    	level = 0;
    	gameOver = false;
    }
    
    @Override
    public void load(){
    	g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		nextLevel();
        loadAssets();
    }
    
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/planets/items.atlas", TextureAtlas.class);
		manager.load("games/planets/planetThrow.mp3", Sound.class);
       	for(int i = 0; i < 4; ++i)
       		manager.load("games/planets/planetFit" + i + ".mp3", Sound.class);
	}

	/**
	 * manager.update returns true once every queued asset is loaded; only then are regions and
	 * sounds read out of the manager.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.CALM); 
			TextureAtlas atlas = manager.get("games/planets/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			planetScoreR = atlas.findRegion("planetScore");
			sunR = atlas.findRegion("sun");
			shuttleGlassR = atlas.findRegion("shuttleGlass");
			spaceShuttleR = atlas.findRegion("spaceShuttle");
			
			Tools.loadArray(atlas, planetR, "planet");
			
			planetThrowS = manager.get("games/planets/planetThrow.mp3", Sound.class);
	       	for(int i = 0; i < 4; ++i)
	       		planetFitS[i] = manager.get("games/planets/planetFit" + i + ".mp3", Sound.class);

			loadingAssets = false;
			
			g.pet.setSize(.38f);
		}
	}
    
    @Override
    public void draw(){
    	b.setProjectionMatrix(cam.combined);
    	b.begin();
		b.disableBlending();
		// The background is drawn with blending off, as an opaque base layer.
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		b.draw(spaceShuttleR, 320, -4);
		g.pet.draw(397, 24, delta);
		b.draw(shuttleGlassR, 347, 10);
	
		// The sun uses the first planet's scale, so it shrinks and regrows with the planets
		// between levels.
		if(planets.size > 0)
			b.draw(sunR, 240f - a.w(sunR) / 2, 473f - a.h(sunR) / 2, a.w(sunR) / 2, a.h(sunR) / 2,
    			a.w(sunR), a.h(sunR), planets.get(0).scale, planets.get(0).scale, sunRot);
    	
    	for(Planet p : planets)
    		p.draw();
    	
    	drawDefaultUI();
    	
    	drawInstructions();
    	b.end();
		// Called after end because drawGameOver opens its own batch.
		drawGameOver();
    }
    

    
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
    	
    	b.draw(a.scoreR, 11, 570);
    	a.font.getData().setScale(.4f);
    	a.font.setColor(Color.WHITE);
    	a.font.draw(b, score + "(" + record + ")", 50, 602);
    	
	}
    
    void drawInstructions(){
		// The card is drawn at a scale equal to its alpha, so it grows while it fades in, over a
		// black overlay of up to 70%.
		if(instrAlpha == 0)
			return;
		m.drawOverlay(Color.BLACK, instrAlpha * .7f);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245f - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
    			a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	@Override
	public void dispose(){
		manager.clear();
	}
	
	/**
	 * The record is written to preferences only when beaten.
	 */
	public void gameOver(){
		if(score > record){
			record = score;
			prefs.putInteger("planetRecord", record);
		}
		gameOver = true;
		transition.start(0);
	}
    
	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}		
	}
	
	/**
	 * Runs when the game-over transition finishes and restarts from level 0 with score 0.
	 */
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int status){
			reset();
			nextLevel();
		}
	};
	
	Transition transition;
    
    /**
     * Reads the outer game's delta, orbit direction, speed, counters and level directly.
     */
    class Planet {
    	
    	Vector2 pos;
    	Circle bounds;
    	float rotation;
    	int type;
    	int index;
    	float deg;
    	boolean inOrbit;
    	boolean launched;

    	float scale, targetScale;
    	
    	boolean resetGame;
    	
    	/**
    	 * Orbit radius around the sun centre (240, 471), queue spacing and collision radius.
    	 */
    	static final float dstToSun = 195;
    	static final float planetDst = 45;
    	static final float planetRad = 18;
    	
    	// a deg of -1 puts the planet in the launch queue instead of the orbit
    	Planet(float deg, int index){
    		pos = new Vector2();
    		bounds = new Circle();
    		type = gen.nextInt(6);
    		// Queued planet n starts at y = -80 - 45n and climbs to its slot; deg -90 is the
    		// bottom of the orbit, where it will join.
    		if(deg == -1){
    			this.index = index;
    			this.deg = -90;
    			pos.x = 240;
        		pos.y = -80 - index * planetDst;
    		}else{
    			inOrbit = true;
    			this.deg = deg;
    			planetsInOrbit++;
    		}
    	}
    	
    	void update(float delta){
    		scale();
    		move();
    		
    		bounds.set(pos.x, pos.y, planetRad);
    		rotation += delta * 50 * orbitDir;
    	}
    	
    	/**
    	 * Shrinking runs at 1 per second; reaching 0 raises the level, capped at 4, and flags the
    	 * rebuild. Growing runs at 2 per second and is clamped at 1.
    	 */
    	void scale(){
    		if(scale > targetScale)
    			if((scale -= delta * 1) <= 0){
    				if(level < 4)
    					level++;
    				resetGame = true;
    			}
    		if(scale < targetScale)
    			if((scale += delta * 1 * 2) >= 1)
    				scale = 1;
    	}
    	
    	void move(){
    		if(inOrbit){
    			deg += delta * orbitSpd;
    			pos.x = dstToSun * MathUtils.cosDeg(deg) + 240;
        		pos.y = dstToSun * MathUtils.sinDeg(deg) + 471;
    		}else
    			if(!launched){
    				// Queue slot n rests at y = 114 - 45n; slot 0 is at 114, slot 1 at 69.
    				if(pos.y < 114 - planetDst * index)
		    			if((pos.y += delta * 360) >= 114 - planetDst * index)
		    				pos.y = 114 - planetDst * index;
    			}else{
    				// A launched planet rises at 640 pixels per second and stops at 275, about 471
    				// - 195, so it joins the orbit at its bottom point, matching deg -90.
    				if((pos.y += delta * 640) >= 275){
    					g.playSound(planetFitS[gen.nextInt(4)], .5f);
    					pos.y = 275;
    					inOrbit = true;
    					planetsInOrbit++;
    					score++;
    					g.addCoins(1);
    					// Once every queued planet has joined the initial ones, all planets start
    					// shrinking, which ends the level.
    					if(planetsInOrbit == initOrbitPlanets + planetsToFire)
    						planetScale(0);
    				}
    			}
    	}
    	
    	void launch(){
    		launched = true;
    		g.playSound(planetThrowS, .3f);
    		// Moves each remaining queued planet up one slot, 45 pixels; this planet is already
    		// marked launched, so it is skipped.
    		for(int i = planets.size - 1; i >= 0; --i){
    			Planet p = planets.get(i);
    			if(!p.launched && !p.inOrbit)
    				--p.index;
    		}
    	}
    	
    	void draw(){
    		// Centred on pos, then scaled and rotated about its own centre.
    		b.draw(planetR[type], pos.x - a.w(planetR[type]) / 2, pos.y - a.h(planetR[type]) / 2,
    				a.w(planetR[type]) / 2, a.h(planetR[type]) / 2, a.w(planetR[type]),
    				a.h(planetR[type]), scale, scale, rotation);
    	}
    }
}
