package com.alrovan.clockPlugin.entity;

/**
 * 打卡判断 (webController/judgeClockTime): status 1 clock now, 2 late, 3 early; the time it was judged.
 */
public class IsClock {
    private String status;
    private String clockTime;

    public String getStatus() {
        return status;
    }

    public String getClockTime() {
        return clockTime;
    }
}
