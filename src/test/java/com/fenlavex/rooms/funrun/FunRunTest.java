package com.fenlavex.rooms.funrun;

import static org.junit.Assert.*;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The race room on whichever track it draws: after the countdown the player is set down a short
 * run before the flag (the race itself is half a minute) and runs in with the touch buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FunRunTest {

    static Program open() {
        return RoomPlay.open(21);
    }

    /** The rectangle of the track's first object of that name, in world coordinates. */
    static Rectangle object(FunRun room, String name) {
        for (MapObject o : room.map.getLayers().get("objects").getObjects())
            if (name.equals(o.getName())) return ((RectangleMapObject) o).getRectangle();
        throw new AssertionError(name);
    }

    static void place(Runner runner, float x, float y) {
        runner.bounds.setPosition(x, y);
        runner.velY = 0;
    }

    static void awaitGo(Program p, FunRun room) {
        p.until(() -> !room.player.movementDisabled);
    }

    /** The left edge of the goal's flag zone: right of the pole, or left of it when the chest stands left. */
    static float zone(FunRun room) {
        Rectangle goal = object(room, "goal");
        float pole = goal.x + goal.width / 2;
        return object(room, "spawn").x < goal.x ? pole + 25 : pole - 50;
    }

    /** Sets the player down 150 before the goal's flag on its side and holds the way to it until it is in. */
    static void runIn(Program p, FunRun room) {
        Rectangle goal = object(room, "goal"), spawn = object(room, "spawn");
        boolean right = spawn.x < goal.x;
        float flag = goal.x + goal.width / 2;
        place(room.player, right ? flag - 150 : flag + 150, goal.y + 2);
        float button = right ? 200 : 65;
        RoomPlay.hold(p, button, 60, () -> room.player.inGoal);
    }

    @Test
    public void runningIntoTheGoalFirstPaysTheFirstPrizeAndANewRaceFollows() {
        Program p = open();
        FunRun room = (FunRun) p.g.app;
        awaitGo(p, room);
        int coins = p.g.coins;
        runIn(p, room);
        assertEquals("1st Place!", room.victoryText);
        assertEquals(coins + 200, p.g.coins);

        p.until(() -> !room.player.inGoal); // a few seconds later: the next track
        assertNull(room.victoryText);
        assertTrue(room.player.movementDisabled);
        assertEquals(object(room, "spawn").x + object(room, "spawn").width / 2 - 25, room.player.bounds.x, 0);
        RoomPlay.leave(p, 770, 450, p.g.appLoader);
    }

    @Test
    public void everyRunnerInBeforeThePlayerTakesAPlaceOffThePrizeAndTheTownsDoorBringsAFreshRace() {
        Program p = RoomPlay.town();
        RoomPlay.enter(p, p.g.appLoader.funrun);
        FunRun room = (FunRun) p.g.app;
        awaitGo(p, room);
        Rectangle goal = object(room, "goal");
        for (Dummy dummy : room.dummies) place(dummy, zone(room) - 10, goal.y + 2); // all three are in
        p.frames(2);
        for (Dummy dummy : room.dummies) assertTrue(dummy.inGoal);
        int coins = p.g.coins;
        runIn(p, room);
        assertEquals("4th Place!", room.victoryText);
        assertEquals(coins + 50, p.g.coins);
        RoomPlay.leave(p, 770, 450, p.g.town);

        RoomPlay.enter(p, room); // back at once: a whole new race, not cut short by the last one's end
        awaitGo(p, room);
        float start = room.player.bounds.x;
        p.seconds(2);
        assertFalse(room.player.movementDisabled);
        assertEquals(start, room.player.bounds.x, 0);
        assertNull(room.victoryText);
    }
}
