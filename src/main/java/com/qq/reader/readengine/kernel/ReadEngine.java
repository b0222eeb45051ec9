/*
 * Keeps two header and footer visibility flags, both false until set, which PageList inherits for
 * every laid-out page.
 */
package com.qq.reader.readengine.kernel;

/**
 * What a laid-out page shares: whether the header and footer are drawn over it.
 */
public class ReadEngine {
    private boolean headerHidden;
    private boolean footerHidden;

    public void setHeaderHidden(boolean hidden) {
        headerHidden = hidden;
    }

    public void setFooterHidden(boolean hidden) {
        footerHidden = hidden;
    }
}
