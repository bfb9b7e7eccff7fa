/*
 * Runs a tower defense mini-game on an 800x480 landscape screen. The player spends scrap to drag
 * towers onto free ground, and enemies walk a fixed path from the left edge to the bottom.
 * update() first loads assets, then runs a fixed sequence each frame: selection, menu, wave
 * timers, units, tower placement and draw order. The inner Tower, Projectile and Enemy classes
 * read and change the outer game's shared lists, scrap, lives and wave. Projectile and Enemy
 * objects are recycled through two pools. draw() layers everything inside one sprite batch, and
 * the game-over transition is drawn after it.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Comparator;

public class TowerDefense extends AppHandler {
    /**
     * Vertical gap between the finger and a dragged tower, so the tower stays visible above or
     * below the touch point.
     */
    static final float BUILD_OFFSET = 65f;
    static final float CHANGE_Y = BUILD_OFFSET * 2f;
    static final int WIDTH = 800, HEIGHT = 480;
    /**
     * Type indices are shared by towers, projectiles and the per-type arrays. Enemies reuse BOMB,
     * FROST and TAR (1 to 3) as their own type indices into value, baseHitpoints and skin names.
     */
    final static int ARROW = 0, BOMB = 1, FROST = 2, TAR = 3, BOOMERANG = 4, MUSIC = 7;
    static final String folder = "games/towerDefense";
    OrthographicCamera cam;
    ShapeRenderer renderer;
    AssetManager manager;

    float x, y, delta;

    CoinManager coinManager;
    /**
     * towerBeingBuilt is only a drag preview and joins towers in onPlaced. towerBeingUpgraded is
     * the tower whose upgrade and sell buttons are showing.
     */
    Tower towerBeingBuilt, towerBeingUpgraded;
    boolean justTouched, isTouched, gameOver, instructions;
    /**
     * When true, the dragged tower is drawn BUILD_OFFSET above the finger; when false, it is drawn
     * below the finger.
     */
    boolean topHalfOffset;
    TextureRegion towerR[] = new TextureRegion[5],
            upgradeR, sellR, backgroundR, instructionsR, shadowR, sludgeR;

    SkeletonData projectileD, towerD, enemyD;
    Sound balloonS[] = new Sound[3], cannonS, arrowS, sludgeS, frostS, frostImpactS, boomerangS, explosionS, upgradeS;

    Circle playCirc, closeCirc, exitCirc, treeBounds[];
    Rectangle pathBounds[], throneRect,
            buildTower0Bounds, buildTower1Bounds, buildTower2Bounds, buildTower3Bounds, buildTower4Bounds, UIBounds,
            buildTowerBounds[];

    TransitionListener listener;
    Transition transition;
    /**
     * enemiesToSpawn and enemiesSpawned count the enemies of the current wave. wave starts at 0
     * and is shown to the player as wave + 1.
     */
    int enemiesToSpawn, enemiesSpawned, enemiesPerWave[], wave, scrap, lives;
    /**
     * waveCountdownT runs only while it is at least 0 and starts spawning when it drops below 0.
     * spawnT runs only while it is above 0 and spawns one enemy when it reaches 0.
     */
    float drawOrderT, instrAlpha, spawnT, waveCountdownT;

    Sort sorter;
    Array<Tower> towers = new Array<>();
    Array<Enemy> enemies = new Array<>();
    Array<Projectile> projectiles = new Array<>();
    /**
     * Indexed by tower type, in the same order as buildTowerBounds, so menu button i builds type i
     * at cost towerCost[i].
     */
    int towerCost[];

    public TowerDefense(Game game) {
        super(game);
        towerCost = new int[]{3, 4, 10, 15, 25};
        coinManager = new CoinManager(game);


        // Eleven rectangles covering the walking path. They are used only to block tower
        // placement; enemy movement follows the distance tables in Enemy instead.
        pathBounds = new Rectangle[11];
        pathBounds[0] = new Rectangle(0, 225 - 23, 121, 60);
        pathBounds[1] = new Rectangle(112, 76, 53, 314);
        pathBounds[2] = new Rectangle(164, 346, 193, 43);
        pathBounds[3] = new Rectangle(164, 75, 200, 50);
        pathBounds[4] = new Rectangle(301, 124, 59, 222);
        pathBounds[5] = new Rectangle(359, 245, 146, 56);
        pathBounds[6] = new Rectangle(450, 301, 55, 107);
        pathBounds[7] = new Rectangle(505, 361, 142, 47);
        pathBounds[8] = new Rectangle(591, 108, 56, 253);
        pathBounds[9] = new Rectangle(447, 109, 144, 51);
        pathBounds[10] = new Rectangle(447, 0, 54, 110);

        // The five build buttons stack downward from y 240 in 60 px steps, giving rows at y 240,
        // 180, 120, 60 and 0 along the right edge.
        buildTower0Bounds = new Rectangle(720, 240, 80, 60);
        buildTower1Bounds = new Rectangle(buildTower0Bounds.x, buildTower0Bounds.y - buildTower0Bounds.height, 80, 60);
        buildTower2Bounds = new Rectangle(buildTower1Bounds.x, buildTower1Bounds.y - buildTower1Bounds.height, 80, 60);
        buildTower3Bounds = new Rectangle(buildTower2Bounds.x, buildTower2Bounds.y - buildTower2Bounds.height, 80, 60);
        buildTower4Bounds = new Rectangle(buildTower3Bounds.x, buildTower3Bounds.y - buildTower3Bounds.height, 80, 60);
        // The right-hand menu column, 80 px wide and 384 px tall. Towers cannot be placed over it.
        UIBounds = new Rectangle(buildTower0Bounds.x, 0, 80, 384);

        treeBounds = new Circle[3];
        treeBounds[0] = new Circle(667, 36, 30);
        treeBounds[1] = new Circle(746, 427, 30);
        treeBounds[2] = new Circle(42, 439, 30);

        throneRect = new Rectangle(0, 0, 78, 102);

        buildTowerBounds = new Rectangle[]{buildTower0Bounds, buildTower1Bounds, buildTower2Bounds, buildTower3Bounds, buildTower4Bounds};

        // Enemy count for each wave index. Waves past the end of this table spawn 30 enemies, as
        // set in startSpawningEnemies.
        enemiesPerWave = new int[]{5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27};

        // Fires when the game-over transition finishes. It restarts the match and frees live
        // enemies and projectiles back to their pools.
        listener = new TransitionListener() {
            @Override
            public void transitionDone(int transition) {
                reset(false);
            }
        };

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        renderer = m.shapeRenderer;
        renderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        manager = game.appLoader.manager;
        landscape = true;
        playCirc = new Circle(478, 65, 60);
        closeCirc = new Circle(332, 65, 60);
        exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
        sorter = new Sort();

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Restores a fresh match: 5 lives, 5 scrap, wave 0 and an 8 second countdown before the first
     * wave.
     */
    void reset(boolean resetProjectiles) {
        gameOver = false;
        towerBeingBuilt = null;
        towerBeingUpgraded = null;
        waveCountdownT = 8f;
        spawnT = 0;
        enemiesSpawned = 0;
        wave = 0;
        lives = 5;

        // When false, live objects go back to their pools before the lists are cleared.
        // onAssetsLoaded passes true because it empties the pools right afterwards.
        if (!resetProjectiles) {
            projectilePool.freeAll(projectiles);
            enemyPool.freeAll(enemies);
        }
        towers.clear();
        enemies.clear();
        projectiles.clear();
        coinManager.clear();
        scrap = 5;
    }

    /**
     * Reads touch state and position once per frame into fields that every helper and inner class
     * uses. While assets load, it only advances loading. While instructions are showing, or after
     * game over, the game logic is skipped, but instruction fading still runs.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;

        x = g.x;
        y = g.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);

        if (!instructions) {

            if (justTouched) {
                if (exitCirc.contains(x, y)) {
                    leave();
                }
            }

            if (!gameOver) {

                if (isTouched) {
                    g.pet.lookTowardPointOrRandom(x, y);
                } else {
                    g.pet.moveEyesRandomly();
                }

                coinManager.update(delta);

                // Order matters. A tap that closes the upgrade menu is seen by updateTowerMenu in
                // the same frame, so that tap can also select another tower or start a build.
                // Units update before placement, so the spot check sees this frame's towers.
                updateUpgradingTower();

                updateTowerMenu();

                updateSpawnTimers();

                updateUnits();

                updatePlacingTower();

                updateDrawOrder();
            }

        }
        updateInstructions();
    }

    /**
     * Re-sorts enemies every 0.2 seconds rather than every frame.
     */
    private void updateDrawOrder() {
        drawOrderT -= delta;
        if (drawOrderT < 0) {
            arrangeDrawOrder();
            drawOrderT = 0.2f;
        }
    }

    /**
     * While the menu is open, a tap on sell sells the tower and closes the menu. A tap on upgrade
     * returns early so the menu stays open for repeated upgrades. A tap anywhere else closes the
     * menu.
     */
    private void updateUpgradingTower() {
        if (towerBeingUpgraded != null && justTouched) {
            if (towerBeingUpgraded.sellBounds.contains(x, y)) {
                towerBeingUpgraded.sellTower();
            } else if (towerBeingUpgraded.upgradeBounds.contains(x, y)) {
                towerBeingUpgraded.upgradeTower();
                return;
            }
            towerBeingUpgraded = null;
        }
    }

    /**
     * A tap on a build button starts a drag only if scrap covers that tower's cost; scrap is not
     * taken until placement. Failing that, a tap inside a placed tower's bounds selects it for
     * upgrading. Build buttons are checked first.
     */
    private void updateTowerMenu() {
        if (justTouched) {
            for (int i = 0; i < buildTowerBounds.length; i++) {
                if (buildTowerBounds[i].contains(x, y) && scrap >= towerCost[i]) {
                    towerBeingBuilt = new Tower(i);
                    // A drag that starts at or above y 65 begins with the tower drawn above the
                    // finger.
                    topHalfOffset = y >= BUILD_OFFSET;
                    return;
                }
            }
            for (Tower tower : towers) {
                if (tower.bounds.contains(x, y)) {
                    towerBeingUpgraded = tower;
                    return;
                }
            }
        }
    }

    /**
     * While the finger is held, the preview follows the touch. On release, the tower is placed if
     * the last checked spot was free; otherwise it is discarded at no cost.
     */
    private void updatePlacingTower() {
        if (towerBeingBuilt != null) {
            // The spot is checked before the preview moves this frame, so canBuild describes the
            // position from the previous frame. That is the same position used at release.
            boolean canBuild = spotAvailable();
            if (isTouched) {

                // The flag flips only after dstY is chosen, so the new side takes effect next
                // frame. For example, with the flag true and the finger at y 50, the tower goes to
                // y 115 this frame and to y -15 on the next.
                float dstY = y + BUILD_OFFSET;
                if (topHalfOffset) {
                    if (y < BUILD_OFFSET) {
                        topHalfOffset = false;
                    }
                } else {
                    dstY = y - BUILD_OFFSET;
                    if (y > 195) {
                        topHalfOffset = true;
                    }
                }

                towerBeingBuilt.bounds.setPosition(x, dstY);
                towerBeingBuilt.canBuild = canBuild;
            } else {
                // onPlaced charges the scrap. A preview that is not placed costs nothing.
                if (canBuild) {
                    towerBeingBuilt.onPlaced();
                    towers.add(towerBeingBuilt);
                }
                towerBeingBuilt = null;
            }
        }
    }

    /**
     * Iterates backward so that removing the current element does not skip the next one. Sold
     * towers are only dropped, while dead enemies and spent projectiles go back to their pools.
     * removeValue with identity removes that exact instance.
     */
    private void updateUnits() {
        for (int i = towers.size - 1; i >= 0; i--) {
            Tower tower = towers.get(i);
            tower.update();
            if (!tower.active) {
                tower.target = null;
                towers.removeValue(tower, true);
            }
        }
        for (int i = enemies.size - 1; i >= 0; i--) {
            Enemy enemy = enemies.get(i);
            enemy.update();
            if (!enemy.alive) {
                enemyPool.free(enemy);
                enemies.removeValue(enemy, true);
            }
        }
        for (int i = projectiles.size - 1; i >= 0; i--) {
            Projectile projectile = projectiles.get(i);
            projectile.update();
            if (!projectile.active) {
                projectile.target = null;
                projectilePool.free(projectile);
                projectiles.removeValue(projectile, true);
            }
        }
    }

    /**
     * Starts the next wave only once all enemies of this wave have spawned, none are left, and the
     * countdown has already finished (below 0). The 8 second countdown from reset keeps this from
     * firing at the start.
     */
    private void updateSpawnTimers() {
        if (enemies.size == 0 && enemiesSpawned == enemiesToSpawn && waveCountdownT < 0) {
            wave++;
            waveCountdownT = 6f;
        }

        //Wave countdown
        if (waveCountdownT >= 0) {
            waveCountdownT -= delta;
            if (waveCountdownT < 0) {
                startSpawningEnemies();
            }
        }

        // Each spawnEnemy call sets spawnT again, or leaves it at 0 after the wave's last enemy,
        // which stops the chain.
        if (spawnT > 0) {
            spawnT -= delta;
            if (spawnT <= 0) {
                spawnEnemy();
            }
        }

    }

    /**
     * Spawns one enemy, then picks the delay to the next one from the wave's difficulty band and
     * the running count. For example, wave 0 is even and under 5, so counts 1 and 2 wait 0.6 s and
     * count 3 waits 2.2 s, giving groups of three.
     */
    private void spawnEnemy() {
        Enemy enemy = enemyPool.obtain();
        enemy.initialize();
        enemies.add(enemy);
        enemiesSpawned++;
        spawnT = 0;

        if (enemiesSpawned < enemiesToSpawn) {
            //easy to medium
            if (wave < 5) {
                if (wave % 2 == 0) {
                    if (enemiesSpawned % 3 == 0) {
                        spawnT = 2.2f;
                    } else {
                        spawnT = 0.6f;
                    }
                } else {
                    spawnT = 1.2f;
                }
            } else if (wave < 10) { //medium
                if (wave % 3 == 0) {
                    spawnT = 1.3f;
                } else {
                    if (enemiesSpawned % 4 == 0) {
                        spawnT = 2.1f;
                    } else {
                        spawnT = 0.5f;
                    }
                }
            } else { //hard
                if (wave % 3 == 0) {
                    if (enemiesSpawned % 3 == 0) {
                        spawnT = 1.9f;
                    } else {
                        spawnT = 0.5f;
                    }
                } else {
                    if (enemiesSpawned % 5 == 0) {
                        spawnT = 2.1f;
                    } else {
                        spawnT = 0.6f;
                    }
                }
            }
        }
    }

    /**
     * Uses the per-wave table while wave is inside it, otherwise 30. A short 0.1 s delay starts
     * the spawn chain almost at once.
     */
    private void startSpawningEnemies() {
        enemiesToSpawn = 30;
        if (wave < enemiesPerWave.length) {
            enemiesToSpawn = enemiesPerWave[wave];
        }
        enemiesSpawned = 0;
        spawnT = 0.1f;
    }

    /**
     * A spot is free only if the preview circle touches no path rectangle, tree, placed tower,
     * menu column or throne area. It returns false on the first overlap found.
     */
    private boolean spotAvailable() {
        for (int j = 0; j < pathBounds.length; j++) {
            if (Intersector.overlaps(towerBeingBuilt.bounds, pathBounds[j])) {
                return false;
            }
        }
        for (int j = 0; j < treeBounds.length; j++) {
            if (Intersector.overlaps(towerBeingBuilt.bounds, treeBounds[j])) {
                return false;
            }
        }
        for (int j = 0; j < towers.size; j++) {
            if (Intersector.overlaps(towers.get(j).bounds, towerBeingBuilt.bounds)) {
                return false;
            }
        }

        if (Intersector.overlaps(towerBeingBuilt.bounds, UIBounds)) {
            return false;
        }
        if (Intersector.overlaps(towerBeingBuilt.bounds, throneRect)) {
            return false;
        }
        return true;
    }

    /**
     * Draws in layers from back to front. The batch is ended before drawGameOver because the
     * transition draws itself and the game-over text opens its own batch.
     */
    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // The background is drawn with blending off, which treats it as fully opaque, and blending
        // is turned back on for everything after it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);

        b.enableBlending();

        g.pet.setSize(0.2f);
        g.pet.draw(48, 34, delta);

        //Countdown
        if (waveCountdownT >= 0) {
            // Shown only while the countdown runs. MathUtils.ceil turns 0.2 s remaining into "Mobs
            // in 1".
            a.font.getData().setScale(0.3f);
            a.font.setColor(0, 0, 0, 0.5f);
            a.font.draw(b, "Mobs in " + MathUtils.ceil(waveCountdownT), 8, 240);
            a.font.draw(b, "Wave - " + (wave + 1), 340, 285);
            a.font.setColor(Color.WHITE);
        }

        // Writes each tower's cost near its build button, using the button's center as the anchor.
        for (int i = 0; i < buildTowerBounds.length; i++) {
            float x = buildTowerBounds[i].x + buildTowerBounds[i].width / 2f;
            float y = buildTowerBounds[i].y + buildTowerBounds[i].height / 2f;

            a.font.getData().setScale(0.3f);
            a.font.draw(b, Integer.toString(towerCost[i]), x - 38, y - 10, 80, Align.left, false);
        }

        a.font.getData().setScale(0.35f);
        a.font.draw(b, Integer.toString(scrap), 727, 340, 100, Align.center, false);
        a.font.draw(b, Integer.toString(lives), 727, 370, 100, Align.center, false);

        //Flat projectiles
        for (Projectile projectile : projectiles) {
            // Tar puddles use draw order -1 and are drawn under enemies, shadows and towers.
            // Projectiles in flight and bomb explosions (order 0) are drawn over enemies.
            if (projectile.drawOrder == -1) {
                projectile.draw();
            }
        }
        coinManager.draw();


        for (Enemy enemy : enemies) {
            enemy.drawShadow();
        }

        for (Tower tower : towers) {
            tower.draw();
        }

        for (Enemy enemy : enemies) {
            enemy.draw();
        }

        for (Projectile projectile : projectiles) {
            if (projectile.drawOrder == 0) {
                projectile.draw();
            }
        }

        for (Tower tower : towers) {
            tower.drawUpgradeButton();
        }

        // The preview is drawn after the upgrade buttons, so it sits above every placed tower.
        if (towerBeingBuilt != null) {
            towerBeingBuilt.draw();
        }

        drawDefaultUI();
        drawInstructions();

        b.end();
        drawGameOver();
    }

    /**
     * Sorts enemies by descending y, so enemies lower on screen come later and are drawn on top.
     * The same order decides which enemy checkForEnemy finds first.
     */
    void arrangeDrawOrder() {
        sorter.sort(enemies, new Comparator<Enemy>() {
            @Override
            public int compare(Enemy o1, Enemy o2) {
                // The cast to int truncates, so enemies less than 1 px apart in y compare as
                // equal.
                return (int) (o2.bounds.y - o1.bounds.y);
            }
        });
    }

    /**
     * Fades the instructions in or out at 2 per second, which takes half a second. The play and
     * close buttons respond only when the overlay is almost fully visible (alpha at least 0.95).
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2f;
            if (instrAlpha > 1) {
                instrAlpha = 1;
            }
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2f;
            if (instrAlpha < 0) {
                instrAlpha = 0f;
            }
        }

        if (justTouched) {
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x, y)) {
                    leave();
                }
            }
        }
    }

    @Override
    public void leave() {
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Shows the instructions at full alpha right away and starts loading assets. update() does
     * nothing else until loading completes.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    /**
     * Queues every atlas and sound. updateAssets polls the manager until they are all ready.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/projectiles/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/towers/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/enemies/skeleton.atlas", TextureAtlas.class);

        manager.load(folder + "/sfx/arrow.mp3", Sound.class);
        manager.load(folder + "/sfx/cannon.mp3", Sound.class);
        manager.load(folder + "/sfx/explosion.mp3", Sound.class);
        manager.load(folder + "/sfx/boomerang.mp3", Sound.class);
        manager.load(folder + "/sfx/sludge.mp3", Sound.class);
        manager.load(folder + "/sfx/frostImpact.mp3", Sound.class);
        manager.load(folder + "/sfx/frost.mp3", Sound.class);
        manager.load(folder + "/sfx/upgrade.mp3", Sound.class);
        int i;
        for (i = 0; i < 3; i++) {
            manager.load(folder + "/sfx/balloon" + i + ".mp3", Sound.class);
        }
    }

    /**
     * AssetManager.update() loads a bit more each call and returns true once everything queued is
     * done. Only then are regions, skeleton data and sounds read out and loadingAssets cleared.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {

            a.loadMusic(Songs.MODERATE);

            TextureAtlas itemsA = manager.get(folder + "/items.atlas", TextureAtlas.class);
            TextureAtlas projectilesA = manager.get(folder + "/projectiles/skeleton.atlas", TextureAtlas.class);
            TextureAtlas towersA = manager.get(folder + "/towers/skeleton.atlas", TextureAtlas.class);
            TextureAtlas enemiesA = manager.get(folder + "/enemies/skeleton.atlas", TextureAtlas.class);

            projectileD = a.createSkeletonData(projectilesA, folder + "/projectiles", 0.8f);
            towerD = a.createSkeletonData(towersA, folder + "/towers", 0.9f);
            enemyD = a.createSkeletonData(enemiesA, folder + "/enemies", 1f);

            shadowR = enemiesA.findRegion("shadow");

            backgroundR = itemsA.findRegion("background");
            instructionsR = itemsA.findRegion("instructions");
            sludgeR = itemsA.findRegion("sludge");
            upgradeR = itemsA.findRegion("upgrade");
            sellR = itemsA.findRegion("sell");

            Tools.loadArray(itemsA, towerR, "tower");

            arrowS = manager.get(folder + "/sfx/arrow.mp3", Sound.class);
            cannonS = manager.get(folder + "/sfx/cannon.mp3", Sound.class);
            explosionS = manager.get(folder + "/sfx/explosion.mp3", Sound.class);
            boomerangS = manager.get(folder + "/sfx/boomerang.mp3", Sound.class);
            sludgeS = manager.get(folder + "/sfx/sludge.mp3", Sound.class);
            frostImpactS = manager.get(folder + "/sfx/frostImpact.mp3", Sound.class);
            frostS = manager.get(folder + "/sfx/frost.mp3", Sound.class);
            upgradeS = manager.get(folder + "/sfx/upgrade.mp3", Sound.class);

            for (int i = 0; i < 3; i++) {
                balloonS[i] = manager.get(folder + "/sfx/balloon" + i + ".mp3", Sound.class);
            }
            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    /**
     * Builds a fresh match after loading. Emptying both pools means later obtain() calls construct
     * new Enemy and Projectile objects, whose constructors build their skeletons from the skeleton
     * data loaded just now.
     */
    private void onAssetsLoaded() {
        reset(true);
        enemyPool.clear();
        projectilePool.clear();

        Main.out("enemyPool.size NOT REMOVED: " + enemyPool.getFree());
        for (int i = 0, n = enemyPool.getFree(); i < n; i++) {
            enemyPool.clear();
        }
        Main.out("enemyPool.size done clearing: " + enemyPool.getFree());


        for (int i = 0, n = projectilePool.getFree(); i < n; i++) {
            projectilePool.clear();
        }

    }

    /**
     * Sets the flag that stops game updates and starts the transition. The listener resets the
     * match when the transition finishes.
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    /**
     * The transition is drawn every frame. The "Game Over" text is drawn only once the flag is
     * set.
     */
    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();

            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * The exit button fades out as the instructions fade in, since its alpha is 1 - instrAlpha.
     */
    private void drawDefaultUI() {
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);
        g.drawCoins(0, -47);
    }

    /**
     * Darkens the screen to at most 70% black and scales the instructions panel by instrAlpha, so
     * it grows from nothing as it fades in.
     */
    private void drawInstructions() {
        if (instrAlpha == 0) {
            return;
        }

        m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
        b.setColor(1, 1, 1, instrAlpha);
        // Centers the panel at x 405 and scales it about its own center.
        b.draw(instructionsR, 405 - a.w(instructionsR) / 2f, 25, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A placed tower, or the dragged preview. Stats come from per-type arrays and grow with each
     * upgrade. active stays false until onPlaced and is set false again when the tower is sold,
     * which makes updateUnits drop it.
     */
    class Tower {
        static final float MAX_RANGE = 220;
        Enemy target;
        boolean active, canBuild;
        Circle bounds, upgradeBounds, sellBounds, rangeCheck;
        float range, dmg, fireCD, fireT, value;
        /**
         * Per-type base range in pixels, damage per hit, and seconds between shots, each indexed
         * by type.
         */
        float baseRange[] = new float[]{120, 90, 80, 100, 160};
        float damage[] = new float[]{1.3f, 4, 0.4f, 2.5f, 3.9f};
        float towerFireCD[] = new float[]{0.9f, 3.3f, 2.5f, 3.8f, 3f};
        int[] baseUpgradeCost = new int[]{4, 6, 15, 20, 30};
        int level, upgradeCost, type;
        SpineObject spine;
        Bone muzzle;

        /**
         * Loads the type's level-0 skin ("tower<type>_0") and rotates it to -90. The "smoke" bone
         * is kept as the muzzle, where shots start.
         */
        Tower(int type) {
            bounds = new Circle(0, 0, 20);
            upgradeBounds = new Circle(0, 0, 25);
            sellBounds = new Circle(0, 0, 25);
            rangeCheck = new Circle();
            this.type = type;

            range = baseRange[type];
            dmg = damage[type];
            fireCD = towerFireCD[type];

            spine = new SpineObject(g, towerD, "Idle", 0.2f, "tower" + type + "_0");
            spine.setRotation(-90);
            muzzle = spine.getSkel().findBone("smoke");
        }

        /**
         * Charges the build cost and sets the resale value to half of it; for example, an arrow
         * tower costing 3 has value 1.5. It then positions the range circle, the buttons (30 px to
         * either side and 30 px below) and the skeleton at the drop point.
         */
        public void onPlaced() {
            scrap -= towerCost[type];
            value = towerCost[type] / 2f;
            active = true;
            upgradeCost = baseUpgradeCost[type];

            rangeCheck.set(bounds.x, bounds.y, range);
            upgradeBounds.setPosition(bounds.x + 30, bounds.y - 30);
            sellBounds.setPosition(bounds.x - 30, bounds.y - 30);

            spine.setPosition(bounds.x, bounds.y);
        }

        /**
         * The animation advances even when the tower is inactive. fireT keeps counting down while
         * the tower has no target, so a tower that has been idle fires as soon as it locks on.
         */
        void update() {
            spine.update(delta);

            if (!active) {
                return;
            }

            fireT -= delta;

            if (target == null) {
                checkForEnemy();
            } else {
                fireAtTarget();
            }
        }

        /**
         * Drops the target if it is dying, off the left or bottom edge, or out of range, so a new
         * one is searched for on the next frame.
         */
        private void fireAtTarget() {
            if (!target.alive() || target.pos.x <= 0 || target.pos.y <= 0 || !rangeCheck.contains(target.pos)) {
                this.target = null;
                return;
            }
            spine.setRotation(Tools.getAngle(bounds.x, bounds.y, target.pos.x, target.pos.y));

            // Applies the new rotation to the skeleton's bones before reading the muzzle bone's
            // world position for the shot.
            spine.updateWorldTransform();
            spine.update(0);

            // Plays the shoot animation once, then queues Idle to loop, and launches a pooled
            // projectile from the muzzle.
            if (fireT <= 0) {
                spine.setAnimation("Shoot", false);
                spine.addAnimation("Idle", true);
                Projectile projectile = projectilePool.obtain();
                projectile.init(muzzle.getWorldX(), muzzle.getWorldY(), target, type, dmg);
                projectiles.add(projectile);

                fireT = fireCD;
            }
        }

        /**
         * Locks onto the first living, on-screen enemy in range, in the list's current order.
         */
        private void checkForEnemy() {
            for (Enemy enemy : enemies) {
                if (enemy.alive() && rangeCheck.contains(enemy.pos) && enemy.pos.x > 0 && enemy.pos.y > 0) {
                    target = enemy;
                    return;
                }
            }
        }

        /**
         * The preview is drawn as a flat texture: dimmed black when it can't be placed, and with
         * its range circle when it can. Placed towers draw their skeleton, and the selected one
         * also shows its range.
         */
        void draw() {
            if (towerBeingBuilt == this) {
                if (!canBuild) {
                    b.setColor(0, 0, 0, 0.5f);
                } else {
                    drawRange();
                }
                m.drawTexture(towerR[type], bounds.x, bounds.y);
                b.setColor(Color.WHITE);
            } else {
                if (towerBeingUpgraded == this) {
                    drawRange();
                }
                spine.draw();
            }
        }

        /**
         * Only the selected tower draws buttons. The upgrade button is faded to 0.2 alpha when
         * scrap can't cover upgradeCost.
         */
        void drawUpgradeButton() {
            if (towerBeingUpgraded == this) {
                if (scrap < upgradeCost) {
                    b.setColor(1, 1, 1, 0.2f);
                }
                m.drawTexture(upgradeR, upgradeBounds.x, upgradeBounds.y);
                b.setColor(Color.WHITE);
                m.drawTexture(sellR, sellBounds.x, sellBounds.y);

                a.font.getData().setScale(0.3f);
                a.font.draw(b, Integer.toString(upgradeCost),
                        upgradeBounds.x - 50 + 13, upgradeBounds.y - 13, 100,
                        Align.center, false);
            }
        }

        /**
         * Must be called between b.begin() and b.end(). It ends the batch, draws a 20% black
         * filled circle with ShapeRenderer and GL blending, then reopens the batch.
         */
        private void drawRange() {
            b.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            renderer.updateMatrices();
            renderer.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.2f);
            renderer.begin(ShapeRenderer.ShapeType.Filled);
            renderer.circle(bounds.x, bounds.y, range);
            renderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            b.begin();
        }

        /**
         * A tap with too little scrap does nothing. Each upgrade adds half its cost to the resale
         * value, about doubles damage (x2.02) and raises the upgrade cost by 2.25. Because
         * upgradeCost is an int, the compound assignment truncates: 4, 9, 20, 45.
         */
        public void upgradeTower() {
            if (scrap >= upgradeCost) {
                g.playSound(upgradeS);
                value += (upgradeCost * 0.5f);
                scrap -= upgradeCost;
                level++;

                // Only levels 1 and 2 change the skin. Higher levels keep the level-2 look.
                if (level < 3) {
                    spine.setSkin("tower" + type + "_" + level);
                }

                dmg *= 2.02f;
                // Range grows by 10% while it is under 220, so it can end one step past that. For
                // example, 160 goes to 176, 193.6, 212.96, then 234.26, and then stops growing.
                if (range < MAX_RANGE) {
                    range *= 1.1f;
                }
                rangeCheck.setRadius(range);

                upgradeCost *= 2.25f;
            }
        }

        /**
         * Refunds the value truncated to an int (1.5 gives 1), and sets active to false so
         * updateUnits removes the tower.
         */
        public void sellTower() {
            scrap += (int) value;
            active = false;
        }
    }

    /**
     * A homing shot that moves toward its target's current position each frame. After impact, it
     * can linger for impactEffectT seconds as a tar puddle or bomb explosion before becoming
     * inactive.
     */
    class Projectile implements Pool.Poolable {
        SpineObject projectile;
        boolean active;
        /**
         * Speed in pixels per second, indexed by tower type.
         */
        int[] projectileSpeed = new int[]{400, 180, 250, 200, 250};
        Enemy target;
        Vector2 pos, dir;
        Circle tarBounds;
        int type, bounces, drawOrder;
        float speed, dmg, impactEffectT;

        public Projectile() {
            tarBounds = new Circle(0, 0, 24);
            pos = new Vector2();
            dir = new Vector2();
            projectile = new SpineObject(g, projectileD);
        }

        /**
         * Resets all per-shot state, because the instance may come from the pool after an earlier
         * shot.
         */
        private void init(float x, float y, Enemy target, int type, float dmg) {
            this.target = target;
            this.type = type;
            this.dmg = dmg;
            playSoundEffect();
            bounces = 0;
            impactEffectT = 0;
            drawOrder = 0;
            active = true;
            pos.set(x, y);

            speed = projectileSpeed[type];

            // Clears attachments left over from an earlier use, such as a finished explosion,
            // before looping this type's flight animation.
            projectile.getSkel().setSlotsToSetupPose();
            projectile.setAnimation("projectile" + type, true);
        }

        private void playSoundEffect() {
            switch (type) {
                case ARROW:
                    g.playSound(arrowS);
                    break;
                case BOMB:
                    g.playSound(cannonS);
                    break;
                case FROST:
                    g.playSound(frostS);
                    break;
                case TAR:
                    g.playSound(sludgeS);
                    break;
                case BOOMERANG:
                    g.playSound(boomerangS, 0.7f);
                    break;
            }
        }

        /**
         * While the impact effect runs, the projectile only counts it down and stops moving.
         * Otherwise it moves, gives up if the target is dying, and resolves a hit once its
         * position is inside the target's 10 px circle.
         */
        void update() {
            updateSpine();

            if (impactEffectT > 0) {
                impactEffectT -= delta;
                if (impactEffectT <= 0) {
                    active = false;
                }
                return;
            }

            move();

            //Check for loss of target
            if (!target.alive()) {
                active = false;
                return;
            }

            // BOMB and TAR damage every living enemy within 40 px, including the target. Other types hit
            // only the target.
            if (target.bounds.contains(pos)) {
                // Only FROST has an effect in applyEffect.
                target.applyEffect(type);
                if (type == BOMB || type == TAR) {
                    dmgEnemiesWithinRadius();
                } else {
                    target.takeDmg(dmg);
                }
                // Tar becomes a 4 second puddle drawn under units. A bomb lingers for the length
                // of its explosion animation. A boomerang retargets after each hit, which allows
                // four hits in total: bounces goes 0, 1, 2, 3 across the first three hits and ends
                // on the fourth.
                if (type == TAR) {
                    drawOrder = -1;
                    impactEffectT = 4f;
                } else if (type == BOMB) {
                    g.playSound(explosionS);
                    projectile.setAnimation("explosionBomb", false);
                    impactEffectT = projectile.getAnimationDuration("explosionBomb");
                } else if (type == BOOMERANG && bounces < 3) {
                    bounces++;
                    active = foundNewTarget();
                } else {
                    active = false;
                }
            }
        }

        /**
         * Rotates the sprite to the last movement direction; dir stays zero before the first move.
         */
        private void updateSpine() {
            projectile.setRotation(dir.angleDeg());
            projectile.update(delta);
        }

        /**
         * Heads straight for the target's current position, moving speed * delta pixels along the
         * normalized direction.
         */
        private void move() {
            dir = target.pos.cpy().sub(pos);
            dir.nor();

            pos.x += dir.x * delta * speed;
            pos.y += dir.y * delta * speed;

            // tarBounds is updated only while moving, so after impact the 24 px puddle circle
            // stays at the hit point.
            tarBounds.setPosition(pos.x, pos.y);
        }

        /**
         * Damages every living enemy within 40 px of the impact point, including the target.
         */
        private void dmgEnemiesWithinRadius() {
            for (Enemy enemy : enemies) {
                if (enemy.alive() && Vector2.dst(pos.x, pos.y, enemy.pos.x, enemy.pos.y) < 40) {
                    enemy.takeDmg(dmg);
                }
            }
        }

        /**
         * Picks the first other on-screen enemy within 120 px and replays the launch sound. If
         * none is found, the projectile ends.
         */
        private boolean foundNewTarget() {
            for (Enemy enemy : enemies) {
                if (enemy != target && enemy.pos.x > 0 && enemy.pos.y > 0) {
                    if (Vector2.dst(pos.x, pos.y, enemy.pos.x, enemy.pos.y) < 120) {
                        playSoundEffect();
                        target = enemy;
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A tar shot that has landed is drawn as a sludge texture. Every other state uses the
         * skeleton at the current position.
         */
        private void draw() {
            if (type == TAR && impactEffectT > 0) {
                m.drawTexture(sludgeR, pos.x, pos.y);
            } else {
                projectile.setPosition(pos.x, pos.y);
                projectile.draw();
            }
        }

        /**
         * Clears the target when the projectile is freed back to its pool.
         */
        @Override
        public void reset() {
            this.target = null;
        }
    }

    /**
     * Pools reuse Enemy and Projectile objects. newObject() runs only when no free object is
     * available.
     */
    private final Pool<Enemy> enemyPool = new Pool<Enemy>() {
        @Override
        protected Enemy newObject() {
            return new Enemy();
        }
    };

    private final Pool<Projectile> projectilePool = new Pool<Projectile>() {
        @Override
        protected Projectile newObject() {
            return new Projectile();
        }
    };

    /**
     * Walks a fixed path made of straight legs. Each leg pairs a direction with the distance to
     * walk before turning, and an enemy follows either the upper or the lower table for its whole
     * life. An enemy counts as dying once hp hits 0 and is removed after its death animation.
     */
    class Enemy implements Pool.Poolable{
        final static int RIGHT = 0, LEFT = 1, UP = 2, DOWN = 3;
        final static float BASE_SPEED = 40;
        boolean alive, onTar, lowPath;
        int direction, type, step;
        /**
         * Indexed by enemy type 0 to 3: scrap reward and base hitpoints.
         */
        int[] value = new int[]{1, 2, 3, 5};
        int[] baseHitpoints = new int[]{2, 5, 8, 25};
        /**
         * The upper and lower tables differ only in the second and fourth legs (UP/DOWN order and
         * length), so the two routes split early and merge again.
         */
        int[] directionUpper = new int[]{RIGHT, UP, RIGHT, DOWN, RIGHT, UP, RIGHT, DOWN, LEFT, DOWN};
        int[] directionLower = new int[]{RIGHT, DOWN, RIGHT, UP, RIGHT, UP, RIGHT, DOWN, LEFT, DOWN};
        float[] dstToTargetUpper = new float[]{140 - 3, 139 - 3, 189, 89 - 6, 145 - 2, 109, 142, 251, 141, 500};
        float[] dstToTargetLower = new float[]{140 - 3, 127, 189, 171, 145 - 2, 109, 142, 251, 141, 500};
        Vector2 pos;
        Circle bounds;
        float hp, movementSpeed, dstWalked, deathT, checkTarT, frozenT, dstToTarget;
        SpineObject spine;

        public Enemy() {
            pos = new Vector2();
            bounds = new Circle(0, 0, 10);
            spine = new SpineObject(g, enemyD);
        }

        /**
         * Picks a type from one random draw, with harder types unlocked by wave. The checks fall
         * through, so on wave 5 a draw of 0.05 skips TAR (which needs wave > 7) and gives FROST.
         */
        private void initialize() {
            deathT = 0;
            frozenT = 0;
            alive = true;
            float rand = MathUtils.random();
            type = 0;
            if (rand < 0.07f && wave > 7)
                type = TAR;
            else if (rand < 0.15f && wave > 4)
                type = FROST;
            else if (rand < 0.27f && wave > 1)
                type = BOMB;


            // For example, a type-0 enemy on wave 4 gets 2 + 9.2 + 3.6 = 14.8 hp. Past wave 15, a
            // term growing with wave^2.14 is added.
            hp = baseHitpoints[type] + wave * 2.3f + wave * baseHitpoints[type] * 0.45f;

            if (wave > 15)
                hp = (float) (hp + Math.pow(wave, 2.14f) / 55);

            // Speed is 40 px/s plus 2 per wave, and halved for the slow TAR type.
            movementSpeed = BASE_SPEED + wave * 2f;
            if (type == TAR)
                movementSpeed *= 0.5f;
            step = 0;
            lowPath = MathUtils.randomBoolean();
            updateTarget();
            // Starts 60 px off the left edge at a y of 244 to 254. Distance walked off screen does
            // not count toward the first leg.
            pos.set(-60, MathUtils.random(5 + 225, 15 + 225) + 14);

            spine.getSkel().setSlotsToSetupPose();
            spine.setSkin("enemy" + type);
            spine.setPosition(pos.x, pos.y);
            spine.setAnimation("moving", true);
            // Hides the skeleton's own shadow slot; drawShadow draws a separate shadow under the
            // enemy.
            spine.getSkel().setAttachment("shadow", null);
        }

        /**
         * Starts the leg for the current step from zero. Any distance past the previous leg's end
         * is discarded.
         */
        private void updateTarget() {
            dstWalked = 0;
            dstToTarget = lowPath ? dstToTargetLower[step] : dstToTargetUpper[step];
            direction = lowPath ? directionLower[step] : directionUpper[step];
        }

        /**
         * False during the death animation, so towers and projectiles ignore dying enemies, while
         * the field alive stays true until the enemy is ready to be pooled.
         */
        private boolean alive() {
            return alive && deathT <= 0;
        }

        /**
         * While dying, the enemy only plays its death animation. alive goes false when the
         * animation ends, and updateUnits then frees the enemy.
         */
        void update() {
            if (deathT > 0) {
                updateSpine();
                deathT -= delta;
                if (deathT <= 0) {
                    alive = false;
                }
                return;
            }

            checkIfOnTar();
            move();
            updateDebuffs();
            updateSpine();
        }

        private void updateSpine() {
            spine.update(delta);
            spine.setPosition(pos.x, pos.y);
        }

        /**
         * Re-checks every 0.2 seconds whether the enemy stands inside an active tar puddle.
         */
        private void checkIfOnTar() {
            checkTarT -= delta;
            if (checkTarT <= 0) {
                checkTarT = 0.2f;
                onTar = false;
                for (Projectile projectile : projectiles) {
                    if (projectile.type == TAR && projectile.impactEffectT > 0 && projectile.tarBounds.contains(pos.x, pos.y)) {
                        onTar = true;
                        break;
                    }
                }
            }
        }

        /**
         * When the freeze runs out, the looping moving animation is restored.
         */
        private void updateDebuffs() {
            if (frozenT > 0) {
                frozenT -= delta;
                if (frozenT <= 0) {
                    spine.setAnimation("moving", true);
                }
            }
        }

        private void move() {
            // Slows stack by multiplying: a wave-0 enemy that is frozen and on tar moves 40 * 0.3
            // * 0.6 = 7.2 px/s.
            float dst = delta * movementSpeed * (frozenT > 0 ? 0.3f : 1) * (onTar ? 0.6f : 1);
            switch (direction) {
                case RIGHT:
                    pos.x += dst;
                    break;
                case LEFT:
                    pos.x -= dst;
                    break;
                case UP:
                    pos.y += dst;
                    break;
                case DOWN:
                    pos.y -= dst;
                    break;
            }

            if (pos.x >= 0)
                dstWalked += dst;

            // Leaving the bottom of the screen costs a life and removes the enemy without a
            // reward. At 0 lives, the game is over.
            if (pos.y <= -60) {
                alive = false;
                lives--;
                if (lives <= 0) {
                    gameOver();
                }
            }

            // Advances to the next leg once this one's distance is covered.
            if (dstWalked >= dstToTarget) {
                step++;
                updateTarget();
            }

            bounds.setPosition(pos.x, pos.y);
        }

        void draw() {
            spine.draw();
        }

        /**
         * Dying enemies draw no shadow. The shadow is drawn at half alpha, 32 px below the enemy.
         */
        void drawShadow() {
            if (deathT > 0) {
                return;
            }
            b.setColor(1, 1, 1, 0.5f);
            m.drawTexture(shadowR, pos.x, pos.y - 32);
            b.setColor(Color.WHITE);
        }

        /**
         * Damage to an enemy that is already dying can call onDied again, because hp keeps
         * dropping.
         */
        public void takeDmg(float dmg) {
            hp -= dmg;
            if (hp <= 0) {
                onDied();
            }
        }

        /**
         * Pays the type's scrap value and the same number of floating coins, plays the death
         * animation, and sets deathT to its length.
         */
        private void onDied() {
            scrap += value[type];
            spine.setAnimation("death", false);
            deathT = spine.getAnimationDuration("death");
            g.playSound(balloonS[MathUtils.random(balloonS.length - 1)]);
            coinManager.addCoins(value[type], pos.x, pos.y);
            // Coins added to the player are capped at 3, so a TAR enemy gives 5 scrap but only 3.
            g.addCoins(Math.min(3, value[type]));
            g.playSound(a.coinS, 0.8f);
        }

        /**
         * The parameter is the projectile's type and shadows the enemy's own type field. FROST
         * slows the enemy to 30% speed for 2 seconds.
         */
        public void applyEffect(int type) {
            if (type == FROST) {
                g.playSound(frostImpactS);
                spine.setAnimation("frozen", true);
                frozenT = 2f;
            }
        }

        @Override
        public void reset() {
        }
    }
}
