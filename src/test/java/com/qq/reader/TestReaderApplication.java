/*
 * Wraps the app's start and end for tests. StubServer is started before the real onCreate runs,
 * and on terminate the test's background tasks must finish within TaskScheduler.shutdown's wait or
 * the test fails.
 */
package com.qq.reader;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.stubserver.StubServer;

/**
 * The application as Robolectric runs it in tests (it picks "Test" + the manifest's application
 * class by itself): the backend stand-in is started first, so the app's server setting
 * (reader.server) points at it before any code reads it. When a test ends (Robolectric terminates
 * the application) its background tasks are stopped, so none runs into the next test.
 */
public class TestReaderApplication extends ReaderApplication {
    @Override
    public void onCreate() {
        try {
            StubServer.start();
        } catch (java.io.IOException e) {
            // A failed start stops the application from being created at all, rather than letting
            // the app run without its server.
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            if (!TaskScheduler.shutdown(10000)) {
                // The message lists every live thread named ReaderTask- with its stack, to show
                // where the unfinished task is stuck; throwing here skips super.onTerminate.
                StringBuilder running = new StringBuilder("a background task of this test did not end:");
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    if (t.getKey().getName().startsWith("ReaderTask-")) {
                        running.append("\n").append(t.getKey().getName());
                        for (StackTraceElement e : t.getValue()) {
                            running.append("\n\tat ").append(e);
                        }
                    }
                }
                throw new IllegalStateException(running.toString());
            }
        } catch (InterruptedException e) {
            // An interrupt keeps its flag and still lets super.onTerminate run.
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
