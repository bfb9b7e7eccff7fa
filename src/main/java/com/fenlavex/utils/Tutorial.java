/*
 * Places and shows an animated pointing hand for tutorial steps. set reads a step's x, y from the
 * position table and mirrors the hand when x is past 240. draw shows it only after set, and hides
 * it on the workout tent step while the tent is unavailable or no lottery is available. load must
 * run before update, setSize or set, which all use the hand.
 */
package com.fenlavex.utils;

import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.moy7.Game;

public class Tutorial extends BaseClass {

	public static final int KITCHEN_FOOD = 0;
	public static final int KITCHEN_SETTINGS = 1;
	public static final int BATHROOM_SETTINGS = 2;
	public static final int BATHROOM_MIRROR = 3;
	public static final int BEDROOM_SETTINGS = 4;
	public static final int BEDROOM_WINDOW = 5;
	public static final int BEDROOM_DRESSER = 6;
	public static final int GAMEROOM_ARCADE = 7;
	public static final int GAMEROOM_SETTINGS = 8;
	public static final int WORKOUTROOM_SETTINGS = 9;
	public static final int WORKOUTROOM_TENT = 10;
	public static final int KITCHEN_LADDER = 11;
	public static final int GAMEROOM_HOLE = 12;
	
	// x, y pairs of the hand position for each tutorial step
	static final int[] position = {
		80, 203,
		404, 313,
		414, 199,
		33, 435,
		393, 189,
		36, 529,
		446, 389,
		69, 345,
		438, 444,
		420, 222,
		115, 509,
		135, 524,
		406, 248
	};
	
	SpineObject hand;
	int index;
	float posX, posY;
	/**
	 * visible starts false, so nothing draws before the first set.
	 */
	boolean flip, visible;
	
	public Tutorial(Game g) {
		super(g);
	}
	
	void load(SkeletonData skeletonData) {
		hand = new SpineObject(g, skeletonData, "push");
	}
	
	public void update() {
		hand.update(g.delta);
	}
	
	public void setSize(float standardRatio) {
		hand.setSize(standardRatio);
	}
	
	/**
	 * index must be 0 to 12; for example, 1 reads 404, 313, and since 404 is above 240 the hand is
	 * flipped.
	 */
	public void set(int index) {
		this.index = index;
		visible = true;
		posX = position[index*2];
		posY = position[index*2+1];
		flip = posX > 240;
		hand.setPosition(posX, posY);
		hand.setFlipX(flip);
	}
	
	public void draw() {
		if (!visible) {
			return;
		}
		if (index == WORKOUTROOM_TENT && (g.mainRoom.workoutRoom.tentUnavailableT > 0 || !g.mainRoom.workoutRoom.lotteryAvailable)) {
			return;
		}
		hand.draw();
	}

}
