/*
 * Stores shop prices as int arrays in which an item's index selects its price. Clothing, aquarium
 * and room arrays are grouped into nested tables, so a price is looked up by category, then part,
 * then item. Many rows start at 0, which makes their first item free.
 */
package com.fenlavex.utils.shop;

public class Prices {

	public static final int[] SHIRT = new int[] {300, 100, 400, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000, 2100, 2200, 2300, 2400, 2200, 2500, 2550, 2700, 2900, 2750, 3100, 3200, 3300, 2950, 2500,
			2400, 1800, 3050, 1650, 1750, 2900, 2150, 2250, 1950, 1650, 2350, 3150, 2500, 2250, 2000, 2500, 2500, 1300, 1800, 2250, 1900, 2000, 1950, 2500, 2500, 2500, 2500, 2500, 2500, 2500, 2500, 2500};
	public static final int[] HAT = new int[] {200, 300, 350, 500, 600, 600, 700, 700, 800, 800, 900, 950, 1000, 1250, 1600, 1700, 1800, 1500, 2000, 2100, 2200, 2300, 1300, 2500, 2600, 2700, 2800, 1200, 2250, 2800,
			3200, 2250, 1900, 2000, 1800, 2000, 2500, 1900, 1800, 1800, 2150, 2200, 2100, 2100, 2300, 2350, 2350, 2350, 2000, 1950, 2450, 1500, 1750, 2250, 1550, 2000, 1950, 2000, 2000, 2000, 2000, 2000,
			2000, 2000, 2000, 2000, 2000, 2000};
	public static final int[] GLASSES = new int[] {250, 750, 800, 1500, 1650, 1650, 1750, 1850, 2500, 2500, 2700, 2700, 1600, 1450, 1250, 1750, 1000, 2000, 1500, 1800, 1800, 1800};
	/**
	 * Pupils and skin start at 0, so item 0 of each costs nothing.
	 */
	public static final int[] PUPILS = new int[] {0, 200, 350, 500, 750, 750, 1200, 1300, 1500, 1500, 1500, 1700, 1450, 1750};
	public static final int[] SKIN = new int[] {0, 1000, 1200, 1500, 1750, 2000, 1250};
	public static final int[] BEARD = new int[] {500, 750, 1000, 1250, 1500, 1750};
	public static final int[] JUMPSUIT = new int[] {500, 750, 1000, 1250, 1500, 1750, 1750, 1500, 1500, 2000, 2100, 2100, 3000, 3000};
	
	/**
	 * Row order matches Helper's type codes 0 shirt to 6 jumpsuit, so CLOTHES[1][0] is HAT[0],
	 * which is 200. The rows are the same array objects, so element edits show through both names.
	 */
	public static final int[][] CLOTHES = new int[][] {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD, JUMPSUIT};
	
	/**
	 * One price per food index: 24 entries ranging from 30 to 50.
	 */
	public static final int[] FOOD = new int[] {40, 50, 40, 30, 30, 50, 40, 40, 40, 45, 40, 35, 40, 40, 45, 30, 45, 40, 40, 45, 50, 30, 30, 30};
	
	/**
	 * Unlike the aquarium decor rows, FISH has no leading 0, so fish 0 costs 350.
	 */
	public static int[] FISH = new int[]{350, 400, 500, 750, 1250, 500, 2000, 2500, 3500};
	public static int[] AQ_LEFT = new int[]{0, 400, 750, 500, 750, 1000, 1250, 1500, 1500, 1500};
	public static int[] AQ_RIGHT = new int[]{0, 400, 500, 1000, 750, 2000, 2000, 2500, 3000, 3250, 3250, 3250};
	public static int[] AQ_SAND = new int[]{0, 300, 500, 700, 1200};
	
	/**
	 * Row order matches the Helper.getAquariumIndex codes 0 left, 1 right, 2 sand, 3 fish; for
	 * instance AQUARIUM[2][4] is AQ_SAND[4], which is 1200.
	 */
	public static int[][] AQUARIUM = new int[][]{AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};
	
	/**
	 * Themes 0 to 4 step up by 1000 each.
	 */
	public static int[] OUTDOOR_THEME = new int[] {0, 1000, 2000, 3000, 4000};

