/*
 * Stand-in for the RFID reader SDK's inventory result (com.rfid.rxobserver.bean.RXInventoryTag): one tag read in
 * a round, and RXInventoryTagEnd, the end of a round.
 */
package com.rfid.rxobserver.bean;

public class RXInventoryTag {
    public String strEPC;

    public static class RXInventoryTagEnd {
    }
}
