/*
 * Holds one error a user met and turns it into one tab-separated line. Each setter returns the
 * record itself, so a caller can chain them before handing it to ErrorReporter.addRecord.
 */
package com.qq.reader.common.exception;

/** One error the user met: what was shown, when, where, for whom, and any detail. */
public class ErrorRecord {
    private String message;
    private long time;
    private String source;
    private String userId;
    private String detail;
    private String extra;

    public ErrorRecord setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorRecord setTime(long time) {
        this.time = time;
        return this;
    }

    public ErrorRecord setSource(String source) {
        this.source = source;
        return this;
    }

    public ErrorRecord setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ErrorRecord setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ErrorRecord setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public String toString() {
        // Fields come out in a fixed order: time, source, user, message, detail, extra. An unset
        // string prints as null and an unset time as 0.
        return time + "\t" + source + "\t" + userId + "\t" + message + "\t" + detail + "\t" + extra;
    }
}
