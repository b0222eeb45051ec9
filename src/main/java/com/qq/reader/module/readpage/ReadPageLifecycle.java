package com.qq.reader.module.readpage;

import android.graphics.drawable.Drawable;

/** What is shown on the reading page follows the reader's state and theme through these calls. */
public interface ReadPageLifecycle {
    void onPause();

    void onResume();

    void onModeChanged(boolean isNightMode);

    void setTextColor(int textColor);

    void setBackgroundColor(int backgroundColor);

    void setBackgroundDrawable(Drawable backgroundDrawable);

    void setTitleColor(int titleColor);

    void setPageHeaderColor(int pageHeaderColor);
}
