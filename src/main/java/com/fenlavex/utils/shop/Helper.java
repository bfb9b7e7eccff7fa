/*
 * Answers shop queries about the pet and aquarium using small integer type codes. Clothing codes 0
 * shirt to 6 jumpsuit follow the row order of Prices.CLOTHES, and aquarium codes 0 left to 3 fish
 * follow Prices.AQUARIUM, so a code also selects a price row. The instance methods read or write
 * state through the inherited g. The static shapes are fixed, one for each index from 0 to 5.
 */
package com.fenlavex.utils.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

public class Helper extends BaseClass{

	/**
	 * Vertices are given as x,y pairs; size 5 has six corners and the others have four.
	 */
	public static Polygon PET_SIZE_0 = new Polygon(new float[] {196,205, 280,206, 261,290, 211,289});
	public static Polygon PET_SIZE_1 = new Polygon(new float[] {188,209, 286,210, 269,306, 208,310});
	public static Polygon PET_SIZE_2 = new Polygon(new float[] {180,210, 296,210, 270,328, 200,322});
	public static Polygon PET_SIZE_3 = new Polygon(new float[] {173,215, 305,212, 283,343, 209,345});
	public static Polygon PET_SIZE_4 = new Polygon(new float[] {166,216, 313,210, 283,355, 190,357});
	public static Polygon PET_SIZE_5 = new Polygon(new float[] {156,220, 244,206, 327,221, 291,373, 238,387, 182,363});

	public static final int[] HAT_NAME_OFFSET = {15, 10, 10, 22, 10, 29, 20, 18, 15, 18, 0, 20, 20, 8, 20, 10, 5, 22, 27, 15, 20, 15, 15, 15, 10, 21, 20, 32, 15, 30, 40, 30, 25, 20, 35,
			0, 10, 30, 30, 30, 25, 15, 15, 10, 10, 15, 15, 15, 40, 20, 30, 30, 30, 15, 15, 30, 30};
	public static final int[] JUMPSUIT_NAME_OFFSET = {10, 20, 10, 10, 10, 10, 10, 10, 10, 10};

	/**
	 * Each array lists the item indices of one category that accept a color.
	 */
	public static final int[] COLORED_SHIRTS = {14, 19};
	public static final int[] COLORED_HATS = {21, 22, 23, 51, 52, 53, 54, 55, 56};
	public static final int[] COLORED_GLASSES = {11};
	public static final int[] COLORED_BEARDS = {0, 1, 2, 3, 4, 5};
	public static final int[] COLORED_SKIN = {6};

	public Helper(Game game)
	{
		super(game);
	}

	// type: 0 shirt, 1 hat, 2 glasses, 3 pupils, 4 skin, 5 beard, 6 jumpsuit
	public boolean itemEquippedAndVisible(int type, int item)
	{
		// Pupils and skin carry no visibility flag, so codes 3 and 4 only compare the index;
		// unknown codes give false.
		switch(type)
		{
		case 0:
			return g.pet.shirt == item && g.pet.shirtVisible;
		case 1:
			return g.pet.hat == item && g.pet.hatVisible;
		case 2:
			return g.pet.glasses == item && g.pet.glassesVisible;
		case 3:
			return g.pet.pupils == item;
		case 4:
			return g.pet.skin == item;
		case 5:
			return g.pet.beard == item && g.pet.beardVisible;
		case 6:
			return g.pet.jumpsuit == item && g.pet.jumpsuitVisible;
		default:
			return false;
		}
	}

	public int[] getColoredItemsArray(int type)
	{
		// Codes 3 and 6 have no colored list and return null, so callers must check before
		// iterating.
		switch(type)
		{
		case 0: return COLORED_SHIRTS;
		case 1: return COLORED_HATS;
		case 2: return COLORED_GLASSES;
		case 5: return COLORED_BEARDS;
		case 4: return COLORED_SKIN;
		default: return null;
		}
	}

	public void setItemColor(int type, Color color)
	{
		// Codes 3 and 6, or any other value, change no color.
		switch(type)
		{
		case 0:
			g.pet.shirtColor = color;
			break;
		case 1:
			g.pet.hatColor = color;
			break;
		case 2:
			g.pet.glassesColor = color;
			break;
		case 5:
			g.pet.beardColor = color;
			break;
		case 4:
			g.pet.skinColor = color;
			break;
		}
	}

	// type: 0 left, 1 right, 2 sand, 3 fish
	public int getAquariumIndex(int type)
	{
		// An unknown code returns 0, which looks the same as item 0.
		switch(type)
		{
		case 0: return g.appLoader.aquarium.left;
		case 1: return g.appLoader.aquarium.right;
		case 2: return g.appLoader.aquarium.sand;
		case 3: return g.appLoader.aquarium.shopFishType;
		}
		return 0;
	}

	public boolean isAquariumItemEquipped(int type, int item)
	{
		// With no case for 3, fish always yields false.
		switch(type)
		{
		case 0: return g.appLoader.aquarium.left == item;
		case 1: return g.appLoader.aquarium.right == item;
		case 2: return g.appLoader.aquarium.sand == item;
		}
		return false;
	}
	
	/**
	 * All six share centre x 240 and radius 40; only y changes with size.
	 */
	public static Circle MOUTH_BOUNDS_0 = new Circle(240,231,40);
	public static Circle MOUTH_BOUNDS_1 = new Circle(240,238,40);
	public static Circle MOUTH_BOUNDS_2 = new Circle(240,243,40);
	public static Circle MOUTH_BOUNDS_3 = new Circle(240,251,40);
	public static Circle MOUTH_BOUNDS_4 = new Circle(240,250,40);
	public static Circle MOUTH_BOUNDS_5 = new Circle(240,260,40);
	
	/**
	 * These must stay below the fields they list, since static initializers run in text order and
	 * an earlier field would still be null.
	 */
	public static Circle[] MOUTH_BOUNDS = {MOUTH_BOUNDS_0, MOUTH_BOUNDS_1, MOUTH_BOUNDS_2, MOUTH_BOUNDS_3, MOUTH_BOUNDS_4, MOUTH_BOUNDS_5};
	public static Polygon[] PET_BOUNDS = {PET_SIZE_0, PET_SIZE_1, PET_SIZE_2, PET_SIZE_3, PET_SIZE_4, PET_SIZE_5};
}
