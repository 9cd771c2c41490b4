/*
 * Holds one FloatViewManager, shared through this static field.
 */
package com.iap.common.floating.model;

public abstract class FloatManagerHolder {
    public static final FloatViewManager manager = new FloatViewManager();
}
