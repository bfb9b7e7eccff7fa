/*
 * Runs the main screen's five rooms. It owns each room handler, the saved interior item choices
 * for each room, a mini pet and a timed ambient event animation with its sounds. Each frame,
 * update copies input from m and fades the car and airplane sounds. Unless the room shop is
 * active, it also updates the active room and switches rooms when one of five tab rectangles is
 * tapped. A switch only records newRoom and starts an app transition; loadMainToMain later
 * disposes the old room and loads the new one. load creates the sounds and spine objects, so it
 * must run before update, and the constructor calls it only when m.introduction is false.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.RoomHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Chest;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.TutorialManager;
import com.fenlavex.utils.shop.Prices;

public class MainRoom extends BaseClass{

    /**
     * Room ids double as the first index into interior, RoomBounds and Prices.MAIN_ROOM.
     */
    public static final int KITCHEN = 0; public static final int BATHROOM = 1; public static final int BEDROOM = 2; public static final int GAMEROOM = 3; public static final int WORKOUTROOM = 4;
    /**
     * Passed as the item to setInterior, this value reloads a slot's texture without changing its
     * stored item.
     */
    static final int UNCHANGED = -1;
    /**
     * Each name is an animation in the event skeleton, and updateRandomEvents picks one uniformly.
     */
    public static final String[]EVENT_NAMES = new String[]{"Airballoon_green_mini", "Airballoon_mice", "Airplane_duo_loops", "Airplane_solo_loop", "Bird_chases_plane", "Bird_solo_loop", "Bouncy_ball",
            "Car_duo_jump", "Car_jumps_Elephant","Car_solo_jump","Elephant_chased_by_mouse", "Elephant_chases_car","Elephant_mouse_trampoline","Elephant_pulls_wagon","Plane_chases_bird",
            "RollerMouse_chases_car", "RollerMouse_solo", "Train", "bird_solo_poops", "frog_solo_jump", "tv_flying_from_left", "tv_flying_from_right", "tv_ground_from_left", "tv_ground_from_right"};
    /**
     * The tabs are 80 units wide and 96 apart from x=8, so kitchen spans 8 to 88, bathroom 104 to
     * 184, and so on up to the workout room at 392 to 472, all with y from 10 to 90.
     */
    static final Rectangle kitchenBounds = new Rectangle(8, 10, 80, 80);
    static final Rectangle bathroomBounds = new Rectangle(8 + 96, 10, 80, 80);
    static final Rectangle bedroomBounds = new Rectangle(8 + 96 +96, 10, 80, 80);
    static final Rectangle gameRoomBounds = new Rectangle(8 + 96 +96+96, 10, 80, 80);
    static final Rectangle workoutRoomBounds = new Rectangle(8 + 96 +96+96+96, 10, 80, 80);
    public static final Rectangle[]RoomBounds = new Rectangle[]{kitchenBounds, bathroomBounds, bedroomBounds, gameRoomBounds, workoutRoomBounds};
    /**
     * Seconds left until the next random event animation starts.
     */
    float eventT;
    public SpineObject miniPet, event;
    TextureAtlas miniPetA, eventA;
    /**
     * interior[room][slot] holds the chosen item index, with the slot count taken from each room's
     * Interior array.
     */
    public int[][]interior = new int[][]{new int[Kitchen.Interior.length], new int[Bathroom.Interior.length], new int[Bedroom.Interior.length], new int[GameRoom.Interior.length], new int[WorkoutRoom.Interior.length]};
    public Kitchen kitchen; public Bathroom bathroom; public Bedroom bedroom; public GameRoom gameRoom; public WorkoutRoom workoutRoom; public Chest chest; TutorialManager tutorialManager;
    public RoomHandler activeRoom, newRoom;
    /**
     * carL and airplaneL are the sound instance ids returned by playSound; each Vol is the current
     * volume and each TarVol the target, and the volume only fades downward.
     */
    Sound frogS, trainS, airplaneS, carS; long carL, airplaneL; float carVol, airplaneVol, carTarVol, airplaneTarVol;
    /**
     * Item of a slot as it was before previewing, used to restore it or to tell which item is
     * equipped.
     */
    int original;

    MainRoom(Game game) {
        super(game);
        kitchen = new Kitchen(game, this); bathroom = new Bathroom(game, this); bedroom = new Bedroom(game, this);
        gameRoom = new GameRoom(game, this); workoutRoom = new WorkoutRoom(game, this);
        chest = new Chest(game); tutorialManager = new TutorialManager(game);
        // activeRoom must be set before load, which reads activeRoom.roomId.
        loadData(); activeRoom = kitchen;
        if (!m.introduction) load();
    }

    private void loadData(){
        // When a key is missing, the slot falls back to the first free item.
        for (int i=0;i<interior.length;i++) for (int j = 0; j<interior[i].length; j++) interior[i][j] = prefs.getInteger("interior" + i + "_" + j, getInitialInterior(i, j));
        tutorialManager.loadData();
        kitchen.loadData(); workoutRoom.loadData();
    }

    // the first free item is the default one
    private int getInitialInterior(int i, int j) {
        // With prices {50, 0, 0} this returns 1; if no item is free it returns 0.
        int length = Prices.MAIN_ROOM[i][j].length;
        for (int a = 0; a<length; a++) if (Prices.MAIN_ROOM[i][j][a] == 0) return a;
        return 0;
    }

    public void saveData(){
        // Keys match the ones read in loadData, "interior<room>_<slot>".
        for (int i=0;i<interior.length;i++) for (int j = 0; j<interior[i].length; j++) prefs.putInteger("interior" + i + "_" + j, interior[i][j]);
        gameRoom.saveData(); tutorialManager.saveData();
        kitchen.saveData(); workoutRoom.saveData();
        chest.saveData();
    }

    void update(float delta){
        // Copies the input into the BaseClass fields that this class reads.
        this.delta = delta; x = m.x; y = m.y;
        justTouched = m.justTouched; isTouched = m.isTouched;
        // The fade runs before the shop check, so ending sounds keep fading while the shop is
        // open.
        updateRandomEventVolume();
        if (g.roomShop.active()) return;
        activeRoom.update();
        // Tab taps are ignored during a stats tween, when stats are hidden, while the basket is
        // open, or while a chest is opening.
        if (!g.stats.tweenActive && g.stats.statsVisible && !kitchen.basketOpen && !chest.openChestActive() && justTouched){
            if (kitchenBounds.contains(x,y)) changeRoom(kitchen);
            else if (bathroomBounds.contains(x,y)) changeRoom(bathroom);
            else if (bedroomBounds.contains(x,y)) changeRoom(bedroom);
            else if (gameRoomBounds.contains(x,y)) changeRoom(gameRoom);
            else if (workoutRoomBounds.contains(x,y)) changeRoom(workoutRoom);
        }
    }

    private void updateRandomEventVolume() {
        // The fade is 0.5 per second, so starting from 0.4 the sound reaches zero after 0.8 s and
        // is then stopped.
        if (carVol > carTarVol) {
            carS.setVolume(carL, carVol -= delta * .5f);
            if (carVol <= 0) carS.stop();
        }
        if (airplaneVol > airplaneTarVol) {
            airplaneS.setVolume(airplaneL, airplaneVol -= delta * .5f);
            if (airplaneVol <= 0) airplaneS.stop();
        }
    }

    public void updateRandomEvents() {
        // When the timer runs out, the next delay is drawn from 35 to 70 seconds inclusive.
        if ((eventT -= delta)<=0){
            eventT  = MathUtils.random(35, 70);
            final int length = EVENT_NAMES.length;
            // Gives an index from 0 to length - 1 inclusive, that is 0 to 23.
            int index = MathUtils.random(length - 1);
            event.reset();
            event.setAnimation(EVENT_NAMES[index], false);
        }
    }

    public boolean isIndoor(){
        // The kitchen and the workout room count as outdoor.
        return activeRoom.roomId != KITCHEN && activeRoom.roomId != WORKOUTROOM;
    }

    void changeRoom(RoomHandler newRoom){
        if (newRoom == activeRoom) return;
        this.newRoom = newRoom;
        // The stat index is roomId - 1: bathroom 0, bedroom 1, game room 2, workout room 3; the
        // kitchen presses no stat.
        if (newRoom.roomId != KITCHEN) g.stats.onPressedStat(newRoom.roomId - 1);
        g.playSound(a.hardPressS);
        // The room actually changes in loadMainToMain, once the transition calls it.
        g.appTransition.start(Game.MAIN_TO_MAIN);
    }

    public void loadMainToMain() {
        // Stops the event sounds so they do not carry into the new room, and keeps at least 5 s
        // before the next event.
        carS.stop(); airplaneS.stop(); trainS.stop();
        miniPet.setAnimation("Idle_01", true);
        event.reset(); eventT = Math.max(5, eventT);
        activeRoom.dispose();
        // The tutorial is pointed at the new room before that room loads.
        tutorialManager.setRoom(newRoom.roomId); newRoom.load();
        activeRoom = newRoom;
    }

    public void load(){
        trainS = Gdx.audio.newSound(Gdx.files.internal("event/sfx/train.mp3"));
        airplaneS = Gdx.audio.newSound(Gdx.files.internal("event/sfx/airplane.mp3"));
        carS = Gdx.audio.newSound(Gdx.files.internal("event/sfx/car.mp3"));
        frogS = Gdx.audio.newSound(Gdx.files.internal("event/sfx/frog.mp3"));

        miniPetA = new TextureAtlas("mini_pet/skeleton.atlas");
        SkeletonData miniPetD = a.createSkeletonData(miniPetA, "mini_pet", 1);
        miniPet = new SpineObject(g, miniPetD);
        miniPet.setAnimation("Idle_01", true);
        miniPet.setListener(new SpineListener.Adapter() {
            @Override
            public void onEvent(String eventName) {
                if (eventName.equals("wow")) g.playSound(a.mini_pet_wowS, .4f);
                else if (eventName.equals("poke")) g.playSound(a.pokeS, .8f);
                else if (eventName.equals("wie")) g.playSound(a.mini_pet_wieS, .5f);
                else if (eventName.equals("pop")) g.playSound(a.mini_pet_popS, .8f);
                else if (eventName.equals("blow_bubbles")) g.playSound(a.blow_bubblesS);
            }
        });

        eventA = new TextureAtlas("event/skeleton.atlas");
        SkeletonData eventD = a.createSkeletonData(eventA, "event", 1);
        event = new SpineObject(g, eventD);
        event.setPosition(240, 315);
        event.setListener(new SpineListener.Adapter() {
            @Override
            public void onEvent(String eventName) {
                if (eventName.equals("ball_bounce")){
                    g.playSound(a.boingS[MathUtils.random(a.boingS.length - 1)]);
                }else if (eventName.equals("train_start")) g.playSound(trainS);
                else if (eventName.equals("frog")) g.playSound(frogS);
                else if (eventName.equals("airplane_start")) airplaneL = g.playSound(airplaneS, airplaneVol = airplaneTarVol = .4f);
                else if (eventName.equals("airplane_end")) airplaneTarVol = 0;
                else if (eventName.equals("car_start")) carL = g.playSound(carS, carVol = carTarVol = .4f);
                else if (eventName.equals("car_end")) carTarVol = 0;
            }
        });

        // The first event comes 20 to 40 s after load, sooner than the later 35 to 70 s gaps.
        eventT = MathUtils.random(20, 40);
        g.stats.loadTutorial();
        tutorialManager.load(activeRoom.roomId);
        activeRoom.load();
    }

    public void dispose(){
        tutorialManager.dispose();
        miniPetA.dispose(); eventA.dispose();
        // References are cleared after their atlases are disposed.
        miniPet = null; event = null;
        g.stats.disposeTutorial();
        trainS.stop(); trainS.dispose();
        carS.stop(); carS.dispose();
        frogS.stop(); frogS.dispose();
        airplaneS.stop(); airplaneS.dispose();
        activeRoom.dispose();
    }

    public void draw(){
        activeRoom.draw();
    }

    public void saveOriginalItem(int i){
        // Records the active room's item in slot i before a preview changes it.
        original = interior[activeRoom.roomId][i];
    }

    public void restoreOriginal(int i){
        // Puts back the item saved by saveOriginalItem or setOriginal, then reloads the slot
        // texture.
        interior[activeRoom.roomId][i] = original;
        for (int a = 0; a<interior[activeRoom.roomId].length; a++) setInterior(i, UNCHANGED);
    }

    public void setInterior(int i, int j) {
        // With UNCHANGED the stored item stays and only the texture reloads.
        if (j != UNCHANGED) interior[activeRoom.roomId][i] = j;
        activeRoom.loadTexture(i);
    }

    public void setOriginal(int i) {
        original = interior[activeRoom.roomId][i];
        // Moves the shop cursor to the position of the equipped item.
        g.roomShop.currentIndex = g.roomShop.getOrderFromItem(original);
    }

    public boolean isItemEquipped(int i) {
        // Compares with original, so while a preview is shown the previously equipped item still
        // counts as equipped.
        return original == i;
    }
}
