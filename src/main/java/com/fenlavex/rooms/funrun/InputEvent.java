package com.fenlavex.rooms.funrun;

/**
 * One recorded input of a run: what happened and when, in seconds after the start. The player's
 * events are printed when it reaches the goal, and DummyController replays them.
 */
public class InputEvent {
	public static final int LEFT_DOWN = 0, LEFT_UP = 1, RIGHT_DOWN = 2, RIGHT_UP = 3, JUMP = 4, POWERUP = 5,
			RESPAWN = 6;

	public int event;
	public float timeStamp;

	public InputEvent(int event, float timeStamp) {
		this.event = event;
		this.timeStamp = timeStamp;
	}
}
