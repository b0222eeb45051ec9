package com.qq.reader;

import com.qq.reader.stubserver.StubServer;

/**
 * The application as Robolectric runs it in tests (it picks "Test" + the manifest's application
 * class by itself): the backend stand-in is started first, so the app's server setting
 * (reader.server) points at it before any code reads it.
 */
public class TestReaderApplication extends ReaderApplication {
    @Override
    public void onCreate() {
        try {
            StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        super.onCreate();
    }
}
