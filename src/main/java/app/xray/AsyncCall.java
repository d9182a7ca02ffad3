package app.xray;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp's RealCall.AsyncCall: run on the dispatcher's executor, it executes the call, answers
 * the callback, and tells the client's dispatcher that it finished.
 */
public final class AsyncCall implements Runnable {
    public final RealCall call;
    public final Callback responseCallback;
    public volatile AtomicInteger callsPerHost = new AtomicInteger(0);

    public AsyncCall(RealCall call, Callback responseCallback) {
        this.call = call;
        this.responseCallback = responseCallback;
    }

    @Override
    public void run() {
        boolean signalled = false;
        try {
            Response response = call.execute();
            signalled = true;
            responseCallback.onResponse(call, response);
        } catch (IOException e) {
            if (!signalled) {
                responseCallback.onFailure(call, e);
            }
        } finally {
            call.client.dispatcher.finished(this);
        }
    }
}
