/*
 * Runs the kitchen scene of the main room. Each frame, update copies touch state from m and then
 * handles one of three cases: the basket shop overlay, an opening chest, or the room's animated
 * scenery and tap hotspots. Food bought in the overlay collects in a list of Food entries. The
 * selected entry sits on a plate and can be dragged onto the pet's mouth to eat one unit. The
 * overlay follows basketTween (0 closed, 1 open), which toggleBasket animates and tweenClose
 * completes. load must run before update or draw, and saveData and loadData keep the food list in
 * prefs.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.handlers.RoomHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Ghost;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.TutorialManager;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class Kitchen extends RoomHandler {

    /**
     * Slot ids for this room's row of mainRoom.interior; TexturePath is indexed by the same ids.
     */
    public final static int BASKET = 0;
    public final static int PASTRY = 1;
    public final static int BACKGROUND = 2;
    public final static int LADDER = 3;
    public final static int PUMP = 4;
    static final String Folder = "main_room/kitchen/";
    /**
     * These share values with BASKET and PASTRY, so draw picks the textures in slots 0 and 1
     * through these names.
     */
    public final static int BLANKET = 0, FENCE = 1;

    static final float FOOD_OFFSET = 20;
    /**
     * loadTexture appends the chosen variant number and ".png" to the path. The "spine" entries
     * belong to LADDER and PUMP, which take the Spine branches and never use these paths.
     */
    public static String[] TexturePath = {Folder + "blanket/blanket", Folder + "fence/fence", Folder + "background/background",
            "spine", "spine"};

    public static final int[] Interior = {BASKET, PASTRY, BACKGROUND, LADDER, PUMP};

    /**
     * Slots drawn as Spine skeletons, so they get no entry in interiorT; getTextureId skips them.
     */
    public static final int[] SpineInterior = {LADDER, PUMP};

    /**
     * Food indices that play the slurp sound instead of the eat sound when consumed.
     */
    static final int[] LIQUID = {13, 14, 21, 22, 23};
    /**
     * Runs when the basket tween ends. It flips basketOpen and clears basketTweening so
     * toggleBasket accepts the next toggle. After a close it disposes the fridge texture and drops
     * purchase ghosts. After an open it gives input to the gesture detector.
     */
    private final TweenCallback tweenClose = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            basketTweening = false;
            basketOpen = !basketOpen;
            if (!basketOpen) {
                loadFridge(false);
                ghosts.clear();
            } else {
                Gdx.input.setInputProcessor(detector);
            }
        }
    };
    /**
     * Special animations for the mini pet. MathUtils.random(int) includes its bound, so
     * random(ANIMS.length - 1) can pick any of the five.
     */
    String[] ANIMS = {"Singing_01", "Serving_broccoli",
            "Serving_turkey", "Whistling", "Rocking_horse"};
    DragableListener dragFoodListener = new DragableListener() {

        @Override
        public void releasedObject(float cx, float cy) {
            // Tests the room's current touch point, and the same point raised by half the food's
            // height, so a drop counts when either the bottom or the middle of the food is over
            // the mouth.
            if (mouthCircle.contains(x, y) || mouthCircle.contains(x, y + foodHalfHeight)) {
                // While a chew or reaction animation is playing, the drop is ignored and the food
                // keeps its quantity.
                if (foodAnimationActive()) {
                    return;
                }
                currentFood.quantity--;
                // The length of the mood-prefixed chew animation becomes chewDuration, which
                // updateFood counts down while raising hunger.
                chewDuration = g.pet.spine.getAnimationDuration(Pet.MoodPrepend[g.pet.mood] + "_food_chew");
                g.pet.setAnimation(MathUtils.randomBoolean() ? "food_chew" : "food_chew2", false);
                addFoodEffect(currentFood.index);
                g.pet.addIdle();

                if (Tools.arrayContainsValue(LIQUID, currentFood.index)) {
                    g.playSound(slurpS, 1);
                } else {
                    g.playSound(eatS, 1);
                }

                // Puts the food back on the plate. If the entry is used up, setFood picks whatever
                // now sits at currentFoodIndex. For example, removing entry 2 of 3 leaves size 2,
                // and index 2 wraps to 0.
                dragableFood.reset();
                if (currentFood.quantity <= 0) {
                    food.removeValue(currentFood, true);
                    currentFood = null;
                    setFood(false, false);
                }

            } else {
                if (!foodAnimationActive()) {
                    g.pet.setIdle();
                }
            }
        }
    };
    /**
     * Vertical scroll step for the basket grid. fling sets it, touchDown clears it, and
     * updateSwipe applies it and lets it decay.
     */
    float flingVel;
    /**
     * Each gesture acts only while canSwipeBasket holds. Each returns false, so the detector never
     * reports a gesture as consumed.
     */
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if (canSwipeBasket()) {
                menuPos -= deltaY * Tools.Sy;
            }
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            if (canSwipeBasket()) {
                // Divides the fling speed by 35 to turn it into a per-frame step, scaled the same
                // way as pan.
                flingVel = velocityY / 35 * Tools.Sy;
            }
            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if (canSwipeBasket()) {
                // A new touch stops any running fling so the grid can be grabbed.
                flingVel = 0;
            }

            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            if (canSwipeBasket()) {

                // Maps the room touch point to a 3-column grid: columns 98.3 wide from x = 93,
                // rows 100 high from 20 below the window top, shifted by menuPos. With the window
                // top at 485, sy is 335. A tap at (200, 440) with menuPos 0 gives xp 1 and yp 0,
                // so index 1.
                int xp = MathUtils.floor((Kitchen.this.x - 93) / 98.3f);
                float sy = 800 - (basketWindowBounds.y + basketWindowBounds.height - 20);
                int yp = MathUtils.floor((800 - Kitchen.this.y - sy + menuPos) / 100);
                int index = xp + 3 * yp;
                // Taps outside the list of basket items buy nothing.
                if (index >= 0 && index < a.basketFoodR.length) {
                    buyFood(index);
                }


            }
            return false;
        }
    };
    /**
     * Set by randomizeGooglyEyes: angles from 0 to 360 and distances from 2.1 to 4.7.
     */
    float googlyLeftAngle, googlyRightAngle, googlyLeftDst, googlyRightDst;
    TextureRegion basketR;
    GestureDetector detector;
    PolygonSpriteBatch polyBatch;
    /**
     * Scroll offset of the basket grid. updateSwipe keeps it between 0 and the last row's limit.
     */
    float menuPos;
    public boolean basketOpen;
    /**
     * True from toggleBasket until tweenClose. It blocks a second toggle and all swiping.
     */
    private boolean basketTweening;
    Texture canvasT, treeLeavesT, houseT;
    Texture basketT;
    SpineObject basket;
    TextureAtlas ladderA, waterPumpA, muckleA, shovelA, basketA;
    Sound lawnmowerS, pumpS, foodHotS, foodColdS, slurpS, basketS, eatS;
    /**
     * Seconds until the muckle next appears; the first appearance comes after 6 seconds.
     */
    private float muckleT = 6;
    SpineObject shovel, muckle, waterPump, ladder;
    /**
     * Tap areas in the same coordinates as m.x and m.y.
     */
    Circle closeBasketBounds = new Circle(240, 532, 35),
            mouthCircle = new Circle(),
            foodCircle = new Circle(260, 158, 40);
    public DragableObject dragableFood;
    float arrowGap = 75;
    Circle nextFoodCircle = new Circle(240 + arrowGap + FOOD_OFFSET, 167, 35),
            prevFoodCircle = new Circle(240 - arrowGap + FOOD_OFFSET, 167, 35);

    Circle miniPetBounds = new Circle(45, 405, 40);
    /**
     * Seconds until the mini pet plays a random special animation.
     */
    float miniPetSpecialT = 15;

    Circle shovelBounds = new Circle(62, 293, 40);
    Tweenable basketTween = new Tweenable();
    /**
     * Food the player owns. currentFoodIndex points into it, and currentFood is the entry on the
     * plate or null.
     */
    Array<Food> food = new Array<>();
    Array<Ghost> ghosts = new Array<>();
    Rectangle openBasketBounds = new Rectangle(19, 149, 122, 84),
            canvasBounds = new Rectangle(181, 500, 76, 140),
            basketWindowBounds = new Rectangle(95, 222, 300, 263),
            doorBounds = new Rectangle(399, 290, 81, 187),
            pumpBounds = new Rectangle(278, 405, 98, 169),
            ladderBounds = new Rectangle(99, 424, 79, 208);
    int currentFoodIndex;
    Food currentFood;
    float foodHalfHeight;
    /**
     * One texture slot for each interior that is not a Spine skeleton: 5 - 2 = 3 slots, addressed
     * through getTextureId.
     */
    Texture[] interiorT = new Texture[TexturePath.length - SpineInterior.length];

    /**
     * The gesture detector is built here but only becomes the input processor once the basket
     * finishes opening.
     */
    public Kitchen(Game g, MainRoom m) {
        super(g);
        mainRoom = m;
        roomId = MainRoom.KITCHEN;
        detector = new GestureDetector(adapter);
        dragableFood = new DragableObject(g);
        dragableFood.setListener(dragFoodListener);
        fixFoodOrigin();
    }

    @Override
    public void update() {
        delta = g.delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;

        // While the overlay is up, it takes the whole frame, so room hotspots and animations
        // pause.
        if (basketActive()) {
            updateSwipe();
            updateGhost();
            if (justTouched) {
                if (closeBasketBounds.contains(x, y) && basketOpen) {
                    toggleBasket();
                }
            }
            return;
        } else if (mainRoom.chest.openChestActive()) {
            mainRoom.chest.update(delta);
            return;
        }
        // Past this point the room is live: scenery animates, and during the post-introduction
        // only animation runs, with no interaction.
        g.pet.spine.update(delta);

        updateMiniPet();
        waterPump.update(delta);

        basket.update(delta);
        shovel.update(delta);
        ladder.update(delta);


        muckle.update(delta);
        updateMuckle();

        if (g.postIntroductionActive) {
            return;
        }

        mainRoom.chest.update(delta);
        mainRoom.updateRandomEvents();
        mainRoom.tutorialManager.update();
        updateFood();
        g.pet.updateRoomInteraction();


        if (justTouched) {
            // The hotspots form an else-if chain, so one tap triggers at most one action. Taps on
            // the pet are left out of the basket area.
            if (openBasketBounds.contains(x, y) && !Pet.BOUNDS.contains(x, y)) {
                toggleBasket();
                mainRoom.tutorialManager.onPressedItem(TutorialManager.KITCHEN_FOOD);
            } else if (miniPetBounds.contains(x, y)) {
                // A poke pushes the special-animation timer to at least 3 seconds so a special
                // does not cut straight in.
                if (miniPetSpecialT < 3) {
                    miniPetSpecialT = 3;
                }
                mainRoom.miniPet.setAnimation("poke_0" + MathUtils.random(1, 3), false);
                mainRoom.miniPet.addAnimation("Idle_01", true);
            } else if (pumpBounds.contains(x, y) && !waterPump.isAnimationActive("Action")) {
                // Pump variant 0 plays the pump sound and variant 3 the lawnmower sound; the other
                // skins animate without sound. The check on "Action" stops a tap from restarting a
                // running animation.
                if (mainRoom.interior[MainRoom.KITCHEN][PUMP] == 0) {
                    g.playSound(pumpS);
                } else if (mainRoom.interior[MainRoom.KITCHEN][PUMP] == 3) {
                    g.playSound(lawnmowerS);
                }
                waterPump.setAnimation("Action", false);
                waterPump.addAnimation("Idle", true);
            } else if (shovelBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                g.openShop();
                mainRoom.tutorialManager.onPressedItem(TutorialManager.KITCHEN_SETTINGS);
            } else if (ladderBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                g.mainRoom.tutorialManager.onPressedItem(TutorialManager.KITCHEN_LADDER);
                // The ladder, canvas and door each set the app to load and then start the
                // transition into it.
                g.appToLoad = g.treeHouse;
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (canvasBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                g.appToLoad = g.appLoader;
                g.appLoader.setCategory(AppLoader.CATEGORY.RECREATION);
                g.appTransition.start(Game.MAIN_TO_APP);
            } else if (doorBounds.contains(x, y)) {
                g.playSound(a.softPressS);
                g.mainRoom.tutorialManager.onPressedItem(TutorialManager.KITCHEN_DOOR);
                g.appToLoad = g.kitchenIndoors;
                g.appTransition.start(Game.MAIN_TO_APP);

            } else if (mainRoom.chest.isChestActive() && mainRoom.chest.bounds.contains(x, y)) {
                mainRoom.chest.open();
            }
        }
    }

    /**
     * After each special, the next one comes after a whole number of seconds from 25 to 45.
     */
    private void updateMiniPet() {
        mainRoom.miniPet.update(delta);
        miniPetSpecialT -= delta;
        if (miniPetSpecialT <= 0) {
            miniPetSpecialT = MathUtils.random(25, 45);
            mainRoom.miniPet.setAnimation(ANIMS[MathUtils.random((ANIMS.length - 1))],
                    false);
            mainRoom.miniPet.addAnimation("Idle_01", true);
        }

    }

    private void updateGhost() {
        // Iterates backward so removeIndex does not skip the element that moves into the freed
        // slot. The local g hides the game field here.
        for (int i = ghosts.size - 1; i >= 0; i--) {
            Ghost g = ghosts.get(i);
            g.update(delta);
            if (g.alpha <= 0) {
                ghosts.removeIndex(i);
            }
        }
    }

    @Override
    public void load() {
        fixFoodOrigin();
        randomizeGooglyEyes();
        for (int i = 0; i < TexturePath.length; i++) {
            loadTexture(i);
        }

        mainRoom.chest.load(0);

        canvasT = new Texture(Folder + "canvas.png");
        canvasT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        treeLeavesT = new Texture(Folder + "bush1.png");
        treeLeavesT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        houseT = new Texture(Folder + "house.png");
        houseT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        basketA = new TextureAtlas(Folder + "basket/skeleton.atlas");
        SkeletonData skeletonData = a.createSkeletonData(basketA, Folder + "basket", 1);
        // The basket sits at y = 800 - 648 = 152. Its "flap" event plays the basket sound.
        basket = new SpineObject(g, skeletonData, "Idle_0", 77, 800 - 648);
        basket.setListener(new SpineListener.Adapter() {
            @Override
            public void onEvent(String event) {
                if (event.equals("flap")) {
                    g.playSound(basketS);
                }
            }
        });

        // A separate polygon batch with a fixed 480 by 800 projection, passed to ladder.draw.
        polyBatch = new PolygonSpriteBatch();
        polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);

        shovelA = new TextureAtlas(Folder + "shovel/skeleton.atlas");
        skeletonData = a.createSkeletonData(shovelA, Folder + "shovel", .75f);
        shovel = new SpineObject(g, skeletonData, "idle", 65, 285);

        muckleA = new TextureAtlas("mucklor/creature0/skeleton.atlas");
        skeletonData = a.createSkeletonData(muckleA, "mucklor/creature0", .7f);
        muckle = new SpineObject(g, skeletonData);

        pumpS = Gdx.audio.newSound(Gdx.files.internal(Folder + "pump.mp3"));
        basketS = Gdx.audio.newSound(Gdx.files.internal(Folder + "basket.mp3"));
        eatS = Gdx.audio.newSound(Gdx.files.internal(Folder + "eat.mp3"));
        slurpS = Gdx.audio.newSound(Gdx.files.internal(Folder + "slurp.mp3"));
        lawnmowerS = Gdx.audio.newSound(Gdx.files.internal(Folder + "lawnmower.mp3"));
        foodColdS = Gdx.audio.newSound(Gdx.files.internal(Folder + "food_cold.mp3"));
        foodHotS = Gdx.audio.newSound(Gdx.files.internal(Folder + "food_hot.mp3"));

        mainRoom.miniPet.setSkin("Pink_mini_Chef");
        mainRoom.miniPet.setSize(.8f);
        mainRoom.miniPet.setFlipX(true);
        mainRoom.miniPet.setPosition(miniPetBounds.x, miniPetBounds.y - 50);
    }

    @Override
    public void loadTexture(int id) {
        switch (id) {
            case LADDER:
                if (ladder != null) {
                    ladder.setSkin(mainRoom.interior[roomId][id] + "");
                    return;
                }
                ladderA = new TextureAtlas(Folder + "ladder/skeleton.atlas");
                SkeletonData skeletonData = a.createSkeletonData(ladderA, Folder + "ladder", 1);
                ladder = new SpineObject(g, skeletonData, "animation", 146, 428);
                ladder.setSkin(mainRoom.interior[roomId][id] + "");
                break;

            case PUMP:
                // The stored variant number, 0 to 5, indexes this skin list.
                String pumpskins[] = new String[]{"waterpump", "birdhouse", "lamp", "lawnmower", "well", "snowman"};
                String skin = pumpskins[mainRoom.interior[roomId][id]];
                if (waterPump != null) {
                    waterPump.setSkin(skin);
                    return;
                }
                waterPumpA = new TextureAtlas(Folder + "pump/skeleton.atlas");
                SkeletonData skeletonData2 = a.createSkeletonData(waterPumpA, Folder + "pump", 1);
                waterPump = new SpineObject(g, skeletonData2, "Idle", 310, 800 - 391);
                waterPump.setSkin(skin);
                break;
            default:
                if (interiorT[getTextureId(id)] != null) {
                    interiorT[getTextureId(id)].dispose();
                }
                interiorT[getTextureId(id)] = new Texture(TexturePath[id] + mainRoom.interior[roomId][id] + ".png");
                interiorT[getTextureId(id)].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        }
    }

    /**
     * true loads the overlay texture when the basket opens; false disposes it after a close.
     * drawFridge draws nothing once the tween is back at 0, which is when this runs.
     */
    void loadFridge(boolean b) {
        if (b) {
            basketT = new Texture(Folder + "fridge.png");
            basketT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            basketR = new TextureRegion(basketT);
        } else {
            if (basketT != null) {
                basketT.dispose();
            }
        }
    }

    @Override
    public void dispose() {
        polyBatch.dispose();
        ladderA.dispose();
        waterPumpA.dispose();
        muckleA.dispose();
        basketA.dispose();
        shovelA.dispose();
        canvasT.dispose();
        houseT.dispose();
        treeLeavesT.dispose();
        pumpS.dispose();
        basketS.dispose();
        eatS.dispose();
        slurpS.dispose();
        lawnmowerS.dispose();
        foodHotS.dispose();
        foodColdS.dispose();
        mainRoom.chest.disposeChest();
        waterPump = null;
        ladder = null;
        basket = null;

        for (int i = 0; i < interiorT.length; i++) {
            interiorT[i].dispose();
        }
    }

    /**
     * The overlay counts as active above 0.8, so it takes input only near the fully open end of
     * the tween, both while opening and while closing.
     */
    public boolean basketActive() {
        return basketTween.getX() > .8f;
    }

    /**
     * When closing, the gesture detector is removed at once so the grid does not scroll during the
     * slide-out. When opening, the texture is loaded before the first overlay frame. The tween
     * runs 0.7 seconds from the current value to 0 or 1.
     */
    private void toggleBasket() {
        if (basketTweening) {
            return;
        }
        basketTweening = true;
        g.playSound(basketS);
        if (basketOpen) {
            Gdx.input.setInputProcessor(null);
        } else {
            loadFridge(true);
        }
        Tween.to(basketTween, 0, .7f).target(basketOpen ? 0 : 1).setCallback(tweenClose)
                .ease(TweenEquations.easeInOutCubic).start(m.tweenManager);
    }

    /**
     * True while any chew animation or any of the three reaction animations is playing; drops and
     * idle resets check this.
     */
    boolean foodAnimationActive() {
        return g.pet.isAnimationActive("food_chew") || g.pet.isAnimationActive("food_chew2") || g.pet.spine.isAnimationActive("food_cold")
                || g.pet.spine.isAnimationActive("food_sick") || g.pet.spine.isAnimationActive("food_hot");

    }

    /**
     * Queues a reaction after the chew for food indices 5, 10 and 11; other indices get none.
     */
    private void addFoodEffect(int id) {
        switch (id) {
            case 5:
                g.pet.spine.addAnimation("food_cold", false);
                break;
            case 10:
                g.pet.spine.addAnimation("food_sick", false);
                break;
            case 11:
                g.pet.spine.addAnimation("food_hot", false);
                break;
        }
    }

    float chewDuration;

    /**
     * Picks an entry when none is selected and food exists. While chewDuration runs, hunger rises
     * by 0.003 every frame.
     */
    private void updateFood() {
        if (currentFood == null && food.size > 0) {
            setFood(false, true);
        }
        if (chewDuration > 0) {
            chewDuration -= delta;
            g.stats.modifyStat(Stats.HUNGER, .003f);
        }
        dragableFood.update(delta, x, y, isTouched);
        if (justTouched) {
            // Touching the plate starts the drag and records half the food's height for the mouth
            // test in releasedObject.
            if (foodCircle.contains(x, y) && currentFood != null) {
                dragableFood.startDraging();
                foodHalfHeight = a.foodR[currentFood.category][currentFood.index].getRegionHeight() * .5f;
                if (!foodAnimationActive()) {
                    g.pet.setAnimation("food_open", false);
                    g.pet.addAnimation("food_idle", true);
                }

            } else if (food.size > 1) {
                if (prevFoodCircle.contains(x, y)) {
                    g.playSound(a.hardPressS);
                    setFood(true, false);
                } else if (nextFoodCircle.contains(x, y)) {
                    g.playSound(a.hardPressS);
                    setFood(true, true);
                }
            }
        }
    }

    /**
     * Counts only category 0, the category buyFood adds. Returns 0 when the item is not owned.
     */
    public int getFoodQuantity(int id) {
        for (Food f : food) {
            if (f.index == id && f.category == 0) {
                return f.quantity;
            }
        }
        return 0;
    }

    /**
     * Adding an item already owned raises its quantity instead of adding a second entry.
     */
    public void addFood(int category, int id) {
        for (Food foods : food) {
            if (foods.index == id && foods.category == category) {
                foods.quantity++;
                return;
            }
        }
        food.add(new Food(id, category, 1));
    }

    public void fixFoodOrigin() {
        dragableFood.forcePosition(260, foodCircle.y);
    }

    /**
     * With adv false, this only fills an empty selection and never changes a current one. The
     * index wraps at both ends: with 3 entries at index 0, "previous" gives -1, which becomes 2.
     */
    public void setFood(boolean adv, boolean next) {
        if (currentFood != null && !adv) {
            return;
        }
        if (food.size > 0) {
            if (adv) {
                currentFoodIndex += next ? 1 : -1;
            }
            if (currentFoodIndex < 0) {
                currentFoodIndex = food.size - 1;
            } else if (currentFoodIndex >= food.size) {
                currentFoodIndex = 0;
            }
            currentFood = food.get(currentFoodIndex);
        }
    }

    /**
     * Counts the non-Spine slots before id. BACKGROUND (2) has BASKET and PASTRY before it, so it
     * maps to 2. An id past the end returns the total count.
     */
    int getTextureId(int id) {
        int tid = 0;
        for (int i = 0; i < Interior.length; i++) {
            if (i == id) {
                return tid;
            }
            if (!Tools.arrayContainsValue(SpineInterior, i)) {
                tid++;
            }
        }
        return tid;
    }

    private void updateMuckle() {
        // When the timer passes 0, one of two placements is chosen at even odds: a rotated jump at
        // the right or a flipped peek near the blanket. The next appearance comes 12 to 20 seconds
        // later.
        if ((muckleT -= delta) < 0) {
            muckle.reset();
            if (MathUtils.randomBoolean()) {
                muckle.setSize(1);
                muckle.setFlipX(false);
                muckle.setAnimation("jump_up", false);
                muckle.setPosition(410, 350);
                muckle.setRotation(55);
            } else {
                muckle.setAnimation("peak", false);
                muckle.setSize(.8f);
                muckle.setFlipX(true);
                muckle.setPosition(130, 165);
                muckle.setRotation(0);
            }
            muckleT = MathUtils.random(12f, 20f);
        }
    }

    @Override
    public void draw() {
        // Drawing runs back to front. The background is drawn with blending off, so its pixels are
        // copied without alpha mixing, and later layers blend over it.
        b.disableBlending();
        b.draw(interiorT[getTextureId(BACKGROUND)], 0, 0);
        b.enableBlending();
        b.draw(interiorT[getTextureId(BLANKET)], 7, 125);
        b.draw(interiorT[getTextureId(FENCE)], 124, 497);
        b.draw(canvasT, 182, 496);
        ladder.draw(b, polyBatch);

        // The bush is drawn only with background variant 0.
        if (mainRoom.interior[roomId][BACKGROUND] == 0) {
            b.draw(treeLeavesT, 10, 625);
        }

        mainRoom.miniPet.draw();

        waterPump.draw();

        shovel.draw();
        if (muckle.active()) {
            muckle.draw();
        }
        b.draw(houseT, 480 - (houseT.getWidth() * .95f), 225, houseT.getWidth()
                * .95f, houseT.getHeight() * .95f);

        // During the post-introduction, the pet is drawn only while moyIntroX is above -200.
        if (!g.postIntroductionActive || g.moyIntroX > -200) {
            g.pet.draw();
            g.drawName();
        }

        mainRoom.chest.draw();
        drawFood();
        basket.draw();

        if (!g.postIntroductionActive) {
            mainRoom.tutorialManager.draw();
        }
        if (mainRoom.event.active()) {
            mainRoom.event.render(delta);
        }

    }

    void randomizeGooglyEyes() {
        googlyLeftAngle = MathUtils.random(360);
        googlyRightAngle = MathUtils.random(360);
        googlyLeftDst = MathUtils.random(2.1f, 4.7f);
        googlyRightDst = MathUtils.random(2.1f, 4.7f);
    }

    private void drawGooglyEyes() {
        float accelX, scaleX, accelY, scaleY;
        scaleX = accelX = Gdx.input.getAccelerometerX();
        scaleY = accelY = Gdx.input.getAccelerometerX();
        accelX *= Tools.Sx;
        accelY = Gdx.input.getAccelerometerY() * Tools.Sy;

    }

    /**
     * The food is drawn centred on the drag position with its bottom edge there. The arrows'
     * fourth drawTexture argument is 0.8 times (1 - roomShop tween).
     */
    void drawFood() {
        // PLATE
        m.drawTexture(a.plateR, 260, 162f);
        if (currentFood != null) {
            TextureRegion foodR = a.foodR[currentFood.category][currentFood.index];
            b.draw(foodR, dragableFood.getX() - a.w(foodR) / 2, dragableFood.getY(), a.w(foodR) / 2, 0,
                    a.w(foodR), a.h(foodR), 1, 1, 0);
            if (food.size > 1) {
                m.drawTexture(a.arrowLeftR, prevFoodCircle.x, prevFoodCircle.y,
                        (1 - g.roomShop.tween.getX()) * .8f, 0);
                m.drawTexture(a.arrowRightR, nextFoodCircle.x, nextFoodCircle.y,
                        (1 - g.roomShop.tween.getX()) * .8f, 0);
            }
        }
        // The count shows only when more than one unit is left and the food rests on the plate.
        if (currentFood != null && currentFood.quantity > 1 && dragableFood.atOrigin()) {
            a.font.getData().setScale(.4f);
            a.font.setColor(Color.WHITE);
            a.font.draw(b, Integer.toString(currentFood.quantity), dragableFood.getX() + 26, dragableFood.getY() + 12);
        }
    }

    /**
     * Maps an animation name to its sound; other names play nothing.
     */
    public void playFoodSFX(String str) {
        switch (str) {
            case "food_cold":
                g.playSound(foodColdS);
                break;
            case "food_hot":
                g.playSound(foodHotS);
                break;
        }
    }

    /**
     * Writes "foodSize" and one "index,category,quantity" string per entry under keys food0, food1
     * and so on. Keys past the new size stay in prefs, but loadData never reads them.
     */
    public void saveData() {
        prefs.putInteger("foodSize", food.size);
        for (int i = 0; i < food.size; i++) {
            Food f = food.get(i);
            prefs.putString("food" + i, f.index + "," + f.category + "," + f.quantity);
        }
    }

    /**
     * Appends to the current list. The Food constructor clamps the stored category and index into
     * a.foodR's range.
     */
    public void loadData() {
        int size = prefs.getInteger("foodSize");
        for (int i = 0; i < size; i++) {
            String str = prefs.getString("food" + i);
            String[] arr = str.split(",");
            int index = Integer.parseInt(arr[0]);
            int category = Integer.parseInt(arr[1]);
            int quantity = Integer.parseInt(arr[2]);
            food.add(new Food(index, category, quantity));
        }
    }

    /**
     * Slides the overlay up from y = -560 to 0 as the tween goes from 0 to 1. startY is 222 + 263
     * - 85 = 400.
     */
    public void drawFridge() {
        if (basketTween.getX() <= 0) {
            return;
        }
        float startY = basketWindowBounds.y + basketWindowBounds.height - 85;
        float tweenY = -560 + 560 * basketTween.getX();
        m.drawOverlay(Color.BLACK, .8f * basketTween.getX());
        m.drawTexture(basketR, 240, tweenY + 280, 1, 0);
        // Flushing before the scissor is enabled keeps the overlay background unclipped, and
        // flushing before it is disabled clips the grid to the moving window.
        b.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        HdpiUtils.glScissor((int) (basketWindowBounds.x / Tools.Sx), (int) ((basketWindowBounds.y + tweenY) / Tools.Sy),
                (int) (basketWindowBounds.width / Tools.Sx), (int) ((basketWindowBounds.height + 2) / Tools.Sy));

        a.font.getData().setScale(.3f);
        a.font.setColor(Color.WHITE);
        // Lays items out three per row, 105 apart and centred on x 135, 240 and 345, with rows 100
        // lower each. For example, i = 4 lands in column 1, row 1, at y startY - 100 + menuPos +
        // tweenY.
        for (int i = 0; i < a.basketFoodR.length; i++) {
            b.draw(a.basketFoodR[i], 240 - 105 + (i % 3) * 105 - a.w(a.basketFoodR[i]) / 2,
                    startY - MathUtils.floor(i / 3) * 100 + menuPos + tweenY);
            // price tag and price
            m.drawTexture(a.fridgePriceR, 240 - 101 + (i % 3) * 105, startY - 17 - MathUtils.floor(i / 3) * 100
                    + menuPos + tweenY);
            a.font.draw(b, Integer.toString(Prices.FOOD[i]), 240 - 204 + (i % 3) * 105, startY - 10.5f
                    - MathUtils.floor(i / 3) * 100 + menuPos + tweenY, 200, Align.center, false);
            a.font.getData().setScale(.35f);
        }

        for (Ghost g : ghosts) {
            g.draw(0, 0);
        }

        // Owned counts are drawn after the ghosts so they appear on top.
        for (int i = 0; i < a.basketFoodR.length; i++) {
            int quantity = getFoodQuantity(i);
            if (quantity > 0) {
                a.font.draw(b, Integer.toString(quantity), 58 + (i % 3) * 105, startY + 19
                        - MathUtils.floor(i / 3) * 100 + menuPos + tweenY, 200, Align.center, false);

            }
        }

        b.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    /**
     * Buys only when coins cover the price. A ghost of the item starts at its grid position,
     * without the tween offset.
     */
    protected void buyFood(int i) {
        if (g.coins >= Prices.FOOD[i]) {
            g.playSound(a.purchaseS);
            g.coins -= Prices.FOOD[i];
            addFood(0, i);
            float startY = basketWindowBounds.y + basketWindowBounds.height - 85;
            ghosts.add(new Ghost(g, 135 + (i % 3) * 105, startY - MathUtils.floor(i / 3) * 100
                    + menuPos, a.basketFoodR[i]));
        }
    }

    /**
     * Swipes and taps need a fully open basket, no tween running, and a touch inside the window.
     */
    protected boolean canSwipeBasket() {
        return basketOpen && !basketTweening && basketWindowBounds.contains(x, y);
    }

    /**
     * A fling moves the grid only while its step exceeds 3.5 in size, and it shrinks 7% each
     * frame. The upper limit is ceil((n - 6) / 3) * 100 - 30 for n items. With 15 items that is 3
     * * 100 - 30 = 270.
     */
    void updateSwipe() {

        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos -= flingVel;
        }
        flingVel *= .93f;

        if (menuPos > (MathUtils.ceil((float) (a.basketFoodR.length - 6) / 3) * 100) - 30) {
            menuPos = (MathUtils.ceil((float) (a.basketFoodR.length - 6) / 3) * 100) - 30;
            flingVel = 0;
        }
        if (menuPos < 0) {
            menuPos = 0;
            flingVel = 0;
        }

    }

    /**
     * A stack of one food type. The constructor clamps category and index into a.foodR's bounds,
     * so any stored pair maps to an existing region.
     */
    class Food {
        int index, quantity, category;

        Food(int i, int c, int q) {
            category = MathUtils.clamp(c, 0, a.foodR.length - 1);
            index = MathUtils.clamp(i, 0, a.foodR[category].length - 1);
            quantity = q;
        }

    }


}
