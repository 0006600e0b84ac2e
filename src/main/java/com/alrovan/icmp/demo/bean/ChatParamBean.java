/*
 * Carries one chat's two sides and the peer's server chatId between screens, either as JSON
 * through Gson in the "bean" extra or as a Serializable extra; ChatActivity rebuilds it with the
 * current user on the from side before sending it to the peer.
 */
package com.alrovan.icmp.demo.bean;

import java.io.Serializable;

/**
 * Holds one chat's two participants plus its chatId. The field names match the JSON keys
 * written into the "bean" extra.
 */
public class ChatParamBean implements Serializable {
    /**
     * Fields are package-private and their names are the JSON keys Gson reads and writes, so
     * renaming one changes the format.
     */
    String from_user_id;    //from_uid
    String from_username;
    String from_headportrait;
    String to_user_id;  //to_uid
    String to_username;
    String to_headportrait;

    /**
     * Server id of the peer or group, used as the push target and group id, while to_user_id is
     * the conversation id.
     */
    String chatId;

    /**
     * Gson can fill an instance through this no-argument constructor when parsing the extra.
     */
    public ChatParamBean() {
    }

    public ChatParamBean(String from_user_id, String from_username, String from_headportrait, String to_user_id, String to_username, String to_headportrait, String chatId) {
        this.from_user_id = from_user_id;
        this.from_username = from_username;
        this.from_headportrait = from_headportrait;
        this.to_user_id = to_user_id;
        this.to_username = to_username;
        this.to_headportrait = to_headportrait;
        this.chatId = chatId;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getFrom_headportrait() {
        return from_headportrait;
    }

    public void setFrom_headportrait(String from_headportrait) {
        this.from_headportrait = from_headportrait;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getTo_username() {
        return to_username;
    }

    public void setTo_username(String to_username) {
        this.to_username = to_username;
    }

    public String getTo_headportrait() {
        return to_headportrait;
    }

    public void setTo_headportrait(String to_headportrait) {
        this.to_headportrait = to_headportrait;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
