/*
 * Single-method callback that receives a tap at integer coordinates.
 */
package com.fenlavex.interfaces;

public interface MyGestureListener {
    void tap(int x, int y);

}
