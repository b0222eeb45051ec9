/*
 * Static init hook that takes a Context and a LayerManager; its body runs no statements.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;

public class LayerHelper {
    public static void init(Context context, LayerManager layerManager) {
    }
}
