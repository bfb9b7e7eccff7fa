/*
 * Runs the lottery-wheel screen. load() queues atlases and sounds on this screen's own
 * AssetManager. update() then polls updateAssets() until loading finishes, which builds the Spine
 * wheel and attaches an event listener. After that, update() keeps the spin sound looping,
 * advances the wheel and coin effects, and handles the exit and start-button taps. stopWheel()
 * picks a random prize, starts its win animation and applies most rewards at once. The listener
 * reacts to animation events with sounds, pet reactions and the coin payout. dispose() stops the
 * loop and clears the assets.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

public class InsideTent extends AppHandler{
	
	static final String Folder = "main_room/workout/insideTent/";
	
	SpineObject lotteryWheel;
	/**
	 * Set by stopWheel and cleared by load; while false and sound is on, update keeps the spin
	 * loop running.
	 */
	boolean stoppedWheel;
	
	TextureRegion backgroundR, buttonR, button_downR;
	Circle exitCirc = new Circle(450f, 652f, 35f), 
			startButtonBounds = new Circle(240f, 70f, 50f);
	
	//Audio
	Sound buttonS, wheelSpinS, winS;
	
	//Prizes
	static final int PRIZE_CARD = 0, PRIZE_PIZZA = 1, PRIZE_STICKER = 2, PRIZE_CHEESE = 3, PRIZE_XP = 4, PRIZE_COINS = 5;
	Bone prizeBone;
	CoinManager coinManager;
	Sound[] wheelSingleS = new Sound[5];
	/**
	 * -1 means no loop id is held; update starts the loop only when it is -1, and both the
	 * stop_loop_sfx event and dispose reset it.
	 */
	long wheelSpinL = -1;
	
	public InsideTent(Game game) {
		super(game);
		coinManager = new CoinManager(game);
		manager = new AssetManager();
	}

	@Override
	public void update(float d) {
		delta = d;
		//Set touch vars
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x; y = m.y;
		
		// Until updateAssets finishes, lotteryWheel is still null, so nothing below may run.
		if(loadingAssets){
			updateAssets(); return;
		}
		if(g.soundOn && wheelSpinL == -1 && !stoppedWheel){
			wheelSpinL = wheelSpinS.loop(0.6f, 0.6f, 0);
		}
		
		lotteryWheel.update(delta);
		coinManager.update(delta);
		updatePetEyeMovement();
		
		if(justTouched){
			if(exitCirc.contains(x, y)){
				g.playSound(a.hardPressS);
				leave();
			}else if(startButtonBounds.contains(x, y) && g.mainRoom.workoutRoom.lotteryAvailable){
				stopWheel();
			}
		}
	}
	
	private void updatePetEyeMovement(){
		// While the wheel animation runs, the pet stares at (240, 398); once it completes, the
		// eyes follow the touch.
		if(!lotteryWheel.isComplete()){
			g.pet.lookTowardPoint(240, 330 + 68);
		}else g.pet.lookTowardPointOrRandom(x, y);
	}
	
	private void stopWheel(){
		stoppedWheel = true;
		g.playSound(buttonS);
		g.mainRoom.workoutRoom.lotteryAvailable = false;
		g.mainRoom.workoutRoom.lotteryCooldown = 60f * 60 * 24; //1 day
		
		// MathUtils.random(5) returns 0..5 inclusive. A card or sticker roll settles only if more
		// can be obtained; otherwise it rolls again (e.g. a 0 with cards maxed out). The other
		// four prizes always settle, so the loop ends.
		boolean settled = false; //If got prize
		while(!settled){
			switch (MathUtils.random(5)) {
			case PRIZE_CARD:
				if(g.appLoader.cards.canObtainMoreCards()){
					lotteryWheel.setAnimation("win_cards", false);
					g.appLoader.cards.cardsAvailable++;
					settled = true;
				}break;
			case PRIZE_PIZZA:
				lotteryWheel.setAnimation("win_pizza", false);
				g.mainRoom.kitchen.addFood(0, 8);
				settled = true;
				break;
			case PRIZE_STICKER:
				if(g.appLoader.stickers.canObtainMoreStickers()){
					lotteryWheel.setAnimation("win_stickers", false);
					g.appLoader.stickers.stickersAvailable++;
					settled = true;
				}break;
			case PRIZE_CHEESE:
				lotteryWheel.setAnimation("win_cheese", false);
				g.mainRoom.kitchen.addFood(0, 10);
				settled = true;
				break;
			case PRIZE_XP:
				lotteryWheel.setAnimation("win_xp", false);
				g.stats.experience += 200;
				settled = true;
				break;
			case PRIZE_COINS:
				// No coins are added here; they are paid when the animation fires spawn_coins.
				lotteryWheel.setAnimation("win_coins", false);
				settled = true;
				break;
			}
		}
	}

	@Override
	public void load() {
		loadAssets();
		g.app = this;
		// Reset so a new visit restarts the spin loop sound in update.
		stoppedWheel = false;
	}
	
	AssetManager manager;
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(Folder + "items.atlas", TextureAtlas.class);
		manager.load(Folder + "lotteryWheel/skeleton.atlas", TextureAtlas.class);
		manager.load(Folder + "button.mp3", Sound.class);
		manager.load(Folder + "wheelSpin.ogg", Sound.class);
		manager.load(Folder + "win.mp3", Sound.class);
		// Queues wheelSingle0..wheelSingle4, one file per slot of the five-element array.
		for(int i=0;i<wheelSingleS.length;i++) manager.load(Folder + "wheelSingle" + i + ".ogg", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset is ready; until then
		// loadingAssets stays true and update keeps returning early.
		if(!manager.update()) return;
		
		for(int i=0;i<wheelSingleS.length;i++) 
			wheelSingleS[i] = manager.get(Folder + "wheelSingle" + i + ".ogg", Sound.class);
		buttonS = manager.get(Folder + "button.mp3", Sound.class);
		wheelSpinS = manager.get(Folder + "wheelSpin.ogg", Sound.class);
		winS = manager.get(Folder + "win.mp3", Sound.class);
		
		TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);
		backgroundR = atlas.findRegion("background");
		buttonR = atlas.findRegion("button");
		button_downR = atlas.findRegion("button_down");
		
		TextureAtlas wheelAtlas = manager.get(Folder + "lotteryWheel/skeleton.atlas", TextureAtlas.class);
		SkeletonData data = a.createSkeletonData(wheelAtlas, Folder + "lotteryWheel", 1f);
		lotteryWheel = new SpineObject(g, data, "Spin_0", 240, 165);
		
		// Runs before loadingAssets is cleared, so prizeBone and the listener exist before
		// update's main branch first runs.
		onAssetsLoaded();
		loadingAssets = false;
	}
	
	private void onAssetsLoaded(){
		g.mainRoom.workoutRoom.cameFromTent = true;
		g.pet.setSize(0.7f);
		g.pet.setShadowActive(true);
		// Its world position is where the coin effect spawns on spawn_coins.
		prizeBone = lotteryWheel.getSkel().findBone("prize_recieve");
		lotteryWheel.setListener(new SpineListener.Adapter(){
			@Override
			public void onEvent(String eventName) {
				// spawn_coins and spawn_cheese are tested before the generic startsWith("spawn_")
				// branch, so they get their own handling; any other spawn_ event only plays the
				// win reaction.
				if(eventName.equals("spawn_coins")){
					startWinAnimation();
					g.addCoins(200);
					coinManager.addCoins(20, prizeBone.getWorldX(), prizeBone.getWorldY());
				}else if(eventName.equals("spawn_cheese")){
					g.pet.spine.setAnimation("sad_special1", false);
					g.pet.addIdle();
					g.playSound(a.openGiftS);
				}else if(eventName.equals("stop_loop_sfx")){
					wheelSpinS.stop();
					wheelSpinL = -1;
				}else if(eventName.startsWith("spawn_")){
					startWinAnimation();
				}else if(eventName.equals("spin")){
					// Picks an index from 0 to length-1, playing one of the five single-click
					// sounds.
					g.playSound(wheelSingleS[MathUtils.random(wheelSingleS.length - 1)]);
				}
			}
		});
	}
	
	private void startWinAnimation(){
		g.pet.spine.setAnimation("glad_special3", false);
		// Queued after glad_special3, then addIdle returns the pet to idle.
		g.pet.spine.addAnimation("glad_poked2", false);
		g.pet.addIdle();
		g.playSound(winS);
	}

	@Override
	public void dispose() {
		// Stops the loop so it does not keep playing after leaving; clear() unloads everything
		// this manager loaded, so load must reload before the next visit.
		wheelSpinS.stop(); wheelSpinL = -1;
		manager.clear(); lotteryWheel = null;
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		b.begin();
		
		// The background is drawn first with blending off; blending is restored for the layered
		// wheel, coins, pet and buttons.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		lotteryWheel.draw();
		coinManager.draw();
		g.pet.draw(90, 110, delta);
		
		// The pressed image shows once the lottery is used. The x subtracts half the region width
		// to centre on the circle; the y is 70 - 35 = 35.
		b.draw(g.mainRoom.workoutRoom.lotteryAvailable ? buttonR : button_downR, 
				(startButtonBounds.x - a.w(buttonR) / 2f), startButtonBounds.y - 35);
		
		g.drawCoins(0, COIN_PORTRAIT_Y);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		b.end();
	}

}
