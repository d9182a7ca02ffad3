package L1;

import app.engine.SingBoxEngine;

import okhttp3.OkHttpClient;

/**
 * OkHttp's OkHttpClient under the app's name: a real client (build it from an
 * OkHttpClient.Builder).
 */
public class v_2 extends OkHttpClient {
    // OkHttp's dispatcher code stands merged in SingBoxEngine (finished, promoteAndExecute); only
    // app.xray.RealCall/AsyncCall reach it. The client's calls go through OkHttp's own dispatcher.
    public final SingBoxEngine dispatcher = new SingBoxEngine(0);

    public v_2(OkHttpClient.Builder builder) {
        super(builder);
    }
}
