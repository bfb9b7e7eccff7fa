/*
 * Stand-in for the mdesl swipe library (no registry serves it), written from SliceFruit's calls:
 * turns a swipe path into a triangle strip that widens from the tail to the finger and draws it
 * with the texture the caller has bound.
 */
package mdesl.swipe;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class SwipeTriStrip {
    /** Width of the strip at the finger, in world units. */
    public float thickness = 30;
    public Color color = new Color(Color.WHITE);

    private final Array<Vector2> screenPoints = new Array<>();
    private final Vector3 tmp = new Vector3();
    private final Vector2 dir = new Vector2();
    private ImmediateModeRenderer20 renderer;

    /** Takes the path (screen pixels, oldest first) to draw next. */
    public void update(Array<Vector2> path) {
        screenPoints.clear();
        screenPoints.addAll(path);
    }

    public void draw(Camera cam) {
        int n = screenPoints.size;
        if (n < 2) return;
        Vector2[] world = new Vector2[n];
        for (int i = 0; i < n; i++) {
            Vector2 p = screenPoints.get(i);
            cam.unproject(tmp.set(p.x, p.y, 0));
            world[i] = new Vector2(tmp.x, tmp.y);
        }
        if (renderer == null || renderer.getMaxVertices() < n * 2) {
            if (renderer != null) renderer.dispose();
            renderer = new ImmediateModeRenderer20(n * 2, false, true, 1);
        }
        renderer.begin(cam.combined, GL20.GL_TRIANGLE_STRIP);
        float c = color.toFloatBits();
        for (int i = 0; i < n; i++) {
            Vector2 from = world[Math.max(0, i - 1)], to = world[Math.min(n - 1, i + 1)];
            dir.set(to).sub(from).nor().rotate90(1);
            float half = thickness * 0.5f * i / (n - 1);
            float u = i / (float) (n - 1);
            renderer.color(c);
            renderer.texCoord(u, 0);
            renderer.vertex(world[i].x + dir.x * half, world[i].y + dir.y * half, 0);
            renderer.color(c);
            renderer.texCoord(u, 1);
            renderer.vertex(world[i].x - dir.x * half, world[i].y - dir.y * half, 0);
        }
        renderer.end();
    }
}
