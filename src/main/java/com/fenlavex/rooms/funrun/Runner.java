package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.rooms.funrun.objects.Respawn;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.CircleTrailParticles;

/**
 * What the player and the dummies share: running left or right over the ground layer, jumping,
 * falling back to the last respawn flag, traps and power-ups. Subclasses steer it through left,
 * right, jump() and usePowerup().
 */
public abstract class Runner extends BaseClass {
	static final float GRAVITY = 1500, MAX_FALL_SPEED = 1200, FALL_LIMIT = -200;
	static final float STUN_TIME = 1.2f, INVULNERABLE_TIME = 2.5f, CRASH_TIME = 0.5f;
	static final float CYCLE_TIME = 1.5f, SHIELD_TIME = 5, BOOST_TIME = 3, ITEM_RANGE = 700;

	FunRun funRun;
	TiledHelper th;

	public Pet pet;
	public Rectangle bounds = new Rectangle();
	public Vector2 spawnLocation = new Vector2();

	public float velY;
	public boolean onGround;
	public boolean inGoal;
	public boolean movementDisabled = true;

	// -1 while no power-up is held, else WELLINGTON..DUCK
	public int currentPowerup = -1;
	// while positive the roulette spins and the power-up can't be used
	public float cyclePowerT;
	int nextPowerup;

	public Respawn lastRespawn;

	boolean left, right, facingRight = true;
	float stunT, invulnerableT, crashT, shieldT, boostT;
	CircleTrailParticles boostParticles;

	Runner(Game game, FunRun funRun, TiledHelper th) {
		super(game);
		this.funRun = funRun;
		this.th = th;
	}

	public void loadParticles() {
		boostParticles = new CircleTrailParticles(g);
	}

	public void reset() {
		velY = 0;
		onGround = false;
		inGoal = false;
		movementDisabled = true;
		currentPowerup = -1;
		cyclePowerT = 0;
		lastRespawn = null;
		left = right = false;
		facingRight = true;
		stunT = invulnerableT = crashT = shieldT = boostT = 0;

		if (pet != null) {
			pet.setSize(FunRun.PET_SCALE);
			pet.setAnimation("idle0", true);
		}
	}

	public void enableMovement() {
		movementDisabled = false;
	}

	public void update(float delta) {
		this.delta = delta;
		stunT -= delta;
		invulnerableT -= delta;
		crashT -= delta;
		shieldT -= delta;
		boostT -= delta;
		updateRoulette();

		int dir = 0;
		if (!movementDisabled && !inGoal && stunT <= 0)
			dir = (right ? 1 : 0) - (left ? 1 : 0);
		if (dir != 0) facingRight = dir > 0;

		moveHorizontally(dir * (boostT > 0 ? FunRun.BOOST_SPEED : FunRun.RUN_SPEED) * delta);

		velY = Math.max(velY - GRAVITY * delta, -MAX_FALL_SPEED);
		moveVertically(velY * delta);

		if (bounds.y < FALL_LIMIT)
			respawn();

		updatePet(dir);
	}

	private void updateRoulette() {
		if (cyclePowerT <= 0) return;

		cyclePowerT -= delta;
		// shows each power-up in turn, ten a second, and stops on the one drawn at pickup
		currentPowerup = cyclePowerT > 0 ? (int) (cyclePowerT * 10) % 4 : nextPowerup;
	}

	void moveHorizontally(float dx) {
		if (dx == 0) return;
		TiledMapTileLayer layer = funRun.groundLayer;

		bounds.x += dx;
		float edge = dx > 0 ? bounds.x + bounds.width : bounds.x;
		if (solidColumn(edge)) {
			int tileX = th.getTileXFromPosX(edge);
			bounds.x = dx > 0 ? tileX * layer.getTileWidth() - bounds.width - 0.01f : (tileX + 1) * layer.getTileWidth() + 0.01f;
		}
		bounds.x = MathUtils.clamp(bounds.x, 0, layer.getWidth() * layer.getTileWidth() - bounds.width);
	}

	void moveVertically(float dy) {
		TiledMapTileLayer layer = funRun.groundLayer;
		onGround = false;
		bounds.y += dy;

		if (dy < 0 && solidRow(bounds.y)) {
			// lands on top of the row under the feet
			bounds.y = (th.getTileYFromPosY(bounds.y) + 1) * layer.getTileHeight();
			velY = 0;
			onGround = true;
		} else if (dy > 0 && solidRow(bounds.y + bounds.height)) {
			// bumps the head under the row above
			bounds.y = th.getTileYFromPosY(bounds.y + bounds.height) * layer.getTileHeight() - bounds.height - 0.01f;
			velY = 0;
		}
	}

	/** A ground tile in the column at x, anywhere over the runner's height. */
	private boolean solidColumn(float x) {
		int tileX = th.getTileXFromPosX(x);
		for (int tileY = th.getTileYFromPosY(Math.max(0, bounds.y + 1)); tileY <= th.getTileYFromPosY(Math.max(0, bounds.y + bounds.height - 1)); tileY++)
			if (!th.tileEmpty(tileX, tileY)) return true;
		return false;
	}

