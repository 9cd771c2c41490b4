/*
 * Callback pair that marks the start and the end of an action.
 */
package com.iap.common.listener;

public interface ActionCallback {

    void onStart();

    void onEnd();
}
