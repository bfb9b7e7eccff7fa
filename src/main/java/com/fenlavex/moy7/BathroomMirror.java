/*
 * A bathroom-mirror scene in which the player drags a toothbrush across a pet's dirty mouth until
 * it is clean. Each update copies the touch state from m, then advances the toothbrush, shine,
 * eyes, eyelids and cheeks in that order, and finally checks the exit circle; draw only renders
 * the state those steps leave behind. load must run before update or draw because it creates every
 * texture and sound and may place germs, and dispose releases them. Brushing lowers dirt; at zero
 * the brush is released and a shine fades in with a sound.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Tools;

public class BathroomMirror extends AppHandler
{
	TextureAtlas atlas;

	TextureRegion bubbleR, glassR, glassEmptyR, mouthR, mouthDirtyR, shineR;
	TextureRegion[] brushR = new TextureRegion[3];
	TextureRegion[] germR = new TextureRegion[4];

	/**
	 * timeSinceTouch counts seconds since the last touch; brushBubbleT counts down to the next
	 * bubble burst.
	 */
	float brushBubbleT, timeSinceTouch = 0;
	Sound blingS, brush_teethS;
	float shineT, shineA, cheekY, cheekTarget, cheekT;
	DragableObject brush;
	float deltaX, prevX;
	boolean moveCheeks;
	boolean shine;

	Array<Bubble> brushBubbles = new Array<Bubble>();

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	boolean blinking;

	/**
	 * Holds the id of the looping brushing sound, or -1 when it is not playing; a loop starts only
	 * while it is -1, so every stop also resets it.
	 */
	long brushS = -1;
	Texture backgroundT, bodyT, cheeksT;
	Texture eyeTexture;
	TextureRegion eyeR;

	Rectangle germArea = new Rectangle(147, 130, 176, 104);
	Rectangle teethBounds = new Rectangle(150, 100, 178, 148);
	Rectangle brushBounds = new Rectangle(0, 0, 86, 249);

	/**
	 * eyeLeft and eyeRight are the pupils' current positions; origLeft and origRight keep their
	 * starting points as the centres the pupils circle around.
	 */
	Vector2 eyeLeft = new Vector2(20, 396),
			eyeRight = new Vector2(460, 396),
			origLeft = new Vector2(eyeLeft.cpy()),
			origRight = new Vector2(eyeRight.cpy()),

	leftTarget = new Vector2(), rightTarget = new Vector2();
	float focusX, focusY;
	float eyeT;

