/*
 * Wraps a list's scroll listener. Each state change pauses or resumes the Glide requests as
 * configured, then every event is passed on unchanged to the optional outer listener.
 */
package com.qq.reader.common.imageloader.core.listener;

import android.widget.AbsListView;

import com.bumptech.glide.RequestManager;

/** Pauses a loader's image requests while a list scrolls or flings, and resumes them after. */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final RequestManager loader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener externalListener;

    public PauseOnScrollListener(RequestManager loader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(loader, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(RequestManager loader, boolean pauseOnScroll, boolean pauseOnFling,
                                 AbsListView.OnScrollListener customListener) {
        this.loader = loader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Idle always resumes, even when nothing was paused, so a list never stays paused once
            // it stops.
            case SCROLL_STATE_IDLE:
                loader.resumeRequests();
                break;
            // Example: with pauseOnScroll false and pauseOnFling true, images keep loading while
            // the finger drags, pause on a fling and resume at rest.
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    loader.pauseRequests();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    loader.pauseRequests();
                }
                break;
            default:
                break;
        }
        // The outer listener hears the state after the loader has already been paused or resumed.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
