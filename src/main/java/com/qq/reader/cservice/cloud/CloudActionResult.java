/*
 * An immutable pair handed to a CloudActionListener by CloudSyncHelper.sendAction: the name comes
 * from the action, and the code is RESULT_OK only when the server's reply carried code 0.
 */
package com.qq.reader.cservice.cloud;

/** The outcome of a cloud action: its name ("batdel", ...) and a result code. */
public class CloudActionResult {
    /** The cloud took the action. */
    public static final int RESULT_OK = 1;
    /** The cloud refused it, or it could not be sent. */
    public static final int RESULT_FAILED = 0;

    private final String actionName;
    private final int resultCode;

    public CloudActionResult(String actionName, int resultCode) {
        this.actionName = actionName;
        this.resultCode = resultCode;
    }

    public String getActionName() {
        return actionName;
    }

    public int getResultCode() {
        return resultCode;
    }
}