	/**
	 * Every room part row from here through WORKOUTROOM_ROPE begins with 0, so item 0 of each part
	 * costs nothing.
	 */
	public static final int[] KITCHEN_BLANKET = new int[]{0, 600, 700, 700, 700, 800, 900};
	public static final int[] KITCHEN_FENCE = new int[]{0, 600, 700, 800, 1000, 1200};
	public static final int[] KITCHEN_BACKGROUND = new int[]{0, 1200, 1200, 1200, 1500, 1500, 1500};
	public static final int[] KITCHEN_LADDER = new int[]{0, 600, 600, 600, 600, 600, 600};
	public static final int[] KITCHEN_PUMP = new int[]{0, 800, 800, 1000, 1000, 1000};

	public static final int[] BATHROOM_WALL = new int[]{0, 700, 900, 1100, 1300, 1400};
	public static final int[] BATHROOM_FLOOR = new int[]{0, 700, 800, 1300, 1600, 1400};
	public static final int[] BATHROOM_CARPET = new int[]{0, 500, 800, 1100, 1400, 1600};
	public static final int[] BATHROOM_WINDOW = new int[]{0, 600, 800, 1200, 1400, 1500};
	public static final int[] BATHROOM_TOILET = new int[]{0, 600, 900, 1100, 1400, 1500};
	public static final int[] BATHROOM_WASHER = new int[]{0, 500, 800, 1000, 1400, 2100, 2300, 3000, 3200};

	public static final int[] BEDROOM_WALL = new int[]{0, 500, 600, 800, 1300, 1500};
	public static final int[] BEDROOM_FLOOR = new int[]{0, 500, 800, 1300, 1600, 1700};
	public static final int[] BEDROOM_BEDFRAME = new int[]{0, 500, 800, 1100, 1600, 1750};
	public static final int[] BEDROOM_SHELF = new int[]{0, 400, 650, 900, 1600, 1800};
	public static final int[] BEDROOM_SHEET = new int[]{0, 500, 700, 800, 1300, 1500};

	public static final int[] GAMEROOM_WALL = new int[]{0, 500, 700, 800, 1300, 1500};
	public static final int[] GAMEROOM_FLOOR = new int[]{0, 500, 800, 1300, 1600, 1700};
	public static final int[] GAMEROOM_WINDOW = new int[]{0, 500, 800, 1300, 1600, 1700};
	/**
	 * Prices need not rise with index: sofa 2 costs 1250 but sofa 3 costs 900.
	 */
	public static final int[] GAMEROOM_SOFA = new int[]{0, 400, 1250, 900, 1600};

	public static final int[] WORKOUTROOM_DECORATION = new int[]{0, 500, 700, 800, 1300};
	public static final int[] WORKOUTROOM_BACKGROUND = new int[]{0, 1000, 1000, 1300, 1300, 1500, 1500};
	public static final int[] WORKOUTROOM_ROPE = new int[]{0, 750, 750, 1000, 1000, 1250};
	
	/**
	 * Groups each room's part rows; a row's position within its group is the part code used with
	 * MAIN_ROOM.
	 */
	private static final int[][] KITCHEN = new int[][]{KITCHEN_BLANKET, KITCHEN_FENCE, KITCHEN_BACKGROUND, KITCHEN_LADDER, KITCHEN_PUMP};
	/**
	 * Window comes before carpet here, unlike the declaration order, so part 2 is BATHROOM_WINDOW
	 * and part 3 is BATHROOM_CARPET.
	 */
	private static final int[][] BATHROOM =  new int[][]{BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_WINDOW, BATHROOM_CARPET, BATHROOM_TOILET, BATHROOM_WASHER};
	private static final int[][] BEDROOM = new int[][]{BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_BEDFRAME, BEDROOM_SHELF, BEDROOM_SHEET};
	private static final int[][] GAMEROOM = new int[][]{GAMEROOM_WALL, GAMEROOM_FLOOR, GAMEROOM_WINDOW, GAMEROOM_SOFA};
	private static final int[][] WORKOUTROOM = new int[][]{WORKOUTROOM_DECORATION, WORKOUTROOM_BACKGROUND, WORKOUTROOM_ROPE};
	
	/**
	 * Indexed as [room][part][item], with rooms 0 kitchen to 4 workout room; e.g.
	 * MAIN_ROOM[1][2][3] is BATHROOM_WINDOW[3], which is 1200. It must stay below the room groups,
	 * since static fields initialize in text order.
	 */
	public static final int[][][] MAIN_ROOM = new int[][][]{KITCHEN, BATHROOM, BEDROOM, GAMEROOM, WORKOUTROOM};
	
}
