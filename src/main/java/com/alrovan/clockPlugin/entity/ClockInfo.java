/*
 * Holds the parsed clock-in info response: clockFlag and msg say whether and why the user may
 * clock in, the three time and status fields give today's state, and coordinate lists the allowed
 * positions, each a centre plus a range kept as text.
 */
package com.alrovan.clockPlugin.entity;

import java.util.List;

/**
 * 打卡信息 (webController/getPunchclockInfo): whether the user may clock in, the server's message,
 * today's clock state and the configured positions.
 */
public class ClockInfo {
    /**
     * No constructor or setter fills clockFlag, msg or coordinate, so they come only from
     * deserialization and stay null when the response leaves a key out.
     */
    private String clockFlag;
    private String msg;
    private String clockTime;
    private String clockStatus;
    private String ruleTime;
    private List<CoordinateBean> coordinate;

    public String getClockFlag() {
        return clockFlag;
    }

    public String getMsg() {
        return msg;
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public String getClockStatus() {
        return clockStatus;
    }

    public void setClockStatus(String clockStatus) {
        this.clockStatus = clockStatus;
    }

    public String getRuleTime() {
        return ruleTime;
    }

    public void setRuleTime(String ruleTime) {
        this.ruleTime = ruleTime;
    }

    public List<CoordinateBean> getCoordinate() {
        return coordinate;
    }

    /**
     * 打卡地点: its centre and its range in metres.
     */
    public static class CoordinateBean {
        private String latitude;
        private String longitude;
        private String range;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getRange() {
            return range;
        }
    }
}
