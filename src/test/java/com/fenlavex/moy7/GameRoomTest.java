package com.fenlavex.moy7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

    /**
     * The phone's audio: its microphone gives a recorder only once the permission is granted, and
     * its speaker plays what it is given (Robolectric's AudioTrack takes no 16-bit samples, so
     * libGDX's own AudioDevice would wait for it forever).
     */
    static class Phone implements Audio {
        final Audio audio = Gdx.audio;
        boolean micAllowed;
        volatile int played;

        @Override
        public AudioDevice newAudioDevice(int rate, boolean mono) {
            return new AudioDevice() {
                public boolean isMono() { return mono; }
                public void writeSamples(short[] samples, int offset, int n) { played++; }
                public void writeSamples(float[] samples, int offset, int n) { }
                public int getLatency() { return 0; }
                public void dispose() { }
                public void setVolume(float volume) { }
                public void pause() { }
                public void resume() { }
            };
        }

        @Override
        public AudioRecorder newAudioRecorder(int rate, boolean mono) {
            if (!micAllowed) throw new GdxRuntimeException("Unable to initialize AudioRecorder: no RECORD_AUDIO permission");
            return audio.newAudioRecorder(rate, mono);
        }

        @Override
        public Sound newSound(FileHandle file) {
            return audio.newSound(file);
        }

        @Override
        public Music newMusic(FileHandle file) {
            return audio.newMusic(file);
        }
    }

    @Test
    public void theMicAsksTheLauncherForPermissionAndRecordsOnceItIsGranted() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.GAMEROOM);
        GameRoom room = p.g.mainRoom.gameRoom;
        AndroidLauncher launcher = (AndroidLauncher) p.device.activity;
        Phone phone = new Phone();
        Gdx.audio = phone;
        p.tap(367, 222);
        p.seconds(0.5f);
        assertFalse(room.micActive);
        assertEquals(0, phone.played);
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(0.2f, Main.TARGET_MUSIC_VOL, 0);

        // Refused, nothing starts.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        p.seconds(0.5f);
        assertFalse(room.micActive);

        assertEquals(0, phone.played);

        // Granted, the recorder starts: the music goes quiet while the pet listens and talks back.
        phone.micAllowed = true;
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        p.frames(1);
        assertEquals(0, Main.TARGET_MUSIC_VOL, 0);
        p.until(() -> Main.TARGET_MUSIC_VOL > 0);
        assertEquals(1, phone.played);
        assertFalse(room.micActive);
        assertTrue(launcher.gotPermission(Main.PERM_MICROPHONE));

        // Granted already, the mic records without asking again.
        int played = phone.played;
        p.tap(367, 222);
        assertEquals(0, Main.TARGET_MUSIC_VOL, 0);
        p.until(() -> Main.TARGET_MUSIC_VOL > 0);
        assertEquals(played + 1, phone.played);
        assertEquals(request, shadowOf(launcher).getLastRequestedPermission());
    }
}
