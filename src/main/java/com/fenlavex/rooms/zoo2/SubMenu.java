package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;

/**
 * The build menu behind the build button. Opening it turns the button and slides five buttons out
 * below it: road, habitat, decoration shop, vendor shop and bulldozer. Its buttons answer only once
 * the menu is fully open (menuOpen, set by the room when the MENU_ROTATION fade completes); a choice
 * closes the menu and hands over to the room's building modes.
 */
public class SubMenu {

	protected static final int ROAD = 0, HABITAT = 1, VANITY = 2, VENDOR = 3, BULLDOZER = 4;

	Zoo2 g;
	Zoo2Assets a;
	SpriteBatch batch;
	boolean menuOpen, settingsOpen;

	Circle[] buttonCirc = new Circle[5];

	public SubMenu(Zoo2 g) {
		this.g = g;
		a = g.a;
		batch = g.b;
		for (int i = 0; i < buttonCirc.length; i++) {
			buttonCirc[i] = new Circle(g.buildCirc.x, g.buildCirc.y - 75 * (i + 1), 35);
		}
	}

	/**
	 * The build button opens the menu, or closes it when it is open or opening.
	 */
	public void tapMenu() {
		if (g.targetAlpha[Zoo2.MENU_ROTATION] > 0) {
			close();
		}
		else {
			g.targetAlpha[Zoo2.MENU_ROTATION] = 1;
		}
	}

	void close() {
		g.targetAlpha[Zoo2.MENU_ROTATION] = 0;
		menuOpen = false;
	}

	public void tapButton(float x, float y) {
		if (!menuOpen) return;

		for (int i = 0; i < buttonCirc.length; i++) {
			if (buttonCirc[i].contains(x, y)) {
				close();
				g.tapCD = .2f;

				switch (i) {
				case ROAD:
					g.startBuildingRoad();
					break;
				case HABITAT:
					// The construct panel fades in once the GUI has faded out.
					g.placingHabitat(true);
					g.targetAlpha[Zoo2.A_GUI] = 0;
					break;
				case VANITY:
					g.shop.load(true);
					break;
				case VENDOR:
					g.shop.load(false);
					break;
				case BULLDOZER:
					g.bulldozer = true;
					g.targetAlpha[Zoo2.A_GUI] = 0;
					break;
				}
				return;
			}
		}
	}

	/**
	 * Drawn with the GUI's alpha, which the room has set on the batch.
	 */
	public void draw() {
		float guiAlpha = g.alpha[Zoo2.A_GUI];
		float open = g.alpha[Zoo2.MENU_ROTATION];

		if (open > 0) {
			batch.setColor(1, 1, 1, guiAlpha * open);
			for (int i = 0; i < buttonCirc.length; i++) {
				// The buttons slide out from under the build button as the menu opens.
				float y = g.buildCirc.y + (buttonCirc[i].y - g.buildCirc.y) * open;
				g.m.drawTexture(a.menuIconR[i], buttonCirc[i].x, y);
			}
			batch.setColor(1, 1, 1, guiAlpha);
		}

		g.m.drawTexture(a.menuButtonR, g.buildCirc.x, g.buildCirc.y, 1, -45 * open);
	}
}
