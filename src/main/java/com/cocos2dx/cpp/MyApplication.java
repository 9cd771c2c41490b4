package com.cocos2dx.cpp;

import android.app.Application;

/**
 * The game's Application class; FakeApp extends it.
 */
public class MyApplication extends Application {
}
