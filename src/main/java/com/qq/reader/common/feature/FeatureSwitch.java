/*
 * Two shared settings read by network code; volatile makes a change on one thread visible to
 * requests running on others.
 */
package com.qq.reader.common.feature;

/**
 * When on, requests made through OkHttpClientFactory.createClient carry the features turned on
 * for this install ({@link #features}, comma separated) in the "feature" header.
 */
public class FeatureSwitch {
    public static volatile boolean enabled = false;
    public static volatile String features = "";
}
