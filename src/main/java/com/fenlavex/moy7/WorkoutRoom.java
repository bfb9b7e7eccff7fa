/*
 * Runs the workout room scene: load builds the room's textures, Spine skeletons, sound and a
 * polygon batch; update advances animations, the pet's jump physics and timers, and dispatches
 * taps; draw paints the layers back to front. Flat interior items live in interiorT through
 * getTextureId, while the rope item is a skinned skeleton, both chosen by
 * mainRoom.interior[roomId]. A lottery tent opens once a cooldown runs out, counted down by
 * updateAlways and elapseTime and persisted through saveData and loadData. load must run before
 * update or draw, since those dereference the objects it creates.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.handlers.RoomHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.TutorialManager;

public class WorkoutRoom extends RoomHandler{
    //Texture atlas variables
    TextureAtlas brickA, tentA, ropeA, muckleA;
    //Animation variables
    SpineObject  tent, rope, muckle, brick;
    Texture toyCarT;

    //Room textures
    Texture[] interiorT = new Texture[Interior.length - SpineInterior.length];

    //Animations
    String[] ANIMS = new String[]{"Singing_01", "archer_shoot", "Whistling"};

    //Bounds
    Rectangle tentBounds = new Rectangle(33, 438, 160, 160);
    Circle  toolBounds = new Circle(418, 224, 45), miniPetBounds = new Circle(52, 219, 45), toyCarBounds = new Circle(55, 431, 41);
    /**
     * Tap areas tested against the touch x and y in update; the polygon's floats are x,y vertex
     * pairs.
     */
    Polygon doorBounds = new Polygon(new float[]{368, 425, 365, 542, 405, 563, 464, 545, 452, 400});

    PolygonSpriteBatch polyBatch;

    /**
     * Jump state: velY is the upward speed and posY the height added to the pet's base y of 192;
     * load resets both to 0.
     */
    float velY, posY;
    boolean jumping;
    boolean drawRopeBehind;
    /**
     * Seconds until the mini pet's next special animation; the first comes after 20, later ones
     * after 25 to 45.
     */
    float miniPetSpecialT = 20;

    /**
     * Countdown until the creature's next appearance, so the first one comes 6 seconds in.
     */
    public float muckleT = 6;

    // Lottery
    // The cooldown data
    final static int LOTTERY_COOLDOWN = 60 * 60 * 24;
    // How much time till you can use it again
    float lotteryCooldown;
    // How long the tent has till it appears unavailable
    public float tentUnavailableT;
    // If the lottery is available to be used
    public boolean lotteryAvailable;
    // If lottery availability has been seen by the user
    boolean seenLotteryAvailable;
    // If we came from the tent
    public boolean cameFromTent;

    // Prefs
    static final String SavePrep = "workoutRoom_";

    Sound tentS;

    // Room constants
    final static String Folder = "main_room/workout/";

    final public static int DECORATION = 0, BACKGROUND = 1, ROPE = 2;
    public static String[] TexturePath = new String[]{Folder + "decoration/decoration", Folder + "background/background", "spine"};
    final public static int[] Interior = new int[]{DECORATION, BACKGROUND, ROPE},
            SpineInterior = new int[]{ROPE};
    // \Room constants

    public WorkoutRoom(Game game, MainRoom m){
        super(game);
        mainRoom = m;
        //For determining different extras for each room
        roomId = MainRoom.WORKOUTROOM;
    }

    @Override
    public void load(){
        tentS = Gdx.audio.newSound(Gdx.files.internal(Folder + "tent.mp3"));

        // Also creates the rope skeleton on the ROPE pass, because rope is still null here.
        for (int i = 0; i < Interior.length; i++)
            loadTexture(i);

        toyCarT = new Texture(Folder + "toycar.png");
        toyCarT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //Brick
        brickA = new TextureAtlas(Folder + "brick/skeleton.atlas");
        SkeletonData data = a.createSkeletonData(brickA, Folder + "brick", 1f);
        brick = new SpineObject(g, data, "idle0", 421, 198);
        brick.setSize(0.8f);

        //Tent
        tentA = new TextureAtlas(Folder + "tent/skeleton.atlas");
        data = a.createSkeletonData(tentA, Folder + "tent", 1f);
        tent = new SpineObject(g, data);
        tent.setPosition(114, 440);
        tent.setSize(0.8f);
        // Plays the tent sound when the animation fires its sound event, keeping audio in step
        // with the clip.
        tent.setListener(new SpineListener.Adapter(){
            @Override
            public void onEvent(String eventName) {
                if (eventName.equals("sound"))
                    g.playSound(tentS);
            }
        });
        // Runs after the listener is attached, so an open clip started here still triggers its
        // sound event.
        setTentAnimation();

        mainRoom.chest.load(4);
       
        muckleA = new TextureAtlas("mucklor/creature2/skeleton.atlas");
        data = a.createSkeletonData(muckleA, "mucklor/creature2", 0.7f);
        muckle = new SpineObject(g, data);

        g.pet.spine.setPosition(240, 192);
        velY = 0;
        posY = 0;
        jumping = false;

        polyBatch = new PolygonSpriteBatch();
        // Gives the polygon batch, used by the tent and rope, a 480 by 800 coordinate space.
        polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800); 

        mainRoom.miniPet.setPosition(miniPetBounds.x, miniPetBounds.y - 40);
        mainRoom.miniPet.setSkin("Magenta_mini_archer");
        mainRoom.miniPet.setFlipX(true);
        mainRoom.miniPet.setSize(0.8f);
    }

    /**
     * The first time the lottery is seen available, plays open then loops Idle_Open, and blocks
     * tent taps for the open clip's length through tentUnavailableT; later it loops Idle_Open
     * directly. When unavailable after returning from the tent, it plays close before Idle_Closed
     * and clears cameFromTent so that close plays once.
     */
    private void setTentAnimation() {
        if (lotteryAvailable){
            if (!seenLotteryAvailable){
                tent.setAnimation("open", false);
                tent.addAnimation("Idle_Open", true);
                tentUnavailableT = tent.getAnimationDuration("open");
                seenLotteryAvailable = true;
            }
            else tent.setAnimation("Idle_Open", true);
        }
        else if (cameFromTent){
            cameFromTent = false;
            tent.setAnimation("close", true);
            tent.addAnimation("Idle_Closed", true);
        } else tent.setAnimation("Idle_Closed", true);
    }

    @Override
    public void dispose(){
        for (int i = 0; i < interiorT.length; i++)
            interiorT[i].dispose();
        brickA.dispose();
        tentA.dispose();
        ropeA.dispose();
        muckleA.dispose();

        toyCarT.dispose();
        polyBatch.dispose();
        tentS.dispose();
        mainRoom.chest.disposeChest();

        // With rope null, the next loadTexture(ROPE) builds a fresh skeleton instead of reskinning
        // a disposed one.
        brick = null;
        tent = rope = null;
    }

    //Load
    @Override
    public void loadTexture(int i){ 
        // Flat items dispose any existing texture before replacing it, so reloading after an
        // interior change keeps one texture per slot; variant 2 of BACKGROUND loads
        // main_room/workout/background/background2.png.
        if (i != ROPE){
            if (interiorT[getTextureId(i)] != null) interiorT[getTextureId(i)].dispose();
            interiorT[getTextureId(i)] = new Texture(TexturePath[i]  + mainRoom.interior[roomId][i] + ".png");
            interiorT[getTextureId(i)].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } else {
            // The interior value picks the skin by position, so 0 selects 1_bird and 5 selects
            // 6_pot; later changes only reskin the existing skeleton.
            String[] names = new String[]{"1_bird", "2_owl", "3_drone", "4_mushroom", "5_totem", "6_pot"};
            String skinName = names[mainRoom.interior[roomId][i]];
            if (rope != null)
                rope.setSkin(skinName);
            else {
                // Load the skeleton
                ropeA = new TextureAtlas(Folder + "rope/skeleton.atlas");
                SkeletonData data = a.createSkeletonData(ropeA, Folder + "rope", 1f);
                rope = new SpineObject(g, data, "idle", 240, 230);
                rope.setSkin(skinName);

                // Set its interaction listener
                rope.setListener(new SpineListener.Adapter(){
                    @Override
                    public void onEvent(String eventName) {
                        if (eventName.equals("infront"))
                            drawRopeBehind = false;
                        else if (eventName.equals("behind"))
                            drawRopeBehind = true;
                    }
                });
            }
        }
    }

    //Index into interiorT, skipping the interior items that are drawn as spine objects
    int getTextureId(int i){
        // Counts the flat items before i, skipping those in SpineInterior: DECORATION gives 0 and
        // BACKGROUND gives 1.
        int textureId = 0;
        for (int j = 0; j < Interior.length; j++){
            if (j != i){
                if (!Tools.arrayContainsValue(SpineInterior, j)) textureId += 1;
                continue;
            }
            return textureId;
        }
        return textureId;
    }

    //Update
    @Override
    public void update(){
        // Copies frame time and touch state into fields so the helper methods all read the same
        // snapshot.
        delta = g.delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;

        // While a chest is being opened it takes over the frame: only the chest updates and taps
        // are ignored.
        if (mainRoom.chest.openChestActive()){
            mainRoom.chest.update(delta);
        } else {
            if (tentUnavailableT > 0)
                tentUnavailableT -= delta;
            mainRoom.tutorialManager.update();

            mainRoom.updateRandomEvents();
            mainRoom.chest.update(delta);

            updateMiniPet();
            updatePet();
            updateJump();
            tent.update(delta);
            brick.update(delta);
            rope.update(delta);
            muckle.update(delta);
            updateMuckle();

            // Only the first matching area acts; a tap that hits none of them, outside the stat
            // and level areas, makes the pet jump.
            if (justTouched){
                if (miniPetBounds.contains(x, y)){
                    // Keeps at least 3 seconds before the next special animation, so it does not
                    // cut the poke short.
                    if (miniPetSpecialT < 3) 
                        miniPetSpecialT = 3;
                    mainRoom.miniPet.setAnimation("poke_0" + 
                    MathUtils.random(1, 3), false);
                    mainRoom.miniPet.addAnimation("Idle_01", true);
                } else if (doorBounds.contains(x, y)){
                    g.playSound(a.openDoorS);
                    mainRoom.tutorialManager.onPressedItem(TutorialManager.WORKOUT_GYM);
                    g.appToLoad = g.gym;
                    g.appTransition.start(Game.MAIN_TO_APP);
                }
                else if (toolBounds.contains(x, y)){
                    g.playSound(a.softPressS);
                    g.openShop();
                    mainRoom.tutorialManager.onPressedItem(TutorialManager.WORKOUTROOM_SETTINGS);
                }
                else if (toyCarBounds.contains(x, y)){
                    g.playSound(a.softPressS);
                    g.appToLoad = g.appLoader;
                    g.appLoader.setCategory(AppLoader.CATEGORY.VEHICLE);
                    g.appTransition.start(Game.MAIN_TO_APP);
                }
                else if (tentBounds.contains(x, y) && tentUnavailableT <= 0){
                    if (lotteryAvailable){
                        g.playSound(a.softPressS);
                        mainRoom.tutorialManager.onPressedItem(TutorialManager.WORKOUTROOM_TENT);
                        g.appToLoad = g.insideTent;
                        g.appTransition.start(Game.MAIN_TO_APP);
                    }
                }
                else if (mainRoom.chest.isChestActive() && mainRoom.chest.bounds.contains(x, y))
                    mainRoom.chest.open();
                else if (!(g.pet.tappedStatBounds() || g.levelBounds.contains(x, y)))
                    jump();
            }
        }
    }

    private void updateMuckle() {
        // When the countdown passes zero, the creature restarts its peak clip once, flipped, at
        // 155,460, then waits a random 15 to 30 seconds.
        muckleT -= delta;
        if (muckleT < 0){
            muckle.reset();
            muckle.setAnimation("peak", false);
            muckle.setFlipX(true);
            muckle.setPosition(155 , 460);
            muckleT = MathUtils.random(15f, 30f);
        }
    }

    public void updateAlways() {
        // Counts the cooldown down by frame time and latches availability once it drops below
        // zero; counting stops after that.
        if (lotteryAvailable) return;
        lotteryCooldown -= g.delta;
        if (lotteryCooldown < 0) lotteryAvailable = true;
    }

    void updateJump(){
        // Gravity of 720 per second squared against a launch speed of 350 gives a peak height of
        // about 85 (350² / 1440) after about 0.49 seconds.
        velY -= 720 * delta;
        // On the ground the velocity keeps falling, but posY only changes while rising or
        // airborne, so the pet stays put.
        if (velY > 0 || posY > 0)
            posY += delta * velY;

        // Landing clamps the height and clears jumping, which lets jump start the next one.
        if (posY < 0){
            posY = 0;
            jumping = false;
        }
        // Fitness rises by 0.08 per second spent above height 5, so one full jump of about 0.97
        // seconds adds a little under 0.08.
        if (posY > 5){
            g.stats.modifyStat(Stats.FITNESS, 0.08f * delta);
        }
        // The shadow fades linearly with height: posY 30 gives alpha 0.5, and 60 or more gives 0.
        g.pet.setShadowAlpha(posY >= 60? 0 : 1 - posY / 60);


        // The isAnimationActive check starts the swing once per rise instead of restarting it
        // every frame above 10.
        if (posY > 10 && !rope.isAnimationActive("swing")){
            rope.setAnimation("swing", false);
            rope.addAnimation("idle", true);
        }
    }

    private void jump() {
        // Mid-air taps are ignored, so velocity is not reset before landing.
        if (jumping) return;
        jumping = true;
        velY = 350;
        // A 25% chance adds a random jump sound at half volume and the mouth variant of the
        // animation.
        if (MathUtils.randomBoolean(0.25f)) {
            g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.5f);
            g.pet.setAnimation("jump_mouth", 4, false);
        } else g.pet.setAnimation("jump", 4, false);
        g.pet.addIdle();
    }

    private void updatePet() {
        g.pet.spine.update(delta);
        g.pet.lookTowardPointOrRandom(x, y);

        // update calls this before updateJump, so the position uses the height from the previous
        // frame.
        if (jumping)
            g.pet.spine.setPosition(240, 192 + posY);
    }

    //Draw helper method
    void drawTexture(int i, float x, float y){
        Texture texture = interiorT[getTextureId(i)];
        // Centres the texture horizontally on x; y is its bottom edge.
        float textureX = x - texture.getWidth() / 2f;

        b.draw(texture, textureX, y);
    }

    //Draw
    @Override
    public void draw() {
        // The background is the opaque bottom layer, so it is drawn without blending; blending is
        // back on for every layer above it.
        b.disableBlending();
        //Background
        drawTexture(BACKGROUND, 240, 0);
        b.enableBlending();

        //Muckle
        if (muckle.active()) muckle.draw();
        tent.draw(b, polyBatch);
        //Toy car
        b.draw(toyCarT, 16, 398);

        //Decoration
        drawTexture(DECORATION, 286, 376);

        mainRoom.chest.draw();

        brick.draw();

        // The rope is drawn before the pet when drawRopeBehind is set and after it otherwise, so
        // it is drawn once each frame either way.
        boolean rendered = false;
        if (drawRopeBehind) {
            rope.draw(b, polyBatch);
            rendered = true;
        }

        //Pet
        g.pet.draw();
        g.drawName();

        if (!(drawRopeBehind || rendered))
            rope.draw(b, polyBatch);
        
        mainRoom.tutorialManager.draw();
        mainRoom.miniPet.draw();

        if (mainRoom.event.active()) 
            mainRoom.event.render(delta);
    }

    private void updateMiniPet() {
        mainRoom.miniPet.update(delta);

        if ((miniPetSpecialT -= delta) <= 0){
            // Integer seconds from 25 to 45, both inclusive.
            miniPetSpecialT = MathUtils.random(25, 45);
            mainRoom.miniPet.setAnimation(ANIMS[MathUtils.random(ANIMS.length - 1)], false);
            mainRoom.miniPet.addAnimation("Idle_01", true);
        }
    }

    public void elapseTime(int minutes) {
        // Converts minutes to seconds, so 30 minutes removes 1800 from the cooldown; updateAlways
        // then turns a negative value into availability.
        lotteryCooldown -= 60 * minutes;
    }

    //Save / load
    public void saveData(){
        // Only the cooldown is stored; updateAlways rebuilds lotteryAvailable from it.
        prefs.putFloat(SavePrep + "lotteryCooldown", lotteryCooldown);
    }

    public void loadData(){
        // The default of 0 means that, with no saved value, the lottery becomes available on the
        // first updateAlways.
        lotteryCooldown = prefs.getFloat(SavePrep + "lotteryCooldown", 0);
    }
}
