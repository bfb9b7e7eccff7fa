package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.rooms.funrun.objects.Respawn;

/**
 * A computer runner with its own pet and name. Its DummyController replays a recorded run into
 * it.
 */
public class Dummy extends Runner {
	public static String[] Names = { "Bubbles", "Pickle", "Noodle", "Sprout", "Pebble", "Muffin", "Biscuit",
			"Waffles", "Peanut", "Gizmo", "Tofu", "Mochi", "Button", "Cricket", "Domino", "Fidget", "Jellybean",
			"Kiwi", "Marble", "Nugget", "Olive", "Pudding", "Rascal", "Sprinkles", "Taco", "Ziggy" };

	DummyController controller;
	String name;

	public Dummy(Game game, FunRun funRun) {
		super(game, funRun, funRun.th);
	}

	public void setController(DummyController controller) {
		this.controller = controller;
	}

	/** Dresses a new random look and picks a name; the pet is made on the first load. */
	public void load() {
		if (pet == null) {
			pet = new Pet(g, false);
			pet.mood = 1;
		}
		pet.randomizeAppearence();
		pet.resetClothes();
		pet.setSize(FunRun.PET_SCALE);
		pet.setIdle();
		name = Names[MathUtils.random(Names.length - 1)];
	}

	public void dispose() {
		if (pet != null) pet.disposeBotClothes();
	}

	/** Each runner in before the player lowers the player's prize by one place. */
	public void setInGoal() {
		inGoal = true;
		left = right = false;
		funRun.goal.value -= 50;
		if (pet != null) pet.setAnimation("special", 10, true);
	}

	public void setRespawn(Respawn respawn) {
		lastRespawn = respawn;
	}

	@Override
	void onRespawn() {
		controller.rewind();
	}

	@Override
	public void draw() {
		super.draw();
		if (name == null) return;

		a.font.getData().setScale(0.3f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, name, bounds.x + bounds.width / 2 - 100, bounds.y + bounds.height + 45, 200, 1, false);
	}
}
