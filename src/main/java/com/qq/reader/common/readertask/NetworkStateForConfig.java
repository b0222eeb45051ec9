/*
 * getInstance hands out one process-wide list of listeners. The first addListener registers a
 * single connectivity receiver on the application context. Each later broadcast reads the active
 * network and passes connected or not to a snapshot of the list. Nothing here unregisters the
 * receiver, so removing every listener leaves it running with nobody to tell.
 */
package com.qq.reader.common.readertask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qq.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the device's data connection comes or goes. It watches the system's
 * connectivity broadcast from the first listener on.
 */
public class NetworkStateForConfig {

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean connected);
    }

    private static NetworkStateForConfig instance;

    private final List<NetworkStateListener> listeners = new ArrayList<>();
    /**
     * Set once the receiver is registered and stays true, so later listeners share that one
     * receiver.
     */
    private boolean watching;

    public static synchronized NetworkStateForConfig getInstance() {
        if (instance == null) {
            instance = new NetworkStateForConfig();
        }
        return instance;
    }

    /** Adds the listener once; a listener already added is not added again. */
    public synchronized void addListener(NetworkStateListener listener) {
        // Null and duplicate listeners are ignored; contains compares by the listener's equals.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // If the application is not available yet, the listener is still kept, and a later
        // addListener registers the receiver.
        if (!watching && ReaderApplication.getApplicationImp() != null) {
            watching = true;
            ReaderApplication.getApplicationImp().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyListeners(isConnected(context));
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    void notifyListeners(boolean connected) {
        List<NetworkStateListener> copy;
        synchronized (this) {
            // Listeners are called on a copy, outside the lock. A listener can add or remove
            // listeners in its callback without a ConcurrentModificationException or a deadlock.
            copy = new ArrayList<>(listeners);
        }
        for (NetworkStateListener listener : copy) {
            listener.onNetworkStateChanged(connected);
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity manager or no active network counts as disconnected.
        return info != null && info.isConnected();
    }
}
