/*
 * Drives a tutorial hand animation that points at items in the current room until every item has
 * been pressed once. Each item id indexes the active flags and a pair of x,y entries in Position,
 * and each room is a list of item ids. load builds the hand and places it, the hand's "done" event
 * moves it on, and onPressedItem clears items. When none are left, completion is saved to
 * preferences and the atlas is released. loadData must run before load, because later calls return
 * early once the completion flag is set.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;

public class TutorialManager extends BaseClass {
	static final String SavePrep = "Tutorial_Interior_";
	
	
	/**
	 * Flat x,y pairs, two ints per item id: item i sits at Position[2i], Position[2i+1]. The 17
	 * pairs cover ids 0 to 16 and set the size of active.
	 */
	static final int[] Position = {80,203,  68,294,  414,220,  33,435,  393,189, 36,529,  446,389,  69,345, 51,528,  
									420,222,  115,509,  135,524, 71,169,  334,455, 411,472,  440,353,  445,430};
	
	public static final int 
	KITCHEN_FOOD = 0, KITCHEN_SETTINGS = 1, KITCHEN_LADDER = 11, KITCHEN_DOOR = 15,
	WORKOUT_GYM = 14, WORKOUTROOM_TENT = 10,
	BATHROOM_SETTINGS = 2, BATHROOM_MIRROR = 3, BATHROOM_TOILET = 13,
	BEDROOM_SETTINGS = 4, BEDROOM_WINDOW =5, BEDROOM_DRESSER = 6,
	GAMEROOM_ARCADE = 7, GAMEROOM_SETTINGS = 8, GAMEROOM_HOLE = 12, GAMEROOM_TOWN = 16,
	WORKOUTROOM_SETTINGS = 9;
	
	int[] KITCHEN 		 = { KITCHEN_FOOD, KITCHEN_SETTINGS, KITCHEN_LADDER, KITCHEN_DOOR  	};
	int[] BATHROOM 	 = { BATHROOM_SETTINGS, BATHROOM_MIRROR, BATHROOM_TOILET  			};
	int[] BEDROOM 	 = { BEDROOM_DRESSER, BEDROOM_SETTINGS, BEDROOM_WINDOW  			};
	int[] GAMEROOM 	 = { GAMEROOM_ARCADE, GAMEROOM_SETTINGS, GAMEROOM_HOLE, GAMEROOM_TOWN		};
	int[] WORKOUTROOM = { WORKOUTROOM_SETTINGS, WORKOUTROOM_TENT, WORKOUT_GYM				};
	
	int[][] ROOM = { KITCHEN, BATHROOM, BEDROOM, GAMEROOM, WORKOUTROOM };
	
	
	SkeletonData handData;
	TextureAtlas handAtlas;
	SpineObject hand;
	
	boolean[] active;
	
	boolean tutorialCompleted, visible, flip;
	float posX, posY;
	int index, loc, room;
	
	public TutorialManager(Game g) {
		super(g);
		
		active = new boolean[Position.length/2];
	}
	
	public boolean showTutorial = true;

	public void update() {
		g.stats.updateTutorial();
		
		if (tutorialCompleted) return;
		
		hand.update(g.delta);
	}
	
	public void loadData() {
		tutorialCompleted = prefs.getBoolean(SavePrep + "tutorialCompleted", false);
		for (int i = 0; i < active.length; i ++) {
			active[i] = prefs.getBoolean(SavePrep + "active" + i, true);
		}
		// Forced off after loading, so the hand never points at this item and completion doesn't
		// wait for it to be pressed.
		active[BATHROOM_MIRROR] = false;
	}
	
	public void load(int r) {
		if (tutorialCompleted) return;
		loc = 0;
		
		this.room = r;
		
		handAtlas = new TextureAtlas("extra/tutorial/skeleton.atlas");
		handData = a.createSkeletonData(handAtlas, "extra/tutorial", 0.5f);
		
		hand = new SpineObject(g, handData, "push");
		hand.setListener(handListener);
		
		setNewLocation();
	}
	
	SpineListener handListener = new SpineListener.Adapter() {
		@Override
		public void onEvent(String e) {
			if (e.equals("done")) {
				updateTutorialLocation();
				g.stats.updateTutorialLocation();
			}
		}
	};
	
	/**
	 * Runs on each "done" event. Toggling showTutorial means the hand is drawn on every other
	 * cycle and moves only when it turns visible again.
	 */
	void updateTutorialLocation() {
		
		showTutorial = !showTutorial;
		
		if (g.stats.tutorialCompleted) showTutorial = true;
		
		if (currentRoomCompleted()) showTutorial = false;
		
		if (showTutorial) setNewLocation();
	}
	
	// Cycles through the current room's items, stopping at the next still active one
	private void setNewLocation() {
		if (tutorialCompleted) return;
		int temp = 0;
		
		// Runs at most once per item in the room, and loc persists so the next call resumes after
		// the last item read. Example: in the kitchen with item 0 inactive and loc 0, it reads 0,
		// then 1, and breaks with loc 2. If no item is active, temp ends as the last item read.
		for (int i = 0; i < ROOM[room].length; i  ++) {
			temp = ROOM[room][loc ++];
			
			if (loc >= ROOM[room].length) loc = 0;
			
			if (active[temp] ) { 
				break;
			}
		}
		
		setIndex(temp);
	}
	
	public boolean currentRoomCompleted() {
		for (int i = 0; i < ROOM[room].length; i ++) {
			int local = ROOM[room][i];
			if (active[local]) {
				return false;
			}
		}
		return true;
	}

	public void saveData() {
		for (int i = 0; i < active.length; i ++) {
			prefs.putBoolean(SavePrep + "active" + i, active[i]);
		}
	}
	
	public void dispose() {
		// The atlas is null when load returned early, for example when the tutorial was already
		// complete at start.
		if (handAtlas == null) return;
		
		handAtlas.dispose();
		hand = null;
	}

	public void setRoom(int r) {
		if (tutorialCompleted) return;
		this.room = r;
		
		loc = 0;
		
		showTutorial = true;
		hand.reset();
		hand.setAnimation("push", true);
		g.stats.resetTutorial();
		setNewLocation();
	}
	
	public void setIndex(int i) {
		index = i;
		visible = true;
		posX = Position[i*2];
		posY = Position[i*2+1];
		// Items to the right of x = 240 flip the hand horizontally. Item 2 at (414, 220) is
		// flipped and item 0 at (80, 203) is not.
		flip = Position[i*2] > 240;
		hand.setPosition(posX, posY);
		hand.setFlipX(flip);
	}
	
	public void onPressedItem(int i) {
		if (tutorialCompleted) return;
		
		active[i] = false;
		// Returns while any item in any room is still active, so completion needs every room
		// cleared.
		for (boolean b: active) if (b) return;
		Main.out("Tutorial Done");
		tutorialCompleted = true;
		
		dispose();
		
		prefs.putBoolean(SavePrep + "tutorialCompleted", true);
		prefs.flush();
	}
	
	public void draw() {
		if (tutorialCompleted) return;
		if (g.roomShop.active()) return;
		if (!showTutorial) return;
		if (!active[index]) return;
		
		// The tent item stays hidden while the workout room's tent is on cooldown or its lottery
		// is unavailable.
		if (index == WORKOUTROOM_TENT) 
			if (g.mainRoom.workoutRoom.tentUnavailableT > 0 || !g.mainRoom.workoutRoom.lotteryAvailable)
				return;
		
		hand.draw();
	}
}
