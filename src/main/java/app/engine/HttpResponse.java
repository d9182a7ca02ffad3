package app.engine;

import app.xray.XrayRunner;

import okhttp3.Response;

/** OkHttp's Response.Builder, with the exchange (XrayRunner) that reads the response. */
public final class HttpResponse extends Response.Builder {
    public XrayRunner exchange;
}
