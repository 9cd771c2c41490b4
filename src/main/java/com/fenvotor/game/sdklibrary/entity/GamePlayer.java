/*
 * Holds one player's fields for the server client with no logic of its own: every method only
 * reads or stores one field. The accessors are uneven, so userId can only be read, while uuid,
 * devices, timezone, language and version can only be written; any field never set stays null.
 */
package com.fenvotor.game.sdklibrary.entity;

import java.util.List;
import java.util.Map;

/**
 * A player record on the game server (JSON through Gson).
 */
public class GamePlayer {

    /**
     * Has no setter, so in the shown code only a reflective reader such as Gson can give it a
     * value.
     */
    private String userId;
    private String requestId;
    private String uuid;
    private String userName;
    private String avatarData;
    private String devices;
    private String timezone;
    private String language;
    private String location;
    private String version;
    /**
     * Each map is one account's string pairs; nothing here checks its keys.
     */
    private List<Map<String, String>> accounts;
    private Map<String, String> metadata;

    public String getUserId() {
        return userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarData() {
        return avatarData;
    }

    public void setAvatarData(String avatarData) {
        this.avatarData = avatarData;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Map<String, String>> getAccounts() {
        return accounts;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this record.
     */
    public void setAccounts(List<Map<String, String>> accounts) {
        this.accounts = accounts;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
