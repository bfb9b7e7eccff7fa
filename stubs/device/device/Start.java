package device;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the program's launcher, com.fenlavex.moy7.AndroidLauncher, from fresh
 * preferences on the device stand-in, waits through loading, then replays the steps given in the
 * taps property and prints what shows after each: the open screen (the app in Game.app, or the
 * house room in MainRoom.activeRoom), the coins and the screen size.
 *
 *   mvn -q test -Dtest=Start -Dtaps="240,400 wait:2 100,700"
 *
 * A step is x,y (a tap in the game's coordinates: 480x800 upright, 800x480 on its side, y up) or
 * wait:SECONDS. The launcher is reached by name and its fields by reflection, so this compiles
 * while the program is still out of the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = Device.BACKEND)
public class Start {
    static final int GAME = 2; // Main.GAME, the screen after loading
    static final float LOADING_LIMIT = 120; // seconds

    @Test
    public void start() throws Exception {
        Device device = Device.start(Class.forName("com.fenlavex.moy7.AndroidLauncher").asSubclass(AndroidApplication.class));
        Object main = get(device.activity, "main");
        float waited = 0;
        while (waited < LOADING_LIMIT && !loaded(main)) {
            device.frame();
            waited += 1 / 60f;
        }
        show(device, main, loaded(main) ? "loaded after " + Math.round(waited) + " s" : "still loading after " + LOADING_LIMIT + " s");
        for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            if (step.startsWith("wait:")) {
                device.runFor(Float.parseFloat(step.substring(5)));
            } else {
                String[] xy = step.split(",");
                device.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            show(device, main, step);
        }
    }

    /** Loading is over when Main shows the game and no transition or app loading runs. */
    static boolean loaded(Object main) throws Exception {
        Object game = get(main, "g");
        Object app = get(game, "app");
        return (int) get(main, "screen") == GAME
                && !(boolean) call(get(main, "assetTransition"), "active")
                && !(boolean) call(get(game, "appTransition"), "active")
                && (app == null || !(boolean) get(app, "loadingAssets"));
    }

    static void show(Device device, Object main, String step) throws Exception {
        Object game = get(main, "g");
        Object app = get(game, "app");
        String screen = app != null ? app.getClass().getSimpleName()
                : "house/" + get(get(game, "mainRoom"), "activeRoom").getClass().getSimpleName();
        System.out.println(step + " -> screen " + screen + ", coins " + get(game, "coins") + ", "
                + device.graphics.getWidth() + "x" + device.graphics.getHeight());
    }

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(o.getClass().getName() + "." + name);
    }

    static Object call(Object o, String name) throws Exception {
        return o.getClass().getMethod(name).invoke(o);
    }
}
