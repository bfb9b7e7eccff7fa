/*
 * Runs the restaurant's upgrade shop overlay: toggle slides it open or shut with a 0.5 s tween,
 * update turns taps on the category circles, the two arrows and the purchase button into actions,
 * and draw renders the icons and purchase panel scaled by the same tween. Browsing writes the
 * previewed theme straight into restaurant.interior, while original holds the index that was in
 * place when the category was chosen. restoreOriginal puts that index back when the category
 * changes, the shop closes or the game pauses, and equipItem commits a theme through setOriginal
 * once it is unlocked.
 */
package com.fenlavex.rooms.restaurant;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;

public class Shop extends BaseClass {

    /**
     * Open progress from 0 (closed) to 1 (fully open); input is handled only at exactly 1 and
     * drawing stops at 0 or below.
     */
    public Tweenable tween = new Tweenable();
    /**
     * lockTween and coinTween drive the short pulse on the lock and coin icons when a purchase is
     * refused for level or for coins.
     */
    public Tweenable lockTween = new Tweenable();
    public Tweenable coinTween = new Tweenable();
    int currentItem;
    /**
     * Interior index of the current category when it was selected or last equipped; previews are
     * compared and reverted against it.
     */
    int original;
    /**
     * Recomputed by updateCurrentItem for the previewed theme and read by draw and equipItem.
     */
    boolean unlocked, equipped, lowLevel;
    static float ARROW_GAP = 155;
    /**
     * Themes per category; changeItem cycles indexes 0 to 3, matching the four columns of LEVEL
     * and PRICE.
     */
    protected static final int THEMES = 4;
    Restaurant restaurant;

    /**
     * Flipped only when the open or close tween completes, so during the animation it still
     * describes the previous state.
     */
    boolean shopOpen;
    boolean tweenActive;
    boolean scaleTweenActive;

    float iconDeg;
    float iconPulse;

    /**
     * Required player level per [category ordinal][theme]; column 0 is 0 in every row, so the
     * first theme of each category is free.
     */
    int[][] LEVEL = {
            {0, 3, 8, 12},
            {0, 2, 5, 11},
            {0, 2, 5, 11},
            {0, 3, 8, 12},
            {0, 2, 5, 11},
            {0, 3, 8, 12},
            {0, 2, 5, 11},
    };
    /**
     * Coin cost per [category ordinal][theme]; for example row 1, theme 2 costs 1200 coins and,
     * from LEVEL, needs level 5.
     */
    int[][] PRICE = {
            {0, 500, 1500, 4000},
            {0, 400, 1200, 3200},
            {0, 400, 1200, 3200},
            {0, 500, 1500, 4000},
            {0, 400, 1200, 3200},
            {0, 500, 1500, 4000},
            {0, 400, 1200, 3200},
    };
    int price;
    int level;
    Circle[] categoryBounds;
    Rectangle purchaseBounds;
    Circle leftArrow;
    Circle rightArrow;
    Restaurant.Category currentCategory;
    Storage storage;

