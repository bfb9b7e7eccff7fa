/*
 * Wraps an OrthographicCamera and eases it toward a target position and zoom. setTarget only moves
 * the target, setValues snaps the camera and the target together, and update, called once per
 * frame, applies the easing when it is enabled. update then clamps the camera inside any
 * configured limits and calls cam.update. Limits stay on once set, since no method turns them off.
 */
package com.fenlavex.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CamHandler {
    private OrthographicCamera cam;

    public float camOffsetX;
    public float camOffsetY;
    static final float DEFAULT_LERP = 5.1f;

    public float lerpSpd = DEFAULT_LERP;
    Vector2 lerp = new Vector2(); //Coordinates that move to target with delta
    /**
     * Zoom is kept in the x component so Vector2.lerp can ease it alongside the position; y stays
     * 0.
     */
    Vector2 lerpZoom = new Vector2();

    Vector2 lerpTarget = new Vector2(); //Target for lerp to move to
    Vector2 lerpZoomTarget = new Vector2();
    boolean lerpEnabled; //Whether movement should be lerped

    private float zoom;

    //Limits of screen camera
    public float minX, maxX, minY, maxY;
    private boolean limitHorizontal, limitVertical;

    public CamHandler(OrthographicCamera cam, boolean lerpEnabled) {
        this.cam = cam;
        this.lerpEnabled = lerpEnabled;
        this.zoom = 1;
        lerpZoom.x = lerpZoomTarget.x = zoom;
    }

    public void setLerpSpeed(float lerp) {
        this.lerpSpd = lerp;
    }

    public void setZoom(float newZoom) {
        zoom = newZoom;
        cam.zoom = zoom;
    }

    public void setLerpEnabled(boolean value) {
         lerpEnabled = value;
    }

    public void setValues(float x, float y) {
        setValues(x, y, zoom);
    }

    /**
     * Snaps without easing by setting the current, target and camera values together, so the next
     * update does not pull the camera back toward an old target.
     */
    public void setValues(float x, float y, float zoom) {
        cam.position.x = x;
        cam.position.y = y;
        lerp.x = lerpTarget.x = x;
        lerp.y = lerpTarget.y = y;
        this.zoom = zoom;
        cam.zoom = lerpZoom.x = lerpZoomTarget.x = zoom;
    }

    public void setVerticalLimit(float minY, float maxY) {
        limitVertical = true;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void setHorizontalLimit(float minX, float maxX) {
        limitHorizontal = true;
        this.minX = minX;
        this.maxX = maxX;
    }

    public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
        setVerticalLimit(minY, maxY);
        setHorizontalLimit(minX, maxX);
    }

    public void setTarget(float x, float y) {
        setTarget(x, y, zoom);
    }

    /**
     * Only moves the targets; when easing is enabled, the camera reaches them gradually over later
     * update calls.
     */
    public void setTarget(float x, float y, float zoom) {
        lerpTarget.x = x;
        lerpTarget.y = y;
        this.zoom = zoom;
        lerpZoomTarget.x = zoom;
    }

    public OrthographicCamera getCam() {
        return cam;
    }

    public float getX() {
        return cam.position.x;
    }

    public float getY() {
        return cam.position.y;
    }

    public void update() {
        if(lerpEnabled) {
            float delta = Gdx.graphics.getDeltaTime();
            // Each frame covers lerpSpd * delta of the remaining gap: at the default 5.1 and 60
            // fps that is about 0.085, so roughly 8.5% of the distance per frame.
            lerp.lerp(lerpTarget, lerpSpd * delta);
            lerpZoom.lerp(lerpZoomTarget, lerpSpd * delta);

            cam.zoom = lerpZoom.x;
            cam.position.x = lerp.x;
            cam.position.y = lerp.y;
        }

        limits();

        cam.update();
    }

    void limits() {
        // Half the visible area in world units. With an 800-wide viewport at zoom 1, camWidth is
        // 400, so limits of 0 to 2000 keep the centre x between 400 and 1600 and the view never
        // shows past either edge.
        float camWidth = cam.viewportWidth / 2 * cam.zoom;
        float camHeight = cam.viewportHeight / 2 * cam.zoom;

        if (limitHorizontal) {
            cam.position.x = MathUtils.clamp(cam.position.x, minX + camWidth, maxX - camWidth);
        }

        if (limitVertical) {
            cam.position.y = MathUtils.clamp(cam.position.y, minY + camHeight, maxY - camHeight);
        }
    }

    /**
     * Returns the eased zoom, which can differ from cam.zoom after setZoom, because setZoom does
     * not touch lerpZoom.
     */
    public float getZoom() {
        return lerpZoom.x;
    }
}
