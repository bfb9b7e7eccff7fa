/*
 * Shows a drum-kit room where touching one of eight polygon areas plays that drum's sound and
 * briefly enlarges its sprite. Drum touches come from a GestureDetector that load installs as the
 * input processor. Its listener only queues drum indexes, and update plays and then clears the
 * queue each frame. The exit button instead uses the shared per-frame touch state. load sets the
 * music target volume to 0, and leave and dispose both remove the input processor and set the
 * volume back to 0.2.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.Tools;

public class Drums extends AppHandler {

	TextureAtlas atlas;
	
	boolean isTouched, justTouched;
	
	float x, y, delta;
	
	TextureRegion bassR, hihatR, hihatStandR, snareR;
	TextureRegion[] cymbalR = new TextureRegion[2], cymbalStandR = new TextureRegion[2], tomR = new TextureRegion[3];
	TextureRegion backgroundR;
	
	/**
	 * Sound slots are not in drum-constant order; playSound maps each drum to its slot, e.g. HIHAT
	 * plays slot 7.
	 */
	Sound[] sound = new Sound[8];
	/**
	 * Indexed by the drum constants; 1 is resting size.
	 */
	float[] drumScale = {1, 1, 1, 1, 1, 1, 1, 1};
	
	Circle exitCirc = new Circle(770f, 450f, 35);

	final static int BASS = 0, HIHAT = 1, SNARE = 2, TOM0 = 3, TOM1 = 4, TOM2 = 5, CYMBAL0 = 6, CYMBAL1 = 7;
	
	/**
	 * Hit areas in 800×480 game coordinates, each given as vertex pairs in order around its
	 * outline.
	 */
	Polygon[] drumPoly = new Polygon[8];	
	
	public Drums(Game game) {
		super(game);
		
		for(int i = 0; i < drumPoly.length; i++) {
			drumPoly[i] = new Polygon();
		}
		
		drumPoly[SNARE].setVertices(new float[] {158, 0, 283, 0, 309, 22, 321, 67, 290, 142, 239, 164, 150, 138, 120, 78});
		drumPoly[BASS].setVertices(new float[] {301, 84, 352, 20, 439, 17, 486, 65, 498, 122, 487, 172, 398, 199, 311, 169, 300, 114});
		drumPoly[HIHAT].setVertices(new float[] {78, 184, 175, 172, 251, 207, 251, 260, 168, 278, 89, 247, 70, 227});
		drumPoly[CYMBAL0].setVertices(new float[] {189, 291, 262, 306, 301, 349, 276, 398, 178, 413, 102, 372, 105, 321});
		drumPoly[TOM0].setVertices(new float[] {333, 199, 393, 226, 400, 251, 383, 318, 351, 336, 292, 322, 266, 286, 284, 218});
		drumPoly[TOM1].setVertices(new float[] {451, 201, 512, 208, 521, 228, 539, 284, 510, 322, 452, 335, 415, 315, 403, 244, 428, 211});
		drumPoly[CYMBAL1].setVertices(new float[] {618, 253, 708, 281, 725, 339, 658, 399, 575, 407, 512, 369, 508, 334, 541, 280, 577, 263});
		drumPoly[TOM2].setVertices(new float[] {495, 0, 644, 0, 705, 118, 651, 182, 563, 201, 514, 165, 475, 43});
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		
		// Shrinks by 1 per second, so the 1.1 pulse from playSound settles back to 1 in 0.1 s.
		for(int i = 0; i < drumPoly.length; i++) {
			if(drumScale[i] > 1) {
				drumScale[i] -= delta;
				if(drumScale[i] < 1) drumScale[i] = 1;
			}
		}
		
		if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		
		if(justTouched && exitCirc.contains(x, y)) {
			leave();
		}
		
		// Sounds are played here rather than in the listener, and the queue is emptied after
		// playback.
		for(int i : queue) {
			playSound(i);
		}
		queue.clear();
	}
	
	/**
	 * Filled by touchDown. Because of the size < 2 check, no more than two hits wait at once
	 * between updates, including two from one touch on overlapping polygons.
	 */
	Array<Integer> queue = new Array<Integer>();
	GestureAdapter adapter = new GestureAdapter() {
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			// Converts screen pixels, with y pointing down, into game coordinates with y pointing
			// up, using the Tools scale factors.
			x *= Tools.Sx;
			y = (Gdx.graphics.getHeight() - y) * Tools.Sy;
			
			for(int i = 0; i < drumPoly.length; i++) {
				if(drumPoly[i].contains(x, y) && queue.size < 2) {
					queue.add(i);
				}
			}
			
			// Returning false leaves the event unconsumed, so the detector goes on with its own
			// gesture handling.
			return false;
		}
	};
	GestureDetector detector = new GestureDetector(adapter);
	
	private void playSound(int index) {
		// Starts the pulse that update decays.
		drumScale[index] = 1.1f;
		switch(index) {
			case BASS:
				sound[0].play();
				break;
			case HIHAT:
				sound[7].play();
				break;
			case SNARE:
				sound[1].play();
				break;
			case TOM0:
				sound[4].play();
				break;
			case TOM1:
				sound[3].play();
				break;
			case TOM2:
				sound[2].play();
				break;
			case CYMBAL0:
				sound[5].play();
				break;
			case CYMBAL1:
				sound[6].play();
				break;
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		g.app = this;
		
		loadTextures();
		
		// The detector replaces any input processor that was set before.
		Gdx.input.setInputProcessor(detector);
		Main.TARGET_MUSIC_VOL = 0;
	}

	private void loadTextures() {
		// The atlas and sounds are loaded blocking, inside load, not through an AssetManager.
		atlas = new TextureAtlas(Gdx.files.internal("rooms/drums/items.atlas"));
		
		for(int i = 0; i < sound.length; i++) {
			// Expects files drumSound0.mp3 to drumSound7.mp3.
			sound[i] = Gdx.audio.newSound(Gdx.files.internal("rooms/drums/sounds/drumSound" + i + ".mp3"));
		}
		
		backgroundR = atlas.findRegion("background");
		bassR = atlas.findRegion("bass");
		hihatR = atlas.findRegion("hihat");
		hihatStandR = atlas.findRegion("hihatStand");
		snareR = atlas.findRegion("snare");
		
		Tools.loadArray(atlas, cymbalR, "cymbal");
		Tools.loadArray(atlas, cymbalStandR, "cymbalStand");
		Tools.loadArray(atlas, tomR, "tom");
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		Main.TARGET_MUSIC_VOL = 0.2f;
		atlas.dispose();
		for(int i = 0; i < sound.length; i++) {
			sound[i].dispose();
		}
	}

	@Override
	public void leave() {
		// Returns to the app loader itself as the next app.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
		Gdx.input.setInputProcessor(null);
		Main.TARGET_MUSIC_VOL = 0.2f;
	}

	@Override
	public void draw() {
		b.begin();
		
		b.disableBlending();
		
		b.draw(backgroundR, 0, 0, 800, 480);
		
		b.enableBlending();
		
		// Stands are drawn before their drums so the drums overlap them; each drum uses its own
		// drumScale slot, e.g. tomR[2] uses slot 5 (TOM2).
		m.drawTexture(cymbalStandR[0], 225, 182, false, false, 1, 0);
		m.drawTexture(cymbalStandR[1], 599, 200, false, false, 1, 0);
		m.drawTexture(bassR, 401, 127, false, false, drumScale[0], 0);
		m.drawTexture(hihatStandR, 165, 172, false, false, 1, 0);
		m.drawTexture(hihatR, 164, 227, false, false, drumScale[1], 0);
		m.drawTexture(snareR, 220, 72, false, false, drumScale[2], 0);
		m.drawTexture(tomR[0], 333, 267, false, false, drumScale[3], 0);
		m.drawTexture(tomR[1], 471, 267, false, false, drumScale[4], 0);
		m.drawTexture(cymbalR[0], 199, 352, false, false, drumScale[6], 0);
		m.drawTexture(cymbalR[1], 617, 330, false, false, drumScale[7], 0);
		m.drawTexture(tomR[2], 590, 80, false, false, drumScale[5], 0);
		
		exitCirc.setPosition(770f, 450f);
		// Offsets by half the image size so that the exit circle's centre is the image centre.
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2f, exitCirc.y - a.h(a.button_exitR)/2f);

		b.end();
	}
	
	ShapeRenderer debug = m.shapeRenderer;
	/**
	 * Outlines every hit polygon in translucent red. Polygons with two or fewer vertex values are
	 * skipped because they have no outline to draw.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Line);
        for(int i = 0; i < drumPoly.length; i++) {
        	if(drumPoly[i].getVertices().length > 2) debug.polygon(drumPoly[i].getVertices());
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
	}

}
