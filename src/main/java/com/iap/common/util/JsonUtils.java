package com.iap.common.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * JSON helpers of the popup frequency records.
 */
public abstract class JsonUtils {

    /**
     * @return the strings of a JSON array text; empty when the text is no array
     */
    public static ArrayList<String> toStringList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
