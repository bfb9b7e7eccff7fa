/*
 * Drives a touch-controlled character on a tile map: it moves the character, applies gravity and
 * jumps, and resolves collisions against tiles tagged with properties. It also places tiles or
 * vehicles, digs while a gather button is held, and draws the character with its tools and
 * placement previews. The input adapter only records which touch pointer holds which button. Each
 * frame, update() reads those pointers, picks vehicle, ladder or free movement, recomputes
 * tileX/tileY, handles taps, then runs placement or gathering, and draw() renders the result.
 * Movement and collision code share the bounds and velocity fields, and placement shares
 * terraria.placingItem with the rest of the game. onLoad() must run before draw(), which measures
 * the jump bone against the rest height it stores, and enableInput() must run before any touch is
 * seen.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.moy7.Pet;
import com.fenlavex.rooms.terraria.baseClasses.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Crafting;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;

import java.util.Vector;

public class Player {
    /**
     * Counts down for the hit blink. While it lies strictly between 0 and .12 the skeleton is
     * hidden. While immortal it is reset to .25 once it drops below zero, so each cycle shows the
     * skeleton for about .13s and hides it for .12s.
     */
    public float fadeTimer;
    /**
     * Set to 1 on every frame the player overlaps a solid enemy without stomping it. Knockback and
     * material loss only happen while it is at or below zero.
     */
    float immortalTimer;
    /**
     * Tile under the horizontal centre of the bounds, 21 units above the feet. It is recomputed
     * after movement, so the ladder and portal checks at the start of the next update use this
     * frame's value.
     */
    public int tileX, tileY;
    /**
     * uncontrolledJump is set by enemy knockback: it ignores input in move() and forces free
     * physics even on a ladder until playerOnGround clears it. jumpDisabled is set while climbing
     * up and cleared only when the up pointer is released, so a held up press at the top of a
     * ladder does not turn into a jump.
     */
    public boolean jumping, uncontrolledJump, jumpDisabled;
    /**
     * Set when a jump starts from the ground. While up stays held, updateJump can extend it into a
     * stronger second push.
     */
    public boolean highJump;
    public int highJumpFrame;
    public boolean gameOver;
    /**
     * Each field holds the index of the touch pointer that owns that button, or -1 when the button
     * is not pressed.
     */
    public int rightPointer = -1, leftPointer = -1, upPointer = -1, downPointer = -1, gatherDirectionPointer = -1, gatherPointer = -1;
    float delta;
    /**
     * Set to delta * 350 when a jump starts, added to the launch speed, and reused to size the
     * high-jump push.
     */
    float dtBasedExtraJump;
    /**
     * Touch coordinates are scaled into an 800x480 space with y flipped, because screen y grows
     * downward. For example, on a 1600x960 screen a touch at (400, 960) becomes (200, 0).
     */
    InputAdapter inputAdapter = new InputAdapter() {
        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            float xCalc = x * 800f / Gdx.graphics.getWidth();
            float yCalc = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
            // Each area is tested on its own, so one touch that lands where areas overlap can take
            // several roles.
            if (terraria.leftCirc.contains(xCalc, yCalc)) {
                leftPointer = pointer;
            }
            if (terraria.rightCirc.contains(xCalc, yCalc)) {
                rightPointer = pointer;
            }
            if (terraria.upCirc.contains(xCalc, yCalc)) {
                upPointer = pointer;
            }
            if (terraria.downCirc.contains(xCalc, yCalc)) {
                downPointer = pointer;
            }
            // The gather button ignores touches while an item is being placed.
            if (terraria.gatherBounds.contains(xCalc, yCalc) && terraria.placingItem == null) {
                gatherPointer = pointer;
            }
            if (terraria.joystickDirectionBounds.contains(xCalc, yCalc)) {
                gatherDirectionPointer = pointer;
                // Angle from the joystick bounds' corner to the touch.
                // getTilePositionFromJoyStickAngle reads it as degrees, 0 to the right and 90
                // upward, and draw rotates the jackhammer by it.
                joystickAngle = Tools.getAngle(terraria.joystickDirectionBounds.x, terraria.joystickDirectionBounds.y, xCalc, yCalc);
            }
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            // Only the role this pointer owns is released. Another finger still holding a
            // different button keeps its role.
            if (leftPointer == pointer) {
                leftPointer = -1;
            }
            if (rightPointer == pointer) {
                rightPointer = -1;
            }
            if (upPointer == pointer) {
                upPointer = -1;
                // Lifting the finger from up is the only way, besides dragging off it or reset, to
                // clear the jump block set by ladder climbing.
                jumpDisabled = false;
            }
            if (downPointer == pointer) {
                downPointer = -1;
            }
            if (gatherDirectionPointer == pointer) {
                gatherDirectionPointer = -1;
            }
            if (gatherPointer == pointer) {
                gatherPointer = -1;
            }
            return true;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            float xCalc = x * 800f / Gdx.graphics.getWidth();
            float yCalc = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
            //Left and Right
            if (pointer == rightPointer) {
                if (terraria.leftCirc.contains(xCalc, yCalc)) {
                    leftPointer = pointer;
                    rightPointer = -1;
                }
            } else if (pointer == leftPointer) {
                if (terraria.rightCirc.contains(xCalc, yCalc)) {
                    rightPointer = pointer;
                    leftPointer = -1;
                }
            }
            if (pointer == upPointer) {
                if (terraria.downCirc.contains(xCalc, yCalc)) {
                    downPointer = pointer;
                    upPointer = -1;
                    // Sliding from up onto down also clears the ladder jump block, just as a
                    // release would.
                    jumpDisabled = false;
                }
            } else if (pointer == downPointer) {
                if (terraria.upCirc.contains(xCalc, yCalc)) {
                    upPointer = pointer;
                    downPointer = -1;
                }
            }
            // The angle only follows the finger while it stays inside the joystick bounds. Outside
            // them the last angle is kept.
            if (pointer == gatherDirectionPointer) {
                if (terraria.joystickDirectionBounds.contains(xCalc, yCalc)) {
                    joystickAngle = Tools.getAngle(terraria.joystickDirectionBounds.x, terraria.joystickDirectionBounds.y, xCalc, yCalc);
                }
            }
            return true;
        }
    };
    /**
     * True when a ladder tile is at the player's tile or under the feet centre, as computed at the
     * start of update().
     */
    boolean onLadder;
    public boolean inWater, onGround;
    Terraria terraria;
    TiledHelper th;
    Skeleton skel;
    TerrariaAssets assets;
    /**
     * Skeleton position from the previous moveEyes call, used to derive the direction and speed of
     * movement.
     */
    float prevSkelX, prevSkelY;
    /**
     * One Tile reused for the dig target and retargeted every gathering frame.
     */
    Tile tileToLoot;
    float digTimer;
    /**
     * Counts down only while idle on the ground and is reset to .5 otherwise. Once it goes below
     * zero, update() switches to random eye movement.
     */
    float moveEyesRandomlyCD;
    /**
     * Time left to keep the jump button highlighted at .8 after a jump or while a high jump is
     * held.
     */
    float jumpAlphaResetT;
    /**
     * canPlaceItem is recomputed every placement frame. recentlyPlacedItem keeps the preview drawn
     * in its normal colour right after a placement, even though the cell then reads as
     * unavailable, until the target cell changes.
     */
    boolean canPlaceItem, recentlyPlacedItem;
    /**
     * tileAvailable caches the result for the last checked target cell. placingSolidTile is chosen
     * once in startPlacingItem and turns on the enemy overlap test.
     */
    boolean tileAvailable, placingSolidTile;
    /**
     * Cells to preview and fill: one for single items, two for multi-tile items, and none for
     * vehicles.
     */
    Array<Tile> tilesToPlace = new Array<>();
    public int prevSingleTile;
    public boolean gathering = true;
    public float boneOriginY;
    public Vehicle ridingVehicle;
    public Vehicle placingVehicle;
    /**
     * Last target cell whose availability was computed. Setting them to -999 forces a fresh check
     * on the next frame.
     */
    public int prevXChecked, prevYChecked;
    public float joystickAngle;
    float singleTileTimer;
    float cloudT;
    /**
     * Skeleton bone whose offset from boneOriginY lifts the jackhammer drawing along with the jump
     * pose.
     */
    Bone bone;
    /**
     * Portal value of the tile the player stands on, or -1 when there is none.
     */
    public int currentPortalLocation = -1;
    /**
     * Collision box 40 wide and 46 high. x and y are its bottom-left corner, and every movement
     * and collision step rewrites them.
     */
    public Rectangle bounds;
    /**
     * Units per second. Gravity, jumps and knockback write y. Input and knockback write x.
     */
    Vector2 velocity;
    /**
     * 0 after landing. 2 means no jump is left until the next landing; ladders, stomps and the
     * high-jump push all set it to 2.
     */
    public int timesJumped;
    float holdJumpTime;
    /**
     * jackFrames counts frames between vibration changes. forward flips the sign of jackVibration
     * each time. jackVibration stretches the jackhammer's y scale in draw.
     */
    int jackFrames;
    boolean forward;
    float jackVibration;
    /**
     * Keeps the loop from being restarted every frame while the gather button is held.
     */
    boolean jackhammerSoundLooping;

    /**
     * Looks up the skeleton and jump bone once, so the pet's skeleton must already exist when the
     * player is built. The bounds start at the origin.
     */
    public Player(Terraria terraria) {
        this.terraria = terraria;
        th = terraria.th;
        skel = terraria.g.pet.spine.getSkel();
        bone = skel.findBone("Jump_Bone");
        assets = terraria.a;
        tileToLoot = new Tile(terraria, 0, 0);
        prevSingleTile = -9999;
        bounds = new Rectangle(0, 0, 40, 46);
        velocity = new Vector2();
    }

    public void postConstruct() {
    }

    /**
     * Stores the jump bone's rest height. draw offsets the jackhammer by the bone's current y
     * minus this value.
     */
    public void onLoad() {
        boneOriginY = bone.getY();
    }

    /**
     * Runs before movement each frame and sets the resting alphas of the four buttons to .4. Index
     * 2, the button moveDown highlights, is hidden (0) unless the player is on a ladder, stands on
     * one (probed 1 unit below the feet) or rides a vehicle. Movement later in the same frame
     * raises pressed buttons to .8.
     */
    void updateButtonAlpha() {
        for (int i = 0; i < 4; i++) {
            if (i != 2 || onLadder ||
                    th.tileContainsProperty(terraria.decorationLayer, bounds.x + bounds.width / 2, bounds.y - 1, "ladder") ||
                    ridingVehicle != null) {
                terraria.buttonTarAlpha[i] = 0.4f;
            } else {
                terraria.buttonTarAlpha[i] = 0;
            }
        }
    }

    /**
     * The order matters: immortality, ladder state, button alphas and portal value come first,
     * from the previous frame's tile. Movement follows, then tileX/tileY are refreshed, then taps,
     * placement or gathering, stars and water, and finally the eyes.
     */
    public void update(float delta) {
        this.delta = delta;
        updateImmortality();
        checkIfOnLadder();
        updateButtonAlpha();
        currentPortalLocation = getCurrentPortalLocation();
        if (ridingVehicle != null) {
            updateRidingVehicle();
        } else {
            // A knockback in progress uses free physics even on a ladder, so the player is thrown
            // off it.
            if (onLadder && !uncontrolledJump) {
                moveOnLadder();
            } else {
                move();
            }
        }
        tileX = th.getTileXFromPosX(bounds.x + bounds.width / 2);
        tileY = th.getTileYFromPosY(bounds.y + 21);

        // Taps are tested in priority order, and at most one action runs per tap. The jackhammer
        // toggle is skipped while placing or riding, so those taps fall through to home or
        // interact.
        if (terraria.justTouched) {
            if (terraria.placingItem == null && ridingVehicle == null &&
                    terraria.toggleJackhammerCirc.contains(terraria.x, terraria.y)) {
                gathering = !gathering;
            } else if (terraria.homeCirc.contains(terraria.x, terraria.y)) {
                // Dismounts first, because a vehicle still being ridden would move the player back
                // to its own position on the next update.
                stopRidingVehicle();
                teleportToNearestBed();
            } else if (terraria.interactCirc.contains(terraria.x, terraria.y)) {
                if (currentPortalLocation > -1) {
                    // The portal tint comes from the tile's "color" int property when present, and
                    // is white otherwise.
                    Color c = Color.WHITE;
                    c = th.tileContainsProperty(tileX, tileY, "color", terraria.decorationLayer) ? new Color(th.getTileIntValue(tileX, tileY, "color")) : c;
                    // From world 0 the player goes to the world named by the portal value; from
                    // any other world, back to world 0. For example, a portal value of 3 in world
                    // 0 leads to world 3, and any portal in world 3 leads to world 0.
                    terraria.teleportToWorld(terraria.worldId == 0 ? currentPortalLocation : 0, new GridPoint2(tileX, tileY), c);
                }
            }
        }
        // Placement and gathering are skipped while riding. Vehicle items take a separate
        // placement path from tiles.
        if (ridingVehicle == null) {
            if (terraria.placingItem != null) {
                if (terraria.placingItem.category == Inventory.Category.VEHICLE) {
                    updatePlacingVehicle();
                } else {
                    updatePlacingTile();
                }
            } else if (gathering) {
                updateGathering();
            }
        }
        checkForInterractableTiles();
        // Random glances start once the player has been idle on the ground for over .5s. While
        // this branch runs, moveEyes is skipped, so the countdown stays negative and prevSkelX/Y
        // are not refreshed until the player moves or leaves idle.
        if (terraria.g.pet.isAnimationActive("idle0") && onGround && moveEyesRandomlyCD < 0) {
            terraria.g.pet.moveEyesRandomly();
        } else {
            moveEyes();
        }
    }

    /**
     * Right wins over left and up wins over down, and each pressed button is lit at .8. After the
     * vehicle updates, the player is centred horizontally on the vehicle's player position with
     * the feet at its y. The pet also takes the vehicle's rotation.
     */
    private void updateRidingVehicle() {
        if (rightPointer > -1) {
            ridingVehicle.moveRight();
            terraria.buttonTarAlpha[1] = .8f;
        } else if (leftPointer > -1) {
            ridingVehicle.moveLeft();
            terraria.buttonTarAlpha[0] = .8f;
        }
        if (upPointer > -1) {
            ridingVehicle.moveUp();
            terraria.buttonTarAlpha[3] = .8f;
        } else if (downPointer > -1) {
            ridingVehicle.moveDown();
            terraria.buttonTarAlpha[2] = .8f;
        }
        ridingVehicle.update(delta);
        bounds.setPosition(ridingVehicle.getPlayerPosition().x - bounds.width / 2,
                ridingVehicle.getPlayerPosition().y);
        terraria.g.pet.setRotation(ridingVehicle.getPlayerRotation());
        // An enemy hit here can dismount the player. stopRidingVehicle ignores a null vehicle, so
        // the cancel check below stays harmless afterward.
        handleEnemyCollisions();
        if (terraria.justTouched && terraria.cancelCirc.contains(terraria.x, terraria.y)) {
            stopRidingVehicle();
        }
    }

    /**
     * fadeTimer starts at 0, so the first frame only pushes it below zero. The next immortal frame
     * then starts the .25s blink cycle. After immortality ends, the timer runs out once and the
     * skeleton stays fully opaque.
     */
    private void updateImmortality() {
        if (immortalTimer > 0) {
            immortalTimer -= delta;
            if (fadeTimer < 0) {
                fadeTimer = .25f;
            }
        }
        if (fadeTimer >= 0) {
            fadeTimer -= delta;
        }
        if (fadeTimer > 0 && fadeTimer < .12f) {
            terraria.g.pet.spine.getSkel().getColor().a = 0;
        } else {
            terraria.g.pet.spine.getSkel().getColor().a = 1f;
        }
    }

    /**
     * Finds the respawn tile closest to the feet point (centre x, 4 below bounds.y). A strict
     * comparison keeps the first of equally near tiles. With no respawn tiles the player does not
     * move.
     */
    private void teleportToNearestBed() {
        Tile least = null;
        float leastDistance = Float.MAX_VALUE;
        for (Tile t : terraria.respawnTiles) {
            float distance = Vector2.dst(t.getPosX(), t.getPosY(), bounds.x + bounds.width / 2, bounds.y - 4);
            if (distance < leastDistance) {
                leastDistance = distance;
                least = t;
            }
        }
        if (least != null) {
            // Centres the player horizontally on the tile's position, with the feet at its y.
            bounds.setPosition(least.getPosX() - bounds.getWidth() / 2, least.getPosY());
        }
    }

    /**
     * Safe to call with no vehicle. Resets the pet's rotation, which was following the vehicle.
     */
    private void stopRidingVehicle() {
        if (ridingVehicle != null) {
            ridingVehicle.stopRiding();
            ridingVehicle = null;
            terraria.g.pet.setRotation(0);
        }
    }

    /**
     * Cancel ends placement. Place mounts the previewed vehicle and turns gathering off.
     */
    private void updatePlacingVehicle() {
        if (terraria.justTouched) {
            if (terraria.cancelCirc.contains(terraria.x, terraria.y)) {
                donePlacingItem();
                return;
            }
            if (canPlaceItem && terraria.placeCirc.contains(terraria.x, terraria.y)) {
                // Assigned before donePlacingItem, which clears placingVehicle.
                ridingVehicle = placingVehicle;
                donePlacingItem();
                gathering = false;
                return;
            }
        }

        // The preview is centred on the target cell's x, with its bottom on that cell's y.
        GridPoint2 targetTile = getTilePositionFromJoyStickAngle(joystickAngle);
        float vehicleX = th.getPosXFromTileX(targetTile.x) - placingVehicle.bounds.width / 2;
        float vehicleY = th.getPosYFromTileY(targetTile.y);
        placingVehicle.bounds.setPosition(vehicleX, vehicleY);
        // Occupancy is rechecked only when the target cell changes. Every map-layer cell under the
        // vehicle's bounds, edges included, must be empty.
        if (targetTile.x != prevXChecked || targetTile.y != prevYChecked) {
            canPlaceItem = true;
            int leftTile = th.getTileXFromPosX(placingVehicle.bounds.x);
            int rightTile = th.getTileXFromPosX(placingVehicle.bounds.x + placingVehicle.bounds.width);
            int bottomTile = th.getTileYFromPosY(placingVehicle.bounds.y);
            int topTile = th.getTileYFromPosY(placingVehicle.bounds.y + placingVehicle.bounds.height);
            for (int x = leftTile; x <= rightTile; x++) {
                for (int y = bottomTile; y <= topTile; y++) {
                    if (!th.tileEmpty(x, y, terraria.mapLayer)) {
                        canPlaceItem = false;
                    }
                }
            }

            prevXChecked = targetTile.x;
            prevYChecked = targetTile.y;
        }
    }

    /**
     * Handles the change, place and cancel taps, then refreshes availability for the joystick's
     * target cell.
     */
    private void updatePlacingTile() {
        if (terraria.justTouched) {
            if (terraria.cancelCirc.contains(terraria.x, terraria.y)) {
                donePlacingItem();
                return;
            }
            if (terraria.possibleTiles != null && terraria.changeCirc.contains(terraria.x, terraria.y)) {
                // Cycles the item to its next type among possibleTiles. Which tutorial flag is
                // recorded depends on whether that set is craftable for the item's category.
                terraria.placingItem.incrementItemType(terraria.possibleTiles);
                terraria.changeCircHighlight = false;
                if (terraria.crafting.getCraftable(terraria.placingItem.category, terraria.possibleTiles) != null) {
                    terraria.tutorialCraftedBlock = true;
                } else {
                    terraria.tutorialGroundBlock = true;
                }
                // A new type can have different placement rules, so the next availability check
                // must not reuse the cached result.
                prevXChecked = -999;
                prevYChecked = -999;
            } else if (canPlaceItem && tilesToPlace.size > 0 && terraria.placeCirc.contains(terraria.x, terraria.y)) {
                // Multi-tile items place tileTypes[i] into tilesToPlace[i], so both arrays must
                // follow the same cell order. Underground items are placed without flip flags.
                if (terraria.placingItem.multiTile) {
                    for (int i = 0; i < tilesToPlace.size; i++) {
                        terraria.placeTile(tilesToPlace.get(i).tileX, tilesToPlace.get(i).tileY, terraria.placingItem.tileTypes[i], terraria.placingItem.flippedX, terraria.placingItem.flippedY);
                    }
                } else {
                    if (terraria.placingItem.category == Inventory.Category.UNDERGROUND) {
                        terraria.placeUndergroundTile(tilesToPlace.get(0).tileX, tilesToPlace.get(0).tileY, terraria.placingItem.type);
                    } else {
                        terraria.placeTile(tilesToPlace.get(0).tileX, tilesToPlace.get(0).tileY, terraria.placingItem.type, terraria.placingItem.flippedX, terraria.placingItem.flippedY);
                    }
                }
                terraria.g.playSound(terraria.g.a.softPressS);
                terraria.inventory.consumeItem(terraria.placingItem);
                // Returns at once, because donePlacingItem clears terraria.placingItem, which
                // checkTileAvailability reads.
                if (terraria.placingItem.quantity <= 0) {
                    donePlacingItem();
                    return;
                }
                // Marks the cell as taken without a new check. prevXChecked still matches, so
                // canPlaceItem stays false and the same cell cannot be filled twice until the
                // target moves.
                tileAvailable = false;
                recentlyPlacedItem = true;
            }
        }
        GridPoint2 targetTile;
        targetTile = getTilePositionFromJoyStickAngle(joystickAngle);
        // Both flip flags are passed as false here, so two-cell footprints extend right or up from
        // the target cell.
        checkTileAvailability(targetTile.x, targetTile.y, false, false);
    }

    /**
     * Splits the angle into eight 45-degree sectors centred on multiples of 45 and returns the
     * neighbour of the player's tile in that direction. For example, 100 falls in (67.5, 112.5],
     * giving (tileX, tileY + 1). Any value up to 22.5, negatives included, and any above 337.5
     * count as right.
     */
    public GridPoint2 getTilePositionFromJoyStickAngle(float joystickAngle) {
        GridPoint2 targetTile = new GridPoint2();
        if ((joystickAngle <= 22.5f || joystickAngle > 337.5f)) {//Right
            targetTile.set(tileX + 1, tileY);
        } else if (joystickAngle > 22.5f && joystickAngle <= 67.5f) {//Up Right
            targetTile.set(tileX + 1, tileY + 1);
        } else if (joystickAngle > 67.5f && joystickAngle <= 112.5f) {//Up
            targetTile.set(tileX, tileY + 1);
        } else if (joystickAngle > 112.5f && joystickAngle <= 157.5f) {//UpLeft
            targetTile.set(tileX - 1, tileY + 1);
        } else if (joystickAngle > 157.5f && joystickAngle <= 202.5f) {//Left
            targetTile.set(tileX - 1, tileY);
        } else if (joystickAngle > 202.5f && joystickAngle <= 247.5f) {//BottomLeft
            targetTile.set(tileX - 1, tileY - 1);
        } else if (joystickAngle > 247.5f && joystickAngle <= 292.5f) {//Bottom
            targetTile.set(tileX, tileY - 1);
        } else {//Bottom Right
            targetTile.set(tileX + 1, tileY - 1);
        }
        return targetTile;
    }

    /**
     * The change button is highlighted only when alternative types exist and the tutorial flag
     * matching their kind, crafted or ground, is still unset.
     */
    public void startPlacingItem(Inventory.Item item, int[] possibleTiles) {
        terraria.placingItem = item;
        terraria.possibleTiles = possibleTiles;
        terraria.changeCircHighlight = possibleTiles != null && (terraria.crafting.getCraftable(item.category, possibleTiles)
                != null ? !terraria.tutorialCraftedBlock : !terraria.tutorialGroundBlock);
        if (item.category == Inventory.Category.VEHICLE) {
            // For vehicle items, the crafting entry for this type must be a CraftableVehicle, or
            // the cast fails.
            placingVehicle = ((Crafting.CraftableVehicle) terraria.crafting.getCraftable(item.category, item.type)).getVehicle();
            recentlyPlacedItem = false;
        }
        placingSolidTile = item.category == Inventory.Category.TILE &&
                terraria.tileIsSolid(assets.map.getTileSets().getTile(item.type));
        // Forces the first availability check. Clearing tilesToPlace keeps an old preview from
        // being drawn, and vehicles rely on it staying empty.
        prevXChecked = -999;
        prevYChecked = -999;
        tilesToPlace.clear();
    }

    /**
     * Clears the placement state shared with the screen. tilesToPlace and canPlaceItem are left as
     * they are.
     */
    public void donePlacingItem() {
        terraria.placingItem = null;
        terraria.possibleTiles = null;
        terraria.changeCircHighlight = false;
        placingVehicle = null;
    }

    /**
     * xDir/yDir and xNegDir/yNegDir are how far the footprint reaches beyond the target cell in
     * each direction. The map-edge and enemy checks use them. For example, an unflipped horizontal
     * pair at (5,3) covers (5,3) and (6,3), with xDir 1 and xNegDir 0.
     */
    void checkTileAvailability(int multiTileX, int multiTileY, boolean flippedX, boolean flippedY) {
        int xDir = 0, yDir = 0, xNegDir = 0, yNegDir = 0;
        boolean blocked;
        if (terraria.placingItem.multiTile) {
            if (terraria.placingItem.vertical) {
                if (flippedY) {
                    yDir = 0;
                    yNegDir = 1;
                } else {
                    yDir = 1;
                    yNegDir = 0;
                }
            } else {
                if (flippedX) {
                    xDir = 0;
                    xNegDir = 1;
                } else {
                    xDir = 1;
                    xNegDir = 0;
                }
            }
        }

        // The layer checks run only when the target cell changes. The enemy test further down runs
        // every frame, because enemies move.
        if (multiTileX != prevXChecked || multiTileY != prevYChecked) {
            tilesToPlace.clear();
            if (terraria.placingItem.multiTile) {
                if (terraria.placingItem.vertical) {
                    tilesToPlace.add(new Tile(terraria, multiTileX, multiTileY + (flippedY ? -1 : 0)));
                    tilesToPlace.add(new Tile(terraria, multiTileX, multiTileY + (flippedY ? 0 : 1)));
                } else {
                    tilesToPlace.add(new Tile(terraria, multiTileX + (flippedX ? -1 : 0), multiTileY));
                    tilesToPlace.add(new Tile(terraria, multiTileX + (flippedX ? 0 : 1), multiTileY));
                }
            } else {
                tilesToPlace.add(new Tile(terraria, multiTileX, multiTileY));
            }
            // Items whose tile carries "unblockable" or "blocked" are treated as blocking.
            if (terraria.a.map.getTileSets().getTile(terraria.placingItem.type).getProperties().containsKey("unblockable") ||
                    terraria.a.map.getTileSets().getTile(terraria.placingItem.type).getProperties().containsKey("blocked")) {
                blocked = true;
            } else {
                blocked = false;
            }
            boolean solidTile = terraria.tileIsSolid(terraria.placingItem.type);
            tileAvailable = true;
            // Underground items need empty underground-layer cells. Other items follow this table:
            // solid, non-blocking items need an empty map cell; non-solid, non-blocking items need
            // an empty decoration cell; blocking items need both. Any cell tagged "unblockable",
            // or "blocked" on the map layer, is rejected. continue skips a cell's remaining checks
            // once it fails.
            for (Tile t : tilesToPlace) {
                if (terraria.placingItem.category == Inventory.Category.UNDERGROUND) {
                    if (!th.tileEmpty(t.tileX, t.tileY, terraria.undergroundLayer)) {
                        tileAvailable = false;
                    }
                } else {
                    if (solidTile || blocked) {
                        if (!th.tileEmpty(t.tileX, t.tileY, terraria.mapLayer)) {
                            tileAvailable = false;
                            continue;
                        }
                    }
                    // Only solid, non-blocking tiles may overlap decorations
                    if (!solidTile || blocked) {
                        if (!th.tileEmpty(t.tileX, t.tileY, terraria.decorationLayer)) {
                            tileAvailable = false;
                            continue;
                        }
                    }
                    if (th.tileContainsProperty(t.tileX, t.tileY, "unblockable") || th.tileContainsProperty(t.tileX, t.tileY, "blocked", terraria.mapLayer)) {
                        tileAvailable = false;
                    }
                }
            }
            // require_underground is tested only at the target cell, not at a pair's second cell.
            // Portal items may be placed only in world 0. The last branch rejects footprints that
            // cross the map edge.
            if (th.tileContainsProperty(assets.map.getTileSets().getTile(terraria.placingItem.type),
                    "require_underground") && th.tileEmpty(multiTileX, multiTileY, terraria.undergroundLayer)) {
                tileAvailable = false;
            } else if (terraria.worldId != 0 && th.tileContainsProperty(assets.map.getTileSets().getTile(terraria.placingItem.type), "portal")) {
                tileAvailable = false;
            } else if (multiTileX - xNegDir < 0 || multiTileX + xDir >= terraria.mapLayer.getWidth() ||
                    multiTileY - yNegDir < 0 || multiTileY + yDir >= terraria.mapLayer.getHeight()) {
                tileAvailable = false;
            }
            prevXChecked = multiTileX;
            prevYChecked = multiTileY;
            // Moving the target ends the just-placed look in draw.
            recentlyPlacedItem = false;
        }
        canPlaceItem = tileAvailable;
        // Solid tiles also may not overlap an enemy. The test compares the enemy's tile span with
        // the footprint's span on both axes, edges included.
        if (placingSolidTile) {
            for (PhysicalObject p : terraria.creatureManager.getCreatures()) {
                if (p instanceof Enemy) {
                    if (th.getTileXFromPosX(p.bounds.x) <= multiTileX + xDir &&
                            th.getTileXFromPosX(p.bounds.x + p.bounds.width) >= multiTileX - xNegDir &&
                            th.getTileYFromPosY(p.bounds.y) <= multiTileY + yDir &&
                            th.getTileYFromPosY(p.bounds.y + p.bounds.height) >= multiTileY - yNegDir) {
                        canPlaceItem = false;
                    }
                }
            }
        }
    }

    /**
     * The dig target follows the joystick every frame, pressed or not. While the gather button is
     * held, the loop sound starts once if sound is on and a dig fires after each stretch of more
     * than .6s. Every third frame the vibration changes to a random value in [.2, 1] or [-1, -.2],
     * alternating in sign.
     */
    void updateGathering() {
        updateGatherDirection();
        if (gatherPointer > -1) {
            if (!jackhammerSoundLooping && terraria.g.soundOn) {
                assets.jackhammerS.loop(.35f);
                jackhammerSoundLooping = true;
            }
            digTimer += delta;
            jackFrames++;
            if (jackFrames >= 3) {
                jackFrames = 0;
                jackVibration = MathUtils.random(forward ? .2f : -.2f, forward ? 1 : -1);
                forward = !forward;
            }

            if (digTimer > .6f) {
                digTimer = 0;
                dig();
            }
        } else {
            assets.jackhammerS.stop();
            jackhammerSoundLooping = false;
            jackVibration = 0;
            jackFrames = 0;
            digTimer = 0;
        }
    }

    /**
     * Loots the cell that updateGatherDirection set this frame.
     */
    void dig() {
        terraria.lootTile(tileToLoot.tileX, tileToLoot.tileY);
    }

    void updateGatherDirection() {
        GridPoint2 targetTile = getTilePositionFromJoyStickAngle(joystickAngle);
        tileToLoot.setTile(targetTile.x, targetTile.y);
    }

    /**
     * Derives eye direction from the skeleton's movement since the last call. atan2 gives the
     * angle in degrees, and the distance times 3.2 gives the speed. For example, a move of (3, 4)
     * gives about 53.13 degrees and a speed of 5 * 3.2 = 16.
     */
    void moveEyes() {
        if (terraria.g.pet.isAnimationActive("idle0") && onGround) {
            moveEyesRandomlyCD -= delta;
        } else {
            moveEyesRandomlyCD = .5f;
        }
        float angle = MathUtils.atan2(terraria.g.pet.spine.getSkel().getY() - prevSkelY,
                terraria.g.pet.spine.getSkel().getX() - prevSkelX) * MathUtils.radiansToDegrees;
        // The square root of the summed squares is the Euclidean distance; squaring makes the abs
        // calls redundant.
        float speed = (float) (Math.sqrt((Math.abs(terraria.g.pet.spine.getSkel().getX() - prevSkelX) * Math.abs(terraria.g.pet.spine.getSkel().getX() - prevSkelX)) +
                (Math.abs(terraria.g.pet.spine.getSkel().getY() - prevSkelY) * Math.abs(terraria.g.pet.spine.getSkel().getY() - prevSkelY)))) * 3.2f;
        terraria.g.pet.lookTowardAngle(angle, speed);
        prevSkelX = terraria.g.pet.spine.getSkel().getX();
        prevSkelY = terraria.g.pet.spine.getSkel().getY();
    }

    /**
     * Collects a star on the decoration layer at the player's tile: plays the sound, removes the
     * tile and counts it. inWater is refreshed every frame from the water layer.
     */
    void checkForInterractableTiles() {
        if (th.tileContainsProperty(tileX, tileY, "star", terraria.decorationLayer)) {
            terraria.playSound(assets.starS, 1);
            terraria.removeMapTile(tileX, tileY);
            terraria.starsCollected++;
        }
        inWater = th.tileContainsProperty(terraria.waterLayer, tileX, tileY, "water");
    }

    /**
     * Ladder movement without gravity. Vertical speed is zeroed and timesJumped set to 2, so a
     * player who leaves the ladder in mid-air cannot jump before landing.
     */
    void moveOnLadder() {
        boolean moving = false;
        jumping = false;
        velocity.y = 0;
        timesJumped = 2;
        if (rightPointer > -1) {
            moveRight();
            moving = true;
        } else if (leftPointer > -1) {
            moveLeft();
            moving = true;
        } else {
            velocity.x = 0;
        }
        // Runs even with no input. x velocity is then 0, so only the position is kept.
        moveHorizontally();
        if (upPointer > -1) {
            moveUp();
            // Keeps a held up press from turning into a jump once the ladder ends.
            jumpDisabled = true;
            moving = true;
        } else if (downPointer > -1) {
            moveDown();
            moving = true;
        }
        // The idle animation plays only when no direction is pressed.
        if (!moving) {
            terraria.g.pet.setAnimation("idle0", true);
        }
    }

    /**
     * Gravity removes delta * 1500 per frame, only while speed is above -JUMP_VEL, so the last
     * step can overshoot to about -525. At 60 frames per second that is 25 per frame, so a 500
     * launch peaks after 20 frames.
     */
    void moveVertically() {
        if (velocity.y > -JUMP_VEL) {
            velocity.y -= delta * 60f * 25f;
        }
        bounds.y += delta * velocity.y;
        // Only a falling body tests the feet. The head is tested whenever the player is not on
        // ground, and landing sets onGround first, so a landed frame skips the head test.
        if (velocity.y < 0) {
            verticalCollision(true);
        }
        if (!onGround) {
            verticalCollision(false);
        }
    }

    /**
     * true probes the feet (bounds.y) and snaps the player onto the top of row yInt; false probes
     * the head and puts it 1 unit below that row's bottom. onGround is cleared first and set again
     * only by a landing. For example, with yInt 1 and tile height 70, a landing sets bounds.y to
     * 140.
     */
    void verticalCollision(boolean topSide) {
        float y = bounds.y;
        if (!topSide) {
            y += bounds.getHeight();
        }
        int yInt = th.getTileYFromPosY(y);
        onGround = false;
        // Besides "blocked" map tiles, the top of a ladder works as a floor: a ladder tile at the
        // feet with none 1 unit higher. This applies only when the player is off the ladder and
        // not holding down, so holding down drops through it.
        if (verticalTileCollision(terraria.mapLayer, bounds, y, "blocked") ||
                (!onLadder && downPointer == -1 && th.tileContainsProperty(terraria.decorationLayer, bounds.x + bounds.width / 2, bounds.y, "ladder") &&
                        !th.tileContainsProperty(terraria.decorationLayer, bounds.x + bounds.width / 2, bounds.y + 1, "ladder"))) {
            if (topSide) {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                velocity.y = 0;
                playerOnGround();
            } else {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
                velocity.y = 0;
            }
        }
        // "blocked" tiles on the water layer stop the player as solid tiles do.
        if (verticalTileCollision(terraria.waterLayer, bounds, y, "blocked")) {
            if (topSide) {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                velocity.y = 0;
                playerOnGround();
            } else {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
                velocity.y = 0;
            }
        }
        // One-way "topBlocked" tiles on the map layer. For the head case the probe sits 35 units
        // below the head, and the correction adds those 35 back.
        if (verticalTileCollision(bounds, y + (topSide ? 0 : -35), "topBlocked")) {
            if (topSide) {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                velocity.y = 0;
                playerOnGround();
            } else {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() + 35 - 1;
                velocity.y = 0;
            }
        }
        // "sideBlocked" tiles block only a 19-wide strip on the tile's left side, or on its right
        // side when flipped horizontally. Cells whose strip the box misses are skipped, and the
        // first hit is applied.
        Vector<Integer> xSides = getVerticalTileCollisions(bounds, y, "sideBlocked");
        for (int xSide : xSides) {
            if (terraria.mapLayer.getCell(xSide, th.getTileYFromPosY(y)).getFlipHorizontally()) {
                if (!(bounds.x + bounds.width > (xSide + 1) * terraria.mapLayer.getTileWidth() - 19) ||
                        !(bounds.x < (xSide + 1) * terraria.mapLayer.getTileWidth())) {
                    continue;
                }
            } else {
                if (!(bounds.x + bounds.width > xSide * terraria.mapLayer.getTileWidth()) ||
                        !(bounds.x < xSide * terraria.mapLayer.getTileWidth() + 19)) {
                    continue;
                }
            }
            if (topSide) {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                velocity.y = 0;
                playerOnGround();
            } else {
                bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
                velocity.y = 0;
            }
            break;
        }
        // "bottomBlocked" tiles block a 19-high strip at the tile's bottom, or at its top when
        // flipped vertically. A landing rests on the strip's top; a head hit stops just below the
        // strip.
        Vector<Integer> xCorners = getVerticalTileCollisions(bounds, y, "bottomBlocked");
        for (int xCorner : xCorners) {
            boolean flip = terraria.mapLayer.getCell(xCorner, th.getTileYFromPosY(y)).getFlipVertically();
            if (flip ? y > (th.getTileYFromPosY(y) + 1) * terraria.mapLayer.getTileHeight() - 19 : y < th.getTileYFromPosY(y) * terraria.mapLayer.getTileHeight() + 19) {
                if (topSide) {
                    bounds.y = (yInt) * terraria.mapLayer.getTileHeight() + (flip ? terraria.mapLayer.getTileHeight() : 19);
                    velocity.y = 0;
                    playerOnGround();
                } else {
                    bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1 + (flip ? terraria.mapLayer.getTileHeight() - 19 : 0);
                    velocity.y = 0;
                }
                break;
            }
        }
        // "cornerBlocked" tiles combine a 19-wide side strip, as in sideBlocked, with a 19-high
        // band at the tile's top. Side overlap collides at once; otherwise the probe must lie in
        // the top band. continue, not break, lets every matching cell apply.
        Vector<Integer> xNormalCorners = getVerticalTileCollisions(bounds, y, "cornerBlocked");
        for (int xNormalCorner : xNormalCorners) {
            if (terraria.mapLayer.getCell(xNormalCorner, th.getTileYFromPosY(y)).getFlipHorizontally()) {
                if (bounds.x + bounds.width > (xNormalCorner + 1) * terraria.mapLayer.getTileWidth() - 19 &&
                        bounds.x < (xNormalCorner + 1) * terraria.mapLayer.getTileWidth()) {
                    if (topSide) {
                        bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                        velocity.y = 0;
                        playerOnGround();
                    } else {
                        bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
                        velocity.y = 0;
                    }
                    continue;
                }
            } else {
                if (bounds.x + bounds.width > xNormalCorner * terraria.mapLayer.getTileWidth() &&
                        bounds.x < xNormalCorner * terraria.mapLayer.getTileWidth() + 19) {
                    if (topSide) {
                        bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                        velocity.y = 0;
                        playerOnGround();
                    } else {
                        bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1;
                        velocity.y = 0;
                    }
                    continue;
                }
            }
            if (y > (th.getTileYFromPosY(y) + 1) * terraria.mapLayer.getTileHeight() - 19) {
                if (topSide) {
                    bounds.y = yInt * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight();
                    velocity.y = 0;
                    playerOnGround();
                } else {
                    bounds.y = yInt * terraria.mapLayer.getTileHeight() - bounds.getHeight() - 1 + (terraria.mapLayer.getTileHeight() - 19);
                    velocity.y = 0;
                }
            }
        }
        // Enemy contact is checked after the tile corrections, so a stomp compares against the
        // corrected feet.
        handleEnemyCollisions();
        //Falling below map
        if (bounds.y < 0) {
            playerOnGround();
            bounds.y = 0;
        }
    }

    /**
     * Only solid enemies in terraria.objects are tested. Falling with the feet above an enemy's
     * middle is a stomp: the player bounces at 350, both jumps are used up and the enemy is hit,
     * and the immortality timer is not touched. Any other overlap sets the timer to 1, even while
     * already immortal.
     */
    public void handleEnemyCollisions() {
        for (DynamicObject o : terraria.objects) {
            if (o instanceof Enemy) {
                Enemy e = (Enemy) o;
                if (!e.solid) continue;
                if (Intersector.overlaps(bounds, e.bounds)) {
                    if (velocity.y < 0 && bounds.y > e.bounds.y + e.bounds.height / 2) {
                        timesJumped = 2;
                        velocity.y = 350;
                        bounds.y = e.bounds.y + e.bounds.height;
                        e.hit();
                    } else {
                        if (immortalTimer <= 0) {
                            float playerCenter = bounds.x + bounds.width / 2;
                            float enemyCenter = e.bounds.x + e.bounds.width / 2;
                            boolean onRight = playerCenter > enemyCenter;

                            // An enemy falling onto the upper half of the player is set on the
                            // player's head instead of pushing the player away.
                            if (e.velocity.y < 0 && e.bounds.y > bounds.y + bounds.height / 2) {
                                e.bounds.y = bounds.y + bounds.height;
                                velocity.y = 0;
                            } else {
                                // Knockback throws the player 350 up and 300 away from the enemy,
                                // then swaps their sides. For example, with the player's centre at
                                // 120 and the enemy's at 100, onRight is true: the player moves to
                                // the enemy's right edge and the enemy is placed to the left of
                                // the player's old x.
                                velocity.y = 350;
                                velocity.x = onRight ? 300 : -300;
                                uncontrolledJump = true;
                                onGround = false;
                                float store = bounds.x;
                                bounds.x = e.bounds.x + (onRight ? e.bounds.width : -bounds.width);
                                e.bounds.x = store + (onRight ? -e.bounds.width : bounds.width);
                            }
                            stopRidingVehicle();
                            e.playerCollision(!onRight);
                            Array<Inventory.Item> materials = terraria.inventory.getMaterials();
                            if (materials.size > 0) {
                                // Loses 1 to min(material count, 3) random consumptions. Each one
                                // spawns a fragment at the player's centre, offset 5 units toward
                                // the enemy.
                                int quantity = MathUtils.random(1, Math.min(materials.size, 3));
                                for (int i = 0; i < quantity; i++) {
                                    Inventory.Item randomItem = materials.random();
                                    terraria.inventory.consumeItem(randomItem);
                                    terraria.objects.add(new MaterialFragment(terraria,
                                            new Vector2(bounds.x + bounds.width / 2 + (onRight ? -5 : 5),
                                                    bounds.y + bounds.height / 2), randomItem.type));
                                }
                            }
                        }
                        immortalTimer = 1;
                    }
                }
            }
        }
    }

    /**
     * Tests three points on the map layer: 1 unit inside the left edge, the centre and 1 unit
     * inside the right edge. For example, x 100 and width 40 give 101, 120 and 139.
     */
    boolean verticalTileCollision(Rectangle rect, float y, String tag) {
        return (th.tileContainsProperty(terraria.mapLayer, rect.x + 1, y, tag) ||
                th.tileContainsProperty(terraria.mapLayer, rect.x + rect.width / 2, y, tag) ||
                th.tileContainsProperty(terraria.mapLayer, rect.x + rect.width - 1, y, tag));
    }

    /**
     * Same three probes, on a given layer.
     */
    boolean verticalTileCollision(TiledMapTileLayer layer, Rectangle rect, float y, String tag) {
        return (th.tileContainsProperty(layer, rect.x + 1, y, tag) ||
                th.tileContainsProperty(layer, rect.x + rect.width / 2, y, tag) ||
                th.tileContainsProperty(layer, rect.x + rect.width - 1, y, tag));
    }

    /**
     * Returns the tile column of each of the three probes whose tile has the tag. One column can
     * appear more than once.
     */
    Vector<Integer> getVerticalTileCollisions(Rectangle rect, float y, String tag) {
        Vector<Integer> cells = new Vector<>(3);
        if (th.tileContainsProperty(terraria.mapLayer, rect.x + 1, y, tag)) {
            cells.add(th.getTileXFromPosX(rect.x + 1));
        }
        if (th.tileContainsProperty(terraria.mapLayer, rect.x + rect.width / 2, y, tag)) {
            cells.add(th.getTileXFromPosX(rect.x + rect.width / 2));
        }
        if (th.tileContainsProperty(terraria.mapLayer, rect.x + rect.width - 1, y, tag)) {
            cells.add(th.getTileXFromPosX(rect.x + rect.width - 1));
        }
        return cells;
    }

    /**
     * Uses the tile from the previous frame, or the ladder tile under the feet centre.
     */
    public void checkIfOnLadder() {
        if (th.tileContainsProperty(tileX, tileY, "ladder", terraria.decorationLayer) ||
                th.tileContainsProperty(terraria.decorationLayer, bounds.x + bounds.width / 2, bounds.y, "ladder")) {
            onLadder = true;
        } else {
            onLadder = false;
        }
    }

    /**
     * Reads the portal value from the decoration layer, or -1 when the tile has none.
     */
    public int getCurrentPortalLocation() {
        if (th.tileContainsProperty(tileX, tileY, "portal", terraria.decorationLayer)) {
            return th.getTileIntValue(terraria.decorationLayer, tileX, tileY, "portal");
        } else {
            return -1;
        }
    }

    /**
     * Clears every jump state, including the knockback flag. It runs on landing, at the map's
     * bottom and from reset.
     */
    public void playerOnGround() {
        onGround = true;
        highJump = false;
        highJumpFrame = 0;
        jumping = false;
        timesJumped = 0;
        uncontrolledJump = false;
    }

    /**
     * Probes the right edge at the feet, middle and head rows. A full block, or a thin bottom or
     * corner band, puts the right edge on the column's left boundary. For example, if the edge is
     * in column 4 and tiles are 70 wide, bounds.x becomes 280 - 40 = 240.
     */
    public void checkRightSideTileCollision() {
        float x = bounds.x + bounds.width;
        //Solid edges
        if (!getSideCollisionCells(x, "blocked").isEmpty() ||
                checkThinCollisions(x, "bottomBlocked", 19, true) ||
                checkThinCollisions(x, "cornerBlocked", 19, false)) {
            bounds.x = th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth() - bounds.width;
            return;
        }

        //Corners
        Vector<Cell> cells = getSideCollisionCells(x, "sideBlocked");
        cells.addAll(getSideCollisionCells(x, "cornerBlocked"));
        boolean flipHorizontally;
        float xShift;
        // Side strips sit at the column's left 19 units, or at its right 19 units when flipped. An
        // overlapping strip stops the right edge at the strip's left side.
        for (Cell cell : cells) {
            flipHorizontally = cell.getFlipHorizontally();
            xShift = flipHorizontally ? terraria.mapLayer.getTileWidth() - 19 : 0;
            if (bounds.x + bounds.width > (th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth()) + xShift && bounds.x < (th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth() + xShift + 19)) {
                bounds.x = (th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth()) + xShift - bounds.width;
            }
        }
    }

    /**
     * The mirror of the right-side check: a full hit puts the left edge on the column's right
     * boundary. A strip hit puts it on the strip's right side, col*w + 19 unflipped or col*w + w
     * flipped.
     */
    public void checkLeftSideTileCollision() {
        float x = bounds.x;
        //Solid edges
        if (!getSideCollisionCells(x, "blocked").isEmpty() ||
                checkThinCollisions(x, "bottomBlocked", 19, true) ||
                checkThinCollisions(x, "cornerBlocked", 19, false)) {
            bounds.x = (th.getTileXFromPosX(x) + 1) * terraria.mapLayer.getTileWidth();
            return;
        }
        //Corners
        Vector<Cell> cells = getSideCollisionCells(x, "sideBlocked");
        cells.addAll(getSideCollisionCells(x, "cornerBlocked"));
        boolean flipHorizontally;
        float xShift;
        for (Cell cell : cells) {
            flipHorizontally = cell.getFlipHorizontally();
            xShift = flipHorizontally ? terraria.mapLayer.getTileWidth() : 19;
            if (bounds.x < (th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth()) + xShift && bounds.x + bounds.width > (th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth() + xShift - 19)) {
                bounds.x = (th.getTileXFromPosX(x) * terraria.mapLayer.getTileWidth()) + xShift;
            }
        }
    }

    /**
     * Returns the cells in the column at x, at the feet, middle and head rows, whose tile carries
     * the tag.
     */
    Vector<Cell> getSideCollisionCells(float x, String tag) {
        Vector<Cell> cells = new Vector<>(3);
        if (th.tileContainsProperty(terraria.mapLayer, x, bounds.y, tag)) {
            cells.add(terraria.mapLayer.getCell(th.getTileXFromPosX(x), th.getTileYFromPosY(bounds.y)));
        }
        if (th.tileContainsProperty(terraria.mapLayer, x, bounds.y + bounds.getHeight() / 2, tag)) {
            cells.add(terraria.mapLayer.getCell(th.getTileXFromPosX(x), th.getTileYFromPosY(bounds.y + bounds.getHeight() / 2)));
        }
        if (th.tileContainsProperty(terraria.mapLayer, x, bounds.y + bounds.getHeight(), tag)) {
            cells.add(terraria.mapLayer.getCell(th.getTileXFromPosX(x), th.getTileYFromPosY(bounds.y + bounds.getHeight())));
        }
        return cells;
    }

    /**
     * True when any of the three probe heights hits a thin band.
     */
    boolean checkThinCollisions(float xCheck, String property, float thickness, boolean flip) {
        return (checkThinCollisionCell(xCheck, bounds.y, property, thickness, flip) ||
                checkThinCollisionCell(xCheck, bounds.y + bounds.getHeight() / 2, property, thickness, flip) ||
                checkThinCollisionCell(xCheck, bounds.y + bounds.getHeight(), property, thickness, flip));
    }

    /**
     * The band is at the tile's top when flip matches the cell's vertical flip, and at its bottom
     * otherwise. With thickness 19, "bottomBlocked" (flip true) uses the bottom band unflipped;
     * "cornerBlocked" (flip false) uses the top band unflipped.
     */
    private boolean checkThinCollisionCell(float xCheck, float yCheck, String property, float thickness, boolean flip) {
        if (th.tileContainsProperty(terraria.mapLayer, xCheck, yCheck, property)) {
            boolean flippedVertically = terraria.mapLayer.getCell(th.getTileXFromPosX(xCheck), th.getTileYFromPosY(yCheck)).getFlipVertically();
            if (flip == flippedVertically) {
                return (yCheck > (th.getTileYFromPosY(yCheck) + 1) * terraria.mapLayer.getTileHeight() - thickness);
            } else {
                return yCheck < th.getTileYFromPosY(yCheck) * terraria.mapLayer.getTileHeight() + thickness;
            }
        } else {
            return false;
        }
    }

    /**
     * Also clamps the right edge to the map's pixel width.
     */
    void checkRightSideCollision() {
        checkRightSideTileCollision();
        if (bounds.x > terraria.mapLayer.getWidth() * terraria.mapLayer.getTileWidth() - bounds.width) {
            bounds.x = terraria.mapLayer.getWidth() * terraria.mapLayer.getTileWidth() - bounds.width;
        }
    }

    void checkLeftSideCollision() {
        checkLeftSideTileCollision();
        if (bounds.x < 0) {
            bounds.x = 0;
        }
    }

    /**
     * Input is ignored during knockback. Right wins over left, and with neither the player stops,
     * straightens and goes idle unless a jump animation plays.
     */
    void move() {
        if (!uncontrolledJump) {
            if (rightPointer > -1) {
                moveRight();
            } else if (leftPointer > -1) {
                moveLeft();
            } else {
                velocity.x = 0;
                terraria.g.pet.setRotation(0);
                if (!jumpingAnimation()) {
                    terraria.g.pet.setAnimation("idle0", true);
                }
            }
            updateJump();
        }
        // The axis with the larger speed moves and is resolved first. For example, walking at 260
        // while falling at 25 moves horizontally first.
        if (Math.abs(velocity.x) > Math.abs(velocity.y)) {
            moveHorizontally();
            moveVertically();
        } else {
            moveVertically();
            moveHorizontally();
        }
    }

    /**
     * Walking speed and ladder climbing speed, in units per second.
     */
    static final float SPEED = 260;

    boolean jumpingAnimation() {
        return terraria.g.pet.isAnimationTypeActive(Pet.jumpingAnimations);
    }

    /**
     * Launch speed of a jump and the cap on falling speed in moveVertically.
     */
    private static final float JUMP_VEL = 500;

    /**
     * While up is held during a high jump, holdJumpTime grows. Between .15s and .28s the vertical
     * speed is reset each frame to dtBasedExtraJump * 3.5 + 400, which uses up the second jump; at
     * 60 frames per second that is about 420.4. The high jump ends at .28s or on release.
     */
    void updateJump() {
        if (upPointer > -1 && !highJump) {
            jump();
        }
        if (upPointer > -1) {
            if (jumping && highJump) {
                holdJumpTime += delta;
                jumpAlphaResetT = .15f;
                if (holdJumpTime >= .28f) {
                    highJump = false;
                    holdJumpTime = 0;
                }
                if (holdJumpTime > .15f && holdJumpTime < .28f) {
                    timesJumped = 2;
                    velocity.y = dtBasedExtraJump * 3.5f + JUMP_VEL - 100;
                }
            }
        } else if (highJump) {
            highJump = false;
            holdJumpTime = 0;
        }
        // Keeps the jump button lit at .8 until the reset time runs out, then returns it to .4.
        if (jumpAlphaResetT <= 0) {
            terraria.buttonTarAlpha[3] = .4f;
        } else {
            jumpAlphaResetT -= delta;
            terraria.buttonTarAlpha[3] = .8f;
        }
    }

    /**
     * Called every frame up is held, so the gate matters: a jump needs no block, fewer than two
     * jumps used, and either the first jump or a fall slower than 300. Walking off a ledge counts
     * the missed ground jump, leaving a single air jump.
     */
    void jump() {
        if (!jumpDisabled && timesJumped < 2 && (timesJumped < 1 || velocity.y > -300)) {
            if (timesJumped == 0 && onGround) {
                highJump = true;
            }
            if (timesJumped == 0 && !onGround) {
                timesJumped++;
            }
            terraria.buttonTarAlpha[3] = .8f;
            jumpAlphaResetT = .15f;
            terraria.g.pet.setAnimation("jump", 4, false);
            jumping = true;
            onGround = false;
            // MathUtils.random(2) includes 2, so all three jump sounds can play.
            terraria.playSound(terraria.g.a.jumpS[MathUtils.random(2)], .3f);
                // At 60 frames per second this gives a launch speed of about 505.8; at 30, about
                // 511.7.
                dtBasedExtraJump = delta * 350;
                velocity.y = JUMP_VEL + dtBasedExtraJump;
            timesJumped++;
        }
    }

    /**
     * Only the side being moved toward is tested; with zero speed no side check runs.
     */
    void moveHorizontally() {
        bounds.x += velocity.x * delta;
        if (velocity.x < 0) {
            checkLeftSideCollision();
        } else if (velocity.x > 0) {
            checkRightSideCollision();
        }
    }

    /**
     * The walk animation is kept out of jumps. lastMovedRight records the facing direction.
     */
    void moveLeft() {
        if (!jumping) {
            terraria.g.pet.setAnimation("walk", true);
        }
        velocity.x = -SPEED;
        terraria.lastMovedRight = false;
        terraria.buttonTarAlpha[0] = .8f;
    }

    void moveRight() {
        if (!jumping) {
            terraria.g.pet.setAnimation("walk", true);
        }
        velocity.x = SPEED;
        terraria.lastMovedRight = true;
        terraria.buttonTarAlpha[1] = .8f;
    }

    /**
     * Climbs at SPEED and resolves the head, which also runs the enemy contact check.
     */
    void moveUp() {
        terraria.g.pet.setAnimation("walk", true);
        terraria.buttonTarAlpha[3] = .8f;
        bounds.y += delta * SPEED;
        verticalCollision(false);
    }

    /**
     * Resolves the feet. The ladder-top floor ignores a held down button, so climbing down passes
     * through it.
     */
    void moveDown() {
        terraria.g.pet.setAnimation("walk", true);
        bounds.y -= delta * SPEED;
        terraria.buttonTarAlpha[2] = .8f;
        verticalCollision(true);

    }

    /**
     * The pet is drawn with its feet centred 4 units below bounds.y, and the walk animation
     * advances 1.3 times faster.
     */
    public void draw(float delta) {
        terraria.g.pet.draw(bounds.x + bounds.width / 2, bounds.y - 4, (terraria.g.pet.isAnimationActive("walk") ? 1.3f : 1) * delta);
        // The preview is white at half alpha when placeable or just placed. Otherwise it is red at
        // .4 and drawn as a plain square instead of the texture.
        boolean tileAvailableCombo = canPlaceItem || recentlyPlacedItem;
        if (terraria.placingItem != null) {
            if (tileAvailableCombo) {
                terraria.b.setColor(1, 1, 1, .5f);
            } else {
                terraria.b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .4f);
            }
            if (tilesToPlace.size > 0) {
                if (terraria.placingItem.multiTile) {
                    for (int i = 0; i < tilesToPlace.size; i++) {
                        if (tileAvailableCombo) {
                            // textures[i] is drawn at tilesToPlace[i]. Each cell is drawn at tile
                            // * 70, plus 35 for the centred call.
                            terraria.m.drawTexture(terraria.placingItem.textures[i], tilesToPlace.get(i).tileX * 70 + 35, tilesToPlace.get(i).tileY * 70 + 35, terraria.placingItem.flippedX, terraria.placingItem.flippedY, 1f, 0);
                        } else {
                            terraria.b.draw(terraria.g.a.whiteR, tilesToPlace.get(i).tileX * 70, tilesToPlace.get(i).tileY * 70, 70, 70);
                        }
                    }
                } else {
                    if (tileAvailableCombo) {
                        terraria.m.drawTexture(terraria.placingItem.textures[0], tilesToPlace.get(0).tileX * 70 + 35, tilesToPlace.get(0).tileY * 70 + 35, terraria.placingItem.flippedX, terraria.placingItem.flippedY, 1, 0);
                    } else {
                        terraria.b.draw(terraria.g.a.whiteR, tilesToPlace.get(0).tileX * 70, tilesToPlace.get(0).tileY * 70, 70, 70);
                    }
                }
            } else if (placingVehicle != null) {
                placingVehicle.draw();
            }
            terraria.b.setColor(Color.WHITE);
        }
        if (terraria.placingItem == null && gathering) {
            // The jackhammer is drawn at the skeleton, lifted by the jump bone's offset scaled by
            // the spine size, and rotated by the joystick angle plus 90. Its y scale ranges from
            // .6 to .8 as jackVibration moves between -1 and 1.
            terraria.b.draw(assets.jackhammerR, skel.getX() - assets.w(assets.jackhammerR) / 2, skel.getY() - assets.h(assets.jackhammerR) / 2 - 10 + (bone.getY() - boneOriginY) * terraria.g.pet.spine.size, assets.w(assets.jackhammerR) / 2, 62, assets.w(assets.jackhammerR), assets.h(assets.jackhammerR), .7f, .7f + jackVibration * .1f, joystickAngle + 90);
            terraria.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, .5f);
            terraria.m.drawTexture(assets.tileMarkerR, tileToLoot.tileX * 70 + 35, tileToLoot.tileY * 70 + 35);
            terraria.b.setColor(Color.WHITE);
        }
        if (ridingVehicle != null) {
            ridingVehicle.draw();
        }
    }

    /**
     * Clears the jump state and timers, lands the player, stops vertical motion and releases every
     * button. Horizontal speed is not changed.
     */
    public void reset() {
        cloudT = 0;
        jumpDisabled = false;
        jumpAlphaResetT = 0;
        playerOnGround();
        velocity.y = 0;
        singleTileTimer = 0;
        resetPointers();
        terraria.g.pet.setRotation(0);
    }

    void resetPointers() {
        downPointer = upPointer = leftPointer = rightPointer = gatherPointer = gatherDirectionPointer = -1;
    }

    /**
     * Makes this adapter the single input processor, replacing any processor set before.
     */
    public void enableInput() {
        Gdx.input.setInputProcessor(inputAdapter);
    }
}
