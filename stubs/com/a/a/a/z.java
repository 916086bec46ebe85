package com.a.a.a;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for Volley's request future under its short name, handing on to the real RequestFuture:
 * z.a() makes one, which is both listeners of a request and waits for its result.
 */
public class z<T> implements Future<T>, com.a.a.v<T>, com.a.a.u {
    private final RequestFuture<T> future = RequestFuture.newFuture();

    public static <E> z<E> a() {
        return new z<E>();
    }

    @Override
    public void onResponse(T response) {
        future.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        future.onErrorResponse(error);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
