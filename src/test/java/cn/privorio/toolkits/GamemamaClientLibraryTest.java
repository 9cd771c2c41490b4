/*
 * Drives the game server calls the way the native side makes them. Each test starts the host,
 * clears the stored player and signs out, then runs calls through Host.exec and compares the
 * native callbacks recorded in Natives.calls. GameServer supplies players, activities and
 * settlements. Holding the lock on its class makes it wait, which lets a test issue calls before
 * any of them is answered. Player ids start at 100001 and count up with each saved player.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvotor.game.sdklibrary.entity.GamePlayer;
import com.fenvotor.game.sdklibrary.entity.request.GetStandardLeaderboardRequest;
import com.fenvotor.game.sdklibrary.excption.GamemamaException;
import com.fenvotor.game.sdklibrary.httpclient.GamemamaClient;
import com.fenvotor.game.sdklibrary.login.SignIn;
import com.fenvotor.game.sdklibrary.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import host.GameServer;
import host.Host;
import host.Natives;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game server jobs, as the C++ side calls them, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamemamaClientLibraryTest {

    private static final String N = "native GamemamaClientLibrary.";
    /**
     * A save with no accounts, the user name Ann and a weekly property of 150; newPlayer expects
     * it to become id 100001.
     */
    private static final String SAVE = "saveGameMamaPlayerInfo {\"accounts\":[],\"player\":{\"userName\":\"Ann\"},"
            + "\"properties\":{\"weekly\":\"150\"}}";

    @Before
    public void start() {
        Host.start();
        // Clearing the player and signing out keeps one test's identity out of the next.
        GamemamaClientLibrary.setGamePlayer(null);
        SignIn.signOut();
    }

    /** Runs one call of the C++ side and returns the native callbacks it brought. */
    private static List<String> run(String call) throws Exception {
        // Cleared first so that only this call's callbacks are returned; the copy is taken so
        // later calls do not change it.
        Natives.calls.clear();
        Host.exec("GamemamaClientLibrary." + call);
        return new ArrayList<>(Natives.calls);
    }

    /** A new player, Ann, saved with 150 on the weekly board: the server gives her 100001. */
    private static void newPlayer() throws Exception {
        // The callback from this init is ignored; only the save that follows is checked.
        run("initData 0");
        assertEquals(List.of(N + "setGameMamaPlayerID(100001)", N + "onSavePlayerInfoSuccess()"), run(SAVE));
    }

    @Test
    public void savesAndLoadsThePlayer() throws Exception {
        // Id 0 means there is no player yet, so init fails.
        assertEquals(List.of(N + "onInitDataFail()"), run("initData 0"));
        newPlayer();
        assertEquals(List.of(N + "onInitDataSuccess()"), run("initData 100001"));
        // a player the server doesn't have (code 5): the id is reset
        assertEquals(List.of(N + "onInitDataFail()"), run("initData 999"));
        assertEquals("0", GamemamaClientLibrary.getGameMamaPlayerID());
    }

    @Test
    public void logsInAndOut() throws Exception {
        newPlayer();
        // With no account signed in, the login fails.
        assertEquals(List.of(N + "onLoginServerFail()"), run("loginServer"));
        SignIn.signIn("google", "g-42");
        // the account is not on the server yet: it is linked to Ann
        String ann = "{\"userName\":\"Ann\",\"Location\":\"US\",\"accounts\":[%s],\"properties\":{\"weekly\":\"150\"}}";
        String linked = String.format(ann, "{\"provider\":\"google\",\"providerUserId\":\"g-42\"}");
        assertEquals(List.of(N + "setGameMamaPlayerID(100001)", N + "onLoginServerSuccess(" + linked + ")"),
                run("loginServer"));
        // another install's new player signs in to the same account: Ann comes back, the new one goes
        GamemamaClientLibrary.setGamePlayer(null);
        run("initData 0");
        assertEquals(N + "setGameMamaPlayerID(100002)", run(SAVE).get(0));
        assertEquals(List.of(N + "setGameMamaPlayerID(100001)", N + "onLoginServerSuccess(" + linked + ")"),
                run("loginServer"));
        // The second install's player, 100002, must be deleted on the server.
        assertPlayerGone("100002");

        // Logout keeps Ann's id and returns her with an empty accounts list.
        assertEquals(List.of(N + "setGameMamaPlayerID(100001)", N + "onLogoutServerSuccess(" + String.format(ann, "") + ")"),
                run("logoutServer"));
    }

    @Test
    public void readsTheLeaderboard() throws Exception {
        newPlayer();
        GameServer.addPlayer("Bob", "US", "weekly", 300);
        // A board lists its entries by descending score, with ids as strings; a board with no
        // entries gives null.
        assertEquals(List.of(N + "onLeaderboardFinish(weekly, [{\"userId\":\"100002\",\"username\":\"Bob\",\"score\":300},"
                + "{\"userId\":\"100001\",\"username\":\"Ann\",\"score\":150}])"), run("getLeaderboard weekly US"));
        assertEquals(List.of(N + "onLeaderboardFinish(monthly, null)"), run("getLeaderboard monthly US"));
    }

    @Test
    public void answersEachOfTwoLeaderboardCallsWithItsOwnBoard() throws Exception {
        newPlayer();
        GameServer.addPlayer("Bob", "US", "monthly", 300);
        Natives.calls.clear();
        // the server answers one request at a time: both calls are made before it answers one
        synchronized (GameServer.class) {
            Host.call("GamemamaClientLibrary.getLeaderboard weekly US");
            Host.call("GamemamaClientLibrary.getLeaderboard monthly US");
        }
        Host.settle();
        // The two callbacks may arrive in either order, so they are sorted before comparing; each
        // board must still carry only its own entries.
        List<String> calls = new ArrayList<>(Natives.calls);
        calls.sort(null);
        assertEquals(List.of(N + "onLeaderboardFinish(monthly, [{\"userId\":\"100002\",\"username\":\"Bob\",\"score\":300}])",
                N + "onLeaderboardFinish(weekly, [{\"userId\":\"100001\",\"username\":\"Ann\",\"score\":150}])"), calls);
    }

    @Test
    public void tellsTheServerTime() throws Exception {
        run("initData 0");
        List<String> calls = run("getServerTime");
        // Strips every non-digit from the callback to get the seconds, then allows 5 seconds of
        // difference from the local clock.
        long seconds = Long.parseLong(calls.get(0).replaceAll("\\D", ""));
        assertEquals(System.currentTimeMillis() / 1000, seconds, 5);

        // With the server stopped, the same call fails.
        GameServer.stop();
        assertEquals(List.of(N + "onGetServerTimeFail()"), run("getServerTime"));
    }

    @Test
    public void passesActivitiesUpTo42InSeconds() throws Exception {
        run("initData 0");
        // Only actId 42 passes, so 43 is left out. Its times are divided down to seconds:
        // 1700000000000 ms becomes 1700000000.
        GameServer.addActivity("42", 1700000000000L, 1700600000000L);
        GameServer.addActivity("43", 1700000000000L, 1700600000000L);
        assertEquals(List.of(N + "onGetActivityInfoSuccess([{\"metadata\":[{\"key\":\"actId\",\"value\":\"42\"}],"
                + "\"hasEffectiveTime\":true,\"effectiveStartTime\":1700000000,\"effectiveEndTime\":1700600000}])"),
                run("getActivityInfo"));
        // an actId that is no number fails the whole list
        GameServer.addActivity("x", 0, 0);
        assertEquals(List.of(N + "onGetActivityInfoFail()"), run("getActivityInfo"));
    }

    @Test
    public void claimsLeaderboardSettlements() throws Exception {
        newPlayer();
        GameServer.addPlayer("Bob", "US", "weekly", 300);
        GameServer.settle("weekly", "2026-W51", 7);
        String records = N + "onLeaderboardSettlementRecords([{\"rankingInLeaderboard\":\"2\",\"settlementInterval\":\"7\","
                + "\"settlementTag\":\"2026-W51\",\"leaderboardCode\":\"weekly\"}])";
        // Bob's 300 beats Ann's 150, so Ann's record shows rank 2.
        assertEquals(List.of(records), run("getLeaderboardSettlementRecords"));
        // the code is sent as it is: another code claims nothing
        run("confirmLeaderboardSettlementRecords week ly");
        assertEquals(List.of(records), run("getLeaderboardSettlementRecords"));
        // The exact code claims the record, after which the list is empty.
        assertEquals(List.of(N + "onConfirmLeaderboardSettlementRecords(true)"), run("confirmLeaderboardSettlementRecords weekly"));
        assertEquals(List.of(N + "onLeaderboardSettlementRecords([])"), run("getLeaderboardSettlementRecords"));
    }

    @Test
    public void claimsASettlementWithoutHoldingTheGLThread() throws Exception {
        newPlayer();
        GameServer.settle("weekly", "2026-W51", 7);
        Natives.calls.clear();
        // the call returns while the server is still busy with the claim
        synchronized (GameServer.class) {
            Host.call("GamemamaClientLibrary.confirmLeaderboardSettlementRecords weekly");
        }
        Host.settle();
        // The callback arrives only once the lock is released and the work has settled.
        assertEquals(List.of(N + "onConfirmLeaderboardSettlementRecords(true)"), Natives.calls);
    }

    @Test
    public void deletesTheAccount() throws Exception {
        newPlayer();
        assertEquals(List.of(N + "onDeleteAccountSuccess()"), run("deleteAccount"));
        assertPlayerGone("100001");
    }

    @Test
    public void failsToDeleteOnTheGLThread() throws Exception {
        newPlayer();
        GameServer.stop();
        // while the GL thread draws a frame, the failure waits for it
        CountDownLatch frame = new CountDownLatch(1);
        // Blocks the GL thread on the latch, so a callback queued to it cannot run yet.
        Cocos2dxActivity.getGLThread().execute(() -> {
            try {
                frame.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Natives.calls.clear();
        GamemamaClientLibrary.deleteAccount();
        // The pause gives the failure time to arrive if it were not queued behind the blocked
        // thread.
        Thread.sleep(1000);
        List<String> whileDrawing = new ArrayList<>(Natives.calls);
        frame.countDown();
        assertEquals(List.of(), whileDrawing);
        // Releasing the latch lets the queued failure run, and settle waits for it to finish.
        Host.settle();
        assertEquals(List.of(N + "onDeleteAccountFail()"), Natives.calls);
    }

    @Test
    public void givesTheStoredPlayersData() throws Exception {
        newPlayer();
        // Returns the stored player's JSON, with the Location US that the server added.
        assertEquals("{\"userName\":\"Ann\",\"Location\":\"US\",\"accounts\":[],\"properties\":{\"weekly\":\"150\"}}",
                Host.call("GamemamaClientLibrary.getJsonStrByServerData"));
    }

    @Test
    public void signsEachRequest() throws Exception {
        // RFC 4231, test case 2
        HttpUtils.initConfig("", "Jefe", "");
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=", HttpUtils.generateHmacSha256Signature("what do ya want for nothing?"));

        // The client is built against the server address that the host publishes in a system
        // property.
        String server = System.getProperty(GameServer.BASE_URL_SETTING);
        GamemamaClient client = new GamemamaClient(GamemamaClientLibrary.APP_CODE, server, GamemamaClientLibrary.APP_SECRET);
        // a query and a body that need encoding are signed as sent
        GetStandardLeaderboardRequest request = new GetStandardLeaderboardRequest();
        request.setPage(1);
        request.setPageSize(10);
        // A code with a space, a slash, a non-ASCII letter, an ampersand and an equals sign,
        // together with an empty location, must still be signed correctly and return code 0.
        request.setLeaderboardCode("week ly/ü&x=1");
        request.setLocation("");
        assertEquals(0, client.getStandardLeaderboard(request).getCode());
        GamePlayer player = new GamePlayer();
        // The quotes, the diaeresis and the newline in the metadata must survive signing and come
        // back unchanged.
        player.setUserName("Zoë \"Z\"");
        player.setMetadata(Map.of("note", "a b\n"));
        assertEquals("Zoë \"Z\"", client.savePlayer("0", player).getUserName());
        // an object posted as it is: its spaces arrive
        String saved = HttpUtils.postObject("/api/" + GamemamaClientLibrary.APP_CODE + "/player/save",
                Map.of("appCode", GamemamaClientLibrary.APP_CODE), player, System.currentTimeMillis() / 1000, "nonce-1");
        assertEquals("Zoë \"Z\"", new JSONObject(saved).getJSONObject("data").getString("userName"));

        // a wrong secret: refused with the server's code
        client = new GamemamaClient(GamemamaClientLibrary.APP_CODE, server, "wrong");
        try {
            client.getServerTime();
            fail();
        } catch (GamemamaException e) {
            assertEquals(401, e.getErrCode());
        }
    }

    /**
     * Looking up a deleted player must throw with code 5, the code the server gives for an unknown
     * player.
     */
    private static void assertPlayerGone(String userId) {
        try {
            GamemamaClientLibrary.getGamemamaClient().getById(userId);
            fail();
        } catch (GamemamaException e) {
            assertEquals(5, e.getErrCode());
        }
    }
}
