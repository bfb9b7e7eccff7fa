/*
 * Pairs five product id strings with int constants that index them; for example PLATFORMER, which
 * is 3, selects "platformer_worlds".
 */
package com.fenlavex.utils.shop;

public class IAB {
	
	public static String[] PRODUCT_ID = new String[] {
			"clothes_collection0",
			"games_collection0",
			"games_collection1",
			"platformer_worlds",
			"unlimited"
	};

	public static final int CLOTHES_0 = 0;
	public static final int GAMES_0 = 1;
	public static final int GAMES_1 = 2;
	public static final int PLATFORMER = 3;
	public static final int UNLIMITED = 4;
	/**
	 * ERROR, -1, lies outside the array.
	 */
	public static final int ERROR = -1;
}
