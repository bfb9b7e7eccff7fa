/*
 * Exercises the game room's microphone against ShadowMicrophone and ShadowSpeaker. The first tap
 * asks the launcher for RECORD_AUDIO. The answer is fed in by calling
 * launcher.onRequestPermissionsResult directly: a denial records nothing, while a grant records,
 * mutes music and sounds, and has the pet play back what it heard. A later tap records again
 * without another request.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import device.ShadowMicrophone;
import device.ShadowSpeaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

    @Test
    public void theMicAsksTheLauncherForPermissionAndOnceGrantedThePetRepeatsWhatItHeard() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.GAMEROOM);
        GameRoom room = p.g.mainRoom.gameRoom;
        AndroidLauncher launcher = (AndroidLauncher) p.device.activity;
        short[] voice = new short[88200]; // two seconds of a loud tone, stereo at 22050 Hz
        // i / 2 counts stereo frames, 25 frames near +3000 alternating with 25 at -3000; the high
        // half adds i % 7, so i = 0 gives 3000, i = 1 gives 3001 and i = 50, frame 25, gives
        // -3000.
        for (int i = 0; i < voice.length; i++) voice[i] = (short) (i / 2 % 50 < 25 ? 3000 + i % 7 : -3000);
        // Queues these samples for the microphone to return once it records.
        ShadowMicrophone.hear(voice);

        // Without the permission, the tap leaves the mic inactive after half a second and records
        // a permission request on the launcher.
        p.tap(367, 222);
        p.seconds(0.5f);
        assertFalse(room.micActive);
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Music targets 0.2 before recording; the same value is expected back afterwards.
        assertEquals(0.2f, Main.TARGET_MUSIC_VOL, 0);

        // Refused, nothing records.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Three seconds after the denial the mic is still inactive and the speaker has received no
        // samples.
        p.seconds(3);
        assertFalse(room.micActive);
        assertEquals(0, ShadowSpeaker.played().length);

        // Granted, the mic records while the music and sounds go quiet, then the pet plays it back.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        p.until(() -> room.micActive);
        assertEquals(0, Main.TARGET_MUSIC_VOL, 0);
        // While recording, playSound returns 0, meaning sounds are silenced.
        assertEquals(0, p.g.playSound(p.g.a.softPressS));
        p.until(() -> room.mic.isAnimationActive("play"));
        assertTrue(p.g.pet.isAnimationActive("talking"));
        p.until(() -> !room.micActive);
        assertEquals(0.2f, Main.TARGET_MUSIC_VOL, 0);
        assertNotEquals(0, p.g.playSound(p.g.a.softPressS));
        // Every other sample of the two seconds heard and of the quiet second that ended it.
        short[] played = ShadowSpeaker.played();
        // 88200 voice samples plus 44100 of the quiet second make 132300, and half of them, 66150,
        // are played.
        assertEquals((88200 + 44100) / 2, played.length);
        // Played sample i equals voice[2 * i], so only the even-indexed samples of each stereo
        // frame come back.
        for (int i = 0; i < voice.length / 2; i++) assertEquals(voice[2 * i], played[i]);

        // Granted already, the mic records without asking again: two seconds of silence now.
        p.tap(367, 222);
        p.until(() -> room.micActive);
        p.until(() -> !room.micActive);
        // The second recording adds 88200 / 2 = 44100 samples after the first playback.
        assertEquals(played.length + 88200 / 2, ShadowSpeaker.played().length);
        // The last request is still the same object, which proves no new permission request was
        // made.
        assertEquals(request, shadowOf(launcher).getLastRequestedPermission());
    }
}
