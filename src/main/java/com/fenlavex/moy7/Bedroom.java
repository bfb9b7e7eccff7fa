/*
 * Runs the bedroom scene of the main room. load builds textures, sounds and Spine objects from
 * files, update reads the shared touch state each frame and routes taps, and draw paints the
 * layers back to front. The sleep cycle runs through several methods: a tap calls toggleBlinds,
 * the window skeleton then fires a "close" or "open" event that calls setSleeping, and updateSleep
 * fades a dark overlay, raises the sleep stat and schedules dreams. While the chest-opening view
 * is active, update hands the frame to the chest alone. load must run before update or draw, and
 * dispose frees what load created.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.handlers.RoomHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.TutorialManager;

public class Bedroom extends RoomHandler {

    /**
     * Indices into TexturePath and into this room's row of mainRoom.interior, so their order must
     * match TexturePath.
     */
    public static final int WALL = 0, FLOOR = 1, BEDFRAME = 2, SHELF = 3, SHEET = 4;
    static final String Folder = "main_room/bedroom/";
    /**
     * Base paths. loadTexture appends the chosen variant number and ".png", so wall variant 3
     * gives "main_room/bedroom/wall/wall3.png".
     */
    public static String[] TexturePath = {Folder + "wall/wall", Folder + "floor/floor",
            Folder + "bedframe/frame", Folder + "shelf/shelf", Folder + "sheet/sheet"};
    public static final int[] Interior = {
            WALL, FLOOR, BEDFRAME, SHELF, SHEET
    };
    /**
     * Indices listed here get no slot in interiorT. It is empty, so every interior index has a
     * texture slot.
     */
    public static final int[] SpineInterior = {};

    SpineObject dream, bucket, window, dresser;
    TextureAtlas dreamA, bucketA, windowA, dresserA;
    /**
     * One slot per interior item that is not a Spine item, which is 5 slots while SpineInterior is
     * empty.
     */
    Texture[] interiorT = new Texture[Interior.length - SpineInterior.length];
    Texture bedT, puzzleT;
    Sound blindsS, drawerOpenS, drawerCloseS;
    Sound[] knockS = new Sound[3];

    /**
     * mainRoom must be set here because load uses its chest, pets and interior table.
     */
    public Bedroom(Game g, MainRoom mainRoom) {
        super(g);
        this.mainRoom = mainRoom;
        roomId = MainRoom.BEDROOM;
    }

    @Override
    public void load() {
        blindsS = Gdx.audio.newSound(Gdx.files.internal("main_room/bedroom/blinds.mp3"));
        drawerOpenS = Gdx.audio.newSound(Gdx.files.internal("main_room/bedroom/drawerOpen.mp3"));
        drawerCloseS = Gdx.audio.newSound(Gdx.files.internal("main_room/bedroom/drawerClose.mp3"));

        for (int i = 0; i < knockS.length; i++) {
            knockS[i] = Gdx.audio.newSound(Gdx.files.internal("main_room/bedroom/knock" + i + ".mp3"));
        }
        // Loads every interior item at its currently selected variant.
        for (int i = 0; i < Interior.length; i++) {
            loadTexture(i);
        }
        bedT = new Texture("main_room/bedroom/bed.png");
        bedT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        puzzleT = new Texture("main_room/bedroom/puzzle.png");
        puzzleT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        mainRoom.chest.load(2);

        // Init Bedroom Spines
        dreamA = new TextureAtlas(Folder + "dream/skeleton.atlas");
        SkeletonData dreamD = a.createSkeletonData(dreamA, Folder + "dream", 1f);
        dream = new SpineObject(g, dreamD);
        dream.setFlipX(true);
        dream.setPosition(233, 510);

        bucketA = new TextureAtlas(Folder + "bucket/skeleton.atlas");
        SkeletonData bucketD = a.createSkeletonData(bucketA, Folder + "bucket", 1f);
        bucket = new SpineObject(g, bucketD, "idle", 385, 150);

        dresserA = new TextureAtlas(Folder + "dresser/skeleton.atlas");
        SkeletonData dresserD = a.createSkeletonData(dresserA, Folder + "dresser", 1f);
        dresser = new SpineObject(g, dresserD, "idle0", 438, 198);
        // Drawer sounds come from events inside the dresser animation, not from the tap itself.
        dresser.setListener(new SpineListener.Adapter() {
            @Override
            public void onEvent(String event) {
                if (event.equals("open"))
                    g.playSound(drawerOpenS, 0.8f);
                else if (event.equals("close"))
                    g.playSound(drawerCloseS, 0.8f);
            }
        });

        windowA = new TextureAtlas(Folder + "window/skeleton.atlas");
        SkeletonData windowD = a.createSkeletonData(windowA, Folder + "window", 1f);
        window = new SpineObject(g, windowD, "Idle_open", 240, 355);
        window.setFlipX(true);
        // Sleep follows the window animation's events rather than the tap, so sleeping starts only
        // when the blinds animation emits "close" and ends when it emits "open".
        window.setListener(new SpineListener.Adapter() {
            @Override
            public void onEvent(String event) {
                if (event.equals("close"))
                    setSleeping(true);
                else if (event.equals("open"))
                    setSleeping(false);
            }
        });

        // Reset pets
        mainRoom.miniPet.setPosition(miniPetBounds.x, miniPetBounds.y - 50);
        mainRoom.miniPet.setSkin("Yellow_mini_Sleepy");
        mainRoom.miniPet.setFlipX(true);
        mainRoom.miniPet.setSize(1f);

        // The pet's y position is 419 - lvlSize*55*0.8. For lvlSize 1 this gives 375, so a larger
        // pet sits lower, and it is drawn at 0.8 of its level size.
        g.pet.spine.setPosition(208, 419 - (g.pet.lvlSize * 55 * 0.8f));
        g.pet.spine.setSize(g.pet.lvlSize * 0.8f);

        // Each entry into the room starts awake, with the blinds open and no overlay, whatever
        // state the room was left in.
        sleeping = false;
        blindsOpen = true;
        sleepAlpha = 0f;
    }

    @Override
    public void dispose() {
        for (int i = 0; i < interiorT.length; i++) {
            interiorT[i].dispose();
        }

        dresserA.dispose();
        bucketA.dispose();
        windowA.dispose();
        dreamA.dispose();
        puzzleT.dispose();
        bedT.dispose();

        blindsS.dispose();
        drawerOpenS.dispose();
        drawerCloseS.dispose();

        for (int i = 0; i < knockS.length; i++) {
            knockS[i].dispose();
        }

        mainRoom.chest.disposeChest();

        dresser = null;
        bucket = null;
        window = null;
    }

    @Override
    public void loadTexture(int index) {
        // Any texture already in the slot is disposed before it is replaced, so a variant can be
        // swapped at runtime without keeping the old texture alive.
        if (interiorT[getTextureId(index)] != null) interiorT[getTextureId(index)].dispose();
        interiorT[getTextureId(index)] = new Texture(TexturePath[index] + mainRoom.interior[roomId][index] + ".png");
        interiorT[getTextureId(index)].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Maps an interior index to its interiorT slot by counting the earlier indices that are not
     * Spine items. For SHELF (3) it counts 0, 1 and 2 and returns 3. An id past the end returns
     * the count of all non-Spine indices.
     */
    int getTextureId(int id) {
        int w = 0;
        for (int i = 0; i < Interior.length; i++) {
            if (i == id) break;
            if (!Tools.arrayContainsValue(SpineInterior, i)) w++;
        }
        return w;
    }

    /**
     * dreamT counts down the seconds to the next dream. miniPetSpecialT counts down to the mini
     * pet's next special animation and starts at 20 seconds.
     */
    float dreamT, miniPetSpecialT = 20;
    boolean sleeping, blindsOpen;
    /**
     * sleepAlpha is the overlay darkness. It rises toward 0.6 while the blinds are closed and
     * falls toward 0 while they are open.
     */
    float sleepAlpha;

    /**
     * Hit areas use the same 480x800 screen coordinates that draw uses.
     */
    Polygon drawerBounds = new Polygon(new float[]{480, 216, 480, 512, 395, 512, 398, 294});
    Circle toolBounds = new Circle(390, 192, 43);
    Polygon windowBounds = new Polygon(new float[]{0, 416, 80, 453, 75, 629, 0, 621});
    Polygon wallBounds = new Polygon(new float[]{0, 330, 98, 405, 112, 527, 310, 525, 322, 411,
            380, 405, 380, 526, 480, 530, 480, 800, 0, 800});
    Circle puzzleBounds = new Circle(115, 353, 43);
    Circle moyBounds = new Circle(205, 451, 60);
    Circle miniPetBounds = new Circle(82, 216, 40);

    @Override
    public void update() {
        delta = g.delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;

        // While the chest opening plays, nothing else updates and taps are ignored.
        if (mainRoom.chest.openChestActive()) {
            mainRoom.chest.update(delta);
            return;
        }

        // Update common objects
        dream.update(delta);
        updateSleep();
        updateMiniPet();
        updatePet();
        window.update(delta);
        bucket.update(delta);
        mainRoom.chest.update(delta);

        // Random events, the tutorial and the dresser pause while the pet sleeps.
        if (!sleeping) {
            mainRoom.updateRandomEvents();
            mainRoom.tutorialManager.update();
            dresser.update(delta);
        }

        // User input
        if (justTouched) {
            // The first matching branch wins, so the order sets priority. Awake, a tap on the
            // window or the pet closes the blinds. Asleep, any tap outside the pet's stat area
            // opens them, so no other item can be used while sleeping.
            if (!sleeping && (windowBounds.contains(x, y) || moyBounds.contains(x, y))) {
                toggleBlinds(false);
                mainRoom.tutorialManager.onPressedItem(TutorialManager.BEDROOM_WINDOW);
            } else if (sleeping && !g.pet.tappedStatBounds()) {
                toggleBlinds(true);
            } else if (miniPetBounds.contains(x, y)) {
                // A poke raises the special-animation timer to at least 3 seconds, so a special
                // animation cannot replace the poke at once. For example, 1.2 becomes 3.
                if ((miniPetSpecialT) < 3) miniPetSpecialT = 3;
                mainRoom.miniPet.setAnimation("poke_0" + MathUtils.random(1, 3), false);
                mainRoom.miniPet.addAnimation("Idle_01", true);
            } else if (toolBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                mainRoom.tutorialManager.onPressedItem(TutorialManager.BEDROOM_SETTINGS);
                g.openShop();
            } else if (drawerBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                mainRoom.tutorialManager.onPressedItem(TutorialManager.BEDROOM_DRESSER);
                g.appToLoad = g.closet;
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (mainRoom.chest.isChestActive() && mainRoom.chest.bounds.contains(x, y)) {
                mainRoom.chest.open();
            } else if (puzzleBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                g.appToLoad = g.appLoader;
                g.appLoader.setCategory(AppLoader.CATEGORY.PUZZLE);
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (wallBounds.contains(x, y) && !g.levelBounds.contains(x, y)) {
                g.playSound(knockS[MathUtils.random(knockS.length - 1)]);
            }
        }
    }

    private void updatePet() {
        g.pet.spine.update(delta);
        // A sleeping pet keeps playing its animation but stops following the touch point.
        if (sleeping) return;
        g.pet.lookTowardPointOrRandom(g.x, g.y);
    }

    /**
     * Centres the texture horizontally on x, with its bottom edge at y. A texture 200 px wide at
     * scale 0.9 and x 208 spans 118 to 298.
     */
    void drawTexture(int index, float x, float y, float scale) {
        Texture t = interiorT[getTextureId(index)];
        float w = t.getWidth(), h = t.getHeight();
        b.draw(t, x - ((scale * w) / 2), y, (scale * w), (scale * h));
    }

    @Override
    public void draw() {
        // The wall is the opaque bottom layer, so it is drawn without blending, and blending is
        // turned back on for the layers with transparency.
        b.disableBlending();
        b.draw(interiorT[getTextureId(WALL)], 0, 300);
        b.enableBlending();
        b.draw(interiorT[getTextureId(FLOOR)], 0, 0);

        // The dresser is placed at 445,137 every frame, which replaces the 438,198 given at load.
        dresser.setPosition(445, 137);
        dresser.draw();
        window.draw();

        // Shelf variant 5, and bed frame variants 2 and 4, use their own placement or scale. The
        // other variants share one.
        if (mainRoom.interior[roomId][SHELF] == 5) {
            drawTexture(SHELF, 255, 547, 0.8f);
        } else {
            drawTexture(SHELF, 245, 577, 0.9f);
        }

        if (mainRoom.interior[roomId][BEDFRAME] == 2 || mainRoom.interior[roomId][BEDFRAME] == 4) {
            drawTexture(BEDFRAME, 208, 344, 0.9f);
        } else {
            drawTexture(BEDFRAME, 208, 344, 0.85f);
        }

        // Draw order gives depth: the bed, then the pet, then the sheet over the pet.
        b.draw(bedT, 30, 177, bedT.getWidth() * 0.9f, bedT.getHeight() * 0.9f);
        g.pet.draw();
        drawTexture(SHEET, 208, 229, 0.9f);

        b.draw(puzzleT, 73, 318);
        g.drawName();

        mainRoom.chest.draw();

        mainRoom.miniPet.draw();
        bucket.draw();
        mainRoom.tutorialManager.draw();

        if (mainRoom.event.active()) mainRoom.event.render(delta);

        if (sleepAlpha > 0) {
            // The overlay alpha is capped at 0.6, and the colour is reset afterwards so later
            // draws are not tinted.
            b.setColor(1, 1, 1, MathUtils.clamp(sleepAlpha, 0, 0.6f));
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(1, 1, 1, 1);
        }

        // The dream is drawn after the overlay, so the dark overlay does not cover it.
        if (dream.active()) dream.render(delta);
    }

    private void updateMiniPet() {
        mainRoom.miniPet.update(delta);
        // The timer is frozen while sleeping, but a value already at or below zero still triggers
        // a special animation.
        if (!sleeping) miniPetSpecialT -= delta;
        if (miniPetSpecialT <= 0) {
            miniPetSpecialT = MathUtils.random(25, 45);
            mainRoom.miniPet.setAnimation(ANIMS[MathUtils.random(ANIMS.length - 1)], false);
            mainRoom.miniPet.addAnimation("Idle_01", true);
        }
    }

    String[] ANIMS = new String[]{"Singing_01", "Sleepy_1", "Sleepy_sit_01", "Whistling", "Rocking_horse"};

    void updateSleep() {
        // The fade moves by delta/2 per frame, so 0 to 0.6 takes about 1.2 seconds. The last step
        // can overshoot above 0.6 or below 0; draw clamps the first case and skips the second.
        if (!blindsOpen && sleepAlpha < 0.6f) sleepAlpha += delta / 2f;
        if (blindsOpen && sleepAlpha > 0) sleepAlpha -= delta / 2f;
        if (sleeping) {
            // Sleep rises by 0.04 per second of sleep, which is 2.4 per minute.
            g.stats.modifyStat(Stats.SLEEP, delta * 0.04f);
            // The countdown pauses while a dream plays, so the gap to the next dream counts from
            // the end of the current one.
            if (!dream.active()) dreamT -= delta;
            if (dreamT <= 0) onStartDreaming();
        }
    }

    void onStartDreaming() {
        // random(4) is inclusive, so one of dream0 to dream4 is chosen.
        dream.setAnimation("dream" + MathUtils.random(4), false);
        dreamT = MathUtils.random(5f, 10f);
    }

    public void toggleBlinds(boolean open) {
        // Taps during the Open or Close animation are ignored, so blindsOpen cannot change
        // mid-animation and the blinds sound does not repeat.
        if (window.isAnimationActive("Open") || window.isAnimationActive("Close"))
            return;

        g.playSound(blindsS);
        blindsOpen = open;
        if (open) {
            window.setAnimation("Open", false);
            window.addAnimation("Idle_open", true);
        } else {
            window.setAnimation("Close", false);
            window.addAnimation("Idle_closed", true);
        }
    }

    public void setSleeping(boolean s) {
        sleeping = s;
        if (s) {
            mainRoom.miniPet.setAnimation("Sleeping_Start", false);
            mainRoom.miniPet.addAnimation("Sleeping", true);
            // The first dream comes 2 to 5 seconds after falling asleep. Later dreams come 5 to 10
            // seconds apart.
            dreamT = MathUtils.random(2f, 5f);
            g.pet.spine.setAnimation("sleep_idle", true);
        } else {
            mainRoom.miniPet.setAnimation("Sleeping_End", false);
            mainRoom.miniPet.addAnimation("Idle_01", true);
            // Waking resets the dream, stopping any dream in progress.
            dream.reset();
            g.pet.setIdle();
        }
    }

}
