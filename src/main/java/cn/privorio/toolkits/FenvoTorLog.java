package cn.privorio.toolkits;

import com.fenvotor.game.sdklibrary.util.LogUtils;

/**
 * The toolkits' log: the same d, i and e over android.util.Log as the game server client's LogUtils.
 */
public class FenvoTorLog extends LogUtils {
}
