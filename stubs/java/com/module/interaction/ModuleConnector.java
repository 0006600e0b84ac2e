/*
 * Stand-in for the serial-port connector of the RFID reader / 2D scanner SDK (com.module.interaction.ModuleConnector),
 * the base of ReaderConnector and TDScannerConnector. No serial hardware is needed: connectCom opens the given
 * device node (a tty, a FIFO or a plain file) for reading and writing, and a thread reads what the device gives and
 * hands each line to the connector. A plain file is followed as it grows: lines appended later are read too.
 */
package com.module.interaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class ModuleConnector {
    private volatile RandomAccessFile port;

    /** Opens the device at path. A device node has no line speed to set here, so baud is not used. */
    public synchronized boolean connectCom(String path, int baud) {
        disConnect();
        File node = new File(path);
        if (!node.exists()) {
            return false;
        }
        if (!node.canRead() || !node.canWrite()) {
            throw new SecurityException("no read/write permission: " + path);
        }
        final RandomAccessFile opened;
        try {
            opened = new RandomAccessFile(node, "rw");
        } catch (IOException e) {
            return false;
        }
        port = opened;
        Thread reading = new Thread(new Runnable() {
            @Override
            public void run() {
                read(opened);
            }
        }, "serial " + path);
        reading.setDaemon(true);
        reading.start();
        return true;
    }

    public synchronized void disConnect() {
        if (port != null) {
            try {
                port.close();
            } catch (IOException ignored) {
            }
            port = null;
        }
    }

    private void read(RandomAccessFile opened) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            FileInputStream in = new FileInputStream(opened.getFD());
            while (port == opened) {
                int available = in.available();
                if (available == 0) {
                    Thread.sleep(20);
                    continue;
                }
                byte[] bytes = new byte[available];
                int n = in.read(bytes);
                for (int i = 0; i < n; i++) {
                    if (bytes[i] != '\n') {
                        line.write(bytes[i]);
                        continue;
                    }
                    String text = line.toString("UTF-8").trim();
                    line.reset();
                    if (!text.isEmpty()) {
                        received(text);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the port was closed
        }
    }

    /** One line that the device gave. */
    protected abstract void received(String line);
}
