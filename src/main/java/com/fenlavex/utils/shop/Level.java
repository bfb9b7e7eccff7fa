package com.fenlavex.utils.shop;

/**
 * The pet level at which each shop item unlocks, in the shape of Prices. Clothes unlock one level
 * per 200 coins of their price, so a free item is open from the start. Interior items unlock by
 * their index in a room category, shared by every category of an indoor or an outdoor room.
 */
public class Level {
	static final int COINS_PER_LEVEL = 200;

	public static final int[] SHIRT = byPrice(Prices.SHIRT);
	public static final int[] HAT = byPrice(Prices.HAT);
	public static final int[] GLASSES = byPrice(Prices.GLASSES);
	public static final int[] PUPILS = byPrice(Prices.PUPILS);
	public static final int[] SKIN = byPrice(Prices.SKIN);
	public static final int[] BEARD = byPrice(Prices.BEARD);
	public static final int[] JUMPSUIT = byPrice(Prices.JUMPSUIT);

	/** Same order as Prices.CLOTHES. */
	public static final int[][] CLOTHES = new int[][] {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD, JUMPSUIT};

	public static final int[] INTERIOR_INDOORS = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16};
	public static final int[] INTERIOR_OUTDOORS = new int[]{0, 3, 5, 7, 9, 11, 13};

	/** Room order of Prices.MAIN_ROOM: kitchen, bathroom, bedroom, game room, workout room. */
	public static final int[][] INTERIORS = new int[][]{INTERIOR_OUTDOORS, INTERIOR_INDOORS, INTERIOR_INDOORS, INTERIOR_INDOORS, INTERIOR_OUTDOORS};

	private static int[] byPrice(int[] prices) {
		int[] levels = new int[prices.length];
		for (int i = 0; i < prices.length; i++) levels[i] = prices[i] / COINS_PER_LEVEL;
		return levels;
	}
}
