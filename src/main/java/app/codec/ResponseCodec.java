package app.codec;

import app.engine.HttpResponse;
import app.xray.HttpConnection;

/** OkHttp's ExchangeCodec as far as XrayRunner uses it. */
public interface ResponseCodec {
    // The response's headers, or null when expectContinue and the server answered 100.
    HttpResponse readHeaders(boolean expectContinue);

    HttpConnection connection();
}
