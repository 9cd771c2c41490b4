/*
 * Takes a configuration JSON for the client it was built with. It stores the raw text globally,
 * passes it to the float manager when allowed, and parses the subscribeRegionList array into the
 * client's supportedRegions. The error override only logs the message under the client's tag.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.util.ActivityUtils;
import com.xiaomi.billingclient.BillingCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置数据加载回调
 */
public final class ConfigLoadCallback extends BillingCallback {

    public final BaseBillingClient client;

    public ConfigLoadCallback(BaseBillingClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(String json) {
        Log.d(client.tag, "loadConfig\uff1aoriginalJson = " + json);
        // keep the raw configuration json
        ConfigHolder.config.originalJson = json;
        // init float view config
        if (client.platformVersion >= 113 && client.activityRef != null) {
            FloatManagerHolder.manager.attachToActivity(client.activityRef, json);
        }
        // 解析支持订阅的地区列表
        List regions;
        // Empty input yields an immutable empty list, so nothing may later add to supportedRegions
        // in that case.
        if (ActivityUtils.isEmpty(json)) {
            regions = Collections.emptyList();
        } else {
            List<String> regionList = new ArrayList<>();
            try {
                // A missing or non-array subscribeRegionList gives an empty but mutable list, not
                // an error.
                JSONArray array = new JSONObject(json).optJSONArray("subscribeRegionList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        regionList.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                Log.d("h", "parseSupportSubscribeRegionList fail \uff1a " + e.getMessage());
            }
            regions = regionList;
        }
        client.supportedRegions = regions;
    }

    @Override
    public final void onFailure(int code, String message) {
        Log.d(client.tag, message);
    }
}
