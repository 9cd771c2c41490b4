/*
 * Holds one PAGRequest and a list of slot id strings; the constructor stores both references as
 * passed, with no checks or copies, and the two getters return them unchanged.
 */
package com.bytedance.sdk.openadsdk.api;

import java.util.List;

/**
 * 预加载请求参数
 */

public class PAGMPreloadRequestInfo {
    private PAGRequest pagRequest;
    private List<String> slotIds;

    public PAGMPreloadRequestInfo(PAGRequest pagRequest, List<String> slotIds) {
        this.pagRequest = pagRequest;
        this.slotIds = slotIds;
    }

    public PAGRequest getPagRequest() {
        return pagRequest;
    }

    public List<String> getSlotIds() {
        return slotIds;
    }
}
