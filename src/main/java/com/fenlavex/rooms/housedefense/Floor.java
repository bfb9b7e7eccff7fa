/*
 * One storey of the defended house. The constructor picks a random floor texture and places the
 * door, the upper door or the crib on six tiles, with a fixed layout in tutorial mode. update
 * moves the bridges and, on the ground floor, flings broken entrance doors; onDoorDamage starts
 * that fling and releases the enemies attacking the door. Each frame draws in two passes: draw
 * before drawWallsRoof, so the walls, the roof and the entrance doors go on top. The floor shares
 * babyMoy, bridgesEnabled and screenShaker with HouseDefense.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.ObjectShaker;

public class Floor {

	// internal stuff:
	static final int DOOR_HP = 10;
	/**
	 * Each floor is drawn this many units above the one below it, so floor 2's texture sits at y =
	 * 114 + 2*130 = 374.
	 */
	protected static final float FLOOR_GAP = 130; // The gap between floors
	protected final static float BRIDGE_ROT = 0f;
	float delta;

	// doors:
	float doorLeftRotation;
	float doorRightRotation;

	/**
	 * Values: -1 means there is no door, a positive value is the hits left, and onDoorDamage
	 * clamps a broken door to 0.
	 */
	int doorRightHP = -1;
	/** initially at -1 to designate no door, then becomes the door's hit points */
	int doorLeftHP = -1;
	/**
	 * Tiles 0 to 5 across the floor, marked true where the door, the upper door or the crib takes
	 * the tile.
	 */
	boolean[] slotUsed = new boolean[6];
	boolean leftBridge, rightBridge;
	/**
	 * Bridges start raised at ±90 degrees and update lowers them to 0; drawWallsRoof treats
	 * exactly 0 as lowered.
	 */
	float leftBridgeRot = 90;
	float rightBridgeRot = -90;

	// Filling data:
	Vector2 doorLeftVec = new Vector2(116, 174), doorLeftVel = new Vector2();
	Vector2 doorRightVec = new Vector2(689, 174), doorRightVel = new Vector2();
	ObjectShaker doorRightShaker = new ObjectShaker();
	ObjectShaker doorLeftShaker = new ObjectShaker();

	/**
	 * When that door breaks, every enemy listed here gets stopAttacking and the list is cleared.
	 */
	Array<Enemy> enemiesRightDoor = new Array<Enemy>();
	Array<Enemy> enemiesLeftDoor = new Array<Enemy>();

	// External stuff:
	HouseDefense houseDefense;
	int floor;
	HouseDefenseAssets assets;
	SpriteBatch spriteBatch;

	// Floor generation stuff
	int floorTexture;

	int topFloor; // The top floor
	int doorTile;
	int moyTile;
	int doorUpTile;
	boolean flipDoor;
	boolean flipDoorUp;

	/** Creates a floor, by the floor index, 0 being the lowest. */
	public Floor(HouseDefense houseDefense, int floor) {
		this.houseDefense = houseDefense;
		this.floor = floor;
		assets = houseDefense.a;
		spriteBatch = houseDefense.b;

		floorTexture = MathUtils.random(4);
		topFloor = houseDefense.floorsHigh - 1;

		// The tutorial has a fixed layout: the door is on tile 5, the ground floor has a left
		// entrance door with 2 HP, and the crib is on tile 1. The early return leaves both flip
		// flags false.
		if (houseDefense.tutorial) {
			if (floor == 0) {
				doorTile = 5;
				doorLeftHP = 2;
			} else {
				doorTile = 5;
				moyTile = 1;
				houseDefense.babyMoy.setTile(moyTile, floor);
				slotUsed[moyTile] = true;
			}

			slotUsed[doorTile] = true;
			return;
		}

		if (floor == 0) {
			// Below level 3 there is always one entrance door, and on levels 3 to 6 only a 30%
			// roll gives one; otherwise both doors exist. The inner door goes on the side away
			// from the entrance, so a right entrance puts it on tile 0 or 1. With two entrances it
			// takes the middle tile 2 or 3.
			if (houseDefense.level < 3 || (houseDefense.level < 7 && MathUtils.randomBoolean(0.3f))) {
				if (MathUtils.randomBoolean()) {
					doorRightHP = DOOR_HP;
					doorTile = MathUtils.random(0, 1);
				} else {
					doorLeftHP = DOOR_HP;
					doorTile = MathUtils.random(4, 5);
				}
			} else {
				doorLeftHP = DOOR_HP;
				doorRightHP = DOOR_HP;
				doorTile = MathUtils.random(2, 3);
			}

		} else {
			// 50/50 each side
			boolean right = MathUtils.randomBoolean();
			// The door and the exit, either the crib or the upper door, go on opposite sides: with
			// right true, the door lands on tile 4 or 5 and the exit on tile 0 or 1.
			doorTile = right ? MathUtils.random(4, 5) : MathUtils.random(0, 1);

			if (floor == topFloor) {
				moyTile = right ? MathUtils.random(0, 1) : MathUtils.random(4, 5);
				houseDefense.babyMoy.setTile(moyTile, floor);
				slotUsed[moyTile] = true;
			} else {
				doorUpTile = right ? MathUtils.random(0, 1) : MathUtils.random(4, 5);
				slotUsed[doorUpTile] = true;
			}
		}
		slotUsed[doorTile] = true;
		flipDoor = MathUtils.randomBoolean();
		flipDoorUp = MathUtils.randomBoolean();
	}

	public void update(float delta) {
		this.delta = delta;
		doorRightShaker.update(delta);
		doorLeftShaker.update(delta);
		updateFlyingDoors();

		// The bridge lowers at 50 degrees a second, so 90 degrees takes 1.8 s. The rotation is
		// clamped to 0, and since the guard then fails, the rumble and sound fire once.
		if (leftBridge && leftBridgeRot > 0) {
			leftBridgeRot -= delta * 50;
			if (leftBridgeRot <= 0) {
				houseDefense.screenShaker.rumbleScreen(0.4f, 7);
				houseDefense.g.playSound(assets.bridgeS);
				leftBridgeRot = 0;
			}
		}
		if (rightBridge && rightBridgeRot < 0) {
			rightBridgeRot += delta * 50;
			if (rightBridgeRot >= 0) {
				houseDefense.screenShaker.rumbleScreen(0.4f, 7);
				houseDefense.g.playSound(assets.bridgeS);
				rightBridgeRot = 0;
			}
		}
	}

	/** Randomly enables a bridge on this floor, returns true if one was enabled */
	public boolean enableBridge() {
		// A left try happens only when the coin favours it; if the left bridge already exists, the
		// right is tried. With both free, each side has a 15% chance per call, and a bridge that
		// was enabled also raises bridgesEnabled.
		if (MathUtils.randomBoolean(0.3f)) {
			if (MathUtils.randomBoolean()) {
				if (!leftBridge) {
					leftBridge = true;
					houseDefense.bridgesEnabled++;
					return true;
				}
			}
			if (!rightBridge) {
				rightBridge = true;
				houseDefense.bridgesEnabled++;
				return true;
			}
		}
		return false;
	}

	public void draw() {
		spriteBatch.draw(assets.floorR[floorTexture], 100, 114 + floor * FLOOR_GAP);

		// Draw carpet around the crib
		if (floor == topFloor) {
			// The baby is drawn between the two carpet layers, and only while it is in the crib.
			spriteBatch.draw(assets.carpetR, moyTile * 100 + 107, 116 + floor * FLOOR_GAP);
			if (houseDefense.babyMoy.inCrib)
				houseDefense.babyMoy.draw();
			spriteBatch.draw(assets.carpet1R, moyTile * 100 + 107, 116 + floor * FLOOR_GAP);
		}

		// Draw door
		houseDefense.m.drawTexture(floor == 0 ? assets.doorUpR : assets.doorR, doorTile * 101 + 103
				+ assets.w(assets.doorR) / 2f, 135 + floor * FLOOR_GAP + assets.h(assets.doorR) / 2f,
				flipDoor ? -1 : 1, 1, 0);

		// Draw up door (if applicable)
		if (floor > 0 && floor < topFloor)
			houseDefense.m.drawTexture(assets.doorUpR, doorUpTile * 101 + 103 + assets.w(assets.doorUpR) / 2f,
					135 + floor * FLOOR_GAP + assets.h(assets.doorUpR) / 2f, flipDoorUp ? -1 : 1, 1, 0);
		spriteBatch.draw(assets.ceilingR, 100, 234 + floor * FLOOR_GAP);

		// Draw bridges
		if (leftBridge) {
			// The negative width mirrors the texture, and the origin at -width hinges it at the
			// left wall, x = 100. At 90 degrees it stands up; at 0 it lies flat outward.
			spriteBatch.draw(assets.bridgeR, 100, 104 + floor * FLOOR_GAP, -assets.w(assets.bridgeR), 0,
					-assets.w(assets.bridgeR), assets.h(assets.bridgeR), 1, 1, leftBridgeRot);
		}
		if (rightBridge) {
			spriteBatch.draw(assets.bridgeR, 700, 104 + floor * FLOOR_GAP, assets.w(assets.bridgeR), 0,
					assets.w(assets.bridgeR), assets.h(assets.bridgeR), 1, 1, rightBridgeRot);
		}
	}

	public void drawWallsRoof() {
		if (floor == 0) {
			// The entrance doors are drawn at their flying position, with the shaker adding a
			// horizontal jitter.
			if (doorLeftHP > -1)
				houseDefense.m.drawTexture(assets.door_entranceR, doorLeftVec.x + doorLeftShaker.x, doorLeftVec.y, 1,
						doorLeftRotation);
			if (doorRightHP > -1)
				houseDefense.m.drawTexture(assets.door_entranceR, doorRightVec.x + doorRightShaker.x, doorRightVec.y,
						-1, 1, doorRightRotation);
		}

		// A wall turns half transparent once its entrance door is broken or its bridge is down.
		// The colour is reset to white so later draws keep full opacity.
		if ((floor == 0 && doorLeftHP == 0) || leftBridgeRot == 0)
			spriteBatch.setColor(1, 1, 1, 0.5f);
		spriteBatch.draw(assets.wallLeftR, 90, 114 + floor * FLOOR_GAP);
		spriteBatch.setColor(Color.WHITE);

		if ((floor == 0 && doorRightHP == 0) || rightBridgeRot == 0)
			spriteBatch.setColor(1, 1, 1, 0.5f);
		spriteBatch.draw(assets.wallRightR, 700, 114 + floor * FLOOR_GAP);
		spriteBatch.setColor(Color.WHITE);

		if (floor == topFloor)
			spriteBatch.draw(assets.roofR, 59, 244 + floor * FLOOR_GAP);
	}

	void updateFlyingDoors() {
		if (floor > 0)
			return;
		// A door moves only after onDoorDamage gives it a velocity. It spins 180 degrees a second
		// and falls under a pull of 110 units per second squared. The right door, starting at x =
		// 689 with a speed of -500, passes -200 and stops after about 1.8 s.
		if (!doorRightVel.isZero() && doorRightVec.x > -200) {
			doorRightVec.x += doorRightVel.x * delta;
			doorRightVec.y += doorRightVel.y * delta;
			doorRightRotation -= delta * 180;
			doorRightVel.y -= delta * 110;
		}
		if (!doorLeftVel.isZero() && doorLeftVec.x < 1000) {
			doorLeftVec.x += doorLeftVel.x * delta;
			doorLeftVec.y += doorLeftVel.y * delta;
			doorLeftRotation += delta * 180;
			doorLeftVel.y -= delta * 110;
		}
	}

	private void stopAttackNotify(boolean rightoleft) {
		if (rightoleft) {
			for (Enemy e : enemiesRightDoor) {
				e.stopAttacking();
			}
			enemiesRightDoor.clear();
		} else {
			for (Enemy e : enemiesLeftDoor) {
				e.stopAttacking();
			}
			enemiesLeftDoor.clear();
		}
	}

	/**
	 * true means the right door. At DOOR_HP 10 a door takes ten hits, and each hit shakes it. At 0
	 * the door is flung away from its side with a crash sound, and the enemies attacking it are
	 * released.
	 */
	public void onDoorDamage(boolean rightoLeft) {
		if (rightoLeft) {
			doorRightHP--;
			doorRightShaker.shake(0.5f, 5);
			if (doorRightHP <= 0) {
				doorRightHP = 0;
				doorRightVel.set(-500, 180);
				houseDefense.g.playSound(assets.doorCrashS);
				stopAttackNotify(true);
			} else {
				houseDefense.g.playSound(assets.knockS);
			}
		} else {
			doorLeftHP--;
			doorLeftShaker.shake(0.5f, 5);
			if (doorLeftHP <= 0) {
				doorLeftHP = 0;
				doorLeftVel.set(500, 180);
				houseDefense.g.playSound(assets.doorCrashS);
				stopAttackNotify(false);
			} else {
				houseDefense.g.playSound(assets.knockS);
			}
		}
	}

}
