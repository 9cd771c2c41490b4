/*
 * Bridges a native game layer to a player-account, leaderboard and activity web client: native
 * code calls the public static methods, and results come back through the native on* callbacks.
 * Shared static state links the calls: a player ID string, with "0" meaning none, the client built
 * by initData, and the GamePlayer that the server returns on fetch or save. init must run first to
 * set the Activity, and initData must then build the client, because checkInvalid turns every
 * request away until both exist. Account-bound calls also need a loaded player and a nonzero ID,
 * and checkInvalid may itself restart initData to load one.
 */
package com.fenvotor.game.sdklibrary.login;

import android.app.Activity;
import android.os.Build;

import com.fenvotor.game.sdklibrary.LoginSdk.LoginSdk;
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
import com.fenvotor.game.sdklibrary.util.LogUtils;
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
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for the player session and the native callbacks. Every request method starts a
 * worker thread for network calls and hands its result back through LoginSdk.runOnGLThread.
 */
public class GamemamaClientLibraryBase {

	private static final String TAG = "Hello-GameMaMa";

	/**
	 * Current player ID; "0" stands for no player and is tested by initData, checkInvalid and
	 * saveGameMamaPlayerInfo. Only initData and setCachedGameMamaPlayerID write it, and native
	 * code learns of it through setGameMamaPlayerID.
	 */
	private static String mGameMamaPlayerID = "0";
	/**
	 * Replaced on each initData call; checkInvalid rejects every request while it is null.
	 */
	private static GamemamaClient mGamemamaClient;
	/**
	 * Player record from the server, written by initData, loginServer, logoutServer and
	 * saveGameMamaPlayerInfo, mostly on worker threads, and read later on the GL thread.
	 */
	private static GamePlayer mGamePlayer;
	/**
	 * Set by initRequestId during init and copied onto a fetched or newly created player that has
	 * no request ID of its own.
	 */
	private static String mRequestId;
	private static String mRequestIdSaveKey = "gamemama_request_id";
    /**
     * Set by init; while it is null, checkInvalid fails without posting any callback and initData
     * skips its callbacks.
     */
    static Activity mActivity;
	/**
	 * Shared across calls: getLeaderboardSettlementRecords refills its player and app fields on
	 * the calling thread, and the worker reads it back through the getter.
	 */
	private static GetLeaderboardSettlementRecordsRequest mGetLeaderboardSettlementRecordsRequest;


	/**
	 * Sent as the app code on leaderboard requests and as the app ID on settlement requests, and
	 * given to each new client built by initData.
	 */
	public final static String APP_CODE = "YOUR_APP_CODE";
	public final static String APP_SECRET_TEST = "YOUR_APP_SECRET";
	public final static String API_BASE_URL_TEST = "https://api-staging.example";


	private static int getVersionCode() {
		return 0;
	}

	/**
	 * Must run before any request: it stores the Activity that checkInvalid requires and that
	 * writeFile uses for the files directory, then sets up the request ID.
	 */
	public static void init(Activity activity) {
		LogUtils.e(TAG, "init");
		mActivity = activity;

		initRequestId();
	}


