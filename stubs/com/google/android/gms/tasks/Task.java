// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): a task that has
// already completed with a result (see Tasks.forResult); listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        MAIN.post(() -> listener.onSuccess(result));
        return this;
    }
}
