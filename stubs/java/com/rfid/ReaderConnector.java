/*
 * Stand-in for the RFID reader's connector (com.rfid.ReaderConnector): each line that the connected device gives
 * is an EPC in the reader's field; RFIDReaderHelper reports it in its next inventory round. What a closed
 * device gave and no round reported is dropped.
 */
package com.rfid;

import com.module.interaction.ModuleConnector;

public class ReaderConnector extends ModuleConnector {
    @Override
    protected void received(String line) {
        RFIDReaderHelper.getDefaultHelper().given(line);
    }

    @Override
    public synchronized void disConnect() {
        super.disConnect();
        RFIDReaderHelper.getDefaultHelper().dropGiven();
    }
}
