package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

/**
 * The touch buttons of the run: hold left or right to run, tap jump, tap the power-up. Each
 * finger is followed by its pointer, so running and jumping work at once. Touches are mapped
 * into the 800x480 screen space.
 */
public class Input extends BaseClass {

	public int rightPointer = -1, leftPointer = -1;
	public Circle powerupCirc = new Circle(720, 175, 45);
	Circle leftCirc = new Circle(65, 60, 60);
	Circle rightCirc = new Circle(200, 60, 60);
	Circle jumpCirc = new Circle(720, 60, 60);

	// taps waiting for the player's next update
	boolean jumpPressed, powerupPressed;

	FunRun funRun;

	InputAdapter processor = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			float x = screenX * 800f / Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			if (leftCirc.contains(x, y)) leftPointer = pointer;
			if (rightCirc.contains(x, y)) rightPointer = pointer;
			if (jumpCirc.contains(x, y)) jumpPressed = true;
			if (powerupCirc.contains(x, y)) powerupPressed = true;
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (leftPointer == pointer) leftPointer = -1;
			if (rightPointer == pointer) rightPointer = -1;
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			float x = screenX * 800f / Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			// a finger sliding from one run button onto the other switches the direction
			if (pointer == rightPointer && leftCirc.contains(x, y)) {
				leftPointer = pointer;
				rightPointer = -1;
			} else if (pointer == leftPointer && rightCirc.contains(x, y)) {
				rightPointer = pointer;
				leftPointer = -1;
			}
			return true;
		}
	};

	public Input(Game game, FunRun funRun) {
		super(game);
		this.funRun = funRun;
	}

	public void postConstruct() {
		Gdx.input.setInputProcessor(processor);
	}

	/** Lets go of a button whose finger has left the screen without a touch up reaching us. */
	public void update(float x, float y, float delta) {
		this.x = x;
		this.y = y;
		this.delta = delta;

		if (leftPointer != -1 && !Gdx.input.isTouched(leftPointer)) leftPointer = -1;
		if (rightPointer != -1 && !Gdx.input.isTouched(rightPointer)) rightPointer = -1;
	}

	public void draw() {
		drawButton(a.moveLeftR, leftCirc, leftPointer != -1);
		drawButton(a.moveRightR, rightCirc, rightPointer != -1);
		drawButton(a.moveUpR, jumpCirc, false);
		m.drawTexture(funRun.powerupButtonR, powerupCirc.x, powerupCirc.y);
	}

	private void drawButton(TextureRegion region, Circle circ, boolean held) {
		b.setColor(1, 1, 1, held ? 1 : 0.6f);
		m.drawTexture(region, circ.x, circ.y);
		b.setColor(1, 1, 1, 1);
	}
}
