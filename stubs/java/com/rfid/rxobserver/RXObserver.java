/*
 * Stand-in for the RFID reader SDK's observer (com.rfid.rxobserver.RXObserver): RFIDReaderHelper's events reach
 * the overridden methods through update.
 */
package com.rfid.rxobserver;

import com.rfid.rxobserver.bean.RXInventoryTag;

import java.util.Observable;
import java.util.Observer;

public class RXObserver implements Observer {
    @Override
    public final void update(Observable reader, Object event) {
        if (event instanceof RXInventoryTag) {
            onInventoryTag((RXInventoryTag) event);
        } else if (event instanceof RXInventoryTag.RXInventoryTagEnd) {
            onInventoryTagEnd((RXInventoryTag.RXInventoryTagEnd) event);
        }
    }

    protected void onInventoryTag(RXInventoryTag tag) {
    }

    protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
    }

    protected void onExeCMDStatus(byte cmd, byte status) {
    }
}
