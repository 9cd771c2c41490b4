package com.iap.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the "cashier_process" event, which tells the store how far a payment got.
 */
public abstract class EventUtils {

    public static JSONObject buildEvent(int step) {
        JSONObject params = new JSONObject();
        try {
            params.put("event_name", "cashier_process");
            params.put("process_step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
