/*
 * Runs the game room scene: load builds its textures, sounds and Spine objects, dispose frees
 * them, and each frame update reads touch input and sends a tap to the first matching hit area,
 * which opens the shop, the arcade app, the mine shaft or the town, starts voice recording, or
 * plays a knock sound. draw paints the room back to front, ending with the pet, the mic, the
 * tutorial and any active event. A VoiceListener switches mic and pet animations through recording
 * and playback; the recorder and mic are only built when the reported API level is not 21. The
 * mine shaft cooldown, in seconds, is counted down by updateAlways and elapseTime, stored by
 * saveData and read by loadData, which the constructor calls before any load.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.handlers.RoomHandler;
import com.fenlavex.interfaces.VoiceListener;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.TutorialManager;
import com.fenlavex.utils.VoiceRecorder;

public class GameRoom extends RoomHandler {

    static final String Folder = "main_room/gameroom/";
    /**
     * Prefix for preference keys, so the cooldown is stored as "GameRoom_mineShaftCooldown".
     */
    static final String SavePrep = "GameRoom_";
    public static String[] TexturePath = new String[]{Folder + "wall/wall", Folder + "floor/floor", Folder + "window/window", Folder + "sofa/sofa"};

    public static final int[] Interior = new int[]{0,1,2,3};
    /**
     * Interior indexes listed here get no slot in interiorT; with this empty array, every index
     * keeps its own slot.
     */
    public static final int[] SpineInterior = new int[]{};

    public static final int WALL = 0;
    public static final int FLOOR = 1;
    public static final int WINDOW = 2;
    public static final int SOFA = 3;

    /**
     * Four minus zero, so four texture slots.
     */
    Texture[] interiorT = new Texture[Interior.length-SpineInterior.length];
    Sound knockGlassS;
    Sound[] knockS = new Sound[3];

    TextureAtlas arcadeA, sawA, micA;
    Texture doorwayT;
    Texture holeT;

    SpineObject arcade, saw, mic;

    /**
     * Seconds until the mini pet plays a random animation; the first one comes after 20 seconds.
     */
    float miniPetSpecialT = 20;
    Circle holeBounds = new Circle(160f*0.45f, 170f, 60f);
    public boolean micActive;
    Circle micBounds = new Circle(367f,222f,35f);
    Polygon arcadeBounds = new Polygon(new float[]{6,289f, 103,276, 153,290, 163,323, 126,338, 108,418, 7,439});
    Rectangle toolBounds = new Rectangle(16f,446f,73f,156f);
    Circle miniPetBounds = new Circle(193f,434f,32f);
    Polygon sofaBounds = new Polygon(new float[]{114,346, 364,342, 358,482, 109,478});
    Polygon windowBounds = new Polygon(new float[]{151,497, 317,497, 322,682, 153,680});
    Polygon moyTownBounds = new Polygon(new float[]{480,283+0, 480,545, 397,572, 393,358});

    public boolean mineShaftAvailable;
    static final int MINESHAFT_COOLDOWN = 12*60*60;
    /**
     * Remaining seconds; the mine shaft opens once this drops below zero while updateAlways runs.
     */
    float mineShaftCooldown;

    String[] ANIMS = new String[]{"Singing_01", "throwing_wrench", "Whistling"};

    VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void startRecording() {
            mic.setAnimation("rec", true);
            micActive = true;
        }

        @Override
        public void failedToRecord() {
            // After a failed start the microphone permission is requested, and
            // onMicPermissionGranted then starts recording again.
            communicator.requestPermission(Main.PERM_MICROPHONE);

            micActive = false;
            g.pet.setIdle();
            mic.setAnimation("idle", true);
            Main.TARGET_MUSIC_VOL = Main.DEFAULT_MUSIC_VOLUME;
        }

        @Override
        public void startPlayback() {
            // Animations change only while the game room is on screen with no app open and no
            // transition running.
            if (g.app == null && (g.mainRoom.activeRoom == g.mainRoom.gameRoom && !g.appTransition.active())) {
                mic.setAnimation("play", true);
                g.pet.setAnimation("talking", true);
            }
        }

        @Override
        public void finished() {
            // Under the same guard; if it fails, micActive stays true and the music volume is not
            // restored.
            if (g.app == null && (g.mainRoom.activeRoom == g.mainRoom.gameRoom && !g.appTransition.active())) {
                micActive = false;
                Main.TARGET_MUSIC_VOL = Main.DEFAULT_MUSIC_VOLUME;
                mic.setAnimation("idle", true);
                g.pet.setIdle();
            }
        }
    };
    VoiceRecorder voiceRecorder;

    public GameRoom(Game game, MainRoom mainRoom) {
        super(game);
        this.mainRoom = mainRoom;
        roomId = MainRoom.GAMEROOM;

        // On API 21 no recorder exists, and mic is never created in load.
        if (communicator.getAPI() != 21) {
            voiceRecorder = new VoiceRecorder(game);
            voiceRecorder.setListener(voiceListener);
        }

        // Reads the cooldown with a default of 0; since 0 is not below zero, a fresh save opens
        // the mine shaft on the first updateAlways with a positive delta.
        loadData();
    }

    public void onMicPermissionGranted() {
        if (communicator.getAPI() == 21) return;

        voiceRecorder.start();
    }

    @Override
    public void load() {

        knockGlassS = Gdx.audio.newSound(Gdx.files.internal(Folder + "knockGlass.mp3"));

        for (int i = 0; i < knockS.length; i++) {
            knockS[i] = Gdx.audio.newSound(Gdx.files.internal("main_room/bedroom/knock" + i + ".mp3"));
        }

        for (int i = 0; i < Interior.length; i++) {
            loadTexture(i);
        }

        String name = "hole.png";
        // The texture is picked once per load, so it stays the lid until the next load even after
        // the shaft opens.
        if (!mineShaftAvailable) name = "lid.png";
        holeT = new Texture(Folder + name);
        holeT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        doorwayT = new Texture(Folder + "doorway.png");
        doorwayT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        sawA = new TextureAtlas(Folder + "saw/skeleton.atlas");
        SkeletonData sawData = a.createSkeletonData(sawA, Folder + "saw", 1f);
        saw = new SpineObject(g, sawData, "idle", 50f, 520f);
        saw.setFlipX(true);

        arcadeA = new TextureAtlas(Folder + "arcade/skeleton.atlas");
        SkeletonData arcadeData = a.createSkeletonData(arcadeA, Folder + "arcade", 1f);
        arcade = new SpineObject(g, arcadeData, "idle", 87f, 285f);

        if (communicator.getAPI() != 21) {
            micA = new TextureAtlas(Folder + "mic/skeleton.atlas");
            SkeletonData data = a.createSkeletonData(micA, Folder + "mic", 1f);
            mic = new SpineObject(g, data,"idle", 370f, 180f);
            mic.setSize(.7f);
        }

        // Puts the mini pet 40 units below the centre of its touch circle, at (193, 394).
        mainRoom.miniPet.setPosition(miniPetBounds.x, miniPetBounds.y-40f);
        mainRoom.miniPet.setSkin("Blue_mini_builder");
        mainRoom.miniPet.setFlipX(true);
        mainRoom.miniPet.setSize(.8f);
    }

    @Override
    public void dispose() {

        for (int i = 0; i < knockS.length; i++) {
            knockS[i].dispose();
        }

        for (int i = 0; i < interiorT.length; i++) {
            interiorT[i].dispose();
        }

        knockGlassS.dispose();

        sawA.dispose();
        arcadeA.dispose();
        holeT.dispose();
        doorwayT.dispose();

        if (communicator.getAPI() != 21) {
            micA.dispose();
            voiceRecorder.stopRecording();
        }

        mic = null;
        saw = null;
        arcade = null;
        micActive = false;
        Main.TARGET_MUSIC_VOL = Main.DEFAULT_MUSIC_VOLUME;
    }

    @Override
    public void loadTexture(int ids) {
        // Frees the texture already in this slot, so changing an interior item does not leave the
        // old texture loaded.
        if (interiorT[getTextureId(ids)] != null) interiorT[getTextureId(ids)].dispose();
        // The file is the item's base path plus the variant stored in mainRoom.interior, such as
        // "main_room/gameroom/sofa/sofa" plus the variant plus ".png".
        interiorT[getTextureId(ids)] = new Texture(TexturePath[ids] + mainRoom.interior[roomId][ids] + ".png");
        interiorT[getTextureId(ids)].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    // index into interiorT, skipping interior items drawn as spine objects
    int getTextureId(int f) {
        // Counts the non-Spine items before f; with SpineInterior {1} and f = 3, items 0 and 2
        // count, giving 2, while with the current empty array it returns f itself.
        int r = 0;
        for (int i = 0; i < Interior.length; i++) {
            if (i == f) return r;
            if (!Tools.arrayContainsValue(SpineInterior, i)) r++;
        }

        return r;
    }

    @Override
    public void update() {
        // Copies this frame's delta and touch state into the room's own fields before anything
        // reads them.
        delta = g.delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;

        mainRoom.tutorialManager.update();
        updateMicrophone();
        mainRoom.updateRandomEvents();

        updateMiniPet();
        updatePet();

        arcade.update(delta);
        saw.update(delta);

        if (justTouched) {
            // Only the first area that contains the tap reacts, so an overlap goes to the earlier
            // test.
            if (miniPetBounds.contains(x, y)) {
                // Keeps the random animation timer at 3 seconds or more, so it does not cut off
                // the poke animation at once.
                if (miniPetSpecialT < 3f) miniPetSpecialT = 3f;
                mainRoom.miniPet.setAnimation("poke_0" + MathUtils.random(1,3), false);
                mainRoom.miniPet.addAnimation("Idle_01", true);
            } else if (toolBounds.contains(x,y)) {
                g.playSound(a.softPressS);
                g.openShop();
                mainRoom.tutorialManager.onPressedItem(TutorialManager.GAMEROOM_SETTINGS);
            } else if (arcadeBounds.contains(x,y)) {
                mainRoom.tutorialManager.onPressedItem(TutorialManager.GAMEROOM_ARCADE);
                g.playSound(a.softPressS);
                g.appToLoad = g.appLoader;
                g.appLoader.setCategory(AppLoader.CATEGORY.CASUAL);
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (mineShaftAvailable && holeBounds.contains(x,y)) {
                g.playSound(a.softPressS);
                mainRoom.tutorialManager.onPressedItem(TutorialManager.GAMEROOM_HOLE);
                g.appToLoad = g.mineShaft;
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (moyTownBounds.contains(x,y)) {
                g.playSound(a.softPressS);
                mainRoom.tutorialManager.onPressedItem(TutorialManager.GAMEROOM_TOWN);
                g.appToLoad = g.town;
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (communicator.getAPI() != 21 && micBounds.contains(x,y) && !micActive) {
                voiceRecorder.start();
            } else if (windowBounds.contains(x,y)) {
                g.playSound(knockGlassS);
            } else if (sofaBounds.contains(x,y) || g.pet.tappedStatBounds() || Pet.BOUNDS.contains(x,y) || g.levelBounds.contains(x,y)) {

            } else {
                // random(2) gives an index from 0 to 2, one of the three knock sounds.
                g.playSound(knockS[MathUtils.random(knockS.length-1)]);
            }
        }

    }

    public void updateAlways() {
        // The countdown runs only while the shaft is closed; once it drops below zero the room
        // marks it available and tells the mine shaft once.
        if (!mineShaftAvailable) {
            mineShaftCooldown -= g.delta;
            if (mineShaftCooldown < 0) {
                mineShaftAvailable = true;
                g.mineShaft.setAvailable();
            }
        }
    }

    private void updateMicrophone() {
        if (communicator.getAPI() == 21) return;
        mic.update(delta);
        voiceRecorder.update(delta);
    }

    private void updatePet() {
        g.pet.spine.update(delta);
        // The pet's room interaction pauses while the mic is recording or playing.
        if (!micActive) g.pet.updateRoomInteraction();
    }

    void drawTexture(int i, float x, float y) {
        Texture tex = interiorT[getTextureId(i)];
        float width = tex.getWidth();
        // Centres the texture on x, so a 200-wide texture at x = 240 starts at 140.
        b.draw(tex, x-width/2, y);
    }

    @Override
    public void draw() {

        // The wall is drawn with blending off, and blending is turned back on before the floor so
        // later sprites with transparency blend.
        b.disableBlending();
        b.draw(interiorT[getTextureId(WALL)],0,300f);
        b.enableBlending();
        b.draw(interiorT[getTextureId(FLOOR)],0f,0f);

        b.draw(holeT, 20f, 150f);

        b.draw(doorwayT, 394f, 276f);

        drawTexture(WINDOW, 240f, 476f);
        drawTexture(SOFA, 240f, 335f);

        mainRoom.miniPet.draw();
        saw.draw();
        arcade.draw();
        g.pet.draw();
        g.drawName();
        if (communicator.getAPI() != 21) mic.draw();

        mainRoom.tutorialManager.draw();

        if (mainRoom.event.active()) {
            mainRoom.event.render(delta);
        }
    }

    private void updateMiniPet() {
        mainRoom.miniPet.update(delta);
        miniPetSpecialT -= delta;
        if (miniPetSpecialT <= 0) {
            // The next random animation comes 25 to 45 seconds later.
            miniPetSpecialT = MathUtils.random(25,45);
            mainRoom.miniPet.setAnimation(ANIMS[MathUtils.random(ANIMS.length-1)], false);
            mainRoom.miniPet.addAnimation("Idle_01", true);
        }
    }

    public void elapseTime(int minutes) {
        // Converts to seconds, so 90 minutes takes 5400 off; the next updateAlways call opens the
        // shaft if this takes the value below zero.
        mineShaftCooldown -= minutes*60;
    }

    public void saveData() {
        prefs.putFloat(SavePrep+"mineShaftCooldown",mineShaftCooldown);
    }

    public void loadData() {
        mineShaftCooldown = prefs.getFloat(SavePrep+"mineShaftCooldown", 0);
    }

}
