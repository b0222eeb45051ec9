/*
 * Shows a loading screen while RnPluginManager checks and loads an RN page's bundles, then opens
 * the page or shows a retryable failure view. onCreate reads the route params and calls startLoad,
 * which posts a 10 s timeout on the inherited mHandler and registers an ActivityHolder as the
 * manager's callback. A success callback leads to openPage, and a failure or the timeout leads to
 * showLoadFailed. Every exit path cancels the shared timeout task so it cannot fire on a page that
 * has moved on.
 */
package com.qq.reader.common.rn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.view.EmptyView;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载RN页面前的过渡页，显示加载中与加载失败状态。
 */
public class RnPluginCheckerActivity extends ReaderBaseActivity
{

    private static final String TAG = RnPluginCheckerActivity.class.getSimpleName();

    /**
     * Loading that takes longer than this shows the failed view.
     */
    private static final int LOAD_TIMEOUT_MS = 10000;

    private int retryCount = 0;

    private EmptyView failedView;
    private View loadingView;
    private TextView loadingText;
    private RnRouteParams routeParams;
    /**
     * The manager's own context wait gives up after 50 polls of 100 ms, about 5 s, so its failure
     * usually arrives before this fires.
     */
    private Runnable loadTimeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            showLoadFailed();
        }
    };

    // 对Activity的回调引用
    private ActivityHolder activityHolder;


    /**
     * With isCancel true the timeout value is ignored, and with no handler neither posting nor
     * cancelling happens.
     */
    private void postOrCancelTimeout(int timeout, boolean isCancel)
    {
        if (mHandler != null)
        {
            if (isCancel)
                mHandler.removeCallbacks(loadTimeoutTask);
            else
                mHandler.postDelayed(loadTimeoutTask, timeout);
        }
    }

    private void showLoadFailed()
    {
        // Cancelling here stops a pending timeout from running showLoadFailed a second time after
        // a callback failure.
        postOrCancelTimeout(0, true);

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                failedView.setTitle("加载失败");
                failedView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                failedView.setRetryClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // startLoad can fail at once and call showLoadFailed, which only posts its
                        // view change. These two lines therefore run first, and the posted
                        // runnable then shows the failure again.
                        startLoad(true);
                        failedView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    protected boolean isLayoutFillWindow()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        routeParams = getIntent().getParcelableExtra("route_params");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.rn_plugin_checker_activity);

        failedView = (EmptyView) findViewById(R.id.loading_failed_layout);
        loadingView = findViewById(R.id.loading_layout);
        loadingText = (TextView) findViewById(R.id.default_loading_text);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The holder must exist before startLoad, which registers it with the manager.
        this.activityHolder = new ActivityHolder(this);
        startLoad(false);

        disableUseAnimation();

        Map<String, String> map = new HashMap();
        map.put("name", this.routeParams.name);
        RDM.stat("rn_enter_act_loading", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void startLoad(boolean isRetry)
    {
        if (isRetry)
        {
            retryCount++;
        }
        loadingText.setText(R.string.rn_loading);
        postOrCancelTimeout(LOAD_TIMEOUT_MS, false);
        // The manager is a singleton holding one callback, so whichever checker called startLoad
        // last receives the results.
        RnPluginManager.getInstance().setCallback(activityHolder);
        // Called after the timeout is posted: initPlugins can fail synchronously, and the
        // resulting cancel then removes that timeout.
        RnPluginManager.getInstance().initPlugins(this, routeParams);
    }

    /**
     * Opens the loaded page in its host and closes this loading page.
     */
    private void openPage()
    {
        // The loading page is done, so its timeout must not show the failed view later.
        postOrCancelTimeout(0, true);
        Intent intent = new Intent(this, RnPageActivity.class);
        intent.putExtra("route_params", routeParams);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish()
    {
        postOrCancelTimeout(0, true);

        super.finish();

        try
        {
            // Turns off the closing animation; any exception is ignored so finishing still
            // completes.
            overridePendingTransition(0, 0);
        } catch (Exception e)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Also cancels when the activity is destroyed without going through finish.
        postOrCancelTimeout(0, true);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * A weak reference keeps the singleton manager, which holds this callback, from keeping a
     * closed activity alive. Callbacks that arrive once the activity is gone or finishing are
     * dropped.
     */
    private static class ActivityHolder implements RnPluginCallback
    {
        private WeakReference<RnPluginCheckerActivity> activityRef;

        public ActivityHolder(RnPluginCheckerActivity activity)
        {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onLoadSuccess(RnRouteParams routeParams)
        {
            RnPluginCheckerActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
            {
                activity.openPage();
            }
        }

        @Override
        public void onLoadFailed(RnRouteParams routeParams, String reason)
        {
            RnPluginCheckerActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
            {
                activity.showLoadFailed();
            }
        }

    }

}
