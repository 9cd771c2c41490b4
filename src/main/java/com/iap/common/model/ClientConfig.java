/*
 * Mutable global client settings, written by setContext, bindService, createBindIntent, runH5Mode
 * and the config callback.
 */
package com.iap.common.model;

/**
 * 客户端配置数据
 */
public final class ClientConfig {

    public String sessionToken;

    /**
     * 服务包名
     */
    public String bindPackage;

    /**
     * 当前使用的支付方式，值为 native 或者 h5
     */
    public String paymentMode;

    /**
     * 商城配置
     */
    public String originalJson;

    /**
     * 客户端 package
     */
    public String packageName;

    public String userId;

    /**
     * 广告 id
     */
    public String gaid;

    /**
     * 页面保存的信息
     */
    public String jsInfo;
}
