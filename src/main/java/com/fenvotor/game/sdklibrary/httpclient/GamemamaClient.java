/*
 * Client for a game back end that saves and looks up players, links them to and unlinks them from
 * third-party accounts, deletes them, and reads leaderboards, events, settlement records and
 * server time. Calls check their inputs, build a relative path (most include appCode) and a params
 * map, and hand them to the static HttpUtils helpers, which the constructor configures. Reads go
 * through HttpUtils.get; writes go through HttpUtils.postJson with a Gson-serialized body, a
 * timestamp in seconds and a fresh UUID nonce. Replies are parsed as a JSON envelope of code,
 * message and data, and a server or parsing failure surfaces as a GamemamaException.
 */
package com.fenvotor.game.sdklibrary.httpclient;

import com.fenvotor.game.sdklibrary.entity.GameActivityRecord;
import com.fenvotor.game.sdklibrary.entity.GamePlayer;
import com.fenvotor.game.sdklibrary.entity.GameSettlementRecord;
import com.fenvotor.game.sdklibrary.entity.request.ConfirmLeaderboardSettlementRecordsRequest;
import com.fenvotor.game.sdklibrary.entity.request.GetLeaderboardSettlementRecordsRequest;
import com.fenvotor.game.sdklibrary.entity.request.GetStandardLeaderboardRequest;
import com.fenvotor.game.sdklibrary.entity.response.GetStandardLeaderboardResponse;
import com.fenvotor.game.sdklibrary.excption.GamemamaException;
import com.fenvotor.game.sdklibrary.util.HttpUtils;
import com.fenvotor.game.sdklibrary.util.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamemamaClient {
    private static String TAG = "GamemamaClient";
    private final String appCode;
    private final String baseUrl;
    private final String appSecretKey;
    /**
     * One Gson instance serves every method, both to serialize request bodies and to map reply
     * data into entity classes.
     */
    private final Gson gson = new Gson();

    public GamemamaClient(String appCode, String baseUrl, String appSecretKey) {
        this.appCode = appCode;
        this.baseUrl = baseUrl;
        this.appSecretKey = appSecretKey;
        // The methods below pass HttpUtils only a relative path, params and body, so the app code,
        // secret key and base URL given here reach requests only through this call.
        HttpUtils.initConfig(appCode, appSecretKey, baseUrl);
    }

    /**
     * 刷新数据库中的用户状态
     *
     * @param userId 用户id
     */
    public GamePlayer savePlayer(String userId, GamePlayer gamePlayer) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("uid is null");
        }
        // The body is the whole GamePlayer as Gson serializes it; a null gamePlayer becomes the
        // JSON text null.
        String bodyJson = gson.toJson(gamePlayer);
        String url = "/api/" + appCode + "/player/save";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        // Seconds, not milliseconds: 5999 ms divides down to 5. Each POST in this class sends such
        // a timestamp together with a new random UUID nonce.
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString();
        LogUtils.i(TAG, "savePlayer timestamp='" + timestamp + "'");
        LogUtils.i(TAG, "savePlayer nonce='" + nonce + "'");
        // Fallbacks for the error throw below, kept when an error reply lacks a code or a message
        // key.
        int errCode = -1;
        String message = "savePlayer error, message=user defined response err.";
        try {
            // Any exception from the request or from parsing its reply lands in the catch below,
            // which throws a GamemamaException built from text alone, without a server code.
            String response = HttpUtils.postJson(url, params, bodyJson, timestamp, nonce);
            LogUtils.i(TAG, "savePlayer response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            // Success needs all three: a code whose text is "0" (so both numeric 0 and string "0"
            // pass), a message equal to success in any case, and a data key. For
            // {"code":0,"message":"Success","data":{...}} this branch returns;
            // {"code":0,"message":"ok","data":{...}} falls through and throws with code 0 and
            // message ok.
            if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                    && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")
                    && responseJson.has("data")) {
                String dataStr = responseJson.get("data").toString();
                LogUtils.i(TAG, "savePlayer dataStr='" + dataStr + "'");
                // The data value is turned back into JSON text and mapped by Gson; a data key
                // holding JSON null yields the text null, and Gson maps that to a null player.
                return gson.fromJson(dataStr, GamePlayer.class);
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "savePlayer responseJson has code");
                    // getInt accepts numbers and numeric strings; a code such as "E1" makes it
                    // throw, so the catch wraps the failure and the server's code and message are
                    // not reported.
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "savePlayer responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The wrapped exception carries only this text, so callers cannot tell a transport or
            // parse failure apart by code from the -1 default.
            throw new GamemamaException("savePlayer error,message=" + e.getMessage());
        }
        // thrown outside the try so the server's error code is not re-wrapped
        throw new GamemamaException(message, errCode);
    }

    /**
     * 通过第三方sdk平台用户Id查询用户信息
     *
     * @param provider    平台标识
     * @param openId 第三方sdk用户openId
     * @return 第三方平台用户信息
     */
    public GamePlayer getByOpenId(String provider, String openId) {
        if (provider == null || provider.isEmpty()) {
            throw new IllegalArgumentException("provider is null");
        }
        if (openId == null || openId.isEmpty()) {
            throw new IllegalArgumentException("openId is null");
        }
        // provider and openId travel only as params next to appCode; the path holds just appCode.
        String url = "/api/" + appCode + "/player/getByOpenId";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("provider", provider);
        params.put("openId", openId);
        int errCode = -1;
        String message = "getByOpenId error, message=user defined response err.";
        try {
            // GET calls send no timestamp or nonce; only the postJson calls take them.
            String response = HttpUtils.get(url, params);
            LogUtils.i(TAG, "getByOpenId response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            // Unlike the POST methods, success here depends only on a data value that is not
            // JSON null. An error response that still has such a data field is returned as a
            // player; one with null data throws the server's code and message.
            if (!responseJson.isNull("data")) {
                String dataStr = responseJson.get("data").toString();
                LogUtils.i(TAG, "getByOpenId dataStr='" + dataStr + "'");
                return gson.fromJson(dataStr, GamePlayer.class);
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "getByOpenId responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "getByOpenId responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("getByOpenId error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 通过用户id查询用户库中的信息
     *
     * @param userId 用户id
     * @return 用户信息
     */
    public GamePlayer getById(String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is null");
        }
        // userId is placed both in the path and in the params map, so the server receives it
        // twice.
        String url = "/api/" + appCode + "/player/getById/" + userId;
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("userId", userId);
        int errCode = -1;
        String message = "getById error, message=user defined response err.";
        try {
            String response = HttpUtils.get(url, params);
            LogUtils.i(TAG, "getById response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            // As in getByOpenId, only a data value that is not JSON null decides success, and the
            // code is not checked.
            if (!responseJson.isNull("data")) {
                String dataStr = responseJson.get("data").toString();
                LogUtils.i(TAG, "getById dataStr='" + dataStr + "'");
                return gson.fromJson(dataStr, GamePlayer.class);
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "getById responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "getById responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("getById error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 查询对应排行榜榜单
     *
     * @param request 查询游戏标准榜单请求
     * @return 游戏标准榜单
     */
    public GetStandardLeaderboardResponse getStandardLeaderboard(GetStandardLeaderboardRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        String url = "/api/" + appCode + "/standardLeaderboard/getRecords";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        // page and pageSize become decimal text, so page 2 with pageSize 20 sends "2" and "20";
        // leaderboardCode and location are passed as given.
        params.put("page", String.valueOf(request.getPage()));
        params.put("pageSize", String.valueOf(request.getPageSize()));
        params.put("leaderboardCode", request.getLeaderboardCode());
        params.put("location", request.getLocation());
        int errCode = -1;
        String message = "getStandardLeaderboard error, message=user defined response err.";
        try {
            String response = HttpUtils.get(url, params);
            JSONObject responseJson = new JSONObject(response);
            // Unlike the player calls, success here does not require a data key.
            if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                    && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")
            ) {
                // The whole reply text, not just its data, is mapped into the response type, so
                // that class mirrors the envelope. This reply is not logged.
                return gson.fromJson(response, GetStandardLeaderboardResponse.class);
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "getStandardLeaderboard responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "getStandardLeaderboard responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("getStandardLeaderboard error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 查询活动信息
     *
     * @return 活动信息
     */
    public List<GameActivityRecord> getActivityInfo() {
        LogUtils.i(TAG, "getActivityInfo");
        // Events are read for the app as a whole; appCode is the only param.
        String url = "/api/" + appCode + "/event";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        int errCode = -1;
        String message = "getActivityInfo error, message=user defined response err.";
        try {
            String response = HttpUtils.get(url, params);
            LogUtils.i(TAG, "getActivityInfo response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                    && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")
                    && responseJson.has("data")
            ) {
                // getJSONArray throws when data is not an array, including JSON null, and that
                // exception is wrapped by the catch below. An empty array returns an empty list.
                JSONArray dataList = responseJson.getJSONArray("data");
                LogUtils.i(TAG, "getActivityInfo dataList='" + dataList + "'");
                List<GameActivityRecord> result = new ArrayList<>();
                for (int i = 0; i < dataList.length(); i++) {
                    // Each element is read as a string and mapped on its own by Gson, so the list
                    // keeps the server's order.
                    String itemStr = dataList.getString(i);
                    LogUtils.i(TAG, "getActivityInfo itemStr='" + itemStr + "'");
                    GameActivityRecord gameActivityRecord = gson.fromJson(itemStr, GameActivityRecord.class);
                    result.add(gameActivityRecord);
                }
                return result;
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "getActivityInfo responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "getActivityInfo responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("getActivityInfo error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 获取快游平台时间
     *
     * @return 快游平台时间（毫秒级timestamp）
     */
    public long getServerTime() {
        LogUtils.i(TAG, "getServerTime");
        // This path holds no appCode and the params map stays empty, unlike every other call here.
        String url = "/api/system/time";
        Map<String, String> params = new HashMap<>();
        int errCode = -1;
        String message = "getServerTime error, message=user defined response err.";
        try {
            String response = HttpUtils.get(url, params);
            LogUtils.i(TAG, "getServerTime response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            // Success depends only on this key; code and message are read only when it is absent,
            // so a reply holding both this key and an error code still returns the time.
            if (responseJson.has("unixTimeMilliseconds")) {
                long timestamp = responseJson.getLong("unixTimeMilliseconds");
                LogUtils.i(TAG, "getServerTime timestamp='" + timestamp + "'");
                // Per the method's doc this is milliseconds, while the POST calls send seconds, so
                // divide by 1000 before comparing the two; 5999 here matches a sent timestamp of
                // 5.
                return timestamp;
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "getServerTime responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "getServerTime responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("getServerTime error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 通过userId绑定玩家。
     *
     * @param userId         游戏角色id
     * @param provider       第三方SDK平台标识，快游平台分配
     * @param providerUserId 第三方SDK平台分配的用户id
     * @return 游戏角色
     */
    public GamePlayer bindThirdSdkAccount(String userId, String provider, String providerUserId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is null");
        }
        if (provider == null || provider.isEmpty()) {
            throw new IllegalArgumentException("provider is null");
        }
        if (providerUserId == null || providerUserId.isEmpty()) {
            throw new IllegalArgumentException("providerUserId is null");
        }
        String url = "/api/" + appCode + "/player/linkAccount";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        // A map is used so Gson emits a flat object with the three string keys; a HashMap gives
        // them in no fixed order.
        Map<String, String> body = new HashMap<>();
        body.put("userId", userId);
        body.put("provider", provider);
        body.put("providerUserId", providerUserId);
        String bodyJson = gson.toJson(body);
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString();
        LogUtils.i(TAG, "bindThirdSdkAccount timestamp='" + timestamp + "'");
        LogUtils.i(TAG, "bindThirdSdkAccount nonce='" + nonce + "'");
        int errCode = -1;
        String message = "bindThirdSdkAccount error, message=user defined response err.";
        try {
            // The reply must pass the same code, message and data test as savePlayer, and its data
            // is mapped to the linked GamePlayer.
            String response = HttpUtils.postJson(url, params, bodyJson, timestamp, nonce);
            LogUtils.i(TAG, "bindThirdSdkAccount response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                    && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")
                    && responseJson.has("data")) {
                String dataStr = responseJson.get("data").toString();
                LogUtils.i(TAG, "bindThirdSdkAccount dataStr='" + dataStr + "'");
                return gson.fromJson(dataStr, GamePlayer.class);
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "bindThirdSdkAccount responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "bindThirdSdkAccount responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("bindThirdSdkAccount error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 通过userId取消绑定玩家。
     *
     * @param userId    游戏角色id
     * @param provider  第三方SDK平台标识，快游平台分配
     * @return 游戏角色
     */
    public GamePlayer unbindThirdSdkAccount(String userId, String provider) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is null");
        }
        if (provider == null || provider.isEmpty()) {
            throw new IllegalArgumentException("provider is null");
        }
        String url = "/api/" + appCode + "/player/unlinkAccount";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        // Only userId and provider identify the link to remove; no provider user id is sent.
        Map<String, String> body = new HashMap<>();
        body.put("userId", userId);
        body.put("provider", provider);
        String bodyJson = gson.toJson(body);
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString();
        LogUtils.i(TAG, "unbindThirdSdkAccount timestamp='" + timestamp + "'");
        LogUtils.i(TAG, "unbindThirdSdkAccount nonce='" + nonce + "'");
        int errCode = -1;
        String message = "unbindThirdSdkAccount error, message=user defined response err.";
        try {
            String response = HttpUtils.postJson(url, params, bodyJson, timestamp, nonce);
            LogUtils.i(TAG, "unbindThirdSdkAccount response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                    && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")
                    && responseJson.has("data")) {
                String dataStr = responseJson.get("data").toString();
                LogUtils.i(TAG, "unbindThirdSdkAccount dataStr='" + dataStr + "'");
                // On success the player as returned after unlinking is mapped from data, which may
                // be null if data holds JSON null.
                return gson.fromJson(dataStr, GamePlayer.class);
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "unbindThirdSdkAccount responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "unbindThirdSdkAccount responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("unbindThirdSdkAccount error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 通过userId删除用户数据，快游平台将删除该用户的所有数据，包括排行榜分数等。请谨慎调用。
     *
     * @param userId 游戏角色id
     * @return 是否删除成功
     */
    public boolean deleteById(String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is null");
        }
        String url = "/api/" + appCode + "/player/deleteById/" + userId;
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("userId", userId);
        // An empty map serializes to {}, so this POST sends an empty JSON object; userId goes only
        // in the path and params.
        Map<String, String> body = new HashMap<>();
        String bodyJson = gson.toJson(body);
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString();
        LogUtils.i(TAG, "deleteById timestamp='" + timestamp + "'");
        LogUtils.i(TAG, "deleteById nonce='" + nonce + "'");
        int errCode = -1;
        String message = "deleteById error, message=user defined response err.";
        try {
            String response = HttpUtils.postJson(url, params, bodyJson, timestamp, nonce);
            LogUtils.i(TAG, "deleteById response='" + response + "'");
            JSONObject responseJson = new JSONObject(response);
            // No data key is needed here. The method returns true or throws, and never returns
            // false.
            if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                    && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")) {
                return true;
            } else {
                if (responseJson.has("code")) {
                    LogUtils.i(TAG, "deleteById responseJson has code");
                    errCode = responseJson.getInt("code");
                    LogUtils.i(TAG, "deleteById responseJson has code errCode=" + errCode);
                }

                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("deleteById error,message=" + e.getMessage());
        }
        throw new GamemamaException(message, errCode);
    }

    /**
     * 查询玩家的排行榜结算记录
     *
     * @return 结算记录
     */
    public List<GameSettlementRecord> getLeaderboardSettlementRecords(GetLeaderboardSettlementRecordsRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        String url = "/api/" + appCode + "/leaderboardSettlement/getRecords";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        // playerId is the only filter sent beside appCode; a null playerId is put into the map as
        // is.
        params.put("playerId", request.getPlayerId());
        try {
            String response = HttpUtils.get(url, params);
            LogUtils.i(TAG, "getLeaderboardSettlementRecords response='" + response + "'");
            // Envelope checks and record mapping are shared with
            // confirmLeaderboardSettlementRecords through settlementRecords.
            return settlementRecords("getLeaderboardSettlementRecords", response);
        } catch (GamemamaException e) {
            // A GamemamaException from settlementRecords already holds the server's code and
            // message; rethrowing it here keeps it from reaching the general catch, which would
            // replace it with text only.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("getLeaderboardSettlementRecords error,message=" + e.getMessage());
        }
    }

    /**
     * 领取排行榜结算奖励
     *
     * @return 领取后的结算记录
     */
    public List<GameSettlementRecord> confirmLeaderboardSettlementRecords(ConfirmLeaderboardSettlementRecordsRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        String url = "/api/" + appCode + "/leaderboardSettlement/confirm";
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        // Same seconds timestamp and random nonce as the other POSTs, but neither is logged here.
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString();
        try {
            // The whole request object becomes the body, so its Gson field names are what the
            // server receives.
            String response = HttpUtils.postJson(url, params, gson.toJson(request), timestamp, nonce);
            LogUtils.i(TAG, "confirmLeaderboardSettlementRecords response='" + response + "'");
            return settlementRecords("confirmLeaderboardSettlementRecords", response);
        } catch (GamemamaException e) {
            // Passed through unchanged for the same reason as in getLeaderboardSettlementRecords.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GamemamaException("confirmLeaderboardSettlementRecords error,message=" + e.getMessage());
        }
    }

    /**
     * The records in data when the response is code "0" with message "success"; else the
     * server's code and message as a GamemamaException.
     */
    private List<GameSettlementRecord> settlementRecords(String method, String response) throws Exception {
        // Parse errors are not caught here; declaring throws Exception leaves them to the caller's
        // general catch, which wraps them with the caller's name.
        JSONObject responseJson = new JSONObject(response);
        if (responseJson.has("code") && responseJson.get("code").toString().equals("0")
                && responseJson.has("message") && responseJson.get("message").toString().toLowerCase().equals("success")
                && responseJson.has("data")) {
            JSONArray dataList = responseJson.getJSONArray("data");
            List<GameSettlementRecord> result = new ArrayList<>();
            for (int i = 0; i < dataList.length(); i++) {
                // Each element is read as a string and mapped separately; an empty data array
                // returns an empty list.
                result.add(gson.fromJson(dataList.getString(i), GameSettlementRecord.class));
            }
            return result;
        }
        // Same fallbacks as the other methods, built from the caller's name. With method
        // getLeaderboardSettlementRecords and reply {"code":1001}, this throws code 1001 with
        // message "getLeaderboardSettlementRecords error, message=user defined response err.".
        int errCode = responseJson.has("code") ? responseJson.getInt("code") : -1;
        String message = responseJson.has("message") ? responseJson.getString("message")
                : method + " error, message=user defined response err.";
        throw new GamemamaException(message, errCode);
    }
}
