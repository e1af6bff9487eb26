package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.utils.NetworkUtil;

/**
 * Hears the system's connectivity changes and tells its listener whether there is a network.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /** Told of each change. */
    public interface NetworkListener {
        void onNetworkChanged(NetworkState networkState);
    }

    /** Whether the device has a network. */
    public enum NetworkState {
        CONNECTED, DISCONNECTED;

        public boolean hasNetwork() {
            return this == CONNECTED;
        }
    }

    private final NetworkListener mListener;

    /**
     * The listener must not be null: onReceive calls it on every broadcast without a check.
     */
    public NetworkBroadcastReceiver(NetworkListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read; the state is asked afresh, so each broadcast reports the current
        // connectivity.
        mListener.onNetworkChanged(NetworkUtil.isNetworkAvailable(context) ? NetworkState.CONNECTED : NetworkState.DISCONNECTED);
    }
}
