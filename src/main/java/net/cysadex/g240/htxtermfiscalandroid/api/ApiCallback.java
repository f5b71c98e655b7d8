/*
 * Delivers a request's outcome to listener code by posting onSuccess or onError to a Handler, so
 * both run on the handler's thread and not on the worker thread.
 */
package net.cysadex.g240.htxtermfiscalandroid.api;

import android.os.Handler;

public abstract class ApiCallback<T> {

    private Handler handler;

    /**
     * new Handler() binds to the constructing thread's Looper, so this constructor must run on a
     * thread that has one.
     */
    public ApiCallback() {
        this.handler = new Handler();
    }

    public ApiCallback(Handler handler) {
        this.handler = handler;
    }

    final void success(final T result) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    final void error(final Exception exception) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                onError(exception);
            }
        });
    }

    public abstract void onSuccess(T result);

    public void onError(Exception e){
    }

}
