/*
 * Stand-in for the 2D scanner SDK's callback (com.xdl2d.scanner.callback.RXCallback): gets each code read.
 */
package com.xdl2d.scanner.callback;

public interface RXCallback {
    void callback(byte[] bytes);
}
