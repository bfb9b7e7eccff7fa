/*
 * Owns the active floating texts: add creates one at a point, update advances each and discards it
 * once fully faded, and draw renders the survivors.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;

public class FloatingTextManager extends BaseClass {
	
	Array<FloatingText> floatingTexts;

	public FloatingTextManager(Game game) {
		super(game);
		floatingTexts = new Array<FloatingText>();
	}
	
	public void add(float x, float y, float velY, String text, float duration, float scale) {
		floatingTexts.add(new FloatingText(g, x, y, velY, text, duration, scale));
	}
	
	public void update() {
		// Iterates backwards so removing an entry does not skip the next one.
		for (int i = floatingTexts.size - 1; i > -1; i--) {
			FloatingText ftext = floatingTexts.get(i);
			ftext.update();
			if (ftext.alpha <= 0)
				floatingTexts.removeIndex(i);
		}
	}
	
	public void clear() { floatingTexts.clear(); }
	
	public void draw() {
		for (FloatingText f : floatingTexts)
			f.draw();
	}
	

}
