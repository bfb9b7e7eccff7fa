/*
 * Lets the player browse outdoor themes by previewing each one live on the outdoor scene, then buy
 * or equip the theme on show. toggle runs onSetupShop or onCloseShop at once and flips active only
 * when its slide tween completes. Opening records the current theme as the original, hides the
 * normal UI and clears the input processor. Closing puts the original theme back and restores
 * input. While open, update sends taps to the arrows (changeItem) or to the purchase button
 * (equipItem), and updateCurrentItem refreshes the price, unlocked and equipped fields that draw
 * reads.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class Shop extends BaseClass {
    /**
     * Horizontal distance of each arrow circle from x 400, which puts the arrows at 245 and 555.
     */
    static float ARROW_GAP = 155;
    /**
     * tweenActive blocks taps and further toggles while the panel slides, and scaleTweenActive
     * lets only one warning pulse run at a time.
     */
    boolean active, tweenActive, chatActive, scaleTweenActive;
    Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
    Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
    /**
     * Arrows sit at the vertical middle of the purchase button, 24 + 53 / 2 = 50.5.
     */
    Circle leftArrow = new Circle(400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Circle rightArrow = new Circle(400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Outdoor outdoor;
    Storage storage;
    boolean lowLevel, unlocked, equipped;
    /**
     * original is the theme that was in effect when the shop opened or when an item was last
     * equipped, and closing or pausing returns to it.
     */
    int currentItem, currentCategory, original;
    int price;

    Shop(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
        storage = new Storage(game, "outdoorShop");
    }

    void save() {
        storage.save();
    }

    void update(boolean justTouched, float x, float y, float delta) {
        this.justTouched = justTouched;
        this.x = x;
        this.y = y;
        this.delta = delta;
        // The arrows are tested before the purchase bounds, so a tap at x 294 lands on the left
        // arrow (circle from 195 to 295), not on the button (293 to 507).
        if (justTouched && active && !tweenActive) {
            if (rightArrow.contains(x, y)) {
                g.playSound(a.hardPressS);
                changeItem(1);
            } else if (leftArrow.contains(x, y)) {
                g.playSound(a.hardPressS);
                changeItem(-1);
            } else if (purchaseBounds.contains(x, y)) {
                equipItem();
            }
        }
    }

    void setOriginal() {
        original = outdoor.theme;
    }

    void restoreOriginal() {
        outdoor.theme = original;
        outdoor.loadBackground();
        outdoor.loadHouse();
    }

    void onPause() {
        // Pausing while the shop is open reverts the previewed theme and recomputes the item
        // state, so the shown item reads as equipped again.
        if (g.app == g.appLoader.outdoor && active) {
            restoreOriginal();
            updateCurrentItem();
        }
    }

    void equipItem() {
        // This equals unlocked || unlockedItem(), so the charge is only attempted for locked
        // items. Equipping makes the current theme the original, so closing keeps it.
        if ((!unlocked && unlockedItem()) || (unlocked)) {
            setOriginal();
            updateCurrentItem();
        }
    }

    boolean unlockedItem() {
        // The level check comes before the coin check, so a level-locked item pulses the lock and
        // never spends coins.
        if (lowLevel) {
            scaleReq(lockTween);
            return false;
        }
        if (g.coins < price) {
            scaleReq(coinTween);
            return false;
        }
        g.coins -= price;
        g.playSound(a.purchaseS);
        storage.unlock(currentCategory, currentItem);
        return true;
    }

    void scaleReq(Tweenable tweenable) {
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        // Tweens the value toward 1 over 0.25 s and then yoyos three more times, so it ends back
        // where it started. The default completion callback then allows a new pulse.
        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    void changeItem(int step) {
        // With theme 0 and step -1, getIndex gives THEMES - 1. One past the last theme gives 0.
        outdoor.theme = getIndex(outdoor.theme + step, Outdoor.THEMES);
        outdoor.loadBackground();
        outdoor.loadHouse();
        updateCurrentItem();
    }

    void updateCurrentItem() {
        currentItem = outdoor.theme;
        price = Prices.OUTDOOR_THEME[currentItem];
        // A price of 0 counts as unlocked without any stored purchase.
        unlocked = (price == 0 || storage.isUnlocked(currentCategory, currentItem));
        equipped = (currentItem == original);
    }

    void onSetupShop() {
        // chatActive is captured before the UI is hidden, so setUIVisible and the later input
        // restore act on whichever panel was open.
        chatActive = outdoor.chatOpen();
        setOriginal();
        updateCurrentItem();
        setUIVisible(false);
        setNormalInputActive(false);
    }

    void onCloseShop() {
        restoreOriginal();
        setUIVisible(true);
        setNormalInputActive(true);
    }

    void setNormalInputActive(boolean active) {
        if (active) {
            outdoor.input.setActive(chatActive ? 1 : 0);
        } else {
            // With no processor set, the shop only sees touches through the arguments passed to
            // update.
            Gdx.input.setInputProcessor(null);
        }
    }

    private void setUIVisible(boolean visible) {
        // Hiding starts at once and eases in to 0. Showing waits 0.5 s so the shop panel can slide
        // away first, then eases out to 145.
        Tween.to(chatActive ? outdoor.chatTween : outdoor.moveTween, 0, 0.5f).delay(!visible ? 0 : 0.5f)
                .ease(visible ? TweenEquations.easeOutQuint : TweenEquations.easeInQuint)
                .target(visible ? 145 : 0).start(m.tweenManager);
    }

    public void toggle() {
        if (tweenActive) return;
        if (!active) {
            onSetupShop();
        } else {
            onCloseShop();
        }
        tweenActive = true;
        // Opening targets 1 after a 0.5 s delay, so the UI is hidden first. Closing targets 0 at
        // once.
        Tween.to(tween, 0, 0.5f).target(active ? 0 : 1).delay(active ? 0 : 0.5f)
                .ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (i == TweenCallback.COMPLETE) {
                    tweenActive = false;
                    active = !active;
                }
            }
        }).start(m.tweenManager);
    }

    void draw() {
        if (tween.getX() <= 0) return;
        // The offset is -120 when hidden, -60 halfway and 0 when fully open, so the panel slides
        // up from below.
        float offset = -120 + tween.getX() * 120;
        m.drawTexture(a.shopPurchaseBkR, 400, 50 + offset);
        a.font.setColor(Color.WHITE);
        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 400, 50 + offset);
        } else {
            a.font.getData().setScale(0.5f);
            a.font.draw(b, Integer.toString(price), 300, 63 + offset, 200, Align.center, false);
            // During a pulse, coinTween drives the last two arguments from 1 to 1.3 and from 0 to
            // 10.
            m.drawTexture(a.shopCoinR, 495, 70 + offset, 1 + coinTween.getX() * 0.3f, coinTween.getX() * 10);

        }
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + offset);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + offset);
    }

    /**
     * Wraps by a single step only: -1 becomes size - 1 and size becomes 0. Larger overshoots snap
     * to the ends rather than wrapping modulo size.
     */
    private int getIndex(int index, int size) {
        if (index < 0) {
            return size - 1;
        } else if (index >= size) return 0;
        return index;
    }
}
