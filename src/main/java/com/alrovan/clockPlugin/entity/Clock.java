package com.alrovan.clockPlugin.entity;

/**
 * 打卡结果 (webController/subPunchclock): the recorded time, the new clock status and its rule time.
 */
public class Clock {
    private String clockTime;
    private String clockStatus;
    private String ruleTime;

    public String getClockTime() {
        return clockTime;
    }

    public String getClockStatus() {
        return clockStatus;
    }

    public String getRuleTime() {
        return ruleTime;
    }
}
