package com.alrovan.icmp.demo.bean;

/**
 * Event that closes every screen based on BaseActivity.
 */
public class EventBusClose {
}
