package com.iap.sdk.billingclient;

/**
 * The ID of an XML resource, read by resource name like any other entry.
 */
public final class R$xml {
    public static final int network_security_config = 2132082692;
}
