// Stand-in for Google Play services' Task (outside code): the outcome of an asynchronous call.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** Calls the listener once the task is complete, at once if it already is. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    public abstract TResult getResult();

    public abstract Exception getException();
}
