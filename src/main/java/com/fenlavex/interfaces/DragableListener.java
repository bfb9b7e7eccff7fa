package com.fenlavex.interfaces;

/**
 * Told when a dragged DragableObject is let go, at the last position it was given.
 */
public interface DragableListener {
    void releasedObject(float x, float y);
}
