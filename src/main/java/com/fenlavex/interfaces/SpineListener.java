/*
 * Callback for named animation events. Because onComplete defaults to a no-op, implementers need
 * only supply onEvent.
 */
package com.fenlavex.interfaces;

public interface SpineListener {
    void onEvent(String event);
    default void onComplete(String animation) {
    }


    /**
     * Makes onEvent a no-op too, so subclasses override only what they need.
     */
    abstract class Adapter implements SpineListener{
        @Override
        public void onEvent(String event) {

        }

        @Override
        public void onComplete(String animation) {

        }
    }
}
