/*
 * Three values; other covers every maker not listed.
 */
package com.alrovan.mobile.basepush;

/**
 * 手机厂商类型
 */
public enum AndroidPhoneType {
    xiaomi, huawei, other
}