//	Eyelids
	Texture[] eyelidT = new Texture[3];
	TextureRegion[] eyelidR = new TextureRegion[3];
	float blinkT;
	static final String Folder = "main_room/bathroom/mirror/";

	/**
	 * Runs from 1 down to 0; it is the alpha of the dirty-mouth overlay and gates picking up the
	 * brush.
	 */
	float dirt;
	int lidF;
	float lidT;

	/**
	 * Lid frames that close and then reopen; lidF indexes this array while a blink lasts.
	 */
	private static final int[] blinkOrder = new int[]{0, 1, 2, 2, 1, 0};

	Array<Germ> germs = new Array<Germ>();
	static final float EYE_RAD = 55;


	DragableListener brushListener = new DragableListener()
	{
		@Override
		public void releasedObject(float originX, float originY)
		{
			brush_teethS.stop();
			brushS = -1;
		}
	};

	public BathroomMirror(Game game)
	{
		super(game);
		// The brush rests at the centre of brushBounds, (43, 124.5).
		brush = new DragableObject(game, brushBounds.x + brushBounds.width / 2,
				brushBounds.y + brushBounds.height / 2);
		brush.setListener(brushListener);
	}

	@Override
	public void update(float delta)
	{
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		this.x = m.x;
		this.y = m.y;

		updateToothbrush();
		updateShine();
		updateEyes();
		updateEyelids();
		updateCheeks();

		if (justTouched && exitCirc.contains(x, y))
		{
			g.playSound(a.hardPressS);
			leave();
		}
	}

	private void updateCheeks()
	{
		// When the countdown expires, the target becomes 1 only if the cheeks rest at 0, otherwise
		// 0.
		cheekT -= delta;
		if (cheekT < 0)
		{
			cheekT = MathUtils.random(2.1f, 6.5f);
			cheekTarget = cheekY == 0 ? 1 : 0;
		}

		// Cheeks move half a unit per second, so a full rise takes two seconds; the clamp absorbs
		// overshoot past 0 or 1.
		if (cheekY > cheekTarget) cheekY -= delta / 2;
		else if (cheekY < cheekTarget) cheekY += delta / 2;
		cheekY = MathUtils.clamp(cheekY, 0, 1);
	}


	private void updateEyelids()
	{
		// The countdown pauses during a blink; each of the six frames lasts 0.08 s, about 0.48 s
		// in all, and blinking ends once lidF reaches 6, before draw would index past the array.
		if (!blinking) blinkT -= delta;
		if (blinkT < 0)
		{
			blinkT = MathUtils.random(4f, 6f);
			blinking = true;
			lidF = 0;
			lidT = 0.08f;
		}

		if (blinking)
		{
			lidT -= delta;
			if (lidT < 0)
			{
				lidT = 0.08f;
				lidF++;
				if (lidF >= blinkOrder.length) blinking = false;
			}
		}
	}

	public void updateEyes()
	{
		eyeT -= delta;
		if (eyeT < 0)
		{
			// A new random gaze point inside 480 by 800 is picked every 1.5 to 5 seconds.
			eyeT = MathUtils.random(1.5f, 5);
			focusX = MathUtils.random(480);
			focusY = MathUtils.random(800);
		}

		// While touched the eyes follow the finger; after three idle seconds they drift to the
		// random focus, and in between they hold still.
		timeSinceTouch += delta;
		if (isTouched)
		{
			eyesLookAt(x, y);
			timeSinceTouch = 0;
		} else if (timeSinceTouch > 3)
			eyesLookAt(focusX, focusY);
	}

	void eyesLookAt(float x, float y)
	{
		// The target is the point EYE_RAD away from the start position in the direction of (x, y);
		// lerp by 0.05 covers 5% of the remaining gap per call, so the easing depends on frame
		// rate.
		float Lang = Tools.getAngle(origLeft.x, origLeft.y, x, y);
		float TLx = origLeft.x + MathUtils.cosDeg(Lang) * EYE_RAD;
		float TLy = origLeft.y + MathUtils.sinDeg(Lang) * EYE_RAD;
		leftTarget.set(TLx, TLy);
		eyeLeft.lerp(leftTarget, 0.05f);

		float Rang = Tools.getAngle(origRight.x, origRight.y, x, y);
		float TRx = origRight.x + MathUtils.cosDeg(Rang) * EYE_RAD;
		float TRy = origRight.y + MathUtils.sinDeg(Rang) * EYE_RAD;
		rightTarget.set(TRx, TRy);
		eyeRight.lerp(rightTarget, 0.05f);
	}

	private void updateShine()
	{
		// shineT counts down only while positive, so crossing zero sets shine once; alpha then
		// rises at 2.5 per second (0.4 s to 1), plays the bling and fades at 1.5 per second.
		if (shineT > 0)
		{
			shineT -= delta;
			if (shineT <= 0)
			{
				shine = true;
			}
		}

		if (shine)
		{
			shineA += delta * 2.5f;
			if (shineA > 1)
			{
				shine = false;
				g.playSound(blingS);
			}
		} else if (shineA > 0) shineA -= delta * 1.5f;
	}

	@Override
	public void load()
	{
		g.app = this;
		atlas = new TextureAtlas(Folder + "items.atlas");
		bubbleR = atlas.findRegion("bubble");
		glassR = atlas.findRegion("glass");
		glassEmptyR = atlas.findRegion("glassEmpty");
		mouthR = atlas.findRegion("mouth");
		mouthDirtyR = atlas.findRegion("mouthDirty");
		shineR = atlas.findRegion("shine");
		blingS = Gdx.audio.newSound(Gdx.files.internal(Folder + "bling.mp3"));
		brush_teethS = Gdx.audio.newSound(Gdx.files.internal(Folder +
				"brush_teeth.mp3"));

		Tools.loadArray(atlas, brushR, "brush");
		Tools.loadArray(atlas, germR, "germ");


		// The pet's skin number selects the folder; only skin 6 has a body texture, tinted with
		// skinColor when drawn.
		backgroundT = new Texture(Folder + "mirrorSkins/moy_skin" + g.pet.skin + "/bk" +
				".png");
		backgroundT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		if (g.pet.skin == 6)
		{
			bodyT = new Texture(Folder + "mirrorSkins/moy_skin" + g.pet.skin + "/body.png");
			bodyT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		cheeksT = new Texture(Folder + "mirrorSkins/moy_skin" + g.pet.skin + "/cheeks.png");
		for (int i = 0; i < 3; i++)
		{
			eyelidT[i] = new Texture(Folder + "mirrorSkins/moy_skin" + g.pet.skin + "/eyelid" +
					"_" + i + ".png");
			eyelidT[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			eyelidR[i] = new TextureRegion(eyelidT[i]);
		}

		eyeTexture = new Texture(Folder + "pupils/pupil" + g.pet.pupils
				+ ".png");
		eyeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		eyeR = new TextureRegion(eyeTexture);


		cheekT = MathUtils.random(1.1f, 3);
		blinkT = MathUtils.random(4f, 6f);


		// Germs and dirt appear only when hygiene is below 0.8; otherwise dirt stays 0 and the
		// brush cannot be picked up.
		if (g.stats.stat[Stats.HYGIENE] < .8f)
		{
			dirt = 1;
			createGerms();
		}
	}

	@Override
	public void dispose()
	{
		for (int i = 0; i < 3; i++) eyelidT[i].dispose();
		cheeksT.dispose();
		germs.clear();
		atlas.dispose();
		backgroundT.dispose();
		// bodyT exists only for skin 6, so its disposal is guarded the same way.
		if (g.pet.skin == 6) bodyT.dispose();
		blingS.dispose();
		brush_teethS.stop();
		brush_teethS.dispose();
		eyeTexture.dispose();
		brushBubbles.clear();
	}

	private void createGerms()
	{
		// Between three and five germs; a rejected position is drawn again, so the loop runs until
		// enough germs fit fully inside germArea without overlapping.
		int amount = MathUtils.random(3, 5);
		while (amount > 0)
		{
			int index = MathUtils.random(germR.length - 1);
			float x = MathUtils.random(germArea.x, germArea.x + germArea.width);
			float y = MathUtils.random(germArea.y, germArea.y + germArea.height);
			Germ g = new Germ(x, y, index);
			if (!germArea.contains(g.bounds)) continue;
			if (!spotEmpty(g.bounds)) continue;
			germs.add(g);
			amount--;
		}
	}

	boolean spotEmpty(Rectangle r)
	{
		for (Germ g : germs)
		{
			if (Intersector.overlaps(r, g.bounds)) return false;
		}
		return true;
	}

	@Override
	public void leave()
	{
		brush_teethS.stop();
		brushS = -1;
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw()
	{
		b.begin();

		b.disableBlending();
		b.draw(backgroundT, 0, 0);
		b.enableBlending();
		if (g.pet.skin == 6)
		{
			b.setColor(g.pet.skinColor);
			b.draw(bodyT, 25, 24);
			b.setColor(Color.WHITE);
		}
		// Flushing before enabling the scissor keeps already batched sprites from being clipped;
		// the pupils and eyelids are clipped to the eye rectangle, scaled by Tools.Sx and
		// Tools.Sy.
		b.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		HdpiUtils.glScissor((int) (26 / Tools.Sx), (int) (235 / Tools.Sy), (int) (424 /
				Tools.Sx),
				(int) (328 / Tools.Sy));
		m.drawTexture(eyeR, eyeLeft.x, eyeLeft.y);
		m.drawTexture(eyeR, eyeRight.x, eyeRight.y);
		if (blinking)
		{
			if (g.pet.skin == 6)
				b.setColor(g.pet.skinColor);
			m.drawTexture(eyelidR[blinkOrder[lidF]], origLeft.x, origLeft.y);
			m.drawTexture(eyelidR[blinkOrder[lidF]], origRight.x, origRight.y);
			if (g.pet.skin == 6)
				b.setColor(Color.WHITE);
		}
		// Flush again so the clipped sprites are drawn before the scissor is turned off.
		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

		if (g.pet.skin == 6)
			b.setColor(g.pet.skinColor);
		// The cheeks lift by up to 5 units as cheekY goes from 0 to 1.
		b.draw(cheeksT, 69, 185 + cheekY * 5);
		if (g.pet.skin == 6)
			b.setColor(Color.WHITE);
		b.draw(mouthR, 106, 72);

		// The overlay fades as dirt falls; the germs are drawn with the same alpha because the
		// colour is reset only afterwards.
		b.setColor(1, 1, 1, dirt);
		b.draw(mouthDirtyR, 106, 72);
		for (Germ germ : germs) germ.draw();

		b.setColor(Color.WHITE);
		if (shineA > 0)
		{
			b.setColor(1, 1, 1, shineA);
			m.drawTexture(shineR, 321, 204);
			b.setColor(Color.WHITE);
		}
		b.draw(brush.atOrigin() ? glassR : glassEmptyR, 0, 0);
		renderBrushBubbles();
		// getBrushTexture is called only while the brush is away from rest, so prevX is updated
		// only then.
		if (!brush.atOrigin()) brush.draw(getBrushTexture(), -40, 0, 1, 0);
		g.stats.drawStat(1, 0, 0);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.end();
	}

	private TextureRegion getBrushTexture()
	{
		TextureRegion temp = brushR[0];
		// For example, x moving from 200 to 203 gives deltaX 3, above 0.1, so brushR[2] is chosen;
		// moving left picks brushR[1]; near-still keeps brushR[0].
		deltaX = x - prevX;
		prevX = x;

		if (Math.abs(deltaX) > .1f)
		{
			if (deltaX > 0) temp = brushR[2];
			else temp = brushR[1];
		}
		return temp;
	}

	void renderBrushBubbles()
	{
		// Iterating backwards lets removeIndex drop faded bubbles without skipping any; alpha
		// falls by half per second, so each bubble lasts two seconds.
		for (int i = brushBubbles.size - 1; i >= 0; i--)
		{
			Bubble bubble = brushBubbles.get(i);
			bubble.update();
			bubble.draw();
			if (bubble.alpha <= 0) brushBubbles.removeIndex(i);
		}
	}

	void updateToothbrush()
	{
		// The brush can be picked up only from rest, by a fresh touch inside brushBounds, while
		// dirt remains.
		if (brush.atOrigin() && justTouched &&
				brushBounds.contains(x, y)
				&& dirt > 0) brush.startDraging();

		brush.update(delta, x, y, isTouched);

		if (brush.draging())
		{
			// The bristle point sits 95 left of and 27 above the brush position: a brush at (250,
			// 150) tests (155, 177), which lies inside teethBounds.
			float xMove = brush.getX(), yMove = brush.getY();
			xMove -= 40;
			yMove += 27;
			xMove -= 55;
			if (teethBounds.contains(xMove, yMove))
			{
				if (g.soundOn && brushS == -1)
					brushS = brush_teethS.loop();
				// Starting from 1, dirt is gone after six seconds of contact.
				dirt -= delta / 6.0f;
				if (dirt <= 0)
				{
					dirt = 0;
					brush.stopDragin();
					brush_teethS.stop();
					brushS = -1;
					shineT = 1.8f;
				}

				// Hygiene rises by 0.1 per second of contact, but not on the frame where dirt
				// reaches zero.
				if (dirt > 0)
				{
					g.stats.modifyStat(Stats.HYGIENE, delta * .1f);
				}


				brushBubbleT -= delta;
				if (brushBubbleT < 0)
				{
					// Every 0.15 to 0.25 seconds, two to four bubbles appear within 40 units
					// horizontally and 18 vertically of the bristle point.
					brushBubbleT = MathUtils.random(.15f, .25f);
					int amount = MathUtils.random(2, 4);
					for (int i = 0; i < amount; i++)
						brushBubbles.add(new Bubble(xMove, yMove,
								40, 18, bubbleR));
				}
			} else
			{
				// Leaving the teeth stops the sound and resets the id, so touching them again
				// restarts the loop.
				brush_teethS.stop();
				brushS = -1;
			}
		}
	}

	/**
	 * A germ keeps its region and a bounds rectangle sized to that region, which createGerms uses
	 * for its placement checks.
	 */
	class Germ
	{
		TextureRegion tr;
		Rectangle bounds;

		Germ(float x, float y, int index)
		{
			tr = germR[index];
			bounds = new Rectangle(x, y, tr.getRegionWidth(),
					tr.getRegionHeight());
		}

		void draw()
		{
			b.draw(tr, bounds.x, bounds.y);
		}
	}

	class Bubble
	{
		float alpha = 1, size;
		TextureRegion texture;
		float posX, posY;

		Bubble(float x, float y, float radX, float radY, TextureRegion texture)
		{
			this.texture = texture;
			size = MathUtils.random(.5f, 1);
			posX = x + MathUtils.random(-radX, radX);
			posY = y + MathUtils.random(-radY, radY);
		}

		void update()
		{
			alpha -= delta / 2;
		}

		void draw()
		{
			b.setColor(1, 1, 1, Math.max(alpha, 0));
			m.drawTexture(texture, posX, posY);
			b.setColor(Color.WHITE);
		}
	}
}
