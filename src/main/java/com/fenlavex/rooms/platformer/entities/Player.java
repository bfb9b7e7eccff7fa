package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.moy7.Pet;
import com.fenlavex.names.Songs;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;
import com.fenlavex.rooms.platformer.utils.TiledHelper;

import java.util.Arrays;

/**
 * The pet as the platformer's hero. It runs and jumps on the "blocked" tiles of the world layer,
 * swims in the water layer, stands on boxes and moving platforms, bounces on springs, stomps
 * enemies and picks up the star, key and chest tiles. Touch input comes from the screen's button
 * zones; several fingers may hold buttons at once.
 */
public class Player {
    public static final int LIVES = 3;
    static final float SPEED = 260, FAST_SPEED = 390, JUMP_VEL = 550, GRAVITY = 1500, MAX_FALL = 900,
            STOMP_VEL = 400, SWIM_VEL = 280, WATER_SINK = 120, POWER_UP_TIME = 10, SHOT_CD = 0.4f;
    /**
     * Holding up keeps the jump speed for this many frames, so a held jump rises about 190 units
     * and a tap about 100.
     */
    static final int HIGH_JUMP_FRAMES = 10;
    /**
     * The song of each power-up, indexed by RandomItem.POWER_*.
     */
    static final int[] POWER_UP_MUSIC = {Songs.PLATFORMER_SPEED, Songs.PLATFORMER_INVINCIBLE, Songs.PLATFORMER_CANNON};

    public Rectangle boundingBox = new Rectangle();
    public boolean alive = true, inWater, onGround, jumping, highJump;
    public int highJumpFrame;
    public float velocityX, velocityY;
    public boolean[] keyObtained = new boolean[4];
    boolean[] keysAtCheckpoint = new boolean[4];
    public int lives = LIVES;
    /**
     * The pet's skeleton; its x and y are the pet's feet.
     */
    public Skeleton skel;

    Platformer platformer;
    PlatformerAssets a;
    TiledHelper th;
    float delta, deathT, immortalT, powerUpT, shotT, bubbleT;
    int powerUp = -1;
    boolean shootPressed;
    /**
     * Bubbles rising from the pet under water: x, y and the time left.
     */
    Array<Vector3> bubbles = new Array<>();
    int rightPointer = -1, leftPointer = -1, upPointer = -1, downPointer = -1;

    /**
     * Each button remembers which touch pointer holds it, and -1 means it is free. Touches are
     * scaled to an 800x480 screen with y pointing up.
     */
    InputAdapter inputAdapter = new InputAdapter() {
        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            float xCalc = x * 800f / Gdx.graphics.getWidth();
            float yCalc = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
            if (platformer.leftCirc.contains(xCalc, yCalc)) leftPointer = pointer;
            if (platformer.rightCirc.contains(xCalc, yCalc)) rightPointer = pointer;
            if (platformer.upCirc.contains(xCalc, yCalc)) upPointer = pointer;
            if (platformer.downCirc.contains(xCalc, yCalc)) downPointer = pointer;
            if (platformer.shootCirc.contains(xCalc, yCalc)) shootPressed = true;
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            if (leftPointer == pointer) leftPointer = -1;
            if (rightPointer == pointer) rightPointer = -1;
            if (upPointer == pointer) upPointer = -1;
            if (downPointer == pointer) downPointer = -1;
            return true;
        }

