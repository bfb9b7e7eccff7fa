/*
 * A trap on one tile that, while idle, looks for enemies on the same tile that are walking toward
 * it. If it finds one, it turns to face that side and starts its Attack animation. Events fired by
 * the animation then call pushEnemies at growing reach. facingRight is shared by update, turnRight
 * and pushEnemies, and it decides the sign of every push offset.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;

public class TrapPusher extends Trap {

	HouseDefenseAssets assets;
	SpriteBatch batch;
	float delta;
	float animT;
	SpineObject spine;
	boolean facingRight = true;
	HouseDefense game;

	public TrapPusher(HouseDefense game, int tileX, int tileY, boolean upgraded) {
		this.upgraded = upgraded;
		this.tileX = tileX;
		this.tileY = tileY;
		this.game = game;
		assets = game.a;
		batch = game.b;

		active = true;
		drawLevel = 1;

		spine = new SpineObject(game.g, assets.pusherData);
		spine.setAnimation("Idle", true);
		spine.setListener(new SpineListener.Adapter() {
			@Override
			public void onEvent(String event) {
				// Each event sets a reach, from 20 px for atk0 to 100 px for atk4, so one Attack
				// swing probes points further and further in front of the trap.
				if (event.equals("atk0"))
					pushEnemies(20);
				else if (event.equals("atk1"))
					pushEnemies(40);
				else if (event.equals("atk2"))
					pushEnemies(60);
				else if (event.equals("atk3"))
					pushEnemies(80);
				else if (event.equals("atk4"))
					pushEnemies(100);
			}
		});
		// x is the tile column times 100 plus 150, so column 0 gives 150 and column 2 gives 350; y
		// is the row times 130 plus 122.
		spine.setPosition(100 + 50 + tileX * 100, 122 + tileY * 130);
	}

	public void update(float delta) {
		this.delta = delta;
		animT += delta;
		spine.update(delta);

		// Scanning only while Idle keeps a running Attack from being restarted or re-aimed
		// mid-swing.
		if (spine.isAnimationActive("Idle")) {
			float minX = 800;
			float dif = 0;
			for (Enemy e : game.enemies) {
				if (e.tileY == tileY && e.tileX == tileX) {
					dif = e.getX() - spine.getX();
					if (Math.abs(dif) < minX) {
						// Counts only approaching enemies: one to the right (dif > 0) walking
						// left, or one to the left walking right.
						if (dif > 0 && e.walkSpeed < 0 || (dif < 0 && e.walkSpeed > 0))
							minX = dif;
					}
				}
			}
			// 800 means no enemy qualified. For example, an enemy at dif -40 walking right gives
			// minX -40, so the trap faces left.
			if (minX != 0 && minX != 800) {
				if (minX > 0) {
					turnRight(true);
				} else
					turnRight(false);
				prepareToAttack();
			}
		}
	}

	/**
	 * dist is an offset from the trap's x, negated when facing left so the probe point lies in
	 * front.
	 */
	public void pushEnemies(float dist) {
		if (!facingRight)
			dist *= -1;
		for (Enemy e : game.enemies) {
			if (e.tileY == tileY) {
				// The probe point sits 49 px above the spine origin, and only enemies walking
				// toward the facing side are hit.
				if (e.bounds.contains(spine.getX() + dist, spine.getY() + 49)
						&& ((facingRight && e.walkSpeed < 0) || (!facingRight && e.walkSpeed > 0)))
					e.onTrapAttack(this, 6);
			}
		}
	}

	@Override
	public void activateTrap() {

	}

	@Override
	public void attackTrap(int damage) {

	}

	/**
	 * The guard stops the sound and the Attack from restarting while the animation runs; Idle is
	 * queued to loop once Attack ends.
	 */
	public void prepareToAttack() {
		if (!spine.isAnimationActive("Attack")) {
			spine.setAnimation("Attack", false);
			spine.addAnimation("Idle", true);
			game.g.playSound(assets.pillow_trapS);
		}
	}

	/**
	 * The skeleton is flipped only when the facing actually changes.
	 */
	public void turnRight(boolean right) {
		if (right && !facingRight) {
			spine.setFlipX(false);
			facingRight = true;
		}
		if (!right && facingRight) {
			spine.setFlipX(true);
			facingRight = false;
		}
	}

	public void draw() {
		spine.draw();
	}

	@Override
	public void removeTrap() {
		active = false;
	}
}
