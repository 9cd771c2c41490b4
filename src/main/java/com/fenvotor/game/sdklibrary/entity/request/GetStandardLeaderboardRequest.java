/*
 * Describes one leaderboard page to fetch; each setter stores its value unchecked, so nulls, zero
 * or negative page numbers pass through as given.
 */
package com.fenvotor.game.sdklibrary.entity.request;

/**
 * One page of a standard leaderboard, for a location.
 */
public class GetStandardLeaderboardRequest {

    /**
     * Only written here: appCode has no getter, so nothing in the shown code reads it back.
     */
    private String appCode;
    /**
     * Page and pageSize default to 0 when never set.
     */
    private int page;
    private int pageSize;
    private String leaderboardCode;
    private String location;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getLeaderboardCode() {
        return leaderboardCode;
    }

    public void setLeaderboardCode(String leaderboardCode) {
        this.leaderboardCode = leaderboardCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
