/*
 * Holds the single process-wide H5Bridge used by all billing code.
 */
package com.iap.common.model;

/**
 * H5 消息通道实例
 */
public abstract class BridgeHolder {

    public static final H5Bridge bridge = new H5Bridge();
}
