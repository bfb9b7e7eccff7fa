package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

/**
 * Replays a recorded run of the level into its dummy, each input at its time. The runs are kept
 * in RUNS_FILE in the form FunRun.printInput writes them (the "fr_input: " prefix may be left
 * on). Each respawn flag the dummy reaches puts the replay at the matching flag mark of the run,
 * and a fall takes it back there.
 */
public class DummyController extends BaseClass {
	static final String RUNS_FILE = "funrun/runs.txt";
	static final String PREFIX = "fr_input: ";
	static final float BLOCKED_TIME = 0.3f;
	static IntMap<Array<Array<InputEvent>>> runs;

	public Dummy dummy;
	FunRun funRun;

	Array<InputEvent> events;
	int index;
	float time;
	boolean started;
	int flagsReached;
	float lastX, blockedT;

	// where a fall takes the replay back to
	int savedIndex;
	float savedTime;

	public DummyController(Game game, FunRun funRun, Dummy dummy) {
		super(game);
		this.funRun = funRun;
		this.dummy = dummy;
	}

	/** Picks a run of the level that no other dummy is replaying. */
	public void loadLevelData(int level) {
		if (runs == null) runs = readRuns();

		started = false;
		index = savedIndex = flagsReached = 0;
		time = savedTime = 0;
		events = null;

		Array<Array<InputEvent>> levelRuns = runs.get(level);
		if (levelRuns == null) return;

		Array<Integer> free = new Array<Integer>();
		for (int i = 0; i < levelRuns.size; i++)
			if (!funRun.runsBeingUsed.contains(i, false)) free.add(i);
		int run = free.size > 0 ? free.random() : MathUtils.random(levelRuns.size - 1);

		funRun.runsBeingUsed.add(run);
		events = levelRuns.get(run);
	}

	private static IntMap<Array<Array<InputEvent>>> readRuns() {
		IntMap<Array<Array<InputEvent>>> runs = new IntMap<Array<Array<InputEvent>>>();
		Array<InputEvent> run = null;

		for (String line : Gdx.files.internal(RUNS_FILE).readString().split("\n")) {
			line = line.trim();
			if (line.contains(PREFIX)) line = line.substring(line.indexOf(PREFIX) + PREFIX.length());

			if (line.startsWith("-- LEVEL:")) {
				int level = Integer.parseInt(line.replaceAll("[^0-9]", ""));
				if (!runs.containsKey(level)) runs.put(level, new Array<Array<InputEvent>>());
				runs.get(level).add(run = new Array<InputEvent>());
			} else if (line.startsWith("-- END")) {
				run = null;
			} else if (run != null && line.contains(",")) {
				String[] parts = line.split(",");
				run.add(new InputEvent(Integer.parseInt(parts[0].trim()), Float.parseFloat(parts[1].trim())));
			}
		}
		return runs;
	}

	/** The start signal: the dummy may run, and the replay's clock runs. */
	public void start() {
		started = true;
		dummy.enableMovement();
	}

	public void update(float delta) {
		// the clock waits while the dummy is stunned, so the run goes on from where it stopped
		if (!started || events == null || dummy.inGoal || dummy.stunT > 0) return;

		time += delta;
		while (index < events.size && events.get(index).timeStamp <= time)
			apply(events.get(index++));

		// a dummy held up against a step, its jump already spent, jumps it as a player would
		boolean pushing = dummy.left != dummy.right;
		blockedT = pushing && dummy.onGround && dummy.bounds.x == lastX ? blockedT + delta : 0;
		lastX = dummy.bounds.x;
		if (blockedT > BLOCKED_TIME) {
			blockedT = 0;
			dummy.jump();
		}
	}

	private void apply(InputEvent e) {
		switch (e.event) {
			case InputEvent.LEFT_DOWN: dummy.left = true; break;
			case InputEvent.LEFT_UP: dummy.left = false; break;
			case InputEvent.RIGHT_DOWN: dummy.right = true; break;
			case InputEvent.RIGHT_UP: dummy.right = false; break;
			case InputEvent.JUMP: dummy.jump(); break;
			case InputEvent.POWERUP: dummy.usePowerup(); break;
		}
	}

	/** The dummy reached a new respawn flag: the replay goes on from the run's mark of that flag. */
	public void setRespawn() {
		if (events == null) return;
		flagsReached++;
		savedIndex = index;
		savedTime = time;

		int marks = 0;
		for (int i = 0; i < events.size; i++) {
			if (events.get(i).event == InputEvent.RESPAWN && ++marks == flagsReached) {
				savedIndex = i + 1;
				savedTime = events.get(i).timeStamp;
				rewind();
				return;
			}
		}
	}

	/** Puts the replay at the saved mark, holding the buttons held there; a fall comes back here too. */
	void rewind() {
		if (events == null) return;
		index = savedIndex;
		time = savedTime;
		dummy.left = dummy.right = false;
		for (int i = 0; i < index; i++)
			if (events.get(i).event <= InputEvent.RIGHT_UP) apply(events.get(i));
	}
}
