package org.fb.Application;

/**
 * callback receiving string result data
 */
public interface ResultListener {

    /**
     * Receives one string result per call.
     */
    public void handle(String data);
}
