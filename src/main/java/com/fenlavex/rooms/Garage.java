/*
 * A garage screen where the player pages through six cars, buys or equips them with coins, and
 * buys engine, wheel and suspension upgrades. The constructor loads the smoke effect and the saved
 * progress from preferences. load() queues the texture atlas, and update() polls it each frame
 * until it is ready before handling any taps. draw() then renders the chosen car, its prices and
 * the upgrade rings from that atlas. saveData() writes the same preference keys that loadData()
 * reads.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Tools;

public class Garage extends AppHandler {
    /**
     * Horizontal offset of each arrow from the screen centre at x=400, so the left arrow sits at
     * 245 and the right arrow at 555.
     */
    static float ARROW_GAP = 155;
    public static final int CARS_MADE = 6;
    static final int HEIGHT = 480;
    static final boolean PORTRAIT = false;
    static final int WIDTH = 800;
    static final String save_prep = "garage_";

    TextureAtlas atlas;
    TextureRegion backgroundR;
    public int car;
    float delta;
    boolean isTouched;
    boolean justTouched;
    float lampDeg;
    TextureRegion lampR;
    public int levelEngine;
    public int levelSuspension;
    public int levelWheels;
    int previewCar;
    TextureRegion upgEngineR;
    TextureRegion upgSuspensionR;
    TextureRegion upgTireR;
    float x;
    float y;
    TextureRegion[] wheelR = new TextureRegion[CARS_MADE];
    TextureRegion[] carR = new TextureRegion[CARS_MADE];
    TextureRegion[] landscapeR = new TextureRegion[4];
    /**
     * loadData reads only indices 1 to 5, so the first car keeps this initial true and is always
     * owned.
     */
    boolean[] carUnlocked = { true, false, false, false, false, false };
    /**
     * Price of each car by index, read only while that car is still locked.
     */
    int[] carCost = { 0, 2000, 4500, 6000, 7000, 9500 };
    /**
     * Indexed by an upgrade's current level, so the eight entries allow levels 0 to 8. For
     * example, engine level 3 pays 1500 to reach level 4.
     */
    int[] upgradeCost = { 200, 500, 1000, 1500, 2500, 4000, 6000, 9000 };

    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

    Circle upEngineCirc = new Circle(659, 330, 50);
    Circle upWheelsCirc = new Circle(700, 132, 50);
    Circle upSuspensionCirc = new Circle(139, 205, 50);
    /**
     * Tap area for the price label under the circle. For the engine it spans x 594 to 724 and y
     * 242 to 278, covering the label that drawUpgradeCost centres at y 258.
     */
    Rectangle upEngineRect = new Rectangle(upEngineCirc.x - 65, upEngineCirc.y - 88, 130, 36);
    Rectangle upWheelsRect = new Rectangle(upWheelsCirc.x - 65, upWheelsCirc.y - 88, 130, 36);
    Rectangle upSuspensionRect = new Rectangle(upSuspensionCirc.x - 65, upSuspensionCirc.y - 88, 130, 36);

    Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
    /**
     * Both arrows are centred vertically on the purchase button: 24 + 53/2 = 50.5.
     */
    Circle leftArrow = new Circle(400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2f, 50);
    Circle rightArrow = new Circle(400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2f, 50);
    ParticleEffect smoke;

    ShapeRenderer renderer;
    ShapeRenderer debug;

    AssetManager manager;

    public Garage(Game game) {
        super(game);
        smoke = new ParticleEffect();
        smoke.load(Gdx.files.internal("particles/garageSmoke"), Gdx.files.internal("particles"));
        // renderer and debug refer to the same shared shape renderer.
        renderer = m.shapeRenderer;
        debug = m.shapeRenderer;
        manager = game.appLoader.manager;
        landscape = true;
        loadData();
    }

    void loadData() {
        // On a first run the keys are absent, so Preferences returns 0 and false. That gives car
        // 0, every upgrade at level 0, and only the first car unlocked.
        car = previewCar = prefs.getInteger(save_prep + "car");
        levelEngine = prefs.getInteger(save_prep + "levelEngine");
        levelWheels = prefs.getInteger(save_prep + "levelWheels");
        levelSuspension = prefs.getInteger(save_prep + "levelSuspension");
        for (int i = 1; i < CARS_MADE; i++)
            carUnlocked[i] = prefs.getBoolean(save_prep + "carUnlocked" + i);
    }

    public void saveData() {
        prefs.putInteger(save_prep + "car", car);
        prefs.putInteger(save_prep + "levelEngine", levelEngine);
        prefs.putInteger(save_prep + "levelWheels", levelWheels);
        prefs.putInteger(save_prep + "levelSuspension", levelSuspension);
        for (int i = 0; i < CARS_MADE; i++)
            prefs.putBoolean(save_prep + "carUnlocked" + i, carUnlocked[i]);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = g.x;
        y = g.y;

        // No input is handled until updateAssets reports that the atlas has finished loading.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // A back press is accepted only while backInputT is negative. Setting it to 0.5 stops a
        // held key from firing leave() every frame.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        }

        // An else-if chain, so one tap triggers at most one action, with the exit circle tested
        // first.
        if (justTouched) {
            if (exitCirc.contains(x, y)) {
                g.playSound(a.hardPressS);
                leave();
            } else if (leftArrow.contains(x, y)) {
                g.playSound(a.hardPressS);
                // The preview wraps around both ways: 0 goes to -1 and becomes 5, and 5 goes to 6
                // and becomes 0.
                previewCar--;
                if (previewCar < 0)
                    previewCar = CARS_MADE - 1;
            } else if (rightArrow.contains(x, y)) {
                g.playSound(a.hardPressS);
                previewCar++;
                if (previewCar >= CARS_MADE)
                    previewCar = 0;
            } else if (purchaseBounds.contains(x, y)) {
                // An owned car is simply equipped. A locked car is bought, unlocked and equipped
                // only if there are enough coins; otherwise the tap does nothing.
                if (carUnlocked[previewCar])
                    car = previewCar;
                else if (g.coins >= carCost[previewCar]) {
                    g.coins -= carCost[previewCar];
                    car = previewCar;
                    carUnlocked[car] = true;
                    g.playSound(a.purchaseS);
                }
            } else if (exitCirc.contains(x, y)) {
                g.appTransition.start(Game.APP_TO_APP);
                g.appToLoad = g.appLoader.hillClimb;
            } else if ((upEngineCirc.contains(x, y) || upEngineRect.contains(x, y)) && levelEngine < 8
                    && g.coins >= upgradeCost[levelEngine]) {
                g.coins -= upgradeCost[levelEngine];
                levelEngine++;
                g.playSound(a.purchaseS);
            } else if ((upWheelsCirc.contains(x, y) || upWheelsRect.contains(x, y)) && levelWheels < 8
                    && g.coins >= upgradeCost[levelWheels]) {
                g.coins -= upgradeCost[levelWheels];
                levelWheels++;
                g.playSound(a.purchaseS);
            } else if ((upSuspensionCirc.contains(x, y) || upSuspensionRect.contains(x, y)) && levelSuspension < 8
                    && g.coins >= upgradeCost[levelSuspension]) {
                g.coins -= upgradeCost[levelSuspension];
                levelSuspension++;
                g.playSound(a.purchaseS);
            }
        }
    }

    @Override
    public void load() {
        // PORTRAIT is false, so this requests landscape orientation.
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        // This only queues the atlas. The actual loading happens step by step in updateAssets,
        // which update() calls each frame.
        manager.load("rooms/garage/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();

        // manager.update() returns true once every queued asset is loaded. Only then are the
        // regions looked up and loadingAssets cleared.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("rooms/garage/items.atlas", TextureAtlas.class);
            upgEngineR = atlas.findRegion("engine");
            upgTireR = atlas.findRegion("tire");
            upgSuspensionR = atlas.findRegion("suspension");
            backgroundR = atlas.findRegion("background");
            lampR = atlas.findRegion("lamp");
            Tools.loadArray(atlas, carR, "car");
            Tools.loadArray(atlas, landscapeR, "landscape");
            Tools.loadArray(atlas, wheelR, "wheel");
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        // AssetManager.clear() unloads every asset held by this manager, not just the garage
        // atlas.
        manager.clear();
    }

    @Override
    public void leave() {
        g.appToLoad = g.appLoader.hillClimb;
        g.appTransition.start(Game.APP_TO_APP);
    }

    @Override
    public void draw() {
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        smoke.setPosition(600, 395);
        smoke.draw(b, delta);
        // The lamp swings by cos(lampDeg) × 10, which is ±10 degrees. One full swing takes 360/40
        // = 9 seconds. The origin is its top-centre, so it pivots from the top.
        lampDeg += delta * 40;
        b.draw(
        	lampR,
            100,
            280,
            a.w(lampR) / 2f,
            a.h(lampR),
            a.w(lampR),
            a.h(lampR),
            1,
            1,
            MathUtils.cosDeg(lampDeg) * 10);
        g.pet.lookTowardPointOrRandom(x, y);
        g.pet.setSize(0.8f);

        // Per-car seat positions for the pet, indexed by previewCar. Each table needs CARS_MADE
        // entries.
        float[] CW_CAR_X = { 365, 365, 355, 345, 380, 395 };
        float[] CW_CAR_Y = { 210, 210, 245, 245, 230, 215 };

        // Per-car adjustments added to the fixed wheel centres at x 306 and 484 and the baseline y
        // of 106.
        float[] CW_WHEELS_X = { 0, 0, -17, -18, -3, 7 };
        float[] CW_WHEELS_Y = { 0, 0, 0, 0, 0, -6 };

        // The pet is drawn before the car body, so the car is painted over it.
        g.pet.draw(CW_CAR_X[previewCar], CW_CAR_Y[previewCar], delta);

        // Centres the car horizontally on x=400, the same centre as the purchase button.
        b.draw(carR[previewCar], 400 - a.w(carR[previewCar]) / 2f, 150);
        b.draw(
        	wheelR[previewCar],
        	CW_WHEELS_X[previewCar] + 306 - a.w(wheelR[previewCar]) / 2f,
        	CW_WHEELS_Y[previewCar] + 106);
        b.draw(
        	wheelR[previewCar],
        	CW_WHEELS_X[previewCar] + 484 - a.w(wheelR[previewCar]) / 2f,
        	CW_WHEELS_Y[previewCar] + 106);
        m.drawTexture(a.shopPurchaseBkR, 400, 50);
        // A locked car shows its price centred across the full screen width (alignment 1 is
        // centre), with a coin icon. An owned car shows the equipped or unequipped label instead.
        if (!carUnlocked[previewCar]) {
            a.font.getData().setScale(0.5f);
            a.font.setColor(Color.WHITE);
            a.font.draw(b, Integer.toString(carCost[previewCar]), 0, 63, WIDTH, 1, false);
            m.drawTexture(a.shopCoinR, 495, 70);
        } else
            m.drawTexture(car == previewCar ? a.shopEquippedR : a.shopUnequippedR, 400, 50);

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y);

        // The level ring is drawn before the icon, so the icon sits on top of the arc.
        drawUpgradeLevel(upEngineCirc.x, upEngineCirc.y, levelEngine);
        m.drawTexture(upgEngineR, upEngineCirc.x, upEngineCirc.y);
        if (levelEngine < 8)
            drawUpgradeCost(upEngineCirc.x, upEngineCirc.y, upgradeCost[levelEngine]);
        drawUpgradeLevel(upWheelsCirc.x, upWheelsCirc.y, levelWheels);
        m.drawTexture(upgTireR, upWheelsCirc.x, upWheelsCirc.y);
        if (levelWheels < 8)
            drawUpgradeCost(upWheelsCirc.x, upWheelsCirc.y, upgradeCost[levelWheels]);
        drawUpgradeLevel(upSuspensionCirc.x, upSuspensionCirc.y, levelSuspension);
        m.drawTexture(upgSuspensionR, upSuspensionCirc.x, upSuspensionCirc.y);
        if (levelSuspension < 8)
            drawUpgradeCost(upSuspensionCirc.x, upSuspensionCirc.y, upgradeCost[levelSuspension]);

        m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y);
        g.drawCoins(0, -47);
        b.end();
    }

    /**
     * Draws a smaller copy of the purchase background 72 units below the icon centre. The cost is
     * centred in a 400-wide box around centerX, with a coin icon to its right.
     */
    private void drawUpgradeCost(float centerX, float centerY, int cost) {
        m.drawTexture(a.shopPurchaseBkR, centerX, centerY - 72, 0.6f);
        a.font.getData().setScale(0.4f);
        a.font.setColor(Color.WHITE);
        a.font.draw(b, Integer.toString(cost), centerX - 200, centerY - 61, 400, 1, false);
        m.drawTexture(a.shopCoinR, centerX + 60, centerY - 60, 0.7f);
    }

    /**
     * Ends the sprite batch so the shape renderer can draw, then restarts the batch, so callers
     * must be inside b.begin(). The arc starts at 90° (top) and sweeps clockwise by level/8 of a
     * circle; level 4 gives −180°, a half ring.
     */
    void drawUpgradeLevel(float centerX, float centerY, int level) {
        b.end();
        renderer.setProjectionMatrix(b.getProjectionMatrix());
        renderer.begin(ShapeType.Filled);
        renderer.setColor(.6f, 52f / 255f, 1f, 1);
        renderer.arc(centerX, centerY - 2, 48, 90, -360f * (level / 8f), 20);
        renderer.end();
        b.begin();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

        debug.begin(ShapeType.Filled);

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
