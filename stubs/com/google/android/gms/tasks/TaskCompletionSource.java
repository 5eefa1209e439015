// Stand-in for Google Play services' TaskCompletionSource (outside code): completes the Task it hands out.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    private final Task<TResult> task = new Task<TResult>() {
        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            synchronized (TaskCompletionSource.this) {
                if (!complete) {
                    listeners.add(listener);
                    return this;
                }
            }
            // Listeners run on the calling thread here, where Play services runs them on the main
            // thread when no executor is given.
            listener.onComplete(this);
            return this;
        }

        @Override
        public boolean isSuccessful() {
            synchronized (TaskCompletionSource.this) {
                return complete && exception == null;
            }
        }

        @Override
        public boolean isCanceled() {
            // Nothing cancels a task of this stand-in.
            return false;
        }

        @Override
        public TResult getResult() {
            synchronized (TaskCompletionSource.this) {
                if (exception != null) {
                    // Play services wraps the failure in RuntimeExecutionException instead.
                    throw new IllegalStateException(exception);
                }
                // Before completion this gives null, where Play services' Task throws
                // IllegalStateException.
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (TaskCompletionSource.this) {
                return exception;
            }
        }
    };

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult value, Exception e) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) {
            listener.onComplete(task);
        }
    }
}
