/*
 * Keeps the player's item storage as a map from slot number to Item and lays it out as 42
 * on-screen slots: six hotbar slots that are always drawn and six more rows shown only while the
 * inventory is open. Taps select, merge, swap or move items, and a long press starts a drag that
 * update resolves once the pointer is released. Both paths can drop an item on the trash area,
 * which deletes it and refunds its crafting materials. Contents are saved to and restored from
 * terraria.prefs as one comma-separated string per item. Each Item also spawns short-lived ghost
 * images that float up from the inventory toggle when something is looted.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Main;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Inventory {
    public static final int MATS_MADE = 15;
    Terraria terraria;
    TerrariaAssets assets;
    Main game;
    BitmapFont font;
    GestureDetector detector;
    public boolean active;
    /**
     * Drop zone for deletion; it is only drawn while the inventory is open, but the hit tests that
     * use it do not check active.
     */
    Rectangle trashRect = new Rectangle(46, 140, 130, 190);
    /**
     * Item chosen by a first tap and waiting for a second tap on a slot or the trash; highlighted
     * through activeSlot.
     */
    Item firstItemToSwap;
    Item draggingItem;
    Rectangle[] inventoryBounds = new Rectangle[42];
    /**
     * Invariant kept by swapInventorySlots and changeInventorySlot: each key equals the slot field
     * of the Item stored under it.
     */
    HashMap<Integer, Item> inventory = new HashMap<>(); // slot to Item
    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // Hit-tests against terraria.x and terraria.y rather than the tap arguments. A second
            // tap on an item of the same category and type adds the selected quantity onto it and
            // removes the selected entry. Tapping the selected slot again swaps the item with
            // itself, which only clears the selection.
            for (int i = 0; i < inventoryBounds.length; i++) {
                if (inventoryBounds[i].contains(terraria.x, terraria.y)) {
                    if (inventory.containsKey(i)) {
                        if (firstItemToSwap == null) firstItemToSwap = inventory.get(i);
                        else {
                            Item currentItem = inventory.get(i);
                            if (currentItem != firstItemToSwap && currentItem.category == firstItemToSwap.category && currentItem.type == firstItemToSwap.type) {
                                currentItem.quantity += firstItemToSwap.quantity;
                                inventory.remove(firstItemToSwap.slot);
                            } else swapInventorySlots(firstItemToSwap, currentItem);
                            firstItemToSwap = null;
                        }
                    } else if (firstItemToSwap != null) {
                        changeInventorySlot(firstItemToSwap, i);
                        firstItemToSwap = null;
                    }
                }
            }
            // Only reached with a selection still pending, so a tap that just merged, swapped or
            // moved an item cannot also trash it.
            if (firstItemToSwap != null && trashRect.contains(terraria.x, terraria.y))
                deleteItem(firstItemToSwap, true);
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            for (int i = 0; i < inventoryBounds.length; i++) {
                if (inventoryBounds[i].contains(terraria.x, terraria.y)) {
                    if (inventory.containsKey(i)) {
                        // Starting a drag cancels any tap selection; hidden stops Item.draw from
                        // rendering the item in its slot while Inventory.draw renders it under the
                        // pointer.
                        firstItemToSwap = null;
                        draggingItem = inventory.get(i);
                        draggingItem.hidden = true;
                    }
                }
            }
            return false;
        }
    };
    int[][] changeableTiles;

    public enum Category {
        TILE, UNDERGROUND, MAT, VEHICLE
    }

    public Inventory(Terraria terraria) {
        this.terraria = terraria;
        assets = terraria.a;
        game = terraria.m;
        font = terraria.g.a.font;
        // Slot rectangles are filled row by row, 6 per row. Row 0 is the hotbar at y 0, and rows 1
        // to 6 run downward from y 400 in steps of 60. For example, slot 7 is row 1, column 1, at
        // x 280, y 400.
        detector = new GestureDetector(20, 0.4f, 0.5f, 0.15f, gestureAdapter);
        int count = 0;
        for (int j = 0; j < 7; j++)
            for (int i = 0; i < 6; i++)
                inventoryBounds[count++] = new Rectangle(220 + i * 60, (j == 0) ? 0 : (400 - (j - 1) * 60), 60, 60);
    }

    public Array<Item> getMaterials() {
        Array<Item> mats = new Array<>();
        for (Item item : inventory.values())
            if (item.category == Category.MAT)
                mats.add(item);
        return mats;
    }

    /**
     * Writes one entry per item under keys numbered from 0, in "category,type,slot,quantity" form,
     * with the category stored as its enum name. The prefs are not flushed here.
     */
    public void saveData() {
        terraria.prefs.putInteger("terrariaInventorySize", inventory.size());
        int i = 0;
        for (Map.Entry<Integer, Item> pair : inventory.entrySet()) {
            Item item = pair.getValue();
            terraria.prefs.putString("terrariaInventory" + (i++), item.category + "," + item.type + "," + item.slot + "," + item.quantity);
        }
    }

    /**
     * Restores items with loaded set to true so no loot ghost appears. Any vehicle found is marked
     * crafted again on its Crafting entry.
     */
    public void loadData() {
        for (int j = 0; j < terraria.prefs.getInteger("terrariaInventorySize", 0); j++) {
            String[] split = terraria.prefs.getString("terrariaInventory" + j).split(",");
            int slot = Integer.parseInt(split[2]);
            Item item = new Item(Category.valueOf(split[0]), Integer.parseInt(split[1]), slot, true, Integer.parseInt(split[3]));
            inventory.put(slot, item);
            if (item.category == Category.VEHICLE)
                ((Crafting.CraftableVehicle) terraria.crafting.getCraftable(item.category, item.type)).crafted = true;
        }
    }
    public void clearSavedData() {
        // getInteger without a default returns 0 when the size key is absent, so the loop then
        // removes nothing.
        for (int i = 0; i < terraria.prefs.getInteger("terrariaInventorySize"); i++) {
            terraria.prefs.remove("terrariaInventory" + i);
        }
        terraria.prefs.remove("terrariaInventorySize");
    }

    /**
     * Groups tile ids from the first tileset by their "set" property into changeableTiles. The
     * order of the groups follows HashMap iteration, while ids within a group keep their tileset
     * index order. For example, tiles 10 and 11 with set 2 become the group {10, 11}.
     */
    public void loadChangeableTiles() {
        TiledMapTileSet t = assets.map.getTileSets().getTileSet(0);
        HashMap<Integer, Vector<Integer>> changeableTilesMap = new HashMap<>();
        for (int i = 0; i < t.size(); i++) {
            if (t.getTile(i) != null && t.getTile(i).getProperties().containsKey("set")) {
                if (!changeableTilesMap.containsKey(t.getTile(i).getProperties().get("set", Integer.class)))
                    changeableTilesMap.put(t.getTile(i).getProperties().get("set", Integer.class), new Vector<>());
                changeableTilesMap.get(t.getTile(i).getProperties().get("set", Integer.class)).add(t.getTile(i).getId());
            }
        }

        changeableTiles = new int[changeableTilesMap.size()][];
        Iterator<Vector<Integer>> iterator = changeableTilesMap.values().iterator();

        for (int i = 0; i < changeableTiles.length; i++) {
            Vector<Integer> temp = iterator.next();
            changeableTiles[i] = new int[temp.size()];
            for (int j = 0; j < changeableTiles[i].length; j++) {
                changeableTiles[i][j] = temp.get(j);
            }
        }
    }

    /**
     * Builds the tile groups first and then restores saved items.
     */
    public void postConstruct() {
        loadChangeableTiles();
        loadData();
    }

    float delta;

    /**
     * Stores delta so drawInventoryOverlay can animate ghosts. Nothing here runs while the
     * crafting screen is active, including drag resolution.
     */
    public void update(float delta) {
        this.delta = delta;
        if (terraria.crafting.active) return;
        updateDragingItemResolution();

        // With the inventory closed, a fresh touch on an occupied hotbar slot starts placing that
        // item, except for materials. Vehicles get no tile group, and tiles get the group that
        // contains their type, or null if none does.
        if (!active && terraria.justTouched) {
            for (int i = 0; i < 6; i++) {
                if (inventoryBounds[i].contains(terraria.x, terraria.y) && inventory.containsKey(i) && inventory.get(i).category != Category.MAT) {
                    final Item item = inventory.get(i);
                    terraria.player.startPlacingItem(item, inventory.get(i).category == Category.VEHICLE ? null : checkIfChangeableTile(item.type));
                }
            }
        }
    }

    /**
     * Returns the first group that contains the tile id, or null when the id is in no group.
     */
    private int[] checkIfChangeableTile(int tile) {
        for (int[] arr : changeableTiles)
            for (int i : arr)
                if (tile == i) return arr;
        return null;
    }

    /**
     * Runs only after the finger lifts with a drag in progress, and applies the same merge, swap
     * or move rules as a tap.
     */
    private void updateDragingItemResolution() {
        if (draggingItem != null && !terraria.isTouched) {
            for (int i = 0; i < inventoryBounds.length; i++) {
                if (inventoryBounds[i].contains(terraria.x, terraria.y)) {
                    if (inventory.containsKey(i)) {
                        Item currentItem = inventory.get(i);
                        if (draggingItem != currentItem && draggingItem.category == currentItem.category && draggingItem.type == currentItem.type) {
                            currentItem.quantity += draggingItem.quantity;
                            inventory.remove(draggingItem.slot);
                        } else swapInventorySlots(draggingItem, currentItem);
                    } else {
                        changeInventorySlot(draggingItem, i);
                    }
                }
            }
            if (trashRect.contains(terraria.x, terraria.y))
                deleteItem(draggingItem, true);
            // deleteItem clears draggingItem, hence the null check before un-hiding it.
            if (draggingItem != null) draggingItem.hidden = false;
            draggingItem = null;
        }
    }

    public void add(Category category, int type) {
        add(category, type, 1);
    }

    /**
     * The type is first normalised through the matching craftable's getType. An existing stack of
     * that category and type just grows and shows a loot ghost. Otherwise a new Item takes the
     * lowest free slot, and the item is discarded if all 42 slots are full.
     */
    public void add(Category category, int type, int quantity) {
        Crafting.Craftable c = terraria.crafting.getCraftable(category, type);
        type = (c != null) ? c.getType() : type;
        Item item = get(category, type);
        if (item != null) {
            item.quantity += quantity;
            item.onLooted();
        } else {
            int slot = getFirstFreeSlot(category);
            if (slot == 999) {
                System.out.println("Inventory full!");
                return;
            }
            Item i = new Item(category, type, slot, false, quantity);
            inventory.put(slot, i);
        }
    }

    // returns 999 when every slot is taken
    private int getFirstFreeSlot(Category category) {
        // The category argument is ignored; hotbar slots 0 to 5 are filled before the inner rows.
        for (int i = 0; i < inventoryBounds.length; i++) {
            if (!inventory.containsKey(i)) return i;
        }
        return 999;
    }

    /**
     * Linear scan over the map; with duplicates the match depends on HashMap iteration order.
     */
    public Item get(Category category, int type) {
        for (Map.Entry<Integer, Item> pair : inventory.entrySet()) {
            Item i = pair.getValue();
            if (i.category == category && i.type == type)
                return i;
        }
        return null;
    }

    public class Item {
        Array<Ghost> ghosts = new Array<>();
        public TextureRegion[] textures = new TextureRegion[2];
        public Category category;
        public int type;
        public int slot, quantity;
        float textureScale;
        public boolean multiTile;
        public int[] tileTypes;
        public boolean vertical;
        public boolean flippedX;
        public boolean flippedY;
        boolean hidden;

        /**
         * Picks textures and draw scale by category: 0.9 for materials, the craftable's own scale
         * for vehicles, 0.6 for tiles, and 0.4 for multi-tile items. Multi-tile items take the
         * craftable's texture array and tile types in place of the single tile texture.
         */
        Item(Category category, int type, int slot, boolean loaded, int quantity) {
            this.category = category;
            this.type = type;
            this.slot = slot;
            this.quantity = quantity;
            if (category == Category.MAT) {
                textures[0] = assets.matR[type];
                textureScale = 0.9f;
            } else if (category == Category.VEHICLE) {
                Crafting.CraftableVehicle c = (Crafting.CraftableVehicle) terraria.crafting.getCraftable(category, type);
                textures[0] = c.textures[0];
                textureScale = c.textureScale;
            } else {
                textures[0] = assets.map.getTileSets().getTile(type).getTextureRegion();
                textureScale = 0.6f;
                Crafting.CraftableTile c;
                if ((c = terraria.crafting.isItemMultiTile(type)) != null) {
                    multiTile = true;
                    textureScale = 0.4f;
                    textures = c.textures;
                    tileTypes = c.tileTypes;
                    vertical = c.vertical;
                }
            }
            if (!loaded)
                onLooted();
        }

        void renderGhosts(float delta) {
            Ghost current;
            // Iterates backwards so removeIndex does not skip the ghost that follows a removed
            // one.
            for (int i = ghosts.size - 1; i >= 0; i--) {
                current = ghosts.get(i);
                current.render(delta);
                if (current.alpha <= 0) ghosts.removeIndex(i);
            }
        }

        /**
         * Each call advances one step. A tile with sideBlocked, door_closed or cornerBlocked first
         * flips horizontally, and one with bottomBlocked then flips vertically. The next call
         * clears both flips and moves to the next id in the group, wrapping to the start. For
         * example, in group {10, 11, 12}, type 12 has index 2, 3 is out of range, so the type
         * becomes 10. A type missing from the group moves to the second entry.
         */
        public void incrementItemType(int[] changeableTiles) {
            if ((assets.map.getTileSets().getTile(type).getProperties().containsKey("sideBlocked") || assets.map.getTileSets().getTile(type).getProperties().containsKey("door_closed") || assets.map.getTileSets().getTile(type).getProperties().containsKey("cornerBlocked")) && !flippedX)
                flippedX = true;
            else if ((assets.map.getTileSets().getTile(type).getProperties().containsKey("bottomBlocked")) && !flippedY)
                flippedY = true;
            else {
                flippedX = false;
                flippedY = false;
                int nextIndex = 1;
                for (int i = 0; i < changeableTiles.length; i++) {
                    if (type == changeableTiles[i]) {
                        nextIndex = i + 1;
                        break;
                    }
                }
                type = changeableTiles[(nextIndex >= changeableTiles.length) ? 0 : nextIndex];
                textures[0] = assets.map.getTileSets().getTile(type).getTextureRegion();
            }
        }

        void draw() {
            if (hidden) return;
            // Hotbar items always render, and inner-row items only while the inventory is open.
            // Quantity text appears only for stacks larger than one.
            if (slot < 6 || active) {
                float x = inventoryBounds[slot].x + inventoryBounds[slot].width / 2f;
                float y = inventoryBounds[slot].y + inventoryBounds[slot].height / 2f;
                drawTexture(x, y, 1);
                if (quantity > 1) {
                    font.getData().setScale(0.25f);
                    font.draw(terraria.b, "" + quantity, x - 35, y - 8, 60, 16, false);
                }
            }
        }

        /**
         * A multi-tile item is drawn only when it has exactly two parts, each shifted 35 ×
         * textureScale × scale from the centre. For example, at 0.4 and 1 the shift is 14 units
         * either way.
         */
        void drawTexture(float x, float y, float scale) {
            if (!multiTile)
                game.drawTexture(textures[0], x, y, flippedX, flippedY, textureScale * scale, 0);
            else if (tileTypes.length == 2) {
                if (vertical) {
                    game.drawTexture(textures[0], x, y - 35 * textureScale * scale, flippedX, flippedY, textureScale * scale, 0);
                    game.drawTexture(textures[1], x, y + 35 * textureScale * scale, flippedX, flippedY, textureScale * scale, 0);
                } else {
                    game.drawTexture(textures[0], x - 35 * textureScale * scale, y, flippedX, flippedY, textureScale * scale, 0);
                    game.drawTexture(textures[1], x + 35 * textureScale * scale, y, flippedX, flippedY, textureScale * scale, 0);
                }
            }
        }

        public void onLooted() {
            ghosts.add(new Ghost());
        }

        /**
         * Floats upward at 40 units a second while alpha drops by 1 a second, so it lives about
         * one second. The drawn alpha eases from 1 to 0.5 and the scale from 1.1 to 0.55.
         */
        class Ghost {
            float yPos, alpha;

            Ghost() {
                alpha = 1;
                yPos = terraria.inventoryToggle.y - 50;
            }

            void render(float delta) {
                yPos += 40 * delta;
                alpha -= delta;
                float a = (alpha * 0.5f) + 0.5f;
                terraria.b.setColor(1f, 1f, 1f, a);
                drawTexture(getOuter().terraria.inventoryToggle.x, yPos, (a * 1.1f));
                // Restores the batch tint so later draws are not faded.
                terraria.b.setColor(Color.WHITE);
            }
        }

        /**
         * Gives Ghost, which is nested two levels deep, access to the enclosing Inventory.
         */
        final Inventory getOuter() {
            return Inventory.this;
        }
    }

    boolean activeSlot(int slot) {
        // A slot is highlighted when it holds the tap selection or the item currently being placed
        // in the world.
        return (firstItemToSwap != null && slot == firstItemToSwap.slot) || (terraria.placingItem != null && terraria.placingItem.slot == slot);
    }

    public void draw() {
        if (active) game.drawOverlay(Color.BLACK, 0.3f);
        for (int i = 0; i < inventoryBounds.length; i++) {
            TextureRegion r1 = assets.inventorySlotR;
            TextureRegion r2 = assets.inventorySlotSelectedR;
            if (i < 6 || active)
                game.drawTexture((activeSlot(i)) ? r2 : r1, inventoryBounds[i].x + inventoryBounds[i].width / 2f, inventoryBounds[i].y + inventoryBounds[i].height / 2f);
        }
        if (active) {
            game.drawTexture(assets.trashR, trashRect.x + trashRect.width / 2, trashRect.y + trashRect.height / 2);
        }
        for (Map.Entry<Integer, Item> pair : inventory.entrySet())
            pair.getValue().draw();
        // The dragged item is drawn 70 units above the pointer, and multi-tile parts are offset as
        // in Item.drawTexture, but without scale or flips.
        if (draggingItem != null) {
            if (draggingItem.multiTile) {
                if (draggingItem.vertical) {
                    game.drawTexture(draggingItem.textures[0], terraria.x, terraria.y - 35 * draggingItem.textureScale + 70, draggingItem.textureScale, 0);
                    game.drawTexture(draggingItem.textures[1], terraria.x, terraria.y + 35 * draggingItem.textureScale + 70, draggingItem.textureScale, 0);
                } else {
                    game.drawTexture(draggingItem.textures[0], terraria.x - 35 * draggingItem.textureScale, terraria.y + 70, draggingItem.textureScale, 0);
                    game.drawTexture(draggingItem.textures[1], terraria.x + 35 * draggingItem.textureScale, terraria.y + 70, draggingItem.textureScale, 0);
                }
            } else
                game.drawTexture(draggingItem.textures[0], terraria.x, terraria.y + 70, draggingItem.textureScale, 0);
        }
    }

    /**
     * Uses the delta saved by the last update call, so update must run first in each frame.
     */
    public void drawInventoryOverlay() {
        for (Map.Entry<Integer, Item> pair : inventory.entrySet())
            pair.getValue().renderGhosts(delta);
    }

    /**
     * Opening routes input to the gesture detector and cancels any placement in progress. Closing
     * only drops the pending tap selection.
     */
    public void toggle(boolean b) {
        active = b;
        if (b) {
            Gdx.input.setInputProcessor(detector);
            terraria.player.donePlacingItem();
        } else {
            firstItemToSwap = null;
        }
    }

    void swapInventorySlots(Item i1, Item i2) {
        // Both entries are removed before either is reinserted, and the slot fields are swapped
        // afterwards so the keys still match them.
        inventory.remove(i1.slot);
        inventory.remove(i2.slot);
        inventory.put(i1.slot, i2);
        inventory.put(i2.slot, i1);
        int temp = i1.slot;
        i1.slot = i2.slot;
        i2.slot = temp;
    }

    /**
     * Requires an empty target slot different from item.slot. If the two were equal, the put
     * followed by the remove would delete the item.
     */
    void changeInventorySlot(Item item, int slot) {
        inventory.put(slot, item);
        inventory.remove(item.slot);
        item.slot = slot;
    }

    /**
     * Also clears the selection and the drag. A refund applies only to non-materials: tiles look
     * up their recipe by tile group when they have one, and vehicles are marked not crafted. Each
     * material comes back scaled by the stack size. For example, a recipe needing 2 of material 3
     * with a stack of 5 returns 10.
     */
    public void deleteItem(Item item, boolean refund) {
        inventory.remove(item.slot);
        int[] changeableTile = null;
        this.firstItemToSwap = null;
        this.draggingItem = null;
        if (refund && item.category != Category.MAT) {
            if (item.category == Category.TILE)
                changeableTile = checkIfChangeableTile(item.type);
            Crafting.Craftable c = ((changeableTile != null) ? terraria.crafting.getCraftable(item.category, changeableTile) : terraria.crafting.getCraftable(item.category, item.type));
            if (c != null) {
                if (c instanceof Crafting.CraftableVehicle)
                    ((Crafting.CraftableVehicle) c).crafted = false;
                for (int i = 0; i < c.mats.length; i++)
                    add(Category.MAT, c.mats[i], c.matsQty[i] * item.quantity);
            }
        }
    }

    /**
     * Removes the item without a refund once its quantity reaches zero.
     */
    public void consumeItem(Item item) {
        if (--item.quantity <= 0) deleteItem(item, false);
    }

    /**
     * Consumes one unit from the first matching item found; nothing happens when no item matches.
     */
    public void consumeItem(Category category, int type) {
        Item i = null;
        for (Map.Entry<Integer, Item> pair : inventory.entrySet()) {
            Item candidate = pair.getValue();
            if (candidate.category == category && candidate.type == type) {
                i = candidate;
                break;
            }
        }
        if (i != null) {
            i.quantity--;
            if (i.quantity <= 0) deleteItem(i, false);
        }
    }
    public void retrieve(int slot) {

    }
}
