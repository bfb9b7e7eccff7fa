/*
 * Tracks five pet needs as values from 0 to 1 that drop by 0.05 per full block of minutes, plus an
 * experience bar that animates toward earned experience and opens the levelUp app when full. Time
 * enters through update, whose minuteCounter turns frame deltas into minutes, and through
 * elapseTime for larger gaps; both feed statUpdate, then modifyStat, which recomputes the pet's
 * mood. Positive stat changes earn experience via addExperience. Values persist through prefs in
 * loadData and saveData, and a hand animation cycles over four tutorial slots until each is
 * pressed.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.RadialProgress;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tweenable;

import java.util.Arrays;
import java.util.Calendar;

public class Stats extends BaseClass{
    static final String SavePrep = "Stats_";
    public int level;
    String birth;
    public float[] stat = new float[5];//hunger, hygiene, sleep, fun, fitness
    private int[] mins = new int[5]; //number of minutes accumulated for each stat
    public static final float LVL_CENTER_X = 425, LVL_CENTER_Y = 655;
    RadialProgress lvlFill;
    /**
     * experience is what is earned toward the current bar, displayExperience is the animated value
     * drawn, targetExperience is the bar's capacity, and counter holds seconds for minuteCounter.
     */
    float experience, targetExperience = INITIAL_TARGET_EXP, displayExperience, delta, counter;
    public boolean statsVisible = true;
    /**
     * One flag per tutorial slot; there are four slots, so tutLoc stays in 0 to 3.
     */
    boolean[] tutorialActive = new boolean[4];
    public boolean showTutorial, tutorialCompleted;
 
    public boolean tweenActive;
    /**
     * Slide offset in pixels: the tween's x, from 0 to 1, times 140.
     */
    public float tweenY;
    Tweenable tween = new Tweenable();
    
    ShapeRenderer renderer;
    
    SpineObject hand;
    TextureAtlas handA;
    public int tutLoc;
    
    public static final int HUNGER = 0, HYGIENE = 1, SLEEP = 2, FUN = 3, FITNESS = 4;
    public static final int[] TICKS_STAT = {18, 46, 40, 96, 55};//minutes per 0.05 decrease of each stat
    /**
     * Fractional experience earned by stat increases, carried across modifyStat calls.
     */
    float accum;
    static final float EXP_INCREMENT = 510, INITIAL_TARGET_EXP = 310;
    
    /**
     * Same numbers as TICKS_STAT, but statUpdate reads only the array, so editing these alone
     * changes nothing there.
     */
    public static final int TICKS_HUNGER = 18, TICKS_HYGIENE = 46, TICKS_SLEEP = 40, TICKS_FUN = 96, TICKS_FITNESS = 55;

    Stats(Game g) {
        super(g);
        renderer = m.shapeRenderer;
        // lvlFill must exist before loadData, which sets its progress.
        lvlFill = new RadialProgress(g, a.lvl_fillR, LVL_CENTER_X - 43.5f, LVL_CENTER_Y - 43f, true);
        loadData();
    }

    public void loadData() {
        // A missing lastTimePlayed key is treated as a first launch.
        if (!prefs.contains("lastTimePlayed")){
            level = 1;
            Calendar c = Calendar.getInstance();
            // Calendar months start at zero, hence the +1 in the day-month-year string.
            birth = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
            prefs.putString("birth", birth);
            Arrays.fill(stat, 1);
            stat[HUNGER] = 0.75f;
        }
        else {
            experience = prefs.getFloat("experience");
            targetExperience  = prefs.getFloat("targetExperience");
            displayExperience  = prefs.getFloat("displayExperience");
            level = prefs.getInteger("level");
            birth = prefs.getString("birth");
            for (int i = 0; i < stat.length; i++) {
                mins[i] = prefs.getInteger("mins" + i);
                stat[i] = prefs.getFloat("stat" + i);
            }
        }
        // Tutorial flags default to true, so a new player sees every slot.
        for (int i = 0; i < tutorialActive.length; i++) {
            tutorialActive[i] = prefs.getBoolean(SavePrep + "tutorialActive" + i, true);
        }
        tutorialCompleted = prefs.getBoolean(SavePrep + "tutorialCompleted");
        // The 0.001 floor keeps the radial fill from reaching zero progress.
        lvlFill.setProgress(Math.max(0.001f, displayExperience / targetExperience), false);
        // Applies any minutes loaded from prefs at once.
        statUpdate();
    }
    
    /**
     * Every stat gets the same minutes; for 120 minutes hunger takes 120/18 = 6 ticks, losing
     * 0.30, and keeps 12 minutes.
     */
    public void elapseTime(int min) {
        for (int i = 0; i < stat.length; i++) mins[i] += min;
        statUpdate();
    }
    
    public void saveData() {
        prefs.putFloat("experience", experience);
        prefs.putFloat("targetExperience", targetExperience);
        prefs.putFloat("displayExperience", displayExperience);
        prefs.putInteger("level", level);
        prefs.putString("birth", birth);
        for (int i = 0; i < stat.length; i++) {
            prefs.putInteger("mins" + i, mins[i]);
            prefs.putFloat("stat" + i, stat[i]);
        }
        // tutorialCompleted is written and flushed in onPressedStat instead.
        for (int i = 0; i < tutorialActive.length; i++) {
            prefs.putBoolean(SavePrep + "tutorialActive" + i, tutorialActive[i]);
        }
    }

    public void update(float delta) {
        this.delta = delta;
        minuteCounter();
        updateExperience();
    }
    
    void updateExperience() {
        // The bar animation pauses while overlays, menus or the chest are active; earned
        // experience still accumulates meanwhile.
        if (g.app != null || g.appTransition.active() || g.showOldRatePrompt || g.menuWindowOpen() || !statsVisible || g.settingsTween.getX() != 0 || g.mainRoom.chest.openChestActive()) return;
        
        if (displayExperience < experience) {
            // Speed falls as the bar catches up: from 0 toward 100 it starts at 350 per second and
            // bottoms out at 35, then is scaled by targetExperience / 310.
            float lvlSpeed = Math.max(0.1f, 1  - displayExperience / experience) * 350;
            displayExperience += delta * lvlSpeed * (targetExperience / INITIAL_TARGET_EXP);
            if (displayExperience > experience) displayExperience = experience;
        }
        // Surplus experience carries into the next bar; the target grows by 510, 382.5, 255 or
        // 127.5 depending on level, so the first bar goes from 310 to 820.
        if (displayExperience >= targetExperience) {
            experience -= targetExperience;
            if (experience < 0) experience = 0;
            displayExperience = 0;
            if (level < 5) {
                targetExperience += EXP_INCREMENT;
            }
            else if (level < 10) {
                targetExperience += EXP_INCREMENT * 0.75f;
            }
            else if (level < 15) {
                targetExperience += EXP_INCREMENT * 0.5f;
            }
            else {
                targetExperience += EXP_INCREMENT * 0.25f;
            }
            g.appToLoad = g.levelUp;
            g.appTransition.start(Game.MAIN_TO_APP);
        }
    }
    
    public void setPetMood() {
        if (!g.gameClassInitialized) return;
        int mood = 1;//1: normal, 0: sickly
        // Any single stat at or below 0.25 makes the pet sickly.
        for (float f : stat) if (f <= 0.25f) mood = 0;
        g.pet.mood = mood;
        g.pet.setDirt();
        // Refreshes the idle animation only when idle0 is already playing.
        if (g.pet.isAnimationActive("idle0")) g.pet.setIdle();
    }

    public void minuteCounter() {
        counter += delta;
        // Subtracting 60 keeps leftover seconds, so at most one minute is counted per frame.
        if (counter >= 60) {
            counter -= 60;
            for (int i = 0; i < stat.length; i++) mins[i]++;
            statUpdate();
        }
    }
    
    public void draw() {
        tweenY = tween.getX() * 140;
        for (int i = 0; i < stat.length; i++) {
            // The stat whose index matches the active room is drawn full size and 4 pixels higher.
            float x = 48 + i * 96, y = i == g.mainRoom.activeRoom.roomId ? 50 : 46, size = i == g.mainRoom.activeRoom.roomId ? 1 : 0.9f;
            // Red background uses the same 0.25 threshold as the sickly mood.
            TextureRegion r = stat[i] > 0.25f ? a.stat_whiteR : a.stat_redR;
            m.drawTexture(r, x, y - tweenY, size);
            Texture barT = a.statBarT;
            int w = barT.getWidth();
            float h = barT.getHeight();
            // Fill height is the texture height times the stat, floored at 10%; a 100 pixel bar at
            // 0.42 draws 42 pixels.
            int h2 = (int) (h * Math.max(0.1f, stat[i]));
            // Source y at the texture's bottom with negative heights takes the bottom h2 rows, and
            // adding h2 * size to y offsets the negative draw height so the fill rises from the
            // base.
            b.draw(barT, x - w / 2f * size, y - h / 2f * size + h2 * size - tweenY, 0, 0, w, -h2, size, size, 0, 0, barT.getHeight(), w, -h2, false, false);
            r = a.statR[i];
            m.drawTexture(r, x, y - tweenY, size);
            m.drawTexture(a.stat_frameR, x, y - tweenY, size);
        }

        drawTutorial(tweenY);
    }
    
    /**
     * Same drawing as one entry of draw, but at a fixed spot moved by the given offsets.
     */
    public void drawStat(int i, float xOff, float yOff) {
        float x = 240 + xOff, y = 45 + yOff, size = 0.9f;
        TextureRegion r = stat[i] > 0.25f ? a.stat_whiteR : a.stat_redR;
        m.drawTexture(r, x, y - tweenY, size);
        Texture barT = a.statBarT;
        int w = barT.getWidth();
        float h = barT.getHeight();
        int h2 = (int) (h * Math.max(0.1f, stat[i]));
        b.draw(barT, x - w / 2f * size, y - h / 2f * size + h2 * size - tweenY, 0, 0, w, -h2, size, size, 0, 0, barT.getHeight(), w, -h2, false, false);
        r = a.statR[i];
        m.drawTexture(r, x, y - tweenY, size);
        m.drawTexture(a.stat_frameR, x, y - tweenY, size);
    }
    
    public void drawLevel(float xOff) {
        m.drawTexture(a.lvl_bkR, LVL_CENTER_X + xOff, LVL_CENTER_Y);
        lvlFill.setOffset(xOff, 0);
        // Passes true here to animate, unlike the immediate set in loadData.
        lvlFill.setProgress(Math.max(0.001f, displayExperience / targetExperience), true);
        lvlFill.draw(b);
        m.drawTexture(a.lvl_midR, LVL_CENTER_X + xOff, LVL_CENTER_Y);
        m.drawTexture(a.lvl_topR, LVL_CENTER_X + xOff, LVL_CENTER_Y);
        a.font.setColor(0.69803923f, 0.28235295f, 0.85490197f, 1);
        // Two-digit levels use a smaller scale and drop the 5 pixel lift to fit the badge.
        a.font.getData().setScale(level < 10 ? 0.65f : 0.5f);
        a.font.draw(b, Integer.toString(level), 375f + xOff, 670 + (level < 10 ? 5 : 0), 100, Align.center, true);
        // The font is shared, so its color is restored after drawing.
        a.font.setColor(Color.WHITE);
        lvlFill.drawParticles();
    }
    
    void statUpdate() {
        for (int i = 0; i < stat.length; i++) {
            if (mins[i] >= TICKS_STAT[i]) {
                // Whole ticks are applied together and the modulo keeps partial minutes for later.
                int diff = mins[i]/TICKS_STAT[i];
                mins[i] = mins[i] % TICKS_STAT[i];
                modifyStat(i, -0.05f * diff);
            }
        }
    }
    
    public void modifyStat(int type, float value) {
        stat[type] += value;
        stat[type] = MathUtils.clamp(stat[type], 0, 1);
        // Only increases that leave the stat below 1 earn experience; a +0.05 adds 3 to accum,
        // which passes 1 and grants one point, and the excess is dropped on reset.
        if (stat[type] < 1 && value > 0) {
            accum += value * 60;
            if (accum > 1) {
                accum = 0;
                addExperience(1);
            }
        }
        setPetMood();
    }
    
    public void setNotification() {
        g.communicator.setNotification(g.name + " " + Language.NOTIFICATION_TITLE, Language.NOTIFICATION_TEXT, 24*60);
    }

    public void addExperience(float f) {
        // Doubled while doubleXpT is positive.
        experience += f * (g.doubleXpT > 0 ? 2 : 1);
    }

    public void toggle() {
        // Presses during a running slide are ignored.
        if (tweenActive) return;
        tweenActive = true;
        // Slides to 1 to hide or 0 to show; statsVisible flips only in the callback once the 0.5
        // second tween ends.
        Tween.to(tween, 0, 0.5f).target(statsVisible ? 1 : 0).delay(0).ease(TweenEquations.easeInOutCubic)
        .setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                tweenActive = false;
                statsVisible = !statsVisible;
            }
        }).start(m.tweenManager);
    }
    
    public void hideUI() {
        statsVisible = false;
        // Hides at once with no tween.
        tween.setX(1);
    }
    
    public void loadTutorial() {
        // hand exists only after this runs, and updateTutorial and drawTutorial use it whenever
        // the tutorial is not completed; starting tutLoc at 3 makes the first search begin at slot
        // 0.
        if (tutorialCompleted) return;
        tutLoc = 3;
        handA = new TextureAtlas("extra/tutorial/skeleton.atlas");
        SkeletonData s = a.createSkeletonData(handA, "extra/tutorial", 0.5f);
        hand = new SpineObject(g, s, "push");
    }
    
    public void updateTutorialLocation() {
        // Flips on each call, forced on when the current room is completed and off once the
        // tutorial is done.
        showTutorial = !showTutorial;
        if (g.mainRoom.tutorialManager.currentRoomCompleted()) showTutorial = true;
        if (tutorialCompleted) showTutorial = false;
        if (showTutorial) setNewTutorialLocation();
    }
    
    public void disposeTutorial() {
        if (handA == null) return;
        handA.dispose();
        hand = null;
    }
    
    public void drawTutorial(float y) {
        if (tutorialCompleted || !showTutorial || !tutorialActive[tutLoc]) return;
        // Slot tutLoc is placed at room bound tutLoc + 1, following the stats' slide offset.
        hand.setPosition(MainRoom.RoomBounds[tutLoc + 1].x + 53, 32 - y);
        hand.draw();
    }
    
    public void updateTutorial() {
        if (tutorialCompleted) return;
        hand.update(g.delta);
    }
    
    public void onPressedStat(int statId) {
        if (tutorialCompleted) return;
        tutorialActive[statId] = false;
        // Completion needs all four slots pressed.
        for (boolean b : tutorialActive) if (b) return;
        tutorialCompleted = true;
        disposeTutorial();
        // Flushed at once so completion survives even without a later saveData.
        prefs.putBoolean(SavePrep + "tutorialCompleted", true);
        prefs.flush();
    }
    
    public void setNewTutorialLocation() {
        // Scans forward from the slot after tutLoc, wrapping at 4, checking up to four slots; from
        // 3 with only slot 1 active it checks 0 then picks 1, and if none is active tutLoc is
        // unchanged.
        for (int i = tutLoc + 1, count = 0; count < 4; count++, i++) {
            if (i >= 4) i = 0;
            if (tutorialActive[i]) {
                tutLoc = i;
                break;
            }
        }
    }
    
    public void resetTutorial() {
        if (tutorialCompleted) return;
        showTutorial = false;
        if (g.mainRoom.tutorialManager.currentRoomCompleted()) showTutorial = true;
        // Restarts the looping push animation from its start.
        hand.reset();
        hand.setAnimation("push", true);
    }
}
