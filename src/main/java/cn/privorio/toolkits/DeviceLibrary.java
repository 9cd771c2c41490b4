package cn.privorio.toolkits;

import android.app.ActivityManager;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * What the device has.
 */
public class DeviceLibrary {

    /** The device's total memory, in MB. */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }
}
