/* Stand-in for the C++ side of GamemamaClientLibrary's native callbacks (see Natives). */
package host;

import cn.privorio.toolkits.GamemamaClientLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GamemamaClientLibrary.class)
public class ShadowGamemamaClientLibrary {
    private static final String C = "GamemamaClientLibrary.";

    /**
     * Each callback here only prints its name and arguments through Natives.call and records them
     * in Natives.calls. The JSON and values it gets are not read or kept anywhere else.
     */
    @Implementation public static void onInitDataSuccess() { Natives.call(C + "onInitDataSuccess"); }
    @Implementation public static void onInitDataFail() { Natives.call(C + "onInitDataFail"); }
    @Implementation public static void onLoginServerSuccess(String json) { Natives.call(C + "onLoginServerSuccess", json); }
    @Implementation public static void onLoginServerFail() { Natives.call(C + "onLoginServerFail"); }
    @Implementation public static void onLogoutServerSuccess(String json) { Natives.call(C + "onLogoutServerSuccess", json); }
    @Implementation public static void onLogoutServerFail() { Natives.call(C + "onLogoutServerFail"); }
    @Implementation public static void onLeaderboardFinish(String code, String json) { Natives.call(C + "onLeaderboardFinish", code, json); }
    @Implementation public static void onSavePlayerInfoSuccess() { Natives.call(C + "onSavePlayerInfoSuccess"); }
    @Implementation public static void onSavePlayerInfoFail() { Natives.call(C + "onSavePlayerInfoFail"); }
    @Implementation public static void onGetPlayerInfoSuccess(String json) { Natives.call(C + "onGetPlayerInfoSuccess", json); }
    @Implementation public static void onGetPlayerInfoFail() { Natives.call(C + "onGetPlayerInfoFail"); }
    @Implementation public static void onDeleteAccountSuccess() { Natives.call(C + "onDeleteAccountSuccess"); }
    @Implementation public static void onDeleteAccountFail() { Natives.call(C + "onDeleteAccountFail"); }
    @Implementation public static void onGetServerTimeSuccess(long seconds) { Natives.call(C + "onGetServerTimeSuccess", seconds); }
    @Implementation public static void onGetServerTimeFail() { Natives.call(C + "onGetServerTimeFail"); }
    @Implementation public static void onGetActivityInfoSuccess(String json) { Natives.call(C + "onGetActivityInfoSuccess", json); }
    @Implementation public static void onGetActivityInfoFail() { Natives.call(C + "onGetActivityInfoFail"); }
    @Implementation public static void onLeaderboardSettlementRecords(String json) { Natives.call(C + "onLeaderboardSettlementRecords", json); }
    @Implementation public static void onConfirmLeaderboardSettlementRecords(boolean allGotIt) { Natives.call(C + "onConfirmLeaderboardSettlementRecords", allGotIt); }
    @Implementation public static void setGameMamaPlayerID(String playerId) { Natives.call(C + "setGameMamaPlayerID", playerId); }

    /**
     * This stub builds no save data from game state. It answers whatever Natives.gameData
     * currently holds, which is {"gold":0,"level":1} unless that field is changed.
     */
    @Implementation
    public static String generateGameDataJSONString() {
        Natives.call(C + "generateGameDataJSONString");
        return Natives.gameData;
    }
}
