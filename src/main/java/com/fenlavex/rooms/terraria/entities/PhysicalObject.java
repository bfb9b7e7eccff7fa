/*
 * Gives moving entities tile-map physics: gravity, movement on each axis, and pushing the bounding
 * box back out of whatever it runs into. Subclasses call moveHorizontally and moveVertically each
 * frame. Each one adds velocity times delta to bounds, then probes the tile layers at three points
 * along the leading edge and snaps bounds flush with anything it hits. Besides full "blocked"
 * tiles it handles 19-unit thin walls and ledges whose side follows the cell's flip flags,
 * upper-half "topBlocked" tiles, open doors on the decoration layer, and the water layer.
 * Subclasses supply gravity and react through the two collision callbacks.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.baseClasses.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.Vector;

public abstract class PhysicalObject extends DynamicObject {

    /**
     * Set only inside verticalCollision, so it reflects the last vertical pass; inWater() reports
     * it.
     */
    protected boolean inWater;

    /**
     * True only after a downward snap or the floor clamp in the latest verticalCollision, which
     * clears it first; a subclass that launches upward must clear it itself, or moveVertically
     * skips its upward check.
     */
    protected boolean onGround = false;
    /**
     * The y axis points up: the downward check uses bounds.y as the bottom edge, and the world
     * floor is y = 0.
     */
    public Rectangle bounds;
    /**
     * Units per second; moveHorizontally and moveVertically scale it by delta.
     */
    protected Vector2 velocity;

    public PhysicalObject(Terraria terraria, Rectangle bounds) {
        super(terraria);
        this.bounds = bounds;
        velocity = new Vector2();
    }

    /**
     * Resolves overlap at the right edge. A solid tile, a thin floor strip or a corner top strip
     * pushes the box left to the start of the column holding the edge. For example, with 64-wide
     * tiles and the edge in column 2, bounds.x becomes 128 - width. If none of those is hit, thin
     * vertical walls and the map's right border are tested, and onHorizontalCollision(true) fires
     * once if any of them is hit.
     */
    public void checkRightSideCollision() {
        float x = bounds.x + bounds.width;
        boolean blocked = checkHorizontalCollision(x) || checkThinCollisions(x, "bottomBlocked", 19.0F, true) || checkThinCollisions(x, "cornerBlocked", 19.0F, false);
        boolean collided = false;
        if (blocked) {
            bounds.x = g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() - bounds.width;
            onHorizontalCollision(true);
        } else {
            // Each property yields up to three cells, one per sample height, so nine at most. The
            // same cell can appear twice when two samples share a row, but after the first snap
            // the second pass finds no overlap.
            Vector<TiledMapTileLayer.Cell> cells = new Vector<>(9);
            cells.addAll(getSideCollisionCells(x, "sideBlocked", g.mapLayer));
            cells.addAll(getSideCollisionCells(x, "cornerBlocked", g.mapLayer));
            // Open doors come from the decoration layer but are measured with mapLayer's tile
            // width.
            cells.addAll(getSideCollisionCells(x, "door_open", g.decorationLayer));

            for (TiledMapTileLayer.Cell cell : cells) {
                // The wall strip is 19 wide: at the tile's left side normally, at its right side
                // when the cell is flipped horizontally. For example, a 64-wide flipped tile gives
                // offset 45, so the strip spans 45 to 64 into the tile.
                float cellOffset = cell.getFlipHorizontally() ? g.mapLayer.getTileWidth() - 19.0F : 0;
                // The box is pushed only if it actually overlaps the strip, so a box lying wholly
                // past the strip is not pulled back.
                if (bounds.x + bounds.width > g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() + cellOffset && bounds.x < g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() + cellOffset + 19.0F) {
                    bounds.x = g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() + cellOffset - bounds.width;
                    collided = true;
                }
            }

            // The map's right border is its width in tiles times the tile width.
            if (bounds.x + bounds.width >= g.mapLayer.getTileWidth() * g.mapLayer.getWidth()) {
                collided = true;
                bounds.x = g.mapLayer.getTileWidth() * g.mapLayer.getWidth() - bounds.width;
            }
            if (collided) {
                onHorizontalCollision(true);
            }
        }
    }

    /**
     * Mirrors checkRightSideCollision for the left edge. A solid hit moves bounds.x to the start
     * of the next column: an edge in column 2 with 64-wide tiles gives bounds.x = 192. The clamp
     * is at x = 0, and the callback receives false.
     */
    public void checkLeftSideCollision() {
        float x = bounds.x;
        boolean blocked = checkHorizontalCollision(x) || checkThinCollisions(x, "bottomBlocked", 19.0F, true) || checkThinCollisions(x, "cornerBlocked", 19.0F, false);
        boolean collided = false;
        if (blocked) {
            bounds.x = (g.th.getTileXFromPosX(x) + 1) * g.mapLayer.getTileWidth();
            onHorizontalCollision(false);
        } else {
            Vector<TiledMapTileLayer.Cell> cells = new Vector<>(9);
            cells.addAll(getSideCollisionCells(x, "sideBlocked", g.mapLayer));
            cells.addAll(getSideCollisionCells(x, "cornerBlocked", g.mapLayer));
            cells.addAll(getSideCollisionCells(x, "door_open", g.decorationLayer));

            for (TiledMapTileLayer.Cell cell : cells) {
                // Here cellOffset marks the strip's right end: 19 for an unflipped wall, the full
                // tile width for a flipped one, so the strip spans cellOffset - 19 to cellOffset
                // inside the tile.
                float cellOffset = cell.getFlipHorizontally() ? g.mapLayer.getTileWidth() : 19.0F;
                if (bounds.x < g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() + cellOffset && bounds.x + bounds.width > g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() + cellOffset - 19.0F) {
                    bounds.x = g.th.getTileXFromPosX(x) * g.mapLayer.getTileWidth() + cellOffset;
                    collided = true;
                }
            }

            if (bounds.x < 0) {
                collided = true;
                bounds.x = 0;
            }
            if (collided) {
                onHorizontalCollision(false);
            }
        }
    }

    /**
     * Tests a thin horizontal strip at the box's bottom, middle and top in column x.
     * isVerticallyFlipped says which flip puts the strip at the tile's top: true makes flipped
     * "bottomBlocked" cells top strips, false makes unflipped "cornerBlocked" cells top strips.
     */
    boolean checkThinCollisions(float x, String key, float width, boolean isVerticallyFlipped) {
        return checkThinCollisionCell(x, bounds.y, key, width, isVerticallyFlipped) || checkThinCollisionCell(x, bounds.y + bounds.getHeight() / 2, key, width, isVerticallyFlipped) || checkThinCollisionCell(x, bounds.y + bounds.getHeight(), key, width, isVerticallyFlipped);
    }

    /**
     * When the cell's vertical flip matches isVerticallyFlipped, y collides if it lies in the top
     * width units of its row; otherwise it collides if it lies in the bottom width units. getCell
     * is only reached for a tile that holds key.
     */
    private boolean checkThinCollisionCell(float x, float y, String key, float width, boolean isVerticallyFlipped) {
        if (g.th.tileContainsProperty(g.mapLayer, x, y, key)) {
            if (isVerticallyFlipped == g.mapLayer.getCell(g.th.getTileXFromPosX(x), g.th.getTileYFromPosY(y)).getFlipVertically()) {
                return y > (g.th.getTileYFromPosY(y) + 1) * g.mapLayer.getTileHeight() - width;
            } else {
                return y < g.th.getTileYFromPosY(y) * g.mapLayer.getTileHeight() + width;
            }
        }
        return false;
    }

    /**
     * Full "blocked" tiles block at any height. "topBlocked" tiles block only where a sample sits
     * in the upper half of its row: with 64-high tiles, a sample 40 into the row hits and one at
     * 20 passes under.
     */
    private boolean checkHorizontalCollision(float x) {
        boolean blocked = g.th.tileContainsProperty(g.mapLayer, x, bounds.y, "blocked")
                || g.th.tileContainsProperty(g.mapLayer, x, bounds.y + bounds.getHeight() / 2, "blocked")
                || g.th.tileContainsProperty(g.mapLayer, x, bounds.y + bounds.getHeight(), "blocked");

        boolean topBlocked =
                (bounds.y % g.mapLayer.getTileHeight() > (float) g.mapLayer.getTileHeight() / 2 && g.th.tileContainsProperty(g.mapLayer, x, bounds.y, "topBlocked"))
                        || ((bounds.y + bounds.height / 2) % g.mapLayer.getTileHeight() > (float) g.mapLayer.getTileHeight() / 2 && g.th.tileContainsProperty(g.mapLayer, x, bounds.y + bounds.getHeight() / 2, "topBlocked"))
                        || ((bounds.y + bounds.height) % g.mapLayer.getTileHeight() > (float) g.mapLayer.getTileHeight() / 2 && g.th.tileContainsProperty(g.mapLayer, x, bounds.y + bounds.getHeight(), "topBlocked"));

        return blocked || topBlocked;
    }

    /**
     * Returns the cells of the given layer holding key at the box's bottom, middle and top in
     * column x, in that order; duplicates are possible.
     */
    Vector<TiledMapTileLayer.Cell> getSideCollisionCells(float x, String key, TiledMapTileLayer mapLayer) {
        Vector<TiledMapTileLayer.Cell> cells = new Vector<>(3);
        if (g.th.tileContainsProperty(mapLayer, x, bounds.y, key)) {
            cells.add(mapLayer.getCell(g.th.getTileXFromPosX(x), g.th.getTileYFromPosY(bounds.y)));
        }
        if (g.th.tileContainsProperty(mapLayer, x, bounds.y + bounds.getHeight() / 2, key)) {
            cells.add(mapLayer.getCell(g.th.getTileXFromPosX(x), g.th.getTileYFromPosY(bounds.y + bounds.getHeight() / 2)));
        }
        if (g.th.tileContainsProperty(mapLayer, x, bounds.y + bounds.getHeight(), key)) {
            cells.add(mapLayer.getCell(g.th.getTileXFromPosX(x), g.th.getTileYFromPosY(bounds.y + bounds.getHeight())));
        }
        return cells;
    }

    /**
     * Only the side being moved toward is checked; with velocity.x at zero, no horizontal
     * collision is resolved.
     */
    void moveHorizontally(float delta) {
        bounds.x += delta * velocity.x;

        if (velocity.x < 0) {
            checkLeftSideCollision();
        } else if (velocity.x > 0) {
            checkRightSideCollision();
        }
    }

    void moveVertically(float delta) {
        // Gravity subtracts 60 * delta * getGravity() and falling is capped at 500. For example,
        // gravity 25 at delta 1/60 removes 25 per frame, so a body at rest reaches the cap after
        // 20 frames.
        velocity.y = Math.max(velocity.y - 60 * delta * getGravity(), -500.0F);
        bounds.y += delta * velocity.y;

        // The upward check runs only when onGround is false. After a downward check, that means no
        // floor was found; a rising body keeps onGround from the previous frame unless its
        // subclass cleared it.
        if (velocity.y < 0) {
            verticalCollision(true);
        }
        if (!onGround) {
            verticalCollision(false);
        }
    }

    /**
     * Snaps the box against what lies at its bottom edge (down) or its top edge. Each tile kind is
     * tested in turn against the y and tileY taken before any snap, and a later test can move
     * bounds again. A downward hit zeroes velocity.y, sets onGround and calls onGroundCollision,
     * which can therefore run several times in one call. An upward hit leaves the top edge 1 below
     * the obstacle.
     */
    void verticalCollision(boolean down) {
        float y = bounds.y;
        if (!down) {
            y += bounds.getHeight();
        }

        int tileY = g.th.getTileYFromPosY(y);
        // Cleared up front so onGround reflects only this call's results.
        onGround = false;

        if (verticalTileCollision(bounds, y, "blocked")) {
            if (down) {
                // Lands on the top of the row holding the bottom edge; row 3 with 64-high tiles
                // gives bounds.y = 256.
                bounds.y = g.mapLayer.getTileHeight() * tileY + g.mapLayer.getTileHeight();
                velocity.y = 0;
                onGround = true;
                onGroundCollision();
            } else {
                bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() - 1;
                velocity.y = 0;
            }
        }

        // Solid cells on the water layer snap like blocked tiles and also count as water.
        // Otherwise inWater follows the "water" property of the water-layer tile under the box's
        // bottom centre.
        if (verticalTileCollision(g.waterLayer, bounds, y, "blocked")) {
            if (down) {
                bounds.y = g.mapLayer.getTileHeight() * tileY + g.mapLayer.getTileHeight();
                velocity.y = 0;
                onGround = true;
                onGroundCollision();
            } else {
                bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() - 1;
                velocity.y = 0;
            }
            inWater = true;
        } else {
            inWater = g.th.tileContainsProperty(g.th.getTileXFromPosX(bounds.x + bounds.width / 2), g.th.getTileYFromPosY(bounds.y), "water", g.waterLayer);
        }

        // Upward probes for topBlocked tiles are shifted 35 down, and the upward snap adds the 35
        // back, while tileY stays that of the unshifted edge.
        int offset = down ? 0 : -35;
        if (verticalTileCollision(bounds, offset + y, "topBlocked")) {
            if (down) {
                bounds.y = g.mapLayer.getTileHeight() * tileY + g.mapLayer.getTileHeight();
                velocity.y = 0;
                onGround = true;
                onGroundCollision();
            } else {
                bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() + 35 - 1;
                velocity.y = 0;
            }
        }

        boolean sidesClear;
        boolean sidesClearUp = true;
        Vector<Integer> tileXCollisions = getVerticalTileCollisions(bounds, y, "sideBlocked"); //Checks for x offsets of the tile map to see where our object is colliding
        // any tile checked can make the side walls block us
        for (int tileX : tileXCollisions) {
            // A thin vertical wall sits at the tile's right side when flipped horizontally. The
            // box is clear of a column only if it lies wholly left or wholly right of that 19-wide
            // strip, and one overlapping column makes the snap match a full tile.
            boolean isFlipped = g.mapLayer.getCell(tileX, g.th.getTileYFromPosY(y)).getFlipHorizontally();
            if (isFlipped) {
                sidesClear = (bounds.x + bounds.width <= g.mapLayer.getTileWidth() * (tileX + 1) - 19.0F) || (bounds.x >= (tileX + 1) * g.mapLayer.getTileWidth());
            } else {
                sidesClear = (bounds.x + bounds.width <= g.mapLayer.getTileWidth() * tileX) || (bounds.x >= tileX * g.mapLayer.getTileWidth() + 19.0F);
            }
            sidesClearUp = sidesClearUp && sidesClear;
        }
        if (!sidesClearUp) {
            if (down) {
                bounds.y = g.mapLayer.getTileHeight() * tileY + g.mapLayer.getTileHeight();
                velocity.y = 0;
                onGround = true;
                onGroundCollision();
            } else {
                bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() - 1;
                velocity.y = 0;
            }
        }

        sidesClearUp = true;
        tileXCollisions = getVerticalTileCollisions(bounds, y, "bottomBlocked"); //Checks for x offsets of the tile map to see where our object is colliding
        for (int tileX : tileXCollisions) {
            // For "bottomBlocked", a vertically flipped cell has its 19-unit strip at the top of
            // the tile and an unflipped one at the bottom. Landing rests on the strip's top, tileY
            // * height + 19 when unflipped, and the loop stops at the first hit.
            boolean isFlipped = g.mapLayer.getCell(tileX, g.th.getTileYFromPosY(y)).getFlipVertically();

            if (isFlipped) {
                sidesClearUp = !(y > (g.th.getTileYFromPosY(y) + 1) * g.mapLayer.getTileHeight() - 19.0F);
            } else {
                sidesClearUp = !(y < g.th.getTileYFromPosY(y) * g.mapLayer.getTileHeight() + 19.0F);
            }

            if (!sidesClearUp) {
                if (down) {
                    bounds.y = g.mapLayer.getTileHeight() * tileY + (isFlipped ? g.mapLayer.getTileHeight() : 19.0F);
                    velocity.y = 0;
                    onGround = true;
                    onGroundCollision();
                } else {
                    // Going up, the top edge stops 1 below the strip's bottom, which for a flipped
                    // cell is tile height minus 19 higher.
                    bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() - 1 + (isFlipped ? g.mapLayer.getTileHeight() - 19.0F : 0);
                    velocity.y = 0;
                }
                break;
            }
        }

        tileXCollisions = getVerticalTileCollisions(bounds, y, "cornerBlocked"); //Checks for x offsets of the tile map to see where our object is colliding
        for (int tileX : tileXCollisions) {
            // Corner tiles combine a 19-wide vertical wall, on the side chosen by the horizontal
            // flip, with a 19-deep strip at the tile's top. Overlapping the wall snaps as a full
            // tile and moves to the next column; otherwise an edge inside the top strip snaps onto
            // it or below it.
            boolean isFlipped = g.mapLayer.getCell(tileX, g.th.getTileYFromPosY(y)).getFlipHorizontally();
            if (isFlipped) {
                sidesClear = (bounds.x + bounds.width <= g.mapLayer.getTileWidth() * (tileX + 1) - 19.0F) || (bounds.x >= (tileX + 1) * g.mapLayer.getTileWidth());
            } else {
                sidesClear = (bounds.x + bounds.width <= g.mapLayer.getTileWidth() * tileX) || (bounds.x >= tileX * g.mapLayer.getTileWidth() + 19.0F);
            }

            if (!sidesClear) {
                if (down) {
                    bounds.y = g.mapLayer.getTileHeight() * tileY + g.mapLayer.getTileHeight();
                    velocity.y = 0;
                    onGround = true;
                    onGroundCollision();
                } else {
                    bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() - 1;
                    velocity.y = 0;
                }
                continue;
            }
            if (y > (g.th.getTileYFromPosY(y) + 1) * g.mapLayer.getTileHeight() - 19.0F) {
                if (down) {
                    bounds.y = g.mapLayer.getTileHeight() * tileY + g.mapLayer.getTileHeight();
                    velocity.y = 0;
                    onGround = true;
                    onGroundCollision();
                } else {
                    bounds.y = g.mapLayer.getTileHeight() * tileY - bounds.getHeight() - 1 + g.mapLayer.getTileHeight() - 19.0F;
                    velocity.y = 0;
                }
            }
        }

        // The world floor at y = 0 grounds the body, and here onGroundCollision runs before
        // onGround is set true.
        if (bounds.y < 0) {
            onGroundCollision();
            onGround = true;
            bounds.y = 0;
            velocity.y = 0;
        }
    }

    /**
     * Returns the columns under the box's left, centre and right samples. The outer samples are
     * inset by 1, so an edge resting exactly on a column boundary does not count the neighbouring
     * column; a column can appear twice.
     */
    Vector<Integer> getVerticalTileCollisions(Rectangle hitBox, float y, String propertyKey) {
        Vector<Integer> tileXCollisions = new Vector<>(3);
        if (g.th.tileContainsProperty(g.mapLayer, hitBox.x + 1, y, propertyKey)) {
            tileXCollisions.add(g.th.getTileXFromPosX(hitBox.x + 1));
        }
        if (g.th.tileContainsProperty(g.mapLayer, hitBox.x + hitBox.width / 2, y, propertyKey)) {
            tileXCollisions.add(g.th.getTileXFromPosX(hitBox.x + hitBox.width / 2));
        }
        if (g.th.tileContainsProperty(g.mapLayer, hitBox.x + hitBox.width - 1, y, propertyKey)) {
            tileXCollisions.add(g.th.getTileXFromPosX(hitBox.x + hitBox.width - 1));
        }
        return tileXCollisions;
    }

    /**
     * Uses the same three x samples as getVerticalTileCollisions, on mapLayer.
     */
    boolean verticalTileCollision(Rectangle hitBox, float y, String propertyKey) {
        return g.th.tileContainsProperty(g.mapLayer, hitBox.x + 1, y, propertyKey) ||
                g.th.tileContainsProperty(g.mapLayer, hitBox.x + hitBox.width / 2, y, propertyKey) ||
                g.th.tileContainsProperty(g.mapLayer, hitBox.x + hitBox.width - 1, y, propertyKey);
    }

    /**
     * Same as the mapLayer overload but on the given layer; verticalCollision uses it for the
     * water layer.
     */
    boolean verticalTileCollision(TiledMapTileLayer tileLayer, Rectangle hitBox, float y, String propertyKey) {
        return g.th.tileContainsProperty(tileLayer, hitBox.x + 1, y, propertyKey) ||
                g.th.tileContainsProperty(tileLayer, hitBox.x + hitBox.width / 2, y, propertyKey) ||
                g.th.tileContainsProperty(tileLayer, hitBox.x + hitBox.width - 1, y, propertyKey);
    }

    /**
     * moveVertically multiplies this by 60 * delta before subtracting it from velocity.y.
     */
    public abstract float getGravity();

    /**
     * Runs on every downward snap and at the floor, possibly several times per call. velocity.y is
     * usually already zero by then, so speed before impact must be captured earlier.
     */
    public abstract void onGroundCollision();

    /**
     * collidedRight is true for a hit at the right edge, and false for the left edge or the left
     * map border.
     */
    public abstract void onHorizontalCollision(boolean collidedRight);

    @Override
    public boolean inWater() {
        return inWater;
    }
}
