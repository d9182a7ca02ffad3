package app.xray;

import java.io.IOException;

import app.protocol.Http2Exception;
import okhttp3.internal.http2.ConnectionShutdownException;

/** OkHttp's ExchangeFinder as far as XrayRunner uses it: it counts the failures by kind. */
public final class Finder {
    public int refusedStreamCount;
    public int connectionShutdownCount;
    public int otherFailureCount;

    // Error code 8 is a refused stream (as in XrayRunner.trackFailure).
    public void trackFailure(IOException e) {
        if (e instanceof Http2Exception && ((Http2Exception) e).errorCode == 8) {
            refusedStreamCount++;
        } else if (e instanceof ConnectionShutdownException) {
            connectionShutdownCount++;
        } else {
            otherFailureCount++;
        }
    }
}
