/*
 * Carries the request code a jump uses. The default of -1 means a plain start, and setRequestCode
 * returns this so calls can chain.
 */
package com.qq.reader.common.qurl;

/**
 * How a jump starts its screen: with a request code the screen is started for a result that comes
 * back to the calling activity's onActivityResult.
 */
public class JumpActivityParameter {
    private int requestCode = -1;

    public JumpActivityParameter setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Whether the screen is started for a result. */
    public boolean isForResult() {
        // Zero counts as for-result; only negative codes mean a plain start.
        return requestCode >= 0;
    }
}
