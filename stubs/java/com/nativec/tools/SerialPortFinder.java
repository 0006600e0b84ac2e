/*
 * Stand-in for the serial-port finder of the RFID reader / 2D scanner SDK (com.nativec.tools.SerialPortFinder).
 * It lists serial devices as Android does: for each driver of type "serial" in /proc/tty/drivers, the device
 * nodes whose names start with the driver's device root (e.g. /dev/ttyS -> ttyS0), named "ttyS0 (serial)".
 * The device folder is /dev, or the folder that the system property serialport.dir names (runs and tests point
 * it at a folder of their own that holds plain files or FIFOs as devices); the drivers list is /proc/tty/drivers,
 * or the file that serialport.drivers names.
 */
package com.nativec.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {

    public String[] getAllDevices() {
        return list(true);
    }

    public String[] getAllDevicesPath() {
        return list(false);
    }

    private String[] list(boolean names) {
        String folder = System.getProperty("serialport.dir", "/dev");
        List<String> found = new ArrayList<>();
        try (BufferedReader drivers = new BufferedReader(new FileReader(System.getProperty("serialport.drivers", "/proc/tty/drivers")))) {
            String line;
            while ((line = drivers.readLine()) != null) {
                String[] w = line.trim().split(" +");
                if (w.length < 5 || !w[w.length - 1].equals("serial") || !w[1].startsWith("/dev/")) {
                    continue;
                }
                File root = new File(folder, w[1].substring("/dev/".length()));
                File[] nodes = root.getParentFile().listFiles();
                if (nodes == null) {
                    continue;
                }
                Arrays.sort(nodes);
                for (File node : nodes) {
                    if (node.getName().startsWith(root.getName())) {
                        found.add(names ? node.getName() + " (" + w[0] + ")" : node.getAbsolutePath());
                    }
                }
            }
        } catch (IOException e) {
            Log.e("SerialPortFinder", "no tty drivers list", e);
        }
        return found.toArray(new String[0]);
    }
}