        /**
         * A finger can slide between left and right, or between down and up, without lifting.
         */
        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            float xCalc = x * 800f / Gdx.graphics.getWidth();
            float yCalc = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
            if (pointer == rightPointer && platformer.leftCirc.contains(xCalc, yCalc)) {
                leftPointer = pointer;
                rightPointer = -1;
            } else if (pointer == leftPointer && platformer.rightCirc.contains(xCalc, yCalc)) {
                rightPointer = pointer;
                leftPointer = -1;
            }
            if (pointer == upPointer && platformer.downCirc.contains(xCalc, yCalc)) {
                downPointer = pointer;
                upPointer = -1;
            } else if (pointer == downPointer && platformer.upCirc.contains(xCalc, yCalc)) {
                upPointer = pointer;
                downPointer = -1;
            }
            return true;
        }
    };

    public Player(Platformer platformer) {
        this.platformer = platformer;
        a = platformer.a;
        th = platformer.th;
        skel = platformer.g.pet.spine.getSkel();
        boundingBox.set(0, 0, 40, 46);
    }

    /**
     * Hands the touch input to this player's buttons and frees every button.
     */
    public void handleMultiTouch() {
        Gdx.input.setInputProcessor(inputAdapter);
        rightPointer = leftPointer = upPointer = downPointer = -1;
        shootPressed = false;
    }

    public void update(float delta) {
        this.delta = delta;
        if (!alive) {
            updateDeath();
            return;
        }
        if (powerUp != -1 && (powerUpT -= delta) <= 0) endPowerUp();
        updateImmortality();
        updateButtons();
        move();
        moveHorizontally();
        moveVertically();
        handleEnemyCollision();
        if (!alive) return;
        checkTiles();
        updateShooting();
        updateBubbles();
        updateAnimation();
        // Fell out of the map
        if (boundingBox.y + boundingBox.height < 0) died(true);
    }

    void updateButtons() {
        platformer.buttonTarAlpha[Platformer.B_LEFT] = leftPointer > -1 ? .8f : .4f;
        platformer.buttonTarAlpha[Platformer.B_RIGHT] = rightPointer > -1 ? .8f : .4f;
        platformer.buttonTarAlpha[Platformer.B_UP] = upPointer > -1 ? .8f : .4f;
        // Down is only of use for swimming, and attack only with the cannon.
        platformer.buttonTarAlpha[Platformer.B_DOWN] = inWater ? (downPointer > -1 ? .8f : .4f) : 0;
        platformer.buttonTarAlpha[Platformer.B_ATK] = powerUp == RandomItem.POWER_CANNON ? .6f : 0;
    }

    /**
     * After a respawn the pet blinks, visible 0.13 s and hidden 0.12 s, and can't be hurt.
     */
    void updateImmortality() {
        if (immortalT > 0) {
            immortalT -= delta;
            skel.getColor().a = immortalT > 0 && immortalT % .25f < .12f ? 0 : 1;
        }
    }

    /**
     * Sets the horizontal speed from the buttons and starts or holds a jump. Under water, up swims
     * up and down swims down.
     */
    void move() {
        float speed = powerUp == RandomItem.POWER_SPEED ? FAST_SPEED : SPEED;
        if (inWater) speed *= .6f;
        if (rightPointer > -1) {
            velocityX = speed;
            platformer.lastMovedRight = true;
        } else if (leftPointer > -1) {
            velocityX = -speed;
            platformer.lastMovedRight = false;
        } else {
            velocityX = 0;
        }
        if (inWater) {
            if (upPointer > -1) velocityY = SWIM_VEL;
            else if (downPointer > -1) velocityY = -SWIM_VEL;
            return;
        }
        if (upPointer > -1) {
            if (onGround && !jumping) {
                jump(JUMP_VEL);
            } else if (highJump && highJumpFrame < HIGH_JUMP_FRAMES) {
                velocityY = JUMP_VEL;
                highJumpFrame++;
            }
        } else {
            highJump = false;
        }
    }

    void jump(float velocity) {
        velocityY = velocity;
        jumping = true;
        highJump = true;
        highJumpFrame = 0;
        onGround = false;
        platformer.g.pet.setAnimation("jump", 4, false);
        platformer.playSound(a.jumpS, .5f);
    }

    void moveHorizontally() {
        boundingBox.x += velocityX * delta;
        if (velocityX > 0) checkRightSideCollision();
        else if (velocityX < 0) checkLeftSideCollision();
        // Boxes are pushed out of on the side the player came from.
        for (DynamicObject o : platformer.objects) {
            Rectangle r = boxBounds(o);
            if (r != null && r.overlaps(boundingBox)) {
                if (boundingBox.x + boundingBox.width / 2 < r.x + r.width / 2) boundingBox.x = r.x - boundingBox.width;
                else boundingBox.x = r.x + r.width;
            }
        }
    }

    /**
     * A wall at the right edge, sampled at the feet, middle and head, puts the right edge on the
     * wall's left boundary. The map's right end is a wall too.
     */
    public void checkRightSideCollision() {
        float x = boundingBox.x + boundingBox.width;
        if (solidAt(x, boundingBox.y + 1) || solidAt(x, boundingBox.y + boundingBox.height / 2)
                || solidAt(x, boundingBox.y + boundingBox.height - 1)) {
            boundingBox.x = th.getTileXFromPosX(x) * tileWidth() - boundingBox.width;
        }
        float mapWidth = platformer.mapLayer.getWidth() * tileWidth();
        if (boundingBox.x > mapWidth - boundingBox.width) boundingBox.x = mapWidth - boundingBox.width;
    }

    public void checkLeftSideCollision() {
        float x = boundingBox.x;
        if (solidAt(x, boundingBox.y + 1) || solidAt(x, boundingBox.y + boundingBox.height / 2)
                || solidAt(x, boundingBox.y + boundingBox.height - 1)) {
            boundingBox.x = (th.getTileXFromPosX(x) + 1) * tileWidth();
        }
        if (boundingBox.x < 0) boundingBox.x = 0;
    }

    /**
     * Gravity is 1500 units/s² with the fall capped at 900; under water a quarter of it, sinking
     * at most 120. Falling lands on tiles, boxes, platforms and springs; rising bumps the head on
     * tiles and boxes.
     */
    void moveVertically() {
        boolean wasInWater = inWater;
        if (inWater) {
            velocityY -= GRAVITY * .25f * delta;
            if (velocityY < -WATER_SINK) velocityY = -WATER_SINK;
        } else {
            velocityY -= GRAVITY * delta;
            if (velocityY < -MAX_FALL) velocityY = -MAX_FALL;
        }
        boundingBox.y += velocityY * delta;
        onGround = false;
        if (velocityY <= 0) {
            float y = boundingBox.y;
            if (solidAt(boundingBox.x + 2, y) || solidAt(boundingBox.x + boundingBox.width / 2, y)
                    || solidAt(boundingBox.x + boundingBox.width - 2, y)) {
                boundingBox.y = (th.getTileYFromPosY(y) + 1) * tileHeight();
                velocityY = 0;
                playerOnGround();
            }
        } else {
            float y = boundingBox.y + boundingBox.height;
            // The middle sample goes first, so the block over the pet's head is the one bumped.
            float[] xs = {boundingBox.x + boundingBox.width / 2, boundingBox.x + 2, boundingBox.x + boundingBox.width - 2};
            for (float x : xs) {
                if (solidAt(x, y)) {
                    int tileX = th.getTileXFromPosX(x), tileY = th.getTileYFromPosY(y);
                    boundingBox.y = tileY * tileHeight() - boundingBox.height - 1;
                    velocityY = 0;
                    jumping = false;
                    highJump = false;
                    bumpTile(tileX, tileY);
                    break;
                }
            }
        }
        for (DynamicObject o : platformer.objects) {
            Rectangle r = boxBounds(o);
            if (r != null && r.overlaps(boundingBox)) {
                if (boundingBox.y + boundingBox.height / 2 > r.y + r.height / 2) {
                    boundingBox.y = r.y + r.height;
                    velocityY = 0;
                    playerOnGround();
                } else {
                    boundingBox.y = r.y - boundingBox.height - 1;
                    velocityY = 0;
                    jumping = false;
                    highJump = false;
                    if (o instanceof CoinBox) ((CoinBox) o).hit();
                    else ((RandomBox) o).hit();
                }
            } else if (o instanceof Platform && velocityY <= 0) {
                Platform p = (Platform) o;
                if (p.boundingBox.overlaps(boundingBox) && boundingBox.y + boundingBox.height / 2 > p.boundingBox.y + p.boundingBox.height / 2) {
                    boundingBox.y = p.boundingBox.y + p.boundingBox.height;
                    velocityY = 0;
                    playerOnGround();
                    // The platform carries the player by its own step this frame.
                    if (p.horizontal) p.movePlayer = true;
                }
            } else if (o instanceof Spring && velocityY < 0) {
                Spring s = (Spring) o;
                if (s.boundingBox.overlaps(boundingBox) && boundingBox.y + boundingBox.height / 2 > s.boundingBox.y + s.boundingBox.height / 2) {
                    s.hit();
                    jump(s.force);
                    highJump = false;
                    platformer.playSound(a.springS, 1);
                }
            }
        }
        // Leaving the water while swimming up leaps out, so the bank can be reached.
        inWater = platformer.waterLayer != null && !th.tileEmpty(th.getTileXFromPosX(boundingBox.x + boundingBox.width / 2),
                th.getTileYFromPosY(boundingBox.y + boundingBox.height / 2), platformer.waterLayer)
                && boundingBox.y + boundingBox.height / 2 >= 0;
        if (inWater && !wasInWater) {
            platformer.playSound(a.splashS, .7f);
            velocityY *= .3f;
        } else if (wasInWater && !inWater && upPointer > -1 && velocityY > 0) {
            jump(JUMP_VEL);
            highJump = false;
        }
    }

    /**
     * Weak blocks break when bumped from below; any other block only knocks.
     */
    void bumpTile(int tileX, int tileY) {
        if (th.tileContainsProperty(platformer.mapLayer, tileX, tileY, "weak")) {
            platformer.destroyBlock(tileX, tileY, platformer.weakScatterR, 1);
            platformer.playSound(a.breakWeakS, 1);
        } else {
            platformer.playSound(a.blockS, .6f);
        }
    }

    /**
     * A coin box or random box is a solid 70x70 block.
     */
    Rectangle boxBounds(DynamicObject o) {
        if (o instanceof CoinBox) return ((CoinBox) o).boundingBox;
        if (o instanceof RandomBox) return ((RandomBox) o).boundingBox;
        return null;
    }

    /**
     * True where the world layer holds a "blocked" tile. A lock tile opens instead when its key
     * is held, and then doesn't block.
     */
    boolean solidAt(float x, float y) {
        if (x < 0 || y < 0) return false;
        int tileX = th.getTileXFromPosX(x), tileY = th.getTileYFromPosY(y);
        if (!th.tileContainsProperty(platformer.mapLayer, tileX, tileY, "blocked")) return false;
        if (th.tileContainsProperty(platformer.mapLayer, tileX, tileY, "lock")) {
            int key = Integer.parseInt(th.getTilePropertyValue(tileX, tileY, "key"));
            if (keyObtained[key]) {
                keyObtained[key] = false;
                platformer.removeTile(tileX, tileY);
                platformer.playSound(a.lockS, 1);
                return false;
            }
        }
        return true;
    }

    float tileWidth() {
        return platformer.mapLayer.getTileWidth();
    }

    float tileHeight() {
        return platformer.mapLayer.getTileHeight();
    }

    /**
     * Landing ends the jump.
     */
    public void playerOnGround() {
        onGround = true;
        jumping = false;
        highJump = false;
        highJumpFrame = 0;
    }

    /**
     * A solid enemy is stomped when the player falls on its upper half; any other touch costs a
     * life, or destroys the enemy while the player is invincible.
     */
    void handleEnemyCollision() {
        HorizontalEnemy e = platformer.enemyCollision();
        if (e == null) return;
        if (velocityY < 0 && boundingBox.y > e.boundingBox.y + e.boundingBox.height / 2) {
            boundingBox.y = e.boundingBox.y + e.boundingBox.height;
            e.hit();
            jump(STOMP_VEL);
            highJump = false;
        } else if (invincible()) {
            e.destroyed(boundingBox.x < e.boundingBox.x ? 300 : -300, 500);
        } else {
            died(false);
        }
    }

    /**
     * Stars, keys and chests are picked up from every cell the player overlaps.
     */
    void checkTiles() {
        TiledMapTileLayer layer = platformer.mapLayer;
        int x0 = th.getTileXFromPosX(boundingBox.x + 1), x1 = th.getTileXFromPosX(boundingBox.x + boundingBox.width - 1);
        int y0 = th.getTileYFromPosY(Math.max(0, boundingBox.y + 1)), y1 = th.getTileYFromPosY(Math.max(0, boundingBox.y + boundingBox.height - 1));
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                if (th.tileContainsProperty(layer, x, y, "star")) {
                    platformer.removeTile(x, y);
                    platformer.starsCollected++;
                    platformer.playSound(a.starS, 1);
                } else if (th.tileContainsProperty(layer, x, y, "chest")) {
                    platformer.removeTile(x, y);
                    platformer.addScore(th.getPosXFromTileX(x), th.getPosYFromTileY(y) + tileHeight(), 500);
                    platformer.playSound(a.treasureS, 1);
                } else if (th.tileContainsProperty(layer, x, y, "key") && !th.tileContainsProperty(layer, x, y, "lock")) {
                    keyObtained[Integer.parseInt(th.getTilePropertyValue(x, y, "key"))] = true;
                    platformer.removeTile(x, y);
                    platformer.playSound(a.keyS, 1);
                }
            }
        }
    }

    void updateShooting() {
        shotT -= delta;
        if (shootPressed && powerUp == RandomItem.POWER_CANNON && shotT <= 0) {
            boolean right = platformer.lastMovedRight;
            platformer.objects.add(new PlayerProjectile(platformer,
                    boundingBox.x + boundingBox.width / 2 + (right ? 30 : -30), boundingBox.y + boundingBox.height / 2, right ? 0 : 180));
            platformer.playSound(a.cannonS, .8f);
            shotT = SHOT_CD;
        }
        shootPressed = false;
    }

    /**
     * Under water a bubble leaves the pet every 0.4 s and rises for a second.
     */
    void updateBubbles() {
        if (inWater && (bubbleT -= delta) <= 0) {
            bubbleT = .4f;
            bubbles.add(new Vector3(boundingBox.x + MathUtils.random(boundingBox.width), boundingBox.y + boundingBox.height, 1));
        }
        for (int i = bubbles.size - 1; i >= 0; i--) {
            Vector3 bubble = bubbles.get(i);
            bubble.y += 60 * delta;
            if ((bubble.z -= delta) <= 0) bubbles.removeIndex(i);
        }
    }

    void updateAnimation() {
        Pet pet = platformer.g.pet;
        if (!onGround) {
            if (!pet.isAnimationTypeActive(Pet.jumpingAnimations)) pet.setAnimation("jump", 4, false);
        } else if (velocityX != 0) {
            pet.setAnimation("walk", true);
        } else {
            pet.setAnimation("idle0", true);
        }
    }

    public boolean powerUpActive() {
        return powerUp != -1;
    }

    /**
     * 0 speed, 1 invincible, 2 cannon; each lasts 10 s with its own song.
     */
    public void addPowerUp(int item) {
        powerUp = item;
        powerUpT = POWER_UP_TIME;
        platformer.playSound(a.power_takeS, 1);
        a.loadMusic(POWER_UP_MUSIC[item]);
    }

    void endPowerUp() {
        if (powerUp == -1) return;
        powerUp = -1;
        a.loadMusic(Platformer.MUSIC_BY_LEVEL_TYPE[platformer.levelType]);
    }

    public boolean invincible() {
        return powerUp == RandomItem.POWER_INVINCIBLE || Platformer.INVINCIBLE;
    }

    /**
     * Costs a life. fell is true for a fall out of the map, which nothing prevents; any other
     * death is ignored while invincible or blinking after a respawn. The pet jumps out of the
     * picture, then the level restarts at the last checkpoint, or from its start when no lives are
     * left.
     */
    public void died(boolean fell) {
        if (!alive || platformer.victoryScreen) return;
        if (!fell && (invincible() || immortalT > 0)) return;
        alive = false;
        lives--;
        deathT = 1.5f;
        platformer.redOverlayT = 1;
        platformer.playSound(fell ? a.fallS : a.hitS, 1);
        velocityX = 0;
        velocityY = fell ? 0 : 500;
        platformer.g.pet.setAnimation("jump", 4, false);
    }

    void updateDeath() {
        velocityY -= GRAVITY * delta;
        boundingBox.y += velocityY * delta;
        if ((deathT -= delta) <= 0 && !platformer.overlay.active()) {
            if (lives > 0) {
                platformer.overlay.start(Platformer.RESTART);
            } else {
                platformer.menu.levelToLoad = platformer.level;
                platformer.overlay.start(Platformer.GAME);
            }
        }
    }

    /**
     * Keys held now are held again after a checkpoint reset.
     */
    public void saveCheckpoint() {
        System.arraycopy(keyObtained, 0, keysAtCheckpoint, 0, keyObtained.length);
    }

    /**
     * The screen has already placed boundingBox at the spawn point. A checkpoint reset gives back
     * the keys held at the checkpoint and blinks for 2 s; a full reset restores the lives and
     * drops every key.
     */
    public void reset(boolean checkpoint) {
        skel = platformer.g.pet.spine.getSkel();
        alive = true;
        velocityX = velocityY = 0;
        inWater = false;
        shotT = 0;
        playerOnGround();
        endPowerUp();
        bubbles.clear();
        if (checkpoint) {
            System.arraycopy(keysAtCheckpoint, 0, keyObtained, 0, keyObtained.length);
            immortalT = 2;
        } else {
            lives = LIVES;
            Arrays.fill(keyObtained, false);
            Arrays.fill(keysAtCheckpoint, false);
            immortalT = 0;
        }
        skel.getColor().a = 1;
        platformer.g.pet.setRotation(0);
        platformer.g.pet.setAnimation("idle0", true);
    }

    /**
     * The pet stands 4 units into the box's bottom; the walk plays 1.3 times faster.
     */
    public void draw(float delta) {
        platformer.g.pet.draw(boundingBox.x + boundingBox.width / 2, boundingBox.y - 4,
                (platformer.g.pet.isAnimationActive("walk") ? 1.3f : 1) * delta);
        if (invincible()) {
            platformer.b.setColor(1, 1, 1, .5f);
            platformer.b.draw(a.powerShieldR, boundingBox.x + boundingBox.width / 2 - 40, boundingBox.y + boundingBox.height / 2 - 40, 80, 80);
            platformer.b.setColor(Color.WHITE);
        }
        for (Vector3 bubble : bubbles) {
            platformer.b.setColor(1, 1, 1, Math.min(1, bubble.z * 2));
            platformer.b.draw(a.bubbleR, bubble.x - a.w(a.bubbleR) / 2, bubble.y);
        }
        platformer.b.setColor(Color.WHITE);
    }
}
