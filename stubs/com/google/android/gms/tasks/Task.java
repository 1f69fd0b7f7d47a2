// Stand-in for Google Play services' Task (not served here): a task that is complete with its result.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isComplete() {
        // Always true, unlike Play services, where a task completes later.
        return true;
    }

    public TResult getResult() {
        return result;
    }
}
