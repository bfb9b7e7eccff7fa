/*
 * Records a short voice clip after a brief delay and plays it back faster and higher-pitched.
 * start mutes the music and arms a 0.1 s timer, and update calls recordAudio when the timer runs
 * out. recordAudio opens a recorder and player and reads chunks on a worker thread until the sound
 * goes quiet. Listener callbacks from the worker are posted to the app thread. isRecording and the
 * lock on this object ensure finished is reported once, either by stopRecording or by the worker
 * after playback.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.interfaces.VoiceListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;

public class VoiceRecorder extends BaseClass {

    private VoiceListener listener;

    private float recordAudioT;

    private volatile boolean isRecording;

    public VoiceRecorder(Game g) {
        super(g);
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    public synchronized void stopRecording() {
        // Calls finished directly on the caller's thread while a recording is in progress. The
        // worker then sees the cleared flag, skips any playback not yet started and posts nothing.
        if (isRecording) listener.finished();
        isRecording = false;
    }

    public void update(float delta) {
        if (recordAudioT > 0) {
            recordAudioT -= delta;
            if (recordAudioT <= 0) recordAudio();
        }
    }

    private void recordAudio() {

        // The first chunk holds 88200 samples and later chunks hold 44100, so the opening read is
        // longer before the quiet test applies.
        final short[] initialData = new short[44100 * 2];
        final short[] sampleData = new short[44100];

        if (!isRecording) {
            isRecording = true;
            final AudioRecorder recorder;
            final AudioDevice player;
            try {
                recorder = Gdx.audio.newAudioRecorder(22050, false);
                try {
                    player = Gdx.audio.newAudioDevice(22050, false);
                } catch (Exception e) {
                    recorder.dispose();
                    // Rethrown to the outer catch after the recorder is disposed, so a failed
                    // player still reports failedToRecord and clears the flag.
                    throw e;
                }
            } catch (Exception e) {
                listener.failedToRecord();
                isRecording = false;
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.startRecording();
                        }
                    });

                    Array<Short> samples = new Array<>();
                    int count = 0;
                    // Keeps recording while there is sound, up to 20 chunks
                    do {
                        short[] data;
                        if (count == 0) data = initialData;
                        else data = sampleData;
                        recorder.read(data, 0, data.length);

                        double rms = volumeRMS(data);
                        addDistortedAudio(data, samples);
                        Main.out("RMS: " + rms);
                        count++;
                        // Stops after the 20th chunk, once RMS is 200 or less, or when
                        // stopRecording has cleared the flag. The chunk that ends the loop has
                        // already been added.
                        if (!(count < 20 && rms > 200 && isRecording)) {
                            break;
                        }
                    } while (true);

                    recorder.dispose();

                    if (isRecording) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.startPlayback();
                            }
                        });

                        int l = samples.size;
                        short[] d = new short[l];
                        for (int i = 0; i < l; i++) {
                            d[i] = samples.get(i);
                        }
                        // Blocks the worker while the halved samples play. For example, one
                        // 88200-sample chunk plays as 44100 samples.
                        player.writeSamples(d, 0, l);

                        synchronized (VoiceRecorder.this) {
                            if (isRecording) Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    listener.finished();
                                }
                            });

                            isRecording = false;
                        }
                    }

                    player.dispose();
                }
            }).start();
        }
    }

    // Keeps every other sample, which speeds up and raises the pitch on playback
    void addDistortedAudio(short[] data, Array<Short> samples) {
        for (int i = 0; i < data.length; i++) {
            if (i % 2 == 0) {
                samples.add(data[i]);
            }

        }
    }


    public double volumeRMS(short[] raw) {
        double sum = 0d;
        // An empty buffer gives 0.
        if (raw.length == 0) {
            return sum;
        } else {
            for (int i = 0; i < raw.length; i++) {
                sum += raw[i];
            }
        }
        // Subtracting the mean removes any constant offset, so the result is the standard
        // deviation of the samples. For example, {100, -100, 100, -100} has mean 0 and gives 100.
        double average = sum / raw.length;

        double sumMeanSquare = 0d;
        for (int i = 0; i < raw.length; i++) {
            sumMeanSquare += Math.pow(raw[i] - average, 2d);
        }
        double averageMeanSquare = sumMeanSquare / raw.length;

        return Math.sqrt(averageMeanSquare);
    }

    public void start() {
        recordAudioT = 0.1f;
        // The music may be unset, but TARGET_MUSIC_VOL is zeroed either way.
        if(a.music != null){
            a.music.setVolume(0f);
        }
        Main.TARGET_MUSIC_VOL = 0f;
    }
}
