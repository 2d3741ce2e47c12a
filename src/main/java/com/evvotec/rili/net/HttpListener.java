package com.evvotec.rili.net;

import com.evvotec.rili.model.Result;

/**
 * Called on the main thread: onSucceed when the server answered (the result may still be a
 * failure), onFailed when it could not be reached.
 */
public interface HttpListener<T> {

    void onSucceed(int what, Result<T> result);

    void onFailed(int what);
}
