/*
 * A portrait sticker-album screen: 36 cards sit in four horizontally scrolling pages of 3x3 slots.
 * Tapping the pack starts its idle animation, a fast swipe across it plays "break", and the
 * animation's "done" event picks a random unowned card that the player must drag onto its own slot
 * on the page currently shown. Packs, the pending card, owned cards and the page are shared
 * between the input handlers, the animation listener and draw, and are saved to and restored from
 * prefs. Assets load asynchronously; update does nothing else until they are ready, and only then
 * is the gesture detector installed as input processor.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Cards extends AppHandler {

    //assets
    protected static final String folder = "rooms/cards";
    AssetManager manager = new AssetManager();
    TextureAtlas atlas, animationA, placeAnimationA;
    SkeletonData animationD, placeAnimationD;
    Texture backgroundT;
    TextureRegion[] backgroundR = new TextureRegion[4];
    /**
     * One region per card; card index equals page * 9 + slot, so 36 cards fill the four pages.
     */
    TextureRegion[] cardsR = new TextureRegion[36];
    TextureRegion cardsCollectedR, outlineR, pageDotR, cardR, buyVideoR, buyCoinsR, cardsAvailableR;
    Sound sticker_openS, stickers_rareS, stickers_epicS;

    /**
     * Hit area for the exit button; the same centre is used to draw it.
     */
    Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    SpineObject spine, spinePlace;
    String savePrep = "cards_";

    public int cardsAvailable;
    /**
     * Sized from cardsR so both arrays stay in step; persisted as keys "cards_cardObtained0" to
     * "cards_cardObtained35".
     */
    boolean[] cardObtained = new boolean[cardsR.length];
    /**
     * Index of the card drawn from a pack but not yet placed, or NO_CARD; some code compares
     * against the literal -1, which is the same value.
     */
    int cardBeingPlaced = -1;
    static final int NO_CARD = -1;
    DragableObject dragable;
    float cardDeg;

    //swiping
    Rectangle takeCardRect = new Rectangle(0, 0, 107, 119);
    /**
     * Tapping here starts dragging the pending card, but only while that card rests at its origin.
     */
    Rectangle cardRect = new Rectangle(355, 0, 125, 126);
    /**
     * Slot rectangles of a single page in screen space; the same nine are hit-tested on every
     * page, and the page index is added to the slot number instead.
     */
    Rectangle[] placeCardRect = new Rectangle[9];
    /**
     * menuPos is the horizontal scroll offset, with page i aligned at -520 * i; flingVel is added
     * to it each frame.
     */
    float menuPos, flingVel;
    GestureDetector detector;
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            if (canSwipeMenu()) {
                // Scales fling speed down to a per-frame step, e.g. 700 px/s gives 20 before the
                // Sx factor.
                flingVel = (velocityX / 35f) * Tools.Sx;
            }
            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if (canSwipeMenu()) {
                // A new touch cancels any fling that is still running, so the finger takes over
                // the scroll.
                flingVel = 0;
            }
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if (canSwipeMenu()) {
                menuPos += deltaX * Tools.Sx;
            }
            // a fast horizontal swipe across the pack opens it
            if (spine.isAnimationActive("idle") && Cards.this.y > 293 && Cards.this.y < 505) {
                if (deltaX * Tools.Sx > 20) {
                    spine.setAnimation("break", false);
                    g.playSound(sticker_openS, 1f);
                }
            }
            return false;
        }
    };

    //state and drawing
    float x, y, delta;
    int page, cardsCollected;
    ShapeRenderer debug;
    Tweenable promptTween;
    boolean justTouched, isTouched;

    /**
     * Chooses where leave returns to, and is cleared there.
     */
    public boolean fromGallery;

    /**
     * Quality selectors for checkQuality; THEMES is the number of pages.
     */
    static final int RARE = 0;
    static final int EPIC = 1;
    static final int THEMES = 4;

    public Cards(Game game) {
        super(game);
        landscape = false;
        detector = new GestureDetector(adapter);
        dragable = new DragableObject(game, 420, 40);
        dragable.setListener(dragableListener);
        debug = m.shapeRenderer;
        promptTween = new Tweenable();

        // Builds the slot grid with column k at x = 46 + 140k and row j at y = 482 - 170j, index
        // j*3 + k, so slot 0 is top left and slot 4 is at (186, 312).
        int count = 0;
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 3; k++) {
                placeCardRect[count] = new Rectangle((k * 140) + 46, 482 - (j * 170), 102, 143);
                count++;
            }
        }
        // Loaded here so counts and the pending card exist before any asset is ready.
        loadData();
    }

    @Override
    public void load() {
        g.m.setOrientation(true);
        g.app = this;
        loadAssets();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // spine and the regions are null until loading finishes, so the rest of update must not
        // run yet.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // Advances the bobbing phase by 340 degrees a second; while the card is at its origin it
        // moves up and down by 5 px.
        cardDeg += delta * 340;
        // The pending card cannot be moved while the pack animation plays.
        if (!spine.active()) {
            dragable.update(delta, x, y, isTouched);
        }

        updateSwipe();

        if (dragable.atOrigin()) {
            dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg) * 5);
        } else {
            cardDeg = 0;
        }

        // backInputT debounces the back key for half a second.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && Cards.super.g.backInputT < 0 && !spine.active()) {
            Cards.super.g.backInputT = .5f;
            Cards.this.leave();
        }

        if (justTouched && !spine.active()) {
            if (exitCirc.contains(x, y)) {
                g.playSound(a.hardPressS);
                leave();
            } else if (takeCardRect.contains(x, y) && cardBeingPlaced == NO_CARD) {
                if (cardsAvailable > 0) {
                    pickUpCard();
                    cardsAvailable--;
                } else if (cardsAvailable == 0) {
                    if (canObtainMoreCards())
                        purchaseCard();
                }
            } else if (dragable.atOrigin() && cardBeingPlaced != NO_CARD && cardRect.contains(x, y)) {
                dragable.startDraging();
            }
        }
    }


    private void pickUpCard() {
        // Restarts the pack animation in its looping idle state; it stays there until a swipe
        // triggers "break".
        spine.reset();
        spine.setAnimation("idle", true);
    }

    private void purchaseCard() {
        // One pack costs 500 coins; with fewer coins the tap does nothing.
        if (g.coins >= 500) {
            g.playSound(a.purchaseS);
            g.coins -= 500;
            cardsAvailable++;
        }
    }

    /**
     * Grants a pack after a rewarded video; unlike purchaseCard it does not check
     * canObtainMoreCards.
     */
    public void onCompletedVideoAd() {
        g.playSound(a.stickers_normalS);
        cardsAvailable++;
    }

    //region Saving and loading
    public void saveData() {
        // The presence of the cardBeingPlaced key is what loadData uses to tell saved data from a
        // first visit; the page is stored as an index.
        prefs.putInteger(savePrep + "cardBeingPlaced", cardBeingPlaced);
        prefs.putInteger(savePrep + "cardsAvailable", cardsAvailable);
        prefs.putInteger(savePrep + "page", page);

        for (int i = 0; i < cardObtained.length; i++) {
            prefs.putBoolean(savePrep + "cardObtained" + i, cardObtained[i]);
        }
    }

    public void loadData() {
        if (!prefs.contains(savePrep + "cardBeingPlaced")) {
            //first time opening cards menu
            cardsAvailable = 3;
        } else {
            cardBeingPlaced = prefs.getInteger(savePrep + "cardBeingPlaced");
            cardsAvailable = prefs.getInteger(savePrep + "cardsAvailable");
            // Turns the saved page index back into a scroll offset, e.g. page 2 gives -1040.
            menuPos = prefs.getInteger(savePrep + "page") * -520;

            for (int i = 0; i < cardObtained.length; i++) {
                cardObtained[i] = prefs.getBoolean(savePrep + "cardObtained" + i);
            }
            getCardsCollected();
        }
    }
    //endregion

    boolean checkQuality(int quality, int cardID) {
        // cardID % 9 is the slot on its page: slot 0 is epic, slots 1 to 3 are rare, the rest
        // normal; card 10 gives 1 (rare), card 18 gives 0 (epic).
        int cardMod = cardID % 9;
        if (quality == RARE && cardMod >= 1 && cardMod <= 3) {
            return true;
        } else if (quality == EPIC && cardMod == 0) {
            return true;
        }
        return false;
    }

    //region Dragable listener
    DragableListener dragableListener = new DragableListener() {
        @Override
        public void releasedObject(float x, float y) {
            // A drop counts only if it lands in the slot whose number on the shown page equals the
            // pending card; any other release leaves the card pending.
            for (int i = 0; i < 9; i++) {
                if (placeCardRect[i].contains(x, y) && page * 9 + i == cardBeingPlaced) {
                    cardObtained[cardBeingPlaced] = true;
                    spinePlace.reset();
                    g.stats.addExperience(50);
                    // Centres the placing animation on the slot, e.g. slot 0 gives (97, 553.5).
                    spinePlace.setPosition(placeCardRect[i].x + placeCardRect[i].width / 2, placeCardRect[i].y + placeCardRect[i].height / 2);
                    if (checkQuality(RARE, cardBeingPlaced)) {
                        spinePlace.setAnimation("rare", false);
                        g.playSound(stickers_rareS, 1);
                    } else if (checkQuality(EPIC, cardBeingPlaced)) {
                        spinePlace.setAnimation("epic", false);
                        g.playSound(stickers_epicS, 1);
                    } else {
                        spinePlace.setAnimation("normal", false);
                        g.playSound(a.stickers_normalS, 1);
                    }
                    // Clearing the pending card lets the next pack be taken.
                    cardBeingPlaced = NO_CARD;
                    getCardsCollected();
                    break;
                }
            }
        }
    };
    //endregion

    SpineListener spineListener = new SpineListener.Adapter() {
        @Override
        public void onEvent(String event) {
            if (event.equals("done")) {
                // Draws from 0 to 35 inclusive and redraws until an unowned card comes up, so at
                // least one card must still be unowned.
                cardBeingPlaced = MathUtils.random(cardsR.length - 1);
                while (cardObtained[cardBeingPlaced]) {
                    cardBeingPlaced = MathUtils.random(cardsR.length - 1);
                }
                // The card starts where the pack animation ended, at the pack centre.
                dragable.reset();
                dragable.setPosition(240, 400);
                getCardsCollected();
            }
        }
    };

    //region Load/Dispose
    private void loadAssets() {
        // This flag makes update poll the manager instead of running the screen.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/backgrounds.png", Texture.class);
        manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);

        manager.load("sounds/sticker_open.mp3", Sound.class);
        manager.load("sounds/stickers_epic.mp3", Sound.class);
        manager.load("sounds/stickers_rare.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            animationA = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
            placeAnimationA = manager.get(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
            backgroundT = manager.get(folder + "/backgrounds.png", Texture.class);
            sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
            stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
            stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);

            for(int i = 0; i < THEMES; i++) {
                // Background strips are stacked in one texture, 480x100 each, with theme i at y =
                // i * 100.
                backgroundR[i] = new TextureRegion(backgroundT, 0, i * 100, 480, 100);
            }

            animationD = a.createSkeletonData(animationA, folder + "/animation", 1);
            placeAnimationD = a.createSkeletonData(placeAnimationA, folder + "/placeAnimation", 1);
            // The pack animation is centred on the screen and reports its "done" event to
            // spineListener.
            spine = new SpineObject(g, animationD);
            spine.setListener(spineListener);
            spine.setPosition(240, 400);
            spinePlace = new SpineObject(g, placeAnimationD);

            cardsCollectedR = atlas.findRegion("cardsCollected");
            outlineR = atlas.findRegion("outline");
            pageDotR = atlas.findRegion("pageDot");
            cardR = atlas.findRegion("card");
            buyVideoR = atlas.findRegion("buyVideo");
            buyCoinsR = atlas.findRegion("buyCoins");
            cardsAvailableR = atlas.findRegion("cardsAvailable");

            // Card regions are looked up by name, card0 to card35.
            for (int i = 0; i < cardsR.length; i++) {
                cardsR[i] = atlas.findRegion("card" + i);
            }
            // Installing the detector only now keeps gestures from reaching the null spine during
            // loading.
            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    private void onAssetsLoaded() {
        Gdx.input.setInputProcessor(detector);
    }

    /**Counts the obtained cards and stores the result in cardsCollected.*/
    int getCardsCollected() {
        // Recounts from cardObtained every call rather than tracking changes.
        int collected = 0;
        for (int i = 0; i < cardObtained.length; i++) {
            if (cardObtained[i]) {
                collected++;
            }
        }
        cardsCollected = collected;
        return cardsCollected;
    }

    public boolean canObtainMoreCards() {
        cardsCollected = getCardsCollected();
        // Counts owned, unopened and pending cards against 36; e.g. 30 + 5 + 1 = 36 returns false,
        // which hides the pack counter and blocks coin purchases.
        return (cardsCollected + cardsAvailable + (cardBeingPlaced != -1 ? 1 : 0)) < cardsR.length;
    }

    @Override
    public void dispose() {
        // Detaches input first, then frees everything the manager loaded.
        Gdx.input.setInputProcessor(null);
        manager.clear();
        spine = null;
        spinePlace = null;
    }
    //endregion

    @Override
    public void leave() {
        if (fromGallery) {
            fromGallery = false;
            // A visit started from the gallery returns there once; otherwise the app loader is
            // shown.
            g.appToLoad = g.appLoader.gallery;
        } else {
            g.appToLoad = g.appLoader;
        }
        g.appTransition.start(Game.APP_TO_APP);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        b.begin();

        //region Draw menu and page dots
        b.disableBlending();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                b.draw(backgroundR[i], menuPos + i * 520, j * 100, 480, 100);
            }
        }

        b.enableBlending();
        // The current page dot brightens as the scroll nears it: a distance of 0 gives alpha 1,
        // and 130 gives 0.65.
        for (int i = 0; i < backgroundR.length; i++) {
            if (page == i) {
                float menuPosT = -520 * i;
                float dif = Math.abs(menuPosT - menuPos);
                float fade = dif / 260;
                float mod = .3f + .7f * (1 - fade);
                b.setColor(1, 1, 1, mod);
            } else {
                b.setColor(1, 1, 1, .3f);
            }
            // Dots are 35 px apart around x 240; the offset (3 * 35) / 2 uses integer division and
            // gives 52.
            b.draw(pageDotR, MathUtils.round(240 - a.w(pageDotR) / 2f + i * 35 - ((backgroundR.length - 1) * 35 / 2)), 20);
            b.setColor(Color.WHITE);
        }
        //endregion

        int pos = 0;
        // pos walks the cards in slot order, using the same grid as placeCardRect shifted by page
        // and scroll, so pos % 9 is the slot number.
        for (int i = 0; i < THEMES; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    if (Cards.this.cardObtained[pos]) {
                        b.draw(cardsR[pos], (k * 140) + 46 + i * 520 + menuPos, 482 - (j * 170));
                    } else {
                        b.draw(outlineR, (k * 140) + 46 + i * 520 + menuPos, 482 - (j * 170));
                        drawCardNumber(pos, (k * 140) + 97 + i * 520 + menuPos, 558 - (j * 170) - 98f, false);
                    }
                    pos++;
                }
            }
        }

        // The pack counter and, with no packs, the coin button show only while more cards can be
        // obtained.
        if (canObtainMoreCards()) {
            b.draw(cardR, 5, 5);
            m.drawTexture(cardsAvailableR, 79, 89);
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(.4f);
            a.font.draw(b, Integer.toString(cardsAvailable), 30, 100, 100, Align.center, true);
            if (cardsAvailable <= 0) {
                m.drawTexture(buyCoinsR, 53, 24);
            }
        }

        // The pending card follows the dragable, with its number drawn on it.
        if (cardBeingPlaced != -1) {
            dragable.draw(cardsR[cardBeingPlaced], 1, 0);
            drawCardNumber(cardBeingPlaced, dragable.getX(), dragable.getY() + 36, true);
        }

        if (spinePlace.active()) {
            spinePlace.render(delta);
        }

        m.drawTexture(cardsCollectedR, 320, 656);
        a.font.setColor(Color.WHITE);
        a.font.getData().setScale(.55f);
        // Shows the collection as, e.g., "12/36".
        a.font.draw(b, cardsCollected + "/" + cardsR.length, 88, 673, 200, Align.right, true);

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        g.drawCoins(0, 160);

        // While the pack plays, the screen is darkened by the alpha of its "card" slot times 0.8,
        // and the animation is drawn last so it sits on top.
        if (spine.active()) {
            b.setColor(1, 1, 1, spine.getSkel().findSlot("card").getColor().a * .8f);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(1, 1, 1, 1);
            spine.render(delta);
        }

        b.end();
    }

    private void drawDebug() {
        // Fills the nine slot rectangles in translucent red in 480x800 coordinates.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < 9; i++) {
            debug.rect(placeCardRect[i].x, placeCardRect[i].y, placeCardRect[i].width, placeCardRect[i].height);
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawCardNumber(int cardNumber, float x, float y, boolean beingDragged) {
        // Rare and epic numbers get their own tint; normal ones keep the current font colour, and
        // it is reset to white at the end.
        if (!beingDragged) {
            if (checkQuality(RARE, cardNumber)) {
                a.font.setColor(0.6156863f, 0.45490196f, 0.8509804f, 1f);
            } else if (checkQuality(EPIC, cardNumber)) {
                a.font.setColor(1f, 0.84313726f, 0.18823529f, 1f);
            }
            a.font.getData().setScale(.5f);
            // Numbers are 1-based and centred in a 105 px box; grid callers pass slot left + 51,
            // so the box starts at the slot's left edge.
            a.font.draw(b, Integer.toString(cardNumber + 1), x - 51, y + 108, 105, Align.center, true);
        } else {
            a.font.getData().setScale(.35f);
            a.font.draw(b, Integer.toString(cardNumber + 1), x - 67, y + 28, 105, Align.right, true);
        }
        a.font.setColor(Color.WHITE);
    }

    boolean canSwipeMenu() {
        // Scrolling is locked while the pack animation plays or a card is being dragged.
        return !spine.active() && !dragable.draging();
    }

    void updateSwipe() {
        // Flings slower than 3.5 per frame are ignored, and all decay by 0.93 each frame.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        }
        flingVel *= .93f;
        // Scrolling is clamped to 80 px of overscroll, giving a range of -1640 to 80.
        if (menuPos > 80) {
            menuPos = 80;
            flingVel = 0;
        }
        if (menuPos < -520 * 3 - 80) {
            menuPos = -520 * 3 - 80;
            flingVel = 0;
        }
        // Picks the nearest page; e.g. menuPos -700 is 700, 180 and 340 from pages 0 to 2, so page
        // 1 wins.
        int curPage = -1;
        float curDif = 999;
        for (int i = 0; i < THEMES; i++) {
            float menuPosT = -520 * i;
            if (Math.abs(menuPos - menuPosT) < curDif) {
                curDif = Math.abs(menuPos - menuPosT);
                curPage = i;
            }
        }
        page = curPage;

        // Snapping runs when the finger is up or a card is being dragged, and only once the fling
        // has slowed below 3.5.
        if (!isTouched || dragable.draging()) {
            if (flingVel < -3.5f || flingVel > 3.5f) {
            } else {
                float menuPosT = curPage * -520;
                if (menuPos > menuPosT) {
                    // The snap step grows with distance (0.1 + dist / 20 per frame at 60 fps), and
                    // the target is clamped so it is never overshot.
                    menuPos -= delta * 60 * (.1f + (Math.abs(menuPosT - menuPos) / 20f));
                    if (menuPos < menuPosT) {
                        menuPos = menuPosT;
                    }
                } else if (menuPos < menuPosT) {
                    menuPos += delta * 60 * (.1f + (Math.abs(menuPosT - menuPos) / 20f));
                    if (menuPos > menuPosT) {
                        menuPos = menuPosT;
                    }
                }
            }
        }
    }

}
