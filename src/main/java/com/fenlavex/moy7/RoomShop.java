/*
 * Runs the in-room furniture shop overlay for the room the player is in, letting them preview, buy
 * and equip one item per category. toggle opens it by calling setupShop, which picks the room,
 * sorts that category's items and sets the category buttons, then slides the overlay in. update
 * turns each touch into a category switch, an item step, or an equip or purchase. Previews go
 * straight into mainRoom through setInterior, and leaving or pausing calls restoreOriginal for the
 * current category. The shared tween drives both the open state and every drawn offset and scale.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;

public class RoomShop extends BaseClass{
    MainRoom mainRoom;
    float delta, x, y;
    boolean justTouched;

    /**
     * The two arrows sit this far left and right of x = 240 and are vertically centred on the
     * purchase button, at 24 + 53 / 2 = 50.5.
     */
    static float ARROW_GAP = 155;
    public boolean active, tweenActive, lowLevel, scaleTweenActive, hasChangedItem, unlocked, equipped;
    public Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
    Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);
    Circle leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Circle rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);

    /**
     * Centres of the category buttons for each room, one point per category, in category order.
     */
    Vector2[] KITCHEN_BOUNDS = new Vector2[] {
        new Vector2(61, 155),
        new Vector2(237, 570),
        new Vector2(78, 291),
        new Vector2(129, 452),
        new Vector2(324, 459),
    }, BATHROOM_BOUNDS = new Vector2[] {
        new Vector2(102, 545),
        new Vector2(367, 279),
        new Vector2(183, 545),
        new Vector2(214, 143),
        new Vector2(271, 386),
        new Vector2(102, 350),
    }, BEDROOM_BOUNDS = new Vector2[] {
        new Vector2(42, 396),
        new Vector2(210, 150),
        new Vector2(281, 475),
        new Vector2(134, 578),
        new Vector2(178, 338),
    }, GAMEROOM_BOUNDS = new Vector2[] {
        new Vector2(109, 569),
        new Vector2(184, 160),
        new Vector2(284, 562),
        new Vector2(313, 397),
    }, WORKOUTROOM_BOUNDS = new Vector2[]{
        new Vector2(341, 400),
        new Vector2(328, 168),
        new Vector2(95, 387),
    };
    /**
     * Indexed by room id, so the order must match the room numbering used by storage and Prices.
     */
    Vector2[][] SHOP_BOUNDS = new Vector2[][] {
        KITCHEN_BOUNDS,
        BATHROOM_BOUNDS,
        BEDROOM_BOUNDS,
        GAMEROOM_BOUNDS,
        WORKOUTROOM_BOUNDS
    };

    int room, currentCategory, currentItem, currentIndex, price, level;
    /**
     * Six circles, enough for the largest room (the bathroom, with six categories); rooms with
     * fewer use only the leading ones.
     */
    Circle categoryBounds[] = new Circle[] {new Circle(), new Circle(), new Circle(), new Circle(), new Circle(), new Circle()};
    TextureRegion[] categoryTextures;

    public Storage[] storage;
    public RoomShop (final Game game) {
        super(game);
        storage = new Storage[5];
        this.mainRoom = game.mainRoom;
        storage[0] = new Storage(game, "kitchen");
        storage[1] = new Storage(game, "bathroom");
        storage[2] = new Storage(game, "bedroom");
        storage[3] = new Storage(game, "gameroom");
        storage[4] = new Storage(game, "workoutroom");
        // Records each item currently placed in mainRoom as owned in its room's storage, so the
        // starting furniture counts as unlocked. The storage index follows the interior index, so
        // interior can hold at most five rooms.
        for(int i = 0; i< mainRoom.interior.length; i++){
            for(int j = 0; j< mainRoom.interior[i].length; j++){
                if(!storage[i].isUnlocked(j, mainRoom.interior[i][j])){
                    storage[i].add(j, mainRoom.interior[i][j]);
                }
            }
        }
    }

    private void leave() {
        toggle();
        mainRoom.restoreOriginal(currentCategory);
    }

    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;
        // backInputT works as a shared cooldown: a press only counts once it has gone negative,
        // and then it is reset to half a second so a held key does not fire every frame.
        if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0){
            g.backInputT = .5f;
            if(active && !tweenActive)leave();
        }
        // Touches are ignored while the open or close tween runs, so state cannot change
        // mid-animation.
        if (justTouched && (active && !tweenActive)) {
            if (g.settingsBounds.contains(x, y)) {
                g.playSound(a.hardPressS);
                leave();
            }
            // Only the categories of the current room are tested, because categoryBounds entries
            // past that count are left unset.
            for (int i = 0; i< SHOP_BOUNDS[room].length; i++) {
                if (categoryBounds[i].contains(x, y)) {
                    if (currentCategory != i){
                        g.playSound(a.hardPressS);
                        changeCategory(i);
                    }
                }
            }
            if (rightArrow.contains(x, y)) {
                g.playSound(a.hardPressS);
                changeItem(1);
            } else if (leftArrow.contains(x, y)) {
                g.playSound(a.hardPressS);
                changeItem(-1);
            } else if (purchaseBounds.contains(x, y)) {
                if (unlocked){
                    equipItem();
                } else purchaseItem();
            }
        }
    }
    private void changeCategory(int index) {
        // The previous category's preview is undone before switching, so only the active category
        // can show an unconfirmed item.
        mainRoom.restoreOriginal(currentCategory);
        currentCategory = index;
        createSortedItemArray();
        mainRoom.setOriginal(currentCategory);
        updateCurrentItem();
    }

    /**
     * Returns the position of an item index in the sorted list, or -1 if it is not there.
     */
    int getOrderFromItem(int index){
        for(int i = 0; i< sortedItemArray.size; i++){
            if(sortedItemArray.get(i).index == index) return i;
        }
        return -1;
    }

    /**
     * Maps a sorted position back to the item index, or -1 when the position is out of range.
     */
    int getItemFromOrderedList(int index){
        for(int i = 0; i< sortedItemArray.size; i++){
            Item item = sortedItemArray.get(i);
            if(i == index) return item.index;
        }
        return -1;
    }
    Sort sorter = new Sort();
    Array<Item> sortedItemArray = new Array<>();
    class Item{
        int index, value;
        Item(int index, int value){
            this.index = index;
            this.value = value;
        }
    }
    private void createSortedItemArray() {
        sortedItemArray.clear();
        for(int i = 0; i < Prices.MAIN_ROOM[room][currentCategory].length; i++){
            // Sort key: the level weighted by 100000 plus the price, so items order by level first
            // and by price within a level, as long as prices stay below 100000. For example, level
            // 1 at price 50 gives 100050, which sorts after level 0 at price 900.
            sortedItemArray.add(new Item(i, Prices.MAIN_ROOM[room][currentCategory][i] + Level.INTERIORS[room][i] * 100000));
        }
        sortItemArray();
    }

    void sortItemArray() {
        sorter.sort(sortedItemArray, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // Ascending by sort key.
                return a.value - b.value;
            }
        });
    }

    public void saveData() {
        for(int i = 0; i< storage.length; i++) storage[i].save();
    }

    private void equipItem() {
        mainRoom.setOriginal(currentCategory);
        updateCurrentItem();
    }

    private void purchaseItem(){
        // The level check comes first, so a locked item shakes the lock icon even when the player
        // also lacks coins.
        if(lowLevel) scaleReq(lockTween);
        else if(g.coins < price) scaleReq(coinTween);
        else{
            // Coins are taken before the unlock, and only when the balance covers the price.
            g.coins -= price;
            g.playSound(a.purchaseS);
            unlockItem();
        }
    }

    private void unlockItem() {
        storage[room].unlock(currentCategory, currentItem);
        equipItem();
    }

    private void scaleReq(Tweenable object) {
        // A running shake blocks new ones; the callback clears the flag when the tween finishes.
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        ((Tween) Tween.to(object, 0, .25f)
        .ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
        .setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> basetween) {
                scaleTweenActive = false;
            }
        })).start(m.tweenManager);
    }

    void updateCurrentItem() {
        // currentIndex is a position in the sorted list, not an item index, so it is mapped first.
        // Price and level are then read for that item.
        currentItem = getItemFromOrderedList(currentIndex);
        price = Prices.MAIN_ROOM[room][currentCategory][currentItem];
        level = Level.INTERIORS[room][currentItem];
        // Free level-0 items count as owned without a storage entry.
        unlocked = (price == 0 && level == 0) || storage[room].isUnlocked(currentCategory, currentItem);
        equipped = mainRoom.isItemEquipped(currentItem);
        System.out.println("moy lvl: "+g.stats.level+" item lvl: "+level);
        // lowLevel decides both the lock drawing and the purchase check.
        lowLevel = g.stats.level < level;
    }

    void changeItem(int direction) {
        hasChangedItem = true;
        // The step wraps at both ends: with four items, going right from position 3 gives 4, which
        // becomes 0, and going left from 0 gives -1, which becomes 3.
        currentIndex += direction;
        currentIndex = getLoopedValue(currentIndex, Prices.MAIN_ROOM[room][currentCategory].length);

        int newItem = getItemFromOrderedList(currentIndex);
        // Only previews the item in the room; it is committed through setOriginal when equipped or
        // bought.
        mainRoom.setInterior(currentCategory, newItem);
        updateCurrentItem();
    }

    private int getLoopedValue(int value, int max){
        // Only handles a step of one past either end, which is all changeItem produces.
        return value = value < 0 ? max-1 : (value >= max ? 0 : value);
    }

    public void draw() {
        // tween.getX() is the open progress from 0 to 1, so nothing is drawn while the shop is
        // fully closed.
        if(tween.getX() <= 0) return;
        for (int i = 0; i< SHOP_BOUNDS[room].length; i++) {
            // The selected category is drawn larger and gets the particle trail.
            float scaleMultiplier = i == currentCategory ? .95f : .85f;
            float x = categoryBounds[i].x, y = categoryBounds[i].y;
            if(i == currentCategory) g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, 33 * 1f * tween.getX() * scaleMultiplier, 1 * 1f * tween.getX() * scaleMultiplier, false, false, scaleMultiplier, Color.WHITE);
            m.drawTexture(categoryTextures[i], x, y, tween.getX() * scaleMultiplier, 360 * tween.getX());
        }

        // Slides the bottom panel up with the open progress: 120 units below its place when
        // closed, -60 at halfway, and 0 when fully open.
        float xOffset = -120 + (120) * tween.getX();
        m.drawTexture(a.shopPurchaseBkR, 240, 50 + xOffset);
        a.font.setColor(Color.WHITE);
        if(unlocked){
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, 50 + xOffset);
        } else{
            if(lowLevel){
                m.drawTexture(a.shopLockedR, 184, 45 + 50 + xOffset);
                m.drawTexture(a.shopLockR, 147, 49 + 50 + xOffset, 1 + lockTween.getX() * .3f, -28 * lockTween.getX());
                a.font.getData().setScale(.7f / 2f);
                a.font.draw(b, Integer.toString(level), 138, 55 + 50 + xOffset, 100, 1, false);
            }
            if(price > 0){
                a.font.getData().setScale(.5f);
                a.font.draw(b, Integer.toString(price), 140, 13 + 50 + xOffset, 200, 1, false);
                m.drawTexture(a.shopCoinR, 335, 20 + 50 + xOffset, 1 + coinTween.getX() * .3f, 10 * coinTween.getX());
            }
        }

        // Both arrows pulse until the player has changed an item once, then stay at a fixed 1.2
        // scale.
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + xOffset, 1.2f + (hasChangedItem ? 0 : g.iconPulse * 1.5f));
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + xOffset, 1.2f + (hasChangedItem ? 0 : g.iconPulse * 1.5f));

