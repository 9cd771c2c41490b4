/*
 * Holds the single process-wide ClientConfig that billing code reads and writes.
 */
package com.iap.common.model;

/**
 * 全局客户端配置数据
 */
public abstract class ConfigHolder {

    public static final ClientConfig config = new ClientConfig();
}
