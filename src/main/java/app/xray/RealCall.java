package app.xray;

import java.io.IOException;

import okhttp3.Call;

/**
 * OkHttp's RealCall as the merged dispatcher (SingBoxEngine) and exchange (XrayRunner) code use
 * it: an L1.d_2 call of an L1.v_2 client, with its cancel flag and the exchange-end hooks.
 */
public class RealCall extends L1.d_2 {
    public final L1.v_2 client;
    public volatile boolean canceled;

    public RealCall(L1.v_2 client, Call call) {
        super(call);
        this.client = client;
    }

    // No exchange is kept here (OkHttp's own call holds it), so the failure is handed back as is.
    public IOException noMoreExchanges(IOException e) {
        return e;
    }

    public IOException messageDone(XrayRunner exchange, boolean requestDone, boolean responseDone, IOException e) {
        return e;
    }
}
