package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

/**
 * A thing placed inside a habitat: type 1 is a decoration (habitatItemR[item]), type 2 an animal
 * (animalR[item]). objectValue is its price, refunded when it is bulldozed. Animals turn about now
 * and then and hop in place.
 */
public class HabitatObject {

	/**
	 * Rows {item, dx0, dy0, ...}: decorations 28 to 33 cover the four cells of a diamond whose
	 * bottom cell is the anchor. Their ids are above every animal's, so no animal matches a row.
	 */
	static final int[][] EXTRA_LARGE = new int[][]{
		{28, -1, 1, 1, 1, 0, 2},
		{29, -1, 1, 1, 1, 0, 2},
		{30, -1, 1, 1, 1, 0, 2},
		{31, -1, 1, 1, 1, 0, 2},
		{32, -1, 1, 1, 1, 0, 2},
		{33, -1, 1, 1, 1, 0, 2}};

	/**
	 * Drawing offsets of decorations by item from the anchor's bottom corner: small ones stand in
	 * their cell's middle, large ones in the middle of their diamond's lower half.
	 */
	static final int[] X_OFFSET = new int[HabitatHelper.HABITAT_MADE];
	static final int[] Y_OFFSET = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		10, 10, 10, 10, 10, 10, 10, 10, 25, 25, 25, 25, 25, 25};

	Habitat habitat;
	Zoo2Assets a;
	SpriteBatch batch;
	Random gen = new Random();
	int tileX, tileY, item, type, objectValue;

	private boolean flip;
	private float turnT, hopT;

	public HabitatObject(Habitat habitat, int item, int tileX, int tileY, int type) {
		this.habitat = habitat;
		a = habitat.a;
		batch = habitat.batch;
		this.item = item;
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;
		objectValue = type == 2 ? HabitatHelper.ANIMALS_COST[item] : HabitatHelper.COST[item];
		turnT = gen.nextFloat() * 4;
	}

	public void update(float delta) {
		if (type != 2) return;

		hopT += delta;
		if ((turnT -= delta) <= 0) {
			flip = !flip;
			turnT = 2 + gen.nextFloat() * 4;
		}
	}

	public void draw() {
		float x = 50 + tileX * 50, y = tileY * 25;
		if (type == 2) {
			TextureRegion animal = a.animalR[item];
			float w = a.w(animal) / 2, h = a.h(animal) / 2;
			float hop = Math.abs(MathUtils.sin(hopT * 3)) * 4;
			batch.draw(animal, x - w / 2, y + 10 + hop, w / 2, 0, w, h, flip ? -1 : 1, 1, 0);
		}
		else {
			// Half size, as the placement preview draws it.
			TextureRegion decoration = a.habitatItemR[item];
			batch.draw(decoration, x + X_OFFSET[item] - a.w(decoration) / 4, y + Y_OFFSET[item],
					a.w(decoration) / 2, a.h(decoration) / 2);
		}
	}
}
