package com.fenvotor.game.sdklibrary.entity;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * An activity (event) on the game server: its settings as {key, value} pairs and, when
 * hasEffectiveTime, the time it runs (milliseconds from the server).
 */
public class GameActivityRecord {

    private List<Map<String, Object>> metadata;
    private boolean hasEffectiveTime;
    private long effectiveStartTime;
    private long effectiveEndTime;

    public List<Map<String, Object>> getMetadata() {
        return metadata;
    }

    public boolean getHasEffectiveTime() {
        return hasEffectiveTime;
    }

    public long getEffectiveStartTime() {
        return effectiveStartTime;
    }

    public void setEffectiveStartTime(long effectiveStartTime) {
        this.effectiveStartTime = effectiveStartTime;
    }

    public long getEffectiveEndTime() {
        return effectiveEndTime;
    }

    public void setEffectiveEndTime(long effectiveEndTime) {
        this.effectiveEndTime = effectiveEndTime;
    }

    public String getJsonString() {
        return new Gson().toJson(this);
    }
}
