/*
 * Loads, builds and draws one level made of two side-by-side halves, each `size` world units wide.
 * `load(level)` first releases the previous level, then loads the new level's assets. It sizes the
 * two half sprites, creates two static Box2D bodies offset by `size` with fixtures taken from
 * loaded outline data, and places the three stars for that level. `draw` uses the level number
 * saved by `load` to draw that level's trees, bushes and stop sign, then both halves over them.
 * `load` must run before `draw`, because the half sprites stay null until then. `body`, `body2`,
 * `game` and `assets` are fields inherited from `Objects`.
 */
package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

public class Map extends Objects {
	/**
	 * Set by `load` and read by `drawScenery` to pick the decorations. A value outside 0 to 23
	 * matches no case, so no scenery is drawn.
	 */
	private int levelLoaded;
	/**
	 * Width in world units of each half. The second half starts at x = 160, so a level spans x = 0
	 * to 320, which is why every stop sign sits at x = 313.
	 */
	protected static final float size = 160;
	
	/**
	 * The left and right halves of the level image. They are null until `load` runs, and `draw`
	 * dereferences them without a check.
	 */
	Sprite part0S, part1S;
	
	public Map(Bmx game) {
		super(game, 2);
	}
	
	/**
	 * Replaces whatever level is current. Sprites, bodies, stars and the scenery choice all come
	 * from the single `level` argument.
	 */
	public void load(int level) {
		levelLoaded = level;
		// Runs before the new assets load, so the old bodies are removed from the world and the
		// old level assets are released before `assets.loadLevel` replaces them. On the first call
		// `body` and `body2` are still null, so only `disposeLevel` does anything.
		dispose();
		
		assets.loadLevel(level);
		part0S = assets.levelS;
		// Fixes the width at `size` and scales the height by the same factor to keep the image's
		// aspect ratio. For example, a 1024 x 512 image becomes 160 x (512 * 160 / 1024) = 160 x
		// 80.
		part0S.setSize(size, part0S.getHeight() * size / part0S.getWidth());
		part0S.setPosition(0, 0.3f);
		
		part1S = assets.level_S;
		part1S.setSize(size, part1S.getHeight() * size / part1S.getWidth());
		// Placed at x = size so its left edge meets the right edge of `part0S`. It uses the same
		// 0.3 vertical offset so the two halves line up.
		part1S.setPosition(size, 0.3f);
		
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(0, 0);
		// Static, so the simulation never moves these bodies; they only act as ground for other
		// bodies.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		FixtureDef fixtureDef = new FixtureDef();
		// A density of zero has no effect on a static body. Friction 1 gives full grip to whatever
		// rolls on the fixtures.
		fixtureDef.density = 0f;
		fixtureDef.friction = 1f;
		
		// In Box2D two fixtures collide only if each one's category bits overlap the other's mask
		// bits. These fixtures are category 2 and accept only category 1, so they ignore other map
		// fixtures and any body not in category 1.
		fixtureDef.filter.categoryBits = 2;
		fixtureDef.filter.maskBits = 1;
		
		// The first half's body sits at the origin, matching `part0S`, whose left edge is at x =
		// 0.
		body = game.world.createBody(bodyDef);
		
		// Scale applied to the loaded fixture outlines of each map half
		float scale = 0.078125f;
		// Attaches the outline stored under "Name" in the `levelL` data to `body`, scaled by
		// `scale`. The same `fixtureDef`, and therefore the same collision filter, is used for
		// both halves.
		assets.levelL.attachFixture(body, "Name", fixtureDef, scale);
		
		// Reuses `bodyDef` with only the position changed. Box2D reads the definition's values
		// when `createBody` runs, so moving it now does not shift `body`. The offset of `size`
		// puts this body under `part1S`.
		bodyDef.position.set(size, 0);
		body2 = game.world.createBody(bodyDef);
		assets.levelL_.attachFixture(body2, "Name", fixtureDef, scale);
		
		// Both halves store this `Map` as user data, so code that inspects a body's user data
		// during contacts can tell a map body from other objects.
		body.setUserData(this);
		body2.setUserData(this);

		// Moves the three shared stars to fixed world positions for this level. These coordinates
		// share the 0 to 320 span of the two halves. The star numbers do not follow left-to-right
		// order; in level 10, for example, `star3` is at x = 154.9 and `star2` at x = 282.5. A
		// level outside 0 to 23 hits `default` and leaves the stars where the previous level put
		// them.
		switch(level) {
		default:
			break;
		case 0: {
			game.star1.setPosition(62, 28);
			game.star2.setPosition(158, 23);
			game.star3.setPosition(262, 21);
			
			break;
		}
		case 1: {
			game.star1.setPosition(91f, 53f);
			game.star2.setPosition(169f, 28f);
			game.star3.setPosition(238f, 14f);
			
			break;
		}
		case 2: {
			game.star1.setPosition(21f, 24.5f);
			game.star2.setPosition(78f, 32f);
			game.star3.setPosition(222.5f, 24.5f);
			
			break;
		}
		case 3: {
			game.star1.setPosition(154f, 50f);
			game.star2.setPosition(280f, 23.5f);
			game.star3.setPosition(311f, 50f);
			
			break;
		}
		case 4: {
			game.star1.setPosition(31f, 24f);
			game.star2.setPosition(136f, 31.1f);
			game.star3.setPosition(188f, 22.8f);
			
			break;
		}
		case 5: {
			game.star1.setPosition(38f, 29.5f);
			game.star2.setPosition(122f, 32.4f);
			game.star3.setPosition(175.7f, 32.5f);
			
			break;
		}
		case 6: {
			game.star1.setPosition(31f, 24f);
			game.star2.setPosition(153.3f, 29.9f);
			game.star3.setPosition(253.8f, 27.4f);
			
			break;
		}
		case 7: {
			game.star1.setPosition(93.4f, 48.8f);
			game.star2.setPosition(163.9f, 18.02f);
			game.star3.setPosition(205.2f, 19.8f);
			
			break;
		}
		case 8: {
			game.star1.setPosition(67f, 20f);
			game.star2.setPosition(205f, 30.7f);
			game.star3.setPosition(306.4f, 32.6f);
			
			break;
		}
		case 9: {
			game.star1.setPosition(70f, 31.4f);
			game.star2.setPosition(171f, 26.7f);
			game.star3.setPosition(268.2f, 43.3f);
			
			break;
		}
		case 10: {
			game.star1.setPosition(45f, 50f);
			game.star2.setPosition(282.5f, 28.1f);
			game.star3.setPosition(154.9f, 81f);
			
			break;
		}
		case 11: {
			game.star1.setPosition(202.3f, 23.4f);
			game.star2.setPosition(263f, 51.4f);
			game.star3.setPosition(313f, 63.6f);
			
			break;
		}
		case 12: {
			game.star1.setPosition(36.4f, 41.8f);
			game.star2.setPosition(168.6f, 42.7f);
			game.star3.setPosition(233.4f, 34.6f);
			
			break;
		}
		case 13: {
			game.star1.setPosition(159f, 48f);
			game.star2.setPosition(215f, 53.3f);
			game.star3.setPosition(287.7f, 31.6f);
			
			break;
		}
		case 14: {
			game.star1.setPosition(64f, 40f);
			game.star2.setPosition(158f, 18f);
			game.star3.setPosition(215.1f, 47.6f);
			
			break;
		}
		case 15: {
			game.star1.setPosition(32f, 35f);
			game.star2.setPosition(87.6f, 24.5f);
			game.star3.setPosition(244f, 10.6f);
			
			break;
		}
		case 16: {
			game.star1.setPosition(66f, 35.4f);
			game.star2.setPosition(210f, 40.4f);
			game.star3.setPosition(295.6f, 15.8f);
			
			break;
		}
		case 17: {
			game.star1.setPosition(83.4f, 17f);
			game.star2.setPosition(147.6f, 17f);
			game.star3.setPosition(292.4f, 51.5f);
			
			break;
		}
		case 18: {
			game.star1.setPosition(124f, 55.4f);
			game.star2.setPosition(58.7f, 40.7f);
			game.star3.setPosition(140.4f, 17.8f);
			
			break;
		}
		case 19: {
			game.star1.setPosition(44.6f, 38.1f);
			game.star2.setPosition(130f, 68.1f);
			game.star3.setPosition(199f, 33.7f);
			
			break;
		}
		case 20: {
			game.star1.setPosition(82f, 33f);
			game.star2.setPosition(133f, 33.4f);
			game.star3.setPosition(267f, 38.5f);
			
			break;
		}
		case 21: {
			game.star1.setPosition(35.5f, 36.7f);
			game.star2.setPosition(137f, 31.1f);
			game.star3.setPosition(284.6f, 25.3f);
			
			break;
		}
		case 22: {
			game.star1.setPosition(56.7f, 19f);
			game.star2.setPosition(106f, 34.5f);
			game.star3.setPosition(222.5f, 34f);
			
			break;
		}
		case 23: {
			game.star1.setPosition(68f, 57.7f);
			game.star2.setPosition(194f, 19.5f);
			game.star3.setPosition(271.4f, 31.3f);
			
			break;
		}
		}
	}
	
