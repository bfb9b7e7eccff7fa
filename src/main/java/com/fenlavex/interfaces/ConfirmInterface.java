package com.fenlavex.interfaces;

/**
 * The answer of a Communicator.confirm dialog.
 */
public interface ConfirmInterface {
    void yes();

    void no();
}
