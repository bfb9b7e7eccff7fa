package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the Android phone a libGDX activity runs on, under Robolectric: a 480x800 screen
 * that turns to 800x480 when the activity asks for landscape, the GL thread (setupGL with
 * {@link DeviceGL}, onSurfaceChanged, then onDrawFrame once a frame at 60 frames a second of the
 * main looper's clock, each frame letting libGDX's asset loader thread finish its step), the touch
 * screen (MotionEvents to the game view), the media player (any music file plays for
 * {@link #MUSIC_MS}), the microphone ({@link ShadowMicrophone}) and the speaker
 * ({@link ShadowSpeaker}). libGDX's desktop natives (gdx-platform and
 * gdx-box2d-platform, natives-desktop, x86_64 and arm64) take the place of the Android ones.
 * src/test/resources/robolectric.properties names the three shadows and
 * instruments com.badlogic.gdx.backends.android, so that it applies.
 */
public final class Device {
    /** Screen sides in pixels (density 1, so also in dp). */
    public static final int SHORT = 480, LONG = 800;
    public static final long FRAME_NANOS = 1_000_000_000L / 60;
    /** Length the media player gives every music file. */
    public static final int MUSIC_MS = 60_000;

    public final ActivityController<? extends AndroidApplication> controller;
    public final AndroidApplication activity;
    public final AndroidGraphics graphics;
    private final GL10 gl10 = DeviceGL.gl10();
    private long clockNanos, downTime;

    private Device(ActivityController<? extends AndroidApplication> controller) {
        this.controller = controller;
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
    }

    /** Builds the activity (create, start, resume, visible), sets up GL and the surface: the listener's create and resize run. */
    public static Device start(Class<? extends AndroidApplication> type) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MUSIC_MS, 0));
        RuntimeEnvironment.setQualifiers("+w" + SHORT + "dp-h" + LONG + "dp-port-mdpi");
        SharedLibraryLoader natives = new SharedLibraryLoader();
        natives.load("gdx");
        natives.load("gdx-box2d");
        Device device = new Device(Robolectric.buildActivity(type).create().start().postCreate(null).resume().visible());
        GL30 gl = DeviceGL.gl30();
        device.graphics.setGL20(gl);
        device.graphics.setGL30(gl);
        try {
            Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
            setupGL.setAccessible(true);
            setupGL.invoke(device.graphics, device.gl10);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        device.surface();
        return device;
    }

    /** One frame: 1/60 s passes on the main looper (its due runnables run), then onDrawFrame (runnables, input, render). */
    public void frame() {
        long before = clockNanos / 1_000_000; // the looper's clock counts whole milliseconds: 16, 17, 17, ...
        clockNanos += FRAME_NANOS;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockNanos / 1_000_000 - before));
        awaitLoader();
        graphics.onDrawFrame(gl10);
        turn();
    }

    /**
     * The app goes to the background. libGDX runs the game's pause on its GLSurfaceView's thread and
     * lets onPause return before it ends; this returns only once that thread has done it.
     */
    public void pause() {
        controller.pause();
        CountDownLatch paused = new CountDownLatch(1);
        ((GLSurfaceView) graphics.getView()).queueEvent(paused::countDown);
        try {
            paused.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Blocks an audio thread until the main looper's clock has gone on by the given milliseconds. */
    static void soundTime(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) LockSupport.parkNanos(1_000_000);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    public void runFor(float seconds) {
        frames(Math.round(seconds * 60));
    }

    /** Touches and lifts at x, y in the game's coordinates (480x800 or 800x480, y up), a frame each. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Sends one MotionEvent (ACTION_DOWN, ACTION_MOVE, ACTION_UP) at x, y in the game's coordinates to the game view. */
    public void touch(int action, float x, float y) {
        int w = graphics.getWidth(), h = graphics.getHeight();
        float gameW = w > h ? LONG : SHORT, gameH = w > h ? SHORT : LONG;
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x * w / gameW, h - y * h / gameH, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * libGDX's AssetManager loads on its own thread, named "AssetManager". A phone gets through a
     * load step in about a frame, so when that thread exists the frame gives it a millisecond of
     * real time to wake up for a step just handed to it, then waits (a second at most) while it runs.
     */
    private static void awaitLoader() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        long deadline = System.nanoTime() + 1_000_000_000L;
        boolean busy = true, woken = false;
        while (busy && System.nanoTime() < deadline) {
            Thread[] threads = new Thread[root.activeCount() + 8];
            busy = false;
            boolean loader = false;
            for (int i = 0, n = root.enumerate(threads); i < n; i++) {
                if (!threads[i].getName().equals("AssetManager")) continue;
                loader = true;
                busy |= threads[i].getState() == Thread.State.RUNNABLE;
            }
            if (loader && !woken) {
                woken = busy = true;
                LockSupport.parkNanos(1_000_000);
            } else if (busy) {
                Thread.yield();
            }
        }
    }

    /** Turns the screen when the activity asked for the other orientation, as the phone's sensor would. */
    private void turn() {
        int requested = activity.getRequestedOrientation();
        int wanted = landscape(requested) ? Configuration.ORIENTATION_LANDSCAPE
                : portrait(requested) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED;
        if (wanted == Configuration.ORIENTATION_UNDEFINED || wanted == activity.getResources().getConfiguration().orientation) return;
        RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE
                ? "+w" + LONG + "dp-h" + SHORT + "dp-land" : "+w" + SHORT + "dp-h" + LONG + "dp-port");
        controller.configurationChange();
        surface();
    }

    private void surface() {
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        graphics.onSurfaceChanged(gl10, land ? LONG : SHORT, land ? SHORT : LONG);
    }

    private static boolean landscape(int o) {
        return o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    private static boolean portrait(int o) {
        return o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }
}
