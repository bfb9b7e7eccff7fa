/*
 * Runs the crafting screen: it builds a fixed list of recipes, draws them as a scrolling column of
 * rows under four category buttons, and turns taps into a crafting queue. Input comes through a
 * GestureDetector, but hit tests use the pointer position that update stores, not the gesture's
 * own coordinates. A queued recipe reserves its materials at once in materialsToBeConsumed, so
 * further taps only succeed while unreserved stock remains. Each update starts the head of the
 * queue, advances a two-second timer and, when it finishes, takes the materials from the inventory
 * and adds the product. Call postConstruct once after the constructor and before update or
 * drawTextures, because the arrays, buttons and recipes are created there.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;
import com.fenlavex.rooms.terraria.entities.Helicopter;
import com.fenlavex.rooms.terraria.entities.PogoStick;
import com.fenlavex.rooms.terraria.entities.Vehicle;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Crafting extends BaseClass {

    /**
     * True while the menu is shown; update does nothing past storing the pointer and delta while
     * this is false, and toggle is the only method here that changes it.
     */
    public boolean active;

    /**
     * Rows for each category, in ascending starsToUnlock order; updateSwipe, tap and drawTextures
     * all index this by selectedCategory, so every Category must have an entry once
     * populateCraftables has run.
     */
    HashMap<Category, CraftableButton[]> craftableButtons;

    /**
     * The index of each material is also its slot in materials, materialsToBeConsumed and
     * assets.matR, and it is compared with the type of MAT inventory items, so these numbers must
     * stay in step with those arrays and with the inventory.
     */
    public enum Material {
        PIGMENT_WHITE(0),
        WOOD(1),
        COTTON(2),
        PAPER(3),
        PIGMENT_BLUE(4),
        PIGMENT_RED(5),
        COAL(6),
        COPPER(7),
        IRON(8),
        SILVER(9),
        GOLD(10),
        DIRT(11),
        SUN_STONE(12),
        AMETHYST(13),
        EMERALD(14);
        public final int index;
        Material(int index) {
            this.index = index;
        }
    }

    /**
     * postConstruct matches these constants to the category button textures by ordinal, so
     * reordering them also changes which texture and which button position each one gets.
     */
    public enum Category {
        Key,
        Block,
        Wall,
        Decoration
    }

    /**
     * Named values for the vertical flag of two-tile recipes; some recipes pass literal true or
     * false instead, which mean the same as VERTICAL and HORIZONTAL.
     */
    static boolean HORIZONTAL = false, VERTICAL = true;

    /**
     * Seconds, counted by summing the delta given to update, before an item in progress is
     * created; the progress overlay in CraftableButton.draw also divides by this.
     */
    static final float TIME_TO_CRAFT = 2f;

    TerrariaAssets assets;
    Terraria terraria;
    BitmapFont font;
    /**
     * materials holds the units of each material held in the inventory, rebuilt by
     * calculateMaterialInventory; materialsToBeConsumed holds the units reserved by queued or
     * in-progress crafts and is only released when a unit is created or the menu closes.
     */
    int[] materials, materialsToBeConsumed;
    /**
     * craftables is every recipe in all categories, used for lookups; queue holds distinct recipes
     * waiting to be crafted, each appearing once with its count kept in amountToCraft.
     */
    Array<Craftable> craftables = new Array<>(), queue = new Array<>();

    /**
     * craftProgress counts seconds toward TIME_TO_CRAFT for itemBeingCrafted; null there means
     * nothing is being made and the next update may start the queue head.
     */
    float craftProgress;
    Craftable itemBeingCrafted;

    /**
     * menuPos is the scroll offset added to every row's y when drawing and subtracted from the
     * pointer y when hit testing; flingVel is the scroll speed left over from a fling, decayed in
     * updateSwipe.
     */
    Category selectedCategory;
    CategoryButton[] categoryButtons;
    Rectangle craftablesArea;
    float menuPos, flingVel;

    /**
     * Gesture callbacks for the menu; each returns false and uses Crafting.this.x and y, which
     * update sets from the caller every frame, so update must run before the detector reports
     * gestures for the hit tests to see the current touch.
     */
    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean touchDown (float x, float y, int pointer, int button) {
            // A new touch inside the list stops any fling still scrolling it, so the list holds
            // still under the finger.
            if (craftablesArea.contains(Crafting.this.x, Crafting.this.y)) {
                flingVel = 0f;
            }

            return false;
        }

        @Override
        public boolean pan (float x, float y, float deltaX, float deltaY) {
            if (craftablesArea.contains(Crafting.this.x, Crafting.this.y)) {
                // Dragging moves the list by the drag distance scaled by Tools.Sy; updateSwipe
                // clamps the result on the next update.
                menuPos -= deltaY* Tools.Sy;
            }
            return false;
        }

        @Override
        public boolean fling (float velocityX, float velocityY, int button) {
            if (craftablesArea.contains(Crafting.this.x, Crafting.this.y)) {
                // The fling speed is divided by 35 and scaled by Tools.Sy to give a per-update
                // scroll step; for example a velocityY of 700 with a scale of 1 gives a step of
                // 20.
                flingVel = velocityY / 35f * Tools.Sy;
            }
            return false;
        }

        @Override
        public boolean tap (float x, float y, int count, int button) {
            // Category buttons are tested first and the method returns after switching, so one tap
            // never both changes category and queues a recipe.
            for (CategoryButton categoryButton : categoryButtons) {
                if (categoryButton.bounds.contains(Crafting.this.x, Crafting.this.y)) {
                    selectedCategory = categoryButton.category;
                    return false;
                }
            }

            // Rows are drawn at y plus menuPos, so the pointer y is shifted back by menuPos to
            // test against the unscrolled bounds; either the icon square or the wide area beside
            // it counts, but only when the star count is reached and unreserved materials cover
            // the recipe.
            for (CraftableButton b : craftableButtons.get(selectedCategory)) {
                if ((b.craftBounds.contains(Crafting.this.x, Crafting.this.y - menuPos) || b.craftBoundsLarge.contains(Crafting.this.x, Crafting.this.y - menuPos))
                        && terraria.starsCollected >= b.craftable.starsToUnlock
                        && gotEnoughMaterials(b.craftable)) {

                    // A vehicle is marked crafted as soon as it is queued, so further taps on it
                    // are refused even before it is made; toggle clears the mark again only if the
                    // menu closes before the vehicle is created.
                    if (b.craftable instanceof CraftableVehicle) {
                        CraftableVehicle craftableVehicle = (CraftableVehicle) b.craftable;
                        if (craftableVehicle.crafted) return false;
                        craftableVehicle.crafted = true;
                    }

                    addCraftableToQueue(b.craftable);
                    return false;
                }
            }
            return false;
        }
    };
    /**
     * Installed as the input processor by toggle(true), so the menu only receives gestures after
     * it has been opened.
     */
    GestureDetector detector;

    /**
     * Only wires up references, the detector and the default Key category; the recipes, material
     * arrays and buttons do not exist until postConstruct runs.
     */
    public Crafting(Game g, Terraria terraria) {
        super(g);

        this.terraria = terraria;
        assets = terraria.a;
        font = terraria.g.a.font;

        detector = new GestureDetector(gestureAdapter);

        selectedCategory = Category.Key;
    }

    /**
     * populateCraftables comes first because it fills craftableButtons and reads assets for tile
     * textures; the material arrays are sized by assets.matR, so every Material index must be
     * smaller than that length.
     */
    public void postConstruct() {
        populateCraftables();

        materials = new int[assets.matR.length];
        materialsToBeConsumed = new int[assets.matR.length];

        // Fixed screen rectangle in which drags and flings scroll the list; it is not used to clip
        // drawing or taps on rows.
        craftablesArea = new Rectangle(141, 20, 503, 437);
        categoryButtons = new CategoryButton[Category.values().length];
        for (int i = 0; i < categoryButtons.length; i++) {
            // Buttons sit in a column at x 80, 75 apart, with the first category highest: with
            // four categories Key gets y 250, Block 175, Wall 100 and Decoration 25.
            Rectangle r = new Rectangle(80, 25 + (categoryButtons.length - 1 - i) * 75, assets.craftableCategoryButtonActiveR[i].getRegionWidth(), assets.craftableCategoryButtonActiveR[i].getRegionHeight());
            categoryButtons[i] = new CategoryButton(Category.values()[i], r, assets.craftableCategoryButtonActiveR[i], assets.craftableCategoryButtonInactiveR[i]);
        }
    }

    /**
     * Empties the recipe list and the button map; the queue, material arrays and textures are left
     * as they are.
     */
    public void dispose() {
        craftables.clear();
        craftableButtons.clear();
    }

    /**
     * Rebuilds materials from scratch by summing the quantity of every MAT inventory item under
     * its type, so several stacks of one material add up; called when the menu opens and after
     * each item is created.
     */
    void calculateMaterialInventory() {
        Arrays.fill(materials, 0);
        for (Map.Entry<Integer, Inventory.Item> entry : terraria.inventory.inventory.entrySet()) {
            Inventory.Item item = entry.getValue();
            if (item.category == Inventory.Category.MAT)
                materials[item.type] += item.quantity;
        }
    }

    /**
     * Applies the leftover fling, slows it and clamps the scroll offset; it reads rows 0 and 1 of
     * the selected category, so every category must hold at least two recipes.
     */
    void updateSwipe() {
        float flingVel = this.flingVel;
        // Steps of 3.5 or less are skipped rather than applied, while the speed still decays by
        // seven percent per call, so the fling fades out without creeping the list along; the
        // decay is per update, not per second.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos -= flingVel;
        }
        this.flingVel *= 0.93f;

        // Furthest scroll position: button spacing times the rows beyond the six visible ones
        float satiesfies = (craftableButtons.get(selectedCategory)[0].craftBounds.y - craftableButtons.get(selectedCategory)[1].craftBounds.y) * (craftableButtons.get(selectedCategory).length - 6) + 30;
        // For Key, with eight recipes 85 apart, the limit is 85 times 2 plus 30, which is 200.
        // With fewer than six rows the limit is negative, and the check below then sets menuPos to
        // 0.
        if (menuPos > satiesfies) {
            menuPos = satiesfies;
            this.flingVel = 0;
        }
        if (menuPos < 0) {
            menuPos = 0;
            this.flingVel = 0;
        }
    }

    /**
     * The pointer position and delta are stored even while closed, so the gesture callbacks always
     * see the latest touch; the queue is served before the timer advances, so a recipe started on
     * this call gains this call's delta at once.
     */
    public void update(float x, float y, boolean justTouched, float delta) {
        this.delta = delta;
        this.x = x;
        this.y = y;
        this.justTouched = justTouched;
        if (!active) return;

        updateSwipe();
        updateCraftableQueue();

        if (itemBeingCrafted != null) {
            craftProgress += delta;
            // Progress is clamped to TIME_TO_CRAFT before createItem, which sets itemBeingCrafted
            // to null; the next update then starts the following queued unit.
            if (craftProgress >= TIME_TO_CRAFT) {
                craftProgress = TIME_TO_CRAFT;
                createItem();
            }
        }
    }

    /**
     * Vehicles are matched by their own type number and everything else by tile id, searching in
     * craftables order and returning the first match or null.
     */
    public Craftable getCraftable(Inventory.Category category, int type) {
        return category == Inventory.Category.VEHICLE ? getCraftableVehicle(type) : getCraftableTile(type);
    }

    /**
     * Tries each type in order and returns the recipe for the first one that has any, or null if
     * none match or the array is empty.
     */
    public Craftable getCraftable(Inventory.Category category, int[] types) {
        for (int t : types) {
            Craftable c = getCraftable(category, t);
            if (c != null) return c;
        }
        return null;
    }

    /**
     * Matches any tile id of a recipe, not just the first, so either half of a two-tile piece
     * finds the same recipe; the ids compared are the stored ones, already raised by one in the
     * CraftableTile constructor.
     */
    private Craftable getCraftableTile(int type) {
        for (Craftable craftable : craftables) {
            if (craftable instanceof CraftableTile) {
                CraftableTile craftableTile = (CraftableTile) craftable;
                for (int t : craftableTile.tileTypes) {
                    if (t == type) return craftable;
                }
            }
        }
        return null;
    }

    /**
     * Compares against the type given at construction, which is 0 for the pogo stick and 1 for the
     * helicopter in populateCraftables.
     */
    private Craftable getCraftableVehicle(int type) {
        for (Craftable craftable : craftables) {
            if (craftable instanceof CraftableVehicle && ((CraftableVehicle) craftable).type == type) {
                return craftable;
            }
        }
        return null;
    }

    /**
     * Starts a unit only when nothing is in progress; the head stays in the queue until all its
     * units have started. For example, three taps give an amount of 3: the first start leaves 2,
     * the second 1, and the third 0, which removes it.
     */
    private void updateCraftableQueue() {
        if (queue.size > 0) {
            if (itemBeingCrafted == null) {
                Craftable craftable = queue.get(0);
                beginCraftingItem(craftable);
                craftable.amountToCraft--;

                if (craftable.amountToCraft <= 0)
                    queue.removeIndex(0);
            }
        }
    }

    /**
     * Resets the timer so each unit takes the full TIME_TO_CRAFT; materials stay reserved and are
     * not taken yet.
     */
    private void beginCraftingItem(Craftable craftable) {
        itemBeingCrafted = craftable;
        craftProgress = 0f;
        g.playSound(assets.craftS);
    }

    /**
     * Takes the materials one unit per consumeItem call, releases the same amounts from the
     * reservation, adds one product under the recipe's category and getType, then recounts
     * materials so that stock minus reservations stays correct for later taps.
     */
    private void createItem() {
        Craftable craftable = itemBeingCrafted;
        for (int i = 0; i < craftable.mats.length; i++) {
            for (int j = 0; j < craftable.matsQty[i]; j++) {
                terraria.inventory.consumeItem(Inventory.Category.MAT, craftable.mats[i]);
            }
        }

        modifyMaterialsToBeConsumed(craftable, false);

        g.playSound(assets.addInventoryS);
        terraria.inventory.add(craftable.category, craftable.getType());
        calculateMaterialInventory();
        itemBeingCrafted = null;
    }

    /**
     * Counts only stock not already reserved. For example, holding 5 wood with two units of a
     * 2-wood recipe queued leaves 5 minus 4, which is 1, so another 2-wood recipe is refused.
     */
    private boolean gotEnoughMaterials(Craftable craftable) {
        for (int i = 0; i < craftable.mats.length; i++) {
            if (materials[craftable.mats[i]] - materialsToBeConsumed[craftable.mats[i]] < craftable.matsQty[i])
                return false;
        }
        return true;
    }

    /**
     * Draw order matters: slot frame, then bar, then the button's icon and labels on top; each row
     * is shifted by menuPos so it follows the scroll.
     */
    public void drawTextures() {
        for (CategoryButton categoryButton : categoryButtons) {
            m.drawTexture(selectedCategory==categoryButton.category ? categoryButton.activeTexture : categoryButton.inactiveTexture, categoryButton.bounds.x +categoryButton.bounds.width/2f, categoryButton.bounds.y +categoryButton.bounds.height/2f);
        }

        for (CraftableButton craftableButton : craftableButtons.get(selectedCategory)) {
            m.drawTexture(assets.craftingSlotR, craftableButton.craftBounds.x + craftableButton.craftBounds.width/2F, craftableButton.craftBounds.y + craftableButton.craftBounds.height/2f + menuPos);
            // The bar is centred 280 units right of the icon's left edge, which is x 440 since
            // every icon square starts at x 160.
            m.drawTexture(assets.craftingBarR, craftableButton.craftBounds.x + 100 + 180, craftableButton.craftBounds.y + craftableButton.craftBounds.height/2f + menuPos);

            craftableButton.draw(craftableButton.craftBounds.y + craftableButton.craftBounds.height/2f + menuPos);
        }
    }

    /**
     * Opening routes input to the detector and recounts materials. Closing drops the whole queue
     * and the item in progress without consuming anything, since materials are only taken in
     * createItem, and clears the crafted mark of those vehicles so they can be queued again.
     */
    public void toggle(boolean active) {
        this.active = active;
        if (active) {
            Gdx.input.setInputProcessor(detector);
            calculateMaterialInventory();
        }
        else {
            for (int i = 0; i < queue.size; i++) {
                Craftable c = queue.get(i);
                c.amountToCraft = 0;
                if (c instanceof CraftableVehicle) ((CraftableVehicle) c).crafted = false;
            }
            if (itemBeingCrafted instanceof CraftableVehicle) ((CraftableVehicle) itemBeingCrafted).crafted = false;
            itemBeingCrafted = null;
            queue.clear();
            // Clearing the reservations here keeps them in step with the emptied queue; nothing
            // else resets them apart from createItem.
            Arrays.fill(materialsToBeConsumed, 0);
        }
    }

    /**
     * Returns the recipe only when it lists more than one tile id and one of them equals type (the
     * stored, already raised id), so single-tile recipes always give null.
     */
    public CraftableTile isItemMultiTile(int type) {
        for (Craftable craftable : craftables) {
            if (craftable instanceof CraftableTile) {
                CraftableTile craftableTile = (CraftableTile) craftable;
                for (int i = 0; i < craftableTile.tileTypes.length; i++) {
                    if (craftableTile.tileTypes.length > 1 && type == craftableTile.tileTypes[i]) return craftableTile;
                }
            }
        }
        return null;
    }

    /**
     * One row of the list; both rectangles share the row's unscrolled y and a height of 70, and
     * the inner class reads the outer state such as itemBeingCrafted, craftProgress, materials and
     * the batch.
     */
    private class CraftableButton {
        public Craftable craftable;
        public Rectangle craftBounds;
        public Rectangle craftBoundsLarge;
        public CraftableButton(Craftable craftable, float craftBoundsY) {
            this.craftable = craftable;
            // The icon square spans x 160 to 230; the wide area from x 252 to 629 covers the
            // material labels so that tapping them also queues the recipe.
            craftBounds = new Rectangle(160, craftBoundsY, 70, 70);
            craftBoundsLarge = new Rectangle(252, craftBoundsY, 377, 70);
        }

        /**
         * y is the row's vertical centre on screen, already including menuPos, and every element
         * below is placed relative to it and to the icon's centre x.
         */
        void draw(float y) {
            float midX = craftBounds.x + craftBounds.width/2f;

            if (itemBeingCrafted == craftable) {
                b.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.5f);
                // The green overlay starts at the bottom of the icon and grows with progress: at
                // one of the two seconds it is 35 high, half the 70 high square.
                b.draw(terraria.g.a.whiteR, craftBounds.x, y - 35, 70, craftProgress/TIME_TO_CRAFT * 70);
                b.setColor(Color.WHITE);
            }

            // The black tint darkens the icon for a locked recipe or a vehicle already crafted;
            // the two branches below reset the colour under exactly the same conditions, so the
            // tint never carries into later drawing.
            if (craftable.starsToUnlock > terraria.starsCollected || (craftable instanceof  CraftableVehicle && ((CraftableVehicle) craftable).crafted))
                b.setColor(Color.BLACK);
            if (craftable instanceof CraftableVehicle) {
                m.drawTexture(craftable.textures[0], midX, y, ((CraftableVehicle) craftable).textureScale, 0);
            }
            else if (craftable.textures.length == 1) {
                // Single-tile recipes are drawn at 0.8 scale; vehicles instead use their own
                // textureScale.
                m.drawTexture(craftable.textures[0], midX, y, 0.8f, 0);
            } else if (craftable.textures.length == 2) {
                // Two-tile pieces are drawn at 0.45 scale with each half 15.75 units from the
                // centre, one above the other when vertical and side by side otherwise; a recipe
                // with any other number of textures draws no icon.
                if (((CraftableTile)craftable).vertical) {
                    m.drawTexture(craftable.textures[0], midX, y - 15.75f, 0.45f);
                    m.drawTexture(craftable.textures[1], midX, y + 15.75f, 0.45f);
                } else {
                    m.drawTexture(craftable.textures[0], midX - 15.75f, y, 0.45f);
                    m.drawTexture(craftable.textures[1], midX + 15.75f, y, 0.45f);
                }
            }

            if (craftable.starsToUnlock > terraria.starsCollected) {
                b.setColor(Color.WHITE);
                // Locked recipes get a lock badge and crafted vehicles a settings-on badge, both
                // near the lower right of the icon.
                m.drawTexture(g.a.shopLockR, midX + 28, y - 20);
            } else if (craftable instanceof CraftableVehicle && ((CraftableVehicle) craftable).crafted) {
                b.setColor(Color.WHITE);

                m.drawTexture(g.a.settingsOnR, midX+ 20, y- 20);
            }

            // Shows how many units are still waiting to start, which is amountToCraft; the unit in
            // progress is already subtracted from it.
            if (craftable.amountToCraft > 0) {
                font.getData().setScale(0.3f);
                font.setColor(Color.WHITE);
                font.draw(terraria.b, craftable.amountToCraft+"", midX - 28, y - 16, 60, Align.right, false);
            }

            if (craftable.starsToUnlock > terraria.starsCollected) {
                // For a locked recipe the material list is replaced by the tile set's tile 106
                // texture and a red stars-held over stars-needed label, using the font's colour
                // markup.
                g.m.drawTexture(assets.map.getTileSets().getTile(106).getTextureRegion(), 290, y);

                font.draw(terraria.b, "[RED]"+terraria.starsCollected + "/"+craftable.starsToUnlock+"[]", 290, y-16, 60, Align.left, false);
            } else {
                for (int i = 0; i < craftable.mats.length; i++) {
                    // Material icons are spaced 70 apart from x 290, so a four-material recipe
                    // uses 290, 360, 430 and 500.
                    float x = 290 + i * 70;
                    m.drawTexture(assets.matR[craftable.mats[i]], x, y);
                    // The colour compares the full count in materials and does not subtract
                    // materialsToBeConsumed, unlike gotEnoughMaterials used by tap.
                    boolean gotEnough = materials[craftable.mats[i]] >= craftable.matsQty[i];
                    font.getData().setScale(0.23f);
                    font.setColor(Color.WHITE);
                    font.draw(terraria.b, (gotEnough ? "[GREEN]" : "[RED]") + materials[craftable.mats[i]] + "/" + craftable.matsQty[i] + "[]", x-28, y-16, 60, Align.right, false);
                }
            }
        }
    }

    /**
     * Holds one category button's rectangle and its highlighted and normal textures; drawTextures
     * picks the texture by comparing with selectedCategory.
     */
    private static class CategoryButton {
        public Category category;
        public Rectangle bounds;
        public TextureRegion activeTexture, inactiveTexture;

        public CategoryButton(Category category, Rectangle bounds, TextureRegion activeTexture, TextureRegion inactiveTexture) {
            this.category = category;
            this.bounds = bounds;
            this.activeTexture = activeTexture;
            this.inactiveTexture = inactiveTexture;
        }
    }

    /**
     * Each tap reserves one unit's materials; a recipe already queued only has its count raised,
     * so it keeps its place and the queue never holds the same recipe twice.
     */
    private void addCraftableToQueue(Craftable craftable) {
        for (Craftable c : queue) {
            if (craftable == c) {
                modifyMaterialsToBeConsumed(craftable, true);
                c.amountToCraft++;
                return;
            }
        }
        modifyMaterialsToBeConsumed(craftable, true);
        craftable.amountToCraft++;
        queue.add(craftable);
    }

    /**
     * Adds or removes one unit's worth of each ingredient from the reservations; createItem
     * removes once for each unit made and addCraftableToQueue adds once for each unit queued, so
     * the two stay balanced.
     */
    private void modifyMaterialsToBeConsumed(Craftable craftable, boolean increase) {
        for (int i = 0; i < craftable.mats.length; i++) {
            if (increase)
                materialsToBeConsumed[craftable.mats[i]] += craftable.matsQty[i];
            else
                materialsToBeConsumed[craftable.mats[i]] -= craftable.matsQty[i];
        }
    }

    /**
     * Each recipe gives tile ids, ingredients, a parallel array of quantities, the stars needed
     * and the inventory category the product is added under; the lists are then sorted, turned
     * into rows and merged into craftables.
     */
    private void populateCraftables() {
        Vector<Craftable> keyCraftables = new Vector<>();
        Vector<Craftable> blockCraftables = new Vector<>();
        Vector<Craftable> wallCraftables = new Vector<>();
        Vector<Craftable> decorationCraftables = new Vector<>();

        {
            // Tile ids here are listed one lower than the ids actually stored, because the
            // CraftableTile constructor raises each by one; two-id entries also give a vertical
            // flag that only affects how the icon is drawn.
            decorationCraftables.add(new CraftableTile(
                    new int[]{135},
                    new Material[]{Material.PIGMENT_WHITE, Material.WOOD},
                    new int[]{1, 2},
                    0,
                    Inventory.Category.TILE));
            // The first id of a pair is the one getType returns and therefore the one added to the
            // inventory; the second id is only used for its texture and for lookups.
            keyCraftables.add(new CraftableTile(
                    new int[]{140, 141},
                    new Material[]{Material.COTTON, Material.PIGMENT_BLUE, Material.WOOD},
                    new int[]{2, 1, 2},
                    0,
                    Inventory.Category.TILE,
                    HORIZONTAL));
            keyCraftables.add(new CraftableTile(
                    new int[]{26},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    0,
                    Inventory.Category.TILE));
            keyCraftables.add(new CraftableTile(
                    new int[]{27},
                    new Material[]{Material.WOOD},
                    new int[]{2},
                    0,
                    Inventory.Category.TILE));
            blockCraftables.add(new CraftableTile(
                    new int[]{93},
                    new Material[]{Material.WOOD, Material.IRON},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{38, 39},
                    new Material[]{Material.WOOD, Material.PIGMENT_BLUE, Material.PAPER},
                    new int[]{2, 1, 2},
                    0,
                    Inventory.Category.TILE,
                    VERTICAL));
            decorationCraftables.add(new CraftableTile(
                    new int[]{40},
                    new Material[]{Material.WOOD, Material.IRON},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{13},
                    new Material[]{Material.WOOD, Material.PIGMENT_BLUE},
                    new int[]{1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{14},
                    new Material[]{Material.WOOD, Material.PIGMENT_RED},
                    new int[]{1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{15},
                    new Material[]{Material.WOOD},
                    new int[]{3},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{17},
                    new Material[]{Material.WOOD, Material.IRON},
                    new int[]{1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{18},
                    new Material[]{Material.IRON, Material.SILVER},
                    new int[]{3, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{24},
                    new Material[]{Material.COTTON, Material.PIGMENT_WHITE},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{28},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{57},
                    new Material[]{Material.DIRT, Material.COAL, Material.PAPER},
                    new int[]{2, 1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{58},
                    new Material[]{Material.DIRT, Material.PIGMENT_BLUE, Material.PAPER},
                    new int[]{1, 1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{59},
                    new Material[]{Material.COPPER},
                    new int[]{2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{60, 61},
                    new Material[]{Material.COPPER, Material.COAL},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE,
                    VERTICAL));
            decorationCraftables.add(new CraftableTile(
                    new int[]{62},
                    new Material[]{Material.WOOD, Material.SILVER, Material.IRON, Material.PIGMENT_WHITE},
                    new int[]{1, 1, 1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{63},
                    new Material[]{Material.WOOD, Material.SILVER, Material.IRON, Material.PIGMENT_BLUE},
                    new int[]{1, 1, 1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{64},
                    new Material[]{Material.DIRT, Material.SILVER},
                    new int[]{2, 2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{65},
                    new Material[]{Material.DIRT, Material.SILVER},
                    new int[]{1, 2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{66},
                    new Material[]{Material.DIRT, Material.SILVER, Material.COTTON, Material.PAPER},
                    new int[]{1, 1, 1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{67, 68},
                    new Material[]{Material.IRON, Material.COAL},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE,
                    VERTICAL));
            decorationCraftables.add(new CraftableTile(
                    new int[]{69, 70},
                    new Material[]{Material.GOLD},
                    new int[]{4},
                    0,
                    Inventory.Category.TILE,
                    VERTICAL));
            decorationCraftables.add(new CraftableTile(
                    new int[]{71},
                    new Material[]{Material.COTTON, Material.GOLD},
                    new int[]{2, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{161},
                    new Material[]{Material.WOOD, Material.GOLD, Material.PIGMENT_RED, Material.PIGMENT_BLUE},
                    new int[]{2, 1, 1, 1},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{162},
                    new Material[]{Material.IRON},
                    new int[]{3},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{163},
                    new Material[]{Material.IRON, Material.SILVER, Material.PIGMENT_RED},
                    new int[]{1, 1, 2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{164},
                    new Material[]{Material.DIRT, Material.WOOD},
                    new int[]{2, 2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{165},
                    new Material[]{Material.DIRT, Material.COAL, Material.GOLD},
                    new int[]{1, 1, 2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{166},
                    new Material[]{Material.IRON, Material.COAL},
                    new int[]{1, 3},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{167},
                    new Material[]{Material.SILVER, Material.PIGMENT_BLUE},
                    new int[]{2, 2},
                    0,
                    Inventory.Category.TILE));
            decorationCraftables.add(new CraftableTile(
                    new int[]{168},
                    new Material[]{Material.WOOD, Material.DIRT, Material.IRON, Material.PIGMENT_WHITE},
                    new int[]{2, 1, 1, 1},
                    0,
                    Inventory.Category.TILE));
            // A starsToUnlock above zero keeps the row locked and untappable until
            // terraria.starsCollected reaches it; this one needs 5 stars.
            keyCraftables.add(new CraftableTile(
                    new int[]{211, 210},
                    new Material[]{Material.IRON, Material.SILVER},
                    new int[]{3, 3},
                    5,
                    Inventory.Category.TILE,
                    VERTICAL));
            keyCraftables.add(new CraftableTile(
                    new int[]{209, 208},
                    new Material[]{Material.GOLD, Material.SUN_STONE},
                    new int[]{3, 3},
                    15,
                    Inventory.Category.TILE,
                    VERTICAL));
            blockCraftables.add(new CraftableTile(
                    new int[]{174},
                    new Material[]{Material.DIRT},
                    new int[]{1},
                    0,
                    Inventory.Category.TILE));
            blockCraftables.add(new CraftableTile(
                    new int[]{175},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    0,
                    Inventory.Category.TILE));
            blockCraftables.add(new CraftableTile(
                    new int[]{176},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    3,
                    Inventory.Category.TILE));
            blockCraftables.add(new CraftableTile(
                    new int[]{177},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    6,
                    Inventory.Category.TILE));
            blockCraftables.add(new CraftableTile(
                    new int[]{178},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    3,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{179},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    6,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{180},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{1, 1},
                    9,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{181},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    9,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{182},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{1, 1},
                    12,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{183},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    12,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{184},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    6,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{185},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    9,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{186},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    12,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{187},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    12,
                    Inventory.Category.TILE));

            blockCraftables.add(new CraftableTile(
                    new int[]{188},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    12,
                    Inventory.Category.TILE));

            // Wall recipes add their product under the UNDERGROUND inventory category rather than
            // TILE, but getCraftable still finds them through the tile lookup because only VEHICLE
            // is treated differently.
            wallCraftables.add(new CraftableTile(
                    new int[]{191},
                    new Material[]{Material.DIRT, Material.PIGMENT_WHITE},
                    new int[]{1, 1},
                    0,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{192},
                    new Material[]{Material.DIRT, Material.PIGMENT_RED, Material.PIGMENT_BLUE},
                    new int[]{1, 1, 1},
                    2,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{193},
                    new Material[]{Material.DIRT, Material.PIGMENT_RED},
                    new int[]{1, 1},
                    4,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{194},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    8,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{195},
                    new Material[]{Material.PAPER, Material.WOOD},
                    new int[]{1, 1},
                    2,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{196},
                    new Material[]{Material.PAPER, Material.WOOD},
                    new int[]{1, 1},
                    4,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{197},
                    new Material[]{Material.PAPER, Material.PIGMENT_BLUE, Material.PIGMENT_RED},
                    new int[]{1, 1, 1},
                    8,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{198},
                    new Material[]{Material.PAPER, Material.PIGMENT_RED},
                    new int[]{1, 1},
                    12,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{199},
                    new Material[]{Material.PAPER, Material.PIGMENT_RED, Material.PIGMENT_BLUE, Material.PIGMENT_WHITE},
                    new int[]{1, 1, 1, 1},
                    12,
                    Inventory.Category.UNDERGROUND));

            decorationCraftables.add(new CraftableTile(
                    new int[]{212},
                    new Material[]{Material.WOOD, Material.PIGMENT_WHITE},
                    new int[]{1, 1},
                    5,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{213},
                    new Material[]{Material.WOOD, Material.PIGMENT_RED},
                    new int[]{1, 1},
                    15,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{214},
                    new Material[]{Material.WOOD, Material.PIGMENT_RED},
                    new int[]{1, 1},
                    15,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{215},
                    new Material[]{Material.WOOD, Material.PIGMENT_WHITE},
                    new int[]{1, 1},
                    5,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{216},
                    new Material[]{Material.WOOD, Material.PIGMENT_BLUE, Material.PIGMENT_RED},
                    new int[]{1, 1, 1},
                    10,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{217},
                    new Material[]{Material.WOOD, Material.PIGMENT_BLUE},
                    new int[]{1, 1},
                    20,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{218},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{1, 1},
                    2,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{219},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{1, 1},
                    2,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{221, 220},
                    new Material[]{Material.COTTON, Material.PIGMENT_RED},
                    new int[]{2, 2},
                    6,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{222},
                    new Material[]{Material.IRON, Material.COTTON},
                    new int[]{2, 2},
                    6,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{223},
                    new Material[]{Material.WOOD},
                    new int[]{3},
                    1,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{224},
                    new Material[]{Material.WOOD, Material.PIGMENT_RED},
                    new int[]{3, 1},
                    4,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{225},
                    new Material[]{Material.WOOD, Material.PIGMENT_WHITE},
                    new int[]{3, 1},
                    4,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{226},
                    new Material[]{Material.WOOD, Material.COTTON, Material.PIGMENT_WHITE},
                    new int[]{3, 1, 1},
                    4,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{227},
                    new Material[]{Material.WOOD, Material.GOLD, Material.PIGMENT_RED, Material.PIGMENT_WHITE},
                    new int[]{2, 1, 1, 1},
                    18,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{231, 230},
                    new Material[]{Material.WOOD, Material.GOLD},
                    new int[]{3, 2},
                    18,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{233, 232},
                    new Material[]{Material.DIRT, Material.COAL, Material.GOLD},
                    new int[]{2, 2, 2},
                    16,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{235, 234},
                    new Material[]{Material.IRON, Material.COPPER, Material.PIGMENT_BLUE},
                    new int[]{2, 2, 1},
                    16,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{236, 237},
                    new Material[]{Material.WOOD, Material.COTTON, Material.PIGMENT_RED},
                    new int[]{2, 1, 1},
                    16,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{238},
                    new Material[]{Material.WOOD, Material.COTTON, Material.PIGMENT_BLUE},
                    new int[]{2, 1, 1},
                    16,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{240, 239},
                    new Material[]{Material.WOOD, Material.COPPER, Material.SILVER},
                    new int[]{2, 2, 1},
                    13,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{247, 248},
                    new Material[]{Material.WOOD, Material.IRON},
                    new int[]{3, 2},
                    13,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{249, 250},
                    new Material[]{Material.DIRT, Material.COAL, Material.IRON},
                    new int[]{2, 2, 2},
                    13,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{252},
                    new Material[]{Material.WOOD, Material.IRON},
                    new int[]{2, 2},
                    13,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{253, 254},
                    new Material[]{Material.IRON, Material.GOLD},
                    new int[]{3, 1},
                    32,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{256, 255},
                    new Material[]{Material.WOOD, Material.DIRT},
                    new int[]{2, 2},
                    12,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{257},
                    new Material[]{Material.WOOD, Material.IRON, Material.PIGMENT_RED},
                    new int[]{2, 1, 1},
                    24,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{259, 258},
                    new Material[]{Material.WOOD, Material.IRON},
                    new int[]{2, 2},
                    24,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{260},
                    new Material[]{Material.SILVER, Material.GOLD, Material.PIGMENT_BLUE},
                    new int[]{1, 1, 1},
                    25,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{261},
                    new Material[]{Material.IRON},
                    new int[]{3},
                    24,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{262, 263},
                    new Material[]{Material.WOOD, Material.SILVER},
                    new int[]{3, 2},
                    24,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{264},
                    new Material[]{Material.WOOD, Material.COTTON, Material.GOLD},
                    new int[]{2, 2, 1},
                    25,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{265, 266},
                    new Material[]{Material.WOOD, Material.PAPER},
                    new int[]{2, 2},
                    25,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{267},
                    new Material[]{Material.IRON},
                    new int[]{3},
                    25,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{268},
                    new Material[]{Material.WOOD, Material.PIGMENT_RED},
                    new int[]{2, 2},
                    27,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{269},
                    new Material[]{Material.SILVER, Material.IRON},
                    new int[]{3, 3},
                    50,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{270},
                    new Material[]{Material.WOOD, Material.COPPER},
                    new int[]{3, 1},
                    27,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{271},
                    new Material[]{Material.SILVER},
                    new int[]{3},
                    26,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{272},
                    new Material[]{Material.WOOD, Material.AMETHYST},
                    new int[]{1, 1},
                    26,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{274, 273},
                    new Material[]{Material.SILVER, Material.SUN_STONE},
                    new int[]{2, 2},
                    30,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{275},
                    new Material[]{Material.IRON, Material.AMETHYST},
                    new int[]{2, 2},
                    30,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{276},
                    new Material[]{Material.SILVER, Material.COPPER, Material.PIGMENT_RED},
                    new int[]{2, 2, 2},
                    30,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{278, 277},
                    new Material[]{Material.WOOD, Material.SILVER, Material.COPPER},
                    new int[]{2, 2, 2},
                    30,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{280, 279},
                    new Material[]{Material.SILVER, Material.GOLD},
                    new int[]{2, 2},
                    32,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{281},
                    new Material[]{Material.IRON, Material.SILVER},
                    new int[]{2, 2},
                    32,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{282},
                    new Material[]{Material.COPPER, Material.EMERALD},
                    new int[]{3, 2},
                    35,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{283},
                    new Material[]{Material.COPPER, Material.AMETHYST},
                    new int[]{3, 2},
                    35,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{285, 284},
                    new Material[]{Material.COPPER, Material.SUN_STONE, Material.EMERALD},
                    new int[]{3, 1, 1},
                    35,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{287, 286},
                    new Material[]{Material.IRON, Material.WOOD, Material.PIGMENT_RED, Material.PIGMENT_WHITE},
                    new int[]{3, 3, 1, 1},
                    40,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{289, 288},
                    new Material[]{Material.COPPER, Material.SUN_STONE, Material.AMETHYST, Material.EMERALD},
                    new int[]{2, 2, 2, 2},
                    40,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{290},
                    new Material[]{Material.WOOD, Material.AMETHYST},
                    new int[]{2, 2},
                    37,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{291, 292},
                    new Material[]{Material.IRON, Material.PIGMENT_RED, Material.EMERALD},
                    new int[]{2, 2, 1},
                    40,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{293},
                    new Material[]{Material.COTTON, Material.AMETHYST},
                    new int[]{2, 1},
                    36,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{294},
                    new Material[]{Material.WOOD, Material.AMETHYST, Material.PIGMENT_WHITE},
                    new int[]{2, 1, 1},
                    33,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{295},
                    new Material[]{Material.COTTON, Material.COAL, Material.PIGMENT_WHITE},
                    new int[]{2, 1, 1},
                    33,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{296},
                    new Material[]{Material.GOLD, Material.IRON},
                    new int[]{2, 2},
                    34,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{297},
                    new Material[]{Material.SUN_STONE, Material.DIRT},
                    new int[]{2, 2},
                    8,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{298},
                    new Material[]{Material.SUN_STONE, Material.DIRT, Material.PIGMENT_WHITE},
                    new int[]{2, 2, 1},
                    8,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{300, 299},
                    new Material[]{Material.IRON, Material.COPPER, Material.AMETHYST},
                    new int[]{3, 2, 1},
                    45,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{302, 301},
                    new Material[]{Material.WOOD},
                    new int[]{3},
                    1,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{305, 304},
                    new Material[]{Material.WOOD, Material.SILVER, Material.AMETHYST},
                    new int[]{2, 1, 1},
                    45,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{306},
                    new Material[]{Material.WOOD, Material.GOLD},
                    new int[]{2, 1},
                    29,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{307, 308},
                    new Material[]{Material.COTTON, Material.EMERALD},
                    new int[]{3, 1},
                    40,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{309},
                    new Material[]{Material.SILVER, Material.PIGMENT_BLUE},
                    new int[]{3, 1},
                    40,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{311, 310},
                    new Material[]{Material.IRON, Material.DIRT, Material.COTTON, Material.PIGMENT_RED},
                    new int[]{2, 2, 2, 1},
                    45,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{312},
                    new Material[]{Material.DIRT, Material.AMETHYST, Material.SUN_STONE},
                    new int[]{2, 1, 1},
                    10,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{314, 313},
                    new Material[]{Material.DIRT, Material.GOLD, Material.SUN_STONE},
                    new int[]{2, 2, 1},
                    15,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{316, 315},
                    new Material[]{Material.DIRT, Material.PIGMENT_BLUE, Material.AMETHYST, Material.SUN_STONE},
                    new int[]{2, 1, 1, 1},
                    15,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{317, 318},
                    new Material[]{Material.WOOD, Material.COPPER, Material.SILVER},
                    new int[]{2, 2, 1},
                    25,
                    Inventory.Category.TILE,
                    false));

            decorationCraftables.add(new CraftableTile(
                    new int[]{320, 319},
                    new Material[]{Material.SILVER, Material.COPPER, Material.COAL},
                    new int[]{2, 2, 1},
                    25,
                    Inventory.Category.TILE,
                    true));

            decorationCraftables.add(new CraftableTile(
                    new int[]{321},
                    new Material[]{Material.WOOD, Material.GOLD, Material.SILVER},
                    new int[]{2, 1, 1},
                    5,
                    Inventory.Category.TILE));

            decorationCraftables.add(new CraftableTile(
                    new int[]{323, 322},
                    new Material[]{Material.GOLD},
                    new int[]{3},
                    10,
                    Inventory.Category.TILE,
                    true));
        }


        {
            // Walls

            wallCraftables.add(new CraftableTile(
                    new int[]{338},
                    new Material[]{Material.DIRT},
                    new int[]{1},
                    0,
                    Inventory.Category.UNDERGROUND));
            // Several walls here share a star count; since the sort keeps equal elements in their
            // original order, they appear in the listed order within each star level.
            wallCraftables.add(new CraftableTile(
                    new int[]{350},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    0,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{332},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    3,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{356},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    6,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{358},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    6,
                    Inventory.Category.UNDERGROUND));

            wallCraftables.add(new CraftableTile(
                    new int[]{342},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{1, 1},
                    9,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{354},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    9,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{334},
                    new Material[]{Material.DIRT, Material.COAL},
                    new int[]{1, 1},
                    12,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{344},
                    new Material[]{Material.IRON},
                    new int[]{1},
                    12,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{336},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    6,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{346},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    9,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{352},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    12,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{340},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    12,
                    Inventory.Category.UNDERGROUND));
            wallCraftables.add(new CraftableTile(
                    new int[]{348},
                    new Material[]{Material.WOOD},
                    new int[]{1},
                    12,
                    Inventory.Category.UNDERGROUND));
        }

        {
            // Key Craftables
            keyCraftables.add(new CraftablePogoStick(
                    new Material[]{Material.IRON, Material.SILVER, Material.PIGMENT_BLUE},
                    new int[]{5, 2, 2},
                    10,
                    Inventory.Category.VEHICLE,
                    0));

            // The last number is the vehicle type matched by getCraftableVehicle and returned by
            // getType; the pogo stick uses 0 and this uses 1.
            keyCraftables.add(new CraftableHelicopter(
                    new Material[]{Material.IRON, Material.PIGMENT_RED, Material.SUN_STONE,
                            Material.AMETHYST, Material.EMERALD},
                    new int[]{5, 3, 2, 2, 2},
                    25,
                    Inventory.Category.VEHICLE,
                    1));

            // Key recipes can mix vehicles and tiles; all of them end up in the same Key column
            // once sorted.
            keyCraftables.add(new CraftableTile(
                    new int[]{363},
                    new Material[]{Material.WOOD},
                    new int[]{2},
                    1,
                    Inventory.Category.TILE));
        }

        Comparator<Craftable> comparator = new Comparator<Craftable>() {
            @Override
            public int compare(Craftable o1, Craftable o2) {
                // Orders by stars needed, lowest first; subtraction is enough here because the
                // star counts are small non-negative numbers.
                return (o1.starsToUnlock - o2.starsToUnlock);
            }
        };

        // Collections.sort is stable, so recipes with the same star count keep the order in which
        // they were added above.
        Collections.sort(keyCraftables, comparator);
        Collections.sort(blockCraftables, comparator);
        Collections.sort(wallCraftables, comparator);
        Collections.sort(decorationCraftables, comparator);

        // Each category gets its own array of rows, positioned by index after sorting, so row 0 is
        // always the recipe with the fewest stars needed.
        craftableButtons = new HashMap<>();
        craftableButtons.put(Category.Key, getCraftableButtons(keyCraftables));
        craftableButtons.put(Category.Block, getCraftableButtons(blockCraftables));
        craftableButtons.put(Category.Wall, getCraftableButtons(wallCraftables));
        craftableButtons.put(Category.Decoration, getCraftableButtons(decorationCraftables));

        // The master list is Key, Block, Wall, then Decoration; lookups return the first match in
        // this order when more than one recipe shares an id.
        craftables.addAll(keyCraftables.toArray(new Craftable[0]));
        craftables.addAll(blockCraftables.toArray(new Craftable[0]));
        craftables.addAll(wallCraftables.toArray(new Craftable[0]));
        craftables.addAll(decorationCraftables.toArray(new Craftable[0]));
    }

    private CraftableButton[] getCraftableButtons(Vector<Craftable> craftables) {
        CraftableButton[] craftableButtons = new CraftableButton[craftables.size()];
        for (int i = 0; i < craftableButtons.length; i++) {
            // Rows step down 85 from y 405, so row 0 is at 405, row 1 at 320 and row 4 at 65; rows
            // past the sixth need scrolling to be seen.
            craftableButtons[i] = new CraftableButton(craftables.get(i), 405-i*85);
        }
        return craftableButtons;
    }

    /**
     * A recipe: mats holds Material indexes and matsQty the units of each, in the same order;
     * textures are filled by subclasses, and amountToCraft is kept by the queue code.
     */
    public abstract static class Craftable {
        public int[] mats;
        public int[] matsQty;
        public Inventory.Category category;
        TextureRegion[] textures;
        int starsToUnlock;
        int amountToCraft;

        Craftable(Material[] mats, int[] matQty, int starsToUnlock, Inventory.Category category) {
            matsQty = matQty;
            this.starsToUnlock = starsToUnlock;
            this.category = category;
            this.mats = new int[mats.length];
            // Stores the enum index rather than the enum so it can index materials,
            // materialsToBeConsumed and assets.matR directly.
            for (int i = 0 ; i < mats.length; i++) {
                this.mats[i] = mats[i].index;
            }
        }

        /**
         * The number passed to inventory.add when a unit is created.
         */
        abstract public int getType();
    }

    /**
     * Not static because its constructor reads the outer assets to load tile textures, so
     * instances must be made through a Crafting object that already has assets.
     */
    public class CraftableTile extends Craftable {
        public int[] tileTypes;
        public boolean vertical;

        /**
         * Chains to the main constructor and then sets the draw direction; recipes built without
         * this flag are drawn side by side when they have two tiles.
         */
        CraftableTile(int[] tiles, Material[] mats, int[] matsQty, int starsToUnlock, Inventory.Category category, boolean vertical) {
            this(tiles, mats, matsQty, starsToUnlock, category);
            this.vertical = vertical;
        }

        CraftableTile(int[] tiles, Material[] mats, int[] matsQty, int starsToUnlock, Inventory.Category category) {
            super(mats, matsQty, starsToUnlock, category);
            tileTypes = tiles;
            textures = new TextureRegion[tiles.length];
            for (int i = 0; i < tiles.length; i++) {
                // Tile ids are stored one higher than the listed index
                tileTypes[i]++;
                // The texture is fetched with the raised id, so the id stored, the id looked up
                // and the id returned by getType all agree.
                textures[i] = assets.map.getTileSets().getTile(tileTypes[i]).getTextureRegion();
            }
        }

        @Override
        public int getType() {
            // For a pair such as 211 and 210 the stored ids become 212 and 211, and this returns
            // 212.
            return tileTypes[0];
        }
    }

    /**
     * Vehicle recipes carry one texture, a type number and a crafted flag; the flag is set when
     * queued and cleared only by toggle(false), and it blocks further taps and darkens the icon.
     */
    public abstract static class CraftableVehicle extends Craftable {
        public int type;
        public boolean crafted;
        public float textureScale;

        CraftableVehicle(Material[] mats, int[] matsQty, int starsToUnlock, Inventory.Category category, TextureRegion textr, int type, float textureScale) {
            super(mats, matsQty, starsToUnlock, category);
            textures = new TextureRegion[1];
            textures[0] = textr;
            this.type = type;
            this.textureScale = textureScale;
        }

        @Override
        public int getType() {
            return type;
        }

        /**
         * Builds a new vehicle of this kind for the Terraria screen.
         */
        public abstract Vehicle getVehicle();
    }

    public class CraftablePogoStick extends CraftableVehicle {
        CraftablePogoStick(Material[] mats, int[] matsQty, int starsToUnlock, Inventory.Category category, int type) {
            // Uses the first frame of the pogo stick images as the icon, drawn at 0.8 scale.
            super(mats, matsQty, starsToUnlock, category, assets.pogostickR[0], type, 0.8f);
        }

        @Override
        public Vehicle getVehicle() {
            // The vehicle is created at a zero position vector.
            return new PogoStick(terraria, new Vector2());
        }
    }

    public class CraftableHelicopter extends CraftableVehicle {
        CraftableHelicopter(Material[] mats, int[] matsQty, int starsToUnlock, Inventory.Category category, int type) {
            // The helicopter icon is drawn at 0.4 scale, half the size used for the pogo stick.
            super(mats, matsQty, starsToUnlock, category, assets.helicopterR, type, 0.4f);
        }

        @Override
        public Vehicle getVehicle() {
            // Like the pogo stick, the helicopter is created at a zero position vector.
            return new Helicopter(terraria, new Vector2());
        }
    }
}
