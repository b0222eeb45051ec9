/*
 * Appends each ErrorRecord as one line of a file in the app's private files folder, through one
 * shared instance, and echoes it to the log; a failed write is only logged.
 */
package com.qq.reader.common.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Keeps the errors users met, one line each, in the app's file "error_records.txt". */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static ErrorReporter instance;
    private final File file;

    private ErrorReporter(Context context) {
        file = new File(context.getFilesDir(), "error_records.txt");
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance never holds an activity.
            instance = new ErrorReporter(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addRecord(ErrorRecord record) {
        Log.w(TAG, record.toString());
        try (FileWriter out = new FileWriter(file, true)) {
            // Newlines become spaces so each record stays one line; the log call above gets the
            // text unchanged.
            out.write(record.toString().replace('\n', ' ') + "\n");
        } catch (IOException e) {
            Log.e(TAG, "addRecord", e);
        }
    }
}
