package com.alrovan.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push server (pushUrl = baseUrl + "push/"): startpush records which device (deviceid) gets
 * pushes for which user, with its push token and channel; state.push.devices, keyed by deviceid.
 */
public class PushRoutes {

    public static void register(BackendServer b) {
        // POST push/startpush (form): appkey, userid, deviceid, push_token, device_type, push_mode,
        // device_other_info, user_other_info, unbind_other_device ("true": the user's other devices are unbound)
        b.route("POST", "/push/startpush", r -> {
            JsonObject devices = b.state.getAsJsonObject("push").getAsJsonObject("devices");
            String deviceid = r.param("deviceid");
            String userid = r.param("userid");
            if (deviceid == null || deviceid.isEmpty()) {
                return new BackendServer.Reply(400, result(1, "deviceid is empty", null));
            }
            if ("true".equals(r.param("unbind_other_device")) && userid != null && !userid.isEmpty()) {
                List<String> others = new ArrayList<>();
                for (Map.Entry<String, JsonElement> d : devices.entrySet()) {
                    if (!d.getKey().equals(deviceid) && userid.equals(d.getValue().getAsJsonObject().get("userid").getAsString())) {
                        others.add(d.getKey());
                    }
                }
                others.forEach(devices::remove);
            }
            JsonObject binding = new JsonObject();
            r.params.forEach(binding::addProperty);
            devices.add(deviceid, binding);
            return result(0, "ok", binding);
        });
        // GET push/devices: the current bindings
        b.route("GET", "/push/devices", r -> b.state.getAsJsonObject("push").get("devices"));
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }
}
