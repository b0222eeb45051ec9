/*
 * Holds a page's name, id and '%'-separated path, taken from a Bundle or set directly. When
 * StatReporter walks a node chain, it writes them into StatParams as "pn", "pdid" and the page
 * path.
 */
package com.qq.reader.common.stat.newstat.statinfo;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatParams;

public class PageStatInfo implements StatInfo {

    private String pageId;
    private String pageName;
    private String pagePath;

    private String logTag = "PageStatInfo";

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * A null bundle leaves all fields null; any exception is logged, and the fields already read
     * are kept.
     */
    public PageStatInfo(Bundle bundle) {
        if(bundle != null) {
            try {
                this.pageName = bundle.getString("KEY_JUMP_PAGENAME");
                this.pagePath = bundle.getString("KEY_JUMP_PAGEPATH");
                // The id may be stored under several types. It is read as a String first, then as
                // long, int and double, each time a cast throws ClassCastException.
                try {
                    this.pageId = (String) bundle.get("KEY_JUMP_PAGEDID");
                } catch (ClassCastException ex) {
                    try {
                        this.pageId = String.valueOf((Long) bundle.get("KEY_JUMP_PAGEDID"));
                    } catch (ClassCastException ignore) {
                        try {
                            this.pageId = String.valueOf((Integer) bundle.get("KEY_JUMP_PAGEDID"));
                        } catch (ClassCastException ignore2) {
                            // Reached only when the value is neither a String, a Long nor an
                            // Integer.
                            this.pageId = String.valueOf(bundle.getDouble("KEY_JUMP_PAGEDID"));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(logTag, e.getMessage());
            }
        }
    }

    public PageStatInfo(String pageName) {
        this.pageName = pageName;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    @Override
    public void applyTo(StatParams params) {
        if (params == null) {
            return;
        }
        // An empty name or id is skipped, so it does not overwrite a value set by another node.
        if (!TextUtils.isEmpty(pageName)) {
            params.addParam("pn", pageName);
        }
        if (!TextUtils.isEmpty(pageId)) {
            params.addParam("pdid", pageId);
        }
        // Called even with a null path, so in buildParams the last PageStatInfo applied, the one
        // nearest the chain's root, decides the path and may clear it.
        params.setPagePath(pagePath);
    }
}
