package com.alrovan.backend;

import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clock server's webController routes (data.json key "clock"). Every route checks the X-SERVICE-KEY
 * header (else 401) and the login (loginName, password, serviceName: a form body). The state of each user's day is kept
 * under clock.days: the clock-in ("in") and the clock-out ("out"), each with its time and status.
 * Statuses on the client: 1 clock-in due, 2 in on time, 3 in late, 4 clock-out due, 5 out on time, 6 out early.
 * judgeClockTime answers 1 (clock now), 2 (late) or 3 (early) from the rule times and the time of the request.
 */
public class ClockRoutes {

    public static void register(BackendServer b) {
        b.route("POST", "/webController/getPunchclockInfo", r -> {
            Object refused = check(b, r, true);
            if (refused != null) {
                return refused;
            }
            JsonObject clock = clock(b);
            JsonObject day = day(b, r);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("clockFlag", "true");
            info.put("msg", "");
            if (day.has("out")) {
                put(info, day.getAsJsonObject("out"), rule(b, "end"));
            } else if (day.has("in") && now() >= minutes(rule(b, "end")) * 60) {
                info.put("clockStatus", "4");
                info.put("ruleTime", rule(b, "end"));
            } else if (day.has("in")) {
                put(info, day.getAsJsonObject("in"), rule(b, "start"));
            } else {
                info.put("clockStatus", "1");
                info.put("ruleTime", rule(b, "start"));
            }
            info.put("coordinate", clock.get("coordinate"));
            return info;
        });
        b.route("POST", "/webController/judgeClockTime", r -> {
            Object refused = check(b, r, false);
            if (refused != null) {
                return refused;
            }
            int status;
            if (!day(b, r).has("in")) {
                status = now() > minutes(rule(b, "start")) * 60 ? 2 : 1;
            } else {
                status = now() >= minutes(rule(b, "end")) * 60 ? 1 : 3;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", String.valueOf(status));
            answer.put("clockTime", time());
            return answer;
        });
        b.route("POST", "/webController/subPunchclock", r -> {
            Object refused = check(b, r, false);
            if (refused != null) {
                return refused;
            }
            JsonObject day = day(b, r);
            JsonObject record = new JsonObject();
            record.addProperty("clockTime", time());
            String ruleTime;
            if (!day.has("in")) {
                ruleTime = rule(b, "start");
                record.addProperty("clockStatus", now() > minutes(ruleTime) * 60 ? "3" : "2");
                day.add("in", record);
            } else {
                ruleTime = rule(b, "end");
                record.addProperty("clockStatus", now() >= minutes(ruleTime) * 60 ? "5" : "6");
                day.add("out", record);
            }
            record.addProperty("ruleTime", ruleTime);
            return record;
        });
    }

    /** null when the header and the login are right; else the refusal (clock info answers clockFlag "false"). */
    private static Object check(BackendServer b, BackendServer.Request r, boolean info) {
        JsonObject clock = clock(b);
        if (!clock.get("serviceKey").getAsString().equals(r.header("X-SERVICE-KEY"))) {
            return new BackendServer.Reply(401, "invalid X-SERVICE-KEY");
        }
        JsonObject user = clock.getAsJsonObject("users").getAsJsonObject(String.valueOf(r.param("loginName")));
        String msg = null;
        if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
            msg = "用户名或密码错误";
        } else if (!user.get("serviceName").getAsString().equals(r.param("serviceName"))) {
            msg = "该系统未开通考勤打卡";
        }
        if (msg == null) {
            return null;
        }
        if (!info) {
            return new BackendServer.Reply(403, msg);
        }
        Map<String, Object> refused = new LinkedHashMap<>();
        refused.put("clockFlag", "false");
        refused.put("msg", msg);
        return refused;
    }

    private static JsonObject clock(BackendServer b) {
        return b.state.getAsJsonObject("clock");
    }

    /** The user's record of today (a new day starts empty). */
    private static JsonObject day(BackendServer b, BackendServer.Request r) {
        JsonObject days = clock(b).getAsJsonObject("days");
        String today = LocalDate.now().toString();
        JsonObject day = days.getAsJsonObject(r.param("loginName"));
        if (day == null || !today.equals(day.get("date").getAsString())) {
            day = new JsonObject();
            day.addProperty("date", today);
            days.add(r.param("loginName"), day);
        }
        return day;
    }

    private static void put(Map<String, Object> info, JsonObject record, String ruleTime) {
        info.put("clockTime", record.get("clockTime").getAsString());
        info.put("clockStatus", record.get("clockStatus").getAsString());
        info.put("ruleTime", ruleTime);
    }

    private static String rule(BackendServer b, String which) {
        return clock(b).getAsJsonObject("rule").get(which).getAsString();
    }

    /** "HH:mm" as minutes of the day ("24:00" is the day's end). */
    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Seconds of the day now. */
    private static int now() {
        return LocalTime.now().toSecondOfDay();
    }

    private static String time() {
        LocalTime now = LocalTime.now();
        return String.format("%02d:%02d", now.getHour(), now.getMinute());
    }
}
