// Stand-in for Google Play services' ResultCallback (not served here): gets a call's result on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
