package app.protocol;

import java.io.IOException;

/** OkHttp's StreamResetException, with its HTTP/2 error code as a number (8 refused, 9 cancel). */
public final class Http2Exception extends IOException {
    public final int errorCode;

    public Http2Exception(int errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
