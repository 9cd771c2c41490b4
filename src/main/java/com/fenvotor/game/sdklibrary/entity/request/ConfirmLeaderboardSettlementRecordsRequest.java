package com.fenvotor.game.sdklibrary.entity.request;

import java.util.Set;

/**
 * Claims the rewards of the given settlement records (sent as the JSON body).
 */
public class ConfirmLeaderboardSettlementRecordsRequest {

    private String appId;
    private Set<String> recordIds;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRecordIds(Set<String> recordIds) {
        this.recordIds = recordIds;
    }
}
