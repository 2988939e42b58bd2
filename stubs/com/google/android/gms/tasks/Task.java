// Stand-in for Play services' Task: completes once; completion listeners are told on the main
// thread, also when added after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener> listeners = new ArrayList<>();
    private boolean complete;
    private volatile boolean successful;

    /** Completes the task (called by the stand-in that started it) and tells the listeners. */
    public synchronized void complete(boolean successful) {
        this.successful = successful;
        complete = true;
        for (OnCompleteListener listener : listeners) {
            mainHandler.post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }

    public synchronized Task addOnCompleteListener(OnCompleteListener listener) {
        if (complete) {
            mainHandler.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
