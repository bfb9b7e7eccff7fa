/*
 * Drives an animated pet built on a Spine skeleton. It plays mood-prefixed animations and eases
 * the pupil bones toward a touch point or a random spot. It equips apparel by loading one texture
 * per apparel kind into named skeleton slots, and it answers animation events with sounds and game
 * actions. The equip methods share the apparel index, colour and visibility fields. equipSkin
 * reapplies every other piece, so loadData, resetClothes and reset all end up going through it.
 * The constructor loads saved preferences only for the player pet, and onEvent acts only for the
 * player pet.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.Attachment;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Prices;

import java.util.Arrays;

public class Pet extends BaseClass implements SpineListener {

    /**
     * The ordinal of each constant indexes apparelTexture and apparelLoaded, both sized 6, so a
     * new constant needs both arrays grown.
     */
    enum Apparel
    {
        SHIRT,
        HAT,
        GLASSES,
        BEARD,
        PUPILS,
        JUMPSUIT
    }

    /**
     * These full names are checked on the skeleton exactly as written, so each one matches only
     * one mood.
     */
    public static String[] specificMoveEyesAnims = new String[]{"sad_poked2", "sad_poked5", "sad_special1", "sad_special4", "sad_special5", "sad_special8"};
    /**
     * These are base names; isAnimationTypeActive tries each one with both the "sad_" and the
     * "glad_" prefix.
     */
    public static String[] moveEyesAnims = new String[]{"idle0", "food_chew", "food_chew2", "food_idle", "food_open", "talking", "walk", "jump0", "jump1", "jump2", "jump3"};
    public static String[] jumpingAnimations = new String[]{"jump0", "jump1", "jump2", "jump3", "jump_mouth0", "jump_mouth1", "jump_mouth2", "jump_mouth3"};
    private static final int GLAD_POKES = 9;
    private static final int GLAD_SPECIALS = 10;
    private static final int SAD_POKES = 9;
    private static final int SAD_SPECIALS = 9;
    public static final int ANIMS_JUMP = 4;
    /**
     * Indexed by mood (0 sad, 1 glad), like SPECIALS and POKES, which give the number of numbered
     * variants per mood. For example, glad has 10 specials, "glad_special0" to "glad_special9".
     */
    public static final String[] MoodPrepend = new String[]{"sad", "glad"};
    public static final int[] SPECIALS = new int[]{SAD_SPECIALS, GLAD_SPECIALS};
    private static final int[] POKES = new int[]{SAD_POKES, GLAD_POKES};
    /**
     * Number of dirt slots, "moy/misc/dirt0" to "moy/misc/dirt2", that setDirt shows or clears.
     */
    public static final int DIRT_SPOTS = 3;
    public static final float DEFAULT_PET_Y = 200f;
    public static final int SOUNDS_MADE = 27; //there are 27 sounds named "sound0" to "sound26"

    static final String Folder = "pet/"; //sprites for the character are here

    //glasses that go into the eyelashes slot instead of the glasses slot
    static final int[] EYELASHES = new int[]{11};

    //hats that are drawn in the slot under the eyes
    static final int[] HAT_UNDER_EYES = new int[]{51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 65};

    /**
     * Static, so all pets share it. setLevelSize sets it from the level table, and it must be set
     * before updateRoomInteraction handles a touch.
     */
    public static Polygon BOUNDS;

    /**
     * Prefix of the dirt key, which gives "main_petDirtT".
     */
    static final String savePrep = "main_pet";

    /**
     * eyeT counts the seconds since the last random eye target, and eyeCD is the randomly drawn
     * wait before the next one.
     */
    float eyeT; //these two are to control eye movements
    float eyeCD;
    public SpineObject spine;
    /**
     * Seconds since the last touch. Below 3 the eyes follow the touch point; from 3 on they wander
     * at random.
     */
    float eyeTouchedT;
    /**
     * Counts down only while idling. When it goes below zero, a special animation plays and a new
     * gap of 18 to 35 seconds is drawn.
     */
    float specialT = 15; //the gap between special animations!
    /**
     * One texture per Apparel kind. apparelLoaded holds the index each texture was loaded for, and
     * -1 means the next request must load.
     */
    Texture[] apparelTexture = new Texture[6];
    int[] apparelLoaded = new int[6];

    /**
     * These indices pick files such as "pet/shirt/shirt3.png" and the skeleton skin "skin" +
     * index.
     */
    public int shirt, hat;
    public int glasses, beard, skin, pupils;
    public int jumpsuit;
    /**
     * Each field is its own Color copied from a random palette entry, so set() in loadData changes
     * only this pet's colour.
     */
    public Color shirtColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color hatColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color glassesColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color beardColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color skinColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    /**
     * When a flag is false, the matching equip method attaches null and the slot shows nothing.
     */
    public boolean shirtVisible, hatVisible, beardVisible, glassesVisible, jumpsuitVisible;
    boolean shadowActive = true;
    /**
     * Current pupil positions in bone-local coordinates, which are eased toward the target
     * vectors. The right eye is always kept EYE_DISTANCE to the right of the left eye.
     */
    Vector2 leftEye = new Vector2();
    Vector2 leftEyeTarget = new Vector2();
    Vector2 rightEye = new Vector2();
    Vector2 rightEyeTarget = new Vector2();

    /**
     * Rest position of the left pupil, taken from the Lid_Left bone. All eye targets are offsets
     * from this point.
     */
    Vector2 eye_origin = new Vector2();
    public Bone pupilLeftBone;
    public Bone pupilRightBone;
    public Bone eyeCenter;
    public Bone body;
    /**
     * Must be 0 or 1, because it indexes the two-element MoodPrepend, SPECIALS and POKES arrays.
     */
    public int mood; //0 is sad, 1 is glad
    /**
     * Scale from setLevelSize, in the range 0.5 to 1.
     */
    public float lvlSize;

    /**
     * Largest pupil offset from eye_origin for random and pointed looks.
     */
    public static final float EYE_RAD = 10f;
    /**
     * Grows by 60 for each second passed to elapseTime, and is saved and loaded under
     * "main_petDirtT".
     */
    float dirtT; //how dirty is the pet?
    private static final float EYE_DISTANCE = 100f;
    boolean player; //if player == true then it's the main pet. Else it's for the AI players

    /**
     * Starts the skeleton on "glad_idle0" with "skin0" at (240, DEFAULT_PET_Y), then caches the
     * bones that the eye code and other users move. The skeleton data must contain bones with
     * these names.
     */
    public Pet(Game game, boolean player) {
        super(game);
        this.player = player;
        spine = new SpineObject(game, a.petD, "glad_idle0", 0f, "skin0");
        spine.setListener(this);
        spine.setPosition(240f, Pet.DEFAULT_PET_Y);
        pupilLeftBone = spine.getSkel().findBone("Pupil_Left");
        pupilRightBone = spine.getSkel().findBone("Pupil_Right");
        eyeCenter = spine.getSkel().findBone("Eyes");
        body = spine.getSkel().findBone("Body");
        Bone lidLeftBone = spine.getSkel().findBone("Lid_Left");
        // The chained assignments seed eye_origin and the left eye from the lid bone's local
        // position. The right eye is then placed EYE_DISTANCE further along x.
        eye_origin.x = leftEyeTarget.y = leftEye.x = lidLeftBone.getX();
        eye_origin.y = leftEyeTarget.y = leftEye.y = lidLeftBone.getY();
        rightEye.x = rightEyeTarget.x = leftEye.x + EYE_DISTANCE;
        rightEye.y = rightEyeTarget.y = leftEye.y;

        //sets all apparel to not loaded (reload assets)
        Arrays.fill(apparelLoaded, -1);

        // AI pets skip the saved data and keep their random colours and zero indices.
        if(player)
            loadData();
    }

    /**
     * Returns early if "shirt" was never saved, so a first run keeps the defaults. Otherwise it
     * reads every key that saveData writes. It ends with resetClothes so the skeleton shows what
     * was loaded. The beard falls back to its current value if its key is absent.
     */
    public void loadData() {
        if(!prefs.contains("shirt")) return;
        shirt = prefs.getInteger("shirt");
        shirtColor.set(tryToLoadColor("shirtColor"));

        hat = prefs.getInteger("hat");
        hatColor.set(tryToLoadColor("hatColor"));

        glasses = prefs.getInteger("glasses");
        glassesColor.set(tryToLoadColor("glassesColor"));

        beard = prefs.getInteger("beard", beard);
        beardColor.set(tryToLoadColor("beardColor"));

        skin = prefs.getInteger("skin");
        skinColor.set(tryToLoadColor("skinColor"));

        pupils = prefs.getInteger("pupils");
        jumpsuit = prefs.getInteger("jumpsuit");

        shirtVisible = prefs.getBoolean("shirtVisible");
        hatVisible = prefs.getBoolean("hatVisible");
        beardVisible = prefs.getBoolean("beardVisible");
        glassesVisible = prefs.getBoolean("glassesVisible");
        jumpsuitVisible = prefs.getBoolean("jumpsuitVisible");

        dirtT = prefs.getFloat(savePrep + "DirtT");
        resetClothes();
    }

    /**
     * Parses a hex string with Color.valueOf. An empty string, or one that throws while parsing
     * (the exception is swallowed), yields a random palette colour instead. Callers copy the
     * result with set(), so the palette entry itself is not changed.
     */
    Color tryToLoadColor(String preference) {
        try {
            String value = prefs.getString(preference);
            if(value.length() > 0)
                return Color.valueOf(value);
        } catch(Exception e) {};
        return Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
    }

    /**
     * Colours are written with Color.toString, which produces the hex form that Color.valueOf in
     * tryToLoadColor reads back.
     */
    public void saveData() {

        prefs.putInteger("shirt", shirt);
        prefs.putString("shirtColor", shirtColor.toString());
        prefs.putInteger("hat", hat);
        prefs.putString("hatColor", hatColor.toString());
        prefs.putInteger("glasses", glasses);
        prefs.putString("glassesColor", glassesColor.toString());
        prefs.putInteger("beard", beard);
        prefs.putString("beardColor", beardColor.toString());
        prefs.putInteger("skin", skin);
        prefs.putString("skinColor", skinColor.toString());
        prefs.putInteger("pupils", pupils);
        prefs.putInteger("jumpsuit", jumpsuit);

        prefs.putBoolean("shirtVisible", shirtVisible);
        prefs.putBoolean("hatVisible", hatVisible);
        prefs.putBoolean("beardVisible", beardVisible);
        prefs.putBoolean("glassesVisible", glassesVisible);
        prefs.putBoolean("jumpsuitVisible", jumpsuitVisible);

        prefs.putFloat(savePrep + "DirtT", dirtT);
    }

    /**
     * Adds 60 per second, so elapseTime(10) raises dirtT by 600.
     */
    public void elapseTime(int seconds) { //is called when a given amount of seconds of time pass.
        dirtT += (float) (seconds * 60);
    }

    /**
     * Because isAnimationActive adds both mood prefixes, this array must hold base names without a
     * mood.
     */
    public boolean isAnimationTypeActive(String[] animationType) { //checks if any animation given in an array is active. Calls isAnimationActive() for each given String in animationType[]
        for (int i = 0; i < animationType.length; i++) {
            if (isAnimationActive(animationType[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every eyeCD seconds (1.5 to 4), picks a random angle and a radius up to EYE_RAD, and points
     * both targets there. Every call, each eye moves 5% of the remaining gap. For example, with
     * angle 90 and radius 10 the target is 10 units above the origin, and the steps shrink as the
     * eye nears it.
     */
    public void moveEyesRandomly() {
        eyeT += g.delta;
        if (eyeT > eyeCD) {
            eyeT = 0;
            eyeCD = MathUtils.random(1.5f, 4);

            // MathUtils.random(int) includes both ends, so the angle runs from 0 to 360.
            int dir = MathUtils.random(360);
            float rad = MathUtils.random(EYE_RAD);
            float eyeX = eye_origin.x + MathUtils.cosDeg(dir) * rad;
            float eyeY = eye_origin.y + MathUtils.sinDeg(dir) * rad;

            leftEyeTarget.set(eyeX, eyeY);
            rightEyeTarget.set(eyeX + EYE_DISTANCE, eyeY);
        }
        leftEye.lerp(leftEyeTarget, 0.05f);
        rightEye.lerp(rightEyeTarget, 0.05f);
        updateEyeBonesPosition();
    }

    public void setIdle() {
        setAnimation("idle0", true);
    }

    /**
     * Queues idle after the current animation instead of replacing it, so a one-shot animation
     * returns to idle when it finishes.
     */
    public void addIdle() {
        addAnimation("idle0", true);
    }

    /**
     * Attaching null hides the shadow slot. shadowActive remembers which state was chosen.
     */
    public void setShadowActive(boolean active) {
        shadowActive = active;
        if (active) {
            spine.getSkel().setAttachment("moy/body/shadow", "moy/body/shadow0");
        } else {
            spine.getSkel().setAttachment("moy/body/shadow", null);
        }
    }

    boolean tappedStatBounds() { //returns whether the user is touching one of the room bounds
        for (Rectangle rect : MainRoom.RoomBounds) {
            if (rect.contains(g.x, g.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The eyes are updated first on every call. specialT only counts down during "idle0", so time
     * spent in other animations does not bring the next special closer.
     */
    public void updateRoomInteraction() { //handles eye movement, special animations and poking while in the room.
        lookTowardPointOrRandom(g.x, g.y);
        if (isAnimationActive("idle0")) { //when idling the pet plays something special from time to time
            specialT -= g.delta;
            if (specialT < 0) {
                specialT = MathUtils.random(18f, 35f);
                // For example, when glad this plays "glad_special" plus a random 0 to 9, then
                // queues idle to follow it.
                setAnimation("special", SPECIALS[mood], false);
                addIdle();
            }
        }
        // A poke interrupts only idle or a special, so animations such as eating or jumping are
        // not cut off. The hit test uses the level-dependent BOUNDS polygon.
        if (m.justTouched && BOUNDS.contains(g.x, g.y)) { //you can poke the pet!
            if (isAnimationActive("idle0") || isAnimationActive("special", SPECIALS[mood])) {
                setAnimation("poked", POKES[mood], false);
                addIdle();
            }
        }
    }

    /**
     * Below 0.6 hygiene, each spot is shown with alpha 1 - stat / 0.6. For example, a stat of 0.3
     * gives alpha 0.5 and a stat of 0 gives alpha 1. At 0.6 or above, any attached spot is
     * removed.
     */
    public void setDirt() {
        float stat = g.stats.stat[Stats.HYGIENE];
        for (int i = 0; i < DIRT_SPOTS; i++) {
            Skeleton skel = spine.getSkel();
            if (stat < 0.6f) {
                skel.setAttachment("moy/misc/dirt" + i, "moy/misc/dirt" + i);
                skel.findSlot("moy/misc/dirt" + i).getColor().a = 1f - (stat / 0.6f);
            } else if (skel.findSlot("moy/misc/dirt" + i).getAttachment() != null) {
                skel.findSlot("moy/misc/dirt" + i).setAttachment(null);
            }
        }
    }

    //plays the animation for the current mood, e.g. "idle0" plays "glad_idle0" when glad
    public void setAnimation(String ani, boolean loop) {
        setAnimation(ani, 0, loop);
    }

    //this is to tell it to play ani0 or ani1 or ani2, depending on the amount of variations given.
    public void setAnimation(String ani, int vari, boolean loop) {
        // For example, mood 1 with "poked" and vari 9 gives "glad_poked" plus a random 0 to 8.
        // With vari 0 no number is added, so "idle0" becomes "glad_idle0".
        spine.setAnimation(MoodPrepend[mood] + "_" + ani + (vari > 0 ? MathUtils.random(vari - 1) : ""), loop);
    }

    //plays the animation for the current mood, e.g. "idle0" plays "glad_idle0" when glad
    public void addAnimation(String ani, boolean loop) {
        addAnimation(ani, 0, loop);
    }

    //this is to tell it to play ani0 or ani1 or ani2, depending on the amount of variations given.
    public void addAnimation(String ani, int vari, boolean loop) {
        // Same name building as setAnimation, but the animation is queued after the current one.
        spine.addAnimation(MoodPrepend[mood] + "_" + ani + (vari > 0 ? MathUtils.random(vari - 1) : ""), loop);
    }


    /**
     * A touch resets the follow timer. The eyes move only during the animations listed by
     * canMoveEyesAnimation. The timer still advances when they do not move, so three seconds after
     * the last touch the eyes switch to wandering.
     */
    public void lookTowardPointOrRandom(float x, float y) {
        if(m.isTouched) {
            eyeTouchedT = 0f;
        }

        if(canMoveEyesAnimation()) {
            // When an app is running, the stat-bounds check is skipped, so touches on those
            // rectangles still draw the eyes.
            if((g.app != null || !tappedStatBounds()) && eyeTouchedT < 3f) {
                lookTowardPoint(x, y);
            } else {
                moveEyesRandomly();
            }
        }

        eyeTouchedT += g.delta;
    }

    public void onChangedRoom() {
        onChangedRoomEyeFix();
    }

    /**
     * Setting the timer to 3 makes the next update wander instead of following an old touch point.
     * The targets are reset to the origin, so the eyes ease back to centre.
     */
    public void onChangedRoomEyeFix() {
        eyeTouchedT = 3f;
        eyeT = 0;
        leftEyeTarget.set(eye_origin.x, eye_origin.y);
        rightEyeTarget.set(eye_origin.x + EYE_DISTANCE, eye_origin.y);
    }

    /**
     * The angle is measured from the Eyes bone's world position to (x, y), and the target is
     * placed at the full EYE_RAD in that direction. For example, a point straight to the right
     * gives angle 0 and a target at origin + (10, 0).
     */
    public void lookTowardPoint(float x, float y) { //moves the eyes toward the point x/y. You can call this to e.g. always look toward where the mouse currently is.
        float direction = Tools.getAngle(eyeCenter.getWorldX(), eyeCenter.getWorldY(), x, y);
        float dx = eye_origin.x + MathUtils.cosDeg(direction) * EYE_RAD;
        float dy = eye_origin.y + MathUtils.sinDeg(direction) * EYE_RAD;
        leftEyeTarget.set(dx, dy);
        rightEyeTarget.set(dx + EYE_DISTANCE, dy);
        leftEye.lerp(leftEyeTarget, 0.05f);
        rightEye.lerp(rightEyeTarget, 0.05f);
        updateEyeBonesPosition();
    }

    /**
     * The specific list is matched by exact name on the skeleton, while the general list is
     * matched with both mood prefixes.
     */
    private boolean canMoveEyesAnimation() {
        for(int i = 0; i < specificMoveEyesAnims.length; i++) {
            if(spine.isAnimationActive(specificMoveEyesAnims[i])) {
                return true;
            }
        }

        if (isAnimationTypeActive(moveEyesAnims)) {
            return true;
        }

        return false;
    }

    /**
     * Called before drawing. Unless the eyes are being steered during a touch, it copies the
     * animated pupil bone positions back into leftEye and rightEye. The next easing step therefore
     * starts from where the animation left the pupils.
     */
    private void getEyeBonePosition() {
        if (canMoveEyesAnimation() && m.isTouched) {
            return;
        } else {
            leftEye.x = pupilLeftBone.getX();
            leftEye.y = pupilLeftBone.getY();
            rightEye.x = pupilRightBone.getX();
            rightEye.y = pupilRightBone.getY();
        }
    }

    /**
     * Writes the eased positions into the pupil bones' local x and y, which the skeleton then uses
     * when it draws.
     */
    public void updateEyeBonesPosition() {
        pupilLeftBone.setX(leftEye.x);
        pupilLeftBone.setY(leftEye.y);
        pupilRightBone.setX(rightEye.x);
        pupilRightBone.setY(rightEye.y);
    }

    /**
     * Matching either mood keeps these checks true even when the mood changes during an animation.
     * It returns false before a skeleton exists.
     */
    public boolean isAnimationActive(String ani) {
        if (spine == null) {
            return false;
        }
        return spine.isAnimationActive(MoodPrepend[0] + "_" + ani) || spine.isAnimationActive(MoodPrepend[1] + "_" + ani);
    }

    /**
     * Checks ani0 to ani{max-1}; a max of 0 returns false.
     */
    public boolean isAnimationActive(String ani, int max) {
        for (int i = 0; i < max; i++) {
            if (isAnimationActive(ani + i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Syncs the eye vectors before drawing so the eye steering starts from the animated pose.
     */
    public void draw() {
        getEyeBonePosition();
        spine.draw();
    }

    /**
     * Places and renders the skeleton with a rotation, without the eye sync done by draw().
     */
    public void draw(float x, float y, float rot) {
        spine.setPosition(x, y);
        spine.render(rot);
    }

    public void setSize(float percent) {
        spine.setSize(percent);
    }

    public void setRotation(float angle) {
        spine.setRotation(angle, "rotation");
    }

    public float getRotation() {
        return spine.getRotation("rotation");
    }

    /**
     * The distance is made positive and capped at EYE_RAD. For example, 25 becomes 10 and -4
     * becomes 4. Easing here is 10% per call, twice the rate used when looking at a point or
     * wandering.
     */
    public void lookTowardAngle(float angle, float distance) { //moves the eyes toward the given angle, at most EYE_RAD from their origin
        distance = Math.min(EYE_RAD, Math.abs(distance));
        float dx = eye_origin.x + MathUtils.cosDeg(angle) * distance;
        float dy = eye_origin.y + MathUtils.sinDeg(angle) * distance;
        leftEyeTarget.set(dx, dy);
        rightEyeTarget.set(dx + EYE_DISTANCE, dy);
        leftEye.lerp(leftEyeTarget, 0.1f);
        rightEye.lerp(rightEyeTarget, 0.1f);
        updateEyeBonesPosition();
    }

    /**
     * Ignores every event during an app transition or while the shop room is active. Each event
     * string is checked on its own against each case below.
     */
    @Override
    public void onEvent(String s) { // gets called when a spine event is raised
        if (g.appTransition.active() || g.roomShop.active()) return;

        if(player) {
            if (s.equals("glad_food_refuse")) {
                if(g.app != g.appLoader.skiis && g.app != g.appLoader.ropeJump)
                    g.playSound(a.food_refuseS, 1);
            }
            if ((s.equals("food_cold") || s.equals("food_hot")) && g.app == null && g.mainRoom.activeRoom.roomId == MainRoom.KITCHEN) {
                g.mainRoom.kitchen.playFoodSFX(s);
            }
            if (s.equals("grow")) {
                g.levelUp.startGrowing();
            }
            if (s.equals("treadmill")) {
                g.gym.treadmillNoise();
            }
            // Switches to pupil index 4 for the duration between these two events, then restores
            // the saved pupils.
            if (s.equals("hot_food_start")) {
                equipPupils(4);
            }
            if (s.equals("hot_food_end")) {
                equipDefaultPupils();
            }
            if (s.equals("blinking")) {
                if (g.app == null) {
                    g.playSound(a.blinkingS, 0.6f);
                }
            }
            if (s.equals("land")) {
                g.playSound(g.mainRoom.isIndoor() ? a.land_indoorS : a.land_outdoorS);
            }
            if (s.equals("sleep_idle")) {
                g.playSound(a.sleep_idleS, 1f);
            }
            if (s.equals("basket")) {
                if (g.app == g.appLoader.basket) {
                    g.appLoader.basket.throwBall();
                }
            }
            if (s.equals("blow")) {
                g.playSound(a.blowS, 1f);
            }
            if (s.equals("fart")) {
                g.playSound(a.fartS);
            }
            // Events "sound0" to "sound26" play a.petS[i], except while g.app is the appLoader's
            // angryBirds app. During idle, "sound0" plays only half the time.
            if(g.app != g.appLoader.angryBirds) {
                for (int i = 0; i < SOUNDS_MADE; i++) {
                    if (s.equals("sound" + i) && (!isAnimationActive("idle0") || i != 0 || MathUtils.randomBoolean(0.5f))) { //Exclude the idle0 sound so it would make sound half the time only
                        g.playSound(a.petS[i], 1);
                    }
                }
            }
        }
    }

    /**
     * Goes through equipSkin, which reapplies the skin and every apparel piece from the saved
     * fields.
     */
    public void resetClothes() {
        equipDefaultSkin();
    }
    public void equipDefaultBeard() {
        equipBeard(this.beard);
    }
    public void equipDefaultShirt() {
        equipShirt(this.shirt);
    }
    public void equipDefaultHat() {
        equipHat(this.hat);
    }
    public void equipDefaultGlasses() {
        equipGlasses(this.glasses);
    }
    public void equipDefaultPupils() {
        equipPupils(this.pupils);
    }
    public void equipDefaultJumpsuit() { equipJumpsuit(this.jumpsuit); }
    /**
     * Dirt is applied only to the player pet and only once g.stats exists.
     */
    public void equipDefaultSkin() {
        equipSkin(this.skin);
        if(player && g.stats != null) {
            setDirt();
        }
    }

    /**
     * A hidden jumpsuit or a negative index attaches null and clears the slot.
     */
    public void equipJumpsuit(int index) {
        Attachment attachment = null;
        if(jumpsuitVisible && index >= 0) {
            attachment = getAttachment(Apparel.JUMPSUIT, "Jumpsuit", "jumpsuit/jumpsuit", index);
        }
        spine.getSkel().findSlot("Jumpsuit").setAttachment(attachment);
    }

    /**
     * The slot colour tints the texture. Indices listed in Helper.COLORED_SHIRTS take shirtColor,
     * and all others are reset to white so the texture shows its own colours.
     */
    public void equipShirt(int index) {
        Attachment attachment = null;
        if(shirtVisible) {
            attachment = getAttachment(Apparel.SHIRT, "Shirt", "shirt/shirt", index);
        }
        Skeleton skel = spine.getSkel();
        skel.findSlot("Shirt").setAttachment(attachment);
        if(Tools.arrayContainsValue(Helper.COLORED_SHIRTS, index)) {
            skel.findSlot("Shirt").getColor().set(shirtColor);
        } else {
            skel.findSlot("Shirt").getColor().set(Color.WHITE);
        }
    }
    /**
     * Body and both lids share the skin tint or white. The skin is set first, then each apparel
     * piece is equipped again from the saved fields.
     */
    public void equipSkin(int index) {
        Skeleton skel = spine.getSkel();
        spine.setSkin("skin" + index);
        if(Tools.arrayContainsValue(Helper.COLORED_SKIN, index)) {
            skel.findSlot("Body").getColor().set(skinColor);
            skel.findSlot("Lid_Left").getColor().set(skinColor);
            skel.findSlot("Lid_Right").getColor().set(skinColor);
        } else {
            skel.findSlot("Body").getColor().set(Color.WHITE);
            skel.findSlot("Lid_Left").getColor().set(Color.WHITE);
            skel.findSlot("Lid_Right").getColor().set(Color.WHITE);
        }
        equipDefaultShirt();
        equipDefaultHat();
        equipDefaultGlasses();
        equipDefaultBeard();
        equipDefaultPupils();
        equipDefaultJumpsuit();
    }
    /**
     * Indices in EYELASHES go into the Eyelashes slot; for example, 11 lands there. The other slot
     * is always cleared, so switching glasses never leaves both slots filled.
     */
    public void equipGlasses(int index) {
        Skeleton skel = spine.getSkel();
        String slot = "Glasses";
        String otherSlot = "Eyelashes";
        if(Tools.arrayContainsValue(EYELASHES, index)) {
            slot = "Eyelashes";
            otherSlot = "Glasses";
        }
        Attachment attachment = null;
        if(glassesVisible && index >= 0) {
            attachment = getAttachment(Apparel.GLASSES, slot, "glasses/glasses", index);
        }
        skel.findSlot(slot).setAttachment(attachment);
        skel.findSlot(otherSlot).setAttachment(null);
        if(Tools.arrayContainsValue(Helper.COLORED_GLASSES, index)) {
            skel.findSlot(slot).getColor().set(glassesColor);
        } else {
            skel.findSlot(slot).getColor().set(Color.WHITE);
        }
    }
    /**
     * Indices in HAT_UNDER_EYES go into the slot under the eyes; for example, 55 lands there and
     * "Hat" is cleared. The other indices do the reverse.
     */
    public void equipHat(int index) {
        Skeleton skel = spine.getSkel();
        String slot = "Hat";
        String otherSlot = "Hat_under_eyes";
        if(Tools.arrayContainsValue(HAT_UNDER_EYES, index)) {
            slot = "Hat_under_eyes";
            otherSlot = "Hat";
        }
        Attachment attachment = null;
        if(hatVisible) {
            attachment = getAttachment(Apparel.HAT, slot, "hat/hat", index);
        }
        skel.findSlot(slot).setAttachment(attachment);
        skel.findSlot(otherSlot).setAttachment(null);
        if(Tools.arrayContainsValue(Helper.COLORED_HATS, index)) {
            skel.findSlot(slot).getColor().set(hatColor);
        } else {
            skel.findSlot(slot).getColor().set(Color.WHITE);
        }
    }
    public void equipBeard(int index) {
        Attachment attachment = null;
        if(beardVisible && index >= 0) {
            attachment = getAttachment(Apparel.BEARD, "Beard", "beard/beard", index);
        }
        Skeleton skel = spine.getSkel();
        skel.findSlot("Beard").setAttachment(attachment);
        if(Tools.arrayContainsValue(Helper.COLORED_BEARDS, index)) {
            skel.findSlot("Beard").getColor().set(beardColor);
        } else {
            skel.findSlot("Beard").getColor().set(Color.WHITE);
        }
    }
    /**
     * One texture region backs both pupil attachments. Pupils have no visibility flag, so they are
     * always attached.
     */
    public void equipPupils(int index) {
        Skeleton skel = spine.getSkel();
        TextureRegion region = createTextureRegion(Apparel.PUPILS, Folder + "pupils/pupil", index);
        Attachment leftAttachment = a.createRegionAttachment(region, "Pupil_Left", "pupils/pupil" + index);
        Attachment rightAttachment = a.createRegionAttachment(region, "Pupil_Right", "pupils/pupil" + index);
        skel.findSlot("Pupil_Left").setAttachment(leftAttachment);
        skel.findSlot("Pupil_Right").setAttachment(rightAttachment);
    }

    /**
     * Copies each slot colour and changes only its alpha, so the tint set by the equip methods is
     * kept.
     */
    public void setClothesAlpha(float alpha) {
        Color shirtClr = spine.getSkel().findSlot("Shirt").getColor().cpy();
        Color hatClr = spine.getSkel().findSlot("Hat").getColor().cpy();
        Color jumpsuitClr = spine.getSkel().findSlot("Jumpsuit").getColor().cpy();
        jumpsuitClr.a = hatClr.a = shirtClr.a = alpha;
        spine.setSlotColor("Jumpsuit", jumpsuitClr);
        spine.setSlotColor("Shirt", shirtClr);
        spine.setSlotColor("Hat", hatClr);
    }

    /**
     * Clothes are applied before setLevelSize, and the mood is set before setDirt and setIdle, so
     * idle uses the current mood prefix. updateNameOffset runs last so it uses the restored hat
     * and jumpsuit. Needs g.stats and g.mainRoom to exist.
     */
    public void reset() {
        spine.reset();
        spine.setPosition(240f, DEFAULT_PET_Y);
        spine.getSkel().getColor().set(Color.WHITE);
        resetClothes();
        setLevelSize();
        eyeTouchedT = 0;
        g.stats.setPetMood();
        setDirt();
        setIdle();
        updateNameOffset();
    }

    /**
     * Copies the shadow slot colour and changes only its alpha.
     */
    public void setShadowAlpha(float alpha) {
        Color shadowClr = spine.getSkel().findSlot("moy/body/shadow").getColor().cpy();
        shadowClr.a = alpha;
        spine.setSlotColor("moy/body/shadow", shadowClr);
    }

    /**
     * lvl = min(ceil((level - 1) / 3), 5), and the size is 0.5 + lvl * 0.1. For example, level 1
     * gives 0 and size 0.5, level 5 gives 2 and size 0.7, and level 14 or above gives 5 and size
     * 1.0. The same lvl indexes the Helper mouth and bounds tables.
     */
    public void setLevelSize() {
        int lvl = Math.min((MathUtils.ceil((g.stats.level - 1) / 3f)), 5);
        float sz = MathUtils.clamp(0.5f + (lvl * 0.1f), 0.5f, 1f);
        g.mainRoom.kitchen.mouthCircle = Helper.MOUTH_BOUNDS[lvl];
        BOUNDS = Helper.PET_BOUNDS[lvl];
        this.lvlSize = sz;
        setSize(sz);
    }

    /**
     * For example, a shirt with index 3 loads "pet/shirt/shirt3.png" and names the attachment
     * "shirt/shirt3".
     */
    Attachment getAttachment(Apparel type, String slot, String name, int index) {
        TextureRegion region = createTextureRegion(type, Folder + name, index);
        return a.createRegionAttachment(region, slot, name + index);
    }

    /**
     * Keeps one texture per apparel kind and loads a new file only when the index changes or none
     * is held. The old texture is disposed first. Each call returns a new region over the cached
     * texture, so equipShirt(3) called twice loads the file once.
     */
    TextureRegion createTextureRegion(Apparel type, String name, int index) {
        int ordinal = type.ordinal();
        if(apparelLoaded[ordinal] != index || apparelTexture[ordinal] == null) {
            //dispose previous texture.
            if(apparelTexture[ordinal] != null) {
                apparelTexture[ordinal].dispose();
            }

            apparelTexture[ordinal] = new Texture(Gdx.files.internal(name + index + ".png"));
            apparelTexture[ordinal].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            apparelLoaded[ordinal] = index;
        }

        return new TextureRegion(apparelTexture[ordinal]);
    }

    /**
     * Disposes every loaded apparel texture and marks each kind as -1, so the next equip loads its
     * file again.
     */
    public void disposeBotClothes() {
        for(int i = 0; i < apparelTexture.length; i++) {
            if(apparelTexture[i] != null) {
                apparelLoaded[i] = -1;
                apparelTexture[i].dispose();
            }
        }
    }

    /**
     * Takes the hat offset if the hat is visible and inside the table, then takes the jumpsuit
     * offset only if it is larger. The result is the larger of the two, or 0 if neither applies.
     */
    void updateNameOffset() {
        g.nameTextDst = 0f;
        if(hatVisible && hat < Helper.HAT_NAME_OFFSET.length) {
            g.nameTextDst = Helper.HAT_NAME_OFFSET[hat];
        }
        if(jumpsuitVisible && jumpsuit < Helper.JUMPSUIT_NAME_OFFSET.length && Helper.JUMPSUIT_NAME_OFFSET[jumpsuit] > g.nameTextDst) {
            g.nameTextDst = Helper.JUMPSUIT_NAME_OFFSET[jumpsuit];
        }
    }

    /**
     * Only changes the fields. resetClothes or equipSkin must run afterwards for the skeleton to
     * show them. The skin changes 25% of the time and never picks the last skin entry; the pupils
     * change 20% of the time. Visibility chances are 75% for the shirt, 60% for the hat, 10% for
     * glasses and 3% for a beard.
     */
    public void randomizeAppearence() {
        shirt = MathUtils.random(Prices.SHIRT.length - 1);
        shirtColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        shirtVisible = MathUtils.randomBoolean(0.75f);
        hat = MathUtils.random(Prices.HAT.length - 1);
        hatColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        hatVisible = MathUtils.randomBoolean(0.6f);
        if (MathUtils.random() < 0.25f) {
            skin = MathUtils.random(Prices.SKIN.length - 2);
        }
        if (MathUtils.random() < 0.20f) {
            pupils = MathUtils.random(Prices.PUPILS.length - 1);
        }
        glasses = MathUtils.random(Prices.GLASSES.length - 1);
        glassesVisible = MathUtils.randomBoolean(0.1f);
        glassesColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        beard = MathUtils.random(Prices.BEARD.length - 1);
        beardVisible = MathUtils.randomBoolean(0.03f);
        beardColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
    }

    /**
     * Required by SpineListener; animation completions are ignored.
     */
    @Override
    public void onComplete(String name) {

    }
}
