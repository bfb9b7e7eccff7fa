/*
 * Stand-in for the mdesl swipe library (no registry serves it), written from SliceFruit's calls:
 * an input processor that records the path of the first finger's drag, in screen pixels.
 */
package mdesl.swipe;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SwipeHandler extends InputAdapter {
    /** Distance the finger must move from the last recorded point before another is recorded. */
    public int minDistance = 20;
    /** Distance the finger must move from where it went down before the path starts. */
    public int initialDistance = 10;

    private final int maxPoints;
    private final Array<Vector2> path = new Array<>();
    private final Vector2 down = new Vector2();
    private final Vector2 last = new Vector2();

    public SwipeHandler(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    /** The recorded points, oldest first; at most maxPoints. */
    public Array<Vector2> path() {
        return path;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) return false;
        path.clear();
        down.set(screenX, screenY);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != 0) return false;
        if (path.size == 0) {
            if (down.dst(screenX, screenY) < initialDistance) return true;
            path.add(new Vector2(down));
        } else if (last.dst(screenX, screenY) < minDistance) {
            return true;
        }
        last.set(screenX, screenY);
        path.add(new Vector2(last));
        if (path.size > maxPoints) path.removeIndex(0);
        return true;
    }
}
