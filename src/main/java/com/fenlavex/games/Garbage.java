/*
 * Runs a portrait sorting mini-game: five columns of slots scroll downward at a speed that grows
 * with time played, trash items spawn in the top row, and the player drags them between slots so
 * each one drops into the can whose index equals its type. load queues the assets, and
 * updateAssets polls them each frame; once they are ready it calls reset, which rebuilds the slot
 * grid. update freezes play while the instructions, their fade, the game-over state or the
 * transition are showing, and it grows the beams before the slots start moving. A wrong can calls
 * gameOver, whose transition listener calls reset to start a new round.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Random;

public class Garbage extends AppHandler
{
	static final int WIDTH = 480,HEIGHT = 800,SLOTS_PER_COLUMN = 11,MUSIC = 2;
	/**
	 * Half of the 85-unit slot side, used to place trash at the centre of its slot.
	 */
	static final float SLOT_HALF_WIDTH = 42.5f;
	static final boolean PORTRAIT = true;
	static final String folder = "garbage";

	Random gen = new Random();
	float delta,x,y,slotSpeed,timePlayed,instrAlpha,beamScale;
	boolean gameOver,isTouched,justTouched,instructions,playedBeamSound;
	TextureRegion backgroundR,instructionsR;
	TextureRegion[] trashR = new TextureRegion[5],
	trashCanR = new TextureRegion[5],
	trashCanBkR = new TextureRegion[5],
	trashCanLidR = new TextureRegion[5],
	beamR = new TextureRegion[5];
	Sound trashS[] = new Sound[3],laserS;
	Circle playCirc = new Circle(312,245,60),
		closeCirc = new Circle(168,245,60),
		exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	/**
	 * For each column, the slot placed most recently, which is the top of that column's stack;
	 * changePosition stacks the next slot 85 units above it.
	 */
	Slot[] lastChangedSlot = new Slot[5];
	Array<Slot> slots;
	Array<Trash> trash = new Array<Trash>();

	TrashCan[] trashCan = new TrashCan[5];

	/**
	 * Runs when the game-over transition finishes, so a new round starts without leaving the game.
	 */
	TransitionListener listener = new TransitionListener()
	{
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	
	AssetManager manager;
	ShapeRenderer debug;
	OrthographicCamera cam;
	Transition transition;

	
	public Garbage(Game game)
	{
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false,WIDTH,HEIGHT);
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		slots = new Array<Slot>();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		for(int i = 0; i < 5; i++)
		{
			trashCan[i] = new TrashCan(i);
		}
	}
	
	/**
	 * Fades the instructions in or out at 0.8 per second, so a full fade takes 1.25 seconds. Taps
	 * count only once alpha reaches 0.95, which ignores touches during most of the fade.
	 */
	void updateInstructions()
	{
		if(instructions && instrAlpha < 1)
		{
			instrAlpha += delta*0.8f;
			if(instrAlpha > 1) instrAlpha = 1f;
		}
		if(!instructions && instrAlpha > 0)
		{
			instrAlpha -= delta*0.8f;
			if(instrAlpha < 0) instrAlpha = 0f;
		}
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x,y)) instructions = false;
			else if(closeCirc.contains(x,y)) {
				leave();
			}
		}
	}

	@Override
	public void leave()
	{
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}


	/**
	 * Nulling lastChangedSlot first makes the rebuilt columns start again from y 20 instead of
	 * stacking above the old slots.
	 */
	void reset()
	{
		timePlayed = 0;
		for(int i = 0; i < lastChangedSlot.length; i++) lastChangedSlot[i] = null;
		beamScale = 0;
		slots.clear();
		trash.clear();
		playedBeamSound = false;
		g.coinArray.clear();
		// Rows are the outer loop, so each column gets row 0 at y 20, row 1 at 105 and so on up to
		// row 10 at 870; only that top row can spawn trash here.
		for(int i = 0; i < SLOTS_PER_COLUMN; i++)
		{
			for(int j = 0; j < 5; j++)
			{
				slots.add(new Slot(j,i));
			}
		}
		for(int i = 0; i < 5; i++) {
			trashCan[i].reset();
		}
		gameOver = false;
	}

	@Override
	public void update(float delta)
	{
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		if(loadingAssets)
		{
			updateAssets();
			return;
		}
		transition.update(delta);

		// All play logic stops while any overlay is visible or fading, or while the transition
		// runs. The exit button and instruction handling below still run.
		if(gameOver || instructions || instrAlpha != 0 || transition.active()) {}
		else
		{
			for(int i = 0; i < 5; i++) {
				trashCan[i].update();
			}
			// The beams grow from 0 to full height in one second of play before any slot moves.
			// The laser sound plays once per round.
			if(beamScale < 1)
			{
				if(!playedBeamSound) {
					playedBeamSound = true;
					g.playSound(laserS, 1);
				}
				beamScale += delta;
			}
			else
			{
				timePlayed += delta;
				// Starts at 55 units per second and reaches the cap of 125 after 126 seconds of
				// play.
				slotSpeed = Math.min(timePlayed/1.8f,70)+55;//slowly increase speed with time played
				for(Slot slot : slots)
				{
					slot.update();
				}
				// The list is walked backwards so that removeIndex does not shift items that have
				// not been visited yet.
				for(int i = trash.size-1; i >=0; i--)
				{
					Trash trash = this.trash.get(i);
					trash.update();
					if(!trash.active) this.trash.removeIndex(i);
				}
			}
		}
		if(justTouched && exitCirc.contains(x,y) && !instructions) leave();
		updateInstructions();
	}

	@Override
	public void load()
	{
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;
		// Each can loads its own smoke effect file, indexed by column, with images looked up in
		// the particles folder.
		for(int i = 0; i < 5; i++) trashCan[i].smoke.load(Gdx.files.internal("particles/"+folder+i),Gdx.files.internal("particles"));
		loadAssets();
	}

	private void loadAssets()
	{
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		String dir = "games/"+folder+"/";
		manager.load(dir+"items.atlas",TextureAtlas.class);
		manager.load(dir+"laser.mp3",Sound.class);
		for(int i = 0; i < 3; i++) manager.load(dir+"trash"+i+".mp3",Sound.class);
	}

	private void updateAssets()
	{
		loadingProgress = manager.getProgress();
		// manager.update returns true only once every queued asset has finished, so the regions
		// and sounds are fetched a single time.
		if(manager.update())
		{
			a.loadMusic(Songs.MODERATE);
			String dir = "games/"+folder+"/";
			TextureAtlas ta = manager.get(dir+"items.atlas",TextureAtlas.class);
			backgroundR = ta.findRegion("background");
			instructionsR = ta.findRegion("instructions");
			Tools.loadArray(ta,trashCanBkR,"trashCanBk");
			Tools.loadArray(ta,trashR,"trash");
			Tools.loadArray(ta,trashCanR,"trashCan");
			Tools.loadArray(ta,trashCanLidR,"trashCanLid");
			Tools.loadArray(ta,trashCanLidR,"trashCanLid");
			Tools.loadArray(ta,beamR,"beam");
			for(int i = 0; i < 3; i++) trashS[i] = manager.get(dir+"trash"+i+".mp3",Sound.class);
			laserS = manager.get(dir+"laser.mp3",Sound.class);
			loadingAssets = false;
			reset();
		}
	}

	private void gameOver()
	{
		gameOver = true;
		transition.start(0);
	}


	@Override
	public void dispose()
	{
		for(int i = 0; i < 5; i++) trashCan[i].smoke.dispose();
		manager.clear();
	}

	@Override
	public void draw()
	{
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn without blending; blending is turned back on for the sprites
		// above it.
		b.disableBlending();
			b.draw(backgroundR,0,0);
		b.enableBlending();
		for(int i = 0; i < 5; i++) trashCan[i].drawBehind();
		// Each beam is centred on its column at x 47.5 + 96.25·i, and its height is scaled by
		// beamScale for the growing effect.
		for(int i = 0; i < 5; i++) b.draw(beamR[i],47.5f+96.25f*i-a.w(beamR[i])/2,40,a.w(beamR[i]),a.h(beamR[i])*beamScale);
		for(Trash trash : trash) trash.draw();
		g.renderFlyingCoins();
		// Can fronts are drawn after the trash and coins, so falling items look as if they drop
		// inside the can.
		for(int i = 0; i < 5; i++) trashCan[i].drawFront();
		
		for(int i = 0; i < 5; i++) trashCan[i].drawLid();
		drawDefaultUI();
		drawInstructions();
		b.end();
		// Called after b.end because the transition is drawn first and the game-over text opens
		// its own batch.
		drawGameOver();
	}

	private void drawGameOver()
	{
		transition.draw();
		if(!gameOver) return;
		b.begin();
		a.font.setColor(1,1,1,1);
		a.font.getData().setScale(1);
		a.font.draw(b,"Game\nOver",0,460,WIDTH,Align.center,true);
		b.end();
	}

	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.2f);
		debug.begin(ShapeType.Filled);
			for(Slot slot : slots) debug.rect(slot.bounds.x,slot.bounds.y,slot.bounds.width,slot.bounds.height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void drawDefaultUI()
	{
		float alpha = 1-instrAlpha;
		b.setColor(1,1,1,alpha);
		// At instrAlpha 1 the button is invisible, offset by -150 and scaled 1.5. As the
		// instructions fade it slides into place at scale 1.
		m.drawTexture(a.button_exitR,exitCirc.x-150+150*alpha,exitCirc.y-150+150*alpha,false,false,1+0.5f*instrAlpha,0);
		
		b.setColor(1,1,1,1);
		g.drawCoins(0,272);
	}

	void drawInstructions()
	{
		if(instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK,0.7f*instrAlpha);
		b.setColor(1,1,1,instrAlpha);
			b.draw(instructionsR,245-a.w(instructionsR)/2,200,a.w(instructionsR)/2,a.h(instructionsR)/2,a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
		b.setColor(1,1,1,1);
	}

	/**
	 * One can per column. It holds a squash tween, a smoke effect and a lid that is thrown off
	 * with random motion when play starts.
	 */
	class TrashCan
	{
		int column;
		Tweenable tween;
		ParticleEffect smoke;
		float lidRotSpd,lidX,lidY,lidVelX,lidAcc,lidVelY,lidRotation;
		boolean blownLid,tweening;
		
		TrashCan(int column)
		{
			this.column = column;
			smoke = new ParticleEffect();
			tween = new Tweenable();
		}

		void update()
		{
			smoke.update(delta);
			// The first update after reset launches the lid 70 to 200 units per second left or
			// right, 350 to 500 upward, and spinning either way.
			if(!this.blownLid) {
				this.blownLid = true;
				this.lidVelX = (MathUtils.random(70f,200.0f))*(MathUtils.randomBoolean()?1:-1);
				this.lidVelY = MathUtils.random(350f,500f);
				this.lidRotSpd = MathUtils.random(0.8f,1.5f)*(MathUtils.randomBoolean()?-1:1);
			} else if(lidY > -100) {
				lidRotation += delta*this.lidRotSpd*460;
				lidX += lidVelX*delta;
				lidY += lidVelY*delta;
				// Gravity of 600 units per second squared. The lid stops moving, and drawLid stops
				// drawing it, once lidY falls to -100.
				lidVelY -= delta*50*12;
			}
		}

		void reset() {
			this.blownLid = false;
			this.lidRotation = 0.0f;
			// Puts the lid back, centred on the column, at the can's top, and arms it to be thrown
			// again.
			this.lidX = this.column*96.25f+47.5f-a.w(trashCanLidR[this.column])/2;
			this.lidY = 90;
			this.smoke.setPosition(this.column*96.25f+47.5f-24,90);
		}
		
		/**
		 * Receives the type of the trash that fell in. A match with this can's column gives 3
		 * coins, a trash sound and three flying coins; any other type ends the game.
		 */
		void collectedItem(int col) {
			if(col == this.column) {
				g.addCoins(3);
				g.playSound(trashS[MathUtils.random(2)],1);
				for(int i = 0; i < 3; i++) g.coinArray.add(new Coin(g,this.column*96.25f+47.5f,92));
				g.playSound(a.coinS);
			}
			else gameOver();
			// The squash still plays after a mismatch. It is not restarted while the previous one
			// is running.
			if(m.tweenManager.containsTarget(tween)) return;
			// Tweens the value to -0.1 over 0.2 seconds and back once. The draws use 1-t and 1+t,
			// so the can widens to 1.1 and flattens to 0.9.
			Tween.to(tween,0,0.2f).ease(TweenEquations.easeInOutSine).target(-0.1f).repeatYoyo(1,0).start(m.tweenManager);
		}

		void drawBehind(){
			// The back part also drops by 70·t, which is 7 units at the deepest squash.
			b.draw(trashCanBkR[column],this.column*96.25f+47.5f-a.w(trashCanBkR[this.column])/2,92+tween.getX()*70,a.w(trashCanBkR[this.column])/2,0,a.w(trashCanBkR[this.column]),a.h(trashCanBkR[this.column]),1-tween.getX(),1+tween.getX(),0);
			if(this.blownLid) smoke.draw(b);
		}

		void drawFront(){ b.draw(trashCanR[column],this.column*96.25f+47.5f-a.w(trashCanR[this.column])/2,37,a.w(trashCanR[this.column])/2,0,a.w(trashCanR[this.column]),a.h(trashCanR[this.column]),1-tween.getX(),1+tween.getX(),0); }
		void drawLid() {
			if(this.lidY > -100) b.draw(trashCanLidR[this.column],this.lidX,this.lidY,a.w(trashCanLidR[this.column])/2,a.h(trashCanLidR[this.column])/2,a.w(trashCanLidR[this.column]),a.h(trashCanLidR[this.column]),1-tween.getX(),1+tween.getX(),this.lidRotation);
		}
	}

	class Slot
	{
		static final float yLimit = 20;
		Trash trashOnSlot;
		Rectangle bounds = new Rectangle();
		int column;

		Slot(int column,int row)
		{
			this.column = column;
			changePosition(row);
		}

		/**
		 * Moves this slot 85 units above the column's current top slot, or to y 20 for an empty
		 * column, then makes it the new top.
		 */
		void changePosition(int row)
		{
			float distanceAboveLastSlot = 20f; //y of the lowest slot when the column has none yet
			if(lastChangedSlot[this.column] != null)
			{
				distanceAboveLastSlot = lastChangedSlot[this.column].bounds.y+85;
			}
			bounds.set(5+96.25f*this.column,distanceAboveLastSlot,85,85);
			lastChangedSlot[this.column] = this;
			// A spawn always happens while fewer than 2 items exist. Otherwise the chance grows
			// from 0.05 to a cap of 0.23, reached after 57.6 seconds of play.
			if((trash.size < 2 || MathUtils.randomBoolean(Math.min(timePlayed/320f,0.18f)+0.05f))
					&& trashOnSlot == null && row == SLOTS_PER_COLUMN-1)
			{
				trashOnSlot = new Trash(this);
				trash.add(trashOnSlot);
			}
		}

		void update()
		{
			// A slot at or below y 20 is recycled to the top of its column before it moves, so
			// every recycled slot gets a spawn check.
			if(bounds.y <= Slot.yLimit) changePosition(SLOTS_PER_COLUMN-1);
			bounds.y -= slotSpeed*delta;
		}
	}

	class Trash
	{
		int type;
		Slot slot;
		DragableObject dragable;
		/**
		 * On release, the item moves to the first slot containing the drop point. If no slot
		 * contains it, the item keeps its slot.
		 */
		DragableListener listener = new DragableListener()
		{
			@Override
			public void releasedObject(float x,float y) {
				for(Slot slot : slots)
				{
					if(slot.bounds.contains(x,y)) {
						setNewSlot(slot);
						break;
					}
				}
			}
		};
		float scale;
		boolean falling,active;

		Trash(Slot spawnSlot)
		{
			slot = spawnSlot;
			type = MathUtils.random(0,4);
			active = true;
			dragable = new DragableObject(g,slot.bounds.x+SLOT_HALF_WIDTH,slot.bounds.y+SLOT_HALF_WIDTH);
			dragable.setReturnSpeed(800);
			dragable.setListener(listener);
			scale = 1;
		}

		/**
		 * When the target slot is occupied, the two items swap slots; otherwise the old slot is
		 * left empty.
		 */
		void setNewSlot(Slot newSlot) {
			Slot lastSlot = slot;
			if(newSlot.trashOnSlot != null )
			{ //swap trash between slots
				newSlot.trashOnSlot.slot = lastSlot;
				lastSlot.trashOnSlot = newSlot.trashOnSlot;
			}
			else lastSlot.trashOnSlot = null; //remove from last slot
			slot = newSlot;
			newSlot.trashOnSlot = this;
			
		}

		void update()
		{
			// Keeps the return speed above the slot speed so an item sliding back can catch its
			// moving slot.
			dragable.setMinReturnSpeed(slotSpeed+30);
			if(falling)
			{
				// The item shrinks to nothing in 0.25 seconds while it heads toward y 0.
				scale -= delta*4;
				if(scale < 0) scale = 0;
				dragable.setOrig(dragable.getX(),0);
				if(dragable.getY() <= 80 || scale == 0)
				{
					dragable.setPosition(dragable.getX(),70);
					// The can is picked from x: x 300 gives floor(3.125) = 3, and the result is
					// clamped to 0 to 4.
					trashCan[MathUtils.clamp(MathUtils.floor(dragable.getX()/96f),0,4)].collectedItem(type);
					active = false;
				}
			}
			else
			{
				if(!dragable.draging())
				{
					// An item that is not being dragged keeps tracking its slot's centre as the
					// slot moves.
					dragable.setOrig(slot.bounds.x+SLOT_HALF_WIDTH,slot.bounds.y+SLOT_HALF_WIDTH);
					// Below y 136 the item leaves its slot and starts falling, which frees the
					// slot for new trash.
					if(dragable.getY() < 136)
					{
						dragable.setReturnSpeed(400);
						falling = true;
						slot.trashOnSlot = null;
					}
				}
				
				if(justTouched && slot.bounds.contains(x,y)) dragable.startDraging();
			}
			// Touch y is clamped at 106, so a dragged item cannot be pulled down into the cans.
			dragable.update(delta,x,Math.max(y,106),isTouched);
		}

		void draw()
		{
			dragable.draw(trashR[type],scale,0);
		}
	}
}
