/*
 * Stand-in for the 2D scanner's connector (com.xdl2d.scanner.TDScannerConnector): each line that the connected
 * device gives is a code read; it goes to the callback registered with TDScannerHelper, waiting until there is one.
 */
package com.xdl2d.scanner;

import com.module.interaction.ModuleConnector;
import com.xdl2d.scanner.callback.RXCallback;

import java.nio.charset.Charset;

public class TDScannerConnector extends ModuleConnector {
    @Override
    protected void received(String line) {
        RXCallback callback;
        while ((callback = TDScannerHelper.getDefaultHelper().callback) == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        callback.callback(line.getBytes(Charset.forName("UTF-8")));
    }
}
