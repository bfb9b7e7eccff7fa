package device;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the program's launcher, com.fenlavex.moy7.AndroidLauncher, from fresh
 * preferences on the device stand-in, waits through loading, then replays the steps given in the
 * taps property and prints what shows after each: the open screen (the app in Game.app, or the
 * house room in MainRoom.activeRoom), the coins and the screen size.
 *
 *   mvn -q test -Dtest=Start -Dtaps="wait:20 219,570 wait:3"
 *
 * A step is x,y (a tap in the game's coordinates: 480x800 upright, 800x480 on its side, y up) or
 * wait:SECONDS. The name does not end in Test, so the test runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Program p = Program.start();
        show(p, "loaded");
        for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            if (step.startsWith("wait:")) {
                p.seconds(Float.parseFloat(step.substring(5)));
            } else {
                String[] xy = step.split(",");
                p.device.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            show(p, step);
        }
    }

    static void show(Program p, String step) {
        String screen = p.g.app != null ? p.g.app.getClass().getSimpleName()
                : "house/" + p.g.mainRoom.activeRoom.getClass().getSimpleName();
        System.out.println(step + " -> screen " + screen + ", coins " + p.g.coins + ", "
                + p.device.graphics.getWidth() + "x" + p.device.graphics.getHeight());
    }
}
