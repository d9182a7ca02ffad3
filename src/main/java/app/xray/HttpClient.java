package app.xray;

import app.engine.SingBoxEngine;

import okhttp3.OkHttpClient;

/**
 * OkHttp's OkHttpClient as the merged call code (RealCall, AsyncCall) sees it: a real client
 * (build it from an OkHttpClient.Builder) with the merged dispatcher.
 */
public class HttpClient extends OkHttpClient {
    // OkHttp's dispatcher code stands merged in SingBoxEngine (finished, promoteAndExecute); only
    // app.xray.RealCall/AsyncCall reach it. The client's calls go through OkHttp's own dispatcher.
    public final SingBoxEngine dispatcher = new SingBoxEngine(0);

    public HttpClient(OkHttpClient.Builder builder) {
        super(builder);
    }
}
