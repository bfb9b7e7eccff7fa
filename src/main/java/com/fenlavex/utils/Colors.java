/*
 * Shared color constants, built from 0–255 channel values divided by 255 to fit the 0–1 range
 * Color expects.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;

public class Colors {
	
	/**
	 * Each field is a single mutable Color instance shared by all readers, so changing one with
	 * set or mul alters it everywhere it is used.
	 */
	public static Color OVERLAY_GREEN = new Color(149f / 255f, 1f, 209f / 255f, 1f);
	
	public static Color OVERLAY_BLUE = new Color(220 / 255f, 230 / 255f, 254 / 255f, 1f);
	
	public static Color OVERLAY_BEIGE = new Color(0.90588236f, 0.5882353f, 66 / 255f, 1f);
	
	public static Color MOY_PURPLE = new Color(153f / 255f, 89 / 255f, 247 / 255f, 1f);
	
	public static Color MOY_PURPLE_LIGHT = new Color(168 / 255f, 111 / 255f, 254 / 255f, 1f);
	
	public static Color LARRY_BLUE = new Color(62 / 255f, 110 / 255f, 181 / 255f, 1f);
	
	/**
	 * Clothes colors
	 **/
	
	public static Color CLOTHES0 = new Color(255f / 255f, 42 / 255f, 42 / 255f, 1f);
	public static Color CLOTHES1 = new Color(255f / 255f, 212 / 255f, 42 / 255f, 1f);
	
	public static Color CLOTHES2 = new Color(255f / 255f, 138 / 255f, 60 / 255f, 1f);
	public static Color CLOTHES3 = new Color(113f / 255f, 200 / 255f, 55 / 255f, 1f);
	
	public static Color CLOTHES4 = new Color(85 / 255f, 221 / 255f, 255 / 255f, 1f);
	public static Color CLOTHES5 = new Color(65 / 255f, 134 / 255f, 236 / 255f, 1f);
	
	public static Color CLOTHES6 = new Color(102 / 255f, 0f, 255 / 255f, 1f);
	public static Color CLOTHES7 = new Color(212 / 255f, 42 / 255f, 255 / 255f, 1f);
	
	public static Color GOLD = new Color(0.7490196f, 0.60784316f, 0.1882353f, 1f);
	
	/**
	 * Holds the same eight instances as CLOTHES0 to CLOTHES7, so valid indexes are 0 to 7 and
	 * changing one of those Color objects changes the array entry too.
	 */
	public static Color[] CLOTHES_COLORS = {CLOTHES0, CLOTHES1, CLOTHES2, CLOTHES3, CLOTHES4, CLOTHES5, CLOTHES6, CLOTHES7};

}
