package com.fenvotor.game.sdklibrary.entity.response;

import java.util.List;
import java.util.Map;

/**
 * A leaderboard page: its code and its records ({userId, username, score, ...}).
 */
public class GetStandardLeaderboardData {

    private String leaderboardCode;
    private List<Map<String, Object>> records;

    public String getLeaderboardCode() {
        return leaderboardCode;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }
}
