/*
 * Query body holding a player id and an app id; appId has no getter, so only reflective
 * serialization reads it.
 */
package com.fenvotor.game.sdklibrary.entity.request;

/**
 * A player's leaderboard settlement records.
 */
public class GetLeaderboardSettlementRecordsRequest {

    private String playerId;
    private String appId;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
