/*
 * Runs a tree-house chat scene in which the player's pet and two bot pets take turns showing
 * subject and reaction speech bubbles. load queues atlases and sounds on a private AssetManager,
 * and update polls it until loading finishes, then builds three Spine speech bubbles whose
 * animation events drive the talking and reaction animations of each bubble's owner. After that,
 * update moves eyes, counts down chatTimer and reads taps on a sliding bar of five icons. A tap on
 * a subject or reaction starts a chain of timed bot replies that ends by sliding the bar back with
 * the other kind of icon. draw renders the background, the three pets, the bar offset by the tween
 * value, and any unfinished bubbles.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Arrays;

public class TreeHouse extends AppHandler {
    /**
     * Owned by this scene alone: dispose clears it, which unloads every atlas and sound queued in
     * loadAssets.
     */
    AssetManager manager = new AssetManager();
    static final String Folder = "main_room/kitchen/treeHouse/";
    TextureRegion backgroundR, barR;
    /**
     * Random bot subjects are drawn from 0 to 15 inclusive.
     */
    static final int SUBJECTS_MADE = 16;
    static final int GREEN = 0, RED = 1;
    /**
     * reactionsR holds five icons, one per entry of REACTION_NAMES and per reaction skin index.
     */
    TextureRegion[] subjectsR = new TextureRegion[SUBJECTS_MADE], reactionsR = new TextureRegion[5];
    /**
     * Indexed by speaker: 0 and 1 are the bots in moy, and 2 (PLAYER) is the player's pet;
     * positions come from speechX and speechY.
     */
    SpineObject[] speechBubble = new SpineObject[3];
    /**
     * Its x runs from 0 (bar shown) to 1 (bar slid 95 units down); toggleBar sets it and draw
     * reads it.
     */
    Tweenable barTween = new Tweenable();
    /**
     * barTweening blocks both taps and further toggles while the 0.5 s slide runs.
     */
    boolean barVisible, barTweening;
    Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
    Pet[] moy = new Pet[2];
    Sound[] talkingS = new Sound[4];
    Circle[] subjBounds = new Circle[5];

    public TreeHouse(Game game) {
        super(game);
        moy[0] = new Pet(game, false);
        moy[0].skin = 1;
        moy[0].hatVisible = true;
        moy[0].hat = 1;
        moy[0].setSize(0.5f);
        moy[0].mood = 1;
        moy[1] = new Pet(game, false);
        moy[1].skin = 2;
        moy[1].hatVisible = true;
        moy[1].hat = 15;
        moy[1].setSize(0.5f);
        moy[1].mood = 1;
        for (int i = 0; i < subjBounds.length; i++) {
            // Centres fall at x = 60, 150.4, 240.8, 331.2 and 421.6 with radius 33, the same spots
            // draw uses for the icons, so the circles never overlap.
            subjBounds[i] = new Circle(60 + i * 90.4f, 38, 33);
        }
    }
    static final float[] speechX = { 239, 71, 401}, speechY = {438, 320, 321};
    /**
     * Five distinct subject ids shown while choosingSubject holds; tapping slot i picks
     * possibleSubjects.get(i).
     */
    Array<Integer> possibleSubjects = new Array<>();
    final String[] REACTION_NAMES = {
            "confused",
            "glad",
            "happy",
            "neutral",
            "surprised",
    };
    /**
     * Countdowns in seconds indexed by BOT_REACTION, BOT_SUBJ, PLAYER_REACTION and PLAYER_SUBJ; a
     * slot counts only while above zero and fires once on reaching zero.
     */
    float[] chatTimer = new float[4];
    /**
     * Last reaction index per bubble, written by createChat before the bubble's animation events
     * so onBotStart and onPlayerStart can pick the matching pet clip.
     */
    int[] reaction = new int[3];
    /**
     * Bubble index of the bot that spoke last; the player's pet looks toward it while its own
     * bubble is open.
     */
    int lastBotWhoSpoke;

    @Override
    public void update(float delta) {
        // Input state is copied from m once per frame, so every check below sees the same touch.
        this.delta = delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;
        // Nothing else runs while loading, because the speechBubble entries stay null until
        // updateAssets finishes.
        if (loadingAssets) {
            updateAssets();
        } else {
            // Eye movement
            updateEyeMovement();
            // Chat timer
            updateChatTimer();
            for (SpineObject o : speechBubble) {
                o.update(delta);
            }
            // Touching stuff
            if (justTouched) {
                if (exitCirc.contains(x, y)) {
                    g.playSound(a.hardPressS);
                    leave();
                } else if (barVisible && !barTweening) {
                    for (int i = 0; i < subjBounds.length; i++) {
                        if (subjBounds[i].contains(x, y)) {
                            g.playSound(a.hardPressS);
                            // The bar shows either the offered subjects or the five reactions, so
                            // slot i means a subject id or reaction i.
                            if (choosingSubject) {
                                createChat(true, possibleSubjects.get(i), PLAYER);
                            } else {
                                createChat(false, i, PLAYER);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * PLAYER indexes speechBubble, and the BOT values also index moy, while BOT_REACTION,
     * BOT_SUBJ, PLAYER_REACTION and PLAYER_SUBJ index chatTimer; PLAYER and PLAYER_REACTION share
     * the value 2 but address different arrays.
     */
    final static int PLAYER = 2, BOT_SUBJ = 1, BOT_REACTION = 0, PLAYER_SUBJ = 3, PLAYER_REACTION = 2;
    /**
     * Points each pet's eyes 40 units below an open speech bubble, checked in a fixed priority,
     * and falls back to random eye motion when none applies.
     */
    private void updateEyeMovement() {
        // Bot 0 first watches bot 1's bubble, then the player's; only when both are done and its
        // own bubble is open does it look toward the player's spot.
        int[] order = {1,2};
        for (int i = 0; i < order.length; i++) {
            if (!speechBubble[order[i]].isComplete()) {
                moy[0].lookTowardPoint(speechX[order[i]], speechY[order[i]] - 40);
                break;
            } else if (i == 1) {
                if (!speechBubble[0].isComplete()) {
                    moy[0].lookTowardPoint(speechX[2], speechY[2] - 40);
                } else {
                    moy[0].moveEyesRandomly();
                }
            }
        }
        // Changing the first entry to 0 makes bot 1 watch bot 0 first, then the player.
        order[0] = 0;
        for (int i = 0; i < order.length; i++) {
            if (!speechBubble[order[i]].isComplete()) {
                moy[1].lookTowardPoint(speechX[order[i]], speechY[order[i]] - 40);
                break;
            } else if (i == 1) {
                if (!speechBubble[1].isComplete()) {
                    moy[1].lookTowardPoint(speechX[2], speechY[2] - 40);
                } else {
                    moy[1].moveEyesRandomly();
                }
            }
        }
        // The player's pet watches bot 0, then bot 1; when both are done and its own bubble is
        // open it looks at whichever bot spoke last.
        for (int i = 0; i < 2; i++) {
            if (!speechBubble[i].isComplete()) {
                g.pet.lookTowardPoint(speechX[i], speechY[i] - 40);
                break;
            } else if (i == 1) {
                if (!speechBubble[2].isComplete()) {
                    g.pet.lookTowardPoint(speechX[lastBotWhoSpoke], speechY[lastBotWhoSpoke] - 40);
                } else {
                    g.pet.moveEyesRandomly();
                }
            }
        }
    }

    /**
     * Sets bubble chatter to subject i or reaction i and restarts its one-shot animation. Only a
     * player chat arms the next timer and slides the bar away; a bot chat just records
     * lastBotWhoSpoke, since updateChatTimer arms the following step itself.
     */
    void createChat(boolean subject, int i, int chatter) {
        if (subject) {
            speechBubble[chatter].setSkin("subj" + i);
            speechBubble[chatter].setAnimation("subject", false);
            if (chatter == PLAYER) {
                // A bot reacts 6.3 s after the player's subject.
                chatTimer[BOT_REACTION] = 6.3f;
                toggleBar();
            } else {
                lastBotWhoSpoke = chatter;
            }
        } else {
            speechBubble[chatter].setSkin("reaction" + i);
            speechBubble[chatter].setAnimation("reaction", false);
            reaction[chatter] = i;
            if (chatter == PLAYER) {
                // The bar returns with fresh subjects 3.4 s after the player's reaction.
                chatTimer[PLAYER_SUBJ] = 3.4f;
                toggleBar();
            } else {
                lastBotWhoSpoke = chatter;
            }
        }
    }

    /**
     * Runs the chain: bot reaction 6.3 s after a player subject, bot subject 3.6 s later, reaction
     * bar 5.8 s after that. Example: a slot at 0.01 with delta 0.016 drops to -0.006, fires once,
     * and is never decremented again because it is no longer above zero.
     */
    void updateChatTimer() {
        for (int i = 0; i < chatTimer.length; i++) {
            if (chatTimer[i] > 0) {
                chatTimer[i] -= delta;
                if (chatTimer[i] <= 0) {
                    switch (i) {
                        case BOT_REACTION: {
                            // MathUtils.random(int) is inclusive, so this picks reaction 0 to 4
                            // from bot 0 or bot 1.
                            createChat(false, MathUtils.random(4), MathUtils.random(1));
                            chatTimer[BOT_SUBJ] = 3.6f;
                            break;
                        }
                        case BOT_SUBJ: {
                            // Any of the 16 subjects from either bot, with repeats possible.
                            createChat(true, MathUtils.random(SUBJECTS_MADE - 1), MathUtils.random(1));
                            chatTimer[PLAYER_REACTION] = 5.8f;
                            break;
                        }
                        case PLAYER_REACTION: {
                            // Switching to reactions before the slide starts makes draw and taps
                            // use reaction icons.
                            choosingSubject = false;
                            toggleBar();
                            break;
                        }
                        case PLAYER_SUBJ: {
                            createPossibleSubjects();
                            toggleBar();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * With barVisible true the tween drives x to 1 (hidden), otherwise to 0. barVisible flips only
     * on completion, and a call during a running slide is ignored.
     */
    void toggleBar() {
        if (barTweening) return;
        barTweening = true;
        Tween.to(barTween, 0, 0.5f).target(barVisible ? 1 : 0).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> base) {
                if (type == TweenCallback.COMPLETE) {
                    barVisible = !barVisible;
                }
                barTweening = false;
            }
        }).start(m.tweenManager);
    }
    boolean choosingSubject;
    /**
     * Picks five distinct subjects from 0 to 15 by redrawing duplicates; i advances only on a new
     * value, and with 16 choices for 5 slots the loop always ends.
     */
    void createPossibleSubjects() {
        choosingSubject = true;
        possibleSubjects.clear();
        for (int i = 0; i < 5;) {
            int s = MathUtils.random(SUBJECTS_MADE - 1);
            if (!possibleSubjects.contains(s, true)) {
                possibleSubjects.add(s);
                i++;
            }
        }
    }

    @Override
    public void load() { loadAssets(); g.app = this; }

    private void loadAssets() {
        // Makes update poll the manager instead of running the scene.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(Folder + "items.atlas", TextureAtlas.class);
        manager.load(Folder + "speechBubble/skeleton.atlas", TextureAtlas.class);
        for (int i = 0; i < talkingS.length; i++) {
            manager.load(Folder + "sfx/talking" + i + ".mp3", Sound.class);
        }
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() loads a step and returns true once every queued asset is ready, so this
        // block runs once per load.
        if (manager.update()) {
            for (int i = 0; i < talkingS.length; i++) {
                talkingS[i] = manager.get(Folder + "sfx/talking" + i + ".mp3", Sound.class);
            }
            TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            barR = atlas.findRegion("bar");
            TextureAtlas skeletonAtlas = manager.get(Folder + "speechBubble/skeleton.atlas", TextureAtlas.class);
            SkeletonData data = a.createSkeletonData(skeletonAtlas, Folder + "speechBubble", 0.8f);
            for (int i = 0; i < speechBubble.length; i++) {
                speechBubble[i] = new SpineObject(g, data, "idle_closed", speechX[i], speechY[i]);
                // Final copy of the index for the listener to capture.
                final int character = i;
                speechBubble[i].setListener(new SpineListener.Adapter() {
                    @Override
                    public void onEvent(String e) {
                        // A "start" event marks a subject bubble and plays one of the four talking
                        // sounds; "reaction_start" marks a reaction. Both animate the bubble's
                        // owner, and "end" returns it to idle.
                        if (e.equals("start") || e.equals("reaction_start")) {
                            if (e.equals("start")) {
                                g.playSound(talkingS[MathUtils.random(talkingS.length - 1)]);
                            }
                            // Bot start talking
                            if (character == PLAYER) {
                                // Player talking
                                onPlayerStart(e.equals("start"));
                            } else onBotStart(character, e.equals("start"));
                        } else if (e.equals("end")) {
                            if (character == PLAYER) onPlayerEnd();
                            else onBotEnd(character);
                        }
                    }
                });
            }
            // Mirrors bubble 1, the bot at the left spot.
            speechBubble[BOT_SUBJ].setFlipX(true);
            Tools.loadArray(skeletonAtlas, subjectsR, "subj");
            Tools.loadArray(skeletonAtlas, reactionsR, "reaction");
            // Timers, pets and the bar are reset before loadingAssets is cleared and update starts
            // reading them.
            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    private void onBotEnd(int character) { moy[character].setIdle(); }
    private void onPlayerEnd() { g.pet.setIdle(); }
    private void onBotStart(int character, boolean subject) {
        // Bot talking
        if (subject) moy[character].setAnimation("talking", true);
        else {
            // Plays the one-shot clip named by the index stored in createChat, so reaction 2 gives
            // "reaction_happy", then queues idle after it.
            moy[character].spine.setAnimation("reaction_" + REACTION_NAMES[reaction[character]], false);
            moy[character].addIdle();
        }
    }
    private void onPlayerStart(boolean subject) {
        if (subject) g.pet.setAnimation("talking", true);
        else {
            g.pet.spine.setAnimation("reaction_" + REACTION_NAMES[reaction[PLAYER]], false);
            g.pet.addIdle();
        }
    }

    private void onAssetsLoaded() {
        // Zeroing the timers stops any chain left from an earlier visit.
        Arrays.fill(chatTimer, 0);
        Main.TARGET_MUSIC_VOL = 0.1f;
        moy[BOT_SUBJ].setIdle();
        moy[BOT_REACTION].setIdle();
        moy[BOT_SUBJ].resetClothes();
        moy[BOT_REACTION].resetClothes();
        g.pet.setIdle();
        g.pet.setShadowActive(true);
        // Half size, matching the two bots.
        g.pet.setSize(0.5f);
        createPossibleSubjects();
        // The scene opens with subjects on show and the bar in place at x 0.
        barVisible = true;
        barTween.setX(0);
    }

    @Override
    public void dispose() {
        Main.TARGET_MUSIC_VOL = Main.DEFAULT_MUSIC_VOLUME;
        // Sounds are stopped before clear, because AssetManager.clear disposes every loaded asset.
        for (int i = 0; i < talkingS.length; i++)
            talkingS[i].stop();
        manager.clear();
        // A later load rebuilds the bubbles in updateAssets.
        Arrays.fill(speechBubble, null);
        moy[0].disposeBotClothes();
        moy[1].disposeBotClothes();
    }

    @Override
    public void leave() { g.appTransition.start(Game.APP_TO_MAIN); }

    @Override
    public void draw() {
        b.begin();
        // The background is drawn opaque, with blending off.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        g.pet.draw(401, 228, delta);
        moy[0].draw(239, 345, delta);
        moy[1].draw(71, 227, delta);
        // x 0 gives offset 0 and x 1 gives -95, so the bar and its icons slide down together.
        float barOffset = -barTween.getX() * 95f;
        b.draw(barR, 0, barOffset);
        for (int i = 0; i < 5; i++) {
            // Icons at 0.55 scale sit on the same centres as subjBounds.
            m.drawTexture(choosingSubject ? subjectsR[possibleSubjects.get(i)] : reactionsR[i], 60 + i * 90.4f, 38 + barOffset, 5.5f/10);
        }
        for (SpineObject o : speechBubble) {
            if (!o.isComplete()) o.draw();
        }
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        b.end();
    }
}
