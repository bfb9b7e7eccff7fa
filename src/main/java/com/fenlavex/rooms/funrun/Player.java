package com.fenlavex.rooms.funrun;

import com.fenlavex.moy7.Game;
import com.fenlavex.rooms.funrun.objects.Respawn;

/**
 * The runner steered by the touch buttons. Every input of a run is recorded with its time into
 * funRun.inputEvent, and so is each new respawn flag reached.
 */
public class Player extends Runner {
	static final float RESTART_TIME = 5;

	float runTime;
	boolean recordedLeft, recordedRight;
	Respawn recordedRespawn;

	public Player(Game game, FunRun funRun, TiledHelper th) {
		super(game, funRun, th);
	}

	@Override
	public void reset() {
		super.reset();
		runTime = 0;
		recordedLeft = recordedRight = false;
		recordedRespawn = null;
	}

	@Override
	public void update(float delta) {
		Input input = funRun.input;

		if (!movementDisabled && !inGoal) {
			runTime += delta;

			left = input.leftPointer != -1;
			right = input.rightPointer != -1;
			if (left != recordedLeft) record(left ? InputEvent.LEFT_DOWN : InputEvent.LEFT_UP);
			if (right != recordedRight) record(right ? InputEvent.RIGHT_DOWN : InputEvent.RIGHT_UP);
			recordedLeft = left;
			recordedRight = right;

			if (input.jumpPressed) {
				record(InputEvent.JUMP);
				jump();
			}
			if (input.powerupPressed) {
				record(InputEvent.POWERUP);
				usePowerup();
			}
			if (lastRespawn != recordedRespawn) {
				record(InputEvent.RESPAWN);
				recordedRespawn = lastRespawn;
			}
		}
		input.jumpPressed = input.powerupPressed = false;

		super.update(delta);
	}

	private void record(int event) {
		funRun.inputEvent.add(new InputEvent(event, runTime));
	}

	/** Reached the goal: stops, cheers, and a new track follows a few seconds later. */
	public void victory() {
		inGoal = true;
		left = right = false;
		funRun.restartT = RESTART_TIME;
		if (pet != null) pet.setAnimation("special", 10, true);
	}
}
