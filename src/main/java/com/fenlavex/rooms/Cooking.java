/*
 * A cooking mini-game screen for buying ingredients and baking one pastry. The player taps one of
 * eight priced tiles to spawn an ingredient that follows the finger. Dropping it in the basket
 * adds its price to the cost and ticks every recipe, and recipes that cannot use it are hidden.
 * Once a recipe is complete and the coins cover the cost, buying slides the scene to the baking
 * bench, and the ingredients glide into the bowl and fade. Tapping the machine then credits the
 * pastry to the kitchen, plays the machine animation and leaves. Assets are queued in load and
 * picked up frame by frame in update.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Cooking extends AppHandler {
    /**
     * Public count that matches the ten recipes added in the constructor, whose pastry indices run
     * 0 to 9.
     */
    public static final int PASTRIES = 10;
    /**
     * Indexed by ingredient id, so CHOCOLATE (3) costs 20 and MILK (0) costs 10.
     */
    static final int[] PRICES = {10, 10, 10, 20, 20, 10, 15, 15};

    /**
     * Ingredient ids double as indices into PRICES, ingredientR and ingredientBound; on the tile
     * grid an id sits at column id % 4 and row id / 4.
     */
    static final int COLOR = 7, SUGAR = 6, FLOUR = 5, BUTTER = 4, CHOCOLATE = 3,
            BREAD = 2, EGG = 1, MILK = 0;


    /**
     * Design resolution; the buying-to-baking slide covers exactly WIDTH, and exitCirc is placed
     * from it.
     */
    static final int WIDTH = 480, HEIGHT = 800;
    static final boolean PORTRAIT = true;

    AssetManager manager;
    /**
     * buttonDeg drives the pulsing button scale; visualPastryY and visualPastryAlpha animate the
     * pastry rising from the bowl.
     */
    float delta, x, y, buttonDeg, visualPastryY = VISUAL_PASTRY_ORIG_Y, restartAlpha, visualPastryAlpha;
    /**
     * Phase flags, set in this order: completedRecipe on purchase, machineReady when the slide
     * tween ends, startedMachine when the machine is tapped.
     */
    public boolean justTouched, isTouched, startedMachine, machineReady, completedRecipe;
    /**
     * leftRecipe and rightRecipe index the two recipe pages on show; visualPastry is -1 while no
     * pastry is rising.
     */
    int cost, possibleRecipes, leftRecipe, visualPastry = -1;

    /**
     * Set by getRecipeStatus to the last complete recipe, or null; buying is only allowed while it
     * is non-null.
     */
    Recipe recipeComplete;
    SkeletonData machineD;
    SpineObject machine, hand;
    Bone bowlFrontB;
    TextureRegion[] ingredientR = new TextureRegion[8];
    TextureAtlas handA;

    Array<Ingredient> ingredients = new Array<Ingredient>();

    /**
     * Its X runs from 0 to WIDTH during the purchase slide; draw shifts the whole scene left by
     * that amount.
     */
    Tweenable machineTween;
    /**
     * Drop target for released ingredients; items inside it are kept 17 px clear of its side
     * walls.
     */
    Rectangle basketRect = new Rectangle(13, 201, 257, 152);
    /**
     * Tap targets in screen coordinates, tested against the touch position copied in update.
     */
    Circle buyCirc = new Circle(418, 250, 35), resetCirc = new Circle(339, 250, 35),
            nextCirc = new Circle(455, 162, 30), prevCirc = new Circle(25, 162, 30),
            startMachineCirc = new Circle(116, 545, 45), restartCirc = new Circle(298, 359, 50),
            exitCirc = new Circle(WIDTH - 30, HEIGHT - 30, 35);

    /**
     * Tap areas for the eight ingredient tiles, built in the constructor.
     */
    Rectangle[] ingredientBound = new Rectangle[8];

    Sound cooking_completeS, cooking_grindS, cooking_placeS;

    ShapeRenderer debug;

    int rightRecipe = 1;

    TextureRegion basketR, basketBkR,
            priceR, registerR, wallR, resetR, buyR, benchBuyingR, benchBakingR,
            recipeBookR, bowlFrontR;

    /**
     * VISUAL_PASTRY_ORIG_Y is where the rising pastry starts; BOWL_CENTER_X is where the pastry is
     * drawn and where ingredients are sent after purchase.
     */
    static final float VISUAL_PASTRY_ORIG_Y = 380, BOWL_CENTER_X = 332;

    /**
     * List order is the browse order of the recipe book; each Recipe's pastry indexes a.pastryR.
     */
    Array<Recipe> recipes = new Array<Recipe>();

    protected static final String folder = "rooms/cooking";

    public Cooking(Game game) {
        super(game);
        manager = game.appLoader.manager;
        landscape = !PORTRAIT;

        // count = row * 4 + column; for example FLOUR (5) is row 1, column 1, giving the rect
        // (125, 398, 110, 120).
        int count = 0;
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 4; x++) {
                ingredientBound[count] = new Rectangle(x * 120 + 5, 523 - (y * 125), 110, 120);
                count++;
            }
        }

        machineTween = new Tweenable();

        debug = m.shapeRenderer;

        //0=MILK, 1=EGG, 2=BREAD, 3=CHOCOLATE, 4=BUTTER, 5=FLOUR, 6=SUGAR, 7=COLOR
        recipes.add(new Recipe(6, MILK, BUTTER, EGG));
        // First argument is the pastry index and the rest are ingredient ids; a repeated id such
        // as SUGAR twice needs that many of it.
        recipes.add(new Recipe(0, CHOCOLATE, FLOUR, SUGAR));
        recipes.add(new Recipe(4, CHOCOLATE, MILK, SUGAR));
        recipes.add(new Recipe(8, CHOCOLATE, BUTTER, EGG, BREAD));
        recipes.add(new Recipe(2, FLOUR, BUTTER, SUGAR));
        recipes.add(new Recipe(3, COLOR, BUTTER, SUGAR));
        recipes.add(new Recipe(1, COLOR, MILK, BUTTER));
        recipes.add(new Recipe(5, COLOR, MILK, EGG));
        recipes.add(new Recipe(7, COLOR, SUGAR, SUGAR));
        recipes.add(new Recipe(9, COLOR, BREAD, BUTTER, MILK));
    }

    /**
     * Returns to the buying state: clears the basket, rewinds the slide, hides the pastry
     * animation and puts the machine back on its looping idle.
     */
    protected void reset() {
        resetShopping();

        machineTween.setX(0);

        visualPastryY = VISUAL_PASTRY_ORIG_Y;
        visualPastryAlpha = 0;
        visualPastry = -1;
        machine.setAnimation("idle", true);
        restartAlpha = 0;
        startedMachine = false;
        completedRecipe = false;
        recipeComplete = null;
        machineReady = false;
    }

    /**
     * Clears the basket and cost, shows pages 0 and 1 again and makes every recipe visible and
     * unticked; getRecipeStatus then leaves recipeComplete null and possibleRecipes equal to
     * recipes.size.
     */
    private void resetShopping() {
        ingredients.clear();
        cost = 0;
        leftRecipe = 0;
        rightRecipe = 1;

        for (Recipe recipe : recipes) {
            recipe.reset();
        }
        getRecipeStatus();
    }

    @Override
    public void load() {
        // Registers this screen as the current app before queuing assets; if the previous visit
        // ended with the machine started, the whole state is reset.
        g.m.setOrientation(PORTRAIT);
        g.app = this;

        loadAssets();
        getRecipeStatus();
        if (startedMachine) reset();
    }

    /**
     * Only queues files; the objects are fetched in updateAssets, and loadingAssets holds update
     * on the loading path until then.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load("extra/tutorial/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);

        manager.load(folder + "/cooking_complete.mp3", Sound.class);
        manager.load(folder + "/cooking_grind.mp3", Sound.class);
        manager.load(folder + "/cooking_place.mp3", Sound.class);
    }

    /**
     * Called every frame while loading; manager.update() advances the queue and returns true once
     * all queued assets are loaded, and only then are the regions and skeletons built.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            wallR = atlas.findRegion("wall");
            basketR = atlas.findRegion("basket");
            basketBkR = atlas.findRegion("basketBk");
            buyR = atlas.findRegion("buy");
            priceR = atlas.findRegion("price");
            registerR = atlas.findRegion("register");
            resetR = atlas.findRegion("reset");
            benchBakingR = atlas.findRegion("bench_baking");
            benchBuyingR = atlas.findRegion("bench_buying");
            recipeBookR = atlas.findRegion("recipe_book");

            Tools.loadArray(atlas, ingredientR, "ingredient");

            TextureAtlas anim = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
            bowlFrontR = anim.findRegion("bowl_front");
            machineD = a.createSkeletonData(anim, folder + "/animation", 1f);
            machine = new SpineObject(g, machineD);
            machine.setAnimation("idle", true);
            machine.setPosition(720, 150);
            // The listener reacts to animation events, so the pastry rise starts from the
            // machine's own timeline.
            machine.setListener(spineListener);

            cooking_completeS = manager.get(folder + "/cooking_complete.mp3", Sound.class);
            cooking_grindS = manager.get(folder + "/cooking_grind.mp3", Sound.class);
            cooking_placeS = manager.get(folder + "/cooking_place.mp3", Sound.class);
            // The bowl bone is kept so draw can lay bowlFrontR over the pastry, following the
            // machine animation.
            bowlFrontB = machine.getSkel().findBone("bowl");

            handA = manager.get("extra/tutorial/skeleton.atlas", TextureAtlas.class);
            SkeletonData handD = a.createSkeletonData(handA, "extra/tutorial", 0.6f);
            // Pointer hand shown at 0.6 scale over the start button, playing "push".
            hand = new SpineObject(g, handD, "push");
            hand.setPosition(118, 574);
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        // AssetManager.clear unloads every asset held by this shared manager and clears its queue.
        manager.clear();
    }

    @Override
    public void leave() {
        // Hands control back to the indoor kitchen through the app-to-app transition.
        g.appToLoad = g.kitchenIndoors;
        g.appTransition.start(Game.APP_TO_APP);
    }

    @Override
    public void update(float delta) {
        // Touch state is copied into fields so the Ingredient objects can read it during the same
        // frame.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.x;
        y = g.y;

        if (loadingAssets) {
            updateAssets();
        } else {
            // Walks backwards so removeIndex does not skip the next item; an ingredient is dropped
            // once it has faded fully.
            for (int i = ingredients.size - 1; i >= 0; i--) {
                Ingredient ingredient = ingredients.get(i);
                ingredient.update();
                if (ingredient.alpha <= 0) {
                    ingredients.removeIndex(i);
                }
            }

            // A tap on a tile spawns one ingredient already being dragged; break stops a tap from
            // spawning two, and no tiles respond after purchase.
            if (!completedRecipe)
                for (int i = 0; i < 8; i++) {
                    if (justTouched && ingredientBound[i].contains(x, y)) {
                        ingredients.add(new Ingredient(x, y, i));
                        break;
                    }
                }

            // backInputT works as a debounce: it must be below zero, and setting it to 0.5 ignores
            // further back presses until it falls below zero again.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
                g.backInputT = .5f;
                leave();
            }

            // Leaves automatically once the machine animation has ended and the pastry has faded;
            // the transition check keeps this from restarting the transition every frame.
            if (startedMachine && !machine.active() && visualPastry == -1 && !g.appTransition.started())
                leave();

            if (justTouched) {

                if (exitCirc.contains(x, y)) leave();

                // After purchase only the start zone responds; ingredients.size == 0 waits until
                // every ingredient has faded into the bowl, and startedMachine limits it to one
                // start.
                if (machineReady || completedRecipe) {
                    if (ingredients.size == 0 && startMachineCirc.contains(x, y) && !startedMachine) {
                        startedMachine = true;
                        g.playSound(cooking_grindS, 1f);
                        g.kitchenIndoors.addPastry(recipeComplete.pastry, cost);
                        machine.setAnimation("active", false);
                        // "active" plays once, then "finish" is queued after it; the pastry is
                        // credited to the kitchen at the moment of the tap.
                        machine.addAnimation("finish", false);
                    }
                } else {
                    // Buying phase: reset, buy or browse; buy needs a complete recipe and enough
                    // coins.
                    if (resetCirc.contains(x, y)) {
                        resetShopping();
                    } else if (recipeComplete != null && buyCirc.contains(x, y) && g.coins >= cost) {
                        g.coins -= cost;
                        g.playSound(a.purchaseS);

                        // Slides machineTween to WIDTH over 1.5 s; tweenCallback then sends the
                        // ingredients to the bowl and sets machineReady.
                        Tween.to(machineTween, 0, 1.5f).target(WIDTH).setCallback(tweenCallback).ease(TweenEquations.easeInOutQuart).start(m.tweenManager);
                        completedRecipe = true;
                        scatterIngredients();
                    } else if (nextCirc.contains(x, y)) {
                        changeRecipes(true);
                    } else if (prevCirc.contains(x, y)) {
                        changeRecipes(false);
                    }
                }
            }
        }
    }

    /**
     * Lays out the basket contents over a 303 px band starting at x 177, where the baking bench
     * appears; for three items the spacing is 101, giving x 227.5, 328.5 and 429.5 at y 600.
     */
    private void scatterIngredients() {
        //0=MILK, 1=EGG, 2=Bread, 3=Chocolate, 4=BUTTER, 5=FLOUR, 6=SUGAR, 7=COLOR
        int ingCount = ingredients.size;
        float scatteredXSpace = 303f / ingCount;

        for (int i = 0; i < ingCount; i++) {
            ingredients.get(i).dragable.setReturnSpeed(350);

            if (ingCount < 4) {
                // Four items use two columns and two rows: items 0 and 1 at y 600, items 2 and 3
                // at y 700, both at x 214.875 and 366.375 with spacing 75.75.
                ingredients.get(i).dragable.setOrig(177 + (scatteredXSpace / 2) + (i * scatteredXSpace), 600);
            } else if (i < 2) {
                ingredients.get(i).dragable.setOrig(177 + (scatteredXSpace / 2) + ((i == 0 ? 0 : 2) * scatteredXSpace), 600);
            } else {
                ingredients.get(i).dragable.setOrig(177 + (scatteredXSpace / 2) + ((i == 2 ? 0 : 2) * scatteredXSpace), 700);
            }
        }
    }

    @Override
    public void draw() {
        // Negated tween X scrolls everything left; the machine at 720 + x arrives at 240 when x
        // reaches -480.
        float x = -machineTween.getX();
        b.begin();

        b.draw(wallR, 0, HEIGHT - a.h(wallR));
        b.draw(benchBuyingR, x, 152);
        b.draw(benchBakingR, WIDTH + x, 152);
        machine.setY(280);
        machine.setX(720 + x);
        machine.render(delta);

        // During baking the ingredients are drawn before the bowl front so they appear to fall
        // into the bowl.
        if (machineReady) {
            for (Ingredient ingredient : ingredients) {
                ingredient.draw();
            }
        }

        // The pastry rises 60 px/s while alpha grows 2/s until it is 80 px up (about 1.33 s, alpha
        // 2.67), then alpha falls: about 0.83 s opaque, 0.5 s fading and 0.25 s invisible before
        // visualPastry returns to -1, which lets update leave.
        if (visualPastry > -1) {
            b.setColor(1, 1, 1, MathUtils.clamp(visualPastryAlpha, 0, 1));
            m.drawTexture(a.pastryR[visualPastry], BOWL_CENTER_X, visualPastryY, 1.4f);
            b.setColor(Color.WHITE);
            visualPastryY += delta * 60;

            if (visualPastryY < VISUAL_PASTRY_ORIG_Y + 80) {
                visualPastryAlpha += delta * 2;
            } else {
                visualPastryAlpha -= delta * 2;
                if (visualPastryAlpha <= -0.5f) {
                    visualPastry = -1;
                }
            }
        }
        // Drawn after the pastry so the bowl rim covers it, and positioned, scaled and rotated
        // from the bowl bone each frame.
        b.draw(bowlFrontR, bowlFrontB.getWorldX() + 8.81f - a.w(bowlFrontR) / 2f, bowlFrontB.getWorldY() + 76.398f - a.h(bowlFrontR) / 2f, a.w(bowlFrontR) / 2 /*origin X*/
                + 0 /*Sub originX*/, 0 /*Sub originY*/,
                a.w(bowlFrontR), a.h(bowlFrontR), bowlFrontB.getWorldScaleX(), bowlFrontB.getWorldScaleY(), bowlFrontB.getWorldRotationX());

        // Buying layers, back to front: tiles, register with the cost, buttons, basket back, items
        // in the basket, basket front, then loose items on top.
        if (!machineReady) {
            drawIngredients(x, -30);
            b.draw(registerR, x + 280, WIDTH - 293);
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.55f);
            a.font.draw(b, Integer.toString(cost), x + 276, 335, 200, Align.center, false);

            // buttonDeg grows 280 degrees per second, so the scale pulses between 0.90 and 1.04.
            float dragSinInc = MathUtils.sinDeg(buttonDeg += delta * 280) * 0.07f + 0.97f;
            if (recipeComplete != null && g.coins >= cost) {
                b.setColor(1, 1, 1, 1);
                m.drawTexture(buyR, x + 420, 247, false, false, dragSinInc, 0);
            } else {
                b.setColor(1, 1, 1, 0.3f);
                m.drawTexture(buyR, x + 420, 247, false, false, 1, 0);
            }
            b.setColor(Color.WHITE);

            // Reset pulses when no recipe is left visible, which signals that the basket cannot
            // make anything.
            if (possibleRecipes == 0) {
                m.drawTexture(resetR, x + 340, 247, false, false, dragSinInc, 0);
            } else {
                m.drawTexture(resetR, x + 340, 247, false, false, 1, 0);
            }
            b.draw(basketBkR, x + 11, 325);
            for (Ingredient ingredient : ingredients) {
                if (ingredient.inBasket)
                    ingredient.draw();
            }

            b.draw(basketR, x, 182);

            for (Ingredient ingredient : ingredients) {
                if (!ingredient.inBasket)
                    ingredient.draw();
            }
        } else if (!startedMachine && ingredients.size == 0) {
            hand.render(delta);
        }

        b.draw(recipeBookR, 0, 0);

        recipes.get(leftRecipe).draw(false);
        recipes.get(rightRecipe).draw(true);

        // Arrows are shown only when browsing can reach a recipe beyond the two pages on show.
        if (possibleRecipes > 2) {
            m.drawTexture(a.arrowLeftR, prevCirc.x, prevCirc.y, 0.8f, 0);
            m.drawTexture(a.arrowRightR, nextCirc.x, nextCirc.y, 0.8f, 0);
        }

        g.drawCoins(0, HEIGHT - 528);
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
        b.end();
    }

    /**
     * Draws the tile grid in the same id order as ingredientBound, each with a price tag from
     * PRICES; x lets the grid slide with the scene.
     */
    private void drawIngredients(float x, float y) {
        //0=MILK, 1=EGG, 2=Bread, 3=Chocolate, 4=BUTTER, 5=FLOUR, 6=SUGAR, 7=COLOR
        a.font.setColor(Color.WHITE);
        a.font.getData().setScale(0.5f);
        int count = 0;
        for (int y1 = 0; y1 < 2; y1++) {
            for (int x1 = 0; x1 < 4; x1++) {
                b.draw(ingredientR[count], 57 - a.w(ingredientR[count]) / 2 + (x1 * 120) + x, 595 - (y1 * 125) + y);
                b.draw(priceR, 8 + (x1 * 120) + x, 545 - (y1 * 125) + y);
                a.font.draw(b, Integer.toString(PRICES[count]), x1 * 120 + x, 580 - (y1 * 125) + y, 120, Align.center, false);
                count++;
            }
        }
    }

    /**
     * Fills each tile tap area in translucent red, using its own orthographic projection at design
     * size.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < 8; i++) {
            debug.rect(ingredientBound[i].x, ingredientBound[i].y, ingredientBound[i].width, ingredientBound[i].height);
        }
        debug.end();

        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
    }

    /**
     * Recounts visible recipes and picks the last complete one in list order; clearing buttonDeg
     * restarts the pulse after each change.
     */
    void getRecipeStatus() {
        recipeComplete = null;
        possibleRecipes = 0;
        buttonDeg = 0;

        for (Recipe recipe : recipes) {
            if (recipe.visible) possibleRecipes++;
            if (recipe.complete) recipeComplete = recipe;
        }
    }

    /**
     * Steps the left page one way, skipping hidden recipes and the right page, then steps the
     * right page, also skipping the old left page; both loops stop after recipes.size - 1 tries.
     */
    private void changeRecipes(boolean next) {
        int tempLeftRecipe = leftRecipe;
        incrementLeftRecipe(next ? 1 : -1);

        // Example with all recipes visible and pages 0 and 1: next moves left to 1, which clashes
        // with the right page, so it goes on to 2; right then goes to 2, clashes, and goes on to
        // 3.
        for (int i = recipes.size - 1; i > 0; i--) {
            if (leftRecipe == rightRecipe || !recipes.get(leftRecipe).visible) {
                incrementLeftRecipe(next ? 1 : -1);
            } else {
                break;
            }
        }

        incrementRightRecipe(next ? 1 : -1);

        for (int i = recipes.size - 1; i > 0; i--) {
            if (leftRecipe == rightRecipe || rightRecipe == tempLeftRecipe || !recipes.get(rightRecipe).visible) {
                incrementRightRecipe(next ? 1 : -1);
            } else {
                break;
            }
        }
    }

    /**
     * Wraps at both ends, so 10 becomes 0 and -1 becomes recipes.size - 1.
     */
    private void incrementRightRecipe(int i) {
        rightRecipe += i;
        if (rightRecipe >= recipes.size) {
            rightRecipe = 0;
        }
        if (rightRecipe < 0) {
            rightRecipe = recipes.size - 1;
        }
    }

    private void incrementLeftRecipe(int i) {
        leftRecipe += i;
        if (leftRecipe >= recipes.size) {
            leftRecipe = 0;
        }
        if (leftRecipe < 0) {
            leftRecipe = recipes.size - 1;
        }
    }

    /**
     * If a page on show became hidden, it takes the highest visible index not used by the other
     * page; with no such recipe the index is left unchanged.
     */
    private void updateRecipeBook() {
        if (!recipes.get(leftRecipe).visible) {
            for (int i = 0; i < recipes.size; i++) {
                if (recipes.get(i).visible && i != rightRecipe) {
                    leftRecipe = i;
                }
            }
        }
        if (!recipes.get(rightRecipe).visible) {
            for (int i = 0; i < recipes.size; i++) {
                if (recipes.get(i).visible && i != leftRecipe) {
                    rightRecipe = i;
                }
            }
        }
    }

    /**
     * Each recipe sees every dropped ingredient; a recipe that has no free slot for it hides
     * itself.
     */
    void updateRecipes(int ingredient) {
        for (Recipe recipe : recipes) {
            recipe.addedIngredient(ingredient);
        }
    }

    /**
     * "finish_start" from the machine animation plays the completion sound and starts the pastry
     * rise; "spawn" needs no action here.
     */
    SpineListener spineListener = new SpineListener.Adapter() {
        @Override
        public void onEvent(String event) {
            if (event.equals("spawn")) {

            } else if (event.equals("finish_start")) {
                g.playSound(cooking_completeS, 1f);
                visualPastry = recipeComplete.pastry;
            }
        }
    };

    /**
     * Runs when the slide tween ends: the bowl becomes every ingredient's origin, so items glide
     * to it and, with machineReady set, fade out on arrival.
     */
    TweenCallback tweenCallback = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            for (int i = 0; i < ingredients.size; i++) {
                ingredients.get(i).dragable.setReturnSpeed(300);
                ingredients.get(i).dragable.setOrig(BOWL_CENTER_X, 359);
            }
            machineReady = true;
        }
    };

    /**
     * gotIngredient runs parallel to recipeIngredients and marks which slots are filled.
     */
    class Recipe {
        int pastry, recipeIngredients[];
        boolean visible, complete, gotIngredient[];

        Recipe(int pastry, int... in) {
            this.pastry = pastry;
            recipeIngredients = in;
            visible = true;
            gotIngredient = new boolean[in.length];
        }

        public void reset() {
            visible = true;
            complete = false;

            for (int i = 0; i < recipeIngredients.length; i++) {
                gotIngredient[i] = false;
            }
        }

        /**
         * Hidden recipes are skipped, and after purchase only the bought recipe is drawn.
         */
        void draw(boolean right) {
            if (visible && (!completedRecipe || recipeComplete == this)) {
                float offset = right ? 240 : 0;
                m.drawTexture(a.pastryR[pastry], 120 + offset, 161, 0.8f);
                int count = 0;
                for (int y = 0; y < 2; y++) {
                    for (int x = 0; x < 2; x++) {
                        // Slots fill a 2x2 grid, top row first; a three-ingredient recipe fills
                        // the top row and the bottom-left slot, then returns.
                        m.drawTexture(ingredientR[recipeIngredients[count]], 70 + (x * 100) + offset, 82 - (y * 55) + 17, false, false, 0.6f, 0);
                        if (gotIngredient[count])
                            m.drawTexture(a.settingsOnR, 85 + (x * 100) + offset, 70 - (y * 55) + 17, false, false, 0.9f, 0);
                        count++;
                        if (count >= recipeIngredients.length) return;
                    }
                }
            }
        }

        /**
         * Fills only the first unfilled matching slot, so for (COLOR, SUGAR, SUGAR) the first
         * sugar fills slot 1, the second fills slot 2 and a third finds no slot and hides the
         * recipe.
         */
        void addedIngredient(int ingredient) {
            boolean gotIngred = false;
            for (int i = 0; i < recipeIngredients.length; i++) {
                if (recipeIngredients[i] == ingredient && !gotIngredient[i]) {
                    gotIngredient[i] = true;
                    gotIngred = true;
                    break;
                }
            }

            int ingredientCorrectCount = 0;
            for (int i = 0; i < gotIngredient.length; i++) {
                if (gotIngredient[i]) ingredientCorrectCount++;
            }
            // Complete needs every slot filled and the ingredient list to be exactly the recipe's
            // length.
            complete = ingredientCorrectCount == gotIngredient.length && ingredients.size == gotIngredient.length;

            if (!gotIngred) visible = false;
        }
    }

    /**
     * An ingredient spawned from a tile; its origin is where it returns when released, and a drop
     * over the basket counts it as bought.
     */
    class Ingredient {
        int ingredient;
        boolean inBasket;
        DragableObject dragable;
        float alpha = 1;
        DragableListener listener = new DragableListener() {
            @Override
            public void releasedObject(float x, float y) {
                if (basketRect.contains(x, y)) {
                    dragable.setReturnSpeed(120);
                    inBasket = true;
                    Cooking.this.g.playSound(cooking_placeS, 1f);
                    // Each drop adds the price, ticks the recipes, keeps the pages on visible
                    // recipes and refreshes the status, in that order.
                    cost += PRICES[ingredient];
                    updateRecipes(ingredient);
                    updateRecipeBook();
                    getRecipeStatus();
                }
            }
        };

        /**
         * The origin is set to the tile, so a drop outside the basket sends the item back there,
         * where it fades; startDraging makes it follow the finger from the tap point.
         */
        Ingredient(float x, float y, int ingredient) {
            this.ingredient = ingredient;
            dragable = new DragableObject(g, x, y);
            int ingX = ingredient % 4;
            int ingY = MathUtils.floor(ingredient / 4);
            // Example: SUGAR (6) is column 2, row 1, giving origin x 297 and y 440 plus half the
            // region height.
            dragable.setOrig(57 + (ingX * 120), 565 - (ingY * 125) + a.h(ingredientR[ingredient]) / 2);
            dragable.startDraging();
            dragable.setListener(listener);
        }

        void update() {
            dragable.update(delta, Cooking.this.x, Cooking.this.y, isTouched);

            // In the basket the origin Y is pinned at 336, so the item settles at its drop X on
            // the basket floor.
            if (!completedRecipe) {
                if (inBasket) {
                    if (dragable.getOrigY() != 336)
                        dragable.setOrig(dragable.getX(), 336);

                    float halfWidth = a.w(ingredientR[ingredient]) / 2;

                    // Clamps the item's half-width inside the walls, 17 px in from each side of
                    // basketRect.
                    if (dragable.getOrigX() - halfWidth < basketRect.x + 17) {
                        dragable.setOrig(basketRect.x + 17 + halfWidth, dragable.getOrigY());
                    }

                    if (dragable.getOrigX() + halfWidth > basketRect.x + basketRect.width - 17) {
                        dragable.setOrig(basketRect.x + basketRect.width - 17 - halfWidth, dragable.getOrigY());
                    }
                } else {
                    // A loose item fades at 2/s, about half a second, once it has returned to its
                    // tile and is not being dragged.
                    if (dragable.atOrigin() && !dragable.draging()) {
                        alpha -= delta * 2;
                    }
                }
            } else if (machineReady) {
                if (dragable.atOrigin() && !dragable.draging()) {
                    alpha -= delta * 2;
                }
            }
        }

        void draw() {
            // Alpha may fall below zero before removal, so it is clamped, and the batch tint is
            // restored afterwards.
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            dragable.draw(ingredientR[ingredient], 1, 0);
            b.setColor(Color.WHITE);
        }
    }
}
