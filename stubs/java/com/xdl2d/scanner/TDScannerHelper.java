/*
 * Stand-in for the 2D scanner SDK's helper (com.xdl2d.scanner.TDScannerHelper): keeps the one RXCallback that
 * gets the codes that the connected scanner (TDScannerConnector) reads.
 */
package com.xdl2d.scanner;

import com.xdl2d.scanner.callback.RXCallback;

public class TDScannerHelper {
    private static final TDScannerHelper helper = new TDScannerHelper();
    volatile RXCallback callback;

    public static TDScannerHelper getDefaultHelper() {
        return helper;
    }

    public void regist2DCodeData(RXCallback callback) {
        this.callback = callback;
    }
}