    Shop(Game game, Restaurant restaurant) {
        super(game);
        categoryBounds = new Circle[7];
        purchaseBounds = new Rectangle(293, 24, 214, 53);
        // Both arrows sit 155 units either side of x 400, vertically centred on the purchase
        // button at 24 + 53 / 2 = 50.5, with radius 50.
        leftArrow = new Circle(800 / 2 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
        rightArrow = new Circle(800 / 2 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
        currentCategory = Restaurant.Category.STOVEL;
        this.restaurant = restaurant;
        this.storage = restaurant.storage;

        // Indexed by Category ordinal so update and draw can map a circle back to its category.
        categoryBounds[Restaurant.Category.FLOOR.ordinal()] = new Circle(409, 167, 45);
        categoryBounds[Restaurant.Category.BLENDER.ordinal()] = new Circle(598, 139, 45);
        categoryBounds[Restaurant.Category.STOVEL.ordinal()] = new Circle(470, 308, 45);
        categoryBounds[Restaurant.Category.STOVER.ordinal()] = new Circle(591, 308, 45);
        categoryBounds[Restaurant.Category.WALL.ordinal()] = new Circle(244, 391, 45);
        categoryBounds[Restaurant.Category.COUNTER.ordinal()] = new Circle(309, 244, 45);
        categoryBounds[Restaurant.Category.DOOR.ordinal()] = new Circle(88, 356, 45);
    }

    /**
     * Ignored while the slide tween runs. Opening sets restaurant.targetAlpha[3] to 0 and
     * snapshots the current theme; closing first reverts any unbought preview, then sets that
     * alpha back to 1.
     */
    public void toggle() {
        if (tweenActive) {
            return;
        }
        if (!(shopOpen)) {
            restaurant.targetAlpha[3] = 0;
            setupShop();
        } else {
            restoreOriginal();
            restaurant.targetAlpha[3] = 1;
        }
        g.playSound(a.hardPressS);
        tweenActive = true;
        // The target is read from shopOpen before the callback flips it, so an open shop tweens to
        // 0 and a closed one to 1.
        Tween.to(tween, 0, 0.5f).target(!(shopOpen) ? 1 : 0).ease(TweenEquations.easeInOutCubic)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if (type == COMPLETE) {
                            tweenActive = false;
                            shopOpen = !(shopOpen);
                        }
                    }
                }).start(m.tweenManager);
    }

    private void setupShop() {
        setOriginal();
        // changeItem(0) reloads the current theme without moving, since getIndex returns an
        // in-range index unchanged.
        changeItem(0);
        updateCurrentItem();
    }

    /**
     * Previews a neighbouring theme by writing it into restaurant.interior. getIndex wraps only
     * one step, so offset must be -1, 0 or +1; theme 3 + 1 wraps to 0 and theme 0 - 1 wraps to 3.
     */
    void changeItem(int offset) {
        int current = restaurant.interior[currentCategory.ordinal()];
        restaurant.interior[currentCategory.ordinal()] = getIndex(current + offset, THEMES);
        changeLoadedInterior();
        updateCurrentItem();
    }

    /**
     * Call after any change to the category, its interior entry or original. A theme counts as
     * unlocked when both its price and level are 0 or when storage reports it bought.
     */
    void updateCurrentItem() {
        currentItem = restaurant.interior[currentCategory.ordinal()];
        price = PRICE[currentCategory.ordinal()][currentItem];
        level = LEVEL[currentCategory.ordinal()][currentItem];
        unlocked = price == 0 && level == 0 ||
                storage.isUnlocked(currentCategory.ordinal(), currentItem);
        equipped = original == currentItem;
        lowLevel = g.stats.level < level;
    }

    /**
     * Caches pointer position and touch state from the shared game objects, then acts only on a
     * new touch while the shop is fully open.
     */
    void update(float delta) {
        this.delta = delta;
        x = g.x;
        y = g.y;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        if (tween.getX() != 1 || !justTouched) return;

        // A tap on a circle other than the selected category switches to it; the arrow and button
        // checks still run for the same tap.
        for (int i = 0; i < categoryBounds.length; i++) {
            if (categoryBounds[i].contains(x, y) &&
                    currentCategory.ordinal() != i) {
                g.playSound(a.softPressS);
                changeCategory(i);
            }
        }
        if (rightArrow.contains(x, y)) {
            g.playSound(a.hardPressS);
            changeItem(+1);
        } else if (leftArrow.contains(x, y)) {
            g.playSound(a.hardPressS);
            changeItem(-1);
        } else if (purchaseBounds.contains(x, y)) {
            equipItem();
        }
    }

    private void changeCategory(int i) {
        restoreOriginal();
        currentCategory = Restaurant.Category.values()[i];
        setOriginal();
        updateCurrentItem();
    }

    private void equipItem() {
        // Short-circuiting keeps unlockedItem, which can charge coins, from running for themes
        // already unlocked.
        if (!unlocked && unlockedItem() || unlocked) {
            setOriginal();
            updateCurrentItem();
        }
    }

    /**
     * Tries to buy the previewed theme: too low a level pulses the lock, too few coins pulses the
     * coin, otherwise the price is deducted and storage records the unlock. Returns true only
     * after a purchase.
     */
    private boolean unlockedItem() {
        if (lowLevel) {
            scaleReq(lockTween);
            return false;
        } else if (g.coins < price) {
            scaleReq(coinTween);
            return false;
        } else {
            g.coins -= price;
            g.playSound(a.purchaseS);
            storage.unlock(currentCategory.ordinal(), currentItem);
            return true;
        }
    }

    /**
     * Plays a 0.25 s scale pulse with three yoyo repeats; scaleTweenActive stops a second pulse,
     * on either icon, until the callback clears it.
     */
    private void scaleReq(Tweenable t) {
        if (scaleTweenActive) return;
        scaleTweenActive = true;

        Tween.to(t, 0, 0.25f)
                .ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        scaleTweenActive = false;
                    }
                })
                .start(m.tweenManager);
    }

    private void setOriginal() {
        original = restaurant.interior[currentCategory.ordinal()];
    }

    /**
     * Does nothing unless g.app is this restaurant; otherwise it reloads the art only when a
     * preview actually changed the entry.
     */
    private void restoreOriginal() {
        if (g.app != restaurant) return;
        if (restaurant.interior[currentCategory.ordinal()] != original) {
            restaurant.interior[currentCategory.ordinal()] = original;
            changeLoadedInterior();
        }
    }

    /**
     * Only FLOOR and WALL get a load call here; other categories change through their interior
     * entry alone.
     */
    private void changeLoadedInterior() {
        switch (currentCategory) {
            case FLOOR:
                restaurant.loadFloor(restaurant.interior[Restaurant.Category.FLOOR.ordinal()]);
                break;
            case WALL:
                restaurant.loadWall(restaurant.interior[Restaurant.Category.WALL.ordinal()]);
                break;
        }
    }

    /**
     * Reverts an unbought preview when pausing with the shop open; shopOpen and the slide tween
     * are left as they are.
     */
    public void onPause() {
        if (g.app == restaurant && shopOpen) {
            restoreOriginal();
        }
    }

    void draw() {
        // Coins are drawn even while the shop is closed.
        g.drawCoins(0, -47);

        if (tween.getX() <= 0) return;

        for (int i = 0; i < categoryBounds.length; i++) {
            // Icons grow from 0 and make one full turn as tween goes from 0 to 1; the selected one
            // adds g.iconPulse to its scale.
            m.drawTexture(restaurant.upgradeIconR[i],
                    categoryBounds[i].x,
                    categoryBounds[i].y,
                    0.8f * (tween.getX() + (currentCategory.ordinal() == i ? g.iconPulse : 0)),
                    tween.getX() * 360);

            if (i == currentCategory.ordinal()) {
                g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y,
                        27 * tween.getX(),
                        0.8f * tween.getX());
            }
        }

        // Slides the purchase panel up from 120 below its resting place; a tween of 0.5 gives
        // yOffset -60.
        float yOffset = tween.getX() * 120 + -120;

        m.drawTexture(a.shopPurchaseBkR, 800f / 2, 50 + yOffset);
        a.font.setColor(Color.WHITE);
        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR,
                    800f / 2, 50 + yOffset);
        } else {
            // The lock and level badge appear only when the player is below the required level;
            // the price and coin appear for every locked theme.
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 344, 95 + yOffset);
                m.drawTexture(a.shopLockR, 307, 99 + yOffset,
                        1 + lockTween.getX() * 0.3f, lockTween.getX() * -28);
                a.font.getData().setScale(0.35f);
                a.font.draw(b, Integer.toString(level), 298, 105 + yOffset, 100, Align.center, false);

            }
            a.font.getData().setScale(0.5f);
            a.font.draw(b, Integer.toString(price), 300, 63 + yOffset, 200, Align.center, false);
            m.drawTexture(a.shopCoinR, 495, 70 + yOffset,
                    1 + coinTween.getX() * 0.3f, coinTween.getX() * 10);
        }
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + yOffset);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + yOffset);
    }

    /**
     * Wraps an index one step past either end: below 0 gives length - 1, length or more gives 0,
     * anything else is returned as is.
     */
    private int getIndex(int index, int length) {
        if (index < 0) {
            return length - 1;
        } else if (index >= length) {
            return 0;
        }
        return index;
    }
}
