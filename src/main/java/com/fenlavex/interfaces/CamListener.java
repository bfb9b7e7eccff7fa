/*
 * Callback contract for pan, fling, world and screen taps, and touch-down events.
 */
package com.fenlavex.interfaces;

public interface CamListener {
    void pan(int x, int y, float dx, float dy);
    void fling(float vx, float vy);
    void tapWorld(float x, float y);
    void tapScreen(int x, int y);
    void touchDown();
}
