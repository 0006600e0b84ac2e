package com.alrovan.clockPlugin.entity;

/**
 * The clock-in user as the plugin's jump action hands it over: login, password, the system the
 * clock-in is bound to, the clock server's address and its X-SERVICE-KEY header.
 */
public class User {
    private String name;
    private String pass;
    private String serviceName;
    private String baseUrl;
    private String header;

    public User(String name, String pass, String serviceName, String baseUrl, String header) {
        this.name = name;
        this.pass = pass;
        this.serviceName = serviceName;
        this.baseUrl = baseUrl;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getHeader() {
        return header;
    }
}
