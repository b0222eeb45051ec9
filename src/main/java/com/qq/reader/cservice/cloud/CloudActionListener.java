package com.qq.reader.cservice.cloud;

/** Hears the outcome of a cloud action given to {@link CloudSyncHelper#addAction}. */
public interface CloudActionListener {
    /**
     * @param result the action and whether the cloud took it
     * @param cache  true when the action went through the helper's action cache (not sent directly)
     */
    void onActionResult(CloudActionResult result, boolean cache);
}
