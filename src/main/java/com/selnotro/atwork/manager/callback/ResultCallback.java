package com.selnotro.atwork.manager.callback;

/**
 * Told the result of a piece of work, on the main thread.
 */
public interface ResultCallback<T> {

    /**
     * Called once per request. UserManager passes an empty list, not null, when nothing came back.
     */
    void onResult(T result);
}
