/*
 * Stand-in for the module power switch of the RFID reader / 2D scanner SDK (com.nativec.tools.ModuleManager): on
 * the handheld it powers the UHF reader and the scanner module; here it keeps the two switches' states.
 */
package com.nativec.tools;

public class ModuleManager {
    private static final ModuleManager manager = new ModuleManager();
    private volatile boolean uhf;
    private volatile boolean scan;

    public static ModuleManager newInstance() {
        return manager;
    }

    public void setUHFStatus(boolean on) {
        uhf = on;
    }

    public boolean getUHFStatus() {
        return uhf;
    }

    public void setScanStatus(boolean on) {
        scan = on;
    }

    public void release() {
        uhf = false;
        scan = false;
    }
}
