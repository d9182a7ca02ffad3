package app.xray;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/**
 * OkHttp's RealCall as the merged dispatcher (SingBoxEngine) and exchange (XrayRunner) code use
 * it: a call of an HttpClient client that hands on to a real okhttp3.Call, with its cancel flag and
 * the exchange-end hooks.
 */
public class RealCall implements Call {
    public final HttpClient client;
    public final Call call;
    public volatile boolean canceled;

    public RealCall(HttpClient client, Call call) {
        this.client = client;
        this.call = call;
    }

    @Override
    public Request request() {
        return call.request();
    }

    @Override
    public Response execute() throws IOException {
        return call.execute();
    }

    @Override
    public void enqueue(Callback responseCallback) {
        call.enqueue(responseCallback);
    }

    @Override
    public void cancel() {
        canceled = true;
        call.cancel();
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Timeout timeout() {
        return call.timeout();
    }

    @Override
    public Call clone() {
        return new RealCall(client, call.clone());
    }

    // No exchange is kept here (OkHttp's own call holds it), so the failure is handed back as is.
    public IOException noMoreExchanges(IOException e) {
        return e;
    }

    public IOException messageDone(XrayRunner exchange, boolean requestDone, boolean responseDone, IOException e) {
        return e;
    }
}
