/*
 * The callbacks a panel makes on user input: clicks and the delete key are single events, while a
 * long press starts a hold that ends with a release.
 */
package com.qq.reader.common.emotion;

import android.graphics.drawable.Drawable;

/** What an emoticon panel tells the screen that shows it. */
public interface EmoticonPanelListener {
    /** The panel's delete key was pressed. */
    void onDeleteClicked();

    void onEmoticonClicked(Emoticon emoticon);

    /** An emoticon is held; true when the screen handled it (e.g. shows a preview). */
    boolean onEmoticonLongPressed(Emoticon emoticon);

    /** While held, the finger moved from one emoticon to another, whose picture is given. */
    void onEmoticonMoved(Emoticon from, Emoticon to, Drawable drawable);

    /** The held emoticon was let go. */
    void onEmoticonReleased(Emoticon emoticon);
}
