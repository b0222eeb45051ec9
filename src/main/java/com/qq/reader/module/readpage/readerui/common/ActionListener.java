/*
 * Callback that takes an int action and Bundle parameters and returns a boolean.
 */
package com.qq.reader.module.readpage.readerui.common;

import android.os.Bundle;

public interface ActionListener {
    boolean onAction(int action, Bundle params);
}
