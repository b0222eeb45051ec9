/*
 * Reads the night-mode flag once, at construction. A footer made in day mode keeps its hint colour
 * if the mode changes later.
 */
package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.graphics.Color;

import com.qq.reader.appconfig.AppConfig;

/** The list footer in the reader's colours: light hint text when night mode is on. */
public class XListViewFooterWithNightMode extends XListViewFooter {
    public XListViewFooterWithNightMode(Context context) {
        super(context);
        if (AppConfig.NightModeConfig.nightMode && hintView != null) {
            hintView.setTextColor(Color.rgb(0x88, 0x88, 0x88));
        }
    }
}
