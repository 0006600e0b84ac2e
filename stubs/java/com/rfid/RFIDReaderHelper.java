/*
 * Stand-in for the RFID reader SDK's helper (com.rfid.RFIDReaderHelper). An inventory round takes ROUND_MILLIS,
 * then tells every registered RXObserver each EPC that the connected device (ReaderConnector) gave since the last
 * round, one onInventoryTag each, and then onInventoryTagEnd. Rounds run one at a time on a thread of their own.
 */
package com.rfid;

import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.bean.RXInventoryTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class RFIDReaderHelper extends Observable {
    private static final long ROUND_MILLIS = 100;
    private static final RFIDReaderHelper helper = new RFIDReaderHelper();
    private final List<String> given = new ArrayList<>();

    public static RFIDReaderHelper getDefaultHelper() {
        return helper;
    }

    public void registerObserver(RXObserver observer) {
        addObserver(observer);
    }

    public void unRegisterObserver(RXObserver observer) {
        deleteObserver(observer);
    }

    /** Starts one inventory round of the reader at address btReadId; btRepeat is not used, the device gives each tag once. */
    public void realTimeInventory(byte btReadId, byte btRepeat) {
        Thread round = new Thread(new Runnable() {
            @Override
            public void run() {
                round();
            }
        }, "inventory round");
        round.setDaemon(true);
        round.start();
    }

    void given(String epc) {
        synchronized (given) {
            given.add(epc);
        }
    }

    void dropGiven() {
        synchronized (given) {
            given.clear();
        }
    }

    private synchronized void round() {
        try {
            Thread.sleep(ROUND_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        List<String> epcs;
        synchronized (given) {
            epcs = new ArrayList<>(given);
            given.clear();
        }
        for (String epc : epcs) {
            RXInventoryTag tag = new RXInventoryTag();
            tag.strEPC = epc;
            tell(tag);
        }
        tell(new RXInventoryTag.RXInventoryTagEnd());
    }

    private void tell(Object event) {
        setChanged();
        notifyObservers(event);
    }
}
