package device;

import android.media.AudioTrack;

import com.badlogic.gdx.utils.ShortArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stands in for the phone's speaker (android.media.AudioTrack) under Robolectric, whose own
 * AudioTrack takes no 16-bit samples, so libGDX's AudioDevice.writeSamples would wait for ever:
 * it takes them, keeps them for {@link #played}, and returns once they have played on the
 * device's clock, as a blocking write on a phone does. Named in shadows in
 * src/test/resources/robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
    private static final ShortArray played = new ShortArray();
    @RealObject
    private AudioTrack track;

    /** Every 16-bit sample written to the speaker since the test began. */
    public static short[] played() {
        synchronized (played) {
            return played.toArray();
        }
    }

    @Resetter
    public static void reset() {
        synchronized (played) {
            played.clear();
        }
        resetTest();
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        synchronized (played) {
            played.addAll(data, offset, size);
        }
        Device.soundTime(size * 1000L / (track.getSampleRate() * track.getChannelCount()));
        return size;
    }
}