	/** A ground tile in the row at y, anywhere under the runner's width. Rows below the map are empty. */
	private boolean solidRow(float y) {
		if (y < 0) return false;
		int tileY = th.getTileYFromPosY(y);
		for (int tileX = th.getTileXFromPosX(bounds.x + 1); tileX <= th.getTileXFromPosX(bounds.x + bounds.width - 1); tileX++)
			if (!th.tileEmpty(tileX, tileY)) return true;
		return false;
	}

	void jump() {
		if (!onGround || movementDisabled || inGoal || stunT > 0) return;

		velY = FunRun.JUMP_VEL;
		onGround = false;
		playSound(funRun.jumpS);
		if (pet != null) pet.setAnimation("jump", 4, false);
	}

	/** Back just short of the last flag reached, where it was reached, or on the start when none was. */
	void respawn() {
		if (lastRespawn != null)
			bounds.setPosition(facingRight ? lastRespawn.bounds.x - bounds.width : lastRespawn.bounds.x + lastRespawn.bounds.width,
					lastRespawn.bounds.y);
		else
			bounds.setPosition(spawnLocation.x - bounds.width / 2, spawnLocation.y);

		velY = 0;
		stunT = 0;
		onRespawn();
	}

	void onRespawn() {
	}

	/** Called every frame while a trap touches the runner, so each hit is followed by a spell of safety. */
	public void damaged() {
		if (invulnerableT > 0 || shieldT > 0 || inGoal) return;

		stunT = STUN_TIME;
		invulnerableT = INVULNERABLE_TIME;
		crashT = CRASH_TIME;
		boostT = 0;
		playSound(funRun.hitS);
		if (pet != null) pet.setAnimation("poked", 9, false);
	}

	public void collectedPowerup() {
		nextPowerup = MathUtils.random(3);
		cyclePowerT = CYCLE_TIME;
		currentPowerup = nextPowerup;
	}

	void usePowerup() {
		if (currentPowerup < 0 || cyclePowerT > 0 || inGoal || movementDisabled) return;

		Runner target;
		switch (currentPowerup) {
			case FunRun.WELLINGTON:
				// boots: traps and thrown items can't stun for a while
				shieldT = SHIELD_TIME;
				playSound(funRun.wellingtonS);
				break;
			case FunRun.BANANA:
				// the nearest runner behind slips on it
				target = nearestRunner(false);
				if (target != null) {
					target.damaged();
					playSound(funRun.itemHitS);
				}
				break;
			case FunRun.SPEED:
				boostT = BOOST_TIME;
				playSound(funRun.speedS);
				break;
			case FunRun.DUCK:
				// flies at the nearest runner ahead
				playSound(funRun.duckS);
				target = nearestRunner(true);
				if (target != null) target.damaged();
				break;
		}
		currentPowerup = -1;
	}

	/** The nearest other runner within reach, ahead of or behind this one on the way it last ran. */
	private Runner nearestRunner(boolean ahead) {
		Runner nearest = null;
		float best = ITEM_RANGE;
		for (int i = -1; i < funRun.dummies.size; i++) {
			Runner other = i < 0 ? funRun.player : funRun.dummies.get(i);
			float dx = other.bounds.x - bounds.x;
			if (other == this || other.inGoal || (dx * (facingRight ? 1 : -1) > 0) != ahead) continue;

			float dst = Vector2.dst(bounds.x, bounds.y, other.bounds.x, other.bounds.y);
			if (dst < best) {
				best = dst;
				nearest = other;
			}
		}
		return nearest;
	}

	/** The player hears its own sounds in full and the dummies' softly. */
	void playSound(Sound sound) {
		g.playSound(sound, this == funRun.player ? 1 : 0.3f);
	}

	private void updatePet(int dir) {
		if (pet == null || inGoal || stunT > 0) return;

		if (!onGround) {
			if (!pet.isAnimationTypeActive(Pet.jumpingAnimations))
				pet.setAnimation("jump", 4, false);
		} else if (dir != 0)
			pet.setAnimation("walk", true);
		else
			pet.setAnimation("idle0", true);
	}

	public void draw() {
		if (pet == null) return;
		float centerX = bounds.x + bounds.width / 2, centerY = bounds.y + bounds.height / 2;

		// blinks while it can't be hurt after a hit
		pet.spine.getSkel().getColor().a = invulnerableT > 0 && stunT <= 0 && (int) (invulnerableT * 10) % 2 == 0 ? 0.4f : 1;
		pet.draw(centerX, bounds.y, delta);
		pet.spine.getSkel().getColor().a = 1;

		if (shieldT > 0)
			m.drawTexture(funRun.shieldR, centerX, centerY);
		if (boostT > 0 && boostParticles != null)
			boostParticles.render(delta, centerX, centerY, 40, 1);
		if (stunT > 0)
			m.drawTexture(funRun.stunnedR[(int) (stunT * 10) % funRun.stunnedR.length], centerX, bounds.y + bounds.height + 15);
		if (crashT > 0)
			m.drawTexture(funRun.crashR[Math.min(funRun.crashR.length - 1, (int) ((CRASH_TIME - crashT) / CRASH_TIME * funRun.crashR.length))], centerX, centerY);
	}
}
