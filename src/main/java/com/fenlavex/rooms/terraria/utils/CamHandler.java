/*
 * Eases an orthographic camera toward a target, snaps it to whole units, clamps it inside world
 * limits and drags a separate 800x480 parallax camera by 80% of each step's movement. setValues
 * jumps at once, while setTarget only moves the goal. update must run once per frame to advance
 * the easing, apply limits and refresh both cameras.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class CamHandler {
    private OrthographicCamera cam;
    private OrthographicCamera pCam;
    private float camOffsetX, camOffsetY;
    private float minX, maxX, minY, maxY;
    private float prevCamX, prevCamY, camDeltaX, camDeltaY;
    Vector2 pCamTarget;

    Vector2 lerp = new Vector2(), lerpZoom = new Vector2();
    Vector2 lerpTarget = new Vector2(), lerpZoomTarget = new Vector2();

    public CamHandler(OrthographicCamera cam) {
        this.cam = cam;

        pCam = new OrthographicCamera();
        pCam.setToOrtho(false, 800, 480);
        pCamTarget = new Vector2();

        // The fraction of the screen left over beyond whole multiples of 800x480, subtracted after
        // snapping; e.g. a 1000-pixel width gives 200/800 = 0.25.
        camOffsetX = Gdx.graphics.getWidth() % 800f / 800f;
        camOffsetY = Gdx.graphics.getHeight() % 480f / 480f;
    }

    public boolean rectVisible(Rectangle r) {
        // True only when the rectangle lies strictly inside the view; one touching or crossing an
        // edge counts as hidden.
        return cam.position.x - cam.viewportWidth / 2 < r.x
                && cam.position.y - cam.viewportHeight / 2 < r.y
                && cam.position.x + cam.viewportWidth / 2 > r.x + r.width
                && cam.position.y + cam.viewportHeight / 2 > r.y + r.height;
    }

    public boolean positionVisible(Vector2 position) {
        return cam.position.x - cam.viewportWidth / 2 < position.x
                && cam.position.y - cam.viewportHeight / 2 < position.y
                && cam.position.x + cam.viewportWidth / 2 > position.x
                && cam.position.y + cam.viewportHeight / 2 > position.y;
    }

    public Rectangle getVisibleRect() {
        return new Rectangle(
                cam.position.x - cam.viewportWidth / 2,
                cam.position.y - cam.viewportHeight / 2,
                cam.viewportWidth,
                cam.viewportHeight);
    }

    public void setValues(float x, float y, float zoom) {
        cam.position.x = prevCamX = x;
        cam.position.y = prevCamY = y;

        // Zeroing the deltas and resyncing the parallax and easing state keeps a jump from being
        // eased afterwards or replayed as parallax movement.
        camDeltaX = camDeltaY = 0;

        pCam.position.set(cam.position.x, cam.position.y, 0);
        pCamTarget.set(pCam.position.x, pCam.position.y);

        lerpZoom.x = lerpZoomTarget.x = cam.zoom = zoom;
        lerp.x = lerpTarget.x = prevCamX;
        lerp.y = lerpTarget.y = prevCamY;
    }

    public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void setTarget(float x, float y, float zoom) {
        lerpTarget.x = x;
        lerpTarget.y = y;
        lerpZoomTarget.x = zoom;
    }

    public OrthographicCamera getCam() {
        return cam;
    }

    public OrthographicCamera getParallaxCam() {
        return pCam;
    }

    void updateParallax() {
        camDeltaX = cam.position.x - prevCamX;
        camDeltaY = cam.position.y - prevCamY;
        prevCamX = cam.position.x;
        prevCamY = cam.position.y;
        // Parallax moves 0.8 of the main camera's movement; e.g. a 10-unit pan shifts it 8.
        pCamTarget.x += camDeltaX * 0.8f;
        pCamTarget.y += camDeltaY * 0.8f;
        pCam.position.x = (int)pCamTarget.x - camOffsetX;
        pCam.position.y = (int)pCamTarget.y - camOffsetY;
        pCam.update();
    }

    public void update() {
        // Each call covers 6.5% of the remaining distance, so easing speed depends on how often
        // update runs.
        lerp.lerp(lerpTarget, 0.065f);
        lerpZoom.lerp(lerpZoomTarget, 0.065f);
        cam.position.x = (int) lerp.x - camOffsetX;
        cam.position.y = (int) lerp.y - camOffsetY;

        // Limits are applied before parallax, so a camera held at a map edge produces no parallax
        // drift.
        limits();

        updateParallax();
        cam.update();
    }

    void limits() {
        // E.g. with viewport width 800, zoom 1, minX 0, maxX 2000 and no offset, x stays within
        // 401 to 1600.
        float halfViewPortWidth = cam.viewportWidth / 2 * cam.zoom;
        float halfViewPortHeight = cam.viewportHeight / 2 * cam.zoom;
        cam.position.x = MathUtils.clamp(cam.position.x, minX + halfViewPortWidth - camOffsetX + 1, maxX - halfViewPortWidth - camOffsetX);
        cam.position.y = MathUtils.clamp(cam.position.y, minY + halfViewPortHeight - camOffsetY + 1, maxY - halfViewPortHeight - camOffsetY);
    }
}
