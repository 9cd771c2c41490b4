package com.fenvotor.game.sdklibrary.entity;

/**
 * A player's result when a leaderboard is settled, and whether its reward was claimed (gotIt).
 */
public class GameSettlementRecord {

    private Boolean gotIt;
    private String leaderboardCode;
    private String settlementTag;
    private int settlementInterval;
    private int rankingInLeaderboard;

    public Boolean getGotIt() {
        return gotIt;
    }

    public String getLeaderboardCode() {
        return leaderboardCode;
    }

    public String getSettlementTag() {
        return settlementTag;
    }

    public int getSettlementInterval() {
        return settlementInterval;
    }

    public int getRankingInLeaderboard() {
        return rankingInLeaderboard;
    }
}
