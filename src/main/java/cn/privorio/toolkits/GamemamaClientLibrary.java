/*
 * Connects a Cocos2d-x game to a remote player, activity and leaderboard service. The static
 * fields hold one shared state for the whole process: the activity, a two-thread pool, the client,
 * the loaded player, the stored player id and a persistent request id. init must run first, and
 * initData next, because it builds the client and loads the player. Most server entry points first
 * pass checkInvalid, then queue the blocking client call on the pool, and then post a native
 * success or failure callback through runOnGLThread so native code only hears back on the GL
 * thread. Exceptions are caught and turned into failure callbacks instead of reaching the caller.
 */
package cn.privorio.toolkits;

import android.os.Build;

import com.cocos2dx.cpp.AppActivity;
import com.fenvotor.game.sdklibrary.entity.GameActivityRecord;
import com.fenvotor.game.sdklibrary.entity.GamePlayer;
import com.fenvotor.game.sdklibrary.entity.GameSettlementRecord;
import com.fenvotor.game.sdklibrary.entity.request.ConfirmLeaderboardSettlementRecordsRequest;
import com.fenvotor.game.sdklibrary.entity.request.GetLeaderboardSettlementRecordsRequest;
import com.fenvotor.game.sdklibrary.entity.request.GetStandardLeaderboardRequest;
import com.fenvotor.game.sdklibrary.entity.response.GetStandardLeaderboardData;
import com.fenvotor.game.sdklibrary.entity.response.GetStandardLeaderboardResponse;
import com.fenvotor.game.sdklibrary.excption.GamemamaException;
import com.fenvotor.game.sdklibrary.httpclient.GamemamaClient;
import com.fenvotor.game.sdklibrary.login.LoginLibrary;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every caller shares one player, one client and one pool. Fields are
 * written from pool threads and from the GL thread, so a change to one method's handling of a
 * field affects every other method that reads it.
 */
public class GamemamaClientLibrary {
    private static final String TAG = "Hello-GameMaMa";

    /**
     * The string "0" means no server player is known. initData, checkInvalid and
     * saveGameMamaPlayerInfo choose their path by comparing against it, so the sentinel must stay
     * in step across all of them.
     */
    private static String mGameMamaPlayerID = "0";
    /**
     * Created in init with two threads, so at most two queued server calls run at once and their
     * callbacks can arrive in any order.
     */
    private static ExecutorService mExecutorService;
    /**
     * Stays null until initData runs; checkInvalid refuses every request while it is null.
     */
    private static GamemamaClient mGamemamaClient;
    /**
     * The last player object returned by the server or built locally. It is replaced by initData,
     * saveGameMamaPlayerInfo, loginServer and logoutServer, and getJsonStrByServerData reads it.
     */
    private static GamePlayer mGamePlayer;
    /**
     * Created on the first getLeaderboardSettlementRecords call and reused by every later one; its
     * player and app ids are overwritten on each call.
     */
    private static GetLeaderboardSettlementRecordsRequest mGetLeaderboardSettlementRecordsRequest;

    /**
     * Set by initRequestId from local storage, so it stays the same across app restarts until that
     * stored value is removed.
     */
    private static String mRequestId;
    /**
     * Storage key passed to FunctionLibrary for reading and writing mRequestId.
     */
    private static String mRequestIdSaveKey = "gamemama_request_id";

    /**
     * Passed to the client constructor and set as the app id or app code on each request object
     * built below.
     */
    public static final String APP_CODE = "YOUR_APP_CODE";
    public static final String API_BASE_URL = "https://gamemama-api.example";
    /**
     * Passed together with APP_CODE when initData builds the client.
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String API_BASE_URL_TEST = "https://gamemama-api-test.example";
    public static final String APP_SECRET_TEST = "YOUR_APP_SECRET_TEST";

    /**
     * Set only by init. Every callback is posted through it, and checkInvalid refuses all work
     * while it is null.
     */
    static AppActivity mActivity;

    /**
     * Must run before any method that queues work, because mExecutorService is created here and it
     * is null until then. Each call creates a new pool and assigns it to the shared field.
     */
    public static void init(AppActivity activity) {
        FenvoTorLog.e(TAG, "init");
        mActivity = activity;
        mExecutorService = Executors.newFixedThreadPool(2);

        // Loads or creates the request id now, so that initData and saveGameMamaPlayerInfo can
        // attach it to a player.
        initRequestId();
    }


    /**
     * Groups records by their "username" value and logs the userId and score of every group that
     * has more than one record. It returns nothing and changes nothing. For example, records for
     * a, a and b log both "a" entries and end with hasDuplicate=true.
     */
    private static void checkDuplicateLeaderboard(List<Map<String, Object>> recordsList) {
        Map<String, List<Map<String, Object>>> recordsByUserName = new HashMap<>();

        for (Map<String, Object> recordMap : recordsList) {
            String userName = "";
            // A record with no username key, or a null value, is grouped under the empty string,
            // so several such records are reported as duplicates of each other.
            if (recordMap.containsKey("username") && null != recordMap.get("username")) {
                userName = recordMap.get("username").toString();
            }

            // Creates the group list the first time a username is seen; later records with the
            // same name append to it.
            if (!recordsByUserName.containsKey(userName)) {
                recordsByUserName.put(userName, new ArrayList<Map<String, Object>>());
            }

            List<Map<String, Object>> userRecordsList = recordsByUserName.get(userName);
            userRecordsList.add(recordMap);
        }

        // Only used for the summary log line; a duplicate does not stop processing or change any
        // state.
        boolean hasDuplicate = false;
        for (String userName : recordsByUserName.keySet()) {
            List<Map<String, Object>> value = recordsByUserName.get(userName);
            if (value.size() > 1) {
                FenvoTorLog.e(TAG, "checkDuplicateLeaderboard username=" + userName);
                for (Map<String, Object> recordMap : value) {
                    FenvoTorLog.e(TAG, "checkDuplicateLeaderboard userId=" + recordMap.get("userId") + ", score=" + recordMap.get("score"));
                }
                hasDuplicate = true;
            }
        }

        FenvoTorLog.e(TAG, "checkDuplicateLeaderboard hasDuplicate=" + hasDuplicate);
    }


