package com.fenlavex.interfaces;

/**
 * Told when a Transition has covered the screen, with the type passed to Transition.start.
 */
public interface TransitionListener {
    void transitionDone(int type);
}
