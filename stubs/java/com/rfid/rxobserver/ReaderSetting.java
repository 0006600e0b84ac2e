/*
 * Stand-in for the RFID reader SDK's settings (com.rfid.rxobserver.ReaderSetting): btReadId is the address of the
 * reader on the port that commands are sent to.
 */
package com.rfid.rxobserver;

public class ReaderSetting {
    private static final ReaderSetting setting = new ReaderSetting();
    public byte btReadId;

    public static ReaderSetting newInstance() {
        return setting;
    }
}
