/*
 * Wraps Android's TimingLogger so that splits are recorded and dumped only while
 * AppSwitches.isDebug is set; otherwise both calls do nothing.
 */
package com.qq.reader.common.utils;

import android.util.TimingLogger;

import com.qq.reader.appconfig.AppSwitches;

public class ConditionalTimingLogger extends TimingLogger {
    public ConditionalTimingLogger(String tag, String label) {
        super(tag, label);
    }

    @Override
    public void dumpToLog() {
        if (AppSwitches.isDebug) {
            super.dumpToLog();
        }
    }

    @Override
    public void addSplit(String message) {
        if (AppSwitches.isDebug) {
            super.addSplit(message);
        }
    }
}