    /**
     * Reads the stored id with "" as the default. An empty result means nothing is saved yet, so a
     * random UUID is generated and saved right away, and later launches read the same value.
     */
    private static void initRequestId() {
        String requestIdValue = FunctionLibrary.getStringForKey(mRequestIdSaveKey, "");
        if (requestIdValue.equals("")) {
            requestIdValue = UUID.randomUUID().toString();
            FunctionLibrary.setStringForKey(mRequestIdSaveKey, requestIdValue);
        }
        mRequestId = requestIdValue;
        FenvoTorLog.e(TAG, "initRequestId mRequestId=" + mRequestId);
    }

    /*
    * create gamemama client instance, request player from server and save to GamePlayer object
    * @param playerId stored as the current player id; "0" means there is no player yet
    * */
    public static void initData(String playerId) {
        FenvoTorLog.d(TAG, "initData playerId=" + playerId);
        // Stored before any server call, so checkInvalid and later calls see this id even if the
        // fetch below fails.
        mGameMamaPlayerID = playerId;

        // A new client is built on every call, replacing the one used by requests already queued.
        // The setting "gamemama.baseUrl" points the client at another server; API_BASE_URL is the default.
        mGamemamaClient = new GamemamaClient(APP_CODE, System.getProperty("gamemama.baseUrl", API_BASE_URL), APP_SECRET);

        // With "0" there is no player to fetch, so the method reports onInitDataFail at once
        // instead of calling the server.
        if (!playerId.equals("0")) {
            mExecutorService.execute(new Runnable() {
                public void run() {
                    try {
                        // Reads the shared field when the task runs, not the parameter, so a
                        // second initData before this task starts changes which id is fetched.
                        mGamePlayer = mGamemamaClient.getById(mGameMamaPlayerID);
                        // A server record with no request id gets the locally stored one, so the
                        // next savePlayer sends it.
                        if (null == mGamePlayer.getRequestId() || mGamePlayer.getRequestId().isEmpty()) {
                            mGamePlayer.setRequestId(getRequestId());
                        }

                        // No callback is posted when init has not set the activity; the player is
                        // still stored.
                        if (null != mActivity) {
                            mActivity.runOnGLThread(new Runnable() {
                                public void run() {
                                    onInitDataSuccess();
                                }
                            });
                        }

                        FenvoTorLog.d(TAG, "initData mGamePlayer success! mGamePlayer='" + mGamePlayer + "'");
                    } catch (Exception all) {
                        all.printStackTrace();
                        if (all instanceof GamemamaException) {
                            GamemamaException ex = (GamemamaException) all;
                            int errCode = ex.getErrCode();

                            FenvoTorLog.e(TAG, "initData mGamePlayer gamemama FAIL! errCode=" + errCode + ", errMsg=" + ex.getMessage());
                            // 5: the player does not exist
                            if (5 == errCode) {
                                FenvoTorLog.e(TAG, "initData mGamePlayer FAIL! errCode=5, Player does not exit, reset PlayerId");
                                setStoredGameMamaPlayerID("0");
                            }
                        } else {
                            FenvoTorLog.e(TAG, "initData mGamePlayer other FAIL! err=" + all.getMessage());
                        }

                        // Posted for both service errors and other failures, after the optional id
                        // reset, so native code sees the reset id when it reacts.
                        if (null != mActivity) {
                            mActivity.runOnGLThread(new Runnable() {
                                public void run() {
                                    onInitDataFail();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // The "0" path also reports failure, so native code gets exactly one init callback
            // from each call when the activity is set.
            if (null != mActivity) {
                mActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        onInitDataFail();
                    }
                });
            }
        }
    }

    /**
     * Returns true only when every check passes. Each failure except a missing activity posts the
     * caller's failure runnable to the GL thread before returning false, so callers only log and
     * return. The activity check comes first because the others need it to post. With
     * isNeedPlayerRecord true, a loaded player and a non-"0" id are also required.
     */
    private static boolean checkInvalid(final Runnable runnable, boolean isNeedPlayerRecord) {
        if (null == mActivity) {
            FenvoTorLog.e(TAG, "checkInvalid FAIL! mActivity is null");
            return false;
        }
        if (null == mGamemamaClient) {
            FenvoTorLog.e(TAG, "checkInvalid FAIL! mGamemamaClient is null");
            // A null client means initData has not run yet.
            mActivity.runOnGLThread(runnable);
            return false;
        }
        if (isNeedPlayerRecord && null == mGamePlayer) {
            FenvoTorLog.e(TAG, "checkInvalid FAIL! mGamePlayer is null");
            mActivity.runOnGLThread(runnable);

            // A missing player with a real id starts initData again in the background. The caller
            // has already received its failure callback and must retry after onInitDataSuccess.
            if (!mGameMamaPlayerID.equals("0")) {
                FenvoTorLog.e(TAG, "checkInvalid FAIL! mGamePlayer is null, mGameMamaPlayerID not empty(0), try initData");
                initData(mGameMamaPlayerID);
            }
            return false;
        }
        // A player object can be loaded while the id is "0", for example after initData reset the
        // id on error code 5, so the id is checked separately.
        if (isNeedPlayerRecord && mGameMamaPlayerID.equals("0")) {
            FenvoTorLog.e(TAG, "checkInvalid FAIL! mGameMamaPlayerID is 0");
            mActivity.runOnGLThread(runnable);
            return false;
        }

        // A false result is treated as having no network, and the request is refused before
        // anything is queued.
        if (!LoginLibrary.getNetType()) {
            FenvoTorLog.e(TAG, "checkInvalid FAIL! no network");
            mActivity.runOnGLThread(runnable);
            return false;
        }

        return true;
    }

    /*
    * update gamePlayer record to server
    * @param playerInfo: player info in Json format for GameMaMa PlayerID
    * */
    @SuppressWarnings("unchecked")
    public static void saveGameMamaPlayerInfo(final String playerInfo) {
        // Runs checkInvalid without requiring a loaded player, because this method is also how a
        // new player is first created when the id is "0".
        Runnable runnable = new Runnable() {
            public void run() {
                onSavePlayerInfoFail();
            }
        };
        if (!checkInvalid(runnable, false)) {
            FenvoTorLog.e(TAG, "saveGameMamaPlayerInfo FAIL! checkInvalid fail");
            return;
        }
        // With a real id but no loaded player, it starts initData and returns without any save
        // callback; the caller hears onInitDataSuccess or onInitDataFail instead and has to call
        // again.
        if (null == mGamePlayer && !mGameMamaPlayerID.equals("0")) {
            FenvoTorLog.e(TAG, "saveGameMamaPlayerInfo FAIL! mGamePlayer is null, mGameMamaPlayerID not empty(0), try initData");
            initData(mGameMamaPlayerID);
            return;
        }

        mExecutorService.execute(new Runnable() {
            public void run() {
                // Checked again on the pool thread. With id "0" a fresh local player carrying the
                // stored request id is created. If the player is still null with a real id, the
                // first setter throws and the catch reports onSavePlayerInfoFail.
                if (null == mGamePlayer) {
                    FenvoTorLog.e(TAG, "saveGameMamaPlayerInfo mGamePlayer is null");
                    if (mGameMamaPlayerID.equals("0")) {
                        FenvoTorLog.e(TAG, "saveGameMamaPlayerInfo mGamePlayer is null, create new GamePlayer");
                        mGamePlayer = new GamePlayer();
                        mGamePlayer.setRequestId(getRequestId());
                    }
                }

                try {
                    // playerInfo must be a JSON object. Nested arrays and objects arrive as their
                    // JSON text, because parseJsonToMap turns every value into a string, and are
                    // parsed again below.
                    Map<String, String> playerInfoMap = parseJsonToMap(playerInfo);
                    // 1. update accounts
                    List<Map<String, String>> accountMapList = new ArrayList<Map<String, String>>();
                    String accountStr = playerInfoMap.get("accounts");
                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo accountsStr=" + accountStr);
                    // "accounts" is required: a missing key gives a null string, the constructor
                    // throws, and the catch reports failure. The value must be a JSON array of
                    // objects.
                    JSONArray accountArray = new JSONArray(accountStr);
                    for (int i = 0; i < accountArray.length(); i++) {
                        // Each account object is flattened to string values, for example
                        // {"uid":12} becomes {"uid":"12"}.
                        Map<String, String> accountMap = parseJsonToMap(accountArray.getJSONObject(i).toString());
                        accountMapList.add(accountMap);
                    }
                    mGamePlayer.setAccounts(accountMapList);

                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo accounts=" + accountMapList);

                    //  2. update player/uuid/username/avatar
                    String playerStr = playerInfoMap.get("player");
                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo payerStr='" + playerStr + "'");
                    // The "player" section is optional; without it the uuid, name and avatar
                    // already on the player are kept.
                    if (null != playerStr) {
                        Map<String, String> playerMap = parseJsonToMap(playerStr);

                        String uuid = playerMap.get("uuid");
                        // Only an empty string leaves the field unchanged. A missing key gives
                        // null, which is not equal to "", so null is passed to the setter.
                        if (!Objects.equals(uuid, "")) {
                            mGamePlayer.setUuid(uuid);
                        }
                        String userName = playerMap.get("userName");
                        if (!Objects.equals(userName, "")) {
                            mGamePlayer.setUserName(userName);
                        }
                        String avatar = playerMap.get("avatarData");
                        if (!Objects.equals(avatar, "")) {
                            mGamePlayer.setAvatarData(avatar);
                        }
                    }

                    // 3. update platform
                    String platform = Build.DEVICE.toLowerCase();
                    mGamePlayer.setDevices(platform);

                    // 4. update timezone
                    TimeZone tz = TimeZone.getDefault();
                    // The device's default zone id, for example "Asia/Shanghai", is stored as
                    // text.
                    String timezoneResult = tz.getID();
                    mGamePlayer.setTimezone(timezoneResult);

                    // 5. Update language
                    String language = Locale.getDefault().getLanguage();
                    mGamePlayer.setLanguage(language);
                    // 6. Update location
                    String location = Locale.getDefault().getCountry();
                    mGamePlayer.setLocation(location);
                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo playerStr=" + playerStr);

                    // 7. update properties
                    String propertiesStr = playerInfoMap.get("properties");
                    // Properties are optional. When present, the values become strings and are
                    // stored as a read-only map.
                    if (null != propertiesStr) {
                        Map<String, String> properties = parseJsonToMap(propertiesStr);
                        mGamePlayer.setMetadata(Collections.unmodifiableMap(properties));
                    }
                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo properties=" + propertiesStr);

                    // 8. update version
                    mGamePlayer.setVersion(FunctionLibrary.getCurVersionName());

                    // 9. savePlayer
                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo playerId=" + mGameMamaPlayerID + ", mGamePlayer=" + new Gson().toJson(mGamePlayer));
                    // With id "0" the server creates a player. The returned object replaces the
                    // local one and carries the user id the next step stores.
                    mGamePlayer = mGamemamaClient.savePlayer(mGameMamaPlayerID, mGamePlayer);
                    FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo savePlayer success, mGamePlayer=" + new Gson().toJson(mGamePlayer));

                    // Runs only after savePlayer succeeded. The Java id is stored first, so
                    // setGameMamaPlayerID hands native code the new server user id and not the old
                    // one.
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            setStoredGameMamaPlayerID(mGamePlayer.getUserId());
                            setGameMamaPlayerID(mGameMamaPlayerID);
                            onSavePlayerInfoSuccess();
                            FenvoTorLog.d(TAG, "saveGameMamaPlayerInfo all success");
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "saveGameMamaPlayerInfo all err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onSavePlayerInfoFail();
                        }
                    });
                }

            }
        });
    }

    /**
     * Flattens one level of a JSON object into a map of strings. getString coerces numbers,
     * booleans and nested values to text, so {"a":1,"b":{"c":2}} gives "1" and "{\"c\":2}". Key
     * order is not kept, and invalid JSON throws JSONException to the caller.
     */
    private static Map<String, String> parseJsonToMap(String json) throws JSONException {
        Map<String, String> result = new HashMap<>();
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            result.put(key, jsonObject.getString(key));
        }
        return result;
    }

    /*
    * get player by provider and openId; if that fails, bind the openId to the current player.
    * When the player found by openId differs from the current one, the current player record is deleted.
    * */
    public static void loginServer() {
        // Requires a loaded player and a real id, because binding a login needs the current
        // player's user id.
        Runnable runnable = new Runnable() {
            public void run() {
                onLoginServerFail();
            }
        };
        if (!checkInvalid(runnable, true)) {
            FenvoTorLog.e(TAG, "loginServer FAIL! checkInvalid fail");
            return;
        }

        // Both values are read on the calling thread before queueing, so the task uses the login
        // that was current at call time.
        String provider = LoginLibrary.getLoginProvider();
        String openId = LoginLibrary.getLoginUid();

        FenvoTorLog.d(TAG, "loginServer provider=" + provider);
        FenvoTorLog.d(TAG, "loginServer openId=" + openId);
        // An empty provider or uid cannot identify a login, so failure is reported without calling
        // the server.
        if (provider.equals("") || openId.equals("")) {
            FenvoTorLog.e(TAG, "loginServer FAIL! provider empty or openId empty");
            mActivity.runOnGLThread(runnable);
            return;
        }

        mExecutorService.execute(new Runnable() {
            public void run() {
                boolean accountBound = false;
                try {
                    // If the server already has a player for this login, it replaces the current
                    // one here and the bind branch is skipped.
                    mGamePlayer = mGamemamaClient.getByOpenId(provider, openId);
                    FenvoTorLog.d(TAG, "loginServer getByOpenId mGamePlayer=" + mGamePlayer);
                } catch (Exception getByOpenIdException) {
                    getByOpenIdException.printStackTrace();
                    FenvoTorLog.e(TAG, "loginServer getByOpenId err=" + getByOpenIdException.getMessage());
                    // Any lookup failure is taken to mean the login has no player yet. The failed
                    // call did not assign mGamePlayer, so it still holds the current player, and
                    // its user id receives the binding.
                    try {
                        String userId = mGamePlayer.getUserId();
                        mGamePlayer = mGamemamaClient.bindThirdSdkAccount(userId, provider, openId);
                        FenvoTorLog.d(TAG, "loginServer bindThirdSdkAccount mGamePlayer=" + mGamePlayer);
                        accountBound = true;
                    } catch (Exception bindException) {
                        bindException.printStackTrace();
                        FenvoTorLog.e(TAG, "loginServer bindThirdSdkAccount err=" + bindException.getMessage());
                        mActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                onLoginServerFail();
                            }
                        });
                        return;
                    }
                }

                try {
                    // after binding, the old player record is not deleted
                    if (!accountBound && !mGamePlayer.getUserId().equals(mGameMamaPlayerID)) {
                        try {
                            // If the delete throws, the method stops before storing the new id.
                            // mGamePlayer already holds the found player while mGameMamaPlayerID
                            // keeps the old id.
                            boolean result = mGamemamaClient.deleteById(mGameMamaPlayerID);
                            FenvoTorLog.d(TAG, "loginServer deleteById result=" + result);
                        } catch (Exception deleteException) {
                            deleteException.printStackTrace();
                            FenvoTorLog.e(TAG, "loginServer deleteById err=" + deleteException.getMessage());
                            mActivity.runOnGLThread(new Runnable() {
                                public void run() {
                                    onLoginServerFail();
                                }
                            });
                            return;
                        }
                    }
                    // The id is stored and passed to native code on the GL thread, just before the
                    // success callback, so native code reads the id that matches the JSON it
                    // receives.
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            try {
                                setStoredGameMamaPlayerID(mGamePlayer.getUserId());
                                setGameMamaPlayerID(mGameMamaPlayerID);

                                // getJsonStrByServerData returns "" instead of throwing, so a
                                // success callback can carry an empty string.
                                onLoginServerSuccess(getJsonStrByServerData());
                            } catch (Exception e) {
                                e.printStackTrace();
                                FenvoTorLog.e(TAG, "loginServer save and update err=" + e.getMessage());
                                onLoginServerFail();
                            }
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "loginServer all err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onLoginServerFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Unbinds the current login provider from the player. An unbind failure reports
     * onLogoutServerFail.
     */
    public static void logoutServer() {
        // Like loginServer, this requires a loaded player and a real id, because the unbind call
        // is made with the current user id.
        Runnable runnable = new Runnable() {
            public void run() {
                onLogoutServerFail();
            }
        };
        if (!checkInvalid(runnable, true)) {
            FenvoTorLog.e(TAG, "logoutServer FAIL! checkInvalid fail");
            return;
        }

        final String provider = LoginLibrary.getLoginProvider();
        final String openId = LoginLibrary.getLoginUid();

        FenvoTorLog.d(TAG, "logoutServer provider=" + provider);
        FenvoTorLog.d(TAG, "logoutServer openId=" + openId);
        if (provider.equals("") || openId.equals("")) {
            FenvoTorLog.e(TAG, "logoutServer FAIL! provider empty or openId empty");
            mActivity.runOnGLThread(runnable);
            return;
        }

        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // Only the user id and provider are sent. openId is only checked for emptiness
                    // and logged.
                    String userId = mGamePlayer.getUserId();
                    mGamePlayer = mGamemamaClient.unbindThirdSdkAccount(userId, provider);
                    FenvoTorLog.d(TAG, "logoutServer bindThirdSdkAccount mGamePlayer=" + mGamePlayer);
                } catch (Exception unbindException) {
                    unbindException.printStackTrace();
                    FenvoTorLog.e(TAG, "logoutServer bindThirdSdkAccount err=" + unbindException.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onLogoutServerFail();
                        }
                    });
                    return;
                }

                try {
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            try {
                                // Stores the user id from the returned player, so the local id
                                // follows whatever the server returned after the unbind.
                                setStoredGameMamaPlayerID(mGamePlayer.getUserId());
                                setGameMamaPlayerID(mGameMamaPlayerID);

                                onLogoutServerSuccess(getJsonStrByServerData());
                            } catch (Exception e) {
                                e.printStackTrace();
                                FenvoTorLog.e(TAG, "logoutServer save and update err=" + e.getMessage());
                                onLogoutServerFail();
                            }
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "logoutServer all err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onLogoutServerFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the JSON that the login and logout success callbacks send, from the loaded player:
     * userName, Location (capital L), avatarData, accounts and properties. It returns "" when no
     * player is loaded or any step throws, for example when the accounts list is null.
     */
    public static String getJsonStrByServerData() {
        String jsonStr = "";
        try {
            List<Map<String, String>> accountsList = mGamePlayer.getAccounts();
            FenvoTorLog.d(TAG, "getJsonStrByServerData accountsList=" + accountsList);
            JSONArray accountsJson = new JSONArray();
            for (int i = 0; i < accountsList.size(); i++) {
                // Each account map becomes one JSON object, so the array keeps the order of the
                // list.
                accountsJson.put(new JSONObject(accountsList.get(i)));
            }
            FenvoTorLog.d(TAG, "getJsonStrByServerData accountsJson=" + accountsJson);

            String userName = mGamePlayer.getUserName();
            String location = mGamePlayer.getLocation();
            String avatarData = mGamePlayer.getAvatarData();
            Map<String, String> propertiesMap = mGamePlayer.getMetadata();
            FenvoTorLog.d(TAG, "getJsonStrByServerData propertiesMap=" + propertiesMap);
            JSONObject propertiesJson = new JSONObject(propertiesMap);
            FenvoTorLog.d(TAG, "getJsonStrByServerData propertiesJson=" + propertiesJson);

            JSONObject jsonObj = new JSONObject();
            // With Android's org.json, putting a null value removes the key, so a player without a
            // name or avatar gives JSON that lacks that key.
            jsonObj.put("userName", userName);
            // The key is "Location" with a capital letter, unlike the other keys; native code that
            // reads it must match.
            jsonObj.put("Location", location);
            jsonObj.put("avatarData", avatarData);
            jsonObj.put("accounts", accountsJson);
            jsonObj.put("properties", propertiesJson);

            jsonStr = jsonObj.toString();

            FenvoTorLog.d(TAG, "getJsonStrByServerData jsonObject=" + jsonObj);
            FenvoTorLog.d(TAG, "getJsonStrByServerData jsonStr=" + jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            FenvoTorLog.e(TAG, "getJsonStrByServerData error e= " + e.getMessage());
        }
        return jsonStr;
    }

    /*
    * get server time
    * */
    public static void getServerTime() {
        // Needs no player, only the client, the activity and the network.
        Runnable runnable = new Runnable() {
            public void run() {
                onGetServerTimeFail();
            }
        };
        if (!checkInvalid(runnable, false)) {
            FenvoTorLog.e(TAG, "getServerTime FAIL! checkInvalid fail");
            return;
        }

        FenvoTorLog.d(TAG, "getServerTime");
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // Integer division by 1000 turns the server's milliseconds into whole seconds,
                    // truncating, so 5500 becomes 5.
                    final long timestamp = mGamemamaClient.getServerTime() / 1000;
                    FenvoTorLog.d(TAG, "getServerTime timestamp='" + timestamp + "'");

                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onGetServerTimeSuccess(timestamp);
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "getServerTime err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onGetServerTimeFail();
                        }
                    });
                }
            }
        });
    }


    /*
    * get activity records (as a Json array string) from server
    * */
    public static void getActivityInfo() {
        // Needs no player. The list is fetched on the pool thread, but filtering and JSON building
        // happen in the GL-thread task, which has its own catch.
        Runnable runnable = new Runnable() {
            public void run() {
                onGetActivityInfoFail();
            }
        };
        if (!checkInvalid(runnable, false)) {
            FenvoTorLog.e(TAG, "getActivityInfo FAIL! checkInvalid fail");
            return;
        }

        FenvoTorLog.d(TAG, "getActivityInfo");
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    final List<GameActivityRecord> activityList = mGamemamaClient.getActivityInfo();
                    FenvoTorLog.d(TAG, "getActivityInfo activityRecord='" + activityList + "'");

                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                        try {
                            List<GameActivityRecord> newActivityList = new ArrayList<>();
                            for (int i = 0; i < activityList.size(); i++) {
                                GameActivityRecord activityRecord = activityList.get(i);

                                // Metadata is a list of maps with "key" and "value" entries. The
                                // first entry whose key is "actId" gives the activity id, and a
                                // null key or value reads as "".
                                String activityId = null;
                                List<Map<String, Object>> metadata = activityRecord.getMetadata();
                                for (int j = 0; j < metadata.size(); j++) {
                                    Map<String, Object> map = metadata.get(j);
                                    String keyStr = map.get("key") == null ? "" : map.get("key").toString();
                                    String valueStr = map.get("value") == null ? "" : map.get("value").toString();
                                    if (keyStr.equals("actId")) {
                                        activityId = valueStr;
                                        break;
                                    }
                                }
                                // A record without actId counts as 0 and is kept. Example: "7" is
                                // kept and "43" is dropped. A value that is not a number throws
                                // NumberFormatException, and the whole request then reports
                                // failure.
                                int actId = activityId == null ? 0 : Integer.valueOf(activityId);
                                if (actId > 42) {
                                    continue;
                                }

                                newActivityList.add(activityRecord);
                            }


                            // The array is joined by hand from each record's own JSON text, with
                            // commas only between items, so an empty list gives "[]".
                            String jsonArrayStr = "[";
                            for (int i = 0; i < newActivityList.size(); i++) {
                                GameActivityRecord activityRecord = newActivityList.get(i);
                                // Start and end times are converted from milliseconds to seconds
                                // in place, on the record objects themselves, and only when
                                // getHasEffectiveTime is true. For example 90000 becomes 90.
                                if (activityRecord.getHasEffectiveTime()) {
                                    long effectiveStartTime = activityRecord.getEffectiveStartTime();
                                    long effectiveEndTime = activityRecord.getEffectiveEndTime();

                                    activityRecord.setEffectiveStartTime(effectiveStartTime / 1000);
                                    activityRecord.setEffectiveEndTime(effectiveEndTime / 1000);
                                }
                                String activityRecordJsonStr = activityRecord.getJsonString();
                                jsonArrayStr += activityRecordJsonStr;
                                if (i < newActivityList.size() - 1) {
                                    jsonArrayStr += ",";
                                }
                            }
                            jsonArrayStr += "]";

                            FenvoTorLog.e(TAG, "getActivityInfo success jsonStr=" + jsonArrayStr);
                            onGetActivityInfoSuccess(jsonArrayStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FenvoTorLog.e(TAG, "getActivityInfo get1 err=" + e.getMessage());
                            onGetActivityInfoFail();
                        }
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "getActivityInfo err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onGetActivityInfoFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one confirmation request for the current player. The parameter is put into the request
     * as its only record id, and the callback says whether every returned record has gotIt set.
     */
    public static void confirmLeaderboardSettlementRecords(final String leaderboardCode) {
        Runnable runnable = new Runnable() {
            public void run() {
                onConfirmLeaderboardSettlementRecords(false);
            }
        };
        if (!checkInvalid(runnable, true)) {
            FenvoTorLog.e(TAG, "confirmLeaderboardSettlementRecords FAIL! checkInvalid fail");
            return;
        }

        // A new request for each call, since the call is queued and another may follow it.
        final ConfirmLeaderboardSettlementRecordsRequest request = new ConfirmLeaderboardSettlementRecordsRequest();
        request.setAppId(APP_CODE);
        // A one-element set: each call confirms exactly one id.
        Set<String> recordIDs = new HashSet<String>(Collections.singletonList(leaderboardCode));
        request.setRecordIds(recordIDs);

        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    List<GameSettlementRecord> confirmedRecords = mGamemamaClient.confirmLeaderboardSettlementRecords(request);

                    List<String> values = new ArrayList<>();

                    // An empty result counts as everything confirmed and reports true. A record
                    // whose gotIt is null throws on unboxing and lands in the catch, which reports
                    // false.
                    boolean isAllGotIt = true;
                    for (GameSettlementRecord record : confirmedRecords) {
                        Boolean gotIt = record.getGotIt();
                        if (!gotIt) {
                            isAllGotIt = false;
                            break;
                        }
                    }
                    FenvoTorLog.d(TAG, "confirmLeaderboardSettlementRecords success finalIsAllGotIt=" + isAllGotIt);
                    final boolean finalIsAllGotIt = isAllGotIt;
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onConfirmLeaderboardSettlementRecords(finalIsAllGotIt);
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "confirmLeaderboardSettlementRecords all err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onConfirmLeaderboardSettlementRecords(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the current player's settlement records that have not been received yet, as a JSON
     * array string. A null argument to the callback means failure; a success with nothing pending
     * gives "[]".
     */
    public static void getLeaderboardSettlementRecords() {
        Runnable runnable = new Runnable() {
            public void run() {
                onLeaderboardSettlementRecords(null);
            }
        };
        if (!checkInvalid(runnable, true)) {
            FenvoTorLog.e(TAG, "getLeaderboardSettlementRecords FAIL! checkInvalid fail");
            return;
        }

        if (null == mGetLeaderboardSettlementRecordsRequest) {
            mGetLeaderboardSettlementRecordsRequest = new GetLeaderboardSettlementRecordsRequest();
        }

        // Fields are set on the shared request before the task is queued; the task reads them when
        // it runs.
        mGetLeaderboardSettlementRecordsRequest.setPlayerId(mGameMamaPlayerID);
        mGetLeaderboardSettlementRecordsRequest.setAppId(APP_CODE);

        mExecutorService.execute(new Runnable() {
            public void run() {
                try {

                    List<GameSettlementRecord> resultList = mGamemamaClient.getLeaderboardSettlementRecords(mGetLeaderboardSettlementRecordsRequest);
                    List<Map<String, String>> uploadRecordsList = new ArrayList<>();
                    for (GameSettlementRecord record : resultList) {
                        Boolean gotIt = record.getGotIt();
                        // Only records whose gotIt is false are returned. A record with a null
                        // gotIt throws on unboxing, and the catch reports null.
                        if (!gotIt) {
                            Map<String, String> resultRecord = new HashMap<>();
                            resultRecord.put("leaderboardCode", record.getLeaderboardCode());
                            // Numbers are sent as strings, so an interval of 7 becomes "7" in the
                            // JSON.
                            resultRecord.put("settlementInterval", String.valueOf(record.getSettlementInterval()));
                            resultRecord.put("settlementTag", record.getSettlementTag());
                            resultRecord.put("rankingInLeaderboard", String.valueOf(record.getRankingInLeaderboard()));
                            uploadRecordsList.add(resultRecord);
                        }
                    }
                    JSONArray jsonArray = new JSONArray();
                    for (Map<String, String> leaderboard : uploadRecordsList) {
                        jsonArray.put(new JSONObject(leaderboard));
                    }

                    FenvoTorLog.d(TAG, "getLeaderboardSettlementRecords success jsonArray='" + jsonArray + "'");
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onLeaderboardSettlementRecords(jsonArray.toString());
                        }
                    });
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "getLeaderboardSettlementRecords all err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onLeaderboardSettlementRecords(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the server record for the current id, so a loaded player and a real id are required.
     */
    public static void deleteAccount() {
        Runnable runnable = new Runnable() {
            public void run() {
                onDeleteAccountFail();
            }
        };
        if (!checkInvalid(runnable, true)) {
            FenvoTorLog.e(TAG, "deleteAccount FAIL! checkInvalid fail");
            return;
        }

        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // The returned flag is only logged. onDeleteAccountSuccess is posted whether
                    // it is true or false, and mGameMamaPlayerID and mGamePlayer keep their
                    // values.
                    boolean deleteResult = mGamemamaClient.deleteById(mGameMamaPlayerID);
                    FenvoTorLog.d(TAG, "deleteAccount deleteById=" + deleteResult);
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            try {
                                onDeleteAccountSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FenvoTorLog.e(TAG, "deleteAccount GLThread err=" + e.getMessage());
                                onDeleteAccountFail();
                            }
                        }
                    });
                    FenvoTorLog.d(TAG, "deleteAccount GLThread mGamePlayer=" + mGamePlayer);
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "deleteAccount deleteById err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onDeleteAccountFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs no player. It asks for the first page of up to 100 records for one code and location.
     * The callback carries the requested code with the records JSON, the code with null when the
     * result is empty or the response code is not 0, and null for both on an exception.
     */
    public static void getLeaderboard(String leaderboardCode, String location) {
        Runnable runnable = new Runnable() {
            public void run() {
                onLeaderboardFinish(null, null);
            }
        };
        if (!checkInvalid(runnable, false)) {
            FenvoTorLog.e(TAG, "getLeaderboard FAIL! checkInvalid fail");
            return;
        }

        // A new request for each call, so a call queued behind another keeps its own fields.
        final GetStandardLeaderboardRequest request = new GetStandardLeaderboardRequest();
        request.setAppCode(APP_CODE);
        request.setPage(1);
        request.setPageSize(100);
        request.setLeaderboardCode(leaderboardCode);
        request.setLocation(location);

        FenvoTorLog.d(TAG, "getLeaderboard code=" + leaderboardCode + ", location=" + location);
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    final GetStandardLeaderboardResponse response = mGamemamaClient.getStandardLeaderboard(request);
                    FenvoTorLog.d(TAG, "getLeaderboard response='" + response + "'");
                    // A response code of 0 is taken as success; any other code takes the empty
                    // branch.
                    boolean hasData = response.getCode() == 0;

                    final GetStandardLeaderboardData data = response.getData();
                    if (hasData && null != data && null != data.getRecords() && data.getRecords().size() != 0) {
                        FenvoTorLog.d(TAG, "getLeaderboard not empty");
                        String retCode = response.getData().getLeaderboardCode();
                        List<Map<String, Object>> records = response.getData().getRecords();

                        JSONArray jsonArray = new JSONArray();
                        for (Map<String, Object> leaderboard : records) {
                            // Each record map becomes a JSON object; nested maps and lists in the
                            // values are wrapped by org.json.
                            jsonArray.put(new JSONObject(leaderboard));
                        }

                        FenvoTorLog.d(TAG, "Code=" + retCode + ",getLeaderboard=" + jsonArray.toString());
                        mActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                // The code passed back is the one this call asked for, not the
                                // response's.
                                onLeaderboardFinish(request.getLeaderboardCode(), jsonArray.toString());
                            }
                        });
                    } else {
                        FenvoTorLog.d(TAG, "getLeaderboard empty");
                        mActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                onLeaderboardFinish(request.getLeaderboardCode(), null);
                            }
                        });
                    }
                } catch (Exception all) {
                    all.printStackTrace();
                    FenvoTorLog.e(TAG, "getLeaderboard all err=" + all.getMessage());
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            onLeaderboardFinish(null, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Native callbacks, invoked only on the GL thread through runOnGLThread.
     */
    public static native void onInitDataSuccess();
    public static native void onInitDataFail();

    public static native void onLoginServerSuccess(String loginResultJson);
    public static native void onLoginServerFail();
    public static native void onLogoutServerSuccess(String loginResultJson);
    public static native void onLogoutServerFail();

    public static native void onLeaderboardFinish(String leaderboardCode, String recordsJson);

    public static native void onSavePlayerInfoSuccess();
    public static native void onSavePlayerInfoFail();

    public static native void onGetPlayerInfoSuccess(String playerInfoJson);
    public static native void onGetPlayerInfoFail();

    public static native void onDeleteAccountSuccess();
    public static native void onDeleteAccountFail();

    public static native void onGetServerTimeSuccess(long timestamp);
    public static native void onGetServerTimeFail();

    public static native void onGetActivityInfoSuccess(String activityInfoJson);
    public static native void onGetActivityInfoFail();

    public static native void onLeaderboardSettlementRecords(String settlementRecordsJson);
    public static native void onConfirmLeaderboardSettlementRecords(boolean allGotIt);

    /**
     * Sends the id to native code. setStoredGameMamaPlayerID only changes the Java field, so both
     * are called after every successful save, login and logout.
     */
    public static native void setGameMamaPlayerID(String playerId);
    public static native String generateGameDataJSONString();

    /**
     * Returns the id loaded or created by initRequestId; it is null until init has run.
     */
    static String getRequestId() {
        return mRequestId;
    }

    /**
     * Returns the shared id, "0" when no player is known.
     */
    static String getGameMamaPlayerID() {
        return mGameMamaPlayerID;
    }

    /**
     * Replaces the shared player without any server call; later saves, logins and JSON building
     * use it.
     */
    static void setGamePlayer(GamePlayer player) {
        mGamePlayer = player;
    }
    /**
     * Changes only the Java field. Native code keeps its own copy until setGameMamaPlayerID is
     * called.
     */
    static void setStoredGameMamaPlayerID(String playerID) {
        mGameMamaPlayerID = playerID;
    }

    static GamemamaClient getGamemamaClient() {
        return mGamemamaClient;
    }
    /**
     * Null until the first getLeaderboardSettlementRecords call creates the shared request.
     */
    static GetLeaderboardSettlementRecordsRequest getGetLeaderboardSettlementRecordsRequest() {
        return mGetLeaderboardSettlementRecordsRequest;
    }
    static GamePlayer getGamePlayer() {
        return mGamePlayer;
    }



    /**
     * Returns 0 when Cocos2dxHelper throws, so callers cannot tell a failed read from a build
     * numbered 0.
     */
    private static int getVersionCode() {
        int result = 0;
        try {
            result = Cocos2dxHelper.getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
            FenvoTorLog.e(TAG, "getVersionCode err=" + e.getMessage());
        }
        return result;
    }

    /**
     * Writes the content to "<saveFileName>.tmp" in the app's files directory, then deletes the
     * target and renames the temp file over it, so the target is only replaced after the write has
     * finished. java.io.File normalizes the doubled separator in the built paths.
     */
    private static void writeFile(String content, String saveFileName) {
        String fileAbsolutePath = mActivity.getFilesDir().getAbsolutePath() + "/";
        FenvoTorLog.i(TAG, "writeFile fileName=" + saveFileName);
        String fileTempAbsolutePath = fileAbsolutePath + "/" + saveFileName + ".tmp";
        String fileAbsolutePathRes = fileAbsolutePath + "/" + saveFileName;
        // Clear the temporary file if it already has content
        File fileTemp = new File(fileTempAbsolutePath);

        // A temp file left from an earlier write is truncated before the new content goes in.
        if (fileTemp.length() > 0L) {
            PrintWriter writer;
            try {
                writer = new PrintWriter(fileTemp);
                writer.print("");
                writer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                FenvoTorLog.e(TAG, "writeFile remove temp file content fail ex=" + e.getMessage());
            }
        }

        try {
            FileOutputStream tempWriter = new FileOutputStream(fileTemp);
            // getBytes uses the platform's default charset, which is UTF-8 on Android.
            tempWriter.write(content.getBytes());

            File targetFile = new File(fileAbsolutePathRes);
            boolean exists = targetFile.exists();
            boolean cannotReplace = false;

            if (exists) {
                // A directory at the target path sets cannotReplace, so the rename is skipped.
                // delete still runs and only succeeds on an empty directory.
                if (targetFile.isDirectory()) {
                    FenvoTorLog.e(TAG, "writeFile dest file is directory:" + targetFile.getAbsolutePath());
                    cannotReplace = true;
                }

                // A target that cannot be deleted also blocks the rename, so the old file and the
                // temp file both stay on disk.
                if (!targetFile.delete()) {
                    FenvoTorLog.e(TAG, "writeFile Can't remove old file:" + targetFile.getAbsolutePath());
                    cannotReplace = true;
                }
            }

            if (!cannotReplace) {
                // The temp file is moved to the final name only when the old target is gone or
                // never existed.
                fileTemp.renameTo(targetFile);
                FenvoTorLog.e(TAG, "writeFile write file success");
            }
        } catch (Exception all) {
            all.printStackTrace();
            FenvoTorLog.e(TAG, "writeFile write fail, err=" + all.getMessage());
        }
    }

}
