/*
 * Runs a first launch through the introduction into the house, then expects the completion flag
 * saved, the kitchen active and the app list reachable.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.rooms.Introduction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughTheIntroductionToTheHouseAndTheAppList() {
        Program p = Program.start();
        assertTrue(p.g.app instanceof Introduction);

        // Both conditions are waited on, so the checks below run only after the introduction has
        // closed.
        p.until(() -> p.g.app == null && p.idle());
        assertTrue(p.main.prefs.getBoolean("introductionCompleted"));
        assertSame(p.g.mainRoom.kitchen, p.g.mainRoom.activeRoom);

        // The pet walks in and the interface slides in before the house takes taps.
        p.until(() -> !p.g.postIntroductionActive);
        p.seconds(2);
        p.openAppList();
        assertSame(p.g.appLoader, p.g.app);
    }
}
