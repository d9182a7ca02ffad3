package app.xray;

import java.io.IOException;
import java.net.Proxy;

import okhttp3.Address;
import okhttp3.OkHttpClient;
import okhttp3.Route;
import okhttp3.internal.http2.Http2Connection;

/** OkHttp's RealConnection as far as XrayRunner uses it: its route and failure counters. */
public final class HttpConnection {
    public final Route route;
    public Http2Connection http2Connection;
    public boolean noNewExchanges;
    public int routeFailureCount;
    public int successCount;
    public int refusedStreamCount;

    public HttpConnection(Route route) {
        this.route = route;
    }

    // The failed route is told to the proxy selector (when not direct) and kept in the client's
    // route database, so that it is tried last.
    public static void connectFailed(OkHttpClient client, Route failedRoute, IOException failure) {
        if (failedRoute.proxy().type() != Proxy.Type.DIRECT) {
            Address address = failedRoute.address();
            address.proxySelector().connectFailed(address.url().uri(), failedRoute.proxy().address(), failure);
        }
        client.getRouteDatabase().failed(failedRoute);
    }
}
