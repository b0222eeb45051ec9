/*
 * A protocol task that keeps the base request behaviour unchanged; its subclasses get the reply
 * text through a ProtocolTaskListener.
 */
package com.qq.reader.common.readertask.ordinal;

/**
 * A protocol task whose reply is JSON text, handed to a {@link ProtocolTaskListener}.
 */
public class ReaderProtocolJSONTask extends ReaderProtocolTask {
    public ReaderProtocolJSONTask() {
    }

    public ReaderProtocolJSONTask(ConnectionListener listener) {
        super(listener);
    }
}
