/*
 * Read side of the reply: message has no getter, so only code and data reach callers here.
 */
package com.fenvotor.game.sdklibrary.entity.response;

/**
 * The server's answer to a leaderboard request.
 */
public class GetStandardLeaderboardResponse {

    private int code;
    private String message;
    private GetStandardLeaderboardData data;

    public int getCode() {
        return code;
    }

    public GetStandardLeaderboardData getData() {
        return data;
    }
}
