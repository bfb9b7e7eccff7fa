/*
 * Models one attacking creature in the house-defense room. The constructor rolls its kind, health
 * and speed from the level, picks a Spine skin, and spawns it on a bridge or at a ground edge.
 * Each update fades alpha, walks along the floor, applies trap effects and climbs through door
 * tiles toward Moy's tile to pick him up; after capture it walks back down and out. Floor changes
 * and death both fade alpha to zero, after which setAlpha moves the enemy or calls kill. Door and
 * trap hits are timed by the Spine attack event, and blob movement by its jump and land events.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;

public class Enemy {

    /**
     * Kind indices; they also index OFFSET_Y, ATK_OFFSET and the Moy carry offsets in update, so a
     * new kind needs an entry in each array.
     */
    private static final int BEANY = 0, BLOB = 1, ALIEN = 2;

    protected static final float SPEED = 60, SLOW_DURATION = 1.4f, ALPHA_SPEED = 1.7f;
    protected static final int ASCEND_TRUE = 0, ASCEND_FALSE = 1, DESCEND = 2;
    static final float[] OFFSET_Y = new float[]{7, 4, 0}, ATK_OFFSET = new float[]{13, 3, 5};
    int checkF;
    float delta, speedMultiplier;
    // states
    Vector2 pos = new Vector2();
    boolean attacking, attackingDoor, inAir;
    /**
     * Multipliers start at 1, meaning no effect. pushBack goes negative to reverse the walk and
     * eases back to 1. frozenT counts down the seconds left on a slow.
     */
    float targetAlpha = 1, alpha = 1, slowEffect = 1, frozenT, pushBack = 1, whiteT, velocityMultiplier = 1;
    protected float walkSpeed;
    float animSpeed;
    int floorChangeType, type;
    SpineObject spine, spineWhite;
    HouseDefense houseDefense;
    SpriteBatch batch;
    HouseDefenseAssets assets;
    protected Circle bounds;
    protected boolean alive, active;
    protected int health;
    Floor groundFloor;
    Bone carryMoyBone;
    protected boolean carryingMoy;
    protected int tileY, tileX;

    public Enemy(final HouseDefense houseDefense) {
        this.houseDefense = houseDefense;
        assets = houseDefense.a;
        this.batch = houseDefense.b;
        bounds = new Circle();
        alive = true;
        active = true;
        // MathUtils.random(1) yields 0 or 1, so aliens only appear from level 5 on.
        if (houseDefense.level < 5) type = MathUtils.random(1);
        else type = MathUtils.random(2);

        if (houseDefense.tutorial) type = BEANY;

        // Health depends on kind and house height and may be overridden below. Example: floorsHigh
        // 4, level 8, strong blob gives 4 + 2 + 1 = 7.
        health = houseDefense.floorsHigh + 5;
        speedMultiplier = MathUtils.random(0.9f, 1.1f);
        if (type == BLOB) {
            health = houseDefense.floorsHigh + 2;
            speedMultiplier = MathUtils.random(1.3f, 1.4f);
            velocityMultiplier = 1.6f;
        } else if (type == ALIEN) {
            health = houseDefense.floorsHigh + 3;
            speedMultiplier = MathUtils.random(1.1f, 1.25f);
        }

        // Early levels and the tutorial replace the height-based health with small fixed values.
        // The strong bonus is added afterwards, so it survives these overrides.
        if (houseDefense.level < 3) {
            if (type == BEANY) health = 3;
            else if (type == BLOB) health = 2;
            else if (type == ALIEN) health = 2;
        }

        if (houseDefense.tutorial) health = 2;

        boolean strong = houseDefense.level > 7 && MathUtils.randomBoolean();
        if (strong) health++;

        if (type == BEANY) {
            spine = new SpineObject(houseDefense.g, assets.beanyData);
            if (strong) spine.setSkin("Green");
            else spine.setSkin("Red");
            spineWhite = new SpineObject(houseDefense.g, assets.beanyData);
            carryMoyBone = spine.getSkel().findBone("spine");
        } else if (type == BLOB) {
            spine = new SpineObject(houseDefense.g, assets.blobData);
            if (strong) spine.setSkin("Yellow");
            else spine.setSkin("Blue");
            spineWhite = new SpineObject(houseDefense.g, assets.blobData);
            carryMoyBone = spine.getSkel().findBone("body");
        } else if (type == ALIEN) {
            spine = new SpineObject(houseDefense.g, assets.alienData);
            if (strong) spine.setSkin("Pink");
            else spine.setSkin("Green");
            spineWhite = new SpineObject(houseDefense.g, assets.alienData);
            carryMoyBone = spine.getSkel().findBone("upper_body");
        }

        spine.setSize(0.8f);
        spineWhite.setSize(0.8f);
        spineWhite.setSkin("White");

        spineWhite.setAnimation("Walk", true);
        spine.setAnimation("Walk", true);

        // Door and trap damage happen on the animation's attack event rather than every frame, so
        // the hit rate follows the Attack animation. The jump and land events gate blob movement.
        spine.setListener(new SpineListener.Adapter() {
            @Override
            public void onEvent(String name) {
                if (name.equals("attack")) {
                    if (attackingDoor) damageDoor();
                    else dealDamageToTrap();
                } else {
                    if (type == BLOB) {
                        if (name.equals("jump")) {
                            inAir = true;
                        } else if (name.equals("land")) {
                            inAir = false;
                        }
                    }
                }
            }
        });

        groundFloor = houseDefense.floors.get(0); // to find door stuff
        // spawn on a bridge if possible
        if (!tryToSpawnOnBridge()) {
            boolean spawningLeft = groundFloor.doorRightHP > -1; //  spawn left
            if (spawningLeft) {
                if (groundFloor.doorLeftHP > -1) spawningLeft = MathUtils.randomBoolean();
            }

            if (spawningLeft && !houseDefense.tutorial) {
                pos.x = 950;
                setMoveLeft();
            } else {
                pos.x = -150;
                setMoveRight();
            }
            pos.y = 123;
        }

        tileY = (int) Math.floor((pos.y - 114) / 130);
        // Example: x -150 gives tileX floor(-250 / 100) = -3, and x 950 gives 8.
        tileX = (int) Math.floor((pos.x - 100) / 100);

        spine.setPosition(pos.x, pos.y + OFFSET_Y[type]);
        spineWhite.setPosition(pos.x, pos.y + OFFSET_Y[type]);

        // Beany walk animation runs three times faster; while attacking, update plays animations
        // at base rate.
        animSpeed = type == BEANY ? 3 : 1;
    }

    private void damageDoor() {
        // The door is chosen by x, using the same 400 split that startAttack uses to queue the
        // enemy.
        groundFloor.onDoorDamage(pos.x > 400);
    }

    /**
     * Returns false to spawn on the ground. Each floor above ground with left bridge rotation 0
     * adds an even option (floor*2, enter at x -150 moving right); right bridge rotation 0 adds an
     * odd one (floor*2+1, enter at x 950 moving left). The two -1 entries give the ground a share
     * of the random pick. Example: floors 1 and 2 with both rotations 0 give 4 options plus 2
     * ground ones, a 2-in-6 ground chance. Option 5 means tileY 2 and y 383.
     */
    boolean tryToSpawnOnBridge() {
        int[] option = new int[12];
        option[0] = -1;
        option[1] = -1;
        int optionNum = 2;
        // moving right => even, moving left => odd
        for (Floor f : houseDefense.floors) {
            if (f.floor > 0) {
                if (f.leftBridgeRot == 0) {
                    option[optionNum] = f.floor * 2;
                    optionNum++;
                }
                if (f.rightBridgeRot == 0) {
                    option[optionNum] = f.floor * 2 + 1;
                    optionNum++;
                }
            }
        }

        if (optionNum > 0) {
            int opt = option[MathUtils.random(optionNum - 1)];
            if (opt == -1) return false;
            else {
                if (opt % 2 != 0) {
                    tileY = (opt - 1) / 2;
                    pos.y = tileY * 130f + 123;
                    pos.x = 950;
                    setMoveLeft();
                } else {
                    tileY = opt / 2;
                    pos.y = tileY * 130f + 123;
                    pos.x = -150;
                    setMoveRight();
                }
            }
            return true;
        }
        return false;
    }

    public void setMoveLeft() {
        spine.setFlipX(true);
        spineWhite.setFlipX(true);
        walkSpeed = -SPEED;
    }

    public void setMoveRight() {
        spine.setFlipX(false);
        spineWhite.setFlipX(false);
        walkSpeed = SPEED;
    }

    /**
     * setAlpha runs first, so a finished fade-out (floor change or death) is handled even for dead
     * enemies, which return early below.
     */
    public void update(float delta) {
        this.delta = delta;
        setAlpha();

        // Leaving the x range -200..1000 frees a spawn slot and deactivates the enemy.
        if (pos.x < -200 || pos.x > 1000) {
            houseDefense.enemiesSpawned--;
            active = false;
        }

        if (!alive) {
            // kill leaves a Moy carrier active, so it lingers here until Moy is back in the crib.
            if (carryingMoy) { // wait until Moy is back in the crib
                if (houseDefense.babyMoy.inCrib) active = false; // remove dat enemy
            }
            return;
        }

        // Animation, movement and tile tracking pause while alpha is fading.
        if (alpha == 1) {
            if (attacking) {
                spine.update(delta);
                spineWhite.update(delta);
            } else {
                spine.update(animSpeed * delta * slowEffect * speedMultiplier);
                spineWhite.update(animSpeed * delta * slowEffect * speedMultiplier);
            }

            // move
            if (!attacking && (type != BLOB || inAir)) {
                // Example: beany with speedMultiplier 1, no slow, delta 0.016 moves 60 * 0.016 =
                // 0.96 px per frame; with pushBack -8 it moves 7.68 px backward.
                pos.x += walkSpeed *
                        delta * slowEffect * pushBack * speedMultiplier * velocityMultiplier;
            }
            tileX = (int) Math.floor((pos.x - 100) / 100);
        }

        updatePushBack();

        // Hit circle of radius 26, centred 48 above the feet position.
        bounds.set(pos.x, pos.y + 48, 26);

        checkForTraps();

        // resolve effects
        if (frozenT >= 0) frozenT -= delta;
        // Once frozenT drops below 0, the slow set by onTrapAttack ends and full speed returns.
        if (frozenT < 0) {
            if (slowEffect != 1) {
                slowEffect = 1;
            }
        }

        spine.setPosition(pos.x, pos.y + OFFSET_Y[type]);
        spineWhite.setPosition(pos.x, pos.y + OFFSET_Y[type]);
        // whiteT drives the hit flash in draw; negative values just hide the overlay.
        whiteT -= delta;
        // Per-kind offsets from the carry bone to where Moy is drawn, indexed by type.
        float[] offsetXs = new float[]{-3, -3, -5};
        float[] offsetYs = new float[]{-9, 1, -35};
        if (carryingMoy)
            houseDefense.babyMoy.setMoyMoving(carryMoyBone.getWorldX() + offsetXs[type], carryMoyBone.getWorldY() + offsetYs[type], alpha, walkSpeed > 0);
        // y tile is fine, check x tile for changing floor
        if (houseDefense.floorsHigh > 1) { // don't check for ascending up ramp if only 1 floor
            // Only houses with more than one floor run this. It checks the enemy's own floor and
            // only when fully visible. Before capture, the enemy climbs at the ground door tile
            // (0) or a middle floor's up tile (1), or grabs Moy on the top floor. After capture,
            // it descends at any upper floor's door tile (2).
            for (Floor f : houseDefense.floors) if (f.floor == tileY && alpha == 1) {
                if (!houseDefense.moyCaptured) {
                    // ascend
                    if (f.floor == 0 && f.doorTile == tileX && reachedTile(f.doorTile, 50)) {
                        prepareFloorChange(0);
                        break;
                    } else if (f.floor > 0 && f.floor < houseDefense.floorsHigh - 1 && f.doorUpTile == tileX && reachedTile(f.doorUpTile, 50)) {
                        prepareFloorChange(1);
                        break;
                    } else if (f.floor == houseDefense.floorsHigh - 1 && tileX == f.moyTile && reachedTile(f.moyTile, 50) && !houseDefense.moyCaptured) {
                        pickUpMoy();
                        break;
                    }
                } else {
                    if (tileX == f.doorTile && f.floor > 0 && reachedTile(f.doorTile, 50)) {
                        prepareFloorChange(2);
                        break;
                    }
                }

                // check bridges
                if (f.floor > 0 || !(houseDefense.floors.get(0).doorRightHP == 0)) {
                    // While pushed back, an enemy is stopped at x 675 or 125 when that side has no
                    // bridge, and the push is cancelled. On the ground floor this clamp is skipped
                    // when that door's HP is exactly 0.
                    if (pos.x > 675 && pushBack != 1 && !f.rightBridge) {
                        pos.x = 675;
                        pushBack = 1;
                    }
                }
                if (f.floor > 0 || !(houseDefense.floors.get(0).doorLeftHP == 0)) {
                    if (pos.x < 125 && pushBack != 1 && !f.leftBridge) {
                        pos.x = 125;
                        pushBack = 1;
                    }
                }
            }
        }

        // Runs after movement, so the door is attacked from the position reached this frame.
        checkForClosedDoor();
    }

    private void checkForClosedDoor() {

        // Applies only on the ground floor before capture, when fully visible and not already
        // attacking.
        if (tileY == 0 && !houseDefense.moyCaptured) {
            if (!(alpha < 1)) {
                if (!attacking) {
                    // The attack range is widened by ATK_OFFSET. Example: a blob walking right
                    // attacks the left door once x >= 70 - 3 = 67; an alien walking left attacks
                    // the right door at x <= 735.
                    float l = 70 - ATK_OFFSET[type];

                    if (walkSpeed > 0) {
                        if (groundFloor.doorLeftHP > 0 && pos.x >= l) {
                            startAttack(true);
                            return;
                        }

                    }


                    float right = 730 + ATK_OFFSET[type];
                    if (walkSpeed < 0) {
                        if (groundFloor.doorRightHP > 0 && pos.x <= right) {
                            startAttack(true);
                            return;
                        }

                    }
                }
            }

        }
    }

    /**
     * Eases pushBack toward 1 at 10 per second; from -8 this takes 0.9 s, with the walk running
     * backward and then slowly forward.
     */
    void updatePushBack() {
        if (pushBack == 1) return; // we're fine

        if (pushBack > 1) {
            pushBack -= delta * 10;
            if (pushBack < 1) pushBack = 1;
        } else if (pushBack < 1) {
            pushBack += delta * 10;
            if (pushBack > 1) pushBack = 1;
        }
    }

    /**
     * Only starts the fade-out; setAlpha calls changeFloor once alpha reaches 0. The parameter
     * shadows the type field.
     */
    void prepareFloorChange(int type) {
        floorChangeType = type;
        targetAlpha = 0;
    }

    /**
     * Types 0 and 1 both climb and 2 descends. Setting targetAlpha back to 1 fades the enemy in at
     * its new spot.
     */
    void changeFloor(int type) {
        if (type == 0 || type == 1) ascendFloor();
        else if (type == 2) descendFloor();

        targetAlpha = 1;
    }

    /**
     * Fades at 1.7 alpha per second, so a full fade takes about 0.59 s. Reaching 0 on the way down
     * triggers the pending floor change, or kill when dead.
     */
    public void setAlpha() {
        if (alpha > targetAlpha) {
            alpha -= delta * ALPHA_SPEED;
            if (alpha <= targetAlpha) {
                alpha = targetAlpha; // snap

                if (alive) changeFloor(floorChangeType);
                else {
                    kill();
                }
            }
        } else if (alpha < targetAlpha) {
            alpha += delta * ALPHA_SPEED;
            if (alpha >= targetAlpha) alpha = targetAlpha; // snap
        }
    }

    /**
     * An enemy carrying Moy releases him and stays active so update can wait for the crib. Outside
     * the tutorial there is a 40% diamond drop, and the last required kill triggers victory.
     */
    void kill() {
        houseDefense.enemiesKilled++;
        if (carryingMoy) {
            // save moy
            houseDefense.pickedUpMoy(false);
            houseDefense.moyCaptured = false;
        } else {
            active = false;
        }

        if (!houseDefense.tutorial && MathUtils.randomBoolean(0.4f)) {
            houseDefense.extras.add(new Diamond(houseDefense, pos.x, pos.y + 20));
        }

        if (houseDefense.enemiesKilled >= houseDefense.enemiesToSpawn) {
            houseDefense.collectDiamondsAndSetVictory();
        }
    }

    /**
     * With overshoot 50, both directions test the tile centre t*100+150, for example 450 for tile
     * 3. With overshoot 0, right-walkers need x >= t*100+100 and left-walkers x <= t*100+200.
     */
    boolean reachedTile(int t, float overshoot) {
        if (walkSpeed > 0) return pos.x >= t * 100 + 100 + overshoot;
        else return pos.x <= t * 100 + 200 - overshoot;
    }

    public void pickUpMoy() {
        // Sets the shared moyCaptured flag, which update and checkForClosedDoor read to switch
        // from climbing to descending.
        houseDefense.pickedUpMoy(true);
        carryingMoy = true;
        houseDefense.moyCaptured = true;
    }

    /**
     * Places the enemy at the centre of the next floor's door tile and faces it toward Moy's tile
     * on the top floor, or the up tile otherwise. Example: tile 2 on floor 1 gives x 350, y 253.
     */
    public void ascendFloor() {
        tileY++;
        for (Floor f : houseDefense.floors) if (f.floor == tileY) {
            tileX = f.doorTile;
            if (tileY == houseDefense.floorsHigh - 1) { // top floor, towards moy
                if (f.moyTile > tileX) setMoveRight();
                else setMoveLeft();
            } else {
                if (f.doorUpTile > tileX) setMoveRight();
                else setMoveLeft();
            }
        }

        pos.x = tileX * 100 + 150;
        pos.y = tileY * 130f + 123;

    }

    /**
     * On the ground it exits through a door with HP 0: right if the right door's HP is 0 (random
     * if both are), otherwise left. On upper floors it starts at the up tile, facing the door
     * tile.
     */
    public void descendFloor() {
        tileY--;
        for (Floor f : houseDefense.floors) if (f.floor == tileY) {
            if (tileY == 0) {
                tileX = f.doorTile;
                boolean right = f.doorRightHP == 0;
                if (right) if (f.doorLeftHP == 0) right = MathUtils.randomBoolean();

                if (right) setMoveRight();
                else setMoveLeft();
            } else {
                tileX = f.doorUpTile;
                if (f.doorTile > tileX) setMoveRight();
                else setMoveLeft();
            }
            break;
        }
        pos.x = tileX * 100 + 150;
        pos.y = tileY * 130f + 123;
    }

    /**
     * A countdown throttles the check: the first call runs immediately, then every tenth call.
     * Only the first alive trap on the same tile is triggered.
     */
    public void checkForTraps() {
        checkF--; // don't check every frame but every 10 frames
        if (checkF > 0) return;
        checkF = 10;

        for (int i = 0; i < houseDefense.traps.size(); i++) {
            final Trap f = houseDefense.traps.get(i);
            if (f.tileX == tileX && f.tileY == tileY && f.alive) {
                f.activateTrap();
                break;
            }
        }

    }

    /**
     * Stops any attack and re-aims on the current floor. Unless fighting, it heads toward the door
     * tile on the ground, Moy's tile on top, and the up tile in between. When fighting, upper
     * floors head toward the door tile and the ground walks away from it.
     */
    public void setMoyCaptured(boolean fighting) {
        stopAttacking();

        for (Floor f : houseDefense.floors) if (f.floor == tileY) {
            if (tileY == 0) {
                if (f.doorTile > tileX) {
                    if (!fighting) setMoveRight();
                    else setMoveLeft();
                } else {
                    if (!fighting) setMoveLeft();
                    else setMoveRight();
                }
                continue;
            }

            if (tileY == houseDefense.floorsHigh - 1) { // top floor
                if (!fighting) {
                    // look for moy
                    if (f.moyTile > tileX) setMoveRight();
                    else setMoveLeft();
                } else {
                    if (f.doorTile > tileX) setMoveRight();
                    else setMoveLeft();
                }
            } else {
                if (!fighting) {
                    if (f.doorUpTile > tileX) setMoveRight();
                    else setMoveLeft();
                } else {
                    if (f.doorTile > tileX) setMoveRight();
                    else setMoveLeft();
                }
            }


        }
    }

    public void pushBack() {
        // -8 reverses the walk at eight times speed; updatePushBack eases it back to 1.
        pushBack = -8;
    }

    /**
     * By trap type: 1 deals 1 damage, or 2 if upgraded. 3 slows to 0.4 for 1.4 s, or to 0.2 for
     * 2.8 s if upgraded. 5 deals 2. 7 deals 3 and halts movement for 0.4 s. 6 pushes back. 4
     * starts a trap attack once past the tile's near edge. Other values do nothing.
     */
    public void onTrapAttack(Trap f, int trapType) {
        if (!alive) return;
        switch (trapType) {
            case 1:
                if (f.upgraded) takeDamage(2);
                else takeDamage(1);
                break;
            case 3:
                if (!f.upgraded) {
                    slowEffect = 0.4f;
                    frozenT = Enemy.SLOW_DURATION;
                } else {
                    slowEffect = 0.2f;
                    frozenT = Enemy.SLOW_DURATION * 2;
                }
                break;
            case 6:
                pushBack();
                break;
            case 5:
                takeDamage(2);
                break;
            case 7:
                takeDamage(3);
                slowEffect = 0;
                frozenT = 0.4f;
                break;
            case 4:
                if (reachedTile(tileX, 0)) startAttack(false);
                break;
        }
    }

    /**
     * Ignored while already attacking. Door attackers join the ground floor's left or right list,
     * split by x at 400.
     */
    void startAttack(boolean door) {

        if (attacking) return;
        attacking = true;
        attackingDoor = door;

        spine.setAnimation("Attack", true);
        spineWhite.setAnimation("Attack", true);

        if (attackingDoor) {
            if (pos.x > 400) groundFloor.enemiesRightDoor.add(this);
            else groundFloor.enemiesLeftDoor.add(this);
        }
    }

    void stopAttacking() {
        attacking = false;

        spine.setAnimation("Walk", true);
        spineWhite.setAnimation("Walk", true);
    }

    /**
     * Ignored while alpha < 1, so enemies mid floor change can't be hurt. The alive check pays the
     * 5 coins only once; death then fades out, and setAlpha calls kill.
     */
    public void takeDamage(int damage) {
        if (alpha < 1) return;

        whiteT = 0.3f;
        health -= damage;

        if (health <= 0) {
            if (alive) {
                houseDefense.g.addCoins(5);
                houseDefense.g.playSound(houseDefense.g.a.coinS);

                houseDefense.coinManager.addCoins(5, pos.x, pos.y);

                alive = false;
                targetAlpha = 0;
            }
        }
    }

    public void dealDamageToTrap() {
        houseDefense.g.playSound(assets.punchS, 0.4f);
        // Hits every trap on the enemy's tile for 1, whether alive or not.
        for (Trap f : houseDefense.traps) if (f.tileX == tileX && f.tileY == tileY)
            f.attackTrap(1);
    }

    public void draw() {
        if (alpha > 0) {
            spine.getSkel().getColor().set(1, 1, 1, alpha);
            spine.draw();

            if (whiteT > 0) {
                // Flash opacity is whiteT * 5, capped at 1 and at the body alpha. It stays full
                // for the first 0.1 s of the 0.3 s flash, then fades to 0.
                spineWhite.getSkel().getColor().set(1, 1, 1, Math.min(alpha, Math.min(1, whiteT * 5)));
                spineWhite.draw();
            }

        }

        // While Moy is out of the crib, his carrier draws him.
        if (!houseDefense.babyMoy.inCrib && carryingMoy) houseDefense.babyMoy.draw();
    }

    public float getX() {
        return pos.x;
    }
}
