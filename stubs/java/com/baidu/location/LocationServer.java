// Server side of the location stand-in: plays the positioning device. A run or a test gives it
// fixes (bd09ll degrees) and every started LocationClient receives them.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class LocationServer {
    private static final List<LocationClient> clients = new ArrayList<>();
    private static BDLocation last;

    /** The device is now at latitude, longitude: every started client hears of it. */
    public static synchronized void give(double latitude, double longitude) {
        last = new BDLocation(latitude, longitude);
        for (LocationClient client : new ArrayList<>(clients)) {
            client.deliver(last);
        }
    }

    static synchronized void attach(LocationClient client) {
        clients.add(client);
        if (last != null) {
            client.deliver(last);
        }
    }

    static synchronized void detach(LocationClient client) {
        clients.remove(client);
    }
}
