/*
 * Runs the bathroom scene: load() builds the interior textures, the toilet and washer skeletons,
 * the item regions and the sounds, and dispose() releases them, so load() must run before update()
 * or draw(). Each frame update() copies the input, then advances the washer, cleaning tools, mini
 * pet, pet, toilet jump and muckle. After that a tap goes only to the first hotspot that contains
 * it. The x value of toiletTween (0 on the floor, 1 seated) controls how the pet and the cleaning
 * react. clothesAlpha, washerInitiated and washerActive together step through the washer cycle.
 * draw() paints back to front and also advances the bubbles and shower drops.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.RoomHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.TutorialManager;
import com.fenlavex.utils.Tweenable;

public class Bathroom extends RoomHandler
{
	/**
	 * Indexed by the slot constants below; the default branch of loadTexture appends the chosen
	 * interior number and ".png", so WALL with choice 2 loads "main_room/bathroom/wall/wall2.png",
	 * while the two "spine" entries are never read because TOILET and WASHER take their own
	 * branches.
	 */
	public static String[] texturePath = {"main_room/bathroom/wall/wall",
			"main_room/bathroom/floor/floor",
			"main_room/bathroom/window/window",
			"main_room/bathroom/carpet/carpet",
			"spine", 
			"spine"};

	static final String Folder = "main_room/bathroom/";
	static final String savePrep = "bathroom_";

	public static final int WALL = 0;
	public static final int FLOOR = 1;
	public static final int WINDOW = 2;
	public static final int CARPET = 3;
	public static final int TOILET = 4;
	public static final int WASHER = 5;
	/**
	 * Interior lists every slot loaded by load(); SpineInterior marks the slots drawn as skeletons
	 * rather than textures.
	 */
	public static final int[] Interior = new int[] {WALL, FLOOR, WINDOW, CARPET, TOILET, WASHER};
	public static final int[] SpineInterior = new int[] {TOILET, WASHER};

	TextureRegion bucketR, sinkR, toiletRollR, spongeR;
	TextureRegion[] showerR;
	DragableObject shower, sponge;
	SpineObject toilet, muckle, washer, screwDriver;
	TextureAtlas washerA, toiletA, itemsA, muckleA, screwDriverA;
	Sound tileS, peeS, washerCompleteS, showerS, washingMachineS, soap_bubblesS, toiletFlushS, toiletSeatS;
	
	/**
	 * Frame of showerR to draw, chosen each frame from the shower's height in updateCleaning.
	 */
	int showerId;
	/**
	 * Seconds until the next muckle appearance; the first one comes after 6 seconds, later ones
	 * after 12 to 20.
	 */
	private float muckleT = 6;
	
	/**
	 * One texture per non-skeleton slot, 6 - 2 = 4 entries, addressed through getTextureId.
	 */
	Texture[] interiorT = new Texture[(Interior.length - SpineInterior.length)];
	
	/**
	 * washerInitiated is set by a tap and starts the clothes fade-out; washerActive runs from
	 * startWasher until the washer's "done" event.
	 */
	boolean washerActive, washerInitiated;
	/**
	 * Alpha of the pet's clothes, faded from 1 to 0 before a wash and back to 1 afterwards.
	 */
	float clothesAlpha = 1f;
	/**
	 * Countdown to the automatic jump off the toilet; 0 means no return is pending.
	 */
	float jumpBackT;

	float bubbleT;
	float bucketBubbleT, spawnShowerDropT;
	/**
	 * Seconds until the next idle flush animation of the toilet.
	 */
	float toiletY, toiletX, toiletSize, toiletSpecialT = 30;

	boolean onToilet;
	
	Array<Bubble> bubbles;
	Array<StaticBubble> staticBubbles;
	Array<ShowerDrop> showerDrops;
	
	/**
	 * Its x value runs from 0 (pet on the floor) to 1 (pet on the seat), so one number drives
	 * position, size and input gating.
	 */
	Tweenable toiletTween;
	/**
	 * Caps only the rising bubbles made by the sponge; bucket bubbles are added without a limit.
	 */
	protected static final int MAX_BUBBLES = 40;

	/**
	 * -1 means the looping sound is not playing; any other value is the id returned by loop().
	 */
	long spongeSound = -1;
	long showerSound = -1;
	
	/**
	 * Tap hotspots in screen coordinates; the sponge and shower circles also give the tools'
	 * resting spots.
	 */
	Circle miniPetBounds, spongeBounds, showerBounds, toolBounds;
	Rectangle sinkBounds, washerBounds, toiletRect;
	Polygon tileBounds, carpetBounds;
	    
	public Bathroom(final Game g, MainRoom r)
	{
		super(g);
		mainRoom = r;
		roomId = MainRoom.BATHROOM;

		miniPetSpecialT = 25;
		
		bubbles = new Array<Bubble>();
		staticBubbles = new Array<StaticBubble>();
		showerDrops = new Array<ShowerDrop>();
		toiletTween = new Tweenable();
		
		miniPetBounds = new Circle(415, 325, 40);
		spongeBounds = new Circle(96, 171, 45);
		showerBounds = new Circle(240, 632, 50);
		sinkBounds = new Rectangle(0, 261, 70, 242);
		washerBounds = new Rectangle(83, 349, 136, 134);
		toiletRect = new Rectangle(278, 368, 132, 188);
		toolBounds = new Circle(409, 227, 30);
		
		// Outline of the tiled area; taps inside it but on the carpet, the pet or the stat display
		// make no tile sound.
		tileBounds = new Polygon(new float[]{0, 0, 480, 0, 480, 432, 377, 480, 94, 480, 0, 440});
		carpetBounds = new Polygon(new float[]{78, 142, 391, 141, 327, 297, 135, 298});
		
        sponge = new DragableObject(g, spongeBounds.x, spongeBounds.y);
        shower = new DragableObject(g, showerBounds.x, showerBounds.y);

		// Three shower frames, filled in load() and picked by showerId.
		showerR = new TextureRegion[3];	
	}
	@Override
	public void update()
	{
		// Input is copied once so every sub-update in this frame sees the same touch state.
		delta = g.delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		
		mainRoom.tutorialManager.update();

		// Helpers run before the tap dispatch below, so a tap on the toilet can start a sponge
		// drag in updateCleaning and then cancel it in the same frame.
		updateWasher();
		updateCleaning();
		updateMiniPet();
		updatePet();
		mainRoom.updateRandomEvents();
		screwDriver.update(delta);
        updateToilet();
		washer.update(delta);
		muckle.update(delta);
		
		updateToiletJump();
		updateMuckle();
		
		// The else-if chain lets only the first matching hotspot react; the washer and toilet
		// ignore taps that also hit the pet.
		if (justTouched)
		{
			// A wash starts only with fully visible clothes and with no earlier cycle still
			// running, fade-back included.
			if (washerBounds.contains(x, y) && clothesAlpha == 1f && !washerActive() && !Pet.BOUNDS.contains(x, y))
			{
				washerInitiated = true;
				g.playSound(a.softPressS);
			}
			else if (toiletRect.contains(x, y) && !Pet.BOUNDS.contains(x, y) && toiletTween.getX() == 0)
			{
				// Jumping is allowed only from the floor; the pet's bubbles are removed and both
				// tools are dropped because the pet leaves its cleaning spot.
				g.mainRoom.tutorialManager.onPressedItem(TutorialManager.BATHROOM_TOILET);
				performToiletJump();
				staticBubbles.clear();
				sponge.draging = false;
				shower.draging = false;
			}
			else if (miniPetBounds.contains(x, y))
			{
				// A poke brings the next special animation to at most 3 seconds away.
				if (miniPetSpecialT < 3)
					miniPetSpecialT = 3;
				mainRoom.miniPet.setAnimation("poke_0" + MathUtils.random(1, 3), false);
				mainRoom.miniPet.addAnimation("Idle_01", true);
			}
			else if (toolBounds.contains(x, y))
			{
				g.playSound(a.softPressS);
				g.openShop();
				mainRoom.tutorialManager.onPressedItem(TutorialManager.BATHROOM_SETTINGS);
			}
			else if (sinkBounds.contains(x, y))
			{
				g.playSound(a.softPressS);
				// The sink opens the mirror app through the main-to-app transition.
				g.appToLoad = g.bathroomMirror;
				g.appTransition.start(Game.MAIN_TO_APP);
			}
			else if (tileBounds.contains(x, y) && !Pet.BOUNDS.contains(x, y) && !carpetBounds.contains(x, y) && !g.pet.tappedStatBounds())
			{
				// Fallback for taps on the tiles that hit none of the hotspots above.
				g.playSound(tileS, 0.8f);
			}

		}
	}

    private void updateToilet() 
    {
    	// Past 0.8 of the jump the toilet skeleton is not updated, so while the pet sits it stays
    	// on the Idle frame 0 set at landing.
    	if (toiletTween.getX() > 0.8f)
    		return;

        toilet.update(delta);
        
        // The timer keeps falling while another animation plays, so the flush fires as soon as
        // Idle returns, then waits 25 to 50 seconds again.
        if ((toiletSpecialT -= delta) <= 0 && toilet.isAnimationActive("Idle"))
        {
            toiletSpecialT = MathUtils.random(25, 50);
            toilet.setAnimation("Flush", false);
            toilet.addAnimation("Idle", true);
        }
	}

	private void updateToiletJump()
	{
		// The jumpBackT > 0 test keeps the timer from being decremented when no return is pending;
		// reaching 0 starts the jump back down.
		if (jumpBackT > 0 && (jumpBackT -= delta) <= 0)
		{
			performToiletJump();
		}
		float i = toiletTween.getX();
		// Worked example: at i = 0.5 with lvlSize 1 the size is 0.8, x is 42.5 and y is 200 * sin
		// 90 + 222 * 0.5 = 311; at i = 1 the sine term is 0, leaving size 0.6, x 85 and y 222 plus
		// 10 per unit lvlSize is below 1.
		toiletSize = 1f - 0.4f * i;
		toiletX = 85 * i;
		toiletY = (200 * MathUtils.sinDeg(180 * i)) + (222 + (1f-g.pet.lvlSize) * 10) * i;
		// Hygiene rises only while the pet is fully seated.
		if (i == 1f)
		{
			g.stats.modifyStat(Stats.HYGIENE, 0.05f * delta);
		}
	}

	private void performToiletJump()
	{
		float i = toiletTween.getX();
		if (i == 0f)
		{
			g.playSound(a.jumpS[0]);
			g.pet.setIdle();
		}
		// The same tween drives both the jump up and the jump back down. onToilet flips only at
		// COMPLETE, so the target is chosen from the state before the jump.
		Tween.to(toiletTween, 0, 1f)
			.target(onToilet ? 0f : 1f)
			.setCallback(new TweenCallback()
			{
				@Override
				public void onEvent(int type, BaseTween<?> source)
				{
					if (type == TweenCallback.COMPLETE)
					{
						// Toggling only on COMPLETE means a tween killed by resetToilet never
						// changes onToilet.
						onToilet = !onToilet;
						if (onToilet)
						{
							toilet.setAnimation("Idle", true);
							toilet.setAnimationFrame(0);
							g.pet.setAnimation("toilet", false);
							g.pet.addIdle();
							g.playSound(peeS);
							// Schedules the automatic jump back for 0.3 seconds after the
							// glad_toilet animation's length.
							jumpBackT = g.pet.spine.getAnimationDuration("glad_toilet") + 0.3f;
						}
						else
						{
							// Landing on the floor plays the toilet's jump animation and puts the
							// pet back through resetToilet.
							toilet.setAnimation("Jumping", false);
							toilet.addAnimation("Idle", true);
							resetToilet();
						}
					}

				}
			})
			.start(m.tweenManager);

	}
	private void resetToilet()
	{
		// Puts the pet back at its floor spot with its full size and shadow, undoing what
		// updatePet set during the jump.
		g.pet.spine.setSize(g.pet.lvlSize);
		g.pet.spine.setPosition(240, 200);
		g.pet.setShadowAlpha(1);
		// Killing the tween first stops a running jump from finishing later and toggling onToilet
		// again.
		m.tweenManager.killTarget(toiletTween);
		toiletTween.setX(0);
		onToilet = false;
		jumpBackT = 0;
	}

	private void updatePet()
	{
		g.pet.spine.update(delta);
		// While the pet is on the floor and being cleaned (bubbles on it or a tool in hand), it
		// looks at the pointer instead of its normal room behaviour.
		if (toiletTween.getX() == 0 && (staticBubbles.size > 0 || sponge.draging || shower.draging))
		{
			g.pet.lookTowardPointOrRandom(x, y);
		}
		else
		{
			if (toiletTween.getX() > 0)
			{
				// toiletX and toiletY are computed in updateToiletJump, which runs after this
				// method in update(), so the pet uses the previous frame's values.
				g.pet.spine.setPosition(240 + toiletX, 200 + toiletY);
				g.pet.setSize(g.pet.lvlSize * toiletSize);
				// The shadow fades linearly over the first 50 units of height, for example toiletY
				// 25 gives alpha 0.5; above 50 the last value set stays.
				if (toiletY > 0 && toiletY < 50)
					g.pet.setShadowAlpha(1 - (toiletY/50f));
			}
			else
			{
				g.pet.updateRoomInteraction();
			}
		}
	}

	float miniPetSpecialT = 25;
	/**
	 * Specials for the mini pet; random(int) includes its bound, so index 0 to 5 can pick every
	 * entry.
	 */
	String[] ANIMS = {"Singing_01", "Blowing_bubbles", "Singing_with_Soap", "Big_bubble", "Whistling", "Rocking_horse"};
	private void updateMiniPet()
	{
		mainRoom.miniPet.update(delta);
		if ((miniPetSpecialT -= delta) <= 0)
		{
			miniPetSpecialT = MathUtils.random(25, 45);
			mainRoom.miniPet.setAnimation(ANIMS[MathUtils.random(ANIMS.length-1)], false);
			mainRoom.miniPet.addAnimation("Idle_01", true);
		}
	}
	
	@Override
	public void load() 
	{
		// Washer state is reset on every load, so a cycle does not carry over when the room is
		// reopened.
		washerInitiated = false; 
		washerActive = false;
		clothesAlpha = 1f;
		
		// Builds every slot: the four textures plus the toilet and washer skeletons.
		for (int i = 0; i < Interior.length; i++)
	    	loadTexture(i);

		itemsA = new TextureAtlas("main_room/bathroom/items.atlas");
	    
		toiletRollR = itemsA.findRegion("toiletroll");
		sinkR = itemsA.findRegion("sink");
		bucketR = itemsA.findRegion("bucket");
		spongeR = itemsA.findRegion("sponge");
		Tools.loadArray(itemsA, showerR, "shower");
    
	    // TOOL
	    screwDriverA = new TextureAtlas("main_room/bathroom/tool/skeleton.atlas");
	    SkeletonData screwDriverD = a.createSkeletonData(screwDriverA, "main_room/bathroom/tool", 1f);
	    screwDriver = new SpineObject(g, screwDriverD, "Idle", 400, 220f);
		screwDriver.setSize(0.9f);
	    
	    muckleA = new TextureAtlas("mucklor/creature1/skeleton.atlas");
	    SkeletonData muckleData = a.createSkeletonData(muckleA, "mucklor/creature1", 0.7f);
	    muckle = new SpineObject(g, muckleData);
	    
		showerS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/shower.mp3"));
	    soap_bubblesS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/soap_bubbles.mp3"));
	    washingMachineS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/washingMachine.mp3"));
	    washerCompleteS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/washerComplete.mp3"));
	    toiletFlushS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/toiletFlush.mp3"));
	    toiletSeatS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/toiletSeat.mp3"));
	    tileS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/tile.mp3"));
	    peeS = Gdx.audio.newSound(Gdx.files.internal("main_room/bathroom/pee.mp3"));
	    
		// The mini pet stands 50 units below the centre of its tap circle.
		mainRoom.miniPet.setPosition(miniPetBounds.x, miniPetBounds.y-50);
		mainRoom.miniPet.setSkin("Red_mini_Bath");
		mainRoom.miniPet.setFlipX(false);
		mainRoom.miniPet.setSize(0.9f);
	}
	@Override
	public void dispose() 
	{
		staticBubbles.clear();
		showerDrops.clear();
		g.pet.setClothesAlpha(1f);
		// Restores the pet's size, position and shadow before the room's objects are released.
		resetToilet();
		for (int i = 0; i < interiorT.length; i++)
		{
			interiorT[i].dispose();
		}

		toiletA.dispose();
		washerA.dispose();
		screwDriverA.dispose();
		itemsA.dispose();
		muckleA.dispose();
		
		// Stops the looping sounds before they are disposed.
		washingMachineS.stop();
		soap_bubblesS.stop();
		showerS.stop();
		
		peeS.stop();
		peeS.dispose();
		tileS.dispose();
		showerS.dispose();
		washingMachineS.dispose();
		soap_bubblesS.dispose();
		washerCompleteS.dispose();
		toiletFlushS.dispose();
		toiletSeatS.dispose();
		
		// Nulling these makes the next loadTexture build new skeletons from new atlases instead of
		// reskinning the disposed ones.
		washer = null;
		toilet = null;
	}
	
	@Override
	public void loadTexture(int index)
	{
		// Skeleton slots are only reskinned once built; texture slots are always reloaded.
		switch (index)
		{
		case TOILET:
			if (toilet != null)
			{
				toilet.setSkin("skin" + mainRoom.interior[roomId][index]);
    		}
    		else
    		{
    		    toiletA = new TextureAtlas("main_room/bathroom/toilet/skeleton.atlas");
    		    SkeletonData toiletD = a.createSkeletonData(toiletA, "main_room/bathroom/toilet", 1f);
    		    toilet = new SpineObject(g, toiletD, "Idle", 342, 355f);
    		    toilet.setSkin("skin" + mainRoom.interior[roomId][index]);
    		    
    		    // Turns the toilet animation's "flush" and "seat" events into sounds.
    		    toilet.setListener(new SpineListener.Adapter()
    		    {
    		    	@Override
    		    	public void onEvent(String name)
    		    	{
    		    		if (name.equals("flush"))
    		    			g.playSound(toiletFlushS);
    		    		else if (name.equals("seat"))
    		    			g.playSound(toiletSeatS);
    		    	}
    		    });
    		}
			break;
		case WASHER:
			if (washer != null)
			{
				washer.setSkin("Washer_" + mainRoom.interior[roomId][index]);
			}
			else
			{
    		    washerA = new TextureAtlas("main_room/bathroom/washer/skeleton.atlas");
    		    SkeletonData washerD = a.createSkeletonData(washerA, "main_room/bathroom/washer", 1f);
    		    // Starts in Idle_dirty when the hygiene stat is below 0.3, otherwise in
    		    // Idle_nothing.
    		    washer = new SpineObject(g, washerD, g.stats.stat[Stats.HYGIENE] < 0.3f ? "Idle_dirty" : "Idle_nothing", 150, 346);
    		    washer.setSkin("Washer_" + mainRoom.interior[roomId][index]);
    		    
    		    washer.setListener(new SpineListener.Adapter()
    		    {
    		    	@Override
    		    	public void onEvent(String name)
    		    	{
    		    		// "done" ends the wash, which lets updateWasher fade the clothes back and,
    		    		// once they reach 1, allows a new tap.
    		    		if (name.equals("done"))
    		    		{
    		    			washingMachineS.stop();
    		    			g.playSound(washerCompleteS);
    		    			washerActive = false;
    		    		}
    		    		else if (name.equals("start"))
    		    			g.playSound(washingMachineS);
    		    			
    		    	}
    		    });
			}
			break;
		default:
			// The old texture is disposed before it is replaced, so changing an interior does not
			// keep the previous one loaded.
			if (interiorT[getTextureId(index)] != null) interiorT[getTextureId(index)].dispose();
			interiorT[getTextureId(index)] = new Texture(Bathroom.texturePath[index] + mainRoom.interior[roomId][index] + ".png");
        	interiorT[getTextureId(index)].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			break;
		}
	}
	private void updateMuckle()
	{
		// On expiry the muckle restarts with one of two equally likely appearances, each with its
		// own size and spot.
		if ((muckleT -= delta) < 0)
		{
			muckle.reset();
			if (MathUtils.randomBoolean())
			{
				muckle.setAnimation("wave", false);
				muckle.setSize(0.9f);
				muckle.setPosition(5, 288);
			}
			else
			{
				muckle.setAnimation("jump", false);
				muckle.setSize(1f);
				muckle.setPosition(140, 422);
			}
			muckleT = MathUtils.random(12f, 20f);
		}
	}
	/**
	 * Counts the non-skeleton slots before index: CARPET (3) gives 3 and WINDOW (2) gives 2; it is
	 * meant only for texture slots.
	 */
	int getTextureId(int index)
	{
		int id = 0;
		for (int i = 0; i < Interior.length; i++)
		{
			if (i == index)
				break;
			if (!Tools.arrayContainsValue(SpineInterior, i))
				id++;
		}
		return id;
	}
	public void updateWasher()
	{
		// Fade-out phase: at 1 per second the clothes fade from 1 to 0 in about a second, and it
		// ends at once if the pet wears no shirt, hat or jumpsuit.
		if (washerInitiated && clothesAlpha > 0 && !washerActive)
		{
			clothesAlpha -= delta * 1f;
			if (clothesAlpha <= 0 || (!g.pet.shirtVisible && !g.pet.hatVisible && !g.pet.jumpsuitVisible))
			{
				washerInitiated = false;
				clothesAlpha = 0;
				startWasher();
			}
			g.pet.setClothesAlpha(clothesAlpha);
		}
		else if (!washerActive && clothesAlpha < 1)
		{
			// Fade-in phase after the wash, also about a second, clamped at 1.
			clothesAlpha += delta * 1f;
			if (clothesAlpha >= 1)
				clothesAlpha = 1f;
			g.pet.setClothesAlpha(clothesAlpha);
		}
		// Hygiene rises throughout the wash animation.
		if (washerActive)
			g.stats.modifyStat(Stats.HYGIENE, 0.06f * delta);
	}
	private void startWasher()
	{
		washerActive = true;
		washer.setAnimation("Wash", false);
		washer.addAnimation("Idle_clean", true);
	}

	@Override
	public void draw()
	{
		// The wall is drawn without blending; everything after it is drawn with blending, from
		// back to front.
		b.disableBlending();
		b.draw(interiorT[getTextureId(WALL)], 0, 300);
		
		b.enableBlending();
		b.draw(interiorT[getTextureId(FLOOR)], 0, 0);
		b.draw(interiorT[getTextureId(WINDOW)], 240 - interiorT[getTextureId(WINDOW)].getWidth()/2f, 525);
		b.draw(interiorT[getTextureId(CARPET)], 240 - interiorT[getTextureId(CARPET)].getWidth()/2f, 113);
		if (muckle.active())
			muckle.draw();
		toilet.draw();
		washer.draw();
		b.draw(sinkR, 0, 260);
		
		b.draw(toiletRollR, 410, 405);
		mainRoom.miniPet.draw();
		g.pet.draw();
		g.drawName();
		b.draw(bucketR, 10, 170);

		screwDriver.draw();
		mainRoom.tutorialManager.draw();
		// Bubbles and drops are updated inside these render calls, so they move once per draw()
		// rather than in update().
		renderStaticBubbles();
		renderBubbles();
		
		sponge.draw(spongeR, 0, 0, 1, 0);
		shower.draw(showerR[showerId], 0, 240, 1, 0);
		renderShowerDrops();
		
		if (mainRoom.event.active())
			mainRoom.event.render(delta);
	}
	void renderBubbles()
	{
		// Iterating from the end lets removeIndex drop finished entries without skipping the next
		// one.
		for (int i = bubbles.size-1; i >= 0; i--)
		{
			Bubble b = bubbles.get(i);
			b.update();
			b.draw();
			if (b.alpha <= 0)
				bubbles.removeIndex(i);
		}
	}
	void renderStaticBubbles()
	{
		for (int i = staticBubbles.size-1; i >= 0; i--)
		{
			StaticBubble b = staticBubbles.get(i);
			b.update();
			b.draw();
			if (b.alpha <= 0)
			{
				staticBubbles.removeIndex(i);
				// Each bubble that disappears adds a little hygiene.
				g.stats.modifyStat(Stats.HYGIENE, 0.15f * delta);
				
				// When the last bubble is gone and the pet is on the floor, the pet goes back to
				// idle.
				if (staticBubbles.isEmpty() && toiletTween.getX() == 0)
					g.pet.setIdle();
			}
		}
	}
	void renderShowerDrops()
	{
		for (int i = showerDrops.size-1; i >= 0; i--)
		{
			ShowerDrop d = showerDrops.get(i);
			d.update();
			d.draw();
			
			for(StaticBubble bubble : staticBubbles)
			{
				// Each overlap in a frame lowers both the bubble's target alpha and the drop's
				// alpha by 0.3, so a bubble needs about four hits, fewer if drops overlap it at
				// once.
				if (Intersector.overlaps(bubble.bounds, d.bounds))
				{
					bubble.tarAlpha -= 0.3f;
					d.alpha -= 0.3f;
				}
			}
			
			// Drops are removed once they fall 30 units below the screen or are used up by
			// bubbles.
			if (d.bounds.y < -30 || d.alpha <= 0)
			{
				showerDrops.removeIndex(i);
			}
		}
	}

	void updateCleaning()
	{
		// The sponge can only be picked up while it rests at its origin.
		if (sponge.atOrigin() && justTouched)
		{
			if (spongeBounds.contains(x, y))
			{
				sponge.startDraging();
				if (toiletTween.getX() == 0)
					g.pet.setIdle();
			}
		}
		sponge.update(delta, x, y, isTouched);
		if (sponge.draging())
		{
			if (Pet.BOUNDS.contains(x, y) && toiletTween.getX() == 0)
			{
				g.pet.spine.setAnimation("cleaning", true);
				// If the sponge bubbles are at the cap, bubbleT is not reset, so the static-bubble
				// attempts below run every frame.
				if ((bubbleT -= delta) < 0)
				{
					if (bubbles.size < MAX_BUBBLES)
					{
						bubbleT = MathUtils.random(0.05f, 0.1f);
						bubbles.add(new Bubble(x, y, 30, 0, a.bubbleR));
					}
					for (int i = 0; i < 4; i++)
					{
						float fX, fY;
						// Offsets run from -28 to 18, so new bubbles lean to the lower left of the
						// pointer.
						fX = x + MathUtils.random(-28, 18);
						fY = y + MathUtils.random(-28, 18);
						// A static bubble is placed only on the pet and outside every existing
						// bubble.
						if (bubbleFreeSpot(fX, fY) && Pet.BOUNDS.contains(fX, fY))
							staticBubbles.add(new StaticBubble(fX, fY));
					}
				}
				g.stats.modifyStat(Stats.HYGIENE, 0.15f * delta);
			}
			
			// The loop starts once per drag; spongeSound stays set until the drag ends.
			if (g.soundOn && spongeSound == -1)
				spongeSound = soap_bubblesS.loop();
		}
		else if (spongeSound != -1)
		{
			soap_bubblesS.stop();
			spongeSound = -1;
		}
		// Bubbles keep rising from the bucket whether or not anything is cleaned.
		if ((bucketBubbleT -= delta) < 0)
		{
			bucketBubbleT = MathUtils.random(0.15f, 0.35f);
			bubbles.add(new Bubble(65, 262, 25, 5, a.bubbleR));
		}

		if (shower.atOrigin() && justTouched)
		{
			if (showerBounds.contains(x, y))
			{
				shower.startDraging();
			}
		}
		// The shower's y is held at 478 or above, so it only moves along the top of the room.
		shower.update(delta, x, Math.max(478, y), isTouched);
		// y at or above 600 gives frame 0, 540 up to 600 gives frame 1 and below 540 gives frame
		// 2; for example y 560 gives 1.
		showerId = shower.getY() < 600 ? (shower.getY() < 540 ? 2 : 1) : 0;
		if (shower.draging())
		{
			spawnShowerDropT -= delta;
			if (g.soundOn && showerSound == -1)
				showerSound = showerS.loop();
			if (spawnShowerDropT < 0)
			{
				spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
				for (int i = 0, dropAmount = MathUtils.random(3, 6); i < dropAmount; i++)
				{
					// Each burst adds 3 to 6 drops within 40 units on either side of the nozzle,
					// about 20 units below it.
					showerDrops.add(new ShowerDrop(shower.getX() + MathUtils.random(-40, 40), shower.getY() + MathUtils.random(-10, 10) - 20));
				}
			}
		}
		else if (showerSound != -1)
		{
			showerS.stop();
			showerSound = -1;
		}
	}
	/**
	 * Used to keep static bubbles from stacking on the same spot.
	 */
	private boolean bubbleFreeSpot(float x, float y)
	{
		for(StaticBubble bubble : staticBubbles)
		{
			if (bubble.bounds.contains(x, y))
				return false;
		}
		return true;
	}
	/**
	 * True through the whole cycle: requested, clothes fading out, washing and clothes fading
	 * back.
	 */
	public boolean washerActive()
	{
		return (washerInitiated || clothesAlpha < 1f || washerActive);
	}
	/*
	 * CLEANING FX
	 */
	class StaticBubble
	{
		Circle bounds;
		float size, rotation, alpha = 1f, tarAlpha = 1f;
		float offsetOrig;
		StaticBubble(float x, float y)
		{
			bounds = new Circle();
			size = MathUtils.random(0.5f, 1);
			// Radius is size * 14.5 - 5, so size 1 gives 9.5 and size 0.5 gives 2.25.
			bounds.set(x, y, size * (29 / 2f) - 5);
			rotation = MathUtils.random(-20, 20);
			// The eye height at creation is recorded so draw() can move the bubble up and down
			// with the pet's animation.
			offsetOrig = g.pet.eyeCenter.getWorldY();
		}
		/**
		 * alpha falls at 5 per second while it is above tarAlpha and may end slightly below it;
		 * drawing clamps it at 0.
		 */
		void update()
		{
			if (alpha > tarAlpha)
				alpha -= delta * 5;
		}
		void draw()
		{
			b.setColor(1, 1, 1, Math.max(0, alpha));
			float offsetEyes = g.pet.eyeCenter.getWorldY() - offsetOrig;
			m.drawTexture(a.bubbleR, bounds.x, bounds.y + offsetEyes, size, rotation);
			b.setColor(Color.WHITE);
		}
	}
	class Bubble
	{
		float deg, size, alpha = 1, posX, posY;
		TextureRegion texture;
		
		/**
		 * r spreads the start horizontally and o vertically, each by up to that amount in either
		 * direction.
		 */
		Bubble(float x, float y, float r, float o, TextureRegion texture)
		{
			this.texture = texture;
			size = MathUtils.random(0.5f, 1);
			deg = MathUtils.random(360);
			posX = x + MathUtils.random(-r, r);
			posY = y + MathUtils.random(-o, o);
		}
		void update()
		{
			// Larger bubbles rise and sway faster; alpha falls at 0.7 per second, so each lasts
			// about 1.4 seconds.
			deg += delta * 80 * size;
			posY += delta * 70 * size;
			alpha -= delta * 0.7f;
		}
		void draw()
		{
			b.setColor(1, 1, 1, Math.max(alpha, 0));
			// The horizontal sway is up to 10 * size either way around posX.
			m.drawTexture(texture, posX + MathUtils.sinDeg(deg) * 10 * size, posY, false, false, size, 0);
			b.setColor(Color.WHITE);
		}
	}
	class ShowerDrop
	{
		Circle bounds;
		float alpha, speedMult;
		ShowerDrop(float x, float y)
		{
			bounds = new Circle();
			bounds.set(x, y, 5);
			alpha = MathUtils.random(0.3f, 0.8f);
			speedMult = MathUtils.random(0.7f, 1.3f);
		}
		void update()
		{
			// Drops fall at 400 units per second scaled by 0.7 to 1.3.
			bounds.y -= delta * 400 * speedMult;
		}
		void draw()
		{
			b.setColor(1, 1, 1, Math.max(0, alpha));
			m.drawTexture(a.waterDropR, bounds.x, bounds.y);
			b.setColor(Color.WHITE);
		}
	}

}
