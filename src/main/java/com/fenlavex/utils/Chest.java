package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;

/**
 * The reward chest of the house. When its countdown has run out it waits in one of the rooms that
 * show it (kitchen, bedroom, workout room); tapped, it opens over the room and pays out coins,
 * then hides until the countdown has run again and turns up in a random one of those rooms.
 */
public class Chest extends BaseClass {
    /** Seconds between two chests. */
    static final int RESPAWN = 2 * 3600;
    static final int REWARD = 100;
    static final int[] ROOMS = {0, 2, 4};
    static final float[][] POSITION = {{400, 170}, {300, 150}, {140, 120}};
    static final String FOLDER = "main_room/chest";

    public Circle bounds = new Circle(0, 0, 45);
    float timer;
    int room, loadedRoom = -1;
    boolean opening;
    TextureAtlas atlas;
    SpineObject spine;

    public Chest(Game game) {
        super(game);
        timer = prefs.getFloat("chestTimer", 0);
        room = prefs.getInteger("chestRoom", ROOMS[0]);
    }

    /** Loads the chest for the room that is being shown. */
    public void load(int roomId) {
        loadedRoom = roomId;
        if (atlas == null) {
            atlas = new TextureAtlas(FOLDER + "/skeleton.atlas");
            spine = new SpineObject(g, a.createSkeletonData(atlas, FOLDER), "idle");
            spine.setListener(new SpineListener.Adapter() {
                @Override
                public void onEvent(String event) {
                    if (event.equals("spawn_coins")) {
                        g.addCoins(REWARD);
                        g.coinManager.addCoins(20, spine.getX(), spine.getY() + 60, 0.7f);
                        g.playSound(a.coinS);
                    }
                }

                @Override
                public void onComplete(String animation) {
                    if (animation.equals("open")) closed();
                }
            });
        }
        place();
    }

    public void disposeChest() {
        if (atlas != null) atlas.dispose();
        atlas = null;
        spine = null;
        opening = false;
        loadedRoom = -1;
    }

    private void place() {
        float[] pos = POSITION[Tools.GetPositionInArray(ROOMS, room)];
        spine.setSize(1);
        spine.setPosition(pos[0], pos[1]);
        bounds.setPosition(pos[0], pos[1] + 30);
    }

    public void update(float delta) {
        if (spine != null) spine.update(delta);
    }

    /** Runs the countdown, also while an app is open. */
    @Override
    public void updateAlways() {
        if (timer > 0) timer -= g.delta;
    }

    /** Seconds spent away count down the chest. */
    @Override
    public void elapseTime(int seconds) {
        timer -= seconds;
    }

    public boolean isChestActive() {
        return timer <= 0 && !opening && spine != null && loadedRoom == room;
    }

    public void open() {
        opening = true;
        spine.setPosition(240, 330);
        spine.setSize(1.5f);
        spine.setAnimation("open", false);
        g.playSound(a.openGiftS);
    }

    private void closed() {
        opening = false;
        timer = RESPAWN;
        room = ROOMS[MathUtils.random(ROOMS.length - 1)];
        spine.setAnimation("idle", true);
        place();
        saveData();
    }

    public boolean openChestActive() {
        return opening;
    }

    /** The closed chest, in the room's batch. */
    public void draw() {
        if (isChestActive()) spine.draw();
    }

    /** The opening chest over the room. */
    public void drawOpenChest() {
        if (!opening) return;
        m.drawOverlay(Color.BLACK, 0.6f);
        spine.draw();
    }

    public void saveData() {
        prefs.putFloat("chestTimer", timer);
        prefs.putInteger("chestRoom", room);
    }
}
