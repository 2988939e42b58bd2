/*
 * Singleton, created once through double-checked locking on a volatile field, offering a
 * connectivity check that toasts when offline and debug logging. getInstance declares Throwable,
 * so callers must catch it.
 */
package com.alroria.videostatus.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class NetworkHelper {

    private static volatile NetworkHelper instance = null;

    public static NetworkHelper getInstance() throws Throwable {
        if (instance == null) {
            synchronized (NetworkHelper.class) {
                if (instance == null) {
                    instance = new NetworkHelper();
                }
            }
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that is not connected.
        Boolean isAvailable = activeNetwork != null && activeNetwork.isConnected();

        if (!isAvailable) {
            showNoNetworkToast(context);
        }

        return isAvailable;
    }

    private void showNoNetworkToast(Context context) {
        Toast.makeText(context, "No Network Present!!", Toast.LENGTH_LONG).show();
    }

    /**
     * The tag is prefixed, so "Category" logs under "Video Status Category".
     */
    public void logDebug(String tag, String message) {
        Log.d("Video Status " + tag, message);
    }
}