	/**
	 * Fetches the first page of up to 100 entries and reports through onLeaderboardFinish: (code,
	 * JSON array) when the server code is 0 and records exist, (code, null) for an empty or
	 * unsuccessful reply, and (null, null) when checkInvalid posts its failure or the request
	 * throws.
	 */
	public static void getLeaderboard(String code, String location) {

		boolean passed = checkInvalid(new Runnable() {
			@Override
			public void run() {
				onLeaderboardFinish(null, null);
			}
		}, false);
		if (!passed) {
			LogUtils.e(TAG, "getLeaderboard FAIL! checkInvalid fail");
			return;
		}

		// A new request for each call, so overlapping calls keep their own fields.
		final GetStandardLeaderboardRequest request = new GetStandardLeaderboardRequest();
		request.setAppCode(APP_CODE);
		request.setPage(1);
		request.setPageSize(100);
		request.setLeaderboardCode(code);
		request.setLocation(location);
		LogUtils.d(TAG, "getLeaderboard code=" + code + ", location=" + location);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 获取排行榜数据
					GetStandardLeaderboardResponse getLeaderboardResponse = getGamemamaClient().getStandardLeaderboard(request);

					// Success needs both a server code of 0 and at least one record; a code of 0
					// with no data, a null list or an empty list still takes the empty branch
					// below.
					boolean isSuccess = getLeaderboardResponse.getCode() == 0;
					GetStandardLeaderboardData data = getLeaderboardResponse.getData();

					if (!(!isSuccess || data == null || data.getRecords() == null || data.getRecords().size() == 0)) {
						//	有数据。
						LogUtils.d(TAG, "getLeaderboard not empty");

						final String leaderboardCode = getLeaderboardResponse.getData().getLeaderboardCode();
						final List<Map<String, Object>> records = getLeaderboardResponse.getData().getRecords();
						final JSONArray jsonArray = new JSONArray();
						for (Map<String, Object> recordMap : records) {
							// Each record map becomes one JSON object in server order, so two
							// records give a two-element array like [{...},{...}].
							JSONObject jsonObject = new JSONObject(recordMap);
							jsonArray.put(jsonObject);
						}
						LogUtils.d(TAG, "Code=" + leaderboardCode + ",getLeaderboard=" + jsonArray.toString());


						LoginSdk.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// The code is the one this call asked for.
								onLeaderboardFinish(request.getLeaderboardCode(), jsonArray.toString());
							}
						});

					} else {
						//	没有数据。
						LogUtils.d(TAG, "getLeaderboard empty");
						LoginSdk.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								onLeaderboardFinish(request.getLeaderboardCode(), null);
							}
						});
					}

				} catch (Exception e) {
					// Any exception, including one thrown by the network call, reports (null,
					// null) on the GL thread.
					e.printStackTrace();
					LogUtils.e(TAG, "getLeaderboard all err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onLeaderboardFinish(null, null);
						}
					});
				}
			}
		});
		thread.start();

	}


	/**
	 * Lists settlements the player has not yet claimed and passes them to
	 * onLeaderboardSettlementRecords as a JSON array string, or null on a failed check or an
	 * exception. It needs a loaded player and a nonzero ID.
	 */
	public static void getLeaderboardSettlementRecords() {
		boolean passed = checkInvalid(new Runnable() {
			@Override
			public void run() {
				onLeaderboardSettlementRecords(null);
			}
		}, true);
		if (!passed) {
			LogUtils.e(TAG, "getLeaderboardSettlementRecords FAIL! checkInvalid fail");
			return;
		}

		// Created on first use and reused by later calls.
		if (mGetLeaderboardSettlementRecordsRequest == null) {
			mGetLeaderboardSettlementRecordsRequest = new GetLeaderboardSettlementRecordsRequest();
		}
		//	设置请求参数。
		mGetLeaderboardSettlementRecordsRequest.setPlayerId(mGameMamaPlayerID);
		mGetLeaderboardSettlementRecordsRequest.setAppId(APP_CODE);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 获取排行榜结算任务记录
					List<GameSettlementRecord> responseList = getGamemamaClient().getLeaderboardSettlementRecords(getLeaderboardSettlementRecordsRequest());

					final List<Map<String, Object>> resultList = new ArrayList<>();
					for (GameSettlementRecord record : responseList) {
						//	如果已经领过奖了，就不用返回了。
						if (record.getGotIt()) {
							continue;
						}

						Map<String, Object> resultMap = new HashMap<>();
						resultMap.put("leaderboardCode", record.getLeaderboardCode());
						// Interval and ranking are stored as strings, so a ranking of 3 is sent as
						// "3" rather than the number 3.
						resultMap.put("settlementInterval", String.valueOf(record.getSettlementInterval()));
						resultMap.put("settlementTag", record.getSettlementTag());
						resultMap.put("rankingInLeaderboard", String.valueOf(record.getRankingInLeaderboard()));
						resultList.add(resultMap);
					}

					//	将List<Map> 转成JSONArray。
					final JSONArray jsonArray = new JSONArray();
					for (Map<String, Object> map : resultList) {
						JSONObject jsonObject = new JSONObject(map);
						jsonArray.put(jsonObject);
					}
					LogUtils.d(TAG, "getLeaderboardSettlementRecords success jsonArray='" + jsonArray + "'");

					// When every record is claimed or the server returns none, the callback still
					// gets "[]", not null, so null only signals failure.
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onLeaderboardSettlementRecords(jsonArray.toString());
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "getLeaderboardSettlementRecords all err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onLeaderboardSettlementRecords(null);
						}
					});
				}
			}
		});
		thread.start();
	}


	/**
	 * Claims the reward of one settlement. A failed check or request reports false.
	 */
	public static void confirmLeaderboardSettlementRecords(String leaderboardCode) {
		// Handed to checkInvalid, which posts it to the GL thread when a precondition fails.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				onConfirmLeaderboardSettlementRecords(false);
			}
		};
		boolean passed = checkInvalid(runnable, true);
		if (!passed) {
			LogUtils.e(TAG, "confirmLeaderboardSettlementRecords FAIL! checkInvalid fail");
			return;
		}

		// A new request for each call, so overlapping calls keep their own record IDs.
		final ConfirmLeaderboardSettlementRecordsRequest request = new ConfirmLeaderboardSettlementRecordsRequest();
		//	设置请求参数。
		request.setAppId(APP_CODE);
		// The single argument becomes a one-element ID set, so each call confirms exactly one ID.
		request.setRecordIds(new HashSet<>(Collections.singletonList(leaderboardCode)));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 领取指定的排行榜奖励
					List<GameSettlementRecord> responseList = getGamemamaClient().confirmLeaderboardSettlementRecords(request);

					List<Map<String, Object>> resultList = new ArrayList<>();
					// An empty response counts as all claimed and reports true. Exceptions report
					// false.
					boolean isAllGotIt = true;
					// Stops at the first unclaimed record; records with gotIt true, false, true
					// report false.
					for (GameSettlementRecord record : responseList) {
						if (!record.getGotIt()) {
							isAllGotIt = false;
							break;
						}
					}

					LogUtils.d(TAG, "confirmLeaderboardSettlementRecords success finalIsAllGotIt=" + isAllGotIt);

					// Copied into a final local because isAllGotIt is reassigned, and an inner
					// Runnable can only capture effectively final variables.
					final boolean finalIsAllGotIt = isAllGotIt;
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onConfirmLeaderboardSettlementRecords(finalIsAllGotIt);
						}
					});


				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "confirmLeaderboardSettlementRecords all err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onConfirmLeaderboardSettlementRecords(false);
						}
					});
				}
			}
		});
		thread.start();
	}


    /**
     * Resets the stored request ID; only init calls it, so each init overwrites any ID set before.
     */
    private static void initRequestId() {
        //  获取request id。
        mRequestId = "";

        LogUtils.e(TAG, "initRequestId mRequestId=" + mRequestId);
    }


	/**
	 * Sets the player ID, builds a new client and, for any ID but "0", loads that player on a
	 * worker thread. It reports onInitDataSuccess or onInitDataFail on the GL thread, but only
	 * while an Activity is set; ID "0" reports failure at once. checkInvalid and
	 * saveGameMamaPlayerInfo also call it to recover a missing player.
	 */
	public static void initData(String playerId) {
		LogUtils.d(TAG, "initData playerId=" + playerId);

		mGameMamaPlayerID = playerId;

		//  初始化Gamemama Client。
		mGamemamaClient = new GamemamaClient(APP_CODE, API_BASE_URL_TEST, APP_SECRET_TEST);

		// playerId must not be null, since equals is called on it.
		if (!playerId.equals("0")) {

			//  获取Game Player。
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mGamePlayer = getGamemamaClient().getById(getGameMamaPlayerID());

						//  如果没有请求id，就创建id。
						if ((mGamePlayer.getRequestId() == null || mGamePlayer.getRequestId().isEmpty())) {
							mGamePlayer.setRequestId(getRequestId());

						}

						if (mActivity != null) {
							LoginSdk.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onInitDataSuccess();
								}
							});
						}

						LogUtils.d(TAG, "initData mGamePlayer success! mGamePlayer='" + getGamePlayer() + "'");
					} catch (Exception e) {
						e.printStackTrace();

						if (e instanceof GamemamaException) {
							GamemamaException gamemamaException = (GamemamaException) e;
							int errCode = gamemamaException.getErrCode();
							LogUtils.e(TAG, "initData mGamePlayer gamemama FAIL! errCode=" + errCode + ", errMsg=" + gamemamaException.getMessage());
							// Error code 5 resets the Java-side ID to "0", so later account calls
							// fail in checkInvalid instead of retrying initData with the same ID;
							// onInitDataFail still follows.
							if (errCode == 5) {
								LogUtils.e(TAG, "initData mGamePlayer FAIL! errCode=5, Player does not exit, reset PlayerId");
								setCachedGameMamaPlayerID("0");
							}
						} else {
							LogUtils.e(TAG, "initData mGamePlayer other FAIL! err=" + e.getMessage());
						}

						if (mActivity != null) {
							LoginSdk.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onInitDataFail();
								}
							});
						}


					}
				}
			});
			thread.start();
		} else {
			// ID "0" means there is no player to load, so failure is reported without a network
			// call.
			if (mActivity != null) {
				LoginSdk.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						onInitDataFail();
					}
				});
			}
		}
	}

	/**
	 * Groups leaderboard records by their "username" value and logs each group of two or more,
	 * with every record's userId and score, then logs whether any was found. Records with a
	 * missing or null username share one group, so two such records count as duplicates. It only
	 * logs and changes no state.
	 */
	private static void checkDuplicateLeaderboard(List<Map<String, Object>> records) {

		Map<String, List<Map<String, Object>>> groupedRecords = new HashMap<>();

		for (Map<String, Object> leaderboard : records) {
			// 检查 username 是否为 null 或空值
			String username = "";
			if (leaderboard.containsKey("username") && leaderboard.get("username") != null) {
				username = leaderboard.get("username").toString();
			}

			if (!groupedRecords.containsKey(username)) {
				groupedRecords.put(username, new ArrayList<>());
			}

			groupedRecords.get(username).add(leaderboard);
		}

		boolean hasDuplicate = false;
		for (String username : groupedRecords.keySet()) {
			List<Map<String, Object>> recordsForUsername = groupedRecords.get(username);
			if (recordsForUsername.size() > 1) {
				hasDuplicate = true;
				LogUtils.e(TAG, "checkDuplicateLeaderboard username=" + username);
				for (Map<String, Object> leaderboard : recordsForUsername) {
					LogUtils.e(TAG, "checkDuplicateLeaderboard userId=" + leaderboard.get("userId") + ", score=" + leaderboard.get("score"));
				}
			}
		}
		LogUtils.e(TAG, "checkDuplicateLeaderboard hasDuplicate=" + hasDuplicate);
	}


	/**
	 * Fetches activity records and passes them to onGetActivityInfoSuccess as a JSON array string;
	 * it needs no player, only the Activity, client and network.
	 */
	public static void getActivityInfo() {

		//	检测大环境是否正确。
		boolean passed = checkInvalid(new Runnable() {
			@Override
			public void run() {
				onGetActivityInfoFail();
			}
		}, false);
		if (!passed) {
			LogUtils.e(TAG, "getActivityInfo FAIL! checkInvalid fail");
			return;
		}

		LogUtils.d(TAG, "getActivityInfo");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					List<GameActivityRecord> activityList = getGamemamaClient().getActivityInfo();
					LogUtils.d(TAG, "getActivityInfo activityRecord='" + activityList + "'");

					// The JSON is built on the GL thread, so a failure there reports
					// onGetActivityInfoFail from inside this Runnable.
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							try {


								String activityJson = "[";

								//	将活动数据拼成JSON数组。
								for (int i = 0; i < activityList.size(); i++) {
									GameActivityRecord record = activityList.get(i);
									// Records with effective times have both times divided by 1000
									// in place before getJsonString serializes them, e.g. 90000
									// becomes 90; records without them are left as they are.
									if (record.getHasEffectiveTime()) {
										record.setEffectiveStartTime(record.getEffectiveStartTime() / 1000);
										record.setEffectiveEndTime(record.getEffectiveEndTime() / 1000);
									}

									activityJson += record.getJsonString();
									// Commas go between elements only: three records give
									// "[a,b,c]" and none gives "[]".
									if (i + 1 < activityList.size()) {
										activityJson += ",";
									}
								}

								activityJson += "]";

								onGetActivityInfoSuccess(activityJson);
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.e(TAG, "getActivityInfo get1 err=" + e.getMessage());
								onGetActivityInfoFail();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "getActivityInfo err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onGetActivityInfoFail();
						}
					});
				}
			}
		});
		thread.start();
	}


	/**
	 * Links the login provider's account to a server player and reports onLoginServerSuccess with
	 * the player JSON, or onLoginServerFail. It needs a loaded player and a nonzero ID, plus a
	 * provider and open ID from LoginLibrary.
	 */
	public static void loginServer() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				onLoginServerFail();
			}
		};
		//	检测大环境是否正确。
		boolean passed = checkInvalid(runnable, true);
		if (!passed) {
			LogUtils.e(TAG, "loginServer FAIL! checkInvalid fail");
			return;
		}

		final String provider = LoginLibrary.getLoginProvider();
		final String openId = LoginLibrary.getLoginUid();
		LogUtils.d(TAG, "loginServer provider=" + provider);
		LogUtils.d(TAG, "loginServer openId=" + openId);


		// An empty provider or open ID reports failure through the same Runnable that checkInvalid
		// would post.
		if (provider.equals("") || openId.equals("")) {
			LogUtils.e(TAG, "loginServer FAIL! provider empty or openId empty");
			LoginSdk.runOnGLThread(runnable);
			return;
		}

		//  设置玩家信息。
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					boolean bound = false;

					//  根据游戏 openId 获取玩家信息。
					try {
						// Any failure here, not only a missing player, falls through to binding
						// the account to the current player.
						mGamePlayer = getGamemamaClient().getByOpenId(provider, openId);
						LogUtils.d(TAG, "loginServer getByOpenId mGamePlayer=" + mGamePlayer);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(TAG, "loginServer getByOpenId err=" + e.getMessage());

						//  游戏玩家不存在，绑定第三方 SDK 账号，生成游戏账号。
						try {
							// Binding uses the current player's userId, so the current player
							// becomes the account's player and the deletion step below is skipped.
							String userId = getGamePlayer().getUserId();
							mGamePlayer = getGamemamaClient().bindThirdSdkAccount(userId, provider, openId);
							LogUtils.d(TAG, "loginServer bindThirdSdkAccount mGamePlayer=" + mGamePlayer);
							bound = true;
						} catch (Exception e1) {
							e1.printStackTrace();
							LogUtils.e(TAG, "loginServer bindThirdSdkAccount err=" + e1.getMessage());
							LoginSdk.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onLoginServerFail();
								}
							});
							return;
						}
					}

					//  好似游戏玩家ID不同，删除旧的游戏玩家ID。刚绑定账号时不删除。
					if (!bound && !getGamePlayer().getUserId().equals(getGameMamaPlayerID())) {
						try {
							boolean isDeleted = getGamemamaClient().deleteById(getGameMamaPlayerID());
							LogUtils.d(TAG, "loginServer deleteById result=" + isDeleted);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.e(TAG, "loginServer deleteById err=" + e.getMessage());
							LoginSdk.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onLoginServerFail();
								}
							});
							return;
						}
					}

					//	保存玩家ID，然後回调到游戏层。
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The Java ID is updated first so that setGameMamaPlayerID passes
								// the new ID to native code; the success callback then gets the
								// player JSON, and last the native game data is saved to the
								// server through saveGameMamaPlayerInfo.
								setCachedGameMamaPlayerID(getGamePlayer().getUserId());
								setGameMamaPlayerID(getGameMamaPlayerID());
								onLoginServerSuccess(getJsonStrByServerData());
								String jsonStr = generateGameDataJSONString();
								saveGameMamaPlayerInfo(jsonStr);
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.e(TAG, "loginServer save and update err=" + e.getMessage());
								onLoginServerFail();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "loginServer all err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onLoginServerFail();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Unbinding failure reports onLogoutServerFail.
	 */
	public static void logoutServer() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				onLogoutServerFail();
			}
		};
		//	检测大环境是否正确。
		boolean passed = checkInvalid(runnable, true);
		if (!passed) {
			LogUtils.e(TAG, "logoutServer FAIL! checkInvalid fail");
			return;
		}

		final String provider = LoginLibrary.getLoginProvider();
		final String openId = LoginLibrary.getLoginUid();
		LogUtils.d(TAG, "logoutServer provider=" + provider);
		LogUtils.d(TAG, "logoutServer openId=" + openId);


		if (provider.equals("") || openId.equals("")) {
			LogUtils.e(TAG, "logoutServer FAIL! provider empty or openId empty");
			LoginSdk.runOnGLThread(runnable);
			return;
		}

		//  设置玩家信息。
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					//  解绑第三方 SDK 账号。
					try {
						String userId = getGamePlayer().getUserId();
						// The returned player replaces the stored one, so its userId decides the
						// ID kept below.
						mGamePlayer = getGamemamaClient().unbindThirdSdkAccount(userId, provider);
						LogUtils.d(TAG, "logoutServer bindThirdSdkAccount mGamePlayer=" + mGamePlayer);
					} catch (Exception e1) {
						e1.printStackTrace();
						LogUtils.e(TAG, "logoutServer bindThirdSdkAccount err=" + e1.getMessage());
						LoginSdk.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								onLogoutServerFail();
							}
						});
						return;
					}

					//	保存玩家ID，然後回调到游戏层。
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							try {
								// As in loginServer, the Java ID is set before native code is
								// given it; unlike login, no game data is saved afterwards.
								setCachedGameMamaPlayerID(getGamePlayer().getUserId());
								setGameMamaPlayerID(getGameMamaPlayerID());
								onLogoutServerSuccess(getJsonStrByServerData());
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.e(TAG, "logoutServer save and update err=" + e.getMessage());
								onLogoutServerFail();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "logoutServer all err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onLogoutServerFail();
						}
					});
				}
			}
		});
		thread.start();
	}


	/**
	 * Reports the server time divided by 1000 with integer division, so a reply of 1500 gives 1;
	 * no player is needed.
	 */
	public static void getServerTime() {

		//	检测大环境是否正确。
		boolean passed = checkInvalid(new Runnable() {
			@Override
			public void run() {
				onGetServerTimeFail();
			}
		}, false);
		if (!passed) {
			LogUtils.e(TAG, "getServerTime FAIL! checkInvalid fail");
			return;
		}

		LogUtils.d(TAG, "getServerTime");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					final long timestamp = getGamemamaClient().getServerTime() / 1000;
					LogUtils.d(TAG, "getServerTime timestamp='" + timestamp + "'");

					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onGetServerTimeSuccess(timestamp);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "getServerTime err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onGetServerTimeFail();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Merges a JSON string of accounts, player fields and properties into the stored player, adds
	 * device and locale values, saves the player with the server and stores the returned player's
	 * ID. With ID "0" and no player it creates a new player instead of loading one.
	 */
	public static void saveGameMamaPlayerInfo(String jsonStr) {

		//	检测大环境是否正确。
		boolean passed = checkInvalid(new Runnable() {
			@Override
			public void run() {
				onSavePlayerInfoFail();
			}
		}, false);
		if (!passed) {
			LogUtils.e(TAG, "saveGameMamaPlayerInfo FAIL! checkInvalid fail");
			return;
		}

		//  如果还没有初始化，那就需要初始化了。
		if (mGamePlayer == null && !mGameMamaPlayerID.equals("0")) {
			LogUtils.e(TAG, "saveGameMamaPlayerInfo FAIL! mGamePlayer is null, mGameMamaPlayerID not empty(0), try initData");
			initData(mGameMamaPlayerID);
			return;
		}

		//  开始保存玩家信息。
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// No player and ID "0" means a new player, which gets the stored request ID.
				if (getGamePlayer() == null) {
					LogUtils.e(TAG, "saveGameMamaPlayerInfo mGamePlayer is null");

					if (getGameMamaPlayerID().equals("0")) {
						LogUtils.e(TAG, "saveGameMamaPlayerInfo mGamePlayer is null, create new GamePlayer");
						setGamePlayer(new GamePlayer());
						getGamePlayer().setRequestId(getRequestId());
					}
				}

				try {

					// parseJsonToMap returns every value as a string, so "accounts", "player" and
					// "properties" arrive as JSON text and are parsed again below. A missing
					// "accounts" key or malformed JSON ends in the catch and reports failure.
					Map<String, String> jsonStrMap = parseJsonToMap(jsonStr);

					List<Map<String, String>> accounts = new ArrayList<>();
					String accountsStr = jsonStrMap.get("accounts");
					LogUtils.d(TAG, "saveGameMamaPlayerInfo accountsStr=" + accountsStr);
					//  将JSONArray转换成List。
					JSONArray jsonArray = new JSONArray(accountsStr);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, String> map = parseJsonToMap(jsonObject.toString());
						accounts.add(map);
					}
					getGamePlayer().setAccounts(accounts);
					LogUtils.d(TAG, "saveGameMamaPlayerInfo accounts=" + accounts);

					String playerStr = jsonStrMap.get("player");
					LogUtils.d(TAG, "saveGameMamaPlayerInfo payerStr='" + playerStr + "'");
					if (playerStr != null) {
						Map<String, String> playerMap = parseJsonToMap(playerStr);
						String uuid = playerMap.get("uuid");
						// Only an exact "" skips a field; a missing key yields null, which is not
						// "" and is written through.
						if (!Objects.equals(uuid, "")) {
							getGamePlayer().setUuid(uuid);
						}
						String userName = playerMap.get("userName");
						if (!Objects.equals(userName, "")) {
							getGamePlayer().setUserName(userName);
						}
						String avatarData = playerMap.get("avatarData");
						if (!Objects.equals(avatarData, "")) {
							getGamePlayer().setAvatarData(avatarData);
						}
					}

					//  设置一些固定信息。
					String devices = Build.DEVICE.toLowerCase();
					getGamePlayer().setDevices(devices);
					String timezone = TimeZone.getDefault().getID();
					getGamePlayer().setTimezone(timezone);
					String language = Locale.getDefault().getLanguage();
					getGamePlayer().setLanguage(language);
					String location = Locale.getDefault().getCountry();
					getGamePlayer().setLocation(location);

					LogUtils.d(TAG, "saveGameMamaPlayerInfo playerStr=" + playerStr);

					String properties = jsonStrMap.get("properties");
					if (properties != null) {
						Map<String, String> propertiesMap = parseJsonToMap(properties);
						// Properties replace the metadata as an unmodifiable map; without a
						// "properties" key the old metadata stays.
						getGamePlayer().setMetadata(Collections.unmodifiableMap(propertiesMap));
					}

					LogUtils.d(TAG, "saveGameMamaPlayerInfo properties=" + properties);


					LogUtils.d(TAG, "saveGameMamaPlayerInfo playerId=" + getGameMamaPlayerID() + ", mGamePlayer="+ new Gson().toJson(getGamePlayer()));

					// The server's returned player replaces the local one, so its userId is what
					// the GL-thread step stores.
					setGamePlayer(getGamemamaClient().savePlayer(getGameMamaPlayerID(), getGamePlayer()));

					LogUtils.d(TAG, "saveGameMamaPlayerInfo savePlayer success, mGamePlayer="+ new Gson().toJson(getGamePlayer()));

					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							setCachedGameMamaPlayerID(getGamePlayer().getUserId());
							setGameMamaPlayerID(getGameMamaPlayerID());
							onSavePlayerInfoSuccess();
							LogUtils.d(TAG, "saveGameMamaPlayerInfo all success");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "saveGameMamaPlayerInfo all err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onSavePlayerInfoFail();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Serializes the stored player into a JSON object with userName, Location, avatarData, an
	 * accounts array and a properties object; the key Location is capitalized as written. Any
	 * exception, such as a null player or a null account list, returns an empty string instead.
	 */
	public static String getJsonStrByServerData() {

		try {
			List<Map<String, String>> accountsList = getGamePlayer().getAccounts();
			LogUtils.d(TAG, "getJsonStrByServerData accountsList=" + accountsList);
			JSONArray accountsJson = new JSONArray();
			for (int i = 0; i < accountsList.size(); i++) {
				JSONObject jsonObject = new JSONObject(accountsList.get(i));
				accountsJson.put(jsonObject);
			}
			LogUtils.d(TAG, "getJsonStrByServerData accountsJson=" + accountsJson);

			String userName = getGamePlayer().getUserName();
			String location = getGamePlayer().getLocation();
			String avatarData = getGamePlayer().getAvatarData();

			Map<String, String> propertiesMap = getGamePlayer().getMetadata();
			LogUtils.d(TAG, "getJsonStrByServerData propertiesMap=" + propertiesMap);
			JSONObject propertiesJson = new JSONObject(propertiesMap);
			LogUtils.d(TAG, "getJsonStrByServerData propertiesJson=" + propertiesJson);


			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", userName);
			jsonObject.put("Location", location);
			jsonObject.put("avatarData", avatarData);

			jsonObject.put("accounts", accountsJson);
			jsonObject.put("properties", propertiesJson);

			String jsonStr = jsonObject.toString();

			LogUtils.d(TAG, "getJsonStrByServerData jsonObject=" + jsonObject);
			LogUtils.d(TAG, "getJsonStrByServerData jsonStr=" + jsonStr);

			return jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "getJsonStrByServerData error e= " + e.getMessage());
		}

		return "";
	}


	/**
	 * Returns true only when every precondition holds; otherwise it posts the given failure
	 * Runnable to the GL thread and returns false. A null Activity is the one case that returns
	 * false without posting it. With needCachedGameMamaPlayerID set, a missing player also starts
	 * initData when the ID is not "0", so a later retry can succeed once loading ends.
	 */
	private static boolean checkInvalid(Runnable runnable, boolean needCachedGameMamaPlayerID) {
		if (mActivity == null) {
			//	空。
			LogUtils.e(TAG, "checkInvalid FAIL! mActivity is null");
			return false;
		}
		if (mGamemamaClient == null) {
			//	空。
			LogUtils.e(TAG, "checkInvalid FAIL! mGamemamaClient is null");
			LoginSdk.runOnGLThread(runnable);
			return false;
		}

		if (needCachedGameMamaPlayerID && mGamePlayer == null) {
			//	空。
			LogUtils.e(TAG, "checkInvalid FAIL! mGamePlayer is null");
			LoginSdk.runOnGLThread(runnable);
			if (!mGameMamaPlayerID.equals("0")) {
				LogUtils.e(TAG, "checkInvalid FAIL! mGamePlayer is null, mGameMamaPlayerID not empty(0), try initData");
				initData(mGameMamaPlayerID);
			}
			return false;
		}
		// A player can be loaded while the ID is still "0", such as one just created by
		// saveGameMamaPlayerInfo, and account calls still fail then.
		if (needCachedGameMamaPlayerID && mGameMamaPlayerID.equals("0")) {
			LogUtils.e(TAG, "checkInvalid FAIL! mGameMamaPlayerID is 0");
			LoginSdk.runOnGLThread(runnable);
			return false;
		}

		// LoginLibrary.getNetType returning false means no network.
		if (!LoginLibrary.getNetType()) {

			//	没有网络。
			LogUtils.e(TAG, "checkInvalid FAIL! no network");
			LoginSdk.runOnGLThread(runnable);
			return false;
		}
		return true;
	}


	/**
	 * Reads only top-level keys and stores each value through getString, so nested objects and
	 * arrays come back as text for the caller to parse again: {"a":1,"b":{"c":2}} gives a to "1"
	 * and b to "{"c":2}". Malformed input throws JSONException.
	 */
	private static Map<String, String> parseJsonToMap(String json) throws JSONException {
		Map<String, String> map = new HashMap<>();
		JSONObject jsonObject = new JSONObject(json);

		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}


	/**
	 * Writes the text to a ".tmp" file in the app's files directory, then deletes any existing
	 * target and renames the temp file over it. When the target is a directory or cannot be
	 * deleted, the rename is skipped and the text stays in the temp file. Failures are logged,
	 * never thrown, and init must have set the Activity first.
	 */
	private static void writeFile(final String jsonStr, final String fileName) {
		String filePath = mActivity.getFilesDir().getAbsolutePath() + "/";

		LogUtils.i(TAG, "writeFile fileName=" + fileName);

		final String tempFileName = filePath + "/" + fileName + ".tmp";
		final String fullFileName = filePath + "/" + fileName;
		File file = new File(tempFileName);
		// A temp file left by an earlier write is emptied first.
		if (file.length() > 0) {
			try {
				PrintWriter writer = new PrintWriter(file);
				writer.print("");
				writer.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				LogUtils.e(TAG, "writeFile remove temp file content fail ex=" + e.getMessage());
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The bytes use the platform default charset, which is UTF-8 on Android.
			byte[] buf = jsonStr.getBytes();
			fos.write(buf);

			final File fullFile = new File(fullFileName);

			// Move temp file to full file
			boolean copySuccess = true;
			if (fullFile.exists()) {
				if (fullFile.isDirectory()) {
					LogUtils.e(TAG, "writeFile dest file is directory:" + fullFile.getAbsolutePath());
					copySuccess = false;
				}
				if (!fullFile.delete()) {
					LogUtils.e(TAG, "writeFile Can't remove old file:" + fullFile.getAbsolutePath());
					copySuccess = false;
				}
			}
			if (copySuccess) {
				file.renameTo(fullFile);
				LogUtils.e(TAG, "writeFile write file success");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "writeFile write fail, err=" + e.getMessage());
		}
	}

	/**
	 * Implemented in native code; the request methods post this and the other on* callbacks to the
	 * GL thread.
	 */
	public static native void onDeleteAccountFail();

	public static native void onDeleteAccountSuccess();

	/**
	 * Updates only the Java-side ID; setGameMamaPlayerID must follow to pass the value to native
	 * code, as the login, logout and save paths do.
	 */
	static void setCachedGameMamaPlayerID(String cachedGameMamaPlayerID) {
		GamemamaClientLibraryBase.mGameMamaPlayerID = cachedGameMamaPlayerID;
	}

	static String getGameMamaPlayerID() {
		return mGameMamaPlayerID;
	}

	/**
	 * Deletes the current player on the server and reports onDeleteAccountSuccess, or
	 * onDeleteAccountFail on a failed check or an exception. The returned flag is only logged, so
	 * any completed call reports success, and the stored player and ID stay as they were.
	 */
	public static void deleteAccount() {
		//	检测大环境是否正确。
		boolean passed = checkInvalid(new Runnable() {
			@Override
			public void run() {
				onDeleteAccountFail();
			}
		}, true);
		if (!passed) {
			LogUtils.e(TAG, "deleteAccount FAIL! checkInvalid fail");
			return;
		}

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean deleteById = getGamemamaClient().deleteById(GamemamaClientLibraryBase.getGameMamaPlayerID());
					LogUtils.d(TAG, "deleteAccount deleteById=" + deleteById);


					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							try {
								onDeleteAccountSuccess();
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.e(TAG, "deleteAccount GLThread err=" + e.getMessage());
								onDeleteAccountFail();
							}
						}
					});

					LogUtils.d(TAG, "deleteAccount GLThread mGamePlayer=" + mGamePlayer);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "deleteAccount deleteById err=" + e.getMessage());
					LoginSdk.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onDeleteAccountFail();
						}
					});
				}
			}
		});
		thread.start();
	}


	static void setGamePlayer(GamePlayer gamePlayer) {
		GamemamaClientLibraryBase.mGamePlayer = gamePlayer;
	}

	static GamePlayer getGamePlayer() {
		return mGamePlayer;
	}

	/**
	 * Read at each network call, so it returns the client current at that moment.
	 */
	static GamemamaClient getGamemamaClient() {
		return mGamemamaClient;
	}

	static String getRequestId() {
		return mRequestId;
	}

	static GetLeaderboardSettlementRecordsRequest getLeaderboardSettlementRecordsRequest() {
		return mGetLeaderboardSettlementRecordsRequest;
	}

	/**
	 * Passes the ID to native code; callers update the Java field first and pass
	 * getGameMamaPlayerID() here.
	 */
	public static native void setGameMamaPlayerID(String mGameMamaPlayerID);

	public static native void onInitDataSuccess();

	public static native void onInitDataFail();

	public static native void onLoginServerSuccess(String playerInfo);

	public static native void onLoginServerFail();

	public static native void onLogoutServerSuccess(String playerInfo);

	public static native void onLogoutServerFail();


	/**
	 * Supplies the game data JSON that loginServer hands to saveGameMamaPlayerInfo, which fails
	 * unless it holds an "accounts" array.
	 */
	public static native String generateGameDataJSONString();

	public static native void onSavePlayerInfoSuccess();

	public static native void onSavePlayerInfoFail();

	public static native void onGetPlayerInfoSuccess(String jsonStr);

	public static native void onGetPlayerInfoFail();

	public static native void onGetServerTimeSuccess(long timestamp);

	public static native void onGetServerTimeFail();

	public static native void onGetActivityInfoSuccess(String jsonStr);

	public static native void onGetActivityInfoFail();

	/**
	 * leaderboardCode is null only on failure; leaderboardData is null when there is no data or on
	 * failure.
	 */
	public static native void onLeaderboardFinish(String leaderboardCode, String leaderboardData);

	/**
	 * The string is the unclaimed-settlement JSON array, or null on failure.
	 */
	public static native void onLeaderboardSettlementRecords(String leaderboardCode);

	/**
	 * True when the server's reply lists no unclaimed record, false otherwise or on failure.
	 */
	public static native void onConfirmLeaderboardSettlementRecords(boolean isAllGotIt);
}