//        Settings exit button
            m.drawTexture(a.button_exitR, g.settingsBounds.x, g.settingsBounds.y, tween.getX() * 1.25f, 360 * tween.getX());
    }
    void setShopTextures(){
        categoryTextures = a.mainRoomShopR[room];
    }

    private void setShopBounds() {
        for(int i = 0; i< SHOP_BOUNDS[room].length; i++) categoryBounds[i].set(SHOP_BOUNDS[room][i].x, SHOP_BOUNDS[room][i].y, 50f);
    }

    private void setupShop(){
        // The room is read again on every open, so the textures, bounds and items follow whichever
        // room is active.
        room = g.mainRoom.activeRoom.roomId;
        currentCategory = 0;
        createSortedItemArray();
        setShopTextures();
        setShopBounds();
        mainRoom.setOriginal(currentCategory);
        updateCurrentItem();
    }

    /**
     * True while open or while the open or close tween is still running.
     */
    public boolean active(){
        return active || tweenActive;
    }
    public void toggle(){
        // Calls during a tween are ignored, so the open state cannot desync from the animation.
        if(tweenActive) return;
        if(!active) {
            setupShop();
        }
        tweenActive = true;
        ((Tween) Tween.to(tween, 0, .5f).target(active ? 0 : 1).delay(active ? 0 : .5f).ease(TweenEquations.easeInOutCubic)
        .setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> basetween) {
                if (type == TweenCallback.COMPLETE) {
                    tweenActive = false;
                    // active flips only on completion. On close the stats panel is toggled back;
                    // on open the current category's item is saved as the one to restore later.
                    active ^= true;
                    if (!active) {
                        g.stats.toggle();
                    } else mainRoom.saveOriginalItem(currentCategory);
                }
            }
        })).start(m.tweenManager);
    }

    public void onPause() {
        // Puts back the original item if a preview is showing when the app pauses.
        if(active) mainRoom.restoreOriginal(currentCategory);
    }
}
