package device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Parcel;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the phone's microphone (android.media.AudioRecord, Android 15) under Robolectric,
 * whose own AudioRecord starts without the permission. As on a phone, the recorder fails to
 * initialise until the app holds RECORD_AUDIO. Once it does, it records the sound handed to
 * {@link #hear}, then silence, and a read returns once its samples have taken their time on the
 * device's clock. Named in shadows in src/test/resources/robolectric.properties.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {
    private static short[] sound = new short[0];
    private static int heard;
    private int samplesPerSecond;

    /** The sound the microphone picks up from now on: 16-bit samples, interleaved as the recorder's channels are. */
    public static synchronized void hear(short[] samples) {
        sound = samples;
        heard = 0;
    }

    @Resetter
    public static void reset() {
        hear(new short[0]);
    }

    @Implementation
    protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
            int audioFormat, int bufferSize, int[] session, Parcel attributionSource, long nativeRecord, int maxHistoryMs, int halFlags) {
        samplesPerSecond = sampleRate[0] * Integer.bitCount(channelMask);
        return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? AudioRecord.SUCCESS : AudioRecord.ERROR;
    }

    /** A tenth of a second of 16-bit samples. */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
        return sampleRate * channels * 2 / 10;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        synchronized (ShadowMicrophone.class) {
            int n = Math.max(0, Math.min(size, sound.length - heard));
            System.arraycopy(sound, heard, data, offset, n);
            Arrays.fill(data, offset + n, offset + size, (short) 0);
            heard += n;
        }
        Device.soundTime(size * 1000L / samplesPerSecond);
        return size;
    }
}
