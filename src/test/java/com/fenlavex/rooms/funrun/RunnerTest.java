package com.fenlavex.rooms.funrun;

import static com.fenlavex.rooms.funrun.FunRunTest.place;
import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;
import com.fenlavex.rooms.funrun.objects.Respawn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the runners share, on track 0 (64-pixel tiles): ground at y 192 from the start to x
 * 1280, then a pit to 1408; the first flag stands at x 1056 on a step at y 256; a flat at y 256
 * from 1408 to 2240 with a power-up at 2016; a trap at 608 (y 192); a spring at 2656 at the
 * bottom (y 64) of a one-tile pit; a chest at 4768 (y 192).
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerTest {
    static FunRun track0(Program p) {
        FunRun room = (FunRun) p.g.app;
        room.loadTiledMap(0);
        FunRunTest.awaitGo(p, room);
        return room;
    }

    @Test
    public void aFallTakesARunnerBackToItsLastFlagAndADummysReplayBackToThatFlagsMark() {
        Program p = FunRunTest.open();
        FunRun room = track0(p);
        Player player = room.player;

        place(player, 1300, 150); // into the pit before any flag: back to the start
        p.until(() -> player.bounds.y < 0);
        p.until(() -> player.bounds.y >= 0);
        assertEquals(199, player.bounds.x, 0);
        assertEquals(192, player.bounds.y, 0);

        place(player, 1040, 256); // at the first flag, then on into the pit
        RoomPlay.hold(p, 200, 60, () -> player.bounds.y < 0);
        p.until(() -> player.bounds.y >= 0);
        Respawn flag = player.lastRespawn;
        assertNotNull(flag);
        assertEquals(flag.bounds.x - 50, player.bounds.x, 0); // just short of the flag
        assertEquals(256, player.bounds.y, 0);
        boolean recorded = false; // for the replays made of the player's runs
        for (InputEvent e : room.inputEvent) recorded |= e.event == InputEvent.RESPAWN;
        assertTrue(recorded);

        Dummy dummy = room.dummies.get(0);
        DummyController replay = room.dummyControllers.get(0);
        float mark = -1;
        for (InputEvent e : replay.events)
            if (e.event == InputEvent.RESPAWN) {
                mark = e.timeStamp;
                break;
            }
        assertTrue(mark > 0);
        place(dummy, flag.bounds.x, 256); // the dummy reaches the flag
        p.frames(1);
        assertSame(flag, dummy.lastRespawn);
        place(dummy, 1300, 100); // and falls
        p.until(() -> dummy.bounds.y < 0);
        p.until(() -> dummy.bounds.y >= 0);
        assertEquals(256, dummy.bounds.y, 0);
        assertEquals(mark, replay.time, 0.05f);
    }

    @Test
    public void aPowerUpSpinsBeforeItCanBeUsedAndThenActsOnTheRightRunner() {
        Program p = FunRunTest.open();
        FunRun room = track0(p);
        Player player = room.player;
        Dummy ahead = room.dummies.get(0), behind = room.dummies.get(1), far = room.dummies.get(2);

        place(player, 1975, 256); // on the pick-up
        p.frames(1);
        assertTrue(player.cyclePowerT > 0);
        p.tap(720, 175); // can't be used while it spins
        assertTrue(player.currentPowerup >= 0);
        p.until(() -> player.cyclePowerT <= 0);
        assertTrue(player.currentPowerup >= FunRun.WELLINGTON && player.currentPowerup <= FunRun.DUCK);

        player.currentPowerup = FunRun.DUCK; // flies at the nearest runner ahead in reach
        place(ahead, 2175, 256);
        place(behind, 1675, 256);
        place(far, 2800, 256);
        p.tap(720, 175);
        assertEquals(-1, player.currentPowerup);
        assertTrue(ahead.stunT > 0);
        assertFalse(behind.stunT > 0 || far.stunT > 0);

        player.currentPowerup = FunRun.BANANA; // the nearest runner behind slips
        p.tap(720, 175);
        assertTrue(behind.stunT > 0);
        assertFalse(far.stunT > 0);

        player.currentPowerup = FunRun.WELLINGTON; // the boots: a trap can't stun
        p.tap(720, 175);
        place(player, 583, 192);
        place(far, 583, 192);
        p.frames(2);
        assertTrue(far.stunT > 0);
        assertFalse(player.stunT > 0);

        player.currentPowerup = FunRun.SPEED;
        p.tap(720, 175);
        place(player, 1500, 256);
        p.device.touch(MotionEvent.ACTION_DOWN, 200, 60);
        p.seconds(0.5f);
        p.device.touch(MotionEvent.ACTION_UP, 200, 60);
        assertEquals(1500 + FunRun.BOOST_SPEED / 2, player.bounds.x, 6); // not 1500 + 130
    }

    @Test
    public void aSpringLaunchesAFallingRunnerAndAChestPaysOnce() {
        Program p = FunRunTest.open();
        FunRun room = track0(p);
        Player player = room.player;

        place(player, 2631, 190); // drops into the spring's pit
        p.until(() -> player.velY > 0);
        assertEquals(700 + 130, player.velY, 30); // force 1, less a frame's gravity
        p.until(() -> player.velY <= 0);
        assertTrue(player.bounds.y > 192 + 50); // well out of the pit, which a jump can't leave

        place(player, 4600, 192);
        int coins = p.g.coins;
        RoomPlay.hold(p, 200, 60, () -> player.bounds.x > 4900); // through the chest
        assertEquals(coins + 30, p.g.coins);
    }
}
