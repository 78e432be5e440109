// Stand-in for Google Play services' GoogleApiClient (not served here): connects to Drive on this machine.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection works when an account was given. Listeners and queued calls run on the main
 * thread; calls made while connecting wait in the queue, and disconnect() drops them.
 */
public class GoogleApiClient {
    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> queue = new ArrayList<>();
    private final Context context;
    private final Account account;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        account = builder.account;
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** Reports onConnected, or onConnectionFailed, later on the main thread. */
    public synchronized void connect() {
        if (state == DISCONNECTED) {
            state = CONNECTING;
            main.post(this::finishConnect);
        }
    }

    /** Connects on the calling thread. */
    public ConnectionResult blockingConnect() {
        connect();
        boolean connected = finishConnect();
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED, null);
    }

    public synchronized void disconnect() {
        state = DISCONNECTED;
        queue.clear();
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /** For the Drive stand-in, which keeps each account's Drive in this context's files. */
    public Context getContext() {
        return context;
    }

    /** For the Drive stand-in: the account given to the builder, or null. */
    public String getAccountName() {
        return account == null ? null : account.name;
    }

    /** Ends a pending connection; tells whether the client is connected. */
    synchronized boolean finishConnect() {
        if (state == CONNECTING && account != null) {
            state = CONNECTED;
            queue.add(0, () -> {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            });
            main.post(this::flush);
        } else if (state == CONNECTING) {
            state = DISCONNECTED;
            queue.clear();
            final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
            main.post(() -> {
                for (OnConnectionFailedListener l : failedListeners) {
                    l.onConnectionFailed(result);
                }
            });
        }
        return state == CONNECTED;
    }

    synchronized void check() {
        if (state == DISCONNECTED) {
            throw new IllegalStateException("GoogleApiClient is neither connected nor connecting.");
        }
    }

    /** Runs task on the main thread once connected. */
    synchronized void enqueue(Runnable task) {
        check();
        queue.add(task);
        if (state == CONNECTED) {
            main.post(this::flush);
        }
    }

    private synchronized Runnable next() {
        return state == CONNECTED && !queue.isEmpty() ? queue.remove(0) : null;
    }

    private void flush() {
        for (Runnable task = next(); task != null; task = next()) {
            task.run();
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private Account account;

        public Builder(Context context) {
            this.context = context;
        }

        /** Drive is the only API here, so there is nothing to choose. */
        public Builder addApi(Api api) {
            return this;
        }

        /** Nothing here asks for authorisation, so scopes are not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** Throws IllegalArgumentException for an empty name, as Account does. */
        public Builder setAccountName(String accountName) {
            account = new Account(accountName, "com.google");
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