	/**
	 * Removes both bodies from the world and releases the level assets. The null checks, and
	 * nulling each field after destroying it, mean calling this twice in a row never destroys the
	 * same body twice. `disposeLevel` is called every time, even when no body existed.
	 */
	public void dispose() {
		if(body != null) {
			game.world.destroyBody(body);
			body = null;
		}
		if(body2 != null) {
			game.world.destroyBody(body2);
			body2 = null;
		}
		
		// Runs after the bodies are gone, so nothing in the world still points at shapes built
		// from the released outline data.
		assets.disposeLevel();
	}
	
	@Override
	public void draw(SpriteBatch batch) {
		// Scenery is drawn first, so the two half sprites, drawn later in the same batch, cover
		// any part of a tree or bush that overlaps them.
		drawScenery(batch);
		part0S.draw(batch);
		part1S.draw(batch);
	}
	
	/**
	 * Draws each decoration at a fixed position, sized as its texture region's pixel size times a
	 * factor. Trees and bushes use 0.05 and the stop sign uses 0.018, or 0.02 in level 0. For
	 * example, a region 200 pixels wide drawn at 0.05 is 10 units wide. A decoration can appear
	 * more than once per level, such as three bushes in level 1.
	 */
	public void drawScenery(SpriteBatch batch) {
		switch(levelLoaded) {
		default:
			break;
		case 0: {
			batch.draw(assets.treeR[0], 65f, 18.2f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 218f, 20.3f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[2], 288f, 27.7f, assets.treeR[2].getRegionWidth() * 0.05f, assets.treeR[2].getRegionHeight() * 0.05f);
			// Level 0 draws the stop sign slightly larger than every other level: 0.02 instead of
			// 0.018.
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.02f, assets.stopR.getRegionHeight() * 0.02f);
			
			break;
		}
		case 1: {
			batch.draw(assets.bushR, 2.9f, 14.4f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 77.88f, 36.77f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 107.92f, 8.04f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[2], 185.63f, 16.37f, assets.treeR[2].getRegionWidth() * 0.05f, assets.treeR[2].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 243.66f, 15.64f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 295.56f, 17.01f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 2: {
			batch.draw(assets.bushR, 14.36f, 17.09f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 83.28f, 22.02f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 118.37f, 4.79f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 225.96f, 20.3f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 264.26f, 19.91f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 291.09f, 6.1f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.stopR, 313f, 15.2f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 3: {
			batch.draw(assets.treeR[0], 5.85f, 14.84f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 45.27f, 33.41f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 92.32f, 62.57f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[2], 188.68f, 18.7f, assets.treeR[2].getRegionWidth() * 0.05f, assets.treeR[2].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 253.51f, 40.51f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 271.04f, 20.98f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			// Level 3 places the stop sign at y = 43 instead of about 15.5, unlike most levels.
			batch.draw(assets.stopR, 313f, 43f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 4: {
			batch.draw(assets.treeR[1], 4.4f, 15.44f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 76.21f, 27.75f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 94.58f, 23.49f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 142.76f, 18.99f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 181.43f, 11.56f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 270.24f, 13.98f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 5: {
			batch.draw(assets.bushR, 31.61f, 14.25f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 80.27f, 13.74f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 122.85f, 21.1f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[2], 189.37f, 15.92f, assets.treeR[2].getRegionWidth() * 0.05f, assets.treeR[2].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 237.93f, 15.35f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 249.03f, 12.29f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 291.69f, 13.13f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 6: {
			batch.draw(assets.treeR[0], 44.37f, 14.92f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 112.69f, 18.53f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 155.66f, 14.29f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[2], 224.31f, 19.75f, assets.treeR[2].getRegionWidth() * 0.05f, assets.treeR[2].getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[0], 287.42f, 9.09f, assets.treeR[0].getRegionWidth() * 0.05f, assets.treeR[0].getRegionHeight() * 0.05f);
			batch.draw(assets.stopR, 313f, 19.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 7: {
			batch.draw(assets.treeR[1], 7.55f, 14.77f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 67.36f, 4.36f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[2], 155.38f, 14.9f, assets.treeR[2].getRegionWidth() * 0.05f, assets.treeR[2].getRegionHeight() * 0.05f);
			batch.draw(assets.bushR, 192.05f, 34.98f, assets.bushR.getRegionWidth() * 0.05f, assets.bushR.getRegionHeight() * 0.05f);
			batch.draw(assets.treeR[1], 253.9f, 35.22f, assets.treeR[1].getRegionWidth() * 0.05f, assets.treeR[1].getRegionHeight() * 0.05f);
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 8: {
			// From level 8 onward only the stop sign is drawn. x stays at 313 and only the height
			// changes per level, such as 46.5 for level 11.
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 9: {
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 10: {
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 11: {
			batch.draw(assets.stopR, 313f, 46.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 12: {
			batch.draw(assets.stopR, 313f, 15.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 13: {
			batch.draw(assets.stopR, 313f, 16.5f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 14: {
			batch.draw(assets.stopR, 313f, 14.9f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 15: {
			batch.draw(assets.stopR, 313f, 15.7f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 16: {
			batch.draw(assets.stopR, 313f, 14.9f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 17: {
			batch.draw(assets.stopR, 313f, 15.4f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 18: {
			batch.draw(assets.stopR, 313f, 15.4f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 19: {
			batch.draw(assets.stopR, 313f, 15.4f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 20: {
			batch.draw(assets.stopR, 313f, 15.4f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 21: {
			batch.draw(assets.stopR, 313f, 15.6f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 22: {
			batch.draw(assets.stopR, 313f, 15.4f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		case 23: {
			batch.draw(assets.stopR, 313f, 15.1f, assets.stopR.getRegionWidth() * 0.018f, assets.stopR.getRegionHeight() * 0.018f);
			
			break;
		}
		}
	}

	/**
	 * Empty, because the map's bodies are static and its sprites never move after `load`.
	 */
	@Override
	public void update(float delta) {

	}
}
